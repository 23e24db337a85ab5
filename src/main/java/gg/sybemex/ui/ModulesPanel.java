/*
 * Builds, lays out and paints a settings panel for client-side modules, switching between screens
 * by the string in view. The owner calls init to register widgets, render each frame, and forwards
 * wheel and key input to scroll and keyPressed; init, open and most buttons call the rebuild
 * callback. List screens (home, items, chat) put their widgets in Row records, and layout moves
 * them vertically by the scroll offset and hides those outside the clip band or filtered out by
 * the search query. Key rebinding is a two-step flow: a button stores a code in capture, then the
 * next keyPressed applies the binding and clears it.
 */
package gg.sybemex.ui;

import gg.sybemex.SybeMex;
import gg.sybemex.modules.ItemHighlights;
import gg.sybemex.modules.ModuleSettings;
import gg.sybemex.ui.components.ClayButton;
import gg.sybemex.ui.components.ClayScrollContainer;
import gg.sybemex.ui.components.ClaySlider;
import gg.sybemex.ui.components.ClayTextField;
import gg.sybemex.ui.components.ClayTheme;
import gg.sybemex.ui.components.ClayToggle;
import gg.sybemex.ui.components.ParticlePreviews;
import gg.sybemex.ui.components.RegistryPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/** Visual module management. */
public final class ModulesPanel
{
	private final class_310 client = class_310.method_1551();
	/**
	 * Run after any change that alters which widgets exist or their labels.
	 */
	private final Runnable rebuild;
	/**
	 * Handles the particle and block-highlighter screens; it gets callbacks to rebuild, switch
	 * view and add a bind button that uses this panel's capture codes.
	 */
	private final ExtraModulePanel extras;
	/**
	 * The item list shows every registry item except field_8162; its toggle callback removes a
	 * listed id, or adds it and calls itemStyle(id), the same two steps addItem uses.
	 */
	private final RegistryPicker itemPicker;
	/**
	 * Selects both the widget set built in init and the paint branch in render.
	 */
	private String view = "home";
	private String notice = "";
	/**
	 * The query strings live here rather than in the text fields because the fields are recreated
	 * on every init; each field is seeded from them.
	 */
	private String homeQuery = "";
	private String itemQuery = "";
	/**
	 * Registry id whose style the itemStyle screen edits; set by the Anpassen button on an item
	 * row.
	 */
	private String editingItem = "";
	// -1: no capture, -2: zoom key, >= 0: chat shortcut index, other negatives: module keys
	private int capture = -1;
	/**
	 * Both written by layout and read by render and its scrollbar math, so they are only current
	 * after layout has run.
	 */
	private int contentHeight;
	private int offset;
	private final ClayScrollContainer scroll = new ClayScrollContainer();
	/**
	 * Cleared at the start of each init; only widgets passed through row() scroll, others stay at
	 * fixed positions.
	 */
	private final List<Row> rows = new ArrayList<>();

	public ModulesPanel(Runnable rebuild)
	{
		this.rebuild = rebuild;
		// The bind button shares this panel's capture field, so a key pressed while the extras
		// screen waits is handled by keyPressed here.
		this.extras = new ExtraModulePanel(rebuild, this::open, (add, key) ->
			bindButton(add, "Taste: ", key, captureFor(key), 418, 146, 190));
		this.itemPicker = new RegistryPicker("Itemauswahl", "Items suchen …",
			"Jedes Item hat eigene Farben und Effekte unter Anpassen.",
			() -> class_7923.field_41178.method_10220().filter(item -> item != class_1802.field_8162)
				.map(item -> new RegistryPicker.Choice(class_7923.field_41178.method_10221(item).toString(),
					item.method_63680().getString(), new class_1799(item))).toList(),
			() -> settings().highlightedItems,
			id -> {
				if (settings().highlightedItems.contains(id)) settings().removeItem(id);
				else {
					settings().highlightedItems.add(id);
					settings().itemStyle(id);
				}
			}, () -> clay().saveConfig(), () -> open("items"));
	}

	private SybeMex clay()
	{
		return SybeMex.instance();
	}

	private ModuleSettings settings()
	{
		return clay().config().modules;
	}

	/**
	 * Clears any pending key capture and notice and rewinds the scroll before rebuilding, so a
	 * stale capture code never carries into a screen with different buttons.
	 */
	private void open(String target)
	{
		view = target;
		capture = -1;
		notice = "";
		scroll.reset();
		rebuild.run();
	}

	public void leave()
	{
		capture = -1;
	}

	public void checkParticleAssets()
	{
		extras.checkParticleAssets();
	}

