/*
 * Boots a host in a 1920x1200 window at GUI scale 2 and uses HudEditorScreen to add FPS and
 * coordinates elements, then checks both in the dumped world HUD. It then moves, resizes, restyles
 * and hides the coordinates element through simulated mouse input. After each change it reads the
 * saved hud.coordinates entry back from the config file.
 */
package gg.sybemex.hud;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.sybemex.SybeMex;
import gg.sybemex.Widgets;
import gg.sybemex.ui.HudEditorScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_339;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

import static org.junit.jupiter.api.Assertions.*;

/** The HUD in a world and its editor: a 1920x1200 window at GUI scale 2 (options.txt) is 960x600, where the editor's UI scale is 1. */
class HudTest {
    static Main host;

    static void click(String label) { Widgets.click(host, label); }

    /**
     * Throws if no element has the id coordinates.
     */
    static HudRegistry.Bounds coordinates() { host.command("dump"); return SybeMex.instance().hud().bounds().stream().filter(b -> b.id().equals("coordinates")).findFirst().orElseThrow(); }

    static JsonObject saved(Path file) throws Exception { return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("hud").getAsJsonObject("coordinates"); }

    /**
     * For example, drag(100, 50, 40, 60) presses at 100,50 and releases at 140,110.
     */
    static void drag(int x, int y, int dx, int dy) { host.command("press " + x + " " + y); host.command("drag " + x + " " + y + " " + dx + " " + dy); host.command("release " + (x + dx) + " " + (y + dy)); }

    @Test void enabledElementsDrawInTheWorldAndTheEditorAddsMovesResizesRestylesAndHides(@TempDir Path run) throws Exception {
        // The window size and options.txt must be in place before boot reads them.
        System.setProperty("standin.width", "1920");
        System.setProperty("standin.height", "1200");
        Files.writeString(run.resolve("options.txt"), "guiScale:2\n");
        host = Main.boot(run, "Tester", UUID.randomUUID());
        Path file = run.resolve("config/clay-client.json");
        host.command("join");
        host.client().method_1507(new HudEditorScreen(null));
        click("Elemente suchen …");
        host.command("type fps");
        // Among the visible entries labelled with "+ " or "• ", the search leaves only FPS.
        assertEquals(List.of("+ FPS"), host.client().field_1755.method_25396().stream().filter(e -> e instanceof class_339 w && w.field_22764)
                .map(e -> ((class_339) e).method_25369().getString()).filter(label -> label.startsWith("+ ") || label.startsWith("• ")).toList());
        click("+ FPS");
        click("Elemente");
        click("Elemente suchen …");
        // One 259 press per letter of "fps" empties the search so that the coordinates entry
        // appears.
        for (int i = 0; i < 3; i++) host.command("key 259");
        click("+ Koordinaten");
        host.command("key 256");
        host.command("tick 5");
        String hud = host.command("dump");
        // After leaving the editor no screen is shown, FPS reads 20 and the coordinates read 0 64
        // 0.
        assertTrue(hud.startsWith("screen: none") && hud.contains("text: FPS\ntext: 20") && hud.contains("text: KOORDINATEN\ntext: 0   64   0"), hud);

        host.client().method_1507(new HudEditorScreen(null));
        HudRegistry.Bounds box = coordinates();
        // Dragging from the middle by 40,60 must leave saved x above .025 and y above .18.
        drag(box.x() + box.width() / 2, box.y() + box.height() / 2, 40, 60);
        JsonObject saved = saved(file);
        assertTrue(saved.get("x").getAsDouble() > .025 && saved.get("y").getAsDouble() > .18, saved.toString());
        box = coordinates();
        // Grabbing 2 px inside the bottom-right corner resizes instead, raising the saved scale
        // above 1.
        drag(box.x() + box.width() - 2, box.y() + box.height() - 2, 30, 10);
        click("Outline: Aus");
        // Clicking the button labelled Modern leaves MINIMAL saved as the style.
        click("Design: Modern");
        saved = saved(file);
        assertTrue(saved.get("scale").getAsDouble() > 1 && saved.get("outline").getAsBoolean() && saved.get("style").getAsString().equals("MINIMAL"), saved.toString());

        click("Element ausblenden");
        assertFalse(saved(file).get("enabled").getAsBoolean());
        host.command("key 256");
        hud = host.command("dump");
        // The hidden element is gone from the world HUD while FPS still draws.
        assertTrue(hud.contains("text: FPS") && !hud.contains("KOORDINATEN"), hud);
    }
}
