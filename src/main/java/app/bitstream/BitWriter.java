/*
 * Packs bit fields into a ByteBuffer as the mirror of BitReader; current and bitsUsed hold an
 * unfinished byte between writeBits calls.
 */
package app.bitstream;

import java.nio.ByteBuffer;

/**
 * Writes bit fields, most significant bit first. A byte goes into the buffer as soon as its
 * eight bits are written; only the low count bits of a value are taken.
 */
public class BitWriter {

    private final ByteBuffer buffer;
    private int current;
    private int bitsUsed;

    public BitWriter(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Example: writeBits(5, 3) then writeBits(20, 5) fill 10110100 and put 0xB4; bits short of a
     * whole byte wait in current.
     */
    public void writeBits(int value, int count) {
        for (int i = count - 1; i >= 0; i--) {
            current = (current << 1) | ((value >> i) & 1);
            bitsUsed++;
            if (bitsUsed == 8) {
                buffer.put((byte) current);
                current = 0;
                bitsUsed = 0;
            }
        }
    }
}