	/**
	 * Development-only hook that sets up a screen with sample data. A value starting with
	 * particles and longer than nine characters uses the rest as a particle identifier, e.g.
	 * "particlesxyz" gives "xyz".
	 */
	public void previewView(String value)
	{
		if (!FabricLoader.getInstance().isDevelopmentEnvironment()) throw new IllegalStateException("Development only");
		if (value.equals("more")) {
			view = "home";
			scroll.scroll(-1000);
		} else if (value.startsWith("particles") && value.length() > 9) {
			view = "particles";
			extras.previewParticleSearch(ParticlePreviews.name(
				class_2960.method_60656(value.substring(9))));
		} else view = value;
		// Ensures a sample item is highlighted and gives it a visible style so the style screen
		// has something to show.
		if (value.equals("itemStyle")) {
			editingItem = "minecraft:diamond_sword";
			if (!settings().highlightedItems.contains(editingItem)) settings().highlightedItems.add(editingItem);
			var style = settings().itemStyle(editingItem);
			style.glint = true;
			style.overlay = true;
			style.overlayColor = 0xFF67B5EE;
			style.outlineColor = 0xFF67B5EE;
		}
		// Seeds twenty sample shortcuts, but only when the list is empty, so repeated calls do not
		// keep adding rows.
		if (value.equals("chat") && settings().chatShortcuts.isEmpty()) {
			for (int i = 0; i < 20; i++) {
				var row = settings().addShortcut();
				row.message = i == 0 ? "/spawn" : i == 1 ? "/home base" : "gg · Nachricht " + (i + 1);
			}
		}
	}

	/**
	 * True when the widget belongs to a row, i.e. its position is managed by layout rather than
	 * fixed.
	 */
	public boolean scrolling(class_339 widget)
	{
		return rows.stream().anyMatch(r -> r.cells.stream().anyMatch(cell -> cell.widget == widget));
	}

	public boolean listView()
	{
		return Set.of("home", "items", "chat").contains(view);
	}

	/**
	 * Home starts its list lower edge-wise at 198 because its search bar sits at 146; other list
	 * screens reserve up to 250 for their toolbar rows.
	 */
	public int clipTop()
	{
		return view.equals("home") ? 198 : 250;
	}

	public int clipBottom()
	{
		return 520;
	}

	public boolean inViewport(int x, int y)
	{
		return x >= 210 && x < 906 && y >= clipTop() && y < clipBottom();
	}

	/**
	 * Returns false when the wheel is outside the list band or the screen has no list, letting the
	 * caller treat the event as unhandled.
	 */
	public boolean scroll(int x, int y, double wheel)
	{
		if (!listView() || !inViewport(x, y)) return false;
		scroll.scroll(wheel);
		return true;
	}

	/**
	 * Each widget's current y is stored as an offset within the row, so rows are built with
	 * widgets at small y values such as 0 or 6 and layout adds the row's top.
	 */
	private void row(Consumer<class_339> add, String search, int height, BiConsumer<class_332, Integer> paint,
		class_339... widgets)
	{
		var cells = new ArrayList<Cell>();
		for (var widget : widgets) {
			cells.add(new Cell(widget, widget.method_46427()));
			add.accept(widget);
		}
		// The search text is lowercased with ROOT to match query(), which is lowercased the same
		// way.
		rows.add(new Row(search.toLowerCase(Locale.ROOT), height, cells, paint));
	}

	/**
	 * Chat has no search field, so its query is empty and every row matches, since any string
	 * contains "".
	 */
	private String query()
	{
		return (view.equals("home") ? homeQuery : view.equals("items") ? itemQuery : "").strip()
			.toLowerCase(Locale.ROOT);
	}

	/**
	 * Positions every row widget and decides its visibility. Filtered-out rows do not advance the
	 * running y, so the next matching row moves up into their place. Example on home: fifteen rows
	 * of 66 give contentHeight 990 against a 322-pixel band; with offset 0 the first toggle lands
	 * at 198 and the second at 264.
	 */
	private void layout()
	{
		String q = query();
		contentHeight = rows.stream().filter(r -> r.search.contains(q)).mapToInt(Row::height).sum();
		offset = Math.round(scroll.offset(contentHeight, clipBottom() - clipTop(),
			clay().config().reduceAnimations));
		int next = clipTop() - offset;
		for (var r : rows) {
			boolean matches = r.search.contains(q);
			for (var cell : r.cells) {
				var widget = cell.widget;
				// Widgets of non-matching rows are still moved, but the visibility flag below
				// keeps them hidden.
				widget.method_46419(next + cell.y);
				// Visible only if the row matches and the widget overlaps the band between clipTop
				// and clipBottom, so widgets scrolled out of view are hidden.
				widget.field_22764 = matches && widget.method_55443() > clipTop()
					&& widget.method_46427() < clipBottom();
			}
			if (matches) next += r.height;
		}
	}

	/**
	 * Shared by home and the items screen; typing resets the scroll and relays out without
	 * rebuilding, which keeps the existing field in place.
	 */
	private void search(Consumer<class_339> add, int y, boolean home)
	{
		var field = new ClayTextField(client.field_1772, 226, y + 7, 500, 22,
			class_2561.method_43470(home ? "Module suchen …" : "Deine Items suchen …"));
		field.method_1880(80);
		field.method_1852(home ? homeQuery : itemQuery);
		// Writes to homeQuery or itemQuery depending on which screen built the field.
		field.method_1863(v -> {
			if (home) homeQuery = v;
			else itemQuery = v;
			scroll.reset();
			layout();
		});
		add.accept(field);
		add.accept(new ClayButton("Leeren", 748, y, 146, 30, () -> field.method_1852("")));
	}

