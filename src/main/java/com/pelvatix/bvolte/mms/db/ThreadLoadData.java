/*
 * Immutable pair linking a thread's id in the message store to its id in the phone's store.
 * toString prints both, as "threadId = 5, nativeId = 12".
 */
package com.pelvatix.bvolte.mms.db;

/**
 * A thread loaded into the message store from the phone's store: its id and the id it has there.
 */
public class ThreadLoadData {

    public final long threadId;
    public final long nativeId;

    public ThreadLoadData(long threadId, long nativeId) {
        this.threadId = threadId;
        this.nativeId = nativeId;
    }

    @Override
    public String toString() {
        return "threadId = " + threadId + ", nativeId = " + nativeId;
    }
}
