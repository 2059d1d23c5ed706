package com.pelvatix.bvolte.mms.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One slide of an MMS slideshow: its media parts and the bitmaps decoded for them, by uri.
 */
public class SlideModel {
    private final List<MediaModel> media = new ArrayList<MediaModel>();
    private final HashMap<Uri, Bitmap> bitmaps = new HashMap<Uri, Bitmap>();

    public SlideModel(MediaModel... parts) {
        for (MediaModel part : parts) {
            media.add(part);
        }
    }

    public List<MediaModel> getMedia() {
        return media;
    }

    /** Null when the slide holds no bitmap for the uri. */
    public Bitmap getBitmap(Uri uri) {
        return bitmaps.get(uri);
    }
}
