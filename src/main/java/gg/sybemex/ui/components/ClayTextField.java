/*
 * Text field restyled with a dark rounded box and a border whose colour depends on method_25370().
 */
package gg.sybemex.ui.components;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

public final class ClayTextField extends class_342 {
    public ClayTextField(class_327 textRenderer, int x, int y, int w, int h, class_2561 label) {
        super(textRenderer, x, y, w, h, label);
        // The base frame is turned off and the label becomes the placeholder, so only the custom
        // box below is visible.
        method_1858(false);
        method_1868(ClayTheme.TEXT);
        method_47404(label);
    }
    @Override public void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        // The box extends 8 pixels past each side and 7 above the field, then the base field draws
        // its text on top.
        ClayTheme.panel(g, method_46426() - 8, method_46427() - 7, method_25368() + 16, method_25364() + 5, 6, 0xFF11141C);
        ClayTheme.outline(g, method_46426() - 8, method_46427() - 7, method_25368() + 16, method_25364() + 5, method_25370() ? 0xFF8595AD : ClayTheme.BORDER);
        super.method_48579(g, mouseX, mouseY, delta);
    }
}
