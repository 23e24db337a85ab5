/*
 * Runs a development-only scripted session that advances one step per call to tick. It throws
 * unless the development flag, the preview property and the game directory name all match. The
 * first eligible call tunes options, blanks account config and creates a new world. Once the world
 * exists, prepare builds the scene and sets the module config. After that each phase waits 100
 * calls, runs its checks and starts a capture, and the capture callback advances phase and moves
 * the player with move. The static flags are the only state shared between calls and callbacks,
 * and waiting holds further steps back until a callback clears it.
 */
package gg.sybemex.ui;

import gg.sybemex.SybeMex;
import gg.sybemex.modules.ModuleSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1157;
import net.minecraft.class_1267;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_7145;
import net.minecraft.class_757;
import net.minecraft.class_758;
import net.minecraft.class_7701;
import net.minecraft.class_7712;
import net.minecraft.class_7924;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

public final class ModuleWorldPreview {
  /**
   * Set when world creation is requested, so the creation branch runs a single time per run.
   */
  private static boolean started;
  /**
   * Set once prepare has been queued and never reset, so the scene is built only once.
   */
  private static boolean scene;
  /**
   * True from the start of a capture until its callback finishes; it keeps ticks from advancing
   * and stops a second capture.
   */
  private static boolean waiting;
  /**
   * Makes checkRuntime run only before the first capture.
   */
  private static boolean checks;
  /**
   * Calls counted since the last phase change; a capture starts when it reaches 100.
   */
  private static int ticks;
  /**
   * Phase 0 is highlights and HUD, 1 water, 2 lava and 3 the HUD editor; only the capture callback
   * increments it.
   */
  private static int phase;

  private ModuleWorldPreview() {}

