/*
 * Stand-in for glide-transformations' RoundedCornersTransformation (jp.wasabeef:glide-transformations,
 * served, but it needs Glide, which is not): rounds the corners of a picture with the given radius,
 * inside a transparent margin, both in pixels.
 */
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Transformation;

public class RoundedCornersTransformation implements Transformation<Bitmap> {

    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    /**
     * Takes and returns a bare Bitmap, unlike Glide's Transformation, whose transform works on a
     * resource with a context and a target size.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);
        return result;
    }
}
