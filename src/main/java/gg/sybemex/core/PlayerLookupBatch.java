/*
 * Chooses which player UUIDs to look up in one request: up to 24 nearest loaded players first,
 * then up to 32 in total taken from a sorted ring of the other nearby and tab-list players,
 * starting at a cursor. Passing nextCursor into the next call rotates through the ring over
 * successive batches.
 */
package gg.sybemex.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public final class PlayerLookupBatch {
    public static final int MAX_PRIORITY = 24;
    public static final int MAX_BATCH = 32;

    private PlayerLookupBatch() {}

    public static Batch select(List<UUID> nearestLoaded, Collection<UUID> tabPlayers, int cursor) {
        var priority = new LinkedHashSet<UUID>();
        if (nearestLoaded != null) {
            for (var uuid : nearestLoaded) {
                if (uuid != null && priority.size() < MAX_PRIORITY) priority.add(uuid);
            }
        }

        // The sorted set removes duplicates and keeps a stable order, so a cursor points at the
        // same place while the player set stays the same.
        var remainder = new TreeSet<UUID>();
        if (nearestLoaded != null) {
            for (var uuid : nearestLoaded) {
                if (uuid != null && !priority.contains(uuid)) remainder.add(uuid);
            }
        }
        if (tabPlayers != null) {
            for (var uuid : tabPlayers) {
                if (uuid != null && !priority.contains(uuid)) remainder.add(uuid);
            }
        }
        if (remainder.isEmpty()) return new Batch(priority, 0);

        var candidates = new ArrayList<>(remainder);
        // floorMod keeps any cursor in range, so -1 with 10 candidates starts at 9.
        var start = Math.floorMod(cursor, candidates.size());
        var requested = new LinkedHashSet<>(priority);
        // With 24 priority players and 40 candidates, 8 are taken and wrap past the end of the
        // list.
        var count = Math.min(MAX_BATCH - requested.size(), candidates.size());
        for (var i = 0; i < count; i++) {
            requested.add(candidates.get((int) (((long) start + i) % candidates.size())));
        }
        // Long arithmetic avoids int overflow; start 35 and count 8 with 40 candidates gives next
        // cursor 3.
        return new Batch(requested, (int) (((long) start + count) % candidates.size()));
    }

    public record Batch(Set<UUID> uuids, int nextCursor) {
        public Batch {
            uuids = Collections.unmodifiableSet(new LinkedHashSet<>(uuids));
        }
    }
}
