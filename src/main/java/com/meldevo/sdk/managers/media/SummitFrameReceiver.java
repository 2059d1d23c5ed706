/*
 * Adapts the video library's FrameReceiver interface onto an SDK FrameReceiverHandle, passing
 * format, mirror, rotation, size and release calls through unchanged. Surface listeners are
 * wrapped into the SDK listener type. Each wrapper is cached per library listener, so attach and
 * detach give the handle the same object.
 */
package com.meldevo.sdk.managers.media;

import com.meldevo.videolibrary.FrameReceiver;

import java.util.HashMap;

import oblafen.media.FrameReceiverHandle;

public class SummitFrameReceiver implements FrameReceiver {
    private FrameReceiverHandle frameReceiverHandle;
    /**
     * Maps each library listener to its wrapper; an entry is added on the first attach and removed
     * on detach.
     */
    private HashMap<FrameReceiver.SurfaceListener, oblafen.media.SurfaceListener> attachedListeners;

    public SummitFrameReceiver(FrameReceiverHandle frameReceiverHandle) {
        this.attachedListeners = new HashMap<>();

        this.frameReceiverHandle = frameReceiverHandle;
    }

    @Override
    public void attach(FrameReceiver.SurfaceListener surfaceListener) {
        // Null listeners are ignored here and in detach.
        if (surfaceListener != null) {
            // Attaching the same listener again reuses the cached wrapper but still attaches it to
            // the handle again.
            if (!attachedListeners.containsKey(surfaceListener)) {
                oblafen.media.SurfaceListener listener = surfaceListener::onSurfaceChanged;
                attachedListeners.put(surfaceListener, listener);
            }

            frameReceiverHandle.attach(attachedListeners.get(surfaceListener));
        }
    }

    @Override
    public void detach(FrameReceiver.SurfaceListener surfaceListener) {
        if (surfaceListener != null) {
            if(attachedListeners.containsKey(surfaceListener)) {
                frameReceiverHandle.detach(attachedListeners.get(surfaceListener));
                attachedListeners.remove(surfaceListener);
            }
            else {
                // For a listener never attached through this receiver, a fresh wrapper is built
                // and passed to detach.
                frameReceiverHandle.detach(surfaceListener::onSurfaceChanged);
            }
        }
    }

    @Override
    public void release() {
        frameReceiverHandle.release();
    }

    @Override
    public void setFormat(int format) {
        frameReceiverHandle.setFormat(format);
    }

    @Override
    public void setIsMirror(boolean isMirror) {
        frameReceiverHandle.setMirror(isMirror);
    }

    @Override
    public void setRotation(int rotation) {
        frameReceiverHandle.setRotation(rotation);
    }

    @Override
    public void setSize(int width, int height) {
        frameReceiverHandle.setSize(width, height);
    }
}
