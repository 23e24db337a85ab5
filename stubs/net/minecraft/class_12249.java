// Stand-in of Minecraft's render layers (class_12249): the layers the mod asks for, by name and texture.
package net.minecraft;

public final class class_12249 {
    private static final class_1921 LINES = new class_1921("lines", null), DEBUG_QUADS = new class_1921("debug_quads", null);

    private class_12249() {}

    /** energy swirl with a texture offset */
    public static class_1921 method_75974(class_2960 texture, float u, float v) { return new class_1921("energy_swirl " + u + "," + v, texture); }
    public static class_1921 method_75994(class_2960 texture) { return new class_1921("entity_cutout", texture); }
    public static class_1921 method_76000(class_2960 texture) { return new class_1921("entity_translucent", texture); }
    public static class_1921 method_76002(class_2960 texture) { return new class_1921("eyes", texture); }
    /** lines */
    public static class_1921 method_76015() { return LINES; }
    /** debugQuads */
    public static class_1921 method_76023() { return DEBUG_QUADS; }
}
