/*
 * A parcelable message holding its IDs, body, sender and recipients, time, display status, media
 * list, flags, size and MessageContent, plus lookups over its media. Status and content are
 * parcelled by constant name and rebuilt with valueOf, and media go through a list of VmaMedia
 * parcelables. The constructor reads in the exact order writeToParcel writes, so a field added to
 * one must be added to the other at the same position. Equality rests on rowId alone.
 */
package oblafen.vma;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.messaging.model.MessageContent;

/**
 * Representation of a message in ViaOblafen Messaging
 */

public class VmaMessage implements Parcelable {
    public long rowId; // unique ID - set by the content provider not by Summit
    public long threadId;
    public String body;
    public boolean outgoing;
    public String from;
    public String[] to;
    public long time; // Android time (milliseconds)
    public VmaMessageStatus status;
    /**
     * Starts empty, but the accessors below still check for null because this public field can be
     * reassigned.
     */
    public List<VmaMedia> medias = new ArrayList<>();
    public boolean read;
    public boolean isDownloadingMedias;
    public int size;
    public MessageContent messageContent;

    public VmaMessage() {

    }

    private VmaMessage(Parcel in) {
        rowId = in.readLong();
        threadId = in.readLong();
        body = in.readString();
        outgoing = in.readInt() != 0;
        from = in.readString();
        to = in.createStringArray();
        time = in.readLong();
        // Rebuilds the enum from the name written by writeToParcel; a name that matches no
        // constant makes valueOf throw IllegalArgumentException.
        status = VmaMessageStatus.valueOf(in.readString());
        if (medias == null) medias = new ArrayList<VmaMedia>();
        // Appends each parcelled entry to the empty medias list, so the media keep the order they
        // were written in.
        in.readList(medias, VmaMessage.class.getClassLoader());
        read = in.readInt() != 0;
        isDownloadingMedias = in.readInt() != 0;
        size = in.readInt();
        messageContent = MessageContent.valueOf(in.readString());
    }

    public static final Creator<VmaMessage> CREATOR = new Creator<VmaMessage>() {
        @Override
        public VmaMessage createFromParcel(Parcel in) {
            return new VmaMessage(in);
        }

        @Override
        public VmaMessage[] newArray(int size) {
            return new VmaMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        dest.writeLong(threadId);
        dest.writeString(body);
        dest.writeInt(outgoing ? 1 : 0);
        dest.writeString(from);
        dest.writeStringArray(to);
        dest.writeLong(time);
        // status and messageContent are written with name(), so both must be set before
        // parcelling; a null value throws NullPointerException here.
        dest.writeString(status.name());
        dest.writeList(medias);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(isDownloadingMedias ? 1 : 0);
        dest.writeInt(size);
        dest.writeString(messageContent.name());
    }

    /**
     * Returns the first media whose type is the same MediaType reference, or null when none
     * matches or medias is null.
     */
    public VmaMedia getMedia(MediaType mediaType) {
        if (medias != null) {
            for (VmaMedia media : medias) {
                if (media.mediaType == mediaType) return media;
            }
        }
        return null;
    }

    public boolean hasMedia() {
        return (medias != null && medias.size() > 0);
    }

    public boolean hasMedia(MediaType mediaType) {
        if (medias != null) {
            for (VmaMedia media : medias) {
                if (media.mediaType == mediaType) return true;
            }
        }
        return false;
    }

    /**
     * Two messages are equal when their rowId values match, whatever the other fields hold, so
     * List.contains, indexOf and remove find a message by rowId alone.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof VmaMessage) {
            if (((VmaMessage) o).rowId == rowId) return true;
            else return false;
        }
        return false;
    }

    public boolean isInbound() {
        return !outgoing;
    }

    public boolean isOutbound() {
        return outgoing;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[rowId=").append(rowId).append(", ");
        sb.append("threadId=").append(threadId).append(", ");
        sb.append("body=").append(body).append(", ");
        sb.append("outgoing=").append(outgoing).append(", ");
        sb.append("from=").append(from).append(", ");
        // Prints only how many recipients and media there are, not their contents.
        sb.append("to=").append(to != null ? to.length : 0).append(", ");
        sb.append("time=").append(time).append(", ");
        sb.append("status=").append(status).append(", ");
        sb.append("medias=").append(medias != null ? medias.size() : 0).append(", ");
        sb.append("read=").append(read).append(", ");
        sb.append("isDownloadingMedias=").append(isDownloadingMedias).append(", ");
        sb.append("size=").append(size).append(", ");
        sb.append("messageContent=").append(messageContent).append("]");
        return sb.toString();
    }
}
