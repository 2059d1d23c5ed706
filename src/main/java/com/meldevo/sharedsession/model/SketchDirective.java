package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchView;

/**
 * Base of every directive exchanged in a shared session. The base fields are written first in a
 * Parcel, led by the type code, so that CREATOR can hand the rest to the matching subclass.
 */
public abstract class SketchDirective implements Sketch {

    private long mId;
    private long mTimestamp;
    private SketchDirectiveType mType;
    private boolean mIsOutgoing;

    /**
     * Base of the subclass builders, which read mId and mIsOutgoing in their build().
     */
    public static abstract class Builder {
        protected long mId;
        protected boolean mIsOutgoing;
    }

    /**
     * Reads the type code that every directive writes first, then lets the subclass of that type
     * read the same Parcel from the start.
     */
    public static final Parcelable.Creator<SketchDirective> CREATOR = new Parcelable.Creator<SketchDirective>() {
        public SketchDirective createFromParcel(Parcel source) {
            int start = source.dataPosition();
            SketchDirectiveType type = SketchDirectiveType.valueOf(source.readInt());
            source.setDataPosition(start);
            if (type == null) {
                return null;
            }
            switch (type) {
                case ADD_MARKER:
                    return SketchDirectiveAddMarker.CREATOR.createFromParcel(source);
                case BG_COLOR:
                    return SketchDirectiveBackgroundColor.CREATOR.createFromParcel(source);
                case BG_IMAGE:
                    return SketchDirectiveBackgroundImage.CREATOR.createFromParcel(source);
                case BOUNDS:
                    return SketchDirectiveBounds.CREATOR.createFromParcel(source);
                case DRAW:
                    return SketchDirectiveDraw.CREATOR.createFromParcel(source);
                case REMOVE_MARKER:
                    return SketchDirectiveRemoveMarker.CREATOR.createFromParcel(source);
                case UNDO:
                    return SketchDirectiveUndo.CREATOR.createFromParcel(source);
                case USER:
                    return SketchDirectiveUser.CREATOR.createFromParcel(source);
                default:
                    return null;
            }
        }

        public SketchDirective[] newArray(int size) {
            return new SketchDirective[size];
        }
    };

    protected SketchDirective() {
    }

    protected SketchDirective(long id, long timestamp, SketchDirectiveType type, boolean isOutgoing) {
        mId = id;
        mTimestamp = timestamp;
        mType = type;
        mIsOutgoing = isOutgoing;
    }

    /**
     * Reads the base fields in the order writeToParcel writes them: type code, id, timestamp and
     * the outgoing flag as an int where 1 means true.
     */
    protected SketchDirective(Parcel in) {
        mType = SketchDirectiveType.valueOf(in.readInt());
        mId = in.readLong();
        mTimestamp = in.readLong();
        mIsOutgoing = in.readInt() == 1;
    }

    public long getId() {
        return mId;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public SketchDirectiveType getType() {
        return mType;
    }

    public boolean isOutgoing() {
        return mIsOutgoing;
    }

    public void setOutgoing(boolean isOutgoing) {
        mIsOutgoing = isOutgoing;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    protected abstract String getSimpleClassName();

    @Override
    public abstract SketchView getSketchView(Context context);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getSimpleClassName() + ": " +
               " [ mId = " + mId +
               ", mTimestamp = " + mTimestamp +
               ", mType = " + mType +
               ", mIsOutgoing = " + mIsOutgoing +
               " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType.code);
        dest.writeLong(mId);
        dest.writeLong(mTimestamp);
        dest.writeInt(mIsOutgoing ? 1 : 0);
    }
}
