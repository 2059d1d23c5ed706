/*
 * Static helpers for unsigned big-endian reads; each advances the buffer position and throws
 * BufferUnderflowException when bytes run out.
 */
package app.buffer;

import java.nio.ByteBuffer;

/**
 * Reads unsigned big-endian values from a buffer's current position, moving it on.
 */
public final class BufferReader {

    private BufferReader() {
    }

    public static int readUInt8(ByteBuffer bb) {
        return bb.get() & 0xFF;
    }

    public static int readUInt16(ByteBuffer bb) {
        // Java evaluates the left operand first, so the first byte is the high one: bytes 0x12
        // 0x34 give 4660.
        return (readUInt8(bb) << 8) + readUInt8(bb);
    }
}
