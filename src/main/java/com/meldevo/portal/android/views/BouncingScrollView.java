/*
 * Adds an elastic overscroll to ScrollView by shifting the drawn content rather than scrolling it.
 * onTouchEvent turns a drag past the top or bottom edge into a stretch value, scaleY, and
 * dispatchDraw translates the canvas by an amount derived from it before drawing the children. On
 * release a stretch above 1 eases back over 200 ms; a release with no stretch instead arms a check
 * so that when the view is at an end with no finger down, a short grow to 1.05 runs, followed by
 * the same shrink. disableBouncing switches both the touch and draw paths to plain ScrollView
 * behaviour.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ScrollView;

import com.meldevo.utils.Log;

public class BouncingScrollView extends ScrollView
{
    private static final boolean BOUNCING_ENABLED = true;
    private static final boolean LOG_PERFORMANCE = false;
    private final static float MAX_TRANSLATE = 200.0f;
    private final static long ANIM_DURATION = 200;
    private final static long ANIM_SHORT_DURATION = 150;
    private final static float MAX_SCALE_ANIMATION = 1.05f;
    /**
     * Used both to scale the pull into scaleY and to divide it back out in dispatchDraw, so the
     * drawn shift is a quarter of the pull: 400 px past the edge gives scaleY 1.1 and a 100 px
     * shift.
     */
    private final static float MAX_SCALE = 0.2f; //max value to scale a dimension

    /**
     * 0 means no stretch; only values above 1 move the canvas.
     */
    private float scaleY = 0.0f;
    /**
     * +1 shifts content down for a pull at the top, -1 shifts it up for a pull at the bottom.
     */
    private float scaleSign = 1.0f;
    private final Interpolator interpolator = new DecelerateInterpolator(); 
    private boolean animateShrink = false;
  
    private boolean animateGrow = false;
    private long animationStart;
    /**
     * Set by a release that left no stretch and cleared as the end-of-scroll grow starts.
     */
    private boolean animateWhenBoundsReached;
    private float aScaleY;

    /**
     * Both are -1 outside a gesture; startStretch records where the finger was when the pull past
     * an edge began, so the stretch grows from 0 rather than from the distance already scrolled.
     */
    private float startTouchY = -1;
    private float startStretch = -1;
    private boolean isInTouchMode = false;
    private long startTs;
    
    private boolean isInitialized;
    private int extentY;
    private int rangeY;
    private boolean useBouncingOnThisInstance;

    public BouncingScrollView(Context context) {
        super(context);
        init(context);
    }

    public BouncingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context); 
    }

    public BouncingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * True at the top (offset 0) or when offset plus visible extent covers the whole range, for
     * example offset 700, extent 300, range 1000.
     */
    private boolean hasReachedEnd()
    {
        int offset = computeVerticalScrollOffset();

        if (offset == 0)
            return true;
        
        offset += computeVerticalScrollExtent();
        
        int range = computeVerticalScrollRange();
          
        return offset>=range;
    }

    private void init(Context cntx)
    {   
        useBouncingOnThisInstance = true && BOUNCING_ENABLED;
        
        Log.addLog("BouncingScrollView: init: useBouncingOnThisInstance=", useBouncingOnThisInstance);
    }
    
    private void startGrowAnimation()
    {
        animateGrow = true;
        animationStart = System.currentTimeMillis();
        aScaleY = MAX_SCALE_ANIMATION;
        
        int offsetY = computeVerticalScrollOffset();
        
        // A grow at the top edge pushes content down and anywhere else pushes it up, matching the
        // sign used while dragging.
        scaleSign = offsetY == 0? 1 : -1;
    }
          
  public void disableBouncing()
  {      
      Log.addLog("BouncingScrollView: disableBouncing");
      useBouncingOnThisInstance = false;
  }
  
    @Override
    public void dispatchDraw(Canvas canvas)
    {
        if(useBouncingOnThisInstance) // we will be using bouncing
        {
            if(animateShrink)
            {
                long deltaTs = (System.currentTimeMillis()) - animationStart;

                // Decelerating ease from aScaleY back toward 1: with aScaleY 1.1, halfway through
                // (100 ms) the interpolation is 0.75 and scaleY is 1.025; at 200 ms it is set to
                // 0.
                if (deltaTs >= ANIM_DURATION)
                {
                    scaleY = 0.0f;
                    animateShrink = false;
                }
                else // interpolate value from previous scale to 1.0
                {
                    float value = interpolator.getInterpolation(deltaTs / (float)ANIM_DURATION);

                    scaleY = (aScaleY - 1.0f) * (1 - value) + 1.0f;
                }
            }
            else if(animateGrow)
            {
              
              long deltaTs = (System.currentTimeMillis()) - animationStart;

              // After 150 ms the grow hands over to the shrink, which starts from aScaleY 1.05
              // with a fresh start time.
              if (deltaTs >= ANIM_SHORT_DURATION)
              {
                  animateGrow = false;
                  animateShrink = true;
                  animationStart = System.currentTimeMillis();
              }
              else // interpolate some value between 1.0 & aScaleY
              {
                  float value = interpolator.getInterpolation(deltaTs / (float)ANIM_SHORT_DURATION);

                  scaleY = (aScaleY - 1.0f) * value + 1.0f;
              }
            }
            else
            {
                if(! isInTouchMode)
                {
                    //check if we are at the top of at the bottom of the scroll view, if so ...
                    if (animateWhenBoundsReached)
                    {
                        // Checked only while no finger is down and only once per release, because
                        // animateWhenBoundsReached is cleared as the grow starts.
                        if (hasReachedEnd())
                        {
                            animateWhenBoundsReached = false;
                            startGrowAnimation();
                        }
                    }
                }
            }
            
            // The shift is applied before super draws the children so they are drawn displaced,
            // while the scroll position itself is untouched.
            if (scaleY > 1.0)
            {
                Matrix m = canvas.getMatrix();
                
                float dy = ((scaleY - 1.0f) / MAX_SCALE) * MAX_TRANSLATE * scaleSign;
                
                m.postTranslate (0, dy);
                canvas.setMatrix(m);
            }
            
            super.dispatchDraw(canvas);
            
            if(scaleY > 0.0f)
            {
                Matrix m = canvas.getMatrix();
                
                m.postTranslate (0, 0);
                canvas.setMatrix(m);
            }
            
            // Keeps requesting frames until both animations finish, since the time-based values
            // only advance when a draw happens.
            if(animateShrink || animateGrow)
            {
                invalidate();
            }
        }
        else // no bouncing, simply use the parent method
                super.dispatchDraw(canvas);
    }
    
    public boolean isScrollToTheBottom()
    {
    	return computeVerticalScrollOffset()+computeVerticalScrollExtent() >= computeVerticalScrollRange();
    }

    public boolean isScrollToTheTop()
    {
    	return computeVerticalScrollOffset() == 0;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            if(!useBouncingOnThisInstance) // bouncing disabled in this instance, call the parent method
                return super.onTouchEvent(event);
            
            if (!isInitialized || event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Extent and range are read at the start of each touch gesture, so content changes
                // between gestures are picked up.
                extentY = computeVerticalScrollExtent();
                rangeY = computeVerticalScrollRange();
                isInitialized = true;
            }
            
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Kept from the first DOWN until the gesture ends and reset to -1 in the
                    // default branch.
                    if(startTouchY < 0)
                    {
                        startTouchY = event.getY();
                    }
                    isInTouchMode = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // When no DOWN has set the start point, the first MOVE does.
                    if(startTouchY < 0)
                        startTouchY = event.getY();

                    int offsetY = computeVerticalScrollOffset();
                    
                    float dY=(event.getY() - startTouchY);
                    
                    // dY above 0 means the finger moved down from where the gesture started, which
                    // at offset 0 pulls past the top.
                    if (offsetY == 0 && dY > 0)
                    {
                        if(startStretch < 0)
                        {
                            startStretch = event.getY();
                        }
                        
                        scaleY = (float)(1.0 + ((event.getY() - startStretch) / 800.0f) * MAX_SCALE);
                                          
                        scaleSign = 1.0f;
                        
                        invalidate();
                    }
                    else if (offsetY+Math.max(extentY, computeVerticalScrollExtent()) >= rangeY && dY < 0)
                    {
                        if(startStretch < 0)
                        {
                            startStretch = event.getY();
                        }
                        
                        // At the bottom the finger moves up, so the distance is taken as an
                        // absolute value to keep scaleY above 1.
                        scaleY = (float)(1.0 + (Math.abs(event.getY() - startStretch) / 800.f) * MAX_SCALE);
                        scaleSign = -1.0f;
                        
                        invalidate();
                    }  
                    else
                    {
                      // Back inside the scroll range, the stretch is dropped without animation.
                      scaleY = 0.0f;
                    }
                    
                    break;
                // Every action other than DOWN and MOVE lands here, including CANCEL and pointer
                // actions, and ends the gesture.
                default: // case MotionEvent.ACTION_UP
                    isInTouchMode = false;
                    startTouchY = -1;
                    startStretch = -1;
                    
                    // A stretched release starts the shrink from the current scaleY; otherwise the
                    // end-of-scroll grow is armed for dispatchDraw.
                    if (scaleY > 1.0)
                    {
                        animateShrink = true;
                        animationStart = System.currentTimeMillis();
                        aScaleY = scaleY;
                        invalidate();
                    }
                    else
                        animateWhenBoundsReached = true;
                    
                    break;
            }

            // While stretched, the event is consumed without reaching ScrollView, so the content
            // does not scroll under the drawn shift.
            if(scaleY > 1.0) // stretching action is done, we mark the event as consumed
                return true;
            return super.onTouchEvent(event);
        }
        catch (Throwable t)
        {
            // Any failure is logged and the event is reported as unhandled.
            Log.printStackTrace(t);
            return false;
        }
    }
}
