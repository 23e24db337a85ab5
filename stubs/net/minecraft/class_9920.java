// Stand-in of Minecraft's Pool (class_9920): only named by the mod.
package net.minecraft;

public class class_9920 {}
