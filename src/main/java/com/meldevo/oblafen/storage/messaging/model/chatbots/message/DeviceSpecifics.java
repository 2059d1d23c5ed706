/*
 * Describes the device and client talking to a chatbot: model, platform version, client vendor and
 * version, and remaining battery time in minutes. It is a plain Parcelable value whose Parcel
 * constructor reads the four strings and then the int in the order writeToParcel writes them.
 * equals and hashCode cover all five fields.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class DeviceSpecifics implements Parcelable {

    public String deviceModel;
    public String platformVersion;
    public String clientVendor;
    public String clientVersion;
    /**
     * An int that defaults to 0 when never set, so an unset value reads the same as zero minutes
     * remaining.
     */
    public int batteryRemainingMinutes;

    public DeviceSpecifics() {
    }

    /**
     * Strings first, then the int; writeToParcel must keep this order.
     */
    protected DeviceSpecifics(Parcel in) {
        deviceModel = in.readString();
        platformVersion = in.readString();
        clientVendor = in.readString();
        clientVersion = in.readString();
        batteryRemainingMinutes = in.readInt();
    }

    public static final Creator<DeviceSpecifics> CREATOR = new Creator<DeviceSpecifics>() {
        @Override
        public DeviceSpecifics createFromParcel(Parcel in) {
            return new DeviceSpecifics(in);
        }

        @Override
        public DeviceSpecifics[] newArray(int size) {
            return new DeviceSpecifics[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || DeviceSpecifics.class != o.getClass()) {
            return false;
        }
        DeviceSpecifics that = (DeviceSpecifics) o;
        // The int is compared first, then each string with null-safe equality, so two records with
        // all strings null and the same minutes are equal.
        return batteryRemainingMinutes == that.batteryRemainingMinutes &&
                Objects.equals(deviceModel, that.deviceModel) &&
                Objects.equals(platformVersion, that.platformVersion) &&
                Objects.equals(clientVendor, that.clientVendor) &&
                Objects.equals(clientVersion, that.clientVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceModel, platformVersion, clientVendor, clientVersion, batteryRemainingMinutes);
    }

    @Override
    public String toString() {
        return "DeviceSpecifics{" +
                "deviceModel='" + deviceModel + '\'' +
                ", platformVersion='" + platformVersion + '\'' +
                ", clientVendor='" + clientVendor + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", batteryRemainingMinutes=" + batteryRemainingMinutes +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four strings then the battery int, the order the Parcel constructor reads.
        dest.writeString(deviceModel);
        dest.writeString(platformVersion);
        dest.writeString(clientVendor);
        dest.writeString(clientVersion);
        dest.writeInt(batteryRemainingMinutes);
    }
}
