/*
 * A collapsible call banner built on ConstraintLayout that shows one call line with its name,
 * number, state text, a running timer and up to two action buttons, and can open a list of the
 * other lines below it. setLines picks a single active line from the line map and an optional
 * parked-call line, gathers the remaining lines into extraLines and hands them to the
 * CallStatusBarExtraView. updateActiveLine fills the views for the active line and then calls show
 * or hide, which animate the bar height from or to 1 px and report each step through
 * OnVisibilityChangeListener. Expand and collapse each run three animation segments guarded by a
 * three-permit semaphore, so a new toggle is ignored until all three segments have ended. Button
 * actions briefly cover the bar with an overlay, and the window status bar colour follows the
 * active line's state.
 */
package com.meldevo.beam.viewhelper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.CallStatusBarExtraAdapter.StatusBarLine;
import com.meldevo.beam.controllers.VerizonCallStatusController.CALL_STATUS_STATE;
import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.task.banner.BitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.fragment.KeypadFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.StringUtils;
import com.meldevo.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.telephony.ConferenceParticipant;

/**
 * The view registers itself as the click listener for its own child views and as the chronometer's
 * tick listener, so all taps and timer updates are handled by onClick and onChronometerTick below.
 */
public class CallStatusBarView extends ConstraintLayout implements View.OnClickListener, ChronometerView.OnChronometerTickListener {

    private static final String TAG = "CallStatusBarView";

    /**
     * Delay after the overlay fade-in starts before the fade-out starts. With the 350 ms fades,
     * the overlay is fully opaque from about 350 ms to 1500 ms and is GONE at about 1850 ms.
     */
    private static final long ACTION_DISABLED_DELAY_MS = 1500;
    /**
     * Number of animation segments in expand and collapse: the icon rotation, the action section
     * height and the extras list. Each segment returns one permit to expandAnimationLock, so this
     * value must match the permit count given to the semaphore in the constructor.
     */
    public static final int EXPAND_COLLAPSE_ANIMATION_SEGMENT_COUNT = 3;
    /**
     * Duration of the expand icon rotation. The action section and the extras list each use half
     * of it (175 ms) and run one after the other, so together they take about as long as the
     * rotation.
     */
    public static final long EXPAND_COLLAPSE_ANIMATON_DURATION = 350;

    public static final int ON_HOLD_LINE = 100;
    public static final int REMOTE_LINE = 200;
    public static final int PARKED_LINE = 300;
    public static final int UNKNOWN_STATE_LINE = 400;

    // Internal data
    private Context context;
    /**
     * Set at the start of expand and collapse, before their animations finish. hide reads it to
     * decide whether the list must be collapsed first.
     */
    private boolean isExpanded = false;
    /**
     * True once show has started its animation and false once hideInternal has started. This lets
     * show tell whether a running heightAnimator belongs to a hide, which it must then replace.
     */
    private boolean isShowing = false;
    /**
     * Receives visibility changes and every intermediate bar height, so the parent can make room
     * for the bar while it animates.
     */
    private OnVisibilityChangeListener onVisibilityChangeListener;
    /**
     * The line shown in the bar, chosen by setLines. When it is null, updateActiveLine hides the
     * bar and refreshCallStatusBarVisibility calls hide.
     */
    StatusBarLine activeLine;
    /**
     * Lines listed in the expandable section. The list is rebuilt on every setLines call and never
     * contains an entry with the same URI and state as activeLine.
     */
    private List<StatusBarLine> extraLines;
    /**
     * A single animator shared by show and hideInternal. Each of them cancels a running instance
     * before creating a new one, so only one height animation drives callStatusBar at a time.
     */
    private ValueAnimator heightAnimator;
    /**
     * When all three permits are available, no expand or collapse is running. The expand and
     * collapse methods drain the permits, and their segments give them back one by one.
     */
    Semaphore expandAnimationLock;

    // Data views
    private View callStatusBar;
    /**
     * A dim layer behind the expanded list. Its alpha and visibility follow the extras view's
     * animation, and tapping it collapses the list.
     */
    private View blur;
    /**
     * Covers the bar after an action is tapped. It has this view as click listener, but its id
     * matches no branch in onClick, so taps on it trigger nothing.
     */
    private View disabledOverlay;
    private CallStatusBarExtraView callExtras;
    private TextView callStatusBarNameTextView;
    private TextView callStatusBarPhoneTypeTextView;
    private TextView callStatusBarPhoneNumberTextView;
    private TextView callStatusBarStateTextView;
    private TextView callStatusBarRemoteStateTextView;
    private TextView callStatusBarTimerTextView;
    /**
     * Shows the total number of lines (extras plus the active line), set in setLines.
     */
    private TextView callStatusBarCallCountTextView;
    /**
     * Rotated to 180 degrees when expanded and back to 0 when collapsed.
     */
    private ImageView callStatusBarExpandIcon;
    /**
     * Holds the action buttons. Its height is animated between 1 px and the action button height
     * dimension when the list expands or collapses.
     */
    View callStatusBarActionSection;
    private View callStatusBarActionButton1;
    private ImageView callStatusBarActionIcon1;
    private TextView callStatusBarActionText1;
    private View callStatusBarActionSeparator;
    private TextView callStatusBarActionButton2;
    private View callStatusBarExpandButton;
    private ImageView callStatusBarAvatar;
    private ImageView callStatusBarConfAvatar;
    private ImageView callStatusBarParkAvatar;
    private RelativeLayout callStatusBarVoicemailAvatar;
    private ImageView callStatusBarVoicemailAvatarBadge;
    private RelativeLayout callStatusBarEmergencyAvatar;
    private ImageView callStatusBarTypeImage;
    private TextView callStatusBarInitials;
    /**
     * Its base is set to the line's creation timestamp, and each tick recomputes the timer text
     * from that base.
     */
    private ChronometerView chronometer;

    /**
     * Chains to the two-argument constructor with no attributes.
     */
    public CallStatusBarView(Context context) {
        this(context, null);
    }

