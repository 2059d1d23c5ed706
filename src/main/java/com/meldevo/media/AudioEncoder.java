/*
 * Encodes raw audio frames to AMR through an Android MediaCodec encoder and passes each encoded
 * block to native code through nativeOnFrameEncoded. Callers run init with 8000 or 16000 Hz, which
 * builds a mono format with a fixed bit rate and starts the codec. They then call encodeFrame for
 * each frame and close at the end. The state moves from initial to ready to terminated and never
 * goes back. Each encodeFrame call queues at most one input buffer and drains at most one output
 * buffer, so output can trail input.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.meldevo.ndk.Log;

import java.nio.ByteBuffer;

public class AudioEncoder {

    public static final String CODEC_TYPE_AMRNB = "audio/3gpp";
    public static final String CODEC_TYPE_AMRWB = "audio/amr-wb";

    private static final boolean LOG_LOOP = false;

    private static final int STATE_INITIAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_TERMINATED = 2;

    /**
     * Bit rates are in bits per second, and init takes index 2 from each table: 12650 for wideband
     * and 5900 for narrowband.
     */
    private static final int[] BIT_RATES_AMRWB = {6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850};
    private static final int[] BIT_RATES_AMRNB = {4750, 5150, 5900, 6700,7400, 7950, 10200, 12200};

    private int state;

    private MediaCodec codec;
    private MediaFormat format;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    /**
     * init(int) sets this and doInit reads it to create the encoder, so init(int) has to run
     * first; it matches the mime written into the format.
     */
    private String mime;
    private long peer;

    public static boolean isSupported() {
        boolean isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        Log.addLog("AudioEncoder: isSupported: ", isSupported);
        return isSupported;
    }



    /**
     * Reached only through init(int), which has already set mime.
     */
    private void init(MediaFormat mediaFormat) {
        Log.addLog("AudioEncoder: init: format=",mediaFormat);
        format = mediaFormat;
        doInit();
    }

    private void doInit(){
        // Runs only from the initial state with a format, so it does nothing once the encoder is
        // ready or closed.
        if(state == STATE_INITIAL && format!=null){
            try {
                codec = MediaCodec.createEncoderByType(mime);
            } catch (Throwable tError) {
                Log.printStackTrace(tError);
            }
            Log.addLog("AudioEncoder: doInit: format=",format);
            // CONFIGURE_FLAG_ENCODE makes the codec run as an encoder with this format.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The buffer arrays are taken after start, and dequeued indexes point into them.
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            state = STATE_READY;
            Log.addLog("AudioEncoder: doInit: done");
        }
    }

    public void encodeFrame(byte[] frame) {
        // Null or empty frames are dropped before the codec is touched.
        if(frame==null||frame.length==0) {
            Log.addLog("AudioEncoder: encodeFrame: ignored");
            return;
        }

        // Frames passed before init or after close are ignored.
        if(state == STATE_READY){
            // A new wrapper on each call holds the array until copyFrame moves it into the codec
            // buffer.
            Frame inputFrame = new Frame();
            inputFrame.setFrame(frame);

            try {
                int inputBufferIndex = -1;
                // Waits up to 10 ms for a free input buffer; if none comes, the frame is dropped
                // and only the output side runs.
                inputBufferIndex = codec.dequeueInputBuffer(10000);
                if ( inputBufferIndex >=0 ){
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.position(0);
                    int dataSize = inputFrame.copyFrame(inputBuffer);
                    // copyFrame returns -1 on failure, and then the input buffer is returned to
                    // the codec empty.
                    if(dataSize > 0){
                        // Every input carries a presentation time of 0.
                        long presentationTimeUs = 0;
                        codec.queueInputBuffer(inputBufferIndex, 0, dataSize, presentationTimeUs, 0);
                    } else {
                        codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, 0);
                    }
                }

                int outputBufferIndex = -1;
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                // Get the encoded audio back from the codec
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    // Copying into a fresh array of bufferInfo.size bytes lets the codec buffer be
                    // released while native code keeps its own copy.
                    byte[] outData = new byte[bufferInfo.size];
                    outputBuffer.position(0);
                    outputBuffer.get(outData, 0, bufferInfo.size);
                    nativeOnFrameEncoded(outData, outData.length);
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.addLog("AudioEncoder: output INFO_OUTPUT_BUFFERS_CHANGED");
                    // Later indexes refer to the new array, so the cached one is replaced.
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Subsequent data will conform to new format.
                    Log.addLog("AudioEncoder: output INFO_OUTPUT_FORMAT_CHANGED");
                    // The new format is only logged, and encoded bytes are passed on unchanged.
                    MediaFormat newFormat = codec.getOutputFormat();
                    Log.addLog("AudioEncoder: format changed: new format=", newFormat);
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }



    /**
     * 8000 Hz picks AMR narrowband at 5900 bit/s and 16000 Hz picks AMR wideband at 12650 bit/s;
     * any other rate leaves mime empty and the bit rate 0. Exceptions are logged, not thrown, and
     * leave the encoder initial.
     */
    public void init(int sampleRate) {
        try {
            Log.addLog("AudioEncoder: init");
            MediaFormat mediaFormat=null;
            {
                int channelCount = 1;
                int bitRate = 0;
                mime = "";
                if(8000 == sampleRate) {
                    mime = CODEC_TYPE_AMRNB;
                    bitRate = BIT_RATES_AMRNB[2];
                } else if(16000 == sampleRate) {
                    mime = CODEC_TYPE_AMRWB;
                    bitRate = BIT_RATES_AMRWB[2];
                }

                // createAudioFormat already sets the mime, rate and channel count, so the setters
                // below write the same values again and add the bit rate.
                mediaFormat = MediaFormat.createAudioFormat(mime, sampleRate, 1);
                mediaFormat.setString(MediaFormat.KEY_MIME, mime);
                mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
                mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            }

            init(mediaFormat);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Holds one frame array and hands it over once: copyFrame clears data, so a second copy
     * returns -1.
     */
    private static class Frame {

        private byte[] data;


        public synchronized void setFrame(byte[] frame) {
            this.data = frame;
        }

        /**
         * Copies the whole array from position 0 and returns its length. If the array is larger
         * than the buffer's space, put throws, the exception is logged, data is kept and -1 is
         * returned.
         */
        public int copyFrame(ByteBuffer inputBuffer) {
            int ret = -1;
            if(this.data != null){
                try {
                    inputBuffer.position(0);
                    int len = data.length;
                    inputBuffer.put(this.data, 0, len);
                    this.data = null;
                    ret = len;
                } catch (Exception e) {
                   Log.printStackTrace(e);
                }
            }

            return ret;
        }
    }

    public void close() {
        // Repeated calls do nothing, and setting terminated first makes later encodeFrame calls
        // skip their work.
        if (state != STATE_TERMINATED) {
            state = STATE_TERMINATED;
            try {
                if (codec != null) {
                    // stop and release have separate try blocks, so release still runs if stop
                    // throws.
                    try {

                        codec.stop();
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                    try {
                        codec.release();
                    } catch (Exception e) {
                        Log.printStackTrace(e);
                    }
                    codec = null;
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }finally{
                // References are dropped whatever happened above.
                codec = null;
                inputBuffers = null;
                outputBuffers = null;
                format = null;
            }
        }
    }

    public static native boolean nativeInit();
    private native void nativeDelete();
    private native void nativeOnFrameEncoded(byte[] frame, int frameSize);

    static {
        // Runs once when the class is loaded, before any instance exists.
        nativeInit();
    }
}
