/*
 * Resolves a content or file Uri into a file path, a MIME type and, for MMS parts, a message id,
 * and derives a display name from the path. The constructor picks an initializer by scheme, and
 * that initializer must set mPath before the name is cut from its last segment. The getters then
 * return those stored results.
 */
package com.pelvatix.bvolte.mms.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pelvatix.bvolte.mms.model.MediaModel;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;

public class UriVcard {
    private String mSrc;
    private String mContentType;
    private String mPath;
    private long mMessageId;

    public UriVcard(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException();
        }

        // A content Uri is resolved by querying its provider, while a file Uri is read from its
        // own path without any query.
        if (uri.getScheme().equals("content")) {
            initFromContentUri(context, uri);
        } else if (uri.getScheme().equals("file")) {
            initFromFile(context, uri);
        }

        // If the path has no slash, lastIndexOf gives -1, so the whole path is kept. For example,
        // "/sdcard/My Card.vcf" becomes "My Card.vcf" here and "My_Card.vcf" after the replace
        // below.
        mSrc = mPath.substring(mPath.lastIndexOf('/') + 1);

        // Spaces in the file name are replaced with underscores.
        mSrc = mSrc.replace(' ', '_');
    }

    @SuppressLint("InlinedApi")
    private void initFromContentUri(Context context, Uri uri) {
        // The projection is null, so every column comes back. Each getColumnIndexOrThrow below
        // throws IllegalArgumentException when the provider lacks that column.
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                                       uri, null, null, null, null);

        String path;
        if (c == null) {
            throw new IllegalArgumentException(
                    "Query on " + uri + " returns null result.");
        }

        try {
            // Exactly one row is accepted; an empty or ambiguous result aborts construction.
            if ((c.getCount() != 1) || !c.moveToFirst()) {
                throw new IllegalArgumentException(
                        "Query on " + uri + " returns 0 or multiple rows.");
            }

            // MMS parts carry the file name (fn), content type (ct) and
            // message id (mid); other providers use _data and mime_type.
            if (MediaModel.isMmsUri(uri)) {
                path = c.getString(c.getColumnIndexOrThrow("fn"));

                // When fn is null or empty, the path falls back to the _data column.
                if (TextUtils.isEmpty(path)) {
                    path = c.getString(c.getColumnIndexOrThrow("_data"));
                }

                mContentType = c.getString(c.getColumnIndexOrThrow("ct"));
                // mMessageId is only set here, so it stays 0 for non-MMS content Uris and for file
                // Uris.
                mMessageId = c.getLong(c.getColumnIndexOrThrow("mid"));
            } else {
                path = c.getString(c.getColumnIndexOrThrow("_data"));
                mContentType = c.getString(c.getColumnIndexOrThrow("mime_type"));
            }

            mPath = path;
        } finally {
            // The cursor is closed in finally, so it is released even when a check above throws.
            c.close();
        }
    }

    private void initFromFile(Context context, Uri uri) {
        mPath = uri.getPath();
        MimeTypeMap mtm = MimeTypeMap.getSingleton();

        String ext = MimeTypeMap.getFileExtensionFromUrl(mPath);

        if (TextUtils.isEmpty(ext)) {
            // When the extension lookup yields nothing, the text after the last dot is used
            // instead, e.g. "/sdcard/a b.vcf" gives "vcf". With no dot, ext stays empty and
            // mContentType may end up null.
            int index = mPath.lastIndexOf('.');

            if (index >= 0) {
                ext = mPath.substring(index + 1);
            }
        }

        mContentType = mtm.getMimeTypeFromExtension(ext);
    }

    public String getContentType() {
        return mContentType;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public String getPath() {
        return mPath;
    }

    public String getSrc() {
        return mSrc;
    }
}
