/*
 * Cancels class_757.method_3198 at its start whenever the config's modules.noHurtCam flag is set,
 * so none of its body runs; otherwise it proceeds as normal.
 */
package gg.sybemex.mixin;

import gg.sybemex.SybeMex;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class ComfortCameraMixin {
    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void clay$noHurtCamera(CallbackInfo ci) {
        SybeMex clay = SybeMex.instance();
        if (clay != null && clay.config().modules.noHurtCam) ci.cancel();
    }
}
