package gg.sybemex.core;

/** Exponential retry delay after failed authentication, capped at 60 seconds. */
public final class AuthBackoff {
    private int failures;

    public long failedDelayMillis() {
        // The delay doubles from 3 s per failure: 3, 6, 12, 24, 48, then 96 s capped to 60 s.
        // Capping the shift at 5 keeps the counter from overflowing the shift.
        return Math.min(60_000L, 3_000L << Math.min(failures++, 5));
    }

    public void reset() {
        failures = 0;
    }
}
