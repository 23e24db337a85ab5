/*
 * Full-screen editor for arranging HUD modules: it draws the live HUD over a grid and lets the
 * user select elements (Shift adds or removes), drag them, resize them from the corner, nudge them
 * with arrow keys and restyle them from a side panel or a right-click menu. Element bounds and
 * positions use raw screen pixels. The toolbar, panel, picker and context menu live in a UI space
 * scaled by uiScale, so mouse positions are divided by it before they reach those widgets. After
 * each state change, method_41843 rebuilds the widgets from the fields through method_25426. Edits
 * reach the shared config through edit and are written by save only when dirty.
 */
package gg.sybemex.ui;

import com.google.gson.Gson;

import gg.sybemex.SybeMex;
import gg.sybemex.config.ClayConfig;
import gg.sybemex.hud.HudLayout;
import gg.sybemex.hud.HudRegistry;
import gg.sybemex.ui.components.ClayButton;
import gg.sybemex.ui.components.ClaySlider;
import gg.sybemex.ui.components.ClayTextField;
import gg.sybemex.ui.components.ClayTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

/**
 * All editor state lives in fields, so it survives every widget rebuild; only the child widgets
 * are recreated on each method_41843 call.
 */
public final class HudEditorScreen extends class_437 {
    /**
     * The array order is the cycle order used by cycleStyle.
     */
    private static final String[] STYLES = {"MODERN", "MINIMAL", "MINECRAFT", "GLASS"};
    /**
     * Colours are stepped through in array order by nextColor, wrapping at the end.
     */
    private static final int[] COLORS = {-1446411, -5063479, -7751448, -4613402, -6303556, -1658955};
    private final class_437 parent;
    /**
     * Insertion order matters: the first id is the one whose values position() reports for labels
     * and sliders.
     */
    private final LinkedHashSet<String> selected = new LinkedHashSet<>();
    /**
     * Per selected id, the x, y and scale captured when a drag starts; drag updates are computed
     * from these, not from the current values.
     */
    private final Map<String, double[]> origins = new LinkedHashMap<>();
    private boolean grid = true;
    private boolean inspector = true;
    private boolean picker;
    private boolean dragging;
    private boolean resizing;
    private boolean dirty;
    private boolean contextOpen;
    private boolean advanced;
    private double mouseStartX;
    private double mouseStartY;
    /**
     * Bounding box of the whole selection in screen pixels at drag start, handed to
     * HudLayout.clampDelta.
     */
    private double groupLeft;
    private double groupTop;
    private double groupRight;
    private double groupBottom;
    /**
     * Bounds of the element under the mouse when the drag began; it drives snapping and the resize
     * factor for the whole group.
     */
    private HudRegistry.Bounds lead;
    /**
     * Context menu origin in UI coordinates, plus the highlighted row shared by mouse hover and
     * keyboard navigation.
     */
    private int contextX;
    private int contextY;
    private int contextRow;
    private int inspectorPage;
    private int modulePage;
    /**
     * Number of inspector rows that fit in the panel, set in method_25426 and used for paging.
     */
    private int rows;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    /**
     * Screen size expressed in UI units, in which the toolbar and panel are laid out.
     */
    private int uiWidth;
    private int uiHeight;
    /**
     * Index of the first match shown on the picker buttons.
     */
    private int pickerOffset;
    private String pickerQuery = "";
    private final List<ClayButton> pickerButtons = new ArrayList<>();
    private List<HudRegistry.Module> pickerMatches = List.of();
    private float uiScale = 1.0f;
    /**
     * Pixel positions of the alignment guide lines drawn during a drag; -1 means no line.
     */
    private double guideX = -1.0;
    private double guideY = -1.0;

