package gg.sybemex.cosmetics;

/** Premultiplies the color channels by alpha for energy materials. */
public final class DynamicMaterialAlpha {
    private DynamicMaterialAlpha() {}

    /**
     * Rounded to nearest. For example, channel 200 with alpha 128 gives (25600+127)/255 = 100.
     */
    public static int premultiply(int argb) {
        int alpha = argb >>> 24;
        int r = (((argb >>> 16) & 255) * alpha + 127) / 255;
        int g = (((argb >>> 8) & 255) * alpha + 127) / 255;
        int b = ((argb & 255) * alpha + 127) / 255;
        return (alpha << 24) | (r << 16) | (g << 8) | b;
    }
}
