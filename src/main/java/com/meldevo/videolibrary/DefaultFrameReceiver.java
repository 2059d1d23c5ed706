/*
 * Gives callers a FrameReceiver whose work is done on a FrameReceiverThread, reached by posting
 * messages through that thread's FrameReceiverHandler. Until the thread reports ready, calls to
 * attach, detach, setSize, setFormat, setRotation, setFrameListener and setIsMirror are recorded
 * in pending fields under one lock. The ready callback then takes the handler and replays them in
 * a fixed order. After that, calls forward straight to the handler. Because both paths hold the
 * same lock, a call either lands in the pending fields before the replay or goes directly to the
 * handler after it.
 */
package com.meldevo.videolibrary;

import android.content.Context;

import com.meldevo.videolibrary.listener.FrameListener;

public class DefaultFrameReceiver implements FrameReceiver {
    private static final String TAG = "FrameReceiverController";

    /**
     * Set only inside the ready callback, together with handler; each setter checks it to choose
     * between sending now and storing for later.
     */
    private boolean isThreadReady = false;
    private FrameReceiverHandler handler;

    /**
     * Each WhenReady flag marks that its paired value was given before the thread was ready; only
     * the latest value is kept, so repeated calls before readiness overwrite each other.
     */
    private boolean attachWhenReady = false;
    private FrameReceiver.SurfaceListener listenerToAttach;

    private boolean setSizeWhenReady = false;
    private int widthToSet = 0;
    private int heightToSet = 0;

    private boolean setFormatWhenReady = false;
    private int formatToSet;

    private boolean setRotationWhenReady = false;
    private int rotationToSet;

    private boolean setFrameListenerWhenReady = false;
    private FrameListener frameListenerToSet;

    /**
     * Unlike the other settings, isMirror has no pending flag: it starts false and is sent once on
     * readiness whether or not setIsMirror was called, so the receiver thread always gets an
     * explicit mirror state.
     */
    private boolean isMirror;

    private final Object lock = new Object();

    public DefaultFrameReceiver(Context context, int glVersion) {
        Log.Companion.d(TAG, "init");
        FrameReceiverThread thread = new FrameReceiverThread(context, glVersion);
        thread.startThread();
        // Replays in the order mirror, attach, size, format, rotation, frame listener; since the
        // lock is held throughout, a direct call racing with readiness waits and is queued after
        // all replayed messages.
        thread.waitUntilReady(() -> {
            synchronized (lock) {
                handler = thread.getHandler();
                isThreadReady = true;

                handler.sendSetIsMirror(isMirror);

                if(attachWhenReady) {
                    if(listenerToAttach != null) {
                        handler.sendAttach(listenerToAttach);
                    }
                }

                if(setSizeWhenReady) {
                    handler.sendSetSize(widthToSet, heightToSet);
                }

                if(setFormatWhenReady) {
                    handler.sendSetFormat(formatToSet);
                }

                if(setRotationWhenReady) {
                    handler.sendSetRotation(rotationToSet);
                }

                if(setFrameListenerWhenReady) {
                    handler.sendSetFrameListener(frameListenerToSet);
                }
            }
        });
    }

    @Override
    public void attach(SurfaceListener listener) {
        Log.Companion.d(TAG, "attach: listener=" + listener);
        synchronized (lock) {
            if(isThreadReady) {
                handler.sendAttach(listener);
            } else {
                attachWhenReady = true;
                listenerToAttach = listener;
            }
        }
    }

    @Override
    public void detach(SurfaceListener listener) {
        Log.Companion.d(TAG, "detach: listener=" + listener);
        synchronized (lock) {
            if(isThreadReady) {
                handler.sendDetach(listener);
            } else {
                // Before readiness, detach cancels the pending attach whatever listener is passed,
                // since only one pending listener is stored.
                attachWhenReady = false;
                listenerToAttach = null;
            }
        }
    }

    /**
     * Stops FrameReceiver thread.
     *
     * Call it when you are done using FrameReceiver.
     */
    public void quit() {
        Log.Companion.d(TAG, "quit");
        // Unlike the setters, quit and release read isThreadReady without the lock and store
        // nothing for later, so a call made before the thread is ready has no effect.
        if(isThreadReady) {
            handler.sendQuit();
        }
    }

    @Override
    public void release() {
        Log.Companion.i(TAG, "release");
        if(isThreadReady) {
            handler.sendRelease();
        }
    }

    @Override
    public void setFormat(int format) {
        Log.Companion.d(TAG, "setFormat: format=" + format);
        synchronized (lock) {
            if (isThreadReady) {
                handler.sendSetFormat(format);
            } else {
                setFormatWhenReady = true;
                formatToSet = format;
            }
        }
    }

    /**
     * setFrameListener(listener)
     *      set frame listener
     *
     * Give the frame listener, listener
     */
    public void setFrameListener(FrameListener listener) {
        Log.Companion.d(TAG, "setFrameListener: listener=" + listener);
        synchronized (lock) {
            if (isThreadReady) {
                handler.sendSetFrameListener(listener);
            } else {
                setFrameListenerWhenReady = true;
                frameListenerToSet = listener;
            }
        }
    }

    @Override
    public void setIsMirror(boolean isMirror) {
        Log.Companion.d(TAG, "setIsMirror: isMirror=" + isMirror);
        synchronized (lock) {
            this.isMirror = isMirror;
            if (isThreadReady) {
                handler.sendSetIsMirror(isMirror);
            }
        }
    }

    /**
     * setRotation()
     *      set Rotation
     *
     * rotate with rotation
     * For example:
     *      DefaultFrameReceiver.setRotation(90);
     */
    @Override
    public void setRotation(int rotation) {
        Log.Companion.d(TAG, "setRotation: rotation=" + rotation);
        synchronized (lock) {
            if (isThreadReady) {
                handler.sendSetRotation(rotation);
            } else {
                setRotationWhenReady = true;
                rotationToSet = rotation;
            }
        }
    }

    /**
     * setSize(width, height)
     *      set frame size
     *
     * Give the width and height of the frame, for example,
     * DefaultFrameReceiver.setSize(1920, 1080) sets the frame width to 1920 and the frame height to 1080
     *
     */
    @Override
    public void setSize(int width, int height) {
        Log.Companion.d(TAG, "setSize: w=" + width + " h=" + height);
        synchronized (lock) {
            if (isThreadReady) {
                handler.sendSetSize(width, height);
            } else {
                setSizeWhenReady = true;
                widthToSet = width;
                heightToSet = height;
            }
        }
    }
}
