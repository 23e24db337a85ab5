/*
 * Holds the timing of one emote and decides from it whether the emote is active and how strongly
 * it blends in. The validity rules in active() gate weight(), while seconds() gives elapsed time
 * clamped at zero.
 */
package gg.sybemex.cosmetics;

/** Emote timing; start times up to 2s ahead are tolerated and durations are bounded per type. */
public record EmotePlayback(EmoteType type, long startedAt, long expiresAt, AssetRef asset, String code) {
    public EmotePlayback(EmoteType type, long startedAt, long expiresAt) {
        this(type, startedAt, expiresAt, null, type == null ? "" : type.name());
    }

    public boolean active(long now) {
        // Active needs a type, an asset for DYNAMIC, a start at most 2 s ahead, a future expiry
        // after the start, and a span within 24 h for MINI, 60 s for DYNAMIC or 10 s otherwise.
        return type != null && (type != EmoteType.DYNAMIC || asset != null) && startedAt <= now + 2_000L && expiresAt > now && expiresAt > startedAt
                && expiresAt - startedAt <= (type == EmoteType.MINI ? 86_400_000 : type == EmoteType.DYNAMIC ? 60_000 : 10_000);
    }

    public double seconds(long now) {
        return Math.max(0, now - startedAt) / 1000.0;
    }

    public float weight(long now) {
        if (!active(now)) return 0f;
        // Fades in over 220 ms and out over 280 ms: 110 ms after start the weight is 0.5, and a
        // start slightly ahead gives a negative value clamped to 0.
        return Math.clamp(Math.min((now - startedAt) / 220f, (expiresAt - now) / 280f), 0f, 1f);
    }
}
