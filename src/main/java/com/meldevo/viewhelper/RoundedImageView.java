/*
 * Clips the image view's drawing to a centered circle. The circle path is rebuilt on every size
 * change and used by each draw; until the view has been sized the path is empty and drawing is not
 * clipped.
 */
package com.meldevo.viewhelper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is drawn inside the largest circle that fits the view (avatars).
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The radius is half the shorter side, so a 200x100 view gets a circle of radius 50
        // centered at (100, 50).
        clipPath.addCircle(w / 2.0F, h / 2.0F, Math.min(w, h) / 2.0F, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first onSizeChanged the path has no contour, so there is nothing to clip to
        // and the plain image is drawn.
        if (clipPath.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        // Restoring to this save count after drawing keeps the circular clip from applying to
        // anything drawn later on the same canvas.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
