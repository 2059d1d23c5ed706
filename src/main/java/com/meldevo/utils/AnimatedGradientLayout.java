/*
 * A FrameLayout that fills a rectangle the size given to setViewSize with a diagonal linear
 * gradient. A TimeAnimator slides the gradient sideways, and after each lifetime the animation
 * restarts so the sweep loops. setViewSize must come before the first draw and before
 * initAnimation, since onDraw uses the path it builds and the gradient and travel distance are
 * taken from width and height. initAnimation posts the ready callback, so the listener must be set
 * first. onDraw moves the canvas right by the offset and the path left by the same amount, so the
 * shape stays still on screen while the shader moves.
 */
package com.meldevo.utils;

import android.animation.Animator;
import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.meldevo.nexosui.R;

import java.util.ArrayList;
import java.util.List;

public class AnimatedGradientLayout extends FrameLayout {
    /**
     * Length of one sweep in milliseconds before the animation restarts.
     */
    public static final int LIFETIME_DEFAULT = 4500;
    private static final String TAG = "AnimatedGradientLayout";

    private Paint fillPaint;
    private TimeAnimator gradientAnimation;
    private Path shapePath;
    private AnimatedBackgroundReadyListener animatedBackgroundReadyListener;

    public interface AnimatedBackgroundReadyListener {
        void onAnimatedBackgroundReady();
    }

    private boolean isReady;

    /**
     * initAnimation appends six colours here on every call without clearing, so calling it again
     * lengthens the gradient's colour list.
     */
    private ArrayList<Integer> colorList = new ArrayList<>();
    private int[] colorArray = new int[0];
    private int errorBackgroundColor;
    private int height = 0;
    private int width = 0;

    private long lifetime = LIFETIME_DEFAULT;
    /**
     * The offset advances in whole 25 ms steps. Leftover time carries over in accumulatorMs.
     */
    private long updateTickMs = 25;
    private long accumulatorMs = 0;
    private float gradientOffset = 0;


    private Path tempPath = new Path();

