// Stand-in for blaze3d's CommandEncoder: copies bytes into a buffer slice at once, with the game's usage check.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

public class CommandEncoder {
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer source) {
        if ((slice.buffer().usage() & GpuBuffer.USAGE_COPY_DST) == 0) throw new IllegalStateException("Buffer needs USAGE_COPY_DST to be a destination for a copy");
        if (source.remaining() > slice.length()) throw new IllegalArgumentException("Cannot write more data than the slice holds");
        ByteBuffer target = slice.buffer().data();
        target.position((int) slice.offset());
        target.put(source);
    }
}
