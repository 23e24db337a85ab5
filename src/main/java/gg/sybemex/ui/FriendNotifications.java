/*
 * Polls the friends and notifications endpoints, turns their replies into friend events and shows
 * each event as a toast in the top-right corner. Polling runs from tick, at most one request pair
 * at a time and at most every 15 seconds. A FriendEvents tracker, bound to a cursor kept in
 * config, yields new events, which wait in a capped queue until one of three toast slots frees up.
 * render draws the active toasts with a slide animation and a shrinking progress bar. A change of
 * api URL, account or token bumps a generation counter, which wipes all state and makes replies
 * still in flight be ignored.
 */
package gg.sybemex.ui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import gg.sybemex.SybeMex;
import gg.sybemex.core.FriendEvents;
import gg.sybemex.ui.components.ClayTheme;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;

public final class FriendNotifications {
    /**
     * Pairs an event with the millisecond time it became visible; expiry, the slide animation and
     * the progress bar are all measured from it.
     */
    private record Toast(FriendEvents.Event event, long started) {
    }

    /**
     * Events not yet shown, held at 12 at most by dropping the oldest in the poll callback.
     */
    private final ArrayDeque<FriendEvents.Event> waiting = new ArrayDeque<>();
    private final List<Toast> active = new ArrayList<>();
    private FriendEvents tracker;
    private String identity = "";
    private boolean busy;
    private long next;
    /**
     * Bumped on every identity change; poll callbacks capture it and discard their reply if it has
     * moved on.
     */
    private int generation;

    private SybeMex clay() {
        return SybeMex.instance();
    }

    /**
     * Any missing key, wrong JSON type or null along the settings.notifications path throws a
     * RuntimeException and counts as disabled.
     */
    private boolean enabled() {
        try {
            return clay().presence().user().getAsJsonObject("settings").get("notifications").getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public void tick(class_310 client) {
        // Identity is empty while unauthenticated, so logging out also counts as a change and
        // clears everything.
        String current = clay().presence().authenticated()
                ? clay().config().apiUrl + "|" + clay().config().minecraftUuid + "|" + clay().config().clientToken
                : "";
        if (!current.equals(identity)) {
            generation++;
            identity = current;
            tracker = null;
            busy = false;
            next = 0;
            active.clear();
            waiting.clear();
        }
        if (current.isBlank()) return;
        // Polling below still runs while disabled; only the queued and visible toasts are dropped.
        if (!enabled()) {
            active.clear();
            waiting.clear();
        }
        long now = System.currentTimeMillis();
        // Expired toasts go first so their slots refill in the same tick, e.g. with three active
        // and one older than 6.5 s, one waiting event is promoted.
        active.removeIf(entry -> now - entry.started > 6_500);
        while (active.size() < 3 && !waiting.isEmpty()) active.add(new Toast(waiting.removeFirst(), now));
        // next is set from the request start, so polls are at least 15 s apart even when replies
        // are slow.
        if (busy || now < next) return;
        busy = true;
        next = now + 15_000;
        int serial = generation;
        String api = clay().config().apiUrl;
        String token = clay().config().clientToken;
        // The cursor key leaves out the token, so the cursor survives a new token for the same api
        // and account.
        String key = api + "|" + clay().config().minecraftUuid;
        CompletableFuture<JsonObject> friends = clay().api().get(api, "/api/client/friends", token);
        CompletableFuture<JsonObject> notifications = clay().api().get(api, "/api/client/notifications", token);
        CompletableFuture.allOf(friends, notifications).whenComplete((unused, error) -> client.execute(() -> {
            // A stale reply leaves busy alone, since the identity reset in tick has already
            // cleared it.
            if (serial != generation || !token.equals(clay().config().clientToken) || !api.equals(clay().config().apiUrl)) return;
            busy = false;
            if (error != null) return;
            try {
                Map<String, FriendEvents.Cursor> cursors = clay().config().friendNotificationCursors;
                // Serialised snapshot taken before any change, so the config is saved only when
                // cursors really differ.
                String before = new Gson().toJson(cursors);
                FriendEvents.Cursor cursor = cursors.computeIfAbsent(key, ignored -> new FriendEvents.Cursor());
                while (cursors.size() > 8) cursors.remove(cursors.keySet().iterator().next());
                if (tracker == null) tracker = new FriendEvents(cursor);
                for (FriendEvents.Event event : tracker.update(friends.join(), notifications.join().getAsJsonArray("notifications"), enabled())) {
                    // With 12 events waiting, a 13th pushes out the oldest.
                    if (waiting.size() >= 12) waiting.removeFirst();
                    waiting.addLast(event);
                    if (clay().heads() != null) clay().heads().request(event.uuid(), event.name());
                }
                if (!before.equals(new Gson().toJson(cursors))) clay().saveConfig();
            } catch (RuntimeException ignored) {
            }
        }));
    }

    public void render(class_332 context) {
        class_310 client = class_310.method_1551();
        if (client.field_1690.field_1842 || !enabled()) return;
        // Scale follows window width over 850, clamped to 0.5–1; a width of 680 gives 0.8 and a
        // layout width of 850 units.
        float scale = Math.min(1f, Math.max(0.5f, client.method_22683().method_4486() / 850f));
        int width = Math.round(client.method_22683().method_4486() / scale);
        long now = System.currentTimeMillis();
        context.method_51448().pushMatrix();
        context.method_51448().scale(scale, scale);
        for (int i = 0; i < active.size(); i++) {
            Toast toast = active.get(i);
            long age = now - toast.started;
            if (age > 6_500) continue;
            // Slides in over 180 ms and out over the last 250 ms; at age 90 motion is 0.5,
            // shifting the toast 155 units right.
            float motion = clay().config().reduceAnimations ? 1 : Math.min(1, age / 180f) * Math.min(1, (6_500 - age) / 250f);
            int x = width - 300 + (int) ((1 - motion) * 310);
            int y = 12 + i * 70;
            ClayTheme.panel(context, x + 2, y + 3, 286, 60, 6, 0x55000000);
            ClayTheme.panel(context, x, y, 286, 60, 6, 0xF51B202B);
            context.method_25294(x, y, x + 2, y + 60, ClayTheme.ACCENT);
            FriendEvents.Event event = toast.event;
            if (clay().heads() != null) clay().heads().draw(context, event.uuid(), event.name(), x + 12, y + 15, 28);
            ClayTheme.trim(context, event.name(), x + 52, y + 10, 222, ClayTheme.TEXT);
            List<class_5481> lines = client.field_1772.method_1728(
                    class_2561.method_43470(event.message()), 222);
            for (int n = 0; n < Math.min(2, lines.size()); n++)
                context.method_51430(client.field_1772, lines.get(n), x + 52, y + 26 + n * 11, ClayTheme.MUTED, false);
            // The bar shrinks from 282 units to 0 over the toast's life; at age 3250 it is 141
            // wide.
            int remaining = Math.clamp((int) ((6_500 - age) * 282 / 6_500), 0, 282);
            context.method_25294(x + 2, y + 58, x + 2 + remaining, y + 60, ClayTheme.BORDER);
        }
        context.method_51448().popMatrix();
    }
}
