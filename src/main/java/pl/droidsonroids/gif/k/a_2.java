/*
 * Draws a bitmap scaled into stored bounds, plainly when the corner radius is zero and otherwise
 * as a rounded rectangle filled by a cached, edge-clamped BitmapShader. Setting new bounds or
 * changing the radius drops the cached shader, so the next draw rebuilds it with the new mapping.
 */
package pl.droidsonroids.gif.k;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.FloatRange;

public class a_2 implements b_2 {
    // destination bounds of the drawn bitmap
    private final RectF c = new RectF();
    // corner radius, never negative
    private float a;
    // cached bitmap shader, rebuilt after the bounds or the radius change
    private Shader b;

    public a_2(@FloatRange(from = 0) float radius) {
        this.c(radius);
    }

    @Override
    public void b(Rect bounds) {
        this.c.set(bounds);
        b = null;
    }

    @Override
    public void a(Canvas canvas, Paint paint, Bitmap drawTarget) {
        if (a == 0) {
            canvas.drawBitmap(drawTarget, null, c, paint);
        } else {
            if (b == null) {
                b = new BitmapShader(drawTarget, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                matrix.setTranslate(c.left, c.top);
                // The scale is applied before the translate, so bitmap pixels are scaled to the
                // bounds size and then shifted; a 100-wide bitmap in 200-wide bounds at left 10
                // maps x 50 to 110.
                matrix.preScale(c.width() / drawTarget.getWidth(), c.height() / drawTarget.getHeight());
                b.setLocalMatrix(matrix);
            }
            paint.setShader(b);
            canvas.drawRoundRect(c, a, a, paint);
        }
    }

    private void c(@FloatRange(from = 0) float radius) {
        radius = Math.max(0, radius);
        if (radius != this.a) {
            this.a = radius;
            b = null;
        }
    }
}
