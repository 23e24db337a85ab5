// Stand-in for blaze3d's RenderSystem: only the device the mod asks for.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private RenderSystem() {}

    public static GpuDevice getDevice() { return DEVICE; }
}
