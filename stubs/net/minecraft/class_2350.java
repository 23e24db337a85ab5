// Stand-in of Minecraft's Direction (class_2350), the horizontal ones.
package net.minecraft;

import java.util.Locale;

public enum class_2350 {
    field_11035, field_11039, field_11043, field_11034;

    /** asString: south, west, north, east */
    public String method_15434() { return switch (this) { case field_11035 -> "south"; case field_11039 -> "west"; case field_11043 -> "north"; case field_11034 -> "east"; }; }

    /** fromHorizontalDegrees: yaw 0 faces south, 90 west, 180 north, 270 east. */
    public static class_2350 method_10150(double yaw) { return values()[Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4)]; }

    @Override public String toString() { return method_15434().toUpperCase(Locale.ROOT); }
}
