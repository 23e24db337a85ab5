package gg.sybemex.cosmetics;

/** Scale applied to the model and the eye height while the mini emote is active. */
public final class MiniScale {
    /**
     * Roughly 5/9 of normal size. It applies to the eye height too, so the camera matches the
     * model.
     */
    public static final float MODEL = 0.5555556f;

    private MiniScale() {}

    public static float eyeHeight(float vanilla, boolean active) {
        return active ? vanilla * MODEL : vanilla;
    }
}
