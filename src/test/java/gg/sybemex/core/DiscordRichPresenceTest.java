package gg.sybemex.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.discord.DiscordStandIn;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/** The mod's presence against the Discord stand-in; surefire points XDG_RUNTIME_DIR at target/discord-run/xdg. */
class DiscordRichPresenceTest {
    static final ByteArrayOutputStream seen = new ByteArrayOutputStream();

    @BeforeAll static void standIn() {
        PrintStream real = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { real.write(b); synchronized (seen) { seen.write(b); } }
        }, true, UTF_8));
        DiscordStandIn.start(Path.of(System.getenv("XDG_RUNTIME_DIR")));
    }

    @Test void startSendsHandshakeThenTheActivity() throws Exception {
        int from = seen().length();
        try (var presence = new DiscordRichPresence(() -> true, "0.3.0")) {
            presence.start();
            JsonObject hello = json(await(from, "handshake "));
            assertEquals("YOUR_DISCORD_APPLICATION_ID", hello.get("client_id").getAsString());
            JsonObject args = json(await(from, "SET_ACTIVITY ")).getAsJsonObject("args");
            assertEquals(ProcessHandle.current().pid(), args.get("pid").getAsLong());
            JsonObject activity = args.getAsJsonObject("activity");
            assertEquals("Ingame", activity.get("details").getAsString());
            assertEquals("Minecraft 1.21.11", activity.get("state").getAsString());
            assertEquals("Clay Client · Dein Minecraft. Dein Clay.", activity.getAsJsonObject("assets").get("large_text").getAsString());
        }
        await(from, "disconnected");
    }

    @Test void settingOffEndsTheConnectionAndOnConnectsAgain() throws Exception {
        AtomicBoolean enabled = new AtomicBoolean(true);
        int from = seen().length();
        try (var presence = new DiscordRichPresence(enabled::get, "0.3.0")) {
            presence.start();
            await(from, "SET_ACTIVITY ");
            enabled.set(false);
            await(from, "disconnected");
            from = seen().length();
            enabled.set(true);
            await(from, "SET_ACTIVITY ");
        }
        await(from, "disconnected");
    }

    @Test void closeEndsTheConnection() throws Exception {
        int from = seen().length();
        var presence = new DiscordRichPresence(() -> true, "0.3.0");
        presence.start();
        await(from, "SET_ACTIVITY ");
        presence.close();
        await(from, "disconnected");
    }

    static String seen() { synchronized (seen) { return seen.toString(UTF_8); } }

    static JsonObject json(String text) { return JsonParser.parseString(text).getAsJsonObject(); }

    /** Waits up to 25 s (the mod retries a connect once per 15 s) for the stand-in's line "[discord] marker..." after offset from. */
    static String await(int from, String marker) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 25_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            String text = seen();
            int at = text.indexOf("[discord] " + marker, from);
            if (at >= 0 && text.indexOf('\n', at) > 0) return text.substring(at + 10 + marker.length(), text.indexOf('\n', at)).trim();
        }
        return fail("stand-in never printed " + marker);
    }
}
