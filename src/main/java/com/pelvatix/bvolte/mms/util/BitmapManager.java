/*
 * A singleton that opens the encrypted bitmap_index database and decodes bitmaps from bytes or
 * content uris. createDb() must run before any uri decoding, because it stores the context that
 * decode() uses. getBitmap() samples while decoding, rotates, then scales or crops, and halves the
 * result until it fits a byte limit; cropToFill() and createScaledBitmap() do the resizing.
 */
package com.pelvatix.bvolte.mms.util;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.pelvatix.messaging.internal.enums.DbEncryptionState;
import com.pelvatix.messaging.internal.enums.MessagingDb;
import com.pelvatix.messaging.internal.utils.DbUtils;

import java.io.InputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Decodes and scales the images, video frames and attachments shown with messages; the index of
 * the bitmaps it keeps lives in the encrypted bitmap_index db.
 */
public enum BitmapManager {
    /**
     * The single instance; its fields are shared by every caller.
     */
    INSTANCE;

    private static final int DB_VERSION = 1;

    /**
     * Set on each createDb() call. While it is null, decoding from a uri throws and getBitmap()
     * returns null.
     */
    private Context context;
    /**
     * Created once, by the first createDb() that passes the key check, and never replaced.
     */
    private DatabaseHelper helper;

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        private final String cryptoKey;

        private DatabaseHelper(Context context, String cryptoKey) {
            super(context, MessagingDb.BITMAP_INDEX.getDbFileName(), null, DB_VERSION);
            this.cryptoKey = cryptoKey == null ? "" : cryptoKey;
        }

