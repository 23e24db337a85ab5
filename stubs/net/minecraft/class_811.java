// Stand-in of Minecraft's item display context (class_811).
package net.minecraft;

public enum class_811 { field_4315, field_4317, field_4318 }
