/*
 * Applies the saturation post effect once per call while the module is on. It loads the effect,
 * writes ModuleSettings.saturation as a float into each pass's "SaturationConfig" uniform buffer,
 * then runs the effect with the given allocator. It returns early when the mod instance is absent,
 * the module is off or the effect could not be loaded.
 */
package gg.sybemex.modules;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import gg.sybemex.SybeMex;
import gg.sybemex.mixin.PostEffectPassAccessor;
import gg.sybemex.mixin.PostEffectProcessorAccessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Set;

import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9922;

/**
 * Runs the saturation post effect over the world while colorSaturation is on, with
 * ModuleSettings.saturation as its uniform.
 */
public final class ColorSaturation {
    public static final class_2960 EFFECT = class_2960.method_60655("sybemex", "color_saturation");
    /**
     * Shared scratch buffer: only the float at offset 0 is written, in native byte order for the
     * GPU copy.
     */
    private static final ByteBuffer VALUE = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder());

    private ColorSaturation() {}

    public static void render(class_310 client, class_9922 allocator) {
        SybeMex clay = SybeMex.instance();
        if (clay == null || !clay.config().modules.colorSaturation) return;
        class_279 effect = client.method_62887().method_62941(EFFECT, Set.of(class_279.field_53104));
        if (effect == null) return;
        VALUE.putFloat(0, (float) clay.config().modules.saturation);
        for (var pass : ((PostEffectProcessorAccessor) effect).clay$passes()) {
            var buffers = ((PostEffectPassAccessor) pass).clay$uniformBuffers();
            var buffer = buffers.get("SaturationConfig");
            // The pass makes its uniform buffers with USAGE_UNIFORM only; writing into one needs USAGE_COPY_DST.
            if (buffer != null && (buffer.usage() & GpuBuffer.USAGE_COPY_DST) == 0) {
                var old = buffer;
                buffers.put("SaturationConfig", buffer = RenderSystem.getDevice().createBuffer(() -> "SaturationConfig", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, old.size()));
                // The new buffer goes into the map before the old one is closed, so the pass never
                // holds a closed buffer. Later calls find USAGE_COPY_DST set and reuse it.
                old.close();
            }
            // The duplicate leaves VALUE's own limit at 16; a buffer smaller than 16 bytes, say 8,
            // receives only the first 8.
            if (buffer != null) RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), VALUE.duplicate().limit((int) Math.min(16, buffer.size())));
        }
        effect.method_1258(client.method_1522(), allocator);
    }
}
