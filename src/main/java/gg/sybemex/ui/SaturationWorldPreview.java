/*
 * Runs a scripted development session for the saturation module, guarded like the module world
 * preview. The first eligible call blanks account config, turns the HUD off, registers a swatch
 * HUD element and creates a world. prepare builds a floor with five coloured columns. Each phase
 * then waits 100 calls before one capture, in this order: saturation 0, 1 and 2; the module
 * disabled after method_36813(1280, 800); and saturation 0 after method_1521 completes. Before
 * phases 0, 2 and 4 the processor from method_62941 must be non-null, and in phase 4 it must
 * differ from the one held before the reload.
 */
package gg.sybemex.ui;

import gg.sybemex.SybeMex;
import gg.sybemex.modules.ColorSaturation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1157;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_442;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_7145;
import net.minecraft.class_7701;
import net.minecraft.class_7712;
import net.minecraft.class_7924;

import org.slf4j.LoggerFactory;

public final class SaturationWorldPreview {
  /**
   * started, scene, waiting, ticks and phase play the same roles as in the module world preview
   * and are shared with the capture callback.
   */
  private static boolean started;
  private static boolean scene;
  private static boolean waiting;
  private static int ticks;
  private static int phase;
  /**
   * Holds the processor looked up just before the reload, so phase 4 can compare by reference.
   */
  private static class_279 beforeReload;

  private SaturationWorldPreview() {}

