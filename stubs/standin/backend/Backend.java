// Stand-in of the Clay backend (API and website): a loopback HTTP server with real in-memory state.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.yggdrasil.ProfileResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import standin.Sessions;

/**
 * Answers every endpoint the mod calls. /api/client/* needs a bearer token; /test/* is called only by
 * tests (seed a linked user, grant Clays). All state is in memory and guarded by this object's lock.
 */
public final class Backend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Backend running;

    private final String origin;
    private final Catalog catalog = new Catalog();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Request> requests = new LinkedHashMap<>();
    /** serverId -> expiry, and website ticket -> user id with expiry; each used once. */
    private final Map<String, Long> challenges = new HashMap<>();
    private final Map<String, Map.Entry<String, Long>> tickets = new HashMap<>();

    static final class User {
        final String id = UUID.randomUUID().toString(), since = Instant.now().toString();
        final UUID uuid; String name;
        String role = "PLAYER";
        int balance;
        final JsonObject settings = new JsonObject();
        final Set<String> owned = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        final Map<String, String> friendSince = new HashMap<>();
        /** slot -> cosmetic id (capes: slot CAPE -> cape id); one per slot. */
        final Map<String, String> equipped = new HashMap<>();
        final Map<String, Reply> purchases = new HashMap<>();
        final List<JsonObject> notifications = new ArrayList<>();
        String miniMe;
        /** The last heartbeat: when, whether to publish, what and where (only a public host). */
        long seen; boolean publish; String activity = "MENU", server;
        JsonObject emote; long emoteEnds;
        User(UUID uuid, String name) {
            this.uuid = uuid; this.name = name;
            settings.addProperty("notifications", true);
            settings.addProperty("publishActivity", true);
            settings.addProperty("shareServerAddress", false);
        }
    }
    record Request(String id, String from, String to, String createdAt) {}
    record Reply(int status, JsonObject body) {}
    /** A refusal: answered with its status and an error message. */
    static final class Refused extends RuntimeException {
        final int status;
        Refused(int status, String message) { super(message); this.status = status; }
    }

    /** Starts the server once per JVM on a free loopback port and gives its origin. */
    public static synchronized String start() {
        if (running == null) try { running = new Backend(); }
        catch (IOException e) { throw new IllegalStateException("Backend stand-in could not start", e); }
        return running.origin;
    }

    private Backend() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "standin-backend"); t.setDaemon(true); return t; }));
        server.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so the server
        // never keeps the program alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] raw = read(exchange.getRequestBody());
            Object answer;
            int status = 200;
            try {
                synchronized (this) { answer = route(method, path, query, raw, exchange.getRequestHeaders().getFirst("Authorization")); }
            } catch (Refused refused) {
                status = refused.status; answer = error(refused.getMessage());
            } catch (RuntimeException bad) {
                status = 400; answer = error("Ungültige Anfrage");
            }
            byte[] out; String type;
            if (answer instanceof Reply reply) { status = reply.status; answer = reply.body; }
            if (answer instanceof byte[] bytes) { out = bytes; type = path.startsWith("/api/capes/") ? "image/png" : "application/json"; }
            else if (answer instanceof String html) { out = html.getBytes(StandardCharsets.UTF_8); type = "text/html; charset=utf-8"; }
            else { out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8); type = "application/json"; }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) exchange.getResponseBody().write(out);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        byte[] bytes = in.readNBytes(256 * 1024 + 1);
        if (bytes.length > 256 * 1024) throw new IOException("body too large");
        return bytes;
    }

    private Object route(String method, String path, String query, byte[] raw, String authorization) {
        JsonObject body = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        String[] parts = path.split("/");
        // Public: shop, cape textures, assets, the website pages, and the test-only routes.
        if (path.equals("/api/shop/public")) return only(method, "GET", () -> shop(null));
        if (parts.length == 5 && path.startsWith("/api/capes/") && parts[4].equals("texture"))
            return only(method, "GET", () -> found(catalog.capePngs.get(parts[3])));
        if (parts.length == 5 && path.startsWith("/api/assets/v1/")) return only(method, "GET", () -> found(catalog.assets.get(parts[4])));
        if (path.equals("/test/users")) return only(method, "POST", () -> seed(body));
        if (path.equals("/test/grant")) return only(method, "POST", () -> grant(body));
        if (path.equals("/test/block")) return only(method, "POST", () -> block(body));
        if (path.equals("/login")) return only(method, "GET", () -> page("Clay", "Anmeldung läuft …")
                .replace("</body>", "<script>fetch('/api/website/redeem',{method:'POST',body:JSON.stringify({ticket:location.hash.slice(8)})})"
                        + ".then(r=>r.json()).then(j=>document.body.textContent=j.user?'Angemeldet als '+j.user.username:'Ticket ungültig oder abgelaufen.')</script></body>"));
        if (parts.length == 3 && path.startsWith("/players/")) return only(method, "GET", () -> profilePage(parts[2]));
        if (path.equals("/api/website/redeem")) return only(method, "POST", () -> redeem(str(body, "ticket")));
        if (!path.startsWith("/api/client/")) throw new Refused(404, "Nicht gefunden");
        // The link itself comes before any token.
        if (path.equals("/api/client/auth/challenge")) return only(method, "POST", this::challenge);
        if (path.equals("/api/client/auth/verify")) return only(method, "POST", () -> verify(str(body, "serverId"), str(body, "name")));

        User me = authorization != null && authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7)) : null;
        if (me == null) throw new Refused(401, "Nicht angemeldet");
        String rest = path.substring("/api/client/".length());
        return switch (method + " " + rest) {
            case "POST logout" -> { tokens.remove(authorization.substring(7)); yield new JsonObject(); }
            case "GET me" -> wrap("user", me(me));
            case "POST roles/lookup" -> lookup(uuids(body), this::roleEntry, "roles");
            case "POST presence/heartbeat" -> heartbeat(me, body);
            case "POST website/ticket" -> ticket(me);
            case "GET shop/catalog" -> shop(me);
            case "POST shop/purchase" -> purchase(me, body);
            case "POST shop/equip" -> shopEquip(me, body);
            case "GET cosmetics/catalog" -> wardrobe(me);
            case "POST cosmetics/lookup" -> lookup(uuids(body), this::lookupEntry, "players");
            case "POST cosmetics/equip-accessory" -> equip(me, nullable(body, "cosmeticId"), str(body, "slot"), false);
            case "POST cosmetics/equip-emote" -> equip(me, nullable(body, "cosmeticId"), "EMOTE", true);
            case "POST cosmetics/minime-skin" -> miniMe(me, nullable(body, "name"));
            case "POST emotes/play" -> play(me, str(body, "cosmeticId"));
            case "POST emotes/stop" -> { me.emote = null; yield new JsonObject(); }
            case "POST capes/lookup" -> lookup(uuids(body), this::capeEntry, "capes");
            case "GET friends" -> friends(me);
            case "GET friends/search" -> search(me, param(query, "q"));
            case "POST friends/request" -> friendRequest(me, user(str(body, "userId")));
            case "POST friends/accept" -> answerRequest(me, str(body, "requestId"), true);
            case "POST friends/decline" -> answerRequest(me, str(body, "requestId"), false);
            case "GET users/blocked" -> list("users", me.blocked.stream().map(id -> publicUser(users.get(id))).toList());
            case "GET notifications" -> list("notifications", me.notifications.subList(Math.max(0, me.notifications.size() - 50), me.notifications.size()));
            default -> {
                if (method.equals("DELETE") && rest.startsWith("friends/")) yield unfriend(me, rest.substring(8));
                if (method.equals("DELETE") && rest.startsWith("users/block/")) {
                    if (!me.blocked.remove(rest.substring(12))) throw new Refused(404, "Nicht blockiert");
                    yield new JsonObject();
                }
                throw new Refused(404, "Nicht gefunden");
            }
        };
    }

    // ---- shop and wardrobe ----

    private JsonObject shop(User me) {
        JsonArray items = new JsonArray();
        for (Catalog.Item item : catalog.items) {
            Catalog.Cosmetic c = item.thing();
            JsonObject o = new JsonObject();
            o.addProperty("id", item.id()); o.addProperty("name", c.name()); o.addProperty("category", c.slot());
            o.addProperty("code", c.code()); o.addProperty("model", c.model());
            o.addProperty("cosmeticId", c.cape() ? null : c.id()); o.addProperty("capeId", c.cape() ? c.id() : null);
            o.addProperty("textureHash", c.textureHash()); o.addProperty("price", item.price()); o.addProperty("durationMs", c.durationMs());
            o.addProperty("owned", me != null && me.owned.contains(c.id()));
            o.addProperty("equipped", me != null && c.id().equals(me.equipped.get(c.slot())));
            o.add("asset", assetRef(c));
            items.add(o);
        }
        JsonObject shop = new JsonObject();
        shop.add("items", items); shop.addProperty("balance", me == null ? 0 : me.balance);
        return shop;
    }

    /** Refused unless the price is the one the client saw and the balance covers it; one answer per requestId. */
    private Reply purchase(User me, JsonObject body) {
        String requestId = UUID.fromString(str(body, "requestId")).toString();
        Reply earlier = me.purchases.get(requestId);
        if (earlier != null) return earlier;
        Catalog.Item item = catalog.item(str(body, "itemId"));
        Reply reply;
        if (item == null) reply = new Reply(404, error("Unbekannter Artikel"));
        else if (me.owned.contains(item.thing().id())) reply = new Reply(409, error("Bereits gekauft"));
        else if (body.get("expectedPrice").getAsInt() != item.price()) reply = new Reply(409, error("Der Preis hat sich geändert"));
        else if (me.balance < item.price()) reply = new Reply(402, error("Nicht genug Clays"));
        else {
            me.balance -= item.price(); me.owned.add(item.thing().id());
            JsonObject ok = new JsonObject(); ok.add("shop", shop(me));
            reply = new Reply(200, ok);
        }
        me.purchases.put(requestId, reply);
        return reply;
    }

    private JsonObject shopEquip(User me, JsonObject body) {
        Catalog.Item item = catalog.item(str(body, "itemId"));
        if (item == null) throw new Refused(404, "Unbekannter Artikel");
        Catalog.Cosmetic c = item.thing();
        if (!me.owned.contains(c.id())) throw new Refused(403, "Nicht in deinem Inventar");
        if (body.get("equip").getAsBoolean()) me.equipped.put(c.slot(), c.id());
        else me.equipped.remove(c.slot(), c.id());
        return shop(me);
    }

    private boolean available(User me, Catalog.Cosmetic c) { return catalog.starter.contains(c) || me.owned.contains(c.id()); }

    private JsonObject wardrobe(User me) {
        JsonArray items = new JsonArray();
        for (Catalog.Cosmetic c : catalog.cosmetics.values()) if (!c.cape()) {
            JsonObject o = cosmeticJson(c);
            o.addProperty("available", available(me, c));
            o.addProperty("equipped", c.id().equals(me.equipped.get(c.slot())));
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("items", items); out.add("miniMeSkin", miniMeJson(me));
        return out;
    }

    private JsonObject cosmeticJson(Catalog.Cosmetic c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id()); o.addProperty("code", c.code()); o.addProperty("name", c.name());
        o.addProperty("kind", c.kind()); o.addProperty("slot", c.slot()); o.addProperty("model", c.model());
        o.add("requiredRole", null); o.addProperty("durationMs", c.durationMs()); o.add("asset", assetRef(c));
        return o;
    }

    private static JsonElement assetRef(Catalog.Cosmetic c) {
        if (c.assetHash() == null) return null;
        JsonObject ref = new JsonObject();
        ref.addProperty("hash", c.assetHash()); ref.addProperty("revision", 1); ref.addProperty("protocol", 1);
        ref.addProperty("url", "/api/assets/v1/" + c.assetHash());
        return ref;
    }

    /** Keeps one item per slot; a null cosmeticId empties the slot. */
    private JsonObject equip(User me, String cosmeticId, String slot, boolean emote) {
        if (cosmeticId == null) { me.equipped.remove(slot); return new JsonObject(); }
        Catalog.Cosmetic c = catalog.cosmetics.get(cosmeticId);
        if (c == null || c.cape() || c.emote() != emote || !c.slot().equals(slot)) throw new Refused(400, "Passt nicht in diesen Platz");
        if (!available(me, c)) throw new Refused(403, "Nicht in deinem Inventar");
        me.equipped.put(slot, c.id());
        return new JsonObject();
    }

    /** The mini skin is a linked player's Minecraft skin, chosen by name; null clears it. */
    private JsonObject miniMe(User me, String name) {
        if (name != null && users.values().stream().noneMatch(u -> u.name.equalsIgnoreCase(name))) throw new Refused(404, "Spieler unbekannt");
        me.miniMe = name == null ? null : users.values().stream().filter(u -> u.name.equalsIgnoreCase(name)).findFirst().get().id;
        return new JsonObject();
    }

    private JsonElement miniMeJson(User me) {
        User skin = me.miniMe == null ? null : users.get(me.miniMe);
        if (skin == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("uuid", skin.uuid.toString()); o.addProperty("name", skin.name);
        return o;
    }

    private JsonObject play(User me, String cosmeticId) {
        Catalog.Cosmetic c = catalog.cosmetics.get(cosmeticId);
        if (c == null || !c.emote() || !available(me, c)) throw new Refused(403, "Emote nicht verfügbar");
        long now = System.currentTimeMillis();
        long duration = c.durationMs() != null ? c.durationMs() : switch (c.code()) { case "MINI" -> 86_400_000L; case "TPOSE", "DANCE" -> 8_000L; default -> 6_000L; };
        JsonObject emote = new JsonObject();
        emote.addProperty("code", c.code()); emote.add("asset", assetRef(c));
        emote.addProperty("startedAt", Instant.ofEpochMilli(now).toString()); emote.addProperty("expiresAt", Instant.ofEpochMilli(now + duration).toString());
        me.emote = emote; me.emoteEnds = now + duration;
        JsonObject out = new JsonObject(); out.add("emote", withServerTime(emote));
        return out;
    }

    private static JsonObject withServerTime(JsonObject emote) {
        JsonObject copy = emote.deepCopy(); copy.addProperty("serverTime", Instant.now().toString()); return copy;
    }

    // ---- lookups by Minecraft UUID (only linked users answer) ----

    private List<UUID> uuids(JsonObject body) {
        List<UUID> list = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("uuids")) list.add(UUID.fromString(e.getAsString()));
        if (list.size() > 32) throw new Refused(400, "Höchstens 32 Spieler");
        return list;
    }

    private JsonObject lookup(List<UUID> uuids, java.util.function.Function<User, JsonObject> entry, String key) {
        JsonArray out = new JsonArray();
        for (UUID uuid : uuids) users.values().stream().filter(u -> u.uuid.equals(uuid)).findFirst().map(entry).ifPresent(out::add);
        JsonObject o = new JsonObject(); o.add(key, out);
        return o;
    }

    private JsonObject lookupEntry(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid.toString());
        JsonArray equipped = new JsonArray();
        for (String id : u.equipped.values()) {
            Catalog.Cosmetic c = catalog.cosmetics.get(id);
            if (c.kind().equals("ACCESSORY")) { JsonObject item = cosmeticJson(c); item.addProperty("available", true); item.addProperty("equipped", true); equipped.add(item); }
        }
        o.add("equipped", equipped);
        o.add("emote", u.emote != null && u.emoteEnds > System.currentTimeMillis() ? withServerTime(u.emote) : null);
        o.addProperty("expiresAt", Instant.now().plusSeconds(30).toString());
        o.add("miniMeSkin", miniMeJson(u));
        return o;
    }

    private JsonObject capeEntry(User u) {
        Catalog.Cosmetic cape = u.equipped.containsKey("CAPE") ? catalog.cosmetics.get(u.equipped.get("CAPE")) : null;
        if (cape == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid.toString()); o.addProperty("capeId", cape.id()); o.addProperty("textureHash", cape.textureHash());
        return o;
    }

    // ---- friends and notifications ----

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Refused(404, "Unbekannter Nutzer");
        return u;
    }

    private JsonObject publicUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id); o.addProperty("username", u.name);
        JsonObject account = new JsonObject();
        account.addProperty("uuid", u.uuid.toString()); account.addProperty("username", u.name);
        o.add("minecraftAccount", account);
        return o;
    }

    private JsonObject friends(User me) {
        JsonArray friends = new JsonArray(), incoming = new JsonArray();
        for (String id : me.friends) {
            User f = users.get(id);
            JsonObject o = publicUser(f);
            boolean visible = f.settings.get("publishActivity").getAsBoolean();
            o.addProperty("statusVisible", visible); o.addProperty("online", visible && online(f));
            boolean shared = visible && online(f) && f.settings.get("shareServerAddress").getAsBoolean() && "MULTIPLAYER".equals(f.activity);
            o.addProperty("server", shared ? f.server : null); o.addProperty("since", me.friendSince.get(id));
            friends.add(o);
        }
        for (Request r : requests.values()) if (r.to.equals(me.id)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id); o.add("sender", publicUser(users.get(r.from))); o.addProperty("createdAt", r.createdAt);
            incoming.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("friends", friends); out.add("requests", incoming);
        return out;
    }

    /** Online: a heartbeat in the last 90 s that lets the activity be published. */
    private static boolean online(User u) { return u.publish && System.currentTimeMillis() - u.seen < 90_000L; }

    private JsonObject search(User me, String q) {
        String needle = q.strip().toLowerCase(Locale.ROOT);
        return list("users", needle.isEmpty() ? List.of() : users.values().stream()
                .filter(u -> u != me && u.name.toLowerCase(Locale.ROOT).startsWith(needle) && !u.blocked.contains(me.id))
                .limit(20).map(this::publicUser).toList());
    }

    private JsonObject friendRequest(User me, User to) {
        if (to == me || me.friends.contains(to.id)) throw new Refused(409, "Ihr seid schon Freunde");
        if (to.blocked.contains(me.id) || me.blocked.contains(to.id)) throw new Refused(403, "Nicht möglich");
        if (requests.values().stream().anyMatch(r -> r.from.equals(me.id) && r.to.equals(to.id) || r.from.equals(to.id) && r.to.equals(me.id)))
            throw new Refused(409, "Anfrage läuft schon");
        Request r = new Request(UUID.randomUUID().toString(), me.id, to.id, Instant.now().toString());
        requests.put(r.id, r);
        notify(to, "FRIEND_REQUEST", me.name + " hat dir eine Freundschaftsanfrage gesendet");
        return new JsonObject();
    }

    private JsonObject answerRequest(User me, String requestId, boolean accept) {
        Request r = requests.get(requestId);
        if (r == null || !r.to.equals(me.id)) throw new Refused(404, "Anfrage unbekannt");
        requests.remove(requestId);
        if (accept) {
            User from = users.get(r.from);
            String now = Instant.now().toString();
            me.friends.add(from.id); from.friends.add(me.id);
            me.friendSince.put(from.id, now); from.friendSince.put(me.id, now);
            notify(from, "FRIEND_ACCEPTED", me.name + " hat deine Freundschaftsanfrage angenommen");
        }
        return new JsonObject();
    }

    private JsonObject unfriend(User me, String id) {
        if (!me.friends.remove(id)) throw new Refused(404, "Kein Freund");
        users.get(id).friends.remove(me.id);
        return new JsonObject();
    }

    private void notify(User to, String kind, String text) {
        JsonObject n = new JsonObject();
        n.addProperty("id", UUID.randomUUID().toString()); n.addProperty("kind", kind);
        n.addProperty("text", text); n.addProperty("createdAt", Instant.now().toString());
        to.notifications.add(n);
    }

    // ---- link, user, roles, heartbeat, website ticket ----

    private JsonObject challenge() {
        long now = System.currentTimeMillis();
        challenges.values().removeIf(expiry -> expiry < now);
        if (challenges.size() > 1000) throw new Refused(429, "Zu viele Anfragen");
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        String serverId = HexFormat.of().formatHex(bytes);
        challenges.put(serverId, now + 30_000L);
        return wrap("serverId", new JsonPrimitive(serverId));
    }

    /** Believes only the session service's join record, never what the client says of itself. */
    private JsonObject verify(String serverId, String name) {
        Long expiry = challenges.remove(serverId);
        if (expiry == null || expiry < System.currentTimeMillis()) throw new Refused(401, "Anfrage abgelaufen");
        ProfileResult joined = Sessions.service().hasJoinedServer(name, serverId);
        if (joined == null) throw new Refused(401, "Minecraft-Sitzung nicht bestätigt");
        User u = linked(joined.profile().id(), joined.profile().name());
        JsonObject out = new JsonObject();
        out.addProperty("token", token(u)); out.add("user", me(u));
        return out;
    }

    private JsonObject me(User u) {
        JsonObject o = publicUser(u);
        o.addProperty("role", u.role); o.add("settings", u.settings.deepCopy()); o.addProperty("balance", u.balance);
        o.addProperty("selectedCape", u.equipped.get("CAPE"));
        return o;
    }

    private JsonObject roleEntry(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uuid", u.uuid.toString()); o.addProperty("role", u.role);
        o.addProperty("expiresAt", Instant.now().plusSeconds(60).toString());
        return o;
    }

    private JsonObject heartbeat(User me, JsonObject body) {
        String activity = str(body, "activity");
        if (!Set.of("MENU", "SINGLEPLAYER", "MULTIPLAYER").contains(activity)) throw new Refused(400, "Unbekannte Aktivität");
        me.seen = System.currentTimeMillis(); me.activity = activity;
        me.publish = body.get("publish").getAsBoolean() && me.settings.get("publishActivity").getAsBoolean();
        me.server = body.has("serverAddress") ? str(body, "serverAddress") : null;
        return new JsonObject();
    }

    /** A single-use ticket for the website, valid for 60 s, carried in the URL fragment. */
    private JsonObject ticket(User me) {
        long now = System.currentTimeMillis();
        tickets.values().removeIf(entry -> entry.getValue() < now);
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        String ticket = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tickets.put(ticket, Map.entry(me.id, now + 60_000L));
        return wrap("url", new JsonPrimitive(origin + "/login#ticket=" + ticket));
    }

    /** The website's side: the page behind the ticket URL trades the ticket, once, for the user. */
    private JsonObject redeem(String ticket) {
        Map.Entry<String, Long> entry = tickets.remove(ticket);
        if (entry == null || entry.getValue() < System.currentTimeMillis()) throw new Refused(401, "Ticket ungültig oder abgelaufen");
        return wrap("user", me(users.get(entry.getKey())));
    }

    // ---- accounts, test routes and website ----

    /** The one way a user comes to be here: linked by Minecraft UUID; the name follows the Minecraft name. */
    User linked(UUID uuid, String name) {
        User u = users.values().stream().filter(x -> x.uuid.equals(uuid)).findFirst().orElse(null);
        if (u == null) users.put((u = new User(uuid, name)).id, u);
        u.name = name;
        return u;
    }

    String token(User u) {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, u);
        return token;
    }

    /** Test only: a linked user (e.g. another player) with a token of its own; its Minecraft profile is one the session server knows. */
    private JsonObject seed(JsonObject body) {
        User u = linked(UUID.fromString(str(body, "uuid")), str(body, "name"));
        Sessions.service().know(new GameProfile(u.uuid, u.name));
        if (body.has("role")) u.role = str(body, "role");
        JsonObject out = new JsonObject();
        out.addProperty("userId", u.id); out.addProperty("token", token(u));
        return out;
    }

    /** Test only: the one way Clays come into being. */
    private JsonObject grant(JsonObject body) {
        UUID uuid = UUID.fromString(str(body, "uuid"));
        User u = users.values().stream().filter(x -> x.uuid.equals(uuid)).findFirst().orElseThrow(() -> new Refused(404, "Unbekannter Nutzer"));
        u.balance += body.get("clays").getAsInt();
        JsonObject out = new JsonObject(); out.addProperty("balance", u.balance);
        return out;
    }

    /** Test only (blocking is done on the website): the user with this Minecraft UUID blocks userId; friendship and requests between them end. */
    private JsonObject block(JsonObject body) {
        UUID uuid = UUID.fromString(str(body, "uuid"));
        User me = users.values().stream().filter(x -> x.uuid.equals(uuid)).findFirst().orElseThrow(() -> new Refused(404, "Unbekannter Nutzer"));
        User other = user(str(body, "userId"));
        me.blocked.add(other.id); me.friends.remove(other.id); other.friends.remove(me.id);
        requests.values().removeIf(r -> r.from.equals(me.id) && r.to.equals(other.id) || r.from.equals(other.id) && r.to.equals(me.id));
        return new JsonObject();
    }

    private String profilePage(String uuid) {
        User u = users.values().stream().filter(x -> x.uuid.toString().equals(uuid)).findFirst().orElseThrow(() -> new Refused(404, "Unbekannt"));
        return page(u.name, "Clay-Profil von " + u.name);
    }

    private static String page(String title, String text) {
        return "<!doctype html><html lang=\"de\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
    }

    // ---- small helpers ----

    private static Object only(String method, String wanted, java.util.function.Supplier<Object> answer) {
        if (!method.equals(wanted)) throw new Refused(405, "Methode nicht erlaubt");
        return answer.get();
    }
    private static Object found(Object value) { if (value == null) throw new Refused(404, "Nicht gefunden"); return value; }
    private static JsonObject list(String key, List<JsonObject> values) { JsonArray a = new JsonArray(); values.forEach(a::add); JsonObject o = new JsonObject(); o.add(key, a); return o; }
    private static JsonObject wrap(String key, JsonElement value) { JsonObject o = new JsonObject(); o.add(key, value); return o; }
    private static JsonObject error(String message) { JsonObject o = new JsonObject(); o.addProperty("error", message); return o; }
    private static String str(JsonObject o, String key) { return o.get(key).getAsString(); }
    /** The key must be there; an explicit null is a value of its own ("none"). */
    private static String nullable(JsonObject o, String key) { return o.get(key).isJsonNull() ? null : o.get(key).getAsString(); }
    private static String param(String query, String key) {
        if (query != null) for (String pair : query.split("&")) if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
        return "";
    }
}
