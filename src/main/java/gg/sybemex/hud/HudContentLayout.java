package gg.sybemex.hud;

/**
 * Size and centering helpers for HUD content.
 * Values are in local pixels before the module's scale.
 */
public final class HudContentLayout {
    private HudContentLayout() {}

    /**
     * Padding is added on both sides. The widest of header, content and minimum sets the width, so
     * a narrow value never shrinks the box below the minimum.
     */
    public static int width(int padding, int headerWidth, int contentWidth, int minimum) {
        return padding * 2 + Math.max(minimum, Math.max(headerWidth, contentWidth));
    }

    public static int height(int padding, int headerHeight, int contentHeight) {
        return padding * 2 + headerHeight + contentHeight;
    }

    /**
     * Never negative, so content wider than the space starts at the left edge instead of
     * overhanging it. Odd leftovers round down: 5 in 10 gives 2.
     */
    public static int center(int available, int content) {
        return Math.max(0, (available - content) / 2);
    }
}
