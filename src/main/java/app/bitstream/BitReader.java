/*
 * Unpacks big-endian bit fields from a ByteBuffer. The partly read byte stays in current, and its
 * unread bit count in bitsLeft, between readBits calls, so the next call continues mid-byte.
 */
package app.bitstream;

import java.nio.ByteBuffer;

/**
 * Reads bit fields, most significant bit first. A byte is taken from the buffer only when the
 * bits left of the previous one run out, so once whole bytes are read the buffer's position is
 * on the next byte and direct buffer reads can go on from there.
 */
public class BitReader {

    private final ByteBuffer buffer;
    private int current;
    private int bitsLeft;

    public BitReader(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Example: if the next byte is 0xB4 (10110100), readBits(3) gives 5 and leaves bitsLeft at 5,
     * then readBits(5) gives 20. A count of 0 returns 0 without touching the buffer.
     */
    public int readBits(int count) {
        int result = 0;
        for (int i = 0; i < count; i++) {
            if (bitsLeft == 0) {
                current = buffer.get() & 0xFF;
                bitsLeft = 8;
            }
            bitsLeft--;
            result = (result << 1) | ((current >> bitsLeft) & 1);
        }
        return result;
    }
}