  public static void tick(class_310 client) {
    // One guard checks all three conditions, so the first mismatch throws before any state
    // changes.
    if (!FabricLoader.getInstance().isDevelopmentEnvironment()
        || !System.getProperty("clay.preview", "").equals("worldsaturation")
        || !FabricLoader.getInstance()
            .getGameDir()
            .getFileName()
            .toString()
            .equals("modules016-world-run")) {
      throw new IllegalStateException("Isolated development fixture required");
    }
    if (!started && client.field_1755 instanceof class_442 && client.method_18506() == null) {
      started = true;
      client.field_1690.method_42503().method_41748(4);
      client.field_1690.method_42510().method_41748(5);
      client.field_1690.method_42474().method_41748(2);
      client.method_15993();
      client.field_1690.field_1837 = false;
      client.field_1690.field_1875 = class_1157.field_5653;
      var clay = SybeMex.instance();
      clay.config().apiUrl = "http://127.0.0.1:49999";
      clay.config().clientToken = "";
      clay.config().minecraftUuid = "";
      // The HUD flag is turned off, and an extra element is registered that calls method_25294
      // with a fixed rectangle and colour.
      clay.config().hudEnabled = false;
      HudElementRegistry.addLast(
          class_2960.method_60655("sybemex", "saturation_qa_swatch"),
          (context, counter) -> context.method_25294(12, 12, 36, 36, 0xFFD050A0));
      var info = new class_1940(
          "Clay saturation GPU QA",
          class_1934.field_9220,
          false,
          class_1267.field_5801,
          true,
          new class_1928(class_7701.field_40183),
          class_7712.field_40260);
      client.method_41735().method_41895(
          "clay-saturation-qa-" + System.currentTimeMillis(),
          info,
          class_5285.method_64223(),
          lookup -> ((class_7145)
                  lookup
                      .method_46762(class_7924.field_41250)
                      .method_46747(class_5317.field_25054)
                      .comp_349())
              .method_45546(),
          client.field_1755);
      return;
    }
    // Here waiting and a non-null method_18506 also return early, so ticks never advance during a
    // capture or while a reload is pending.
    if (client.field_1687 == null || client.field_1724 == null
        || client.method_1576() == null || client.method_18506() != null || waiting) {
      return;
    }
    if (!scene) {
      scene = true;
      prepare(client);
      return;
    }
    if (++ticks < 100) return;
    // Phases 1 and 3 skip the lookup. Phase 4 requires a new object, since reference equality with
    // beforeReload means the old processor survived.
    if (phase == 0 || phase == 2 || phase == 4) {
      var shader = client.method_62887().method_62941(
          ColorSaturation.EFFECT, Set.of(class_279.field_53104));
      if (shader == null) {
        throw new IllegalStateException("Saturation shader unavailable");
      }
      if (phase == 4 && shader == beforeReload) {
        throw new IllegalStateException("Shader reload retained stale processor");
      }
    }
    client.field_1705.method_1743().method_1808(false);
    // Indexed by phase. waiting stays true after the fifth capture, so this line never sees index
    // 5.
    var name =
        new String[] {
          "saturation-gray.png",
          "saturation-normal.png",
          "saturation-vivid.png",
          "saturation-disabled-resized.png",
          "saturation-gray-reloaded.png"
        }[phase];
    var output = Path.of(System.getProperty("clay.preview.output"));
    var file = output.resolve("screenshots").resolve(name);
    try {
      Files.createDirectories(file.getParent());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    // Set before the capture; the callback decides when to clear it.
    waiting = true;
    class_318.method_22690(
        output.toFile(),
        name,
        client.method_1522(),
        1,
        message ->
            client.execute(
                () -> {
                  if (!Files.isRegularFile(file)) {
                    throw new IllegalStateException("GPU screenshot missing");
                  }
                  LoggerFactory.getLogger("ClayPreview")
                      .info("Saturation world capture: {}", name);
                  ticks = 0;
                  // Each branch sets up the next phase. Phases 1 to 3 clear waiting at once, while
                  // phase 4 clears it only after the future from method_1521 completes, passed
                  // back through client.execute.
                  phase++;
                  var settings = SybeMex.instance().config().modules;
                  if (phase == 1) {
                    settings.saturation = 1;
                    waiting = false;
                  } else if (phase == 2) {
                    settings.saturation = 2;
                    waiting = false;
                  } else if (phase == 3) {
                    settings.colorSaturation = false;
                    client.method_22683().method_36813(1280, 800);
                    waiting = false;
                  } else if (phase == 4) {
                    settings.colorSaturation = true;
                    settings.saturation = 0;
                    // Captured after the settings are restored and before method_1521 is called,
                    // so it is the processor the phase-4 check must not see again.
                    beforeReload = client.method_62887().method_62941(
                        ColorSaturation.EFFECT, Set.of(class_279.field_53104));
                    client.method_1521().thenRun(
                        () -> client.execute(() -> waiting = false));
                  } else {
                    // This runs after the fifth capture; the JSON is constant, and waiting stays
                    // true, so later calls return at the guard.
                    try {
                      Files.writeString(
                          output.resolve("runtime-checks.json"),
                          """
                          {"success":true,"shaderLoaded":true,"resourceReload":true,\
                          "screenshots":5,"syntheticDevelopmentWorld":true}""");
                    } catch (Exception ex) {
                      throw new IllegalStateException(ex);
                    }
                    client.method_1592();
                  }
                }));
  }

  /**
   * Settings are set on the calling thread, and world edits are queued on the server.
   */
  private static void prepare(class_310 client) {
    var settings = SybeMex.instance().config().modules;
    settings.colorSaturation = true;
    settings.saturation = 0;
    client.method_1576().execute(
        () -> {
          var world = client.method_1576().method_30002();
          var colors = new class_2248[] {
            class_2246.field_10184, class_2246.field_10570,
            class_2246.field_10325, class_2246.field_10014,
            class_2246.field_10444
          };
          // The floor covers x -10 to 10 and z -6 to 12 at y 80.
          for (int x = -10; x <= 10; x++) {
            for (int z = -6; z <= 12; z++) {
              world.method_8501(new class_2338(x, 80, z), class_2246.field_10340.method_9564());
            }
          }
          // Column i stands at x = i*2-4, which gives x -4, -2, 0, 2 and 4, each four blocks tall
          // at z 2.
          for (int i = 0; i < colors.length; i++) {
            for (int y = 81; y <= 84; y++) {
              world.method_8501(new class_2338(i * 2 - 4, y, 2), colors[i].method_9564());
            }
          }
          var commands = client.method_1576().method_3734();
          var source = client.method_1576().method_3739();
          commands.method_44252(source, "time set noon");
          commands.method_44252(source, "weather clear");
          // Players land at z 10.5 with yaw 180 and pitch 5, facing toward lower z where the
          // columns stand.
          commands.method_44252(source, "tp @a 0.5 81 10.5 180 5");
        });
  }
}
