/*
 * Sizes a non-opaque TextureView to an aspect ratio (width divided by height), optionally capped
 * by a maximum width and height, and reports size changes. onMeasure first folds the caps into the
 * parent's measure specs, then derives width and height from the resulting modes. It stores the
 * result and calls the OnMeasurementListener only when the size differs from the previous pass.
 * Touch events go entirely to an optional OnTouchEventListener. The ratio and cap setters request
 * a new layout, and setGeometry derives the ratio from frame dimensions.
 */
package com.meldevo.enhancedtextureview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;

import com.meldevo.enhancedtextureview.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link android.view.TextureView} that downsize to measure the geometry derived from a given aspect ratio
 */

public final class ScalableTextureView extends TextureView {

    public static final Companion Companion = new Companion(null);
    private static String TAG = "ScalableTextureView";
    /**
     * Width divided by height; onMeasure divides by it, so it must be positive to give finite
     * sizes.
     */
    private float aspectRatio = 1.0f;
    /**
     * A negative value means no cap. Values read from XML are dimensions converted to pixels.
     */
    private float maxWidth = -1f;
    private float maxHeight = -1f;
    /**
     * Last measured size, compared against in onMeasure so that the measurement listener fires
     * only on a change.
     */
    private int oldMeasuredWidth;
    private int oldMeasuredHeight;
    private OnMeasurementListener onMeasurementListener;
    private float viewElevation;
    private OnTouchEventListener onTouchEventListener;

    public final float getViewElevation() {
        return viewElevation;
    }

    public final void setViewElevation(float viewElevation) {
        this.viewElevation = viewElevation;
        invalidate();
    }

    public final OnTouchEventListener getOnTouchEventListener() {
        return onTouchEventListener;
    }

    public final void setOnTouchEventListener(OnTouchEventListener onTouchEventListener) {
        this.onTouchEventListener = onTouchEventListener;
    }

    public final int getOldMeasuredWidth() {
        return oldMeasuredWidth;
    }

    public final void setOldMeasuredWidth(int oldMeasuredWidth) {
        this.oldMeasuredWidth = oldMeasuredWidth;
    }

    public final int getOldMeasuredHeight() {
        return oldMeasuredHeight;
    }

    public final void setOldMeasuredHeight(int oldMeasuredHeight) {
        this.oldMeasuredHeight = oldMeasuredHeight;
    }

    public final float getAspectRatio() {
        return this.aspectRatio;
    }

