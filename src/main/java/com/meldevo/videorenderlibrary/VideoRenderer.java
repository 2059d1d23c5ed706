package com.meldevo.videorenderlibrary;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;

/**
 * Class that draws frames onto a {@link Surface} using its own render thread.
 */
@SuppressWarnings("unused")
public class VideoRenderer {

    private static final String TAG = "VideoRenderer";

    private String name;

    private boolean isReleased;
    private boolean isReady;
    private Surface surface;
    private FrameFittingStyle frameFittingStyle;
    private VideoRendererHandler handler;
    private float[] clearColor;


    /**
     * Initializes a new instance of {@link VideoRenderer}.
     *
     * @param name A name to identify the instance for debug purposes.
     */
    public VideoRenderer(Context context, int textureId, String name) {
        // Starts a dedicated render thread. Settings made before it is ready are cached in fields
        // and replayed once the handler exists.
        isReleased = false;
        isReady = false;
        Log.d(TAG, "[" + name + "]: <init>");
        this.name = name;
        final VideoRendererThread videoRendererThread =
                new VideoRendererThread(context, textureId, name);
        videoRendererThread.start();
        videoRendererThread.waitUntilReady(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[" + name + "]: waitUntilReady.run: surface = " + surface);
                // If released before the thread became ready, the cached settings are not handed
                // over and handler is never taken.
                if (isReleased) {
                    Log.d(TAG, "[" + name + "]: waitUntilReady.run: renderer is released. Returning.");
                    return;
                }

                handler = videoRendererThread.getHandler();
                if (surface != null) {
                    Log.d(TAG, "[" + name + "]: waitUntilReady.run: surface available, surface=" + surface);
                    // Replay sends the surface, then the fitting style, then the clear colour, in
                    // that order.
                    handler.sendSetSurface(surface);
                }
                if (frameFittingStyle != null) {
                    handler.sendSetFittingStyle(frameFittingStyle);
                }
                if (clearColor != null) {
                    handler.sendSetClearColor(clearColor);
                }
                // Set last, so direct sends from the setters can only queue after the replayed
                // values.
                isReady = true;
            }
        });
    }

    private void checkIfReleased(String methodName) {
        if (isReleased) {
            throw new IllegalStateException("Cannot call method " + methodName + " after VideoRenderer has been released");
        }
    }

    /**
     * Returns whether this object has been released or not.
     *
     * @return Whether this object has been released or not.
     */
    public boolean isReleased() {
        return isReleased;
    }

    /**
     * Notifies that the surface has been destroyed
     */
    public void notifySurfaceDestroyed() {
        Log.d(TAG, "[" + name + "]: notifySurfaceDestroyed: isReady = " + isReady);
        surface = null;
        // Before ready, clearing the cached surface is enough, because it will not be replayed.
        if (isReady) {
            handler.sendNotifySurfaceDestroyed();
        }
    }

    /**
     * Releases the instance of this object.
     */
    public void release() {
        checkIfReleased("release");
        Log.d(TAG, "[" + name + "]: release: isReady = " + isReady);
        // handler is null when release happens before the thread became ready, so no quit message
        // is sent then.
        if(handler != null) {
            handler.release();
            handler = null;
        }

        // After this, the setters and a second release throw IllegalStateException.
        isReady = false;
        isReleased = true;
    }

    /**
     * Renders the given frame in the given surface.
     *
     * @param frame The frame to be rendered.
     */
    public void renderFrame(Frame frame){
        // Unlike the setters, rendering after release only logs and returns.
        if(isReleased) {
            Log.w(TAG, "renderFrame: Consumer is release. Ignoring frame.");
            return;
        }
        if(isReady){
            // Frames are never queued before ready; they are dropped with a warning.
            handler.sendRenderFrame(frame);
        }
        else{
            Log.w(TAG, "renderFrame: Consumer is not ready. Ignoring frame.");
        }
    }

    /**
     * Sets the color to be used when clearing the surface.
     *
     * @param color The color to be used when clearing the surface.
     *              Cannot be {@code null}.
     */
    public void setClearColor(float[] color){
        checkIfReleased("setFilter");
        if(color == null) {
            throw new IllegalArgumentException("clearColor argument must not be null");
        }
        Log.d(TAG, "[" + name + "]: setClearColor: color=" + color + ", isReady = " + isReady);
        if(isReady) {
            handler.sendSetClearColor(color);
        }
        else{
            // Only the latest value is kept while not ready.
            clearColor = color;
        }
    }

    /**
     * Sets how frames are fitted into the drawing surface.
     *
     * @param frameFittingStyle The fitting style to be used for drawing frames.
     */
    public void setFrameFittingStyle(FrameFittingStyle frameFittingStyle) {
        checkIfReleased("setFrameFittingStyle");
        Log.d(TAG, "[" + name + "]: setFrameFittingStyle: frameFittingStyle=" + frameFittingStyle + ", isReady = " + isReady);
        if(isReady) {
            handler.sendSetFittingStyle(frameFittingStyle);
        }
        else{
            this.frameFittingStyle = frameFittingStyle;
        }
    }

    /**
     * Sets the expected frame format to be rendered.
     *
     * @param format The expected frame format.
     */
    public void setFrameFormat(int format) {
        checkIfReleased("setFrameFormat");
        Log.d(TAG, "[" + name + "]: setFrameFormat: format=" + format + ", isReady = " + isReady);
        // Not cached, so a format set before ready is dropped.
        if(isReady) {
            handler.sendSetFormat(format);
        }
    }

    /**
     * Defines the surface to be used for drawing frames.
     *
     * @param surface The surface to be used for drawing frames.
     */
    public void setSurface(Surface surface) {
        Log.d(TAG, "[" + name + "]: setSurface: isReady = " + isReady);
        checkIfReleased("setSurface");
        if(isReady) {
            handler.sendSetSurface(surface);
        }
        else{
            // Only the latest surface is kept for replay; null clears it.
            this.surface = surface;
        }
    }

}
