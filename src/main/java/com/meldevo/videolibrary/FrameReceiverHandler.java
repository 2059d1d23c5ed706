/*
 * Carries FrameReceiver requests to a FrameReceiverThread as Handler messages: each send method
 * packs its arguments into a Message and queues it, and handleMessage unpacks it on the Looper
 * thread this handler is bound to and calls the matching method on the thread. Messages are
 * handled in the order they were sent, so settings take effect in call order. Int arguments travel
 * in arg1 and arg2, listeners in obj.
 */
package com.meldevo.videolibrary;

import android.os.Handler;
import android.os.Message;

import com.meldevo.videolibrary.listener.FrameListener;

import java.lang.ref.WeakReference;

class FrameReceiverHandler extends Handler {
    private static final String TAG = "FrameReceiverHandler";

    /**
     * Message codes read by handleMessage's switch; a code with no case there is ignored silently.
     */
    private static final int MSG_QUIT = 1;
    private static final int MSG_ATTACH = 2;
    private static final int MSG_DETACH = 3;
    private static final int MSG_SET_SIZE = 4;
    private static final int MSG_SET_FORMAT = 5;
    private static final int MSG_SET_ROTATION = 6;

    private static final int MSG_RELEASE = 8;
    private static final int MSG_SET_FRAME_LISTENER = 9;

    private static final int MSG_SET_IS_MIRROR = 10;

    /**
     * Held weakly so that queued messages do not keep the thread object reachable; once it is
     * collected, incoming messages are logged and dropped.
     */
    private WeakReference<FrameReceiverThread> threadWeakRef;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, and every handleMessage call runs on that thread.
     */
    public FrameReceiverHandler(FrameReceiverThread thread) {
        Log.Companion.d(TAG, "FrameReceiverHandler: thread=" + thread);
        threadWeakRef = new WeakReference<>(thread);
    }

    @Override
    public void handleMessage(Message inputMsg) {
        int msg = inputMsg.what;

        FrameReceiverThread thread = threadWeakRef.get();

        if(thread == null) {
            Log.Companion.w(TAG, "FrameReceiverHandler.handleMessage: weak ref is null");
            return;
        }

        switch (msg) {
            case MSG_QUIT:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_QUIT");
                thread.quit();
                break;
            case MSG_ATTACH:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_ATTACH, obj=" + inputMsg.obj);
                thread.attach((FrameReceiver.SurfaceListener) inputMsg.obj);
                break;
            case MSG_DETACH:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_DETACH");
                thread.detach((FrameReceiver.SurfaceListener) inputMsg.obj);
                break;
            case MSG_SET_IS_MIRROR:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_SET_IS_MIRROR");
                // Decodes the boolean that sendSetIsMirror packs into arg1 as 1 or 0.
                thread.setIsMirror(inputMsg.arg1 > 0);
                break;
            case MSG_SET_SIZE:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_SET_SIZE");
                // arg1 is width and arg2 height, matching sendSetSize; for example
                // sendSetSize(1920, 1080) arrives here as setSize(1920, 1080).
                thread.setSize(inputMsg.arg1, inputMsg.arg2);
                break;
            case MSG_SET_FORMAT:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_SET_FORMAT");
                thread.setFormat(inputMsg.arg1);
                break;
            case MSG_SET_ROTATION:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_SET_ROTATION");
                thread.setRotation(inputMsg.arg1);
                break;
            case MSG_SET_FRAME_LISTENER:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_SET_FRAME_LISTENER");
                thread.setFrameListener((FrameListener) inputMsg.obj);
                break;
            case MSG_RELEASE:
                Log.Companion.d(TAG, "handleMessage: msg=MSG_RELEASE");
                thread.release();
                break;
        }
    }

    public void sendAttach(FrameReceiver.SurfaceListener input) {
        Log.Companion.d(TAG, "sendAttach: listener=" + input);
        // obtainMessage(what, obj) takes a Message from the shared pool with the listener in obj;
        // handleMessage casts obj back to SurfaceListener.
        sendMessage(obtainMessage(MSG_ATTACH, input));
    }

    public void sendDetach(FrameReceiver.SurfaceListener output) {
        Log.Companion.d(TAG, "sendDetach: listener=" + output);
        sendMessage(obtainMessage(MSG_DETACH, output));
    }

    public void sendQuit() {
        Log.Companion.d(TAG, "quit");
        sendMessage(obtainMessage(MSG_QUIT));
    }

    public void sendRelease() {
        Log.Companion.d(TAG, "sendRelease");
        sendMessage(obtainMessage(MSG_RELEASE));
    }

    public void sendSetFormat(int format) {
        Log.Companion.d(TAG, "sendSetFormat: format=" + format);
        // Only arg1 carries the format; the second int argument is unused and sent as 0.
        sendMessage(obtainMessage(MSG_SET_FORMAT, format, 0));
    }

    public void sendSetFrameListener(FrameListener frameListener) {
        Log.Companion.d(TAG, "sendSetFrameListener: listener=" + frameListener);
        sendMessage(obtainMessage(MSG_SET_FRAME_LISTENER, frameListener));
    }

    public void sendSetIsMirror(boolean isMirror) {
        Log.Companion.d(TAG, "sendSetIsMirror: isMirror=" + isMirror);
        // Encoded as an int because Message has no boolean field; handleMessage treats any
        // positive arg1 as true.
        sendMessage(obtainMessage(MSG_SET_IS_MIRROR, isMirror ? 1 : 0, 0));
    }

    public void sendSetRotation(int rotation) {
        Log.Companion.d(TAG, "sendSetRotation: rotation=" + rotation);
        sendMessage(obtainMessage(MSG_SET_ROTATION, rotation, 0));
    }

    public void sendSetSize(int width, int height) {
        Log.Companion.d(TAG, "sendSetSize: " + width + "x" + height);
        // Width goes in arg1 and height in arg2, so no object is allocated for the pair.
        sendMessage(obtainMessage(MSG_SET_SIZE, width, height));
    }
}
