/*
 * Hooks two static overlay renderers in class_4603, reading settings from the SybeMex config each
 * time, and a null instance leaves both unchanged. method_23069 is cancelled when both clearFluids
 * and clearWater are on. When lowFire is on, method_23070 is drawn lower: its matrix stack is
 * pushed and translated at HEAD and popped at RETURN.
 */
package gg.sybemex.mixin;

import gg.sybemex.SybeMex;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4603.class)
public abstract class ScreenOverlayMixin {

    @Inject(method = "method_23069", at = @At("HEAD"), cancellable = true)
    private static void clay$clearWater(CallbackInfo callback) {
        SybeMex clay = SybeMex.instance();
        if (clay != null && clay.config().modules.clearFluids && clay.config().modules.clearWater) {
            // Cancelling at HEAD skips the whole overlay draw.
            callback.cancel();
        }
    }

    @Inject(method = "method_23070", at = @At("HEAD"))
    private static void clay$lowerFire(class_4587 matrices, class_4597 vertices, class_1058 sprite, CallbackInfo callback) {
        SybeMex clay = SybeMex.instance();
        if (clay == null || !clay.config().modules.lowFire) return;
        // Both fire hooks test the same condition, so each push here meets its pop at RETURN.
        matrices.method_22903();
        // Shifts down by (1 - fireHeight) * 0.85, so fireHeight 0.4 gives -0.51 and fireHeight 1.0
        // gives no shift.
        matrices.method_22904(0.0, -(1.0 - clay.config().modules.fireHeight) * 0.85, 0.0);
    }

    @Inject(method = "method_23070", at = @At("RETURN"))
    private static void clay$restoreFire(class_4587 matrices, class_4597 vertices, class_1058 sprite, CallbackInfo callback) {
        SybeMex clay = SybeMex.instance();
        if (clay == null || !clay.config().modules.lowFire) return;
        // Pops the matrix pushed at HEAD so later drawing sees the stack untranslated.
        matrices.method_22909();
    }
}
