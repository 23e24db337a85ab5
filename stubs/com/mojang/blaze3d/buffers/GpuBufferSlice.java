// Stand-in for blaze3d's GpuBufferSlice: a range of a GpuBuffer.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {}
