/*
 * Moves and zooms a sketch background image with touch: one finger drags it and two fingers
 * pinch-zoom it. The listener writes rX, rY and zoom straight into the shared
 * SketchDirectiveBackgroundImage and asks the canvas to redraw it after every event. Each gesture
 * is measured against the position, zoom and finger spacing captured when it begins.
 */
package com.meldevo.sharedsession;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.meldevo.sharedsession.model.SketchDirectiveBackgroundImage;

public class SketchBackgroundImageTouchListener implements View.OnTouchListener {
    private static final String TAG = "SketchBackgroundImageTo";

    private SharedSketchCanvas sketchCanvas;

    private Context context;

    private SketchDirectiveBackgroundImage sketchDirectiveBackgroundImage;

    // Touch start point and background image position/zoom state
    PointF start = new PointF();

    PointF mid = new PointF();

    /**
     * Finger spacing when the second finger went down; zoom scales by newDist / oldDist.
     */
    double oldDist = 1f;

    /**
     * Image offset at ACTION_DOWN, so drags are relative to where the image was.
     */
    PointF oldR = new PointF();

    /**
     * Zoom at the start of the pinch.
     */
    double oldZoom = 1;

    // We can be in one of these 3 states
    public static final int NONE = 0;

    public static final int DRAG = 1;

    public static final int ZOOM = 2;

    /**
     * NONE, DRAG or ZOOM; it decides what ACTION_MOVE changes.
     */
    private int mode = NONE;

    public SketchBackgroundImageTouchListener(Context context,
            SharedSketchCanvas sketchCanvas,
            SketchDirectiveBackgroundImage sketchDirectiveBackgroundImage) {
        this.context = context;
        this.sketchCanvas = sketchCanvas;
        this.sketchDirectiveBackgroundImage = sketchDirectiveBackgroundImage;
    }

    /**
     * Consumes every event and redraws the background after each one, including the events that
     * change nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Snapshots the image offset and the finger position so that moves add only the
            // finger's displacement.
            oldR.set(sketchDirectiveBackgroundImage.rX,
                    sketchDirectiveBackgroundImage.rY);
            start.set(event.getX(), event.getY());
            Log.d(TAG, "mode=DRAG");
            mode = DRAG;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldZoom = sketchDirectiveBackgroundImage.zoom;
            oldDist = spacing(event);
            Log.d(TAG, "oldDist=" + oldDist);
            // Spacing of 10 px or less is ignored and the mode stays DRAG, which avoids a
            // near-zero divisor in the zoom ratio.
            if (oldDist > 10f) {
                midPoint(mid, event);
                mode = ZOOM;
                Log.d(TAG, "mode=ZOOM");
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mode == DRAG) {
                // Example: with rX 50 at the first touch and the finger moving from x 200 to x
                // 230, rX becomes 80.
                sketchDirectiveBackgroundImage.rX = (event.getX()
                        - start.x + oldR.x);
                sketchDirectiveBackgroundImage.rY = (event.getY()
                        - start.y + oldR.y);
            }
            else if (mode == ZOOM) {
                double newDist = spacing(event);
                Log.d(TAG, "newDist=" + newDist);
                // Skips moves where the fingers are within 10 px, leaving the last zoom in place.
                if (newDist > 10f) {
                    // Example: oldDist 100, newDist 150 and oldZoom 2 give a zoom of 3.
                    sketchDirectiveBackgroundImage.zoom = (newDist / oldDist)
                            * oldZoom;
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting either finger ends the gesture; the remaining finger does nothing until a
            // new ACTION_DOWN starts another drag.
            mode = NONE;
            Log.d(TAG, "mode=NONE");
            break;
        }

        sketchCanvas
                .redrawBackgroundImage(sketchDirectiveBackgroundImage);

        return true;
    }

    /** Determine the space between the first two fingers */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
