/*
 * Pairs one layout with an ordered list of content items for a carousel of cards, and moves both
 * through Android Parcels. writeToParcel emits the layout and then the list, and the Parcel
 * constructor, which CREATOR calls, reads them in that order; equals, hashCode and toString cover
 * the same two fields.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class GeneralPurposeCardCarousel implements Parcelable {

    public Layout layout;

    public List<Content> content;

    public GeneralPurposeCardCarousel() {}

    /**
     * readArrayList builds an ArrayList using Content's class loader, or returns null when a null
     * list was written, so content may be null after unparceling.
     */
    protected GeneralPurposeCardCarousel(Parcel in) {
        layout = in.readParcelable(Layout.class.getClassLoader());
        content = in.readArrayList(Content.class.getClassLoader());
    }

    public static final Creator<GeneralPurposeCardCarousel> CREATOR = new Creator<GeneralPurposeCardCarousel>() {
        @Override
        public GeneralPurposeCardCarousel createFromParcel(Parcel in) {
            return new GeneralPurposeCardCarousel(in);
        }

        @Override
        public GeneralPurposeCardCarousel[] newArray(int size) {
            return new GeneralPurposeCardCarousel[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GeneralPurposeCardCarousel.class != o.getClass()) return false;

        GeneralPurposeCardCarousel that = (GeneralPurposeCardCarousel) o;
        return (Objects.equals(layout, that.layout) && Objects.equals(content, that.content));
    }

    @Override
    public int hashCode() {
        return Objects.hash(layout, content);
    }

    @Override
    public String toString() {
        return "GeneralPurposeCardCarousel{" + "layout=" + layout + ", content=" + content + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(layout, flags);
        // writeList stores each element by its runtime type, so every element must be a value the
        // Parcel can write.
        dest.writeList(content);
    }
}
