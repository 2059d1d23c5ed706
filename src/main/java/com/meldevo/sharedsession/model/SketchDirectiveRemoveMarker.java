/*
 * Models a directive that asks for a marker to be removed, naming that marker by a SketchId; its
 * type is always REMOVE_MARKER. The Builder records the id and takes the time when build runs.
 * getSketchView returns a SketchDirectiveRemoveMarkerView. The SketchId is nested in the Parcel
 * after the base fields.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchDirectiveRemoveMarkerView;
import com.meldevo.sharedsession.view.SketchView;

public class SketchDirectiveRemoveMarker extends SketchDirective {

    public static final class Builder extends SketchDirective.Builder {
        /**
         * This stays null if setSketchId is never called, and build passes the null through
         * unchanged.
         */
        private SketchId mSketchId;

        public Builder() {
        }

        public SketchDirectiveRemoveMarker build() {
            return new SketchDirectiveRemoveMarker(
                    mId,
                    System.currentTimeMillis(),
                    mIsOutgoing,
                    mSketchId);
        }

        public Builder setSketchId(SketchId sketchId) {
            mSketchId = sketchId;
            return this;
        }

    }

    public static final Parcelable.Creator<SketchDirectiveRemoveMarker> CREATOR = new Parcelable.Creator<SketchDirectiveRemoveMarker>() {
        public SketchDirectiveRemoveMarker createFromParcel(Parcel source) {
            return new SketchDirectiveRemoveMarker(source);
        }

        public SketchDirectiveRemoveMarker[] newArray(int size) {
            return new SketchDirectiveRemoveMarker[size];
        }
    };

    /**
     * Identifies the marker this directive targets. It is the only field this class adds to the
     * parcel.
     */
    private SketchId mSketchId;

    private SketchDirectiveRemoveMarker(
            long id,
            long timestamp,
            boolean isOutgoing,
            SketchId sketchId) {
        super(id, timestamp, SketchDirectiveType.REMOVE_MARKER, isOutgoing);
        mSketchId = sketchId;
    }

    private SketchDirectiveRemoveMarker() {

    }

    private SketchDirectiveRemoveMarker(final Parcel in) {
        super(in);
        // This must mirror writeToParcel: base fields first, then the id. The id is read with
        // SketchId's class loader so that its creator can be found.
        mSketchId = in.readParcelable(SketchId.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected String getSimpleClassName() {
        return SketchDirectiveRemoveMarker.class.getSimpleName();
    }

    public SketchId getSketchId() {
        return mSketchId;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDirectiveRemoveMarkerView(context, this);
    }

    @Override
    public String toString() {
        return "SketchDirectiveRemoveMarker: " +
               " [ mSketchId = " + mSketchId +
               " ]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(mSketchId, 0);
    }

}
