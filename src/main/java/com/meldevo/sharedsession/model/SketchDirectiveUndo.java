/*
 * Models an undo directive that carries no data beyond what SketchDirective stores, with type
 * always UNDO. The Builder takes the time when build runs, and the Parcel form holds only the base
 * fields.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchView;

public class SketchDirectiveUndo extends SketchDirective {

    public static final class Builder extends SketchDirective.Builder {

        public Builder() {
        }

        public SketchDirectiveUndo build() {
            return new SketchDirectiveUndo(
                    mId,
                    System.currentTimeMillis(),
                    mIsOutgoing);
        }

    }

    public static final Parcelable.Creator<SketchDirectiveUndo> CREATOR = new Parcelable.Creator<SketchDirectiveUndo>() {
        public SketchDirectiveUndo createFromParcel(Parcel source) {
            return new SketchDirectiveUndo(source);
        }

        public SketchDirectiveUndo[] newArray(int size) {
            return new SketchDirectiveUndo[size];
        }
    };

    private SketchDirectiveUndo(
            long id,
            long timestamp,
            boolean isOutgoing) {
        super(id, timestamp, SketchDirectiveType.UNDO, isOutgoing);
    }

    private SketchDirectiveUndo() {

    }

    private SketchDirectiveUndo(final Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected String getSimpleClassName() {
        return SketchDirectiveUndo.class.getSimpleName();
    }

    @Override
    public SketchView getSketchView(Context context) {
        return null;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Nothing follows the base fields, which is why the Parcel constructor only calls super.
        super.writeToParcel(dest, flags);

    }

}
