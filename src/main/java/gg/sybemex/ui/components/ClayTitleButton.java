/*
 * Button fixed at (8, 8), 112 by 28, that draws the ClayButton background and then its own ball
 * icon and title text on top.
 */
package gg.sybemex.ui.components;

import gg.sybemex.core.ClayRole;
import gg.sybemex.render.ClayBall;

import net.minecraft.class_2561;
import net.minecraft.class_332;

public final class ClayTitleButton extends ClayButton {
    public ClayTitleButton(Runnable action) {
        super("Clay Client", 8, 8, 112, 28, action);
    }

    @Override
    protected void method_48579(class_332 c, int mx, int my, float delta) {
        class_2561 label = method_25369();
        // Blanking the label stops the base render from drawing it, and it is restored right
        // after.
        method_25355(class_2561.method_43473());
        super.method_48579(c, mx, my, delta);
        method_25355(label);
        ClayBall.draw(c, method_46426() + 7, method_46427() + 6, 16, ClayRole.PLAYER);
        ClayTheme.text(c, "Clay Client", method_46426() + 31, method_46427() + 10,
                field_22763 ? ClayTheme.TEXT : ClayTheme.SUBTLE);
    }
}
