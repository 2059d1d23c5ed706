/*
 * Wraps a video library frame receiver behind the oblafen handle interface. Format, mirroring,
 * rotation, size and release calls pass straight through to the receiver, while caller surface
 * listeners are translated into library listeners through a map, so the same caller listener keeps
 * one wrapper for as long as it stays attached.
 */
package com.meldevo.oblafen.media;

import com.meldevo.videolibrary.FrameReceiver;

import java.util.HashMap;

import oblafen.media.FrameReceiverHandle;
import oblafen.media.SurfaceListener;

/**
 * Adapts oblafen surface listeners to the video library's listener type, keeping one wrapper per
 * caller listener so detach can hand back the same object that was attached.
 */
public class FrameReceiverHandleImpl implements FrameReceiverHandle {
    private FrameReceiver frameReceiver;
    /**
     * Keyed by the caller's listener, so lookups depend on its equals and hashCode; an entry lives
     * from its first attach until a detach of that same listener.
     */
    private HashMap<SurfaceListener, FrameReceiver.SurfaceListener> attachedListeners = new HashMap<>();

    public FrameReceiverHandleImpl(FrameReceiver frameReceiver) {
        this.frameReceiver = frameReceiver;
    }

    @Override
    public void attach(SurfaceListener surfaceListener) {
        // Null listeners are ignored here and in detach.
        if (surfaceListener != null) {
            // A listener seen before reuses its stored wrapper, so the library receives the
            // identical object on every attach rather than a fresh lambda.
            if (attachedListeners.containsKey(surfaceListener)) {
                frameReceiver.attach(attachedListeners.get(surfaceListener));
            } else {
                FrameReceiver.SurfaceListener frameReceiverSurfaceListener
                        = newSurface -> {
                    surfaceListener.onSurfaceChanged(newSurface);
                };
                // Recorded so a later detach can hand the library this exact instance.
                attachedListeners.put(surfaceListener, frameReceiverSurfaceListener);
                frameReceiver.attach(frameReceiverSurfaceListener);
            }
        }
    }

    @Override
    public void detach(SurfaceListener surfaceListener) {
        if (surfaceListener != null) {
            if (attachedListeners.containsKey(surfaceListener)) {
                // Detaches the stored wrapper and then drops the entry, so attaching the same
                // listener again builds a new wrapper.
                frameReceiver.detach(attachedListeners.get(surfaceListener));
                attachedListeners.remove(surfaceListener);
            } else {
                frameReceiver.detach(newSurface -> {
                    surfaceListener.onSurfaceChanged(newSurface);
                });
            }
        }

    }

    @Override
    public void release() {
        frameReceiver.release();
    }

    @Override
    public void setFormat(int format) {
        frameReceiver.setFormat(format);
    }

    @Override
    public void setMirror(boolean isMirrored) {
        frameReceiver.setIsMirror(isMirrored);
    }

    @Override
    public void setRotation(int rotation) {
        frameReceiver.setRotation(rotation);
    }

    @Override
    public void setSize(int width, int height) {
        frameReceiver.setSize(width, height);
    }
}
