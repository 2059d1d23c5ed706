/*
 * Renders a freehand stroke, either on the canvases of a layer or as a map polyline. Init builds
 * two paints from the directive's color and width, one for drawing and one for erasing, plus a
 * path. The layer-based draw scales the normalised points to the canvas and strokes them on canvas
 * 2 for temporary strokes or canvas 1 otherwise. The map-based draw turns the points into a
 * polyline and registers it.
 */
package com.meldevo.sharedsession.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sharedsession.model.SketchDirectiveDraw;
import com.meldevo.sharedsession.model.SketchPoints;
import com.meldevo.sharedsession.utils.Layer;
import com.meldevo.sharedsession.utils.PointDouble;

import java.util.Arrays;
import java.util.HashMap;

public class SketchDirectiveDrawView extends SketchView {
    private final static String TAG = SketchDirectiveDrawView.class.getSimpleName();

    private Paint mPaint;
    private Path mPath;
    /**
     * Erase paint: on a temporary stroke it paints white, otherwise it clears pixels to
     * transparent.
     */
    private Paint mPaintErase;

    public SketchDirectiveDrawView(Context context, SketchDirectiveDraw sketch) {
        super(context, sketch);
        init();
    }

    public void init() {
        SketchDirectiveDraw sketchDirectiveDraw = (SketchDirectiveDraw)mSketch;


        mPaintErase = new Paint();
        mPaintErase.setAntiAlias(true);
        mPaintErase.setDither(true);
        // Temporary strokes go to canvas 2, which is wiped before every non-temporary stroke, so
        // white erase marks there last only until then; non-temporary erasing uses CLEAR to cut
        // through canvas 1.
        if (sketchDirectiveDraw.isTemp()) {
            mPaintErase.setColor(Color.WHITE);
        } else {
            mPaintErase.setColor(Color.TRANSPARENT);
            mPaintErase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        mPaintErase.setStyle(Paint.Style.STROKE);
        mPaintErase.setStrokeJoin(Paint.Join.ROUND);
        mPaintErase.setStrokeCap(Paint.Cap.ROUND);
        mPaintErase.setStrokeWidth(sketchDirectiveDraw.getWidth());


        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // If reading the color throws IllegalArgumentException, the paint keeps its default color
        // and the stroke is still drawn with it.
        try {
            mPaint.setColor(sketchDirectiveDraw.getColor());
        } catch(IllegalArgumentException ie) {
            Log.i(TAG,"Color.parseColor failed on sketchDirectiveDrawing color " + sketchDirectiveDraw.getColor());
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(sketchDirectiveDraw.getWidth());


        mPath = new Path();
    }

    public void draw(Layer layer) {
        SketchDirectiveDraw sketchDirectiveDraw = (SketchDirectiveDraw)mSketch;

        // A non-temporary stroke first wipes canvas 2, removing the temporary strokes drawn there.
        if (!sketchDirectiveDraw.isTemp()) {
            Canvas canvas = layer.getCanvas(2);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        Canvas canvas = layer.getCanvas(sketchDirectiveDraw.isTemp()?2:1);

        // points are normalised; scale by the shorter canvas side
        int s = Math.min(canvas.getWidth(), canvas.getHeight());

        SketchPoints sketchPoints = sketchDirectiveDraw.getSketchPoints();

        if (sketchPoints == null) {
            Log.i(TAG, " onDraw: sketchPoints is null. returning!");
            return;
        }

        PointDouble[] pointDoubles = sketchPoints.getPoints();

        Log.i(TAG," onDraw: pointDoubles = [ " + (pointDoubles == null ? null :
                TextUtils.join(", ", Arrays.asList(pointDoubles))) + " ]");
        if (pointDoubles.length > 0) {
            PointDouble firstPointDouble = pointDoubles[0];
            // The path starts at the first point and runs a straight segment to each later point.
            mPath.moveTo((float) (firstPointDouble.getX() * s), (float) (firstPointDouble.getY() * s));
            boolean singlePoint = true;
            for (int i = 1; i < pointDoubles.length; i++) {
                PointDouble pt = pointDoubles[i];
                mPath.lineTo((float) (pt.getX() * s), (float) (pt.getY() * s));
                // Stays true only while every later point equals the first; with one point the
                // loop never runs and it stays true.
                singlePoint &= (firstPointDouble.getX() == pt.getX() && firstPointDouble.getY() == pt.getY());
            }
            // a stroke whose points all coincide is drawn as a dot
            if (singlePoint) {
                // drawPoint with the round-capped paint leaves a dot as wide as the stroke, using
                // the erase paint when the directive erases.
                canvas.drawPoint((float) (firstPointDouble.getX() * s), (float) (firstPointDouble.getY() * s), sketchDirectiveDraw.isErase() ? mPaintErase : mPaint);
            } else {
                canvas.drawPath(mPath, sketchDirectiveDraw.isErase() ? mPaintErase : mPaint);
            }
        }
    }

    public void draw(HashMap<Object, SketchDirective> registrar, GoogleMap map) {
        SketchDirectiveDraw sketchDirectiveDraw = (SketchDirectiveDraw)mSketch;
        SketchPoints sketchPoints = sketchDirectiveDraw.getSketchPoints();

        if (sketchPoints == null) {
            Log.i(TAG, " onDraw: sketchPoints is null. returning!");
            return;
        }

        PointDouble[] pointDoubles = sketchPoints.getPoints();

        PolylineOptions lineSegments = new PolylineOptions();
        // Each point's X becomes latitude and Y longitude, unscaled, unlike the canvas path.
        for (PointDouble pointDouble : pointDoubles) {
            lineSegments.add(new LatLng(pointDouble.getX(), pointDouble.getY()));
        }
        // On a color failure the polyline keeps its default color but is still added.
        try {
            lineSegments.color(sketchDirectiveDraw.getColor());
        } catch(IllegalArgumentException ie) {
            Log.i(TAG,"Color.parseColor failed on sketchDirectiveDrawing color " + sketchDirectiveDraw.getColor());
        }
        lineSegments.width(sketchDirectiveDraw.getWidth());

        Polyline polyline = map.addPolyline(lineSegments);
        // The polyline is the registrar key, alongside the markers and polygons the other map
        // views register.
        registrar.put(polyline, sketchDirectiveDraw);
    }
}
