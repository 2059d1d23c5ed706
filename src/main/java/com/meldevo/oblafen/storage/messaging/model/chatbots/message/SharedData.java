/*
 * Wraps a single nested object with device details so it can travel through Android Parcels.
 * writeToParcel writes only that object, and the Parcel constructor reached through CREATOR reads
 * it back with its own class loader; equals, hashCode and toString depend on it alone.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class SharedData implements Parcelable {

    public DeviceSpecifics deviceSpecifics;

    public SharedData() {}

    /**
     * A null written by writeParcelable reads back as null, so deviceSpecifics may be null after
     * unparceling.
     */
    protected SharedData(Parcel in) {
        deviceSpecifics = in.readParcelable(DeviceSpecifics.class.getClassLoader());
    }

    public static final Creator<SharedData> CREATOR = new Creator<SharedData>() {
        @Override
        public SharedData createFromParcel(Parcel in) {
            return new SharedData(in);
        }

        @Override
        public SharedData[] newArray(int size) {
            return new SharedData[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SharedData.class != o.getClass()) return false;

        SharedData that = (SharedData) o;
        return (Objects.equals(deviceSpecifics, that.deviceSpecifics));
    }

    @Override
    public int hashCode() {
        // Objects.hash of one value gives 31 plus its hashCode, or 31 when it is null, not the raw
        // hashCode.
        return Objects.hash(deviceSpecifics);
    }

    @Override
    public String toString() {
        return "SharedData{" + "deviceSpecifics=" + deviceSpecifics + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(deviceSpecifics, flags);
    }
}
