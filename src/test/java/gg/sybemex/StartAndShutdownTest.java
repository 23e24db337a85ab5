/*
 * Boots one client over a config directory holding an unparseable clay-client.json. It checks the
 * start log, the defaults in force, the error text in the menu, and that the file is left byte for
 * byte. Tests run in method-name order on the shared host because b_ quits it.
 */
package gg.sybemex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Main;

import static org.junit.jupiter.api.Assertions.*;

/** The start with a broken clay-client.json (defaults in force, the file untouched, the window icon set), and the shutdown that closes every service. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class StartAndShutdownTest {
    @TempDir static Path run;
    static Main host;
    static String startLog;
    /**
     * hudEnabled is set to false before the syntax error, so the true value seen later shows the
     * file was not partly applied.
     */
    static final String BROKEN = "{\"hudEnabled\": false, oops";

    @BeforeAll static void boot() throws Exception {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/clay-client.json"), BROKEN);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        // System.err is swapped only for the boot, to capture the start log, and restored in
        // finally even when boot throws.
        try { host = Main.boot(run, "Tester", UUID.randomUUID()); } finally { System.setErr(err); }
        startLog = log.toString();
    }

    static List<String> clayThreads() { return Thread.getAllStackTraces().keySet().stream().filter(Thread::isAlive).map(Thread::getName).filter(n -> n.startsWith("Clay")).toList(); }

    @Test void a_brokenConfigLeavesDefaultsInForceAndTheFileUntouchedAndTheWindowIconIsSet() throws Exception {
        assertTrue(startLog.contains("Clay configuration invalid"), startLog);
        assertFalse(startLog.contains("window icon could not be loaded"), startLog);
        // The outside stand-ins start all the same: the Discord client takes a connection.
        SocketChannel.open(UnixDomainSocketAddress.of(Path.of(System.getenv("XDG_RUNTIME_DIR"), "discord-ipc-0"))).close();
        assertTrue(SybeMex.instance().config().hudEnabled);
        host.command("click 60 20");
        String menu = host.command("dump");
        assertTrue(menu.startsWith("screen: ClayScreen") && menu.contains("text: Deine Einstellungen konnten nicht geladen werden."), menu);
        // Escape (GLFW 256) closes the menu; the file is compared after that to show that closing
        // wrote nothing over it.
        host.command("key 256");
        assertEquals(BROKEN, Files.readString(run.resolve("config/clay-client.json")));
    }

    @Test void b_quitClosesEveryService() throws Exception {
        host.command("join");
        host.command("tick 40");
        assertFalse(clayThreads().isEmpty());
        assertTrue(host.command("quit").contains("[standin] stopped"));
        // Threads may stop after quit returns, so this polls up to 50 times at 100 ms, five
        // seconds in all, before the final check.
        for (int i = 0; i < 50 && !clayThreads().isEmpty(); i++) Thread.sleep(100);
        assertEquals(List.of(), clayThreads());
    }
}
