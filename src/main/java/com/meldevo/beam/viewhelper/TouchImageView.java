/*
 * A ScaleGestureDetector turns pinches into scale steps on zoomMatrix, clamped so currentScale
 * stays between 1 and MAX_SCALE. One-finger moves pan zoomMatrix, but only while the image is
 * zoomed. applyZoom draws the image with baseMatrix followed by zoomMatrix. baseMatrix is the
 * fitted image matrix, captured when zooming first switches the view to MATRIX. At scale 1 the
 * view returns to FIT_CENTER and the zoom is dropped.
 */
package com.meldevo.beam.viewhelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view (the attachment viewer) that the user zooms with two fingers, between the fitted
 * size and MAX_SCALE times it, and pans with one finger while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4.0F;

    private final ScaleGestureDetector scaleDetector;
    /**
     * Pinch and pan steps, applied in view coordinates on top of the fitted placement.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Fitted placement of the image, captured the moment zooming starts.
     */
    private final Matrix baseMatrix = new Matrix();
    private float currentScale = 1.0F;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The scale is clamped, then the factor actually applied is recomputed. For
                // example, with current 3.5 and factor 1.5, the result 5.25 is clamped to 4, and
                // the applied factor is 4 / 3.5 ≈ 1.14.
                float newScale = Math.max(1.0F, Math.min(MAX_SCALE, currentScale * factor));
                factor = newScale / currentScale;
                currentScale = newScale;
                // Scaling around the focus point keeps the spot between the fingers under them.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
    }

    /**
     * A new scale type drops the zoom.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            currentScale = 1.0F;
            // If this runs during the superclass constructor, the field has not been assigned yet.
            if (zoomMatrix != null) {
                zoomMatrix.reset();
            }
        }
        super.setScaleType(scaleType);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects the current pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed, with one finger, and not during a pinch.
                if (currentScale > 1.0F && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyZoom();
                }
                // Updated on every move, so each translation is the step since the last event.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking moves to one that stays. With two fingers, if
                // index 0 lifts, index 1 remains. This keeps the next pan step from jumping.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        // Always consumed, so later move events keep arriving here.
        return true;
    }

    private void applyZoom() {
        if (currentScale <= 1.0F) {
            zoomMatrix.reset();
            // Back in FIT_CENTER, the next zoom takes the branch below and captures a fresh
            // baseMatrix.
            super.setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Read before switching to MATRIX, while the image matrix still holds the fitted
            // placement.
            baseMatrix.set(getImageMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        Matrix matrix = new Matrix(baseMatrix);
        // The base comes first, then the zoom, so the pinch and pan act on the image as it is
        // fitted on screen.
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
