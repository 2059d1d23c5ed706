/*
 * Shows and hides the home screen's overlay panes, where each pane is a container view holding one
 * tagged fragment, and passes key events to the fragment at the top of the back stack. initViews
 * must run first. It looks up every pane in the activity, keeps each one behind a weak reference,
 * and gives the same container ids to the shared fragments controller. showFragmentView queues a
 * ShowFragmentTask. showFragmentViewThreadExecutor and forceHideFragmentView compare the tag
 * string and call a per-pane method, which sets visibility, z-order and animation and then adds or
 * removes the fragment through the fragments controller. Most hides share the inherited
 * isAnimating flag: they set it when a fade starts, clear it when the fade ends, and skip
 * animating while it is set. The key handlers return false while it is set.
 */
package com.meldevo.beam.fragmentsmanager;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.fragmentsmanager.threadpool.task.ShowFragmentTask;
import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.viewhelper.AnimationHelper;
import com.meldevo.beam.viewhelper.AnimationListenerAdapter;
import com.meldevo.beam.viewhelper.CallStatusBarView;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.CallHistoryFragment;
import com.meldevo.beam.views.fragment.MessageHistoryFragment;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

/**
 * Used as one process-wide instance through getInstance. Panes and the activity are held weakly,
 * so this static instance does not keep a finished activity or its view tree reachable.
 */
public class HomeFragmentsViewsController extends BaseFragmentsViewsController {

    /**
     * Prefix for every Log.add entry written by this class.
     */
    private static final String TAG = "HomeFragmentsViewsController";

    /**
     * Gives fragment lookup by tag, add and remove by tag, back-stack queries and the task runner.
     * This class only changes the container views around those fragments.
     */
    private final HomeFragmentsController homeFragmentsController;

    /**
     * Dismisses the soft keyboard before most shows and before every forced hide.
     */
    private final NativeKeyboardController nativeKeyboardController;

    /**
     * Stays null until initViews runs. Its referent can also be null, so
     * refreshCallStatusBarActiveLine checks both levels before calling into it.
     */
    private WeakReference<CallStatusBarView> callStatusBarView;

    private WeakReference<View> extraBannerView;

    private WeakReference<View> profileEditPane;

    /**
     * One container for all four feedback tags. Hiding any feedback tag therefore sets this whole
     * pane to GONE.
     */
    private WeakReference<View> feedbackPane;

    private WeakReference<View> profileSettingsPane;

    private WeakReference<View> groupMessageMembersPane;

    private WeakReference<View> contactCardPane;

    private WeakReference<View> contactEditPane;

    /**
     * In single-pane mode this pane slides up from below the screen and back down, using
     * translationY rather than an Animation object.
     */
    private WeakReference<View> keypadPane;

    private WeakReference<View> contactPickerPane;

    /**
     * Slides vertically like the keypad pane in single-pane mode. In multi-pane mode it only
     * appears, with no animation.
     */
    private WeakReference<View> messagingPane;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static HomeFragmentsViewsController instance;

    /**
     * Shared by the LOCATION_SHARE and RECORD_AUDIO fragments, so hiding either one sets this same
     * view to GONE.
     */
    private WeakReference<View> fileAttachmentPane;

    private WeakReference<View> confirmCaptureAttachmentPane;

    private WeakReference<View> viewerPane;

    private WeakReference<View> preAddToContactPane;

    /**
     * Assigned only in multi-pane mode. Every read is inside an isMultiPaneMode check, so the null
     * left in single-pane mode is never dereferenced.
     */
    private WeakReference<View> backgroundView;

    /**
     * Also hosts the CALL_TRANSFER_TUTORIAL fragment, so both tags show and hide this same view.
     */
    private WeakReference<View> callDisconnectedPane;

    private WeakReference<View> meetingRoomEditPane;

    private WeakReference<View> callThroughWizardPane;

    /**
     * Set once per initViews call. It decides between slide and fade animations and whether
     * backgroundView is used.
     */
    private boolean isMultiPaneMode;

    /**
     * Only fetches the two singleton controllers. Every pane reference stays null until initViews,
     * so a show or hide called earlier fails on the first .get().
     */
    protected HomeFragmentsViewsController() {
        this.nativeKeyboardController = NativeKeyboardController.getInstance();
        this.homeFragmentsController = HomeFragmentsController.getInstance();
    }

    /**
     * Called after each handled back key. The 350 ms delay (50 * 7) lets the hide animation run
     * before each history list collapses its open swipe rows. A history fragment that is not
     * currently registered under its tag is skipped.
     */
    private void closeAllSwipeLayouts() {
        CallHistoryFragment callHistoryFragment =
                (CallHistoryFragment)this.homeFragmentsController.getFragmentFromTag(MAIN_FRAGMENT_TAG.CALL_HISTORY.name());
        if (callHistoryFragment != null) {
            OneTalkApp.getInstance().getApplicationHandler().postDelayed(callHistoryFragment::closeAllItems, 50 * 7);
        }
        MessageHistoryFragment messageHistoryFragment =
                (MessageHistoryFragment)this.homeFragmentsController.getFragmentFromTag(MAIN_FRAGMENT_TAG.MESSAGE_HISTORY.name());
        if (messageHistoryFragment != null) {
            OneTalkApp.getInstance().getApplicationHandler().postDelayed(messageHistoryFragment::closeAllItems, 50 * 7);
        }
    }

    /**
     * Creation is lazy and unsynchronized, so the first call should come from the thread that
     * drives the UI.
     */
    public static HomeFragmentsViewsController getInstance() {
        if (instance == null) {
            instance = new HomeFragmentsViewsController();
        }
        return instance;
    }

