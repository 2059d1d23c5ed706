/*
 * Builds its layout in code: a vertical LinearLayout with a swatch view on top and four 0–255
 * SeekBars below it, alpha first. Each slider starts at the matching channel of the initial
 * colour. Every slider reports to this dialog, which rebuilds the colour from all sliders and
 * repaints the swatch, so the swatch and getColor stay in step after any change.
 */
package com.meldevo.sharedsession.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog to pick an ARGB colour: a swatch of the current colour over one slider per channel.
 * The alpha slider is hidden until setAlphaSliderVisible(true). The buttons are the caller's,
 * added with setButton, and read the choice through getColor.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private final View mSwatch;
    private final SeekBar mAlpha;
    private final SeekBar mRed;
    private final SeekBar mGreen;
    private final SeekBar mBlue;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: a density of 2.0 gives 32 px. The same value sets the swatch
        // height to three times that, 96 px at that density.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        mSwatch = new View(context);
        layout.addView(mSwatch, LinearLayout.LayoutParams.MATCH_PARENT, padding * 3);
        mAlpha = addSlider(layout, Color.alpha(initialColor));
        mRed = addSlider(layout, Color.red(initialColor));
        mGreen = addSlider(layout, Color.green(initialColor));
        mBlue = addSlider(layout, Color.blue(initialColor));
        // Hidden only after it has taken its value, so the initial alpha is kept and comes back if
        // setAlphaSliderVisible(true) is called.
        mAlpha.setVisibility(View.GONE);
        mSwatch.setBackgroundColor(initialColor);

        setView(layout);
    }

    private SeekBar addSlider(LinearLayout layout, int value) {
        SeekBar slider = new SeekBar(getContext());
        // With a max of 255, the progress is the channel value itself.
        slider.setMax(255);
        slider.setProgress(value);
        // The listener is attached after setProgress, so setting the initial value does not call
        // onProgressChanged. The swatch is painted once in the constructor instead.
        slider.setOnSeekBarChangeListener(this);
        layout.addView(slider, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return slider;
    }

    /**
     * With the alpha slider hidden, the colour is fully opaque whatever alpha it started with.
     */
    public int getColor() {
        // Example: sliders at 10, 20, 30 and 40 with alpha hidden give Color.argb(255, 20, 30,
        // 40).
        int alpha = mAlpha.getVisibility() == View.VISIBLE ? mAlpha.getProgress() : 255;
        return Color.argb(alpha, mRed.getProgress(), mGreen.getProgress(), mBlue.getProgress());
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Repaints because showing or hiding alpha changes what getColor returns without any
        // slider moving.
        mSwatch.setBackgroundColor(getColor());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // It does not matter which slider moved, because the whole colour is rebuilt from all
        // four.
        mSwatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
