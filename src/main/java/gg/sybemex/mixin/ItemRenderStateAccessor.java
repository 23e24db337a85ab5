/*
 * Exposes class_10444's private field_55339 as an int layer count and field_55340 as its
 * class_10446 array, for ItemHighlightGlintMixin.
 */
package gg.sybemex.mixin;

import net.minecraft.class_10444;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_10444.class)
public interface ItemRenderStateAccessor {
    @Accessor("field_55339") int clay$layerCount();
    @Accessor("field_55340") class_10444.class_10446[] clay$layers();
}
