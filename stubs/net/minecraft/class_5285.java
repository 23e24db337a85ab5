// Stand-in of Minecraft's GeneratorOptions (class_5285).
package net.minecraft;

public final class class_5285 {
    /** createTestWorld */
    public static class_5285 method_64223() { return new class_5285(); }
}
