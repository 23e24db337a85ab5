/*
 * Two hooks on class_1007. The first fully decides method_74935 for the local player in place of
 * the original check; other players pass through. The second runs after method_62604 fills a
 * class_10055, attaches the player's CosmeticRenderData via CosmeticRenderState, then scales
 * field_53453 while a MINI emote is active.
 */
package gg.sybemex.mixin;

import gg.sybemex.SybeMex;
import gg.sybemex.cosmetics.CosmeticRenderData;
import gg.sybemex.cosmetics.CosmeticRenderState;
import gg.sybemex.cosmetics.EmoteType;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1007.class)
public class PlayerCosmeticRendererMixin {
    /** Decides whether the local player's own name label is shown while the camera views them. */
    @Inject(method = "method_74935(Lnet/minecraft/class_11890;D)Z", at = @At("HEAD"), cancellable = true)
    private void clay$ownThirdPersonName(class_11890 player, double squaredDistance, CallbackInfoReturnable<Boolean> callback) {
        class_310 client = class_310.method_1551();
        // The reference comparison with field_1724 limits the override to that single player
        // object.
        if (player != client.field_1724) return;
        // The squared distance limit is 1024, which is 32 blocks, when method_21751 holds, and
        // 4096, which is 64 blocks, otherwise.
        callback.setReturnValue(!client.field_1690.method_31044().method_31034() && client.method_1560() == player && class_310.method_1498()
                && !player.method_5756(client.field_1724) && !player.method_5782()
                && squaredDistance < (player.method_21751() ? 1024 : 4096));
    }

    @Inject(method = "method_62604(Lnet/minecraft/class_11890;Lnet/minecraft/class_10055;F)V", at = @At("RETURN"))
    private void clay$captureCosmetics(class_11890 player, class_10055 state, float tickProgress, CallbackInfo ci) {
        SybeMex clay = SybeMex.instance();
        // Falls back to EMPTY when the instance or cosmetics are missing, so the state always
        // holds non-null data.
        CosmeticRenderData data = clay == null || clay.cosmetics() == null ? CosmeticRenderData.EMPTY : clay.cosmetics().forPlayer(player.method_5667());
        ((CosmeticRenderState) state).clay$setCosmetics(data);
        // 0.5555556 is 5/9, so for example 1.8 becomes 1.0; the scaling is skipped when
        // field_53460 is true.
        if (data.emote() != null && data.emote().type() == EmoteType.MINI && data.emote().active(System.currentTimeMillis()) && !state.field_53460) {
            state.field_53453 *= 0.5555556F;
        }
    }
}
