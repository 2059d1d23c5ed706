/*
 * Drives the visible side of the voice-call screen. It shows and hides four fragment panes (call,
 * video offer, keypad, contact picker) and an extra top bar, animating them and keeping each
 * pane's visibility in step with the fragment that VoiceFragmentsController attaches or removes
 * under the same tag. initViews must run first: it looks up the pane views, holds them weakly and
 * hands the same container ids to the fragment controller. Show requests are wrapped in a
 * ShowFragmentTask and passed to the fragment controller's runTask, while
 * showFragmentViewThreadExecutor does the actual showing; hides run directly. The inherited
 * isAnimating flag is shared by all hide animations and by key handling.
 */
package com.meldevo.beam.fragmentsmanager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meldevo.beam.R;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.fragmentsmanager.threadpool.task.ShowFragmentTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.beam.viewhelper.AnimationListenerAdapter;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

public class VoiceFragmentsViewsController extends BaseFragmentsViewsController {

    private static final String TAG = "VoiceFragmentsViewsController";

    /**
     * Lazily created by getInstance and shared, like the fragment controller it works with.
     */
    private static VoiceFragmentsViewsController instance;

    private final NativeKeyboardController nativeKeyboardController =
            NativeKeyboardController.getInstance();

    /**
     * Same singleton that initViews configures, so pane views here and fragment containers there
     * refer to the same ids.
     */
    private final VoiceFragmentsController voiceFragmentsController =
            VoiceFragmentsController.getInstance();

    /**
     * Set by initViews. In single-pane mode the keypad and contact picker slide in when shown; in
     * multi-pane mode they appear without a show animation.
     */
    private boolean isMultiPaneMode;


    /**
     * Weak references, so this long-lived singleton does not keep the activity's views alive. The
     * pane methods call get() directly, so they must only run while the activity passed to
     * initViews is still alive.
     */
    private WeakReference<View> inCallPane;
    private WeakReference<View> videoOfferPane;
    private WeakReference<View> keypadPane;
    private WeakReference<View> contactPickerPane;
    private WeakReference<View> extraInCallTopBarPane;

    protected VoiceFragmentsViewsController() {
    }

    public static VoiceFragmentsViewsController getInstance() {
        if (instance == null) {
            instance = new VoiceFragmentsViewsController();
        }
        return instance;
    }

    /**
     * Hides the contact picker pane and removes its fragment by tag, with a slide-down when
     * requested. The soft keyboard is hidden first in every case.
     */
    private void hideContactPickerFragment(boolean transition) {

        // Animates only when the caller asks for it and no other transition is running. Example:
        // transition is true while a keypad slide-out is still running, so isAnimating is true and
        // the picker is hidden at once without animating.
        final boolean hideWithAnimation = transition && !isAnimating;

        nativeKeyboardController.hideKeyboardIfVisible(activity.get());

        Animation animation;
        AnimationListenerAdapter animListener;

        if (!isMultiPaneMode) {
            if (hideWithAnimation) {
                animation = AnimationHelper.slideOutToDown();

                // isAnimating goes true when the slide starts, which makes handleBackKey and
                // handleKeyUp ignore keys. Only at the end is the pane set to GONE and the
                // fragment removed, so the fragment stays on screen while it slides out.
                animListener = new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        // A view animation does not change visibility on its own, so without this
                        // line the pane would snap back into place when the slide ends.
                        contactPickerPane.get().setVisibility(View.GONE);

                        // remove the Fragment
                        voiceFragmentsController.removeFragmentByTag(
                                FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
                    }
                };

                animation.setAnimationListener(animListener);
                contactPickerPane.get().startAnimation(animation);
            } else {
                // No animation: the pane is hidden and the fragment removed in the same call.
                contactPickerPane.get().setVisibility(View.GONE);

                // remove the Fragment
                voiceFragmentsController.removeFragmentByTag(
                        FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
            }
        } else {
            // The multi-pane branch runs the same slide-out and removal steps as the single-pane
            // branch.
            if (hideWithAnimation) {
                animation = AnimationHelper.slideOutToDown();
                animListener = new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;

                        contactPickerPane.get().setVisibility(View.GONE);

                        // remove the Fragment
                        voiceFragmentsController.removeFragmentByTag(
                                FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
                    }
                };
                animation.setAnimationListener(animListener);
                contactPickerPane.get().startAnimation(animation);

            } else {
                contactPickerPane.get().setVisibility(View.GONE);

                // remove the Fragment
                voiceFragmentsController.removeFragmentByTag(
                        FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
            }
        }

    }

