package gg.sybemex.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import gg.sybemex.config.ClayConfig;
import gg.sybemex.core.ActivitySnapshot;
import gg.sybemex.core.AuthBackoff;
import gg.sybemex.core.ClayRole;
import gg.sybemex.core.MinecraftProfilePolicy;
import gg.sybemex.core.PlayerLookupBatch;
import gg.sybemex.core.RoleCache;
import gg.sybemex.core.WebsiteTicketPolicy;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_742;

/**
 * Links the Minecraft session to the Clay backend and keeps the link alive: the user, the roles of
 * the players around, the heartbeat and the website login. State is touched on the client thread
 * only; a generation bump makes every answer of an older link a no-op.
 */
public final class PresenceService implements AutoCloseable {
    private final ClayConfig config;
    private final Runnable save;
    private final ClayApi api;
    private final RoleCache roles;
    private final AuthBackoff backoff = new AuthBackoff();
    /** One line for the settings page. */
    public String status = "Minecraft ist noch nicht verbunden.";
    private JsonObject user = new JsonObject();
    private String identity = "";
    private boolean authenticated, connecting, userInFlight, rolesInFlight, heartbeatInFlight, ticketInFlight, closed;
    private long nextAttempt, nextUser, nextRoles, nextHeartbeat;
    private int generation, cursor;

    public PresenceService(ClayConfig config, Runnable save, ClayApi api, RoleCache roles) {
        this.config = config; this.save = save; this.api = api; this.roles = roles;
    }

    public boolean authenticated() { return authenticated; }
    public boolean connecting() { return connecting; }
    public JsonObject user() { return user; }
    public ClayRole role() { return ClayRole.parse(text(user, "role")).orElse(ClayRole.PLAYER); }
    public String selectedCape() { return text(user, "selectedCape"); }

    public void tick(class_310 client) {
        if (closed) return;
        class_320 session = client.method_1548();
        UUID uuid = session.method_44717();
        // A new session UUID or API origin is another identity: the old link and its roles go.
        String current = config.apiUrl + "\n" + uuid;
        if (!current.equals(identity)) {
            identity = current;
            drop(!Objects.toString(uuid, "").equals(config.minecraftUuid) || !config.apiUrl.equals(config.clientTokenOrigin));
        }
        if (uuid == null) { status = "Keine Minecraft-Sitzung."; return; }
        long now = System.currentTimeMillis();
        if (!authenticated) {
            if (connecting || now < nextAttempt) return;
            // A token from an earlier run for this session and origin is confirmed before a new link.
            if (!config.clientToken.isBlank()) confirm(client); else link(client, session);
            return;
        }
        if (now >= nextUser && !userInFlight) loadUser(client);
        if (now >= nextHeartbeat && !heartbeatInFlight) heartbeat(client);
        if (now >= nextRoles && !rolesInFlight && client.field_1687 != null) lookupRoles(client, uuid);
    }

    /** "Minecraft neu verbinden" and account switches: the link is dropped and made anew at once. */
    public void retry() { drop(true); }

    /** Reloads the user after a purchase or equip. */
    public void refresh() { if (authenticated) nextUser = 0; }

    public void websiteLogin(class_310 client) {
        if (!authenticated) { status = "Verbinde zuerst deinen Minecraft-Account."; return; }
        if (ticketInFlight) return;
        ticketInFlight = true; int request = generation;
        api.post(config.apiUrl, "/api/client/website/ticket", Map.of(), config.clientToken).whenComplete((answer, error) -> client.execute(() -> {
            if (request != generation || closed) return;
            ticketInFlight = false;
            if (error != null) { failed(error, "Die Website-Anmeldung ist gerade nicht möglich."); return; }
            try {
                // Only a single-use ticket on the configured website's own /login is opened.
                class_156.method_668().method_673(WebsiteTicketPolicy.validate(config.websiteUrl, answer.get("url").getAsString()));
                status = "Die Website wurde im Browser geöffnet.";
            } catch (RuntimeException untrusted) {
                status = "Die Website-Anmeldung wurde abgelehnt.";
            }
        }));
    }

