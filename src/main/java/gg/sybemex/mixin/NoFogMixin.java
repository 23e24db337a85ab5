/*
 * Rewrites the class_758.field_54018 flag read inside method_71109, turning it off when the
 * camera's submersion name and module settings call for it. NONE needs noFog; WATER and LAVA each
 * need clearFluids plus their own flag.
 */
package gg.sybemex.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import gg.sybemex.SybeMex;
import gg.sybemex.modules.ModuleSettings;

import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_758.class)
public abstract class NoFogMixin {
    @ModifyExpressionValue(method = "method_71109", at = @At(value = "FIELD", target = "Lnet/minecraft/class_758;field_54018:Z"))
    private boolean clay$noFog(boolean original) {
        SybeMex clay = SybeMex.instance();
        class_310 client = class_310.method_1551();
        if (clay == null || client.field_1687 == null || client.field_1724 == null) return original;
        // Having either of these two class_1294 effects keeps the original value.
        if (client.field_1724.method_6059(class_1294.field_5919) || client.field_1724.method_6059(class_1294.field_38092)) return original;
        ModuleSettings settings = clay.config().modules;
        String medium = client.field_1773.method_19418().method_19334().name();
        boolean clear = (medium.equals("NONE") && settings.noFog)
                || (settings.clearFluids && ((medium.equals("WATER") && settings.clearWater) || (medium.equals("LAVA") && settings.clearLava)));
        // Clearing can only turn the flag from true to false; a false original stays false.
        return original && !clear;
    }
}
