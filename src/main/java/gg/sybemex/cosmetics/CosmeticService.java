/*
 * Keeps the cosmetics state of the linked account on the client thread: the own catalog, other
 * players' looked-up cosmetics, the local emote and mini-me skins. `tick` drives everything,
 * polling the catalog every 30 seconds and batched player lookups every 2 seconds, while `equip`,
 * `play`, `chooseMiniSkin` and `stop` send changes to the API. Every reply is routed back through
 * `client.execute` and checked against `generation`, which `clear` bumps whenever the account,
 * token, world or link changes, so replies started before that are dropped. `revision` and
 * `notice` are what views read to notice changes. `close` sets `closed`, after which `tick`,
 * `refresh` and `linked` stop all further work.
 */
package gg.sybemex.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import gg.sybemex.api.ClayApi;
import gg.sybemex.api.PresenceService;
import gg.sybemex.config.ClayConfig;
import gg.sybemex.core.ClayRole;
import gg.sybemex.core.PlayerLookupBatch;
import gg.sybemex.core.RoleCache;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.class_1068;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

public final class CosmeticService implements AutoCloseable {
    private final ClayApi api;
    private final ClayConfig config;
    private final PresenceService presence;
    private final RoleCache roles;
    /**
     * Holds looked-up entries for other players only; the own player is answered from `catalog`
     * and `localEmote` in `forPlayer`.
     */
    private final CosmeticCache cache = new CosmeticCache();
    private final DynamicAssetService assets;

    public DynamicAssetService assets() { return assets; }
    /**
     * Always replaced as a whole by an unmodifiable list, never edited in place, so a reference
     * handed out by `catalog()` stays consistent.
     */
    private List<CosmeticItem> catalog = List.of();
    /**
     * Last value of `key(client)`; a different key means another endpoint, token or account, and
     * triggers `clear`.
     */
    private String identity = "";
    private String notice = "";
    /**
     * `generation` is captured by each async request and compared on reply; `revision` grows on
     * every change visible to a view; `offset` is the cursor that `PlayerLookupBatch.select`
     * returns for the next batch.
     */
    private int generation, revision, offset;
    /**
     * Epoch milliseconds when the next catalog fetch or lookup is allowed; 0 makes it due on the
     * next tick.
     */
    private long nextCatalog, nextLookup;
    private boolean catalogInFlight, lookupInFlight, mutation, closed;
    /**
     * Compared by reference with `client.field_1687` to notice a world switch.
     */
    private Object world;
    private UUID own;
    private UUID miniMeUuid;
    private String miniMeName = "";
    /**
     * Suppliers keyed by mini-me UUID; `withSkin` empties the map once it holds more than 64
     * entries.
     */
    private final Map<UUID, Supplier<class_8685>> miniSkins = new HashMap<>();

    private EmotePlayback localEmote;
    private EmoteType pendingType;
    /**
     * Settled tail of the emote request chain; `emoteRequest` appends to it so play and stop calls
     * reach the API in call order.
     */
    private CompletableFuture<Void> emoteTail = CompletableFuture.completedFuture(null);
    private final EmoteRequestGuard emoteRequests = new EmoteRequestGuard();

    public CosmeticService(ClayApi api, ClayConfig config, PresenceService presence, RoleCache roles) {
        this.api = api; this.config = config; this.presence = presence; this.roles = roles; assets = new DynamicAssetService(api, config);
    }

    public List<CosmeticItem> catalog() { return catalog; }
    public int revision() { return revision; }
    public String notice() { return notice; }
    public boolean busy() { return mutation || catalogInFlight; }

