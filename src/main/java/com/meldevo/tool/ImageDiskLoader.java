/*
 * Loads image files from disk into bitmaps that fit a square target size and are turned upright,
 * and caches them in memory. Loaders are shared per tag through a static LRU registry. getBitmap
 * answers from the cache at once when it can. Otherwise it schedules a task on the loader's timer
 * thread, which decodes with a power-of-two sample size, scales so the longer side fits, rotates
 * from the EXIF orientation, caches the result and then calls the callback on that thread. Pending
 * tasks are tracked per path so that cancel, cancelAll and release can stop them and drop cached
 * bitmaps.
 */
package com.meldevo.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.meldevo.utils.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDiskLoader {
    public final static String TAG = "ImageDiskLoader";
    private final Context mContext;
    /**
     * Pending decode tasks keyed by file path. A newer request for the same path overwrites the
     * entry, and a finished task removes the entry only while it is still its own.
     */
    private final ConcurrentHashMap<String, TimerTask> mTasks;
    /**
     * Holds up to 20 bitmaps. The count is by entries rather than bytes, since sizeOf is not
     * overridden.
     */
    private final LruCache<String, Bitmap> mCache;
    /**
     * Target edge length in pixels, used for both width and height. getInstance also compares it
     * to decide whether a registered loader can be reused.
     */
    private final int mSize;
    private final String mTag;
    /**
     * One background thread that runs every decode task of this loader in turn, in the order of
     * their due times.
     */
    private final Timer mTimer;
    /**
     * Loaders keyed by tag, with at most five tags kept at once.
     */
    private static final LruCache<String, ImageDiskLoader> mImageDiskLoaders = new LruCache<>(5);

    private ImageDiskLoader(Context context, String tag, int size) {
        mContext = context;
        mCache = new LruCache<>(20);
        mTimer = new Timer(TAG);
        mTasks = new ConcurrentHashMap<>();
        mSize = size;
        mTag = tag;
    }

    private synchronized void add(String path, TimerTask timerTask) {
        mTasks.put(path, timerTask);
    }

    /**
     * Reads the EXIF orientation and returns a matrix for a 90, 180 or 270 degree turn. For
     * normal, mirrored or unknown orientations, and when the file cannot be read, it returns null,
     * which getBitmap treats as needing no rotation.
     */
    public static Matrix buildMatrix(String path) {
        Matrix matrix = null;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix = new Matrix();
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix = new Matrix();
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix = new Matrix();
                matrix.postRotate(270);
            }
            Log.add(TAG, ": buildMatrix: orientation = ", orientation, " matrix = ", matrix);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return matrix;
    }

    /**
     * Needs outWidth and outHeight already filled by a bounds-only decode. Doubles the sample size
     * while both halved sides stay above the request. For example, 4000x3000 with a 500x500
     * request gives halves of 2000 and 1500. It passes at 1, then at 2 (1000 and 750), and stops
     * at 4 (500 is not above 500). So the result is 4, which decodes to 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.add(TAG, ": calculateInSampleSize: inSampleSize=", inSampleSize, " height=", height, " reqHeight=", reqHeight,
                " width=", width, " reqWidth", reqWidth);
        return inSampleSize;
    }

    /**
     * Starts from the smaller rounded ratio, then steps up by one until the decoded pixel count is
     * at most twice the requested area. For example, 4000x3000 at 500x500 gives ratios 8 and 6, so
     * it starts at 6. Then 12,000,000/36 is about 333,333, which is within 500,000, so the result
     * is 6.
     */
    public static int calculateInSampleSize_old(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    private synchronized @Nullable TimerTask get(String path) {
        return mTasks.get(path);
    }

    /**
     * Release has to run before put. Release removes its own tag from the registry, so running it
     * afterwards would unregister the new loader just stored under the same tag.
     */
    public static ImageDiskLoader getInstance(Context context, String tag, int size) {
        ImageDiskLoader imageDiskLoader = mImageDiskLoaders.get(tag);
        if (imageDiskLoader == null || imageDiskLoader.mSize != size) {
            if (imageDiskLoader != null)
                imageDiskLoader.release();
            imageDiskLoader = new ImageDiskLoader(context, tag, size);
            mImageDiskLoaders.put(tag, imageDiskLoader);
        }
        return imageDiskLoader;
    }

    /**
     * Drops the pending task and the cached bitmap for this path. A task that is already running
     * still finishes, and may put its bitmap back in the cache and call its callback.
     */
    public synchronized void cancel(String path) {
        Log.add(TAG, ": cancel: path = ", path);
        TimerTask timerTask = mTasks.remove(path);
        if (timerTask != null) {
            try {
                timerTask.cancel();
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
        mCache.remove(path);
    }

    /**
     * The timer itself is left running, so the loader stays usable after this call.
     */
    public synchronized void cancelAll() {
        Log.add(TAG, ": cancelAll:");
        for (String path : mTasks.keySet()) {
            try {
                mTasks.get(path).cancel();
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
        mTasks.clear();
        mCache.evictAll();
    }

    /**
     * A null or empty path returns without calling the callback at all. A cache hit calls onLoaded
     * right away on the caller's thread. Any other result arrives later on the timer thread.
     */
    public synchronized void getBitmap(final String path, final Callback callback) {
        Log.add(TAG, ": getBitmap: path = ", path);
        if (TextUtils.isEmpty(path)) {
            Log.add(TAG, ": getBitmap: return because path is null");
            return;
        }
        Bitmap bitmap = mCache.get(path);
        if (bitmap != null) {
            Log.add(TAG, ": getBitmap: return because the bitmap is already loaded");
            callback.onLoaded(path, bitmap);
            return;
        }

        TimerTask timerTask = new TimerTask() {
            private final String finalPath = path;
            private final Callback finalCallback = callback;

            @Override
            public void run() {
                File file = new File(finalPath);
                // Checks the cache again when the task runs, because an earlier task for the same
                // path may have filled it during the delay.
                Bitmap bitmap = mCache.get(finalPath);
                if (bitmap == null) {
                    try {
                        if (!file.exists()) {
                            Log.add(TAG, ": getBitmap: error the file ", file.getPath(), " do not exist");
                        } else {
                            // The first pass decodes bounds only, which gives
                            // calculateInSampleSize the dimensions it needs. The second pass
                            // decodes the subsampled pixels.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalPath, options);
                            options.inSampleSize = calculateInSampleSize(options, mSize, mSize);
                            options.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFile(finalPath, options);
                            // Sampling shrinks only by powers of two, so the bitmap can still
                            // exceed mSize. For example, 1000x750 with mSize 500 gives coef 0.5
                            // and a 500x375 result.
                            if (bitmap.getWidth() > mSize || bitmap.getHeight() > mSize) {
                                float coef = (float) mSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
                                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * coef), (int) (bitmap.getHeight() * coef), true);
                                bitmap.recycle();
                                bitmap = scaled;
                            }
                            // Rotation comes after scaling. A 90 or 270 degree turn swaps the
                            // final sides, so 500x375 becomes 375x500.
                            Matrix matrix = buildMatrix(finalPath);
                            if (matrix != null) {
                                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                bitmap.recycle();
                                bitmap = rotated;
                            }
                            Log.add(TAG, ": getBitmap: Width = ", bitmap.getWidth(), ", Height = ", bitmap.getHeight());
                        }
                    } catch (Throwable e) {
                        Log.printStackTrace(e);
                    }
                }
                Log.add(TAG, ": getBitmap: finalPath = ", finalPath, " bitmap = ", bitmap);
                // The two-argument remove leaves a newer task for the same path registered.
                mTasks.remove(finalPath, this);
                if (bitmap == null)
                    finalCallback.onFailed();
                else {
                    mCache.put(finalPath, bitmap);
                    finalCallback.onLoaded(finalPath, bitmap);
                }
            }
        };
        // Putting the task under an existing path does not cancel the earlier task. Both may run,
        // and both callbacks fire.
        add(path, timerTask);
        // A cancel that comes within these 100 ms removes the request before any decoding starts.
        mTimer.schedule(timerTask, 100);
    }

    /**
     * Looks only in the cache and never starts a load. Null means the path is empty or its bitmap
     * is not cached.
     */
    public synchronized @Nullable Bitmap getQuickBitmap(String path){
        if(TextUtils.isEmpty(path))
            return null;
        Bitmap bitmap = mCache.get(path);
        Log.add(TAG, ": getQuickBitmap: path = ", path, ", bitmap = ", bitmap);
        return bitmap;
    }

    /**
     * Cancelling the timer ends its thread. After that, getBitmap throws, because a cancelled
     * Timer rejects schedule.
     */
    public void release() {
        Log.add(TAG, ": release:");
        cancelAll();
        mCache.evictAll();
        mTimer.cancel();
        mImageDiskLoaders.remove(mTag);
    }

    /**
     * onFailed carries no detail, so a missing file and a decode error look the same to the
     * caller.
     */
    public interface Callback {
        void onLoaded(String path, Bitmap bitmap);

        void onFailed();
    }
}
