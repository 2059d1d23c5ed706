/*
 * Picks colors from an image's palette swatches and fades the layout's background from one to the
 * other. generatePalette either derives a start and end color from a bitmap through
 * createColorsWithPalette or takes the no-bitmap colors directly. initFadeAnimation then builds an
 * ARGB ValueAnimator between them and posts a ready notification to the main thread. The ready
 * listener must be set before generatePalette, because the posted runnable calls it without a
 * check. generatePalette must run before startFadeAnimation or stopFadeAnimation, which use
 * colorAnimation. The static helpers give the same swatch choice and color-distance test without a
 * view instance.
 */
package com.meldevo.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.palette.graphics.Palette;

import java.util.List;

/**
 * Extention of the frame layout that generates colors based on the given color palette at runtime.
 */
public class AnimatedPaletteFadeLayout extends FrameLayout {
    private static final String TAG = "AnimatedPaletteFadeLayout";

    /**
     * Duration in milliseconds given to the fade animator.
     */
    public static final int TIME_ANIMATION = 1000;

    /**
     * First color of the fade: the contrasting swatch, or a fallback color, which is also used
     * when the chosen color is exactly white.
     */
    private int colorStartBackground;
    /**
     * Last color of the fade, and the background left once the animation completes.
     */
    private int colorEndBackground;

    /**
     * Called once per generatePalette call from a runnable posted to the main looper, so it must
     * be non-null by the time that runnable runs.
     */
    private AnimatedBackgroundReadyListener animatedBackgroundReadyListener;

    /**
     * Created in initFadeAnimation and null until generatePalette has run.
     */
    private ValueAnimator colorAnimation;

    /**
     * Set only after the ready listener returns, so isReady() still reports false inside the
     * callback.
     */
    private boolean isReady;

    /**
     * Method getBackgroundColorWithAvatar
     * @param avatarBitmap
     * @param colorNoAvatar
     * @return
     */
    public static int getBackgroundColorWithAvatar(Bitmap avatarBitmap, int colorNoAvatar) {
        int backgroundColor = 0;

        // Palette generation runs synchronously on the calling thread.
        Palette palette = Palette.from(avatarBitmap).generate();

        final List<Palette.Swatch> swatches = palette.getSwatches();

        Log.addLog(TAG, ": createColorsWithPalette: swatches size=", swatches.size());

        // Starting at -1 lets the first swatch win even with population 0, so a non-empty list
        // always yields a swatch.
        int backgroundSwatchPopulation = -1;

        Palette.Swatch backgroundSwatch = null;

        // Keeps the most populous swatch, and the strict comparison keeps the earliest one on
        // ties: for populations 120, 300, 300 the second swatch is chosen.
        for (int i = 0; i < swatches.size(); i++) {
            final int swatchPopulation = swatches.get(i).getPopulation();

            Log.addLog(TAG, ": createColorsWithPalette: swatchPopulation=", swatchPopulation);

            //noinspection ConstantConditions
            if (swatchPopulation > backgroundSwatchPopulation) {
                backgroundSwatch = swatches.get(i);

                Log.addLog(TAG, ": createColorsWithPalette: new backgroundSwatchPopulation=", swatchPopulation);

                backgroundSwatchPopulation = swatchPopulation;
            }
        }

        Log.addLog(TAG, ": createColorsWithPalette: backgroundSwatch=", backgroundSwatch);

        // An empty swatch list leaves backgroundSwatch null, so colorNoAvatar is returned.
        backgroundColor = backgroundSwatch != null ? backgroundSwatch.getRgb() : colorNoAvatar;

        return backgroundColor;
    }

