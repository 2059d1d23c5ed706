/*
 * Shows a rectangle on the map for an incoming bounds directive. Two corner points become a
 * four-corner polygon with the directive's stroke and fill colors. Each polygon registered for a
 * bounds directive is hidden before the new one is added and registered, so only the latest bounds
 * stay visible. Outgoing directives and the layer-based draw produce nothing.
 */
package com.meldevo.sharedsession.view;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveBounds;
import com.meldevo.sharedsession.utils.Layer;
import com.meldevo.sharedsession.utils.PointDouble;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SketchDirectiveBoundsView extends SketchView {

    public SketchDirectiveBoundsView(Context context, SketchDirectiveBounds sketch) {
        super(context, sketch);
    }

    @Override
    public void draw(Layer layer) {
    }

    public void draw(HashMap<Object, SketchDirective> registrar, GoogleMap googleMap) {

        SketchDirectiveBounds sketchDirectiveBounds = (SketchDirectiveBounds)mSketch;
        if (sketchDirectiveBounds == null) {
            Log.i("SketchDirectiveBounds", ": draw: sketchDirectiveBounds is null. returning.");
            return;
        }

        // Only incoming bounds are drawn; an outgoing one neither hides old polygons nor adds a
        // new one.
        if (sketchDirectiveBounds.isOutgoing()) {
            return;
        }

        PolygonOptions options = null;
        // Points 0 and 1 are opposite corners, with X as latitude and Y as longitude; corners (10,
        // 20) and (12, 25) give the ring (10,20), (10,25), (12,25), (12,20).
        PointDouble[] points = sketchDirectiveBounds.getSketchPoints().getPoints();
        options = new PolygonOptions();
        options.add(new LatLng(points[0].getX(), points[0].getY()));
        options.add(new LatLng(points[0].getX(), points[1].getY()));
        options.add(new LatLng(points[1].getX(), points[1].getY()));
        options.add(new LatLng(points[1].getX(), points[0].getY()));
        options.strokeColor(sketchDirectiveBounds.getStrokeColor());
        options.fillColor(sketchDirectiveBounds.getFillColor());


        Polygon polygon;
        Polygon existingPolygon;


        // hide any previously drawn bounds
        Set<Map.Entry<Object, SketchDirective>> es = registrar.entrySet();
        Iterator iterator = es.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, SketchDirective> e = (Map.Entry<Object, SketchDirective>) iterator.next();

            if (e.getValue() instanceof SketchDirectiveBounds) {
                // Keys for bounds entries are the polygons added at the end of this method, so the
                // cast holds for entries this view registered; hidden polygons stay in the
                // registrar.
                existingPolygon = (Polygon)e.getKey();
                existingPolygon.setVisible(false);
            }
        }

        // With no map, earlier bounds are still hidden, but nothing new is added or registered.
        if (googleMap != null) {
            polygon = googleMap.addPolygon(options);
            registrar.put(polygon, sketchDirectiveBounds);
        }


    }
}
