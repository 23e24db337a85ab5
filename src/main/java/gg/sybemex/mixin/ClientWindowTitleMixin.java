/*
 * Discards what class_310.method_24287 built and returns ClientBranding.title() instead, at each
 * return point of that method.
 */
package gg.sybemex.mixin;

import gg.sybemex.render.ClientBranding;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps the Minecraft-owned native taskbar/window title in the SybeMex brand. */
@Mixin(class_310.class)
public final class ClientWindowTitleMixin {
    /**
     * Cancellable is needed so setReturnValue may replace the value the original method already
     * produced.
     */
    @Inject(method = "method_24287", at = @At("RETURN"), cancellable = true)
    private void clay$title(CallbackInfoReturnable<String> callback) { callback.setReturnValue(ClientBranding.title()); }
}
