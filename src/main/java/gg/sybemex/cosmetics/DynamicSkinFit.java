package gg.sybemex.cosmetics;

/** Horizontal projection of UV coordinates onto a wide or slim arm face. */
public record DynamicSkinFit(float scaleX, float offsetX) {
    public static final DynamicSkinFit WIDE = new DynamicSkinFit(1f, 0f);

    /**
     * Slim arms are three quarters as wide. The offset moves the right arm's face inward by a
     * quarter and the left arm's the other way.
     */
    public static DynamicSkinFit arm(String anchor, boolean slim) {
        if (!slim) return WIDE;
        return switch (anchor) {
            case "rightArm" -> new DynamicSkinFit(0.75f, 0.25f);
            case "leftArm" -> new DynamicSkinFit(0.75f, -0.25f);
            default -> WIDE;
        };
    }

    public float x(float coordinate) {
        return coordinate * scaleX + offsetX;
    }
}
