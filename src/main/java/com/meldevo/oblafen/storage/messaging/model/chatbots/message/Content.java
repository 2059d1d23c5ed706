/*
 * Card content for a chatbot message: optional media, a title, a description and a list of
 * suggestions. The nested CardMedia holds URLs, content types, file sizes and display hints for
 * the media and its thumbnail. Both classes are Parcelable, and each Parcel constructor reads
 * fields in exactly the order its writeToParcel writes them. The suggestion list travels as a
 * generic list whose elements are recreated with Suggestion's class loader.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

public class Content implements Parcelable {

    public CardMedia media;
    public String title;
    public String description;
    /**
     * May be null or empty; equals compares it element by element in order, so the same
     * suggestions in a different order are not equal.
     */
    public List<Suggestion> suggestions;

    public Content() {
    }

    protected Content(Parcel in) {
        media = in.readParcelable(CardMedia.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        // readArrayList needs Suggestion's class loader to rebuild each element written by
        // writeList; a null list written by writeList comes back as null.
        suggestions = in.readArrayList(Suggestion.class.getClassLoader());
    }

    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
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
        if (o == null || Content.class != o.getClass()) {
            return false;
        }
        Content content = (Content) o;
        return Objects.equals(media, content.media) &&
                Objects.equals(title, content.title) &&
                Objects.equals(description, content.description) &&
                Objects.equals(suggestions, content.suggestions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(media, title, description, suggestions);
    }

    @Override
    public String toString() {
        return "Content{" +
                "media=" + media +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", suggestions=" + suggestions +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: media, title, description, suggestions, matching the Parcel constructor.
        dest.writeParcelable(media, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeList(suggestions);
    }

    public static class CardMedia implements Parcelable {
        public String mediaUrl;
        public String mediaContentType;
        /**
         * Plain int, so a size absent from JSON stays 0 and cannot be told apart from a real zero;
         * thumbnailFileSize behaves the same.
         */
        public int mediaFileSize;
        public String thumbnailUrl;
        public String thumbnailContentType;
        public int thumbnailFileSize;
        /**
         * Kept as a string rather than a number, so its value is passed through exactly as given.
         */
        public String height;
        public String contentDescription;

        public CardMedia() {
        }

        /**
         * Eight fields in a fixed order, with each int right after its content type, matching
         * writeToParcel; reading an int where a string was written would misalign every later
         * field.
         */
        protected CardMedia(Parcel in) {
            mediaUrl = in.readString();
            mediaContentType = in.readString();
            mediaFileSize = in.readInt();
            thumbnailUrl = in.readString();
            thumbnailContentType = in.readString();
            thumbnailFileSize = in.readInt();
            height = in.readString();
            contentDescription = in.readString();
        }

        public static final Creator<CardMedia> CREATOR = new Creator<CardMedia>() {
            @Override
            public CardMedia createFromParcel(Parcel in) {
                return new CardMedia(in);
            }

            @Override
            public CardMedia[] newArray(int size) {
                return new CardMedia[size];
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
            if (o == null || CardMedia.class != o.getClass()) {
                return false;
            }
            CardMedia cardMedia = (CardMedia) o;
            // The two int sizes are compared first, before the null-safe string comparisons.
            return mediaFileSize == cardMedia.mediaFileSize &&
                    thumbnailFileSize == cardMedia.thumbnailFileSize &&
                    Objects.equals(mediaUrl, cardMedia.mediaUrl) &&
                    Objects.equals(mediaContentType, cardMedia.mediaContentType) &&
                    Objects.equals(thumbnailUrl, cardMedia.thumbnailUrl) &&
                    Objects.equals(thumbnailContentType, cardMedia.thumbnailContentType) &&
                    Objects.equals(height, cardMedia.height) &&
                    Objects.equals(contentDescription, cardMedia.contentDescription);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mediaUrl, mediaContentType, mediaFileSize, thumbnailUrl, thumbnailContentType, thumbnailFileSize, height, contentDescription);
        }

        @Override
        public String toString() {
            return "CardMedia{" +
                    "mediaUrl='" + mediaUrl + '\'' +
                    ", mediaContentType='" + mediaContentType + '\'' +
                    ", mediaFileSize=" + mediaFileSize +
                    ", thumbnailUrl='" + thumbnailUrl + '\'' +
                    ", thumbnailContentType='" + thumbnailContentType + '\'' +
                    ", thumbnailFileSize=" + thumbnailFileSize +
                    ", height='" + height + '\'' +
                    ", contentDescription='" + contentDescription + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same eight-field order the Parcel constructor reads.
            dest.writeString(mediaUrl);
            dest.writeString(mediaContentType);
            dest.writeInt(mediaFileSize);
            dest.writeString(thumbnailUrl);
            dest.writeString(thumbnailContentType);
            dest.writeInt(thumbnailFileSize);
            dest.writeString(height);
            dest.writeString(contentDescription);
        }
    }
}
