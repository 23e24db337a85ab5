// Stand-in for Minecraft's DrawContext (class_332): paints onto a BufferedImage through Java2D; textures, items, heads and entities are placeholder boxes.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Paints each call at once onto a BufferedImage with Java2D, where the game queues its GUI for GPU
 * rendering. The pixel transform is the GUI scale times the current matrix, and the top of the
 * scissor stack becomes the Java2D clip.
 */
public class class_332 {
    private static final int PLACEHOLDER = 0xFF596273, PLACEHOLDER_EDGE = 0xFF8A93A3;
    private final Graphics2D graphics;
    private final float scale;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();

    /** Draws into the image; GUI coordinates are multiplied by scale (the window's GUI scale) to reach pixels. */
    public class_332(BufferedImage image, float scale) {
        this.graphics = image.createGraphics();
        this.scale = scale;
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** Every string drawn so far, in drawing order. */
    public List<String> texts() { return texts; }
    public void dispose() { graphics.dispose(); }

    public Matrix3x2fStack method_51448() { return matrices; }

    private AffineTransform transform() {
        Matrix3x2f m = matrices;
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        return t;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if (x1 > x2) { int t = x1; x1 = x2; x2 = t; }
        if (y1 > y2) { int t = y1; y1 = y2; y2 = t; }
        if (x1 == x2 || y1 == y2 || (color >>> 24) == 0) return;
        graphics.setTransform(transform());
        graphics.setColor(new Color(color, true));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        if (x1 >= x2 || y1 >= y2) return;
        graphics.setTransform(transform());
        graphics.setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
        graphics.setPaint(null);
    }

    /** Clips later drawing to the rectangle, taken through the current matrix and intersected with the enclosing scissor. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle area = transform().createTransformedShape(new Rectangle2D.Float(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1))).getBounds();
        if (!scissors.isEmpty()) area = area.intersection(scissors.peek());
        if (area.isEmpty()) area = new Rectangle(area.x, area.y, 0, 0);
        scissors.push(area);
        applyClip();
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        applyClip();
    }

    private void applyClip() {
        graphics.setTransform(new AffineTransform());
        graphics.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    /** Whether the GUI point, taken through the current matrix, lies inside the current scissor (or there is none). */
    public boolean scissorContains(double x, double y) {
        if (scissors.isEmpty()) return true;
        java.awt.geom.Point2D point = transform().transform(new java.awt.geom.Point2D.Double(x, y), null);
        return scissors.peek().contains(point);
    }

    /** Starts a new layer; drawing here is immediate, so later drawing already lands on top. */
    public void method_73199() {}

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        return draw(font, List.of(new class_327.Run(text, class_2583.field_24360, false)), text, x, y, color, shadow);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return draw(font, class_327.runs(text), text.getString(), x, y, color, shadow);
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        StringBuilder plain = new StringBuilder();
        for (class_327.Run run : text.runs()) plain.append(run.text());
        return draw(font, text.runs(), plain.toString(), x, y, color, shadow);
    }

    private int draw(class_327 font, List<class_327.Run> runs, String plain, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) return x;
        if (!plain.isBlank()) texts.add(plain);
        graphics.setTransform(transform());
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (shadow) paint(font, runs, x + 1, y + 1, color, true);
        float end = paint(font, runs, x, y, color, false);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        return (int) Math.ceil(end) + (shadow ? 1 : 0);
    }

    private float paint(class_327 font, List<class_327.Run> runs, float x, int y, int color, boolean shadow) {
        for (class_327.Run run : runs) {
            int argb = run.style().color() == null ? color : (color & 0xFF000000) | run.style().color();
            if (shadow) argb = (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2);
            graphics.setColor(new Color(argb, true));
            if (run.object()) {
                graphics.fill(new Rectangle2D.Float(x, y, class_327.OBJECT_WIDTH, class_327.OBJECT_WIDTH));
                x += class_327.OBJECT_WIDTH;
                continue;
            }
            graphics.setFont(font.font(run.style()));
            graphics.drawString(run.text(), x, y + 7);
            x += (float) graphics.getFont().getStringBounds(run.text(), class_327.FRC).getWidth();
        }
        return x;
    }

    /** A texture, sprite, item, head or entity: a box in the given bounds. */
    public void placeholder(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        method_25294(x, y, x + w, y + h, PLACEHOLDER);
        method_25294(x, y, x + w, y + 1, PLACEHOLDER_EDGE);
        method_25294(x, y + h - 1, x + w, y + h, PLACEHOLDER_EDGE);
        method_25294(x, y, x + 1, y + h, PLACEHOLDER_EDGE);
        method_25294(x + w - 1, y, x + w, y + h, PLACEHOLDER_EDGE);
    }

    /**
     * The texture, its UV region and the color tint are ignored, and a placeholder box fills the
     * bounds; the next three methods do the same.
     */
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        placeholder(x, y, width, height);
    }

    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        placeholder(x, y, width, height);
    }

    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        placeholder(x, y, width, height);
    }

    public void method_52710(RenderPipeline pipeline, class_1058 sprite, int x, int y, int width, int height, int color) {
        placeholder(x, y, width, height);
    }

    /**
     * Any stack that is not empty becomes the same 16 by 16 box, where the game draws the item's
     * model.
     */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) placeholder(x, y, 16, 16);
    }

    /** The count of a stack of more than one, white with a shadow at the bottom right of the slot. */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        // Only the count is drawn here, while the game's overlay also draws the durability bar and
        // the cooldown shade.
        if (stack.method_7960() || stack.method_7947() <= 1) return;
        String count = String.valueOf(stack.method_7947());
        method_51433(font, count, x + 17 - font.method_1727(count), y + 9, 0xFFFFFFFF, true);
    }

    /** The entity box is given in GUI coordinates, outside the current matrix. */
    public void method_70856(class_10055 state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf cameraRotation,
                             int x1, int y1, int x2, int y2) {
        // The entity is not rendered: scale, translation and both rotations are ignored, and the
        // matrix is reset so the box lands at the given GUI coordinates.
        matrices.pushMatrix();
        matrices.identity();
        placeholder(x1, y1, x2 - x1, y2 - y1);
        matrices.popMatrix();
    }
}
