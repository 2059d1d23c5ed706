/*
 * Holds one card as a layout plus one content item, and carries both across Android Parcels:
 * writeToParcel writes the layout and then the content, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Equality, hashing and the string form all
 * use just these two fields.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class GeneralPurposeCard implements Parcelable {

    public Layout layout;

    public Content content;

    public GeneralPurposeCard() {}

    /**
     * Reads must mirror the write order in writeToParcel; a null field written by writeParcelable
     * comes back as null here.
     */
    protected GeneralPurposeCard(Parcel in) {
        layout = in.readParcelable(Layout.class.getClassLoader());
        content = in.readParcelable(Content.class.getClassLoader());
    }

    public static final Creator<GeneralPurposeCard> CREATOR = new Creator<GeneralPurposeCard>() {
        @Override
        public GeneralPurposeCard createFromParcel(Parcel in) {
            return new GeneralPurposeCard(in);
        }

        @Override
        public GeneralPurposeCard[] newArray(int size) {
            return new GeneralPurposeCard[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes keeps subclasses unequal to this type, so equals stays
        // symmetric.
        if (o == null || GeneralPurposeCard.class != o.getClass()) return false;

        GeneralPurposeCard that = (GeneralPurposeCard) o;
        return (Objects.equals(layout, that.layout) && Objects.equals(content, that.content));
    }

    @Override
    public int hashCode() {
        return Objects.hash(layout, content);
    }

    @Override
    public String toString() {
        return "GeneralPurposeCard{" + "layout=" + layout + ", content=" + content + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(layout, flags);
        dest.writeParcelable(content, flags);
    }
}
