/*
 * Passes a world's time, rain level, thunder level and raining and thundering flags through
 * VisualOverrides using the config modules. Each hook runs at RETURN and replaces the vanilla
 * value. It applies only to class_638 instances while SybeMex is present, and other worlds keep
 * their values.
 */
package gg.sybemex.mixin;

import gg.sybemex.SybeMex;
import gg.sybemex.modules.VisualOverrides;

import net.minecraft.class_1937;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1937.class)
public abstract class WorldAppearanceMixin {
    /**
     * Every hook checks this first, so SybeMex.instance() is known to be non-null when the config
     * is read afterward.
     */
    private boolean clay$client() {
        return (Object) this instanceof class_638 && SybeMex.instance() != null;
    }

    @Inject(method = "method_8532", at = @At("RETURN"), cancellable = true)
    private void clay$time(CallbackInfoReturnable<Long> callback) {
        // VisualOverrides.time receives the vanilla time and decides what to return.
        if (clay$client()) callback.setReturnValue(VisualOverrides.time(callback.getReturnValue(), SybeMex.instance().config().modules));
    }

    @Inject(method = "method_8430", at = @At("RETURN"), cancellable = true)
    private void clay$rain(float tickDelta, CallbackInfoReturnable<Float> callback) {
        // Rain and thunder levels use the same pattern as time, taking the vanilla level for the
        // tick delta.
        if (clay$client()) callback.setReturnValue(VisualOverrides.rain(callback.getReturnValue(), SybeMex.instance().config().modules));
    }

    @Inject(method = "method_8478", at = @At("RETURN"), cancellable = true)
    private void clay$thunder(float tickDelta, CallbackInfoReturnable<Float> callback) {
        if (clay$client()) callback.setReturnValue(VisualOverrides.thunder(callback.getReturnValue(), SybeMex.instance().config().modules));
    }

    @Inject(method = "method_8419", at = @At("RETURN"), cancellable = true)
    private void clay$raining(CallbackInfoReturnable<Boolean> callback) {
        // Derives the flag by probing rain with a base of 0, so it is true only if the override
        // itself yields rain. It applies only with weatherChanger on, and otherwise the vanilla
        // flag stays.
        if (clay$client() && SybeMex.instance().config().modules.weatherChanger) callback.setReturnValue(VisualOverrides.rain(0.0F, SybeMex.instance().config().modules) > 0.0F);
    }

    @Inject(method = "method_8546", at = @At("RETURN"), cancellable = true)
    private void clay$thundering(CallbackInfoReturnable<Boolean> callback) {
        // The flag comes from the same zero-base probe, so thunder(0.0F, ...) returning 0 reports
        // not thundering whatever the real weather.
        if (clay$client() && SybeMex.instance().config().modules.weatherChanger) callback.setReturnValue(VisualOverrides.thunder(0.0F, SybeMex.instance().config().modules) > 0.0F);
    }
}
