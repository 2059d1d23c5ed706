/*
 * Shows up to three small overlay windows (a main top bubble plus right and left bubbles) through
 * the system WindowManager, fills them from a list of FloatingBubbleModel, and lets the user drag,
 * fling or tap them. refreshFloatingBubbleContent stores the models, assigns each a position,
 * draws badges and avatars, and re-runs the margin, bound and snap-to-edge layout when the model
 * count changes. Touches reach only the top bubble: onTouch drags all three windows together and
 * feeds a gesture detector, whose fling animates them toward an edge and whose tap opens a call
 * screen built by getTappedIntent. initFloatingBubbleLayout must run before any touch, snap or
 * content refresh, because the three paramsVal* layout objects stay null until then and are then
 * shared and mutated in place by dragging and by every animation. setFloatingBubbleVisible fades
 * bubbles in or out according to the count and a gate computed by canShowCallBug from the
 * foreground flag and whether any model carries a call id.
 */
package com.meldevo.beam.verizon.manager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.FloatingBubbleCache;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.model.FloatingBubbleModel;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.models.VerizonLineCallerEntry;
import com.meldevo.beam.task.callbug.BitmapWorkerTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.VideoCallActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.beam.views.view.FloatingBubble;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oblafen.contacts.db.ContactsDBFacade;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.CanMakeCallResult;

/**
 * Acts as both the raw touch listener of the top bubble view and the listener of its gesture
 * detector, so one touch stream drives dragging in onTouch and tap and fling detection in the
 * GestureDetector callbacks.
 */
public class FloatingBubbleWindowManager implements GestureDetector.OnGestureListener,View.OnTouchListener {

    /**
     * Prefix passed to every Log.add call in this class.
     */
    private static String TAG = "FloatingBubbleWindowManager";

    private Context context;
    private ContactsDBFacade contactsDBFacade;
    private Handler handler;
    /**
     * Set by a tap while the call screen intent is being resolved; while true, onTouch stops
     * feeding the gesture detector and stops snapping on release. hideFloatingBubbleProgressBar,
     * reset and setFloatingBubbleVisible clear it.
     */
    private boolean isClicked = false;
    private WindowManager windowManager;
    /**
     * Filled once in the constructor with all three positions; every later lookup relies on TOP,
     * RIGHT and LEFT all being present.
     */
    private HashMap<FLOATING_BUBBLE_POS, FloatingBubble> floatingBubbleMap;
    /**
     * Top bubble window position captured at ACTION_DOWN; a drag adds the finger's raw offset to
     * it, and a vertical fling keeps initialX as its end x.
     */
    private float initialX;
    private float initialY;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN, subtracted from later raw positions to
     * get the drag offset.
     */
    private float initialTouchX;
    private float initialTouchY;

    /**
     * Top bubble position after the previous move event; onTouch computes deltaX and deltaY
     * against it and onFling uses it as the point its projected line passes through. A value of 0
     * is treated as unset and reseeded from the current window position.
     */
    private float lastXValue;
    private float lastYValue;

    /**
     * deltaY/deltaX of the most recent move step in screen coordinates (y grows downward);
     * hasSlope is false when that step had no horizontal movement, and onFling then takes the
     * vertical path.
     */
    private float slope;
    private float deltaX;
    private float deltaY;
    private boolean hasSlope;

    /**
     * Pixel margins converted from dp by refreshFloatingMargin; they stay at the float default of
     * 0 until a count of 1, 2 or 3 is applied.
     */
    private float marginTop;
    private float marginLeft;
    private float marginRight;
    private float marginBottom;

    /**
     * Bounds for the top bubble's top-left corner, computed by refreshScreenPos: leftPos and
     * rightPos are the two horizontal snap targets, topPos and bottomPos clamp y, and midPos
     * decides which side is nearer.
     */
    private float topPos;
    private float midPos;
    private float bottomPos;
    private float leftPos;
    private float rightPos;

    /**
     * Current layout params of the three windows; null until prepareFloatingBubbleLayout runs,
     * then mutated in place by onTouch and by the position animators, which push them with
     * updateViewLayout.
     */
    private WindowManager.LayoutParams paramsValTop;
    private WindowManager.LayoutParams paramsValRight;
    private WindowManager.LayoutParams paramsValLeft;

    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP; refreshPositionInScreen does nothing
     * while it is set, so a count change during a drag does not start a snap animation under the
     * finger.
     */
    private boolean isTouching=false;

    /**
     * Screen size in pixels, read once in the constructor and not refreshed afterwards.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * Model count the layout was last refreshed for; -1 before the constructor's
     * setFloatingBubbleInvisible call sets it to 0, and any value that differs from the incoming
     * list size triggers refreshFloatingBubbleLayout.
     */
    private int previousNumberOfVisibleFloatingBubble = -1;

    /**
     * Model drawn in the TOP bubble; a tap reads its callId and lineEntry, and onSingleTapUp does
     * nothing while it is null.
     */
    private FloatingBubbleModel floatingTopModel;
    /**
     * Latest list given to refreshFloatingBubbleContent; canShowCallBug refuses to show anything
     * while it is empty.
     */
    private ArrayList<FloatingBubbleModel> floatingBubbleModelList=new ArrayList<>();


    /**
     * Keys for the three bubble windows, also carried by each model to say where it is drawn.
     */
    public enum FLOATING_BUBBLE_POS {
        TOP,
        RIGHT,
        LEFT
    }

    /**
     * Pixel sizes reported by the top bubble and by the left bubble; the right bubble is assumed
     * to share the left size, and all side offsets are derived from these two values.
     */
    private float floatingBubbleTopSize;
    private float floatingBubbleLeftRightSize;

    /**
     * True when at least one model in the last content refresh had a non-empty callId; together
     * with isAppInForeground it gates visibility in canShowCallBug.
     */
    private boolean hasCallId;
    private boolean isAppInForeground;


