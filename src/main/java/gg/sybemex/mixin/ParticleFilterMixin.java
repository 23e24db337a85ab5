/*
 * Filters particles in class_702 at two entry points. method_3056 returns null before creating a
 * particle when hidesParticle matches the registry id string of the parameters' type. method_3058
 * drops an already built particle when the particles switch is on and either all particles are
 * disabled or it is a class_727 while minecraft:block is hidden.
 */
package gg.sybemex.mixin;

import gg.sybemex.SybeMex;
import gg.sybemex.modules.ModuleSettings;

import net.minecraft.class_2394;
import net.minecraft.class_702;
import net.minecraft.class_703;
import net.minecraft.class_727;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_702.class)
public abstract class ParticleFilterMixin {
    @Inject(method = "method_3056(Lnet/minecraft/class_2394;DDDDDD)Lnet/minecraft/class_703;", at = @At("HEAD"), cancellable = true)
    private void clay$filter(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ, CallbackInfoReturnable<class_703> callback) {
        SybeMex clay = SybeMex.instance();
        // A null return value ends method_3056 at its head, so its body never runs.
        if (clay != null && clay.config().modules.hidesParticle(class_7923.field_41180.method_10221(parameters.method_10295()).toString())) callback.setReturnValue(null);
    }

    @Inject(method = "method_3058(Lnet/minecraft/class_703;)V", at = @At("HEAD"), cancellable = true)
    private void clay$directParticles(class_703 particle, CallbackInfo ci) {
        SybeMex clay = SybeMex.instance();
        if (clay == null) return;
        ModuleSettings s = clay.config().modules;
        // && binds tighter than ||, so the instanceof test pairs only with the block check, and
        // disableAllParticles alone suffices once particles is on.
        if (s.particles && (s.disableAllParticles || particle instanceof class_727 && s.hidesParticle("minecraft:block"))) ci.cancel();
    }
}
