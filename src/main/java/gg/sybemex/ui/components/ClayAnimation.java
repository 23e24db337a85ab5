/*
 * Exponential smoothing toward a target value, driven by wall-clock time between calls, plus a
 * static cubic ease-out curve for 0..1 progress values.
 */
package gg.sybemex.ui.components;

public final class ClayAnimation {
    private double value;
    private long last = System.nanoTime();

    public ClayAnimation() {}
    public ClayAnimation(double initial) { value = initial; }

    public float to(double target, boolean reduced) {
        long now = System.nanoTime();
        double dt = Math.min(0.1, Math.max(0, (now - last) / 1_000_000_000.0));
        last = now;
        // With reduced the value jumps straight to target; otherwise it closes 1-exp(-16*dt) of
        // the gap, e.g. dt 0.016 moves about 23%, and the 0.1 cap on dt limits one step to about
        // 80%.
        value = reduced ? target : value + (target - value) * (1 - Math.exp(-16 * dt));
        return (float) value;
    }

    public static float easeOut(double t) {
        double x = Math.clamp(t, 0, 1);
        return (float) (1 - Math.pow(1 - x, 3));
    }
}
