/*
 * Keeps the media parts of one slide in the order they were passed and derives the slide's play
 * time from their begin and duration. The slideshow builders create slides from groups of parts,
 * and getBitmap looks up decoded images by uri.
 */
package com.pelvatix.bvolte.mms.model;

import app.platform.common.util.logging.Log2;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.smil.dom.events.SmilEvent;
import lib.smil.dom.events.SmilEventListener;

/**
 * One slide of an MMS slideshow: its media parts and the bitmaps decoded for them, by uri.
 */
public class SlideModel implements SmilEventListener {
    /** How long a slide shows when no part plays longer, in ms. */
    private static final int DEFAULT_SLIDE_DURATION = 5000;

    /**
     * getMedia returns this list itself, so a caller that changes it changes the slide.
     */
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

    /**
     * In ms: the longest play of its parts (from their begin), at least the default.
     */
    public int getDuration() {
        int duration = DEFAULT_SLIDE_DURATION;
        for (MediaModel part : media) {
            // A part ends at its begin plus its duration; e.g. a video beginning at 1000 and
            // lasting 8000 makes the slide 9000, while parts that all end before 5000 leave it at
            // the default.
            duration = Math.max(duration, part.getBegin() + part.getDuration());
        }
        return duration;
    }

    /**
     * The start and end events of the slide's SMIL element. Nothing plays the slides here, so they
     * are only logged.
     */
    @Override
    public void handleEvent(SmilEvent event) {
        Log2.d(SlideModel.class, "handleEvent: " + event + ", parts = " + media.size());
    }

    /** Null when the slide holds no bitmap for the uri. */
    public Bitmap getBitmap(Uri uri) {
        return bitmaps.get(uri);
    }
}
