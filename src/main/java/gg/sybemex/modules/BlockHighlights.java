package gg.sybemex.modules;

import gg.sybemex.config.ClayConfig;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_12249;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_7923;

/**
 * Applies the block and focus highlighters: blocks of the highlighted types within blockRange
 * that touch air, and the block under the crosshair, each drawn with its HighlightStyle.
 */
final class BlockHighlights {
    record Box(class_2338 pos, ModuleSettings.HighlightStyle style) {}
    private List<Box> found = List.of();
    private int wait;

    void register(ClayConfig config) {
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(context -> draw(context.matrices(), context.consumers(), boxes(class_310.method_1551(), config.modules)));
    }

    /** Rescans the surroundings every ten ticks. */
    void tick(class_310 client, ModuleSettings m) {
        if (!m.blockHighlighter || client.field_1687 == null || client.field_1724 == null || m.highlightedBlocks.isEmpty()) { found = List.of(); wait = 0; return; }
        if (wait-- > 0) return;
        wait = 9;
        Map<class_2248, ModuleSettings.HighlightStyle> types = new IdentityHashMap<>();
        m.highlightedBlocks.forEach((id, style) -> { var key = class_2960.method_60654(id); if (class_7923.field_41175.method_10250(key)) types.put(class_7923.field_41175.method_63535(key), style); });
        class_638 world = client.field_1687; class_2338 at = client.field_1724.method_24515(); int r = m.blockRange;
        List<Box> boxes = new ArrayList<>();
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            if (x * x + y * y + z * z > r * r || boxes.size() >= 4096) continue;
            class_2338 pos = new class_2338(at.method_10263() + x, at.method_10264() + y, at.method_10260() + z);
            var style = types.get(world.method_8320(pos).method_26204());
            if (style != null && exposed(world, pos)) boxes.add(new Box(pos, style));
        }
        found = boxes;
    }

    private static boolean exposed(class_638 world, class_2338 p) {
        int x = p.method_10263(), y = p.method_10264(), z = p.method_10260();
        return world.method_8320(new class_2338(x + 1, y, z)).method_26215() || world.method_8320(new class_2338(x - 1, y, z)).method_26215()
            || world.method_8320(new class_2338(x, y + 1, z)).method_26215() || world.method_8320(new class_2338(x, y - 1, z)).method_26215()
            || world.method_8320(new class_2338(x, y, z + 1)).method_26215() || world.method_8320(new class_2338(x, y, z - 1)).method_26215();
    }

    /** What is drawn this frame: the scanned blocks, then the focused block with focusStyle. */
    List<Box> boxes(class_310 client, ModuleSettings m) {
        List<Box> boxes = new ArrayList<>(m.blockHighlighter ? found : List.of());
        if (m.focusHighlighter && client.field_1687 != null && client.field_1765 instanceof class_3965 hit && !client.field_1687.method_8320(hit.method_17777()).method_26215())
            boxes.add(new Box(hit.method_17777(), m.focusStyle));
        return boxes;
    }

    private static void draw(class_4587 matrices, class_4597 consumers, List<Box> boxes) {
        if (boxes.isEmpty()) return;
        var camera = class_310.method_1551().field_1773.method_19418().method_71156();
        var entry = matrices.method_23760();
        for (Box box : boxes) {
            var s = box.style();
            float x = (float) (box.pos().method_10263() - camera.field_1352), y = (float) (box.pos().method_10264() - camera.field_1351), z = (float) (box.pos().method_10260() - camera.field_1350);
            if (s.overlay) {
                class_4588 quads = consumers.method_73477(class_12249.method_76023()); int color = (int) (s.opacity * 255) << 24 | s.overlayColor & 0xFFFFFF;
                float[][] faces = {{0,0,0, 1,0,0, 1,0,1, 0,0,1}, {0,1,0, 0,1,1, 1,1,1, 1,1,0}, {0,0,0, 0,1,0, 1,1,0, 1,0,0}, {0,0,1, 1,0,1, 1,1,1, 0,1,1}, {0,0,0, 0,0,1, 0,1,1, 0,1,0}, {1,0,0, 1,1,0, 1,1,1, 1,0,1}};
                for (float[] f : faces) for (int i = 0; i < 12; i += 3) quads.method_56824(entry, x + f[i], y + f[i + 1], z + f[i + 2]).method_39415(color);
            }
            if (s.outline) {
                class_4588 lines = consumers.method_73477(class_12249.method_76015());
                float o = 0.002F, a = -o, b = 1 + o;
                float[][] edges = {{a,a,a, b,a,a}, {a,a,a, a,b,a}, {a,a,a, a,a,b}, {b,b,b, a,b,b}, {b,b,b, b,a,b}, {b,b,b, b,b,a},
                    {b,a,a, b,b,a}, {b,a,a, b,a,b}, {a,b,a, b,b,a}, {a,b,a, a,b,b}, {a,a,b, b,a,b}, {a,a,b, a,b,b}};
                for (float[] e : edges) {
                    float nx = e[3] - e[0], ny = e[4] - e[1], nz = e[5] - e[2];
                    lines.method_56824(entry, x + e[0], y + e[1], z + e[2]).method_39415(s.outlineColor).method_60831(entry, nx, ny, nz).method_75298((float) s.lineWidth);
                    lines.method_56824(entry, x + e[3], y + e[4], z + e[5]).method_39415(s.outlineColor).method_60831(entry, nx, ny, nz).method_75298((float) s.lineWidth);
                }
            }
        }
    }
}