	/**
	 * Rebuilds the widget set for the current view from scratch; layout runs at the end so row
	 * widgets are placed before the first render.
	 */
	public void init(Consumer<class_339> add)
	{
		rows.clear();
		if (view.equals("home")) {
			search(add, 146, true);
			for (var card : CARDS) {
				// Two cards open screens whose names differ from their module keys: items maps to
				// itemHighlighter and chat to chatKeybinds.
				String key = card[2].equals("items") ? "itemHighlighter"
					: card[2].equals("chat") ? "chatKeybinds" : card[2];
				row(add, card[0] + " " + card[1], 66, (context, y) -> {},
					new ClayToggle(card[0], 214, 0, 470, 50,
						() -> key.equals("zoom") ? settings().zoom : clay().modules().enabled(key),
						() -> {
							if (key.equals("zoom")) settings().zoom = !settings().zoom;
							else clay().modules().toggle(key);
							clay().saveConfig();
						}).subtitle(card[1]),
					new ClayButton(card[2].equals("items") ? "Items anpassen"
						: card[2].equals("chat") ? "Chat-Keybinds bearbeiten" : card[0] + " einstellen",
						698, 0, 196, 50, () -> open(card[2]))
						.glyph(ClayTheme.Glyph.SLIDERS));
			}
			layout();
			return;
		}
		// Sub-screens go back one level to their list instead of to home.
		boolean blockSubview = view.equals("blockStyle") || view.equals("blockPicker");
		boolean itemSubview = view.equals("itemPicker") || view.equals("itemStyle");
		add.accept(new ClayButton(blockSubview ? "Zurück zur Blockliste" : itemSubview ? "Zurück zur Itemliste" : "Zurück zu Modulen",
			214, 146, 190, 30, () -> open(blockSubview ? "blockHighlighter"
				: itemSubview ? "items" : "home")).glyph(ClayTheme.Glyph.ARROW));
		switch (view) {
			case "items" -> initItems(add);
			case "itemPicker" -> itemPicker.init(add);
			case "itemStyle" -> initItemStyle(add);
			case "chat" -> initChat(add);
			case "zoom" -> initZoom(add);
			case "particles", "blockHighlighter", "focusHighlighter", "blockStyle", "blockPicker" ->
				extras.init(view, add);
			default -> initVisual(add);
		}
		layout();
	}

	/**
	 * Items screen: a toggle and bind button (capture code -8), picker and hand buttons, a search
	 * field, then one 50-pixel row per highlighted id.
	 */
	private void initItems(Consumer<class_339> add)
	{
		add.accept(new ClayToggle("Item Highlighter", 620, 146, 274, 30,
			() -> settings().itemHighlighter, () -> {
				settings().itemHighlighter = !settings().itemHighlighter;
				clay().saveConfig();
			}));
		bindButton(add, "Taste: ", "itemHighlighter", -8, 418, 146, 190);
		add.accept(new ClayButton("Items auswählen", 214, 194, 320, 30, () -> open("itemPicker"))
			.glyph(ClayTheme.Glyph.GRID));
		// The click re-checks the player and stack because they can change after init set the
		// button's enabled flag.
		var hand = new ClayButton("Aus der Hand", 548, 194, 146, 30, () -> {
			if (client.field_1724 != null && !client.field_1724.method_6047().method_7960()) {
				addItem(class_7923.field_41178.method_10221(client.field_1724.method_6047().method_7909()).toString());
			}
		});
		hand.field_22763 = client.field_1724 != null && !client.field_1724.method_6047().method_7960();
		add.accept(hand);
		var field = new ClayTextField(client.field_1772, 718, 201, 164, 22,
			class_2561.method_43470("Items suchen …"));
		field.method_1880(80);
		field.method_1852(itemQuery);
		field.method_1863(v -> {
			itemQuery = v;
			scroll.reset();
			layout();
		});
		add.accept(field);
		for (var id : settings().highlightedItems) {
			var item = class_7923.field_41178.method_63535(class_2960.method_60654(id));
			var style = settings().itemStyle(id);
			// Searching matches both the display name and the registry id because both go into the
			// row's search text.
			row(add, item.method_63680().getString() + " " + id, 50, (context, y) -> {
				ClayTheme.panel(context, 214, y, 680, 42, 5, ClayTheme.SURFACE);
				var stack = new class_1799(item);
				ItemHighlights.preview(style, () -> {
					context.method_51427(stack, 226, y + 12);
					context.method_51431(client.field_1772, stack, 226, y + 12);
				});
				ClayTheme.trim(context, item.method_63680().getString(), 256, y + 7, 390, ClayTheme.TEXT);
				// Status line: "Pausiert" for a disabled style, otherwise the enabled effects
				// joined, e.g. outline and glint give "Outline · Glint"; with none enabled the
				// line is empty.
				ClayTheme.trim(context, !style.enabled ? "Pausiert"
					: String.join(" · ", Stream.of(style.outline ? "Outline" : "",
						style.overlay ? "Overlay" : "", style.glint ? "Glint" : "")
						.filter(s -> !s.isBlank()).toList()), 256, y + 23, 390, ClayTheme.MUTED);
			}, new ClayButton("Anpassen", 672, 6, 108, 30, () -> {
				editingItem = id;
				open("itemStyle");
			}).glyph(ClayTheme.Glyph.SLIDERS), new ClayButton("Entfernen", 792, 6, 102, 30, () -> {
				settings().removeItem(id);
				clay().saveConfig();
				rebuild.run();
			}).tone(ClayButton.Tone.DANGER));
		}
	}

