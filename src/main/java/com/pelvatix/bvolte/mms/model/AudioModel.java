/*
 * Audio slide part. Its constructor calls readDuration only after the base constructor has set the
 * content type, src and uri.
 */
package com.pelvatix.bvolte.mms.model;

import android.content.Context;
import android.net.Uri;

/**
 * An audio part of a slide; it plays for its own length.
 */
public class AudioModel extends MediaModel {

    public AudioModel(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri);
        readDuration();
    }
}
