/*
 * Drives the Clay menu inside a booted client through typed host commands (key presses, ticks,
 * clicks by label) and checks the open screen and the config file on disk. All tests share one
 * host and one run directory, and the methods run in name order, so b starts on the pause menu
 * that a ends on. A test deletes the config before a close and finds the file again afterwards,
 * which shows that closing saved it.
 */
package gg.sybemex.ui;

import com.google.gson.JsonParser;

import gg.sybemex.Widgets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_433;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

import static org.junit.jupiter.api.Assertions.*;

/** The Clay menu in a world: a 956x576 window at GUI scale 1 (options.txt) holds its 940x560 canvas at scale 1, 8 px in. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClayMenuTest {
    @TempDir static Path run;
    static Main host;
    static Path config;

    /**
     * The window size properties and options.txt must exist before boot reads them; join then puts
     * the client in a world, where Escape leads to the pause menu.
     */
    @BeforeAll static void boot() throws Exception {
        System.setProperty("standin.width", "956");
        System.setProperty("standin.height", "576");
        Files.writeString(run.resolve("options.txt"), "guiScale:1\n");
        host = Main.boot(run, "Tester", UUID.randomUUID());
        config = run.resolve("config/clay-client.json");
        host.command("join");
    }

    static class_437 screen() { return host.client().field_1755; }

    /** Lets the menu's 280 ms opening slide end, so its canvas sits 8 px in. */
    static void settle() throws InterruptedException { Thread.sleep(300); host.command("tick"); }

    static void click(String label) { Widgets.click(host, label); }

    @Test void a_everyPageOpensAndEscapeOrTheCloseButtonSavesAndReturnsToTheParent() throws Exception {
        // Key 344 is GLFW's right shift and opens the menu here; the tick lets the press take
        // effect before settle waits out the slide.
        host.command("key 344");
        host.command("tick");
        settle();
        // The header reads CLAY / plus the page name upper-cased with Locale.ROOT, e.g. Freunde
        // gives CLAY / FREUNDE.
        for (String page : List.of("Cosmetics", "Freunde", "Module", "Einstellungen", "Übersicht")) {
            click(page);
            assertTrue(host.command("dump").contains("text: CLAY / " + page.toUpperCase(Locale.ROOT)), page);
        }
        click("HUD Editor");
        assertInstanceOf(HudEditorScreen.class, screen());
        // Escape 256 in the HUD editor returns to the Clay menu rather than closing it; the second
        // Escape below closes the menu.
        host.command("key 256");
        assertInstanceOf(ClayScreen.class, screen());
        // With the file gone, its presence after the close can only come from the save on closing.
        Files.delete(config);
        host.command("key 256");
        assertNull(screen());
        assertTrue(Files.exists(config));

        // With no screen open, Escape opens the pause screen, kept so the close below can be
        // checked to return to exactly this object.
        host.command("key 256");
        class_437 pause = screen();
        assertInstanceOf(class_433.class, pause);
        // What the pause menu's SYBEMEX button (PauseClayButtonMixin, which the stand-in does not apply) runs:
        host.client().method_1507(new ClayScreen(pause));
        settle();
        Files.delete(config);
        // The close button has an empty label, so it is clicked by ""; it must save and hand back
        // the parent passed to ClayScreen.
        click("");
        assertSame(pause, screen());
        assertTrue(Files.exists(config));
    }

    @Test void b_aSettingsToggleChangesAndPersists() throws Exception {
        host.command("key 256");
        host.command("key 344");
        host.command("tick");
        settle();
        click("Einstellungen");
        // Reading the flag before and after makes the test hold for whatever value test a left,
        // passing only if the click both flips and writes it.
        boolean before = JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("reduceAnimations").getAsBoolean();
        click("Animationen reduzieren");
        assertEquals(!before, JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("reduceAnimations").getAsBoolean());
    }
}
