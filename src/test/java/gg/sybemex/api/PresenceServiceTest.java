/*
 * Exercises the client's link to the backend end to end by booting one host in a temporary run
 * folder with a prepared config file. Every test waits through until, which ticks the host and
 * collects what the ticks print, because the backend answers on other threads. Tests run in @Order
 * sequence and share the one host, the live config and the bea UUID, so each builds on the link
 * and token that the earlier ones leave. The paths covered are the first link, a relink, the
 * website ticket, another player's role, and a revoked token.
 */
package gg.sybemex.api;

import com.google.gson.JsonObject;

import gg.sybemex.SybeMex;
import gg.sybemex.Widgets;
import gg.sybemex.config.ClayConfig;
import gg.sybemex.core.ClayRole;
import gg.sybemex.core.WebsiteTicketPolicy;
import gg.sybemex.render.ClayBall;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Main;

import static org.junit.jupiter.api.Assertions.*;

/** The link to the backend as the program runs it: boot on the stand-in, then commands. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PresenceServiceTest {
    static Main host;
    /**
     * Created once per class run; test 4 seeds it on the backend as the PARTNER player Bea.
     */
    static final UUID bea = UUID.randomUUID();

    @BeforeAll static void boot() throws Exception {
        Path run = Files.createTempDirectory("presence");
        Files.createDirectories(run.resolve("config"));
        // Written before boot so the client starts from this file rather than from its defaults.
        Files.writeString(run.resolve("config/clay-client.json"), "{\"reduceAnimations\": true}");
        host = Main.boot(run, "Alex", UUID.randomUUID());
        // Every test assumes an authenticated link, so the class fails here if none is made.
        until(() -> clay().presence().authenticated());
    }

    static SybeMex clay() { return SybeMex.instance(); }
    static ClayConfig config() { return clay().config(); }

    /** Ticks until done (the backend answers on its own threads); gives what the ticks printed. */
    static String until(BooleanSupplier done) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        // At most 300 rounds of one tick and a 10 ms sleep, so a little over 3 s of waiting; each
        // tick's printout is kept.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) { out.append(host.command("tick")); Thread.sleep(10); }
        // The collected printout becomes the failure message.
        assertTrue(done.getAsBoolean(), out.toString());
        return out.toString();
    }

    static void click(String label) { Widgets.click(host, label); }

    @Test @Order(1) void linksByItselfAndTheClayScreenShowsIt() {
        // The regex admits exactly 43 characters from the URL-safe Base64 alphabet.
        assertTrue(config().clientToken.matches("[A-Za-z0-9_-]{43}"));
        assertEquals(config().apiUrl, config().clientTokenOrigin);
        assertEquals(host.client().method_1548().method_44717().toString(), config().minecraftUuid);
        click("Clay Client");
        assertTrue(host.command("dump").contains("text: Mit Minecraft verbunden"));
        click("Einstellungen");
        assertTrue(host.command("dump").contains("text: Verbunden als Alex."));
        // It is drawn below the Discord toggle, where nothing covers it: its row is not one plain colour.
        assertTrue(IntStream.range(228, 400).map(x -> Widgets.pixel(host, x, 514)).distinct().count() > 1);
    }

    @Test @Order(2) void reconnectingLinksAgainWithANewToken() throws Exception {
        String before = config().clientToken;
        // Checked straight after the click with no tick in between, so the link must already be
        // dropped before relinking starts.
        click("Minecraft neu verbinden");
        assertFalse(clay().presence().authenticated());
        until(() -> clay().presence().authenticated());
        assertNotEquals(before, config().clientToken);
    }

    @Test @Order(3) void theWebsiteButtonOpensAFreshTicket() throws Exception {
        click("Auf Website anmelden");
        String out = until(() -> clay().presence().status.startsWith("Die Website"));
        // Picks the first run of non-space characters after an [open] marker in the ticks'
        // printout.
        Matcher opened = Pattern.compile("\\[open\\] (\\S+)").matcher(out);
        assertTrue(opened.find(), out);
        // The test fails if validate throws for this URL against the configured website.
        WebsiteTicketPolicy.validate(config().websiteUrl, opened.group(1));
    }

    static JsonObject seed(UUID uuid, String name, String role) {
        return clay().api().post(config().apiUrl, "/test/users", Map.of("uuid", uuid.toString(), "name", name, "role", role), "").join();
    }

    @Test @Order(4) void anotherLinkedPlayerGetsARoleAndAClayBall() throws Exception {
        seed(bea, "Bea", "PARTNER");
        UUID stranger = UUID.randomUUID();
        // Sam gets a random UUID that was never seeded, so he stands for an unlinked player.
        host.command("join Bea:" + bea + " Sam:" + stranger);
        until(() -> clay().roles().get(bea).isPresent());
        assertEquals(ClayRole.PARTNER, clay().roles().get(bea).get());
        assertEquals(ClayRole.PLAYER, clay().roles().get(host.client().method_1548().method_44717()).get());
        class_2561 name = class_2561.method_43470("Bea"), other = class_2561.method_43470("Sam");
        class_2561 decorated = ClayBall.decorate(bea, name);
        assertNotSame(name, decorated);
        // A role holder's name comes back as a new text ending in a space and the original name.
        assertTrue(decorated.getString().endsWith(" Bea"), decorated.getString());
        // A player who never linked has no role and keeps the plain name.
        assertSame(other, ClayBall.decorate(stranger, other));
    }

    @Test @Order(5) void aRevokedTokenIsDroppedAndTheClientLinksAgain() throws Exception {
        String token = config().clientToken;
        // Logs the current token out on the backend directly; refresh lets the client notice, and
        // the wait ends only once a different token is authenticated.
        clay().api().post(config().apiUrl, "/api/client/logout", Map.of(), token).join();
        clay().presence().refresh();
        until(() -> clay().presence().authenticated() && !token.equals(config().clientToken));
    }

}
