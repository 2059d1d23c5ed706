package com.meldevo.media;

public interface VideoInFrameHandler 
{
	/**
	 * @param cameraId camera id
	 * @param width video frame width
	 * @param height video frame height
	 * @param format video frame format
	 */
	void init( int cameraId ,int width, int height, String format );
	/**
	 * @param frame video frame
	 * @param isKeyFrame Whether Key frame or not
	 * @param isFrontCamera To determine whether front camera(1) or back camera(0)
	 * @return true if the frame was accepted, otherwise false
	 */
	boolean onVideoFrame( byte[] frame, boolean isKeyFrame, int rotation, int isMirrored, int isFrontCamera );
	/**
	 * Passes the frame on as a key frame; size and format are ignored.
	 *
	 * @param isFrontCamera To determine whether front camera(1) or back camera(0)
	 */
	default boolean onVideoFrame( byte[] frame, int width, int height, String format, int rotation, int isMirrored, int isFrontCamera  )
	{
		// This default ignores width, height and format and passes the frame on as a key frame;
		// implementations needing them must override it.
		return onVideoFrame( frame, true, rotation, isMirrored, isFrontCamera );
	}
	
	void release();

}
