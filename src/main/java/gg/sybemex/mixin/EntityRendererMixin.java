/*
 * After class_897.method_62425 builds its class_10017 state, rewrites that state's field_53337
 * through ClayBall.decorate, keyed by the entity's method_5667 value.
 */
package gg.sybemex.mixin;

import gg.sybemex.render.ClayBall;

import net.minecraft.class_10017;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_897.class)
public abstract class EntityRendererMixin {
    @Inject(method = "method_62425", at = @At("RETURN"))
    private void clay$decorateVisibleLabel(class_1297 entity, float tickProgress, CallbackInfoReturnable<class_10017> callback) {
        class_10017 state = callback.getReturnValue();
        // Non-class_1657 entities and states whose field_53337 is null are left as they are, so
        // decorate never receives a null value.
        if (!(entity instanceof class_1657) || state.field_53337 == null) {
            return;
        }
        state.field_53337 = ClayBall.decorate(entity.method_5667(), state.field_53337);
    }
}