    /**
     * The order matters: identity and world checks run first, so that lookups and refreshes below
     * always use the fresh `generation`.
     */
    public void tick(class_310 client) {
        if (closed) return;
        assets.tick();
        // Assets are requested again every tick for equipped own items, the local emote and every
        // cached player, keeping them alive in `assets` while in use.
        for (CosmeticItem item : catalog) if (item.equipped() && item.available()) assets.request(item.asset());
        if (localEmote != null) assets.request(localEmote.asset());
        for (CosmeticRenderData data : cache.snapshot()) { data.dynamicAssets().forEach(assets::request); if (data.emote() != null) assets.request(data.emote().asset()); }
        String current = key(client);
        if (!current.equals(identity)) { clear(); identity = current; own = client.method_1548().method_44717(); }
        // `stop` runs before `clear` because `clear` cancels the request guard, and `stop` decides
        // from that guard whether a stop request must be sent.
        if (world != client.field_1687) { stop(client); clear(); world = client.field_1687; }
        // Without a link, all shown data is dropped each tick, but `generation` is not bumped, so
        // pending replies are still ignored by the `linked` check inside `current`.
        if (!linked(client)) { catalog = List.of(); localEmote = null; cache.clear(); return; }
        long now = System.currentTimeMillis();
        // A MINI emote is renewed locally before it runs out: with `expiresAt` at now + 59,000 ms
        // it is rebuilt from now to now + `EmoteType.MINI.durationMs`, so it only ends through
        // `stop`.
        if (localEmote != null && localEmote.type() == EmoteType.MINI && localEmote.expiresAt() - now < 60_000L) localEmote = new EmotePlayback(EmoteType.MINI, now, now + EmoteType.MINI.durationMs);
        if (localEmote != null && !localEmote.active(now)) localEmote = null;
        // True for a running MINI emote, or, while none runs, for a pending request of type MINI.
        boolean walkingMini = localEmote != null ? localEmote.type() == EmoteType.MINI : emoteRequests.pending() && pendingType == EmoteType.MINI;
        // Ends the emote or pending request on any of the listed player states or key bindings;
        // for MINI the first two key groups and the moved-position check are skipped, so only the
        // remaining conditions end it.
        if ((localEmote != null || emoteRequests.pending()) && (client.field_1724 == null || client.field_1724.method_7325() || client.field_1724.method_5765() || client.field_1724.method_6128()
                || client.field_1724.method_5681() || client.field_1724.method_6115() || !walkingMini && (client.field_1690.field_1894.method_1434() || client.field_1690.field_1881.method_1434() || client.field_1690.field_1913.method_1434() || client.field_1690.field_1849.method_1434())
                || !walkingMini && (client.field_1690.field_1903.method_1434() || client.field_1690.field_1832.method_1434() || client.field_1690.field_1867.method_1434())
                || !walkingMini && emoteRequests.movedTo(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321()) || client.field_1724.field_6235 > 0 || client.field_1690.field_1886.method_1434())) stop(client);
        if (now >= nextCatalog && !catalogInFlight && !mutation) refresh(client);
        if (client.field_1687 == null || client.method_1562() == null || lookupInFlight || now < nextLookup) return;
        // UUIDs from the player list other than the own one.
        List<UUID> tab = client.method_1562().method_2880().stream().map(e -> e.method_2966().id()).filter(id -> !id.equals(own)).toList();
        // Players in the world sorted by `method_5858` to the local player, ties broken by UUID so
        // the order is stable between ticks.
        List<UUID> nearby = client.field_1724 == null ? List.of() : client.field_1687.method_18456().stream().filter(player -> !player.method_5667().equals(own)).sorted(Comparator.comparingDouble((class_742 player) -> player.method_5858(client.field_1724)).thenComparing(player -> player.method_5667())).map(player -> player.method_5667()).toList();
        PlayerLookupBatch.Batch selection = PlayerLookupBatch.select(nearby, tab, offset);
        Set<UUID> batch = selection.uuids(); offset = selection.nextCursor();
        if (batch.isEmpty()) return;
        // `nextLookup` is set before sending, so the next batch waits 2 seconds even if this one
        // fails fast; the generation and token are captured for the callback.
        lookupInFlight = true; nextLookup = now + 2_000L; int request = generation; String token = config.clientToken;
        api.post(config.apiUrl, "/api/client/cosmetics/lookup", Map.of("uuids", batch.stream().map(UUID::toString).toList()), token).whenComplete((response, error) -> client.execute(() -> {
            // The flag is released for this generation even when the reply is not applied, so a
            // moment without a link does not block every later lookup.
            if (request == generation) lookupInFlight = false;
            if (!current(client, request)) return;
            Map<UUID, CosmeticCache.Entry> confirmed = new HashMap<>(); long received = System.currentTimeMillis();
            // At most 32 players and 16 equipped items per player are read; players outside the
            // requested batch or without a role in `roles` are skipped.
            if (error == null) try { int count = 0; for (var value : response.getAsJsonArray("players")) {
                if (++count > 32) break; var player = value.getAsJsonObject(); UUID uuid = UUID.fromString(player.get("uuid").getAsString()); if (!batch.contains(uuid)) continue;
                Optional<ClayRole> role = roles.get(uuid); if (role.isEmpty()) continue;
                List<AssetRef> dynamic = new ArrayList<>(); Set<AccessoryModel> equipped = EnumSet.noneOf(AccessoryModel.class); Set<String> slots = new HashSet<>(); int n = 0;
                // `slots.add` keeps only the first item per slot; an item with an asset goes to
                // the dynamic list, otherwise its accessory, if any, goes to the built-in set.
                for (var v : player.getAsJsonArray("equipped")) { if (++n > 16) break; CosmeticItem parsed = parse(v.getAsJsonObject()); if (parsed != null && slots.add(parsed.slot())) { if (parsed.asset() != null) dynamic.add(parsed.asset()); else parsed.accessory().ifPresent(equipped::add); } }
                EmotePlayback emote = parseEmote(player.get("emote"), received); long expires = Instant.parse(player.get("expiresAt").getAsString()).toEpochMilli();
                confirmed.put(uuid, new CosmeticCache.Entry(withSkin(new CosmeticRenderData(uuid, equipped, emote, false, null, "", dynamic), player.get("miniMeSkin")), expires));
            } } catch (RuntimeException invalid) { confirmed.clear(); }
            cache.replace(batch, confirmed, received);
        }));
    }

