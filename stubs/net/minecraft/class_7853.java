// Stand-in of Minecraft's ProfileKeys (class_7853): only named by the mod.
package net.minecraft;

public class class_7853 {}
