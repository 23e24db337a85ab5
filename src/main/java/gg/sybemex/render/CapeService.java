/*
 * Looks up which players wear a cape, downloads and decodes cape images, and registers them as
 * textures. `tick` runs on the client thread: it resets state when the connection or config
 * changes, drops expired data, and sends one batched lookup at a time. The reply records
 * per-player assignments and starts loads. `load` decodes on a single background thread and then
 * registers on the client thread. A `generation` counter, bumped by `clear`, makes callbacks from
 * older requests do nothing. `decorate` and the preview methods only read the assignments and
 * textures.
 */
package gg.sybemex.render;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gg.sybemex.api.ClayApi;
import gg.sybemex.config.ClayConfig;
import gg.sybemex.core.CapeTexturePolicy;
import gg.sybemex.core.RoleCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;

public final class CapeService implements AutoCloseable {
    /**
     * Links a player to a texture hash until the `expires` time in epoch milliseconds.
     */
    private record Assignment(String hash, long expires) {}
    /**
     * `loadedAt` is the registration time, used to release textures after five minutes.
     */
    private record TextureSlot(class_2960 id, long loadedAt) {}
    private final ClayApi api; private final ClayConfig config; private final RoleCache roles;
    private final Map<UUID, Assignment> assignments = new HashMap<>();
    // Access-ordered so the least recently used texture is evicted first
    private final LinkedHashMap<String, TextureSlot> textures = new LinkedHashMap<>(16, .75f, true);
    /**
     * `loading` holds hashes with a download or decode in progress; `retryAfter` maps failed
     * hashes to the time a retry is allowed.
     */
    private final Set<String> loading = new HashSet<>(); private final LinkedHashMap<String, Long> retryAfter = new LinkedHashMap<>();
    /**
     * The single daemon thread decodes one image at a time and does not keep the JVM alive.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "Clay-Cape-Decode"); t.setDaemon(true); return t; });
    private Object connection; private String identity = ""; private long nextLookup; private boolean inFlight; private int generation, offset;
    public CapeService(ClayApi api, ClayConfig config, RoleCache roles) { this.api = api; this.config = config; this.roles = roles; }

    public void tick(class_310 client) {
        // Joins every setting that affects lookups into one string, so a change to any of them
        // triggers a full reset below.
        String currentIdentity = config.apiUrl + config.clientToken + config.minecraftUuid + config.capesEnabled + config.ownCapeEnabled + config.otherCapesEnabled;
        if (client.method_1562() != connection || !identity.equals(currentIdentity)) { clear(client); connection = client.method_1562(); identity = currentIdentity; nextLookup = 0; offset = 0; }
        long now = System.currentTimeMillis();
        assignments.entrySet().removeIf(e -> e.getValue().expires() < now);
        for (Iterator<Map.Entry<String, TextureSlot>> expiredTextures = textures.entrySet().iterator(); expiredTextures.hasNext();) {
            Map.Entry<String, TextureSlot> entry = expiredTextures.next();
            // Textures are released after 300 seconds even if a player still uses them; they are
            // reloaded on a later lookup.
            if (now - entry.getValue().loadedAt() > 300_000) {
                client.method_1531().method_4615(entry.getValue().id()); expiredTextures.remove();
            }
        }
        // Nothing is requested without a world and connection, enabled capes, a token, a stored
        // UUID that matches the session, no request already in flight, and the 15-second wait
        // having passed.
        if (client.field_1687 == null || client.method_1562() == null || !config.capesEnabled
                || !config.ownCapeEnabled && !config.otherCapesEnabled
                || config.clientToken.isBlank()
                || !config.minecraftUuid.equals(Objects.toString(client.method_1548().method_44717(), ""))
                || inFlight || now < nextLookup) return;
        // Sorting gives a stable order, so the rotating offset advances through the same list
        // between ticks.
        List<UUID> visible = client.method_1562().method_2880().stream().map(entry -> entry.method_2966().id())
                .filter(uuid -> uuid.equals(client.method_1548().method_44717()) ? config.ownCapeEnabled : config.otherCapesEnabled)
                .sorted().toList();
        if (visible.isEmpty()) return;
        // Look up at most 32 players per request, rotating through the list
        Set<UUID> requested = new LinkedHashSet<>(); int start = offset % visible.size();
        // With 40 visible players and offset 0, the first request covers indices 0..31 and sets
        // the offset to 32. The next covers 32..39 and then 0..23, and sets the offset to 24.
        for (int i = 0; i < Math.min(32, visible.size()); i++) requested.add(visible.get((start + i) % visible.size()));
        offset = (start + requested.size()) % visible.size();
        nextLookup = now + 15_000; inFlight = true; int requestGeneration = generation;
        api.post(config.apiUrl, "/api/client/capes/lookup", Map.of("uuids", requested.stream().map(UUID::toString).toList()), config.clientToken)
                .whenComplete((response, error) -> client.execute(() -> {
                    // A reply from before a `clear` is ignored; `clear` has already reset
                    // `inFlight` in that case.
                    if (requestGeneration != generation) return; inFlight = false;
                    // Old assignments for every requested player are removed first, so a player
                    // left out of the reply loses their cape, and so does everyone asked about
                    // when the request fails.
                    requested.forEach(assignments::remove);
                    if (error != null) return;
                    try {
                        for (JsonElement element : response.getAsJsonArray("capes")) {
                            JsonObject cape = element.getAsJsonObject();
                            UUID uuid = UUID.fromString(cape.get("uuid").getAsString());
                            String hash = cape.get("textureHash").getAsString();
                            String capeId = cape.get("capeId").getAsString();
                            // Entries for players that were not asked about, and hashes that are
                            // not 64 lowercase hex characters, are skipped.
                            if (!requested.contains(uuid) || !hash.matches("[a-f0-9]{64}")) continue;
                            // Any RuntimeException raised while reading the reply, including from
                            // this call, lands in the catch, which drops every assignment from
                            // this request.
                            CapeTexturePolicy.path(capeId);
                            assignments.put(uuid, new Assignment(hash, System.currentTimeMillis() + 45_000));
                            TextureSlot slot = textures.get(hash);
                            // At most four loads run at once; hashes beyond that are tried again
                            // on a later lookup, since their assignment is still stored.
                            if (slot == null && !loading.contains(hash) && loading.size() < 4) load(client, capeId, hash, requestGeneration);
                        }
                        // Past 256 entries, all assignments are dropped instead of only the
                        // oldest.
                        if (assignments.size() > 256) assignments.clear();
                    } catch (RuntimeException ignored) {
                        requested.forEach(assignments::remove);
                    }
                }));
    }

    private void load(class_310 client, String capeId, String hash, int requestGeneration) {
        // A hash still inside its retry window is not loaded.
        if (loading.contains(hash) || retryAfter.getOrDefault(hash, 0L) > System.currentTimeMillis()) return;
        loading.add(hash);
        // The bytes are checked against the hash and decoded on the decoder thread, not the client
        // thread.
        api.capePng(config.apiUrl, capeId).thenApplyAsync(bytes -> {
            CapeTexturePolicy.validate(bytes, hash);
            try {
                class_1011 image = class_1011.method_4309(new ByteArrayInputStream(bytes));
                // Only 64x32 images are accepted; the image is closed before the exception so it
                // is not leaked.
                if (image.method_4307() != 64 || image.method_4323() != 32) {
                    image.close(); throw new IllegalArgumentException("Invalid cape dimensions");
                }
                return image;
            } catch (IOException exception) {
                throw new CompletionException(exception);
            }
        }, decoder).whenComplete((image, error) -> client.execute(() -> {
            // A failed or stale result closes any decoded image. Only a current-generation failure
            // clears `loading` and schedules a retry, because `clear` has already emptied those
            // for stale ones.
            if (requestGeneration != generation || error != null) {
                if (image != null) image.close(); if (requestGeneration == generation) { loading.remove(hash); retry(hash); } return;
            }
            loading.remove(hash); retryAfter.remove(hash);
            // The texture id comes from the hash, so every player with the same cape shares one
            // texture.
            class_2960 id = class_2960.method_60655("sybemex", "dynamic/cape/" + hash);
            class_1043 texture = null;
            try {
                texture = new class_1043(() -> "Clay Cape", image);
                client.method_1531().method_4616(id, texture);
                // Because `textures` is access-ordered, the first key is the least recently used;
                // entries are evicted and released until 64 remain.
                textures.put(hash, new TextureSlot(id, System.currentTimeMillis())); while (textures.size() > 64) { String oldest = textures.keySet().iterator().next(); TextureSlot removed = textures.remove(oldest); client.method_1531().method_4615(removed.id()); }
            } catch (RuntimeException resourceError) {
                // Closes the texture if it was built, otherwise the decoded image directly.
                if (texture != null) texture.close();
                else image.close();
                retry(hash);
            }
        }));
    }

    private void retry(String hash) {
        // Failed hashes wait 30 seconds. Past 256 entries, the earliest-inserted key is dropped,
        // since this map is in insertion order.
        retryAfter.put(hash, System.currentTimeMillis() + 30_000); while (retryAfter.size() > 256) retryAfter.remove(retryAfter.keySet().iterator().next());
    }

    /**
     * Returns the original unless capes are enabled, the player has a role, the own/other toggle
     * allows them, and an unexpired assignment points to a loaded texture. The result copies the
     * original's other fields and sets the texture id into both slots of the cape asset.
     */
    public class_8685 decorate(UUID uuid, class_8685 original) {
        if (!config.capesEnabled || roles.get(uuid).isEmpty()) return original;
        var client = class_310.method_1551();
        if (!config.ownCapeEnabled && uuid.equals(client.method_1548().method_44717())) return original;
        if (!config.otherCapesEnabled && !uuid.equals(client.method_1548().method_44717())) return original;
        Assignment assignment = assignments.get(uuid); if (assignment == null || assignment.expires() <= System.currentTimeMillis()) return original;
        TextureSlot slot = textures.get(assignment.hash()); if (slot == null) return original;
        class_12079.class_12081 asset = new class_12079.class_10726(slot.id(), slot.id());
        return new class_8685(original.comp_1626(), asset, original.comp_1628(), original.comp_1629(), original.comp_1630());
    }

