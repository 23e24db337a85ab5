/*
 * Caches a role for each player UUID with an expiry time. get drops entries lazily once they have
 * expired, and replaceBatch refreshes everything one lookup batch asked for. The Clock is
 * injectable so expiry can be tested.
 */
package gg.sybemex.core;

import java.time.Clock;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RoleCache {
    public static final long MAX_TTL_MILLIS = 60_000;
    private final Map<UUID, Entry> entries = new ConcurrentHashMap<>();
    private final Clock clock;

    public RoleCache() {
        this(Clock.systemUTC());
    }

    public RoleCache(Clock clock) {
        this.clock = clock;
    }

    public Optional<ClayRole> get(UUID uuid) {
        var entry = entries.get(uuid);
        if (entry == null) return Optional.empty();
        if (entry.expiresAt <= clock.millis()) {
            // The two-argument remove skips an entry that another thread has just replaced.
            entries.remove(uuid, entry);
            return Optional.empty();
        }
        return Optional.of(entry.role);
    }

    public void replaceBatch(Set<UUID> requested, Map<UUID, Entry> confirmed) {
        var now = clock.millis();
        // Every requested UUID is dropped first, so players missing from confirmed lose their
        // cached role.
        requested.forEach(entries::remove);
        confirmed.forEach((uuid, entry) -> {
            if (requested.contains(uuid) && entry.role != null && entry.expiresAt > now) {
                // Lifetime is capped at 60 s, so an expiry of now + 300000 is stored as now +
                // 60000.
                entries.put(uuid, new Entry(entry.role, Math.min(entry.expiresAt, now + MAX_TTL_MILLIS)));
            }
        });
        entries.entrySet().removeIf(entry -> entry.getValue().expiresAt <= now);
        // When more than 512 entries remain after pruning, the whole cache is reset.
        if (entries.size() > 512) entries.clear();
    }

    public void clear() {
        entries.clear();
    }

    public record Entry(ClayRole role, long expiresAt) {}
}
