/*
 * Wraps a single UUID string used to name a sketch element. It is built through a Builder or
 * restored from a Parcel whose only content is that string. It renders nothing, so getSketchView
 * returns null.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchView;

public class SketchId implements Sketch {

    private final String mUUID;

    public static final class Builder {
        /**
         * This is null until setUUID is called. build passes the value on as is, and the field is
         * final once the SketchId exists.
         */
        private String mUUID;

        public Builder() {
        }

        public SketchId build() {
            return new SketchId(mUUID);
        }

        public Builder setUUID(String uuid) {
            mUUID = uuid;
            return this;
        }

    }

    public static final Parcelable.Creator<SketchId> CREATOR = new Parcelable.Creator<SketchId>() {
        public SketchId createFromParcel(Parcel source) {
            return new SketchId(source);
        }

        public SketchId[] newArray(int size) {
            return new SketchId[size];
        }
    };

    private SketchId(String uuid) {
        mUUID = uuid;
    }

    private SketchId(Parcel in) {
        mUUID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return null;
    }

    public String getUUID() {
        return mUUID;
    }

    @Override
    public String toString() {
        return "SketchSnippet: " +
               " [ mUUID = " + mUUID +
               " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string is the whole parcel, and the Parcel constructor reads it back with a single
        // readString.
        dest.writeString(mUUID);
    }

}
