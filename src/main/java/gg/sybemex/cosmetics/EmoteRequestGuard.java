/*
 * Lets only the newest emote request complete and remembers where it was started. begin() records
 * the position and returns a new generation. complete() accepts only that generation while it is
 * pending, and cancel() invalidates any outstanding one.
 */
package gg.sybemex.cosmetics;

/** Tracks the latest emote request so that stale completions are ignored. */
public final class EmoteRequestGuard {
    private int generation;
    private boolean pending;
    private double x;
    private double y;
    private double z;

    public int begin(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        pending = true;
        return ++generation;
    }

    public boolean pending() { return pending; }

    public boolean complete(int request) {
        // Returns true at most once per request: a stale number, or a second call for the same
        // one, is refused.
        if (!pending || request != generation) return false;
        pending = false;
        return true;
    }

    public boolean movedTo(double nextX, double nextY, double nextZ) {
        double dx = nextX - x;
        double dy = nextY - y;
        double dz = nextZ - z;
        // Compares squared distance, so the threshold is a movement of about 0.122 blocks from the
        // begin() position.
        return dx * dx + dy * dy + dz * dz > .015;
    }

    public void cancel() {
        generation++;
        pending = false;
    }
}
