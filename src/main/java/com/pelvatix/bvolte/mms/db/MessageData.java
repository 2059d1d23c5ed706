/*
 * Carries one message record's ids and uri, plus either a single address with its status or
 * parallel lists of message items and mappings.
 */
package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.ArrayList;
import java.util.List;

public class MessageData {

    public final long rowId;
    public final long threadId;
    public final Uri uri;
    public final String addr;
    public final MessageStatus status;
    public final List<MessageItem> messages;
    public final List<VMAMapping> mappings;
    public final boolean updated;

    /**
     * In the single-address form, both lists start empty and can be added to, and updated takes
     * the value of the primary flag.
     */
    public MessageData(
            final long rowId, final long threadId, final Uri u,
            final String addr, final MessageStatus stat,
            final boolean primary) {
        this.rowId = rowId;
        this.threadId = threadId;
        this.uri = u;
        this.addr = addr;
        this.status = stat;

        this.messages = new ArrayList<MessageItem>();
        this.mappings = new ArrayList<VMAMapping>();

        this.updated = primary;
    }

    public MessageData(final long rowId, final long threadId, final Uri uri,
            final List<MessageItem> messages, final List<VMAMapping> mappings,
            final boolean primary) {
        // messages must be non-null. mappings may be null; otherwise it must have exactly one
        // entry per message, so 2 messages with 3 mappings throws. Both lists are kept by
        // reference.
        if (messages == null || (mappings != null && messages.size() != mappings.size())) {
            throw new IllegalArgumentException("Bad values: messages = " + messages
                    + ", mappings = " + mappings);
        }
        this.rowId = rowId;
        this.threadId = threadId;
        this.uri = uri;
        // The list form has no single address, so addr is null and status is NONE.
        this.addr = null;
        this.status = MessageStatus.NONE;
        this.messages = messages;
        this.mappings = mappings;
        this.updated = primary;
    }

    @Override
    public String toString() {
        return "{ " +
                "rowId = " + rowId +
                ", updated = " + updated +
                ", threadId = " + threadId +
                ", uri = " + uri +
                ", addr = " + addr +
                ", status = " + status +
                ", messages = " + messages +
                ", mappings = " + mappings +
                " }";
    }
}
