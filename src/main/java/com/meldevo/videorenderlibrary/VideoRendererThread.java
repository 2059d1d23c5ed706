/*
 * Renders video frames into an Android Surface with OpenGL ES 2.0 on a dedicated looper thread.
 * run() prepares a Looper, builds the handler and signals waitUntilReady() callers, then loops
 * until shutdown() quits it and releases GL. setSurface() builds the EGL context, window surface,
 * program and frame texture, and only then marks GL ready. Frames arrive either as byte buffers
 * through renderFrame(), which uploads them into the texture, or through the SurfaceTexture
 * listener; both paths end in draw(). setGeometry() turns the frame size, rotation and fitting
 * style into the sprite's pixel scale and position.
 */
package com.meldevo.videorenderlibrary;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.meldevo.videorenderlibrary.constant.FrameFittingStyle;
import com.meldevo.videorenderlibrary.opengl.ConsumerProgram;
import com.meldevo.videolibrary.opengl.Drawable2d;
import com.meldevo.videolibrary.opengl.EglCore;
import com.meldevo.videolibrary.opengl.GlUtil;
import com.meldevo.videolibrary.opengl.Sprite2d;
import com.meldevo.videolibrary.opengl.WindowSurface;

class VideoRendererThread extends Thread implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "VideoRendererThread";

    /**
     * mStartLock guards mReady; run() sets it and notifies waiters, and clears it after the loop
     * ends.
     */
    private final Object mStartLock = new Object();
    private boolean mReady = false;

    private final Context mContext;
    private Surface previewSurface;
    private ConsumerProgram mProgram;

    private int mFrameTextureId;
    private SurfaceTexture mFrameTexture;
    private int mWindowSurfaceWidth;
    private int mWindowSurfaceHeight;
    private EglCore mEglCore;
    private WindowSurface mWindowSurface;
    private VideoRendererHandler handler;
    /**
     * Rotation of the latest frame in degrees; only 90 and 270 swap width and height when
     * computing aspect ratios.
     */
    private int rotation;
    /**
     * Set only at the end of setSurface() and cleared by releaseGl(); draw(), renderFrame() and
     * onFrameAvailable() do nothing while it is false.
     */
    private boolean isGlReady = false;

    private int mFrameWidth = 0;
    private int mFrameHeight = 0;
    private boolean mFrameIsMirror = false;
    private int mFrameRotation = 0;

    /**
     * Used when setSurface() has to build the program lazily; setFrameFormat() overwrites it.
     */
    private int mImageFormat = ImageFormat.NV21;

    private FrameFittingStyle mFittingStyle = FrameFittingStyle.SCALE_TO_FIll;
    private float[] clearColor = new float[] {0f, 0f, 0f, 0f};

    private String name;

    private final Sprite2d mRect;
    private final Drawable2d mRectDrawable;
    private float[] mDisplayProjectionMatrix;

    /**
     * Only CPU-side objects are built here; the GL objects need a current EGL context, which
     * exists only after setSurface().
     */
    public VideoRendererThread(Context context, int frameFormat, String name) {
        this.name = name;

        Log.d(TAG, "["+name+"]: <init>: context=" + context +", format="+ frameFormat);
        mContext = context;
        mImageFormat = frameFormat;

        mDisplayProjectionMatrix = new float[16];
        mRectDrawable = new Drawable2d(Drawable2d.Prefab.RECTANGLE);
        mRect = new Sprite2d(mRectDrawable);
    }

    private void finishSurfaceSetup() {
        Log.d(TAG, "["+name+"]: finishSurfaceSetup size=" + mWindowSurfaceWidth + "x" + mWindowSurfaceHeight);
        // The orthographic projection maps one unit to one surface pixel, with the origin at the
        // bottom-left, so sprite scale and position are given in pixels.
        GLES20.glViewport(0, 0, mWindowSurfaceWidth, mWindowSurfaceHeight);
        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, mWindowSurfaceWidth, 0, mWindowSurfaceHeight, -1, 1);
        setGeometry();
    }

    /**
     * Letterboxes the frame: the whole image stays visible, and the leftover space shows the clear
     * color. For a 640x480 frame on a 1080x1920 surface, renderWidth = 1920*1.333 = 2560 is larger
     * than 1080, so the scale is 1080x810.
     */
    private void fitToSide() {
        printSurfaceState();

        float mFrameAspect;
        // A frame rotated by 90 or 270 degrees shows its height horizontally, so the aspect is
        // inverted.
        if(rotation == 90 || rotation == 270) {
            mFrameAspect = (float) mFrameHeight / mFrameWidth;
        } else {
            mFrameAspect = (float) mFrameWidth / mFrameHeight;
        }

        float renderWidth = mWindowSurfaceHeight * mFrameAspect;
        float renderHeight = mWindowSurfaceWidth / mFrameAspect;

        if((int)renderWidth > mWindowSurfaceWidth) {
            mRect.setScale(mWindowSurfaceWidth, renderHeight);

        } else {
            mRect.setScale(renderWidth, mWindowSurfaceHeight);
        }
    }

    /**
     * Stretches the frame to the surface size and ignores the aspect ratio.
     */
    private void fitXY() {
        mRect.setScale(mWindowSurfaceWidth, mWindowSurfaceHeight);
    }

    private void printSurfaceState() {
        Log.d(TAG, "["+name+"]: printSurfaceState: mFrameTexture=" + mFrameTexture);
        if(mFrameTexture != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(mFrameTexture.isReleased()) {
                    Log.d(TAG, "["+name+"]: printSurfaceState: surface texture is released");
                } else {
                    Log.d(TAG, "["+name+"]: printSurfaceState: surface texture is not released");
                }
            }
            // Only logs validity; the Surface built here is never used for rendering.
            Surface gSurface = new Surface(mFrameTexture);
            if(! gSurface.isValid()) {
                Log.d(TAG, "["+name+"]: printSurfaceState: surface is not valid");
            } else {
                Log.d(TAG, "["+name+"]: printSurfaceState: surface is valid");

            }
        }
        if(previewSurface != null) {
            previewSurface.isValid();
        }
    }

    /**
     * Release order matters: the window surface, program and texture come before the EGL core they
     * belong to, and the core is made not current before it is released. Clearing previewSurface
     * lets a later setSurface() with the same Surface rebuild everything.
     */
    private void releaseGl() {
        Log.d(TAG, "["+name+"]: releaseGl");
        GlUtil.checkGlError("releaseGl start");

        isGlReady = false;
        previewSurface = null;
        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }
        if (mProgram != null) {
            mProgram.release();
            mProgram = null;
        }
        if(mFrameTexture != null) {
            mFrameTexture.release();
            mFrameTexture = null;
        }
        if (mEglCore != null) {
            mEglCore.makeNothingCurrent();
            mEglCore.release();
            mEglCore = null;
        }
        GlUtil.checkGlError("releaseGl done");
    }

    /**
     * Covers the whole surface and crops the overflow. For a 640x480 frame on a 1080x1920 surface,
     * renderWidth = 2560 is not smaller than 1080, so the scale is 2560x1920 and the sides are cut
     * off.
     */
    private void scaleToFill() {
        printSurfaceState();

        float mFrameAspect;
        if(rotation == 90 || rotation == 270) {
            mFrameAspect = (float) mFrameHeight / mFrameWidth;
        } else {
            mFrameAspect = (float) mFrameWidth / mFrameHeight;
        }

        float renderWidth = mWindowSurfaceHeight * mFrameAspect;
        float renderHeight = mWindowSurfaceWidth / mFrameAspect;

        if(renderWidth < mWindowSurfaceWidth) {
            mRect.setScale(mWindowSurfaceWidth, renderHeight);

        } else {
            mRect.setScale(renderWidth, mWindowSurfaceHeight);
        }
    }


    /**
     * Synchronized, so a fitting-style change from another thread cannot interleave with a
     * geometry update.
     */
    private synchronized void setGeometry() {
        printSurfaceState();
        Log.d(TAG, "["+name+"]: setGeometry: rotation=" + rotation);

        switch (mFittingStyle) {
            case SCALE_TO_FIll:
                scaleToFill();
                break;
            case FIT_TO_SIDE:
                fitToSide();
                break;
            case FIT_XY:
                fitXY();
                break;
            default:
                break;
        }

        mRect.setRotation(rotation);
        // Centering the sprite on the surface makes any overflow from scaleToFill crop equally on
        // both sides.
        mRect.setPosition(mWindowSurfaceWidth/2.0f, mWindowSurfaceHeight / 2.0f);
    }


    /**
     * Clears with clearColor, draws the textured rectangle with the frame size, rotation and
     * mirror flag (passed as 1 or 0), then presents it with swapBuffers.
     */
    public void draw() {
        if(!isGlReady) {
            return;
        }

        try {
            GlUtil.checkGlError("draw start");

            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            GlUtil.checkGlError("glClearColor");

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GlUtil.checkGlError("glClear");

            if(mProgram != null) {
                mRect.draw(mProgram, mDisplayProjectionMatrix, mFrameWidth, mFrameHeight, mFrameRotation, mFrameIsMirror ? 1 : 0);
            } else {
                Log.e(TAG, "["+name+"]: draw: program is null, can't draw");
            }

            if (mWindowSurface != null) {
                mWindowSurface.swapBuffers();
            } else {
                Log.d(TAG, "["+name+"]: draw: window surface is null, cannot swap buffers");
            }

            GlUtil.checkGlError("draw done");
        } catch (RuntimeException re) {
            Log.e(TAG, "["+name+"]: draw()", re);
        }
    }

    public VideoRendererHandler getHandler() {
        return handler;
    }

    public void notifiySurfaceDestroyed() {
        releaseGl();
    }

    /**
     * Registered in setSurface(). It latches the newest image from the SurfaceTexture into the
     * frame texture before drawing it.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if(!isGlReady) {
            return;
        }

        if(mFrameTexture != null) {
            mFrameTexture.updateTexImage();
            draw();
        }
    }

    /**
     * Geometry is recomputed only when the width, height or rotation differs from the previous
     * frame, so a steady stream skips setGeometry().
     */
    public void renderFrame(Frame frame) {
        if(!isGlReady) {
            Log.w(TAG, "["+name+"]: renderFrame: GL thread is not ready yet. Ignoring frame.");
            return;
        }

        int newFrameWidth = frame.getWidth();
        int newFrameHeight = frame.getHeight();
        int newRotation = frame.getRotation();

        boolean refreshGeometry = !(newFrameWidth == mFrameWidth && newFrameHeight == mFrameHeight && newRotation == rotation);

        mFrameWidth = newFrameWidth;
        mFrameHeight = newFrameHeight;
        mFrameIsMirror = frame.isMirror();
        mFrameRotation = frame.getRotation();
        rotation = newRotation;

        if (refreshGeometry) {
            Log.d(TAG, "["+name+"]: renderFrame: refreshing geometry");

            if(rotation == 90 || rotation == 270) {
                // When the rotated surface height is exactly half the frame width, the height is
                // raised by one pixel. For example, a 1920-wide frame at rotation 90 with a
                // 960-pixel-tall surface gives 961.
                if(mWindowSurfaceHeight * 2 == frame.getWidth()) {
                    mWindowSurfaceHeight++;
                }
            } else {
                if(mWindowSurfaceWidth * 2 == frame.getWidth()) {
                    mWindowSurfaceWidth++;
                }
            }
            setGeometry();
        }

        // Upload the frame's pixels into the texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTextureId);
        GlUtil.checkGlError("bind mFrameTexture");

        // The upload path follows the program's input format, not the frame's, so the program must
        // match the buffer layout.
        int programInputFormat = mProgram.getInputFormat();
        switch(programInputFormat) {
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:{
                // NV21 stores a full-size Y plane followed by interleaved chroma at half height,
                // so the whole buffer fits in one luminance texture 1.5 times as tall. A 640x480
                // frame uploads as 640x720.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_LUMINANCE,
                        mFrameWidth,
                        (int)(mFrameHeight * 1.5f),
                        0,
                        GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE,
                        frame.getByteBuffer());
                break;
            }
            case ImageFormat.FLEX_RGBA_8888: {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_RGBA,
                        mFrameWidth,
                        mFrameHeight,
                        0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        frame.getByteBuffer());
                break;
            }
        }

        GlUtil.checkGlError("texSubImage2D");
        draw();
    }

    @Override
    public void run() {
        Log.d(TAG, "["+name+"]: run:");

        // The handler created next binds to this thread's Looper, so Looper.prepare() must come
        // first.
        Looper.prepare();
        Log.d(TAG, "["+name+"]: run: looper prepared");
        handler = new VideoRendererHandler(this, name);
        Log.d(TAG, "["+name+"]: run: created handler.");
        synchronized (mStartLock) {
            mReady = true;
            Log.d(TAG, "["+name+"]: run: notifying ready.");
            mStartLock.notify();
        }

        Log.d(TAG, "["+name+"]: run: initialization done.");
        Looper.loop();
        Log.d(TAG, "["+name+"]: run: looper quit");

        // Runs after shutdown() quits the loop, so the GL objects are released on the thread that
        // created them.
        releaseGl();

        synchronized (mStartLock) {
            mReady = false;
        }
    }

    /**
     * Accepts RGB or RGBA. Alpha defaults to 1, so {0.2, 0.4, 0.6} becomes {0.2, 0.4, 0.6, 1.0}. A
     * new array is built and the reference swapped in one step, so draw() never reads a
     * half-written color.
     */
    protected void setClearColor(@NonNull float[] clearColor) {
        if (clearColor.length < 3 || clearColor.length > 4) {
            throw new IllegalArgumentException("clearColor must be an array of size 3 or 4");
        }

        float[] newClearColor = new float[4];

        newClearColor[0] = clearColor[0];
        newClearColor[1] = clearColor[1];
        newClearColor[2] = clearColor[2];
        newClearColor[3] = 1.0f;

        if (clearColor.length == 4) {
            newClearColor[3] = clearColor[3];
        }

        Log.d(TAG, "["+name+"]: setCleatColor: r=" + newClearColor[0] + " g=" + newClearColor[1]  + " b=" + newClearColor[2] + " a=" + newClearColor[3]);
        this.clearColor = newClearColor;
    }

    public void setFittingStyle(FrameFittingStyle fittingStyle) {
        this.mFittingStyle = fittingStyle;
        setGeometry();
    }

    /**
     * Replaces the program; the next renderFrame() picks its upload branch from the new program's
     * input format.
     */
    public void setFrameFormat(int imageFormat) {
        mImageFormat = imageFormat;
        mProgram = new ConsumerProgram(mContext, imageFormat, 42);
    }

    /**
     * Passing the current surface again does nothing. Any other value tears down the old GL state
     * first, and null leaves the renderer released.
     */
    public void setSurface(Surface surface) {
        Log.d(TAG, "["+name+"]: setSurface: surface = " + surface);

        if(surface != null && surface.equals(this.previewSurface)) {
            Log.d(TAG, "["+name+"]: setSurface: surface:" + surface + " is already set. Nothing to do here.");
            return;
        }
        releaseGl();

        if(surface == null) {
            return;
        }
        previewSurface = surface;
        mEglCore = new EglCore(null, 0);
        mWindowSurface = new WindowSurface(mEglCore, previewSurface, false);

        // The context must be current before the program, texture and SurfaceTexture are created.
        mWindowSurface.makeCurrent();

        if(mProgram == null) {
            Log.d(TAG, "["+name+"]: setSurface: creating new program.");
            mProgram = new ConsumerProgram(mContext, mImageFormat, 42);
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");

        int  texId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTextureId = texId);
        GlUtil.checkGlError("glBindTexture");


        // Nearest filtering, clamp-to-edge wrapping
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GlUtil.checkGlError("loadImageTexture");

        // The SurfaceTexture wraps the same texture id that renderFrame() uploads into, so both
        // frame paths draw through one texture.
        mFrameTexture = new SurfaceTexture(mFrameTextureId);
        mRect.setTexture(mFrameTextureId);

        mWindowSurfaceWidth = mWindowSurface.getWidth();
        mWindowSurfaceHeight = mWindowSurface.getHeight();

        // Same one-pixel adjustment as in renderFrame(), applied here to the new surface and the
        // last known frame size.
        if(rotation == 90 || rotation == 270) {
            if(mWindowSurfaceHeight * 2 == mFrameWidth) {
                mWindowSurfaceHeight++;
            }
        } else {
            if(mWindowSurfaceWidth * 2 == mFrameHeight) {
                mWindowSurfaceWidth++;
            }
        }

        finishSurfaceSetup();
        mFrameTexture.setOnFrameAvailableListener(this);
        // Set last, so frame callbacks arriving during setup are ignored.
        isGlReady = true;
    }

    /**
     * Looper.myLooper() returns the calling thread's Looper, so this must run on the render
     * thread, for example posted through its handler, to stop this loop.
     */
    public void shutdown() {
        Log.d(TAG, "["+name+"]: quit");
        Looper.myLooper().quit();
    }

    public void waitUntilReady() {
        waitUntilReady(null, null);
    }

    public void waitUntilReady(Runnable notify) {
        waitUntilReady(notify, null);
    }

    /**
     * If the thread is already ready, notify runs or is posted at once and the wait loop is
     * skipped. Otherwise the call blocks until run() signals, then notify runs or is posted. A
     * notify run directly executes while holding mStartLock.
     */
    public void waitUntilReady(Runnable notify, Handler handler) {
        Log.d(TAG, "["+name+"]: waitUntilReady");
        synchronized (mStartLock) {
            if(mReady) {
                Log.d(TAG, "["+name+"]: waitUntilReady: thread is already ready.");
                if(notify != null) {
                    if(handler != null) {
                        Log.d(TAG, "["+name+"]: waitUntilReady: posting notify.");
                        handler.post(notify);
                    } else {
                        Log.d(TAG, "["+name+"]: waitUntilReady: notifying.");
                        notify.run();
                    }
                }
            }
            while (!mReady) {
                try {
                    Log.d(TAG, "["+name+"]: waitUntilReady: waiting for thread initialization.");
                    // Wakeups are rechecked by the while condition, and an interrupt is only
                    // logged before waiting again.
                    mStartLock.wait();
                    if(notify != null) {
                        if(handler != null) {
                            Log.d(TAG, "["+name+"]: waitUntilReady: posting notify.");
                            handler.post(notify);
                        } else {
                            Log.d(TAG, "["+name+"]: waitUntilReady: notifying.");
                            notify.run();
                        }
                    }
                } catch (InterruptedException ie) {
                    Log.e(TAG, "["+name+"]: waitUntilReady: an error occurred.", ie);
                }
            }
        }
    }
}