	/**
	 * Ignores ids already listed and stops adding once 128 items are highlighted.
	 */
	private void addItem(String id)
	{
		if (settings().highlightedItems.contains(id) || settings().highlightedItems.size() >= 128) return;
		settings().highlightedItems.add(id);
		settings().itemStyle(id);
		clay().saveConfig();
		rebuild.run();
	}

	/**
	 * Chat screen; its bind button uses capture code -9, and each shortcut row uses its list index
	 * as the capture code.
	 */
	private void initChat(Consumer<class_339> add)
	{
		add.accept(new ClayToggle("Chat-Keybinds", 620, 146, 274, 30,
			() -> settings().chatKeybinds, () -> {
				settings().chatKeybinds = !settings().chatKeybinds;
				clay().saveConfig();
			}));
		bindButton(add, "An/Aus: ", "chatKeybinds", -9, 418, 146, 190);
		var create = new ClayButton("Keybind hinzufügen", 214, 198, 248, 30, () -> {
			// A null result means no shortcut was added, so nothing is saved or rebuilt.
			if (settings().addShortcut() != null) {
				clay().saveConfig();
				// A large negative wheel amount, the same direction previewView uses for its
				// "more" view, pushes the scroll as far as the container allows.
				scroll.scroll(-100000);
				rebuild.run();
			}
		}).glyph(ClayTheme.Glyph.PLUS);
		// Disabled once the list reaches MAX_SHORTCUTS.
		create.field_22763 = settings().chatShortcuts.size() < ModuleSettings.MAX_SHORTCUTS;
		add.accept(create);
		for (int i = 0; i < settings().chatShortcuts.size(); i++) {
			var shortcut = settings().chatShortcuts.get(i);
			// A copy of i for the lambdas, which cannot capture the loop variable.
			int index = i;
			var field = new ClayTextField(client.field_1772, 248, 7, 382, 22,
				class_2561.method_43470("Nachricht oder /befehl"));
			field.method_1880(256);
			field.method_1852(shortcut.message);
			field.method_1863(v -> {
				// Each edit is normalized by ModuleSettings before storing and saved immediately.
				shortcut.message = ModuleSettings.normalizeMessage(v);
				clay().saveConfig();
			});
			row(add, "", 50,
				(context, y) -> ClayTheme.text(context, String.format("%02d", index + 1), 218, y + 12, ClayTheme.SUBTLE),
				field, new ClayButton(capture == index ? "Taste drücken …"
					: clay().modules().shortcutLabel(shortcut), 654, 0, 124, 30, () -> {
					capture = index;
					notice = "Esc: abbrechen · Entf / Rücktaste: Belegung entfernen";
					rebuild.run();
				}).selected(capture == index),
				new ClayButton("Entfernen", 790, 0, 104, 30, () -> {
					// Capture is cleared because it stores a list index; removing a row shifts
					// later indices, so a pending capture could otherwise bind the wrong shortcut.
					settings().chatShortcuts.remove(shortcut);
					capture = -1;
					clay().saveConfig();
					rebuild.run();
				}).glyph(ClayTheme.Glyph.CLOSE));
		}
	}

	/**
	 * Style screen for editingItem; each control writes straight into the style object and saves.
	 */
	private void initItemStyle(Consumer<class_339> add)
	{
		var style = settings().itemStyle(editingItem);
		add.accept(new ClayToggle("Dieses Item markieren", 620, 146, 274, 30,
			() -> style.enabled, () -> {
				style.enabled = !style.enabled;
				clay().saveConfig();
			}));
		add.accept(new ClayToggle("Outline", 214, 216, 216, 38, () -> style.outline, () -> {
			style.outline = !style.outline;
			clay().saveConfig();
		}));
		add.accept(new ClayToggle("Overlay", 446, 216, 216, 38, () -> style.overlay, () -> {
			style.overlay = !style.overlay;
			clay().saveConfig();
		}));
		add.accept(new ClayToggle("Glint", 678, 216, 216, 38, () -> style.glint, () -> {
			style.glint = !style.glint;
			clay().saveConfig();
		}));
		colorField(add, 214, 288, () -> style.outlineColor, v -> style.outlineColor = v);
		colorField(add, 562, 288, () -> style.overlayColor, v -> style.overlayColor = v);
		// The slider works on 0 to 1 and maps to a line width of 1 to 3; e.g. 0.5 gives 2.0, drawn
		// as "2.0 px" in render.
		add.accept(new ClaySlider("Linienstärke", 214, 342, 332, 38,
			() -> (style.lineWidth - 1) / 2.0, v -> {
				style.lineWidth = 1 + v * 2;
				clay().saveConfig();
			}));
		// Maps 0 to 1 onto opacity 0.02 to 0.70; e.g. 1.0 gives 0.70, shown as 70 % in render.
		add.accept(new ClaySlider("Overlay-Deckkraft", 562, 342, 332, 38,
			() -> (style.opacity - 0.02) / 0.68, v -> {
				style.opacity = 0.02 + v * 0.68;
				clay().saveConfig();
			}));
	}

