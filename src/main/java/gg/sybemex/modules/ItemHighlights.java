/*
 * Picks the highlight style for an item stack, or null when the stack gets no highlight. `style`
 * first checks for a style that `preview` has put on the current thread; only when none is present
 * does it read the live module settings. `preview` sets that per-thread style while it runs the
 * given drawing code.
 */
package gg.sybemex.modules;

import gg.sybemex.SybeMex;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

public final class ItemHighlights {
    private static final ThreadLocal<ModuleSettings.ItemHighlightStyle> PREVIEW = new ThreadLocal<>();
    private ItemHighlights() {}

    public static ModuleSettings.ItemHighlightStyle style(class_1799 stack) {
        if (stack.method_7960()) return null;
        ModuleSettings.ItemHighlightStyle preview = PREVIEW.get();
        // A preview style set on this thread overrides the config, even for items not in the
        // highlighted list; a disabled preview style yields null rather than falling back to the
        // settings.
        if (preview != null) return preview.enabled ? preview : null;
        SybeMex clay = SybeMex.instance();
        if (clay == null || clay.modules() == null) return null;
        ModuleSettings settings = clay.config().modules;
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        return settings.highlights(id) ? settings.itemStyle(id) : null;
    }

    public static void preview(ModuleSettings.ItemHighlightStyle style, Runnable draw) {
        ModuleSettings.ItemHighlightStyle previous = PREVIEW.get();
        PREVIEW.set(style);
        try {
            draw.run();
        } finally {
            // The earlier value is put back even if `draw` throws, so nested `preview` calls
            // unwind to the outer style.
            if (previous == null) PREVIEW.remove();
            else PREVIEW.set(previous);
        }
    }
}
