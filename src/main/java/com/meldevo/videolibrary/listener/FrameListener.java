package com.meldevo.videolibrary.listener;

import java.nio.ByteBuffer;

/**
 * Receives each camera frame read back by the frame receiver, in the receiver's format.
 */
public abstract class FrameListener {

    public abstract void onFrameBuffer(ByteBuffer frame, int width, int height, int rotation, boolean isMirror, long timestamp);
}
