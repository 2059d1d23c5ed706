/*
 * Mutable holder for one dialog from a dialog-info notification. Its public fields carry replaces
 * and referred-by header data, the state element, media attributes, local and remote party
 * details, and dialog identifiers. The int fields stateDialogState, stateLastEvent and direction
 * take values from the DIALOG_STATE_, EVENT_ and DIRECTION_ constant groups. Instances cross
 * process boundaries as a Parcelable, where writeToParcel and CREATOR must handle the fields in
 * the same order with the same types, because a Parcel stores no field names. toString renders the
 * fields for logging.
 */
package oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The DialogInfo class represents information about a Dialog coming from a Dialog Info BLF event
 * received in a notify message.
 */
public class DialogInfo implements Parcelable, Serializable
{
    /**
     * Codes for stateDialogState; 0 means invalid or unset, and it matches that field's
     * initializer.
     */
    public static final int DIALOG_STATE_INVALID = 0;
    public static final int DIALOG_STATE_TRYING = 1;
    public static final int DIALOG_STATE_PROCEEDING = 2;
    public static final int DIALOG_STATE_EARLY = 3;
    public static final int DIALOG_STATE_TERMINATED = 4;
    public static final int DIALOG_STATE_CONFIRMED = 5;

    /**
     * Codes for stateLastEvent, which starts at EVENT_NOT_SET (0).
     */
    public static final int EVENT_NOT_SET = 0;
    public static final int EVENT_CANCELLED = 1;
    public static final int EVENT_REJECTED = 2;
    public static final int EVENT_REPLACED = 3;
    public static final int EVENT_LOCAL_BYE = 4;
    public static final int EVENT_REMOTE_BYE = 5;
    public static final int EVENT_ERROR = 6;
    public static final int EVENT_TIMEOUT = 7;

    /**
     * Codes for direction, which starts at DIRECTION_NOT_SET (0).
     */
    public static final int DIRECTION_NOT_SET = 0;
    public static final int DIRECTION_INITIATOR = 1;
    public static final int DIRECTION_RECIPIENT = 2;

    /* For Broadworks - replaces attribute in Header */
    public String replacesCallId;
    public String replacesLocalTag;
    public String replacesRemoteTag;
    /* For Broadworks - referred-by attribute in Header */
    public String referredBy;

    /* From State tag */
    public int stateLastEvent = 0;
    /**
     * -1 means no status code was set, since SIP status codes are three-digit values from 100 up.
     */
    public int stateSipStatusCode = -1;
    public int stateDialogState = 0;

    /* From Media attributes */
    public String exclusive;
    public int audioDirection;
    public int videoDirection;
    public int portZero;
    public int canPull;

    public String localIdentity;
    public String localTargetUri;
    public String localSessionDescription;
    public int localCSeq;

    public String remoteIdentity;
    public String remoteTargetUri;
    public String remoteSessionDescription;
    public int remoteCSeq;

    /* From DialogInfo element */
    public String id;
    public String callId;
    public String localTag;
    public String remoteTag;
    public int duration;
    public int direction = DIRECTION_NOT_SET;

