/*
 * Custom view that redraws a sine wave whenever the amplitude, the height addition or the colour
 * changes; onDraw rebuilds one path per frame from the current fields. The animated setter drives
 * amplitude through a ValueAnimator whose updates invalidate the view. Every other path that sets
 * or stops the amplitude cancels that animator first, so only one source writes it.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the recording wave: a few sine periods across the view, centred vertically, whose height is
 * the amplitude (in pixels) plus the height addition. setAnimatedAmplitude moves to a new amplitude
 * smoothly, setAmplitude at once.
 */
public class WaveView extends View {

    private static final long AMPLITUDE_ANIMATION_DURATION = 150;
    private static final float WAVE_PERIODS = 3.0F;
    private static final float STROKE_WIDTH = 3.0F;

    /**
     * Reused across draws; stroked rather than filled, so the path shows as a line.
     */
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private float amplitude;
    private float heightAddition;
    private ValueAnimator amplitudeAnimator;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(STROKE_WIDTH);
        wavePaint.setColor(Color.GRAY);
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setHeightAddition(float heightAddition) {
        this.heightAddition = heightAddition;
        invalidate();
    }

    public float getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(float amplitude) {
        // Cancelling first stops a running animation from overwriting this value on its next
        // frame.
        cancelAmplitudeAnimation();
        this.amplitude = amplitude;
        invalidate();
    }

    public void setAnimatedAmplitude(float amplitude) {
        cancelAmplitudeAnimation();
        // Starts from the current amplitude, which may be mid-animation, so a new target continues
        // without a jump.
        amplitudeAnimator = ValueAnimator.ofFloat(this.amplitude, amplitude);
        amplitudeAnimator.setDuration(AMPLITUDE_ANIMATION_DURATION);
        amplitudeAnimator.addUpdateListener(animation -> {
            this.amplitude = (float) animation.getAnimatedValue();
            invalidate();
        });
        amplitudeAnimator.start();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        cancelAmplitudeAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the updates that would keep invalidating a view no longer on screen.
        cancelAmplitudeAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (width == 0) {
            return;
        }
        float centerY = getHeight() / 2.0F;
        // Clamped to half the height so the peaks stay inside the view: a height of 100 gives
        // centerY 50, and an amplitude of 40 plus an addition of 20 draws peaks of 50.
        float waveHeight = Math.min(amplitude + heightAddition, centerY);
        wavePath.reset();
        wavePath.moveTo(0, centerY);
        for (int x = 1; x <= width; x++) {
            // Three periods span the width. With a width of 300, x 25 reaches the top peak (y is
            // centerY minus waveHeight, since y grows downward) and x 50 is back on the centre
            // line.
            double angle = 2 * Math.PI * WAVE_PERIODS * x / width;
            wavePath.lineTo(x, centerY - (float) (waveHeight * Math.sin(angle)));
        }
        canvas.drawPath(wavePath, wavePaint);
    }

    private void cancelAmplitudeAnimation() {
        if (amplitudeAnimator != null) {
            amplitudeAnimator.cancel();
            amplitudeAnimator = null;
        }
    }
}
