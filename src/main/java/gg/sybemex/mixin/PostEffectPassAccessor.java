/*
 * Exposes a post-effect pass's private map of named GPU uniform buffers, so other code can reach a
 * pass's buffers by name.
 */
package gg.sybemex.mixin;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.Map;

import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_283.class)
public interface PostEffectPassAccessor {
    @Accessor("field_60123")
    Map<String, GpuBuffer> clay$uniformBuffers();
}
