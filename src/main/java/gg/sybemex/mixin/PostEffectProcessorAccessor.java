/*
 * Exposes a post-effect processor's private list of passes, which together with
 * PostEffectPassAccessor reaches each pass's uniform buffers.
 */
package gg.sybemex.mixin;

import java.util.List;

import net.minecraft.class_279;
import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_279.class)
public interface PostEffectProcessorAccessor {
    @Accessor("field_1497")
    List<class_283> clay$passes();
}
