/*
 * Runs a looper thread that owns an EGL context on an offscreen surface and hands producers a
 * Surface backed by a SurfaceTexture, then redraws each frame written into it through a
 * ProducerProgram. The caller starts the thread, waits in waitUntilReady until the handler exists,
 * then calls setSize, which builds the EGL context, offscreen surface, program, texture and
 * geometry. onFrameAvailable queues an arrival timestamp and either draws at once on the GL
 * handler's thread or posts a callback there, and draw pairs the oldest queued timestamp with the
 * frame. glLock guards the GL state these paths share, and release tears it down on a size change
 * or when the looper ends.
 */
package com.meldevo.videolibrary;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.meldevo.videolibrary.listener.FrameListener;
import com.meldevo.videolibrary.opengl.Drawable2d;
import com.meldevo.videolibrary.opengl.EglCore;
import com.meldevo.videolibrary.opengl.GlUtil;
import com.meldevo.videolibrary.opengl.OffscreenSurface;
import com.meldevo.videolibrary.opengl.ProducerProgram;
import com.meldevo.videolibrary.opengl.Sprite2d;
import com.meldevo.videolibrary.util.FrameSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes its configuration through FrameReceiver and is itself the frame listener of the
 * SurfaceTexture it creates.
 */
class FrameReceiverThread extends Thread implements FrameReceiver, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "FrameReceiverThread";

    private FrameReceiverHandler mHandler;

    private final Object mStartLock = new Object();
    /**
     * Guarded by mStartLock; set true once mHandler exists and back to false after the looper
     * exits.
     */
    private boolean mReady = false;

    private EglCore mEglCore;
    private OffscreenSurface mOffscreenSurface;
    private ProducerProgram mTexProgram;
    private final Drawable2d mRectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
    private final Sprite2d mRect = new Sprite2d(mRectDrawable);
    private float[] mDisplayProjectionMatrix = new float[16];
    private SurfaceTexture mCameraTexture;
    private int mTextureId;

    private Surface surface;
    private SurfaceListener surfaceListener;
    private FrameListener frameListener;

    /**
     * Starts true so the first setSize always builds the context; frames that arrive while it is
     * true are dropped.
     */
    private Boolean isGlReleased = true;
    private final Object glLock = new Object();

    private FrameSize currentSize;

    private int rotation;
    private boolean isMirror;
    private int format;

    private final Object timestampLock = new Object();
    /**
     * FIFO of arrival times: onFrameAvailable appends one and draw removes the oldest.
     */
    private List<Long> timestamps = new ArrayList<>(5);

    private Context context;

    public FrameReceiverThread(Context context, int format) {
        super("FrameReceiverThread");
        this.context = context;
        this.format = format;
    }

    /**
     * Must run with the EGL context current. Replaces the frame handler, program, texture,
     * SurfaceTexture and Surface, sized to currentSize, which must be non-null here.
     */
    private void createGLProgram(int format) {

        Log.Companion.d(TAG, "createGLProgram: format=" + format);
        Log.Companion.d(TAG, "createGLProgram: pid="+android.os.Process.myPid() + " tid="+Thread.currentThread().getId());

        if (glHandler != null) {
            glHandler.removeCallbacks(onFrameAvailableCallback);
        }
        // Binds to the calling thread's looper; onFrameAvailable compares its thread to decide
        // between drawing inline and posting.
        glHandler = new Handler();
        if (mTexProgram != null) {
            mTexProgram.release();
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
        }
        if (mCameraTexture != null) {
            if (surfaceListener != null) {
                // The listener is told null before the old surface is released, so producers can
                // stop writing to it first.
                surfaceListener.onSurfaceChanged(null);
            }
            mCameraTexture.setOnFrameAvailableListener(null);
            mCameraTexture.release();
            surface.release();
        }
        mTexProgram = new ProducerProgram(context, format, isMirror);

        if (frameListener != null) {
            mTexProgram.setListener(frameListener);
        }

        int textureId = mTexProgram.createTextureObject();
        mTextureId = textureId;
        mCameraTexture = new SurfaceTexture(textureId);
        mCameraTexture.setDefaultBufferSize(currentSize.getWidth(), currentSize.getHeight());
        mCameraTexture.setOnFrameAvailableListener(this);
        surface = new Surface(mCameraTexture);

        if (surfaceListener != null) {
            surfaceListener.onSurfaceChanged(surface);
        }
        mRect.setTexture(textureId);
    }


    @Override
    public void attach(SurfaceListener listener) {
        Log.Companion.d(TAG, "attach: listener=" + listener);
        if (listener == null) {
            throw new IllegalArgumentException("Can't attach a null OnSurfaceChangedListener. If you want to remove a previously attached listener, use detach() instead");
        } else {
            this.surfaceListener = listener;
            // A listener attached after the surface exists gets the current surface at once.
            if (surface != null) {
                this.surfaceListener.onSurfaceChanged(surface);
            }
        }
    }

    /**
     * Prepares the viewport, projection matrix and sprite geometry for the current size.
     * <p>
     * Should be called before the surface is drawn to for the first time.  Must be called by the
     * thread that owns the EGL context.
     */
    protected void computeGeometry() {

        Log.Companion.d(TAG, "computeGeometry: computing for size="+currentSize.getWidth()+"x"+currentSize.getHeight());

        GLES20.glViewport(0, 0, currentSize.getWidth(), currentSize.getHeight());

        // Use 0,0 for right-side up.
        // Use left, right, bottom, top to add padding.
        // Use width, 0, 0, height for upside down.
        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, currentSize.getWidth(), 0, currentSize.getHeight(), -1, 1);

        // The negative height scale flips the quad vertically. For 1280x720 the scale is (1280,
        // -720) and the position (640, 360), centring the rect within the 0..1280 by 0..720 ortho
        // space.
        mRect.setScale(currentSize.getWidth(), -currentSize.getHeight());
        mRect.setPosition(currentSize.getWidth() / 2f, currentSize.getHeight() / 2f);
    }

    @Override
    public void detach(SurfaceListener listener) {
        // Only the instance that is attached is removed; any other listener passed in is ignored.
        if (this.surfaceListener != null && this.surfaceListener == listener) {
            if (surface != null) {
                surfaceListener.onSurfaceChanged(null);
            }
            this.surfaceListener = null;
        }
    }

    public void draw() {
        try {
            GlUtil.checkGlError("draw start");
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The lock is held across the draw so the popped timestamp goes out with this frame.
            synchronized (timestampLock) {
                long timestamp = 0;
                // With nothing queued, 0 is passed as the timestamp.
                if (timestamps.size() > 0) {
                    timestamp = timestamps.get(0);
                    timestamps.remove(0);
                }
                // rotation is read on every draw, so setRotation takes effect on the next frame.
                mRect.draw(mTexProgram, mDisplayProjectionMatrix, currentSize.getWidth(), currentSize.getHeight(), rotation, timestamp);
            }
            // mOffscreenSurface is null once release has run, in which case the swap is skipped.
            if (mOffscreenSurface != null) {
                mOffscreenSurface.swapBuffers();
            }
            GlUtil.checkGlError("draw done");
        } catch (RuntimeException e) {
            // A RuntimeException from the GL checks or drawing is logged and the frame is lost
            // rather than ending the thread.
            Log.Companion.e(TAG, " draw:", e, "runtimeException");
        }
    }

    public FrameReceiverHandler getHandler() {
        return mHandler;
    }

    /* may be called on a thread other than the one that owns the EGL context; the frame is then posted to the GL handler */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (timestampLock) {
            // Recorded in nanoseconds since boot under its own lock, separate from glLock.
            timestamps.add(SystemClock.elapsedRealtimeNanos());
        }
        synchronized (glLock) {
            if (mCameraTexture == null || isGlReleased || glHandler == null) {
                Log.Companion.d(TAG, "onFrameAvailable: dropping frame. mCameraTexture="
                        +mCameraTexture +" isGlReleased="+isGlReleased, "frameDrop");
                return;
            }
            // updateTexImage needs the context current, so it runs inline only on the GL handler's
            // thread; any other caller posts the callback.
            if (Thread.currentThread().getId() == glHandler.getLooper().getThread().getId()) {
                mCameraTexture.updateTexImage();
                draw();
            } else {
                glHandler.post(onFrameAvailableCallback);
            }
        }
    }

    // Runs on the GL handler's thread to consume and draw a pending frame.
    private Runnable onFrameAvailableCallback = new Runnable() {
        @Override
        public void run() {
            synchronized (glLock) {
                // Checked again because release may run between posting and running.
                if (mCameraTexture == null || isGlReleased) {
                    Log.Companion.d(TAG, "onFrameAvailable: dropping frame. mCameraTexture="
                            +mCameraTexture +" isGlReleased="+isGlReleased, "frameDrop");
                    return;
                }

                mCameraTexture.updateTexImage();
                draw();
            }
        }
    };

    private Handler glHandler;

    /**
     * Releases GL resources and stops the looper of the calling thread.
     * <p>
     * Must be called on this thread, since it quits the current thread's looper.
     */
    public void quit() {
        Log.Companion.d(TAG, "quit");
        release();
        // quitSafely still runs messages already due before the looper ends; run then calls
        // release again, which does nothing since isGlReleased is true.
        Looper.myLooper().quitSafely();
    }

    /**
     * Releases the GL resources, the camera texture and the EGL context.
     */
    @Override
    public void release() {
        Log.Companion.d(TAG, "release");
        GlUtil.checkGlError("release start");

        synchronized (glLock) {
            // This flag makes repeated release calls harmless.
            if (!isGlReleased) {
                if (mOffscreenSurface != null) {
                    mOffscreenSurface.release();
                    mOffscreenSurface = null;
                }
                if (mTexProgram != null) {
                    mTexProgram.release();
                    mTexProgram = null;
                }
                if (surfaceListener != null) {
                    surfaceListener.onSurfaceChanged(null);
                }
                mCameraTexture.release();
                mCameraTexture = null;
                surface = null;
                GlUtil.checkGlError("releaseGl done");
                // The context is detached from the thread before EglCore releases it.
                mEglCore.makeNothingCurrent();
                mEglCore.release();
                isGlReleased = true;
            }
        }

    }


    @Override
    public void run() {
        Log.Companion.d(TAG, "run: ");

        // Prepares this thread's looper before the handler is created.
        Looper.prepare();
        Log.Companion.d(TAG, "run: done preparing looper");

        // The Handler must exist before reporting ready.

        mHandler = new FrameReceiverHandler(this);

        synchronized (mStartLock) {
            mReady = true;
            // notify wakes one waiter.
            mStartLock.notify();    // signal waitUntilReady() that the thread is ready
        }

        // Enter message loop

        Log.Companion.d(TAG, "run: looping");

        Looper.loop();

        Log.Companion.d(TAG, "looper quit");

        // clean up after looper quit.
        release();
        // Reset so that a later waitUntilReady blocks again.
        synchronized (mStartLock) {
            mReady = false;
        }
    }

    @Override
    public void setFormat(int format) {
        synchronized (glLock) {
            this.format = format;
            // Without a positive size the format is only stored and applied on the next setSize.
            if (currentSize != null && currentSize.getWidth() > 0 && currentSize.getHeight() > 0) {
                createGLProgram(format);
            }
        }
    }


    public void setFrameListener(FrameListener frameListener) {
        // Kept so that programs built later by createGLProgram get the same listener.
        this.frameListener = frameListener;
        if (mTexProgram != null) {
            mTexProgram.setListener(frameListener);
        }
    }

    @Override
    public void setIsMirror(boolean isMirror) {
        // Kept so that programs built later by createGLProgram get the same mirror setting.
        this.isMirror = isMirror;
        if (mTexProgram != null) {
            mTexProgram.setMirror(isMirror);
        }
    }

    @Override
    public void setRotation(int rotation) {
        Log.Companion.d(TAG, "setRotation: rotation="+rotation);
        this.rotation = rotation;
    }

    @Override
    public void setSize(int width, int height) {
        Log.Companion.d(TAG, "setSize: "+width+"x"+height);
        synchronized (glLock) {
            FrameSize newSize = new FrameSize(width, height);
            // Rebuilds on the first size, on a changed size, or after a release. For example,
            // setSize(640, 480) twice builds once, but a call after release rebuilds at the same
            // size.
            if (currentSize == null || !currentSize.equals(newSize) || isGlReleased) {
                currentSize = newSize;
                Log.Companion.d(TAG, "setSize: initializing gl context around new offscreen surface.");

                // The old context is torn down first, and the new offscreen surface is made
                // current before createGLProgram, since creating the texture needs a current
                // context.
                release();
                mEglCore = new EglCore(null, 0);
                mOffscreenSurface = new OffscreenSurface(mEglCore, currentSize.getWidth(), currentSize.getHeight());
                mOffscreenSurface.makeCurrent();

                createGLProgram(format);
                computeGeometry();
                // Set last; glLock is held throughout, so onFrameAvailable and the callback cannot
                // see the half-built state.
                isGlReleased = false;
            }
        }
    }

    public void startThread() {
        Log.Companion.d(TAG, "startThread");
        start();
    }

    public void waitUntilReady(Runnable onReadyRunnable) {
        Log.Companion.d(TAG, "waitUntilReady: onReadyRunnable=" + onReadyRunnable);
        synchronized (mStartLock) {
            // Looping on mReady covers spurious wakeups; an interrupt is logged and the wait
            // resumes.
            while (!mReady) {
                try {
                    mStartLock.wait();
                    Log.Companion.d(TAG, "waitUntilReady: thread is ready");
                } catch (InterruptedException e) {
                    Log.Companion.e(TAG, "waitUntilReady", e);
                }
            }
            // The runnable runs while mStartLock is held.
            if (onReadyRunnable != null) {
                onReadyRunnable.run();
            }
        }
    }

}