        SQLiteDatabase getWritableDatabase() {
            // Opens the database with the stored key through sqlcipher's keyed overload.
            return super.getWritableDatabase(cryptoKey);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The uri column is unique, so the table holds at most one row per uri.
            db.execSQL("CREATE TABLE IF NOT EXISTS bitmap_index (_id INTEGER PRIMARY KEY"
                    + " AUTOINCREMENT, uri TEXT UNIQUE, width INTEGER, height INTEGER, date INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Checks the file against the key (a plain db is encrypted in place) and opens it; false when
     * the key does not fit or the db cannot be opened. Only the first call fixes the key.
     */
    public synchronized boolean createDb(Context context, String key) {
        this.context = context.getApplicationContext();
        if (helper == null) {
            // The native sqlcipher libraries must be loaded before the check and the helper use
            // them.
            SQLiteDatabase.loadLibs(context);
            DbEncryptionState state = DbUtils.getInstance().verifyEncryptDb(MessagingDb.BITMAP_INDEX, key);
            Log2.info(BitmapManager.class, "createDb: dbEncryptionState = " + state);
            // Only these five states go on. Any other returns false without creating the helper,
            // so a later call repeats the check.
            if (state != DbEncryptionState.OK_NOW && state != DbEncryptionState.OK_NONE
                    && state != DbEncryptionState.OK_START_NO && state != DbEncryptionState.OK_START_YES
                    && state != DbEncryptionState.OK) {
                return false;
            }
            helper = new DatabaseHelper(this.context, key);
        }
        try {
            // The database is opened on every call, even after a first success, and success means
            // it opened.
            return helper.getWritableDatabase() != null;
        } catch (Exception e) {
            Log2.error(BitmapManager.class, "createDb: failed", e);
            return false;
        }
    }

    public static int getBitmapSize(Bitmap bitmap) {
        // A null bitmap counts as 0 bytes.
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    /**
     * Decodes the image from data, or from the uri when data is null, sampled down to fit
     * maxWidth x maxHeight (width/height are the source size when known, else 0), turned by
     * orientation degrees and, when scale is set, scaled to fit the box (cropped to fill it when
     * crop is set). maxBytes, when not -1, halves the result until it fits. The last three flags
     * are passed on to the scaling. Null when it cannot be read.
     */
    public Bitmap getBitmap(String uri, byte[] data, int width, int height, int maxWidth,
                            int maxHeight, int orientation, boolean scale, boolean crop,
                            boolean keepAspect, int maxBytes, boolean filter, boolean recycle,
                            boolean fit) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (width <= 0 || height <= 0) {
                // When the size is unknown, a bounds-only pass reads the dimensions without
                // allocating pixels.
                opts.inJustDecodeBounds = true;
                decode(uri, data, opts);
                width = opts.outWidth;
                height = opts.outHeight;
                opts.inJustDecodeBounds = false;
            }
            int sample = 1;
            // Example: 4000 x 3000 into a 1000 x 750 box gives sample 2 (2000 x 1500 still fits
            // twice), then 4 (1000 x 750), and stops because 500 < 1000, so the decode is about
            // 1000 x 750. A box of 0 leaves the sample at 1.
            while (maxWidth > 0 && maxHeight > 0
                    && width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            Bitmap bitmap = decode(uri, data, opts);
            if (bitmap == null) {
                return null;
            }
            if (orientation != 0) {
                Matrix m = new Matrix();
                m.postRotate(orientation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                // The unrotated source is freed whatever the recycle flag says, but only when a
                // new bitmap came back.
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            // Scaling needs both scale and a box. Crop takes precedence; without crop, fit or
            // keepAspect, the bitmap keeps its size.
            if (scale && maxWidth > 0 && maxHeight > 0) {
                if (crop) {
                    bitmap = cropToFill(bitmap, maxWidth, maxHeight, filter, recycle);
                } else if (fit || keepAspect) {
                    bitmap = createScaledBitmap(bitmap, maxWidth, maxHeight, filter, recycle);
                }
            }
            // Example at 4 bytes a pixel: 1000 x 750 is 3,000,000 bytes; with maxBytes 1,000,000,
            // one halving to 500 x 375 gives 750,000 and the loop stops. Each halved intermediate
            // is recycled, and the loop also stops once a side reaches 1.
            while (maxBytes != -1 && bitmap.getByteCount() > maxBytes
                    && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                bitmap = createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                        filter, true);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            Log2.error(BitmapManager.class, "getBitmap: out of memory: " + uri, e);
        } catch (Exception e) {
            Log2.error(BitmapManager.class, "getBitmap: " + uri, e);
        }
        return null;
    }

    private Bitmap decode(String uri, byte[] data, BitmapFactory.Options opts) throws Exception {
        // Bytes win over the uri when both are given.
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
        InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private Bitmap cropToFill(Bitmap bitmap, int width, int height, boolean filter, boolean recycle) {
        // Example: 1000 x 500 into 200 x 200 gives ratio max(0.2, 0.4) = 0.4, so a centered 500 x
        // 500 square starting at x 250 is cut and scaled to 200 x 200.
        float ratio = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.min(bitmap.getWidth(), Math.round(width / ratio));
        int h = Math.min(bitmap.getHeight(), Math.round(height / ratio));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2,
                (bitmap.getHeight() - h) / 2, w, h);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, filter);
        // The intermediate crop is freed only when it is neither the result nor the caller's
        // bitmap.
        if (cropped != scaled && cropped != bitmap) {
            cropped.recycle();
        }
        if (recycle && bitmap != scaled) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Scales the bitmap to fit inside width x height keeping its aspect ratio; recycle frees the
     * source when a new bitmap was made.
     */
    public Bitmap createScaledBitmap(Bitmap bitmap, int width, int height, boolean filter,
                                     boolean recycle) {
        // Example: 1000 x 500 into 200 x 200 gives ratio 0.2 and a 200 x 100 result. A smaller
        // source is scaled up, and no side goes below 1.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, filter);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** A frame of the video, or null when it cannot be read. */
    public Bitmap createVideoThumbnail(Context context, Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // A negative time lets the retriever return any frame it takes as representative.
            return retriever.getFrameAtTime(-1);
        } catch (Exception e) {
            Log2.error(BitmapManager.class, "createVideoThumbnail: " + uri, e);
            return null;
        } finally {
            try {
                // Released on every path; a failure to release is only logged.
                retriever.release();
            } catch (Exception e) {
                Log2.warn(e);
            }
        }
    }
}
