package com.meldevo.portal.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that auto adjusts text size to fit within the view.
 */
public class AutoResizeTextView extends TextView {

    // Minimum text size for this text view
    private float minTextSize;

    // Maximum text size for this text view
    private float maxTextSize;

    private Paint testPaint;

    // Width set through setWidth; when 0 the view's own width is used
    private int width;

    /**
     * When using this constructor from code, text size is not automatically
     * set. It will use the text view's initial text size as the starting size
     * when resizing.
     */
    public AutoResizeTextView(Context context) {
        super(context);
        initialise();
    }

    /**
     * When using this constructor from XML, text size is automatically set to
     * the text view's initial text size. When resizing, it scales down from
     * this size.
     */
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    /**
     * Most initialisation is done here, instead of in each constructor
     * repeatedly.
     */
    private void initialise() {
        testPaint = new Paint();
        testPaint.set(this.getPaint());

        //max size defaults to the intially specified text size unless it is too small
        maxTextSize = getTextSize();
        // Initial sizes below 11 are replaced by 20, so the search never starts at or below the 10
        // minimum.
        if (maxTextSize < 11) maxTextSize = 20;
        
        minTextSize = 10.0f;
    }

    /**
     * Resize the text size with specified width
     */
    private void refitText(String text, int availableWidth) {
        if (availableWidth > 0) {
            int targetWidth = availableWidth - this.getPaddingLeft()
                    - this.getPaddingRight();
            float currentTextSize = maxTextSize;
            
            while (true) {
                testPaint.setTextSize(currentTextSize);
                if (currentTextSize <= minTextSize || testPaint.measureText(text) <= targetWidth) break;
                currentTextSize -= 1;
                if (currentTextSize <= minTextSize) {
                    currentTextSize = minTextSize;
                    break;
                }
            }
            
            // The measured size is in raw pixels, so it is applied in raw pixels as well.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    /**
     * Set the max text size
     */
    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
    }

    /**
     * Set the minimum text size to scale to
     */
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
        final int before, final int after) {
        // Uses the width from setWidth when it has been set, otherwise the current layout width.
        int mywidth = (width == 0 ? getWidth() : width);
        refitText(text.toString(), mywidth);
    }

    @Override
    public void setWidth(int width)
    {
    	// Only stores the width for fitting; the view's real width is not changed.
    	this.width = width;
    }
}
