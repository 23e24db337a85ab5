// Stand-in for Minecraft's NativeImage (class_1011): ARGB pixels in memory, read from and written to PNG through javax.imageio.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * The zeroed flag is ignored because a Java int array always starts at zero, unlike the game,
     * which may leave the memory uninitialised when it is false.
     */
    public class_1011(int width, int height, boolean zeroed) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 of(BufferedImage image) {
        class_1011 result = new class_1011(image.getWidth(), image.getHeight(), true);
        image.getRGB(0, 0, result.width, result.height, result.pixels, 0, result.width);
        return result;
    }

    /**
     * ImageIO also decodes other formats it knows, such as JPEG or BMP, while the game's loader
     * accepts only PNG.
     */
    public static class_1011 method_4309(InputStream input) throws IOException {
        BufferedImage image = ImageIO.read(input);
        if (image == null) throw new IOException("Could not load image: not a PNG");
        return of(image);
    }

    public static class_1011 method_49277(byte[] bytes) throws IOException { return method_4309(new ByteArrayInputStream(bytes)); }

    public int method_4307() { return width; }
    public int method_4323() { return height; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }

    public int method_61940(int x, int y) { return pixels[index(x, y)]; }
    public void method_61941(int x, int y, int argb) { pixels[index(x, y)] = argb; }
    public int[] method_61942() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return Arrays.copyOf(pixels, pixels.length);
    }

    public BufferedImage toBufferedImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, method_61942(), 0, width);
        return image;
    }

    public void writeTo(Path path) throws IOException {
        if (!ImageIO.write(toBufferedImage(), "png", path.toFile())) throw new IOException("No PNG writer");
    }

    @Override public void close() { pixels = null; }
}
