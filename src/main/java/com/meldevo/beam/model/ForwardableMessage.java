/*
 * Builds message payloads to forward or share, each holding an optional body text and a list of
 * media, and carries them between Android components as a Parcelable. The factory methods either
 * copy the supported media of an existing message, wrap a single URI, or wrap plain text. The two
 * forward builders share one media type filter. writeToParcel and the Parcel constructor must keep
 * the same field order: body, media count, then each media item.
 */
package com.meldevo.beam.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;
import oblafen.vma.VmaMessage;

public class ForwardableMessage implements Parcelable {
    public String body;
    public ArrayList<VmaMedia> medias;

    public ForwardableMessage() {
        medias = new ArrayList<VmaMedia>();
    }

    /**
     * Reads the media count first and then exactly that many parcelables, matching the order
     * written by writeToParcel.
     */
    protected ForwardableMessage(Parcel in) {
        body = in.readString();
        medias = new ArrayList<VmaMedia>();
        int mediaCount = in.readInt();
        for (int i = 0; i < mediaCount; i++) {
            medias.add((VmaMedia) in.readParcelable(VmaMedia.class.getClassLoader()));
        }
    }

    public static final Creator<ForwardableMessage> CREATOR = new Creator<ForwardableMessage>() {
        @Override
        public ForwardableMessage createFromParcel(Parcel in) {
            return new ForwardableMessage(in);
        }

        @Override
        public ForwardableMessage[] newArray(int size) {
            return new ForwardableMessage[size];
        }
    };

    /**
     * Builds fresh VmaMedia objects holding only the mediaType and uri of each supported source
     * media, so other media fields are not carried over. The body is prefixed with FW:.
     */
    public static ForwardableMessage generateForwardableMessage(VmaMessage message) {
        ForwardableMessage forwardableMessage = new ForwardableMessage();

        forwardableMessage.body = "FW: " + message.body;
        if (message.hasMedia()) {
            for (VmaMedia media : message.medias) {
                if (isMediaTypeSupported(media.mediaType)) {
                    VmaMedia newMedia = new VmaMedia();
                    newMedia.mediaType = media.mediaType;
                    newMedia.uri = media.uri;
                    forwardableMessage.medias.add(newMedia);
                }
            }
        }

        return forwardableMessage;
    }

    /**
     * With an unsupported media type the result has the FW: body and an empty media list rather
     * than null.
     */
    public static ForwardableMessage generateForwardableMessage(Uri imageOrVideoUri, MediaType mediaType) {
        ForwardableMessage forwardableMessage = new ForwardableMessage();

        forwardableMessage.body = "FW: ";

        if (isMediaTypeSupported(mediaType)) {
            VmaMedia newMedia = new VmaMedia();
            newMedia.mediaType = mediaType;
            newMedia.uri = imageOrVideoUri;
            forwardableMessage.medias.add(newMedia);
        }

        return forwardableMessage;
    }

    public boolean hasMedia() {
        if (medias.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the URI is null or the resolver's MIME type contains neither image nor
     * video. For example, a type of image/png gives one IMAGE media with a null body.
     */
    public static ForwardableMessage generateShareableMediaMessage(Context context, Uri mediaUri) {
        ForwardableMessage message = null;
        MediaType mediaType = null;
        String mime = mediaUri != null ? context.getContentResolver().getType(mediaUri) : null;
        if (mime != null && mime.contains("image")) {
            mediaType = MediaType.IMAGE;
        } else if (mime != null && mime.contains("video")) {
            mediaType = MediaType.VIDEO;
        }

        if (mediaType != null && mediaUri != null) {
            message = new ForwardableMessage();

            VmaMedia media = new VmaMedia();
            media.mediaType = mediaType;
            media.uri = mediaUri;

            message.medias.add(media);
        }

        return message;
    }

    /**
     * Returns null for a null text; otherwise returns a message with that text as body and no
     * media.
     */
    public static ForwardableMessage generateShareableTextMessage(Context context, String stream) {
        ForwardableMessage message = null;
        if (stream != null) {
            message = new ForwardableMessage();

            message.body = stream;
        }

        return message;
    }

    /**
     * Accepts image, vCard, location, video and audio; any other type, including null, is
     * rejected.
     */
    private static boolean isMediaTypeSupported(MediaType mediaType) {
        if (mediaType == MediaType.IMAGE || mediaType == MediaType.VCARD || mediaType == MediaType.LOCATION || mediaType == MediaType.VIDEO || mediaType == MediaType.AUDIO) {
            return true;
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(body);
        dest.writeInt(medias.size());
        for (VmaMedia media : medias) {
            dest.writeParcelable(media, flags);
        }
    }
}
