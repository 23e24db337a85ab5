// Stand-in for blaze3d's GpuBuffer: a block of bytes in memory instead of on a GPU, with its usage bits.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public class GpuBuffer {
    public static final int USAGE_COPY_DST = 8, USAGE_UNIFORM = 128;
    private final int usage;
    private final ByteBuffer data;

    public GpuBuffer(int usage, long size) { this.usage = usage; data = ByteBuffer.allocate((int) size); }

    public int usage() { return usage; }
    public long size() { return data.capacity(); }
    public GpuBufferSlice slice() { return new GpuBufferSlice(this, 0, data.capacity()); }
    /** Nothing to free in memory. */
    public void close() { }
    /** The buffer's bytes, for reading what was written. */
    public ByteBuffer data() { return data.duplicate(); }
}
