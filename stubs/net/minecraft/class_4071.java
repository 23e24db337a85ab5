// Stand-in of Minecraft's Overlay (class_4071); the stand-in never shows one.
package net.minecraft;

public abstract class class_4071 {}