    /**
     * Chains to the three-argument constructor with default style 0.
     */
    public CallStatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the context used by init and by the action lambdas, and prepares the list and the
     * lock before init inflates the layout.
     */
    public CallStatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        extraLines = new ArrayList<>();
        // Starts with all permits so that the first expand can pass its guard. If the count were
        // lower than EXPAND_COLLAPSE_ANIMATION_SEGMENT_COUNT, the guard in expand and collapse
        // would never pass.
        expandAnimationLock = new Semaphore(3);
        init();
    }

    /**
     * Reverses expand: the icon rotates back while the extras list collapses, and only after that
     * does the action section shrink to 1 px and become GONE. onComplete runs when the section has
     * shrunk.
     */
    private void collapse(Runnable onComplete) {
        Log.add(TAG,": collapse");

        // Runs only when no expand or collapse is in progress. Otherwise the call returns at once
        // and onComplete is never run, which means a hide made during an animation does nothing.
        if (expandAnimationLock.availablePermits() >= EXPAND_COLLAPSE_ANIMATION_SEGMENT_COUNT) {
            // Takes all three permits. The rotation end, the extras collapse callback and the
            // section animator end each release one.
            expandAnimationLock.drainPermits();
            isExpanded = false;

            // The rotation runs in parallel with the two height segments below.
            callStatusBarExpandIcon.animate()
                    .rotation(0f)
                    .withEndAction(() -> expandAnimationLock.release())
                    .setDuration(EXPAND_COLLAPSE_ANIMATON_DURATION)
                    .start();

            // For example, 350 / 2 = 175 ms for the list and another 175 ms for the action
            // section.
            long collapseDuration = EXPAND_COLLAPSE_ANIMATON_DURATION / 2;
            // The list must finish collapsing before the action section starts shrinking. The
            // section animator is created inside this callback for that reason.
            callExtras.collapse(collapseDuration, () -> {
                expandAnimationLock.release();
                final ValueAnimator collapseAnimator = new ValueAnimator();
                // Shrinks from the full button height down to 1 px. The final hiding is done by
                // setting the section to GONE in onAnimationEnd.
                collapseAnimator.setFloatValues(getResources().getDimension(R.dimen.ongoing_call_state_action_button_height), 1);
                collapseAnimator.setDuration(collapseDuration);
                collapseAnimator.addUpdateListener(animation -> {
                    ViewGroup.LayoutParams params = callStatusBarActionSection.getLayoutParams();
                    params.height = ((Float) animation.getAnimatedValue()).intValue();
                    callStatusBarActionSection.setLayoutParams(params);
                    // Reports the height of the whole bar, not the animated value, so the listener
                    // follows the bar as the section shrinks.
                    if (onVisibilityChangeListener != null)
                        onVisibilityChangeListener.onHeightChanged(callStatusBar.getHeight());
                });
                collapseAnimator.addListener(new AnimationHelper.AnimatorListenerStub() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Returns the last of the three permits. If the rotation has already
                        // ended, this makes the lock fully available again.
                        expandAnimationLock.release();
                        callStatusBarActionSection.setVisibility(GONE);
                        // While the section is GONE, its layout height goes back to the full
                        // button height. expand sets it to 1 px again before showing it.
                        ViewGroup.LayoutParams params = callStatusBarActionSection.getLayoutParams();
                        params.height = (int) getResources()
                                .getDimension(R.dimen.ongoing_call_state_action_button_height);
                        callStatusBarActionSection.setLayoutParams(params);

                        // hide passes hideInternal here, so the bar only starts shrinking once the
                        // list is closed.
                        if (onComplete != null)
                            onComplete.run();
                    }
                });
                collapseAnimator.start();
            });
        }
    }

    /**
     * Fades the overlay in over 350 ms, then after 1500 ms fades it out and sets it GONE. Each
     * call schedules its own fade-out, so quick repeated taps overlap their timings.
     */
    private void disableForTime() {
        disabledOverlay.animate()
                .alpha(1f)
                .setDuration(EXPAND_COLLAPSE_ANIMATON_DURATION)
                .withStartAction(() -> {
                    disabledOverlay.setAlpha(0f);
                    disabledOverlay.setVisibility(VISIBLE);
                })
                .start();

        // A Handler created with no arguments posts to the calling thread's looper, which is the
        // UI thread when this is called from click listeners.
        new Handler().postDelayed(() -> {
            disabledOverlay.animate()
                    .alpha(0f)
                    .setDuration(EXPAND_COLLAPSE_ANIMATON_DURATION)
                    .withEndAction(() -> {
                        disabledOverlay.setVisibility(GONE);
                    })
                    .start();
        }, ACTION_DISABLED_DELAY_MS);
    }

    /**
     * Shrinks the bar from its current height to 1 px, then sets this whole view GONE and tells
     * the listener about it.
     */
    private void hideInternal() {
        Log.add(TAG,": hideInternal");

        // If the view is not VISIBLE, nothing happens and the listener is not notified.
        if (getVisibility() == VISIBLE ) {
            // Cancelling a running show animation fires its onAnimationEnd, which resets the
            // layout height to WRAP_CONTENT before the new animation takes over.
            if (heightAnimator != null && (heightAnimator.isRunning() || heightAnimator.isStarted())) {
                heightAnimator.cancel();
            }
            // Clearing this flag lets a later show see that the running animator belongs to a hide
            // and replace it.
            isShowing = false;
            heightAnimator = new ValueAnimator();
            // Starts from the measured height. For example, when called halfway through a show,
            // the bar shrinks from about 36 px instead of jumping to the full height.
            heightAnimator.setIntValues(callStatusBar.getHeight(), 1);
            heightAnimator.addListener(new AnimationHelper.AnimatorListenerStub() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This also runs when show cancels this animation. The view briefly becomes
                    // GONE, and then show's onAnimationStart makes it VISIBLE again.
                    setVisibility(GONE);
                    if (onVisibilityChangeListener != null)
                        onVisibilityChangeListener.onVisibilityChanged(GONE);
                }
            });
            heightAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = callStatusBar.getLayoutParams();
                params.height = value;
                callStatusBar.setLayoutParams(params);
                if (onVisibilityChangeListener != null)
                    onVisibilityChangeListener.onHeightChanged(value);
            });
            heightAnimator.start();
        }
    }

    /**
     * Inflates the layout into this view, looks up every child view and connects the listeners.
     * Every other method uses these fields, so the constructor must call this first.
     */
    private void init() {
        View callStatusBarView = inflate(context, R.layout.aa_call_status_bar, this);

        callStatusBar =  callStatusBarView.findViewById(R.id.ongoing_call_status_area);
        blur = callStatusBarView.findViewById(R.id.call_status_bar_blur);
        disabledOverlay = callStatusBarView.findViewById(R.id.call_status_bar_disabled_overlay);
        callExtras = (CallStatusBarExtraView) callStatusBarView.findViewById(R.id.ongoing_call_call_extras);
        callStatusBarNameTextView = callStatusBarView.findViewById(R.id.ongoing_call_name_text);
        callStatusBarPhoneTypeTextView = callStatusBarView.findViewById(R.id.ongoing_call_number_type_text);
        callStatusBarPhoneNumberTextView = callStatusBarView.findViewById(R.id.ongoing_call_number_text);
        callStatusBarStateTextView = callStatusBarView.findViewById(R.id.ongoing_call_state_text);
        callStatusBarRemoteStateTextView = callStatusBarView.findViewById(R.id.ongoing_call_remote_state_text);
        callStatusBarTimerTextView = callStatusBarView.findViewById(R.id.ongoing_call_timer_text);
        callStatusBarCallCountTextView = callStatusBarView.findViewById(R.id.ongoing_call_count_text);
        callStatusBarExpandIcon = callStatusBarView.findViewById(R.id.ongoing_call_count_icon);
        callStatusBarActionSection = callStatusBarView.findViewById(R.id.ongoing_call_action_section);
        callStatusBarActionButton1 = callStatusBarView.findViewById(R.id.ongoing_call_action_button_1);
        callStatusBarActionIcon1 = callStatusBarView.findViewById(R.id.ongoing_call_action_icon_1);
        callStatusBarActionText1 = callStatusBarView.findViewById(R.id.ongoing_call_action_text_1);
        callStatusBarActionSeparator = callStatusBarView.findViewById(R.id.call_status_bar_extra_action_separator_1);
        callStatusBarActionButton2 = callStatusBarView.findViewById(R.id.ongoing_call_action_button_2);
        callStatusBarExpandButton = callStatusBarView.findViewById(R.id.ongoing_call_count_button);
        callStatusBarAvatar = callStatusBarView.findViewById(R.id.ongoing_call_avatar);
        callStatusBarConfAvatar = callStatusBarView.findViewById(R.id.ongoing_call_conf_avatar);
        callStatusBarParkAvatar = callStatusBarView.findViewById(R.id.ongoing_call_park_avatar);
        callStatusBarVoicemailAvatar = callStatusBarView.findViewById(R.id.ongoing_call_voicemail_avatar);
        callStatusBarVoicemailAvatarBadge = callStatusBarView.findViewById(R.id.ongoing_call_voicemail_avatar_badge);
        callStatusBarEmergencyAvatar = callStatusBarView.findViewById(R.id.ongoing_call_emergency_avatar);
        callStatusBarTypeImage = callStatusBarView.findViewById(R.id.ongoing_call_type_image);
        callStatusBarInitials = callStatusBarView.findViewById(R.id.ongoing_call_initials);
        chronometer =  callStatusBarView.findViewById(R.id.chronometer);

        // The chronometer starts at once, even before any line is set, so onChronometerTick has to
        // cope with a bar that is hidden or has no base.
        chronometer.setOnChronometerTickListener(this);
        chronometer.start();
        // All of these route into onClick, which dispatches on the view id.
        disabledOverlay.setOnClickListener(this);
        blur.setOnClickListener(this);
        callStatusBar.setOnClickListener(this);
        callStatusBarNameTextView.setOnClickListener(this);
        callStatusBarPhoneNumberTextView.setOnClickListener(this);
        callStatusBarPhoneTypeTextView.setOnClickListener(this);
        callStatusBarStateTextView.setOnClickListener(this);
        callStatusBarRemoteStateTextView.setOnClickListener(this);
        callStatusBarTimerTextView.setOnClickListener(this);
        callStatusBarInitials.setOnClickListener(this);
        callStatusBarExpandButton.setOnClickListener(this);
        // The blur fades in step with the extras list height animation and shows or hides together
        // with it.
        callExtras.setHeightAnimationListener(new CallStatusBarExtraView.HeightAnimationListener() {
            @Override
            public void onProgress(float progress) {
                blur.setAlpha(progress);
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                blur.setVisibility(visibility);
            }
        });
        // Actions tapped in the extras list trigger the same temporary overlay as the bar's own
        // buttons.
        callExtras.setActionClickCallback(() -> disableForTime());
    }

    /**
     * Button 1 needs both an icon and a text id, while button 2 needs only a text id. The
     * separator appears only when both buttons are visible. For example, HOLD shows both buttons
     * with the separator, while HANDOVER passes an icon but text id 0, so button 1 stays hidden.
     */
    private void setActionButtons(Drawable icon, @StringRes int textResId1, @StringRes int textResId2, Runnable buttonAction1, Runnable buttonAction2) {
        if (icon != null && textResId1 != 0) {
            callStatusBarActionButton1.setVisibility(VISIBLE);
            callStatusBarActionIcon1.setImageDrawable(icon);
            callStatusBarActionText1.setText(textResId1);
            // Each click shows the overlay before running the action. The listener is replaced on
            // every call, so it always runs the action captured for the current line.
            callStatusBarActionButton1.setOnClickListener(v -> {
                disableForTime();
                buttonAction1.run();
            });
        } else {
            callStatusBarActionButton1.setVisibility(GONE);
        }

        if (textResId2 != 0) {
            callStatusBarActionButton2.setVisibility(VISIBLE);
            callStatusBarActionButton2.setText(textResId2);
            callStatusBarActionButton2.setOnClickListener(v -> {
                disableForTime();
                buttonAction2.run();
            });
        } else {
            callStatusBarActionButton2.setVisibility(GONE);
        }

        if (callStatusBarActionButton1.getVisibility() == VISIBLE &&
                callStatusBarActionButton2.getVisibility() == VISIBLE) {
            callStatusBarActionSeparator.setVisibility(VISIBLE);
        } else {
            callStatusBarActionSeparator.setVisibility(GONE);
        }
    }

    /**
     * With no line or no caller entry, it hides the bar and the timer and asks the keypad
     * fragment, if present, to refresh. Otherwise the switch sets background, state text, timer
     * visibility and actions; then the avatar, name and number are chosen by line type; finally
     * the timer base and texts are set and show is called.
     */
    private void updateActiveLine(StatusBarLine line) {
        Log.add(TAG,": updateActiveLine: line=" + line);

        if (line == null || line.getVerizonLineCallerEntry() == null) {
            hide();
            chronometer.setVisibility(GONE);
            Fragment fragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.KEYPAD.name());
            if (fragment != null) {
                ((KeypadFragment) fragment).refreshScreen(KeypadFragment.EXTRA_ACTION_CALL);
            }
        } else {
            String name = "";
            String type = "";
            String number = "";
            // These flags choose which avatar is shown below. They are checked in the order
            // conference, voicemail, park, emergency, so the first one that matches decides.
            boolean isConference = line.getVerizonLineCallerEntry().isConference(context);
            boolean isEmergency = line.getVerizonLineCallerEntry().isEmergency();
            boolean isVoiceMail = line.getVerizonLineCallerEntry().isVoiceMail(context, VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber());
            // Only PARKING and PARKING_GROUP count as park here. A PARKED line takes the normal
            // avatar path with a photo or initials.
            boolean isPark = line.getCallStatusState() == CALL_STATUS_STATE.PARKING || line.getCallStatusState() == CALL_STATUS_STATE.PARKING_GROUP;

            {
                {
                        Drawable action1Icon = null;
                        int action1TextId = 0;
                        int action2TextId = 0;
                        // The default first action hangs up this call by id. Cases that set
                        // action1TextId without replacing this runnable use it.
                        Runnable action1Runnable = () -> {
                            VerizonSDK.getInstance().getTelephonyManager().hangUpCallWithId(line.getCallId());
                        };
                        Runnable action2Runnable = null;
                        // Stays true for every listed state. Only the default case keeps the
                        // buttons that are already shown.
                        boolean updateActionButtons = true;

                        switch (line.getCallStatusState()) {
                            // INVISIBLE keeps the timer's space in the layout while it is hidden,
                            // whereas GONE would release it.
                            case CALLING:
                                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_background);
                                callStatusBarTimerTextView.setVisibility(View.INVISIBLE);
                                callStatusBarStateTextView.setText(R.string.ongoing_call_state_calling);
                                callStatusBarRemoteStateTextView.setVisibility(GONE);
                                action1Icon = getContext().getDrawable(R.drawable.aa_call_status_bar_action_call_negative);
                                action1TextId = R.string.ongoing_call_end_call;
                                break;

                            case IN_CALL:
                                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_background);
                                // While a transfer is being dialled, the case breaks before any
                                // action is set, so setActionButtons receives null and 0 and both
                                // buttons are hidden.
                                if (VoiceCallHandler.getInstance().isDialingConsultativeTransfer() || VoiceCallHandler.getInstance().isDialingDirectTransfer()) {
                                    callStatusBarTimerTextView.setVisibility(GONE);
                                    callStatusBarStateTextView.setText("");
                                    callStatusBarRemoteStateTextView.setVisibility(GONE);
                                    break;
                                }
                                callStatusBarTimerTextView.setVisibility(View.VISIBLE);

                                callStatusBarStateTextView.setText(R.string.ongoing_call_state_active);
                                callStatusBarRemoteStateTextView.setVisibility(GONE);
                                action1Icon = getContext().getDrawable(R.drawable.aa_call_status_bar_action_call_negative);
                                action1TextId = R.string.ongoing_call_end_call;
                                break;

                            // On hold, two buttons are shown: end call, and unhold, which also
                            // opens the active call screen.
                            case HOLD:
                                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_hold_background);
                                callStatusBarTimerTextView.setVisibility(View.VISIBLE);
                                callStatusBarStateTextView.setText(R.string.ongoing_call_state_on_hold);
                                callStatusBarRemoteStateTextView.setVisibility(GONE);
                                action1Icon = getContext().getDrawable(R.drawable.aa_call_status_bar_action_call_negative);
                                action1TextId = R.string.ongoing_call_end_call;
                                action2TextId = R.string.ongoing_call_unhold_call;
                                action2Runnable = () -> {
                                    VerizonSDK.getInstance().getTelephonyManager().unholdCallWithId(line.getCallId());
                                    CallHelper.showActiveCall(context);
                                };
                                break;

                            // An icon is set but no text id, so setActionButtons hides button 1
                            // and the line shows no buttons.
                            case HANDOVER:
                                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_hold_background);
                                if (VoiceCallHandler.getInstance().isDialingConsultativeTransfer() || VoiceCallHandler.getInstance().isDialingDirectTransfer()) {
                                    callStatusBarTimerTextView.setVisibility(GONE);
                                    callStatusBarStateTextView.setText("");
                                    callStatusBarRemoteStateTextView.setVisibility(GONE);
                                    break;
                                }
                                callStatusBarTimerTextView.setVisibility(View.VISIBLE);

                                callStatusBarStateTextView.setText(R.string.ongoing_call_state_handover);
                                callStatusBarRemoteStateTextView.setVisibility(GONE);
                                action1Icon = getContext().getDrawable(R.drawable.aa_call_status_bar_action_call_negative);
                                break;

                            // A parked call is retrieved by dialling the call park retrieve
                            // number. If audio permissions are missing, they are requested first,
                            // and a denial opens a dialog that points to the permission settings.
                            case PARKED:
                                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_background);

                                callStatusBarTimerTextView.setVisibility(View.VISIBLE);
                                callStatusBarStateTextView.setText(R.string.ongoing_call_state_parked);
                                callStatusBarRemoteStateTextView.setVisibility(GONE);

                                action1Icon = getContext().getDrawable(R.drawable.aa_call_status_bar_action_call_positive);
                                action1TextId = R.string.actions_retrieve;
                                // This repeats the retrieve flow of onClick, so tapping the button
                                // or the bar's information area on a parked line has the same
                                // effect.
                                action1Runnable = () -> {
                                    if (PermissionHelper.hasAllAudioPermissions(context)) {
                                        ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
                                        contactPhoneEntry.numberNotFormatted = VerizonSDK.getInstance().getCallParkManager().getRetrieveCallParkNumber();
                                        CallHelper.createNewVoiceCall(context, contactPhoneEntry);
                                    } else {
                                        PermissionHelper.requestAudioPermissions(context, (granted, permissions, deniedPermissions) -> {
                                            if (granted) {
                                                ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
                                                contactPhoneEntry.numberNotFormatted = VerizonSDK.getInstance().getCallParkManager().getRetrieveCallParkNumber();
                                                CallHelper.createNewVoiceCall(context, contactPhoneEntry);
                                            } else {
                                                Bundle bundle = VerizonDialogFragment.getPermissionSettingsBundle(UICommons.getDeniedRationalPermissions(VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity(), deniedPermissions));
                                                VerizonDialogFragmentManager.show(bundle);
                                            }
                                        });
                                    }
                                };
                                break;

                            // Both parking states show the active text with an end call button,
                            // which hangs up by the default runnable.
                            case PARKING:
                            case PARKING_GROUP:
                                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_background);

                                callStatusBarTimerTextView.setVisibility(View.VISIBLE);
                                callStatusBarStateTextView.setText(R.string.voice_call_line_adapter_active);
                                callStatusBarRemoteStateTextView.setVisibility(GONE);
                                action1Icon = getContext().getDrawable(R.drawable.aa_call_status_bar_action_call_negative);
                                action1TextId = R.string.ongoing_call_end_call;
                                break;

                            // No action is set, so both buttons are hidden while a remote line is
                            // calling.
                            case REMOTE_CALLING:
                                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_background);

                                callStatusBarTimerTextView.setVisibility(View.INVISIBLE);
                                callStatusBarStateTextView.setText(R.string.ongoing_call_state_remote);

                                callStatusBarRemoteStateTextView.setText(R.string.notification_calling_title);
                                callStatusBarRemoteStateTextView.setVisibility(View.VISIBLE);
                                break;

                            // The barge button appears only when the line allows barging.
                            // Otherwise action1TextId stays 0 and no button is shown.
                            case REMOTE_ACTIVE:
                                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_background);
                                callStatusBarStateTextView.setText(R.string.ongoing_call_state_remote);
                                callStatusBarTimerTextView.setVisibility(View.INVISIBLE);

                                callStatusBarRemoteStateTextView.setText(R.string.voice_call_line_adapter_active);
                                callStatusBarRemoteStateTextView.setVisibility(View.VISIBLE);

                                if (line.getVerizonLine().canBargeLine()) {
                                    action1Icon = getContext().getDrawable(R.drawable.aa_call_status_bar_action_call_positive);
                                    action1TextId = R.string.actions_barge;
                                    action1Runnable = () -> CallHelper.bargeOrRetrieveCall(context, line.getVerizonLine());
                                }
                                break;

                            // The retrieve button appears only when the line allows retrieving. It
                            // uses the same helper as barge.
                            case REMOTE_ON_HOLD:
                                callStatusBar.setBackgroundResource(R.drawable.aa_home_ongoing_call_hold_background);
                                callStatusBarStateTextView.setText(R.string.ongoing_call_state_remote);
                                callStatusBarTimerTextView.setVisibility(View.INVISIBLE);

                                callStatusBarRemoteStateTextView.setText(R.string.voice_call_line_adapter_hold);
                                callStatusBarRemoteStateTextView.setVisibility(View.VISIBLE);

                                if (line.getVerizonLine().canRetrieveLine()) {
                                    action1Icon = getContext().getDrawable(R.drawable.aa_call_status_bar_action_call_positive);
                                    action1TextId = R.string.actions_retrieve;
                                    action1Runnable = () -> CallHelper.bargeOrRetrieveCall(context, line.getVerizonLine());
                                }
                                break;

                            default:
                                // Other states keep the current action buttons
                                updateActionButtons = false;
                                break;
                        }

                        if (updateActionButtons) {
                            setActionButtons(action1Icon, action1TextId, action2TextId, action1Runnable, action2Runnable);
                        }
                    }

                // Default texts come from the caller entry. The type-specific branches below may
                // override them.
                name = line.getVerizonLineCallerEntry().getDisplayNameToShow();
                type = line.getVerizonLineCallerEntry().numberLabel;
                number = line.getVerizonLineCallerEntry().numberFormatted;
                callStatusBarPhoneTypeTextView.setVisibility(VISIBLE);
                callStatusBarPhoneNumberTextView.setVisibility(VISIBLE);
                // The expand button is shown by default. The transfer branch hides it, and
                // setLines adjusts it again afterwards.
                callStatusBarExpandButton.setVisibility(VISIBLE);
                // Special line types first hide every avatar variant and then show exactly one of
                // them. A normal line takes the else branch.
                if (isConference || isVoiceMail || isPark || isEmergency) {
                    callStatusBarTypeImage.setVisibility(View.INVISIBLE);
                    callStatusBarAvatar.setVisibility(View.INVISIBLE);
                    callStatusBarInitials.setVisibility(View.INVISIBLE);
                    callStatusBarConfAvatar.setVisibility(View.INVISIBLE);
                    callStatusBarVoicemailAvatar.setVisibility(View.INVISIBLE);
                    callStatusBarParkAvatar.setVisibility(View.INVISIBLE);
                    callStatusBarEmergencyAvatar.setVisibility(View.INVISIBLE);
                    if (isConference) {
                        type = "";
                        callStatusBarConfAvatar.setVisibility(VISIBLE);
                        // Participants are looked up only with a non-empty call id. For example, 3
                        // participants out of a maximum of 5 are formatted into the number line.
                        // With no participants, the number line is hidden and blanked. With an
                        // empty id, the caller's formatted number stays.
                        if (!TextUtils.isEmpty(line.getCallId())) {
                            ConferenceParticipant[] participants = VerizonSDK.getInstance().getTelephonyManager().getParticipants(line.getCallId());
                            if (participants.length == 0) {
                                callStatusBarPhoneNumberTextView.setVisibility(View.INVISIBLE);
                                number = "";
                            } else {
                                number = String.format(context.getString(R.string.voice_call_line_adapter_conference_participants), String.valueOf(participants.length), String.valueOf(VerizonSDK.getInstance().getTelephonyManager().getMaximumNumberOfConferenceParticipants(line.getCallId())));
                            }
                        }
                    } else if (isVoiceMail) {
                        callStatusBarVoicemailAvatar.setVisibility(VISIBLE);
                        // The badge variant depends on whether the voicemail call is on hold.
                        final boolean isCallOnHold = VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(line.getVerizonLine().getCallId());
                        callStatusBarVoicemailAvatarBadge.setImageResource(isCallOnHold ? R.drawable.aa_badge_voicemail_with_border : R.drawable.aa_badge_voicemail);
                        name = context.getString(R.string.dialer_in_call_voice_mail);
                        callStatusBarPhoneTypeTextView.setVisibility(View.INVISIBLE);
                        callStatusBarPhoneNumberTextView.setVisibility(View.INVISIBLE);
                    } else if (isPark && !isEmergency) {
                        callStatusBarParkAvatar.setVisibility(View.VISIBLE);
                        if (line.getCallStatusState() == CALL_STATUS_STATE.PARKING || line.getCallStatusState() == CALL_STATUS_STATE.PARKING_GROUP) {
                            // Shows the number of the line being parked. If no such line exists,
                            // the name and number stay as taken from the caller entry.
                            final VerizonLine parkingVerizonLine = VerizonSDK.getInstance().getCallParkManager().getVerizonLineToPark();
                            if (parkingVerizonLine != null) {
                                name = context.getString(line.getCallStatusState() == CALL_STATUS_STATE.PARKING ? R.string.dialer_in_call_parking_call : R.string.dialer_in_call_parking_call_group);
                                number = parkingVerizonLine.getVerizonLineCallerEntry().numberFormatted;
                            }
                        }
                    } else if (isEmergency) {
                        callStatusBarEmergencyAvatar.setVisibility(View.VISIBLE);
                        name = context.getString(R.string.line_emergency);
                        callStatusBarPhoneTypeTextView.setVisibility(View.INVISIBLE);
                        callStatusBarPhoneNumberTextView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Normal lines show a video or phone icon. The photo or initials are loaded
                    // asynchronously by BitmapWorkerTask into the avatar and initials views.
                    callStatusBarTypeImage.setVisibility(View.VISIBLE);
                    callStatusBarTypeImage.setImageResource((line.getVerizonLine() != null && line.getVerizonLine().isVideoCall()) ? R.drawable.aa_icon_video_white : R.drawable.aa_icon_call_white);
                    callStatusBarConfAvatar.setVisibility(View.INVISIBLE);
                    callStatusBarVoicemailAvatar.setVisibility(View.INVISIBLE);
                    callStatusBarParkAvatar.setVisibility(View.INVISIBLE);
                    callStatusBarEmergencyAvatar.setVisibility(View.INVISIBLE);
                    BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(context, line.getVerizonLineCallerEntry(), callStatusBarAvatar, callStatusBarInitials);
                    bitmapWorkerTask.execute();

                    // While a transfer is being dialled, the name slot shows the transfer label
                    // and the number slot shows the other party's display name. The expand button
                    // is hidden so the list cannot be opened.
                    if (VoiceCallHandler.getInstance().isDialingConsultativeTransfer() || VoiceCallHandler.getInstance().isDialingDirectTransfer()) {
                        if (VoiceCallHandler.getInstance().isDialingConsultativeTransfer()) {
                            name = context.getString(R.string.keypad_consultative_transfer_text);
                        } else if (VoiceCallHandler.getInstance().isDialingDirectTransfer()) {
                            name = context.getString(R.string.keypad_direct_transfer_text);
                        }
                        number = line.getVerizonLineCallerEntry().getDisplayNameToShow();
                        callStatusBarExpandButton.setVisibility(GONE);
                    }
                }
            }

            // onChronometerTick measures elapsed time against this timestamp.
            chronometer.setBase(line.getCreateTimestamp());
            chronometer.setVisibility(VISIBLE);
            callStatusBarNameTextView.setText(name);
            callStatusBarPhoneTypeTextView.setText(type);
            callStatusBarPhoneNumberTextView.setText(number);

            // show is called after all texts are set, so the bar grows with its final content.
            show();
        }
    }

    /**
     * The two flag changes are needed for setStatusBarColor to take effect on the window. Active
     * and remote-active states use the theme green, hold-type states use the hold colour, and any
     * other state or a null line leaves the colour black.
     */
    private void updateStatusBarColor() {
        Activity activity = HomeFragmentsViewsController.getInstance().getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // clear FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            int colorId = R.color.black;
            if (this.activeLine != null) {
                switch (this.activeLine.getCallStatusState()) {
                    case CALLING:
                    case IN_CALL:
                    case PARKED:
                    case PARKING:
                    case PARKING_GROUP:
                    case REMOTE_ACTIVE:
                    case REMOTE_CALLING:
                        colorId = R.color.app_theme_green_color;
                        break;

                    case HOLD:
                    case HANDOVER:
                    case REMOTE_ON_HOLD:
                        colorId = R.color.status_bar_hold;
                        break;
                }
            }
            window.setStatusBarColor(getResources().getColor(colorId));
        }
    }

    /**
     * Collapses without a completion callback. Like the private version, it does nothing while
     * another expand or collapse is running.
     */
    public void collapse() {
        collapse(null);
    }

    /**
     * The action section grows from 1 px to the button height first, then the extras list expands,
     * while the icon rotates to 180 degrees in parallel. Each of the three segments returns one
     * permit when it ends.
     */
    public void expand() {
        Log.add(TAG,": expand");

        // This uses the same guard as collapse: a call made while any segment is still running is
        // ignored.
        if (expandAnimationLock.availablePermits() >= EXPAND_COLLAPSE_ANIMATION_SEGMENT_COUNT) {
            expandAnimationLock.drainPermits();
            isExpanded = true;

            callStatusBarExpandIcon.animate()
                    .rotation(180f)
                    .withEndAction(() -> expandAnimationLock.release())
                    .setDuration(EXPAND_COLLAPSE_ANIMATON_DURATION)
                    .start();

            // Each height segment takes 175 ms, so the two of them together match the 350 ms
            // rotation.
            long expandDuration = EXPAND_COLLAPSE_ANIMATON_DURATION / 2;
            final ValueAnimator actionCollapseAnimator = new ValueAnimator();
            actionCollapseAnimator.setFloatValues(1, getResources().getDimension(R.dimen.ongoing_call_state_action_button_height));
            actionCollapseAnimator.setDuration(expandDuration);
            actionCollapseAnimator.addUpdateListener(animation -> {
                ViewGroup.LayoutParams params = callStatusBarActionSection.getLayoutParams();
                params.height = ((Float) animation.getAnimatedValue()).intValue();
                callStatusBarActionSection.setLayoutParams(params);
                if (onVisibilityChangeListener != null)
                    onVisibilityChangeListener.onHeightChanged(callStatusBar.getHeight());
            });

            actionCollapseAnimator.addListener(new AnimationHelper.AnimatorListenerStub() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The list only starts expanding after the action section has reached full
                    // height, and its callback returns the third permit.
                    expandAnimationLock.release();
                    callExtras.expand(expandDuration, () -> expandAnimationLock.release());
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The height is set to 1 px before the section becomes VISIBLE, so it does not
                    // flash at its full height.
                    ViewGroup.LayoutParams params = callStatusBarActionSection.getLayoutParams();
                    params.height = 1;
                    callStatusBarActionSection.setLayoutParams(params);
                    callStatusBarActionSection.setVisibility(VISIBLE);
                }
            });
            actionCollapseAnimator.start();
        }
    }

    /**
     * Checks only the first button. setLines uses it to decide whether a single line still needs
     * the expand button.
     */
    public boolean hasActiveLineHasActionButtons() {
        return callStatusBarActionButton1.getVisibility() == VISIBLE;
    }

    /**
     * If the list is open, the bar shrinks only after the collapse completes. Otherwise it shrinks
     * at once.
     */
    public void hide() {
        Log.add(TAG,": hide: isExpanded=", isExpanded);

        if (isExpanded) {
            collapse(() -> hideInternal());
        } else {
            hideInternal();
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Returns false only for a line that was initiated remotely and is still ringing. setLines
     * leaves such lines out of the active-line choice.
     */
    public boolean isLineDisplayable(final VerizonLine line) {
        return !line.isInitiatedRemotely() || !line.isRinging();
    }

    /**
     * Rebuilds the timer text once per tick. The cast applies before the division, so the
     * millisecond difference is converted to int first and then divided by 1000. A base of -1
     * shows a duration of 0.
     */
    @Override
    public void onChronometerTick(ChronometerView cv) {
        try {
            // Skipped while the bar area is GONE, so hidden bars do no text work.
            if ( (callStatusBarTimerTextView != null) && (callStatusBar.getVisibility() != GONE) ) {
                char[] durationText = null;
                int durationInSeconds = 0;
                int count = 8;
                int offset = 0;

                // createDurationText fills all 8 characters. Below 3600 seconds, the first 3 are
                // left out: for example, 90 s gives offset 3 and count 5, while 4000 s uses all 8
                // characters.
                durationText = new char[8];
                if (cv.getBase() !=-1) {
                    durationInSeconds = (int) (System.currentTimeMillis() - cv.getBase()) / 1000;
                }
                StringUtils.createDurationText(durationInSeconds, durationText);

                if (durationInSeconds < 3600) {
                    count -= 3;
                    offset += 3;
                }
                callStatusBarTimerTextView.setText(durationText, offset, count);
            }
        }catch (Exception e){
            Log.printStackTrace(e);
        }
    }

    /**
     * Taps on the bar's information area retrieve a parked active line, or otherwise open the
     * active call screen. A tap on the blur collapses the list, and the count button toggles it.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {

        // Click on the information of the Active call
        int id = v.getId();
        if (id == R.id.ongoing_call_timer_text ||
            id == R.id.ongoing_call_number_text ||
            id == R.id.ongoing_call_number_type_text ||
            id == R.id.ongoing_call_name_text ||
            id == R.id.ongoing_call_avatar ||
            id == R.id.ongoing_call_initials ||
            id == R.id.ongoing_call_status_area ||
            id == R.id.ongoing_call_state_text ||
            id == R.id.ongoing_call_remote_state_text) {
            // For a parked line, this follows the same permission and dial flow as the PARKED
            // action button.
            if (activeLine != null && activeLine.getCallStatusState() == CALL_STATUS_STATE.PARKED) {
                if (PermissionHelper.hasAllAudioPermissions(context)) {
                    ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
                    contactPhoneEntry.numberNotFormatted = VerizonSDK.getInstance().getCallParkManager().getRetrieveCallParkNumber();
                    CallHelper.createNewVoiceCall(context, contactPhoneEntry);
                } else {
                    PermissionHelper.requestAudioPermissions(context, (granted, permissions, deniedPermissions) -> {
                        if (granted) {
                            ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
                            contactPhoneEntry.numberNotFormatted = VerizonSDK.getInstance().getCallParkManager().getRetrieveCallParkNumber();
                            CallHelper.createNewVoiceCall(context, contactPhoneEntry);
                        } else {
                            Bundle bundle = VerizonDialogFragment.getPermissionSettingsBundle(UICommons.getDeniedRationalPermissions(VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity(), deniedPermissions));
                            VerizonDialogFragmentManager.show(bundle);
                        }
                    });
                }
            } else {
                CallHelper.showActiveCall(context);
            }

        // Hide extra calls list
        } else if (id == R.id.call_status_bar_blur) {
            collapse();

        // Show or hide extra calls list
        } else if (id == R.id.ongoing_call_count_button) {
                if (!isExpanded) {
                    expand();
                } else {
                    collapse();
                }
        }
    }

    /**
     * Detaches this view as the tick listener so the timer text stops updating, and pauses the
     * extras list's timers. resumeTimer undoes both.
     */
    public void pauseTimer() {
        Log.add(TAG,": pauseTimer");

        chronometer.setOnChronometerTickListener(null);
        callExtras.pauseTimer();
    }

    /**
     * Re-renders the current active line, for example after the transfer dialling state changes,
     * without changing the line choice.
     */
    public void refreshActiveLine() {
        updateActiveLine(activeLine);
    }

    /**
     * A bar with an active line is shown, otherwise hidden, and then the window status bar colour
     * is synced with the line.
     */
    public void refreshCallStatusBarVisibility() {
        Log.add(TAG,": refreshCallStatusBarVisibility");

        if (activeLine != null) {
            show();
        } else {
            hide();
        }
        updateStatusBarColor();
    }

    public void resumeTimer() {
        Log.add(TAG,": resumeTimer");

        chronometer.setOnChronometerTickListener(this);
        callExtras.resumeTimer();
    }

    /**
     * Chooses the active line: the call park line is the starting candidate, and the map entries
     * can replace it under state rules. It then fills extraLines with the other lines, updates the
     * count and the expand button, and passes the list to the extras view. Because the loop runs
     * over a HashMap, when several entries qualify the last one visited wins.
     */
    public void setLines(HashMap<VerizonLine, CALL_STATUS_STATE> lines, CallParkLine callParkLine) {
        Log.add(TAG,": setLines :lines.size()=", lines != null ? lines.size() : 0, " callParkLine=", callParkLine);

        extraLines.clear();
        this.activeLine = callParkLine != null ? new StatusBarLine(callParkLine) : null;
        // Collects every entry whose state is neither NONE nor INCOMING, including lines that are
        // not displayable and the line that ends up active. All of them are later added to
        // extraLines.
        HashMap<VerizonLine, CALL_STATUS_STATE> ignoredLines = new HashMap<>();

        if (lines != null && lines.size() > 0) {
            Set<VerizonLine> verizonLineSet = lines.keySet();
            for (VerizonLine temp : verizonLineSet) {
                CALL_STATUS_STATE status = lines.get(temp);
                CALL_STATUS_STATE state = status;

                // Ignore NONE and INCOMING states
                if (state == CALL_STATUS_STATE.NONE || state == CALL_STATUS_STATE.INCOMING) {
                    continue;
                }

                ignoredLines.put(temp, status);

                // Lines that are remote and ringing are still listed in the extras, but they can
                // never become the active line.
                if (!isLineDisplayable(temp)) {
                    continue;
                }

                StatusBarLine line;
                // The current local line always becomes the active candidate, whatever its state.
                if (temp.isCurrentLocalLine()) {
                    line = new StatusBarLine(temp, state);
                } else if (state == CALL_STATUS_STATE.PARKED ||
                        state == CALL_STATUS_STATE.PARKING || state == CALL_STATUS_STATE.PARKING_GROUP ||
                        state == CALL_STATUS_STATE.HANDOVER) {
                    // Parked, parking and handover lines replace the candidate only if the current
                    // candidate is not the local line.
                    if (this.activeLine == null || this.activeLine.getVerizonLine() == null || !this.activeLine.getVerizonLine().isCurrentLocalLine()) {
                        line = new StatusBarLine(temp, state);
                    } else {
                        continue;
                    }
                } else if ((state == CALL_STATUS_STATE.REMOTE_ACTIVE || state == CALL_STATUS_STATE.REMOTE_ON_HOLD || state == CALL_STATUS_STATE.REMOTE_CALLING) &&
                        this.activeLine != null) {
                    VerizonLine vl = this.activeLine.getVerizonLine();

                    // A remote line never replaces a local line or the call park line.
                    if ((vl != null && vl.isCurrentLocalLine()) || this.activeLine.getCallParkLine() != null) {
                        continue;
                    }

                    // REMOTE_ACTIVE replaces any other candidate. REMOTE_ON_HOLD and
                    // REMOTE_CALLING replace only a candidate that is itself REMOTE_ON_HOLD.
                    if (state == CALL_STATUS_STATE.REMOTE_ACTIVE) {
                        line = new StatusBarLine(temp, state);
                    } else if (
                            this.activeLine.getCallStatusState() == CALL_STATUS_STATE.REMOTE_ON_HOLD) {
                        line = new StatusBarLine(temp, state);
                    } else {
                        continue;
                    }
                } else if (state == CALL_STATUS_STATE.REMOTE_ACTIVE || state == CALL_STATUS_STATE.REMOTE_ON_HOLD || state == CALL_STATUS_STATE.REMOTE_CALLING) {
                    // With no candidate yet, any remote state is accepted.
                    line = new StatusBarLine(temp, state);
                } else {
                    // Remaining cases, such as a non-local CALLING, IN_CALL or HOLD line, never
                    // become active.
                    continue;
                }

                this.activeLine = line;
            }
        }
        // Runs before the extras list is built. It sets the expand button VISIBLE, and the code
        // below may hide it again.
        updateActiveLine(this.activeLine);

        Set<VerizonLine> verizonLineSet = ignoredLines.keySet();
        for (VerizonLine temp : verizonLineSet) {
            this.extraLines.add(new StatusBarLine(temp, ignoredLines.get(temp)));
        }
        if (callParkLine != null) {
            this.extraLines.add(new StatusBarLine(callParkLine));
        }

        // Drops the entries that duplicate the active line by URI and state. For example, an
        // active line plus one other gives a count of 2.
        if (this.activeLine != null) {
            List<StatusBarLine> toRemoveFromExtraLines = new ArrayList();
            for (StatusBarLine line : extraLines) {
                if (line.getUri().equals(this.activeLine.getUri())
                        && line.getCallStatusState().equals(this.activeLine.getCallStatusState())) {
                    toRemoveFromExtraLines.add(line);
                }
            }
            this.extraLines.removeAll(toRemoveFromExtraLines);

            int totalLines = this.extraLines.size() + 1;
            callStatusBarCallCountTextView.setText(String.valueOf(totalLines));

            // The expand button is hidden when the active line is the only line and it is either
            // remote calling or shows no first action button. In every other case the button is
            // shown.
            if ((this.activeLine.getCallStatusState() == CALL_STATUS_STATE.REMOTE_CALLING ||
                    !hasActiveLineHasActionButtons()) && totalLines <= 1) {
                callStatusBarExpandButton.setVisibility(GONE);
            } else {
                callStatusBarExpandButton.setVisibility(VISIBLE);
            }
        }

        // The extras view gets the list even when there is no active line.
        callExtras.setLines(extraLines);
        updateStatusBarColor();
    }

    /**
     * The same listener receives both visibility changes and height updates from show,
     * hideInternal, expand and collapse.
     */
    public void setOnHeightChangeListener(OnVisibilityChangeListener l) {
        this.onVisibilityChangeListener = l;
    }

    public void show() {
        Log.add(TAG,": show");

        // Grows the bar from 1 px to the banner height. It does nothing if the view is already
        // visible and no hide animation is running.
        if (getVisibility() != VISIBLE || (!isShowing && heightAnimator != null
                && (heightAnimator.isRunning() || heightAnimator.isStarted()))) {
            if (heightAnimator != null && (heightAnimator.isRunning() || heightAnimator.isStarted())) {
                heightAnimator.cancel();
            }
            isShowing = true;
            heightAnimator = new ValueAnimator();
            // Grows from 1 px to the banner height dimension.
            heightAnimator.setIntValues(1, (int) getResources().getDimension(R.dimen.ongoing_call_state_banner_height));
            heightAnimator.addListener(new AnimationHelper.AnimatorListenerStub() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams params = callStatusBar.getLayoutParams();
                    // After growing, the height is returned to WRAP_CONTENT so that the content
                    // sets the final size.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    callStatusBar.setLayoutParams(params);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility changes when the animation starts, not when show is called. If
                    // show cancelled a running hide, this restores VISIBLE right after that hide's
                    // end listener set the view GONE.
                    setVisibility(VISIBLE);
                    if (onVisibilityChangeListener != null)
                        onVisibilityChangeListener.onVisibilityChanged(VISIBLE);
                }
            });
            heightAnimator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = callStatusBar.getLayoutParams();
                params.height = value;
                callStatusBar.setLayoutParams(params);
                if (onVisibilityChangeListener != null)
                    onVisibilityChangeListener.onHeightChanged(value);
            });
            heightAnimator.start();
        }
    }

    /**
     * Implemented by the bar's host to follow its appearance and its height while it animates.
     */
    public interface OnVisibilityChangeListener {

        /**
         * Called when the visibility has actually changed
         */
        void onVisibilityChanged(int visibility);

        /**
         * Called when the height has changed as part of the animation
         */
        void onHeightChanged(int height);
    }
}
