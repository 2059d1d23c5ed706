/*
 * Pairs a message row id with its type as a value usable as a map key. Equality and hash both use
 * the two fields, and toString prints type:rowId.
 */
package com.pelvatix.bvolte.mms.db;

/**
 * Identifies a message of the message store: its row id and its type.
 */
public class MessageId {

    public final long rowId;
    public final MessageType type;

    public MessageId(long rowId, MessageType type) {
        this.rowId = rowId;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageId)) {
            return false;
        }
        MessageId other = (MessageId) o;
        return rowId == other.rowId && type == other.type;
    }

    @Override
    public int hashCode() {
        // The 64-bit row id is folded to 32 bits by xoring its two halves, then mixed with the
        // type's hash; a null type adds 0.
        return (int) (rowId ^ (rowId >>> 32)) * 31 + (type != null ? type.hashCode() : 0);
    }

    @Override
    public String toString() {
        return type + ":" + rowId;
    }
}
