/*
 * Builds the friends panel: three tabs for friends, requests and blocked users, a name search,
 * per-row action buttons and paging of five rows. init recreates the widgets from the current
 * state each time the rebuild callback runs, and render draws the row text, heads and status
 * notice. tick reloads data every 20 seconds while the panel is visible and clears everything when
 * the client token changes. Every network call goes through request, which allows a single call in
 * flight, applies only the newest reply on the client thread and then triggers a rebuild.
 */
package gg.sybemex.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import gg.sybemex.SybeMex;
import gg.sybemex.api.ClayApi;
import gg.sybemex.config.ClayConfig;
import gg.sybemex.ui.components.ClayButton;
import gg.sybemex.ui.components.ClayTextField;
import gg.sybemex.ui.components.ClayTheme;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;

public final class FriendsPanel {
    private final class_310 client = class_310.method_1551();
    private final BooleanSupplier visible;
    private final Runnable rebuild;
    private JsonObject data = new JsonObject();
    /**
     * Search hits; while non-null they replace the friends list on tab 0 and turn row buttons into
     * friend-request buttons.
     */
    private JsonArray results;
    private int tab;
    private int page;
    /**
     * Bumped for each request and each token change; only a reply carrying the latest value is
     * applied.
     */
    private int generation;
    private long next;
    private boolean busy;
    private String query = "";
    private String notice = "";
    private String identity = "";

    public FriendsPanel(BooleanSupplier visible, Runnable rebuild) {
        this.visible = visible;
        this.rebuild = rebuild;
    }

    private SybeMex clay() {
        return SybeMex.instance();
    }

    public void init(Consumer<class_339> add) {
        String[] tabs = {"Freunde", "Anfragen", "Blockiert"};
        for (int i = 0; i < 3; i++) {
            int index = i;
            // Switching tabs clears search results and paging and fetches that tab's data at once.
            add.accept(new ClayButton(tabs[i], 214 + i * 226, 142, 216, 30, () -> {
                tab = index;
                page = 0;
                results = null;
                refresh();
                rebuild.run();
            }).selected(tab == i));
        }
        ClayTextField field = new ClayTextField(client.field_1772, 214, 184, 520, 22,
                class_2561.method_43470("Minecraft-Name"));
        field.method_1880(16);
        field.method_1852(query);
        field.method_1863(value -> query = value);
        add.accept(field);
        // The query is URL-encoded; hits are shown on the friends tab starting from the first
        // page.
        add.accept(new ClayButton("Suchen", 748, 180, 146, 30, () -> request("GET",
                "/api/client/friends/search?q=" + URLEncoder.encode(query, StandardCharsets.UTF_8), null,
                json -> {
                    results = json.getAsJsonArray("users");
                    tab = 0;
                    page = 0;
                })));
        JsonArray rows = rows();
        // Shows a window of five rows, e.g. page 1 covers indices 5–9, placed 52 units apart from
        // the in-page offset.
        for (int i = page * 5; i < Math.min(rows.size(), page * 5 + 5); i++) {
            JsonObject item = rows.get(i).getAsJsonObject();
            int y = 224 + (i - page * 5) * 52;
            // Request rows nest the user under sender, while the id used to accept or decline
            // comes from the outer item.
            JsonObject user = tab == 1 ? item.getAsJsonObject("sender") : item;
            String id = user.get("id").getAsString();
            if (tab == 1) {
                String requestId = item.get("id").getAsString();
                add.accept(new ClayButton("Annehmen", 692, y, 98, 28,
                        () -> act("POST", "friends/accept", Map.of("requestId", requestId))));
                add.accept(new ClayButton("Ablehnen", 796, y, 98, 28,
                        () -> act("POST", "friends/decline", Map.of("requestId", requestId))));
            } else if (tab == 2) {
                add.accept(new ClayButton("Freigeben", 790, y, 104, 28,
                        () -> act("DELETE", "users/block/" + id, Map.of())));
            } else {
                // Any bad uuid or rejected website endpoint is caught and reported in the notice
                // line.
                add.accept(new ClayButton("Profil", 686, y, 98, 28, () -> {
                    try {
                        String uuid = UUID.fromString(user.getAsJsonObject("minecraftAccount").get("uuid").getAsString()).toString();
                        class_156.method_668().method_673(ClayConfig.validateEndpoint(
                                clay().config().websiteUrl).resolve("/players/" + uuid));
                    } catch (RuntimeException ignored) {
                        notice = "Profil nicht erreichbar.";
                    }
                }));
                // Normally removes an existing friend; while search results are shown it sends a
                // friend request to that user instead.
                add.accept(new ClayButton(results == null ? "Entfernen" : "Anfragen", 790, y, 104, 28,
                        () -> act(results == null ? "DELETE" : "POST",
                                results == null ? "friends/" + id : "friends/request", Map.of("userId", id))));
            }
        }
        add.accept(new ClayButton("‹", 214, 500, 40, 28, () -> {
            page = Math.max(0, page - 1);
            rebuild.run();
        }));
        // rows is captured at build time; with 12 rows, page 2 (indices 10–11) is the last, since
        // 15 is not below 12.
        add.accept(new ClayButton("›", 854, 500, 40, 28, () -> {
            if ((page + 1) * 5 < rows.size()) page++;
            rebuild.run();
        }));
    }

