/*
 * Hides the marker of an earlier add-marker directive. It scans the shared registrar for the
 * add-marker entry whose sketch UUID matches this directive's and makes that marker invisible. The
 * layer-based draw does nothing.
 */
package com.meldevo.sharedsession.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveAddMarker;
import com.meldevo.sharedsession.model.SketchDirectiveRemoveMarker;
import com.meldevo.sharedsession.utils.Layer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SketchDirectiveRemoveMarkerView extends SketchView {

    public SketchDirectiveRemoveMarkerView(Context context, SketchDirectiveRemoveMarker sketch) {
        super(context, sketch);
    }

    @Override
    public void draw(Layer layer) {

    }

    /**
     * Returns the first match in hash-map iteration order, or null when none matches; UUIDs are
     * compared ignoring case.
     */
    private Marker searchMarker(HashMap<Object, SketchDirective> markers) {
        Marker marker = null;
        SketchDirectiveRemoveMarker sketchDirectiveRemoveMarker = (SketchDirectiveRemoveMarker)mSketch;
        Set<Map.Entry<Object, SketchDirective>> es = markers.entrySet();
        Iterator iterator = es.iterator();
        while(iterator.hasNext()) {
            Map.Entry<Object, SketchDirective> e = (Map.Entry<Object, SketchDirective>) iterator.next();

            if ((e.getValue() instanceof SketchDirectiveAddMarker) && ((SketchDirectiveAddMarker)e.getValue()).getSketchId().getUUID().equalsIgnoreCase(sketchDirectiveRemoveMarker.getSketchId().getUUID())) {
                marker = (Marker)e.getKey();
                break;
            }
        }
        return marker;
    }

    public void draw(HashMap<Object, SketchDirective> markers, GoogleMap map) {
        Marker marker = searchMarker(markers);
        if (marker != null) {
            // The marker is only hidden: it stays on the map and its registrar entry stays too, so
            // a later remove with the same UUID finds it again. An unknown UUID changes nothing.
            marker.setVisible(false);
        }
    }
}
