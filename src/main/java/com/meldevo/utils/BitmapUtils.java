/*
 * Static bitmap helpers for loading images (from a content Uri, file path, HTTP URL or video
 * file), reshaping them (circular crop, square crop, resize, rotate, blur) and writing them out as
 * PNG. Each method stands alone and shares no state. The loaders and getBitmapFromView catch
 * failures, log them and return null.
 */
package com.meldevo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils
{
	/**
	 * Blurs the bitmap in place through a RenderScript blur intrinsic; nothing happens when
	 * context is null. The U8_4 element expects four 8-bit channels, and the intrinsic accepts
	 * radii in (0, 25].
	 */
	@SuppressLint("NewApi")
	public static void blurBitmapWithRadius(final Context context, final Bitmap tmpBitmap, final float radius)
	{
		if (context != null)
		{
			RenderScript rs = RenderScript.create(context);
			Allocation overlayAlloc = Allocation.createFromBitmap(rs, tmpBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
			Allocation outputAlloc = Allocation.createTyped(rs, overlayAlloc.getType());
			
			// define the script intrinsic
			ScriptIntrinsicBlur blurInstrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			// set the blur instrinsic radius
			blurInstrinsic.setRadius(radius);
			// set the input for the script intrinsic
			blurInstrinsic.setInput(overlayAlloc);
			// update overlay allocation based on script intrinsic
			blurInstrinsic.forEach(outputAlloc);
			// copy to the overlay bitmap
			outputAlloc.copyTo(tmpBitmap);
			
			// Allocations, the script and the context hold native resources, so they are destroyed
			// once the result has been copied back.
			overlayAlloc.destroy();
			outputAlloc.destroy();
			blurInstrinsic.destroy();
			rs.destroy();
		}
	}
	
	public static Bitmap getBitmapFromView(final View view, final int width, final int height)
	{
		try
		{
			// Measuring with EXACTLY specs and laying out at the origin lets a detached view be
			// drawn at the requested size. A zero size makes createBitmap throw, which yields
			// null.
			int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
			
			view.measure(measuredWidth, measuredHeight);
			view.layout(0, 0, width, height);
			
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			view.draw(canvas);
			
			return bitmap;
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
		}
	
		return null;
	}
	
	public static Bitmap getCroppedRoundedBitmap(final Bitmap bitmap, final ImageView imageView, final int defaultSize)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		int morphWidth = 0;
		int morphHeight = 0;
		
		if (imageView != null)
		{
			morphWidth = imageView.getWidth();
			morphHeight = imageView.getHeight();
		}
		
		// When the view is not laid out yet (size 0), a square of defaultSize is used instead.
		if (morphWidth == 0 || morphHeight == 0)
		{
			morphWidth = defaultSize;
			morphHeight = defaultSize;
		} 
		
		// The two aspect ratios decide which axis of the source is trimmed so the centred crop
		// matches the target shape.
		float fXPropHeihgt = (float) morphWidth / (float) morphHeight;
		float fYPropWidth = (float) width / height;
		
		Rect src = new Rect();
		
		if (fXPropHeihgt == fYPropWidth)
		{
			src.left = 0;
			src.top = 0;
			src.right = width;
			src.bottom = height;
		}
		else if (fXPropHeihgt > fYPropWidth)
		{
			src.left = 0;
			src.right = width;
			
			int yDiff = height - ((morphHeight * width) / morphWidth);
			
			src.top =  yDiff / 2;
			src.bottom = height - (yDiff / 2);
		}
		else
		{
			src.top = 0;
			src.bottom = height;
			
			// Example: a 400x200 bitmap into 100x100 gives xDiff = 400 - 200 = 200, so src spans x
			// 100..300, a centred 200x200 square.
			int xDiff = width - ((morphWidth * height) / morphHeight);
			
			src.left = xDiff / 2;
			src.right = width - (xDiff / 2);
		}
		
		Bitmap output = Bitmap.createBitmap(morphWidth, morphHeight, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(output);
		
		final Paint paint = new Paint();
		
		final Rect dst = new Rect(0, 0, morphWidth, morphHeight);
		
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		
		// A white circle with radius half the target width is drawn first. SRC_IN then keeps
		// bitmap pixels only where that circle is opaque, leaving the corners transparent.
		canvas.drawCircle(morphWidth / 2, morphHeight / 2, morphWidth / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		canvas.drawBitmap(bitmap, src, dst, paint);
		
		return output;
	}
	
	public static Bitmap getImageBitmap(final Context context, final Uri url)
	{
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try
		{
			// Returns null when the Uri cannot be opened or its data is not a decodable image; the
			// stream is closed in finally either way.
			inputStream = context.getContentResolver().openInputStream(url);
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
	    }
		finally
		{
			if (inputStream != null)
			{
				try
				{
					// close the input stream
					inputStream.close();
				}
				catch (IOException e)
				{
					Log.printStackTrace(e);
				}
			}
		}
		
		return bitmap;
	}
	
	public static Bitmap getImageBitmap(String filePath)
	{
		Bitmap bitmap = null;
		try
		{
			// decodeFile returns null for unreadable or non-image files rather than throwing.
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
	    }
		return bitmap;
	}
	
	public static Bitmap getImageBitmap(final URL url)
	{
		Bitmap bitmap = null;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			// Only the connect step is limited to one second; any failure is logged and yields
			// null.
			connection.setConnectTimeout(1000);
			connection.connect();
			InputStream inputStream = connection.getInputStream();
			// decode the stream to the bitmap
			bitmap = BitmapFactory.decodeStream(inputStream);
		}
		catch (Exception e)
		{
			Log.printStackTrace(e);
	    }
		return bitmap;
	}
	
	public static Bitmap getResizedBitmap(final Bitmap image, final int maxSize)
	{
	    int width = image.getWidth();
	    int height = image.getHeight();
	    
	    float bitmapRatio = (float)width / (float) height;
	    
	    // The longer side becomes maxSize and the ratio is kept: 800x400 with maxSize 200 gives
	    // ratio 2, so 200x100. Square images take the else branch and become maxSize by maxSize;
	    // smaller images are enlarged.
	    if (bitmapRatio > 1)
	    {
	        width = maxSize;
	        height = (int) (width / bitmapRatio);
	    }
	    else
	    {
	        height = maxSize;
	        width = (int) (height * bitmapRatio);
	    }
	    
	    return Bitmap.createScaledBitmap(image, width, height, true);
	}
	
	public static Bitmap getVideoBitmap(final String videoFilePath)
	{
		Bitmap bitmap = null;
		try
		{
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoFilePath);
			
			// Embedded artwork is preferred; a frame from the video is the fallback when there is
			// none or it fails to decode.
			byte[] art = retriever.getEmbeddedPicture();
			if (art != null)
			{
				bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
			}
			if (bitmap == null)
			{
				bitmap = retriever.getFrameAtTime();
			}
			
			retriever.release();
		}
		catch (Throwable e)
		{
			Log.printStackTrace(e);
	    }
		
		return bitmap;
	}
	
	public static Bitmap rotate(final Bitmap bitmap, final float degrees, final boolean mirror)
	{
		if (bitmap == null) return null;
		
		// get the width
		int w = bitmap.getWidth();
		// get the height
		int h = bitmap.getHeight();
		
		// create a new Matrix
		Matrix matrix = new Matrix();
		
		// Scaling y by -1 flips the image vertically, and preScale applies it before the rotation.
		if (mirror)
		{
			// Setup the matrix to do the mirroring
			matrix.preScale(1, -1);
		}
		
		// Setup rotation
		matrix.postRotate(degrees);
		// After rotating, the matrix is shifted right by the original height.
		matrix.postTranslate(h, 0);
		
		// create a rotated bitmap
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}
	
	public static void saveBitmapToFile(final Bitmap bitmap, final File fileToSave)
	{
		FileOutputStream outputStream = null;
		try
		{
			try
			{
				outputStream = new FileOutputStream(fileToSave);
			    // PNG is lossless, so the quality value 80 has no effect. Errors are only logged,
			    // so the caller cannot tell whether the file was written.
			    bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
			}
			catch (Exception e)
			{
				Log.printStackTrace(e);
			}
		}
		finally
		{
		    try
		    {
		    	if (outputStream != null)
		    	{
		    		outputStream.close();
		    	}
		    }
		    catch (IOException e)
		    {
		    	Log.printStackTrace(e);
		    }
		}
	}
	
	public static Bitmap scaleAndCrop(final Bitmap source, final int targetSize)
	{
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		
		Rect clipRect;
		
		// Crops the centred square of the shorter side: 300x200 gives clipRect (50, 0, 250, 200),
		// which is then scaled to targetSize.
		if (sourceWidth > sourceHeight)
		{
			int clipWidth = sourceWidth - sourceHeight;
			clipRect = new Rect(clipWidth / 2, 0, clipWidth / 2 + sourceHeight, sourceHeight);
		}
		else
		{
			int clipHeight = sourceHeight - sourceWidth;
			clipRect = new Rect(0, clipHeight / 2, sourceWidth, clipHeight / 2 + sourceWidth);
		}
		
		Rect destRect = new Rect(0, 0, targetSize, targetSize);
		
	    // RGB_565 has no alpha channel, so any transparency in the source is lost.
	    Bitmap dest = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.RGB_565);
	    
	    Canvas canvas = new Canvas(dest);
	    
	    Paint paint = new Paint();
	    paint.setFilterBitmap(true);
	    
	    canvas.drawBitmap(source, clipRect, destRect, paint);
	    
	    return dest;
	}
}
