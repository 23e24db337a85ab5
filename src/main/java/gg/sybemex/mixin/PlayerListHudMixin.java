/*
 * Lets ClayBall.decorate rework each player-list entry's name text, keyed by the id taken from the
 * entry's method_2966.
 */
package gg.sybemex.mixin;

import gg.sybemex.render.ClayBall;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_355.class)
public abstract class PlayerListHudMixin {

    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void clay$prependClayBall(class_640 entry, CallbackInfoReturnable<class_2561> callback) {
        // Running at RETURN gives decorate the vanilla-built text, and its result replaces that
        // text.
        callback.setReturnValue(ClayBall.decorate(entry.method_2966().id(), callback.getReturnValue()));
    }
}
