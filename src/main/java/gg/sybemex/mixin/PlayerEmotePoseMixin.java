/*
 * After the player model has posed itself from a render state, this hook overrides limbs with an
 * emote's pose, blended by the playback's current weight. The emote comes from cosmetics attached
 * to the state through CosmeticRenderState. DYNAMIC emotes sample a loaded asset for each named
 * part, and other non-MINI types take arm and body values from EmotePose. Because it runs at
 * RETURN, the vanilla pose is already set and serves as the start of each blend.
 */
package gg.sybemex.mixin;

import gg.sybemex.SybeMex;
import gg.sybemex.cosmetics.CosmeticRenderState;
import gg.sybemex.cosmetics.EmotePlayback;
import gg.sybemex.cosmetics.EmotePose;
import gg.sybemex.cosmetics.EmoteType;

import net.minecraft.class_10055;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public class PlayerEmotePoseMixin {
    @Inject(method = "method_62110(Lnet/minecraft/class_10055;)V", at = @At("RETURN"))
    private void clay$emote(class_10055 state, CallbackInfo ci) {
        EmotePlayback playback = ((CosmeticRenderState) state).clay$getCosmetics().emote();
        var now = System.currentTimeMillis();
        // MINI emotes never change the model here.
        if (playback != null && playback.type() == EmoteType.MINI) return;
        // In any of these cases the vanilla pose stands: no playback, an emote that is not active
        // at now, any listed state flag set, or field_53451 above 0.12.
        if (playback == null || !playback.active(now) || state.field_53542 || state.field_53411 || state.field_53412 || state.field_53414 || state.field_53460 || state.field_53451 > 0.12F || state.field_53413) return;
        if (playback.type() == EmoteType.DYNAMIC) {
            var loaded = SybeMex.instance().cosmetics().assets().loaded(playback.asset());
            // Only assets typed "EMOTE" are applied, and an asset that is not loaded leaves the
            // vanilla pose.
            if (loaded == null || !loaded.asset().type().equals("EMOTE")) return;
            var self = (class_591)(Object)this;
            var weight = playback.weight(now);
            // The sample time is passed in milliseconds, so 1.5 seconds into playback samples at
            // 1500.0.
            for (var entry : loaded.asset().sample(playback.seconds(now) * 1000.0).entrySet()) {
                // Asset part names map onto model parts, and an unknown name gives null and is
                // skipped.
                class_630 part = switch (entry.getKey()) {
                    case "root" -> self.method_63512();
                    case "head" -> self.field_3398;
                    case "body" -> self.field_3391;
                    case "rightArm" -> self.field_3401;
                    case "leftArm" -> self.field_27433;
                    case "rightLeg" -> self.field_3392;
                    case "leftLeg" -> self.field_3397;
                    default -> null;
                };
                if (part == null) continue;
                var r = entry.getValue().rotation();
                var p = entry.getValue().position();
                // Asset rotations are degrees converted to radians and blended, so a vanilla angle
                // of 0 with a target of 90° (1.571 rad) at weight 0.5 gives 0.785.
                part.field_3654 = lerp(part.field_3654, (float) Math.toRadians(r.x()), weight);
                part.field_3675 = lerp(part.field_3675, (float) Math.toRadians(r.y()), weight);
                part.field_3674 = lerp(part.field_3674, (float) Math.toRadians(r.z()), weight);
                // Positions are offsets added on top of the current position and scaled by weight,
                // not blended, so weight 0 adds nothing.
                part.field_3657 += p.x() * weight;
                part.field_3656 += p.y() * weight;
                part.field_3655 += p.z() * weight;
            }
            return;
        }
        // Fixed emote types take a pose computed from type and elapsed seconds.
        var pose = EmotePose.sample(playback.type(), playback.seconds(now));
        var weight = playback.weight(now);
        var self = (class_591)(Object)this;
        self.field_3401.field_3654 = lerp(self.field_3401.field_3654, pose.rightPitch(), weight);
        self.field_3401.field_3675 = lerp(self.field_3401.field_3675, pose.rightYaw(), weight);
        self.field_3401.field_3674 = lerp(self.field_3401.field_3674, pose.rightRoll(), weight);
        self.field_27433.field_3654 = lerp(self.field_27433.field_3654, pose.leftPitch(), weight);
        self.field_27433.field_3675 = lerp(self.field_27433.field_3675, pose.leftYaw(), weight);
        self.field_27433.field_3674 = lerp(self.field_27433.field_3674, pose.leftRoll(), weight);
        // Body yaw and roll are added as weighted offsets, while the arms above are blended toward
        // absolute angles.
        self.field_3391.field_3675 += pose.bodyYaw() * weight;
        self.field_3391.field_3674 += pose.bodyRoll() * weight;
    }

    @Unique
    private static float lerp(float from, float to, float weight) {
        return from + ((to - from) * weight);
    }
}
