/*
 * Lists the emote kinds with a display label and a default duration in milliseconds and parses
 * them by name. The MINI and DYNAMIC durations equal EmotePlayback's caps for those types.
 */
package gg.sybemex.cosmetics;

import java.util.Locale;
import java.util.Optional;

public enum EmoteType {
    MINI("Mini", 86_400_000),
    TPOSE("T-Pose", 8_000),
    WAVE("Winken", 6_000),
    CHEER("Jubeln", 6_000),
    DANCE("Tanzen", 8_000),
    DYNAMIC("Asset-Emote", 60_000);

    public final String label;
    public final int durationMs;

    EmoteType(String label, int durationMs) {
        this.label = label;
        this.durationMs = durationMs;
    }

    public static Optional<EmoteType> parse(String value) {
        // Matching ignores case under the root locale; an unknown name or a null value throws a
        // runtime exception and yields empty.
        try { return Optional.of(valueOf(value.toUpperCase(Locale.ROOT))); }
        catch (RuntimeException ignored) { return Optional.empty(); }
    }
}
