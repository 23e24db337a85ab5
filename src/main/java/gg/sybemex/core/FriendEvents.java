/*
 * Turns repeated snapshots of a social payload and a notification list into events for friends
 * coming online, incoming friend requests and accepted requests. Online changes are found by
 * comparing each friend against the state saved from the previous update, so the first update only
 * records a baseline. Notifications are deduplicated through the caller's Cursor, which holds the
 * newest createdAt time seen and the ids that share that exact time, so repeats and ties never
 * fire twice. Request and acceptance notifications find their actor by the first word of their
 * text, looked up among usernames indexed from the same payload. State and cursor advance even
 * when events are disabled.
 */
package gg.sybemex.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FriendEvents {
    /**
     * Owned by the caller and changed in place by update, so it can be kept between sessions.
     */
    private final Cursor cursor;
    /**
     * Null until the first update, so that call can produce no ONLINE events.
     */
    private Map<String, State> previous;

    public static final class Cursor {
        public boolean initialized;
        public long timestamp;
        public Set<String> ids = new LinkedHashSet<>();

        /**
         * Clamps a negative timestamp to 0 and keeps at most the first 50 ids that are non-null
         * and at most 64 characters long, in iteration order; a null set becomes empty.
         */
        public void sanitize() {
            timestamp = Math.max(0, timestamp);
            var safe = new LinkedHashSet<String>();
            if (ids != null) {
                for (var id : ids) {
                    if (id != null && id.length() <= 64 && safe.size() < 50) safe.add(id);
                }
            }
            ids = safe;
        }
    }

    public record Event(String kind, String name, UUID uuid, String message) {}

    private record State(boolean online, boolean visible) {}

    public FriendEvents(Cursor cursor) {
        this.cursor = cursor;
        // Sanitizing here lets update rely on a non-null id set.
        cursor.sanitize();
    }

    public List<Event> update(JsonObject social, JsonArray notifications, boolean enabled) {
        var events = new ArrayList<Event>();
        var current = new HashMap<String, State>();
        var friends = new HashMap<String, JsonObject>();
        var requests = new HashMap<String, JsonObject>();

        for (var value : array(social, "friends")) {
            var friend = value.getAsJsonObject();
            var id = string(friend, "id");
            var visible = bool(friend, "statusVisible");
            // A friend with a hidden status counts as offline, so hiding never triggers ONLINE.
            var online = visible && bool(friend, "online");
            current.put(id, new State(online, visible));
            index(friends, friend);
            var before = previous == null ? null : previous.get(id);
            // Fires only for a visible-offline to online change; a friend going from hidden to
            // visible and online is skipped because before.visible is false.
            if (enabled && before != null && before.visible && !before.online && online) {
                events.add(event("ONLINE", friend, "ist jetzt online"));
            }
        }
        // Saved even when disabled, so enabling later does not report friends who came online in
        // the meantime.
        previous = current;
        for (var value : array(social, "requests")) {
            var sender = value.getAsJsonObject().getAsJsonObject("sender");
            if (sender != null) index(requests, sender);
        }

        var initialized = cursor.initialized;
        var baseline = cursor.timestamp;
        // Copied because cursor.ids is cleared and refilled inside the loop below.
        var seen = new HashSet<>(cursor.ids);
        var ordered = new ArrayList<JsonObject>();
        for (var value : notifications) if (value.isJsonObject()) ordered.add(value.getAsJsonObject());
        // Ascending time, then id, lets the cursor only move forward; a createdAt that fails to
        // parse counts as 0 and sorts first.
        ordered.sort(Comparator.comparingLong(FriendEvents::time).thenComparing(o -> string(o, "id")));

        for (var notification : ordered) {
            var time = time(notification);
            var id = string(notification, "id");
            // With baseline 1000 and seen {a}, id b at 1000 is fresh, id a at 1000 is not, and
            // anything at 999 is not.
            var fresh = time > baseline || time == baseline && !seen.contains(id);
            // Before the cursor is initialized, existing notifications are only recorded, not
            // reported.
            if (initialized && enabled && fresh) {
                var kind = string(notification, "kind");
                // The first space-separated word of the text is used as the username key.
                var name = string(notification, "text").split(" ", 2)[0];
                var actor = kind.equals("FRIEND_REQUEST") ? requests.get(name) : kind.equals("FRIEND_ACCEPTED") ? friends.get(name) : null;
                if (actor != null) events.add(event(kind, actor, kind.equals("FRIEND_REQUEST") ? "hat dir eine Freundschaftsanfrage gesendet" : "hat deine Freundschaftsanfrage angenommen"));
            }
            // A newer time resets the tie set; up to 50 ids at the newest time are kept.
            if (time > cursor.timestamp) {
                cursor.timestamp = time;
                cursor.ids.clear();
            }
            if (time == cursor.timestamp && cursor.ids.size() < 50) cursor.ids.add(id);
        }
        cursor.initialized = true;
        return events;
    }

    /**
     * Stores the same user under both the site username and the Minecraft username; a missing name
     * is stored under "".
     */
    private static void index(Map<String, JsonObject> map, JsonObject user) {
        map.put(string(user, "username"), user);
        var mc = user.getAsJsonObject("minecraftAccount");
        if (mc != null) map.put(string(mc, "username"), user);
    }

    private static Event event(String kind, JsonObject user, String message) {
        var mc = user.getAsJsonObject("minecraftAccount");
        // Prefers the Minecraft name; uuid stays null when there is no account or its uuid does
        // not parse.
        var name = mc == null ? string(user, "username") : string(mc, "username");
        UUID uuid = null;
        try { uuid = UUID.fromString(string(mc, "uuid")); } catch (RuntimeException ignored) {}
        return new Event(kind, name, uuid, message);
    }

    private static long time(JsonObject o) {
        // Missing or malformed ISO-8601 times become 0.
        try { return Instant.parse(string(o, "createdAt")).toEpochMilli(); }
        catch (RuntimeException ignored) { return 0; }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject o, String key) {
        try { return o.get(key).getAsString(); } catch (RuntimeException ignored) { return ""; }
    }

    private static boolean bool(JsonObject o, String key) {
        try { return o.get(key).getAsBoolean(); } catch (RuntimeException ignored) { return false; }
    }
}
