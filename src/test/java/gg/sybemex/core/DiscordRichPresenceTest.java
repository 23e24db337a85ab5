/*
 * Checks Discord rich presence by teeing System.out into a buffer and reading the lines printed
 * with a [discord] prefix. The class boots once from the parent of XDG_RUNTIME_DIR with its config
 * deleted. Tests run in method-name order because b works on the connection a observed. await
 * scans the buffer from the shared offset from, so each wait finds the next matching line after
 * the one before.
 */
package gg.sybemex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import gg.sybemex.Widgets;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Main;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/** Rich presence from the start against the Discord stand-in; surefire points XDG_RUNTIME_DIR at target/discord-run/xdg, the run folder's xdg. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class DiscordRichPresenceTest {
    /**
     * Every byte written to System.out since boot; the writer and await both lock on it.
     */
    static final ByteArrayOutputStream seen = new ByteArrayOutputStream();
    /**
     * Offset of the newline ending the last line await matched; it starts at 0.
     */
    static int from;
    static Main host;

    @BeforeAll static void boot() throws Exception {
        PrintStream real = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            // Each byte still reaches the real console and is also kept in seen.
            @Override public void write(int b) { real.write(b); synchronized (seen) { seen.write(b); } }
        }, true, UTF_8));
        Path run = Path.of(System.getenv("XDG_RUNTIME_DIR")).getParent();
        // Removed so the client starts from its defaults, under which test a expects it to connect
        // without any toggle.
        Files.deleteIfExists(run.resolve("config/clay-client.json"));
        host = Main.boot(run, "Tester", UUID.randomUUID());
    }

    @Test void a_startSendsHandshakeThenTheActivity() throws Exception {
        JsonObject hello = json(await("handshake "));
        assertEquals("YOUR_DISCORD_APPLICATION_ID", hello.get("client_id").getAsString());
        JsonObject args = json(await("SET_ACTIVITY ")).getAsJsonObject("args");
        // The activity is sent with this JVM's own process id.
        assertEquals(ProcessHandle.current().pid(), args.get("pid").getAsLong());
        JsonObject activity = args.getAsJsonObject("activity");
        assertEquals("Ingame", activity.get("details").getAsString());
        assertEquals("Minecraft 1.21.11", activity.get("state").getAsString());
        assertEquals("Clay Client · Dein Minecraft. Dein Clay.", activity.getAsJsonObject("assets").get("large_text").getAsString());
    }

    /** b goes on from the connection a saw. */
    @Test void b_settingOffEndsTheConnectionAndOnConnectsAgain() throws Exception {
        host.command("click 60 20");
        click("Einstellungen");
        click("Discord Rich Presence");
        await("disconnected");
        // Turning the setting off is also saved to the config file in the run folder, next to the
        // xdg folder.
        assertTrue(Files.readString(Path.of(System.getenv("XDG_RUNTIME_DIR")).resolveSibling("config/clay-client.json")).contains("\"discordRichPresence\": false"));
        click("Discord Rich Presence");
        await("handshake ");
        await("SET_ACTIVITY ");
    }

    static void click(String label) { Widgets.click(host, label); }

    static JsonObject json(String text) { return JsonParser.parseString(text).getAsJsonObject(); }

    /** Waits up to 25 s (the mod tries a connect once per 15 s) for the stand-in's next line "[discord] marker..."; later waits look after it. */
    static String await(String marker) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 25_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            String text;
            synchronized (seen) { text = seen.toString(UTF_8); }
            // A match counts only once its line ends in a newline, so a partly written line is
            // waited on.
            int at = text.indexOf("[discord] " + marker, from), eol = at < 0 ? -1 : text.indexOf('\n', at);
            // Skips the 10-character "[discord] " prefix and the marker; for "SET_ACTIVITY " what
            // remains is the JSON payload. from moves to the newline so the same line is not
            // matched again.
            if (eol > 0) { from = eol; return text.substring(at + 10 + marker.length(), eol).trim(); }
        }
        return fail("stand-in never printed " + marker);
    }
}