    /**
     * parent is the screen reopened when the editor closes.
     */
    public HudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("Dein HUD"));
        this.parent = parent;
    }

    private SybeMex clay() {
        return SybeMex.instance();
    }

    /**
     * Returns null when nothing is selected; callers use that null to switch the panel to the
     * picker.
     */
    private ClayConfig.HudPosition position() {
        return selected.isEmpty() ? null : clay().config().hud.get(selected.iterator().next());
    }

    /**
     * Applies the change to every selected element that has a config entry and sanitizes each one.
     * It then marks the config dirty. Sliders pass save=false so that a drag does not write on
     * every step; the write happens later on mouse release or a key press.
     */
    private void edit(Consumer<ClayConfig.HudPosition> change, boolean save) {
        for (String id : selected) {
            ClayConfig.HudPosition p = clay().config().hud.get(id);
            if (p == null) continue;
            change.accept(p);
            p.sanitize();
        }
        dirty = true;
        if (save) save();
    }

    /**
     * Writes only if something changed since the last write, so repeated calls from release
     * handlers cost nothing.
     */
    private void save() {
        if (dirty) {
            clay().saveConfig();
            dirty = false;
        }
    }

    /**
     * Registers a 24-pixel-high button as a child through method_37063 and returns it, so callers
     * can chain tone, glyph or selected.
     */
    private ClayButton button(String label, int x, int y, int w, Runnable action) {
        return method_37063(new ClayButton(label, x, y, w, 24, action));
    }

    private double uiX(double x) {
        return x / uiScale;
    }

    private double uiY(double y) {
        return y / uiScale;
    }

    /**
     * Same click with its position converted into UI coordinates and its button data unchanged,
     * for the widgets laid out in that space.
     */
    private class_11909 uiClick(class_11909 click) {
        return new class_11909(uiX(click.comp_4798()), uiY(click.comp_4799()), click.comp_4800());
    }

    @Override
    protected void method_25426() {
        // The UI is scaled to fit a 960×600 design. For example, a 1920×1080 screen gives min(2.0,
        // 1.8) = 1.8, so uiWidth = ceil(1920/1.8) = 1067 and uiHeight = 600.
        uiScale = Math.max(0.1f, Math.min(field_22789 / 960.0f, field_22790 / 600.0f));
        uiWidth = (int) Math.ceil(field_22789 / uiScale);
        uiHeight = (int) Math.ceil(field_22790 / uiScale);
        int barWidth = 394;
        // Centres the 394-unit toolbar, never closer than 4 units to the left edge; with uiWidth
        // 960 it starts at x 283.
        int barX = Math.max(4, (uiWidth - barWidth) / 2);
        button("Fertig", barX, 8, 64, this::method_25419).tone(ClayButton.Tone.PRIMARY);
        button("Elemente", barX + 70, 8, 76, () -> {
            picker = !picker;
            inspector = true;
            modulePage = 0;
            method_41843();
        });
        button("Raster", barX + 152, 8, 76, () -> {
            grid = !grid;
            method_41843();
        }).selected(grid);
        button("Ansicht", barX + 234, 8, 70, () -> {
            inspector = !inspector;
            method_41843();
        });
        if (barWidth >= 394) {
            button("Reset", barX + 310, 8, 84, this::resetAll).glyph(ClayTheme.Glyph.RESET);
        }
        // With the inspector hidden, only the toolbar is built, and the panel fields keep their
        // last values.
        if (!inspector) return;

        // The wide layout docks a 210-wide panel on the right below the toolbar; otherwise a
        // full-width panel of at most 154 high sits at the bottom.
        boolean wide = uiWidth >= 620;
        panelWidth = wide ? 210 : Math.max(180, uiWidth - 16);
        panelHeight = wide ? Math.max(170, uiHeight - 88) : Math.min(154, uiHeight - 75);
        panelX = wide ? uiWidth - panelWidth - 12 : 8;
        panelY = wide ? 56 : uiHeight - panelHeight - 10;
        // 75 units are reserved for the header and 30 per row, with at least 2 rows; a 512-high
        // panel gives (512-75)/30 = 14 rows.
        rows = Math.max(2, (panelHeight - 75) / 30);
        // The module picker replaces the inspector when it is toggled on or when no selected
        // element has a config entry.
        if (picker || position() == null) {
            initPicker();
            return;
        }
        // Rows shown in the advanced view depend on which modules are selected
        int details = 7 + (selected.contains("keystrokes") ? 1 : 0)
                + (selected.contains("armor") ? 1 : 0)
                + ((selected.contains("armor") || selected.contains("durability")) ? 1 : 0);
        // The basic view has exactly 8 rows, indexes 0 to 7 in the switch below.
        int total = advanced ? details : 8;
        // Page count is rounded up: 8 rows with rows = 3 gives 3 pages.
        int pages = (total + rows - 1) / rows;
        // Wraps the page stored by scroll or button clicks into range, so page 5 with 3 pages
        // becomes 2 and page -1 becomes 2.
        inspectorPage = Math.floorMod(inspectorPage, pages);
        button("‹", panelX + panelWidth - 58, panelY + 9, 22, () -> {
            inspectorPage = Math.floorMod(inspectorPage - 1, pages);
            method_41843();
        });
        button("›", panelX + panelWidth - 31, panelY + 9, 22, () -> {
            inspectorPage = (inspectorPage + 1) % pages;
            method_41843();
        });
        ClayConfig.HudPosition p = position();
        int w = panelWidth - 20;
        for (int row = 0; row < rows; row++) {
            // Absolute row index across pages; indexes past the total fall into the default
            // branches and draw nothing.
            int index = inspectorPage * rows + row;
            int y = panelY + 51 + row * 30;
            if (!advanced) switch (index) {
                case 0 -> button("Design: " + styleName(p.style), panelX + 10, y, w, () -> {
                    cycleStyle();
                    method_41843();
                });
                // Maps scale 0.5..3.0 onto the slider's 0..1; scale 1.0 shows at 0.2, and v = 0.2
                // writes back 1.0.
                case 1 -> slider("Größe", y,
                        () -> (position().scale - 0.5) / 2.5,
                        v -> edit(a -> a.scale = 0.5 + v * 2.5, false));
                // The slider controls only the alpha byte of background; v = 0.5 gives 127 in the
                // top byte while the low 24 colour bits are kept.
                case 2 -> slider("Hintergrund", y,
                        () -> (position().background >>> 24) / 255.0,
                        v -> edit(a -> a.background = (((int) (v * 255.0)) << 24) | (a.background & 0xffffff), false));
                case 3 -> button("Farbe wechseln", panelX + 10, y, w, () -> {
                    // The accent is reset to the new main colour, so title and outline follow it
                    // until changed in the advanced view.
                    edit(a -> {
                        a.color = nextColor(a.color);
                        a.accent = a.color;
                    }, true);
                    method_41843();
                });
                case 4 -> button("Outline: " + (p.outline ? "An" : "Aus"), panelX + 10, y, w, () -> {
                    edit(a -> a.outline = !a.outline, true);
                    method_41843();
                });
                case 5 -> button("Titel: " + (p.showLabel ? "An" : "Aus"), panelX + 10, y, w, () -> {
                    edit(a -> a.showLabel = !a.showLabel, true);
                    method_41843();
                });
                case 6 -> button("Weitere Optionen", panelX + 10, y, w, () -> {
                    advanced = true;
                    inspectorPage = 0;
                    method_41843();
                }).glyph(ClayTheme.Glyph.SLIDERS);
                // Hiding clears the selection, so the rebuild shows the picker.
                case 7 -> button("Element ausblenden", panelX + 10, y, w, () -> {
                    edit(a -> a.enabled = false, true);
                    selected.clear();
                    method_41843();
                }).tone(ClayButton.Tone.DANGER);
                default -> {
                }
            } else switch (index) {
                case 0 -> button("Zurück zum Design", panelX + 10, y, w, () -> {
                    advanced = false;
                    inspectorPage = 0;
                    method_41843();
                });
                // Text scale spans 0.75..1.75 linearly.
                case 1 -> slider("Schriftgröße", y, () -> position().textScale - 0.75, v -> edit(a -> a.textScale = 0.75 + v, false));
                // Padding spans 2..16 and radius 0..14 in whole steps; v = 0.5 gives padding 9 and
                // radius 7.
                case 2 -> slider("Innenabstand", y, () -> (position().padding - 2) / 14.0, v -> edit(a -> a.padding = 2 + (int) Math.round(v * 14.0), false));
                case 3 -> slider("Rundung", y, () -> position().radius / 14.0, v -> edit(a -> a.radius = (int) Math.round(v * 14.0), false));
                case 4 -> button("Titel-/Outlinefarbe", panelX + 10, y, w, () -> {
                    edit(a -> a.accent = nextColor(a.accent), true);
                    method_41843();
                });
                case 5 -> button("Anker: " + alignment(p.alignment), panelX + 10, y, w, () -> {
                    // Cycles LEFT → CENTER → RIGHT → LEFT; any other stored value restarts at
                    // LEFT.
                    edit(a -> a.alignment = switch (a.alignment) {
                        case "LEFT" -> "CENTER";
                        case "CENTER" -> "RIGHT";
                        default -> "LEFT";
                    }, true);
                    method_41843();
                });
                // Advanced rows from index 6 depend on the selection and are resolved by
                // advancedRow.
                default -> advancedRow(index, y, w);
            }
        }
    }

    /**
     * Walks the optional rows in a fixed order and bumps next only for the ones that apply, so
     * indexes match the details count in method_25426. With keystrokes and armor selected, index 6
     * is spacing, 7 layout, 8 durability and 9 the size reset.
     */
    private void advancedRow(int index, int y, int width) {
        int next = 6;
        ClayConfig.HudPosition p = position();
        if (selected.contains("keystrokes")) {
            // Key spacing spans 1..12.
            if (index == next) slider("Tastenabstand", y, () -> (position().spacing - 1) / 11.0, v -> edit(a -> a.spacing = 1 + (int) Math.round(v * 11.0), false));
            next++;
        }
        if (selected.contains("armor")) {
            if (index == next) button("Layout: " + (p.layout.equals("HORIZONTAL") ? "Horizontal" : "Vertikal"), panelX + 10, y, width, () -> {
                edit(a -> a.layout = a.layout.equals("HORIZONTAL") ? "VERTICAL" : "HORIZONTAL", true);
                method_41843();
            });
            next++;
        }
        if (selected.contains("armor") || selected.contains("durability")) {
            if (index == next) button("Haltbarkeit: " + (p.durabilityPercent ? "Prozent" : "Wert"), panelX + 10, y, width, () -> {
                edit(a -> a.durabilityPercent = !a.durabilityPercent, true);
                method_41843();
            });
            next++;
        }
        // The last row follows whichever optional rows were counted; with none it is index 6,
        // matching details = 7.
        if (index == next) button("Größe zurücksetzen", panelX + 10, y, width, () -> {
            edit(a -> {
                a.scale = 1;
                a.textScale = 1;
            }, true);
            method_41843();
        });
    }

    /**
     * Sliders span the panel width, with the supplier read for display and the consumer called
     * with a 0..1 value.
     */
    private void slider(String label, int y, DoubleSupplier value, DoubleConsumer update) {
        method_37063(new ClaySlider(label, panelX + 10, y, panelWidth - 20, 25, value, update));
    }

    /**
     * Builds a search field plus a fixed number of result buttons; the buttons are relabelled by
     * refreshPicker rather than recreated when the query or scroll changes.
     */
    private void initPicker() {
        pickerButtons.clear();
        // 100 units go to the header and search field, with at least one button; panelHeight 512
        // gives 13 buttons.
        int count = Math.max(1, (panelHeight - 100) / 30);
        ClayTextField search = new ClayTextField(field_22793, panelX + 18, panelY + 59, panelWidth - 36, 20, class_2561.method_43470("Elemente suchen …"));
        search.method_1880(60);
        // The query is kept in a field, so a rebuild restores the typed text.
        search.method_1852(pickerQuery);
        // Typing resets the scroll to the top before re-filtering.
        search.method_1863(v -> {
            pickerQuery = v;
            pickerOffset = 0;
            refreshPicker();
        });
        method_37063(search);
        for (int row = 0; row < count; row++) {
            // Each button keeps its slot, and the target module is looked up at click time from
            // pickerOffset, so scrolling changes what the button adds.
            int slot = row;
            ClayButton button = button("", panelX + 10, panelY + 90 + row * 30, panelWidth - 20, () -> {
                int index = pickerOffset + slot;
                if (index >= pickerMatches.size()) return;
                HudRegistry.Module module = pickerMatches.get(index);
                ClayConfig.HudPosition p = clay().config().hud.get(module.id());
                // Picking an entry enables it and makes it the only selection, which closes the
                // picker and opens the inspector for it.
                p.enabled = true;
                selected.clear();
                selected.add(module.id());
                picker = false;
                inspectorPage = 0;
                dirty = true;
                save();
                method_41843();
            });
            pickerButtons.add(button);
        }
        refreshPicker();
    }

    /**
     * Filters registry modules by a case-insensitive substring of name or id; an empty query
     * matches every module because contains("") is true.
     */
    private void refreshPicker() {
        String query = pickerQuery.strip().toLowerCase(Locale.ROOT);
        pickerMatches = clay().hud().modules().stream()
                .filter(m -> m.name().toLowerCase(Locale.ROOT).contains(query) || m.id().toLowerCase(Locale.ROOT).contains(query))
                .toList();
        // Keeps the offset between 0 and matches minus buttons; 10 matches on 4 buttons allow
        // offsets 0..6, and fewer matches than buttons force 0.
        pickerOffset = Math.clamp(pickerOffset, 0, Math.max(0, pickerMatches.size() - pickerButtons.size()));
        for (int i = 0; i < pickerButtons.size(); i++) {
            ClayButton button = pickerButtons.get(i);
            int index = pickerOffset + i;
            // Buttons beyond the last match are made both invisible and inactive so they cannot be
            // clicked.
            button.field_22764 = index < pickerMatches.size();
            button.field_22763 = button.field_22764;
            if (button.field_22764) {
                HudRegistry.Module module = pickerMatches.get(index);
                ClayConfig.HudPosition p = clay().config().hud.get(module.id());
                // The prefix shows whether the module is already enabled.
                button.method_25355(class_2561.method_43470((p.enabled ? "• " : "+ ") + module.name()));
                button.glyph(module.glyph());
            }
        }
    }

    /**
     * Unknown values are shown as the left label, matching the fallback of the cycle in
     * method_25426.
     */
    private static String alignment(String value) {
        return switch (value) {
            case "CENTER" -> "Mitte";
            case "RIGHT" -> "Rechts";
            default -> "Links";
        };
    }

    private static String styleName(String value) {
        return switch (value) {
            case "MINIMAL" -> "Minimal";
            case "MINECRAFT" -> "Minecraft";
            case "GLASS" -> "Glass";
            default -> "Modern";
        };
    }

    /**
     * A colour not in COLORS, including a custom one, restarts the cycle at COLORS[0].
     */
    private static int nextColor(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) return COLORS[(i + 1) % COLORS.length];
        }
        return COLORS[0];
    }

    /**
     * An unknown style gives indexOf = -1, so (-1 + 1) % 4 selects STYLES[0].
     */
    private void cycleStyle() {
        edit(p -> {
            int i = Arrays.asList(STYLES).indexOf(p.style);
            p.style = STYLES[(i + 1) % STYLES.length];
        }, true);
    }

    /**
     * Rebuilds the whole map from registry defaults, passing each module's position in registry
     * order as the index. It then clears the selection and opens the picker.
     */
    private void resetAll() {
        clay().config().hud.clear();
        int i = 0;
        for (HudRegistry.Module m : clay().hud().modules()) {
            clay().config().hud.put(m.id(), HudRegistry.defaults(m.id(), i++));
        }
        selected.clear();
        picker = true;
        dirty = true;
        save();
        method_41843();
    }

    @Override
    public void method_25394(class_332 out, int mx, int my, float delta) {
        // The backdrop and grid are drawn in screen pixels; grid lines every 16 pixels start below
        // the toolbar strip.
        out.method_25294(0, 0, field_22789, field_22790, 571478294);
        if (grid) {
            for (int x = 0; x < field_22789; x += 16) out.method_25294(x, 36, x + 1, field_22790, 261925566);
            for (int y = 48; y < field_22790; y += 16) out.method_25294(0, y, field_22789, y + 1, 261925566);
        }
        clay().hud().render(out, true);
        // Each selected element gets corner brackets drawn 3 pixels outside its bounds.
        for (HudRegistry.Bounds b : clay().hud().bounds()) {
            if (!selected.contains(b.id())) continue;
            int l = b.x() - 3;
            int t = b.y() - 3;
            int r = b.x() + b.width() + 3;
            int bottom = b.y() + b.height() + 3;
            // Bit 0 of i picks the right side and i >= 2 picks the bottom; each corner gets a
            // 6-pixel horizontal and a 6-pixel vertical stroke.
            for (int i = 0; i < 4; i++) {
                boolean east = (i % 2) == 1;
                boolean south = i >= 2;
                out.method_25294(east ? r - 6 : l, south ? bottom - 1 : t, (east ? r - 6 : l) + 6, (south ? bottom - 1 : t) + 1, ClayTheme.ACCENT);
                out.method_25294(east ? r - 1 : l, south ? bottom - 6 : t, (east ? r - 1 : l) + 1, (south ? bottom - 6 : t) + 6, ClayTheme.ACCENT);
            }
            // The small square marks the bottom-right corner, where a press starts a resize (see
            // the 10-pixel test in method_25402).
            ClayTheme.panel(out, b.x() + b.width() - 6, b.y() + b.height() - 6, 6, 6, 1, ClayTheme.ACCENT);
        }
        // Guide lines show only while dragging and are cleared on release.
        if (dragging) {
            if (guideX >= 0) out.method_25294((int) guideX, 36, (int) guideX + 1, field_22790, -1432500246);
            if (guideY >= 0) out.method_25294(0, (int) guideY, field_22789, (int) guideY + 1, -1432500246);
        }

        // Everything from here to popMatrix is in UI coordinates, matching the widget positions
        // set in method_25426.
        out.method_51448().pushMatrix();
        out.method_51448().scale(uiScale, uiScale);
        if (inspector) {
            ClayTheme.panel(out, panelX, panelY, panelWidth, panelHeight, 8, -183035615);
            // The title shows the picker heading, a count for a group, or the registry name of the
            // single element.
            String title = picker || position() == null
                    ? "Deine Elemente"
                    : selected.size() > 1
                    ? selected.size() + " Elemente" : moduleName(selected.iterator().next());
            ClayTheme.trim(out, title, panelX + 12, panelY + 14, panelWidth - 80, ClayTheme.TEXT);
            ClayTheme.text(out, picker || position() == null ? "Wähle, was du sehen willst." : "Direkt anpassen. Direkt dein Stil.",
                    panelX + 12, panelY + 34, ClayTheme.MUTED);
        }

        // The hint switches to preview text when the client's field_1724 is null.
        String hint = field_22787.field_1724 == null
                ? "VORSCHAU · Dein HUD begleitet dich in deiner Welt."
                : "Shift: mehrere · Mausrad: Größe · Rechtsklick: Optionen · H: Ansicht";
        ClayTheme.panel(out, 10, uiHeight - 28, Math.min(uiWidth - 20, field_22793.method_1727(hint) + 20), 21, 5, -435154666);
        ClayTheme.trim(out, hint, 20, uiHeight - 21, Math.max(1, uiWidth - 40), ClayTheme.MUTED);
        // The mouse is converted to UI space, so hover tests match the scaled widget positions.
        super.method_25394(out, (int) uiX(mx), (int) uiY(my), delta);
        if (inspector && (picker || position() == null)) {
            if (pickerMatches.isEmpty()) ClayTheme.text(out, "Keine Elemente gefunden.", panelX + 12, panelY + 98, ClayTheme.MUTED);
            // Scrollbar thumb, shown only when matches overflow the buttons. With 4 buttons and 10
            // matches, h = 120 and thumb = max(14, 48) = 48. At offset 6 it sits at top + 72,
            // ending flush with the list.
            if (pickerMatches.size() > pickerButtons.size()) {
                int top = panelY + 90;
                int h = pickerButtons.size() * 30;
                int thumb = Math.max(14, h * pickerButtons.size() / pickerMatches.size());
                int y = top + (h - thumb) * pickerOffset / Math.max(1, pickerMatches.size() - pickerButtons.size());
                out.method_25294(panelX + panelWidth - 5, y, panelX + panelWidth - 3, y + thumb, ClayTheme.MUTED);
            }
        }
        // Drawn last inside the scaled layer so the menu covers the panel and widgets.
        if (contextOpen) renderContext(out, (int) uiX(mx), (int) uiY(my));
        out.method_51448().popMatrix();
    }

    /**
     * Falls back to the raw id when the registry has no module with it.
     */
    private String moduleName(String id) {
        return clay().hud().modules().stream().filter(m -> m.id().equals(id)).findFirst().map(HudRegistry.Module::name).orElse(id);
    }

    private String[] contextLabels() {
        return new String[]{"Stil wechseln", "Größe zurücksetzen", "Ausrichten: Mitte", "Ausblenden", "Position zurücksetzen"};
    }

    /**
     * Menu is 156×124 with 5 rows of 23 units starting 6 units down; row 3 is drawn in the danger
     * colour.
     */
    private void renderContext(class_332 out, int mx, int my) {
        ClayTheme.panel(out, contextX, contextY, 156, 124, 7, ClayTheme.PANEL);
        String[] labels = contextLabels();
        for (int i = 0; i < labels.length; i++) {
            int y = contextY + 6 + i * 23;
            boolean over = mx >= contextX + 4 && mx < contextX + 152 && my >= y && my < y + 23;
            // Hovering moves contextRow, so a later Enter acts on the row last under the mouse.
            if (over) contextRow = i;
            if (over || contextRow == i) ClayTheme.panel(out, contextX + 4, y, 148, 22, 4, ClayTheme.HOVER);
            ClayTheme.text(out, labels[i], contextX + 11, y + 7, i == 3 ? ClayTheme.DANGER : ClayTheme.TEXT);
        }
    }

    /**
     * Row numbers match the order of contextLabels; every branch closes the menu and rebuilds.
     */
    private void contextAction(int row) {
        switch (row) {
            case 0 -> cycleStyle();
            case 1 -> edit(p -> p.scale = 1.0, true);
            case 2 -> edit(p -> {
                p.x = .5;
                p.alignment = "CENTER";
            }, true);
            case 3 -> {
                edit(p -> p.enabled = false, true);
                selected.clear();
            }
            case 4 -> {
                // i counts every registry module, not just selected ones, so the default index
                // matches the one used by resetAll; only x, y and alignment are restored.
                int i = 0;
                for (HudRegistry.Module m : clay().hud().modules()) {
                    if (selected.contains(m.id())) {
                        ClayConfig.HudPosition p = clay().config().hud.get(m.id());
                        ClayConfig.HudPosition d = HudRegistry.defaults(m.id(), i);
                        p.x = d.x;
                        p.y = d.y;
                        p.alignment = d.alignment;
                    }
                    i++;
                }
                dirty = true;
                save();
            }
            default -> {
            }
        }
        contextOpen = false;
        method_41843();
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // UI coordinates are used for the menu, panel and widgets; HUD bounds below are tested
        // with the raw click position.
        double ux = uiX(click.comp_4798());
        double uy = uiY(click.comp_4799());
        if (contextOpen) {
            if (ux >= contextX && ux < contextX + 156 && uy >= contextY && uy < contextY + 124) {
                // Integer division picks the row. A click 40 units below contextY gives 34 / 23 =
                // 1, and clicks in the bottom margin clamp to row 4.
                contextAction(Math.clamp((int) (uy - contextY - 6) / 23, 0, 4));
                return true;
            }
            // A click outside the menu closes it and is then handled as a normal click.
            contextOpen = false;
        }
        if (super.method_25402(uiClick(click), doubled)) return true;
        // Clicks on empty panel space are consumed, so they don't clear the selection or hit
        // elements behind it.
        if (inspector && ux >= panelX && ux < panelX + panelWidth && uy >= panelY && uy < panelY + panelHeight) return true;
        List<HudRegistry.Bounds> all = clay().hud().bounds();
        // Bounds are tested from last to first; the first hit handles the click and the loop
        // returns.
        for (int i = all.size() - 1; i >= 0; i--) {
            HudRegistry.Bounds b = all.get(i);
            if (!b.contains(click.comp_4798(), click.comp_4799())) continue;
            boolean multi = (click.comp_4797() & GLFW.GLFW_MOD_SHIFT) != 0;
            // Shift-click on a selected element only deselects it and starts no drag.
            if (multi && selected.contains(b.id())) {
                selected.remove(b.id());
                method_41843();
                return true;
            }
            // A plain click on an already selected element keeps the group, so the whole selection
            // can be dragged.
            if (!multi && !selected.contains(b.id())) selected.clear();
            selected.add(b.id());
            picker = false;
            lead = b;
            if (click.method_74245() == 1) {
                // Keeps the 156×124 menu on screen with a small margin, and below the toolbar.
                contextX = Math.clamp((int) ux, 4, Math.max(4, uiWidth - 160));
                contextY = Math.clamp((int) uy, 40, Math.max(40, uiHeight - 128));
                contextOpen = true;
                contextRow = 0;
                method_41843();
                return true;
            }
            // Buttons other than left and right stop after selecting and report the click as
            // unhandled.
            if (click.method_74245() != 0) return false;
            dragging = true;
            // A press within the last 10 pixels of both the right and bottom edges resizes instead
            // of moving.
            resizing = click.comp_4798() > b.x() + b.width() - 10 && click.comp_4799() > b.y() + b.height() - 10;
            mouseStartX = click.comp_4798();
            mouseStartY = click.comp_4799();
            origins.clear();
            // Starts from inverted extremes so the min/max fold over the selected boxes yields
            // their union.
            groupLeft = field_22789;
            groupTop = field_22790;
            groupBottom = 0;
            groupRight = 0;
            for (HudRegistry.Bounds box : all)
                if (selected.contains(box.id())) {
                    ClayConfig.HudPosition p = clay().config().hud.get(box.id());
                    origins.put(box.id(), new double[]{p.x, p.y, p.scale});
                    groupLeft = Math.min(groupLeft, box.x());
                    groupTop = Math.min(groupTop, box.y());
                    groupRight = Math.max(groupRight, box.x() + box.width());
                    groupBottom = Math.max(groupBottom, box.y() + box.height());
                }
            method_41843();
            return true;
        }
        // Left-clicking empty space clears the selection, which brings back the picker.
        if (click.method_74245() == 0) {
            selected.clear();
            method_41843();
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        // Offsets are measured from the press point, and results are computed from origins each
        // event, so repeated events don't accumulate error.
        if (dragging && lead != null) {
            double x = click.comp_4798() - mouseStartX;
            double y = click.comp_4799() - mouseStartY;
            if (resizing) {
                // The larger relative stretch wins, with a floor of 0.2. Dragging 40 pixels right
                // and 4 down on a 100×20 element gives max(0.4, 0.2), so factor 1.4 and scale 1.0
                // becomes 1.4 before sanitize.
                double factor = Math.max(.2, 1 + Math.max(x / Math.max(1, lead.width()), y / Math.max(1, lead.height())));
                for (Map.Entry<String, double[]> e : origins.entrySet()) {
                    ClayConfig.HudPosition p = clay().config().hud.get(e.getKey());
                    p.scale = e.getValue()[2] * factor;
                    p.sanitize();
                }
            } else {
                // Snapping is worked out on the lead element's would-be top-left corner; the other
                // selected elements follow by the same delta.
                double targetX = lead.x() + x;
                double targetY = lead.y() + y;
                guideX = -1;
                guideY = -1;
                if (grid) {
                    // With the grid on, the target snaps to an 8-pixel step.
                    targetX = HudLayout.snap(targetX, 8);
                    targetY = HudLayout.snap(targetY, 8);
                }
                double gx = HudLayout.guide(targetX, lead.width(), field_22789, 3);
                double gy = HudLayout.guide(targetY, lead.height(), field_22790, 3);
                // When HudLayout.guide moves the target, a guide line is drawn at the screen edge
                // if it returned 0, otherwise through the lead element's middle.
                if (gx != targetX) {
                    targetX = gx;
                    guideX = gx == 0 ? 0 : gx + lead.width() / 2.0;
                }
                if (gy != targetY) {
                    targetY = gy;
                    guideY = gy == 0 ? 0 : gy + lead.height() / 2.0;
                }
                // Snap to the edges of unselected elements
                for (HudRegistry.Bounds b : clay().hud().bounds()) {
                    // Selected elements are skipped; left and top edges within 3 pixels of another
                    // element snap to it and override the earlier guide.
                    if (selected.contains(b.id())) continue;
                    if (Math.abs(targetX - b.x()) <= 3) {
                        targetX = b.x();
                        guideX = targetX;
                    }
                    if (Math.abs(targetY - b.y()) <= 3) {
                        targetY = b.y();
                        guideY = targetY;
                    }
                }
                // The final pixel delta is passed through clampDelta together with the group box
                // from the press and the screen size.
                x = HudLayout.clampDelta(targetX - lead.x(), groupLeft, groupRight, field_22789);
                y = HudLayout.clampDelta(targetY - lead.y(), groupTop, groupBottom, field_22790);
                for (Map.Entry<String, double[]> e : origins.entrySet()) {
                    ClayConfig.HudPosition p = clay().config().hud.get(e.getKey());
                    // Positions are stored as screen fractions: 24 pixels on a 960-wide screen
                    // adds 0.025 to each origin x.
                    p.x = e.getValue()[0] + x / field_22789;
                    p.y = e.getValue()[1] + y / field_22790;
                    p.sanitize();
                }
            }
            // The drag only marks the config dirty; the write happens in method_25406.
            dirty = true;
            return true;
        }
        // Non-editor drags go to the widgets, with position and deltas converted to UI units.
        return super.method_25403(uiClick(click), dx / uiScale, dy / uiScale);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Release ends any drag or resize, hides guides and writes pending changes, including
        // slider edits made with save=false.
        resizing = false;
        dragging = false;
        guideX = guideY = -1;
        save();
        return super.method_25406(uiClick(click));
    }

    @Override
    public boolean method_25401(double mx, double my, double horizontal, double vertical) {
        // While the context menu is open, scrolling is swallowed.
        if (contextOpen) return true;
        if (inspector && uiX(mx) >= panelX && uiX(mx) < panelX + panelWidth && uiY(my) >= panelY && uiY(my) < panelY + panelHeight) {
            // Scrolling up steps back one page or one picker entry. refreshPicker clamps the
            // offset, and method_25426 wraps the page.
            int direction = vertical > 0 ? -1 : 1;
            if (picker || position() == null) {
                pickerOffset += direction;
                refreshPicker();
            } else {
                inspectorPage += direction;
                method_41843();
            }
            return true;
        }
        // Outside the panel, each notch changes the scale of every selected element by 0.05 and
        // saves.
        if (position() != null) {
            edit(p -> p.scale += vertical * .05, true);
            return true;
        }
        return super.method_25401(uiX(mx), uiY(my), horizontal, vertical);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // While the menu is open, the four checked keys close it, move the highlight with
        // wrap-around over the 5 rows, or run the highlighted row.
        if (contextOpen) {
            if (key.method_74231()) {
                contextOpen = false;
                return true;
            }
            if (key.method_74234()) {
                contextRow = Math.floorMod(contextRow - 1, 5);
                return true;
            }
            if (key.method_74235()) {
                contextRow = (contextRow + 1) % 5;
                return true;
            }
            if (key.method_74230()) {
                contextAction(contextRow);
                return true;
            }
        }
        // A focused text field gets keys first, so typing H, A or Backspace in the search doesn't
        // trigger editor shortcuts.
        if (method_25399() instanceof class_342) return super.method_25404(key);
        // A focused slider that consumes the key has already applied an unsaved edit, so it is
        // written here.
        if (method_25399() instanceof ClaySlider slider && slider.method_25404(key)) {
            save();
            return true;
        }
        if (key.comp_4795() == GLFW.GLFW_KEY_H) {
            inspector = !inspector;
            method_41843();
            return true;
        }
        // Selects every enabled module in registry order.
        if (key.method_75377() && key.comp_4795() == GLFW.GLFW_KEY_A) {
            selected.clear();
            for (HudRegistry.Module m : clay().hud().modules())
                if (clay().config().hud.get(m.id()).enabled) selected.add(m.id());
            method_41843();
            return true;
        }
        // Delete and Backspace hide the selection like the panel's hide row.
        if (key.comp_4795() == GLFW.GLFW_KEY_DELETE || key.comp_4795() == GLFW.GLFW_KEY_BACKSPACE) {
            edit(p -> p.enabled = false, true);
            selected.clear();
            method_41843();
            return true;
        }
        // The step is 8 pixels when method_74239 reports true, otherwise 1.
        double step = key.method_74239() ? 8.0 : 1.0;
        if (position() != null && (key.method_74232() || key.method_74233() || key.method_74234() || key.method_74235())) {
            edit(p -> {
                // The pixel step is converted into a screen fraction; with a 960-wide screen, 8
                // pixels add about 0.0083.
                p.x += (key.method_74232() ? -step : key.method_74233() ? step : 0) / field_22789;
                p.y += (key.method_74234() ? -step : key.method_74235() ? step : 0) / field_22790;
            }, true);
            return true;
        }
        return super.method_25404(key);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Pending edits are written before the parent screen is reopened.
        save();
        field_22787.method_1507(parent);
    }

    /**
     * Development-only check that drives the picker and inspector through their own widgets; each
     * failed expectation throws IllegalStateException.
     */
    public void runSimplePreviewChecks() {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment()) throw new IllegalStateException("Development only");
        // The first ClayTextField child is the picker search, present only while the picker is
        // built.
        ClayTextField search = method_25396().stream().filter(e -> e instanceof ClayTextField).map(e -> (ClayTextField) e).findFirst().orElseThrow();
        search.method_1852("fps");
        // Setting the text runs the change listener, so the buttons are already refreshed when
        // this runs.
        if (pickerButtons.stream().anyMatch(b -> b.field_22764 && !b.method_25369().getString().endsWith("FPS"))) {
            throw new IllegalStateException("HUD search left unrelated elements");
        }
        search.method_1852("no_element_018");
        if (pickerButtons.stream().anyMatch(b -> b.field_22764)) throw new IllegalStateException("HUD empty search left clickable elements");
        search.method_1852("");
        // An empty query shows every module again so the FPS entry can be found and clicked.
        ClayButton fps = method_25396().stream()
                .filter(e -> e instanceof ClayButton b && b.method_25369().getString().endsWith("FPS"))
                .map(e -> (ClayButton) e).findFirst().orElseThrow();
        previewButton(fps);
        boolean before = position().outline;
        // Each click rebuilds the widgets, so the outline button is looked up again before the
        // second toggle, which restores the original value.
        ClayButton outline = method_25396().stream()
                .filter(e -> e instanceof ClayButton b && b.method_25369().getString().startsWith("Outline:"))
                .map(e -> (ClayButton) e).findFirst().orElseThrow();
        previewButton(outline);
        if (position().outline == before) throw new IllegalStateException("Outline toggle failed");
        outline = method_25396().stream()
                .filter(e -> e instanceof ClayButton b && b.method_25369().getString().startsWith("Outline:"))
                .map(e -> (ClayButton) e).findFirst().orElseThrow();
        previewButton(outline);
        ClayButton more = method_25396().stream()
                .filter(e -> e instanceof ClayButton b && b.method_25369().getString().equals("Weitere Optionen"))
                .map(e -> (ClayButton) e).findFirst().orElseThrow();
        previewButton(more);
        // FPS has neither armor nor durability selected, so no durability row may appear in the
        // advanced view.
        if (method_25396().stream().anyMatch(e -> e instanceof ClayButton b && b.method_25369().getString().startsWith("Haltbarkeit:"))) {
            throw new IllegalStateException("Irrelevant armor setting on FPS");
        }
        ClayButton back = method_25396().stream()
                .filter(e -> e instanceof ClayButton b && b.method_25369().getString().equals("Zurück zum Design"))
                .map(e -> (ClayButton) e).findFirst().orElseThrow();
        previewButton(back);
        LoggerFactory.getLogger("ClayPreview").info("Simple HUD controls passed: selection, outline off/on, contextual advanced options.");
    }

    /**
     * Clicks the widget's centre; UI coordinates are multiplied by uiScale because method_25402
     * expects screen pixels.
     */
    private void previewButton(ClayButton button) {
        method_25402(new class_11909((button.method_46426() + button.method_25368() / 2.0) * uiScale,
                (button.method_46427() + button.method_25364() / 2.0) * uiScale, new class_11910(0, 0)), false);
    }

    /**
     * Runs only in a development environment with the system property clay.preview.checks set to
     * true.
     */
    public void runPreviewInputChecks() {
        if (!FabricLoader.getInstance().isDevelopmentEnvironment() || !Boolean.getBoolean("clay.preview.checks")) {
            throw new IllegalStateException("Development preview only");
        }
        Map<String, ClayConfig.HudPosition> original = clay().config().hud;
        boolean oldInspector = inspector;
        boolean oldPicker = picker;
        Gson gson = new Gson();
        // Run the checks against a deep copy so the real layout stays untouched
        LinkedHashMap<String, ClayConfig.HudPosition> probe = new LinkedHashMap<>();
        // Each position is deep-copied by a Gson round trip, and the copy replaces the live map,
        // so the checks mutate only the copy.
        original.forEach((id, p) -> probe.put(id, gson.fromJson(gson.toJson(p), ClayConfig.HudPosition.class)));
        try {
            clay().config().hud = probe;
            // The panel is hidden so its area cannot swallow the clicks aimed at the element.
            inspector = false;
            method_41843();
            HudRegistry.Bounds box = clay().hud().bounds().stream().filter(b -> b.id().equals("fps")).findFirst().orElseThrow();
            ClayConfig.HudPosition p = probe.get("fps");
            double x = p.x;
            double y = p.y;
            class_11910 left = new class_11910(0, 0);
            double mx = box.x() + box.width() / 2.0;
            double my = box.y() + box.height() / 2.0;
            if (!method_25402(new class_11909(mx, my, left), false) || !selected.contains("fps")) {
                throw new IllegalStateException("HUD selection failed");
            }
            // Drags 24 right and 18 down from the element centre, then releases, expecting both
            // fractions to grow.
            method_25403(new class_11909(mx + 24, my + 18, left), 24, 18);
            method_25406(new class_11909(mx + 24, my + 18, left));
            if (p.x <= x || p.y <= y) throw new IllegalStateException("HUD drag failed");

            double dragged = p.x;
            method_25404(new class_11908(GLFW.GLFW_KEY_RIGHT, 0, 0));
            if (p.x <= dragged) throw new IllegalStateException("HUD keyboard nudge failed");

            // Two pixels inside the bottom-right corner falls within the 10-pixel resize zone, so
            // the drag must change scale but not x or y.
            double cornerX = box.x() + box.width() - 2;
            double cornerY = box.y() + box.height() - 2;
            double oldScale = p.scale;
            double oldX = p.x;
            double oldY = p.y;
            method_25402(new class_11909(cornerX, cornerY, left), false);
            method_25403(new class_11909(cornerX + box.width() * .4, cornerY + box.height() * .4, left),
                    box.width() * .4, box.height() * .4);
            method_25406(new class_11909(cornerX + box.width() * .4, cornerY + box.height() * .4, left));
            if (p.scale <= oldScale || p.x != oldX || p.y != oldY) {
                throw new IllegalStateException("HUD corner resize failed");
            }

            inspector = true;
            picker = false;
            inspectorPage = 0;
            method_41843();
            // On basic page 0 the first slider is the size row at index 1.
            ClaySlider slider = method_25396().stream()
                    .filter(e -> e instanceof ClaySlider)
                    .map(e -> (ClaySlider) e).findFirst().orElseThrow();
            // The click lands at 62% of the slider width, converted to screen pixels, and must
            // change the scale.
            double sx = (slider.method_46426() + slider.method_25368() * .62) * uiScale;
            double sy = (slider.method_46427() + slider.method_25364() - 7) * uiScale;
            double scale = p.scale;
            method_25402(new class_11909(sx, sy, left), false);
            method_25406(new class_11909(sx, sy, left));
            if (p.scale == scale) {
                throw new IllegalStateException("HUD scaled slider input failed");
            }
            // With the slider focused, Right is consumed by it, so scale must rise while x stays
            // put.
            method_25395(slider);
            slider.method_25365(true);
            double anchor = p.x;
            scale = p.scale;
            method_25404(new class_11908(GLFW.GLFW_KEY_RIGHT, 0, 0));
            if (p.scale <= scale || p.x != anchor) {
                throw new IllegalStateException("HUD slider keyboard focus failed");
            }

            inspector = false;
            method_25395(null);
            method_41843();
            // A right-click opens the menu on row 0; Down then Enter runs row 1, which must set
            // scale back to exactly 1.0.
            method_25402(new class_11909(mx, my, new class_11910(1, 0)), false);
            if (!contextOpen) throw new IllegalStateException("HUD context menu failed");
            method_25404(new class_11908(GLFW.GLFW_KEY_DOWN, 0, 0));
            method_25404(new class_11908(GLFW.GLFW_KEY_ENTER, 0, 0));
            if (contextOpen || p.scale != 1.0) {
                throw new IllegalStateException("HUD context keyboard action failed");
            }
            LoggerFactory.getLogger("ClayPreview").info("HUD preview input checks passed: selection, drag, nudge, corner resize, scaled slider, focused keyboard slider, context keyboard action");
        } finally {
            clay().config().hud = original;
            selected.clear();
            origins.clear();
            lead = null;
            contextOpen = false;
            dragging = resizing = false;
            inspector = oldInspector;
            picker = oldPicker;
            dirty = true;
            save();
            method_41843();
        }
    }
}
