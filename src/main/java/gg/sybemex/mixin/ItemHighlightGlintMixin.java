/*
 * At the end of class_10442.method_65596, turns on the glint for each layer of the item render
 * state when the stack's ItemHighlights style asks for it. It acts only in the
 * class_811.field_4317 context and for stacks whose method_7958 is false. ItemRenderStateAccessor
 * supplies the state's private layer count and layer array.
 */
package gg.sybemex.mixin;

import gg.sybemex.modules.ItemHighlights;
import gg.sybemex.modules.ModuleSettings;

import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_11566;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Gives selected inventory stacks a visible request to use the item glint layer. */
@Mixin(class_10442.class)
public abstract class ItemHighlightGlintMixin {
    @Inject(method = "method_65596", at = @At("TAIL"))
    private void clay$glint(class_10444 state, class_1799 stack, class_811 context, class_1937 world, class_11566 holder, int seed, CallbackInfo ci) {
        if (context != class_811.field_4317 || stack.method_7958()) return;
        ModuleSettings.ItemHighlightStyle style = ItemHighlights.style(stack);
        if (style == null || !style.glint) return;
        ItemRenderStateAccessor access = (ItemRenderStateAccessor) state;
        // The loop is bounded by clay$layerCount rather than the array length, so only that many
        // leading layers receive field_55342.
        for (int i = 0; i < access.clay$layerCount(); i++) {
            access.clay$layers()[i].method_65615(class_10444.class_10445.field_55342);
        }
        state.method_70946("sybemex:highlight-glint");
    }
}