    /**
     * Forces the next fetch even if one was just made; `refresh` still returns early while a fetch
     * is in flight.
     */
    public void inventoryChanged(class_310 client) { nextCatalog = 0; refresh(client); }
    public void refresh(class_310 client) {
        // `nextCatalog` moves 30 seconds ahead before the request, so a failed fetch is retried
        // only after that delay unless something resets it to 0.
        if (!linked(client) || catalogInFlight || closed) return; catalogInFlight = true; nextCatalog = System.currentTimeMillis() + 30_000L; int request = generation;
        api.get(config.apiUrl, "/api/client/cosmetics/catalog", config.clientToken).whenComplete((response, error) -> client.execute(() -> {
            if (request == generation) catalogInFlight = false;
            if (!current(client, request)) return;
            if (error != null) { catalog = List.of(); revision++; notice = "Dein Kleiderschrank lädt gerade nicht."; return; }
            // Items that `parse` rejects (null) are skipped, and reading stops after 256 accepted
            // items.
            try { List<CosmeticItem> items = new ArrayList<>(); for (var value : response.getAsJsonArray("items")) { CosmeticItem item = parse(value.getAsJsonObject()); if (item != null) items.add(item); if (items.size() >= 256) break; } catalog = List.copyOf(items);
                // A running local emote is stopped once its code is no longer among the available
                // catalog items.
                String activeCode = localEmote == null ? null : localEmote.code(); if (activeCode != null && catalog.stream().noneMatch(i -> i.available() && i.code().equals(activeCode))) stop(client);
                // The mini-me is read from the catalog reply by passing `CosmeticRenderData.EMPTY`
                // through `withSkin`, which yields null and an empty name when the field is absent
                // or invalid.
                CosmeticRenderData chosen = withSkin(CosmeticRenderData.EMPTY, response.get("miniMeSkin")); miniMeUuid = chosen.miniMeUuid(); miniMeName = chosen.miniMeName(); notice = ""; revision++; } catch (RuntimeException invalid) { catalog = List.of(); notice = "Der Kleiderschrank konnte nicht geladen werden."; revision++; }
        }));
    }

    /**
     * Returns EMPTY when unlinked or when `tick` has not yet taken over the current key; other
     * players without a role in `roles` also get EMPTY.
     */
    public CosmeticRenderData forPlayer(UUID uuid) {
        class_310 client = class_310.method_1551();
        if (uuid == null || !linked(client) || !identity.equals(key(client))) return CosmeticRenderData.EMPTY;
        // The own entry is built from the catalog: accessories come from `ownAccessories`, and
        // dynamic assets come only from equipped, available ACCESSORY items that have an asset.
        if (uuid.equals(own)) return new CosmeticRenderData(uuid, ownAccessories(), localEmote, false, miniMeUuid, miniMeName, catalog.stream().filter(i -> i.available() && i.equipped() && i.kind().equals("ACCESSORY") && i.asset() != null).map(CosmeticItem::asset).toList());
        var role = roles.get(uuid);
        if (role.isEmpty()) return CosmeticRenderData.EMPTY;
        return cache.get(uuid, System.currentTimeMillis());
    }

    public Set<AccessoryModel> ownAccessories() { Set<AccessoryModel> result = EnumSet.noneOf(AccessoryModel.class); for (CosmeticItem item : catalog) if (item.equipped() && item.available()) item.accessory().ifPresent(result::add); return result; }

