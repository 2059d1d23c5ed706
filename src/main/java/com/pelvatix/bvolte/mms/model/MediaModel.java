package com.pelvatix.bvolte.mms.model;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.google.android.mms.ContentType;
import com.pelvatix.common.VZUris;

/**
 * One media part of an MMS slide: its content type, source name, uri and size in bytes.
 */
public class MediaModel {
    protected final Context mContext;
    private final String mContentType;
    private final String mSrc;
    private final Uri mUri;
    private final int mSize;

    public MediaModel(Context context, String contentType, String src, Uri uri) {
        mContext = context;
        mContentType = contentType;
        mSrc = src;
        mUri = uri;
        mSize = readSize(context, uri);
    }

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
                    Log2.g(e);
                }
            }
        }
    }

    /** Whether the uri is a part or message of the MMS provider in use (phone or tablet mode). */
    public static boolean isMmsUri(Uri uri) {
        return uri != null && uri.getAuthority() != null
                && uri.getAuthority().equals(VZUris.getMmsUri().getAuthority());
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
