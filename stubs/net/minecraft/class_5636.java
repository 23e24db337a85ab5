// Stand-in of Minecraft's CameraSubmersionType (class_5636).
package net.minecraft;

public enum class_5636 { LAVA, WATER, POWDER_SNOW, NONE }
