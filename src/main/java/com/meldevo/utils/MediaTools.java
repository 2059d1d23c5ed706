/*
 * Turns images from a drawable resource or a file into compressed byte arrays whose longer side is
 * capped. Each scaleImage overload first decodes only the bounds and derives a sample size from
 * them through ImageDiskLoader. It then decodes the subsampled bitmap and hands it to scale, which
 * resizes it to the exact cap when it is still larger and compresses it as JPEG or PNG. Any error
 * gives a null result.
 */
package com.meldevo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;

import com.meldevo.tool.ImageDiskLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MediaTools {
	
	/**
	 * Quality passed to Bitmap.compress, 0 to 100; PNG output ignores it.
	 */
	public static final int DEFAULT_COMPRESS_RATIO = 90;
	public static final int SKETCH_WHITEBOARD_MAX_FILE_SIZE = 800;
	public static final int SKETCH_WHITEBOARD_MAX_SIDE_RESOLUTION = 800;
	private static final String TAG = "MediaTools";

	/**
	 * Masks off the alpha byte and prints six uppercase hex digits, e.g. 0xFF336699 gives #336699.
	 */
	public static String colorToString(int color){
		return String.format("#%06X", (0xFFFFFF & color));
	}

	/** @return the larger of the default max side resolution and the screen width if given context is an activity, otherwise the default max side resolution */ 
	public static int getMaxSideResolution(Context context) {
		// A context that is not an Activity has no window manager to ask here, so the fixed cap is
		// used.
		int maxSideResolution = SKETCH_WHITEBOARD_MAX_SIDE_RESOLUTION;
		if (context instanceof Activity) {
			DisplayMetrics dm = new DisplayMetrics();
			Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			maxSideResolution = Math.max(maxSideResolution, dm.widthPixels);
		}
        return maxSideResolution;
	}

	/**
	 * Recycles the input bitmap when it resizes it, so callers must not use that bitmap
	 * afterwards.
	 */
	private static byte[] scale(Bitmap bitmap, int expectedCompressRatio, int maxSideResolution, boolean is_JPG) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		float scaleRatio;
		float maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (maxSide > maxSideResolution) {
			// Scales both sides by one factor to keep the aspect ratio: 1600x1200 with a cap of
			// 800 gives 0.5 and 800x600.
			scaleRatio = (float)maxSideResolution/maxSide;
			int finalWidth = (int)(scaleRatio*bitmap.getWidth());
			int finalHeight = (int)(scaleRatio*bitmap.getHeight());
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
            bitmap.recycle();
            bitmap = resizedBitmap;
			Log.add(TAG, ": formatImage: finalWidth=", finalWidth, ", finalHeight=", finalHeight, " maxSideResolution=", maxSideResolution, " bitmapWidth=", bitmap.getWidth(), " bitmapHeight=", bitmap.getHeight());
		}
		if (is_JPG){
			format = Bitmap.CompressFormat.JPEG;
		}
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(format, expectedCompressRatio, stream);
		byte[] byteArray = stream.toByteArray();

        Log.add(TAG, ": scaleImage: byteArray = " , byteArray.length, ", bitmap.getWidth() = " , bitmap.getWidth(), ", bitmap.getHeight() = " , bitmap.getHeight());
        return byteArray;
	}
	
	public static byte[] scaleImage(Resources res, int drawableId, int maxSideResolution, boolean is_JPG) {
		try{
			Log.add(TAG, ": scaleImage: drawableRes = " , drawableId);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass only fills outWidth and outHeight, so the full image is not loaded just to
			// measure it.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, drawableId, options);
			options.inSampleSize = ImageDiskLoader.calculateInSampleSize(options, maxSideResolution, maxSideResolution);
			options.inJustDecodeBounds = false;
			Bitmap originBitmap = BitmapFactory.decodeResource(res, drawableId, options);
			return scale(originBitmap, DEFAULT_COMPRESS_RATIO, maxSideResolution, is_JPG);
		}catch(Throwable e){
			Log.printStackTrace(e);
			return null;
		}
	}
	
	public static byte[] scaleImage(String filePath, int maxSideResolution) {
		try{
			Log.add(TAG, ": scaleImage: filePath = " , filePath);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inSampleSize = ImageDiskLoader.calculateInSampleSize(options, maxSideResolution, maxSideResolution);
			options.inJustDecodeBounds = false;
			Bitmap originBitmap = BitmapFactory.decodeFile(filePath, options);
			String fileExtension = FileUtils.getFileExtension(filePath);

			// Only an extension containing jpg or jpeg chooses JPEG; any other or missing
			// extension gives PNG.
			boolean is_JPG = false;
			
			if(fileExtension!=null)
			{
				String imageTypeLowerCase = fileExtension.toLowerCase();
				is_JPG = imageTypeLowerCase.contains("jpg")||
						 imageTypeLowerCase.contains("jpeg");
			}
			return scale(originBitmap, DEFAULT_COMPRESS_RATIO, maxSideResolution, is_JPG);
		}catch(Throwable e){
			Log.printStackTrace(e);
			return null;
		}
	}
	
	public static byte[] scaleImage(String filePath, int maxSideResolution, int maxFileSize) {
		try{
			Log.add(TAG, ": scaleImage: filePath = " , filePath);
			final BitmapFactory.Options options = new BitmapFactory.Options(); 
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inSampleSize = ImageDiskLoader.calculateInSampleSize(options, maxSideResolution, maxSideResolution);
			options.inJustDecodeBounds = false;
			// RGB_565 uses two bytes per pixel and has no alpha, half the memory of the default
			// ARGB_8888.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap originBitmap = BitmapFactory.decodeFile(filePath, options);
			
			String fileExtension = FileUtils.getFileExtension(filePath);
			boolean is_JPG = false;
			
			if(fileExtension!=null)
			{
				String imageTypeLowerCase = fileExtension.toLowerCase();
				is_JPG = imageTypeLowerCase.contains("jpg")||
						 imageTypeLowerCase.contains("jpeg");
			}
			
			int expectedCompressRatio = DEFAULT_COMPRESS_RATIO;
			File file = new File(filePath);
	        // Size in whole kilobytes; integer division rounds down.
	        long lengthInKB = file.length() / 1024;
	        final int fileLengthInKB = Integer.parseInt(String.valueOf(lengthInKB));
	        if (fileLengthInKB > maxFileSize) {
	        	// Lowers quality in proportion to the excess: a 2000 KB file with a limit of 800
	        	// gives 0.4 and quality 40. Only JPEG output is affected.
	        	float ratio = (float)maxFileSize / (float)fileLengthInKB;
	        	expectedCompressRatio = (int)(ratio*100.0F);
	        }
	        
			return scale(originBitmap, expectedCompressRatio, maxSideResolution, is_JPG);
		}catch(Throwable e){
			// Throwable also covers OutOfMemoryError, and a null bitmap from a failed decode fails
			// inside scale, so both cases return null.
			Log.printStackTrace(e);
			return null;
		}
	}
	
}
