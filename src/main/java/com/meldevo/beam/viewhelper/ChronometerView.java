/*
 * Keeps a Runnable posted on the view's handler while start() has been called and the view is
 * attached. updateRunning reconciles those two flags after every change and posts or removes the
 * runnable only when their combined state flips. Each tick, and each setBase call, invokes the
 * listener, which reads getBase to draw the elapsed time.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that ticks once a second while it is started and attached to a window, telling its
 * listener each time. The base is a wall-clock time in milliseconds (-1 while unknown): listeners
 * compute the elapsed time from it and show it where they choose.
 */
public class ChronometerView extends View {

    private static final long TICK_INTERVAL = 1000;

    public interface OnChronometerTickListener {
        void onChronometerTick(ChronometerView chronometer);
    }

    private long base = -1L;
    private boolean started;
    private boolean attached;
    private boolean running;
    private OnChronometerTickListener onChronometerTickListener;

    /**
     * Reposts itself aligned to whole seconds of uptime: at an uptime of 12,340 ms the delay is
     * 1000 - 340 = 660, so the next tick lands at 13,000 even if this one ran late. The running
     * check ends the chain if the view stopped between posting and running.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                dispatchChronometerTick();
                postDelayed(this, TICK_INTERVAL - (SystemClock.uptimeMillis() % TICK_INTERVAL));
            }
        }
    };

    public ChronometerView(Context context) {
        super(context);
    }

    public ChronometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChronometerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBase(long base) {
        this.base = base;
        // Tells the listener at once, so a new base shows without waiting for the next tick.
        dispatchChronometerTick();
    }

    public long getBase() {
        return base;
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.onChronometerTickListener = listener;
    }

    public OnChronometerTickListener getOnChronometerTickListener() {
        return onChronometerTickListener;
    }

    public void start() {
        started = true;
        updateRunning();
    }

    public void stop() {
        started = false;
        updateRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateRunning();
    }

    private void updateRunning() {
        boolean shouldRun = started && attached;
        // Acting only on a change keeps a second start() or attach from posting the runnable
        // twice.
        if (shouldRun != running) {
            running = shouldRun;
            if (running) {
                // The first tick is sent immediately and the next is posted a full second later;
                // after that, tickRunnable aligns the ticks to whole seconds.
                dispatchChronometerTick();
                postDelayed(tickRunnable, TICK_INTERVAL);
            } else {
                removeCallbacks(tickRunnable);
            }
        }
    }

    private void dispatchChronometerTick() {
        if (onChronometerTickListener != null) {
            onChronometerTickListener.onChronometerTick(this);
        }
    }
}
