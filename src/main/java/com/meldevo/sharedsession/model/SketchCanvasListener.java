package com.meldevo.sharedsession.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Told of what the user does on a canvas, so it can be sent to the other party.
 */
public interface SketchCanvasListener {

    void onNewBounds(LatLng[] bounds);

    void onNewDraw(SketchPoints sketchPoints);

    void onNewLocation(LatLng location);

    void onNewMarker(LatLng location);

    /**
     * Points of a stroke still being drawn; the whole stroke follows in onNewDraw.
     */
    void onNewTempDraw(SketchTempPoints sketchTempPoints);

    void onRemoveMarker(SketchDirectiveAddMarker sketchDirectiveAddMarker);

    void onResetCanvas();

    void onUndoCanvas();
}
