package gg.sybemex.modules;

/**
 * The camera direction while freelook is held; the player's own yaw and pitch are left alone.
 */
public final class FreelookState {
    private boolean active;
    private float yaw, pitch;

    public boolean active() { return active; }
    public float yaw() { return yaw; }
    public float pitch() { return pitch; }

    /** Starts from the player's own view when freelook begins. */
    void hold(boolean held, float playerYaw, float playerPitch) {
        // Only the first held tick copies the player's view; later ticks keep the turned
        // direction.
        if (held && !active) { yaw = playerYaw; pitch = playerPitch; }
        active = held;
    }

    /** Mouse deltas, scaled as the game turns the player (0.15 degrees a unit). */
    public void turn(double dx, double dy) {
        // Yaw is not wrapped: 2400 units of dx add 360 degrees.
        yaw += (float) dx * 0.15F;
        pitch = Math.clamp(pitch + (float) dy * 0.15F, -90, 90);
    }
}
