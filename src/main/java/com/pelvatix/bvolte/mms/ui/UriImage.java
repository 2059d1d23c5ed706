/*
 * Holds a content uri and turns the image behind it into JPEG bytes under a size limit, through
 * repeated decode, rotate and compress rounds. Each round reopens the uri through the context.
 */
package com.pelvatix.bvolte.mms.ui;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * An image read from a uri, to be sent as an MMS part.
 */
public class UriImage {
    private final Context mContext;
    private final Uri mUri;

    public UriImage(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    /**
     * The image as JPEG of at most byteLimit bytes: turned by orientation degrees, sampled down
     * and compressed harder until it fits. Null when it cannot be read or made small enough.
     */
    public byte[] getResizedImageData(int width, int height, int byteLimit, int size, int orientation) {
        int sample = 1;
        // A picture larger than the limit is sampled at least by the ratio of the sizes
        while (size / (sample * sample) > byteLimit * 4) {
            sample *= 2;
        }
        try {
            // At most six rounds, each doubling the sample. The loop also ends once the sampled
            // width or height would drop to 0.
            for (int attempt = 0; attempt < 6 && width / sample > 0 && height / sample > 0; attempt++) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = sample;
                // The stream is opened anew each round because decoding consumes it.
                InputStream in = mContext.getContentResolver().openInputStream(mUri);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in, null, opts);
                } finally {
                    in.close();
                }
                if (bitmap == null) {
                    // An undecodable image ends the method at once rather than trying a larger
                    // sample.
                    return null;
                }
                if (orientation != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                }
                // Tries quality 90, 70 and 50 before moving to a larger sample.
                for (int quality = 90; quality >= 50; quality -= 20) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    if (out.size() <= byteLimit) {
                        return out.toByteArray();
                    }
                }
                sample *= 2;
            }
        } catch (Exception e) {
            Log2.error(UriImage.class, "getResizedImageData: " + mUri, e);
        }
        Log2.w(UriImage.class, "getResizedImageData: cannot fit " + mUri + " into " + byteLimit);
        return null;
    }
}
