package com.meldevo.videolibrary;

import android.view.Surface;

import androidx.annotation.NonNull;

/**
 * FrameReceiver is an external texture manager. Underlying implementation is done in a new Thread
 * and is hardware accelerated. It consists of GL and EGL contexts which have to be run and
 * managed along the main application. Creating and releasing GL and EGL resources outside of
 * this separate thread is not possible. In order to fulfill these requirements it is important to
 * create a FrameReceiver and properly use its methods and listen for its callbacks.
 *
 * FrameReceiver allows to modify incoming source frames and push result data into a given Surface.
 *
 * It is not guaranteed that SurfaceListeners will be called in UI thread, so users of this class
 * should consult the documentation writen in a specific implemntation.
 */
public interface FrameReceiver {
    /**
     * Attaches SurfaceListener which will be notified about the produced surface.
     */
    void attach(@NonNull SurfaceListener listener);

    /**
     * Detaches SurfaceListener. It will be no longer notified when produced surface changes.
     */
    void detach(@NonNull SurfaceListener listener);

    /**
     * Release all held resources by this FrameReceiver.
     */
    void release();

    /**
     * Sets the format of the source frames
     */
    void setFormat(int format);

    /**
     * Inverts frames for Camera.facingFront flag.
     */
    void setIsMirror(boolean isMirror);

    /**
     * Rotates frames in a way specified by user
     */
    void setRotation(int rotation);

    /**
     * setSize()
     *      Tell the size of the source
     *
     * Sets the size of the source (frame size).
     */
    void setSize(int width, int height);

    /**
     * Listener of events reported by SurfaceListener
     */
    interface SurfaceListener {
        /**
         * Invoked when underlying Surface changes. Keep in mind that source frames can arrive
         * when Surface is in detached state.
         */
        void onSurfaceChanged(Surface newSurface);
    }
}
