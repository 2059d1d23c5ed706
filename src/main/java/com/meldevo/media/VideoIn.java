/*
 * Receives camera frames in several shapes (byte arrays, Image-style Y/U/V planes, direct buffers)
 * and forwards them to native code. The constructor registers each instance as the static current
 * one, releasing any earlier instance. Every frame callback counts the frame and records the last
 * known size, rotation, mirroring and camera side. It then forwards to a per-instance native
 * method when peer is nonzero. Without a peer, byte frames are rejected, plane frames are only
 * drawn through the static preview renderer, and direct-buffer frames are dropped. Static helpers
 * ask the current instance's camera handler for resolutions and fall back to fixed defaults, and
 * release calls nativeDelete and unregisters the instance.
 */
package com.meldevo.media;

import android.graphics.Bitmap;

import com.meldevo.ndk.Log;

import java.nio.ByteBuffer;

public class VideoIn implements VideoInFrameHandler
{
    private static final String TAG = "VideoIn";
    public static final boolean USE_HW_ENCODER = false;

    /**
     * Measures frame rate over 10-second windows and over the whole run. Every counting and
     * logging path is gated on IS_ENABLE_LOG, so with it false the counters stay at zero.
     */
    public class VideoFrameCountStatistics
    {
        private static final boolean IS_ENABLE_LOG = false;
        private static final long DURATION_10_SECONDS = 10 * 1000;
        private final String tag;
        private int count = 0;
        private int instantCount = 0;
        private int displayCount = 0;
        private long last10SeconsTimeMaker = 0;
        private long firstFrameTime = 0;
        private long latestFrameTime = 0;

        public VideoFrameCountStatistics(String tag)
        {
            this.tag = tag;
        }

        /**
         * Overall rate is count*1000 divided by the milliseconds from first to latest frame; 300
         * frames over 10000 ms gives 30.
         */
        public int getFinalResult()
        {
            return (int) (count * 1000 / (latestFrameTime - firstFrameTime));
        }

        public int getInstantResult()
        {
            return displayCount;
        }

        public void onVideoFrame()
        {
            if (IS_ENABLE_LOG)
            {
                printInstantCount();
            }
        }

        public void printFinalCount()
        {
            if (IS_ENABLE_LOG)
            {
                Log.d(tag, "Final fps = " + getFinalResult() + ", todal count = " + count);
            }
        }

        /**
         * The first call only seeds the timestamps and counts one frame. Once more than 10 s have
         * passed, the window's rate is computed: 301 frames over 10020 ms gives 30. The frame that
         * closes a window is counted into the new one.
         */
        public void printInstantCount()
        {
            if (IS_ENABLE_LOG)
            {
                long now = System.currentTimeMillis();
                if (firstFrameTime == 0)
                {
                    firstFrameTime = now;
                }
                latestFrameTime = now;

                if (last10SeconsTimeMaker == 0)
                {
                    last10SeconsTimeMaker = now;
                    instantCount++;
                    count++;
                    return;
                }

                if (now - last10SeconsTimeMaker > DURATION_10_SECONDS)
                {
                    displayCount = (int) (instantCount * 1000 / (now - last10SeconsTimeMaker));
                    Log.d(tag, "Instant fps = " + displayCount + ", todal count = " + count);
                    last10SeconsTimeMaker = now;
                    instantCount = 0;
                }

                instantCount++;
                count++;
            }
        }

        /**
         * Logs the final figure before zeroing, so the next frame starts a fresh measurement.
         */
        public void reset()
        {
            printFinalCount();
            count = 0;
            instantCount = 0;
            displayCount = 0;
            last10SeconsTimeMaker = 0;
            firstFrameTime = 0;
            latestFrameTime = 0;
        }
    }

    /**
     * Bitmap.createBitmap needs at least width*height colours, so the native conversion must
     * return one int per pixel.
     */
    public static Bitmap getBitmapFromPreview(byte[] frame, int width, int height)
    {
        int[] data = nativeConvertToRGB(frame, width, height);
        return Bitmap.createBitmap(data, width, height, Bitmap.Config.RGB_565);
    }

    /**
     * The most recently constructed instance; release sets it back to null.
     */
    private static VideoIn mStatic;

    private VideoEncoder encoder;

    private VideoInCameraHandler mCameraHandler;

    public static VideoIn getCurrentInstance()
    {
        return VideoIn.mStatic;
    }