    /**
     * A new instance has null strings, stateSipStatusCode -1 and every other int 0, including
     * duration.
     */
    public DialogInfo()
    {
        this.duration = 0;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString()
    {
        // 150 is only the starting capacity; the builder grows when the field text is longer.
        StringBuilder sb = new StringBuilder(150);

        sb.append("DialogInfo: replacesCallId=");
        sb.append(this.replacesCallId);
        sb.append(", replacesLocalTag=");
        sb.append(this.replacesLocalTag);
        sb.append(", replacesRemoteTag=");
        sb.append(this.replacesRemoteTag);

        sb.append(", referredBy=");
        sb.append(this.referredBy);

        sb.append(", exclusive=");
        sb.append(this.exclusive);
        sb.append(", audioDirection=");
        sb.append(this.audioDirection);
        sb.append(", videoDirection=");
        sb.append(this.videoDirection);
        sb.append(", portZero=");
        sb.append(this.portZero);
        sb.append(", canPull=");
        sb.append(this.canPull);

        sb.append(", localIdentity=");
        sb.append(this.localIdentity);
        sb.append(", localTargetUri=");
        sb.append(this.localTargetUri);
        sb.append(", localSessionDescription=");
        sb.append(this.localSessionDescription);
        sb.append(", remoteIdentity=");
        sb.append(this.remoteIdentity);
        sb.append(", remoteTargetUri=");
        sb.append(this.remoteTargetUri);
        sb.append(", remoteSessionDescription=");
        sb.append(this.remoteSessionDescription);
        sb.append(", remoteCSeq=");
        sb.append(this.remoteCSeq);

        sb.append(", id=");
        sb.append(this.id);
        sb.append(", callId=");
        sb.append(this.callId);
        sb.append(", localTag=");
        sb.append(this.localTag);
        sb.append(", remoteTag=");
        sb.append(this.remoteTag);

        sb.append(", stateLastEvent=");
        sb.append(this.stateLastEvent);
        sb.append(", stateSipStatusCode=");
        sb.append(this.stateSipStatusCode);
        sb.append(", stateDialogState=");
        sb.append(this.stateDialogState);
        sb.append(", localCSeq=");
        sb.append(this.localCSeq);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", remoteCSeq=");
        sb.append(this.remoteCSeq);

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is fixed: fourteen strings, six ints, exclusive as a string, then five
        // ints ending with direction, 26 values in all, and createFromParcel reads the same
        // sequence.
        dest.writeString(this.replacesCallId);
        dest.writeString(this.replacesLocalTag);
        dest.writeString(this.replacesRemoteTag);
        dest.writeString(this.referredBy);
        dest.writeString(this.localIdentity);
        dest.writeString(this.localTargetUri);
        dest.writeString(this.localSessionDescription);
        dest.writeString(this.remoteIdentity);
        dest.writeString(this.remoteTargetUri);
        dest.writeString(this.remoteSessionDescription);
        dest.writeString(this.id);
        dest.writeString(this.callId);
        dest.writeString(this.localTag);
        dest.writeString(this.remoteTag);
        dest.writeInt(this.stateLastEvent);
        dest.writeInt(this.stateSipStatusCode);
        dest.writeInt(this.stateDialogState);
        dest.writeInt(this.localCSeq);
        dest.writeInt(this.duration);
        dest.writeInt(this.remoteCSeq);
        dest.writeString(this.exclusive);
        dest.writeInt(this.audioDirection);
        dest.writeInt(this.videoDirection);
        dest.writeInt(this.portZero);
        // `direction` is written last, after canPull.
        dest.writeInt(this.canPull);
        dest.writeInt(this.direction);
    }

    /**
     * Parcelable needs a public static field named CREATOR, which the platform looks up when it
     * unparcels this class.
     */
    public static final Creator<DialogInfo> CREATOR = new Creator<DialogInfo>() {

        @Override
        public DialogInfo createFromParcel(Parcel source)
        {
            // Starts from the default constructor; every field is then overwritten by the reads
            // below.
            DialogInfo dialogInfo = new DialogInfo();
            // Each read must match the write at the same position. A field added to one side only,
            // or at a different place, shifts every later value into the wrong field.
            dialogInfo.replacesCallId = source.readString();
            dialogInfo.replacesLocalTag = source.readString();
            dialogInfo.replacesRemoteTag = source.readString();
            dialogInfo.referredBy = source.readString();
            dialogInfo.localIdentity = source.readString();
            dialogInfo.localTargetUri = source.readString();
            dialogInfo.localSessionDescription = source.readString();
            dialogInfo.remoteIdentity = source.readString();
            dialogInfo.remoteTargetUri = source.readString();
            dialogInfo.remoteSessionDescription = source.readString();
            dialogInfo.id = source.readString();
            dialogInfo.callId = source.readString();
            dialogInfo.localTag = source.readString();
            dialogInfo.remoteTag = source.readString();
            dialogInfo.stateLastEvent = source.readInt();
            dialogInfo.stateSipStatusCode = source.readInt();
            dialogInfo.stateDialogState = source.readInt();
            dialogInfo.localCSeq = source.readInt();
            dialogInfo.duration = source.readInt();
            dialogInfo.remoteCSeq = source.readInt();
            // exclusive is read between the int block and the media ints, where writeToParcel puts
            // it.
            dialogInfo.exclusive = source.readString();
            dialogInfo.audioDirection = source.readInt();
            dialogInfo.videoDirection = source.readInt();
            dialogInfo.portZero = source.readInt();
            dialogInfo.canPull = source.readInt();
            // direction comes last, after canPull, as in writeToParcel.
            dialogInfo.direction = source.readInt();

            return dialogInfo;
        }

        @Override
        public DialogInfo[] newArray(int size)
        {
            // Returns an array of nulls of the requested size, for Parcel array reads.
            return new DialogInfo[size];
        }
    };

}