    /**
     * Same shape as most hides here. It animates only if asked and no other tracked animation is
     * running; otherwise it hides at once. The fragment is removed only after the fade ends so its
     * content stays visible while fading. This one does not check whether the fragment is visible
     * first.
     */
    private void hideCallDisconnectedFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (doAnimation) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Raising the flag makes handleBackKey, handleKeyDown, handleKeyUp and other
                    // animated hides back off until the fade finishes.
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    // The pane goes GONE before the fragment is removed, so the emptied container
                    // is never drawn.
                    callDisconnectedPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name(),true);
                }
            });

            this.callDisconnectedPane.get().startAnimation(anim);

        } else {
            // Immediate path, also taken when animated is true but another animation already holds
            // isAnimating.
            this.callDisconnectedPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name(),true);
        }
    }

    /**
     * Unlike hideCallDisconnectedFragment, this does nothing unless the fragments controller
     * reports CT_WIZARD as visible.
     */
    private void hideCallThroughWizardFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.CT_WIZARD.name())) {

            if (doAnimation) {
                Animation anim = AnimationHelper.fadeOut();
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        callThroughWizardPane.get().setVisibility(View.GONE);
                        homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CT_WIZARD.name(),true);
                    }
                });

                this.callThroughWizardPane.get().startAnimation(anim);

            } else {
                this.callThroughWizardPane.get().setVisibility(View.GONE);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CT_WIZARD.name(),true);
            }
        }
    }
    /**
     * Works on callDisconnectedPane because showCallTransferTutorialFragment places the tutorial
     * in that same container. The tag removed is CALL_TRANSFER_TUTORIAL.
     */
    private void hideCallTransferTutorialFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (doAnimation) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    callDisconnectedPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name(),true);
                }
            });

            this.callDisconnectedPane.get().startAnimation(anim);

        } else {
            this.callDisconnectedPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name(),true);
        }
    }

    /**
     * Runs only while CONFIRM_CAPTURE_ATTACHMENT is reported visible. Otherwise the call is a
     * no-op whatever animated says.
     */
    private void hideCaptureAttachmentFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name())) {

            if (doAnimation) {
                Animation anim = AnimationHelper.fadeOut();
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        confirmCaptureAttachmentPane.get().setVisibility(View.GONE);
                        homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name(),true);
                    }
                });

                this.confirmCaptureAttachmentPane.get().startAnimation(anim);

            } else {
                this.confirmCaptureAttachmentPane.get().setVisibility(View.GONE);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name(),true);
            }
        }
    }

    /**
     * Here isAnimating is cleared after the pane is hidden and the fragment removed. Code that
     * checks the flag therefore sees the removal finished before the flag drops.
     */
    private void hideContactCardFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (doAnimation) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contactCardPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CONTACT_CARD.name(),true);
                    isAnimating = false;
                }
            });

            this.contactCardPane.get().startAnimation(anim);

        } else {
            this.contactCardPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CONTACT_CARD.name(),true);
        }
    }

    /**
     * Same ordering as the contact card hide: the flag is cleared only after hiding and removal.
     */
    private void hideContactEditFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (doAnimation) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contactEditPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(),true);
                    isAnimating = false;
                }
            });

            this.contactEditPane.get().startAnimation(anim);
        } else {
            this.contactEditPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(),true);
        }
    }

    /**
     * The keyboard is dismissed before the visibility check, so it closes even when the picker is
     * not showing.
     */
    private void hideContactPickerFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        this.nativeKeyboardController.hideKeyboardIfVisible(this.activity.get());
        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.CONTACT_PICKER.name())) {

            if (doAnimation) {
                Animation anim = AnimationHelper.fadeOut();
                // Overrides the helper's default duration and uses a decelerating curve, fading
                // over 350 ms.
                anim.setDuration(350);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        contactPickerPane.get().setVisibility(View.GONE);
                        homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(),true);
                    }
                });

                this.contactPickerPane.get().startAnimation(anim);

            } else {
                this.contactPickerPane.get().setVisibility(View.GONE);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(),true);
            }
        }
    }

    /**
     * Takes no animated argument and does not check isAnimating, so it always animates. In
     * multi-pane mode profileSettingsPane is raised first, so the edit pane slides out to the left
     * beneath the settings pane. This mirrors showEditProfileFragment, which raises the edit pane
     * only after its slide-in. In single-pane mode it fades out in place.
     */
    private void hideEditProfileFragment() {
        Animation anim;
        if (this.isMultiPaneMode) {
            this.profileSettingsPane.get().bringToFront();
            anim = AnimationHelper.slideOutToLeft();
        } else {
            anim = AnimationHelper.fadeOut();
        }
        anim.setAnimationListener(new AnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                profileEditPane.get().setVisibility(View.GONE);
                homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(),true);
                isAnimating = false;
            }
        });
        this.profileEditPane.get().startAnimation(anim);
    }

    /**
     * The four feedback hides differ only in the tag removed. The pane is the shared feedbackPane,
     * and neither branch checks visibility first.
     */
    private void hideFeedbackAppFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (doAnimation) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    feedbackPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.FEEDBACK_APP.name(),true);
                }
            });

            this.feedbackPane.get().startAnimation(anim);

        } else {
            this.feedbackPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.FEEDBACK_APP.name(),true);
        }
    }

    /**
     * FEEDBACK_CALL variant of the feedback hide.
     */
    private void hideFeedbackCallFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (doAnimation) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    feedbackPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name(),true);
                }
            });

            this.feedbackPane.get().startAnimation(anim);

        } else {
            this.feedbackPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name(),true);
        }
    }

    /**
     * FEEDBACK_INITIAL variant of the feedback hide.
     */
    private void hideFeedbackInitialFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (doAnimation) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    feedbackPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.FEEDBACK_INITIAL.name(),true);
                }
            });

            this.feedbackPane.get().startAnimation(anim);

        } else {
            this.feedbackPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.FEEDBACK_INITIAL.name(),true);
        }
    }

    /**
     * Variant of the feedback hide for the remaining feedback tag.
     */
    private void hideFeedbackVerizonFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (doAnimation) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    feedbackPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name(),true);
                }
            });

            this.feedbackPane.get().startAnimation(anim);

        } else {
            this.feedbackPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name(),true);
        }
    }

    /**
     * Hides and removes GROUP_MESSAGE_MEMBERS. The flag is cleared last, as in the contact card
     * hide.
     */
    private void hideGroupMessageContactCardFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (doAnimation) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    groupMessageMembersPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name(),true);
                    isAnimating = false;
                }
            });

            this.groupMessageMembersPane.get().startAnimation(anim);
        } else {
            this.groupMessageMembersPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name(),true);
        }
    }

    /**
     * The call status bar refreshes its active line before the keypad leaves, even when the keypad
     * is not visible and nothing else happens.
     */
    private void hideKeypadFragment(boolean animated) {
        refreshCallStatusBarActiveLine();
        boolean doAnimation = animated && !this.isAnimating;
        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.KEYPAD.name())) {
            if (doAnimation) {

                // Slides the pane down by its own measured height, so the pane ends just below its
                // own bounds, over 350 ms. This uses a ViewPropertyAnimator without touching
                // isAnimating, so key handling is not held off during the slide.
                this.keypadPane.get().animate()
                        .translationY(this.keypadPane.get().getHeight()).setDuration(350)
                        .setInterpolator(new DecelerateInterpolator()).withEndAction(() -> {
                            keypadPane.get().setVisibility(View.GONE);
                            // Resetting the translation after the pane is GONE returns it to its
                            // layout position. showKeypadFragment can then set its own starting
                            // offset from a known state.
                            keypadPane.get().setTranslationY(0);
                            homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.KEYPAD.name(),true);
                        }).start();
            } else {
                this.keypadPane.get().setVisibility(View.GONE);
                this.keypadPane.get().setTranslationY(0);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.KEYPAD.name(),true);
            }
        }
    }

    /**
     * Uses fileAttachmentPane, the container shared with RECORD_AUDIO. The 350 ms decelerating
     * fade matches the record-audio and picker hides.
     */
    private void hideLocationShareFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.LOCATION_SHARE.name())) {

            if (doAnimation) {
                Animation anim = AnimationHelper.fadeOut();
                anim.setDuration(350);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        fileAttachmentPane.get().setVisibility(View.GONE);
                        homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.LOCATION_SHARE.name(),true);
                    }
                });

                this.fileAttachmentPane.get().startAnimation(anim);

            } else {
                this.fileAttachmentPane.get().setVisibility(View.GONE);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.LOCATION_SHARE.name(),true);
            }
        }
    }

    /**
     * Dismisses the keyboard before checking visibility, so a keyboard opened by the editor closes
     * even on a no-op call.
     */
    private void hideMeetingRoomEditFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        this.nativeKeyboardController.hideKeyboardIfVisible(this.activity.get());
        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name())) {

            if (doAnimation) {
                Animation anim = AnimationHelper.fadeOut();
                anim.setDuration(350);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        meetingRoomEditPane.get().setVisibility(View.GONE);
                        homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name(),true);
                    }
                });

                this.meetingRoomEditPane.get().startAnimation(anim);

            } else {
                this.meetingRoomEditPane.get().setVisibility(View.GONE);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name(),true);
            }
        }
    }

    /**
     * Slides the pane down by its height over 350 ms, then hides it, resets translationY to 0,
     * clears isAnimating and removes the fragment. The immediate branch only hides and removes.
     */
    private void hideMessagingFragment(boolean animated) {

        boolean doAnimation = animated && !this.isAnimating;

        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.MESSAGING.name())) {

            if (doAnimation) {
                this.messagingPane.get().animate().translationY(this.messagingPane.get().getHeight()).setDuration(350)
                        .setInterpolator(new DecelerateInterpolator()).withEndAction(() -> {
                            messagingPane.get().setVisibility(View.GONE);
                            messagingPane.get().setTranslationY(0);
                            isAnimating = false;
                            homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.MESSAGING.name(),true);
                        }).start();

            } else {
                this.messagingPane.get().setVisibility(View.GONE);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.MESSAGING.name(),true);
            }
        }
    }

    /**
     * In multi-pane mode the backdrop fades out whenever this is called, even when animated is
     * false or another animation holds the flag. That fade has no start hook, so it never sets
     * isAnimating.
     */
    private void hidePreAddToContactFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (this.isMultiPaneMode) {
            Animation anim = AnimationHelper.fadeOut();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationEnd(Animation animation) {

                    backgroundView.get().setVisibility(View.GONE);
                }
            });

            this.backgroundView.get().startAnimation(anim);
        }
        // Pane and fragment are handled only if PRE_ADD_TO_CONTACT is visible, independently of
        // the backdrop fade above.
        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name())) {

            if (doAnimation) {
                Animation anim = AnimationHelper.fadeOut();
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        preAddToContactPane.get().setVisibility(View.GONE);
                        homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(),true);
                    }
                });

                this.preAddToContactPane.get().startAnimation(anim);

            } else {
                this.preAddToContactPane.get().setVisibility(View.GONE);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(),true);
            }
        }
    }

    /**
     * The multi-pane backdrop follows doAnimation. It fades out when the pane animates and
     * otherwise goes GONE at once, so it never outlasts the pane. The pane itself slides out to
     * the left.
     */
    private void hideProfileSettingsFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (this.isMultiPaneMode) {
            if (doAnimation) {
                Animation anim = AnimationHelper.fadeOut();
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        backgroundView.get().setVisibility(View.GONE);
                    }
                });
                this.backgroundView.get().startAnimation(anim);
            } else {
                this.backgroundView.get().setVisibility(View.GONE);
            }
        }
        if (doAnimation) {
            Animation anim = AnimationHelper.slideOutToLeft();
            anim.setAnimationListener(new AnimationListenerAdapter() {

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden and removed first, then the flag is cleared, as in the other
                    // slide-based profile hide.
                    profileSettingsPane.get().setVisibility(View.GONE);
                    homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(),true);
                    isAnimating = false;
                }
            });
            this.profileSettingsPane.get().startAnimation(anim);
        } else {
            this.profileSettingsPane.get().setVisibility(View.GONE);
            this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(),true);
        }
    }

    /**
     * Same container as the location share hide. Only the tag removed differs.
     */
    private void hideRecordAudioFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.RECORD_AUDIO.name())) {

            if (doAnimation) {
                Animation anim = AnimationHelper.fadeOut();
                anim.setDuration(350);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        fileAttachmentPane.get().setVisibility(View.GONE);
                        homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.RECORD_AUDIO.name(),true);
                    }
                });

                this.fileAttachmentPane.get().startAnimation(anim);

            } else {
                this.fileAttachmentPane.get().setVisibility(View.GONE);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.RECORD_AUDIO.name(),true);
            }
        }
    }

    /**
     * Fade-out then removal for the viewer, skipped entirely unless VIEWER is visible.
     */
    private void hideViewerFragment(boolean animated) {
        boolean doAnimation = animated && !this.isAnimating;
        if (this.homeFragmentsController.isFragmentVisible(MAIN_FRAGMENT_TAG.VIEWER.name())) {

            if (doAnimation) {
                Animation anim = AnimationHelper.fadeOut();
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimating = false;
                        viewerPane.get().setVisibility(View.GONE);
                        homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.VIEWER.name(),true);
                    }
                });

                this.viewerPane.get().startAnimation(anim);

            } else {
                this.viewerPane.get().setVisibility(View.GONE);
                this.homeFragmentsController.removeFragmentByTag(MAIN_FRAGMENT_TAG.VIEWER.name(),true);
            }
        }
    }

    /**
     * Order for every show: raise the pane above its siblings, make it VISIBLE, then add the
     * fragment to that container, and only then start any enter animation. The third argument is
     * false here, unlike most other shows.
     */
    private void showCallDisconnectedFragment(Bundle arguments, boolean animated) {
        this.callDisconnectedPane.get().bringToFront();
        this.callDisconnectedPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name(),
                arguments, false);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            this.callDisconnectedPane.get().startAnimation(anim);
        }
    }

    /**
     * Raises and fades in the call-through wizard pane, adding CT_WIZARD with true as the third
     * argument.
     */
    private void showCallThroughWizardFragment(Bundle arguments, boolean animated) {
        this.callThroughWizardPane.get().bringToFront();
        this.callThroughWizardPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.CT_WIZARD.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            this.callThroughWizardPane.get().startAnimation(anim);
        }
    }

    /**
     * Reuses callDisconnectedPane as its container, matching hideCallTransferTutorialFragment.
     */
    private void showCallTransferTutorialFragment(Bundle arguments, boolean animated) {
        this.callDisconnectedPane.get().bringToFront();
        this.callDisconnectedPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            this.callDisconnectedPane.get().startAnimation(anim);
        }
    }

    /**
     * Shows the capture-confirmation pane and fades it in with the helper's default timing when
     * requested.
     */
    private void showCaptureCameraAttachFragment(Bundle arguments, boolean animated) {
        this.confirmCaptureAttachmentPane.get().bringToFront();
        this.confirmCaptureAttachmentPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            this.confirmCaptureAttachmentPane.get().startAnimation(anim);
        }
    }

    /**
     * In multi-pane mode the card appears without animation even when animated is true. In
     * single-pane mode it fades in over 350 ms.
     */
    private void showContactCardFragment(Bundle arguments, boolean animated) {
        this.contactCardPane.get().bringToFront();
        this.contactCardPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.CONTACT_CARD.name(),
                arguments, true);

        if (animated && !this.isMultiPaneMode) {
            Animation anim = AnimationHelper.fadeIn();
            anim.setDuration(350);
            this.contactCardPane.get().startAnimation(anim);
        }
    }

    /**
     * Raises the contact edit pane, adds CONTACT_EDIT and fades it in with the default fade.
     */
    private void showContactEditFragment(Bundle arguments, boolean animated) {
        this.contactEditPane.get().bringToFront();
        this.contactEditPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            this.contactEditPane.get().startAnimation(anim);
        }
    }

    /**
     * Fades in faster than the picker fades out: 200 ms here against 350 ms in
     * hideContactPickerFragment, both decelerating.
     */
    private void showContactPickerFragment(Bundle arguments, boolean animated) {
        this.contactPickerPane.get().bringToFront();
        this.contactPickerPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(),
                arguments, true);
        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            this.contactPickerPane.get().startAnimation(anim);
        }

    }

    /**
     * The pane is made visible and the fragment added before any z-order change.
     */
    private void showEditProfileFragment(Bundle arguments, boolean animated) {
        this.profileEditPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.PROFILE_SETUP.name(),
                arguments, true);

        // In multi-pane mode the pane is raised only once the slide ends, so it slides in beneath
        // whatever is in front, which is the settings pane when opened from there. Without
        // animation it is raised at once.
        if (this.isMultiPaneMode) {
            if (animated) {
                Animation anim = AnimationHelper.slideInFromLeft();
                anim.setAnimationListener(new AnimationListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Keeps any behaviour in AnimationListenerAdapter's own onAnimationEnd
                        // before raising the pane.
                        super.onAnimationEnd(animation);
                        profileEditPane.get().bringToFront();
                    }
                });
                this.profileEditPane.get().startAnimation(anim);
            } else {
                this.profileEditPane.get().bringToFront();
            }
        } else {
            this.profileEditPane.get().bringToFront();
            if (animated) {
                Animation anim = AnimationHelper.fadeIn();
                this.profileEditPane.get().startAnimation(anim);
            }
        }
    }

    /**
     * The four feedback shows ignore animated and appear at once. Each loads its own tag into the
     * shared feedbackPane.
     */
    private void showFeedbackAppFragment(Bundle arguments, boolean animated) {
        this.feedbackPane.get().bringToFront();
        this.feedbackPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.FEEDBACK_APP.name(),
                arguments, true);
    }

    /**
     * Unlike the other feedback shows, this one passes false as the third argument when adding
     * FEEDBACK_CALL.
     */
    private void showFeedbackCallFragment(Bundle arguments, boolean animated) {
        this.feedbackPane.get().bringToFront();
        this.feedbackPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name(),
                arguments, false);
    }

    /**
     * Loads FEEDBACK_INITIAL into the shared feedback pane without animation.
     */
    private void showFeedbackInitialFragment(Bundle arguments, boolean animated) {
        this.feedbackPane.get().bringToFront();
        this.feedbackPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.FEEDBACK_INITIAL.name(),
                arguments, true);
    }

    /**
     * Loads the remaining feedback tag into the shared feedback pane without animation.
     */
    private void showFeedbackVerizonFragment(Bundle arguments, boolean animated) {
        this.feedbackPane.get().bringToFront();
        this.feedbackPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name(),
                arguments, true);
    }

    /**
     * Raises the members pane, adds GROUP_MESSAGE_MEMBERS and fades it in when requested.
     */
    private void showGroupMessageMembersFragment(Bundle arguments, boolean animated) {
        this.groupMessageMembersPane.get().bringToFront();
        this.groupMessageMembersPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            this.groupMessageMembersPane.get().startAnimation(anim);
        }
    }

    /**
     * In single-pane mode the keypad starts one display height below its layout position and
     * slides to 0. On a display 1920 px tall it starts at translationY 1920, which is off-screen,
     * and animates to 0 over 350 ms.
     */
    private void showKeypadFragment(Bundle arguments, boolean animated) {
        if (!this.isMultiPaneMode) {

            Point size = new Point();
            // Uses the full display height rather than the pane's height, because the pane may not
            // be measured yet when first shown.
            activity.get().getWindowManager().getDefaultDisplay().getSize(size);

            this.keypadPane.get().bringToFront();
            this.keypadPane.get().setTranslationY(size.y);
            // Made visible only after it has been moved off-screen, so it never flashes at its
            // final position before sliding.
            this.keypadPane.get().setVisibility(View.VISIBLE);
            homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.KEYPAD.name(),
                    arguments, true);

            if (animated) {
                this.keypadPane.get().animate().translationY(0).setDuration(350)
                        .setInterpolator(new DecelerateInterpolator()).start();
            } else {
                // Without animation it jumps straight to its layout position, still having been
                // offset briefly above.
                this.keypadPane.get().setTranslationY(0);
            }
        } else {
            // In multi-pane mode there is no slide. The fragment is added with false as the third
            // argument before the pane becomes visible.
            this.keypadPane.get().bringToFront();
            homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.KEYPAD.name(),
                    arguments, false);
            this.keypadPane.get().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts LOCATION_SHARE into the shared attachment pane and fades it in over 200 ms with
     * deceleration.
     */
    private void showLocationShareFragment(Bundle arguments, boolean animated) {
        this.fileAttachmentPane.get().bringToFront();
        this.fileAttachmentPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.LOCATION_SHARE.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            this.fileAttachmentPane.get().startAnimation(anim);
        }
    }

    /**
     * Fades the meeting room editor in over 200 ms, shorter than its 350 ms fade-out.
     */
    private void showMeetingRoomEditFragment(Bundle arguments, boolean animated) {
        this.meetingRoomEditPane.get().bringToFront();
        this.meetingRoomEditPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            this.meetingRoomEditPane.get().startAnimation(anim);
        }
    }

    /**
     * The lint annotation only silences the API-level check for this method. It does not change
     * behaviour at run time.
     */
    @SuppressLint("NewApi")
    private void showMessagingFragments(Bundle arguments, boolean animated) {
        if (!this.isMultiPaneMode) {
            this.messagingPane.get().bringToFront();

            Point size = new Point();
            // Same off-screen start as the keypad. The pane is offset by the full display height,
            // then made visible.
            activity.get().getWindowManager().getDefaultDisplay().getSize(size);
            this.messagingPane.get().setTranslationY(size.y);
            this.messagingPane.get().setVisibility(View.VISIBLE);

            homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.MESSAGING.name(),
                    arguments, true);

            if (animated) {
                // Alpha is forced to 1 before the slide, so the pane arrives fully opaque even if
                // an earlier fade left it partly transparent.
                this.messagingPane.get().setAlpha(1f);
                this.messagingPane.get().animate().translationY(0).setDuration(350)
                        .setInterpolator(new DecelerateInterpolator()).start();
            } else {
                this.messagingPane.get().setTranslationY(0);
            }
        } else {
            // Multi-pane mode shows the messaging pane in place with no slide, still adding the
            // fragment after it is visible.
            this.messagingPane.get().bringToFront();
            this.messagingPane.get().setVisibility(View.VISIBLE);

            homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.MESSAGING.name(),
                    arguments, true);
        }
    }

    /**
     * The multi-pane backdrop appears with no fade of its own. hidePreAddToContactFragment later
     * fades it out.
     */
    private void showPreAddToContactFragment(Bundle arguments, boolean animated) {
        if (this.isMultiPaneMode) {
            this.backgroundView.get().setVisibility(View.VISIBLE);
        }
        this.preAddToContactPane.get().bringToFront();
        this.preAddToContactPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            this.preAddToContactPane.get().startAnimation(anim);
        }
    }

    /**
     * Makes the multi-pane backdrop visible before the pane is raised.
     */
    private void showProfileSettingsFragment(Bundle arguments, boolean animated) {
        if (this.isMultiPaneMode) {
            this.backgroundView.get().setVisibility(View.VISIBLE);
        }
        this.profileSettingsPane.get().bringToFront();
        this.profileSettingsPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name(),
                arguments, true);

        if (animated) {
            // The backdrop fades in together with the slide, and only in multi-pane mode. Without
            // animation both appear at once.
            if (this.isMultiPaneMode) {
                Animation backAnim = AnimationHelper.fadeIn();
                this.backgroundView.get().startAnimation(backAnim);
            }
            // Slides in from the left, the reverse of the slideOutToLeft used when hiding.
            Animation anim = AnimationHelper.slideInFromLeft();
            this.profileSettingsPane.get().startAnimation(anim);
        }
    }

    private void showRecordAudioFragment(Bundle arguments, boolean animated) {
        this.fileAttachmentPane.get().bringToFront();
        this.fileAttachmentPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.RECORD_AUDIO.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            this.fileAttachmentPane.get().startAnimation(anim);
        }
    }

    private void showViewerFragment(Bundle arguments, boolean animated) {
        this.viewerPane.get().bringToFront();
        this.viewerPane.get().setVisibility(View.VISIBLE);
        homeFragmentsController.addFragmentToViewFromTag(MAIN_FRAGMENT_TAG.VIEWER.name(),
                arguments, true);

        if (animated) {
            Animation anim = AnimationHelper.fadeIn();
            this.viewerPane.get().startAnimation(anim);
        }
    }

    /**
     * Dismisses the keyboard, then picks the hide method by exact tag match. A tag with no branch
     * only closes the keyboard. Whether each branch checks visibility is left to the called
     * method.
     */
    @Override
    protected void forceHideFragmentView(String fragmentTag, boolean animated) {
        this.nativeKeyboardController.hideKeyboardIfVisible(this.activity.get());
        if (MAIN_FRAGMENT_TAG.KEYPAD.name().equals(fragmentTag)) {
            hideKeypadFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name().equals(fragmentTag)) {
            hideProfileSettingsFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.PROFILE_SETUP.name().equals(fragmentTag)) {
            // This branch ignores animated, because hideEditProfileFragment always animates.
            hideEditProfileFragment();
        } else if (MAIN_FRAGMENT_TAG.CONTACT_CARD.name().equals(fragmentTag)) {
            hideContactCardFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name().equals(fragmentTag)) {
            hideGroupMessageContactCardFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.CONTACT_EDIT.name().equals(fragmentTag)) {
            hideContactEditFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.MESSAGING.name().equals(fragmentTag)) {
            hideMessagingFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name().equals(fragmentTag)) {
            hideCaptureAttachmentFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.VIEWER.name().equals(fragmentTag)) {
            hideViewerFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name().equals(fragmentTag)) {
            hidePreAddToContactFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.LOCATION_SHARE.name().equals(fragmentTag)) {
            hideLocationShareFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.RECORD_AUDIO.name().equals(fragmentTag)) {
            hideRecordAudioFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.CONTACT_PICKER.name().equals(fragmentTag)) {
            hideContactPickerFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name().equals(fragmentTag)) {
            hideMeetingRoomEditFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.FEEDBACK_APP.name().equals(fragmentTag)) {
            hideFeedbackAppFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.FEEDBACK_INITIAL.name().equals(fragmentTag)) {
            hideFeedbackInitialFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name().equals(fragmentTag)) {
            hideFeedbackCallFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name().equals(fragmentTag)) {
            hideFeedbackVerizonFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name().equals(fragmentTag)) {
            hideCallDisconnectedFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name().equals(fragmentTag)) {
            hideCallTransferTutorialFragment(animated);
        } else if (MAIN_FRAGMENT_TAG.CT_WIZARD.name().equals(fragmentTag)) {
            hideCallThroughWizardFragment(animated);
        }
    }

    /**
     * Returns null once the activity has been collected, because only a weak reference is kept.
     */
    @Override
    public AppCompatActivity getActivity() {
        return this.activity.get();
    }

    public HomeFragmentsController getFragmentController() {
        return this.homeFragmentsController;
    }

    /**
     * Returns false, leaving the back press to the caller, when the back stack is empty or a
     * tracked animation is running. Otherwise it always returns true, even when the inner block
     * throws. Only a Throwable escaping the outer block gives false.
     */
    @Override
    public boolean handleBackKey() {
        try {
            FragmentManager.BackStackEntry backStackEntry;
            int backstackEntryCount = this.homeFragmentsController.getBackStackEntryCount();
            Log.add(TAG, ": handleBackKey: backstackEntryCount=", backstackEntryCount);
            if (backstackEntryCount > 0 && !this.isAnimating) {
                try {
                    // Reads the top entry. With a count of 3 this is index 2, the last fragment
                    // pushed.
                    backStackEntry = this.homeFragmentsController.getBackStackEntryAt(backstackEntryCount - 1);
                    if (backStackEntry != null) {
                        String fragName = backStackEntry.getName();
                        // The entry's name is used as the fragment tag. A null lookup makes the
                        // next call throw, which the inner catch logs while the key is still
                        // reported as handled.
                        OblafenFragment oblafenFragment = (OblafenFragment)this.homeFragmentsController.getFragmentFromTag(fragName);

                        boolean handleBackKey = oblafenFragment.handleBackKey();

                        // When the fragment does not consume the key itself, its pane is hidden
                        // with animation through the tag-based dispatch.
                        if (!handleBackKey) {
                            hideFragmentViewIfVisible(fragName, true);
                        }

                        // Runs whether or not the fragment consumed the key, so open swipe rows in
                        // both history lists collapse after every handled back press.
                        closeAllSwipeLayouts();
                        Log.add(TAG, ": handleBackKey: fragName=", fragName);
                    }
                } catch (Exception exception) {
                    Log.add(TAG, ": handleBackKey: Error");
                    Log.printStackTrace(exception);
                }
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
            return false;
        }
    }

    /**
     * Passes the key to the top fragment. When the back stack is non-empty and nothing is
     * animating, it returns true even if the fragment declines, so such keys are not passed on.
     * Unlike handleBackKey, nothing is hidden here.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        try {
            FragmentManager.BackStackEntry backStackEntry;
            int backstackEntryCount = this.homeFragmentsController.getBackStackEntryCount();
            Log.add(TAG, ": handleKeyDown: backstackEntryCount=", backstackEntryCount);
            if (backstackEntryCount > 0 && !this.isAnimating) {
                try {
                    backStackEntry = this.homeFragmentsController.getBackStackEntryAt(backstackEntryCount - 1);
                    if (backStackEntry != null) {
                        String fragName = backStackEntry.getName();
                        OblafenFragment oblafenFragment = (OblafenFragment)this.homeFragmentsController.getFragmentFromTag(fragName);

                        boolean handleKeyDown = oblafenFragment.handleKeyDown(keyCode, event);

                        if (handleKeyDown) {
                            return true;
                        }
                        Log.add(TAG, ": handleKeyDown: fragName=", fragName);
                    }
                } catch (Exception exception) {
                    Log.add(TAG, ": handleKeyDown: Error");
                    Log.printStackTrace(exception);
                }
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
            return false;
        }
    }

    /**
     * Mirror of handleKeyDown for key releases, with the same return rules.
     */
    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        try {
            FragmentManager.BackStackEntry backStackEntry;
            int backstackEntryCount = this.homeFragmentsController.getBackStackEntryCount();
            Log.add(TAG, ": handleKeyUp: backstackEntryCount=", backstackEntryCount);
            if (backstackEntryCount > 0 && !this.isAnimating) {
                try {
                    backStackEntry = this.homeFragmentsController.getBackStackEntryAt(backstackEntryCount - 1);
                    if (backStackEntry != null) {
                        String fragName = backStackEntry.getName();
                        OblafenFragment oblafenFragment = (OblafenFragment)this.homeFragmentsController.getFragmentFromTag(fragName);

                        boolean handleKeyUp = oblafenFragment.handleKeyUp(keyCode, event);

                        if (handleKeyUp) {
                            return true;
                        }
                        Log.add(TAG, ": handleKeyUp: fragName=", fragName);
                    }
                } catch (Exception exception) {
                    Log.add(TAG, ": handleKeyUp: Error");
                    Log.printStackTrace(exception);
                }
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            Log.printStackTrace(throwable);
            return false;
        }
    }

    /**
     * The check is only that a fragment is registered under the tag, not that its pane is on
     * screen. Some hide methods add their own visibility check after this.
     */
    @Override
    public void hideFragmentViewIfVisible(String tag, boolean animated) {
        if (this.homeFragmentsController.getFragmentFromTag(tag) != null) {
            forceHideFragmentView(tag, animated);
        }
    }

    /**
     * Must run before any show or hide, and again for each new activity, because every pane
     * reference is rebuilt here from that activity's views. The multi-pane flag is stored first
     * because it decides whether backgroundView is looked up.
     */
    public void initViews(HomeActivity activity, boolean isMultiPaneMode) {
        this.isMultiPaneMode = isMultiPaneMode;

        this.activity = new WeakReference<>(activity);
        this.callStatusBarView = new WeakReference<>(activity.findViewById(R.id.call_status_bar));
        this.extraBannerView = new WeakReference<>(activity.findViewById(R.id.extra_banner_view));

        this.profileEditPane = new WeakReference<>(activity.findViewById(R.id.profile_edit_screen_pane));
        this.feedbackPane = new WeakReference<>(activity.findViewById(R.id.full_screen_feedback_pane));
        this.profileSettingsPane = new WeakReference<>(activity.findViewById(R.id.profile_settings_pane));
        this.groupMessageMembersPane = new WeakReference<>(activity.findViewById(R.id.group_message_members_pane));
        this.contactCardPane = new WeakReference<>(activity.findViewById(R.id.contact_card_pane));
        this.contactEditPane = new WeakReference<>(activity.findViewById(R.id.contact_edit_pane));
        this.messagingPane = new WeakReference<>(activity.findViewById(R.id.messaging_pane));
        this.keypadPane = new WeakReference<>(activity.findViewById(R.id.keypad_pane));
        this.fileAttachmentPane = new WeakReference<>(activity.findViewById(R.id.message_file_attachment_pane));
        this.contactPickerPane = new WeakReference<>(activity.findViewById(R.id.contact_picker_pane));
        this.meetingRoomEditPane = new WeakReference<>(activity.findViewById(R.id.meeting_room_edit_pane));
        this.confirmCaptureAttachmentPane =
                new WeakReference<>(activity.findViewById(R.id.message_capture_attachment_pane));
        this.viewerPane = new WeakReference<>(activity.findViewById(R.id.viewer_pane));
        this.preAddToContactPane = new WeakReference<>(activity.findViewById(R.id.pre_add_to_contact_pane));
        this.callDisconnectedPane = new WeakReference<>(activity.findViewById(R.id.call_disconnected_pane));
        this.callThroughWizardPane = new WeakReference<>(activity.findViewById(R.id.call_through_wizard_pane));

        if (this.isMultiPaneMode) {
            // In single-pane mode backgroundView keeps its previous value, and the isMultiPaneMode
            // checks keep it from being used.
            this.backgroundView = new WeakReference<>(activity.findViewById(R.id.background_view));
        }

        // The same container ids looked up above are registered with the fragments controller. It
        // also receives four ids for the main list panes, which this class never uses directly.
        this.homeFragmentsController.initFragmentController(activity, R.id.call_history_pane,
                R.id.message_history_pane, R.id.contact_main_pane, R.id.vvm_main_pane, R.id.full_screen_feedback_pane, R.id
                        .profile_settings_pane, R.id.profile_edit_screen_pane, R.id.contact_card_pane,
                R.id.group_message_members_pane, R.id.contact_edit_pane, R.id.message_file_attachment_pane, R.id
                        .message_capture_attachment_pane, R.id.viewer_pane, R.id.pre_add_to_contact_pane, R.id
                        .call_disconnected_pane, R.id.keypad_pane, R.id.messaging_pane, R.id.contact_picker_pane, R.id
                        .meeting_room_edit_pane, R.id.call_through_wizard_pane);
        // Clears a flag that a fade on a previous activity may have left set. Otherwise key
        // handling and animated hides would stay blocked.
        this.isAnimating = false;
    }

    /**
     * Safe to call before initViews or after the status bar view is gone. Both checks turn those
     * cases into no-ops after logging.
     */
    public void refreshCallStatusBarActiveLine() {
        Log.add(TAG, ": refreshCallStatusBarActiveLine");
        if (this.callStatusBarView != null && this.callStatusBarView.get() != null) {
            this.callStatusBarView.get().refreshActiveLine();
        }
    }

    /**
     * Replaces only the activity reference. Pane references still point at views from whatever
     * activity initViews last saw.
     */
    @Override
    public void setActivity(AppCompatActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Does not touch views itself. It wraps the request, together with this view controller and
     * the fragments controller, in a ShowFragmentTask and passes it to runTask.
     */
    @Override
    public void showFragmentView(String fragmentTag, Bundle arguments, boolean animated) {
        ShowFragmentTask showFragmentTask =
                new ShowFragmentTask(this, this.homeFragmentsController, fragmentTag, arguments, animated);
        this.homeFragmentsController.runTask(showFragmentTask);
    }

    @Override
    public void showFragmentViewThreadExecutor(String fragmentTag, Bundle arguments, boolean animated) {
        // Performs the view changes for a show request, with the tag logged first for tracing.
        Log.add(TAG, ": showFragmentViewThreadExecutor: fragmentTag=" + fragmentTag);
        // Every tag except MESSAGING dismisses the keyboard before its pane appears, so the
        // keyboard state is left alone when messaging opens.
        if (!MAIN_FRAGMENT_TAG.MESSAGING.name().equals(fragmentTag)) {
            this.nativeKeyboardController.hideKeyboardIfVisible(this.activity.get());
        }
        // Exact tag match picks the show method. An unrecognised tag changes nothing beyond the
        // keyboard dismissal above.
        if (MAIN_FRAGMENT_TAG.MESSAGING.name().equals(fragmentTag)) {
            showMessagingFragments(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.KEYPAD.name().equals(fragmentTag)) {
            showKeypadFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.PROFILE_SETTINGS.name().equals(fragmentTag)) {
            showProfileSettingsFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.PROFILE_SETUP.name().equals(fragmentTag)) {
            showEditProfileFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.CONTACT_CARD.name().equals(fragmentTag)) {
            showContactCardFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS.name().equals(fragmentTag)) {
            showGroupMessageMembersFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.CONTACT_EDIT.name().equals(fragmentTag)) {
            showContactEditFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.CONFIRM_CAPTURE_ATTACHMENT.name().equals(fragmentTag)) {
            showCaptureCameraAttachFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.VIEWER.name().equals(fragmentTag)) {
            showViewerFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name().equals(fragmentTag)) {
            showPreAddToContactFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.LOCATION_SHARE.name().equals(fragmentTag)) {
            showLocationShareFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.RECORD_AUDIO.name().equals(fragmentTag)) {
            showRecordAudioFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.CONTACT_PICKER.name().equals(fragmentTag)) {
            showContactPickerFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.MEETING_ROOM_EDIT.name().equals(fragmentTag)) {
            showMeetingRoomEditFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.FEEDBACK_APP.name().equals(fragmentTag)) {
            showFeedbackAppFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.FEEDBACK_INITIAL.name().equals(fragmentTag)) {
            showFeedbackInitialFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.FEEDBACK_CALL.name().equals(fragmentTag)) {
            showFeedbackCallFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name().equals(fragmentTag)) {
            showFeedbackVerizonFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.CALL_DISCONNECTED.name().equals(fragmentTag)) {
            showCallDisconnectedFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.CALL_TRANSFER_TUTORIAL.name().equals(fragmentTag)) {
            showCallTransferTutorialFragment(arguments, animated);
        } else if (MAIN_FRAGMENT_TAG.CT_WIZARD.name().equals(fragmentTag)) {
            showCallThroughWizardFragment(arguments, animated);
        }
    }
}
