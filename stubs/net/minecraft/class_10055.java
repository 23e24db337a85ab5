// Stand-in of Minecraft's PlayerEntityRenderState (class_10055); it carries the mod's cosmetics as its mixin would.
package net.minecraft;

import gg.sybemex.cosmetics.CosmeticRenderData;
import gg.sybemex.cosmetics.CosmeticRenderState;

public class class_10055 extends class_10034 implements CosmeticRenderState {
    public class_8685 field_53520;
    public boolean field_53542;
    private CosmeticRenderData cosmetics = CosmeticRenderData.EMPTY;

    @Override public CosmeticRenderData clay$getCosmetics() { return cosmetics; }
    @Override public void clay$setCosmetics(CosmeticRenderData cosmetics) { this.cosmetics = cosmetics == null ? CosmeticRenderData.EMPTY : cosmetics; }
}
