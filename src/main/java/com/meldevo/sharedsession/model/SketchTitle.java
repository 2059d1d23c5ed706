/*
 * Wraps a single title string as a Sketch that can be parceled but has no view. The Builder passes
 * the title straight to the private constructor. writeToParcel writes only that string and CREATOR
 * reads it back, so the parceled form is just the title.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchView;

/**
 * A holder for a marker's title string with no visual form.
 */
public class SketchTitle implements Sketch {

    /**
     * Final, so it is set only by a constructor. The Parcel constructor gives back null if null
     * was written.
     */
    private final String mTitle;

    public static final class Builder {
        private String mTitle;

        public Builder() {
        }

        /**
         * The title is passed through unchecked, so it may be null.
         */
        public SketchTitle build() {
            return new SketchTitle(mTitle);
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

    }

    public static final Parcelable.Creator<SketchTitle> CREATOR = new Parcelable.Creator<SketchTitle>() {
        public SketchTitle createFromParcel(Parcel source) {
            return new SketchTitle(source);
        }

        public SketchTitle[] newArray(int size) {
            return new SketchTitle[size];
        }
    };

    private SketchTitle(String title) {
        mTitle = title;
    }

    private SketchTitle(Parcel in) {
        mTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always returns null.
     */
    @Override
    public SketchView getSketchView(Context context) {
        return null;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "SketchTitle: " +
               " [ mTitle = " + mTitle +
               " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the title is written. Unlike the directive classes there is no base part, so the
        // Parcel constructor reads this one string and nothing else.
        dest.writeString(mTitle);
    }

}
