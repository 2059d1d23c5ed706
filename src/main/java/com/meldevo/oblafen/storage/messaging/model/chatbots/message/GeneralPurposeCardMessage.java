/*
 * Wraps a message that may hold a single card, a carousel of cards, or both, in one Parcelable
 * object. Parceling delegates to the two nested types: writeToParcel writes the card and then the
 * carousel, and the Parcel constructor reached through CREATOR reads them back in that order, each
 * with its own type's class loader. Nothing here requires either field to be set, so either may be
 * null.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class GeneralPurposeCardMessage implements Parcelable {

    public GeneralPurposeCard generalPurposeCard;

    public GeneralPurposeCardCarousel generalPurposeCardCarousel;

    public GeneralPurposeCardMessage() {}

    /**
     * Swapping these two reads would hand the card's bytes to the carousel reader, so keep the
     * order used in writeToParcel.
     */
    protected GeneralPurposeCardMessage(Parcel in) {
        generalPurposeCard = in.readParcelable(GeneralPurposeCard.class.getClassLoader());
        generalPurposeCardCarousel = in.readParcelable(GeneralPurposeCardCarousel.class.getClassLoader());
    }

    public static final Creator<GeneralPurposeCardMessage> CREATOR = new Creator<GeneralPurposeCardMessage>() {
        @Override
        public GeneralPurposeCardMessage createFromParcel(Parcel in) {
            return new GeneralPurposeCardMessage(in);
        }

        @Override
        public GeneralPurposeCardMessage[] newArray(int size) {
            return new GeneralPurposeCardMessage[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || GeneralPurposeCardMessage.class != o.getClass()) return false;

        GeneralPurposeCardMessage that = (GeneralPurposeCardMessage) o;
        // Two messages match only when both the card and the carousel are equal, with null
        // matching null.
        return (Objects.equals(generalPurposeCard, that.generalPurposeCard) && Objects.equals(generalPurposeCardCarousel, that.generalPurposeCardCarousel));
    }

    @Override
    public int hashCode() {
        return Objects.hash(generalPurposeCard, generalPurposeCardCarousel);
    }

    @Override
    public String toString() {
        return "GeneralPurposeCardMessage{" + "generalPurposeCard=" + generalPurposeCard + ", generalPurposeCardCarousel=" + generalPurposeCardCarousel + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(generalPurposeCard, flags);
        dest.writeParcelable(generalPurposeCardCarousel, flags);
    }
}