    /**
     * On the friends tab, search results win over cached data; a key not yet loaded gives an empty
     * list.
     */
    private JsonArray rows() {
        if (results != null && tab == 0) return results;
        String key = tab == 0 ? "friends" : tab == 1 ? "requests" : "blocked";
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    public void tick() {
        String current = clay().config().clientToken;
        // A new token drops cached data and search results and makes any reply in flight stale.
        if (!identity.equals(current)) {
            identity = current;
            data = new JsonObject();
            results = null;
            generation++;
            busy = false;
            next = 0;
            page = 0;
            if (visible.getAsBoolean()) rebuild.run();
        }
        // Auto-refresh only while visible, idle, authenticated and past the 20 s deadline.
        if (!visible.getAsBoolean() || busy || System.currentTimeMillis() <= next || !clay().presence().authenticated()) return;
        refresh();
    }

    private void refresh() {
        if (busy) {
            // With a request in flight, zeroing next lets tick refresh as soon as that request
            // finishes.
            next = 0;
            return;
        }
        // The reply is stored under the tab that asked for it; if the user has switched tabs
        // meanwhile, next is zeroed so the current tab reloads at once.
        int requestedTab = tab;
        next = System.currentTimeMillis() + 20_000;
        // Tab 2 uses the blocked endpoint, while tabs 0 and 1 share the friends endpoint, which
        // fills both friends and requests.
        String path = tab == 2 ? "/api/client/users/blocked" : "/api/client/friends";
        request("GET", path, null, json -> {
            if (requestedTab == 2) data.add("blocked", json.getAsJsonArray("users"));
            else {
                data.add("friends", json.getAsJsonArray("friends"));
                data.add("requests", json.getAsJsonArray("requests"));
            }
            if (requestedTab != tab) next = 0;
        });
    }

    private void act(String method, String path, Object body) {
        request(method, "/api/client/" + path, body, json -> {
            // After a successful action, search results are cleared and the lists reload on the
            // next tick.
            results = null;
            next = 0;
        });
    }

    private void request(String method, String path, Object body, Consumer<JsonObject> success) {
        // Calls made while another is in flight or while unauthenticated are dropped without a
        // notice.
        if (busy || !clay().presence().authenticated()) return;
        busy = true;
        String token = clay().config().clientToken;
        // Taking a new serial makes any earlier outstanding reply stale.
        int serial = ++generation;
        ClayApi api = clay().api();
        // Any method string other than GET or DELETE is sent as a POST with the body.
        CompletableFuture<JsonObject> future = method.equals("GET")
                ? api.get(clay().config().apiUrl, path, token)
                : method.equals("DELETE")
                ? api.delete(clay().config().apiUrl, path, token)
                : api.post(clay().config().apiUrl, path, body, token);
        future.whenComplete((json, error) -> client.execute(() -> {
            // A stale reply leaves busy set, because the newer request or the token reset owns it.
            if (serial != generation) return;
            busy = false;
            // If the token changed while waiting, the reply is discarded and cached data cleared.
            if (!token.equals(clay().config().clientToken)) {
                data = new JsonObject();
                return;
            }
            if (error != null) notice = "Freunde gerade nicht erreichbar.";
            else {
                success.accept(json);
                notice = "";
            }
            if (visible.getAsBoolean()) rebuild.run();
        }));
    }

    /**
     * Falls back to the generic user glyph when account fields are missing or invalid, or when no
     * head renderer exists.
     */
    private void drawHead(class_332 context, JsonObject user, int x, int y) {
        try {
            JsonObject account = user.getAsJsonObject("minecraftAccount");
            UUID uuid = UUID.fromString(account.get("uuid").getAsString());
            if (clay().heads() != null) {
                clay().heads().draw(context, uuid, account.get("username").getAsString(), x, y, 30);
                return;
            }
        } catch (RuntimeException ignored) {
        }
        ClayTheme.icon(context, ClayTheme.Glyph.USER, x, y, 30, ClayTheme.MUTED);
    }

    public void render(class_332 context) {
        JsonArray rows = rows();
        for (int i = page * 5; i < Math.min(rows.size(), page * 5 + 5); i++) {
            JsonObject item = rows.get(i).getAsJsonObject();
            JsonObject user = tab == 1 ? item.getAsJsonObject("sender") : item;
            int y = 224 + (i - page * 5) * 52;
            drawHead(context, user, 226, y + 2);
            ClayTheme.trim(context, user.get("username").getAsString(), 266, y + 3, 400, ClayTheme.TEXT);
            String detail = user.has("online") && user.get("online").getAsBoolean() ? "Online" : "Offline / privat";
            if (user.has("server") && !user.get("server").isJsonNull()) detail += " · " + user.get("server").getAsString();
            // Only the first 10 characters of since are shown.
            if (user.has("since")) detail += " · seit " + user.get("since").getAsString().substring(0, 10);
            ClayTheme.trim(context, detail, 266, y + 20, 400, ClayTheme.MUTED);
        }
        // The empty-list text prefers the account hint, then the loading text, then the search
        // hint.
        if (rows.isEmpty()) ClayTheme.text(context, !clay().presence().authenticated()
                ? "Verbinde deinen Minecraft-Account, um deine Freunde zu sehen."
                : busy ? "Freunde laden …" : "Keine Einträge. Suche deine Freunde über ihren Minecraft-Namen.", 226, 248, ClayTheme.MUTED);
        ClayTheme.trim(context, notice, 266, 510, 570, ClayTheme.SUBTLE);
    }
}
