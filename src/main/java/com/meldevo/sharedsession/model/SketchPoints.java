/*
 * Holds an ordered array of double-precision points that the Builder collects one at a time and
 * fixes into an array when build runs. The array goes to and from a Parcel as a typed array of
 * PointDouble. The class renders nothing, so getSketchView returns null.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.utils.PointDouble;
import com.meldevo.sharedsession.view.SketchView;

import java.util.LinkedList;
import java.util.List;

public class SketchPoints implements Sketch, Parcelable {

    private static final String TAG = SketchPoints.class.getSimpleName();

    public static final class Builder {

        /**
         * A LinkedList lets points be appended cheaply, and its order is the order the points have
         * in the built array.
         */
        private final List<PointDouble> points = new LinkedList<>();

        public Builder() {
        }

        public Builder addPoint(double x, double y) {
            points.add(new PointDouble(x, y));
            return this;
        }

        public SketchPoints build() {
            SketchPoints sketchPoint = new SketchPoints();
            // toArray with an empty array returns a new array sized to the list, so later addPoint
            // calls do not reach the built object.
            sketchPoint.mPoints = points.toArray(new PointDouble[0]);

            return sketchPoint;
        }

        /**
         * Returns null when no point has been added yet, and otherwise the most recent one. For
         * example, after addPoint(1,2) and addPoint(3,4) it returns the point (3,4).
         */
        public PointDouble getLastPoints(){
            PointDouble pointDouble = null;
            if (points.size() > 0){
                pointDouble = points.get(points.size() - 1);
            }
            return pointDouble;
        }

        public int getPointsCount(){
            return points.size();
        }

    }

    public static final Parcelable.Creator<SketchPoints> CREATOR = new Parcelable.Creator<SketchPoints>() {
        public SketchPoints createFromParcel(Parcel source) {
            return new SketchPoints(source);
        }

        public SketchPoints[] newArray(int size) {
            return new SketchPoints[size];
        }
    };

    protected PointDouble[] mPoints;

    protected SketchPoints() {
    }

    protected SketchPoints(Parcel in) {
        mPoints = in.createTypedArray(PointDouble.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the internal array itself, so changes made to its elements show up in this object.
     */
    public PointDouble[] getPoints() {
        return mPoints;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return null;
    }

    @Override
    public String toString() {
        final int size = mPoints != null ? mPoints.length : 0;
        return "SketchPoints: " +
               " [ mPoints = " + size +
               " ]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(mPoints, 0);
    }

}
