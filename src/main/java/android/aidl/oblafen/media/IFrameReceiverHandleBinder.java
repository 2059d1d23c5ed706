/*
 * Exposes a local FrameReceiverHandle over binder: the inherited IFrameReceiverHandle.Stub decodes
 * each incoming call, and every method here passes its arguments unchanged to the wrapped handle,
 * so results and exceptions come from that handle.
 */
package android.aidl.oblafen.media;

import com.meldevo.utils.Log;

import oblafen.media.FrameReceiverHandle;

/**
 * Service-side adapter of a frame receiver of the video camera service.
 */
public class IFrameReceiverHandleBinder extends IFrameReceiverHandle.Stub {

    private static final String TAG = "IFrameReceiverHandleBinder";

    /**
     * Set once in the constructor; all five forwarded calls go to this one object.
     */
    private final FrameReceiverHandle handle;

    public IFrameReceiverHandleBinder(FrameReceiverHandle handle) {
        Log.add(TAG, ": <INIT> handle=" + handle);
        this.handle = handle;
    }

    @Override
    public void setSize(int width, int height) {
        handle.setSize(width, height);
    }

    @Override
    public void setFormat(int format) {
        handle.setFormat(format);
    }

    @Override
    public void release() {
        handle.release();
    }

    @Override
    public void setRotation(int rotation) {
        handle.setRotation(rotation);
    }

    @Override
    public void setMirror(boolean isMirrored) {
        handle.setMirror(isMirrored);
    }
}
