// Stand-in for Minecraft's Element (class_364): input callbacks, all unhandled by default.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }
    default boolean method_25406(class_11909 click) { return false; }
    default boolean method_25403(class_11909 click, double deltaX, double deltaY) { return false; }
    default boolean method_25401(double x, double y, double horizontal, double vertical) { return false; }
    default boolean method_25404(class_11908 key) { return false; }
    default boolean charTyped(char chr) { return false; }
    default boolean method_25405(double x, double y) { return false; }
    void method_25365(boolean focused);
    boolean method_25370();
}
