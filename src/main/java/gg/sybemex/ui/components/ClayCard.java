/*
 * A card is a button whose title, description and icon fill the label, subtitle and glyph layout,
 * with an arrow added at the right.
 */
package gg.sybemex.ui.components;

import net.minecraft.class_332;

public final class ClayCard extends ClayButton {
    public ClayCard(String title, String description, ClayTheme.Glyph icon, int x, int y, int w, int h, Runnable action) {
        super(title, x, y, w, h, action);
        glyph(icon);
        subtitle(description);
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_48579(g, mouseX, mouseY, delta);
        // The arrow is drawn after the base button so it lies on top, 24 pixels in from
        // method_55442() near the top edge.
        ClayTheme.icon(g, ClayTheme.Glyph.ARROW, method_55442() - 24, method_46427() + 12, 12, ClayTheme.SUBTLE);
    }
}
