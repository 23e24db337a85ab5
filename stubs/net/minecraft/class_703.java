// Stand-in of Minecraft's Particle (class_703): only named by the mod.
package net.minecraft;

public class class_703 {}
