/*
 * ClayButton with a switch on its right side whose knob position and colours follow the
 * BooleanSupplier through a ClayAnimation.
 */
package gg.sybemex.ui.components;

import gg.sybemex.SybeMex;

import java.util.function.BooleanSupplier;

import net.minecraft.class_332;

public final class ClayToggle extends ClayButton {
    private final BooleanSupplier value;
    private final ClayAnimation transition = new ClayAnimation();

    public ClayToggle(String label, int x, int y, int w, int h, BooleanSupplier value, Runnable action) {
        super(label, x, y, w, h, action);
        this.value = value;
    }

    @Override
    protected void method_48579(class_332 c, int mx, int my, float delta) {
        super.method_48579(c, mx, my, delta);
        // t moves toward 1 when the value is on and toward 0 when it is off, and the knob sits 3 +
        // round(14 * t) pixels into the 28-pixel track, from 3 to 17. With no SybeMex instance,
        // the reduce flag passed is false.
        float t = transition.to(value.getAsBoolean() ? 1.0 : 0.0,
                SybeMex.instance() != null && SybeMex.instance().config().reduceAnimations);
        int x = method_55442() - 39, y = method_46427() + (this.field_22759 - 14) / 2;
        ClayTheme.panel(c, x, y, 28, 14, 7, ClayTheme.blend(0xff3b4150, 0xffa7b6cc, t));
        ClayTheme.panel(c, x + 3 + Math.round(14 * t), y + 3, 8, 8, 4,
                ClayTheme.blend(0xff8e99aa, ClayTheme.BG, t));
    }
}
