/*
 * Hooks two paths in class_312. While freelook is active, the mouse deltas that method_1606 would
 * pass to the player's method_5872 go to freelook().turn instead, so the player is not turned.
 * Separately, left and right GLFW presses reaching method_1601 are forwarded to the HUD's click or
 * rightClick before normal handling.
 */
package gg.sybemex.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import gg.sybemex.SybeMex;

import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseMixin {
    @WrapOperation(method = "method_1606", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_5872(DD)V"))
    private void clay$freelook(class_746 player, double dx, double dy, Operation<Void> original) {
        SybeMex clay = SybeMex.instance();
        // Exactly one of turn or the original call runs per movement, so deltas are never applied
        // twice.
        if (clay != null && clay.modules() != null && clay.modules().freelook().active()) clay.modules().freelook().turn(dx, dy);
        else original.call(player, dx, dy);
    }

    @Inject(method = "method_1601", at = @At("HEAD"))
    private void clay$realMousePress(long window, class_11910 input, int action, CallbackInfo ci) {
        class_310 mc = class_310.method_1551(); SybeMex clay = SybeMex.instance();
        // Only presses count, not releases or repeats, and only when field_1687 is set, field_1755
        // is null, and the event's window is the client's own handle.
        if (action != GLFW.GLFW_PRESS || clay == null || clay.hud() == null || mc.field_1687 == null || mc.field_1755 != null || window != mc.method_22683().method_4490()) return;
        // Other buttons are ignored; the hook never cancels, so the game still handles the press
        // afterwards.
        if (input.comp_4801() == GLFW.GLFW_MOUSE_BUTTON_LEFT) clay.hud().click();
        else if (input.comp_4801() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) clay.hud().rightClick();
    }
}
