// Stand-in of Minecraft's MessageHandler (class_7594): only named by the mod.
package net.minecraft;

public class class_7594 {}
