/*
 * Reads an image part's pixel size and EXIF rotation once, in the constructor, through two
 * separate streams from the content resolver. Any failure is logged and leaves the values not yet
 * read at 0, so an unreadable image looks like one of size 0 with no rotation.
 */
package com.pelvatix.bvolte.mms.model;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * An image part: its size in pixels and the rotation its EXIF data asks for, in degrees.
 */
public class ImageModel extends MediaModel {
    private int mWidth;
    private int mHeight;
    private int mExifOrientation;

    public ImageModel(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only decode reads the header without allocating pixels; on a stream
                // that cannot be decoded, outWidth and outHeight come back as -1.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, opts);
                mWidth = opts.outWidth;
                mHeight = opts.outHeight;
            } finally {
                in.close();
            }
            in = context.getContentResolver().openInputStream(uri);
            try {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Only the three pure rotations are mapped, e.g. ORIENTATION_ROTATE_90 gives 90.
                // Flips, transposes and a missing tag give 0.
                mExifOrientation = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log2.w(ImageModel.class, "ImageModel: " + uri + ": " + e);
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getExifOrientation() {
        return mExifOrientation;
    }
}
