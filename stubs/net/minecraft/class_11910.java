// Stand-in for Minecraft's mouse button input record (class_11910): button and modifier bits.
package net.minecraft;

public record class_11910(int comp_4801, int modifiers) {}