    public void clear(class_310 client) {
        // Bumping `generation` makes callbacks still pending do nothing once they reach the client
        // thread.
        generation++; inFlight = false; assignments.clear(); loading.clear(); retryAfter.clear();
        textures.values().forEach(slot -> client.method_1531().method_4615(slot.id())); textures.clear();
    }

    public void requestPreview(String capeId, String hash) {
        if (hash == null || !hash.matches("[a-f0-9]{64}")) return;
        // A preview load uses the current generation, so a later `clear` discards it as well; an
        // invalid cape id is silently ignored.
        try { CapeTexturePolicy.path(capeId); if (!textures.containsKey(hash) && !loading.contains(hash) && loading.size() < 4) load(class_310.method_1551(), capeId, hash, generation); }
        catch (IllegalArgumentException ignored) {}
    }

    public class_2960 previewTexture(String hash) {
        // Returns null until the texture has loaded; the lookup also marks the entry as recently
        // used.
        TextureSlot slot = textures.get(hash); return slot == null ? null : slot.id();
    }

    public class_8685 previewSkin(String hash, class_8685 original) {
        class_2960 id = previewTexture(hash); if (id == null) return original;
        return new class_8685(original.comp_1626(), new class_12079.class_10726(id, id), original.comp_1628(), original.comp_1629(), original.comp_1630());
    }

    /**
     * Releases all textures and then interrupts the decoder thread.
     */
    @Override public void close() { clear(class_310.method_1551()); decoder.shutdownNow(); }
}
