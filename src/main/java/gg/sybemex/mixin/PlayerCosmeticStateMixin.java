/*
 * Adds a CosmeticRenderData field to class_10055 and implements CosmeticRenderState on it, so the
 * renderer hook can cast a state to store and read its cosmetics.
 */
package gg.sybemex.mixin;

import gg.sybemex.cosmetics.CosmeticRenderData;
import gg.sybemex.cosmetics.CosmeticRenderState;

import net.minecraft.class_10055;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10055.class)
public class PlayerCosmeticStateMixin implements CosmeticRenderState {
    /**
     * Starts as EMPTY, so a state never given data still reads as empty.
     */
    @Unique private CosmeticRenderData clay$cosmetics = CosmeticRenderData.EMPTY;

    @Override public CosmeticRenderData clay$getCosmetics() { return clay$cosmetics; }
    /**
     * Null becomes EMPTY, so the getter never returns null.
     */
    @Override public void clay$setCosmetics(CosmeticRenderData cosmetics) { clay$cosmetics = cosmetics == null ? CosmeticRenderData.EMPTY : cosmetics; }
}
