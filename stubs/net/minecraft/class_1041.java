// Stand-in of Minecraft's Window (class_1041): a hidden GLFW window on GLFW's null platform, its size and the GUI scale derived from the options.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public class class_1041 {
    private final class_315 options;
    private final long handle;
    private int width, height;

    public class_1041(class_315 options, int width, int height) {
        this.options = options; this.width = width; this.height = height;
        GLFW.glfwSetErrorCallback((code, description) -> standin.Log.out("[glfw] error " + code + ": " + GLFWErrorCallback.getDescription(description)));
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not be initialised");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft 1.21.11", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW window could not be created");
    }

    /** setWindowedSize */
    public void method_36813(int width, int height) {
        this.width = width; this.height = height;
        GLFW.glfwSetWindowSize(handle, width, height);
        if (class_310.method_1551() != null) class_310.method_1551().method_15993();
    }
    /** The pixel width and height. */
    public int method_4480() { return width; }
    public int method_4507() { return height; }
    /** The GUI scale in use: the option's value, or for 0 (auto) the largest that leaves at least 320x240. */
    public int method_4495() {
        // Unlike the game, an odd scale is never bumped to even when a Unicode font is forced.
        int wanted = options.method_42474().method_41753(), scale = 1;
        while (scale != wanted && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }
    /** Scaled (GUI) width and height, rounded up. */
    public int method_4486() { int s = method_4495(); return (width + s - 1) / s; }
    public int method_4502() { int s = method_4495(); return (height + s - 1) / s; }
    /** The GLFW window handle. */
    public long method_4490() { return handle; }
}
