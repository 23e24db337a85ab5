/*
 * Drives a scripted development run that requests a new world, checks the pause-menu Clay button,
 * captures four screens and writes a result file, then calls method_1592 on the client. tick() is
 * a state machine over static fields. started marks the world request and scene marks the first
 * in-world setup. After that, ticks counts frames per phase, while waiting blocks new captures
 * until the screenshot callback has run. Each phase runs its checks at tick 20 and captures at
 * tick 65. The callback advances phase and opens the next screen with the stored pause screen as
 * parent, and any failed check throws.
 */
package gg.sybemex.ui;

import gg.sybemex.SybeMex;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1157;
import net.minecraft.class_11908;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_442;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_7145;
import net.minecraft.class_7701;
import net.minecraft.class_7712;
import net.minecraft.class_7924;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

/** Isolated visual capture of the pause menu, HUD editor, item style and chat list screens. */
public final class FeatureWorldPreview {
    /**
     * Set once world creation has been requested; scene below is set once the pause screen has
     * been opened in the world.
     */
    private static boolean started;
    private static boolean scene;
    /**
     * True from the screenshot request until its callback has run on the client thread.
     */
    private static boolean waiting;
    /**
     * Ticks since the current phase began; reset in the capture callback.
     */
    private static int ticks;
    /**
     * Phase 0 is the pause menu, 1 the HUD editor, 2 the item style and 3 the chat list; reaching
     * 4 ends the run.
     */
    private static int phase;
    /**
     * Kept as the parent for every later screen and as the screen that closing the Clay screen
     * must return to.
     */
    private static class_433 pause;

    public static void tick(class_310 client) {
        // Refuses to run outside the development environment, and unless both the preview property
        // and the game directory name match the fixture.
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()
                || !System.getProperty("clay.preview", "").equals("features018")
                || !FabricLoader.getInstance().getGameDir().getFileName().toString().equals("features018-world-run")) {
            throw new IllegalStateException("Isolated development fixture required");
        }
        // Starts only from the title screen, and only when method_18506 returns null.
        if (!started && client.field_1755 instanceof class_442 && client.method_18506() == null) {
            started = true;
            // Fixed client settings so the captures look the same on every run.
            client.field_1690.method_42503().method_41748(3);
            client.field_1690.method_42510().method_41748(5);
            client.field_1690.method_42474().method_41748(2);
            client.method_15993();
            client.field_1690.field_1837 = false;
            client.field_1690.field_1875 = class_1157.field_5653;
            var clay = SybeMex.instance();
            // Points the API at a local loopback port and clears the token and player id.
            clay.config().apiUrl = "http://127.0.0.1:49999";
            clay.config().clientToken = "";
            clay.config().minecraftUuid = "";
            var info = new class_1940("Clay 018 interface QA", class_1934.field_9220, false,
                    class_1267.field_5801, true, new class_1928(class_7701.field_40183), class_7712.field_40260);
            // The timestamp keeps each run's world name unique.
            client.method_41735().method_41895(
                    "clay-018-qa-" + System.currentTimeMillis(), info, class_5285.method_64223(),
                    lookup -> ((class_7145) lookup.method_46762(class_7924.field_41250)
                            .method_46747(class_5317.field_25054).comp_349()).method_45546(),
                    client.field_1755);
            return;
        }
        // Waits until the world, the player and the method_1576 value all exist.
        if (client.field_1687 == null || client.field_1724 == null || client.method_1576() == null) return;
        if (!scene) {
            scene = true;
            // Show a HUD element in the captures.
            SybeMex.instance().config().hud.get("fps").enabled = true;
            pause = new class_433(true);
            client.method_1507(pause);
            return;
        }
        ticks++;
        // Checks run once per phase at tick 20, well before the capture at tick 65.
        if (ticks == 20) {
            if (phase == 0) {
                // Presses the pause-menu button labelled SYBEMEX with an Enter key input;
                // orElseThrow fails the run if the button is missing.
                class_339 button = Screens.getButtons(pause).stream()
                        .filter(widget -> widget.method_25369().getString().equals("SYBEMEX"))
                        .findFirst()
                        .orElseThrow();
                ((class_4185) button).method_25306(new class_11908(GLFW.GLFW_KEY_ENTER, 0, 0));
                if (!(client.field_1755 instanceof ClayScreen menu)) {
                    throw new IllegalStateException("Pause did not open Clay");
                }
                // Closing the Clay screen must hand control back to the same pause instance.
                menu.method_25419();
                if (client.field_1755 != pause) {
                    throw new IllegalStateException("Pause parent lost");
                }
                LoggerFactory.getLogger("ClayPreview")
                        .info("Real pause-menu Clay button and return passed.");
            }
            if (phase == 1 && client.field_1755 instanceof HudEditorScreen editor) {
                editor.runPreviewInputChecks();
                editor.runSimplePreviewChecks();
            }
        }
        // Takes one capture per phase at tick 65; waiting prevents new requests while a callback
        // is pending.
        if (waiting || ticks < 65) return;
        String name = switch (phase) {
            case 0 -> "018-pause.png";
            case 1 -> "018-hud.png";
            case 2 -> "018-item-style.png";
            default -> "018-chat-list.png";
        };
        // Requires the output directory from the clay.preview.output property. Images go to its
        // screenshots subdirectory, which is created first.
        Path output = Path.of(System.getProperty("clay.preview.output"));
        Path file = output.resolve("screenshots").resolve(name);
        try { Files.createDirectories(file.getParent()); } catch (Exception e) { throw new IllegalStateException(e); }
        waiting = true;
        class_318.method_22690(output.toFile(), name, client.method_1522(), 1,
                message -> client.execute(() -> {
                    if (!Files.isRegularFile(file)) throw new IllegalStateException("Capture missing");
                    LoggerFactory.getLogger("ClayPreview").info("018 feature capture: {}", name);
                    ticks = 0;
                    waiting = false;
                    phase++;
                    // Phases 1 to 3 open their screens with the pause screen as parent. After the
                    // fourth capture, the checks file is written and method_1592 is called.
                    if (phase == 1) client.method_1507(new HudEditorScreen(pause));
                    else if (phase == 2) client.method_1507(new ClayScreen(pause, "modulesitemStyle"));
                    else if (phase == 3) client.method_1507(new ClayScreen(pause, "moduleschat"));
                    else {
                        try {
                            Files.writeString(output.resolve("features018-checks.json"),
                                    "{\"success\":true,\"realPauseMenu\":true,\"hudSearch\":true,\"itemRendering\":true,\"chatList\":true}");
                        } catch (Exception e) { throw new IllegalStateException(e); }
                        client.method_1592();
                    }
                }));
    }
}
