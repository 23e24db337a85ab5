/*
 * Bends class_4184.method_19321 while freelook is active: its first boolean argument is forced
 * true, its second forced false, and the two floats it passes to method_19325 become the freelook
 * yaw and pitch. clay$free is the single guard all three hooks consult.
 */
package gg.sybemex.mixin;

import gg.sybemex.SybeMex;
import gg.sybemex.modules.FreelookState;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(class_4184.class)
public abstract class FreelookCameraMixin {
    /**
     * The null checks let each hook keep the original values before the instance or its modules
     * exist.
     */
    private boolean clay$free() {
        SybeMex clay = SybeMex.instance();
        return clay != null && clay.modules() != null && clay.modules().freelook().active();
    }

    @ModifyVariable(method = "method_19321", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private boolean clay$thirdPerson(boolean original) {
        return clay$free() || original;
    }

    @ModifyVariable(method = "method_19321", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private boolean clay$frontView(boolean original) {
        // With freelook active, a true argument becomes false; inactive, the argument passes
        // through unchanged.
        return !clay$free() && original;
    }

    @ModifyArgs(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19325(FF)V"))
    private void clay$rotation(Args args) {
        if (!clay$free()) return;
        // Reaching here means clay$free just found the instance and modules non-null, so they are
        // read again without checks.
        FreelookState state = SybeMex.instance().modules().freelook();
        args.set(0, state.yaw());
        args.set(1, state.pitch());
    }
}
