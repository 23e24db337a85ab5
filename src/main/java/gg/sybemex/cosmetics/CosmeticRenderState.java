package gg.sybemex.cosmetics;

/**
 * Lets a render state carry cosmetic data for AccessoryFeatureRenderer to read.
 */
public interface CosmeticRenderState {
    CosmeticRenderData clay$getCosmetics();
    void clay$setCosmetics(CosmeticRenderData data);
}
