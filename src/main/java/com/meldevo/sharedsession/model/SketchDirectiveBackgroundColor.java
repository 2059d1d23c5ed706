/*
 * Holds one background colour as a sketch directive that can be sent through a Parcel and turned
 * into a view. The Builder supplies the id and outgoing flag it inherits, plus the colour, and
 * stamps the creation time when build runs. CREATOR rebuilds an instance by letting the base class
 * read its fields first and then reading the colour, the same order writeToParcel writes them.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchDirectiveBackgroundColorView;
import com.meldevo.sharedsession.view.SketchView;

/**
 * A directive that fills the sketch background with one ARGB colour, drawn by
 * SketchDirectiveBackgroundColorView.
 */
public class SketchDirectiveBackgroundColor extends SketchDirective {

    /**
     * Packed ARGB int. A Builder that never calls setColor leaves it at Java's default of 0.
     */
    private int mColor;

    public static final class Builder extends SketchDirective.Builder {

        private int mColor;

        public Builder() {
        }

        public SketchDirectiveBackgroundColor build() {
            // The timestamp is taken here, when build runs, not when the Builder was made. mId and
            // mIsOutgoing are fields inherited from the base builder.
            return new SketchDirectiveBackgroundColor(
                    mId,
                    System.currentTimeMillis(),
                    mIsOutgoing,
                    mColor);
        }

        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

    }

    public static final Parcelable.Creator<SketchDirectiveBackgroundColor> CREATOR = new Parcelable.Creator<SketchDirectiveBackgroundColor>() {
        public SketchDirectiveBackgroundColor createFromParcel(Parcel source) {
            return new SketchDirectiveBackgroundColor(source);
        }

        public SketchDirectiveBackgroundColor[] newArray(int size) {
            return new SketchDirectiveBackgroundColor[size];
        }
    };

    private SketchDirectiveBackgroundColor(
            long id,
            long timestamp,
            boolean isOutgoing,
            int color) {
        // The type is always BG_COLOR for this class. The id, timestamp and outgoing flag go to
        // the base constructor unchanged.
        super(id, timestamp, SketchDirectiveType.BG_COLOR, isOutgoing);
        mColor = color;
    }

    private SketchDirectiveBackgroundColor(final Parcel in) {
        // The base part must be read first because writeToParcel writes it before the colour.
        // Changing either order would make the colour read from the wrong bytes.
        super(in);
        mColor = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected String getSimpleClassName() {
        return SketchDirectiveBackgroundColor.class.getSimpleName();
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDirectiveBackgroundColorView(context, this);
    }

    @Override
    public String toString() {
        return "SketchDirectiveBackgroundColor: " +
               " [ mColor = " + mColor +
               " ]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The colour goes after the base fields, which is where the Parcel constructor expects it.
        super.writeToParcel(dest, flags);

        dest.writeInt(mColor);
    }

}
