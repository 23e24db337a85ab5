/*
 * Before class_332.method_51432 draws an item at (x, y), paints that stack's ItemHighlights style
 * with method_25294 rectangles: an optional translucent fill over the 16 by 16 slot, then an
 * optional border. Stacks with no style are skipped.
 */
package gg.sybemex.mixin;

import gg.sybemex.modules.ItemHighlights;
import gg.sybemex.modules.ModuleSettings;

import net.minecraft.class_1799;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_332.class)
public abstract class ItemHighlighterMixin {
    @Inject(method = "method_51432(Lnet/minecraft/class_327;Lnet/minecraft/class_1799;IILjava/lang/String;)V", at = @At("HEAD"))
    private void clay$highlight(class_327 textRenderer, class_1799 stack, int x, int y, String stackCountText, CallbackInfo ci) {
        ModuleSettings.ItemHighlightStyle style = ItemHighlights.style(stack);
        if (style == null) return;
        class_332 c = (class_332) (Object) this;
        if (style.overlay) {
            // Opacity in 0 to 1 becomes the alpha byte: 0.5 gives 127, shifted into bits 24 to 31,
            // while the low 24 bits of overlayColor supply the colour.
            int alpha = (int)(style.opacity * 255.0) << 24;
            c.method_25294(x, y, x + 16, y + 16, alpha | (style.overlayColor & 0xFFFFFF));
        }
        if (style.outline) {
            // The border spans x-1 to x+17, one pixel past the slot on each side; for lineWidth 2,
            // t is 2, the top band covers y-1 to y+1, the bottom y+15 to y+17, and the side bands
            // fill only between them, so corners are drawn once.
            int t = (int)Math.round(style.lineWidth);
            int color = style.outlineColor;
            c.method_25294(x - 1, y - 1, x + 17, y - 1 + t, color);
            c.method_25294(x - 1, y + 17 - t, x + 17, y + 17, color);
            c.method_25294(x - 1, y - 1 + t, x - 1 + t, y + 17 - t, color);
            c.method_25294(x + 17 - t, y - 1 + t, x + 17, y + 17 - t, color);
        }
    }
}
