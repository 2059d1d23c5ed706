/*
 * Serves an in-memory byte array to Android media playback as a MediaDataSource, answering size
 * and positioned reads straight from that array under the object's lock.
 */
package com.meldevo.beam.utils;

import android.media.MediaDataSource;

import com.meldevo.utils.Log;

public class VvmAttachmentMediaDataSource extends MediaDataSource {
    private static final String TAG = "VvmAttachmentMediaDataSource";
    private boolean isClosed;

    private byte[] mData;

    public VvmAttachmentMediaDataSource(byte[] mData) {
        this.mData = mData;
    }

    @Override
    public synchronized void close() {
        Log.v(TAG, "close()");
        isClosed = true;
    }

    @Override
    public synchronized long getSize() {
        Log.v(TAG, "getSize: " + mData.length);
        return (long) mData.length;
    }

    public synchronized boolean isClosed() {
        return isClosed;
    }

    @Override
    public synchronized int readAt(long position, byte[] buffer, int offset, int size) {
        int length = 0;
        if (position >= (long) mData.length) {
            length = -1;
        } else if (((long) size) + position > (long) mData.length) {
            length = (int) (((long) size) - (((long) size) + position - ((long) mData.length)));
            System.arraycopy(mData, (int) position, buffer, offset, length);
        } else {
            length = size;
            System.arraycopy(mData, (int) position, buffer, offset, length);
        }

        return length;
    }
}
