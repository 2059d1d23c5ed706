/*
 * Fills the bottom canvas of a layer with a directive's background color; init and the map-based
 * draw do nothing.
 */
package com.meldevo.sharedsession.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveBackgroundColor;
import com.meldevo.sharedsession.utils.Layer;

import java.util.HashMap;

public class SketchDirectiveBackgroundColorView extends SketchView {
    private final static String TAG = SketchDirectiveBackgroundColorView.class.getSimpleName();

    public SketchDirectiveBackgroundColorView(Context context, SketchDirectiveBackgroundColor sketch) {
        super(context, sketch);
        init();
    }

    public void init() {

    }

    public void draw(Layer layer) {

        SketchDirectiveBackgroundColor sketchDirectiveBackgroundColor = (SketchDirectiveBackgroundColor)mSketch;
        // Canvas 0 is also the canvas the background image view clears and draws into.
        Canvas canvas = layer.getCanvas(0);
        try {
            // Paints the whole canvas with the color, covering whatever background was there.
            canvas.drawColor(sketchDirectiveBackgroundColor.getColor());
        } catch(IllegalArgumentException ie) {
            Log.i(TAG,"Color.parseColor failed on sketchDirectiveBackgroundColor " + sketchDirectiveBackgroundColor.getColor());
        }
        return;
    }

    public void draw(HashMap<Object, SketchDirective> registrar, GoogleMap map) {

    }
}
