/*
 * Draws an Android View inline inside text as a replacement span. Both getSize and draw first
 * measure the view, with its width capped at maxWidth and its height unbounded, and then lay it
 * out at the origin, so the view's right and bottom edges equal its measured size. getSize
 * stretches the line's font metrics so the view fits, and draw centers the view vertically within
 * the line.
 */
package com.meldevo.beam.viewhelper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

public class ViewSpan extends ReplacementSpan {

    private final int maxWidth;
    protected View view;

    public ViewSpan(View view, int maxWidth) {
        this.maxWidth = maxWidth;
        this.view = view;
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Runs again on every getSize and draw call, so a view whose content has changed is drawn at
     * its current size.
     */
    private void prepView() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float curX, int top,
                     int y, int bottom, Paint paint) {
        prepView();
        canvas.save();

        // Centers the view vertically. For top 0, bottom 60 and a 40 pixel tall view, transY is
        // 10, and the view's top lands at 60 - 40 - 10 = 10.
        int transY = bottom - top - view.getBottom();
        transY /= 2;

        canvas.translate(curX, bottom - view.getBottom() - transY);
        view.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        prepView();
        if (fm != null) {
            int height = view.getMeasuredHeight();
            int lineHeight = fm.descent - fm.ascent;

            // Any extra height is split between above and below, with an odd pixel going below. A
            // 41 pixel view on a 36 pixel line gives offset 5: two pixels above and three below. A
            // view no taller than the line leaves the metrics unchanged.
            int offset = height - lineHeight;
            int offsetTop = offset / 2;
            int offsetBottom = offset - offsetTop;

            if (offset > 0) {
                fm.descent += offsetBottom;
                fm.ascent -= offsetTop;
                fm.bottom += offsetBottom;
                fm.top -= offsetTop;
            }
        }
        return view.getRight();
    }
}