	/**
	 * Shows the colour as #RRGGBB using only the low 24 bits, so alpha is never edited.
	 */
	private void colorField(Consumer<class_339> add, int x, int y, IntSupplier value, IntConsumer update)
	{
		var field = new ClayTextField(client.field_1772, x + 12, y, 140, 22,
			class_2561.method_43470("#RRGGBB"));
		field.method_1880(7);
		field.method_1852(String.format("#%06X", value.getAsInt() & 0xFFFFFF));
		field.method_1863(v -> {
			// Partial or invalid text is ignored; a full value is stored with alpha forced to FF,
			// e.g. "#67B5EE" becomes 0xFF67B5EE.
			if (v.matches("#[0-9a-fA-F]{6}")) {
				update.accept(0xFF000000 | Integer.parseInt(v.substring(1), 16));
				clay().saveConfig();
			}
		});
		add.accept(field);
		// Preset swatches; clicking one writes its hex code into the text field.
		int[] colors = {0xFF9CBCE0, 0xFFE9C871, 0xFFB69DE0, 0xFFE69BA9};
		for (int i = 0; i < colors.length; i++) {
			int color = colors[i];
			add.accept(new ClayButton("", x + 176 + i * 40, y - 7, 32, 30,
				() -> field.method_1852(String.format("#%06X", color & 0xFFFFFF))) {
				@Override
				protected void method_48579(class_332 context, int mouseX, int mouseY, float delta)
				{
					super.method_48579(context, mouseX, mouseY, delta);
					// Paints a 14 by 14 square of the preset colour inside the button after the
					// normal button drawing.
					context.method_25294(method_46426() + 9, method_46427() + 8,
						method_46426() + 23, method_46427() + 22, color);
				}
			});
		}
	}

	/**
	 * Zoom screen; its key button uses capture code -2, which keyPressed and captureBinding
	 * resolve to the zoom binding.
	 */
	private void initZoom(Consumer<class_339> add)
	{
		add.accept(new ClayToggle("Zoom aktivieren", 214, 208, 680, 48,
			() -> settings().zoom, () -> {
				settings().zoom = !settings().zoom;
				clay().saveConfig();
			}));
		add.accept(new ClayButton(capture == -2 ? "Taste drücken …"
			: "Zoom-Taste: " + clay().modules().zoomKey().method_16007().getString(), 214, 278,
			332, 42, () -> {
				capture = -2;
				notice = "Esc: abbrechen · Entf / Rücktaste: Belegung entfernen";
				rebuild.run();
			}).glyph(ClayTheme.Glyph.GRID).selected(capture == -2));
		// Maps 0 to 1 onto a factor of 2 to 8 rounded to one decimal; e.g. 0.37 gives 4.22, then
		// 42.2, rounded to 42, so 4.2.
		add.accept(new ClaySlider("Vergrößerung (2× bis 8×)", 214, 350, 680, 42,
			() -> (settings().zoomFactor - 2) / 6, v -> {
				settings().zoomFactor = Math.round((2 + v * 6) * 10) / 10.0;
				clay().saveConfig();
			}));
	}

	/**
	 * Display names for screen keys; unknown keys are shown as is.
	 */
	private static String title(String key)
	{
		return switch (key) {
			case "freelook" -> "Freelook";
			case "noFog" -> "NoFog";
			case "timeChanger" -> "Time Changer";
			case "weatherChanger" -> "Weather Changer";
			case "fullbright" -> "Fullbright";
			case "clearFluids" -> "Clear Water/Lava";
			case "lowFire" -> "Low Fire";
			case "noHurtCam" -> "No Hurt Cam";
			case "colorSaturation" -> "Color Saturation";
			default -> key;
		};
	}

	/**
	 * Capture codes for module keys. -8 and -9 are missing here because the items and chat screens
	 * pass them directly; these codes must match the table in captureBinding, and keys without a
	 * code such as zoom throw.
	 */
	private static int captureFor(String key)
	{
		return switch (key) {
			case "freelook" -> -3; case "noFog" -> -4; case "timeChanger" -> -5; case "weatherChanger" -> -6;
			case "fullbright" -> -7; case "clearFluids" -> -10; case "lowFire" -> -11;
			case "noHurtCam" -> -12; case "particles" -> -13; case "blockHighlighter" -> -14;
			case "focusHighlighter" -> -15; case "colorSaturation" -> -16;
			default -> throw new IllegalArgumentException("Unknown key");
		};
	}