    public String miniMeName() { return miniMeName; }

    public void chooseMiniSkin(class_310 client, String name) {
        if (!ready(client) || mutation) return;
        // A blank name is sent as JSON null.
        Map<String, Object> body = new HashMap<>(); body.put("name", name.isBlank() ? null : name);
        mutate(client, "/api/client/cosmetics/minime-skin", body, () -> { nextCatalog = 0; refresh(client); });
    }

    private CosmeticRenderData withSkin(CosmeticRenderData data, JsonElement value) {
        // Any missing field, bad UUID or name outside 1 to 16 letters, digits or underscores
        // returns the input unchanged, without a skin.
        try { if (value == null || value.isJsonNull()) return data; var o = value.getAsJsonObject(); UUID id = UUID.fromString(o.get("uuid").getAsString()); String name = o.get("name").getAsString(); if (!name.matches("[A-Za-z0-9_]{1,16}")) return data;
            // The cache is emptied completely once it holds more than 64 entries, i.e. at 65, not
            // trimmed.
            if (miniSkins.size() > 64) miniSkins.clear(); preloadMiniSkin(id, name); return new CosmeticRenderData(data.uuid(), data.accessories(), data.emote(), data.preview(), id, name, data.dynamicAssets());
        } catch (RuntimeException invalid) { return data; }
    }

    /**
     * Stores a default skin first, so `miniSkin` has a value at once, then fetches the profile
     * off-thread and replaces the supplier only if the service is open, the generation unchanged
     * and the entry still present.
     */
    private void preloadMiniSkin(UUID id, String name) {
        if (miniSkins.containsKey(id)) return;
        class_310 client = class_310.method_1551();
        class_8685 fallback = class_1068.method_52854(new GameProfile(id, name));
        miniSkins.put(id, () -> fallback);
        int generated = generation;
        var service = client.method_73361().comp_837();
        CompletableFuture.supplyAsync(() -> service.fetchProfile(id, true), class_156.method_27958()).whenComplete((result, error) -> client.execute(() -> {
            if (closed || generated != generation || !miniSkins.containsKey(id)) return;
            if (error == null && result != null && id.equals(result.profile().id())) miniSkins.put(id, client.method_1582().method_73544(result.profile(), true));
        }));
    }

    /**
     * Falls back to the caller's skin when no supplier is stored for `data.miniMeUuid()`.
     */
    public class_8685 miniSkin(CosmeticRenderData data, class_8685 fallback) {
        Supplier<class_8685> supplier = miniSkins.get(data.miniMeUuid());
        return supplier == null ? fallback : supplier.get();
    }

    /**
     * Plays the first catalog emote whose code matches; an unknown code does nothing.
     */
    public void playCode(class_310 client, String code) {
        catalog.stream().filter(i -> i.emote().isPresent() && i.code().equals(code)).findFirst().ifPresent(i -> play(client, i));
    }
    /**
     * `remove` sends a null `cosmeticId`; accessories also send their slot, and items that are
     * neither an accessory nor an emote are ignored.
     */
    public void equip(class_310 client, CosmeticItem item, boolean remove) {
        if (item == null || mutation || !ready(client) || !item.available()) return;
        Map<String, Object> body = new HashMap<>(); body.put("cosmeticId", remove ? null : item.id()); String path;
        if (item.kind().equals("ACCESSORY")) { body.put("slot", item.slot()); path = "/api/client/cosmetics/equip-accessory"; }
        else if (item.emote().isPresent()) path = "/api/client/cosmetics/equip-emote"; else return;
        mutate(client, path, body, () -> { notice = remove ? "Ausgezogen." : "Dein Look wurde gespeichert."; nextCatalog = 0; refresh(client); });
    }

