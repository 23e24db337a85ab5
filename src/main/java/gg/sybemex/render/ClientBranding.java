/*
 * Supplies the client's branding: a window title built from the loaded mod's version, a logo drawn
 * from the mod's texture, and a window icon set at five sizes. For the icon, each PNG is read from
 * the classpath and its pixels are converted into native RGBA buffers. All five images are handed
 * to GLFW in one call, and the buffers are freed afterwards.
 */
package gg.sybemex.render;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.LoggerFactory;

public final class ClientBranding {
    private ClientBranding() {}

    public static String title() {
        // Throws if no mod with id "sybemex" is loaded, so this is only safe once the loader
        // has it registered.
        String version = FabricLoader.getInstance().getModContainer("sybemex").orElseThrow().getMetadata().getVersion().getFriendlyString();
        return "Clay Client " + version + " | Minecraft 1.21.11";
    }

    public static void logo(class_332 graphics, int x, int y, int width, int height) {
        class_2960 texture = class_2960.method_60655("sybemex", "textures/brand/logo.png");
        // The source region and the texture size are both 384 by 130, so the whole logo is scaled
        // into the given width and height.
        graphics.method_25293(class_10799.field_56883, texture, x, y, 0.0F, 0.0F, width, height, 384, 130, 384, 130, -1);
    }

    public static void installWindowIcon(class_310 client) {
        // When the os.name property contains "mac", the method returns without setting an icon.
        if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac")) {
            return;
        }
        // Each native pixel buffer is collected here so the finally block frees it even if a later
        // size fails to load. The buffers stay allocated until glfwSetWindowIcon has returned.
        List<ByteBuffer> keepAlive = new ArrayList<>();
        try (GLFWImage.Buffer images = GLFWImage.malloc(5)) {
            int i = 0;
            for (int size : new int[] {16, 32, 48, 64, 128}) {
                try (InputStream input = ClientBranding.class.getResourceAsStream("/assets/sybemex/textures/brand/icon" + size + ".png");
                     class_1011 image = class_1011.method_4309(Objects.requireNonNull(input))) {
                    // Four bytes per pixel, for example 32 * 32 * 4 = 4096 bytes for the 32-pixel
                    // icon. This assumes each PNG is exactly size by size.
                    ByteBuffer pixels = MemoryUtil.memAlloc(size * size * 4);
                    keepAlive.add(pixels);
                    // ARGB ints to RGBA bytes as GLFW expects
                    for (int pixel : image.method_61942()) {
                        // For example, the int 0x80FF2010 is written as the bytes FF, 20, 10, 80.
                        pixels.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
                    }
                    pixels.flip();
                    images.position(i++).width(size).height(size).pixels(pixels);
                }
            }
            // After the loop the buffer sits at the last filled slot, so it is rewound to the
            // first image before GLFW reads it.
            images.position(0);
            GLFW.glfwSetWindowIcon(client.method_22683().method_4490(), images);
            client.method_24288();
        } catch (Exception error) {
            LoggerFactory.getLogger("SybeMex").warn("Clay window icon could not be loaded.");
        } finally {
            keepAlive.forEach(MemoryUtil::memFree);
        }
    }
}
