/*
 * Keeps cosmetic data per player UUID with expiry times, and returns EMPTY for unknown or expired
 * players.
 */
package gg.sybemex.cosmetics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CosmeticCache {
    public static final long MAX_TTL = 45_000;
    private final Map<UUID, Entry> entries = new HashMap<>();

    public record Entry(CosmeticRenderData data, long expiresAt) {}

    /**
     * Every requested UUID is dropped first, so one that is missing from confirmed ends up absent.
     * Expiry is capped: an entry expiring at now+120000 is kept until now+45000. If more than 256
     * live entries remain after pruning, the whole map is cleared.
     */
    public void replace(Set<UUID> requested, Map<UUID, Entry> confirmed, long now) {
        requested.forEach(entries::remove);
        confirmed.forEach((uuid, value) -> {
            if (requested.contains(uuid) && value.expiresAt > now) {
                entries.put(uuid, new Entry(value.data, Math.min(value.expiresAt, now + MAX_TTL)));
            }
        });
        entries.entrySet().removeIf(e -> e.getValue().expiresAt <= now);
        if (entries.size() > 256) entries.clear();
    }

    /**
     * An expired entry is removed when it is read.
     */
    public CosmeticRenderData get(UUID uuid, long now) {
        Entry entry = entries.get(uuid);
        if (entry == null) return CosmeticRenderData.EMPTY;
        if (entry.expiresAt <= now) { entries.remove(uuid); return CosmeticRenderData.EMPTY; }
        return entry.data;
    }

    /**
     * Filters by its own clock and removes nothing.
     */
    public List<CosmeticRenderData> snapshot() {
        long now = System.currentTimeMillis();
        return entries.values().stream().filter(e -> e.expiresAt > now).map(Entry::data).toList();
    }

    public void clear() { entries.clear(); }
}
