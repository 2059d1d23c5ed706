/*
 * Static helpers for big-endian writes that advance the buffer position; larger values are cut
 * down, not checked.
 */
package app.buffer;

import java.nio.ByteBuffer;

/**
 * Writes unsigned big-endian values at a buffer's current position, moving it on. Only the low
 * bits that fit the field are written.
 */
public final class BufferWriter {

    private BufferWriter() {
    }

    public static void writeUInt8(ByteBuffer bb, int i) {
        bb.put((byte) (i & 0xFF));
    }

    /**
     * The high byte goes first; 70000 (0x11170) writes 0x11 then 0x70, keeping only the low 16
     * bits.
     */
    public static void writeUInt16(ByteBuffer bb, int i) {
        writeUInt8(bb, i >> 8);
        writeUInt8(bb, i);
    }
}
