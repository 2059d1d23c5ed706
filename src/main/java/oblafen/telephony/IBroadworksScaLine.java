/*
 * Describes one shared call appearance line by its index, uri, client id, appearance state,
 * session id and network display name, and moves it across a Parcel in a fixed field order that
 * writeToParcel and CREATOR must both keep. clone gives a field-by-field copy. compareTo works as
 * an equality test that returns 0 for matching lines and -1 otherwise, and it logs both sides at
 * debug level on each call.
 */
package oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import oblafen.Uri;

public class IBroadworksScaLine implements Parcelable, Comparable<IBroadworksScaLine>, Cloneable {
    private static String TAG = "IBroadworksScaLine";

    /**
     * Codes held in appearanceState; APPEARANCE_NOT_SET is 0, which is also the value the int
     * field holds on a freshly constructed instance until something sets it.
     */
    public static final int APPEARANCE_NOT_SET = 0;
    public static final int APPEARANCE_IDLE = 1;
    public static final int APPEARANCE_SEIZED = 2;
    public static final int APPEARANCE_ALERTING = 3;
    public static final int APPEARANCE_PROGRESSING = 4;
    public static final int APPEARANCE_ACTIVE = 5;
    public static final int APPEARANCE_HELD = 6;
    public static final int APPEARANCE_HELD_PRIVATE = 7;
    public static final int APPEARANCE_BRIDGE_ACTIVE = 8;
    public static final int APPEARANCE_BRIDGE_HELD = 9;

    public int lineIndex;
    public String uri;
    public String oblafenClientId;
    public int appearanceState;
    public String sessionId;
    public String networkDisplayName;

    public static final Creator<IBroadworksScaLine> CREATOR = new Creator<IBroadworksScaLine>() {
        @Override
        public IBroadworksScaLine createFromParcel(Parcel in) {
            // Read order must match writeToParcel field by field: lineIndex, uri, oblafenClientId,
            // appearanceState, sessionId, networkDisplayName.
            IBroadworksScaLine broadworksScaLine = new IBroadworksScaLine();
            broadworksScaLine.lineIndex = in.readInt();
            broadworksScaLine.uri = in.readString();
            broadworksScaLine.oblafenClientId = in.readString();
            broadworksScaLine.appearanceState = in.readInt();
            broadworksScaLine.sessionId = in.readString();
            broadworksScaLine.networkDisplayName = in.readString();
            return broadworksScaLine;
        }

        @Override
        public IBroadworksScaLine[] newArray(int size) {
            return new IBroadworksScaLine[size];
        }
    };

    @Override
    public IBroadworksScaLine clone() {
        // Copies each field into a fresh instance instead of calling super.clone(), so no
        // CloneNotSupportedException can arise; strings are shared, but since String is immutable,
        // reassigning a field on the copy leaves the original unchanged.
        IBroadworksScaLine broadworksScaLine = new IBroadworksScaLine();
        broadworksScaLine.lineIndex = this.lineIndex;
        broadworksScaLine.uri = this.uri;
        broadworksScaLine.oblafenClientId = this.oblafenClientId;
        broadworksScaLine.appearanceState = this.appearanceState;
        broadworksScaLine.sessionId = this.sessionId;
        broadworksScaLine.networkDisplayName = this.networkDisplayName;
        return broadworksScaLine;
    }

    @Override
    public int compareTo(IBroadworksScaLine o) {
        // Compares the usernames parsed by Uri rather than the full uri strings, so two uris that
        // yield the same username count as the same line even if the rest of the uri differs.
        final Uri uri1 = new Uri(uri);
        String username1 = uri1.getUsername();

        final Uri uri2 = new Uri(o.uri);
        String username2 = uri2.getUsername();
        Log.d(TAG, ": compareTo: lineIndex=" + this.lineIndex + " username=" + username1 + " appearanceState=" + this.appearanceState + " sessionId=" + this.sessionId + " networkDisplayName=" + this.networkDisplayName);
        Log.d(TAG, ": compareTo: o.lineIndex=" + o.lineIndex + " o.username=" + username2 + " o.appearanceState=" + o.appearanceState + " o.sessionId=" + o.sessionId + " o.networkDisplayName=" + o.networkDisplayName);

        // Equal only when lineIndex, appearanceState, username, sessionId and networkDisplayName
        // all match, with null and empty strings counted as the same; oblafenClientId plays no part.
        if (this.lineIndex == o.lineIndex
                && this.appearanceState == o.appearanceState
                && ((TextUtils.isEmpty(username1) && TextUtils.isEmpty(username2))
                || (!TextUtils.isEmpty(username1) && username1.equals(username2)))
                && (TextUtils.isEmpty(this.sessionId) && TextUtils.isEmpty(o.sessionId)
                || !TextUtils.isEmpty(this.sessionId) && this.sessionId.equals(o.sessionId))
                && (TextUtils.isEmpty(this.networkDisplayName) && TextUtils.isEmpty(o.networkDisplayName)
                || !TextUtils.isEmpty(this.networkDisplayName) && this.networkDisplayName.equals(o.networkDisplayName))) {
            Log.d(TAG, ": compareTo: SAME");
            return 0;
        } else {
            Log.d(TAG, ": compareTo: DIFFERENT");
            // Any mismatch gives -1 and never a positive value, so the result only says same or
            // different; for example, lineIndex 1 against lineIndex 2 gives -1 whichever side is
            // the receiver.
            return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must stay paired with the matching read in createFromParcel; swapping two
        // string writes would swap their values on the receiving side, and swapping an int with a
        // string would misalign every field after it.
        dest.writeInt(lineIndex);
        dest.writeString(uri);
        dest.writeString(oblafenClientId);
        dest.writeInt(appearanceState);
        dest.writeString(sessionId);
        dest.writeString(networkDisplayName);
    }
}
