package com.meldevo.videocompressor;

/**
 * The qualities a video can be compressed to: the longest side of the picture and the video bit
 * rate for each.
 */
public class VideoCompressorController {

    public enum VIDEO_COMPRESS_QUALITY {
        COMPRESS_QUALITY_HIGH(1280, 2000000),
        COMPRESS_QUALITY_MEDIUM(960, 1000000),
        COMPRESS_QUALITY_LOW(640, 500000);

        final int maxSide;
        final int bitRate;

        VIDEO_COMPRESS_QUALITY(int maxSide, int bitRate) {
            this.maxSide = maxSide;
            this.bitRate = bitRate;
        }
    }
}
