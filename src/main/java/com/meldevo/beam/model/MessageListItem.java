package com.meldevo.beam.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.meldevo.utils.NumberUtils;

import java.util.regex.MatchResult;

import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.vma.VmaMessage;

/**
 * One row of the conversation list; the parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
public class MessageListItem implements Parcelable {
    /*
        NONE: No animation
        SLIDE_IN_LEFT: Slide in from left
        SLIDE_IN_RIGHT: Slide in from right
        SCALE_IN: Scale in completely before showing (for Attachment Item addition only)
        TIMESTAMP_FADE_IN: Show timestamp with a fadein animation
        TIMESTAMP_FADE_OUT: Hide timestamp with a fadeout animation
        STATUS_CHANGE: Change status with slight shudder animation
        SLIDE_OUT_LEFT: Slide item out to left
        SLIDE_OUT_RIGHT: Slide item out to right
        SCALE_OUT: Scale item out completely (for Attachment Item removal only)
    */
    public enum ANIM_TYPE {
        NONE, SLIDE_IN_LEFT, SLIDE_IN_RIGHT, SCALE_IN, TIMESTAMP_FADE_IN, TIMESTAMP_FADE_OUT, STATUS_CHANGE, SLIDE_OUT_LEFT, SLIDE_OUT_RIGHT, SCALE_OUT, HEADER_CHANGE
    }
    public enum ROW_TYPE {
        HEADER, MESSAGE, CALL, IMAGE, VIDEO, URL, LOCATION_URL, VCARD, AUDIO, MMS_DOWNLOADING
    }
    public enum DATE_GROUP {
        TODAY, YESTERDAY, THIS_WEEK, OLDER
    }

    public ROW_TYPE rowType;
    public ANIM_TYPE addAnimationType = ANIM_TYPE.NONE;
    public ANIM_TYPE changeAnimationType = ANIM_TYPE.NONE;
    public ANIM_TYPE removeAnimationType = ANIM_TYPE.NONE;
    public long timestamp;
    public DATE_GROUP dateGroup;
    public boolean isLeftLayout;
    public boolean isSelected = false;  // for activity mode selection

    public VmaMessage messageItem;
    public boolean isIndicatorHidden = false;
    public boolean showMessageTimestamp = false;    // used for MESSAGE, CALL, MMS_DOWNLOADING
    public boolean showMessageStatus = false;
    public boolean showDisplayName = false;    // used for MESSAGE, CALL, MMS_DOWNLOADING

    public DBCallHistoryEntry callItem;
    public boolean showCallTimestamp = false;    // used for CALL

    public String url;  // used for URL
    public LatLng latLng;
    public String address;
    public Iterable<MatchResult> phones;
    public boolean showThumbnail = true;    //Determines if thumbnail has been made for message item

    public MessageListItem() {

    }

    private MessageListItem(Parcel in) {
        // Enums travel by name, so renaming a constant breaks reading of parcels already written;
        // a null rowType, animation type or dateGroup makes writing throw.
        rowType = ROW_TYPE.valueOf(in.readString());
        addAnimationType = ANIM_TYPE.valueOf(in.readString());
        changeAnimationType = ANIM_TYPE.valueOf(in.readString());
        removeAnimationType = ANIM_TYPE.valueOf(in.readString());
        timestamp = in.readLong();
        dateGroup = DATE_GROUP.valueOf(in.readString());
        isLeftLayout = in.readInt() != 0;
        isSelected = in.readInt() != 0;

        messageItem = in.readParcelable(VmaMessage.class.getClassLoader());
        isIndicatorHidden = in.readInt() != 0;
        showMessageTimestamp = in.readInt() != 0;
        showMessageStatus = in.readInt() != 0;
        showDisplayName = in.readInt() != 0;

        callItem = in.readParcelable(DBCallHistoryEntry.class.getClassLoader());
        showCallTimestamp = in.readInt() != 0;

        url = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        address = in.readString();
        // phone numbers are re-parsed from the message body written in writeToParcel
        phones = NumberUtils.parsePhoneNumberFromText(in.readString());

        showThumbnail = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof MessageListItem) {
            // Headers compare by type and timestamp, calls by call entry, and all other rows by
            // message item, so two rows of different kinds can be equal if their message items
            // match.
            if (rowType == ROW_TYPE.HEADER) {
                final MessageListItem item = (MessageListItem) o;
                equal = item.rowType == rowType && item.timestamp == timestamp;
            } else if (rowType == ROW_TYPE.CALL) {
                final MessageListItem item = (MessageListItem) o;
                equal = item.callItem != null && item.callItem.equals(this.callItem);
            } else {
                final MessageListItem item = (MessageListItem) o;
                equal = item.messageItem != null && item.messageItem.equals(this.messageItem);
            }
        }

        return equal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rowType.name());
        dest.writeString(addAnimationType.name());
        dest.writeString(changeAnimationType.name());
        dest.writeString(removeAnimationType.name());
        dest.writeLong(timestamp);
        dest.writeString(dateGroup.name());
        dest.writeInt(isLeftLayout ? 1 : 0);
        dest.writeInt(isSelected ? 1 : 0);

        dest.writeParcelable(messageItem, 0);
        dest.writeInt(isIndicatorHidden ? 1 : 0);
        dest.writeInt(showMessageTimestamp ? 1 : 0);
        dest.writeInt(showMessageStatus ? 1 : 0);
        dest.writeInt(showDisplayName ? 1 : 0);

        dest.writeParcelable(callItem, 0);
        dest.writeInt(showCallTimestamp ? 1 : 0);

        dest.writeString(url);
        dest.writeParcelable(latLng, 0);
        dest.writeString(address);
        String phoneText = null;
        if (messageItem != null) {
            phoneText = messageItem.body;
        }
        dest.writeString(phoneText);
        dest.writeInt(showThumbnail ? 1 : 0);
    }

    public static final Parcelable.Creator<MessageListItem> CREATOR
            = new Parcelable.Creator<MessageListItem>() {
        public MessageListItem createFromParcel(Parcel in) {
            return new MessageListItem(in);
        }

        public MessageListItem[] newArray(int size) {
            return new MessageListItem[size];
        }
    };
}
