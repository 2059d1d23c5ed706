package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchDirectiveAddMarkerView;
import com.meldevo.sharedsession.view.SketchView;

/**
 * A directive that puts a marker on the map at its first point, with a title and a snippet. Its
 * SketchId names the marker for a later remove-marker directive. It is drawn by
 * SketchDirectiveAddMarkerView.
 */
public class SketchDirectiveAddMarker extends SketchDirective {

    private SketchId mSketchId;
    private SketchTitle mSketchTitle;
    private SketchSnippet mSketchSnippet;
    private SketchPoints mSketchPoint;
    /**
     * -1 means no marker resource was set, and the view falls back to a default pin.
     */
    private int mLocalAddMarkerResource = -1;
    private int mRemoteAddMarkerResource = -1;

    public static final class Builder extends SketchDirective.Builder {
        private SketchId mSketchId;
        private SketchTitle mSketchTitle;
        private SketchSnippet mSketchSnippet;
        private SketchPoints mSketchPoint;

        public Builder() {
        }

        public SketchDirectiveAddMarker build() {
            return new SketchDirectiveAddMarker(
                    mId,
                    System.currentTimeMillis(),
                    mIsOutgoing,
                    mSketchId,
                    mSketchTitle,
                    mSketchSnippet,
                    mSketchPoint);
        }

        public Builder setSketchId(SketchId sketchId) {
            mSketchId = sketchId;
            return this;
        }

        public Builder setSketchPoint(SketchPoints sketchPoint) {
            mSketchPoint = sketchPoint;
            return this;
        }

        public Builder setSnippet(SketchSnippet sketchSnippet) {
            mSketchSnippet = sketchSnippet;
            return this;
        }

        public Builder setTitle(SketchTitle sketchTitle) {
            mSketchTitle = sketchTitle;
            return this;
        }

    }

    public static final Parcelable.Creator<SketchDirectiveAddMarker> CREATOR = new Parcelable.Creator<SketchDirectiveAddMarker>() {
        public SketchDirectiveAddMarker createFromParcel(Parcel source) {
            return new SketchDirectiveAddMarker(source);
        }

        public SketchDirectiveAddMarker[] newArray(int size) {
            return new SketchDirectiveAddMarker[size];
        }
    };

    private SketchDirectiveAddMarker(
            long id,
            long timestamp,
            boolean isOutgoing,
            SketchId sketchId,
            SketchTitle sketchTitle,
            SketchSnippet sketchSnippet,
            SketchPoints sketchPoint) {
        super(id, timestamp, SketchDirectiveType.ADD_MARKER, isOutgoing);
        mSketchId = sketchId;
        mSketchTitle = sketchTitle;
        mSketchSnippet = sketchSnippet;
        mSketchPoint = sketchPoint;
    }

    /**
     * Reads in the order writeToParcel writes: id, title, snippet, points, then the two marker
     * resources.
     */
    private SketchDirectiveAddMarker(final Parcel in) {
        super(in);
        mSketchId = in.readParcelable(SketchId.class.getClassLoader());
        mSketchTitle = in.readParcelable(SketchTitle.class.getClassLoader());
        mSketchSnippet = in.readParcelable(SketchSnippet.class.getClassLoader());
        mSketchPoint = in.readParcelable(SketchPoints.class.getClassLoader());
        mLocalAddMarkerResource = in.readInt();
        mRemoteAddMarkerResource = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLocalAddMarkerResource() {
        return mLocalAddMarkerResource;
    }

    public int getRemoteAddMarkerResource() {
        return mRemoteAddMarkerResource;
    }

    @Override
    protected String getSimpleClassName() {
        return SketchDirectiveAddMarker.class.getSimpleName();
    }

    public SketchId getSketchId() {
        return mSketchId;
    }

    public SketchPoints getSketchPoint() {
        return mSketchPoint;
    }

    public SketchSnippet getSketchSnippet() {
        return mSketchSnippet;
    }

    public SketchTitle getSketchTitle() {
        return mSketchTitle;
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDirectiveAddMarkerView(context, this);
    }

    public void setSketchId(SketchId sketchId) {
        mSketchId = sketchId;
    }

    @Override
    public String toString() {
        return "SketchDirectiveAddMarker: " +
               " [ mSketchId = " + mSketchId +
               ", mSketchTitle = " + mSketchTitle +
               ", mSketchSnippet = " + mSketchSnippet +
               ", mSketchPoint = " + mSketchPoint +
               " ]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(mSketchId, 0);
        dest.writeParcelable(mSketchTitle, 0);
        dest.writeParcelable(mSketchSnippet, 0);
        dest.writeParcelable(mSketchPoint, 0);
        dest.writeInt(mLocalAddMarkerResource);
        dest.writeInt(mRemoteAddMarkerResource);
    }

}
