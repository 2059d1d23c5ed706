/*
 * Describes one media part of a slide and reads what the content resolver can tell about it. The
 * byte size is read once in the constructor by opening the uri's asset file descriptor. Subclasses
 * that play over time call readDuration from their own constructors to fill the duration from the
 * media's metadata. SlideModel adds begin and duration to time a slide, and SlideshowModel adds up
 * sizes and checks getMediaResizable against a size limit.
 */
package com.pelvatix.bvolte.mms.model;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.android.mms.ContentType;
import com.pelvatix.common.VZUris;

import lib.smil.dom.events.SmilEvent;
import lib.smil.dom.events.SmilEventListener;

/**
 * One media part of an MMS slide: its content type, source name, uri and size in bytes, and when
 * it starts and how long it plays on its slide (ms, 0 when not set).
 */
public class MediaModel implements SmilEventListener {
    protected final Context mContext;
    private final String mContentType;
    private final String mSrc;
    private final Uri mUri;
    private final int mSize;
    protected int mBegin;
    protected int mDuration;

    public MediaModel(Context context, String contentType, String src, Uri uri) {
        mContext = context;
        mContentType = contentType;
        mSrc = src;
        mUri = uri;
        mSize = readSize(context, uri);
    }

    /**
     * Any failure, or a resolver that returns no descriptor, gives 0, so a part that cannot be
     * opened counts as empty instead of failing the model.
     */
    private static int readSize(Context context, Uri uri) {
        AssetFileDescriptor fd = null;
        try {
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            return fd != null ? (int) fd.getLength() : 0;
        } catch (Exception e) {
            Log2.w(MediaModel.class, "readSize: " + uri + ": " + e);
            return 0;
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception e) {
                    Log2.warn(e);
                }
            }
        }
    }

    /** Whether the uri is a part or message of the MMS provider in use (phone or tablet mode). */
    public static boolean isMmsUri(Uri uri) {
        // Only the authority is compared, so message, part and box uris of the same provider all
        // match; a uri without an authority gives false.
        return uri != null && uri.getAuthority() != null
                && uri.getAuthority().equals(VZUris.getMmsUri().getAuthority());
    }

    /**
     * Sets the duration to the play length of the uri's audio or video; left at 0 when it cannot
     * be read.
     */
    protected void readDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Needs mContext and mUri, so it works only once the constructor has set them.
            retriever.setDataSource(mContext, mUri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // The value is a decimal count of milliseconds, e.g. "8000" gives 8000; text that
                // is not a number throws, is logged below and leaves the duration as it was.
                mDuration = Integer.parseInt(duration);
            }
        } catch (Exception e) {
            Log2.w(MediaModel.class, "readDuration: " + mUri + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log2.warn(e);
            }
        }
    }

    public int getBegin() {
        return mBegin;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * The start, end, pause and seek events of the part's SMIL element. Nothing plays the slides
     * here, so they are only logged.
     */
    @Override
    public void handleEvent(SmilEvent event) {
        Log2.d(MediaModel.class, "handleEvent: " + event + " for " + mSrc);
    }

    public Uri getUri() {
        return mUri;
    }

    public String getSrc() {
        return mSrc;
    }

    public String getContentType() {
        return mContentType;
    }

    public int getMediaSize() {
        return mSize;
    }

    public boolean isText() {
        return ContentType.isTextType(mContentType);
    }

    public boolean isImage() {
        return ContentType.isImageType(mContentType);
    }

    public boolean isVideo() {
        return ContentType.isVideoType(mContentType);
    }

    /** Whether the part can be resized (transcoded) when sent; no transcoder here, so never. */
    public boolean getMediaResizable() {
        return false;
    }
}
