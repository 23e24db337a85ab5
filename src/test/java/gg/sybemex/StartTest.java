package gg.sybemex;

import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Main;

import static org.junit.jupiter.api.Assertions.*;

/** The start loads the mod from fabric.mod.json; its title button and its menu key then work as a player uses them. */
class StartTest {
    @Test void modLoadsAndItsMenuOpensFromTheTitleAndFromTheKeyInAWorld(@TempDir Path run) {
        // A fixed UUID keeps the session the same on every run.
        Main host = Main.boot(run, "Tester", UUID.fromString("00000000-0000-0000-0000-0000000000aa"));
        assertTrue(host.command("dump").contains("widget: ClayTitleButton \"Clay Client\""));
        host.command("click 60 20");
        assertTrue(host.command("dump").startsWith("screen: ClayScreen"));
        host.command("key 256");
        // Closing the menu from the title returns to class_442.
        assertTrue(host.command("dump").startsWith("screen: class_442"));
        host.command("join Alex:00000000-0000-0000-0000-00000000a1e4");
        host.command("key 344");
        // The menu is expected only after a tick follows the key press.
        host.command("tick");
        assertTrue(host.command("dump").startsWith("screen: ClayScreen"));
    }
}