    /**
     * Proves the Minecraft identity without handing over the access token: the backend names a server
     * id, the client joins it through the session service, and the backend checks that join.
     */
    private void link(class_310 client, class_320 session) {
        connecting = true; status = "Minecraft wird verbunden …";
        int request = generation; String origin = config.apiUrl;
        UUID uuid = session.method_44717(); String name = session.method_1676(), access = session.method_1674();
        MinecraftSessionService sessions = client.method_73361().comp_837();
        api.post(origin, "/api/client/auth/challenge", Map.of("uuid", uuid.toString(), "name", name), "").thenCompose(challenge -> {
            String serverId = challenge.get("serverId").getAsString();
            return CompletableFuture.runAsync(() -> {
                try { sessions.joinServer(uuid, access, serverId); }
                catch (Exception refused) { throw new CompletionException(refused); }
            }, class_156.method_27958()).thenCompose(joined -> api.post(origin, "/api/client/auth/verify", Map.of("serverId", serverId, "name", name), ""));
        }).whenComplete((answer, error) -> client.execute(() -> {
            if (request != generation || closed) return;
            connecting = false;
            // There is no token yet, so even a 401 (an expired challenge, an unconfirmed join) waits.
            if (error != null) { retryLater("Minecraft konnte nicht verbunden werden."); return; }
            String token = text(answer, "token");
            JsonObject linked = answer.get("user") instanceof JsonObject value ? value : new JsonObject();
            if (!token.matches("[A-Za-z0-9_-]{43}") || !matches(linked, uuid, name)) { retryLater("Das Clay-Konto passt nicht zu diesem Minecraft-Account."); return; }
            // Token, UUID and origin belong together; MinecraftAccounts reads the origin before its logout.
            config.clientToken = token; config.minecraftUuid = uuid.toString(); config.clientTokenOrigin = origin;
            save.run();
            accept(linked);
        }));
    }

    private void confirm(class_310 client) {
        connecting = true; status = "Minecraft wird verbunden …";
        int request = generation;
        class_320 session = client.method_1548();
        api.get(config.apiUrl, "/api/client/me", config.clientToken).whenComplete((answer, error) -> client.execute(() -> {
            if (request != generation || closed) return;
            connecting = false;
            if (error != null) { failed(error, "Minecraft konnte nicht verbunden werden."); return; }
            JsonObject confirmed = answer.get("user") instanceof JsonObject value ? value : new JsonObject();
            if (!matches(confirmed, session.method_44717(), session.method_1676())) { drop(true); return; }
            accept(confirmed);
        }));
    }

    private void loadUser(class_310 client) {
        userInFlight = true; nextUser = System.currentTimeMillis() + 60_000L; int request = generation;
        api.get(config.apiUrl, "/api/client/me", config.clientToken).whenComplete((answer, error) -> client.execute(() -> {
            if (request != generation || closed) return;
            userInFlight = false;
            if (error != null) { if (ClayApi.status(error) == 401) drop(true); return; }
            if (answer.get("user") instanceof JsonObject value && matches(value, client.method_1548().method_44717(), client.method_1548().method_1676())) user = value;
        }));
    }

    /** Posts what the user lets the website show; both switches are the user's settings on the backend. */
    private void heartbeat(class_310 client) {
        heartbeatInFlight = true; nextHeartbeat = System.currentTimeMillis() + 30_000L; int request = generation;
        JsonObject settings = user.get("settings") instanceof JsonObject value ? value : new JsonObject();
        ActivitySnapshot snapshot = ActivitySnapshot.capture(client.field_1687 != null, client.method_1576() != null,
                flag(settings, "publishActivity"), flag(settings, "shareServerAddress"), client.method_1558() == null ? null : client.method_1558().field_3761);
        api.post(config.apiUrl, "/api/client/presence/heartbeat", snapshot.body(), config.clientToken).whenComplete((answer, error) -> client.execute(() -> {
            if (request != generation || closed) return;
            heartbeatInFlight = false;
            if (error != null && ClayApi.status(error) == 401) drop(true);
        }));
    }

