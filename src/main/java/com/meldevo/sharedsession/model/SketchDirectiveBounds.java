/*
 * Models a shared-session directive that outlines a region with a list of latitude/longitude
 * points, a stroke color and a fill color, and it supplies its own view through getSketchView.
 * Instances come only from the Builder or from a Parcel. The Builder gathers points and colors and
 * takes the time when build runs. writeToParcel and the Parcel constructor carry the state after
 * the base fields in one fixed order. The directive type is always BOUNDS.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import com.meldevo.sharedsession.view.SketchDirectiveBoundsView;
import com.meldevo.sharedsession.view.SketchView;

public class SketchDirectiveBounds extends SketchDirective {

    private static final String TAG = SketchDirectiveBounds.class.getSimpleName();

    private SketchPoints mSketchPoint;
    private int          strokeColor;
    private int          fillColor;

    public static final class Builder extends SketchDirective.Builder {

        /**
         * Both defaults use the #AARRGGBB form that Color.parseColor accepts, so the first byte is
         * alpha: the stroke (66) is more opaque than the fill (11), which keeps the interior
         * see-through under the outline.
         */
        private int         strokeColor = Color.parseColor("#6600BCD4");
        private int         fillColor   = Color.parseColor("#1100BCD4");
        private final SketchPoints.Builder points      = new SketchPoints.Builder();

        public Builder() {}

        /**
         * Latitude becomes the point's x and longitude its y, and points keep the order they were
         * added in.
         */
        public Builder addPoint(double latitude, double longitude) {
            points.addPoint(latitude, longitude);
            return this;
        }

        /**
         * The timestamp is read from the clock when build runs, not when the Builder was created.
         * points.build copies the gathered points into a new array, so adding points afterwards
         * does not change this directive.
         */
        public SketchDirectiveBounds build() {
            return new SketchDirectiveBounds(
                    mId,
                    System.currentTimeMillis(),
                    mIsOutgoing,
                    points.build(),
                    strokeColor,
                    fillColor);
        }

        /**
         * Use to set the Bounds Fill Color.
         *
         * @param fillColor int default param: #1100BCD4
         *
         * @return Builder
         */
        public Builder setFillColor(@ColorInt int fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        /**
         * Use to set the Bounds Stroke Color.
         *
         * @param strokeColor int default param: #6600BCD4
         *
         * @return Builder
         */
        public Builder setStrokeColor(@ColorInt int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }
    }

    public static final Parcelable.Creator<SketchDirectiveBounds> CREATOR = new Parcelable.Creator<SketchDirectiveBounds>() {
        public SketchDirectiveBounds createFromParcel(Parcel source) {
            return new SketchDirectiveBounds(source);
        }

        public SketchDirectiveBounds[] newArray(int size) {
            return new SketchDirectiveBounds[size];
        }
    };

    private SketchDirectiveBounds(
            long id,
            long timestamp,
            boolean isOutgoing,
            SketchPoints sketchPoint,
            final int strokeColor,
            final int fillColor) {
        super(id, timestamp, SketchDirectiveType.BOUNDS, isOutgoing);
        mSketchPoint = sketchPoint;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }

    private SketchDirectiveBounds() {

    }

    /**
     * Reads must follow writeToParcel exactly: base fields through super, then points, then
     * stroke, then fill. Swapping the two color reads would silently exchange the colors, because
     * both are plain ints.
     */
    private SketchDirectiveBounds(final Parcel in) {
        super(in);
        mSketchPoint = in.readParcelable(SketchPoints.class.getClassLoader());
        strokeColor = in.readInt();
        fillColor = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected String getSimpleClassName() {
        return SketchDirectiveBounds.class.getSimpleName();
    }

    public SketchPoints getSketchPoints() {
        return mSketchPoint;
    }

    @Override
    public SketchView getSketchView(Context context) {
        // Each call creates a new view bound to this directive.
        return new SketchDirectiveBoundsView(context, this);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public String toString() {

        // Only the points summary appears in this text; the colors are left out.
        return "SketchDirectiveBounds: " +
               " [ mSketchPoint=" + mSketchPoint + " ]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(mSketchPoint, 0);
        dest.writeInt(strokeColor);
        dest.writeInt(fillColor);
    }

}
