/*
 * After class_757.method_3188 returns, passes two of its private final fields to
 * ColorSaturation.render, so that pass runs once per call of the method, after the original work.
 */
package gg.sybemex.mixin;

import gg.sybemex.modules.ColorSaturation;

import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9920;
import net.minecraft.class_9922;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class ColorSaturationMixin {
    @Shadow @Final private class_310 field_4015;
    @Shadow @Final private class_9920 field_53066;

    @Inject(method = "method_3188", at = @At("RETURN"))
    private void clay$saturation(CallbackInfo ci) {
        // field_53066 is declared as class_9920, so it is cast through Object to class_9922; the
        // cast fails at run time unless the stored object really is a class_9922.
        ColorSaturation.render(field_4015, (class_9922) (Object) field_53066);
    }
}
