// Stand-in for Minecraft's PlayerSkinDrawer (class_7532): a player's head as a placeholder box.
package net.minecraft;

public final class class_7532 {
    private class_7532() {}

    /**
     * Draws a box, not the head from the skin texture as Minecraft does.
     */
    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) { context.placeholder(x, y, size, size); }
}
