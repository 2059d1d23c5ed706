/*
 * A parcelable snapshot of one conversation thread: its ID, snippet, recipients, time of the last
 * message, message and unread counts, and facts about the last message. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, with booleans carried as ints, or every
 * later field is misread.
 */
package oblafen.vma;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Representation of a conversation (thread) in ViaOblafen Messaging
 */
public class VmaConversation implements Parcelable {
    public long threadId;
    public String snippet;
    public String[] recipients;
    public long date; // unix-epoch MS of last message
    public int messageCount;
    public int unreadCount;
    public boolean isLastMessageOutgoing;
    public String lastContentType;
    public boolean isLastContentUnknown;

    public VmaConversation(){

    }

    // region Parcelable
    protected VmaConversation(Parcel in) {
        // Reads in exactly the order writeToParcel writes: long, string, string array, long, two
        // ints, int flag, string, int flag.
        threadId = in.readLong();
        snippet = in.readString();
        recipients = in.createStringArray();
        date = in.readLong();
        messageCount = in.readInt();
        unreadCount = in.readInt();
        // Any nonzero int counts as true; writeToParcel writes 1 for true and 0 for false.
        isLastMessageOutgoing = in.readInt() != 0;
        lastContentType = in.readString();
        isLastContentUnknown = in.readInt() != 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; an array from newArray holds nulls
     * until it is filled.
     */
    public static final Creator<VmaConversation> CREATOR = new Creator<VmaConversation>() {
        @Override
        public VmaConversation createFromParcel(Parcel in) {
            return new VmaConversation(in);
        }

        @Override
        public VmaConversation[] newArray(int size) {
            return new VmaConversation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(threadId);
        dest.writeString(snippet);
        dest.writeStringArray(recipients);
        dest.writeLong(date);
        dest.writeInt(messageCount);
        dest.writeInt(unreadCount);
        dest.writeInt(isLastMessageOutgoing ? 1 : 0);
        dest.writeString(lastContentType);
        dest.writeInt(isLastContentUnknown ? 1 : 0);
    }
    // endregion
}
