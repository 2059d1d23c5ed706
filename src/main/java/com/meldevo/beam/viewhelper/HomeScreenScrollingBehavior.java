/*
 * Slides a filters view in from above while pushing the view pager down by the same distance, and
 * reverses both moves, inside a CoordinatorLayout whose measuring it hands to the app bar
 * scrolling behaviour. Showing sets the filters visible, rebuilds two animators for the views
 * passed in and starts them together; when the pager's slide-down ends, its bottom padding is set
 * to the filters' measured height. Hiding clears that padding as the pager starts moving up, and
 * sets the filters GONE when their slide-out ends. The filters' visibility is the shared state
 * that both directions check, so each call either starts a full move or does nothing.
 */
package com.meldevo.beam.viewhelper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.meldevo.beam.R;
import com.meldevo.utils.Log;

/**
 * Scrolling behaviour that slides the filters view in and out above the view pager.
 * The slide view type is either SLIDE_VIEW_TYPE.ALWAYS or SLIDE_VIEW_TYPE.SCROLL_BASED.
 */
public class HomeScreenScrollingBehavior extends AppBarLayout.ScrollingViewBehavior {

    private static final String TAG = "HomeScreenScrollingBehavior";

    public enum SLIDE_VIEW_TYPE {ALWAYS, SCROLL_BASED}

    /**
     * Starts as SCROLL_BASED until setCurrentSlideViewType changes it; it is read back through the
     * getter and printed by the show and hide logs.
     */
    private SLIDE_VIEW_TYPE currentSlideViewType = SLIDE_VIEW_TYPE.SCROLL_BASED;
    /**
     * Becomes true the first time the coordinator measures the child through this behaviour.
     */
    private boolean isBehaviorEnabled = false;

    /**
     * The init methods build these again on every show or hide, so each animator targets the views
     * passed to that call.
     */
    private ObjectAnimator slideUpViewPager, slideDownViewPager, slideInCallFilters,
            slideOutCallFilters;
    private Animation fadeIn, fadeOutNavigationTop, fadeOutFiltersLayout;
    /**
     * Distance in pixels that both views travel: with 48 px, the filters move between -48 and 0
     * and the pager between 0 and 48.
     */
    private int filtersHeight;
    private HomeScreenScrollingBehaviorListener listener;
    private final Context context;

    /**
     * Starts false and is reported by isSlideViewExtended().
     */
    private boolean isSlideViewExtended;

    public HomeScreenScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        filtersHeight = context.getResources().getDimensionPixelSize(R.dimen.home_filters_height);

        // The platform fade animations are loaded here and set to 300 ms, the same length as the
        // slide animators.
        fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setDuration(300);

        fadeOutNavigationTop = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOutNavigationTop.setDuration(300);

        fadeOutFiltersLayout = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        fadeOutFiltersLayout.setDuration(300);

        this.listener = listener;
        isSlideViewExtended = false;



    }

    /**
     * Acts only while the filters are VISIBLE; they turn GONE only when the slide-out ends, so a
     * call made during that slide passes the check and starts new animators.
     */
    private void hideSlideView(final View filtersView, final View viewPager) {
        Log.add(TAG,": hideSlideView: slideViewLayout.visibility==" ,
                filtersView.getVisibility(), " currentSlideViewType=", currentSlideViewType);
        if (filtersView.getVisibility() == View.VISIBLE) {
            initSlideUpViewPager(viewPager);
            initSlideOutCallFilters(filtersView);
            slideUpViewPager.start();
            slideOutCallFilters.start();
        }
        }

        /**
         * There is one shared fade-out instance, so each call replaces its listener; the
         * navigation view passed in last becomes GONE when the fade ends.
         */
        private void initFadeOutNavigationTop(final View navigationTop){
        fadeOutNavigationTop.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    navigationTop.setVisibility(View.GONE);
}

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
});
        }

    /**
     * Translation moves the pager without changing its layout bounds, so when the slide ends,
     * bottom padding equal to the filters' measured height pulls its content back above the edge
     * it was pushed past.
     */
    private void initSlideDownViewPager(final View viewPager, final View filtersView){
        slideDownViewPager = ObjectAnimator.ofFloat(viewPager, "translationY",
                0,  filtersHeight);
        slideDownViewPager.setDuration(300);
        slideDownViewPager.setInterpolator(new DecelerateInterpolator());
        slideDownViewPager.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                viewPager.setPadding(0,0,0,filtersView.getMeasuredHeight());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The filters start one full height above their resting place; showSlideView has made them
     * VISIBLE before this starts, so no listener is needed.
     */
    private void initSlideInCallFilters( final View filtersView) {
        slideInCallFilters = ObjectAnimator.ofFloat(filtersView, "translationY",
                -filtersHeight, 0);
        slideInCallFilters.setDuration(300);
        slideInCallFilters.setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Setting GONE at the end is what lets a later showSlideView pass its visibility check.
     */
    private void initSlideOutCallFilters(final View filtersView) {
        slideOutCallFilters = ObjectAnimator.ofFloat(filtersView, "translationY",
                0, -filtersHeight);
        slideOutCallFilters.setDuration(300);
        slideOutCallFilters.setInterpolator(new DecelerateInterpolator());
        slideOutCallFilters.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filtersView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The padding is cleared as soon as the slide starts, so the content reflows while the pager
     * rises from filtersHeight back to 0.
     */
    private void initSlideUpViewPager(final View viewPager){
        slideUpViewPager = ObjectAnimator.ofFloat(viewPager, "translationY",
                filtersHeight, 0);
        slideUpViewPager.setDuration(300);
        slideUpViewPager.setInterpolator(new DecelerateInterpolator());
        slideUpViewPager.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                viewPager.setPadding(0,0,0,0);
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
    }

    /**
     * The filters are made visible before the animators start so they are drawn throughout the
     * slide-in; while they are already VISIBLE, the call does nothing.
     */
    private void showSlideView(final View filtersView, final  View viewPager) {
        Log.add(TAG,": showSlideView: slideViewLayout.visibility=" ,
                filtersView.getVisibility(), " currentSlideViewType=", currentSlideViewType);
        if (filtersView.getVisibility() != View.VISIBLE ) {
            filtersView.setVisibility(View.VISIBLE);
            initSlideDownViewPager(viewPager, filtersView);
            initSlideInCallFilters(filtersView);
            slideDownViewPager.start();
            slideInCallFilters.start();
        }
    }

    public SLIDE_VIEW_TYPE getCurrentSlideViewType() {
        return currentSlideViewType;
    }

    public boolean isSlideViewExtended() {
        return isSlideViewExtended;
    }

    /**
     * Marks the behaviour as active, then lets the app bar scrolling behaviour measure the child.
     */
    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        Log.add(TAG,": onMeasureChild " );
        isBehaviorEnabled = true;
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    /**
     * Only stores the type; it neither shows nor hides the filters.
     */
    public void setCurrentSlideViewType(SLIDE_VIEW_TYPE type) {
        Log.add(TAG,": setCurrentSlideViewType: type=", type);
        currentSlideViewType = type;
    }


    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    public void setHomeScreenScrollingBehaviorListener(HomeScreenScrollingBehaviorListener listener) {
        this.listener = listener;
    }

    public interface HomeScreenScrollingBehaviorListener {
        void onBehaviorChanged(HomeScreenScrollingBehavior behavior, boolean isEnabled);
    }
}
