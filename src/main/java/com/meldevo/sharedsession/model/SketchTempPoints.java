/*
 * Marks a set of points as temporary by its type alone. It keeps the inherited point array and
 * parcel format, and its own Builder fills the array the same way but creates a SketchTempPoints.
 * Because writeParcelable records the concrete class, a parcel written from this type is read back
 * through this class's CREATOR.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.utils.PointDouble;
import com.meldevo.sharedsession.view.SketchView;

import java.util.LinkedList;
import java.util.List;

public class SketchTempPoints extends SketchPoints {

    /**
     * This Builder does not extend SketchPoints.Builder, so its build returns a SketchTempPoints.
     * The two builders keep separate point lists.
     */
    public static final class Builder {

        private final List<PointDouble> points = new LinkedList<>();

        public Builder() {}

        public SketchTempPoints.Builder addPoint(double x, double y) {
            points.add(new PointDouble(x, y));
            return this;
        }

        public SketchTempPoints build() {
            SketchTempPoints sketchPoint = new SketchTempPoints();
            sketchPoint.mPoints = points.toArray(new PointDouble[0]);

            return sketchPoint;
        }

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

    public static final Parcelable.Creator<SketchTempPoints> CREATOR = new Parcelable.Creator<SketchTempPoints>() {
        public SketchTempPoints createFromParcel(Parcel source) {
            return new SketchTempPoints(source);
        }

        public SketchTempPoints[] newArray(int size) {
            return new SketchTempPoints[size];
        }
    };

    private SketchTempPoints() {
    }

    /**
     * Delegates to the parent, which reads the typed point array. No extra fields exist here, and
     * writeToParcel is inherited unchanged.
     */
    private SketchTempPoints(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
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
}