    public final void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.requestLayout();
        this.invalidate();
    }

    public final float getMaxWidth() {
        return this.maxWidth;
    }

    public final void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        this.requestLayout();
        this.invalidate();
    }

    public final float getMaxHeight() {
        return this.maxHeight;
    }

    public final void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        this.requestLayout();
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int finalWidth = 0;
        int finalHeight;
        int widthMode;
        // A positive max turns any non-exact width mode into AT_MOST so that the cap is respected.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY || this.maxWidth < (float)0) {
            widthMode = MeasureSpec.getMode(widthMeasureSpec);
        } else {
            widthMode = MeasureSpec.AT_MOST;
        }

        int widthSize;
        // Uses the parent's size when the mode stays EXACTLY, there is no cap, or the cap is at
        // least the parent's limit; otherwise the cap becomes the size. For example, AT_MOST 1080
        // with maxWidth 600 gives AT_MOST 600, and UNSPECIFIED with maxWidth 600 also gives
        // AT_MOST 600.
        if (widthMode == MeasureSpec.EXACTLY || this.maxWidth < (float)0 || (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && this.maxWidth >= (float)MeasureSpec.getSize(widthMeasureSpec))) {
            widthSize = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            widthSize = (int) this.maxWidth;
        }

        int heightMode;
        // Same folding of the cap as for the width.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || this.maxHeight < (float)0) {
            heightMode = MeasureSpec.getMode(heightMeasureSpec);
        } else {
            heightMode = MeasureSpec.AT_MOST;
        }

        int heightSize;
        if (heightMode == MeasureSpec.EXACTLY || this.maxHeight < (float)0 || (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && this.maxHeight >= (float)MeasureSpec.getSize(heightMeasureSpec))) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            heightSize = (int) this.maxHeight;
        }

        // Branches below that set only finalWidth keep this height, for example when the height is
        // EXACTLY.
        finalHeight = heightSize;

        if (widthMode == MeasureSpec.AT_MOST) {
            if (heightMode == MeasureSpec.AT_MOST) {
                // Fit either by width or by height, keeping the result whose ratio is closest to aspectRatio
                float localWidth = widthSize;
                float localHeight = localWidth / this.aspectRatio;
                if (localHeight > (float) heightSize) {
                    localHeight = heightSize;
                }

                float widthFitRatio = localWidth / localHeight;
                float heightFitWidth = this.aspectRatio * (float) heightSize;
                // The height-fit width replaces localWidth only when it fits within widthSize;
                // otherwise localWidth stays at widthSize.
                if (!(heightFitWidth > localWidth)) {
                    localWidth = heightFitWidth;
                }
                float heightFitRatio = localWidth / (float) heightSize;
                // Example with ratio 16/9 in 1000 x 500. Fitting by width clamps the height to
                // 500, giving ratio 2.0. Fitting by height gives width 888.9, ratio 1.778. The
                // closer one wins, so the result is 888 x 500. On a tie the width-fit result is
                // kept.
                if (Math.abs(this.aspectRatio - heightFitRatio) < Math.abs(this.aspectRatio - widthFitRatio)) {
                    finalWidth = (int) localWidth;
                } else {
                    finalHeight = (int) localHeight;
                    finalWidth = widthSize;
                }
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                finalHeight = (int) (widthSize / this.aspectRatio);
                finalWidth = widthSize;
            } else if (heightMode == MeasureSpec.EXACTLY) {
                finalWidth = (int) (heightSize * this.aspectRatio);
                if (finalWidth > widthSize) {
                    finalWidth = widthSize;
                }
            } else {
                finalHeight = 0;
            }
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            // An unbounded width only arises with no width cap, and then the width follows the
            // height.
            if (heightMode == MeasureSpec.AT_MOST) {
                finalWidth = (int) (heightSize * this.aspectRatio);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                // Both dimensions are unbounded and uncapped, so there is nothing to scale from
                // and the view measures 0 x 0.
                Log.w(TAG, " onMeasure: cannot compute dimensions. Width and height set to 0");
                finalHeight = 0;
            } else if (heightMode == MeasureSpec.EXACTLY) {
                finalWidth = (int) (heightSize * this.aspectRatio);
            } else {
                finalHeight = 0;
            }
        } else if (widthMode == MeasureSpec.EXACTLY) {
            // With an exact width, the height follows the ratio unless the height is EXACTLY or
            // the scaled height exceeds an AT_MOST limit; in those cases the height limit is used
            // as is. For example, width 1080 at ratio 0.75 scales to 1440, so with AT_MOST 1200
            // the height becomes 1200.
            int scaledHeight = (int) (widthSize / this.aspectRatio);
            if (heightMode != MeasureSpec.EXACTLY && (heightMode != MeasureSpec.AT_MOST || scaledHeight <= heightSize)) {
                finalHeight = scaledHeight;
            } else {
                finalHeight = heightSize;
            }
            finalWidth = widthSize;
        } else {
            finalHeight = 0;
        }

        this.setMeasuredDimension(finalWidth, finalHeight);
        // The listener fires only when the size changed since the last pass, while the stored size
        // is updated on every pass.
        if (finalWidth != this.oldMeasuredWidth || finalHeight != this.oldMeasuredHeight) {
            if (this.onMeasurementListener != null) {
                this.onMeasurementListener.onMeasurement(finalWidth, finalHeight);
            }
        }

        this.oldMeasuredWidth = finalWidth;
        this.oldMeasuredHeight = finalHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Without a listener the view returns false and does not consume touches.
        return this.onTouchEventListener != null ? this.onTouchEventListener.onTouchEventCallback(event) : false;
    }

    public final OnMeasurementListener getOnMeasurementListener() {
        return onMeasurementListener;
    }

    public final void setOnMeasurementListener(OnMeasurementListener onMeasurementListener) {
        this.onMeasurementListener = onMeasurementListener;
    }

    /**
     * Builds the ratio from frame dimensions, swapped when rotated. For example, 1920 x 1080 gives
     * 1.778, or 0.5625 when rotated.
     */
    public final void setGeometry(int width, int height, boolean rotated) {
        float ratio = rotated ? (float)height / (float)width : (float)width / (float)height;
        this.setAspectRatio(ratio);
    }

    public ScalableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        // Marks the texture content as possibly translucent, so it is blended with what lies
        // beneath the view.
        this.setOpaque(false);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScalableTextureView, 0, 0);

        try {
            // Each attribute defaults to the current field value, and each setter also requests a
            // layout.
            this.setAspectRatio(array.getFloat(R.styleable.ScalableTextureView_scalabletextureview_aspect_ratio, this.aspectRatio));
            this.setMaxWidth(array.getDimension(R.styleable.ScalableTextureView_scalabletextureview_maxWidth, this.maxWidth));
            this.setMaxHeight(array.getDimension(R.styleable.ScalableTextureView_scalabletextureview_maxHeight, this.maxHeight));
            this.setViewElevation(array.getDimension(R.styleable.ScalableTextureView_scalabletextureview_elevation, 0f));
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            array.recycle();
        }

        // Starting at -1 means the first onMeasure differs from the stored size and always
        // notifies the listener, even at 0 x 0.
        this.oldMeasuredWidth = -1;
        this.oldMeasuredHeight = -1;
    }

    /**
     * Exposes the class's log tag through the static Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTAG() {
            return ScalableTextureView.TAG;
        }
    }

    /**
     * Receives every touch event on the view; its return value decides whether the view consumes
     * it.
     */
    public interface OnTouchEventListener {
        boolean onTouchEventCallback(MotionEvent event);
    }

    /**
     * Callback executed after the view has been measured with new dimensions.
     */
    public interface OnMeasurementListener {
        /**
         * Receives the new measured size in pixels.
         */
        void onMeasurement(int width, int height);
    }
}
