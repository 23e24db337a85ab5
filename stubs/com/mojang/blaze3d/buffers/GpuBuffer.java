// Stand-in for blaze3d's GpuBuffer: a block of bytes in memory instead of on a GPU.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer {
    private final ByteBuffer data;

    public GpuBuffer(int size) { data = ByteBuffer.allocate(size); }

    public long size() { return data.capacity(); }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, data.capacity()); }
    /** The buffer's bytes, for reading what was written. */
    public ByteBuffer data() { return data.duplicate(); }
}
