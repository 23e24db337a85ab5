/*
 * Smoothed vertical scroll offset: wheel input moves a target, and each frame the offset eases
 * toward it within the scrollable range. The static begin and end calls bracket a clipped region
 * for drawing the content.
 */
package gg.sybemex.ui.components;

import net.minecraft.class_332;

public final class ClayScrollContainer {
    private double target;
    private final ClayAnimation motion = new ClayAnimation();

    public float offset(int contentHeight, int viewportHeight, boolean reduced) {
        int max = Math.max(0, contentHeight - viewportHeight);
        target = Math.clamp(target, 0, max);
        // The target is clamped to the current range each frame, so shrinking content pulls the
        // view back; the animated value is clamped too.
        return Math.clamp(motion.to(target, reduced), 0, max);
    }
    /**
     * One wheel step moves 30 pixels, positive wheel scrolling up; the upper bound is applied
     * later in offset.
     */
    public void scroll(double wheel) { target = Math.max(0, target - wheel * 30); }
    public void reset() { jumpTo(0); }
    /**
     * Calling the animation with reduced snaps it, so the next offset shows the new position
     * without easing.
     */
    public void jumpTo(double position) { target = Math.max(0, position); motion.to(target, true); }
    public static void begin(class_332 g, int x, int y, int w, int h) { g.method_44379(x, y, x + w, y + h); }
    public static void end(class_332 g) { g.method_44380(); }
}
