/*
 * Forces ClientBrandRetriever.getClientModName to report "sybemex" by overwriting its return value
 * at each return point, whatever the original method computed.
 */
package gg.sybemex.mixin;

import net.minecraft.client.ClientBrandRetriever;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientBrandRetriever.class)
public final class ClientBrandMixin {
    @Inject(method = "getClientModName", at = @At("RETURN"), cancellable = true)
    private static void clay$brand(CallbackInfoReturnable<String> callback) {
        callback.setReturnValue("sybemex");
    }
}
