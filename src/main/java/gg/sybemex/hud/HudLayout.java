package gg.sybemex.hud;

/** Pure placement helpers shared by rendering, click detection, and the editor. */
public final class HudLayout {
    private HudLayout() {}

    /** Snaps one axis; a non-positive size disables the grid. */
    public static double snap(double value, int size) {
        // Rounds to the nearest multiple of size, with halves going up: 37 on a grid of 10 gives
        // 40, and 35 also gives 40.
        return size <= 0 ? value : Math.round(value / size) * (double) size;
    }

    /** Limits a delta so the span from x1 to x2 stays within the given length. */
    public static double clampDelta(double delta, double x1, double x2, double length) {
        // The lower bound keeps x1 from going below zero and the upper bound keeps x2 within
        // length. When the span is already longer than length, the upper bound becomes -x1, so the
        // only move left pulls it back to the start.
        return Math.clamp(delta, -x1, Math.max(-x1, length - x2));
    }

    /** Returns the nearest guide only when it is within {@code reach}. */
    public static double guide(double value, double size, double length, double reach) {
        // Starting just past reach means a guide is accepted only if it lies within reach. On a
        // tie, the earlier candidate wins: start, then end, then centre.
        double best = reach + 1.0;
        double result = value;

        // The guides are the start edge, the end edge and the centred position for a box of this
        // size.
        for (double candidate : new double[]{0.0, length - size, (length - size) / 2.0}) {
            double distance = Math.abs(candidate - value);

            if (distance < best) {
                best = distance;
                result = candidate;
            }
        }

        return best <= reach ? result : value;
    }

    /** Resolves X from its saved screen-fraction anchor, clamped onscreen. */
    public static int left(double xFraction, String alignment, int width, int screenWidth) {
        // The anchor is a fraction of screen width, so positions follow resolution changes. The
        // alignment picks which edge of the box sits on the anchor.
        int anchorX = (int) Math.round(xFraction * screenWidth);
        int offset = alignment.equals("RIGHT") ? width : alignment.equals("CENTER") ? width / 2 : 0;
        // The upper bound is floored at zero so a box wider than the screen still fits the clamp
        // and sits at x = 0.
        return Math.clamp(anchorX - offset, 0, Math.max(0, screenWidth - width));
    }

    /** Converts a left edge back into a screen-fraction anchor. */
    public static double anchor(int left, String alignment, int width, int screenWidth) {
        // This is the inverse of left() without its clamp. CENTER uses a real half width here,
        // while left() uses integer division, so an odd width can move the anchor by half a pixel
        // over a round trip.
        double anchorX = left + (alignment.equals("RIGHT") ? width : alignment.equals("CENTER") ? width / 2.0 : 0.0);
        // The divisor of at least 1 avoids division by zero when the screen width is zero.
        return anchorX / Math.max(1, screenWidth);
    }
}
