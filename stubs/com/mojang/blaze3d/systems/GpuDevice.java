// Stand-in for blaze3d's GpuDevice: hands out command encoders and buffers.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }
    /**
     * Label ignored; the game names the buffer with it.
     */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) { return new GpuBuffer(usage, size); }
}
