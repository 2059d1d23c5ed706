/*
 * Keeps a rounded, elevated card that holds a ScalableTextureView floating inside this
 * FrameLayout, and moves it only through the card's translationX and translationY. Touches on the
 * texture view reach onTouch, which drags the card, and onTouchEventCallback, which feeds the
 * pinch detector whose callbacks call scale(). New texture sizes come back through onMeasurement,
 * which records textureWidth and textureHeight, pulls the card back inside the bounds, snaps it to
 * an edge or gravity and reapplies the display rotation matrix. Every positioning path reads those
 * sizes and the card's current translation, and isPositionInitialized blocks snapping until the
 * first changed layout. setFullSize saves the floating state once and restores it later.
 */
package com.meldevo.enhancedtextureview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.meldevo.enhancedtextureview.R;

/**
 * Registers itself as touch listener, scale listener, measurement listener and touch-event
 * callback of the inner texture view, so every gesture and size change is routed through this one
 * object.
 */
public class EnhancedTextureView extends FrameLayout
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, ScalableTextureView.OnMeasurementListener, ScalableTextureView.OnTouchEventListener {

    /**
     * Receives drag and scale start/stop events, and may be null, so every call site checks it
     * first.
     */
    @Nullable
    private ActionListener actionListener;

    /**
     * Holds this view's on-screen x and y as filled by getLocationOnScreen; the -1 pair means no
     * layout has been recorded yet.
     */
    private int[] layoutPos;
    /**
     * Screen y from the previous changed layout, used to offset the card when this view moves on
     * screen.
     */
    private int oldTop;
    /**
     * Screen x from the previous changed layout, the horizontal counterpart of oldTop.
     */
    private int oldStart;

    /**
     * Container size at the previous changed layout, used to decide whether the card was touching
     * the right or bottom edge before the resize.
     */
    private int oldMeasuredWidth;
    private int oldMeasuredHeight;

    /**
     * Last size reported by onMeasurement and read by all clamping and snapping math; -1 until the
     * first measurement.
     */
    private int textureWidth;
    private int textureHeight;

    /**
     * Scaling bounds in pixels; any value of 0 or less means no explicit bound, and scale() then
     * falls back to the container size for max and 0 for min.
     */
    private float maxTextureHeight;
    private float maxTextureWidth;
    private float minTextureHeight;
    private float minTextureWidth;

    /**
     * Pointer position at a single-finger down, relative to the touched view; -1 means no active
     * down.
     */
    private float onDownX;
    private float onDownY;

    private boolean isScalable;
    private boolean isDraggable;
    /**
     * True between the start and end of a pinch; it blocks snapping inside onMeasurement so the
     * card does not jump while the size changes.
     */
    private boolean isScaling;
    private boolean isDragging;
    /**
     * When true, the card returns to an edge or to its gravity after drags, pinches, relayouts and
     * margin changes.
     */
    private boolean isStickToSide;
    private boolean isFirstLayout;
    private boolean isFullSize;
    /**
     * When false, initPosition drops the configured gravity after the first placement so later
     * snaps use the nearest edge instead.
     */
    private boolean isPersistentGravity;
    /**
     * Set once by initPosition; until then the setters only store values and do not move the card.
     */
    private boolean isPositionInitialized;
    private boolean isFirstTextureMeasure;

    /**
     * A Gravity bitmask; Gravity.NO_GRAVITY (0) makes stickToSide pick the nearest edge instead of
     * a fixed spot.
     */
    private int textureGravity;

    /**
     * One of the Surface.ROTATION_* constants, turned into a transform by applyRotation.
     */
    private int displayRotation;

    /**
     * Insets in pixels that positions chosen by setPosition and stickToSide are clamped against.
     */
    private float textureLeftMargin;
    private float textureTopMargin;
    private float textureRightMargin;
    private float textureBottomMargin;

    private float aspectRatio;
    private float cornerRadius;

    /**
     * Snapshot taken when entering full size and reapplied when leaving it; oldTranslationX of -1
     * means no snapshot exists yet.
     */
    private float oldAspectRatio;
    private float oldCornerRadius;
    private float oldTranslationX;
    private float oldTranslationY;
    private float oldWidth;
    private float oldHeight;

    private int oldGravity;
    private boolean oldStickToSide;
    private boolean oldDraggable;
    private boolean oldScalable;

    private final ScalableTextureView textureView;
    private final FrameLayout extraViewContainer;
    private final CardView textureViewContainer;

    private final ScaleGestureDetector scaleGestureDetector;

    /**
     * Animation length in milliseconds for animated snaps and gravity moves.
     */
    private final long STICK_TO_SIDE_ANIMATION_DURATION = 200;

    /**
     * Setters called here see isPositionInitialized as false, so they only store values and never
     * move the card before the first layout.
     */
    public EnhancedTextureView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);

        // -1 marks each bound as unset, which scale() treats as no explicit limit.
        maxTextureWidth = -1;
        minTextureWidth = -1;
        maxTextureHeight = -1;
        minTextureHeight = -1;

        textureWidth = -1;
        textureHeight = -1;
        isPersistentGravity = true;
        aspectRatio = 1;

        // Inflates into this view; the three children found below must exist in that layout or the
        // final fields stay null.
        View mainContainerView = inflate(context, R.layout.enhanced_texture_view, this);

        textureViewContainer = mainContainerView.findViewById(R.id.scalable_texture_view_container);
        textureViewContainer.setPreventCornerOverlap(false);

        textureView = mainContainerView.findViewById(R.id.scalable_texture_view);
        extraViewContainer = mainContainerView.findViewById(R.id.scalable_texture_view_extra_view_container);

        // Attributes are read from two styleable sets, the texture view's own set for aspect
        // ratio, background and elevation, and this view's set for the rest.
        TypedArray typedArrayTextureView = context
                .getTheme()
                .obtainStyledAttributes(
                        attributeSet,
                        R.styleable.ScalableTextureView,
                        0,
                        0
                );

        TypedArray typedArrayEnhancedTextureView = context
                .getTheme()
                .obtainStyledAttributes(
                        attributeSet,
                        R.styleable.EnhancedTextureView,
                        0,
                        0
                );

        try {
            // Each bound setter also calls scale(1); at this point the texture size is still -1
            // and this view is not yet measured, so the max and min sizes it pushes are
            // placeholders.
            setMaxTextureWidth(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_maxTextureWidth,
                            maxTextureWidth
                    )
            );

            setMinTextureWidth(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_minTextureWidth,
                            minTextureWidth
                    )
            );

            setMaxTextureHeight(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_maxTextureHeight,
                            maxTextureHeight
                    )
            );

            setMinTextureHeight(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_minTextureHeight,
                            minTextureHeight
                    )
            );

            isScalable = typedArrayEnhancedTextureView.getBoolean(
                    R.styleable.EnhancedTextureView_enhancedtextureview_enableScaling,
                    isScalable
            );

            isDraggable = typedArrayEnhancedTextureView.getBoolean(
                    R.styleable.EnhancedTextureView_enhancedtextureview_enableDragging,
                    isDraggable
            );

            setStickToSide(
                    typedArrayEnhancedTextureView.getBoolean(
                            R.styleable.EnhancedTextureView_enhancedtextureview_stickToSide,
                            isStickToSide
                    )
            );

            setIsOpaque(
                    typedArrayEnhancedTextureView.getBoolean(
                            R.styleable.EnhancedTextureView_enhancedtextureview_isOpaque,
                            isOpaque()
                    )
            );

            setTextureGravity(
                    typedArrayEnhancedTextureView.getInteger(
                            R.styleable.EnhancedTextureView_enhancedtextureview_textureGravity,
                            textureGravity
                    )
            );

            isPersistentGravity = typedArrayEnhancedTextureView.getBoolean(
                    R.styleable.EnhancedTextureView_enhancedtextureview_isPersistentGravity,
                    isPersistentGravity
            );

            // Runs after the bound setters, so the default texture size from attributes replaces
            // whatever scale(1) pushed a few lines above.
            textureView.setMaxWidth(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_defaultTextureWidth,
                            -1
                    )
            );

            textureView.setMaxHeight(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_defaultTextureHeight,
                            -1
                    )
            );

            setAspectRatio(
                    typedArrayTextureView.getFloat(
                            R.styleable.ScalableTextureView_scalabletextureview_aspect_ratio,
                            1.0F
                    )
            );

            setCornerRadius(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_corner_radius,
                            0
                    )
            );

            setTextureLeftMargin(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_texture_left_margin,
                            0
                    )
            );

            setTextureTopMargin(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_texture_top_margin,
                            0
                    )
            );

            setTextureRightMargin(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_texture_right_margin,
                            0
                    )
            );

            setTextureBottomMargin(
                    typedArrayEnhancedTextureView.getDimension(
                            R.styleable.EnhancedTextureView_enhancedtextureview_texture_bottom_margin,
                            0
                    )
            );

            // A single margin of 0 or more replaces all four individual margins read above; the -1
            // default leaves them as they are.
            float commonMargin = typedArrayEnhancedTextureView.getDimension(
                    R.styleable.EnhancedTextureView_enhancedtextureview_texture_margin,
                    -1
            );

            if (commonMargin > -1) {
                setTextureLeftMargin(commonMargin);
                setTextureTopMargin(commonMargin);
                setTextureRightMargin(commonMargin);
                setTextureBottomMargin(commonMargin);
            }

            int frameBackgroundColor = typedArrayTextureView.getColor(
                    R.styleable.ScalableTextureView_scalabletextureview_background_color,
                    0xff000000 // Opaque black
            );

            // Stays -1 below Lollipop, so the opaque-alpha step below only runs where elevation is
            // supported.
            float elevation = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                elevation = typedArrayTextureView.getDimension(R.styleable.ScalableTextureView_scalabletextureview_elevation, -1);
                textureViewContainer.setElevation(elevation > 0 ? elevation : 0);
            }

            if (elevation > 0) {
                // Force a fully opaque background when elevated
                frameBackgroundColor |= 0xff000000;
            }

            // The colour is formatted as an eight-digit ARGB hex string and parsed back; for
            // example 0x80FF0000 becomes "#80FF0000".
            textureViewContainer.setCardBackgroundColor(Color.parseColor(String.format("#%08X", frameBackgroundColor)));

            textureView.setOnTouchListener(this);
            textureView.setOnTouchEventListener(this);
            textureView.setOnMeasurementListener(this);

        } finally {
            // Both TypedArrays are recycled in finally so they are released even when an attribute
            // read throws.
            typedArrayTextureView.recycle();
            typedArrayEnhancedTextureView.recycle();
        }

        scaleGestureDetector = new ScaleGestureDetector(getContext(), this);

        layoutPos = new int[]{-1, -1};
        oldTop = -1;
        oldStart = -1;

        oldMeasuredWidth = -1;
        oldMeasuredHeight = -1;

        onDownX = -1;
        onDownY = -1;

        // Both first-time flags start true; onLayout uses isFirstLayout to run initPosition once.
        isFirstLayout = true;
        isFirstTextureMeasure = true;

        oldTranslationX = -1;
        oldTranslationY = -1;

        oldCornerRadius = -1;
        oldAspectRatio = -1;

        oldWidth = -1;
        oldHeight = -1;
    }

    /**
     * Clamps an x translation so the card stays twice its elevation away from both sides. For
     * example, with elevation 4, a width of 1000 and a texture width of 300, the result lies in 8
     * to 692. Below Lollipop the value passes through unchanged.
     */
    private float adjustTranslationXForElevation(float translationX) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return translationX;
        }

        float elevationMargin = 2 * textureViewContainer.getElevation();

        if (translationX < elevationMargin) {
            return elevationMargin;
        } else if (translationX > getMeasuredWidth() - textureWidth - elevationMargin) {
            return getMeasuredWidth() - textureWidth - elevationMargin;
        }

        return translationX;
    }

    /**
     * Clamps x between the left margin and the container width minus the texture width and the
     * right margin. Called after the elevation clamp, so on each side the larger of the two insets
     * takes effect.
     */
    private float adjustTranslationXForSideMargins(float translationX) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return translationX;
        }

        if (translationX < textureLeftMargin) {
            return textureLeftMargin;
        } else if (translationX > getMeasuredWidth() - textureWidth - textureRightMargin) {
            return getMeasuredWidth() - textureWidth - textureRightMargin;
        }

        return translationX;
    }

    /**
     * Vertical counterpart of the elevation clamp, using the container height and the texture
     * height.
     */
    private float adjustTranslationYForElevation(float translationY) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return translationY;
        }

        float elevationMargin = 2 * textureViewContainer.getElevation();

        if (translationY < elevationMargin) {
            return elevationMargin;
        } else if (translationY > getMeasuredHeight() - textureHeight - elevationMargin) {
            return getMeasuredHeight() - textureHeight - elevationMargin;
        }

        return translationY;
    }

    /**
     * Vertical counterpart of the margin clamp, using the top and bottom margins.
     */
    private float adjustTranslationYForSideMargins(float translationY) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return translationY;
        }

        if (translationY < textureTopMargin) {
            return textureTopMargin;
        } else if (translationY > getMeasuredHeight() - textureHeight - textureBottomMargin) {
            return getMeasuredHeight() - textureHeight - textureBottomMargin;
        }

        return translationY;
    }

    /**
     * Builds a transform for the inner texture view that turns the content about the view's centre
     * by the negative of the display rotation. A new Matrix is the identity, so an unknown
     * rotation value resets the transform.
     */
    private void applyRotation(int rotation) {
        Matrix m = new Matrix();

        float scaleX;
        float scaleY;

        switch (rotation) {
            case Surface.ROTATION_0:
                m.setRotate(0, textureWidth / 2f, textureHeight / 2f);

                break;

            case Surface.ROTATION_180:
                m.setRotate(-180, textureWidth / 2f, textureHeight / 2f);

                break;

            // A quarter turn swaps the content's width and height, so it is stretched back to fill
            // the box. For example, in a 400x300 view the turned content spans 300x400, and scales
            // of 400/300 and 300/400 bring it back to 400x300.
            case Surface.ROTATION_90:
                m.setRotate(-90, textureWidth / 2f, textureHeight / 2f);
                scaleX = textureWidth / (float) textureHeight;
                scaleY = textureHeight / (float) textureWidth;

                m.postScale(scaleX, scaleY, textureWidth / 2f, textureHeight / 2f);

                break;

            case Surface.ROTATION_270:
                m.setRotate(-270, textureWidth / 2f, textureHeight / 2f);

                scaleX = textureWidth / (float) textureHeight;
                scaleY = textureHeight / (float) textureWidth;

                m.postScale(scaleX, scaleY, textureWidth / 2f, textureHeight / 2f);
                break;

        }

        textureView.setTransform(m);
    }

    /**
     * Places the card once without animation, and only then clears the gravity if it is not
     * persistent. setTextureGravity does not snap again here because isPositionInitialized is
     * still false.
     */
    private void initPosition() {
        stickToSide(false);

        if (!isPersistentGravity) {
            setTextureGravity(Gravity.NO_GRAVITY);
        }

        isPositionInitialized = true;
    }

    /**
     * Multiplies the current texture size by the pinch factor and clamps width and height on their
     * own axes. For example, with factor 1.1, a width of 500 and no max width in a 540-wide
     * container, the width becomes 550, clamped to 540. The result is pushed as the texture view's
     * max size, and the real size comes back through onMeasurement.
     */
    private void scale(float scaleFactor) {
        float maxTextureWidth = this.maxTextureWidth > 0 ? this.maxTextureWidth : getMeasuredWidth();
        float minTextureWidth = this.minTextureWidth > 0 ? this.minTextureWidth : 0;

        float maxTextureHeight = this.maxTextureHeight > 0 ? this.maxTextureHeight : getMeasuredHeight();
        float minTextureHeight = this.minTextureHeight > 0 ? this.minTextureHeight : 0;

        float potentialTextureWidth = scaleFactor * textureWidth;
        float potentialTextureHeight = scaleFactor * textureHeight;

        float newTextureWidth = Math.max(Math.min(potentialTextureWidth, maxTextureWidth), minTextureWidth);
        float newTextureHeight = Math.max(Math.min(potentialTextureHeight, maxTextureHeight), minTextureHeight);

        textureView.setMaxWidth(newTextureWidth);
        textureView.setMaxHeight(newTextureHeight);
    }

    /**
     * With a fixed gravity this simply delegates to setPosition. Otherwise it moves the card on a
     * single axis to the nearest container edge and leaves the other axis where it is.
     */
    private void stickToSide(boolean useAnimation) {
        Log.d(TAG, "stickToSide: animate=" + useAnimation);
        if (textureGravity == Gravity.NO_GRAVITY) {
            float nearestVertical;
            float nearestHorizontal;

            float distanceToTop = textureViewContainer.getTranslationY();
            float distanceToBottom = getMeasuredHeight() - textureViewContainer.getTranslationY() - textureHeight;
            float distanceToLeftSide = textureViewContainer.getTranslationX();
            float distanceToRightSide = getMeasuredWidth() - textureViewContainer.getTranslationX() - textureWidth;

            nearestVertical = textureViewContainer.getTranslationX();
            nearestHorizontal = textureViewContainer.getTranslationY();

            // Ties are broken in order. Top wins only if it is strictly closest. Bottom wins if it
            // is strictly closer than both sides. Otherwise the left side wins if it is strictly
            // closer than the right, else the right. For example, in a 1000x2000 container with a
            // 300x200 card at (100, 1500), the distances are top 1500, bottom 300, left 100 and
            // right 600, so x becomes 0 and y stays 1500.
            if (distanceToTop < distanceToBottom && distanceToTop < distanceToLeftSide && distanceToTop < distanceToRightSide) {
                nearestHorizontal = 0;
            } else if (distanceToBottom < distanceToLeftSide && distanceToBottom < distanceToRightSide) {
                // Equals the container height minus the texture height, which puts the card flush
                // with the bottom.
                nearestHorizontal = textureViewContainer.getTranslationY() + distanceToBottom;
            } else {
                if (distanceToLeftSide < distanceToRightSide) {
                    nearestVertical = 0;
                } else {
                    nearestVertical = textureViewContainer.getTranslationX() + distanceToRightSide;
                }
            }

            // The elevation clamps run before the margin clamps, so snapped edges still respect
            // both insets.
            nearestHorizontal = adjustTranslationYForElevation(nearestHorizontal);
            nearestVertical = adjustTranslationXForElevation(nearestVertical);

            nearestHorizontal = adjustTranslationYForSideMargins(nearestHorizontal);
            nearestVertical = adjustTranslationXForSideMargins(nearestVertical);

            if (useAnimation) {
                textureViewContainer
                        .animate()
                        .translationX(nearestVertical)
                        .setDuration(STICK_TO_SIDE_ANIMATION_DURATION)
                        .start();

                textureViewContainer
                        .animate()
                        .translationY(nearestHorizontal)
                        .setDuration(STICK_TO_SIDE_ANIMATION_DURATION)
                        .start();

            } else {
                textureViewContainer.setTranslationX(nearestVertical);
                textureViewContainer.setTranslationY(nearestHorizontal);
            }

        } else {
            setPosition(textureGravity, useAnimation);
        }
    }

    @Nullable
    public final ActionListener getActionListener() {
        return actionListener;
    }

    public final float getAspectRatio() {
        return aspectRatio;
    }

    public final float getCornerRadius() {
        return cornerRadius;
    }

    public final float getMaxTextureHeight() {
        return maxTextureHeight;
    }

    public final float getMaxTextureWidth() {
        return maxTextureWidth;
    }

    public final float getMinTextureHeight() {
        return minTextureHeight;
    }

    public final float getMinTextureWidth() {
        return minTextureWidth;
    }

    public final float getTextureBottomMargin() {
        return textureBottomMargin;
    }

    public final int getTextureGravity() {
        return textureGravity;
    }

    public final float getTextureLeftMargin() {
        return textureLeftMargin;
    }

    public final float getTextureRightMargin() {
        return textureRightMargin;
    }

    public final float getTextureTopMargin() {
        return textureTopMargin;
    }

    public final boolean isDraggable() {
        return isDraggable;
    }

    public final boolean isScalable() {
        return isScalable;
    }

    public final boolean isStickToSide() {
        return isStickToSide;
    }

    /**
     * A one-off move; textureGravity is not changed, so the next snap still follows the stored
     * gravity or the nearest edge.
     */
    public final void moveTextureView(int gravity, boolean useAnimation) {
        Log.d(TAG, "moveTextureView: textureGravity=" + gravity);
        setPosition(gravity, useAnimation);
    }

    /**
     * Only layouts that change bounds reposition the card. The first one runs initPosition, and
     * later ones keep the card on whichever edge it touched or keep it still on screen.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            if (isFirstLayout) {
                getLocationOnScreen(layoutPos);
                initPosition();
            } else {
                getLocationOnScreen(layoutPos);

                // Edge contact is checked with a 0.5 pixel tolerance against the previous
                // container size, since the new size may already differ.
                boolean stuckOnLeft = textureViewContainer.getTranslationX() <= .5F;
                boolean stuckOnTop = textureViewContainer.getTranslationY() <= .5F;

                boolean stuckOnBottom =
                        textureViewContainer.getTranslationY() >= oldMeasuredHeight - textureHeight - .5F;

                boolean stuckOnRight =
                        textureViewContainer.getTranslationX() >= oldMeasuredWidth - textureWidth - .5F;

                if (stuckOnTop || stuckOnBottom || stuckOnLeft || stuckOnRight || !isStickToSide) {
                    // Edge-bound axes stay on their edge. A free axis moves by the change in this
                    // view's screen position, so the card stays still on screen; for example, if
                    // the view moved 50 pixels down, a y of 300 becomes 250.
                    float x = stuckOnLeft ? 0 :
                            stuckOnRight ? getMeasuredWidth() - textureWidth :
                                    textureViewContainer.getTranslationX() - (layoutPos[0] - oldStart);

                    float y = stuckOnTop ? 0 :
                            stuckOnBottom ? getMeasuredHeight() - textureHeight :
                                    textureViewContainer.getTranslationY() - (layoutPos[1] - oldTop);

                    // Keeps the card fully inside the new bounds, from 0 to the container size
                    // minus the texture size on each axis.
                    x = Math.max(0, x);
                    x = Math.min(getMeasuredWidth() - textureWidth, x);

                    y = Math.max(0, y);
                    y = Math.min(getMeasuredHeight() - textureHeight, y);

                    textureViewContainer.setTranslationX(x);
                    textureViewContainer.setTranslationY(y);

                } else {
                    // Sticking is enabled but the card touched no edge, so it is snapped again
                    // without animation.
                    stickToSide(false);
                }
            }

            // Saved only after a changed layout, so the next comparison is always against the last
            // changed layout.
            oldTop = layoutPos[1];
            oldStart = layoutPos[0];

            oldMeasuredWidth = getMeasuredWidth();
            oldMeasuredHeight = getMeasuredHeight();

            isFirstLayout = false;
        }
    }

    // At this point, we know the size of the texture View
    @Override
    public void onMeasurement(int measuredWidth, int measuredHeight) {
        // Positive when the texture grew. For the first measurement the old size is -1, so the
        // amount is the new size plus 1.
        int reduceWidthAmount = measuredWidth - textureWidth;
        int reduceHeightAmount = measuredHeight - textureHeight;

        textureWidth = measuredWidth;
        textureHeight = measuredHeight;

        if (measuredWidth > getMeasuredWidth()) {
            int excessWidthTotal = textureWidth - getMeasuredWidth();
            textureViewContainer.setTranslationX(excessWidthTotal / 2F);
        } else {
            // When the right edge would overflow, the card is pulled left by exactly the overflow.
            float rightEnd = textureWidth + textureViewContainer.getTranslationX();
            if (rightEnd > getMeasuredWidth()) {
                float difference = rightEnd - getMeasuredWidth();
                textureViewContainer.setTranslationX(textureViewContainer.getTranslationX() - difference);
            } else {
                // Shifts the card by half the growth to keep it centred; integer division drops
                // any odd pixel. For example, growing by 100 moves it 50 to the left, and
                // shrinking by 100 moves it 50 to the right. A negative result is clamped to 0.
                float reduceFromLeft = textureViewContainer.getTranslationX() - reduceWidthAmount / 2;
                textureViewContainer.setTranslationX(reduceFromLeft < 0 ? 0 : reduceFromLeft);
            }
        }

        if (textureHeight > getMeasuredHeight()) {
            int excessHeightTotal = textureHeight - getMeasuredHeight();
            textureViewContainer.setTranslationY(excessHeightTotal / 2F);
        } else {

            float bottomEnd = textureHeight + textureViewContainer.getTranslationY();

            if (bottomEnd > getMeasuredHeight()) {
                float difference = bottomEnd - getMeasuredHeight();
                textureViewContainer.setTranslationY(textureViewContainer.getTranslationY() - difference);
            } else {
                float reduceFromTop = textureViewContainer.getTranslationY() - reduceHeightAmount / 2;
                textureViewContainer.setTranslationY(reduceFromTop < 0 ? 0 : reduceFromTop);

            }
        }

        // Snaps without animation, but not during a pinch, where each scale step would otherwise
        // make the card jump to an edge.
        if (isStickToSide && isPositionInitialized && !isScaling) {
            stickToSide(false);
        }

        // The rotation transform depends on the texture size, so it is rebuilt after every
        // measurement.
        applyRotation(displayRotation);

        isFirstTextureMeasure = false;
    }

    /**
     * Returning true makes the detector measure the next factor against this event, so each call
     * scales by the change since the last one.
     */
    @Override
    public boolean onScale(@NonNull ScaleGestureDetector scaleGestureDetector) {
        if (isScalable) {
            scale(scaleGestureDetector.getScaleFactor());
        }
        Log.d(TAG, " onScale: return true");
        return true;
    }

    @Override
    public boolean onScaleBegin(@NonNull ScaleGestureDetector scaleGestureDetector) {
        // Stops parent views from taking the gesture, and cancels any drag so the two gestures do
        // not both move the card.
        if (isScalable) {
            if (actionListener != null) {
                actionListener.onStartScaling();
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            isScaling = true;
            isDragging = false;
        }
        Log.d(TAG, " onScaleBegin: return true");
        return true;
    }

    /**
     * The pinch ends, so sticking may snap again. The parent only gets touch interception back if
     * scaling was enabled.
     */
    @Override
    public void onScaleEnd(@NonNull ScaleGestureDetector scaleGestureDetector) {
        isScaling = false;

        if (isStickToSide) {
            stickToSide(true);
        }

        if (isScalable) {

            if (actionListener != null) {
                actionListener.onStopScaling();
            }

            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged");

        // Reapplies the current full-size state after a 50 ms delay so it uses the new size. When
        // isFullSize is true, no new snapshot is taken and the card is refitted to the new size.
        // When it is false, the restore branch does nothing.
        postDelayed(new Runnable() {
            @Override
            public final void run() {
                setFullSize(isFullSize);
            }
        }, 50);
    }

    /**
     * Drags the card with a single finger and decides which events continue to the texture view's
     * own touch handling.
     */
    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
        boolean doNotConsume = true;
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first finger's position is recorded; further fingers do not reset the
                // drag origin.
                if (motionEvent.getPointerCount() == 1) {
                    onDownX = motionEvent.getX(0);
                    onDownY = motionEvent.getY(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionEvent.getPointerCount() == 1 && isDraggable) {
                    // The drag step is the pointer's offset from its down position, added to the
                    // current translation. If no down was recorded (value not above 0), the raw
                    // coordinate is used.
                    float directionX = onDownX > 0 ? motionEvent.getX(0) - onDownX : motionEvent.getX(0);
                    float directionY = onDownY > 0 ? motionEvent.getY(0) - onDownY : motionEvent.getY(0);

                    // A drag only starts after more than 1 pixel of movement on either axis, so a
                    // tap still reaches performClick below.
                    if (!isDragging && (Math.abs(directionX) > 1 || Math.abs(directionY) > 1)) {
                        if (actionListener != null) {
                            actionListener.onStartDragging();
                        }
                        getParent().requestDisallowInterceptTouchEvent(true);
                        isDragging = true;
                    }

                    float x = textureViewContainer.getTranslationX() + directionX;
                    float y = textureViewContainer.getTranslationY() + directionY;

                    float xEnd = x + textureWidth;
                    float yEnd = y + textureHeight;

                    // Clamps the card inside the container on each axis: below 0 becomes 0, and
                    // past the far edge becomes the container size minus the texture size.
                    if (x < 0) {
                        x = 0;
                        textureViewContainer.setTranslationX(x);
                    } else if (xEnd > getMeasuredWidth()) {
                        x = getMeasuredWidth() - textureWidth;
                        textureViewContainer.setTranslationX(x);
                    } else {
                        textureViewContainer.setTranslationX(x);
                    }

                    if (y < 0) {
                        y = 0;
                        textureViewContainer.setTranslationY(y);
                    } else if (yEnd > getMeasuredHeight()) {
                        y = getMeasuredHeight() - textureHeight;
                        textureViewContainer.setTranslationY(y);
                    } else {
                        textureViewContainer.setTranslationY(y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // At pointer-up the pointer count still includes the finger being lifted, so 1
                // means the last finger left and 2 means a pinch dropped to one finger.
                if (motionEvent.getPointerCount() == 1) {
                    getParent().requestDisallowInterceptTouchEvent(false);

                    onDownX = -1;
                    onDownY = -1;

                    if (isDragging && isStickToSide) {
                        stickToSide(true);
                    } else {
                        if (!isDragging) {
                            performClick();
                        }
                    }

                    isDragging = false;

                    // Fires on every final pointer-up, whether or not a drag actually started.
                    if (actionListener != null) {
                        actionListener.onStopDragging();
                    }

                } else if (isScaling && motionEvent.getPointerCount() == 2) {

                    // Ends the pinch as soon as one of two fingers lifts, snapping and notifying
                    // just as onScaleEnd does.
                    isScaling = false;

                    if (isStickToSide) {
                        stickToSide(true);
                    }

                    if (isScalable) {
                        if (actionListener != null) {
                            actionListener.onStopScaling();
                        }
                    }
                }
                Log.d(TAG, " onTouch: return true");
                return true;
        }

        // Returning false for multi-finger events when scaling is enabled lets the event go on to
        // the texture view's own onTouchEvent.
        if (motionEvent.getPointerCount() >= 2 && isScalable) {
            doNotConsume = false;
        }

        Log.d(TAG, " onTouch: return " + doNotConsume);
        return doNotConsume;
    }

    @Override
    public boolean onTouchEventCallback(@NonNull MotionEvent motionEvent) {
        // Gives every event to the pinch detector first; this view's own onTouchEvent runs only
        // when the detector returns false.
        return scaleGestureDetector.onTouchEvent(motionEvent) || super.onTouchEvent(motionEvent);
    }

    public final void setActionListener(@Nullable ActionListener listener) {
        actionListener = listener;
    }

    public final void setAspectRatio(float value) {
        aspectRatio = value;
        textureView.setAspectRatio(value);
    }

    public final void setCornerRadius(float value) {
        cornerRadius = value;
        textureViewContainer.setRadius(value);
    }

    /**
     * Applies the transform at once with the current texture size; onMeasurement applies it again
     * after each size change.
     */
    public final void setDisplayRotation(int value) {
        displayRotation = value;
        applyRotation(displayRotation);
    }

    public final void setDraggable(boolean value) {
        isDraggable = value;
    }

    /**
     * Fills this view with the texture and locks gestures, or restores the saved floating state.
     */
    public final void setFullSize(boolean value) {
        Log.d(
                TAG,
                "setFullSize: isFullSize=" + value +
                        ", oldTranslationX=" + oldTranslationX +
                        ", oldTranslationY=" + oldTranslationY +
                        ", oldWidth=" + oldWidth +
                        ", oldHeight=" + oldHeight +
                        ", oldCornerRadius=" + oldCornerRadius +
                        ", oldStickToSide=" + oldStickToSide +
                        ", oldDraggable=" + oldDraggable +
                        ", measuredHeight=" + getMeasuredHeight() +
                        ", measuredWidth=" + getMeasuredWidth()
        );

        if (value) {
            // Reads as (!isFullSize) == value, which is true only when the state actually changes.
            // The snapshot is therefore taken once on entry and not overwritten by repeated calls
            // such as the one from onSizeChanged.
            if (!isFullSize == value) {
                oldTranslationX = textureViewContainer.getTranslationX();
                oldTranslationY = textureViewContainer.getTranslationY();
                oldCornerRadius = cornerRadius;

                oldWidth = textureView.getMeasuredWidth();
                oldHeight = textureView.getMeasuredHeight();

                oldCornerRadius = cornerRadius;
                oldAspectRatio = aspectRatio;
                oldGravity = textureGravity;
                oldStickToSide = isStickToSide;
                oldDraggable = isDraggable;
                oldScalable = isScalable;
            }

            // Sticking, dragging and scaling are all turned off so nothing moves the full-size
            // card. The aspect ratio becomes the container's own ratio; for example, 1080x1920
            // gives 0.5625.
            setStickToSide(false);
            isDraggable = false;
            isScalable = false;
            textureViewContainer.setVisibility(INVISIBLE);
            textureView.setMaxHeight(getMeasuredHeight());
            textureView.setMaxWidth(getMeasuredWidth());
            setCornerRadius(0);
            setTextureGravity(0);
            setAspectRatio(((float) getMeasuredWidth()) / getMeasuredHeight());

            // A 1 ms move to (0, 0); the end action shows the card again and forces a relayout and
            // redraw, so the move stays hidden while it happens.
            textureViewContainer
                    .animate()
                    .withStartAction(new Runnable() {
                        @Override
                        public final void run() {
                            textureViewContainer.setVisibility(INVISIBLE);
                        }
                    })
                    .withEndAction(new Runnable() {
                        @Override
                        public final void run() {
                            textureViewContainer.setVisibility(VISIBLE);
                            textureView.requestLayout();
                            textureView.invalidate();
                            invalidate();
                        }
                    })
                    .setDuration(1)
                    .translationX(0)
                    .translationY(0);
        } else {
            // Restores only when a snapshot exists and the view is currently full size, reapplying
            // the saved size, shape, gravity, flags and translation.
            if (oldTranslationX > -1 && !isFullSize == value) {
                textureView.setMaxHeight(oldHeight);
                textureView.setMaxWidth(oldWidth);
                setCornerRadius(oldCornerRadius);
                setAspectRatio(oldAspectRatio);
                setTextureGravity(oldGravity);
                setStickToSide(oldStickToSide);
                isDraggable = oldDraggable;
                isScalable = oldScalable;

                textureViewContainer
                        .animate()
                        .withStartAction(new Runnable() {
                            @Override
                            public final void run() {
                                textureViewContainer.setVisibility(INVISIBLE);
                            }
                        })
                        .withEndAction(new Runnable() {
                            @Override
                            public final void run() {
                                textureViewContainer.setVisibility(VISIBLE);
                                textureView.requestLayout();
                                textureView.invalidate();
                                invalidate();
                            }
                        })
                        .setDuration(1)
                        .translationX(oldTranslationX)
                        .translationY(oldTranslationY);
            }
        }

        this.isFullSize = value;
    }

    public final void setGeometry(int width, int height, boolean useAnimation) {
        textureView.setGeometry(width, height, useAnimation);
    }

    public final void setIsOpaque(boolean value) {
        textureView.setOpaque(value);
    }

    /**
     * Each bound setter calls scale(1) so the current texture size is clamped to the new bound
     * straight away.
     */
    public final void setMaxTextureHeight(float value) {
        maxTextureHeight = value;
        scale(1);
    }

    public final void setMaxTextureWidth(float value) {
        maxTextureWidth = value;
        scale(1);
    }

    public final void setMinTextureHeight(float value) {
        minTextureHeight = value;
        scale(1);
    }

    public final void setMinTextureWidth(float value) {
        minTextureWidth = value;
        scale(1);
    }

    /**
     * Reads the gravity bits for each axis; an axis without a matching bit keeps its current
     * translation.
     */
    public final void setPosition(int gravity, boolean useAnimation) {
        float x = textureViewContainer.getTranslationX();
        float y = textureViewContainer.getTranslationY();

        // START and END contain the LEFT and RIGHT bits, so they match LEFT and RIGHT as well.
        // CENTER is picked only when neither side is set.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            x = 0;
        } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            x = getMeasuredWidth() - textureWidth;
        } else if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            // Integer division on both terms; for example, a width of 1080 and a texture width of
            // 301 give 540 - 150 = 390.
            x = getMeasuredWidth() / 2 - textureWidth / 2;
        }

        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            y = 0;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            y = getMeasuredHeight() - textureHeight;
        } else if ((gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            y = getMeasuredHeight() / 2 - textureHeight / 2;
        }

        y = adjustTranslationYForElevation(y);
        x = adjustTranslationXForElevation(x);

        y = adjustTranslationYForSideMargins(y);
        x = adjustTranslationXForSideMargins(x);

        if (useAnimation) {
            textureViewContainer
                    .animate()
                    .translationX(x)
                    .setDuration(STICK_TO_SIDE_ANIMATION_DURATION)
                    .start();

            textureViewContainer
                    .animate()
                    .translationY(y)
                    .setDuration(STICK_TO_SIDE_ANIMATION_DURATION)
                    .start();
        } else {
            textureViewContainer.setTranslationX(x);
            textureViewContainer.setTranslationY(y);
        }
    }

    public final void setScalable(boolean value) {
        isScalable = value;
    }

    /**
     * Once the card has been placed, changing this setting snaps it with animation straight away.
     */
    public final void setStickToSide(boolean value) {
        isStickToSide = value;

        if (isPositionInitialized) {
            stickToSide(true);
        }
    }

    /**
     * Skips the call when the same texture is already attached, so the texture view is not reset
     * needlessly.
     */
    public final void setSurfaceTexture(@NonNull SurfaceTexture texture) {

        if (!(texture).equals(textureView.getSurfaceTexture())) {
            textureView.setSurfaceTexture(texture);
        }
    }

    public final void setSurfaceTextureListener(@NonNull TextureView.SurfaceTextureListener listener) {

        textureView.setSurfaceTextureListener(listener);
    }

    /**
     * Like each margin setter, this snaps again with animation once the card has been placed, so
     * the new inset takes effect at once.
     */
    public final void setTextureBottomMargin(float value) {
        textureBottomMargin = value;
        if (isPositionInitialized) {
            stickToSide(true);
        }
    }

    /**
     * 0 is Gravity.NO_GRAVITY, which makes later snaps pick the nearest edge.
     */
    public final void setTextureGravity(int value) {
        textureGravity = value;
        if (isPositionInitialized) {
            stickToSide(true);
        }
    }

    public final void setTextureLeftMargin(float value) {
        textureLeftMargin = value;
        if (isPositionInitialized) {
            stickToSide(true);
        }
    }

    /**
     * Calls the four setters in turn, so an initialized view snaps once for each of them.
     */
    public final void setTextureMargins(float left, float top, float right, float bottom) {
        setTextureLeftMargin(left);
        setTextureTopMargin(top);
        setTextureRightMargin(right);
        setTextureBottomMargin(bottom);
    }

    public final void setTextureRightMargin(float value) {
        textureRightMargin = value;
        if (isPositionInitialized) {
            stickToSide(true);
        }
    }

    public final void setTextureTopMargin(float value) {
        textureTopMargin = value;
        if (isPositionInitialized) {
            stickToSide(true);
        }
    }

    /**
     * Its methods are called from onTouch and the pinch callbacks; onStopDragging also fires after
     * a tap without a drag.
     */
    public interface ActionListener {
        void onStartDragging();

        void onStartScaling();

        void onStopDragging();

        void onStopScaling();

    }

    private static String TAG = "EnhancedTextureView";
    @NonNull
    public static final EnhancedTextureView.Companion Companion = new EnhancedTextureView.Companion();

    /**
     * The private constructor means the static Companion field is the only instance, and it gives
     * read access to the shared log tag.
     */
    public static final class Companion {
        @NonNull
        public final String getTAG() {
            return EnhancedTextureView.TAG;
        }

        private Companion() {
        }
    }
}
