/*
 * Holds one URI entry of chatbot info as three strings: an address URI, its type and a label. The
 * values are exposed through getters only. It is copied across processes as a Parcelable whose
 * constructor reads the strings in the same order writeToParcel writes them.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class UriEntry implements Parcelable {
    private String addrUri;
    private String addrUriType;
    private String label;

    public UriEntry() {
    }

    /**
     * Order is addrUri, addrUriType, label; changing it here without changing writeToParcel swaps
     * the values.
     */
    protected UriEntry(Parcel in) {
        addrUri = in.readString();
        addrUriType = in.readString();
        label = in.readString();
    }

    public static final Creator<UriEntry> CREATOR = new Creator<UriEntry>() {
        @Override
        public UriEntry createFromParcel(Parcel in) {
            return new UriEntry(in);
        }

        @Override
        public UriEntry[] newArray(int size) {
            return new UriEntry[size];
        }
    };

    public String getAddrUri() {
        return addrUri;
    }

    public String getAddrUriType() {
        return addrUriType;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || UriEntry.class != o.getClass()) {
            return false;
        }
        UriEntry uriEntry = (UriEntry) o;
        // All three strings must match, nulls included, so two entries with only null fields are
        // equal.
        return Objects.equals(addrUri, uriEntry.addrUri) &&
                Objects.equals(addrUriType, uriEntry.addrUriType) &&
                Objects.equals(label, uriEntry.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(addrUri, addrUriType, label);
    }

    @Override
    public String toString() {
        return "UriEntry{" +
                "addrUri='" + addrUri + '\'' +
                ", addrUriType='" + addrUriType + '\'' +
                ", label='" + label + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order the Parcel constructor reads: addrUri, addrUriType, label.
        dest.writeString(addrUri);
        dest.writeString(addrUriType);
        dest.writeString(label);
    }
}
