// Stand-in of Minecraft's PostEffectPass (class_283): uniform buffers by name; implements the mod's accessor as its mixin would.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import gg.sybemex.mixin.PostEffectPassAccessor;
import java.util.Map;

public class class_283 implements PostEffectPassAccessor {
    private final Map<String, GpuBuffer> field_60123;

    public class_283(Map<String, GpuBuffer> uniformBuffers) { field_60123 = uniformBuffers; }

    @Override public Map<String, GpuBuffer> clay$uniformBuffers() { return field_60123; }
}