    /**
     * Returns null when there is no current instance or it has no handler, which sends the static
     * helpers to their defaults.
     */
    private static VideoInCameraHandler getInstanceCameraHandler()
    {
        VideoIn videoIn = getCurrentInstance();
        VideoInCameraHandler myHandler = null;
        if (videoIn != null)
        {
            myHandler = videoIn.getCameraHandler();
        }
        return myHandler;
    }

    public static int[] getPreferredVideoResolution()
    {
        VideoInCameraHandler myHandler = getInstanceCameraHandler();
        if (myHandler != null)
        {
            int[] resolution = myHandler.getPreferredVideoResolution();
            if (resolution != null)
            {
                return resolution;
            }
        }

        // Default when no handler exists or it gives no preference.
        return new int[] { 640, 480 };
    }

    public static String getResolutions()
    {
        String AVAILABLERESOLUTIONS = "QCIF;CIF;QVGA;VGA";

        VideoInCameraHandler myHandler = getInstanceCameraHandler();
        if (myHandler != null)
        {
            String resolution = myHandler.getAvailableVideoResolutions();
            // A null or empty handler answer falls back to the fixed resolution list.
            if (resolution != null && !"".equals(resolution))
            {
                return resolution;
            }
        }

        return AVAILABLERESOLUTIONS;
    }

    private static native boolean nativeInit();

    private static native int[] nativeConvertToRGB(byte[] frame, int width, int height);

    /**
     * Static, so it needs no peer; onAndroidImage uses it to show frames that are not forwarded.
     */
    private static native void nativeOnRenderPreview(Object ybuffer, Object ubuffer, int yStride, Object vbuffer,
            Object vuBuffer, int uvPixelStride, int uvRowStride, int width, int height);

    public static void releaseCurrentInstance()
    {
        final VideoIn instance = VideoIn.mStatic;
        if (instance != null)
        {
            instance.release();
        }
    }

    private native void nativeOnBuffer(byte[] frame, int width, int height, int rotation, int isMirrored,
            int isFrontCamera, String encoding);

    /**
     * Takes the same monitor as release, so the handler is not notified while the instance is
     * being released.
     */
    private synchronized void setResolution(int width, int height)
    {
        Log.d(TAG, "setResolution: width=" + width + ", height=" + height);
        VideoInCameraHandler handler = getCameraHandler();
        if (handler != null)
        {
            handler.onLocalVideoResolutionNegociated(width, height);
        }
    }

    private native void nativeOnAndroidImage(Object ybuffer, Object ubuffer, int yStride, Object vbuffer,
            Object uvBuffer, int uvPixelStride, int uvRowStride, int width, int height, int rotation, int mirror,
            int frontCameraFlag, long ts);

    private native void nativeOnDirectBuffer(Object ubuffer, String encoding, int width, int height, int rotation,
            int mirror, int frontCameraFlag, long timeStamp);

    private native void nativeDelete();

    /**
     * Runs once, when the class is initialised and before any instance exists.
     */
    static
    {
        VideoIn.nativeInit();
    }

    private final VideoFrameCountStatistics frameCounter = new VideoFrameCountStatistics(
            "video_in_counter");

    /**
     * Zero means no native receiver, and each frame method then takes its no-peer path.
     */
    private long peer;

    /**
     * The last known frame geometry and flags. The overloads that receive only a byte array reuse
     * width, height and format from here.
     */
    int mWidth = 0;

    int mHeight = 0;

    private String mFormat = null;

    int mRotation = 0;

    int mIsMirrored = 0;

    int mIsFrontCamera = 0;

    /**
     * Releasing the earlier instance first runs its nativeDelete, so only the newest instance
     * stays registered.
     */
    public VideoIn()
    {
        Log.d(VideoIn.TAG, "VideoIn <init>");

        final VideoIn instance = VideoIn.mStatic;
        if (instance != null)
        {
            instance.release();
        }
        VideoIn.mStatic = this;
    }

    private VideoInCameraHandler getCameraHandler()
    {
        return mCameraHandler;
    }

    /**
     * Only records size and format; nothing is forwarded until a frame arrives.
     */
    @Override
    public void init(int camera, int width, int height, String format)
    {
        Log.d(VideoIn.TAG, "init: width=" + width + ", height=" + height + ", format=" + format);
        mWidth = width;
        mHeight = height;
        mFormat = format;
    }

