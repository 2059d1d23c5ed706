/*
 * Holds one message row read from the message store: its type and status, addresses, body and text
 * fields, media, and display attributes. The content URI is worked out from the row id when the
 * object is built. Most fields are final. Boolean helper methods pass the question on to the type,
 * status or media objects and return false when those are null. toString shortens the long text
 * fields so that log lines stay bounded.
 */
package com.pelvatix.bvolte.mms.db;

import android.net.Uri;

import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.Arrays;
import java.util.Date;

public class MessageItem {

    /**
     * Fetched once, when the class first loads, and used only to build contentUri.
     */
    private final static MessageStore msgStore = ApplicationSettings.getInstance().getMessageStore();

    public final long rowId;

    public final long nativeId;

    public final MessageType type;

    public final long baseMsgId;

    public final long partId;

    /**
     * The only mutable field; setTime changes it after the item is built.
     */
    public long time;

    public final long serverTime;

    public final MessageStatus status;

    public final long threadId;

    public final String from;

    public final MessageAddress[] to;

    public final boolean locked;

    public final boolean seen;

    public final boolean read;

    public final int size;

    public final String subject;

    public final String body;

    public final String extra;

    public final String xid;

    public final String mid;

    public final String bodyType;

    public final MessageMedia media;

    public final int duration;

    public final String contentDisp;

    public final String contentLoc;

    public final int width;

    public final int height;

    public final GroupMode groupMode;

    public final MessageContent content;

    public final Uri contentUri;

    /**
     * Stores the arguments as given, with one exception: an empty contentDisp is stored as null.
     * The arrays and objects passed in are kept, not copied.
     */
    public MessageItem(long rowId, MessageType type, long nativeId, long baseMsgId,
                       long partId, long time, long sTime, MessageStatus status, long threadId, String from,
                       MessageAddress[] to, boolean locked, boolean seen, boolean readStatus, int size,
                       String subject, String body, String extra, String xid, String mid, String bodyType,
                       MessageMedia media, int duration, String contentDisp, String contentLoc, int width,
                       int height, GroupMode groupMode, MessageContent content) {
        this.rowId = rowId;
        this.type = type;
        this.nativeId = nativeId;
        this.baseMsgId = baseMsgId;
        this.partId = partId;
        this.time = time;
        this.serverTime = sTime;
        this.status = status;
        this.threadId = threadId;
        this.from = from;
        this.to = to;
        this.locked = locked;
        this.seen = seen;
        read = readStatus;
        this.size = size;
        this.subject = subject;
        this.body = body;
        this.extra = extra;
        this.xid = xid;
        this.mid = mid;
        this.bodyType = bodyType;
        this.media = media;
        this.duration = duration;
        // An empty string becomes null; null and non-empty values are kept. For example, "" gives
        // null and "inline" stays "inline".
        this.contentDisp = (((contentDisp == null) || (contentDisp.length() != 0))) ? contentDisp : null;
        this.contentLoc = contentLoc;
        this.width = width;
        this.height = height;
        this.groupMode = groupMode;
        this.content = content;
        // Worked out from rowId through the shared message store.
        contentUri = msgStore.getMessageStoreUri(rowId);
    }

    /**
     * For an inbound message this returns the sender. Otherwise it returns the first recipient,
     * including when status is null, because isInbound is then false. It returns "" when the
     * needed field is null or empty, never null itself.
     */
    public String getRemoteAddress() {
        String addr = "";

        if (isInbound()) {
            if (from != null) {
                addr = from;
            }
        }
        else if ((to != null) && (to.length != 0)) {
            addr = to[0].getAddr();
        }

        return addr;
    }

    /**
     * This and the is* helpers below return false, rather than throwing, when the field they rely
     * on is null.
     */
    public boolean hasMedia() {
        return (media != null) ? media.hasMedia() : false;
    }

    public boolean hasMedia(MediaType type) {
        return (media != null) ? media.hasMedia(type) : false;
    }

    public boolean isCallLog() {
        return (type != null) ? type.isCallLog() : false;
    }

    public boolean isDownloaded() {
        return (status != null) ? status.isDownloaded() : false;
    }

    public boolean isEvent() {
        return (type != null) ? type.isEvent() : false;
    }

    public boolean isInbound() {
        return (status != null) ? status.isInbound() : false;
    }

    public boolean isMms() {
        return (type != null) ? type.isMms() : false;
    }

    public boolean isOutbound() {
        return (status != null) ? status.isOutbound() : false;
    }

    public boolean isProcessed() {
        return (status != null) ? status.isProcessed() : false;
    }

    public boolean isSms() {
        return (type != null) ? type.isSms() : false;
    }

    public boolean isTelephony() {
        return (type != null) ? type.isTelephony() : false;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Subject is cut to 20 characters, and body and extra to 30. For example, a 45-character body
     * prints only its first 30 characters; shorter values print in full.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(super.toString());
        sb.append(": rowId = ");
        sb.append(rowId);
        sb.append(", nativeId = ");
        sb.append(nativeId);
        sb.append(", type = ");
        sb.append(type);
        sb.append(", baseMsgId = ");
        sb.append(baseMsgId);
        sb.append(", time = ");
        sb.append(new Date(time));
        sb.append(" (");
        sb.append(time);
        sb.append("), serverTime = ");
        sb.append(new Date(serverTime));
        sb.append(" (");
        sb.append(serverTime);
        sb.append("), status = ");
        sb.append(status);
        sb.append(", threadId = ");
        sb.append(threadId);
        sb.append(", from = ");
        sb.append(from);
        sb.append(", to = ");
        sb.append(Arrays.toString(to));
        sb.append(", locked = ");
        sb.append(locked);
        sb.append(", seen = ");
        sb.append(seen);
        sb.append(", read = ");
        sb.append(read);
        sb.append(", mid = ");
        sb.append(mid);
        sb.append(", xid = ");
        sb.append(xid);
        sb.append(", bodyType = ");
        sb.append(bodyType);
        sb.append(", media = ");
        sb.append(media);
        sb.append(", duration = ");
        sb.append(duration);
        sb.append(", contentDisp = ");
        sb.append(contentDisp);
        sb.append(", width = ");
        sb.append(width);
        sb.append(", height = ");
        sb.append(height);
        sb.append(", groupMode = ");
        sb.append(groupMode);
        sb.append(", content = ");
        sb.append(content);
        sb.append(", uri = ");
        sb.append(contentUri);
        sb.append(", subject = ");

        String str = (subject != null) ? subject.substring(0, Math.min(subject.length(), 20)) : "null";

        sb.append(str);
        sb.append(", body = ");
        str = (body != null) ? body.substring(0, Math.min(body.length(), 30)) : "null";
        sb.append(str);
        sb.append(", extra = ");
        str = (extra != null) ? extra.substring(0, Math.min(extra.length(), 30)) : "null";
        sb.append(str);

        return sb.toString();
    }

    public enum GroupMode {
        GROUP, SENDER
    }
}
