/*
 * Holds a transaction's state, content uri and error behind synchronized accessors, so the
 * transaction's thread and its observers read consistent values. Only classes in this package can
 * change them.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.net.Uri;

/**
 * The outcome of a transaction: its state (0 = initialized, 1 = success, 2 = failed), the uri of
 * the message it worked on and the error it ended with.
 */
public class TransactionState {
    public static final int INITIALIZED = 0;
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;

    private Uri mContentUri;
    private int mState;
    /**
     * Stays 0 until setError() is called.
     */
    private int mError;

    public TransactionState() {
        mState = INITIALIZED;
        mContentUri = null;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * @param state 0, 1 or 2; any other value is refused
     */
    synchronized void setState(int state) {
        // Example: setState(3) throws and leaves the previous state untouched.
        if (state < INITIALIZED || state > FAILED) {
            throw new IllegalArgumentException("Bad state: " + state);
        }
        mState = state;
    }

    public synchronized Uri getContentUri() {
        return mContentUri;
    }

    /**
     * Not checked; null is accepted.
     */
    synchronized void setContentUri(Uri uri) {
        mContentUri = uri;
    }

    /**
     * The MMS response status the transaction failed with; from 224 upwards the error is permanent.
     */
    public synchronized int getError() {
        return mError;
    }

    synchronized void setError(int error) {
        mError = error;
    }

    @Override
    public String toString() {
        return "state = " + mState + ", uri = " + mContentUri + ", error = " + mError;
    }
}
