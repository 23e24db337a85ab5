// Stand-in of Minecraft's Window (class_1041): a window size and the GUI scale derived from the options.
package net.minecraft;

public class class_1041 {
    private final class_315 options;
    private int width, height;

    public class_1041(class_315 options, int width, int height) { this.options = options; this.width = width; this.height = height; }

    /** setWindowedSize */
    public void method_36813(int width, int height) {
        this.width = width; this.height = height;
        if (class_310.method_1551() != null) class_310.method_1551().method_15993();
    }
    /** The pixel width and height. */
    public int method_4480() { return width; }
    public int method_4507() { return height; }
    /** The GUI scale in use: the option's value, or for 0 (auto) the largest that leaves at least 320x240. */
    public int method_4495() {
        int wanted = options.method_42474().method_41753(), scale = 1;
        while (scale != wanted && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }
    /** Scaled (GUI) width and height, rounded up. */
    public int method_4486() { int s = method_4495(); return (width + s - 1) / s; }
    public int method_4502() { int s = method_4495(); return (height + s - 1) / s; }
    /** No native window: the handle is 0. */
    public long method_4490() { return 0L; }
}