  public static void tick(class_310 client) {
    // The guards run on every call and throw, so nothing below runs under a launch that does not
    // match.
    if (!FabricLoader.getInstance().isDevelopmentEnvironment()
        || !System.getProperty("clay.preview", "").equals("worldmodules")) {
      throw new IllegalStateException("Development fixture only");
    }
    if (!FabricLoader.getInstance()
        .getGameDir()
        .getFileName()
        .toString()
        .equals("modules015-world-run")) {
      throw new IllegalStateException("Isolated QA directory required");
    }
    // World creation starts only while the current screen is a class_442 and method_18506 returns
    // null. The method then returns, so loading proceeds over the calls that follow.
    if (!started && client.field_1755 instanceof class_442 && client.method_18506() == null) {
      started = true;
      // Fixed option values are set before the world exists, so every capture shares the same
      // settings.
      client.field_1690.method_42503().method_41748(4);
      client.field_1690.method_42510().method_41748(5);
      client.field_1690.method_42474().method_41748(2);
      client.method_15993();
      client.field_1690.field_1837 = false;
      client.field_1690.field_1875 = class_1157.field_5653;
      var clay = SybeMex.instance();
      // Account-related config is pointed at a local endpoint and blanked, so no stored token or
      // UUID carries into the run.
      clay.config().apiUrl = "http://127.0.0.1:49999";
      clay.config().clientToken = "";
      clay.config().minecraftUuid = "";
      var info =
          new class_1940(
              "Clay module rendering QA",
              class_1934.field_9220,
              false,
              class_1267.field_5801,
              true,
              new class_1928(class_7701.field_40183),
              class_7712.field_40260);
      // Appending the current millis gives each run a distinct save name; the lambda picks the
      // generator by looking up class_5317.field_25054 in the registry.
      client
          .method_41735()
          .method_41895(
              "clay-module-qa-" + System.currentTimeMillis(),
              info,
              class_5285.method_64223(),
              lookup ->
                  ((class_7145)
                          lookup
                              .method_46762(class_7924.field_41250)
                              .method_46747(class_5317.field_25054)
                              .comp_349())
                      .method_45546(),
              client.field_1755);
      return;
    }
    // Until world, player and server are all non-null, calls do nothing, which covers the loading
    // period.
    if (client.field_1687 == null
        || client.field_1724 == null
        || client.method_1576() == null) {
      return;
    }
    // Building the scene uses up one call and returns, so the 100-call wait starts on the next
    // call.
    if (!scene) {
      scene = true;
      prepare(client);
      return;
    }
    // In phase 3, the editor's own checks run once, twenty calls after the editor was opened and
    // well before that phase's capture at 100.
    if (phase == 3
        && ticks == 20
        && client.field_1755 instanceof HudEditorScreen editor) {
      editor.runSimplePreviewChecks();
    }
    // During a capture the short-circuit stops ticks from growing. Otherwise, after a reset to 0,
    // the 100th call gets past this line.
    if (waiting || ++ticks < 100) {
      return;
    }
    // These checks run once, in phase 0, before the first capture.
    if (!checks) {
      checks = true;
      checkRuntime(client);
    }
    // Fog checks run only in the two phases where move has put the player inside a fluid pool.
    if (phase == 1 || phase == 2) {
      checkFluid(client);
    }
    client.field_1705.method_1743().method_1808(false);
    // Any phase above 2 maps to the editor name; the callback finishes after phase 3, so only four
    // files are written.
    var name =
        switch (phase) {
          case 0 -> "world-highlights-hud.png";
          case 1 -> "world-clear-water.png";
          case 2 -> "world-clear-lava-lowfire.png";
          default -> "world-hud-editor.png";
        };
    // The output root comes from a system property; if it is unset, Path.of receives null and
    // throws.
    var output = Path.of(System.getProperty("clay.preview.output"));
    var file = output.resolve("screenshots").resolve(name);
    try {
      // The callback expects the file under output/screenshots, so that folder is created before
      // the capture, and a failure ends the run.
      Files.createDirectories(file.getParent());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    // Set before the capture starts, so the calls that follow return at the guard until the
    // callback clears it.
    waiting = true;
    // The callback hands its work to client.execute, so the file check and phase change run
    // through the client rather than on whatever thread calls back.
    class_318.method_22690(
        output.toFile(),
        name,
        client.method_1522(),
        1,
        message ->
            client.execute(
                () -> {
                  // A missing file ends the run instead of moving on.
                  if (!Files.isRegularFile(file)) {
                    throw new IllegalStateException("World capture missing");
                  }
                  LoggerFactory.getLogger("ClayPreview").info("Module world screenshot: {}", name);
                  // ticks and waiting are cleared and phase advances. Phase 1 then sends the
                  // player to a water pool at x 24, phase 2 to a lava pool at x 48, and phase 3
                  // back to x 0 with the editor open.
                  ticks = 0;
                  waiting = false;
                  phase++;
                  if (phase == 1) {
                    move(client, 24, "minecraft:water");
                  } else if (phase == 2) {
                    move(client, 48, "minecraft:lava");
                  } else if (phase == 3) {
                    move(client, 0, null);
                    client.method_1507(new HudEditorScreen(null));
                  } else {
                    // This runs after the fourth capture. The JSON values are constants, and
                    // reaching this point means every check above returned without throwing.
                    try {
                      Files.writeString(
                          output.resolve("world-checks.json"),
                          """
                          {"success":true,"particles":true,"hurtCamera":true,"waterFog":true,\
                          "lavaFog":true,"screenshots":4,"syntheticDevelopmentWorld":true}""");
                    } catch (Exception ex) {
                      throw new IllegalStateException(ex);
                    }
                    client.method_1592();
                  }
                }));
  }

  /**
   * Module and HUD config are set on the calling thread. World edits and commands are queued
   * through the server's execute, so they run later on the server side.
   */
  private static void prepare(class_310 client) {
    var clay = SybeMex.instance();
    var settings = clay.config().modules;
    settings.blockHighlighter = true;
    settings.blockRange = 16;
    settings.focusHighlighter = true;
    settings.lowFire = true;
    settings.noHurtCam = true;
    settings.clearFluids = true;
    var diamond = new ModuleSettings.HighlightStyle();
    diamond.outline = true;
    diamond.overlay = true;
    diamond.overlayColor = 0xFF81BDDF;
    // The block id gets its own highlight style; put replaces any style already stored for that
    // id.
    settings.highlightedBlocks.put("minecraft:diamond_block", diamond);
    settings.focusStyle.outlineColor = 0xFFE69BA9;
    settings.focusStyle.overlayColor = 0xFFE69BA9;
    settings.focusStyle.overlay = true;
    settings.focusStyle.opacity = .35;
    // Every HUD element is switched off first, so only the eight listed below show up.
    clay.config().hud.values().forEach(h -> h.enabled = false);
    // These are parallel arrays: index i pairs an id with fractional coordinates, so keystrokes
    // sits at x .78, y .63. If an id is missing from the map, get returns null and the loop
    // throws.
    var ids = new String[] {"fps", "cps", "coordinates", "effects", "armor", "equipment", "durability", "keystrokes"};
    var xs = new double[] {.03, .23, .45, .75, .03, .30, .53, .78};
    var ys = new double[] {.05, .05, .05, .05, .78, .78, .78, .63};
    for (int i = 0; i < ids.length; i++) {
      var h = clay.config().hud.get(ids[i]);
      h.enabled = true;
      h.outline = false;
      h.x = xs[i];
      h.y = ys[i];
      h.alignment = "LEFT";
      h.scale = 1;
      h.padding = 6;
      h.style = "MODERN";
    }
    client
        .method_1576()
        .execute(
            () -> {
              var world = client.method_1576().method_30002();
              // The floor at y 80 covers x -10 to 58 and z -6 to 12. That holds the spawn at z 8.5
              // and both of move's 7-wide pools, x 21 to 27 and x 45 to 51.
              for (int x = -10; x <= 58; x++) {
                for (int z = -6; z <= 12; z++) {
                  world.method_8501(
                      new class_2338(x, 80, z), class_2246.field_10340.method_9564());
                }
              }
              world.method_8501(new class_2338(-3, 81, 1), class_2246.field_10201.method_9564());
              world.method_8501(new class_2338(3, 81, 1), class_2246.field_10201.method_9564());
              world.method_8501(new class_2338(0, 81, 4), class_2246.field_10205.method_9564());
              // Every player the server lists gets the same fixed stacks, so each capture shows
              // identical gear.
              for (var player : client.method_1576().method_3760().method_14571()) {
                player.method_5673(
                    class_1304.field_6169, new class_1799(class_1802.field_8805));
                player.method_5673(
                    class_1304.field_6174, new class_1799(class_1802.field_8058));
                player.method_5673(
                    class_1304.field_6172, new class_1799(class_1802.field_8348));
                player.method_5673(
                    class_1304.field_6166, new class_1799(class_1802.field_8285));
                player.method_31548().method_5447(0, new class_1799(class_1802.field_8377));
                player.method_5673(
                    class_1304.field_6171, new class_1799(class_1802.field_8255));
                player.field_7512.method_7623();
              }
              // A 3 by 3 wall of blocks at z 4 stands beside the block placed at (0, 81, 4).
              for (int y = 81; y <= 83; y++) {
                for (int x = 2; x <= 4; x++) {
                  world.method_8501(new class_2338(x, y, 4), class_2246.field_10340.method_9564());
                }
              }
              // The commands run with the server's command source. The teleport puts every player
              // just above the floor at x 0.5, z 8.5, with yaw 180 and pitch 14, facing toward
              // lower z.
              client
                  .method_1576()
                  .method_3734()
                  .method_44252(client.method_1576().method_3739(), "time set noon");
              client
                  .method_1576()
                  .method_3734()
                  .method_44252(
                      client.method_1576().method_3739(), "tp @a 0.5 81 8.5 180 14");
            });
  }

  /**
   * When fluid is non-null, a 7 by 7 by 5 box centred on x and z 0 (y 81 to 85) is filled, and
   * then everyone is teleported into it at y 82. A name ending in water selects the first block
   * state and anything else the second, so x 24 fills x 21 to 27. With null it only teleports.
   */
  private static void move(class_310 client, int x, String fluid) {
    client
        .method_1576()
        .execute(
            () -> {
              var server = client.method_1576();
              var world = server.method_30002();
              if (fluid != null) {
                var state =
                    fluid.endsWith("water")
                        ? class_2246.field_10382.method_9564()
                        : class_2246.field_10164.method_9564();
                for (int dx = -3; dx <= 3; dx++) {
                  for (int z = -3; z <= 3; z++) {
                    for (int y = 81; y <= 85; y++) {
                      world.method_8501(new class_2338(x + dx, y, z), state);
                    }
                  }
                }
              }
              server
                  .method_3734()
                  .method_44252(
                      server.method_3739(), "tp @a " + (x + .5) + " 82 0.5 180 10");
            });
  }

  /**
   * Each method_3056 spawn at (0, 83, 0) must return null when the module suppresses the particle.
   * The hidden type must fail, the allowed type must succeed, and with disableAllParticles set
   * even the allowed type must fail.
   */
  private static void checkRuntime(class_310 client) {
    try {
      var settings = SybeMex.instance().config().modules;
      settings.particles = true;
      settings.hiddenParticles.add("minecraft:flame");
      settings.disableAllParticles = false;
      if (client.field_1713.method_3056(class_2398.field_11240, 0, 83, 0, 0, 0, 0) != null) {
        throw new IllegalStateException("Hidden particle spawned");
      }
      if (client.field_1713.method_3056(class_2398.field_11201, 0, 83, 0, 0, 0, 0) == null) {
        throw new IllegalStateException("Allowed particle missing");
      }
      settings.disableAllParticles = true;
      if (client.field_1713.method_3056(class_2398.field_11201, 0, 83, 0, 0, 0, 0) != null) {
        throw new IllegalStateException("All-particle suppression failed");
      }
      settings.disableAllParticles = false;

      // Invoke the hurt-camera tilt directly and compare the resulting matrix with identity.
      var m = class_757.class.getDeclaredMethod("tiltViewWhenHurt", class_4587.class, float.class);
      m.setAccessible(true);
      // The two player fields are saved here and restored after the probe.
      int hurt = client.field_1724.field_6235;
      int max = client.field_1724.field_6254;
      // Fixed nonzero values are forced in so both probes see the same player state.
      client.field_1724.field_6235 = 5;
      client.field_1724.field_6254 = 10;
      settings.noHurtCam = true;
      var neutral = new class_4587();
      m.invoke(client.field_1773, neutral, 0F);
      // With noHurtCam on, the matrix must match identity within 0.00001; with it off, it must
      // differ.
      if (!neutral.method_23760().method_23761().equals(new Matrix4f(), .00001F)) {
        throw new IllegalStateException("Hurt camera still moved");
      }
      settings.noHurtCam = false;
      var vanilla = new class_4587();
      m.invoke(client.field_1773, vanilla, 0F);
      if (vanilla.method_23760().method_23761().equals(new Matrix4f(), .00001F)) {
        throw new IllegalStateException("Vanilla hurt camera did not resume");
      }
      // noHurtCam goes back to true, the value prepare set.
      settings.noHurtCam = true;
      client.field_1724.field_6235 = hurt;
      client.field_1724.field_6254 = max;
      LoggerFactory.getLogger("ClayPreview").info("Particle and hurt-camera world checks passed.");
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void checkFluid(class_310 client) {
    try {
      // Phase 1 expects the enum name WATER and phase 2 expects LAVA.
      var expected = phase == 1 ? "WATER" : "LAVA";
      if (!client.field_1773.method_19418().method_19334().name().equals(expected)) {
        throw new IllegalStateException("Camera is not in expected fluid");
      }
      // Private fields are read by name; a missing field is wrapped and ends the run.
      var field = class_757.class.getDeclaredField("fogRenderer");
      field.setAccessible(true);
      var fog = (class_758) field.get(client.field_1773);
      var emptyField = class_758.class.getDeclaredField("emptyBuffer");
      emptyField.setAccessible(true);
      var empty = emptyField.get(fog);
      var settings = SybeMex.instance().config().modules;
      settings.clearFluids = false;
      // The comparison is by reference: vanilla fog must return some other buffer, and clearFluids
      // must return exactly the stored empty buffer object.
      if (fog.method_71109(class_758.class_4596.field_60102).buffer() == empty) {
        throw new IllegalStateException("Vanilla fluid fog missing");
      }
      settings.clearFluids = true;
      if (fog.method_71109(class_758.class_4596.field_60102).buffer() != empty) {
        throw new IllegalStateException("Fluid fog not cleared");
      }
      LoggerFactory.getLogger("ClayPreview")
          .info("Clear {} fog-buffer check passed.", expected);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