    /**
     * Creates the three bubble views and measures the screen, but adds no windows;
     * initFloatingBubbleLayout must be called afterwards to attach them.
     */
    public FloatingBubbleWindowManager(final Context context){
        this.context=context;
        // ValueAnimator.setFrameDelay is a static, process-wide setting, so this request for a 1
        // ms frame delay also applies to animators outside this class.
        ValueAnimator.setFrameDelay(1);

        handler=new Handler();
        contactsDBFacade=new ContactsDBFacade(context);
        floatingBubbleMap=new HashMap<>();
        FloatingBubble floatingBubbleLeft=new FloatingBubble(context,FLOATING_BUBBLE_POS.LEFT);
        floatingBubbleLeft.initFloatingBubble();
        FloatingBubble floatingBubbleRight=new FloatingBubble(context,FLOATING_BUBBLE_POS.RIGHT);
        floatingBubbleRight.initFloatingBubble();
        FloatingBubble floatingBubbleTop=new FloatingBubble(context,FLOATING_BUBBLE_POS.TOP);
        floatingBubbleTop.initFloatingBubble();

        floatingBubbleMap.put(FLOATING_BUBBLE_POS.TOP,floatingBubbleTop);
        floatingBubbleMap.put(FLOATING_BUBBLE_POS.RIGHT,floatingBubbleRight);
        floatingBubbleMap.put(FLOATING_BUBBLE_POS.LEFT,floatingBubbleLeft);

        windowManager=((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        final Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth=size.x;
        screenHeight=size.y;
        mDetector=new GestureDetectorCompat(context,this);
        // Only the top bubble gets the touch listener; the left and right windows never receive
        // touches here and only follow the top one.
        floatingBubbleTop.getFloatingView().setOnTouchListener(this);

        // Sizes are read after initFloatingBubble so the bubble views are already set up when
        // their dimensions are asked for.
        floatingBubbleTopSize =  floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getCallBugDimen();
        floatingBubbleLeftRightSize =  floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getCallBugDimen();

        // Leaves the views hidden and sets previousNumberOfVisibleFloatingBubble to 0, so the
        // first content refresh with any models always runs a full layout.
        setFloatingBubbleInvisible();
    }

    /**
     * Decides whether bubbles may appear: false for an empty model list, otherwise false only when
     * the app is in the foreground and some model has a call id. Traced through the ternary:
     * isAppInForeground=false gives true; isAppInForeground=true with hasCallId=true gives false;
     * isAppInForeground=true with hasCallId=false gives true. Any exception is logged and the
     * method returns false.
     */
    private boolean canShowCallBug() {
        boolean canShowCallBug = false;
        try {
            int sizeModel = floatingBubbleModelList.size();
            if (sizeModel < 1) {
                Log.add(TAG, ": canShowCallBug: canShowCallBug=", canShowCallBug, ", sizeModel=", sizeModel);
                return canShowCallBug;
            }
            canShowCallBug = (hasCallId  || !isAppInForeground) ? (isAppInForeground) ? false : true : true;
            Log.add(TAG, ": canShowCallBug: canShowCallBug=", canShowCallBug, ", hasCallId=", hasCallId, ", isAppInForeground=", isAppInForeground, ", sizeModel=", sizeModel);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return canShowCallBug;
    }


    /**
     * Shrinks a bubble to 75% over 200 ms with an overshoot on touch down; the playActionUpAnim*
     * methods later animate the scale back to 1.
     */
    private void playActionDownAnim(View targetView){

        ObjectAnimator xActionOnDownScale = ObjectAnimator.ofFloat(targetView, "scaleX",0.75f);
        ObjectAnimator yActionOnDownScale = ObjectAnimator.ofFloat  (targetView, "scaleY",0.75f);

        AnimatorSet animSetOnUp = new AnimatorSet();
        animSetOnUp.playTogether(xActionOnDownScale,yActionOnDownScale);
        animSetOnUp.setDuration(200);
        animSetOnUp.setInterpolator(new OvershootInterpolator(2f));
        animSetOnUp.start();

    }

    /**
     * Moves the left window toward a target by animating its shared params x and y and calling
     * updateViewLayout on every frame, so the view must still be attached to the WindowManager
     * while the animation runs. The position set runs for 900 ms with an overshoot, while a
     * separate 300 ms set restores the scale to 1.
     */
    private void playActionUpAnimLeftFloating(final View targetView, float targetPosX, float targetPosY){

        ObjectAnimator xActionOnDownScale = ObjectAnimator.ofFloat(targetView, "scaleX",1f);
        ObjectAnimator yActionOnDownScale = ObjectAnimator.ofFloat  (targetView, "scaleY",1f);

        ValueAnimator xPositionAnimator = ValueAnimator.ofFloat(paramsValLeft.x,targetPosX);
        ValueAnimator yPositionAnimator= ValueAnimator.ofFloat (paramsValLeft.y,targetPosY);

        xPositionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float updateX = (float) animation.getAnimatedValue();
                paramsValLeft.x = (int) updateX;
                windowManager.updateViewLayout(targetView, paramsValLeft);
            }
        });

        yPositionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float updateX = (float) animation.getAnimatedValue();
                // Clamps y each frame to [topPos + size/3, bottomPos + size/3], the same band the
                // top bubble has, shifted by the side bubbles' vertical offset, so overshoot or a
                // projected fling end cannot carry it further. For example, with topPos 10 and a
                // side size of 90, y never goes below 40.
                if(updateX<topPos+ floatingBubbleLeftRightSize /3){
                    paramsValLeft.y = (int) (topPos + floatingBubbleLeftRightSize /3);
                }
                else if(updateX>bottomPos+ floatingBubbleLeftRightSize /3){
                    paramsValLeft.y = (int) (bottomPos + floatingBubbleLeftRightSize /3);
                }
                else {
                    paramsValLeft.y = (int) updateX;
                }
                windowManager.updateViewLayout(targetView, paramsValLeft);
            }
        });

        AnimatorSet animSetOnUp = new AnimatorSet();
        animSetOnUp.playTogether(xPositionAnimator,yPositionAnimator);
        animSetOnUp.setDuration(900);
        animSetOnUp.setInterpolator(new OvershootInterpolator(2f));
        animSetOnUp.start();

        AnimatorSet animSetUpBack = new AnimatorSet();
        animSetUpBack.playTogether(xActionOnDownScale,yActionOnDownScale);
        animSetUpBack.setDuration(300);
        animSetUpBack.setInterpolator(new AccelerateDecelerateInterpolator());
        animSetUpBack.start();

    }

    /**
     * Same animation as the left version, applied to paramsValRight; both side bubbles use 900 ms,
     * while the top bubble settles in 600 ms, so the sides reach the target after it.
     */
    private void playActionUpAnimRightFloating(final View targetView, float targetPosX, float targetPosY){

        ObjectAnimator xActionOnDownScale = ObjectAnimator.ofFloat(targetView, "scaleX",1f);
        ObjectAnimator yActionOnDownScale = ObjectAnimator.ofFloat  (targetView, "scaleY",1f);

        ValueAnimator xPositionAnimator = ValueAnimator.ofFloat(paramsValRight.x,targetPosX);
        ValueAnimator yPositionAnimator= ValueAnimator.ofFloat (paramsValRight.y,targetPosY);

        xPositionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float updateX = (float) animation.getAnimatedValue();
                paramsValRight.x = (int) updateX;
                windowManager.updateViewLayout(targetView, paramsValRight);
            }
        });

        yPositionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float updateX = (float) animation.getAnimatedValue();
                // Same vertical clamp as the left bubble, using the side bubble offset of one
                // third of its size.
                if(updateX<topPos+ floatingBubbleLeftRightSize /3){
                    paramsValRight.y = (int) (topPos + floatingBubbleLeftRightSize /3);
                }
                else if(updateX>bottomPos+ floatingBubbleLeftRightSize /3){
                    paramsValRight.y = (int) (bottomPos + floatingBubbleLeftRightSize /3);
                }
                else {
                    paramsValRight.y = (int) updateX;
                }
                windowManager.updateViewLayout(targetView, paramsValRight);
            }
        });

        AnimatorSet animSetOnUp = new AnimatorSet();
        animSetOnUp.playTogether(xPositionAnimator,yPositionAnimator);
        animSetOnUp.setDuration(900);
        animSetOnUp.setInterpolator(new OvershootInterpolator(2f));
        animSetOnUp.start();

        AnimatorSet animSetUpBack = new AnimatorSet();
        animSetUpBack.playTogether(xActionOnDownScale,yActionOnDownScale);
        animSetUpBack.setDuration(300);
        animSetUpBack.setInterpolator(new AccelerateDecelerateInterpolator());
        animSetUpBack.start();

    }

    /**
     * Animates the top window to the target in 600 ms with an overshoot and restores its scale in
     * 300 ms; y is clamped to [topPos, bottomPos] on every frame.
     */
    private void playActionUpAnimTopFloating(final View targetView, float targetPosX, float targetPosY){


        ObjectAnimator xActionOnDownScale = ObjectAnimator.ofFloat(targetView, "scaleX",1f);
        ObjectAnimator yActionOnDownScale = ObjectAnimator.ofFloat  (targetView, "scaleY",1f);

        ValueAnimator xPositionAnimator = ValueAnimator.ofFloat(paramsValTop.x,targetPosX);
        ValueAnimator yPositionAnimator= ValueAnimator.ofFloat (paramsValTop.y,targetPosY);

        xPositionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float updateX = (float) animation.getAnimatedValue();
                paramsValTop.x = (int) updateX;
                windowManager.updateViewLayout(targetView, paramsValTop);
            }
        });

        yPositionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float updateX = (float) animation.getAnimatedValue();
                if(updateX<topPos){
                    paramsValTop.y = (int) topPos;
                }
                else if(updateX>bottomPos){
                    paramsValTop.y = (int) bottomPos;
                }
                else {
                    paramsValTop.y = (int) updateX;
                }
                windowManager.updateViewLayout(targetView, paramsValTop);
            }
        });

        AnimatorSet animSetOnUp = new AnimatorSet();
        animSetOnUp.playTogether(xPositionAnimator,yPositionAnimator);
        animSetOnUp.setDuration(600);
        animSetOnUp.setInterpolator(new OvershootInterpolator(2f));
        animSetOnUp.start();

        AnimatorSet animSetUpBack = new AnimatorSet();
        animSetUpBack.playTogether(xActionOnDownScale,yActionOnDownScale);
        animSetUpBack.setDuration(300);
        animSetUpBack.setInterpolator(new AccelerateDecelerateInterpolator());
        animSetUpBack.start();

    }

    /**
     * Fades a bubble out over 1 s and sets it GONE at the end. The view tag marks a fade in
     * progress, so repeated hide calls on a view that is already GONE or already fading out do
     * nothing.
     */
    private void playHideFloatingBubbleAnim(final View view) {

        Object objectTag = view.getTag();
        // True only when the tag is the hiding marker string; a null or non-String tag counts as
        // not hiding.
        boolean isViewHiding = (objectTag == null || !(objectTag instanceof String)) ? false : ((String) objectTag).equals("CALL_BUG_IS_HIDING") ? true : false;

        Log.add(TAG, ": playHideFloatingBubbleAnim: isViewHiding=", isViewHiding);

        if(view.getVisibility()!=View.GONE&&!isViewHiding) {

            view.setAlpha(1f);
            ObjectAnimator fadeAnimator=ObjectAnimator.ofFloat(view, "alpha",0f);
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // GONE is applied only when the fade ends, and the tag is cleared so a later
                    // hide or show is not skipped.
                    view.setVisibility(View.GONE);
                    view.setTag(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeAnimator.setDuration(1000);
            // With autoCancel on, a later ObjectAnimator on the same view and alpha property
            // cancels this fade instead of both running.
            fadeAnimator.setAutoCancel(true);
            fadeAnimator.start();
            // The marker is what later show and hide calls read to decide whether to skip this
            // view.
            view.setTag("CALL_BUG_IS_HIDING");
        }

    }

    /**
     * Fades a bubble in over 1 s, making it VISIBLE as soon as the fade starts.
     */
    private void playShowFloatingBubbleAnim(final View view) {

        Object objectTag = view.getTag();
        boolean isViewShowing = (objectTag == null || !(objectTag instanceof String)) ? false : ((String) objectTag).equals("CALL_BUG_IS_SHOWING") ? true : false;

        Log.add(TAG, ": playShowFloatingBubbleAnim: isViewShowing=", isViewShowing);

        // Runs when the view is not visible, or when it is still visible only because a fade-out
        // is in progress, which lets a show interrupt a hide; it is skipped when a show is already
        // marked.
        if((view.getVisibility()!=View.VISIBLE||"CALL_BUG_IS_HIDING".equals(objectTag))&&!isViewShowing) {

            // Alpha is forced to 0 first, so an interrupted fade-out restarts the fade-in from
            // fully transparent.
            view.setAlpha(0f);
            ObjectAnimator fadeAnimator=ObjectAnimator.ofFloat(view, "alpha",1f);
            fadeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    view.setVisibility(View.VISIBLE);
                    view.setTag(null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            fadeAnimator.setDuration(1000);
            fadeAnimator.setAutoCancel(true);
            fadeAnimator.start();
            view.setTag("CALL_BUG_IS_SHOWING");

        }

    }

    /**
     * Builds fresh layout params for the three windows and either adds the views for the first
     * time (hidden) or removes and re-adds them with the new params. Passing true requires that
     * the views are already attached, since removeView is called on all three.
     */
    private void prepareFloatingBubbleLayout(boolean isBubbleVisible){

        int layoutFlag ;
        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on; earlier releases
        // use TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {

            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;

        }

        final WindowManager.LayoutParams paramsTopTemp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // TOP|LEFT gravity makes x and y absolute offsets from the screen's top-left corner, which
        // every position computed in this class assumes; the top bubble starts at the right snap
        // position.
        paramsTopTemp.gravity=Gravity.TOP | Gravity.LEFT;
        paramsTopTemp.x=(int)rightPos;
        paramsTopTemp.y=(int)topPos;

        final WindowManager.LayoutParams paramsRightTemp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        paramsRightTemp.gravity=Gravity.TOP | Gravity.LEFT;
        // Side bubbles straddle the top bubble's edges and sit one third of their size lower. With
        // a top size of 120, side size 60 and the top at (900, 10): right is at (990, 30) and left
        // at (870, 30).
        paramsRightTemp.x= (int) (paramsTopTemp.x+ floatingBubbleTopSize - floatingBubbleLeftRightSize /2);
        paramsRightTemp.y=(int) (paramsTopTemp.y+ floatingBubbleLeftRightSize /3);

        final WindowManager.LayoutParams paramsLeftTemp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        paramsLeftTemp.gravity=Gravity.TOP | Gravity.LEFT;
        paramsLeftTemp.x= (int) (paramsTopTemp.x- floatingBubbleLeftRightSize /2);
        paramsLeftTemp.y=(int) (paramsTopTemp.y+ floatingBubbleLeftRightSize /3);

        if(!isBubbleVisible) {

            // Top is added after both side windows; among windows of the same type a later-added
            // one is stacked above, so it covers the overlapping halves of the side bubbles.
            windowManager.addView(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView(), paramsLeftTemp);
            windowManager.addView(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView(), paramsRightTemp);
            windowManager.addView(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView(), paramsTopTemp);

            floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView().setVisibility(View.GONE);
            floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView().setVisibility(View.GONE);
            floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView().setVisibility(View.GONE);

        }
        else {
            windowManager.removeView(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView());
            windowManager.removeView(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView());
            windowManager.removeView(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView());

            windowManager.addView(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView(), paramsLeftTemp);
            windowManager.addView(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView(), paramsRightTemp);
            windowManager.addView(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView(), paramsTopTemp);
        }

        // Params are stored only after every addView succeeds; if one throws, the fields keep
        // their previous values.
        paramsValLeft=paramsLeftTemp;
        paramsValRight=paramsRightTemp;
        paramsValTop=paramsTopTemp;

    }

    /**
     * Order matters: margins feed the bounds in refreshScreenPos, and the snap in
     * refreshPositionInScreen uses those bounds.
     */
    private void refreshFloatingBubbleLayout(int numberOfVisibleFloatingBubble){

        refreshFloatingMargin(numberOfVisibleFloatingBubble);

        refreshScreenPos();

        refreshPositionInScreen();

    }

    /**
     * Converts dp margins to pixels for a bubble count: 1 uses 16/16/5/40 dp
     * (left/right/top/bottom), 2 widens the right margin to 25, and 3 widens both sides to 25. Any
     * other count, such as 0 or 4, matches no case and leaves the previous margins unchanged. On a
     * screen with a density of 2.0, 25 dp becomes 50 px.
     */
    private void refreshFloatingMargin(int numberOfBubbleVisible){
        switch (numberOfBubbleVisible){
            case 1:
                marginLeft=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
                marginRight=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
                marginTop=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
                marginBottom=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
                break;
            case 2:
                marginLeft=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
                marginRight=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
                marginTop=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
                marginBottom=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
                break;
            case 3:
                marginLeft=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
                marginRight=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
                marginTop=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
                marginBottom=TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
                break;
        }

    }

    /**
     * Snaps the group horizontally to the nearer side while keeping each window's current y; it
     * needs all three params and does nothing while a finger is down. For example, with midPos
     * 480, a top bubble at x 500 goes to rightPos.
     */
    private void refreshPositionInScreen(){

        if(!isTouching) {
            if (paramsValTop != null && paramsValLeft != null && paramsValRight != null) {

                float finalPosX;
                if (paramsValTop.x >= midPos) {
                    finalPosX = rightPos;
                } else {
                    finalPosX = leftPos;
                }

                // Right edge of the top bubble at its destination; the right bubble is centred on
                // it, and the left bubble is centred on the left edge.
                float finalPosXRight = finalPosX + floatingBubbleTopSize;

                playActionUpAnimTopFloating(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView(), finalPosX, paramsValTop.y);
                playActionUpAnimLeftFloating(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView(), finalPosX - floatingBubbleLeftRightSize /2, paramsValLeft.y);
                playActionUpAnimRightFloating(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView(), finalPosXRight - floatingBubbleLeftRightSize /2, paramsValRight.y);
            }
        }

    }

    /**
     * rightPos puts the top bubble's right edge marginRight from the screen edge, and bottomPos
     * applies the same idea vertically. With a width of 1080, a top size of 120 and a right margin
     * of 50, rightPos is 910 and midPos is 480.
     */
    private void refreshScreenPos(){

        leftPos=marginLeft;
        rightPos=screenWidth- floatingBubbleTopSize -marginRight;
        topPos=marginTop;
        bottomPos=screenHeight- floatingBubbleTopSize -marginBottom;
        midPos=((screenWidth- floatingBubbleTopSize)/2f);

    }

    /**
     * Builds the activity intent for a tap on the top bubble; it requires floatingTopModel to be
     * non-null, which onSingleTapUp checks. Each path that returns null first calls
     * hideFloatingBubbleProgressBar, so the spinner and isClicked are cleared; a non-null intent
     * leaves them set.
     */
    public Intent getTappedIntent() {

        String callId = floatingTopModel.callId;
        if (!VerizonSDK.isSdkBoundAndReady()) {
            hideFloatingBubbleProgressBar();
            return null;
        }

        Intent returnIntent=null;
        Log.add(TAG, ": getTappedIntent: callId=", callId, ", bubbles.count=", floatingBubbleModelList.size());
        // A call id with a live session reopens that call; otherwise the first line is used to
        // barge into or retrieve a call on it.
        if (callId != null && VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(callId) != null) {
            MMtelSession session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(callId);
            Log.add(TAG, ": getTappedIntent: session=", session);
            // An active video session opens the video screen, using the unhold-session bundle when
            // the call is on hold and the unhold-video bundle otherwise.
            if (session != null && session.isVideoActive()) {
                Log.add(TAG, ": getTappedIntent: isVideoActive");
                Bundle videoBundle = null;
                if(VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(callId)) {
                    videoBundle = VideoCallFragment.getUnholdSessionBundle(floatingTopModel.lineEntry);
                } else {
                    videoBundle = VideoCallFragment.getUnholdVideoBundle(floatingTopModel.lineEntry);
                }
                returnIntent=VideoCallActivity.getIntentForFragment(context, FragmentTag.VIDEO_FRAGMENT_TAG.VIDEO_CALL,videoBundle);
            }
            else {
                Bundle voiceBundle=VoiceCallFragment.getBundle(floatingTopModel.lineEntry);
                returnIntent=VoiceCallActivity.getIntentForFragment(context, FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL,voiceBundle);
            }
        }
        else {

            Log.add(TAG, ": getTappedIntent: bargeOrRetrieveCall: lineEntry=", floatingTopModel.lineEntry);

            // Only line index 0 is considered on this path; when it is missing, the spinner is
            // hidden and null is returned.
            VerizonLine verizonLine= VerizonSDK.getInstance().getLineAppearanceManager().getLineFromVerizonLineIndex(0);
            if(verizonLine   != null) {

                CanMakeCallResult canMakeCallResult = VerizonSDK.getInstance().getTelephonyManager().canMakeCall();

                Log.add(TAG, ": getTappedIntent : canMakeCallResult=", canMakeCallResult);
                // Checks run in order: a general can-make-call failure shows a dialog; then
                // broadworks state 5 is paired with the barge permission and state 6 with the
                // retrieve permission, and each refusal shows a toast.
                if (canMakeCallResult != CanMakeCallResult.OK) {
                    Log.add(TAG, ": getTappedIntent: error can't make call");
                    Bundle cantMakeCallBundle = VerizonDialogFragment.getCantMakeCallBundle(canMakeCallResult);
                    VerizonDialogFragmentManager.show(cantMakeCallBundle);
                    hideFloatingBubbleProgressBar();
                }
                else if ((verizonLine.getBroadworksState()== 5)
                        && !verizonLine.canBargeLine()) {
                    Log.add(TAG, ": getTappedIntent : error, can't barge call");
                    Toast.makeText(context, context.getString(R.string.dialer_incall_cannot_barge), Toast.LENGTH_LONG).show();
                    hideFloatingBubbleProgressBar();
                }
                else if ((verizonLine.getBroadworksState()== 6)
                        && !verizonLine.canRetrieveLine()) {
                    Log.add(TAG, ": getTappedIntent : error, can't retrieve call");
                    Toast.makeText(context, context.getString(R.string.dialer_incall_cannot_retrieve), Toast.LENGTH_LONG).show();
                    hideFloatingBubbleProgressBar();
                } else {
                    Bundle voiceCallBundle = VoiceCallFragment.getBargeOrRetrieveBundle(verizonLine);
                    returnIntent = VoiceCallActivity.getIntentForFragment(context, FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL, voiceCallBundle);
                }
            }
            else {
                hideFloatingBubbleProgressBar();
            }
        }

        return returnIntent;

    }

    /**
     * Hides every spinner and clears isClicked, so onTouch resumes gesture detection and snapping.
     */
    public void hideFloatingBubbleProgressBar() {
        isClicked = false;
        floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getSpinner().setVisibility(View.GONE);
        floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getSpinnerBack().setVisibility(View.GONE);
        floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getSpinnerBack().setVisibility(View.GONE);
        floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getSpinnerBack().setVisibility(View.GONE);

    }

    /**
     * Returns false if the windows could not be added because the overlay was refused, and the
     * caller can then treat the overlay as unavailable.
     */
    public boolean initFloatingBubbleLayout(boolean isBubbleVisible){
        // Uses the last known count for margins; right after construction that count is 0, which
        // matches no margin case, so the margins stay 0 and the bubbles start with the top one at
        // x = screenWidth - topSize.
        try{

            refreshFloatingMargin(previousNumberOfVisibleFloatingBubble);

            refreshScreenPos();

            prepareFloatingBubbleLayout(isBubbleVisible);
            return true;

        }
        catch (SecurityException | WindowManager.BadTokenException e){
            Log.printStackTrace(e);
            return false;
        }
    }

    /**
     * Reports only the top bubble's visibility; a view that is fading out still counts as visible
     * until the fade ends, and any exception yields false.
     */
    public boolean isCallBugVisible(){
        boolean isCallBugVisible=false;
        try{

            isCallBugVisible=floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView().getVisibility()==View.VISIBLE?true:false;

        }
        catch (Exception e){

        }
        return isCallBugVisible;
    }

    /**
     *
     * ON GESTURE DETECTOR
     *
     * **/

    private GestureDetectorCompat mDetector;

    /**
     * Captures the start position again (onTouch already did this at ACTION_DOWN) and shrinks all
     * three bubbles. The return value is not used, because onTouch ignores what the detector
     * returns.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        initialX = paramsValTop.x;
        initialY = paramsValTop.y;

        playActionDownAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView());
        playActionDownAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView());
        playActionDownAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView());

        return false;
    }

    /**
     * Set by onFling during the detector's handling of ACTION_UP and read right after it in
     * onTouch, so a fling replaces the snap to the nearest side; it is reset on every ACTION_UP
     * that reaches the detector.
     */
    private boolean isFling=false;

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Shows spinners on all three bubbles, sets isClicked to block further gestures, and starts
     * the intent from getTappedIntent when there is one. With no top model, the tap is ignored.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        Log.add(TAG, ": FloatingBubbleWindowManager: onSingleTapUp");

        if (floatingTopModel != null) {
            String callId = floatingTopModel.callId;
            String uri = floatingTopModel.uri;
            int line = floatingTopModel.networkLine;

            Log.add(TAG, ": FloatingBubbleWindowManager: onSingleTapUp: callId=", callId, " uri=", uri, " networkLineIndex=", line);
            isClicked = true;
            floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getSpinner().setVisibility(View.VISIBLE);
            floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getSpinnerBack().setVisibility(View.VISIBLE);
            floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getSpinnerBack().setVisibility(View.VISIBLE);
            floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getSpinnerBack().setVisibility(View.VISIBLE);
            int x = paramsValTop.x;
            int y = paramsValTop.y;
            Intent intent = getTappedIntent();
            if(intent != null) {
                context.startActivity(intent);
            }
            else{
                Log.add(TAG,": FloatingBubbleWindowManager: onSingleTapUp: intent is null");
            }

        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A fling faster than 500 px/s on either axis sends the group to an edge. A shallow drag
     * (|slope| < 3) continues along the line of the last move step to the left or right bound; a
     * steep or vertical one keeps the start x and goes to the top or bottom. Direction comes from
     * the sign of the last move step, not from the fling velocity.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        int velocityXInt=500;
        int velocityYInt=500;

        Log.add(TAG,": onFling: velocityX= "+velocityX+" velocityY= "+velocityY+" hasSlope="+hasSlope+" slope="+slope);

        if(Math.abs(velocityX)>velocityXInt||Math.abs(velocityY)>velocityYInt){

            isFling=true;
            float endPosX;
            float endPosY;
            if(hasSlope&&Math.abs(slope)<3){

                // Intercept of the line through the last point: b = y - slope*x. For a last point
                // of (400, 600), a slope of 0.5 and rightPos 910: b = 400, so endPosY = 910*0.5 +
                // 400 = 855; the animators then clamp it to the vertical band.
                float offsetSlope=-(slope*lastXValue)+lastYValue;

                if(deltaX>=0){

                    endPosX=rightPos;
                }
                else {

                    endPosX=leftPos;
                }

                endPosY=endPosX*slope+offsetSlope;

            }
            else {

                endPosX=initialX;
                if(deltaY>=0){

                    endPosY=bottomPos;
                }
                else {

                    endPosY=topPos;
                }

            }

            // Side targets use the same offsets as the layout: each side bubble centred on a top
            // edge and one third of its size lower.
            float finalPosXRight=endPosX+ floatingBubbleTopSize;

            playActionUpAnimTopFloating(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView(),endPosX,endPosY);
            playActionUpAnimLeftFloating(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView(),endPosX- floatingBubbleLeftRightSize /2,endPosY+ floatingBubbleLeftRightSize /3);
            playActionUpAnimRightFloating(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView(),finalPosXRight- floatingBubbleLeftRightSize /2,endPosY+ floatingBubbleLeftRightSize /3);

        }
        return false;
    }

    /**
     *
     * ON TOUCH
     *
     * **/

    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        // The down event records the window and finger origins; each later move is measured from
        // these, not from the previous move.
        if(event.getAction()==MotionEvent.ACTION_DOWN){

            isTouching=true;

            initialX = paramsValTop.x;
            initialY = paramsValTop.y;

            initialTouchX = event.getRawX();
            initialTouchY = event.getRawY();
        }
        else if(event.getAction()==MotionEvent.ACTION_UP){

            // Cleared before the detector and snap logic below, so refreshPositionInScreen is not
            // blocked on release.
            isTouching=false;


        }
        else if(event.getAction()==MotionEvent.ACTION_MOVE){

            // Dragging happens even while isClicked is set; only gestures and the release snap are
            // skipped in that state.
            isTouching=true;

            if(lastXValue==0){

                lastXValue=paramsValTop.x;
            }

            if(lastYValue==0){

                lastYValue=paramsValTop.y;
            }

            // New position = start position + raw finger offset, truncated to int. Only y is
            // clamped to [topPos, bottomPos]; x is unbounded while dragging and is corrected by
            // the snap or fling on release.
            float newX = ((int) initialX +(int)(event.getRawX() - initialTouchX));
            float newY = ((int)initialY +(int)(event.getRawY() - initialTouchY));

            if(newY<topPos){

                newY=topPos;
            }
            else if(newY>bottomPos){

                newY=bottomPos;
            }


            paramsValTop.x = (int) (newX);
            paramsValTop.y = (int) (newY);

            paramsValLeft.x = (int) (newX- floatingBubbleLeftRightSize /2);
            paramsValLeft.y = (int) (newY+ floatingBubbleLeftRightSize /3);

            paramsValRight.x = (int) (newX+ floatingBubbleTopSize - floatingBubbleLeftRightSize /2);
            paramsValRight.y = (int) (newY+ floatingBubbleLeftRightSize /3);

            // Step from the previous move event; its slope and signs steer onFling. A step of
            // (+40, +20) gives a slope of 0.5 with hasSlope true.
            deltaX=newX-lastXValue;
            deltaY=newY-lastYValue;

            if(deltaX!=0){

                slope=deltaY/deltaX;
                hasSlope=true;
            }
            else {

                slope=1;
                hasSlope=false;
            }

            int layoutFlag ;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            } else {
                layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;

            }

            // Copies of the side params are taken now because paramsValLeft and paramsValRight
            // keep changing on later moves; the delayed runnable applies this move's values.
            final WindowManager.LayoutParams paramsLeftTemp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            paramsLeftTemp.gravity=paramsValLeft.gravity;
            paramsLeftTemp.x= paramsValLeft.x;
            paramsLeftTemp.y=paramsValLeft.y;

            final WindowManager.LayoutParams paramsRightTemp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            paramsRightTemp.gravity=paramsValRight.gravity;
            paramsRightTemp.x= paramsValRight.x;
            paramsRightTemp.y=paramsValRight.y;

            // Side windows are updated 50 ms after the top one, which is updated at once, so the
            // sides trail the finger slightly.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    windowManager.updateViewLayout(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView(),paramsLeftTemp);
                    windowManager.updateViewLayout(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView(),paramsRightTemp);

                }
            },50);
            windowManager.updateViewLayout(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView(),paramsValTop);


            lastXValue=newX;
            lastYValue=newY;

        }

        // Gestures and the release snap are suppressed while a tap is being handled.
        if(!isClicked) {


            mDetector.onTouchEvent(event);

            // Checked after the detector has processed the up event, so a fling detected on this
            // same event has already set isFling.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isFling) {
                    refreshPositionInScreen();
                }

                isFling=false;

            }
        }
        return false;
    }

    /**
     * REFRESH FLOATING BUBBLE CONTENT
     * @param floatingBubbleModelList
     */

    public void refreshFloatingBubbleContent(ArrayList<FloatingBubbleModel> floatingBubbleModelList){

        // A null list is ignored entirely and keeps the previous models, positions and layout.
        Log.add(TAG, ": refreshFloatingBubbleContent");

        if (floatingBubbleModelList != null){

            // Keeps the caller's list object itself, so canShowCallBug sees any later changes the
            // caller makes to it.
            this.floatingBubbleModelList=floatingBubbleModelList;

            Log.add(TAG, ": refreshFloatingBubbleContent: floatingBubbleModelList.size()=", floatingBubbleModelList.size());

        // Suggests TOP for the first model, RIGHT for the second and LEFT for every later one,
        // passing each model the result of the previous call; the position each model ends up with
        // is read from floatingBubblePos below.
        FLOATING_BUBBLE_POS nextPosBubble=FLOATING_BUBBLE_POS.TOP;
        FloatingBubbleModel prevModel=null;

        for(FloatingBubbleModel model:floatingBubbleModelList){

            prevModel=model.updatePositionWithCompare(nextPosBubble,prevModel);
            nextPosBubble=floatingBubbleModelList.indexOf(model)==0? FLOATING_BUBBLE_POS.RIGHT: FLOATING_BUBBLE_POS.LEFT;
        }

            String callId = null;

            // Recomputed from scratch for each refresh; any model with a non-null, non-empty
            // callId sets it.
            hasCallId = false;


            for (FloatingBubbleModel model : floatingBubbleModelList) {

                callId = model.callId;

                if (callId != null && !callId.equals("")) {
                    hasCallId = true;
                }

                FloatingBubble targetHead = null;
                FLOATING_BUBBLE_POS position = model.floatingBubblePos;
                // TOP also sets floatingTopModel, the model a tap acts on; any position other than
                // TOP or RIGHT, including null, is drawn in the LEFT bubble.
                if (position == FLOATING_BUBBLE_POS.TOP) {
                    targetHead = floatingBubbleMap.get(position);
                    this.floatingTopModel = model;
                } else if (position == FLOATING_BUBBLE_POS.RIGHT) {
                    targetHead = floatingBubbleMap.get(position);
                } else {
                    targetHead = floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT);
                }

                // The badge drawable is tinted with the model's color resource using SRC_ATOP, so
                // only its non-transparent pixels take the color.
                Drawable drawable = context.getResources().getDrawable(R.drawable.aa_call_bug_badge, null);
                drawable.setColorFilter(context.getResources().getColor(model.badgeColor), PorterDuff.Mode.SRC_ATOP);
                targetHead.getBadge().setBackground(drawable);

                targetHead.getBadge().setText(model.badgeLine);
                targetHead.getBadge().setBackground(drawable);
                targetHead.getBadge().setVisibility(View.VISIBLE);

                // Special call kinds take precedence in this order: conference, voicemail, call
                // park (single or group), emergency; each shows its own layout and hides the
                // avatar, the initial and the other layouts.
                if (model.isConferenceCall) {
                    targetHead.getInitial().setVisibility(View.INVISIBLE);
                    targetHead.getAvatar().setVisibility(View.INVISIBLE);
                    targetHead.getVoicemailLayout().setVisibility(View.GONE);
                    targetHead.getEmergencyLayout().setVisibility(View.GONE);
                    targetHead.getCallParkLayout().setVisibility(View.GONE);
                    targetHead.getConfLayout().setVisibility(View.VISIBLE);
                }
                else if (model.isVoicemailCall) {
                    targetHead.getInitial().setVisibility(View.INVISIBLE);
                    targetHead.getAvatar().setVisibility(View.INVISIBLE);
                    targetHead.getConfLayout().setVisibility(View.GONE);
                    targetHead.getCallParkLayout().setVisibility(View.GONE);
                    targetHead.getEmergencyLayout().setVisibility(View.GONE);
                    targetHead.getVoicemailLayout().setVisibility(View.VISIBLE);
                }
                else if (model.isCallParkCall || model.isGroupCallParkCall) {
                    targetHead.getInitial().setVisibility(View.INVISIBLE);
                    targetHead.getAvatar().setVisibility(View.INVISIBLE);
                    targetHead.getCallParkLayout().setVisibility(View.VISIBLE);
                    targetHead.getConfLayout().setVisibility(View.GONE);
                    targetHead.getEmergencyLayout().setVisibility(View.GONE);
                    targetHead.getVoicemailLayout().setVisibility(View.GONE);
                }
                else if (model.isEmergencyCall) {
                    targetHead.getInitial().setVisibility(View.INVISIBLE);
                    targetHead.getAvatar().setVisibility(View.INVISIBLE);
                    targetHead.getCallParkLayout().setVisibility(View.GONE);
                    targetHead.getConfLayout().setVisibility(View.GONE);
                    targetHead.getVoicemailLayout().setVisibility(View.GONE);
                    targetHead.getEmergencyLayout().setVisibility(View.VISIBLE);
                }
                else if (model.lineEntry != null) {
                    String lineUri = null, lineDisplayName = null;
                    targetHead.getConfLayout().setVisibility(View.GONE);
                    targetHead.getVoicemailLayout().setVisibility(View.GONE);
                    targetHead.getCallParkLayout().setVisibility(View.GONE);
                    targetHead.getEmergencyLayout().setVisibility(View.GONE);
                    VerizonLineCallerEntry lineEntry = model.lineEntry;
                    lineUri = lineEntry.normalizedNumber;
                    lineDisplayName = lineEntry.getDisplayNameToShow();

                    Bitmap avatar;
                    Drawable initial;

                    if (model.floatingBubblePos == FLOATING_BUBBLE_POS.TOP) {
                        avatar = FloatingBubbleCache.getInstance().getBigAvatar(lineUri);
                        initial = FloatingBubbleCache.getInstance().getBigInitial(lineDisplayName);
                    } else {
                        avatar = FloatingBubbleCache.getInstance().getSmallAvatar(lineUri);
                        initial = FloatingBubbleCache.getInstance().getSmallInitial(lineDisplayName);
                    }

                    // On a full cache miss, a BitmapWorkerTask fills the avatar or initial view
                    // later; when both are cached, the avatar wins.
                    if (avatar == null && initial == null) {
                        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(context, model.floatingBubblePos, model.lineEntry, targetHead.getAvatar(), targetHead.getInitial(), floatingBubbleTopSize, floatingBubbleLeftRightSize);
                        bitmapWorkerTask.execute();
                    } else if (avatar != null) {

                        targetHead.getInitial().setVisibility(View.INVISIBLE);
                        targetHead.getAvatar().setVisibility(View.VISIBLE);
                        targetHead.getAvatar().setImageBitmap(avatar);

                    } else if (initial != null) {

                        targetHead.getAvatar().setVisibility(View.INVISIBLE);
                        targetHead.getInitial().setVisibility(View.VISIBLE);
                        targetHead.getInitial().setBackground(initial);
                        targetHead.getInitial().setText(AvatarUtils.getContactInitialsFromDisplayName(lineDisplayName));

                    }
                }
                else {
                    // A model with no special flag and no lineEntry ends the refresh here: later
                    // models are not drawn, hasCallId covers only the models seen so far, and the
                    // layout-count check below is skipped.
                    return;
                }

            }

            // The layout is refreshed only when the model count changes. Going from 2 to 3 models
            // widens the left margin to 25 dp and re-snaps the group; a count above 3 leaves the
            // margins as they were.
            if (previousNumberOfVisibleFloatingBubble != floatingBubbleModelList.size()) {
                refreshFloatingBubbleLayout(floatingBubbleModelList.size());
                previousNumberOfVisibleFloatingBubble = floatingBubbleModelList.size();
            }

        }

    }

    /**
     * Hides spinners, avatars, initials and badges on all three bubbles and clears
     * floatingTopModel, so taps are ignored until the next content refresh assigns a TOP model;
     * only the top bubble has a spinner that is used.
     */
    public void reset() {

        Log.add(TAG, ": reset");

        for(Map.Entry<FLOATING_BUBBLE_POS,FloatingBubble>floatingBubbleEntry:floatingBubbleMap.entrySet()){

            if(floatingBubbleEntry.getKey()==FLOATING_BUBBLE_POS.TOP){
                floatingBubbleEntry.getValue().getSpinner().setVisibility(View.GONE);
            }

            floatingBubbleEntry.getValue().getSpinnerBack().setVisibility(View.GONE);
            floatingBubbleEntry.getValue().getAvatar().setVisibility(View.INVISIBLE);
            floatingBubbleEntry.getValue().getInitial().setVisibility(View.INVISIBLE);
            floatingBubbleEntry.getValue().getBadge().setVisibility(View.GONE);

        }
         floatingTopModel = null;
         hasCallId = false;
         isClicked = false;
    }

    /**
     * Only stored; it takes effect on the next setFloatingBubbleVisible call through
     * canShowCallBug.
     */
    public void setAppInForegroundState(boolean isAppInForeground) {

        Log.add(TAG, ": setAppInForegroundState: isAppInForeground=", isAppInForeground);

        this.isAppInForeground = isAppInForeground;
    }

    /**
     * Fades out all three bubbles and sets the stored count to 0, so the next content refresh with
     * any models reruns the margin, bound and snap layout.
     */
    public void setFloatingBubbleInvisible(){

        Log.add(TAG, ": setFloatingBubbleInvisible");

        playHideFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView());
        playHideFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView());
        playHideFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView());
        previousNumberOfVisibleFloatingBubble = 0;
    }

    /**
     * Clears spinners and isClicked, then shows bubbles for the given count when canShowCallBug
     * allows, otherwise hides them all. A count of 1 shows top and hides right; 2 shows top and
     * right; 3 shows all three and returns. Any other count hides top and right. Except for count
     * 3, every case then falls through to hiding the left bubble.
     */
    public void setFloatingBubbleVisible(int visibleFloatingBubble){

        Log.add(TAG, ": setFloatingBubbleVisible: numberOfFloatingBubbleVisible=", visibleFloatingBubble);

        if (canShowCallBug()) {
            isClicked = false;

            floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getSpinner().setVisibility(View.GONE);
            floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getSpinnerBack().setVisibility(View.GONE);
            floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getSpinnerBack().setVisibility(View.GONE);
            floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getSpinnerBack().setVisibility(View.GONE);

            switch (visibleFloatingBubble) {

                case 1:
                    playShowFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView());
                    playHideFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView());

                    break;

                case 2:
                    playShowFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView());
                    playShowFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView());

                    break;

                case 3:

                    playShowFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView());
                    playShowFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView());
                    playShowFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView());

                    return;
                default:

                    playHideFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.TOP).getFloatingView());
                    playHideFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.RIGHT).getFloatingView());

            }

            playHideFloatingBubbleAnim(floatingBubbleMap.get(FLOATING_BUBBLE_POS.LEFT).getFloatingView());
        }
        else {
            setFloatingBubbleInvisible();
        }
    }

}
