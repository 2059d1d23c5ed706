/*
 * Base for every directive view: it holds the context and the directive, and each subclass renders
 * either onto a layer's canvases or onto a map, recording map objects in a shared registrar.
 */
package com.meldevo.sharedsession.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.meldevo.sharedsession.model.Sketch;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.utils.Layer;

import java.util.HashMap;

public abstract class SketchView {


    protected Context mContext;
    /**
     * Subclasses cast this to their own directive type when drawing.
     */
    protected Sketch mSketch;

    public SketchView(Context context, Sketch sketch) {
        mContext = context;
        mSketch = sketch;

    }

    abstract public void draw(Layer layer);
    /**
     * The registrar maps each added map object (marker, polygon, polyline) to the directive that
     * created it, so later directives can find and hide it.
     */
    abstract public void draw(HashMap<Object, SketchDirective> registrar, GoogleMap map);
}
