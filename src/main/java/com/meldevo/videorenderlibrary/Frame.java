package com.meldevo.videorenderlibrary;

import java.nio.ByteBuffer;

/**
 * Class used to give information to {@link VideoRenderer} about a new frame that
 * is ready to be drawn.
 */
public class Frame {

    /**
     * All fields are mutable and setters do no validation. width, height and rotation are expected
     * to describe the contents of byteBuffer.
     */
    private int width;
    private int height;
    private int rotation;
    private boolean isMirror;
    private long processTimeMs;
    private long epochMs;
    private long timestampNs;
    private boolean isRealtime;
    private ByteBuffer byteBuffer;

    /**
     * Initializes a new {@link Frame}.
     *
     * @param byteBuffer A {@link ByteBuffer} containing frame data to be drawn.
     * @param width      The frame width.
     * @param height     The frame height.
     * @param rotation   The frame rotation in degrees.
     * @param isMirror   If the frame is using mirror or not.
     */
    public Frame(ByteBuffer byteBuffer, int width, int height, int rotation, boolean isMirror) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.isMirror = isMirror;
        this.byteBuffer = byteBuffer;
        // Defaults: epochMs is the construction wall-clock time, timestampNs is 0 and isRealtime
        // is false until set. processTimeMs stays 0 until set.
        this.epochMs = System.currentTimeMillis();
        this.timestampNs = 0;
        this.isRealtime = false;
    }

    public ByteBuffer getByteBuffer() {
        // The duplicate shares its bytes with the stored buffer but has its own position, limit
        // and mark. A reader can therefore consume it without moving the stored buffer's position.
        // Byte changes are still visible to both.
        return byteBuffer.duplicate();
    }

    /**
     * Gets the time in milliseconds to apply to the frame.
     *
     * @return The time in milliseconds to apply to the frame.
     */
    public long getEpochMs() {
        return epochMs;
    }

    /**
     * Gets the frame height.
     *
     * @return The frame height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Gets the processing time of a frame.
     *
     * @return The processing time of a frame.
     */
    public long getProcessTimeMs() {
        return processTimeMs;
    }

    /**
     * Gets the frame rotation expressed in degrees.
     *
     * @return The frame rotation expressed in degrees.
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Gets the time in nanoseconds to apply to the frame.
     *
     * @return The time in nanoseconds to apply to the frame.
     */
    public long getTimestampNs() {
        return timestampNs;
    }

    /**
     * Gets the frame width.
     *
     * @return The frame width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Gets whether the frame is mirrored.
     *
     * @return Whether the frame is mirrored {@code true}, otherwise {@code false}.
     */
    public boolean isMirror() {
        return isMirror;
    }

    /**
     * Gets whether the frame came from a realtime stream or not.
     *
     * @return whether the frame came from a realtime stream or not.
     */
    public boolean isRealtime() {
        return isRealtime;
    }

    /**
     * Replaces the {@link ByteBuffer} containing the frame data.
     *
     * @param byteBuffer The {@link ByteBuffer} containing the frame data.
     */
    public void setByteBuffer(ByteBuffer byteBuffer) {
        // Stored as given; only the getter duplicates.
        this.byteBuffer = byteBuffer;
    }

    /**
     * Sets the time in milliseconds to apply to the frame.
     *
     * @param epochMs The time in milliseconds to apply to the frame.
     */
    public void setEpochMs(long epochMs) {
        this.epochMs = epochMs;
    }

    /**
     * Sets the frame height.
     *
     * @param height The frame height.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Defines whether the frame should be mirrored.
     *
     * @param mirror Whether the frame should be mirrored.
     */
    public void setIsMirror(boolean mirror) {
        isMirror = mirror;
    }

    /**
     * Sets the processing time of a frame.
     *
     * @param processTimeMs The processing time of a frame.
     */
    public void setProcessTimeMs(long processTimeMs) {
        this.processTimeMs = processTimeMs;
    }

    /**
     * Defines whether the frame should be marked as coming from a realtime stream or not.
     *
     * @param realtime whether the frame came from a realtime stream or not.
     */
    public void setRealtime(boolean realtime) {
        isRealtime = realtime;
    }

    /**
     * Sets the frame rotation.
     *
     * @param rotation The frame rotation.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Sets the time in nanoseconds to apply to the frame.
     *
     * @param timestampNs The time in nanoseconds to apply to the frame.
     */
    public void setTimestampNs(long timestampNs) {
        this.timestampNs = timestampNs;
    }

    /**
     * Sets the frame width.
     *
     * @param width The frame width.
     */
    public void setWidth(int width) {
        this.width = width;
    }

}