    public void play(class_310 client, CosmeticItem item) {
        if (item == null || item.emote().isEmpty() || !item.available() || client.field_1724 == null || client.field_1687 == null || mutation || !ready(client)) return;
        if (client.field_1724.method_7325() || client.field_1724.method_5765() || client.field_1724.method_6128() || client.field_1724.method_5681()) return; int request = generation;
        // The guard stores the start position, which `movedTo` compares against in `tick`, and
        // returns an id that only this request can complete.
        int playRequest = emoteRequests.begin(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321());
        pendingType = item.emote().get(); assets.request(item.asset());
        mutation = true; notice = ""; emoteRequest("/api/client/emotes/play", Map.of("cosmeticId", item.id())).whenComplete((response, error) -> client.execute(() -> {
            // A reply whose request was cancelled or superseded leaves `mutation` and
            // `pendingType` untouched.
            if (request != generation || !emoteRequests.complete(playRequest)) return; mutation = false; pendingType = null;
            if (!current(client, request)) return;
            if (error != null) { notice = "Das Emote konnte nicht gestartet werden."; return; }
            EmotePlayback value = parseEmote(response.get("emote"), System.currentTimeMillis());
            // If the player left or the world changed while the request was running, the
            // server-side emote is stopped rather than shown. The request is already completed,
            // so the stop is sent here and not through stop().
            if (client.field_1724 == null || client.field_1687 != world) { emoteRequest("/api/client/emotes/stop", Map.of()); return; }
            localEmote = value; notice = value == null ? "Das Emote ist bereits beendet." : value.type() == EmoteType.MINI ? "Mini aktiv. Schlagen oder Schaden beendet es." : "Emote aktiv. Bewegung beendet es.";
        }));
    }

    public void stop(class_310 client) {
        boolean active = localEmote != null || emoteRequests.pending();
        // `mutation` is released only when a play request was pending, since that request is what
        // set it.
        localEmote = null; pendingType = null; if (emoteRequests.pending()) mutation = false; emoteRequests.cancel();
        if (active && linked(client)) emoteRequest("/api/client/emotes/stop", Map.of());
    }

    /**
     * Each call waits for the previous one to settle, success or failure, before posting; endpoint
     * and token are read at call time.
     */
    private CompletableFuture<JsonObject> emoteRequest(String path, Object body) {
        String endpoint = config.apiUrl;
        String token = config.clientToken;
        CompletableFuture<JsonObject> request = emoteTail.handle((ignored, error) -> null).thenCompose(ignored -> api.post(endpoint, path, body, token));
        emoteTail = request.handle((ignored, error) -> null);
        return request;
    }
    /**
     * Sets `mutation` until the reply arrives, blocking further `equip`, `play` and
     * `chooseMiniSkin` calls; on success `revision` grows and `success` runs on the client thread.
     */
    private void mutate(class_310 client, String path, Map<String, Object> body, Runnable success) {
        mutation = true; int request = generation;
        api.post(config.apiUrl, path, body, config.clientToken).whenComplete((response, error) -> client.execute(() -> {
            if (request == generation) mutation = false;
            if (!current(client, request)) return;
            if (error != null) { notice = "Die Auswahl konnte nicht gespeichert werden."; return; } revision++; success.run();
        }));
    }
    /**
     * Linked means open, presence authenticated and the configured UUID equal to the current
     * account UUID.
     */
    private boolean linked(class_310 client) { return !closed && presence.authenticated() && !config.minecraftUuid.isBlank() && client.method_1548().method_44717() != null && client.method_1548().method_44717().toString().equals(config.minecraftUuid); }
    private boolean ready(class_310 client) { return linked(client) && identity.equals(key(client)); }
    /**
     * Joins endpoint, token, account UUID and `method_1676()` with newlines; any change there
     * yields a new identity.
     */
    private String key(class_310 client) { return config.apiUrl + "\n" + config.clientToken + "\n" + client.method_1548().method_44717() + "\n" + client.method_1548().method_1676(); }
    /**
     * A reply is applied only if no `clear` happened since it was sent and the account is still
     * linked under the same key.
     */
    private boolean current(class_310 client, int request) { return request == generation && linked(client) && identity.equals(key(client)); }
    /**
     * Resets every field that `tick` rebuilds, so the next tick fetches the catalog and lookups
     * again at once.
     */
    public void clear() { generation++; revision++; emoteRequests.cancel(); assets.clear(); cache.clear(); catalog = List.of(); localEmote = null; pendingType = null; miniMeUuid = null; miniMeName = ""; miniSkins.clear(); catalogInFlight = lookupInFlight = mutation = false; nextCatalog = nextLookup = 0; notice = ""; }
    @Override public void close() { closed = true; clear(); assets.close(); }
    static CosmeticItem parse(JsonObject item) {
        return CosmeticCodec.item(item);
    }

    private static String text(JsonObject item, String key, int max) { String value = item.get(key).getAsString(); if (value.length() > max) throw new IllegalArgumentException(); return value; }
    static EmotePlayback parseEmote(JsonElement value, long now) {
        return CosmeticCodec.emote(value, now);
    }
}
