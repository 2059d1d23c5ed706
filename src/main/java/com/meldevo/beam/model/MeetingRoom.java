/*
 * Describes a meeting room by provider, room name and URL, picks an icon resource for it, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * use the same order, with the boolean stored as 1 or 0. A field added to one must be added to the
 * other at the same place.
 */
package com.meldevo.beam.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldevo.beam.R;

public class MeetingRoom implements Parcelable {
    private static final String TAG = "MeetingRoom";

    public int id;
    public String providerName;
    public String roomName;
    public String roomUrl;

    /**
     * Zero until initImageResource is called, since no constructor sets it.
     */
    public int imageResource;
    public boolean isPredefined;

    public MeetingRoom() {
    }

    public MeetingRoom(String providerName, String roomName, String roomUrl) {
        this.providerName = providerName;
        this.roomName = roomName;
        this.roomUrl = roomUrl;
        this.isPredefined = false;
    }

    public MeetingRoom(String providerName, String roomName, String roomUrl, boolean isPredefined) {
        this.providerName = providerName;
        this.roomName = roomName;
        this.roomUrl = roomUrl;
        this.isPredefined = isPredefined;
    }

    private MeetingRoom(Parcel in) {
        id = in.readInt();
        providerName = in.readString();
        roomName = in.readString();
        roomUrl = in.readString();
        isPredefined = in.readInt() != 0;
        imageResource = in.readInt();
    }

    public static final Creator<MeetingRoom> CREATOR = new Creator<MeetingRoom>() {
        @Override
        public MeetingRoom createFromParcel(Parcel in) {
            return new MeetingRoom(in);
        }

        @Override
        public MeetingRoom[] newArray(int size) {
            return new MeetingRoom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(providerName);
        dest.writeString(roomName);
        dest.writeString(roomUrl);
        dest.writeInt(isPredefined ? 1 : 0);
        dest.writeInt(imageResource);
    }

    /**
     * Only predefined rooms whose provider name equals one of three localized provider strings get
     * that provider's icon. A custom room with the same provider name gets the generic icon.
     * providerName must be non-null for a predefined room, because equals is called on it.
     */
    public void initImageResource(Context context) {
        if (isPredefined && providerName.equals(context.getString(R.string.meeting_room_provider_cisco_webex))) {
            imageResource = R.drawable.aa_meeting_room_cisco_icon;
        } else if (isPredefined && providerName.equals(context.getString(R.string.meeting_room_provider_blue_jeans))) {
            imageResource = R.drawable.aa_meeting_room_blue_jeans_icon;
        } else if (isPredefined && providerName.equals(context.getString(R.string.meeting_room_provider_zoom))) {
            imageResource = R.drawable.aa_meeting_room_zoom_icon;
        } else {
            imageResource = R.drawable.aa_meeting_room_other_icon;
        }
    }

    /**
     * True only when URL, room name and provider are all non-null and non-empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(roomUrl) && !TextUtils.isEmpty(roomName) && !TextUtils.isEmpty(providerName);
    }
}