    public AnimatedGradientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitialize();
    }

    public AnimatedGradientLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInitialize();
    }


    public static int[] ToInts(List<Integer> list) {
        int[] ret = new int[list.size()];
        for (int i = 0; i < list.size(); ++i)
            ret[i] = list.get(i);
        return ret;
    }

    /**
     * Traces a closed rectangle with corners at (0,0) and (w,h), starting at the bottom-left.
     */
    private Path getParallelogrammPath(float w, float h) {
        float[] pointA = new float[]{0, h};
        float[] pointB = new float[]{0, 0};
        float[] pointC = new float[]{w, 0};
        float[] pointD = new float[]{w, h};

        Path path = new Path();
        path.moveTo(pointA[0], pointA[1]);
        path.lineTo(pointB[0], pointB[1]);
        path.lineTo(pointC[0], pointC[1]);
        path.lineTo(pointD[0], pointD[1]);
        path.lineTo(pointA[0], pointA[1]);
        return path;
    }

    private void initGradientAnimation() {
        Log.addLog(TAG, ": initGradientAnimation");
        // Fraction of one lifetime covered by each tick. With the defaults this is 25/4500, about
        // 0.00556.
        final float gradientOffsetCoef = (float) updateTickMs / lifetime;
        // Total travel over one lifetime is 28 times the width. For example, width 1080 gives
        // 30240 px, so one 25 ms tick moves 168 px. Both values are fixed here, so later
        // setViewSize or setLifetime calls do not change the per-tick step.
        final long gradientWidth = width * 4 * 7;
        Log.addLog(TAG, ": initGradientAnimation: gradientOffsetCoef=", gradientOffsetCoef);
        Log.addLog(TAG, ": initGradientAnimation: gradientWidth=", gradientWidth);

        Log.addLog(TAG, ": initGradientAnimation: setting listeners");
        gradientAnimation.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // Past the lifetime, startGradientAnimation cancels and restarts the animator.
                // That sets totalTime back to zero and the offset back to -4×width, which makes
                // the sweep loop.
                if (totalTime > lifetime) {
                    gradientOffset = gradientWidth;
                    invalidate();
                    startGradientAnimation();
                    return;
                }

                // Only whole ticks are consumed, so the speed does not depend on the frame rate.
                // For example, with 16 ms frames the total reaches 16 (no tick), then 32 (one tick
                // with 7 ms left). The view redraws only when a tick was consumed.
                accumulatorMs += deltaTime;
                long ticks = accumulatorMs / updateTickMs;
                gradientOffset += gradientWidth * ticks * gradientOffsetCoef;
                accumulatorMs = accumulatorMs % updateTickMs;
                if (ticks > 0)
                    invalidate();
            }
        });

        gradientAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.addLog(TAG, ": onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.addLog(TAG, ": onAnimationEnd");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.addLog(TAG, ": onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.addLog(TAG, ": onAnimationRepeat");
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main looper, like the fade layout's ready callback. isReady turns
                // true only after the listener returns.
                animatedBackgroundReadyListener.onAnimatedBackgroundReady();
                isReady = true;
            }
        });

    }

    /**
     * setWillNotDraw(false) is needed because a FrameLayout skips onDraw by default.
     */
    private void onInitialize() {
        setLifetime(LIFETIME_DEFAULT);
        setPadding(0, 0, 0, 0);
        setWillNotDraw(false);
        gradientAnimation = new TimeAnimator();
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        errorBackgroundColor = ResourcesCompat.getColor(getResources(), R.color.animated_bg_gradient_error_background, null);
        // LinearGradient requires at least two colours, so the error colour is used twice until
        // initAnimation supplies real ones.
        colorArray = new int[]{errorBackgroundColor, errorBackgroundColor};
    }

    private void setLinearGradient() {
        Log.addLog(TAG, ": setLinearGradient");
        // The gradient runs from (-4w, 4h) up to the origin, and CLAMP extends the end colours
        // beyond that line. With null positions, the six colours sit evenly at fifths. So the pure
        // gradient colour spans 0.4 to 0.6 of the way, fading in and out over the neighbouring
        // fifths.
        LinearGradient linearGradient = new LinearGradient(-width * 4, height * 4, 0, 0,
                colorArray,
                null,
                Shader.TileMode.CLAMP);
        fillPaint.setShader(linearGradient);
    }

    private void setShapePath() {
        Log.addLog(TAG, ": setLinearGradient");
        shapePath = getParallelogrammPath(this.width, this.height);
    }

    public void initAnimation(int backgroundColor, int gradientColor) {
        Log.addLog(TAG, ": initAnimation: backgroundColor=", backgroundColor, " gradientColor=", gradientColor);
        // The order background, background, gradient, gradient, background, background puts one
        // band of gradientColor between plain background on both sides.
        colorList.add(backgroundColor);
        colorList.add(backgroundColor);
        colorList.add(gradientColor);
        colorList.add(gradientColor);
        colorList.add(backgroundColor);
        colorList.add(backgroundColor);
        colorArray = ToInts(colorList);
        setLinearGradient();
        initGradientAnimation();
    }

    public boolean isReady() {
        return isReady;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(gradientOffset, 0);
        // Writes the shifted path into the reused tempPath, so no Path is allocated per frame.
        shapePath.offset(-gradientOffset, 0, tempPath);
        canvas.drawPath(tempPath, fillPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.addLog(TAG, ": onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setAnimatedBackgroundColorReadyListener(AnimatedBackgroundReadyListener animatedBackgroundReadyListener) {
        this.animatedBackgroundReadyListener = animatedBackgroundReadyListener;
    }

    /**
     * Takes effect at once for the restart check, but the per-tick step keeps the lifetime
     * captured in initAnimation.
     */
    public void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    /**
     * Rebuilds only the path. The shader and travel distance keep the old size until initAnimation
     * runs again.
     */
    public void setViewSize(int width, int height) {
        Log.addLog(TAG, ": setViewSize: width=", width, " height=", height);
        this.width = width;
        this.height = height;
        setShapePath();
    }

    public void startGradientAnimation() {
        Log.addLog(TAG, ": startGradientAnimation");
        // Cancelling first means each start begins from totalTime zero and a freshly reset offset.
        stopGradientAnimation();
        gradientAnimation.start();
    }

    public void stopGradientAnimation() {
        gradientAnimation.cancel();
        accumulatorMs = 0;
        // For example, width 1080 resets the offset to -4320, which places the gradient well to
        // the left before the sweep.
        gradientOffset = -width * 4;
    }
}
