// Stand-in of Minecraft's SoundManager (class_1144): only named by the mod.
package net.minecraft;

public class class_1144 {}
