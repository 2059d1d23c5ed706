package pl.droidsonroids.gif.k;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Strategy for drawing a frame bitmap into a set of bounds.
 */
public interface b_2 {
    // draws the bitmap onto the canvas
    void a(Canvas canvas, Paint paint, Bitmap bitmap);

    // updates the destination bounds
    void b(Rect bounds);
}
