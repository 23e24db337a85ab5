// Stand-in of Minecraft's ServerCommandSource (class_2168): only named by the mod.
package net.minecraft;

public class class_2168 {}
