package com.meldevo.sharedsession.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A surface that shows the directives of a session: the sketch board or the map.
 */
public interface SketchCanvas {

    void addNewDirective(SketchDirective directive);

    /**
     * Returns null where the canvas has no location.
     */
    LatLng getCurrentLocation();

    /**
     * The engine that feeds this canvas from the given queue; made once and then reused.
     */
    DrawerEngine getDrawerEngine(LinkedBlockingQueue<SketchDirective> queue);

    /**
     * Drops what the canvas shows and draws the given directives again, oldest first.
     */
    void redrawDirectives(List<SketchDirective> directives);

    void setListener(SketchCanvasListener listener);
}
