/*
 * Carries an encoded background image and its MIME type as a parcelable sketch directive, together
 * with a placement made of rX, rY and zoom. The Builder sets only the bytes and the MIME type and
 * stamps the creation time at build. The placement always starts at 0, 0 and 1 and is changed
 * afterwards through the public fields. Because writeToParcel also writes the placement, it
 * survives parceling even though the Builder cannot set it.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchDirectiveBackgroundImageView;
import com.meldevo.sharedsession.view.SketchView;

/**
 * A directive that sets an encoded image as the sketch background, drawn by
 * SketchDirectiveBackgroundImageView. rX, rY and zoom place the image on the board; the
 * background image touch listener changes them in place.
 */
public class SketchDirectiveBackgroundImage extends SketchDirective {

    private String mMimeType;
    /**
     * Stored from the Builder and returned by getImage without copying, so every holder of this
     * instance sees the same array.
     */
    private byte[] mImage;

    /**
     * Public and mutable so the placement can be changed in place, without building a new
     * directive. The defaults are 0, 0 and a zoom of 1.
     */
    public float rX = 0f;
    public float rY = 0f;
    public double zoom = 1;

    public static final class Builder extends SketchDirective.Builder {

        private String mMimeType;
        private byte[] mImage;

        public Builder() {
        }

        public SketchDirectiveBackgroundImage build() {
            // The timestamp is taken at build time. The placement fields are not part of the
            // Builder and keep their defaults.
            return new SketchDirectiveBackgroundImage(
                    mId,
                    System.currentTimeMillis(),
                    mIsOutgoing,
                    mMimeType,
                    mImage);
        }

        public Builder setImage(byte[] image) {
            mImage = image;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

    }

    public static final Parcelable.Creator<SketchDirectiveBackgroundImage> CREATOR = new Parcelable.Creator<SketchDirectiveBackgroundImage>() {
        public SketchDirectiveBackgroundImage createFromParcel(Parcel source) {
            return new SketchDirectiveBackgroundImage(source);
        }

        public SketchDirectiveBackgroundImage[] newArray(int size) {
            return new SketchDirectiveBackgroundImage[size];
        }
    };

    private SketchDirectiveBackgroundImage(
            long id,
            long timestamp,
            boolean isOutgoing,
            String mimeType,
            byte[] image) {
        // The type is always BG_IMAGE for this class.
        super(id, timestamp, SketchDirectiveType.BG_IMAGE, isOutgoing);
        mMimeType = mimeType;
        mImage = image;
    }

    /**
     * Reads in the order writeToParcel writes: mime type, image, then the placement.
     */
    private SketchDirectiveBackgroundImage(final Parcel in) {
        super(in);
        mMimeType = in.readString();
        // createByteArray pairs with writeByteArray, so a null image that was written comes back
        // as null.
        mImage = in.createByteArray();
        rX = in.readFloat();
        rY = in.readFloat();
        zoom = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte[] getImage() {
        return mImage;
    }

    public String getMimeType() {
        return mMimeType;
    }

    @Override
    protected String getSimpleClassName() {
        return SketchDirectiveBackgroundImage.class.getSimpleName();
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDirectiveBackgroundImageView(context, this);
    }

    @Override
    public String toString() {
        // The image bytes are left out; only their count is printed.
        return "SketchDirectiveBackgroundImage: " +
               " [ mMimeType = " + mMimeType +
               ", mImage = " + (mImage == null ? 0 : mImage.length) +
               ", rX = " + rX +
               ", rY = " + rY +
               ", zoom = " + zoom +
               " ]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base fields go first because the Parcel constructor calls super(in) before reading
        // anything of its own.
        super.writeToParcel(dest, flags);

        dest.writeString(mMimeType);
        dest.writeByteArray(mImage);
        dest.writeFloat(rX);
        dest.writeFloat(rY);
        dest.writeDouble(zoom);
    }

}