    /**
     * Hides the keypad pane and removes its fragment. Both transfer-dialing flags on
     * VoiceCallHandler are cleared first, so any hide of the keypad, animated or not, ends
     * transfer dialing.
     */
    private void hideKeypadFragment(boolean transition) {
        VoiceCallHandler.getInstance().setDialingDirectTransfer(false);
        VoiceCallHandler.getInstance().setDialingConsultativeTransfer(false);

        // Same rule as the other hides: animate only if asked to and nothing else is animating.
        boolean hideWithAnimation = transition && !isAnimating;

        Animation animation;
        AnimationListenerAdapter animListener;

        if (!isMultiPaneMode) {
            if (hideWithAnimation) {
                animation = AnimationHelper.slideOutToDown();

                // Pane visibility and fragment removal wait for the end of the slide, and
                // isAnimating blocks key handling until then.
                animListener = new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        keypadPane.get().setVisibility(View.GONE);

                        // remove the Fragment
                        voiceFragmentsController.removeFragmentByTag(
                                FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), true);
                    }
                };

                animation.setAnimationListener(animListener);
                keypadPane.get().startAnimation(animation);
            } else {
                // Immediate path, taken when no transition is wanted or another animation is
                // already running.
                keypadPane.get().setVisibility(View.GONE);

                // remove the Fragment
                voiceFragmentsController.removeFragmentByTag(
                        FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), true);
            }
        } else {
            // The multi-pane branch repeats the single-pane steps.
            if (hideWithAnimation) {
                animation = AnimationHelper.slideOutToDown();
                animListener = new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        keypadPane.get().setVisibility(View.GONE);

                        // remove the Fragment
                        voiceFragmentsController.removeFragmentByTag(
                                FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), true);
                    }
                };
                animation.setAnimationListener(animListener);
                keypadPane.get().startAnimation(animation);

            } else {
                keypadPane.get().setVisibility(View.GONE);

                // remove the Fragment
                voiceFragmentsController.removeFragmentByTag(
                        FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), true);
            }
        }
    }

    /**
     * Hides the incoming video-offer pane with a fade instead of a slide, otherwise following the
     * same pattern as the other hides. The keyboard is not touched here, although
     * forceHideFragmentView hides it before calling this.
     */
    private void hideVideoOfferFragment(boolean transition) {

        final boolean hideWithAnimation = transition && !isAnimating;

        Animation animation;
        AnimationListenerAdapter animListener;

        if (!isMultiPaneMode) {
            if (hideWithAnimation) {
                animation = AnimationHelper.fadeOut();

                // The fragment is removed only after the fade completes; isAnimating is true for
                // the fade's duration.
                animListener = new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        videoOfferPane.get().setVisibility(View.GONE);

                        // remove the Fragment
                        voiceFragmentsController.removeFragmentByTag(
                                FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), true);
                    }
                };

                animation.setAnimationListener(animListener);
                videoOfferPane.get().startAnimation(animation);
            } else {
                // Without animation the pane goes GONE and the fragment is removed at once.
                videoOfferPane.get().setVisibility(View.GONE);

                // remove the Fragment
                voiceFragmentsController.removeFragmentByTag(
                        FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), true);
            }
        } else {
            // The multi-pane branch runs the same fade-out and removal as single-pane mode.
            if (hideWithAnimation) {
                animation = AnimationHelper.fadeOut();
                animListener = new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        videoOfferPane.get().setVisibility(View.GONE);

                        // remove the Fragment
                        voiceFragmentsController.removeFragmentByTag(
                                FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), true);
                    }
                };

                animation.setAnimationListener(animListener);
                videoOfferPane.get().startAnimation(animation);

            } else {
                videoOfferPane.get().setVisibility(View.GONE);

                // remove the Fragment
                voiceFragmentsController.removeFragmentByTag(
                        FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), true);
            }
        }
    }

    /**
     * The call pane is always hidden at once, with no animation, in either pane mode; no
     * transition flag reaches this method.
     */
    private void hideVoiceCallFragment() {

        final boolean multiPane = isMultiPaneMode;

        inCallPane.get().setVisibility(View.GONE);

        // remove the Fragment
        voiceFragmentsController.removeFragmentByTag(
                FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name(),
                true);
    }

    /**
     * Shows the contact picker. The pane is raised above its sibling panes and made visible before
     * the fragment is added, so the fragment appears inside a pane that is already on top.
     */
    private void showContactPickerFragment(Bundle args, boolean transition) {

        contactPickerPane.get().bringToFront();
        contactPickerPane.get().setVisibility(View.VISIBLE);
        // add the Fragment
        voiceFragmentsController.addFragmentToViewFromTag(
                FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name(),
                args,
                true);

        // Slides in only in single-pane mode; the 250 ms duration replaces whatever duration the
        // helper's animation had.
        if (transition) {
            if (!isMultiPaneMode) {
                Animation animation = AnimationHelper.slideInFromDown();
                animation.setDuration(250);

                contactPickerPane.get().startAnimation(animation);
            }
        }
    }

    /**
     * Shows the video-offer pane. Unlike the keypad and picker, it fades in whenever a transition
     * is requested, in either pane mode.
     */
    private void showIncomingVideoCallOfferFragment(Bundle args, boolean transition) {
        videoOfferPane.get().bringToFront();
        videoOfferPane.get().setVisibility(View.VISIBLE);

        // add the Fragment
        voiceFragmentsController.addFragmentToViewFromTag(
                FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(),
                args,
                true);

        if (transition) {
            Animation anim = AnimationHelper.fadeIn();

            videoOfferPane.get().startAnimation(anim);
        }
    }

    /**
     * Shows the keypad with the same order of steps as the contact picker: raise, make visible,
     * add the fragment, then slide in only in single-pane mode.
     */
    private void showKeyPadFragment(Bundle args, boolean transition) {
        keypadPane.get().bringToFront();
        keypadPane.get().setVisibility(View.VISIBLE);

        // add the Fragment
        voiceFragmentsController.addFragmentToViewFromTag(
                FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(),
                args,
                true);

        if (transition) {
            if (!isMultiPaneMode) {
                Animation animation = AnimationHelper.slideInFromDown();
                animation.setDuration(250);

                keypadPane.get().startAnimation(animation);
            }
        }
    }

    /**
     * Shows the call pane with no animation. It passes false as the last argument where the other
     * three panes pass true.
     */
    private void showVoiceCallFragment(Bundle args) {
        inCallPane.get().bringToFront();
        inCallPane.get().setVisibility(View.VISIBLE);

        // add the Fragment
        voiceFragmentsController.addFragmentToViewFromTag(
                FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name(),
                args,
                false);
    }

    /**
     * Hides the pane for fragTag without checking whether it is visible; hideFragmentViewIfVisible
     * adds that check. An unrecognised tag does nothing beyond hiding the keyboard.
     */
    @Override
    protected void forceHideFragmentView(String fragTag, boolean transition) {

        // activity is null until initViews or setActivity has run, so the keyboard step is skipped
        // then.
        if (activity != null) {
            nativeKeyboardController.hideKeyboardIfVisible(activity.get());
        }

        if (FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name().equals(fragTag)) {
            hideVoiceCallFragment();
        } else if (FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name().equals(fragTag)) {
            hideVideoOfferFragment(transition);
        } else if (FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name().equals(fragTag)) {
            hideKeypadFragment(transition);
        } else if (FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name().equals(fragTag)) {
            hideContactPickerFragment(transition);
        }
    }

    /**
     * Returns null once the activity has been collected; before initViews or setActivity, activity
     * itself is null and this throws.
     */
    @Override
    public AppCompatActivity getActivity() {
        return activity.get();
    }

    /**
     * Gives the topmost back-stack fragment the back key. It returns true when the stack is
     * non-empty and no animation is running, and false when the stack is empty or a transition is
     * in progress, so the caller can handle back itself.
     */
    @Override
    public boolean handleBackKey() {
        try {
            int backStackEntryCount = voiceFragmentsController.getBackStackEntryCount();

            Log.add(TAG, ": handleBackKey: backstackEntryCount=", backStackEntryCount);

            // The top of the stack is the last index. Example: a count of 2 reads the entry at
            // index 1.
            if (backStackEntryCount > 0) {
                if (isAnimating) {
                    return false;
                }

                try {
                    FragmentManager.BackStackEntry entry = voiceFragmentsController.getBackStackEntryAt(backStackEntryCount - 1);
                    if (entry != null) {
                        String fragName = entry.getName();

                        // The entry's name is used as the fragment tag, so this works only when
                        // back-stack entries are named by the tags used to add fragments.
                        OblafenFragment frag = (OblafenFragment)
                                voiceFragmentsController.getFragmentFromTag(fragName);

                        // The top fragment gets first refusal. If it does not consume back, its
                        // pane is hidden with animation. This cast assumes every back-stack entry
                        // name is a tag of a OblafenFragment.
                        if (!frag.handleBackKey()) {
                            hideFragmentViewIfVisible(fragName, true);
                        }

                        Log.add(TAG, ": handleBackKey: fragName=", fragName);
                    }
                } catch (Exception e) {

                    // Any failure while reading the entry or the fragment is logged, and the
                    // method still returns true below, so back is treated as consumed.
                    Log.add(TAG, ": handleBackKey: Error");

                    Log.printStackTrace(e);
                }
                return true;
            }

        } catch (Throwable e) {
            // An error outside the inner block falls through to return false.
            Log.printStackTrace(e);
        }

        return false;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Key-down events are never consumed here.
        return false;
    }

    /**
     * Routes key-up events. With a non-empty back stack the top fragment gets the key, and the
     * method returns true whenever no animation is running, whether or not that fragment used it.
     * With an empty stack the call fragment gets the key, and the result reflects whether it
     * consumed it.
     */
    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        try {
            int backStackEntryCount = voiceFragmentsController.getBackStackEntryCount();

            Log.add(TAG, ": handleKeyUp: backstackEntryCount=", backStackEntryCount);

            if (backStackEntryCount > 0) {

                // While a transition runs, key-up is reported as not consumed.
                if (isAnimating) {
                    return false;
                }

                try {
                    FragmentManager.BackStackEntry entry = voiceFragmentsController.getBackStackEntryAt(backStackEntryCount - 1);
                    if (entry != null) {
                        String fragName = entry.getName();

                        OblafenFragment frag = (OblafenFragment) voiceFragmentsController.getFragmentFromTag(fragName);

                        if (frag.handleKeyUp(keyCode, event)) {
                            return true;
                        }

                        // Reached only when the top fragment did not consume the key; the method
                        // still returns true below.
                        Log.add(TAG, ": handleKeyUp: fragName=", fragName);
                    }
                } catch (Exception e) {

                    Log.add(TAG, ": handleKeyUp: Error");

                    Log.printStackTrace(e);
                }
                return true;
            } else {

                // With no back-stack entries the call fragment is found by tag; the instanceof
                // test also returns false when no such fragment exists.
                Fragment voiceCallFragment = voiceFragmentsController.getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name());
                if (voiceCallFragment instanceof OblafenFragment && ((OblafenFragment) voiceCallFragment).handleKeyUp(keyCode, event))
                    return true;
            }

        } catch (Throwable e) {
            Log.printStackTrace(e);
        }

        return false;
    }

    /**
     * Slides the extra top bar out of view and sets it to GONE when the slide ends. It returns
     * early if the bar is already GONE. It does not touch isAnimating, so key handling is not
     * blocked during this animation.
     */
    public void hideExtraInCallTopBarView() {

        Log.add(TAG, ": hideExtraInCallTopBarView");

        if (extraInCallTopBarPane.get().getVisibility() == View.GONE) {
            return;
        }

        Animation animation = AnimationHelper.slideOutToTop();
        extraInCallTopBarPane.get().startAnimation(animation);

        // Listen for animation events
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is changed only at the end, because the animation alone would leave
                // the bar visible in its original place.
                extraInCallTopBarPane.get().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void hideFragmentViewIfVisible(String fragTag, boolean transition) {
        // Asks the fragment controller whether the tagged fragment is visible and hides it only
        // then, so a repeated hide request for an absent fragment does nothing.
        if (voiceFragmentsController.isFragmentVisible(fragTag)) {
            forceHideFragmentView(fragTag, transition);
        }
    }

    /**
     * Must run before any show, hide or key handling. It stores the activity and pane mode, looks
     * up the five pane views, and passes the same four container ids to the fragment controller,
     * so the fragments it adds land in exactly the panes shown and hidden here.
     */
    public void initViews(VoiceCallActivity activity, boolean isMultiPaneMode) {
        this.activity = new WeakReference(activity);
        this.isMultiPaneMode = isMultiPaneMode;

        // init views
        inCallPane = new WeakReference(activity.findViewById(R.id.incall_screen_pane));
        videoOfferPane = new WeakReference(activity.findViewById(R.id.video_offer_pane));
        keypadPane = new WeakReference(activity.findViewById(R.id.keypad_pane));
        contactPickerPane = new WeakReference(activity.findViewById(R.id.contact_picker_pane));
        // The top bar is not passed to the fragment controller; only the two top-bar methods use
        // it.
        extraInCallTopBarPane = new WeakReference(activity.findViewById(R.id.extra_in_call_bar_pane));

        // init controller
        voiceFragmentsController.initFragmentController(activity, R.id.incall_screen_pane, R.id.video_offer_pane,
                R.id.keypad_pane, R.id.contact_picker_pane);
    }

    @Override
    public void setActivity(AppCompatActivity activity) {
        // Replaces only the activity reference; the pane views stay the ones looked up in
        // initViews.
        this.activity = new WeakReference(activity);
    }

    /**
     * Raises the extra top bar and slides it in from the top. It returns early when the bar is
     * already visible, so repeated calls do not restart the animation.
     */
    public void showExtraInCallTopBarView() {

        Log.add(TAG, ": showExtraInCallTopBarView");

        if (extraInCallTopBarPane.get().getVisibility() == View.VISIBLE) {
            return;
        }

        extraInCallTopBarPane.get().bringToFront();
        extraInCallTopBarPane.get().setVisibility(View.VISIBLE);

        Animation anim = AnimationHelper.slideInFromTop();
        extraInCallTopBarPane.get().startAnimation(anim);
    }

    @Override
    public void showFragmentView(String fragTag, Bundle bundle, boolean transition) {
        // Nothing is shown directly here. The request, including this controller and the fragment
        // controller, is packed into a ShowFragmentTask and handed to runTask, and
        // showFragmentViewThreadExecutor performs the actual show.
        ShowFragmentTask showTask = new ShowFragmentTask(this, voiceFragmentsController, fragTag, bundle, transition);
        voiceFragmentsController.runTask(showTask);
    }

    @Override
    public void showFragmentViewThreadExecutor(String fragTag, Bundle bundle, boolean transition) {
        // Dispatches by tag. The call pane ignores transition, and an unrecognised tag shows
        // nothing.
        if (FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name().equals(fragTag)) {

            showVoiceCallFragment(bundle);

        } else if (FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name().equals(fragTag)) {

            showIncomingVideoCallOfferFragment(bundle, transition);

        } else if (FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name().equals(fragTag)) {

            showKeyPadFragment(bundle, transition);

        } else if (FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name().equals(fragTag)) {

            showContactPickerFragment(bundle, transition);

        }
    }
}
