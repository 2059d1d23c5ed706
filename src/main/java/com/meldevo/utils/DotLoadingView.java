/*
 * Animated loading indicator that draws a growing prefix of a string of repeated dot characters
 * and then starts over. init must receive a DotBuilder before the view is shown, since it supplies
 * the paint, the text and the timer period. setVisibility drives the animation. VISIBLE schedules
 * a RedrawTask on the shared Timer every speed milliseconds, which calls postInvalidate so onDraw
 * shows one more character; any other visibility cancels that task. Detaching from the window
 * cancels the Timer itself, after which start logs instead of scheduling.
 */
package com.meldevo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/*

    this view draws dots up to #numberOfDots and then restarts

 */
public class DotLoadingView extends View {

    final private Timer timer = new Timer();
    private Paint paint = null;
    private int count = 0;
    /**
     * True while no redraw task should run. start only schedules when it is true, so repeated
     * VISIBLE calls add no extra tasks.
     */
    private boolean isFinishing = true;

    DotBuilder builder;

    private CharSequence characters;

    private RedrawTask task = new RedrawTask();
    private long lastDrawTime = -1l;
    private int prevVis = 8;
    private boolean isCanceld = false;

    public static final class DotBuilder {
        //the color of the text
        public int color;
        //the char to use as the loading dot
        public char dot;
        //the number of dots to display until cycling
        public int numberOfDots;
        //text size
        public int size;
        /**
         * Offsets in pixels of the text's left edge and of its baseline above the bottom edge.
         * speed is the redraw period in milliseconds.
         */
        public int paddingLeft = 0;
        public int paddingBottom = 0;
        public int speed = 500;
    }

    private void doCleanUp() {
        isCanceld = true;
        timer.cancel();
        timer.purge();
    }

    private Paint makePaint() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // color is used as an ARGB value, not a resource id, and size is in pixels.
        paint.setColor(builder.color);
        paint.setTextSize(builder.size);
        paint.setAntiAlias(true);
        return paint;
    }

    // given max dots
    private void prepareText() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < builder.numberOfDots; i++) {
            b.append(builder.dot);
        }
        characters = b.toString();
    }

    @SuppressWarnings("unused")
    public DotLoadingView(Context context) {
        super(context);
    }

    public DotLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void start() {
        if (isFinishing) {
            isFinishing = false;
            // A fresh task is needed each time because a cancelled TimerTask cannot be scheduled
            // again.
            task = new RedrawTask();
            if (!isCanceld) {
                timer.scheduleAtFixedRate(task, builder.speed, builder.speed);
            }else {
                Log.add("DotLoadingView start : shouldnt happen");
            }
        }
    }

    private void stop() {
        if (task != null) {
            task.cancel();
            // Purging drops the cancelled task from the queue while the Timer stays usable for the
            // next start.
            timer.purge();
        }
        isFinishing = true;
    }

    // sets up the builder, the paint and the dot text
    public void init(DotBuilder builder) {
        this.builder = builder;
        this.paint = makePaint();
        prepareText();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.add("DotLoadingView : onDetachedFromWindow");
        isFinishing = true;
        doCleanUp();
    }

    //cycle dot view
    private class RedrawTask extends TimerTask {
        @Override
        public void run() {
            Log.add("DotLoadingView : RedrawTask :   isFinishing: ", isFinishing);
            if (!isFinishing) {
                DotLoadingView.this.postInvalidate();
            } else {
                cancel();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final long dt = lastDrawTime - System.currentTimeMillis();
        if (lastDrawTime < 0l || dt < builder.speed) {
            if (builder == null) {
                return ;
            }
            // count cycles from 1 to numberOfDots: with 3 dots the frames are ".", "..", "..." and
            // then "." again. count starts at 0, so the very first frame draws nothing.
            if (count > builder.numberOfDots) {
                count = 1;
            }
            canvas.drawText(characters, 0, count, builder.paddingLeft, getHeight() - builder.paddingBottom, paint);
            count++;
            lastDrawTime = System.currentTimeMillis() ;
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.add("DotLoadingView : onWindowVisibilityChanged :   v : ", visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
        prevVis = visibility;
        super.setVisibility(visibility);
    }
}
