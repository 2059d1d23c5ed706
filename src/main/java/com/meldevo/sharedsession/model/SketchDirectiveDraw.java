/*
 * Models a freehand stroke directive made of a width, a color, an erase flag, a temporary flag and
 * the stroke's points, with type always DRAW. The Builder collects these values and takes the time
 * when build runs. The directive then supplies a SketchDirectiveDrawView for itself. It can be
 * written to a Parcel after the base fields and read back in that same order.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchDirectiveDrawView;
import com.meldevo.sharedsession.view.SketchView;

public class SketchDirectiveDraw extends SketchDirective {

    private float mWidth = 0f;
    private int mColor;
    private boolean mIsErase;
    private SketchPoints mSketchPoints = null;
    private boolean mIsTemp;

    public static final class Builder extends SketchDirective.Builder {

        /**
         * These are the defaults when a setter is skipped: width 0, color 0 (a fully transparent
         * ARGB int), erase and temp false, and points null.
         */
        private float mWidth = 0f;
        private int mColor;
        private boolean mIsErase;
        private SketchPoints mSketchPoint = null;
        private boolean mIsTemp;

        public Builder() {
        }

        public SketchDirectiveDraw build() {
            return new SketchDirectiveDraw(
                    mId,
                    System.currentTimeMillis(),
                    mIsOutgoing,
                    mWidth,
                    mColor,
                    mIsErase,
                    mSketchPoint,
                    mIsTemp);
        }

        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

        public Builder setErase(boolean isErase) {
            mIsErase = isErase;
            return this;
        }

        /**
         * The points object is kept as given, not copied. A SketchTempPoints may be passed because
         * it extends SketchPoints.
         */
        public Builder setSketchPoint(SketchPoints sketchPoint) {
            mSketchPoint = sketchPoint;
            return this;
        }

        public Builder setTemp(boolean isTemp){
            mIsTemp = isTemp;
            return this;
        }

        public Builder setWidth(float width) {
            mWidth = width;
            return this;
        }

    }

    public static final Parcelable.Creator<SketchDirectiveDraw> CREATOR = new Parcelable.Creator<SketchDirectiveDraw>() {
        public SketchDirectiveDraw createFromParcel(Parcel source) {
            return new SketchDirectiveDraw(source);
        }

        public SketchDirectiveDraw[] newArray(int size) {
            return new SketchDirectiveDraw[size];
        }
    };

    private SketchDirectiveDraw(
            long id,
            long timestamp,
            boolean isOutgoing,
            float width,
            int color,
            boolean isErase,
            SketchPoints sketchPoints,
            boolean isTemp) {
        super(id, timestamp, SketchDirectiveType.DRAW, isOutgoing);
        mWidth = width;
        mColor = color;
        mIsErase = isErase;
        mSketchPoints = sketchPoints;
        mIsTemp = isTemp;
    }

    private SketchDirectiveDraw() {

    }

    /**
     * The erase flag travels as an int, 1 for true and 0 for false, and any value other than 1
     * reads back as false. The read order must match writeToParcel: base fields, width, color,
     * erase, points.
     */
    private SketchDirectiveDraw(final Parcel in) {
        super(in);
        mWidth = in.readFloat();
        mColor = in.readInt();
        mIsErase = in.readInt() == 1;
        // readParcelable finds the creator from the class name written with the object, so a
        // SketchTempPoints comes back as a SketchTempPoints. A null points field reads back as
        // null.
        mSketchPoints = in.readParcelable(SketchPoints.class.getClassLoader());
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
        return SketchDirectiveDraw.class.getSimpleName();
    }

    public SketchPoints getSketchPoints() {
        return mSketchPoints;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDirectiveDrawView(context, this);
    }

    public float getWidth() {
        return mWidth;
    }

    public boolean isErase() {
        return mIsErase;
    }

    public boolean isTemp() {
        return mIsTemp;
    }

    @Override
    public String toString() {
        // The temp flag does not appear in this text.
        return "SketchDirectiveDraw: " +
               " [ mWidth = " + mWidth +
               ", mColor = " + mColor +
               ", mIsErase = " + mIsErase +
               ", mSketchPoints = " + mSketchPoints +
               " ]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeFloat(mWidth);
        dest.writeInt(mColor);
        dest.writeInt(mIsErase ? 1 : 0);
        dest.writeParcelable(mSketchPoints, 0);
    }

}
