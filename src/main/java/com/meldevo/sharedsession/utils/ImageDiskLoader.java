/*
 * Loads image files from disk into bitmaps no larger than a set size, working on a background
 * Timer thread. Up to 20 results are kept in an LRU cache and handed back through Callback.
 * getBitmap answers at once from the cache, or schedules a TimerTask that decodes with a
 * power-of-two sample size, scales the longer side down to the size, rotates by the EXIF
 * orientation, caches the result and calls back on the Timer thread. Pending tasks are tracked by
 * path so that cancel and cancelAll can stop them. Instances are shared per tag through
 * getInstance, which holds up to five.
 */
package com.meldevo.sharedsession.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LruCache;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDiskLoader {

	public final static String TAG = "ImageDiskLoader";

	private final Context mContext;
	/**
	 * Pending tasks keyed by file path; each task removes its own entry when it finishes.
	 */
	private final ConcurrentHashMap<String, TimerTask> mTasks;
	private final LruCache<String, Bitmap> mCache;
	/**
	 * Maximum width and height in pixels of loaded bitmaps; getInstance also compares it to decide
	 * whether a shared instance can be reused.
	 */
	private final int mSize;
	private final String mTag;
	private final Timer mTimer;
	private static final LruCache<String, ImageDiskLoader> mImageDiskLoaders = new LruCache<>(5);

	private ImageDiskLoader(Context context, String tag, final int size) {
		mContext = context;
		mCache = new LruCache<>(20);
		mTimer = new Timer("ImageDiskLoader");
		mTasks = new ConcurrentHashMap<>();
		mSize = size;
		mTag = tag;
	}

	private synchronized void add(String path, TimerTask task) {
		mTasks.put(path, task);
	}

	/**
	 * Returns a rotation for the EXIF orientations 90, 180 and 270. Any other orientation, or a
	 * failure reading the file, gives null so that callers skip the rotation.
	 */
	public static Matrix buildMatrix(String path) {
		Matrix matrix = null;
		try {
			ExifInterface exifReader = new ExifInterface(path);
			int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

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
			Log.i(TAG, " buildMatrix: orientation=" + orientation + " matrix=" + matrix);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return matrix;
	}

	/**
	 * Doubles the sample size while both halved sides, divided by it, stay above the request. For
	 * a 4000x3000 image and 500x500 the halves are 2000 and 1500. At 1 and 2 both still exceed
	 * 500, and at 4 the height gives exactly 500, so the result is 4 and decoding yields about
	 * 1000x750.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		
		Log.i(TAG, " calculateInSampleSize: inSampleSize="+inSampleSize + " height="+height + " reqHeight="+reqHeight + " width="+width + " reqWidth"+reqWidth);

		return inSampleSize;
	}

	/**
	 * Starts from the smaller rounded side ratio, then steps up by one until the pixel count is at
	 * most twice the requested area. For 4000x3000 and 500x500 the ratios are 8 and 6, so 6 is
	 * tried. 12,000,000/36 is about 333,333, under the 500,000 cap, so 6 is returned.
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

	private synchronized TimerTask get(String path) {
		return mTasks.get(path);
	}

	/**
	 * Reuses the tag's loader only when its size matches. Otherwise the old loader is released
	 * before the new one is stored, because release removes the tag's entry and doing it
	 * afterwards would drop the new loader.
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
	 * Also drops the cached bitmap for the path, so the next getBitmap decodes the file again.
	 */
	public synchronized void cancel(String path) {
		Log.i(TAG, " cancel: path=" + path);
		TimerTask task = mTasks.remove(path);
		if (task != null) {
			try {
				task.cancel();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mCache.remove(path);
	}

	public synchronized void cancelAll() {
		Log.i(TAG, " cancelAll:");
		for (String path : mTasks.keySet()) {
			try {
				mTasks.get(path).cancel();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		mTasks.clear();
		mCache.evictAll();
	}

	/**
	 * An empty path returns without calling the callback. A cache hit calls onLoaded synchronously
	 * on the caller's thread, while a miss calls back later on the Timer thread.
	 */
	public synchronized void getBitmap(final String path, final Callback callback) {
		Log.i(TAG, " getBitmap: path = " + path);

		if (TextUtils.isEmpty(path)) {
			Log.i(TAG, " getBitmap: return because path is null");
			return;
		}

		Bitmap bmp = mCache.get(path);
		if (bmp != null) {
			Log.i(TAG, " getBitmap: return because the bitmap is already loaded");
			callback.onLoaded(path, bmp);
			return;
		}

		TimerTask task = new TimerTask() {
			private final String finalPath = path;
			private final Callback finalCallback = callback;

			@Override
			public void run() {
				Bitmap bitmap = null;
				File file = new File(path);

				// Checked again because another task for the same path may have filled the cache
				// during the 100 ms delay.
				bitmap = mCache.get(path);
				if (bitmap == null) {
					try {
						if (!file.exists()) {

							Log.i(TAG, " getBitmap: error the file " + file.getPath() + " do not exist");

						} else {
							final BitmapFactory.Options options = new BitmapFactory.Options();
							// The first pass reads only the dimensions, so the sample size is
							// chosen before any pixels are allocated.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(finalPath, options);
							options.inSampleSize = calculateInSampleSize(options, mSize, mSize);
							options.inJustDecodeBounds = false;

							bitmap = BitmapFactory.decodeFile(finalPath, options);
							if (bitmap.getWidth() > mSize || bitmap.getHeight() > mSize) {
								// Scales the longer side to mSize: a 1000x750 decode with mSize
								// 500 gives scale 0.5 and a 500x375 bitmap.
								float scale = (float) mSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
								Bitmap res = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
								bitmap.recycle();
								bitmap = res;
							}

							Matrix matrix = buildMatrix(path);
							if (matrix != null) {
								final Bitmap res = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
								bitmap.recycle();
								bitmap = res;
							}

							Log.i(TAG, " getBitmap: Width = " + bitmap.getWidth() + ", Height = " + bitmap.getHeight());
						}

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				Log.i(TAG, " getBitmap: finalPath = " + finalPath + " bitmap = " + bitmap);
				// Removes the entry only if it still maps to this task, so a newer task scheduled
				// for the same path stays tracked.
				mTasks.remove(finalPath, this);

				if (bitmap == null) {
					finalCallback.onFailed();
				} else {
					mCache.put(path, bitmap);
					finalCallback.onLoaded(path, bitmap);
				}
			}
		};
		// Registered before scheduling so that cancel can find the task even before it starts.
		add(path, task);
		mTimer.schedule(task, 100);
	}

	public synchronized Bitmap getQuickBitmap(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = mCache.get(path);
		Log.i(TAG, " getQuickBitmap: path = " + path + ", bitmap = " + bitmap);
		return bitmap;
	}

	public interface Callback {
		public void onFailed();

		public void onLoaded(String path, Bitmap bitmap);
	}

	/**
	 * Stops all tasks and the Timer thread, clears the cache and removes this loader from the
	 * shared map. Scheduling on the cancelled Timer afterwards throws IllegalStateException.
	 */
	public void release() {
		Log.i(TAG, " release:");
		cancelAll();
		mTimer.cancel();
		mCache.evictAll();
		mImageDiskLoaders.remove(mTag);
	}


}
