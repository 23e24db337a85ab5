/*
 * Injects at the return of class_742.method_52814 and, once the SybeMex instance and its capes
 * object both exist, swaps the returned class_8685 for what capes().decorate builds from this
 * entity's method_5667 value and the original result.
 */
package gg.sybemex.mixin;

import gg.sybemex.SybeMex;

import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public abstract class AbstractClientPlayerEntityMixin {
    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void clay$customCape(CallbackInfoReturnable<class_8685> callback) {
        SybeMex clay = SybeMex.instance();
        // Until the instance or its capes are set up, the original return value passes through
        // untouched.
        if (clay != null && clay.capes() != null) {
            callback.setReturnValue(clay.capes().decorate(((class_742) (Object) this).method_5667(), callback.getReturnValue()));
        }
    }
}
