/*
 * Makes a video part whose duration is read from the media right after the superclass has set its
 * uri and size.
 */
package com.pelvatix.bvolte.mms.model;

import android.content.Context;
import android.net.Uri;

/**
 * A video part of a slide; it plays for its own length, in the image region.
 */
public class VideoModel extends MediaModel {

    public VideoModel(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri);
        readDuration();
    }
}
