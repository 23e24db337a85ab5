// Stand-in of Minecraft's BlockDustParticle (class_727).
package net.minecraft;

public class class_727 extends class_703 {}