    /**
     * Method isColorFarEnough
     * @param swatch1
     * @param swatch2
     * @return
     */
    public static boolean isColorFarEnough (Palette.Swatch swatch1, Palette.Swatch swatch2) {
        // Treats two swatches as distinct when the Euclidean distance of their RGB channels, each
        // scaled to 0..1, exceeds 0.4, where the largest possible distance is sqrt(3), about 1.73.
        // Black against pure red gives 1.0 and passes. 0x808080 against 0xA0A0A0 differ by 32/255,
        // about 0.125, per channel, which gives about 0.217 and fails.
        Log.addLog(TAG, ": isColorFarEnough: swatch1=", swatch1, " swatch2=", swatch2);

        final int colorInteger1 = swatch1.getRgb();
        final int colorInteger2 = swatch2.getRgb();

        Log.addLog(TAG, ": isColorFarEnough: colorInteger1=", colorInteger1, " colorInteger2=", colorInteger2);

        final float r1 = ((colorInteger1 >> 16) & 0xFF) / 255.0f;
        final float g1 = ((colorInteger1 >> 8) & 0xFF) / 255.0f;
        final float b1 = (colorInteger1 & 0xFF) / 255.0f;
        // Alpha is extracted only for logging and takes no part in the distance.
        final float a1 = ((colorInteger1 >> 24) & 0xFF) / 255.0f;

        Log.addLog(TAG, ": isColorFarEnough: color1: r=", r1, " g=", g1, " b=", b1, " a=", a1);

        final float r2 = ((colorInteger2 >> 16) & 0xFF) / 255.0f;
        final float g2 = ((colorInteger2 >> 8) & 0xFF) / 255.0f;
        final float b2 = (colorInteger2 & 0xFF) / 255.0f;
        final float a2 = ((colorInteger2 >> 24) & 0xFF) / 255.0f;

        Log.addLog(TAG, ": isColorFarEnough: color2: r=", r2, " g=", g2, " b=", b2, " a=", a2);

        final double distance = Math.sqrt(Math.pow(r2 - r1, 2.0) + Math.pow(g2 - g1, 2.0) + Math.pow(b2 - b1, 2.0));

        Log.addLog(TAG, ": isColorFarEnough: distance=", distance);

        return (distance > 0.4);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public AnimatedPaletteFadeLayout(Context context, AttributeSet attrs) {
        // Does no setup beyond FrameLayout, so colors and the animator exist only after
        // generatePalette.
        super(context, attrs);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
    public AnimatedPaletteFadeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Method createColorsWithPalette
     * @param palette
     * @param backgroundColorNoAvatar
     * @param gradientColorNoAvatar
     */
    private void createColorsWithPalette(Palette palette, int backgroundColorNoAvatar, int gradientColorNoAvatar) {
        // Sets colorEndBackground to the most populous swatch and colorStartBackground to the most
        // populous other swatch that passes isColorFarEnough against it. Each falls back to its
        // given color when no swatch qualifies.
        Log.addLog(TAG, ": createColorsWithPalette: palette=", palette, " defaultBackgroundColor=", backgroundColorNoAvatar,
                " defaultGradientColor=", gradientColorNoAvatar);

        final List<Palette.Swatch> swatches = palette.getSwatches();

        Log.addLog(TAG, ": createColorsWithPalette: swatches size=", swatches.size());

        int backgroundSwatchPopulation = -1;
        int gradientSwatchPopulation = -1;

        Palette.Swatch backgroundSwatch = null;
        Palette.Swatch gradientSwatch = null;

        for (int i = 0; i < swatches.size(); i++) {
            final int swatchPopulation = swatches.get(i).getPopulation();

            Log.addLog(TAG, ": createColorsWithPalette: swatchPopulation=", swatchPopulation);

            //noinspection ConstantConditions
            if (swatchPopulation > backgroundSwatchPopulation) {
                backgroundSwatch = swatches.get(i);

                Log.addLog(TAG, ": createColorsWithPalette: new backgroundSwatchPopulation=", swatchPopulation);

                backgroundSwatchPopulation = swatchPopulation;
            }
        }

        // This second pass needs the final backgroundSwatch, so it can't merge with the first
        // loop; it runs only when the list is non-empty, so backgroundSwatch is set here. Example:
        // background dark blue with population 300, a similar blue with population 200 at distance
        // 0.2 is skipped, and an orange with population 150 is chosen.
        for (int i = 0; i < swatches.size(); i++) {
            final int swatchPopulation = swatches.get(i).getPopulation();

            if (swatches.get(i) != backgroundSwatch && swatchPopulation > gradientSwatchPopulation
                    && isColorFarEnough(swatches.get(i), backgroundSwatch)) {
                gradientSwatch = swatches.get(i);

                Log.addLog(TAG, ": createColorsWithPalette: new gradientSwatchPopulation=", swatchPopulation);

                gradientSwatchPopulation = swatchPopulation;
            }
        }

        Log.addLog(TAG, ": createColorsWithPalette: backgroundSwatch=", backgroundSwatch);

        Log.addLog(TAG, ": createColorsWithPalette: gradientSwatch=", gradientSwatch);

        // With no swatches, both colors come from the fallbacks; generatePalette passes its error
        // colors here.
        final int backgroundColor = backgroundSwatch != null ? backgroundSwatch.getRgb() : backgroundColorNoAvatar;

        final int gradientColor = gradientSwatch != null ? gradientSwatch.getRgb() : gradientColorNoAvatar;

        this.colorEndBackground = backgroundColor;

        // When the chosen colour is white, the no-avatar gradient default is used instead.
        if (gradientColor == Color.WHITE) {
            // The comparison is exact against opaque white, so near-white colors are kept.
            this.colorStartBackground = gradientColorNoAvatar;
        }

        else {
            this.colorStartBackground = gradientColor;
        }
    }

    /**
     * Method initFadeAnimation
     */
    private void initFadeAnimation() {
        Log.addLog(TAG, ": initFadeAnimation");

        // ArgbEvaluator interpolates each of the four channels of the packed ints separately
        // between start and end.
        colorAnimation
                = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorStartBackground, colorEndBackground);

        colorAnimation.setDuration(TIME_ANIMATION);

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                try {
                    // The animated value is a boxed Integer, and any exception while applying it
                    // is logged so later frames still update.
                    setBackgroundColor((int) animator.getAnimatedValue());
                }

                catch (Exception ex) {
                    Log.printStackTrace(ex);
                }
            }
        });

        // Posting defers the notification to a later pass of the main looper, so a generatePalette
        // call made on the main thread returns before the listener runs.
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                animatedBackgroundReadyListener.onAnimatedBackgroundReady();

                isReady = true;
            }
        });
    }

    /**
     * Method generatePalette
     * @param avatarBitmap
     * @param backgroundForStatusBarWithoutAvatar
     * @param gradientStatusBarWithoutAvatar
     * @param backgroundErrorColor
     * @param gradientErrorColor
     */
    public void generatePalette (Bitmap avatarBitmap,
                                 int backgroundForStatusBarWithoutAvatar,
                                 int gradientStatusBarWithoutAvatar,
                                 int backgroundErrorColor,
                                 int gradientErrorColor) {
        // The error colors are fallbacks only when a bitmap yields no suitable swatch. Without a
        // bitmap, the status-bar colors are used directly and no palette is computed.
        Log.addLog(TAG, ": generatePalette: bitmap=", avatarBitmap,
                " colorEndBackgroundNoAvatar=", backgroundForStatusBarWithoutAvatar,
                " colorStartBackgrounNoAvatar=", gradientStatusBarWithoutAvatar,
                " defaultEndBackgroundColor=", backgroundErrorColor,
                " defaultStartBackgroundColor=", gradientErrorColor);

        if (avatarBitmap != null) {
            final Palette palette = Palette.from(avatarBitmap).generate();

            createColorsWithPalette(palette, backgroundErrorColor, gradientErrorColor);
        }

        else {
            colorStartBackground = gradientStatusBarWithoutAvatar;
            colorEndBackground = backgroundForStatusBarWithoutAvatar;
        }

        // Each call builds a new animator from the current colors and posts a new ready
        // notification.
        initFadeAnimation();
    }

    /**
     * Method isReady
     * @return
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * Method onDraw only delegates to the default drawing.
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing of its own; the background color set by the animator is painted by the
        // view's normal background drawing.
        super.onDraw(canvas);
    }

    /**
     * Method onSizeChanged
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes do not affect the fade; this only logs.
        Log.addLog(TAG, ": onSizeChanged");

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Method setAnimatedBackgroundColorReadyListener
     * @param listener
     */
    public void setAnimatedBackgroundColorReadyListener(AnimatedBackgroundReadyListener listener) {
        this.animatedBackgroundReadyListener = listener;
    }

    /**
     * Method startFadeAnimation
     */
    public void startFadeAnimation() {
        // Plays from colorStartBackground to colorEndBackground over TIME_ANIMATION ms.
        colorAnimation.start();
    }

    /**
     * Method stopFadeAnimation
     */
    public void stopFadeAnimation() {
        // Cancelling stops at the current interpolated value, so the background keeps the last
        // color set rather than jumping to the end color.
        colorAnimation.cancel();
    }

    /**
     * Interface AnimatedBackgroundReadyListener
     */
    public interface AnimatedBackgroundReadyListener {
        /**
         * Invoked on the main thread once the animator for the latest palette has been built.
         */
        void onAnimatedBackgroundReady();
    }
}
