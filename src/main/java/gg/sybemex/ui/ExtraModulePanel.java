/*
 * Builds and draws the settings views for particles, the block highlighter, its block picker and
 * the per-type or focus highlight style, all selected by a view name. The host calls init(view,
 * add) to create widgets and render(view, context) to draw text and previews. The panel asks the
 * host to rebuild widgets or switch views through the rebuild and open callbacks. Highlighted
 * blocks are a map from block id to HighlightStyle in the module settings. editingBlock picks
 * which entry the blockStyle view edits, and page picks which four entries the list shows. Each
 * change is written into the live config and persisted with saveConfig.
 */
package gg.sybemex.ui;

import gg.sybemex.SybeMex;
import gg.sybemex.modules.ModuleSettings;
import gg.sybemex.ui.components.ClayButton;
import gg.sybemex.ui.components.ClaySlider;
import gg.sybemex.ui.components.ClayTextField;
import gg.sybemex.ui.components.ClayTheme;
import gg.sybemex.ui.components.ClayToggle;
import gg.sybemex.ui.components.ParticlePicker;
import gg.sybemex.ui.components.RegistryPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

public final class ExtraModulePanel {
    /**
     * rebuild re-creates the current view's widgets, and open switches to another named view. bind
     * receives the widget sink and the view name after the enable toggle has been added.
     */
    private final Runnable rebuild; private final Consumer<String> open; private final BiConsumer<Consumer<class_339>, String> bind;
    private final class_310 client = class_310.method_1551(); private final RegistryPicker blockPicker; private final ParticlePicker particlePicker;
    /**
     * editingBlock is set by the Anpassen button before blockStyle opens; message holds the last
     * addBlock refusal for the list view.
     */
    private String editingBlock = ""; private String message = "";
    private int page;
    /**
     * Palette cycled by the "Farbe wechseln" button; every entry is fully opaque, like colors
     * entered through the hex field.
     */
    private static final int[] COLORS = {0xFF9CBCE0, 0xFFE9C871, 0xFFB69DE0, 0xFFE69BA9, 0xFFB2C5C9, 0xFFF0F1F6};
    public ExtraModulePanel(Runnable rebuild, Consumer<String> open, BiConsumer<Consumer<class_339>, String> bind) {
        this.rebuild = rebuild; this.open = open; this.bind = bind;
        particlePicker = new ParticlePicker(this::settings, this::save);
        // The picker offers every registered block except those whose default state answers true
        // to method_26215. Toggling an id removes it if present, or otherwise adds it with a
        // default style. Adding works only while fewer than 128 types are listed, so picks beyond
        // the cap are ignored without a message. Closing the picker returns to the
        // blockHighlighter view.
        blockPicker = new RegistryPicker("Blockauswahl", "Blöcke suchen …", "Farben und Effekte unter Anpassen.",
            () -> class_7923.field_41175.method_10220().filter(block -> !block.method_9564().method_26215()).map(this::blockChoice).toList(),
            () -> settings().highlightedBlocks.keySet(), id -> { if (settings().highlightedBlocks.containsKey(id)) settings().highlightedBlocks.remove(id); else if (settings().highlightedBlocks.size() < 128) settings().highlightedBlocks.put(id, new ModuleSettings.HighlightStyle()); },
            this::save, () -> open.accept("blockHighlighter"));
    }
    private SybeMex clay() { return SybeMex.instance(); }
    /**
     * Settings are fetched fresh on each call rather than cached, so the lambdas act on whatever
     * config object is current.
     */
    private ModuleSettings settings() { return clay().config().modules; }
    private void save() { clay().saveConfig(); }

