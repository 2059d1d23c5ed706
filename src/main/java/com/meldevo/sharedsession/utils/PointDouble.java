/*
 * An immutable pair of doubles that can be passed in a Parcel. writeToParcel writes x and then y,
 * and the private Parcel constructor reads them in that same order through CREATOR. Swapping the
 * order on either side would swap the coordinates.
 */
package com.meldevo.sharedsession.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point with double coordinates. On a map x holds the latitude and y the longitude; on a sketch
 * board they are the board coordinates, relative or absolute.
 */
public class PointDouble implements Parcelable {

    /**
     * Both fields are final and set only in constructors, so a point never changes after it is
     * created.
     */
    private final double mX;
    private final double mY;

    public static final Parcelable.Creator<PointDouble> CREATOR = new Parcelable.Creator<PointDouble>() {
        public PointDouble createFromParcel(Parcel source) {
            return new PointDouble(source);
        }

        public PointDouble[] newArray(int size) {
            return new PointDouble[size];
        }
    };

    public PointDouble(double x, double y) {
        mX = x;
        mY = y;
    }

    private PointDouble(Parcel in) {
        mX = in.readDouble();
        mY = in.readDouble();
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PointDouble: " +
               " [ mX = " + mX +
               ", mY = " + mY +
               " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mX);
        dest.writeDouble(mY);
    }
}
