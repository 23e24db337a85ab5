/*
 * Plays the shop, friends list and player heads through a booted client against a backend that
 * also answers test routes (/test/users, /test/grant, /test/block) for seeding users, granting
 * clays and blocking. Tests run in @Order sequence and share host, session and the server's state:
 * test 1 links the account, test 2 uses that link and token, and test 3 expects the one friend
 * test 2 leaves. Checks read the text dump, count widgets by label and compare drawn pixels, with
 * until polling while answers arrive asynchronously.
 */
package gg.sybemex.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gg.sybemex.SybeMex;
import gg.sybemex.Widgets;
import gg.sybemex.mixin.MinecraftClientSessionAccessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_320;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Main;

import static org.junit.jupiter.api.Assertions.*;

/** Shop, friends and player heads as a player uses them: typed input, the dump and the drawn frame. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SocialTest {
    static Main host;
    static class_320 session;

    /**
     * The real session is kept in session so test 1 can put it back; the one swapped in keeps the
     * name and UUID and changes only the token.
     */
    @BeforeAll static void boot() throws Exception {
        Path run = Files.createTempDirectory("social");
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/clay-client.json"), "{\"reduceAnimations\": true}");
        host = Main.boot(run, "Alex", UUID.randomUUID());
        // The launcher's access token has expired: the session server refuses the join, so no link comes about.
        session = host.client().method_1548();
        ((MinecraftClientSessionAccessor) host.client()).clay$setSession(new class_320("Alex", session.method_44717(), "expired", Optional.empty(), Optional.empty()));
    }

    static SybeMex clay() { return SybeMex.instance(); }

    /**
     * Polls for up to 30 s (30_000_000_000 ns), ticking and sleeping 20 ms per round; on timeout
     * the failure message is the current dump, showing what the screen held instead.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean()) { assertTrue(System.nanoTime() < end, host.command("dump")); host.command("tick"); Thread.sleep(20); }
    }

    /**
     * All texts must appear as "text: " lines of one and the same dump, so they are checked
     * against a single frame.
     */
    static boolean shows(String... texts) { String dump = host.command("dump"); return Arrays.stream(texts).allMatch(text -> dump.contains("text: " + text)); }
    /**
     * Splitting on the quoted label with limit -1 keeps trailing empty pieces, so pieces minus one
     * is the number of matches, e.g. two matches give three pieces and a count of 2.
     */
    static int count(String label) { return host.command("dump").split(Pattern.quote("\"" + label + "\""), -1).length - 1; }

    /** The box of the n-th widget with this label, as the dump places it. */
    static int[] box(String label, int n) {
        String dump = host.command("dump");
        // Matches lines of the form widget: <type> "label" x,y wxh, where x and y may be negative;
        // find runs n + 1 times so n counts from 0, and a missing match fails showing the dump.
        Matcher m = Pattern.compile("widget: \\S+ \"" + Pattern.quote(label) + "\" (-?\\d+),(-?\\d+) (\\d+)x(\\d+)").matcher(dump);
        for (int i = 0; i <= n; i++) assertTrue(m.find(), dump);
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
    }

    static String click(double x, double y) { return Widgets.click(host, x, y); }
    static String click(String label, int n) { return Widgets.click(host, label, n); }

    /**
     * A null body sends a GET, any other body a POST, to the apiUrl in the mod's config; join
     * waits so the caller gets the parsed answer.
     */
    static JsonObject call(String path, Object body, String token) { return (body == null ? clay().api().get(clay().config().apiUrl, path, token) : clay().api().post(clay().config().apiUrl, path, body, token)).join(); }

    /**
     * The uuid is added to the answer because later steps need it beside the returned token and
     * userId.
     */
    static JsonObject seed(String name) {
        String uuid = UUID.randomUUID().toString();
        JsonObject user = call("/test/users", Map.of("uuid", uuid, "name", name), "");
        user.addProperty("uuid", uuid);
        return user;
    }

    static String token(JsonObject user) { return user.get("token").getAsString(); }

    @Test @Order(1) void theShopIsPublicUntilLinkedThenBuysEquipsAndFilters() throws Exception {
        // With the join refused, the shop still loads its public catalog: T-Pose and 0 Clays show
        // while presence stays unauthenticated and buying asks to link first.
        click("Clay Client", 0);
        click("Cosmetics", 0);
        until(() -> shows("T-Pose", "0 Clays"));
        assertFalse(clay().presence().authenticated());
        click("150 Clays · Kaufen", 0);
        assertTrue(shows("Verbinde zuerst deinen Minecraft-Account."));

        // A fresh session (as after an account switch) links, and the shop becomes the player's own.
        ((MinecraftClientSessionAccessor) host.client()).clay$setSession(session);
        // retry makes presence attempt the link again with the restored session; until waits for
        // both the link and the reloaded shop.
        clay().presence().retry();
        until(() -> clay().presence().authenticated() && shows("T-Pose"));
        click("150 Clays · Kaufen", 0);
        // The linked account starts with too few clays; the 1000 granted next appear only once
        // Aktualisieren reloads.
        assertTrue(shows("Nicht genug Clays."));
        call("/test/grant", Map.of("uuid", session.method_44717().toString(), "clays", 1000), "");
        click("Aktualisieren", 0);
        until(() -> shows("1000 Clays"));
        click("150 Clays · Kaufen", 0);
        // 1000 minus the 150 price leaves 850.
        until(() -> shows("Gekauft! Das Cosmetic gehört jetzt dir.", "850 Clays"));
        click("Anziehen", 0);
        until(() -> shows("Dein Look wurde gespeichert.", "Angezogen"));
        click("Ablegen", 0);
        until(() -> shows("Gehört dir"));
        // A purchase the backend refuses (Tanzen was bought elsewhere meanwhile) stays explained after the shop reloads.
        click(449, 320);
        // DANCE is bought directly through the API with the client's own token, so the menu's
        // purchase of the same item below is refused.
        String mine = clay().config().clientToken, dance = call("/api/client/shop/catalog", null, mine).getAsJsonArray("items").asList().stream()
                .map(JsonElement::getAsJsonObject).filter(item -> item.get("code").getAsString().equals("DANCE")).findFirst().orElseThrow().get("id").getAsString();
        call("/api/client/shop/purchase", Map.of("itemId", dance, "expectedPrice", 200, "requestId", UUID.randomUUID().toString()), mine);
        click("200 Clays · Kaufen", 0);
        // 850 minus the direct purchase of 200 gives 650; the refusal text must still stand after
        // the balance reloads.
        until(() -> shows("Nicht gespeichert. Bitte Guthaben und aktuellen Preis prüfen.", "650 Clays"));

        // The filter "Mein Inventar" leaves the bought emotes; the category "Capes" then leaves nothing.
        click("Auswahl", 1);
        click(535, 216);
        assertTrue(shows("Mein Inventar", "T-Pose", "Tanzen") && !shows("Slate Cap"));
        click("Auswahl", 0);
        click(325, 216);
        assertTrue(shows("Capes", "Keine Cosmetics für diese Auswahl."));
    }

    /** The panel runs one request at a time and drops a click meanwhile, so each step waits for what only the last answer shows. */
    @Test @Order(2) void friendsAreFoundAskedAnsweredOpenedRemovedAndUnblocked() throws Exception {
        // me and mine come from the link made in test 1.
        String me = clay().presence().user().get("id").getAsString(), mine = clay().config().clientToken;
        JsonObject ben = seed("Ben"), bea = seed("Bea"), carl = seed("Carl"), dora = seed("Dora");
        click("Freunde", 0);
        host.command("tick");
        until(() -> shows("Keine Einträge."));
        // Clicking the field focuses it, so the typed text goes there.
        click("Minecraft-Name", 0);
        host.command("type Ben");
        click("Suchen", 0);
        // One Profil button means the search found one player.
        until(() -> count("Profil") == 1);
        click("Anfragen", 1);
        // Ben's side is read from the backend, since the request's arrival does not show on this
        // client.
        until(() -> call("/api/client/friends", null, token(ben)).getAsJsonArray("requests").size() == 1);
        String request = call("/api/client/friends", null, token(ben)).getAsJsonArray("requests").get(0).getAsJsonObject().get("id").getAsString();
        call("/api/client/friends/accept", Map.of("requestId", request), token(ben));
        // The answer shows as a toast over the open screen.
        until(() -> shows("hat deine Freundschaftsanfrage angenommen"));

        // Requests come in order: Bea's is accepted, Carl's declined.
        call("/api/client/friends/request", Map.of("userId", me), token(bea));
        call("/api/client/friends/request", Map.of("userId", me), token(carl));
        click("Anfragen", 0);
        // Two Ablehnen buttons mean both requests are listed; answering the first row each time
        // takes Bea's, then Carl's, and the count falls by one each step.
        until(() -> count("Ablehnen") == 2);
        click("Annehmen", 0);
        until(() -> count("Ablehnen") == 1);
        click("Ablehnen", 0);
        until(() -> count("Ablehnen") == 0);
        // Both sides are confirmed on the backend: Bea has one friend, Carl none.
        assertEquals(1, call("/api/client/friends", null, token(bea)).getAsJsonArray("friends").size());
        assertEquals(0, call("/api/client/friends", null, token(carl)).getAsJsonArray("friends").size());

        // Publishing a heartbeat for Ben puts him online, shown in the list as Online · seit.
        call("/api/client/presence/heartbeat", Map.of("activity", "MENU", "publish", true), token(ben));
        click("Freunde", 1);
        // Two Entfernen buttons: Ben and Bea are both friends now.
        until(() -> count("Entfernen") == 2 && shows("Online · seit"));
        // click returns the host's "[open] <url>" line, which must point at websiteUrl/players/
        // plus Ben's Minecraft uuid.
        assertEquals("[open] " + clay().config().websiteUrl + "/players/" + ben.get("uuid").getAsString(), click("Profil", 0).strip());
        // Removing the second row drops Bea, as her empty friend list then confirms.
        click("Entfernen", 1);
        until(() -> call("/api/client/friends", null, token(bea)).getAsJsonArray("friends").isEmpty());

        // The test route blocks Dora for the linked player, named by its Minecraft UUID.
        call("/test/block", Map.of("uuid", session.method_44717().toString(), "userId", dora.get("userId").getAsString()), "");
        click("Blockiert", 0);
        until(() -> shows("Dora"));
        click("Freigeben", 0);
        until(() -> call("/api/client/users/blocked", null, mine).getAsJsonArray("users").isEmpty());

        // A menu opened anew counts the friends online.
        host.command("key 256");
        // Only Ben is left as a friend and he published presence above, so the count reads 1 von
        // 1.
        click("Clay Client", 0);
        until(() -> shows("1 von 1 Freunden online"));
    }

    @Test @Order(3) void headsOfFriendsAndOfTheAccountLoadThroughTheSessionService() throws Exception {
        // A loaded head is drawn from the skin, as the sidebar draws the player's own; until then a glyph stands in.
        click("Freunde", 0);
        // Once Ben's head has loaded, the pixel at (241, 241) in his row matches the sidebar's
        // head at (35, 453).
        until(() -> count("Profil") == 1 && Widgets.pixel(host, 241, 241) == Widgets.pixel(host, 35, 453));
        // That colour is the reference for the account head on the multiplayer screen.
        int skin = Widgets.pixel(host, 35, 453);
        host.command("key 256");
        click("Multiplayer", 0);
        host.command("tick");
        int[] header = box("Minecraft-Accounts: Alex", 0);
        // The head is sampled 14 px right and 12 px down from the header's corner, e.g. a header
        // at (100, 40) is sampled at (114, 52).
        until(() -> Widgets.pixel(host, header[0] + 14, header[1] + 12) == skin);
    }
}
