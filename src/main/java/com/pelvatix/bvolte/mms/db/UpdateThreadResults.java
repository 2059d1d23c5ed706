/*
 * Immutable pair of a thread id and the ThreadType its update produced, read through public final
 * fields. toString prints both.
 */
package com.pelvatix.bvolte.mms.db;

/**
 * Outcome of updating one thread of the message store.
 */
public class UpdateThreadResults {

    public final long threadId;
    public final ThreadType type;

    public UpdateThreadResults(long threadId, ThreadType type) {
        this.threadId = threadId;
        this.type = type;
    }

    @Override
    public String toString() {
        return "threadId = " + threadId + ", type = " + type;
    }
}
