/*
 * compressVideo calls onStart, runs transcode, and maps its result or any exception to exactly one
 * of onSuccess or onFail. transcode opens two extractors on the same source: one feeds video
 * samples to a decoder, and the other is read only for the sound. The decoder renders into the
 * input surface of an H.264 encoder, so frames pass between the codecs without this code copying
 * them. transcodeVideo drives both codecs in one loop and starts the muxer when the encoder
 * reports its format. The finally block in transcode releases codecs, surface, muxer and
 * extractors whatever happened.
 */
package com.meldevo.videocompressor;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.view.Surface;

import com.meldevo.utils.Log;

import java.nio.ByteBuffer;

/**
 * Compresses a video into an MP4 file: the picture is decoded and encoded again as H.264 at the
 * size and bit rate of the quality asked (never larger than the original), the sound is copied as
 * it is. The work is done on the calling thread, and the listener is told before compressVideo
 * returns.
 */
public class VideoCompress {

    private static final String TAG = "VideoCompress";
    private static final String OUTPUT_MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 30;
    /**
     * The key frame interval is given in seconds, so one key frame is requested per second.
     */
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * Each dequeue waits at most 10 ms, so the loop keeps cycling through decoder input, decoder
     * output and encoder output instead of blocking on any one of them.
     */
    private static final long TIMEOUT_US = 10000;

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideo(Context context, VideoCompressorController.VIDEO_COMPRESS_QUALITY quality, Uri source,
                                     String destinationPath, CompressListener listener) {
        // Called on the calling thread before any work starts, and always followed by exactly one
        // of onSuccess or onFail.
        listener.onStart();
        boolean success;
        try {
            // Exceptions from the media classes, such as a source that cannot be opened or an
            // unsupported codec, end here as a failure, after transcode's finally has released
            // everything.
            success = transcode(context, quality, source, destinationPath, listener);
        } catch (Exception e) {
            Log.printStackTrace(e);
            success = false;
        }
        Log.add(TAG, ": compressVideo: success=" + success + ", destinationPath=" + destinationPath);
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFail();
        }
    }

    private static boolean transcode(Context context, VideoCompressorController.VIDEO_COMPRESS_QUALITY quality, Uri source,
                                     String destinationPath, CompressListener listener) throws Exception {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        Surface inputSurface = null;
        try {
            videoExtractor.setDataSource(context, source, null);
            int videoTrack = findTrack(videoExtractor, "video/");
            // A source with no video track fails before any codec or output file is created.
            if (videoTrack < 0) {
                return false;
            }
            MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrack);
            videoExtractor.selectTrack(videoTrack);
            // 0 when the source gives no duration, in which case progress is not reported.
            long durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;

            int[] size = outputSize(inputFormat, quality.maxSide);
            MediaFormat outputFormat = MediaFormat.createVideoFormat(OUTPUT_MIME_TYPE, size[0], size[1]);
            // The surface colour format means the encoder takes its frames from createInputSurface
            // rather than from byte buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, quality.bitRate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

            encoder = MediaCodec.createEncoderByType(OUTPUT_MIME_TYPE);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The surface must be created after configure and before start. The decoder is
            // configured onto it, so the encoder has to exist before the decoder.
            inputSurface = encoder.createInputSurface();
            encoder.start();
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inputFormat, inputSurface, null, 0);
            // Stretches decoded frames to the size of the encoder's surface, which is how the
            // smaller output size is reached.
            decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            decoder.start();

            muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            String rotation = readRotation(context, source);
            if (rotation != null) {
                // Must be set before the muxer starts. The rotation is kept as a hint rather than
                // by turning the frames. A non-numeric value throws and ends as onFail.
                muxer.setOrientationHint(Integer.parseInt(rotation));
            }

            // A second extractor on the same source lets the sound be read without moving the
            // video extractor's position.
            audioExtractor.setDataSource(context, source, null);
            int audioTrack = findTrack(audioExtractor, "audio/");
            int muxerAudioTrack = -1;
            if (audioTrack >= 0) {
                audioExtractor.selectTrack(audioTrack);
                // The audio track must be added before muxer.start, which happens later inside
                // transcodeVideo. The sound's format is copied as it is, not encoded again.
                muxerAudioTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack));
            }

            int muxerVideoTrack = transcodeVideo(videoExtractor, decoder, encoder, muxer, muxerAudioTrack, audioExtractor, durationUs, listener);
            // -1 means the encoder never reported its output format, so no video was written.
            return muxerVideoTrack >= 0;
        } finally {
            release(decoder);
            release(encoder);
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (muxer != null) {
                try {
                    // stop throws IllegalStateException when start was never reached, for example
                    // after an early failure. It is caught so that release still runs.
                    muxer.stop();
                } catch (IllegalStateException e) {
                    Log.add(TAG, ": transcode: muxer not started");
                }
                muxer.release();
            }
            videoExtractor.release();
            audioExtractor.release();
        }
    }

    /**
     * Feeds the decoder, which draws on the encoder's surface, and writes what the encoder gives
     * out; the muxer starts once the encoder's format is known, and then takes the sound too.
     */
    private static int transcodeVideo(MediaExtractor extractor, MediaCodec decoder, MediaCodec encoder, MediaMuxer muxer,
                                      int muxerAudioTrack, MediaExtractor audioExtractor, long durationUs,
                                      CompressListener listener) {
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;
        int muxerVideoTrack = -1;
        while (!encoderDone) {
            if (!inputDone) {
                // Input stage: one extractor sample goes into each free decoder buffer. An empty
                // read marks end of stream once, after which this stage is skipped.
                int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                    int sampleSize = extractor.readSampleData(inputBuffer, 0);
                    if (sampleSize < 0) {
                        // End of stream is sent as an empty buffer with the flag set, so the
                        // decoder can flush the frames it still holds.
                        decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            if (!decoderDone) {
                int outputIndex = decoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_US);
                if (outputIndex >= 0) {
                    // Only buffers with data are rendered. Releasing with render set to true is
                    // what passes the frame to the encoder's surface.
                    boolean render = decoderInfo.size > 0;
                    decoder.releaseOutputBuffer(outputIndex, render);
                    if (render && durationUs > 0) {
                        // Example: a frame at 15000000 µs of a 60000000 µs video reports 25.
                        // Values past the duration are capped at 100.
                        listener.onProgress(Math.min(100F, decoderInfo.presentationTimeUs * 100F / durationUs));
                    }
                    if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // The encoder reads from a surface, so its end of stream is signalled this
                        // way rather than through an input buffer.
                        encoder.signalEndOfInputStream();
                        decoderDone = true;
                    }
                }
            }
            int encoderIndex = encoder.dequeueOutputBuffer(encoderInfo, TIMEOUT_US);
            // Arrives once, before the first encoded data. The muxer can only start now, because
            // it needs the encoder's actual output format.
            if (encoderIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                if (muxerAudioTrack >= 0) {
                    // All the sound is written in one pass right after start, before any video
                    // sample.
                    copyAudio(audioExtractor, muxer, muxerAudioTrack);
                }
            } else if (encoderIndex >= 0) {
                ByteBuffer encodedData = encoder.getOutputBuffer(encoderIndex);
                // Codec config data is already part of the format given to addTrack, so it is not
                // written as a sample.
                boolean isConfig = (encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // The muxerVideoTrack check keeps data from being written before the muxer has
                // started.
                if (encodedData != null && encoderInfo.size > 0 && !isConfig && muxerVideoTrack >= 0) {
                    muxer.writeSampleData(muxerVideoTrack, encodedData, encoderInfo);
                }
                // Released only after writing, because writeSampleData reads from this buffer.
                encoder.releaseOutputBuffer(encoderIndex, false);
                // The loop ends only here, so the input and decoder stages must both reach end of
                // stream for it to stop.
                if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encoderDone = true;
                }
            }
        }
        return muxerVideoTrack;
    }

    private static void copyAudio(MediaExtractor extractor, MediaMuxer muxer, int muxerTrack) {
        // One buffer is reused for every sample. Each sample is written before the next read
        // overwrites the buffer.
        ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int sampleSize = extractor.readSampleData(buffer, 0);
            if (sampleSize < 0) {
                break;
            }
            // Only the key frame flag is kept from the extractor's sample flags.
            info.set(0, sampleSize, extractor.getSampleTime(), extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(muxerTrack, buffer, info);
            extractor.advance();
        }
    }

    /**
     * The original size scaled down so that its longest side is at most maxSide, in even numbers.
     */
    private static int[] outputSize(MediaFormat inputFormat, int maxSide) {
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Example: 1920×1080 with a maxSide of 640 gives a scale of 1/3, so 640×360. A 480×270
        // source keeps a scale of 1 and its own size.
        float scale = Math.min(1F, maxSide / (float) Math.max(width, height));
        // Rounding and then dropping the low bit gives even sides: 853.3 rounds to 853 and becomes
        // 852.
        return new int[]{Math.round(width * scale) / 2 * 2, Math.round(height * scale) / 2 * 2};
    }

    private static String readRotation(Context context, Uri source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, source);
            // Returns null when the source has no rotation entry. A failure to read the entry is
            // also treated as null, so compression goes on without a hint.
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Failures on release are only logged, so they cannot replace the value being
                // returned.
                retriever.release();
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, for example "video/avc" for
     * "video/", or -1 if there is none.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    private static void release(MediaCodec codec) {
        if (codec != null) {
            try {
                // stop throws when the codec was created but never started. release is still
                // called afterwards.
                codec.stop();
            } catch (IllegalStateException e) {
                Log.add(TAG, ": release: codec not started");
            }
            codec.release();
        }
    }
}
