/*
 * Select box that draws the current option from a supplier and reports new choices by index to a
 * consumer. Opening the list grows the widget height by one 28-pixel row per option, so clicks on
 * the list still reach this widget. The list is drawn inline unless manageOverlay was called, in
 * which case the owner must call renderPopup itself.
 */
package gg.sybemex.ui.components;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

public final class ClayDropdown extends ClayButton {
	private final List<String> options;
	private final IntSupplier selectedIndex;
	private final IntConsumer changed;
	private final int baseHeight;
	private boolean expanded;
	private boolean overlayManaged;

	public ClayDropdown(int x, int y, int w, int h, List<String> options, IntSupplier selectedIndex, IntConsumer changed) {
		// The inherited action is a no-op because clicks and keys are handled below, and the label
		// is never shown since drawing is replaced.
		super("Auswahl", x, y, w, h, () -> {
		});
		// The options are copied once, so the row count and popup height stay fixed for the
		// widget's lifetime.
		this.options = List.copyOf(options);
		this.selectedIndex = selectedIndex;
		this.changed = changed;
		// The collapsed height, kept apart from field_22759 because expanding changes that field.
		this.baseHeight = h;
	}

	private void expanded(boolean value) {
		expanded = value;
		// With 3 options and base height 20, expanding sets the height to 20 + 84 + 6 = 110.
		field_22759 = baseHeight + (value ? options.size() * 28 + 6 : 0);
	}

	public boolean isExpanded() {return expanded;}

	public void closePopup() {expanded(false);}

	public void manageOverlay() {overlayManaged = true;}

	@Override public void method_25348(class_11909 click, boolean doubled) {
		// Only an open list below the collapsed box counts as an option pick; any other click
		// toggles the list.
		if (expanded && click.comp_4799() >= method_46427() + baseHeight) {
			// Rows count from the bottom of the collapsed box, so a click 30 pixels below it gives
			// index 1; a click in the spare pixels past the last row only closes the list.
			int index = (int) ((click.comp_4799() - method_46427() - baseHeight) / 28);
			if (index >= 0 && index < options.size()) changed.accept(index);
			expanded(false);
		} else expanded(!expanded);
	}

	@Override public boolean method_25404(class_11908 key) {
		if (method_25370() && (key.comp_4795() == GLFW.GLFW_KEY_ENTER || key.comp_4795() == GLFW.GLFW_KEY_SPACE)) {
			expanded(!expanded);
			return true;
		}
		if (method_25370() && (key.comp_4795() == GLFW.GLFW_KEY_DOWN || key.comp_4795() == GLFW.GLFW_KEY_UP)) {
			int delta = key.comp_4795() == GLFW.GLFW_KEY_DOWN ? 1 : -1;
			// The selection wraps: pressing up on index 0 of 3 options reports 2. It changes
			// without opening the list and relies on the consumer to update what selectedIndex
			// returns.
			changed.accept(Math.floorMod(selectedIndex.getAsInt() + delta, options.size()));
			return true;
		}
		if (key.comp_4795() == GLFW.GLFW_KEY_ESCAPE && expanded) {
			expanded(false);
			return true;
		}
		return super.method_25404(key);
	}

	@Override protected void method_48579(class_332 g, int mx, int my, float dt) {
		ClayTheme.panel(g, method_46426(), method_46427(), field_22758, baseHeight, 6, field_22762 ? ClayTheme.HOVER : ClayTheme.SURFACE);
		// The index is clamped, so a supplier value out of range still shows the first or last
		// option.
		ClayTheme.trim(g, options.get(Math.clamp(selectedIndex.getAsInt(), 0, options.size() - 1)), method_46426() + 12,
		               method_46427() + (baseHeight - 8) / 2, field_22758 - 35, ClayTheme.TEXT);
		// Three 2-pixel squares, outer two higher than the middle one, draw the down-pointing
		// marker near the right edge.
		g.method_25294(method_55442() - 18, method_46427() + 14, method_55442() - 16, method_46427() + 16, ClayTheme.MUTED);
		g.method_25294(method_55442() - 16, method_46427() + 16, method_55442() - 14, method_46427() + 18, ClayTheme.MUTED);
		g.method_25294(method_55442() - 14, method_46427() + 14, method_55442() - 12, method_46427() + 16, ClayTheme.MUTED);
		if (!overlayManaged) renderPopup(g, mx, my, dt);
	}

	public void renderPopup(class_332 g, int mouseX, int mouseY, float dt) {
		if (!expanded) return;
		ClayTheme.panel(g, method_46426(), method_46427() + baseHeight + 2, field_22758, options.size() * 28 + 4, 6, 0xFF303745);
		for (int i = 0; i < options.size(); i++) {
			int y = method_46427() + baseHeight + i * 28 + 4;
			// A row is highlighted when it is the selected one or when the mouse is inside its
			// 28-pixel band.
			if (i == selectedIndex.getAsInt() || mouseX >= method_46426() && mouseX < method_55442() && mouseY >= y && mouseY < y + 28)
				ClayTheme.panel(g, method_46426() + 4, y, field_22758 - 8, 24, 4, 0xFF414D60);
			ClayTheme.text(g, options.get(i), method_46426() + 12, y + 8, ClayTheme.TEXT);
		}
	}
}