	private void bindButton(Consumer<class_339> add, String prefix, String key, int code,
		int x, int y, int width)
	{
		add.accept(new ClayButton(capture == code ? "Taste drücken …"
			: prefix + clay().modules().moduleKey(key).method_16007().getString(), x, y, width, 30, () -> {
				capture = code;
				notice = "Esc: abbrechen · Entf / Rücktaste: Belegung entfernen";
				rebuild.run();
			}).selected(capture == code));
	}

	/**
	 * Generic module screen: toggle and key bind for the view's module, plus extra controls for
	 * some views.
	 */
	private void initVisual(Consumer<class_339> add)
	{
		add.accept(new ClayToggle(title(view) + " aktivieren", 214, 208, 680, 44,
			() -> clay().modules().enabled(view), () -> {
				clay().modules().toggle(view);
				clay().saveConfig();
			}));
		// Freelook is labelled for holding the key; other modules are on/off toggles.
		bindButton(add, view.equals("freelook") ? "Halten: " : "An/Aus: ", view,
			captureFor(view), 214, 270, 332);
		if (view.equals("timeChanger")) {
			String[] labels = {"Morgen", "Mittag", "Abend", "Mitternacht"};
			// Preset ticks; a preset button shows selected only while timeOfDay equals its value
			// exactly.
			int[] values = {0, 6000, 12000, 18000};
			for (int i = 0; i < 4; i++) {
				int tick = values[i];
				add.accept(new ClayButton(labels[i], 214 + i * 174, 332, 158, 30, () -> {
					settings().timeOfDay = tick;
					clay().saveConfig();
					rebuild.run();
				}).selected(settings().timeOfDay == tick));
			}
			add.accept(new ClaySlider("Tageszeit", 214, 390, 680, 38,
				() -> settings().timeOfDay / 23999.0, v -> {
					settings().timeOfDay = (int) Math.round(v * 23999);
					clay().saveConfig();
				}));
		} else if (view.equals("weatherChanger")) {
			String[] labels = {"Sonne", "Regen / Schnee", "Gewitter"};
			String[] values = {"CLEAR", "RAIN", "THUNDER"};
			for (int i = 0; i < 3; i++) {
				String value = values[i];
				add.accept(new ClayButton(labels[i], 214 + i * 232, 332, 216, 30, () -> {
					settings().weather = value;
					clay().saveConfig();
					rebuild.run();
				}).selected(settings().weather.equals(value)));
			}
			add.accept(new ClaySlider("Wetterstärke", 214, 390, 680, 38,
				() -> settings().weatherStrength, v -> {
					// Strength is kept to two decimals, e.g. 0.456 becomes 0.46.
					settings().weatherStrength = Math.round(v * 100) / 100.0;
					clay().saveConfig();
				}));
		} else if (view.equals("clearFluids")) {
			add.accept(new ClayToggle("Klares Wasser", 214, 338, 680, 42,
				() -> settings().clearWater, () -> {
					settings().clearWater = !settings().clearWater;
					clay().saveConfig();
				}));
			add.accept(new ClayToggle("Klare Lava", 214, 394, 680, 42,
				() -> settings().clearLava, () -> {
					settings().clearLava = !settings().clearLava;
					clay().saveConfig();
				}));
		} else if (view.equals("colorSaturation")) {
			add.accept(new ClaySlider("Farbsättigung (0 bis 200 %)", 214, 338, 680, 42,
				() -> settings().saturation / 2, v -> {
					settings().saturation = Math.round(v * 200) / 100.0;
					clay().saveConfig();
				}));
			String[] labels = {"Schwarzweiß", "Normal", "Kräftig"};
			// Presets are matched with exact double equality, so a slider value such as 1.01
			// highlights none of them.
			double[] values = {0, 1, 1.5};
			for (int i = 0; i < labels.length; i++) {
				double value = values[i];
				add.accept(new ClayButton(labels[i], 214 + i * 232, 432, 216, 30, () -> {
					settings().saturation = value;
					clay().saveConfig();
					rebuild.run();
				}).selected(settings().saturation == value));
			}
		} else if (view.equals("lowFire")) {
			add.accept(new ClaySlider("Feuerhöhe", 214, 338, 680, 42,
				() -> (settings().fireHeight - 0.05) / 0.95, v -> {
					settings().fireHeight = 0.05 + v * 0.95;
					clay().saveConfig();
				}));
		}
	}

