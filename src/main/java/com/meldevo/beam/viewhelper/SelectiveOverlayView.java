/*
 * Dims the whole view with a solid overlay color except for one rectangle, which is cut out so
 * content beneath stays visible. onSizeChanged records the size, and each onDraw builds a fresh
 * transparent bitmap of that size. It fills the bitmap with the overlay color, erases the
 * rectangle with a CLEAR-mode paint and copies the result onto the view canvas. setVisibleArea
 * moves the rectangle and requests a redraw.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.meldevo.beam.R;
import com.meldevo.utils.Log;

public class SelectiveOverlayView extends View {
    private static final String TAG = "SelectiveOverlayView";

    private Paint paint;
    private Bitmap overlay;
    private Canvas overlayCanvas;
    private int height = 0;
    private int width = 0;
    /**
     * Erased from the overlay on every draw; it starts as all zeros, so the overlay covers the
     * whole view until setVisibleArea is called.
     */
    private Rect visibleArea;

    public SelectiveOverlayView(Context context) {
        super(context);
        init();
    }

    public SelectiveOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectiveOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SelectiveOverlayView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        clearVisibleArea();
        // The color must go down before the rectangle is drawn, since the CLEAR paint can only
        // erase pixels that are already there.
        overlayCanvas.drawColor(getResources().getColor(R.color.home_list_overlay));
        // With CLEAR mode this makes the covered pixels fully transparent instead of painting
        // them.
        overlayCanvas.drawRect(visibleArea, paint);

        canvas.drawBitmap(overlay, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.add(TAG, ": onSizeChanged: w=", w, " h=", h);

        this.width = w;
        this.height = h;

        clearVisibleArea();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // CLEAR mode makes any shape drawn with this paint erase the destination pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        visibleArea = new Rect(0, 0, 0, 0);
        // Has no bitmap yet; clearVisibleArea replaces it with one backed by the overlay bitmap.
        overlayCanvas = new Canvas();
    }

    /**
     * This method creates new overlay bitmap and canvas.
     */
    private void clearVisibleArea() {
        try {
            // Throws when width or height is zero or less; the catch only logs, so the previous
            // overlay and canvas stay in place.
            overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            overlay.eraseColor(Color.TRANSPARENT);

            overlayCanvas = new Canvas(overlay);
        } catch (Throwable th) {
            Log.printStackTrace(th);
        }
    }

    /**
     * Sets the area that is cut out of the overlay and left uncovered.
     */
    public void setVisibleArea(int left, int right, int top, int bottom) {
        // Arguments come in left, right, top, bottom order, unlike the Rect constructor's left,
        // top, right, bottom.
        visibleArea.left = left;
        visibleArea.right = right;
        visibleArea.top = top;
        visibleArea.bottom = bottom;
        // Requests a redraw so onDraw rebuilds the overlay with the new cut-out.
        invalidate();

        Log.add(TAG, ": setVisibleArea : left=", visibleArea.left, ", right=", visibleArea.right,
                ", top=", visibleArea.top, ", bottom=", visibleArea.bottom);
    }
}
