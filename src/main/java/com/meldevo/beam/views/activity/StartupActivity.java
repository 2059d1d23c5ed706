/*
 * Runs the startup screen flow. onCreate binds the views, builds a controller from the saved
 * bundle, and then either restores the saved tab's layout at once or plays an intro logo
 * animation. The end of that intro starts the loading dots or calls refreshStartupView.
 * refreshStartupView maps the controller's provisioning step to a pager tab, reveals the pager
 * through showStartupFragmentsAnimation, and can chain into showProfileSetupAnimation for the
 * profile tab. setViewPagerCurrentItem writes the tab to the controller before moving the pager.
 * goToMainScreen plays an exit animation chosen from current visibility, then opens home and
 * finishes. The isAnimating flag is shared by the intro, reveal and profile animations.
 */
package com.meldevo.beam.views.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.StartupTabPagerAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.StartupActivityController;
import com.meldevo.beam.controllers.StartupActivityController.UI_NAVIGATION_TAB;
import com.meldevo.beam.fragmentsmanager.BaseFragmentsController;
import com.meldevo.beam.fragmentsmanager.StartupFragmentsController;
import com.meldevo.beam.fragmentsmanager.StartupFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag.STARTUP_FRAGMENT_TAG;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.OtpFragment;
import com.meldevo.beam.views.fragment.PermissionStartupFragment;
import com.meldevo.beam.views.fragment.ProfileSetupFragment;
import com.meldevo.beam.views.fragment.ProvisioningFragment;
import com.meldevo.beam.views.fragment.WelcomeFragment;
import com.meldevo.beam.views.view.CustomViewPager;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;

import java.util.ArrayList;

import oblafen.ServiceFault;
import oblafen.provisioning.ProvisioningStep;

/**
 * Startup screen shown when the app is opened. It animates the Verizon logo and walks the user through
 * the welcome, permissions, provisioning, OTP and profile setup steps.
 * 
 * Once all mandatory startup permissions are granted and the device is provisioned, it goes straight
 * on to the home screen and finishes itself.
 * 
 * Progress through the startup fragments follows user interaction and navigation, partly driven by
 * the {@link StartupActivityController}.
 */
public class StartupActivity extends OblafenActivity {
    /**
     * Bundle key under which onSaveInstanceState stores the current tab's ordinal and initFragment
     * reads it back; when the key is absent, initFragment plays the intro animation instead of
     * restoring a tab.
     */
    public static final String EXTRA_TAB = "EXTRA_TAB";

    private static final String TAG = "StartupActivity";

    /**
     * Passed to the pager's setScrollDuration in initActivityViews, so it times the pager's
     * scrolls in milliseconds.
     */
    private int viewPagerScrollDuration = 350; //ms
    CustomViewPager viewPager;
    private View topOverlay;
    private View bottomOverlay;
    ImageView verizonLogoImage;
    TextView headerText;
    private View profileSetupBottomDoneBtn;
    private View profileSetupBottomProgressBar;
    View profileSetupBottomDoneBtnContainer;
    /**
     * The three dot views, in on-screen order, whose backgrounds startLoadingDotsAnimation
     * recolors; index 0 starts first and each later dot starts 200 ms after the one before.
     */
    private View[] loadingDots;
    private View loadingDotsContainer;
    /**
     * Holds the running dot color animators so stopLoadingDotsAnimation can cancel them. They
     * repeat forever, so an animator that is not in this list would never stop.
     */
    private ArrayList<ValueAnimator> animators = new ArrayList<>();
    /**
     * Set true while the intro shrink, the pager reveal or the profile setup sequence runs, and
     * reset when each ends; showStartupFragmentsAnimation and showProfileSetupAnimation skip
     * starting while it is true, which stops two layout animations from fighting over the logo's
     * bias.
     */
    boolean isAnimating = false;

    //Profile setup pane
    View secondPane;

    /**
     * Set by the first goToMainScreen call that finds a controller and never reset, so the exit
     * animation, the home launch and finish run at most once per activity instance even though
     * onResume and refreshStartupView may both ask for it.
     */
    private boolean isGoingToMainScreen = false;

    /** Shows the views of the startup fragments. */
    private final StartupFragmentsViewsController fragmentViewsController = StartupFragmentsViewsController.getInstance();

    /**
     * Created in initController during onCreate, after initActivityViews; the done-button click
     * handler and getCurrentNavTab test it for null because they can run before it exists.
     */
    StartupActivityController startupActivityController;

