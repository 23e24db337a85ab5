// Stand-in of Minecraft's RenderLayer (class_1921): a named layer and its texture.
package net.minecraft;

public record class_1921(String name, class_2960 texture) {
    private static final class_1921 LINES = new class_1921("lines", null), DEBUG_FILLED_BOX = new class_1921("debug_filled_box", null);

    /** getLines */
    public static class_1921 method_23594() { return LINES; }
    /** getDebugFilledBox */
    public static class_1921 method_49043() { return DEBUG_FILLED_BOX; }
}