	/**
	 * Turns a capture code back into its key binding; -2 is zoom and -3 to -16 are module keys.
	 * Only called when capture is below -1; any other code throws.
	 */
	private class_304 captureBinding()
	{
		return capture == -2 ? clay().modules().zoomKey()
			: clay().modules().moduleKey(switch (capture) {
				case -3 -> "freelook";
				case -4 -> "noFog";
				case -5 -> "timeChanger";
				case -6 -> "weatherChanger";
				case -7 -> "fullbright";
				case -8 -> "itemHighlighter";
				case -9 -> "chatKeybinds";
				case -10 -> "clearFluids";
				case -11 -> "lowFire";
				case -12 -> "noHurtCam";
				case -13 -> "particles";
				case -14 -> "blockHighlighter";
				case -15 -> "focusHighlighter";
				case -16 -> "colorSaturation";
				default -> throw new IllegalStateException("No key capture");
			});
	}

	/**
	 * Returns false when no capture is pending, so the caller can process the key normally.
	 * Otherwise the key is always consumed, the capture is cleared and the panel rebuilt so the
	 * button label updates.
	 */
	public boolean keyPressed(class_11908 input)
	{
		if (capture == -1) return false;
		// Escape cancels without changing any binding.
		if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE) notice = "";
		else if (capture >= 0 && capture < settings().chatShortcuts.size()) {
			var row = settings().chatShortcuts.get(capture);
			clay().modules().bindShortcut(row, input);
			// After binding, the notice reports whether the new key clashes with another binding.
			notice = clay().modules().shortcutConflicts(row)
				? "Diese Taste ist auch anders belegt." : "Tastenbelegung gespeichert.";
		} else if (capture < -1) {
			var binding = captureBinding();
			clay().modules().bind(binding, input);
			notice = clay().modules().conflicts(binding)
				? "Diese Taste ist auch anders belegt." : "Tastenbelegung gespeichert.";
		}
		capture = -1;
		rebuild.run();
		return true;
	}

	public boolean capturing() { return capture != -1; }

	/**
	 * Scrolls so the row holding the widget sits at the top of the band. Its position is the
	 * summed height of the matching rows before it, e.g. the third matching home row gives 132. A
	 * widget in no row, or in a filtered-out row, leaves the scroll unchanged.
	 */
	public void reveal(class_339 widget)
	{
		for (var r : rows) if (r.cells.stream().anyMatch(c -> c.widget == widget)) {
			String q = query();
			int y = 0;
			for (var p : rows) {
				if (!p.search.contains(q)) continue;
				if (p == r) {
					scroll.jumpTo(y);
					layout();
					return;
				}
				y += p.height;
			}
		}
	}

	public void render(class_332 context)
	{
		// Layout runs every frame so the widgets follow the scroll container's current offset.
		if (listView()) {
			layout();
			// The clip region opened here is closed below, before the scrollbar and footer text
			// are drawn.
			context.method_44379(210, clipTop(), 906, clipBottom());
			int y = clipTop() - offset;
			for (var r : rows) if (r.search.contains(query())) {
				// Only rows overlapping the band get their paint callback, which receives the
				// row's current top.
				if (y + r.height > clipTop() && y < clipBottom()) r.paint.accept(context, y);
				y += r.height;
			}
			if (contentHeight == 0) ClayTheme.text(context, view.equals("chat")
				? "Füge deinen ersten Chat-Keybind hinzu." : "Keine passenden Einträge.",
				226, clipTop() + 16, ClayTheme.MUTED);
			context.method_44380();
			if (contentHeight > clipBottom() - clipTop()) {
				int height = clipBottom() - clipTop();
				// Thumb size is the visible fraction of the band with an 18-pixel minimum. Home
				// example: a 322 band and 990 content give 104; offset 334 puts the top at 198
				// plus 218 × 334 / 668 = 109, i.e. 307.
				int thumb = Math.max(18, height * height / contentHeight);
				int top = clipTop() + Math.round((float) ((height - thumb) * offset)
					/ Math.max(1, contentHeight - height));
				context.method_25294(902, clipTop(), 905, clipBottom(), ClayTheme.SURFACE);
				context.method_25294(902, top, 905, top + thumb, ClayTheme.MUTED);
			}
			if (view.equals("home")) ClayTheme.text(context,
				rows.stream().filter(r -> r.search.contains(query())).count() + " / 15 Module · HUD-Anzeigen findest du im HUD Editor.",
				226, 540, ClayTheme.MUTED);
			if (view.equals("chat")) ClayTheme.text(context,
				"Einmal pro Tastendruck · Nur im Spiel · Nachricht oder /befehl", 480, 209, ClayTheme.MUTED);
		} else if (view.equals("itemPicker")) {
			itemPicker.render(context);
		} else if (Set.of("particles", "blockHighlighter", "focusHighlighter", "blockStyle", "blockPicker").contains(view)) {
			extras.render(view, context);
		} else if (view.equals("itemStyle")) {
			var style = settings().itemStyle(editingItem);
			var stack = new class_1799(class_7923.field_41178
				.method_63535(class_2960.method_60654(editingItem)));
			ClayTheme.trim(context, stack.method_7964().getString() + " · Eigener Look für dieses Item",
				226, 185, 660, ClayTheme.MUTED);
			ClayTheme.text(context, "Outline-Farbe", 226, 271, ClayTheme.SUBTLE);
			ClayTheme.text(context, "Overlay-Farbe", 574, 271, ClayTheme.SUBTLE);
			ClayTheme.text(context, String.format(Locale.ROOT, "%.1f px", style.lineWidth),
				226, 398, ClayTheme.ACCENT);
			ClayTheme.text(context, Math.round(style.opacity * 100) + " % Deckkraft",
				574, 398, ClayTheme.ACCENT);
			ClayTheme.panel(context, 226, 430, 72, 72, 6, ClayTheme.SURFACE);
			// The scale makes the preview item three times its normal size; the push and pop
			// around it must stay paired so later drawing is not scaled.
			context.method_51448().pushMatrix();
			context.method_51448().translate(238, 442);
			context.method_51448().scale(3, 3);
			ItemHighlights.preview(style, () -> {
				context.method_51427(stack, 0, 0);
				context.method_51431(client.field_1772, stack, 0, 0);
			});
			context.method_51448().popMatrix();
			ClayTheme.text(context, "Vorschau · Inventar, Container und Hotbar", 320, 452, ClayTheme.TEXT);
			ClayTheme.text(context, "Der Glint verändert keine Verzauberungen.", 320, 474, ClayTheme.MUTED);
		} else if (view.equals("zoom")) {
			ClayTheme.text(context, "Halte die gewählte Taste im Spiel gedrückt, um zu zoomen.",
				226, 184, ClayTheme.MUTED);
			ClayTheme.text(context, String.format(Locale.ROOT, "Aktuell: %.1f×", settings().zoomFactor),
				226, 410, ClayTheme.ACCENT);
		} else {
			String description = switch (view) {
				case "freelook" -> "Taste halten: freie Third-Person-Kamera. Loslassen: normale Sicht.";
				case "noFog" -> "Entfernt Umgebungsnebel. Wasser, Lava und Statuseffekte bleiben erhalten.";
				case "timeChanger" -> "Fixiert deine sichtbare Tageszeit.";
				case "weatherChanger" -> "Ändert nur deine sichtbare Wetterlage.";
				case "clearFluids" -> "Klare Sicht in Flüssigkeiten. Statuseffekte bleiben erhalten.";
				case "lowFire" -> "Verringert die Feueranzeige. Schaden bleibt unverändert.";
				case "noHurtCam" -> "Entfernt die Kameraneigung bei erlittenem Schaden.";
				case "colorSaturation" -> "Farbintensität der Spielwelt. HUD und Menüs bleiben unverändert.";
				// Any view not listed above, including fullbright, gets the fullbright
				// description.
				default -> "Hellt deine Umgebung auf, ohne deine Gamma-Einstellung zu ändern.";
			};
			ClayTheme.trim(context, description, 226, 184, 660, ClayTheme.MUTED);
			if (view.equals("colorSaturation")) ClayTheme.text(context,
				"Farbsättigung: " + Math.round(settings().saturation * 100) + " %",
				226, 405, ClayTheme.ACCENT);
		}
		// The notice line is drawn on every screen, so capture hints and binding results appear
		// wherever the capture started.
		if (!notice.isBlank()) ClayTheme.trim(context, notice, 214, 536, 680, ClayTheme.ACCENT);
	}

	/**
	 * y is the widget's offset within its row, recorded when row() was called.
	 */
	private record Cell(class_339 widget, int y) {}

	/**
	 * search is the lowercased filter text; height is the space the row takes in the list when it
	 * matches.
	 */
	private record Row(String search, int height, List<Cell> cells, BiConsumer<class_332, Integer> paint) {}

	/**
	 * Each entry is label, subtitle and the view opened by the card's button; the third column is
	 * also used as the module key except for items and chat.
	 */
	private static final String[][] CARDS = {
		{"Fullbright", "Helle Sicht im Dunkeln.", "fullbright"},
		{"Zoom", "Mit gehaltener Taste näher ran.", "zoom"},
		{"Item Highlighter", "Deine wichtigen Items markieren.", "items"},
		{"Chat-Keybinds", "Nachrichten mit einem Tastendruck.", "chat"},
		{"Freelook", "Umschauen, ohne den Spieler zu drehen.", "freelook"},
		{"NoFog", "Freie Sicht ohne Umgebungsnebel.", "noFog"},
		{"Time Changer", "Deine Tageszeit. Nur für dich.", "timeChanger"},
		{"Weather Changer", "Dein Wetter. Nur für dich.", "weatherChanger"},
		{"Clear Water/Lava", "Klare Sicht unter Wasser und Lava.", "clearFluids"},
		{"Low Fire", "Feuer verdeckt weniger vom Spiel.", "lowFire"},
		{"No Hurt Cam", "Kein Kamerakippen bei Schaden.", "noHurtCam"},
		{"Particles", "Wähle, welche Partikel du siehst.", "particles"},
		{"Block Highlighter", "Sichtbare Blöcke nach Typ markieren.", "blockHighlighter"},
		{"Focus Highlighter", "Deinen anvisierten Block gestalten.", "focusHighlighter"},
		{"Color Saturation", "Deine Welt. Deine Farbintensität.", "colorSaturation"}
	};
}
