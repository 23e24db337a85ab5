// Stand-in of Minecraft's TutorialStep (class_1157).
package net.minecraft;

public enum class_1157 { field_5653, field_5650 }
