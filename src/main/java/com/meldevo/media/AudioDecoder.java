/*
 * Decodes AMR audio frames through an Android MediaCodec and hands each decoded block to native
 * code through nativeOnFrameDecoded. A caller runs init with a sample rate or a MediaFormat, then
 * feeds encoded frames to decode, and finishes with close. The state moves from initial to ready
 * to terminated and never goes back, so a closed instance cannot be started again. Each decode
 * call queues at most one input buffer and drains at most one output buffer, so output can trail
 * input by several calls.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import com.meldevo.ndk.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDecoder {

    public static final String CODEC_TYPE_AMRNB = "audio/3gpp";
    public static final String CODEC_TYPE_AMRWB = "audio/amr-wb";

    private static final boolean LOG_LOOP = false;

    private static final int STATE_INITIAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_TERMINATED = 2;

    /**
     * Defaults to STATE_INITIAL, and decode does work only while it is STATE_READY.
     */
    private int state;

    private MediaCodec codec;
    private MediaFormat format;
    /**
     * These are fetched after start, and the indexes the codec returns point into them;
     * outputBuffers is fetched again when the codec reports a change.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private Object decoderLock = new Object();

    private long peer;

    private static final class Frame {
        byte[] data;
        int dataSize;
        long ptime;
    }

    /**
     * Requires API level 17 or newer.
     */
    public static boolean isSupported() {
        boolean isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        Log.addLog("AudioDecoder: isSupported: ",isSupported);
        return isSupported;
    }

    public void init(int sampleRate) {
        try {
            Log.addLog("AudioDecoder: init: sampleRate=",sampleRate);
            String mime="";
            // 8000 Hz selects AMR narrowband and 16000 Hz selects AMR wideband, while any other
            // rate leaves mime empty. Exceptions from building the format or starting the codec
            // are logged here instead of thrown, so after a failure the decoder stays initial.
            if(8000 == sampleRate) {
                mime = CODEC_TYPE_AMRNB;
            } else if(16000 == sampleRate) {
                mime = CODEC_TYPE_AMRWB;
            }
            // The channel count of 1 makes the format mono.
            init( MediaFormat.createAudioFormat(mime, sampleRate, 1) );
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    public void init(MediaFormat mediaFormat) throws IOException {
        // The format is stored even when doInit does nothing; a second init while ready only
        // replaces this field, and the running codec keeps its first configuration.
        format = mediaFormat;
        doInit();
    }

    private void doInit() throws IOException {
        // Runs only from the initial state, so after close no new codec is created.
        if(state == STATE_INITIAL && format!=null){
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            Log.addLog("AudioDecoder: doInit: format=", format);
            codec.configure(format, null, null, 0);
            codec.start();
            // The buffer arrays are read only after start.
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
            // The state becomes ready only if every step above succeeded; an exception leaves it
            // initial.
            state = STATE_READY;
            Log.addLog("AudioDecoder: doInit: done");
        }
    }

    public void decode(byte[] frame, int frameSize, long ptime) {
        if(frame.length==0) {
            Log.addLog("AudioDecoder: decode: ignored");
            return;
        }

        if(state == STATE_READY){
            Frame inputFrame = new Frame();
            inputFrame.data = frame;
            inputFrame.dataSize = frameSize;
            inputFrame.ptime = 0;

            try {
                int inputBufferIndex = -1;
                // Waits up to 10000 microseconds (10 ms) for a free input buffer; if none comes,
                // this frame is not queued and the call goes on to drain output.
                inputBufferIndex = codec.dequeueInputBuffer(10000);
                if ( inputBufferIndex >=0 ){
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    // put writes at the buffer's position, so resetting it to 0 copies frameSize
                    // bytes to the start. A frameSize larger than the array or the buffer throws,
                    // and the catch below logs it.
                    inputBuffer.position(0);
                    int dataSize = inputFrame.dataSize;
                    inputBuffer.put(inputFrame.data, 0, dataSize);
                    codec.queueInputBuffer(inputBufferIndex, 0, dataSize, inputFrame.ptime, 0);
                }

                int outputBufferIndex = -1;

                // Get the decoded audio back from the codec
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Drains at most one output buffer, waiting up to 10 ms, and the negative results
                // handled below are status codes, not indexes.
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    // Copying into a fresh array of bufferInfo.size bytes lets the codec buffer go
                    // back to the codec while native code keeps its own copy.
                    byte[] outData = new byte[bufferInfo.size];
                    outputBuffer.position(0);
                    outputBuffer.get(outData, 0, bufferInfo.size);
                    nativeOnFrameDecoded(outData, outData.length);
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.addLog("AudioDecoder: output INFO_OUTPUT_BUFFERS_CHANGED");
                    // Indexes returned after this refer to the new array, so the cached one is
                    // replaced.
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Subsequent data will conform to new format.
                    Log.addLog("AudioDecoder: output INFO_OUTPUT_FORMAT_CHANGED");
                    // The new format is only logged, and the bytes passed on are not converted.
                    MediaFormat newFormat = codec.getOutputFormat();
                    Log.addLog("AudioDecoder: format changed: new format=", newFormat);
                }

                // bufferInfo is new on each call, so these flags come only from an output buffer
                // dequeued above.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.addLog("AudioDecoder: output has reached end of stream");
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    public void close() {
        Log.addLog("AudioDecoder: close");
        // Repeated calls do nothing, and setting terminated first makes any later decode skip its
        // work.
        if (state != STATE_TERMINATED) {
            state = STATE_TERMINATED;
            try {
                if (codec != null) {
                    // stop and release each have their own try, so a failing stop still lets
                    // release run.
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
                // The finally drops every codec reference, whatever happened above.
                codec = null;
                inputBuffers = null;
                outputBuffers = null;
                format = null;
            }
        }
    }

    public static native boolean nativeInit();
    private native void nativeDelete();
    private native void nativeOnFrameDecoded(byte[] frame, int frameSize);

    static {
        // nativeInit runs once when the class is loaded, before any instance exists.
        nativeInit();
    }
}
