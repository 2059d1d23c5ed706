/*
 * Wraps a title string as a parcelable sketch item. It is built through a Builder or restored from
 * a Parcel whose only content is that string. It has no view, so getSketchView returns null.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchView;

public class SketchSnippet implements Sketch {

    private final String mTitle;

    public static final class Builder {
        /**
         * This is null until setTitle is called, and build passes whatever it holds into the final
         * field.
         */
        private String mTitle;

        public Builder() {
        }

        public SketchSnippet build() {
            return new SketchSnippet(mTitle);
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

    }

    public static final Parcelable.Creator<SketchSnippet> CREATOR = new Parcelable.Creator<SketchSnippet>() {
        public SketchSnippet createFromParcel(Parcel source) {
            return new SketchSnippet(source);
        }

        public SketchSnippet[] newArray(int size) {
            return new SketchSnippet[size];
        }
    };

    private SketchSnippet(String title) {
        mTitle = title;
    }

    private SketchSnippet(Parcel in) {
        mTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return null;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "SketchSnippet: " +
               " [ mTitle = " + mTitle +
               " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This must stay the only value written, because the Parcel constructor reads back exactly
        // one string.
        dest.writeString(mTitle);
    }

}
