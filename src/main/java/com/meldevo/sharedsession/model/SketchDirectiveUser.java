/*
 * Models a directive that places a user on the sketch at a latitude and longitude. It also carries
 * marker image resources for the local and remote user and the remote user's phone number, and its
 * type is always USER. The Builder gathers these values and takes the time when build runs, and
 * getSketchView creates a SketchDirectiveUserView for it. The Parcel form stores the values after
 * the base fields in its own order, which the Parcel constructor has to match.
 */
package com.meldevo.sharedsession.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.sharedsession.view.SketchDirectiveUserView;
import com.meldevo.sharedsession.view.SketchView;

public class SketchDirectiveUser extends SketchDirective {

    private double mLatitude;
    private double mLongitude;
    /**
     * -1 marks a marker resource that was never set. Both the Builder and this class start from
     * it, and the value passes through the parcel unchanged.
     */
    private int    mLocalUserMarkerResource = -1;
    private int    mRemoteUserMarkerResource = -1;
    private String mRemotePhoneNumber;

    public static final Parcelable.Creator<SketchDirectiveUser> CREATOR = new Parcelable.Creator<SketchDirectiveUser>() {
        public SketchDirectiveUser createFromParcel(final Parcel source) {
            return new SketchDirectiveUser(source);
        }

        public SketchDirectiveUser[] newArray(final int size) {
            return new SketchDirectiveUser[size];
        }
    };

    private SketchDirectiveUser(
            long id,
            long timestamp,
            boolean isOutgoing,
            double latitude,
            double longitude,
            int localUserMarkerResourceId,
            int remoteUserMarkerResourceId,
            String remotePhoneNumber) {
        super(id, timestamp, SketchDirectiveType.USER, isOutgoing);
        mLatitude = latitude;
        mLongitude = longitude;
        mLocalUserMarkerResource = localUserMarkerResourceId;
        mRemoteUserMarkerResource = remoteUserMarkerResourceId;
        mRemotePhoneNumber = remotePhoneNumber;
    }

    private SketchDirectiveUser() {

    }

    /**
     * The parcel order is latitude, longitude, phone number, local marker, remote marker, which
     * differs from the constructor's argument order. It must stay the same as in writeToParcel, or
     * values land in the wrong fields; the two doubles and the two ints in particular would swap
     * without any error.
     */
    private SketchDirectiveUser(final Parcel in) {
        super(in);
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mRemotePhoneNumber = in.readString();
        mLocalUserMarkerResource = in.readInt();
        mRemoteUserMarkerResource = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public int getLocalUserMarkerResource() {
        return mLocalUserMarkerResource;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Returns the remote user's phone number, or null if the Builder never set one.
     */
    public String getPhoneNumber(){
        return mRemotePhoneNumber;
    }

    public int getRemoteUserMarkerResource() {
        return mRemoteUserMarkerResource;
    }

    @Override
    protected String getSimpleClassName() {
        return SketchDirectiveUser.class.getSimpleName();
    }

    @Override
    public SketchView getSketchView(Context context) {
        return new SketchDirectiveUserView(context, this);
    }

    @Override
    public String toString() {
        // Only the position appears here; the phone number and marker resources are left out of
        // this text.
        return "SketchDirectiveUser: " +
               " [ mLatitude=" + mLatitude +
               ", mLongitude=" + mLongitude +
               " ]";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mRemotePhoneNumber);
        dest.writeInt(mLocalUserMarkerResource);
        dest.writeInt(mRemoteUserMarkerResource);
    }

    public static final class Builder extends SketchDirective.Builder {

        private double mLatitude;
        private double mLongitude;
        private int    mLocalUserMarkerResource = -1;
        private int    mRemoteUserMarkerResource = -1;
        private String mRemotePhoneNumber;

        public Builder() {

        }

        /**
         * Coordinates that were never set default to 0.0, and the timestamp is read from the clock
         * at this call.
         */
        public SketchDirectiveUser build() {
            return new SketchDirectiveUser(
                    mId,
                    System.currentTimeMillis(),
                    mIsOutgoing,
                    mLatitude,
                    mLongitude,
                    mLocalUserMarkerResource,
                    mRemoteUserMarkerResource,
                    mRemotePhoneNumber);
        }

        public Builder setLatitude(double latitude) {
            mLatitude = latitude;
            return this;
        }

        public Builder setLocalUserMarkerResource(int markerResourceId) {
            mLocalUserMarkerResource = markerResourceId;
            return this;
        }

        public Builder setLongitude(double longitude) {
            mLongitude = longitude;
            return this;
        }

        public Builder setRemotePhoneNumber(String phoneNumber) {
            mRemotePhoneNumber = phoneNumber;
            return this;
        }

        public Builder setRemoteUserMarkerResource(int markerResourceId) {
            mRemoteUserMarkerResource = markerResourceId;
            return this;
        }

    }

}
