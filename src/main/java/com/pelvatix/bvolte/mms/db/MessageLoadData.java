/*
 * Holds the ids of one message loaded from the phone's store, fixed at construction: its row here,
 * its type, its native id and its thread. toString prints all four.
 */
package com.pelvatix.bvolte.mms.db;

/**
 * A message loaded into the message store from the phone's store: its row id, type and the id it
 * has in the phone's store.
 */
public class MessageLoadData {

    public final long rowId;
    public final MessageType type;
    public final long nativeId;
    public final long threadId;

    public MessageLoadData(long rowId, MessageType type, long nativeId, long threadId) {
        this.rowId = rowId;
        this.type = type;
        this.nativeId = nativeId;
        this.threadId = threadId;
    }

    @Override
    public String toString() {
        return "rowId = " + rowId + ", type = " + type + ", nativeId = " + nativeId + ", threadId = " + threadId;
    }
}