    /**
     * Initializes views that are created in this activity.
     */
    private void initActivityViews() {
        // Runs first in onCreate because initFragment and the controller's callbacks read these
        // fields; with any other order they would still be null.
        Log.add(TAG, ": initActivityViews");

        viewPager = (CustomViewPager) findViewById(R.id.startup_main_pane);
        topOverlay = findViewById(R.id.startup_top_overlay);
        bottomOverlay = findViewById(R.id.startup_bottom_overlay);
        secondPane = findViewById(R.id.startup_second_pane);
        profileSetupBottomDoneBtnContainer = findViewById(R.id.profile_setup_bottom_done_btn_container);
        profileSetupBottomDoneBtn = findViewById(R.id.profile_setup_bottom_done_btn);
        profileSetupBottomProgressBar = findViewById(R.id.profile_setup_bottom_progress_area);
        // Taps that come before initController has built the controller are dropped.
        profileSetupBottomDoneBtnContainer.setOnClickListener(view -> {
            if (startupActivityController != null) {
                onProfileSetupDoneBtnClicked();
            }
        });
        headerText = findViewById(R.id.startup_verizon_header_text);
        verizonLogoImage = findViewById(R.id.startup_verizon_logo_image);
        verizonLogoImage.setImageResource(R.drawable.startup_icon_release);
        loadingDotsContainer = findViewById(R.id.startup_loading_dots_container);
        // Array order fixes the stagger in startLoadingDotsAnimation: loading_dot_1 starts at 0
        // ms, loading_dot_2 at 200 ms and loading_dot_3 at 400 ms.
        loadingDots = new View[]{findViewById(R.id.loading_dot_1), findViewById(R.id.loading_dot_2), findViewById(R.id.loading_dot_3)};

        StartupTabPagerAdapter adapter = new StartupTabPagerAdapter(StartupActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps pages up to four positions from the current one alive. This lets
        // getFragmentFromViewPager find the fragments at positions 1 to 3 even while the pager
        // sits at position 0.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setScrollDuration(viewPagerScrollDuration);

        // Done after the adapter is attached, so the views controller sees a pager that already
        // has its pages.
        fragmentViewsController.initViews(StartupActivity.this);
    }

    private void initController(final Bundle savedInstanceState) {
        Log.add(TAG, ": initController: savedInstanceState=" + savedInstanceState);
        // The controller gets this activity and the saved bundle. initFragment needs it right
        // away, because setViewPagerCurrentItem and the intro's end callback both read and write
        // its tab and provisioning step.
        startupActivityController = new StartupActivityController(this);
        startupActivityController.initStartupActivityOnCreate(savedInstanceState);
    }

    /**
     * Shows the startup fragments and restores the saved navigation tab, or plays
     * the intro logo animation when there is no saved tab.
     */
    private void initFragment(Bundle savedInstanceState) {
        Log.add(TAG, ": initFragment");
        // Both the welcome and the profile setup fragments are shown up front, whatever the saved
        // state, so either pane can be revealed later without first building it.
        fragmentViewsController.showFragmentView(STARTUP_FRAGMENT_TAG.WELCOME.name(), null, false);
        fragmentViewsController.showFragmentView(STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name(), ProfileSetupFragment.getBundle(), false);
        if (savedInstanceState != null
                && savedInstanceState.containsKey(EXTRA_TAB)) {
            // Maps the saved ordinal back to a tab by comparing it with each tab's ordinal. For
            // example, a value equal to TAB_OTP.ordinal() restores TAB_OTP, and a value that
            // matches none leaves the TAB_WELCOME default.
            int currentNavigationTabOrdinal = savedInstanceState.getInt(EXTRA_TAB);
            Log.add(TAG, ": initFragment: currentNavTabOrdinal=" + currentNavigationTabOrdinal);
            UI_NAVIGATION_TAB currentNavigationTab = UI_NAVIGATION_TAB.TAB_WELCOME;
            if (currentNavigationTabOrdinal == UI_NAVIGATION_TAB.TAB_WELCOME.ordinal()) {
                currentNavigationTab = UI_NAVIGATION_TAB.TAB_WELCOME;
            } else if (currentNavigationTabOrdinal == UI_NAVIGATION_TAB.TAB_PERMISSIONS.ordinal()) {
                currentNavigationTab = UI_NAVIGATION_TAB.TAB_PERMISSIONS;
            } else if (currentNavigationTabOrdinal == UI_NAVIGATION_TAB.TAB_PROVISIONING.ordinal()) {
                currentNavigationTab = UI_NAVIGATION_TAB.TAB_PROVISIONING;
            } else if (currentNavigationTabOrdinal == UI_NAVIGATION_TAB.TAB_OTP.ordinal()) {
                currentNavigationTab = UI_NAVIGATION_TAB.TAB_OTP;
            } else if (currentNavigationTabOrdinal == UI_NAVIGATION_TAB.TAB_PROFILE.ordinal()) {
                currentNavigationTab = UI_NAVIGATION_TAB.TAB_PROFILE;
            }
            Log.add(TAG, ": initFragment: currentNavTab=" + currentNavigationTab);
            // No smooth scroll, so the restored page is in place before the first frame. The call
            // also writes the tab back into the new controller.
            setViewPagerCurrentItem(currentNavigationTab, false);
            // Profile tab restored: the views are set directly to the end state of
            // showProfileSetupAnimation. The pager is hidden, the second pane shown, the logo
            // sized to the top overlay dimension and pinned top-right with bias (1.0, 0.0), both
            // overlays collapsed, and the header and done button visible.
            if (currentNavigationTab == UI_NAVIGATION_TAB.TAB_PROFILE) {
                viewPager.setVisibility(View.INVISIBLE);
                secondPane.setVisibility(View.VISIBLE);

                verizonLogoImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.startup_top_overlay);
                verizonLogoImage.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.startup_top_overlay);
                verizonLogoImage.requestLayout();

                bottomOverlay.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.startup_bottom_overlay);
                bottomOverlay.requestLayout();

                topOverlay.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.startup_top_overlay);
                topOverlay.requestLayout();