    public boolean onAndroidImage(ByteBuffer yBuffer, ByteBuffer vuByteBuffer, int yStride, ByteBuffer vByteBuffer,
            ByteBuffer uByteBuffer, int uvPixelStride, int uvRowStride, int width, int height, int rotation,
            int isMirrored, int isFrontCamera, long timestamp)
    {
        try
        {
            frameCounter.onVideoFrame();
            // The geometry is recorded whether or not a peer exists, unlike the byte-array
            // overloads.
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            mIsMirrored = isMirrored;
            mIsFrontCamera = isFrontCamera;

            if (0 != peer)
            {
                nativeOnAndroidImage(yBuffer, vuByteBuffer, yStride, vByteBuffer, uByteBuffer, uvPixelStride,
                        uvRowStride, width, height, rotation, isMirrored, isFrontCamera, timestamp);
            }
            else
            {
                nativeOnRenderPreview(yBuffer, vuByteBuffer, yStride, vByteBuffer, uByteBuffer, uvPixelStride,
                        uvRowStride, width, height);

            }
            // True on both paths; false is returned only when an exception was caught.
            return true;
        }
        catch (final Throwable t)
        {
            Log.printStackTrace(t);
        }
        return false;
    }

    /**
     * Overrides the interface default, so the explicit size and format are used and stored here.
     * They are stored only when a peer exists, and the method returns false without one.
     */
    @Override
    public boolean onVideoFrame(byte[] frame, int width, int height, String format, int rotation, int isMirrored,
            int isFrontCamera)
    {
        try
        {
            frameCounter.onVideoFrame();
            boolean ret = true;
            if (0 != peer)
            {
                mIsMirrored = isMirrored;
                mWidth = width;
                mHeight = height;
                mFormat = format;
                mRotation = rotation;
                mIsFrontCamera = isFrontCamera;
                nativeOnBuffer(frame, width, height, rotation, isMirrored, isFrontCamera, format);
            }
            else
            {
                ret = false;
            }

            return ret;
        }
        catch (final Throwable t)
        {
            Log.printStackTrace(t);
        }
        return false;
    }

    @Override
    public boolean onVideoFrame(byte[] frame, boolean isKeyFrame, int rotation, int isMirrored, int isFrontCamera)
    {
        try
        {
            frameCounter.onVideoFrame();
            boolean ret = true;
            if (0 != peer)
            {
                mRotation = rotation;
                mIsMirrored = isMirrored;
                mIsFrontCamera = isFrontCamera;
                // Size and format come from init or an earlier sized frame; isKeyFrame is not
                // forwarded.
                nativeOnBuffer(frame, mWidth, mHeight, rotation, isMirrored, isFrontCamera, mFormat);
            }
            else
            {
                ret = false;
            }

            return ret;
        }
        catch (final Throwable t)
        {
            Log.printStackTrace(t);
        }
        return false;
    }

    /**
     * Same forwarding as the isKeyFrame overload above, but it is not part of the frame-handler
     * interface.
     */
    public boolean onVideoFrameEncoded(byte[] frame, boolean isKeyFrame, int rotation, int isMirrored, int isFrontCamera)
    {
        try
        {
            frameCounter.onVideoFrame();
            boolean ret = true;
            if (0 != peer)
            {
                mRotation = rotation;
                mIsMirrored = isMirrored;
                mIsFrontCamera = isFrontCamera;
                nativeOnBuffer(frame, mWidth, mHeight, rotation, isMirrored, isFrontCamera, mFormat);
            }
            else
            {
                ret = false;
            }

            return ret;
        }
        catch (final Throwable t)
        {
            Log.printStackTrace(t);
        }
        return false;
    }

    public boolean onVideoFrame(ByteBuffer frame, String format, int width, int height, int rotation, int mirror,
            int FrontCameraFlag, long timeStamp)
    {
        try
        {
            frameCounter.onVideoFrame();

            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            mIsMirrored = mirror;
            mIsFrontCamera = FrontCameraFlag;
            // Without a peer the frame is dropped, yet the method still returns true.
            if (0 != peer)
            {
                nativeOnDirectBuffer(frame, format, width, height, rotation, mirror, FrontCameraFlag, timeStamp);
            }

            return true;

        }
        catch (final Throwable t)
        {
            Log.printStackTrace(t);
        }
        return false;
    }

    @Override
    public synchronized void release()
    {
        Log.d(VideoIn.TAG, "release");
        // Logs the frame statistics before the native side is deleted and the static reference
        // cleared.
        frameCounter.reset();
        nativeDelete();
        VideoIn.mStatic = null;
    }

    public void setCameraHandler(VideoInCameraHandler handler)
    {
        mCameraHandler = handler;
    }
}
