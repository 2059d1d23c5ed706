/*
 * Holds three same-sized ARGB_8888 bitmaps, one each for background, foreground and a temporary
 * drawing, addressed by the INDEX constants. Each bitmap has a Canvas that draws into it. clone
 * makes deep copies and cloneEmpty makes blank ones, setFrames swaps in supplied bitmaps, and
 * release recycles them all, after which the instance cannot be used.
 */
package com.meldevo.sharedsession.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.io.File;

public class Layer {
	
	public final static int INDEX_BACKGROUND = 0;
	public final static int INDEX_FOREGROUND = 1;
	public final static int INDEX_TEMP_DRAWING = 2;
	/**
	 * Number of bitmaps per layer; every array here has this length.
	 */
	public final static int INDEX_MAX = 3;
	
	private final static String TAG = "Layer";
	private int mBoundWidth = 0;
	private int mBoundHeigth = 0;
	private Bitmap[] mBitmaps;
	private Canvas[] mCanvas;
	
	/**
	 * Used only by the clone methods, which fill in every field themselves.
	 */
	private Layer(){
		
	}
	
	/**
	 * Each bitmap costs 4 bytes per pixel, so at 1080x1920 one bitmap takes 8,294,400 bytes and
	 * the whole layer about 24.9 MB.
	 */
	public Layer(int boundWidth, int boundHeigth) {
		mBoundWidth = boundWidth;
		mBoundHeigth = boundHeigth;
		mBitmaps = new Bitmap[INDEX_MAX];
		mCanvas = new Canvas[INDEX_MAX];
		for (int i = 0; i < mBitmaps.length; i++) {
			mBitmaps[i] = Bitmap.createBitmap(mBoundWidth, mBoundHeigth, Bitmap.Config.ARGB_8888);
			mCanvas[i] = new Canvas(mBitmaps[i]);
		}
	}
	
	/**
	 * Deletes the top-level files in the app's external cache directory. Any failure, including a
	 * missing directory, is caught and printed.
	 */
	public static void clearTheCache(Context ctx){
		try {
			File folder = getFolder(ctx);
			File[] files = folder.listFiles();
			if(files!=null){
				for(File f:files){
					if(f.exists()){
						f.delete();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private static File getFolder(Context ctx){
		return ctx.getExternalCacheDir();
	}

	@Override
	public Layer clone(){
		Layer cl = new Layer();
		cl.mBoundWidth = mBoundWidth;
		cl.mBoundHeigth = mBoundHeigth;
		cl.mBitmaps = new Bitmap[mBitmaps.length];
		cl.mCanvas = new Canvas[mCanvas.length];
		
		for (int i = 0; i < mBitmaps.length; i++) {
			cl.mBitmaps[i] = mBitmaps[i].copy(Bitmap.Config.ARGB_8888, true);
			cl.mCanvas[i] = new Canvas(cl.mBitmaps[i]);
		}
		return cl;
	}
	
	public Layer cloneEmpty(){
		Layer cl = new Layer();
		cl.mBoundWidth = mBoundWidth;
		cl.mBoundHeigth = mBoundHeigth;
		cl.mBitmaps = new Bitmap[mBitmaps.length];
		cl.mCanvas = new Canvas[mCanvas.length];
		
		for (int i = 0; i < mBitmaps.length; i++) {
			cl.mBitmaps[i] = Bitmap.createBitmap(mBoundWidth, mBoundHeigth, Bitmap.Config.ARGB_8888);
			cl.mCanvas[i] = new Canvas(cl.mBitmaps[i]);
		}
		return cl;
	}
	
	public Bitmap getBitmap(int index){
		return mBitmaps[index];
	}
	
	public Canvas getCanvas(int index){
		return mCanvas[index];
	}
	
	/**
	 * Afterwards the arrays are null, so getBitmap, getCanvas, clone or setFrames would throw
	 * NullPointerException.
	 */
	public void release(){
		for(int i=0; i<mBitmaps.length; i++){
			Bitmap bitmap = mBitmaps[i];
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}
			mBitmaps[i]=null;
		}
		mBitmaps = null;
		mCanvas = null;
	}

	/**
	 * Takes ownership of the given bitmaps. For each non-null entry within both lengths, the old
	 * bitmap is recycled and a new Canvas wraps the replacement; null entries keep the current
	 * bitmap.
	 */
	public void setFrames(Bitmap[] bitmaps) {
		Log.i(TAG, " setFrames: bitmaps = "  + (bitmaps==null?0:bitmaps.length) + ", mBitmaps = " + (mBitmaps==null?0:mBitmaps.length));
		for (int i = 0; i < Math.min(mCanvas.length, bitmaps.length); i++) {
			if(bitmaps[i]!=null){
				if(mBitmaps[i]!=null){
					mBitmaps[i].recycle();
					mBitmaps[i] = null;
				}
				mBitmaps[i] = bitmaps[i];
				mCanvas[i] = new Canvas(mBitmaps[i]);
			}
		}
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("[Layer : mBoundWidth = " + mBoundWidth);
		sb.append(", mBoundHeigth = " + mBoundHeigth);
		sb.append(", mBitmaps = " + (mBitmaps==null?0:mBitmaps.length));
		sb.append(", mCanvas = " + (mCanvas==null?0:mCanvas.length));
		sb.append("] ");
		return sb.toString();
	}
	
	
}
