/*
 * A Parcelable that carries one Bundle. writeToParcel writes the bundle, and CREATOR rebuilds an
 * instance through the protected constructor, which reads it back. The only constructor takes a
 * Parcel, so instances come from unparcelling or from subclasses.
 */
package com.peldenia.android.core.bo;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CustomViewState implements Parcelable {
    public static final Creator<CustomViewState> CREATOR = new Creator<CustomViewState>() {
        @Override
        public CustomViewState createFromParcel(final Parcel in) {
            return new CustomViewState(in);
        }

        @Override
        public CustomViewState[] newArray(final int size) {
            return new CustomViewState[size];
        }
    };
    private final Bundle bundle;

    protected CustomViewState(Parcel in) {
        this.bundle = in.readBundle();
    }

    @Override
    public int describeContents() {
        // Zero reports that the parcel content carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(this.bundle);
    }
}
