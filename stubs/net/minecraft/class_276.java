// Stand-in for Minecraft's Framebuffer (class_276): the window's pixels, an ARGB BufferedImage.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_276 {
    private final BufferedImage image;

    public class_276(int width, int height) { this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }

    public BufferedImage image() { return image; }
    public int width() { return image.getWidth(); }
    public int height() { return image.getHeight(); }
}
