/*
 * Decodes image bytes into bitmaps sized for display, remembering up to three decoded bitmaps
 * keyed by a hash of the bytes. getBitmapSize builds the key from Arrays.hashCode of the data and
 * calls getBitmap. getBitmap either rescales a cached bitmap or decodes the bytes using a sample
 * size from ImageDiskLoader. A single shared instance comes from getInstance.
 */
package com.meldevo.sharedsession.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import java.util.Arrays;

public class SketchImageCache {

    private static final String TAG = "SketchImageCache";
    private final Context mContext;
    private final Cache mCacheBitmap;

    private static SketchImageCache mSketchImageCache;

    private SketchImageCache(Context context) {
        mContext = context;
        // The limit counts entries, not bytes, so three bitmaps of any size fit.
        mCacheBitmap = new Cache(3);
    }

    /**
     * Any error, including an empty key, is caught and printed, and the method then returns
     * whatever ret held, possibly null.
     */
    private Bitmap getBitmap(String key, int width, int height, byte[] data, double scale) {
        Bitmap ret = null;
        try {
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("error key is null");
            }

            ret = mCacheBitmap.get(key);
            if (ret != null && !ret.isRecycled()) {
                // A cached bitmap is stretched without filtering to width*scale by height*scale;
                // with width 800, height 600 and scale 0.5 the result is 400x300 whatever the
                // cached size.
                ret = Bitmap.createScaledBitmap(ret, (int) (width * scale), (int) (height * scale), false);
            } else {
                if (data != null && data.length > 0) {
                    Log.i(TAG, " getBitmap: decoding bitmap");
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    // The sample size is a power of two, chosen the same way as for files in
                    // ImageDiskLoader.
                    options.inSampleSize = ImageDiskLoader.calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;
                    ret = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    mCacheBitmap.put(key, ret);
                    // both sides are checked against the width so the result fits a width-sized square
                    if (ret.getWidth() > width || ret.getHeight() > width) {
                        // A 1200x900 decode with width 800 and scale 1 gives scaleTemp 0.667 and
                        // an 800x600 bitmap, keeping the aspect ratio.
                        float scaleTemp = (float) width / Math.max(ret.getWidth(), ret.getHeight());
                        Bitmap res = Bitmap.createScaledBitmap(ret, (int) (ret.getWidth() * scaleTemp * scale), (int) (ret.getHeight() * scaleTemp * scale), true);
                        ret.recycle();
                        ret = res;
                    } else {
                        // Smaller decodes are stretched to fill the whole target box, regardless
                        // of their own aspect ratio.
                        ret = Bitmap.createScaledBitmap(ret, (int) (width * scale), (int) (height * scale), false);
                    }
                } else {
                    if(data==null){
                        Log.i(TAG, " getBitmap: data=null");
                    }else{
                        Log.i(TAG, " getBitmap: data.length<=0");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Created lazily on the first call and kept for the process; context arguments on later calls
     * are ignored.
     */
    public static SketchImageCache getInstance(Context context) {
        if (mSketchImageCache == null) {
            mSketchImageCache = new SketchImageCache(context);
        }
        return mSketchImageCache;
    }

    public String getKey(String imageKey) {
        // Keys on the string's hashCode, so two strings with equal hashes share a key.
        return String.valueOf(imageKey.hashCode());
    }

    public Bitmap getBitmapSize(byte[] data, int width, int height, double scale) {
        Log.i(TAG, " getBitmapSize: imageBase64 = " + (data==null?0:data.length));
        // Keys on a hash of the content, so identical bytes in different arrays hit the same cache
        // entry, as would different data with the same hash.
        Bitmap bmpRet = getBitmap(String.valueOf(Arrays.hashCode(data)), width, height, data, scale);
        if (bmpRet != null && !bmpRet.isRecycled()) {
            return bmpRet;
        }

        if (bmpRet == null) {
            Log.i(TAG, " getBitmapSize: bitmap=null");
        } else {
            Log.i(TAG, " getBitmapSize: bitmap.isRecycled=true");
        }
        return null;
    }

    private static class Cache extends LruCache<String, Bitmap> {
        public Cache(int maxSize) {
            super(maxSize);
        }
    }

    public static interface Listener{
        public void onLoaded(String key, Bitmap bitmap);
        public void onFailed(String key, Throwable throwable);
    }

}
