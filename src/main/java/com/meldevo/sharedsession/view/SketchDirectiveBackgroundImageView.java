/*
 * Draws a directive's image as the background of a layer. It clears canvas 0, asks the shared
 * image cache for a bitmap fitted to the canvas size and the sketch's zoom, and draws it centred
 * horizontally and shifted by the sketch's offsets. Init and the map-based draw do nothing.
 */
package com.meldevo.sharedsession.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundImage;
import com.meldevo.sharedsession.utils.Layer;
import com.meldevo.sharedsession.utils.SketchImageCache;

import java.util.HashMap;

public class SketchDirectiveBackgroundImageView extends SketchView {

    private final static String TAG = "SketchDirectiveBackgrou";

    public SketchDirectiveBackgroundImageView(Context context, SketchDirectiveBackgroundImage sketch) {
        super(context, sketch);
        init();
    }

    public void init() {

    }

    public void draw(Layer layer) {

        Log.i(TAG, " draw: mSketch="+mSketch);

        Canvas canvas = layer.getCanvas(0);

        // Clearing comes first, so any earlier background image or color is removed even when no
        // bitmap can be drawn below.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        SketchDirectiveBackgroundImage sketchImage = (SketchDirectiveBackgroundImage)mSketch;
        byte[] imageBuffer = sketchImage.getImage();



        SketchImageCache sketchImageCache = SketchImageCache.getInstance(mContext);
        Bitmap bitmap = sketchImageCache.getBitmapSize(imageBuffer, canvas.getWidth(), canvas.getHeight(), sketchImage.zoom);
        // A missing or recycled bitmap cannot be drawn, so the call ends after logging, leaving
        // canvas 0 cleared.
        if (bitmap == null || bitmap.isRecycled()) {
            Log.i(TAG,  (bitmap==null? " draw: bitmap=null": " draw: bitmap.isRecycled=true"));
            return;
        }

        // centred horizontally, then shifted by the sketch offset
        float rX = (canvas.getWidth() / 2 - bitmap.getWidth() / 2) + sketchImage.rX;
        // The vertical position is the raw offset with no centring; in the line above, integer
        // division gives a 1081-wide canvas and an 800-wide bitmap 540 - 400 = 140 before rX is
        // added.
        float rY = sketchImage.rY;

        Log.i(TAG, ": draw: left="+rX+", top="+rY);

        canvas.drawBitmap(bitmap, rX, rY, null);



        return;
    }

    public void draw(HashMap<Object, SketchDirective> registrar, GoogleMap map) {

    }
}
