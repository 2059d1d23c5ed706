/*
 * Receives video frames as ByteBuffers, copies each into a reusable byte array and hands it to a
 * VideoInFrameHandler, reallocating the array and re-initialising the handler whenever the frame
 * dimensions change. A static field tracks the current instance, set by the constructors and
 * cleared by detachSurface. The native attach and detach calls bind and unbind a native pointer.
 */
package com.meldevo.media;

import com.meldevo.ndk.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoOut
{
	private static VideoOut mStatic;
	
	private int mWidth = 0;
	private int mHeight = 0;
	
	private byte[] frame;
	
	private VideoInFrameHandler frameHandler;
	
	private static final String TAG = "VideoOut";
	
	public VideoOut()
	{
		// The most recently constructed instance becomes the one getCurrentInstance returns.
		mStatic = this;
	}
	
	public VideoOut(boolean bStatic)
	{
		// With false, the existing current instance is left in place.
		if (bStatic)
			mStatic = this;
	}
	
	private native long attach(Class clazz, long nativePtr);
	
	private long attachNativePtr()
	{
		Log.d(TAG, "attachNativePtr");
		return attach(VideoOut.class, 0L);
	}
	
	private static native void detach(long nativePtr);
	
	private void detachNativePtr(long nativePtr)
	{
		Log.d(TAG, "detachNativePtr: native_ptr=" + nativePtr);
		detach(nativePtr);
	}
	
	public static VideoOut getCurrentInstance()
	{
		return mStatic;
	}
	
	private synchronized void onBuffer(Buffer buffer, int width, int height)
	{
		// A negative height, such as -480, becomes 480; frameOffset -1 selects whole-frame mode,
		// and errors are logged rather than thrown.
		if (height < 0)
			height *= -1;
		
		try
		{
			onBuffer(buffer, width, height, -1, 0, 0);
		}
		catch (Throwable thr)
		{
			Log.printStackTrace(thr);
		}
	}
	
	private synchronized void onBuffer(Buffer buffer, int width, int height, int frameOffset, int packetOffset, int packetSize)
	{
		// Frames with a zero dimension are dropped before any state changes.
		if (width == 0 || height == 0)
			return;
		
		try
		{
			ByteBuffer byteBuffer = (ByteBuffer)buffer;
			// Capacity, not limit or remaining, sets how many bytes are copied.
			int length = byteBuffer.capacity();
		
			if (width != mWidth || height != mHeight)
			{
				Log.d(TAG, "onBuffer: resolution changed: " + width + "x" + height + ", length=" + length);
			
				mWidth = width;
				mHeight = height;
			
				// The array takes the capacity of the first buffer seen at this resolution.
				frame = new byte[length];
			
				if (frameHandler != null)
					frameHandler.init(length, width, height, "");
			}
		
			if (frameHandler != null && frame != null)
			{
				// Rewinding makes the copy start at byte 0 whatever earlier reads left the
				// position at.
				buffer.position(0);
				byteBuffer.get(frame, 0, length);
				boolean set;
			
				if (frameOffset == -1)
				{
					set = frameHandler.onVideoFrame(frame, false, -1, 0, 0);
				}
				else
				{
					set = frameHandler.onVideoFrame(frame, true, frameOffset, packetOffset, packetSize);
				}
			
				// On false the handler is released but kept, so later frames still go to it.
				if (!set)
				{
					Log.d(TAG, "onBuffer: failed to signal onVideoFrame, releasing!");
					frameHandler.release();
				}
			}
		}
		catch (Throwable thr)
		{
			Log.d(TAG, "onBuffer: exception");
			Log.printStackTrace(thr);
		}
	}
	
	public synchronized void detachSurface()
	{
		Log.d(TAG, "detachSurface called");
		
		// After this, frame stays null until a frame with new dimensions arrives, because
		// reallocation depends only on a dimension change.
		mStatic = null;
		
		if (frameHandler != null)
		{
			frameHandler.release();
			frameHandler = null;
		}
		
		frame = null;
	}
	
	public void setVideoFrameHandler(VideoInFrameHandler handler)
	{
		// The previous handler is replaced without being released.
		frameHandler = handler;
	}
}
