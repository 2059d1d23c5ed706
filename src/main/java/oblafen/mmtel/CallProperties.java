/*
 * Holds a snapshot of one call (session id, call state, and audio and video direction) that
 * Android can pass between processes as a Parcel. Enums travel as their integer codes and are
 * turned back into constants on read.
 */
package oblafen.mmtel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**@hide*/
public class CallProperties implements Parcelable {
    /**
     * A new instance starts with no session id, STATE_NONE, and no audio or video media.
     */
    public String sessionId = null;
    public CallState callState = CallState.STATE_NONE;
    public CallMediaType audioMediaType = CallMediaType.MEDIA_NONE;
    public CallMediaType videoMediaType = CallMediaType.MEDIA_NONE;

    public static final Parcelable.Creator<CallProperties> CREATOR
            = new Parcelable.Creator<CallProperties>() {
        public CallProperties createFromParcel(Parcel in) {
            return new CallProperties(in);
        }

        public CallProperties[] newArray(int size) {
            return new CallProperties[size];
        }
    };


    public CallProperties() {

    }

    /**
     * Fields must be read in the same order writeToParcel writes them: session id, state, audio,
     * then video.
     */
    protected CallProperties(Parcel in) {
        this.sessionId = in.readString();
        // If the int has no matching code, valueOf gives null and the field is left null.
        this.callState = CallState.valueOf(in.readInt());
        this.audioMediaType = CallMediaType.valueOf(in.readInt());
        this.videoMediaType = CallMediaType.valueOf(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @NonNull
    public String toString() {
        return "[" + "callState=" + callState + " audioMediaType=" + audioMediaType + " videoMediaType=" + videoMediaType + " : sessionId=" + sessionId + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sessionId);
        // Only the code is written, so the receiver needs the same code table to rebuild the
        // constant.
        dest.writeInt(this.callState.code);
        dest.writeInt(this.audioMediaType.code);
        dest.writeInt(this.videoMediaType.code);
    }

}
