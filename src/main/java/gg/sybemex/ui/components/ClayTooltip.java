/*
 * Draws a single-line tooltip panel near the mouse, kept within the viewport.
 */
package gg.sybemex.ui.components;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class ClayTooltip {
    private ClayTooltip() {
    }

    public static void draw(class_332 c, String label, int mouseX, int mouseY,
                            int viewportWidth, int viewportHeight) {
        int w = class_310.method_1551().field_1772.method_1727(label) + 20;
        // Math.max keeps the upper bound at least 8, so clamp never receives a minimum above its
        // maximum when the label is wider than the viewport.
        int x = Math.clamp(mouseX + 12, 8, Math.max(8, viewportWidth - w - 8));
        // The panel sits 18 pixels below the cursor, but its top never goes below 34 pixels above
        // the bottom edge, which is the 26-pixel panel plus an 8-pixel margin.
        int y = Math.min(mouseY + 18, viewportHeight - 34);
        ClayTheme.panel(c, x, y, w, 26, 6, 0xff323a49);
        ClayTheme.text(c, label, x + 10, y + 9, ClayTheme.TEXT);
    }
}
