/*
 * Parses a fixed record from a buffer, checks the parsed fields, then writes the record into a
 * buffer sized by getContentSize and expects the very same bytes back.
 */
package app.codec.avc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A High-profile decoder configuration record read and written back. */
@RunWith(RobolectricTestRunner.class)
public class AvcDecoderConfigRecordTest {

    @Test
    public void readsARecordAndWritesTheSameBytesBack() {
        byte[] record = {
                1, 100, 0, 31, (byte) 0xFF, (byte) 0xE1,
                0, 4, 0x67, 0x64, 0x00, 0x1F,
                1, 0, 2, 0x68, (byte) 0xEE,
                (byte) 0xFD, (byte) 0xF8, (byte) 0xF8, 0};

        // ByteBuffer.wrap starts at position 0, so parsing reads from the first byte.
        AvcDecoderConfigRecord parsed = new AvcDecoderConfigRecord(ByteBuffer.wrap(record));
        assertEquals(3, parsed.lengthSizeMinusOne);
        assertEquals(1, parsed.sequenceParameterSets.size());
        assertEquals(1, parsed.pictureParameterSets.size());
        assertEquals(1, parsed.chromaFormat);

        // The buffer is exactly getContentSize bytes, so a size that is one byte off makes the
        // array comparison fail on its length.
        ByteBuffer out = ByteBuffer.allocate((int) parsed.getContentSize());
        parsed.write(out);
        // array() returns the whole backing array whatever the position, so every byte written is
        // compared.
        assertArrayEquals(record, out.array());
    }
}
