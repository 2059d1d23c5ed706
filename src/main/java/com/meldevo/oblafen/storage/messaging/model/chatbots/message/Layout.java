/*
 * Keeps three text settings for how a card is drawn: its orientation, its width and its image
 * alignment. The values are free strings with no checks, and writeToParcel writes them in a fixed
 * order that the Parcel constructor, called by CREATOR, reads back unchanged; equals, hashCode and
 * toString use all three.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class Layout implements Parcelable{

    public String cardOrientation;

    public String cardWidth;

    public String imageAlignment;

    public Layout() {}

    /**
     * Parcel strings carry no field names, so the three reads must follow the write order exactly;
     * a null written by writeString reads back as null.
     */
    protected Layout(Parcel in) {
        cardOrientation = in.readString();
        cardWidth = in.readString();
        imageAlignment = in.readString();
    }

    public static final Creator<Layout> CREATOR = new Creator<Layout>() {
        @Override
        public Layout createFromParcel(Parcel in) {
            return new Layout(in);
        }

        @Override
        public Layout[] newArray(int size) {
            return new Layout[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Layout.class != o.getClass()) return false;

        Layout that = (Layout) o;
        return (Objects.equals(cardOrientation, that.cardOrientation)
                && Objects.equals(cardWidth, that.cardWidth)
                && Objects.equals(imageAlignment, that.imageAlignment));
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardOrientation, cardWidth, imageAlignment);
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null' with quotes
        // around it.
        return "Layout{" + "cardOrientation='" + cardOrientation + '\''
                + ", cardWidth='" + cardWidth + '\'' + ", imageAlignment='"
                + imageAlignment + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardOrientation);
        dest.writeString(cardWidth);
        dest.writeString(imageAlignment);
    }
}
