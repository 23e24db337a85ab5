/*
 * Adjusts the method_5751 eye-height value that class_4184.method_19317 reads, for the local
 * player only: it goes through MiniScale.eyeHeight with a flag that is true only while that
 * player's MINI emote is active and field_6235 is zero.
 */
package gg.sybemex.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import gg.sybemex.SybeMex;
import gg.sybemex.cosmetics.EmotePlayback;
import gg.sybemex.cosmetics.EmoteType;
import gg.sybemex.cosmetics.MiniScale;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_4184.class)
public class MiniCameraMixin {
    @Shadow private class_1297 field_18711;

    @ModifyExpressionValue(method = "method_19317", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5751()F"))
    private float clay$miniEye(float original) {
        class_310 client = class_310.method_1551(); SybeMex clay = SybeMex.instance();
        // Another focused entity, or a missing instance or cosmetics object, keeps the original
        // height.
        if (clay == null || clay.cosmetics() == null || field_18711 == null || field_18711 != client.field_1724) return original;
        EmotePlayback emote = clay.cosmetics().forPlayer(field_18711.method_5667()).emote();
        // Activity is tested against System.currentTimeMillis(), so the flag can change between
        // frames as the emote's timing runs.
        return MiniScale.eyeHeight(original, emote != null && emote.type() == EmoteType.MINI && emote.active(System.currentTimeMillis()) && client.field_1724.field_6235 == 0);
    }
}
