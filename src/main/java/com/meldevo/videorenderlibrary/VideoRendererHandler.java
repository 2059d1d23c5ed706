/*
 * Forwards renderer commands and frames from any calling thread to a VideoRendererThread by
 * posting Android messages, and dispatches them in handleMessage. Each send method wraps its
 * argument in a Message carrying one of the codes below. The looper delivers messages one at a
 * time, in the order they were sent, on the thread that constructed the handler, since the
 * implicit super constructor binds to that thread's Looper. The handler holds the thread object
 * only through a weak reference.
 */
package com.meldevo.videorenderlibrary;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

import java.lang.ref.WeakReference;

@SuppressWarnings({"unused"})
class VideoRendererHandler extends Handler {

    // These are the message codes dispatched in handleMessage; they cover 0x00 to 0x06 and each
    // must stay distinct.
    private static final int MSG_CLEAR_COLOR           = 0x03;
    private static final int MSG_FRAME_AVAILABLE       = 0x06;
    private static final int MSG_QUIT                  = 0x05;
    private static final int MSG_SET_FITTING_STYLE     = 0x01;
    private static final int MSG_SET_FORMAT            = 0x02;
    private static final int MSG_SET_SURFACE           = 0x00;
    private static final int MSG_SURFACE_DESTROYED     = 0x04;
    private static final String TAG = "VideoRendererHandler";


    private String name;
    // If the thread object has been garbage collected, get() returns null and handleMessage drops
    // every message after logging a warning, MSG_QUIT included.
    private WeakReference<VideoRendererThread> mWeakCameraConsumerThread;

    public VideoRendererHandler(VideoRendererThread videoRendererThread, String name) {
        Log.d(TAG, "[" + name + "]: <init>: ");
        this.mWeakCameraConsumerThread = new WeakReference<VideoRendererThread>(videoRendererThread);
        this.name = name;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;

        VideoRendererThread consumer = this.mWeakCameraConsumerThread.get();
        if (consumer == null) {
            Log.w(TAG, "[" + name + "]: CameraProducer.handleMessage: weak ref is null");
        } else {
            switch (what) {
                case MSG_SET_SURFACE:
                    Log.d(TAG, "[" + name + "]: CameraProducer.handleMessage: MSG_SET_SURFACE");
                    consumer.setSurface((Surface) inputMessage.obj);
                    break;
                case MSG_SET_FITTING_STYLE:
                    Log.d(TAG, "[" + name + "]: CameraProducer.handleMessage: MSG_SET_FITTING_STYLE");
                    consumer.setFittingStyle((FrameFittingStyle) inputMessage.obj);
                    break;
                case MSG_SET_FORMAT:
                    Log.d(TAG, "[" + name + "]: CameraProducer.handleMessage: MSG_SET_FORMAT");
                    // The format travels in arg1, where sendSetFormat puts it, so no boxed Integer
                    // is read from obj.
                    consumer.setFrameFormat(inputMessage.arg1);
                    break;
                case MSG_CLEAR_COLOR:
                    Log.d(TAG, "[" + name + "]: CameraProducer.handleMessage: MSG_CLEAR_COLOR");
                    consumer.setClearColor((float[])inputMessage.obj);
                    break;
                case MSG_SURFACE_DESTROYED:
                    Log.d(TAG, "[" + name + "]: CameraProducer.handleMessage: MSG_SURFACE_DESTROYED");
                    consumer.notifiySurfaceDestroyed();
                    break;
                case MSG_QUIT:
                    Log.d(TAG, "[" + name + "]: CameraProducer.handleMessage: MSG_QUIT");
                    consumer.shutdown();
                    break;
                case MSG_FRAME_AVAILABLE:
                    consumer.renderFrame((Frame) inputMessage.obj);
                    break;
                default:
                    // Any what value outside 0x00 to 0x06 throws on the looper thread, so a new
                    // code needs both a send method and a case here.
                    throw new RuntimeException("unknown message " + what);
            }
        }
    }

    public void release(){
        Log.d(TAG, "[" + name + "]: release");
        // Quit is queued behind any pending messages, so frames and settings sent earlier are
        // still handled before shutdown runs.
        sendMessage(obtainMessage(MSG_QUIT));

    }

    public void sendNotifySurfaceDestroyed(){
        Log.d(TAG, "[" + name + "]: sendNotifySurfaceDestroyed: ");
        sendMessage(obtainMessage(MSG_SURFACE_DESTROYED));
    }

    public void sendRenderFrame(Frame frame){
        // The Frame goes across by reference and is read later on the looper thread, so later
        // changes to it or its buffer are seen by renderFrame.
        sendMessage(obtainMessage(MSG_FRAME_AVAILABLE, frame));
    }

    public void sendSetClearColor(@NonNull float[] clearColor){
        Log.d(TAG, "[" + name + "]: sendSetClearColor: clearColor=" + clearColor);
        sendMessage(obtainMessage(MSG_CLEAR_COLOR, clearColor));
    }

    public void sendSetFittingStyle(FrameFittingStyle fittingStyle){
        Log.d(TAG, "[" + name + "]: sendSetFittingStyle: fittingStyle=" + fittingStyle);
        sendMessage(obtainMessage(MSG_SET_FITTING_STYLE, fittingStyle));
    }

    public void sendSetFormat(int format){
        Log.d(TAG, "[" + name + "]: sendSetFormat: format=" + format);
        // arg2 is unused and left at zero.
        sendMessage(obtainMessage(MSG_SET_FORMAT, format, 0));
    }

    public void sendSetSurface(Surface surface){
        Log.d(TAG, "[" + name + "]: sendSetSurface: surface=" + surface);
        sendMessage(obtainMessage(MSG_SET_SURFACE, surface));
    }

}
