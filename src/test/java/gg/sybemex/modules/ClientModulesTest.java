/*
 * Exercises the client modules through the host's typed commands. One world is booted and joined
 * once, and the tests run in method-name order, sharing that host, the live module settings, the
 * config file and options.txt. Most tests open the Modules page from the world, search for a
 * module and click through its pages. They then check both the in-memory settings and the JSON
 * saved on disk. Because state carries over between tests, several click a module's toggle only
 * when its setting is still off.
 */
package gg.sybemex.modules;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.sybemex.SybeMex;
import gg.sybemex.Widgets;
import gg.sybemex.ui.components.ParticlePreviews;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The module jobs, driven through the start's commands on the stand-in. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ClientModulesTest {
    /**
     * Static so that the one run folder serves the boot and every test.
     */
    @TempDir static Path run;
    static standin.Main host;

    @BeforeAll static void boot() { host = standin.Main.boot(run, "Tester", UUID.randomUUID()); host.command("join"); }

    static String cmd(String line) { return host.command(line); }
    static ClientModules modules() { return SybeMex.instance().modules(); }
    static ModuleSettings settings() { return SybeMex.instance().config().modules; }
    /**
     * Reads the config file afresh on each call, so assertions see what was last written to disk.
     */
    static JsonObject saved() throws Exception { return JsonParser.parseString(Files.readString(run.resolve("config/clay-client.json"))).getAsJsonObject(); }

    /** Clicks the first shown widget with this label once a tick has built the page. */
    static void click(String label) { cmd("tick"); Widgets.click(host, label); }

    /**
     * Focuses the field found by its placeholder label, then types into it.
     */
    static void search(String placeholder, String text) { click(placeholder); cmd("type " + text); }

    /**
     * Presses 256 until no screen remains, closing nested screens one at a time.
     */
    static void close() { while (class_310.method_1551().field_1755 != null) cmd("key 256"); }

    /** Opens the Modules page over the world. */
    static void openModules() {
        // Closes everything first so that 344 is pressed with no screen open.
        close();
        cmd("key 344");
        click("Module");
    }

    @Test void a_aModuleAndFullbrightToggledOnTheModulesPageAreSaved() throws Exception {
        openModules();
        // Fullbright is stored outside "modules".
        search("Module suchen …", "Fullbright");
        click("Fullbright");
        assertTrue(saved().get("fullbright").getAsBoolean());
        // Clears the search text before the next module is looked up.
        click("Leeren");
        // The page's toggles go through enabled/toggle. With color saturation on, each frame writes the saturation into
        // the post pass's uniform buffer; a second click turns the module off again.
        search("Module suchen …", "Color Saturation");
        click("Color Saturation");
        assertTrue(saved().getAsJsonObject("modules").get("colorSaturation").getAsBoolean());
        // Set directly; the next tick's printout must show the post pass receiving 0.5.
        settings().saturation = 0.5;
        assertTrue(cmd("tick").contains("[post effect] SaturationConfig=0.5"));
        click("Color Saturation");
        assertFalse(modules().enabled("colorSaturation"));
        assertFalse(saved().getAsJsonObject("modules").get("colorSaturation").getAsBoolean());
    }

    @Test void b_moduleKeyBoundByCaptureTogglesInTheWorld() throws Exception {
        openModules();
        search("Module suchen …", "Fullbright");
        click("Fullbright einstellen");
        // The label shows the binding state; clicking it waits for the next key, and key 70 then
        // reads back as F.
        click("An/Aus: Nicht belegt");
        cmd("key 70");
        click("An/Aus: F");
        // With the capture started again, 261 removes the binding, leaving key code -1.
        cmd("key 261");
        assertEquals(-1, KeyBindingHelper.getBoundKeyOf(modules().moduleKey("fullbright")).method_1444());
        click("An/Aus: Nicht belegt");
        cmd("key 70");
        // The binding is kept in options.txt under the module's key name.
        assertTrue(Files.readString(run.resolve("options.txt")).contains("key_key.sybemex.fullbright:key.keyboard.f"));
        close();
        // Read before the press so the check holds whatever state earlier tests left.
        boolean before = SybeMex.instance().config().fullbright;
        cmd("key 70");
        cmd("tick");
        assertEquals(!before, SybeMex.instance().config().fullbright);
        assertEquals(!before, saved().get("fullbright").getAsBoolean());
        // Fullbright raises what the lightmap reads, not the gamma option.
        var gamma = class_310.method_1551().field_1690.method_42473();
        double option = gamma.method_41753();
        // When the press has turned fullbright on, brightness returns 16.0; when it is off, the
        // option value passes through, and the gamma option keeps its value either way.
        assertEquals(before ? option : 16.0, modules().brightness(gamma, option));
        assertEquals(option, gamma.method_41753());
    }

    @Test void c_zoomDividesTheFieldOfViewWhileHeld() {
        close();
        settings().zoom = true; settings().zoomFactor = 4;
        assertEquals(70F, modules().fov(70F));
        cmd("keydown 67"); cmd("tick");
        // While 67 is held, 70 divided by the factor 4 gives 17.5.
        assertEquals(17.5F, modules().fov(70F));
        cmd("keyup 67"); cmd("tick");
        assertEquals(70F, modules().fov(70F));
        settings().zoom = false;
        // With zoom switched off, holding the key leaves the field of view alone.
        cmd("keydown 67");
        assertEquals(70F, modules().fov(70F));
        // Released so that no key stays down for later tests.
        cmd("keyup 67");
    }

    @Test void d_freelookTurnsTheViewNotThePlayer() {
        settings().freelook = true;
        var player = class_310.method_1551().field_1724;
        float yaw = player.method_36454(), pitch = player.method_36455();
        cmd("keydown 342"); cmd("tick");
        var view = modules().freelook();
        assertTrue(view.active());
        assertEquals(yaw, view.yaw());
        // 200 horizontal units turn the view by 30 degrees, and the large vertical turn leaves the
        // pitch at its 90 limit.
        view.turn(200, 1000);
        assertEquals(yaw + 30, view.yaw(), 1e-4);
        assertEquals(90F, view.pitch());
        // The player's own rotation stays as it was before freelook.
        assertEquals(yaw, player.method_36454());
        assertEquals(pitch, player.method_36455());
        cmd("keyup 342"); cmd("tick");
        assertFalse(view.active());
    }

    @Test void e_chatShortcutSendsOncePerPressOnlyInAWorldWithoutScreen() throws Exception {
        openModules();
        click("Chat-Keybinds bearbeiten");
        // Clicked only when the setting is off, because the click toggles it.
        if (!settings().chatKeybinds) click("Chat-Keybinds");
        click("Keybind hinzufügen");
        search("Nachricht oder /befehl", "hallo");
        click("Taste wählen");
        cmd("key 296");
        click("Keybind hinzufügen");
        cmd("tick");
        // The new row's field is the last one shown with this label.
        Widgets.click(host, "Nachricht oder /befehl", Widgets.shown(host, "Nachricht oder /befehl").size() - 1);
        cmd("type /spawn");
        click("Taste wählen");
        cmd("key 297");
        assertEquals(List.of("hallo", "/spawn"), settings().chatShortcuts.stream().map(row -> row.message).toList());
        assertEquals("F7", modules().shortcutLabel(settings().chatShortcuts.get(0)));
        cmd("keydown 297");
        // A chat shortcut sends nothing while a screen is open.
        assertFalse(cmd("tick 3").contains("[command]"), "screen open");
        cmd("keyup 297");
        close();
        cmd("keydown 296");
        String held = cmd("tick 5");
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts the sends:
        // holding the key for 5 ticks sends only once.
        assertEquals(1, held.split("\\[chat\\] hallo", -1).length - 1, held);
        cmd("keyup 296");
        assertFalse(cmd("tick").contains("[chat]"));
        cmd("keydown 297");
        // A message starting with a slash is sent as a command.
        assertTrue(cmd("tick").contains("[command] /spawn"));
        cmd("keyup 297");
        cmd("leave");
        cmd("keydown 296");
        // Outside a world the shortcut sends nothing.
        assertFalse(cmd("tick 2").contains("[chat]"), "no world");
        cmd("keyup 296");
        // Rejoins so that later tests have a world.
        cmd("join");
    }

    @Test void f_itemHighlighterPickerAndStyleEditor() throws Exception {
        openModules();
        search("Module suchen …", "Item Highlighter");
        click("Items anpassen");
        if (!settings().itemHighlighter) click("Item Highlighter");
        click("Items auswählen");
        String name = class_1802.field_8802.method_63680().getString();
        search("Items suchen …", name);
        // The button label is the item's display name followed by markieren, so the search uses
        // that name.
        click(name + " markieren");
        click("Fertig");
        search("Items suchen …", name);
        click("Anpassen");
        click("Overlay");
        click("Glint");
        var style = settings().itemStyle("minecraft:diamond_sword");
        assertTrue(style.overlay && style.glint);
        var json = saved().getAsJsonObject("modules");
        assertTrue(json.getAsJsonArray("highlightedItems").toString().contains("minecraft:diamond_sword"));
        assertTrue(json.getAsJsonObject("itemStyles").getAsJsonObject("minecraft:diamond_sword").get("glint").getAsBoolean());
        // A stack of the item resolves to the same style object that the settings hold.
        assertSame(style, ItemHighlights.style(new class_1799(class_1802.field_8802)));
    }

    @Test void g_particlePickerHidesAType() throws Exception {
        openModules();
        search("Module suchen …", "Particles");
        click("Particles einstellen");
        if (!settings().particles) click("Particles");
        search("Partikel suchen …", "flame");
        // The button label is built from the name ParticlePreviews gives the flame id.
        click(ParticlePreviews.name(class_2960.method_60656("flame")) + " ausblenden");
        assertTrue(settings().hiddenParticles.contains("minecraft:flame"));
        assertTrue(settings().hidesParticle("minecraft:flame"));
        assertTrue(saved().getAsJsonObject("modules").getAsJsonArray("hiddenParticles").toString().contains("minecraft:flame"));
    }

    @Test void h_blockAndFocusHighlighterPickersAndStyles() throws Exception {
        openModules();
        search("Module suchen …", "Block Highlighter");
        click("Block Highlighter einstellen");
        if (!settings().blockHighlighter) click("Block Highlighter");
        // Fokusblock adds the focused block's type, which the assertion below shows to be the
        // crafting table.
        click("Fokusblock");
        click("Blöcke auswählen");
        String diamond = class_2246.field_10201.method_9518().getString();
        search("Blöcke suchen …", diamond);
        click(diamond + " markieren");
        click("Fertig");
        // The focused block's entry comes before the one picked from the list.
        assertEquals(List.of("minecraft:crafting_table", "minecraft:diamond_block"), List.copyOf(settings().highlightedBlocks.keySet()));
        click("Anpassen");
        click("Overlay");
        var table = settings().highlightedBlocks.get("minecraft:crafting_table");
        assertTrue(table.overlay);
        assertTrue(saved().getAsJsonObject("modules").getAsJsonObject("highlightedBlocks").getAsJsonObject("minecraft:crafting_table").get("overlay").getAsBoolean());
        click("Zurück zur Blockliste");
        click("Zurück zu Modulen");
        click("Leeren");
        search("Module suchen …", "Focus Highlighter");
        click("Focus Highlighter einstellen");
        if (!settings().focusHighlighter) click("Focus Highlighter");
        click("Outline");
        // The click turns the focus outline off, both in memory and on disk.
        assertFalse(settings().focusStyle.outline);
        assertFalse(saved().getAsJsonObject("modules").getAsJsonObject("focusStyle").get("outline").getAsBoolean());
        // What the applier draws: highlighted types within blockRange that touch air, then the
        // focused block with the focus style.
        var world = class_310.method_1551().field_1687;
        world.method_8501(new class_2338(2, 64, 0), class_2246.field_10201.method_9564());
        // This second block, 30 along z, is absent from the expected boxes.
        world.method_8501(new class_2338(0, 64, 30), class_2246.field_10201.method_9564());
        settings().highlightedBlocks.put("minecraft:grass_blok", table); // no block has this id: it adds no boxes
        cmd("tick 11");
        var boxes = modules().highlights.boxes(class_310.method_1551(), settings());
        // The block at (0, 64, 2) appears twice: first with its highlight style, and last as the
        // focused block with the focus style.
        assertEquals(List.of(new BlockHighlights.Box(new class_2338(0, 64, 2), table), new BlockHighlights.Box(new class_2338(2, 64, 0), settings().highlightedBlocks.get("minecraft:diamond_block")),
            new BlockHighlights.Box(new class_2338(0, 64, 2), settings().focusStyle)), boxes);
    }
}