    /** Roles of the players around, the local player first since its cape needs a role too. */
    private void lookupRoles(class_310 client, UUID own) {
        List<UUID> nearest = new ArrayList<>(List.of(own));
        if (client.field_1724 != null) client.field_1687.method_18456().stream().filter(player -> !player.method_5667().equals(own))
                .sorted(Comparator.comparingDouble((class_742 player) -> player.method_5858(client.field_1724)).thenComparing(player -> player.method_5667()))
                .forEach(player -> nearest.add(player.method_5667()));
        List<UUID> tab = client.method_1562() == null ? List.of() : client.method_1562().method_2880().stream().map(entry -> entry.method_2966().id()).toList();
        PlayerLookupBatch.Batch batch = PlayerLookupBatch.select(nearest, tab, cursor);
        cursor = batch.nextCursor();
        Set<UUID> requested = batch.uuids();
        rolesInFlight = true; nextRoles = System.currentTimeMillis() + 10_000L; int request = generation;
        api.post(config.apiUrl, "/api/client/roles/lookup", Map.of("uuids", requested.stream().map(UUID::toString).toList()), config.clientToken).whenComplete((answer, error) -> client.execute(() -> {
            if (request != generation || closed) return;
            rolesInFlight = false;
            if (error != null) { if (ClayApi.status(error) == 401) drop(true); return; }
            Map<UUID, RoleCache.Entry> confirmed = new HashMap<>();
            try {
                for (JsonElement value : answer.getAsJsonArray("roles")) {
                    JsonObject entry = value.getAsJsonObject();
                    ClayRole.parse(text(entry, "role")).ifPresent(role -> confirmed.put(UUID.fromString(entry.get("uuid").getAsString()),
                            new RoleCache.Entry(role, Instant.parse(entry.get("expiresAt").getAsString()).toEpochMilli())));
                }
            } catch (RuntimeException invalid) { confirmed.clear(); }
            roles.replaceBatch(requested, confirmed);
        }));
    }

    private void accept(JsonObject linked) {
        user = linked; authenticated = true; backoff.reset();
        status = "Verbunden als " + text(linked.getAsJsonObject("minecraftAccount"), "username") + ".";
        nextUser = System.currentTimeMillis() + 60_000L; nextHeartbeat = nextRoles = 0;
    }

    /** A 401 means the token is gone: it is dropped and a new link starts at once; other failures wait. */
    private void failed(Throwable error, String message) {
        if (ClayApi.status(error) == 401) drop(true);
        else retryLater(message);
    }

    private void retryLater(String message) {
        long delay = backoff.failedDelayMillis();
        nextAttempt = System.currentTimeMillis() + delay;
        status = message + " Neuer Versuch in " + (delay / 1000) + " s.";
    }

    /** Ends the link; with forget the stored token, UUID and origin go too. Every answer in flight is void. */
    private void drop(boolean forget) {
        generation++;
        authenticated = connecting = userInFlight = rolesInFlight = heartbeatInFlight = ticketInFlight = false;
        user = new JsonObject(); roles.clear(); backoff.reset();
        nextAttempt = nextUser = nextRoles = nextHeartbeat = 0;
        status = "Minecraft ist noch nicht verbunden.";
        if (forget && !(config.clientToken.isEmpty() && config.minecraftUuid.isEmpty() && config.clientTokenOrigin.isEmpty())) {
            config.clientToken = ""; config.minecraftUuid = ""; config.clientTokenOrigin = "";
            save.run();
        }
    }

    private static boolean matches(JsonObject linked, UUID uuid, String name) {
        return linked.get("minecraftAccount") instanceof JsonObject account && MinecraftProfilePolicy.matches(uuid.toString(), name, account);
    }

    private static String text(JsonObject object, String key) {
        try { return object.get(key).getAsString(); } catch (RuntimeException missing) { return ""; }
    }

    private static boolean flag(JsonObject object, String key) {
        try { return object.get(key).getAsBoolean(); } catch (RuntimeException missing) { return false; }
    }

    @Override public void close() { closed = true; generation++; }
}
