// Stand-in for blaze3d's GpuDevice: hands out command encoders.
package com.mojang.blaze3d.systems;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }
}
