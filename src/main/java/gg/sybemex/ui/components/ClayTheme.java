/*
 * Shared colours and stateless drawing helpers for the client's screens, all drawing through the
 * class_332 passed in. Rounded panels are built from three rectangles plus per-row corner spans,
 * and outlines from four one-pixel edges. Icons are made of line and rect strokes on a 16-unit
 * grid that icon scales to the requested size. The text helpers use the client's font from
 * class_310.method_1551(). The matrix-based helpers push before drawing and pop afterwards, so the
 * caller's transform is left as it was.
 */
package gg.sybemex.ui.components;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class ClayTheme {
    /**
     * Palette shared by the components; callers pass these to panel, text and icon, or mix them
     * with blend.
     */
    public static final int BG = 0xff101116;
    public static final int PANEL = 0xff171921;
    public static final int SURFACE = 0xff20232d;
    public static final int HOVER = 0xff2b303d;
    public static final int BORDER = 0xff343a48;
    public static final int TEXT = 0xffe9edf5;
    public static final int MUTED = 0xffaab1c3;
    public static final int ACCENT = 0xffd6dee8;
    public static final int SUBTLE = 0xff717d90;
    public static final int SUCCESS = 0xff83c9ac;
    public static final int DANGER = 0xffef858c;

    /**
     * Icon names for icon. Several share one drawing: HUD and GRID, SETTINGS and SLIDERS, ARROW
     * and CHEVRON, RESET and CLOCK. FRIENDS is USER plus extra strokes.
     */
    public enum Glyph { HOME, HUD, SHIRT, FRIENDS, CHAT, MODULES, SETTINGS, ARROW, CLOSE,
        PLUS, CHECK, SEARCH, WEB, USER, SLIDERS, RESET, GRID, CAPE, HEART, CLOCK, CHEVRON }

    private ClayTheme() {
    }

    /**
     * Mixes a toward b one byte at a time over all four bytes, alpha included, with amount clamped
     * to 0..1 so that 0 gives a and 1 gives b. Example: bytes 0 and 200 at amount 0.25 give
     * round(0 * 0.75 + 200 * 0.25) = 50. Each rounded byte stays within 0..255, so no channel
     * spills into the next.
     */
    public static int blend(int a, int b, float amount) {
        float t = Math.clamp(amount, 0, 1);
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xff;
            int cb = (b >>> shift) & 0xff;
            result |= Math.round(ca * (1 - t) + cb * t) << shift;
        }
        return result;
    }

    public static void panel(class_332 c, int x, int y, int w, int h, int radius, int color) {
        // Zero or negative sizes draw nothing.
        if (w <= 0 || h <= 0) return;
        // The radius is capped at half the shorter side so opposite corners never overlap; a 28 by
        // 14 panel with radius 10 gets r = 7.
        int r = Math.clamp(radius, 0, Math.min(w, h) / 2);
        if (r == 0) {
            c.method_25294(x, y, x + w, y + h, color);
            return;
        }
        // A full-height middle band plus left and right strips between the corner rows; the
        // corners are added in the loop below.
        c.method_25294(x + r, y, x + w - r, y + h, color);
        c.method_25294(x, y + r, x + r, y + h - r, color);
        c.method_25294(x + w - r, y + r, x + w, y + h - r, color);
        // Fill the rounded corners one pixel row at a time
        for (int row = 0; row < r; row++) {
            // dy is the distance from the circle centre to the middle of the row, and inset is how
            // far the circle edge lies inside the corner on that row. For r = 7, row 0 has dy =
            // 6.5 and sqrt(49 - 42.25) ≈ 2.6, so inset = ceil(4.4) = 5; row 6 has dy = 0.5 and
            // inset 1.
            double dy = r - row - 0.5;
            int inset = (int) Math.ceil(r - Math.sqrt(Math.max(0, r * r - dy * dy)));
            // Each row span is mirrored into all four corners: top-left, top-right, bottom-left,
            // bottom-right.
            c.method_25294(x + inset, y + row, x + r, y + row + 1, color);
            c.method_25294(x + w - r, y + row, x + w - inset, y + row + 1, color);
            c.method_25294(x + inset, y + h - row - 1, x + r, y + h - row, color);
            c.method_25294(x + w - r, y + h - row - 1, x + w - inset, y + h - row, color);
        }
    }

    /**
     * Each edge stops one pixel short of the corners, so the four corner pixels stay unpainted; w
     * and h are outer sizes.
     */
    public static void outline(class_332 c, int x, int y, int w, int h, int color) {
        c.method_25294(x + 1, y, x + w - 1, y + 1, color);
        c.method_25294(x + 1, y + h - 1, x + w - 1, y + h, color);
        c.method_25294(x, y + 1, x + 1, y + h - 1, color);
        c.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    public static void text(class_332 c, String text, int x, int y, int color) {
        c.method_51433(class_310.method_1551().field_1772, text, x, y, color, false);
    }

    public static void text(class_332 c, class_2561 text, int x, int y, int color) {
        c.method_51439(class_310.method_1551().field_1772, text, x, y, color, false);
    }

    /**
     * Cuts the string to width pixels with the client font before drawing; widths below 1 are
     * raised to 1.
     */
    public static void trim(class_332 c, String text, int x, int y, int width, int color) {
        text(c, class_310.method_1551().field_1772.method_27523(text, Math.max(1, width)), x, y, color);
    }

    /**
     * Translating to (x, y) before scaling makes the text grow from its own top-left corner. The
     * push and pop must stay paired, or later draws would inherit the scale.
     */
    public static void scaledText(class_332 c, String text, int x, int y, float scale, int color) {
        c.method_51448().pushMatrix();
        c.method_51448().translate(x, y);
        c.method_51448().scale(scale, scale);
        text(c, text, 0, 0, color);
        c.method_51448().popMatrix();
    }

    /**
     * Glyphs are drawn in a 16-unit box scaled by size / 16, so size 12 gives a factor of 0.75 and
     * a stroke at unit 8 lands 6 pixels in.
     */
    public static void icon(class_332 c, Glyph glyph, int x, int y, int size, int color) {
        c.method_51448().pushMatrix();
        c.method_51448().translate(x, y);
        c.method_51448().scale(size / 16f, size / 16f);
        switch (glyph) {
            case HOME -> {
                line(c, 2, 7, 8, 2, color);
                line(c, 8, 2, 14, 7, color);
                rect(c, 4, 7, 12, 14, color);
                c.method_25294(7, 10, 9, 14, color);
            }
            case HUD, GRID -> {
                rect(c, 2, 2, 7, 7, color);
                rect(c, 9, 2, 14, 7, color);
                rect(c, 2, 9, 7, 14, color);
                rect(c, 9, 9, 14, 14, color);
            }
            case SHIRT -> {
                line(c, 2, 3, 5, 2, color); line(c, 5, 2, 7, 5, color); line(c, 7, 5, 10, 5, color);
                line(c, 10, 5, 12, 2, color); line(c, 12, 2, 15, 3, color); line(c, 2, 3, 1, 7, color);
                line(c, 1, 7, 4, 8, color); line(c, 15, 3, 16, 7, color); line(c, 16, 7, 13, 8, color);
                line(c, 4, 8, 4, 14, color); line(c, 4, 14, 13, 14, color); line(c, 13, 14, 13, 8, color);
            }
            case FRIENDS, USER -> {
                rect(c, 5, 2, 10, 7, color); line(c, 3, 14, 3, 10, color); line(c, 3, 10, 12, 10, color);
                line(c, 12, 10, 12, 14, color);
                if (glyph == Glyph.FRIENDS) {
                    line(c, 12, 3, 14, 3, color); line(c, 14, 3, 14, 7, color);
                    line(c, 13, 10, 15, 11, color); line(c, 15, 11, 15, 14, color);
                }
            }
            case CHAT -> {
                rect(c, 2, 3, 14, 12, color); line(c, 5, 12, 5, 15, color); line(c, 5, 15, 9, 12, color);
                line(c, 5, 6, 11, 6, color); line(c, 5, 9, 9, 9, color);
            }
            case MODULES -> {rect(c, 2, 5, 7, 14, color); rect(c, 9, 2, 14, 14, color);}
            case SETTINGS, SLIDERS -> {
                line(c, 2, 4, 14, 4, color); line(c, 2, 8, 14, 8, color); line(c, 2, 12, 14, 12, color);
                rect(c, 5, 2, 7, 6, color); rect(c, 10, 6, 12, 10, color); rect(c, 4, 10, 6, 14, color);
            }
            case ARROW, CHEVRON -> {line(c, 4, 8, 13, 8, color); line(c, 9, 4, 13, 8, color); line(c, 13, 8, 9, 12, color);}
            case CLOSE -> {line(c, 4, 4, 12, 12, color); line(c, 12, 4, 4, 12, color);}
            case PLUS -> {line(c, 3, 8, 13, 8, color); line(c, 8, 3, 8, 13, color);}
            case CHECK -> {line(c, 3, 8, 6, 11, color); line(c, 6, 11, 13, 4, color);}
            case SEARCH -> {rect(c, 2, 2, 10, 10, color); line(c, 10, 10, 14, 14, color);}
            case WEB -> {rect(c, 2, 2, 14, 14, color); line(c, 2, 6, 14, 6, color); line(c, 6, 2, 6, 14, color);
                line(c, 10, 2, 10, 14, color); line(c, 2, 10, 14, 10, color);}
            case RESET, CLOCK -> {rect(c, 2, 2, 14, 14, color); line(c, 8, 4, 8, 8, color); line(c, 8, 8, 11, 8, color);}
            case CAPE -> {line(c, 5, 2, 11, 2, color); line(c, 5, 2, 2, 14, color); line(c, 2, 14, 14, 14, color);
                line(c, 14, 14, 11, 2, color); line(c, 5, 5, 11, 5, color);}
            case HEART -> {line(c, 2, 4, 5, 2, color); line(c, 5, 2, 8, 5, color); line(c, 8, 5, 11, 2, color);
                line(c, 11, 2, 14, 4, color); line(c, 14, 4, 14, 8, color); line(c, 14, 8, 8, 14, color);
                line(c, 8, 14, 2, 8, color); line(c, 2, 8, 2, 4, color);}
        }
        c.method_51448().popMatrix();
    }

    /**
     * Right and bottom coordinates are exclusive, so rect(2, 2, 7, 7) outlines a 5 by 5 box.
     */
    private static void rect(class_332 c, int x1, int y1, int x2, int y2, int color) {
        outline(c, x1, y1, x2 - x1, y2 - y1, color);
    }

    /**
     * Steps one pixel per unit along the longer axis and rounds the other coordinate, drawing
     * steps + 1 pixels. From (3, 8) to (6, 11) it draws (3, 8), (4, 9), (5, 10) and (6, 11); a
     * zero-length line draws one pixel.
     */
    private static void line(class_332 c, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (steps == 0 ? 0 : Math.round((x2 - x1) * ((float) i / steps)));
            int y = y1 + (steps == 0 ? 0 : Math.round((y2 - y1) * ((float) i / steps)));
            c.method_25294(x, y, x + 1, y + 1, color);
        }
    }
}
