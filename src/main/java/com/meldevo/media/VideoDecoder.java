/*
 * Decodes an H.264 stream with Android MediaCodec on its own thread. A caller creates an instance
 * with createInstance, supplies the format through one of the init methods, and optionally
 * supplies a surface through setSurface. Each of these calls doInit, which builds, configures and
 * starts the codec once a format is present and the state is still initial. decode copies each
 * encoded frame into a shared Vector and starts the decoder thread on the first frame; that thread
 * feeds queued frames to the codec and drains its output, either rendering to the surface or
 * handing raw bytes to nativeOnFrameDecoded. release stops the thread and the codec and leaves the
 * instance terminated.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.meldevo.ndk.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;

public class VideoDecoder {
    public  static final String CODEC_TYPE_H264 = "video/avc";

    private static final boolean LOG_LOOP = false;
    /**
     * State only moves forward: INITIAL until doInit starts the codec, READY after that, and
     * TERMINATED after close. Nothing returns it to an earlier state.
     */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_TERMINATED = 2;

    /**
     * Queue shared between the caller of decode and the decoder thread. Vector's synchronized
     * methods guard each single add, size and remove call.
     */
    private final Vector<Frame> frameBuffer = new Vector<>(10);

    /**
     * Set after the first output buffer is released, so onVideoPlaybackReady fires at most once
     * per instance.
     */
    private boolean isFirstFrameNotified;
    private Surface surface;
    private MediaFormat format;
    private VideoDecoderListener listener;
    private ByteBuffer[] inputBuffers, outputBuffers;
    private MediaCodec codec;
    private int state = STATE_INITIAL;
    private long peer;
    private DecoderThread decoderThread;

    private VideoDecoder(long peer) {
        this.peer = peer;
    }

    private void close()
    {
        Log.addLog("VideoDecoder: close");
        // The state check makes the body run only once; later calls, including the one from the
        // decoder thread's error path, do nothing. Pending frames are dropped and the thread is
        // stopped and given up to 500 ms to end. Then the codec is stopped and released, with each
        // step logging its own failure so that the next step still runs.
        if (this.state != STATE_TERMINATED) {
            this.state = STATE_TERMINATED;
            try {
                frameBuffer.clear();
                if (this.decoderThread != null) {
                    try {
                        this.decoderThread.interrupt();
                    }
                    catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                    try {
                        this.decoderThread.join(500L);
                    }
                    catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                    this.decoderThread = null;
                }
                if (this.codec != null) {
                    try {
                        this.codec.stop();
                    }
                    catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                    try {
                        this.codec.release();
                    }
                    catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                    this.codec = null;
                }
            }
            catch (Throwable t) {
                Log.printStackTrace(t);
            }
            finally {
                // Cleared here as well, so the references are dropped even when an unexpected
                // throwable skipped the steps above.
                this.decoderThread = null;
                this.codec = null;
                this.inputBuffers = null;
                this.outputBuffers = null;
                this.format = null;
                this.surface = null;
            }
        }
    }

    public static VideoDecoder createInstance(long peer) {
        return new VideoDecoder(peer);
    }

    private void doInit()
    {
        Log.addLog("VideoDecoder: doInit, current state=", VideoDecoder.this.state);
        // Needs both a format and the initial state, and a call once READY does nothing. The
        // surface must therefore be set before the format-bearing init for decoding to render to
        // it.
        if (this.state == STATE_INITIAL && this.format != null) {
            try {
                this.codec = MediaCodec.createDecoderByType(CODEC_TYPE_H264);
            }
            catch (Throwable e) {
                Log.printStackTrace(e);
            }
            Log.addLog("VideoDecoder: doInit: format=", this.format, ", surface=", this.surface);
            if (this.surface != null) {
                this.codec.configure(this.format, this.surface, null, 0);
                // Scale-to-fit-with-cropping only applies when output goes to a surface.
                this.codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
            else {
                // Without a surface the codec writes into output buffers, which the decoder thread
                // copies out to native code.
                this.codec.configure(this.format, null, null, 0);
            }
            this.codec.start();
            // The buffer arrays are captured once here. The decoder thread replaces the output
            // array when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
            this.inputBuffers = this.codec.getInputBuffers();
            this.outputBuffers = this.codec.getOutputBuffers();
            Log.addLog("VideoDecoder: doInit, current state=", VideoDecoder.this.state);
            VideoDecoder.this.state = STATE_READY;
            Log.addLog("VideoDecoder: doInit: done");
        }
    }

    public static boolean isSupported()
    {
        return true;
    }

    static {
        // Runs once when the class loads, before any instance exists.
        nativeInit();
    }

    private static native boolean nativeInit();
    private native void nativeOnFrameDecoded(byte[] data, int size, int colorFormat, long presentationTimeUs);

    /**
     * Frames that arrive before the codec is ready or after close are dropped silently. The whole
     * array is copied, but only the first dataSize bytes are later fed to the codec, so dataSize
     * must not exceed the array length or the codec input buffer size.
     */
    public void decode(byte[] array, int dataSize, long ptime) {
        int length = array.length;
        if (this.state == STATE_READY) {
            Frame frame = new Frame();
            frame.data = new byte[array.length];
            System.arraycopy(array, 0, frame.data, 0, array.length);
            frame.dataSize = dataSize;
            frame.ptime = ptime;
            frameBuffer.add(frame);
            // The thread is started on the first frame and then reused for all later frames.
            if (this.decoderThread == null) {
                this.decoderThread = new DecoderThread();
                this.decoderThread.start();
            }
        }
    }

    public void decode2(byte[] array, int dataSize, long ptime) {
    }

    public int getOutputFormat() {
        if (this.codec == null) {
            Log.addLog("Cannot call VideoDecoder.getOutputFormat() because codec has not been initialized");
            return -1;
        }
        Log.addLog("VideoDecoder getOutputFormat: format=", this.format);
        // Reads the color format from the format given to init, not from the codec output, so it
        // returns -1 unless the caller put KEY_COLOR_FORMAT there. It also returns -1 when no
        // codec exists yet.
        if (!this.format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            Log.addLog("No format set, getOutputFormat failed");
            return -1;
        }
        Integer val = this.format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        Log.addLog("VideoDecoder getOutputFormat: vid format=", val);
        if (val == null) {
            Log.addLog("No format set, getOutputFormat failed");
            return -1;
        }
        Log.addLog("VideoDecoder getOutputFormat: returning=", val);
        return val;
    }

    public void init(MediaFormat format) {
        this.format = format;
        this.doInit();
    }

    /**
     * Builds an H.264 format from the size, adding SPS and PPS as csd-0 and csd-1 codec-specific
     * data and leaving out null or empty arrays. Any error, including codec setup in doInit, is
     * logged and swallowed.
     */
    public void init(byte[] sps, byte[] pps, int width, int height) {
        try {
            Log.addLog("VideoDecoder: init: ", width, "x", height);
            format = MediaFormat.createVideoFormat(CODEC_TYPE_H264, width, height);
            if (sps != null && sps.length > 0) {
                Log.addLog("VideoDecoder: sps: ", Log.getHexString(sps, sps.length));
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            }
            if (pps != null && pps.length > 0) {
                Log.addLog("VideoDecoder: pps: ", Log.getHexString(pps, pps.length));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            }
            this.doInit();
        }
        catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    public void init2(byte[] sps, byte[] pps, int width, int height) {
    }

    public void release() {
        this.close();
    }

    public void setSurface(Surface surface, VideoDecoderListener listener) {
        Log.addLog("VideoDecoder: setSurface: ", surface);
        // A surface is accepted only before the codec exists, while the listener is replaced on
        // every call.
        if (this.state == STATE_INITIAL) {
            this.surface = surface;
        }
        this.listener = listener;
        this.doInit();
    }

    /**
     * One queued encoded frame: a private copy of the bytes, the byte count to feed, and the
     * presentation time passed to the codec.
     */
    private static final class Frame {
        byte[] data;
        int dataSize;
        long ptime;
    }

    private class DecoderThread extends Thread {
        /**
         * Loop condition, cleared by interrupt and on end of stream.
         */
        private boolean keepReading = true;

        @Override
        public void interrupt() {
            // Clearing the flag before interrupting stops the loop even when the interrupt lands
            // outside a sleep.
            this.keepReading = false;
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                try {
                    System.currentTimeMillis();
                    while (this.keepReading) {
                        if (VideoDecoder.this.frameBuffer.size() > 0) {
                            // Timeouts are in microseconds, so each dequeue waits up to 10 ms. If
                            // no input buffer frees up, the frame stays queued for the next pass.
                            int inputBufferIdx = VideoDecoder.this.codec.dequeueInputBuffer(10000L);
                            if (inputBufferIdx >= 0) {
                                // The cast to Buffer binds position to the Buffer method. Writing
                                // starts at 0 and fills dataSize bytes, matching the offset 0 and
                                // size given to queueInputBuffer.
                                ByteBuffer inBuf = VideoDecoder.this.inputBuffers[inputBufferIdx];
                                ((Buffer) inBuf).position(0);
                                Frame frame = VideoDecoder.this.frameBuffer.remove(0);
                                inBuf.put(frame.data, 0, frame.dataSize);
                                VideoDecoder.this.codec.queueInputBuffer(inputBufferIdx, 0, frame.dataSize, frame.ptime, 0);
                            }
                        }
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // A fresh BufferInfo on each pass keeps the flags at zero unless this
                        // dequeue fills them, so the end-of-stream test below only sees real
                        // output.
                        int outputBufferIdx = VideoDecoder.this.codec.dequeueOutputBuffer(bufferInfo, 10000L);
                        if (outputBufferIdx >= 0) {
                            // With no surface, the decoded bytes are copied out together with
                            // their color format. API 21 and higher read the format for this
                            // buffer; older levels read the codec-wide one.
                            if (VideoDecoder.this.surface == null) {
                                ByteBuffer outBuf = VideoDecoder.this.outputBuffers[outputBufferIdx];
                                byte[] bytes = new byte[bufferInfo.size];
                                ((Buffer) outBuf).position(0);
                                outBuf.get(bytes, 0, bufferInfo.size);
                                MediaFormat outputFormat;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    outputFormat = VideoDecoder.this.codec.getOutputFormat(outputBufferIdx);
                                } else {
                                    outputFormat = VideoDecoder.this.codec.getOutputFormat();
                                }
                                VideoDecoder.this.nativeOnFrameDecoded(bytes, bufferInfo.size, outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT), bufferInfo.presentationTimeUs);
                            }
                            // Rendering true draws the buffer to the surface when one is
                            // configured. Without a surface, the buffer is only returned to the
                            // codec.
                            VideoDecoder.this.codec.releaseOutputBuffer(outputBufferIdx, true);
                            if (!VideoDecoder.this.isFirstFrameNotified) {
                                VideoDecoder.this.isFirstFrameNotified = true;
                                if (VideoDecoder.this.listener != null) {
                                    try {
                                        VideoDecoder.this.listener.onVideoPlaybackReady();
                                    }
                                    catch (Throwable e) {
                                        Log.printStackTrace(e);
                                    }
                                }
                            }
                        } else if (outputBufferIdx != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            // A timeout is skipped.
                            if (outputBufferIdx == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                Log.addLog("VideoDecoder: output INFO_OUTPUT_BUFFERS_CHANGED");
                                // The stored array is refreshed so that later output indices
                                // select buffers from the codec's new set.
                                VideoDecoder.this.outputBuffers = VideoDecoder.this.codec.getOutputBuffers();
                            } else if (outputBufferIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                Log.addLog("VideoDecoder: output INFO_OUTPUT_FORMAT_CHANGED");
                                Log.addLog("VideoDecoder: format changed: new format=", VideoDecoder.this.codec.getOutputFormat());
                            }
                        }
                        // End of stream ends the loop. Otherwise a 10 ms sleep paces polling, and
                        // an interrupt during the sleep is swallowed because keepReading already
                        // stops the loop.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Log.addLog("VideoDecoder: output has reached end of stream");
                            this.keepReading = false;
                        } else {
                            try {
                                Thread.sleep(10L);
                            }
                            catch (Throwable t) {
                                // ignored
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Log.printStackTrace(e);
                    // No thread takes frames any more: closing stops decode from queuing them.
                    VideoDecoder.this.close();
                }
            }
            catch (Throwable e) {
                // The outer catch also covers Errors that the inner Exception handler lets
                // through, so the decoder is closed for those as well.
                Log.printStackTrace(e);
                VideoDecoder.this.close();
            }
            Log.addLog("VideoDecoder: decoder thread ended");
        }
    }
}
