/*
 * Changes rendering in class_757 through two hooks, and both do nothing when the SybeMex instance
 * or its modules are null. method_3172 is cancelled while freelook is active. The float from
 * method_3196 is passed through modules().fov.
 */
package gg.sybemex.mixin;

import gg.sybemex.SybeMex;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class ZoomMixin {

    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void clay$hideFreelookHands(CallbackInfo callback) {
        var clay = SybeMex.instance();
        if (clay != null && clay.modules() != null && clay.modules().freelook().active()) {
            // Cancelling at HEAD keeps the method body from running while freelook is active.
            callback.cancel();
        }
    }

    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void clay$zoom(CallbackInfoReturnable<Float> callback) {
        var clay = SybeMex.instance();
        if (clay != null && clay.modules() != null) {
            // The vanilla value is handed to fov, and whatever it returns replaces it.
            callback.setReturnValue(clay.modules().fov(callback.getReturnValue()));
        }
    }
}
