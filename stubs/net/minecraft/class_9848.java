// Stand-in of Minecraft's ColorHelper (class_9848).
package net.minecraft;

public final class class_9848 {
    private class_9848() {}

    /** fromFloats(alpha, red, green, blue) -> ARGB */
    public static int method_61318(float alpha, float red, float green, float blue) {
        return channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    private static int channel(float value) { return Math.round(Math.clamp(value, 0F, 1F) * 255F); }
}
