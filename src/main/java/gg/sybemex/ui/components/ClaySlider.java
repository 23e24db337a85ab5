/*
 * Horizontal 0..1 slider built on the button, reading its value from a supplier and reporting
 * changes to a consumer. Clicks, drags and arrow, Home or End keys all produce a clamped fraction.
 */
package gg.sybemex.ui.components;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

public final class ClaySlider extends ClayButton {
    private final DoubleSupplier value;
    private final DoubleConsumer changed;

    public ClaySlider(String label, int x, int y, int w, int h, DoubleSupplier value, DoubleConsumer changed) {
        super(label, x, y, w, h, () -> {});
        this.value = value;
        this.changed = changed;
    }

    /**
     * The track starts 10 pixels in and spans the width minus 20, so for width 120 a click at 60
     * pixels in gives 0.5; the ends clamp to 0 and 1.
     */
    private void update(double x) { changed.accept(Math.clamp((x - method_46426() - 10) / (field_22758 - 20.0), 0, 1)); }
    @Override public void method_25348(class_11909 click, boolean doubled) { update(click.comp_4798()); }
    @Override protected void method_25349(class_11909 click, double dx, double dy) { update(click.comp_4798()); }

    @Override public boolean method_25404(class_11908 key) {
        // Keys are only handled while field_22763 holds and method_25370() is true.
        if (!field_22763 || !method_25370()) return super.method_25404(key);
        double next = switch (key.comp_4795()) {
            case GLFW.GLFW_KEY_LEFT -> value.getAsDouble() - 0.05;
            case GLFW.GLFW_KEY_RIGHT -> value.getAsDouble() + 0.05;
            case GLFW.GLFW_KEY_HOME -> 0;
            case GLFW.GLFW_KEY_END -> 1;
            // NaN marks keys the slider does not use, so they pass to the base handling.
            default -> Double.NaN;
        };
        if (Double.isNaN(next)) return super.method_25404(key);
        // Arrow steps are 0.05 and are clamped, so holding Right stops at 1.
        changed.accept(Math.clamp(next, 0, 1));
        return true;
    }

    @Override protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        ClayTheme.text(g, method_25369().getString(), method_46426(), method_46427(), ClayTheme.MUTED);
        int y = method_46427() + field_22759 - 8;
        int w = field_22758 - 20;
        ClayTheme.panel(g, method_46426() + 10, y, w, 3, 1, ClayTheme.BORDER);
        // The filled part and the handle both assume the supplied value is within 0..1.
        ClayTheme.panel(g, method_46426() + 10, y, (int) (w * value.getAsDouble()), 3, 1, ClayTheme.ACCENT);
        // The handle starts 3 pixels left of the track origin so its 8-pixel square centres near
        // the value point.
        int handle = method_46426() + 7 + (int) (w * value.getAsDouble());
        ClayTheme.panel(g, handle, y - 3, 8, 8, 4, ClayTheme.TEXT);
        if (method_25370()) ClayTheme.outline(g, handle - 2, y - 5, 12, 12, ClayTheme.ACCENT);
    }
}
