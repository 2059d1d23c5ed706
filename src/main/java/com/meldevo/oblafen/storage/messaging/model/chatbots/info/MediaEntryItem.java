/*
 * Models one media entry of chatbot info: a label, an optional nested Media holding a URL and a
 * fingerprint, and a media content string. The fingerprint and URL getters reach into Media and
 * return null when it is absent, so callers need no null check of their own. Both classes are
 * Parcelable, and each one's Parcel constructor must read its fields in the order its
 * writeToParcel writes them. Media is written as a nested Parcelable inside the outer item.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MediaEntryItem implements Parcelable {
    private String label;
    /**
     * May be null; getFingerprint and getMediaUrl guard against that.
     */
    private Media media;
    private String mediaContent;

    public MediaEntryItem() {
    }

    public String getLabel() {
        return label;
    }

    public Media getMedia() {
        return media;
    }

    public String getMediaContent() {
        return mediaContent;
    }

    /**
     * Null either when Media is missing or when its fingerprint field is null; callers cannot tell
     * the two apart.
     */
    public String getFingerprint() {
        return media != null ? media.fingerprint : null;
    }

    public String getMediaUrl() {
        return media != null ? media.mediaUrl : null;
    }

    /**
     * Reads label, media, mediaContent in that order, matching writeToParcel; Media's class loader
     * is passed so the nested object can be recreated.
     */
    protected MediaEntryItem(Parcel in) {
        label = in.readString();
        media = in.readParcelable(Media.class.getClassLoader());
        mediaContent = in.readString();
    }

    public static final Creator<MediaEntryItem> CREATOR = new Creator<MediaEntryItem>() {
        @Override
        public MediaEntryItem createFromParcel(Parcel in) {
            return new MediaEntryItem(in);
        }

        @Override
        public MediaEntryItem[] newArray(int size) {
            return new MediaEntryItem[size];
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
        if (o == null || MediaEntryItem.class != o.getClass()) {
            return false;
        }
        MediaEntryItem that = (MediaEntryItem) o;
        // Media takes part through its own equals, so two items whose Media objects hold equal URL
        // and fingerprint compare equal even as distinct objects.
        return Objects.equals(label, that.label) &&
                Objects.equals(media, that.media) &&
                Objects.equals(mediaContent, that.mediaContent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, media, mediaContent);
    }

    @Override
    public String toString() {
        return "MediaEntryItem{" +
                "label='" + label + '\'' +
                ", media=" + media +
                ", mediaContent='" + mediaContent + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeParcelable(media, flags);
        dest.writeString(mediaContent);
    }

    /**
     * Public fields with no setters; equality, hashing and parcelling cover both.
     */
    public static class Media implements Parcelable {
        public String mediaUrl;
        public String fingerprint;

        public Media() {
        }

        /**
         * Reads mediaUrl then fingerprint, the order writeToParcel uses.
         */
        protected Media(Parcel in) {
            mediaUrl = in.readString();
            fingerprint = in.readString();
        }

        public static final Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || Media.class != o.getClass()) {
                return false;
            }
            Media media = (Media) o;
            return Objects.equals(mediaUrl, media.mediaUrl) &&
                    Objects.equals(fingerprint, media.fingerprint);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mediaUrl, fingerprint);
        }

        @Override
        public String toString() {
            return "Media{" +
                    "mediaUrl='" + mediaUrl + '\'' +
                    ", fingerprint='" + fingerprint + '\'' +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mediaUrl);
            dest.writeString(fingerprint);
        }
    }
}