                ConstraintSet constraintSet = new ConstraintSet();
                ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.startup_root_layout);
                constraintSet.clone(constraintLayout);
                constraintSet.setHorizontalBias(R.id.startup_verizon_logo_image, 1.0f);
                constraintSet.setVerticalBias(R.id.startup_verizon_logo_image, 0.0f);
                constraintSet.applyTo(constraintLayout);

                headerText.setVisibility(View.VISIBLE);
                profileSetupBottomDoneBtnContainer.setVisibility(View.VISIBLE);
            } else {
                // Any other tab: the views are set to the end state of
                // showStartupFragmentsAnimation, with the pager visible and the logo at medium
                // size and vertical bias 0.02 near the top.
                viewPager.setVisibility(View.VISIBLE);

                verizonLogoImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.startup_logo_image_medium_size);
                verizonLogoImage.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.startup_logo_image_medium_size);
                verizonLogoImage.requestLayout();

                ConstraintSet constraintSet = new ConstraintSet();
                ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.startup_root_layout);
                constraintSet.clone(constraintLayout);
                constraintSet.setVerticalBias(R.id.startup_verizon_logo_image, 0.02f);
                constraintSet.applyTo(constraintLayout);
            }
        } else {
            //no saved tab: fade the logo in and shrink it to its medium size
            ValueAnimator logoReduceSizeAnimation = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.startup_logo_image_initial_size), getResources().getDimensionPixelSize(R.dimen.startup_logo_image_medium_size));
            // Shrinks the logo from its initial to its medium size over 500 ms, while the 250 ms
            // fade-in started below is in effect for its first half.
            logoReduceSizeAnimation.setDuration(500);
            // The same animated value goes to height and width, so the logo stays square on every
            // frame.
            logoReduceSizeAnimation.addUpdateListener(valueAnimator -> {
                verizonLogoImage.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                verizonLogoImage.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
                verizonLogoImage.requestLayout();
            });
            logoReduceSizeAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Raised for the whole shrink, so a refreshStartupView during the intro does
                    // not start the pager reveal on top of it.
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimating = false;
                    // Chooses what follows the intro. If permissions are granted and the step is
                    // still STATE_UNKNOWN or STATE_INITIAL, it shows the loading dots and waits.
                    // If permissions are granted and the step is further on, or if permissions are
                    // missing, it calls refreshStartupView, which may go home or reveal the pager
                    // on the matching tab.
                    boolean isStartupPermissionApproved = PermissionHelper.hasAllMandatoryStartupPermissions(getApplicationContext());
                    Log.add(TAG, ": initFragment: onAnimationEnd," +
                            " hasAllStartupPermissions=" + isStartupPermissionApproved,
                            " currentProvisioningStep=", startupActivityController.getCurrentProvisioningStep());
                    if (isStartupPermissionApproved) {
                        switch (startupActivityController.getCurrentProvisioningStep()) {
                            case STATE_UNKNOWN:
                            case STATE_INITIAL:
                                startLoadingDotsAnimation();
                                break;
                            default:
                                refreshStartupView();
                                break;
                        }
                    } else {
                        refreshStartupView();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            AlphaAnimation logoFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            logoFadeInAnimation.setDuration(250);
            logoFadeInAnimation.setInterpolator(new DecelerateInterpolator());
            logoFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The logo turns visible only when the fade starts, so it never shows at full
                    // opacity before the alpha ramp begins at 0.
                    verizonLogoImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The fade and the shrink start together; the fade works on the view's drawing alpha,
            // the shrink on its layout size.
            verizonLogoImage.startAnimation(logoFadeInAnimation);
            logoReduceSizeAnimation.start();
        }
    }

    /**
     * Start StartupActivity
     *
     * @param activity Activity that sending the intent
     */
    public static void show(Activity activity) {
        Log.add(TAG, ": show: activity=" + activity);
        // Plain explicit intent with no extra flags, started from the given activity.
        Intent intent = new Intent(activity, StartupActivity.class);
        activity.startActivity(intent);
    }

    private void startLoadingDotsAnimation() {
        Log.add(TAG, ": startLoadingDotsAnimation");
        // runOnUiThread runs the block at once when called on the main thread and posts it
        // otherwise. This keeps view and animator setup on the main thread.
        runOnUiThread(() -> {
            loadingDotsContainer.setVisibility(View.VISIBLE);
            Integer colorFrom = getResources().getColor(R.color.startup_loading_dot_start_color);
            Integer colorTo = getResources().getColor(R.color.startup_loading_dot_end_color);
            int i = 0;
            for (View loadingDot : loadingDots) {
                // Each dot gets its own animator that blends the start and end colors with
                // ArgbEvaluator over 1000 ms, then plays back in reverse, forever. A 200 ms step
                // between start delays makes the color pass along the row.
                final ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                // Expects each dot's background to be a GradientDrawable; setColor on it recolors
                // that drawable directly on every frame.
                GradientDrawable colorChangeDrawable = (GradientDrawable) loadingDot.getBackground();
                colorAnimator.addUpdateListener(valueAnimator -> {
                    colorChangeDrawable.setColor((int) valueAnimator.getAnimatedValue());
                });
                colorAnimator.setStartDelay(i * 200);
                colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
                colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
                colorAnimator.setDuration(1000);
                colorAnimator.start();
                // Kept so stopLoadingDotsAnimation can cancel it; the infinite repeat means
                // nothing else ends it.
                animators.add(colorAnimator);
                i++;
            }
        });
    }

    private void stopLoadingDotsAnimation() {
        Log.add(TAG, ": stopLoadingDotsAnimation");
        // Cancels every stored animator, hides the container and empties the list. With an empty
        // list only the container is hidden, so repeated calls from showStartupFragmentsAnimation
        // and goToMainScreen have no further effect.
        for (ValueAnimator valueAnimator : animators) {
            valueAnimator.cancel();
        }
        loadingDotsContainer.setVisibility(View.GONE);
        animators.clear();
    }

    /**
     * Check if device is already provisioned and permission has ben approved.
     * The user should move automatically to HomeActivity in that case.
     *
     * @return true if we went to HomeActivity.
     */
    public boolean checkStatusAndFinishNow() {
        Log.add(TAG, ": checkStatusAndFinishNow");
        // All flags default to false, so when the application instance is null the method returns
        // false and the flow stays on screen. isRegistered is only logged and takes no part in the
        // decision.
        boolean isProvisioned = false;
        boolean isRegistered = false;
        boolean isStartupPermissionApproved = false;
        if (OneTalkApp.getInstance() != null) {
            isProvisioned = OneTalkApp.isProvisioned();
            isRegistered = OneTalkApp.isRegistered();
            isStartupPermissionApproved = PermissionHelper.hasAllMandatoryStartupPermissions(this);
        }

        Log.add(TAG, ": checkStatusAndFinishNow: isProvisioned=", isProvisioned, " isRegistered=",
                isRegistered, " hasAllStartupPermissions=", isStartupPermissionApproved);
        // Both conditions are needed. A provisioned device that still lacks a mandatory permission
        // returns false, and refreshStartupView then goes on to choose a tab.
        if (isStartupPermissionApproved && isProvisioned) {
            // Returns true even when an exit is already running; goToMainScreen's own flag ignores
            // the repeat.
            goToMainScreen(800);
            return true;
        }
        return false;
    }

    public UI_NAVIGATION_TAB getCurrentNavTab() {
        // TAB_WELCOME is returned until the controller exists; after that the controller's value
        // is passed through as is.
        UI_NAVIGATION_TAB result = UI_NAVIGATION_TAB.TAB_WELCOME;
        if (startupActivityController != null) {
            result = startupActivityController.getCurrentNavTab();
        }
        return result;
    }

    /**
     * Go to MainScreen with animations.
     *
     * @param duration int the duration that it takes the animation to complete.
     */
    public void goToMainScreen(int duration) {
        Log.add(TAG, ": goToMainScreen: duration=", duration);
        // The whole exit runs on the main thread. With no controller yet, the call does nothing
        // and leaves isGoingToMainScreen false, so a later call can still go home.
        runOnUiThread(() -> {
            if (startupActivityController != null) {
                Log.add(TAG, ": goToMainScreen: isGoingToMainScreen=", isGoingToMainScreen);
                if (!isGoingToMainScreen) {
                    isGoingToMainScreen = true;
                    stopLoadingDotsAnimation();
                    // There are two exit paths. From the profile tab the profile views fade away;
                    // from any other tab the splash overlays collapse.
                    if (startupActivityController.getCurrentNavTab() == UI_NAVIGATION_TAB.TAB_PROFILE) {
                        Log.add(TAG, ": goToMainScreen: tab profile");
                        // One fade instance is used for the second pane, done button, logo and
                        // header. Alpha animations do not persist, so the end handler sets all
                        // four INVISIBLE to stop them showing again at full opacity before the
                        // activity closes.
                        AlphaAnimation fadeOutAlphaProfileAnimation = new AlphaAnimation(1.0f, 0.0f);
                        fadeOutAlphaProfileAnimation.setDuration(duration);
                        fadeOutAlphaProfileAnimation.setInterpolator(new DecelerateInterpolator());
                        fadeOutAlphaProfileAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                secondPane.setVisibility(View.INVISIBLE);
                                profileSetupBottomDoneBtnContainer.setVisibility(View.INVISIBLE);
                                verizonLogoImage.setVisibility(View.INVISIBLE);
                                headerText.setVisibility(View.INVISIBLE);
                                Log.add(TAG, ": goToMainScreen: show home(from profile)");
                                // Home is only launched while the app is in the foreground, but
                                // finish always runs, so an exit taken in the background still
                                // closes this screen.
                                if (VerizonSDK.getInstance().getLifecycleManager().isAppForeground()) {
                                    HomeActivity.showFromStartup(StartupActivity.this);
                                }
                                finish();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        // The fade, and with it the move to home, starts only when the second pane
                        // is visible. If the pane is hidden, home is opened at once without a fade.
                        if (secondPane.getVisibility() == View.VISIBLE) {
                            secondPane.startAnimation(fadeOutAlphaProfileAnimation);
                            profileSetupBottomDoneBtnContainer.startAnimation(fadeOutAlphaProfileAnimation);
                            verizonLogoImage.startAnimation(fadeOutAlphaProfileAnimation);
                            headerText.startAnimation(fadeOutAlphaProfileAnimation);
                        } else {
                            Log.add(TAG, ": goToMainScreen: show home(from profile)");
                            if (VerizonSDK.getInstance().getLifecycleManager().isAppForeground()) {
                                HomeActivity.showFromStartup(this);
                            }
                            finish();
                        }
                    } else {
                        Log.add(TAG, ": goToMainScreen: tab splash");
                        // Both overlays start from half the display height, whatever their current
                        // height, and shrink to their collapsed dimension sizes. For example, on a
                        // 1920-pixel-tall display both start at 960 and animate down over the
                        // given duration.
                        ValueAnimator bottomOverlayMoveAnimation = ValueAnimator.ofInt(getWindowManager().getDefaultDisplay().getHeight() / 2, getResources().getDimensionPixelSize(R.dimen.startup_bottom_overlay));
                        bottomOverlayMoveAnimation.setDuration(duration);
                        bottomOverlayMoveAnimation.addUpdateListener(valueAnimator -> {
                            bottomOverlay.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                            bottomOverlay.requestLayout();
                        });
                        ValueAnimator topOverlayMoveAnimation = ValueAnimator.ofInt(getWindowManager().getDefaultDisplay().getHeight() / 2, getResources().getDimensionPixelSize(R.dimen.startup_top_overlay));
                        topOverlayMoveAnimation.setDuration(duration);
                        topOverlayMoveAnimation.addUpdateListener(valueAnimator -> {
                            topOverlay.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                            topOverlay.requestLayout();
                        });
                        // Only the bottom overlay's end opens home and finishes. The top overlay
                        // always starts together with it and has the same duration, so the two
                        // finish together.
                        bottomOverlayMoveAnimation.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                Log.add(TAG, ": goToMainScreen: show home(from splash)");
                                if (VerizonSDK.getInstance().getLifecycleManager().isAppForeground()) {
                                    HomeActivity.showFromStartup(StartupActivity.this);
                                }
                                finish();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });


                        // Moves the logo up from its place by half the display height plus its
                        // medium size, far enough to leave the screen. On a 1920-pixel display
                        // with a 200-pixel medium size, it goes from 0 to -1160.
                        ValueAnimator logoTransitionAnimation = ValueAnimator.ofInt(0, -(getWindowManager().getDefaultDisplay().getHeight() / 2 + getResources().getDimensionPixelSize(R.dimen.startup_logo_image_medium_size)));
                        logoTransitionAnimation.setDuration(duration);
                        logoTransitionAnimation.addUpdateListener(valueAnimator -> {
                            verizonLogoImage.setTranslationY((int) valueAnimator.getAnimatedValue());
                        });

                        AlphaAnimation logoFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                        logoFadeOutAnimation.setDuration(duration);
                        logoFadeOutAnimation.setInterpolator(new DecelerateInterpolator());
                        logoFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Set GONE at the end of the fade, so the logo does not pop back
                                // at full opacity once the alpha animation is gone.
                                verizonLogoImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        AlphaAnimation fadeOutAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        fadeOutAlphaAnimation.setDuration(duration);
                        fadeOutAlphaAnimation.setInterpolator(new DecelerateInterpolator());
                        fadeOutAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The overlays collapse only after the pager has faded out and
                                // been hidden. The bottom overlay's end listener then opens home.
                                viewPager.setVisibility(View.INVISIBLE);

                                topOverlayMoveAnimation.start();
                                bottomOverlayMoveAnimation.start();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        //synchronize animation depending on what views are visible
                        if (viewPager.getVisibility() == View.VISIBLE) { // plays only if viewpager is on screen
                            // The logo fades in place while the pager fades out; the upward
                            // translation is not used on this path.
                            verizonLogoImage.startAnimation(logoFadeOutAnimation);
                            viewPager.startAnimation(fadeOutAlphaAnimation);
                        } else if (verizonLogoImage.getVisibility() == View.VISIBLE) { // plays if logo is on screen
                            // An exact float comparison of the logo's Y position with zero picks
                            // the case where the logo already sits at the very top.
                            if (verizonLogoImage.getY() == 0.0f) {
                                //logo at the top: stop any animation that can be playing, hide the logo and go home directly
                                logoTransitionAnimation.cancel();
                                logoFadeOutAnimation.cancel();
                                bottomOverlayMoveAnimation.cancel();
                                topOverlayMoveAnimation.cancel();
                                verizonLogoImage.clearAnimation();
                                topOverlay.clearAnimation();
                                bottomOverlay.clearAnimation();

                                // The logo is hidden and both overlays are set straight to their
                                // collapsed heights, the same end state the overlay animations
                                // would reach, before home opens with no animation.
                                verizonLogoImage.setVisibility(View.GONE);

                                bottomOverlay.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.startup_bottom_overlay);
                                bottomOverlay.requestLayout();

                                topOverlay.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.startup_top_overlay);
                                topOverlay.requestLayout();

                                Log.add(TAG, ": goToMainScreen: show home(from splash)");
                                if (VerizonSDK.getInstance().getLifecycleManager().isAppForeground()) {
                                    HomeActivity.showFromStartup(this);
                                }

                                finish();
                            } else { // otherwise the logo transition plays first,
                                //followed after a short delay by bottomOverlayMoveAnimation and topOverlayMoveAnimation.
                                logoTransitionAnimation.start();
                                // The logo fades while it moves up. The overlay collapse is posted
                                // duration / 5 later, 160 ms for the usual 800, so the logo leads
                                // the overlays.
                                verizonLogoImage.startAnimation(logoFadeOutAnimation);
                                // A no-argument Handler binds to the current thread's looper, here
                                // the main thread, since this runs inside runOnUiThread.
                                Handler handler = new Handler();
                                handler.postDelayed(() -> {
                                    bottomOverlayMoveAnimation.start();
                                    topOverlayMoveAnimation.start();
                                }, duration / 5);
                            }
                        } else {
                            // With neither the pager nor the logo visible, only the overlays
                            // collapse, and the bottom overlay's end still opens home.
                            bottomOverlayMoveAnimation.start();
                            topOverlayMoveAnimation.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Get the visibility of the viewPager
     *
     * @return viewPager is visible or not
     */
    public boolean isViewPagerVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both give false, and refreshStartupView then
        // plays the reveal animation before it changes tab.
        return viewPager.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.add(TAG, ": onActivityResult: resultCode=", resultCode, "requestCode=", requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");

        // The orientation is requested before super.onCreate and setContentView, so the first
        // layout is already inflated in portrait.
        if(UICommons.isOrientationRestricted(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // The order matters: initFragment needs the views from initActivityViews and the
        // controller from initController, since setViewPagerCurrentItem and the intro callbacks
        // use both.
        setContentView(R.layout.aa_startup_panes);
        initActivityViews();
        initController(savedInstanceState);
        initFragment(savedInstanceState);

        // The navigation bar color can only be set on API 21 and above, so older devices keep
        // their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.add(TAG, ": onKeyUp");
        try {
            // The back key goes to the fragment views controller first; when it handles the key,
            // the default back behavior is skipped.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (fragmentViewsController.handleBackKey()) {
                    return true;
                }
            }
            return super.onKeyUp(keyCode, event);
        } catch (IllegalStateException e) {
            // An IllegalStateException from either path is logged and the key is reported as not
            // handled.
            Log.printStackTrace(e);
        }
        return false;
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
    }

    public void onPermissionContinueActionClicked() {
        Log.add(TAG, ": onPermissionContinueActionClicked");
        // Only provisioning is checked here. A provisioned device goes home with an 800 ms exit;
        // any other device moves to the provisioning tab.
        boolean isProvisioned = false;
        if (OneTalkApp.getInstance() != null) {
            isProvisioned = OneTalkApp.isProvisioned();
        }
        if (isProvisioned) {
            goToMainScreen(800);
        } else {
            setViewPagerCurrentItem(UI_NAVIGATION_TAB.TAB_PROVISIONING, true);
        }
    }

    public void onProfileSetupDoneBtnClicked() {
        Log.add(TAG, ": onProfileSetupDoneBtnClicked");
        // The button only acts in STATE_EMERGENCY_ADDRESS; taps in other steps are ignored. The
        // instanceof test also covers a missing fragment, since a null lookup result is not an
        // instance.
        if (startupActivityController.getCurrentProvisioningStep() == ProvisioningStep.STATE_EMERGENCY_ADDRESS) {
            StartupFragmentsController fragmentsController = StartupFragmentsController.getInstance();
            Fragment profileToFinish = fragmentsController.getFragmentFromTag(STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
            if (profileToFinish instanceof ProfileSetupFragment) {
                ((ProfileSetupFragment) profileToFinish).onFinishBtnClicked();
            }
        }
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
        // Checked on every resume, so returning to this screen with permissions granted and the
        // device provisioned sends the user home at once.
        checkStatusAndFinishNow();

        // With the enhanced dialer on, a SIM that is not ready shows a long toast on each resume;
        // the flow itself goes on.
        if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                Toast.makeText(this, getString(R.string.startup_enhanced_no_sim), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState");
        // The exit-mode flag is saved under its own key; this class never reads it back.
        outState.putBoolean("EXTRA_EXIT_APP", OneTalkApp.isExitMode());
        // The tab is written only when it is non-null. Without it, initFragment finds no EXTRA_TAB
        // and plays the intro animation again.
        if(startupActivityController.getCurrentNavTab() != null) {
            outState.putInt(EXTRA_TAB, startupActivityController.getCurrentNavTab().ordinal());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
        // The controller listens to service state, provisioning and client state from onStart to
        // onStop only. Each add here has a matching remove in onStop, and the two lists must
        // change together.
        VerizonSDK.getInstance().addServiceStateListener(startupActivityController);
        VerizonSDK.getInstance().getProvisioningManager().addListener(startupActivityController);
        VerizonSDK.getInstance().getClientManager().addClientStateListener(startupActivityController);
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
        VerizonSDK.getInstance().removeServiceStateListener(startupActivityController);
        VerizonSDK.getInstance().getProvisioningManager().removeListener(startupActivityController);
        VerizonSDK.getInstance().getClientManager().removeClientStateListener(startupActivityController);
    }


    public void onWelcomeActionClicked() {
        Log.add(TAG, ": onWelcomeActionClicked");
        // The fragment at pager position 1 is read right after the scroll request, and its list
        // fades in 300 ms later, once the scroll toward it is well under way.
        setViewPagerCurrentItem(UI_NAVIGATION_TAB.TAB_PERMISSIONS, true);
        Fragment permissionFragment = BaseFragmentsController.getFragmentFromViewPager(getSupportFragmentManager(), viewPager.getId(), 1);
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (permissionFragment instanceof PermissionStartupFragment) {
                ((PermissionStartupFragment) permissionFragment).fadeInPermissionList();
            }
        }, 300);
    }


    public void refreshStartupView() {
        Log.add(TAG, ": refreshStartupView");
        // When the status check has already started the exit, the method stops there. Otherwise
        // the current provisioning step chooses the tab to show.
        boolean didFinishNow = checkStatusAndFinishNow();
        Log.add(TAG, ": refreshStartupView: checkStatusAndFinishNow=", didFinishNow);

        if (!didFinishNow) {
            ProvisioningStep currentState = startupActivityController.getCurrentProvisioningStep();
            Log.add(TAG, ": refreshStartupView: currentProvisioningStep=", currentState);
            Log.add(TAG, ": refreshStartupView: isSdkReady=", VerizonSDK.isSdkBoundAndReady());
            switch (currentState) {
                case STATE_UNKNOWN:
                case STATE_INITIAL:
                    // In the early steps the method acts only while the SDK is not bound and
                    // ready; once it is ready, nothing changes here.
                    if (!VerizonSDK.isSdkBoundAndReady()) {
                        ServiceFault serviceFault = VerizonSDK.getInstance().getServiceStatusManager().getServiceFault();
                        Log.add(TAG, ": refreshStartupView: serviceFault=", serviceFault);
                        // The method stays on permissions only when the user is already on that
                        // tab and the fault is the missing-permission one. In every other case it
                        // falls back to the welcome tab.
                        if (getCurrentNavTab() == UI_NAVIGATION_TAB.TAB_PERMISSIONS && serviceFault == ServiceFault.FAULT_STARTUP_PERMISSION_MISSING) {
                            if (!isViewPagerVisible()) {
                                showStartupFragmentsAnimation(500);
                            }
                            setViewPagerCurrentItem(UI_NAVIGATION_TAB.TAB_PERMISSIONS, true);
                        } else {
                            Fragment router = BaseFragmentsController.getFragmentFromViewPager(getSupportFragmentManager(), viewPager.getId(), 0);
                            if (!isViewPagerVisible()) {
                                showStartupFragmentsAnimation(500);
                            } else {
                                // If the pager is hidden, the reveal animation's end handler
                                // animates the welcome page itself. It is only triggered here when
                                // the pager is already showing and the welcome page has not been
                                // animated yet.
                                if (router instanceof WelcomeFragment) {
                                    WelcomeFragment welcomeFragment = ((WelcomeFragment) router);
                                    if(!welcomeFragment.isAnimated()) {
                                        welcomeFragment.animateWelcomeFragment();
                                    }
                                }
                            }
                            setViewPagerCurrentItem(UI_NAVIGATION_TAB.TAB_WELCOME, true);
                        }
                    }
                    break;
                // Phone number and credential prompts share the provisioning page; the reveal runs
                // first if the pager is hidden.
                case STATE_PROMPT_PHONE_NUMBER:
                case STATE_PROMPT_CREDENTIALS:
                    if (!isViewPagerVisible()) {
                        showStartupFragmentsAnimation(500);
                    }
                    setViewPagerCurrentItem(UI_NAVIGATION_TAB.TAB_PROVISIONING, true);
                    break;
                case STATE_PROMPT_OTP:
                    if (!isViewPagerVisible()) {
                        showStartupFragmentsAnimation(500);
                    }
                    setViewPagerCurrentItem(UI_NAVIGATION_TAB.TAB_OTP, true);
                    break;
                // Entering the profile tab for the first time: the fragment is set up with no
                // arguments, and the reveal is started. The tab is then set to TAB_PROFILE, so the
                // reveal's end handler, which reads the tab when it fires 500 ms later, goes on
                // into showProfileSetupAnimation.
                case STATE_EMERGENCY_ADDRESS:
                    if (startupActivityController.getCurrentNavTab() != UI_NAVIGATION_TAB.TAB_PROFILE) {
                        StartupFragmentsController fragmentsController = StartupFragmentsController.getInstance();
                        Fragment profileFragment = fragmentsController.getFragmentFromTag(STARTUP_FRAGMENT_TAG.PROFILE_SETUP.name());
                        if (profileFragment instanceof ProfileSetupFragment) {
                            runOnUiThread(() -> {
                                ((ProfileSetupFragment) profileFragment).initProfileSetupFragment(null);
                            });
                        }
                        showStartupFragmentsAnimation(500);
                        setViewPagerCurrentItem(UI_NAVIGATION_TAB.TAB_PROFILE, false);
                    } else {
                        // Already on the profile tab: the progress area gives way to the done
                        // button again.
                        setProfileSetupProgressView(false);
                    }
                    break;
                default:
                    // Any other step leaves the screen as it is.
                    Log.add(TAG, ": refreshStartupView: unhandled case");
                    break;
            }

        }

    }

    public void setProfileSetupProgressView(boolean isVisible) {
        Log.add(TAG, ": setProfileSetupProgressView: isVisible=" + isVisible);
        // Exactly one of the done button and the progress area is visible after each call, so true
        // always means progress shown and false always means button shown.
        runOnUiThread(() -> {
            if (isVisible) {
                profileSetupBottomDoneBtn.setVisibility(View.GONE);
                profileSetupBottomProgressBar.setVisibility(View.VISIBLE);
            } else {
                profileSetupBottomProgressBar.setVisibility(View.GONE);
                profileSetupBottomDoneBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setViewPagerCurrentItem(UI_NAVIGATION_TAB navigationTab, boolean smoothScroll) {
        Log.add(TAG, ": setViewPagerCurrentItem: navigationTab=" + navigationTab + ", smoothScroll=" + smoothScroll);
        // The previous tab is read before the controller is updated. The controller changes at
        // once on the calling thread, while the pager moves later on the main thread.
        UI_NAVIGATION_TAB previousNavigationTab = startupActivityController.getCurrentNavTab();
        startupActivityController.setCurrentNavTab(navigationTab);
        Log.add(TAG, ": setViewPagerCurrentItem: previousNavigationTab=" + previousNavigationTab);
        runOnUiThread(() -> {
            // Tab-to-page mapping: welcome 0, permissions 1, provisioning 2, OTP 3. TAB_PROFILE
            // falls to default and leaves the pager alone, because the profile lives in the second
            // pane.
            switch (navigationTab) {
                case TAB_WELCOME:
                    viewPager.setCurrentItem(0, smoothScroll);
                    break;
                case TAB_PERMISSIONS:
                    viewPager.setCurrentItem(1, smoothScroll);
                    break;
                case TAB_PROVISIONING:
                    // The provisioning page animates only when coming from permissions or from no
                    // tab, and the step is a credential or phone number prompt; for example, going
                    // back from OTP moves the page without animating it.
                    if ((previousNavigationTab == UI_NAVIGATION_TAB.TAB_PERMISSIONS || previousNavigationTab == null) && (startupActivityController.getCurrentProvisioningStep() == ProvisioningStep.STATE_PROMPT_CREDENTIALS || startupActivityController.getCurrentProvisioningStep() == ProvisioningStep.STATE_PROMPT_PHONE_NUMBER)) {
                        Fragment provisioningFragment = BaseFragmentsController.getFragmentFromViewPager(getSupportFragmentManager(), viewPager.getId(), 2);
                        if(provisioningFragment instanceof ProvisioningFragment) {
                            ((ProvisioningFragment) provisioningFragment).animate();
                        }
                    }
                    viewPager.setCurrentItem(2, smoothScroll);
                    break;
                case TAB_OTP:
                    viewPager.setCurrentItem(3, smoothScroll);
                    // The OTP page is refreshed after the pager moves to it, so it can show the
                    // current provisioning step.
                    Fragment otpFragment = BaseFragmentsController.getFragmentFromViewPager(getSupportFragmentManager(), viewPager.getId(), 3);
                    if (otpFragment instanceof OtpFragment) {
                        ((OtpFragment) otpFragment).refreshProvisioningStep();
                    }
                    break;
                default:
                    break;
            }
        });
    }

    public void showProfileSetupAnimation(int duration) {
        Log.add(TAG, ": showProfileSetupAnimation: duration=", duration);

        // The second pane is shown first so it is in place underneath while the pager fades away.
        if(secondPane != null) {
            secondPane.setVisibility(View.VISIBLE);
        }

        // Grows or shrinks the logo from the medium size to the top overlay dimension, matching
        // the size initFragment sets when it restores the profile tab.
        ValueAnimator logoReduceSizeAnimation = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.startup_logo_image_medium_size), getResources().getDimensionPixelSize(R.dimen.startup_top_overlay));
        logoReduceSizeAnimation.setDuration(duration);
        logoReduceSizeAnimation.addUpdateListener(valueAnimator -> {
            verizonLogoImage.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
            verizonLogoImage.getLayoutParams().width = (int) valueAnimator.getAnimatedValue();
            verizonLogoImage.requestLayout();
        });

        // Both overlays animate from their current measured heights, not from a fixed start, to
        // the collapsed sizes.
        ValueAnimator bottomOverlayMoveAnimation = ValueAnimator.ofInt(bottomOverlay.getHeight(), getResources().getDimensionPixelSize(R.dimen.startup_bottom_overlay));
        bottomOverlayMoveAnimation.setDuration(duration);
        bottomOverlayMoveAnimation.addUpdateListener(valueAnimator -> {
            bottomOverlay.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
            bottomOverlay.requestLayout();
        });
        ValueAnimator topOverlayMoveAnimation = ValueAnimator.ofInt(topOverlay.getHeight(), getResources().getDimensionPixelSize(R.dimen.startup_top_overlay));
        topOverlayMoveAnimation.setDuration(duration);
        topOverlayMoveAnimation.addUpdateListener(valueAnimator -> {
            topOverlay.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
            topOverlay.requestLayout();
        });

        // Horizontal bias from 0.5 to 1.0 slides the logo from center to the right edge. Each
        // frame clones the layout's constraints, changes one bias and applies them again.
        ValueAnimator rightBiasMoveAnimation = ValueAnimator.ofFloat(0.5f, 1.0f);
        rightBiasMoveAnimation.setDuration(duration);
        rightBiasMoveAnimation.addUpdateListener(valueAnimator -> {
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.startup_root_layout);
            constraintSet.clone(constraintLayout);
            constraintSet.setHorizontalBias(R.id.startup_verizon_logo_image, (float) valueAnimator.getAnimatedValue());
            constraintSet.applyTo(constraintLayout);
        });

        // Vertical bias from 0.02 to 0.0 lifts the logo from near the top to the very top, the
        // final position initFragment also uses.
        ValueAnimator topBiasMoveAnimation = ValueAnimator.ofFloat(0.02f, 0.0f);
        topBiasMoveAnimation.setDuration(duration);
        topBiasMoveAnimation.addUpdateListener(valueAnimator -> {
            ConstraintSet constraintSet = new ConstraintSet();
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.startup_root_layout);
            constraintSet.clone(constraintLayout);
            constraintSet.setVerticalBias(R.id.startup_verizon_logo_image, (float) valueAnimator.getAnimatedValue());
            constraintSet.applyTo(constraintLayout);
        });

        AlphaAnimation fadeInAlphaProfileAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAlphaProfileAnimation.setDuration(duration / 2);
        fadeInAlphaProfileAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAlphaProfileAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                headerText.setVisibility(View.VISIBLE);
                profileSetupBottomDoneBtnContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // isAnimating is cleared only here, at the very end of the sequence. With a
                // duration of 500 the flag is held for about 1000 ms: a 250 ms pager fade, 500 ms
                // of moves and a 250 ms fade-in.
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        topBiasMoveAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The header and done button fade in only after the vertical move ends, over half
                // the duration, for example 250 ms out of 500.
                headerText.startAnimation(fadeInAlphaProfileAnimation);
                profileSetupBottomDoneBtnContainer.startAnimation(fadeInAlphaProfileAnimation);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        AlphaAnimation fadeOutAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAlphaAnimation.setDuration(duration / 2);
        fadeOutAlphaAnimation.setInterpolator(new DecelerateInterpolator());
        fadeOutAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the pager has faded over half the duration it is hidden, and the five
                // layout animators then start together with the full duration.
                viewPager.setVisibility(View.INVISIBLE);
                logoReduceSizeAnimation.start();
                topOverlayMoveAnimation.start();
                bottomOverlayMoveAnimation.start();
                rightBiasMoveAnimation.start();
                topBiasMoveAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Log.add(TAG, ": showProfileSetupAnimation: isAnimating=", isAnimating);
        // The sequence runs only while the header is not yet visible and no other animation holds
        // the flag; otherwise the call only shows the second pane.
        if (headerText != null && headerText.getVisibility() != View.VISIBLE) {
            if (!isAnimating) {
                isAnimating = true;
                if (viewPager.getVisibility() == View.VISIBLE) { // plays only if viewpager is on screen
                    viewPager.startAnimation(fadeOutAlphaAnimation);
                } else {
                    logoReduceSizeAnimation.start();
                    topOverlayMoveAnimation.start();
                    bottomOverlayMoveAnimation.start();
                    rightBiasMoveAnimation.start();
                    topBiasMoveAnimation.start();
                }
            }
        }
    }

    public void showStartupFragmentsAnimation(int duration) {
        Log.add(TAG, ": showStartupFragmentsAnimation: duration=" + duration);
        runOnUiThread(() -> {
            // The logo's vertical bias goes from 0.5 to 0.02. On the profile tab it goes from 0.02
            // to 0.02, which does not move the logo but still waits out the duration before the
            // end handler runs.
            final ValueAnimator verticalBiasMoveAnimation = ValueAnimator.ofFloat(startupActivityController.getCurrentNavTab() == UI_NAVIGATION_TAB.TAB_PROFILE ? 0.02f : 0.5f, 0.02f);
            verticalBiasMoveAnimation.setDuration(duration);
            verticalBiasMoveAnimation.setInterpolator(new DecelerateInterpolator());
            verticalBiasMoveAnimation.addUpdateListener(valueAnimator -> {
                ConstraintSet constraintSet = new ConstraintSet();
                ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.startup_root_layout);
                constraintSet.clone(constraintLayout);
                constraintSet.setVerticalBias(R.id.startup_verizon_logo_image, (float) valueAnimator.getAnimatedValue());
                constraintSet.applyTo(constraintLayout);
            });

            verticalBiasMoveAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimating = false;
                    // The pager is shown only once the logo has reached the top. The welcome page
                    // animates only while the step is still STATE_UNKNOWN or STATE_INITIAL.
                    viewPager.setVisibility(View.VISIBLE);
                    Fragment initialStartupFragment = BaseFragmentsController.getFragmentFromViewPager(getSupportFragmentManager(), viewPager.getId(), 0);
                    ProvisioningStep currentProvisioningStep = startupActivityController.getCurrentProvisioningStep();
                    if (initialStartupFragment instanceof WelcomeFragment &&
                            (currentProvisioningStep == ProvisioningStep.STATE_UNKNOWN ||
                                    currentProvisioningStep == ProvisioningStep.STATE_INITIAL)) {
                        ((WelcomeFragment) initialStartupFragment).animateWelcomeFragment();
                    }
                    // On the profile tab the soft keyboard is kept hidden and the window resizes
                    // for input. The profile sequence then starts, after isAnimating has just been
                    // cleared above, so it is not skipped.
                    if (startupActivityController.getCurrentNavTab() == UI_NAVIGATION_TAB.TAB_PROFILE) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        showProfileSetupAnimation(500);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            // The dots stop whether or not the reveal actually starts, so a skipped reveal still
            // hides them.
            stopLoadingDotsAnimation();
            Log.add(TAG, ": showStartupFragmentsAnimation: isAnimating=" + isAnimating);
            // Don't start the animation again while one is still running
            if (!isAnimating) {
                verticalBiasMoveAnimation.start();
            }
        });
    }
}
