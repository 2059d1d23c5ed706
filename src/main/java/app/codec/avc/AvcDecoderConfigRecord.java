/*
 * Parses and serialises an AVC decoder configuration record: four header bytes, then bit-packed
 * length-size and SPS-count bytes, length-prefixed SPS and PPS lists, and an optional high-profile
 * extension. The ByteBuffer constructor reads fields in stream order, and write emits them in the
 * same order, including the stored reserved bits. getContentSize predicts how many bytes write
 * will emit, so a caller can size the output buffer. The extension is handled only when hasExts is
 * true and the profile is one of 100, 110, 122 or 144; all three methods repeat this check.
 */
package app.codec.avc;

import app.buffer.BufferReader;
import app.buffer.BufferWriter;
import app.bitstream.BitReader;
import app.bitstream.BitWriter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AvcDecoderConfigRecord {
    public int configurationVersion;
    public int avcProfileIndication;
    public int profileCompatibility;
    public int avcLevelIndication;
    /**
     * Two-bit field, so 0..3; in this record format the NAL length prefix is this value plus one
     * bytes.
     */
    public int lengthSizeMinusOne;
    public List<byte[]> sequenceParameterSets = new ArrayList<byte[]>();
    public List<byte[]> pictureParameterSets = new ArrayList<byte[]>();


    /**
     * Defaults to true for records built empty; the parsing constructor recomputes it from the
     * bytes left after the PPS list.
     */
    public boolean hasExts = true;
    // High Profile ext
    public int chromaFormat = 0x01;
    public int bitDepthLumaMinus8 = 0x00;
    public int bitDepthChromaMinus8 = 0x00;
    public List<byte[]> sequenceParameterSetExts = new ArrayList<byte[]>();

    // Reserved bits, kept so they can be written back unchanged
    //bit(6) reserved0 = '111111'b;
    public int lengthSizeMinusOnePaddingBits = 63;
    //bit(3) reserved0 = '111'b;
    public int numOfSpsPaddingBits = 7;

    // Ext reserved bits
    //bit(6) reserved before chromaFormat
    public int chromaFormatPaddingBits = 31;
    //bit(5) reserved before bitDepthLumaMinus8
    public int bitDepthLumaPaddingBits = 31;
    //bit(5) reserved before bitDepthChromaMinus8
    public int bitDepthChromaPaddingBits = 31;

    public AvcDecoderConfigRecord() {
    }

    /**
     * Consumes bytes from the buffer's current position onward; a truncated record makes
     * ByteBuffer.get throw BufferUnderflowException part way through.
     */
    public AvcDecoderConfigRecord(ByteBuffer bs) {
        configurationVersion = BufferReader.readUInt8(bs);
        avcProfileIndication = BufferReader.readUInt8(bs);
        profileCompatibility = BufferReader.readUInt8(bs);
        avcLevelIndication = BufferReader.readUInt8(bs);

        // reads the following structure but works with bits instead of bytes
        // bit(6) reserved = '111111'b
        // unsigned int(2) lengthSizeMinusOne;
        BitReader bitReader = new BitReader(bs);
        // The 6 reserved bits and the 2-bit length field together fill exactly one byte.
        lengthSizeMinusOnePaddingBits = bitReader.readBits(6);
        lengthSizeMinusOne = bitReader.readBits(2);
        // bit(3) reserved = '111'b;
        // unsigned int(5) numberOfSequenceParameterSets;
        numOfSpsPaddingBits = bitReader.readBits(3);
        // Only five bits wide, so at most 31 SPS entries; each entry is a uint16 length, so up to
        // 65535 bytes, followed by its raw bytes.
        int numberOfSequenceParameterSets = bitReader.readBits(5);
        for (int i = 0; i < numberOfSequenceParameterSets; i++) {
            byte[] sequenceParameterSetNALUnit = new byte[BufferReader.readUInt16(bs)];
            bs.get(sequenceParameterSetNALUnit);
            sequenceParameterSets.add(sequenceParameterSetNALUnit);
        }
        // Unlike the SPS count, this takes a whole byte, so 0..255 entries.
        long numOfPictureParameterSets = BufferReader.readUInt8(bs);
        for (int i = 0; i < numOfPictureParameterSets; i++) {
            byte[] pictureParameterSetNALUnit = new byte[BufferReader.readUInt16(bs)];
            bs.get(pictureParameterSetNALUnit);
            pictureParameterSets.add(pictureParameterSetNALUnit);
        }

        // Check for remaining bytes
        hasExts = bs.remaining() >= 4;
        // Check if this is a High Profile ext.
        if (hasExts
                && (avcProfileIndication == 100
                || avcProfileIndication == 110
                || avcProfileIndication == 122
                || avcProfileIndication == 144)) {
            // Read High Profile ext
            //bit(6) reserved = '111111'b;
            //unsigned int(2) chromaFormat;
            chromaFormatPaddingBits = bitReader.readBits(6);
            chromaFormat = bitReader.readBits(2);
            //bit(5) reserved = '11111'b;
            //unsigned int(3) bitDepthLumaMinus8;
            bitDepthLumaPaddingBits = bitReader.readBits(5);
            bitDepthLumaMinus8 = bitReader.readBits(3);
            //bit(5) reserved = '11111'b;
            //unsigned int(3) bitDepthChromaMinus8;
            bitDepthChromaPaddingBits = bitReader.readBits(5);
            bitDepthChromaMinus8 = bitReader.readBits(3);

            // The three bit-packed bytes above are followed by a one-byte count and
            // uint16-length-prefixed SPS extension entries.
            long nrSqsExts = BufferReader.readUInt8(bs);
            for (int i = 0; i < nrSqsExts; i++) {
                byte[] sps = new byte[BufferReader.readUInt16(bs)];
                bs.get(sps);
                sequenceParameterSetExts.add(sps);
            }
        } else {
            // -1 marks extension fields that are absent from the stream; write and getContentSize
            // skip them for non-high profiles, so these values are never written there.
            chromaFormat = -1;
            bitDepthLumaMinus8 = -1;
            bitDepthChromaMinus8 = -1;
        }
    }

    /**
     * Writes fields in the order the parsing constructor reads them; out needs at least
     * getContentSize() bytes remaining, or ByteBuffer.put throws BufferOverflowException.
     */
    public void write(ByteBuffer out) {
        BufferWriter.writeUInt8(out, configurationVersion);
        BufferWriter.writeUInt8(out, avcProfileIndication);
        BufferWriter.writeUInt8(out, profileCompatibility);
        BufferWriter.writeUInt8(out, avcLevelIndication);

        BitWriter bitWriter = new BitWriter(out);
        bitWriter.writeBits(lengthSizeMinusOnePaddingBits, 6);

        bitWriter.writeBits(lengthSizeMinusOne, 2);
        bitWriter.writeBits(numOfSpsPaddingBits, 3);
        // The count comes from the list size, so adding or removing entries keeps the count and
        // the payload consistent.
        bitWriter.writeBits(sequenceParameterSets.size(), 5);

        for (byte[] sequenceParameterSet : sequenceParameterSets) {
            BufferWriter.writeUInt16(out, sequenceParameterSet.length);
            out.put(sequenceParameterSet);
        }

        BufferWriter.writeUInt8(out, pictureParameterSets.size());
        for (byte[] pictureParameterSet : pictureParameterSets) {
            BufferWriter.writeUInt16(out, pictureParameterSet.length);
            out.put(pictureParameterSet);
        }

        // Requires the same two conditions as parsing, so a record parsed without an extension is
        // written without one.
        if (hasExts) {
            if (avcProfileIndication == 100
                    || avcProfileIndication == 110
                    || avcProfileIndication == 122
                    || avcProfileIndication == 144) {
                BitWriter extBitWriter = new BitWriter(out);

                extBitWriter.writeBits(chromaFormatPaddingBits, 6);
                extBitWriter.writeBits(chromaFormat, 2);
                extBitWriter.writeBits(bitDepthLumaPaddingBits, 5);
                extBitWriter.writeBits(bitDepthLumaMinus8, 3);
                extBitWriter.writeBits(bitDepthChromaPaddingBits, 5);
                extBitWriter.writeBits(bitDepthChromaMinus8, 3);

                BufferWriter.writeUInt8(out, sequenceParameterSetExts.size());
                for (byte[] spsExt : sequenceParameterSetExts) {
                    BufferWriter.writeUInt16(out, spsExt.length);
                    out.put(spsExt);
                }
            }
        }
    }

    public long getContentSize() {
        // 6 covers the four header bytes, the length-size byte and the SPS-count byte; e.g. one
        // 20-byte SPS and one 4-byte PPS with no extension gives 6 + 22 + 1 + 6 = 35.
        long size = 6;
        for (byte[] sequenceParameterSet : sequenceParameterSets) {
            size += 2 + sequenceParameterSet.length;
        }
        size += 1; // for the pps-counter
        for (byte[] pictureParameterSet : pictureParameterSets) {
            size += 2 + pictureParameterSet.length;
        }
        if (hasExts) {
            if (avcProfileIndication == 100
                    || avcProfileIndication == 110
                    || avcProfileIndication == 122
                    || avcProfileIndication == 144) {
                // Three bit-packed bytes plus the one-byte SPS-extension count.
                size += 4;
                for (byte[] spsExt : sequenceParameterSetExts) {
                    size += 2 + spsExt.length;
                }
            }
        }

        return size;
    }

    @Override
    public String toString() {
        return "AvcDecoderConfigurationRecord{" +
                "configurationVersion=" + configurationVersion +
                ", avcProfileIndication=" + avcProfileIndication +
                ", profileCompatibility=" + profileCompatibility +
                ", avcLevelIndication=" + avcLevelIndication +
                ", lengthSizeMinusOne=" + lengthSizeMinusOne +
                ", hasExts=" + hasExts +
                ", chromaFormat=" + chromaFormat +
                ", bitDepthLumaMinus8=" + bitDepthLumaMinus8 +
                ", bitDepthChromaMinus8=" + bitDepthChromaMinus8 +
                ", lengthSizeMinusOnePaddingBits=" + lengthSizeMinusOnePaddingBits +
                ", numberOfSequenceParameterSetsPaddingBits=" + numOfSpsPaddingBits +
                ", chromaFormatPaddingBits=" + chromaFormatPaddingBits +
                ", bitDepthLumaMinus8PaddingBits=" + bitDepthLumaPaddingBits +
                ", bitDepthChromaMinus8PaddingBits=" + bitDepthChromaPaddingBits +
                '}';
    }

}
