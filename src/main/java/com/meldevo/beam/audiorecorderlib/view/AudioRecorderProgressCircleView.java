/*
 * Draws a thin ring centred in the view. While the parent AudioRecorderView is recording or
 * playing a preview, it also draws a thicker round-capped arc from twelve o'clock whose sweep is
 * set by updateCircleView. The colour comes from an XML attribute, otherwise from the library
 * colour resource, and changeThemeColor rebuilds both paints. setParentView must be called before
 * updateCircleView or any draw outside edit mode, since both read parentView.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.meldevo.beam.audiorecarderlib.R;
import com.meldevo.beam.audiorecorderlib.helper.Util;

public class AudioRecorderProgressCircleView extends View
{
    private static final String TAG = AudioRecorderProgressCircleView.class.getSimpleName();

    private Paint mCirclePaint;
    private Paint mArcPaint;
    private float sweepAngle;
    /**
     * Reused by every onDraw call instead of allocating a rectangle per frame.
     */
    RectF rect = new RectF();
    private int themeColor = 0;

    private AudioRecorderView parentView;

    public AudioRecorderProgressCircleView(Context context)
    {
        super(context);

        init(context);
    }

    public AudioRecorderProgressCircleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // A missing attribute reads as 0, which init treats as unset and replaces with the library
        // colour.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordAudioLibProgressCircleView, 0, 0);
        try {
            themeColor = typedArray.getInt(R.styleable.RecordAudioLibProgressCircleView_circleViewThemeColor, 0);
        } finally {
            typedArray.recycle();
        }

        init(context);
    }

    public AudioRecorderProgressCircleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordAudioLibProgressCircleView, 0, 0);
        try {
            themeColor = typedArray.getInt(R.styleable.RecordAudioLibProgressCircleView_circleViewThemeColor, 0);
        } finally {
            typedArray.recycle();
        }

        init(context);
    }

    private void init(Context context) {
        sweepAngle = 0;

        // A colour that is really 0 (fully transparent) cannot be kept, because 0 means unset
        // here.
        if (themeColor == 0) {
            themeColor = context.getResources().getColor(R.color.recordaudiolib_theme_color);
        }

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(themeColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(Util.convertToPX(context, 2.0f));

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(Util.convertToPX(context, 6.0f));
        mArcPaint.setColor(themeColor);

        Log.d (TAG, "init: themeColor=" + themeColor);
        invalidate();
    }

    public void changeThemeColor(int newThemeColor) {
        // If the lookup gives 0, the current colour stays.
        int color = Util.getColorFromResId(getContext(), newThemeColor);
        if (color != 0) {
            themeColor = color;
        }
        Log.d(TAG, "changeThemeColor: newThemeColor=" + newThemeColor + ", themeColor=" + themeColor);

        // init rebuilds both paints with the new colour, resets the sweep to 0 and invalidates.
        init(getContext());
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // The radius uses width only, inset 10 px so the 6 dp arc stroke is not cut off at the
        // edges.
        int radius = (getWidth() / 2) - 10;

        canvas.drawCircle(cx, cy, radius, mCirclePaint);

        // Skipped in the layout editor, where no parent view has been set.
        if (!isInEditMode())
        {
            // the progress arc is only drawn in parent states 1 and 3
            if ((parentView.getCurrentState() == AudioRecorderView.VOICE_NOTE_RECORDING) || (parentView.getCurrentState() == AudioRecorderView.VOICE_NOTE_PREVIEW_PLAYING)) {
                rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
                // A start angle of -90 puts the arc's start at the top, and positive sweeps run
                // clockwise.
                canvas.drawArc(rect, -90, sweepAngle, false, mArcPaint);
            }
        }
    }

    /**
     * Does not invalidate; the reset shows on the next redraw.
     */
    public void resetSweepAngle()
    {
        sweepAngle = 0;
    }

    public void setParentView(AudioRecorderView pParent)
    {
        parentView = pParent;
    }

    public void updateCircleView(double maxTime, double currentTime)
    {
        if (parentView.getCurrentState() == AudioRecorderView.VOICE_NOTE_RECORDING)
        {
            // The inner cast truncates the remaining time before scaling. With maxTime 60 and
            // currentTime 15.7, (int)44.3 gives 44, and 44 * 360 / 60 gives 264°, so the arc
            // shrinks as recording goes on.
            int dur = (int) ((int) (maxTime - currentTime) * 360 / maxTime);
            sweepAngle = dur;
        }
        else
        {
            if (parentView.getCurrentState() == AudioRecorderView.VOICE_NOTE_PREVIEW_PLAYING)
            {
                int dur = (int) ((int) (maxTime - currentTime) * 360 / maxTime);
                // Inverts the same value, so with maxTime 60 and currentTime 15 the sweep is 360 -
                // 270 = 90° and grows as playback moves on.
                sweepAngle = 360 - dur;
            } else {
                // In any other state the old sweep is kept and no redraw is requested.
                return;
            }
        }

        invalidate();
    }
}