    public void init(String view, Consumer<class_339> add) {
        // The style and picker views get no enable toggle; every other view gets one, followed by
        // the bind hook.
        if (!view.equals("blockStyle") && !view.equals("blockPicker")) {
            String title = view.equals("particles") ? "Particles" : view.equals("blockHighlighter") ? "Block Highlighter" : "Focus Highlighter";
            add.accept(new ClayToggle(title, 620, 146, 274, 30, () -> clay().modules().enabled(view), () -> { clay().modules().toggle(view); save(); }));
            bind.accept(add, view);
        }
        switch (view) {
            case "particles" -> particlePicker.init(add);
            case "blockHighlighter" -> blocks(add); case "blockPicker" -> blockPicker.init(add);
            // Covers focusHighlighter and blockStyle. For blockStyle, an editingBlock that is no
            // longer in the map yields null, and style() then adds nothing.
            default -> style(add, view.equals("focusHighlighter") ? settings().focusStyle : settings().highlightedBlocks.get(editingBlock));
        }
    }
    /** Preview hook: prefills the particle search. */
    public void previewParticleSearch(String query) { particlePicker.previewSearch(query); }
    /** Preview hook: runs the particle asset checks. */
    public void checkParticleAssets() { particlePicker.runAssetChecks(); }
    private void pagination(Consumer<class_339> add, int pages) {
        // floorMod wraps backward from the first page: with 3 pages, page 0 goes to 2. Forward
        // uses a plain modulo, so page 2 goes to 0.
        add.accept(new ClayButton("‹", 214, 492, 34, 28, () -> { page = Math.floorMod(page - 1, pages); rebuild.run(); }));
        add.accept(new ClayButton("›", 860, 492, 34, 28, () -> { page = (page + 1) % pages; rebuild.run(); }));
    }
    private void blocks(Consumer<class_339> add) {
        add.accept(new ClayButton("Blöcke auswählen", 214, 200, 548, 30, () -> { message = ""; open.accept("blockPicker"); }).glyph(ClayTheme.Glyph.GRID));
        // Adds the block under the crosshair when the current hit result is a block hit.
        ClayButton focus = new ClayButton("Fokusblock", 774, 200, 120, 30, () -> { if (client.field_1687 != null && client.field_1765 instanceof class_3965 hit) addBlock(class_7923.field_41175.method_10221(client.field_1687.method_8320(hit.method_17777()).method_26204()).toString()); });
        // The button is enabled only if a world exists and a block is targeted when the widgets
        // are built; it stays that way until the next rebuild.
        focus.field_22763 = client.field_1687 != null && client.field_1765 instanceof class_3965; add.accept(focus);
        // Maps the 8 to 32 block range onto the slider's 0 to 1. A range of 20 shows as 0.5, and
        // 0.5 sets 8 + round(12) = 20.
        add.accept(new ClaySlider("Umgebung (8 bis 32 Blöcke)", 214, 246, 680, 32, () -> (settings().blockRange - 8) / 24.0, value -> { settings().blockRange = 8 + (int) Math.round(value * 24); save(); }));
        // Shows four rows per page with at least one page, and clamps the page after removals. For
        // example, 9 entries give (9 + 3) / 4 = 3 pages, so a stale page 5 drops to 2.
        List<String> entries = new ArrayList<>(settings().highlightedBlocks.keySet()); int pages = Math.max(1, (entries.size() + 3) / 4); page = Math.clamp(page, 0, pages - 1);
        for (int row = 0; row < 4; row++) {
            // Rows follow the map's key order, the same order render uses for its entry list, so
            // the buttons line up with the drawn names.
            int index = page * 4 + row; if (index >= entries.size()) break; String id = entries.get(index); int y = 292 + row * 44;
            add.accept(new ClayButton("Anpassen", 674, y, 108, 30, () -> { editingBlock = id; open.accept("blockStyle"); }));
            // Removal rebuilds at once, and the clamp above then moves off a page that has become
            // empty.
            add.accept(new ClayButton("Entfernen", 794, y, 100, 30, () -> { settings().highlightedBlocks.remove(id); save(); rebuild.run(); }).tone(ClayButton.Tone.DANGER));
        }
        pagination(add, pages);
    }
    private void addBlock(String value) {
        // Rejects ids that normalizeId returns null for, ids that are not in the block registry,
        // and blocks whose default state answers true to method_26215.
        String id = ModuleSettings.normalizeId(value); if (id == null || !class_7923.field_41175.method_10250(class_2960.method_60654(id)) || class_7923.field_41175.method_63535(class_2960.method_60654(id)).method_9564().method_26215()) { message = "Diesen Block gibt es nicht."; return; }
        if (settings().highlightedBlocks.containsKey(id)) { message = "Dieser Block ist schon in deiner Liste."; return; }
        if (settings().highlightedBlocks.size() >= 128) { message = "Bis zu 128 Blocktypen sind möglich."; return; }
        // Jumps to the page that holds the last index: the fifth entry gives (5 - 1) / 4 = page 1.
        settings().highlightedBlocks.put(id, new ModuleSettings.HighlightStyle()); page = (settings().highlightedBlocks.size() - 1) / 4; message = ""; save(); rebuild.run();
    }
    private RegistryPicker.Choice blockChoice(class_2248 block) {
        String id = class_7923.field_41175.method_10221(block).toString(); String name = block.method_9518().getString();
        // Blocks whose item is field_8162 need another icon. field_10382 and field_10164 get their
        // own substitutes, and every other such block gets field_8077.
        var item = block.method_8389(); if (item == class_1802.field_8162) item = block == class_2246.field_10382 ? class_1802.field_8705 : block == class_2246.field_10164 ? class_1802.field_8187 : class_1802.field_8077;
        return new RegistryPicker.Choice(id, name, new class_1799(item));
    }
    private void style(Consumer<class_339> add, ModuleSettings.HighlightStyle style) {
        // Null when blockStyle refers to an id that has been removed.
        if (style == null) return;
        add.accept(new ClayToggle("Outline", 214, 216, 332, 38, () -> style.outline, () -> { style.outline = !style.outline; save(); }));
        add.accept(new ClayToggle("Overlay", 562, 216, 332, 38, () -> style.overlay, () -> { style.overlay = !style.overlay; save(); }));
        colorField(add, 214, 288, () -> style.outlineColor, value -> style.outlineColor = value); colorField(add, 562, 288, () -> style.overlayColor, value -> style.overlayColor = value);
        // Line width spans 1 to 4, so a width of 2.5 shows as 0.5 on the slider.
        add.accept(new ClaySlider("Linienstärke", 214, 342, 332, 38, () -> (style.lineWidth - 1) / 3, value -> { style.lineWidth = 1 + value * 3; save(); }));
        // Opacity spans 0.02 to 0.70, so 0.36 shows as 0.5.
        add.accept(new ClaySlider("Overlay-Deckkraft", 562, 342, 332, 38, () -> (style.opacity - 0.02) / 0.68, value -> { style.opacity = 0.02 + value * 0.68; save(); }));
    }
    private void colorField(Consumer<class_339> add, int x, int y, IntSupplier current, IntConsumer set) {
        // The field holds at most seven characters, "#" plus six hex digits. It starts with the
        // color's RGB in lower case, without alpha.
        var field = new ClayTextField(client.field_1772, x + 10, y, 140, 22, class_2561.method_43470("#RRGGBB")); field.method_1880(7); field.method_1852(String.format("#%06x", current.getAsInt() & 0xFFFFFF));
        // Only a complete #RRGGBB is applied; partial input while typing is ignored. Alpha is
        // forced to opaque, so "#ff8800" stores 0xFFFF8800.
        field.method_1863(value -> { if (value.matches("#[0-9a-fA-F]{6}")) { set.accept(0xFF000000 | Integer.parseInt(value.substring(1), 16)); save(); } });
        // Finds the current color in the palette and moves to the next one, wrapping at the end; a
        // color not in the palette starts at the first entry. The button sets only the field text,
        // not the style directly.
        add.accept(field); add.accept(new ClayButton("Farbe wechseln", x + 176, y - 7, 156, 30, () -> { int index = 0; for (int i = 0; i < COLORS.length; i++) if (COLORS[i] == current.getAsInt()) index = (i + 1) % COLORS.length; field.method_1852(String.format("#%06x", COLORS[index] & 0xFFFFFF)); }));
    }
    public void render(String view, class_332 context) {
        if (view.equals("particles")) particlePicker.render(context);
        else if (view.equals("blockPicker")) blockPicker.render(context);
        else if (view.equals("blockHighlighter")) {
            ClayTheme.text(context, "Sichtbare Blockoberflächen in deiner Umgebung. Jeder Typ mit eigenem Look.", 226, 185, ClayTheme.MUTED);
            List<Map.Entry<String, ModuleSettings.HighlightStyle>> entries = new ArrayList<>(settings().highlightedBlocks.entrySet());
            // Draws the same four-row slice as blocks(). Each row shows the block's item icon, its
            // name, and a summary of enabled effects with the id.
            for (int row = 0; row < 4; row++) { int index = page * 4 + row; if (index >= entries.size()) break; var entry = entries.get(index); int y = 292 + row * 44; class_2248 block = class_7923.field_41175.method_63535(class_2960.method_60654(entry.getKey())); context.method_51427(new class_1799(block), 222, y + 4);
                ClayTheme.trim(context, block.method_9518().getString(), 250, y + 2, 400, ClayTheme.TEXT); ClayTheme.trim(context, (entry.getValue().outline ? "Outline" : "") + (entry.getValue().overlay ? " · Overlay" : "") + " · " + entry.getKey(), 250, y + 17, 400, ClayTheme.SUBTLE); }
            if (entries.isEmpty()) ClayTheme.text(context, "Füge einen Blocktyp hinzu. Outline und Overlay stellst du pro Typ ein.", 226, 312, ClayTheme.MUTED);
            // The page number is shown 1-based, after the current range.
            ClayTheme.text(context, "Bereich: " + settings().blockRange + " Blöcke · Seite " + (page + 1), 436, 502, ClayTheme.MUTED); ClayTheme.trim(context, message, 226, 468, 660, ClayTheme.ACCENT); return;
        }
        else {
            // Draws the style preview, or nothing when the edited block has been removed.
            var style = view.equals("focusHighlighter") ? settings().focusStyle : settings().highlightedBlocks.get(editingBlock); if (style == null) return;
            ClayTheme.trim(context, view.equals("focusHighlighter") ? "Ein gemeinsamer Look für den Block, den du gerade ansiehst." : "Blocktyp: " + editingBlock, 226, 185, 660, ClayTheme.MUTED);
            ClayTheme.text(context, "Outline-Farbe (Hex)", 226, 271, ClayTheme.SUBTLE); ClayTheme.text(context, "Overlay-Farbe (Hex)", 574, 271, ClayTheme.SUBTLE);
            ClayTheme.text(context, String.format(Locale.ROOT, "%.1f px", style.lineWidth), 226, 394, ClayTheme.ACCENT); ClayTheme.text(context, Math.round(style.opacity * 100) + " % Deckkraft", 574, 394, ClayTheme.ACCENT);
            // The swatch is first drawn dark, then the overlay color with opacity scaled into the
            // alpha byte. Opacity 0.5 gives (int) 127.5 = 127, that is, alpha 0x7F.
            context.method_25294(226, 425, 312, 489, 0xFF303744); if (style.overlay) context.method_25294(226, 425, 312, 489, (int) (style.opacity * 255) << 24 | style.overlayColor & 0xFFFFFF);
            // The outline is drawn on the same 86×64 swatch.
            if (style.outline) ClayTheme.outline(context, 226, 425, 86, 64, style.outlineColor);
            ClayTheme.text(context, "Farbvorschau · Beide Effekte lassen sich einzeln deaktivieren.", 332, 450, ClayTheme.MUTED);
        }
    }
}
