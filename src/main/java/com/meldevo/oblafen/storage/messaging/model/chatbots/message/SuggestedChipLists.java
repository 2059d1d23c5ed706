/*
 * Holds a list of suggestions tied to a message id and moves it two ways: as JSON through one
 * shared Gson instance, and through Android Parcels. writeToParcel writes the typed list and then
 * the id, and the Parcel constructor reached through CREATOR reads them in that order. equals,
 * hashCode and toString all use both fields.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

public class SuggestedChipLists implements Parcelable {

    public List<Suggestion> suggestions;

    public String messageId;

    /**
     * Gson skips static fields by default, so neither this instance nor CREATOR shows up in the
     * JSON.
     */
    private static final Gson GSON = new Gson();

    public SuggestedChipLists() {}

    protected SuggestedChipLists(Parcel in) {
        // createTypedArrayList pairs with writeTypedList and rebuilds each element through
        // Suggestion.CREATOR.
        suggestions = in.createTypedArrayList(Suggestion.CREATOR);
        messageId = in.readString();
    }

    public static final Creator<SuggestedChipLists> CREATOR = new Creator<SuggestedChipLists>() {
        @Override
        public SuggestedChipLists createFromParcel(Parcel in) {
            return new SuggestedChipLists(in);
        }

        @Override
        public SuggestedChipLists[] newArray(int size) {
            return new SuggestedChipLists[size];
        }
    };

    /**
     * Gson fills the public fields by reflection after calling the no-argument constructor.
     */
    public static SuggestedChipLists fromJson(String message) {
        return GSON.fromJson(message, SuggestedChipLists.class);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SuggestedChipLists.class != o.getClass()) return false;

        SuggestedChipLists that = (SuggestedChipLists) o;
        return (Objects.equals(suggestions, that.suggestions) && Objects.equals(messageId, that.messageId));
    }

    @Override
    public int hashCode() {
        return Objects.hash(suggestions, messageId);
    }

    public String toJson() { return GSON.toJson(this); }

    @Override
    public String toString() {
        return "SuggestedChipLists{" + "suggestions=" + suggestions + ", messageId='" + messageId + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(suggestions);
        dest.writeString(messageId);
    }
}
