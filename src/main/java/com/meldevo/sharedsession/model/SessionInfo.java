package com.meldevo.sharedsession.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One shared session: its id, the remote party's URI, its type and its current state. The state
 * starts as NEW; the service sets it as the session goes on.
 */
public class SessionInfo implements Parcelable {

    public String sessionId;
    public String remoteUri;
    public SharedSessionType type;
    public SessionState state = SessionState.NEW;

    public static final Parcelable.Creator<SessionInfo> CREATOR = new Parcelable.Creator<SessionInfo>() {
        public SessionInfo createFromParcel(Parcel source) {
            return new SessionInfo(source);
        }

        public SessionInfo[] newArray(int size) {
            return new SessionInfo[size];
        }
    };

    public SessionInfo(String sessionId, String remoteUri, SharedSessionType type) {
        this.sessionId = sessionId;
        this.remoteUri = remoteUri;
        this.type = type;
    }

    /**
     * Type and state travel as their codes, -1 standing for null.
     */
    private SessionInfo(Parcel in) {
        sessionId = in.readString();
        remoteUri = in.readString();
        type = SharedSessionType.valueOf(in.readInt());
        state = SessionState.valueOf(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SessionInfo: " +
               " [ sessionId = " + sessionId +
               ", remoteUri = " + remoteUri +
               ", type = " + type +
               ", state = " + state +
               " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(remoteUri);
        dest.writeInt(type != null ? type.code : -1);
        dest.writeInt(state != null ? state.code : -1);
    }
}
