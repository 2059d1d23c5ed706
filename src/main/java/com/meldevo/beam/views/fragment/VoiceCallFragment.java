/*
 * Runs the in-call voice screen. Static builders pack a contact entry and an action code into a
 * Bundle. On view creation or a new intent, initContent fills the caller header and initCall
 * performs that action (answer, unhold, barge or retrieve, dial, or just a check) once audio
 * permissions are granted. While resumed, the fragment listens to the SDK's telephony, handover,
 * line, audio and signal managers; their callbacks funnel into refreshCallState,
 * refreshDisplayCallerContent and refreshFragment, which re-read the foreground and background
 * sessions and rebuild the buttons. Header changes go through SwitchHeadersRunnable on the
 * main-thread handler, and showStateTerminated sets isFinishing so no header switch runs after the
 * call ends.
 */
package com.meldevo.beam.views.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.VoiceCallConferenceParticipantAdapter;
import com.meldevo.beam.adapters.VoiceCallLineAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.NetworkSignalManager;
import com.meldevo.beam.controllers.VerizonCallStatusController;
import com.meldevo.beam.controllers.VoiceCallController;
import com.meldevo.beam.controllers.VoiceCallHandler;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsViewsController;
import com.meldevo.beam.model.SignalStrength;
import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.DisplayRemoteCallerEntry;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.AnimatedDotsView;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.beam.viewhelper.ChronometerView;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.AnimatedFadeLayout;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.PhoneUtils;
import com.meldevo.utils.StringUtils;
import com.meldevo.utils.VerizonFACHelper;
import com.meldevo.utils.permission.PermissionHelper;
import com.meldevo.viewhelper.RoundedImageView;

import oblafen.UriFormat;
import oblafen.audio.AudioManagerListener;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.lines.LinesAppearanceListener;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.settings.PreferencesController;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.CallTransferResult;
import oblafen.telephony.CanMakeCallResult;
import oblafen.telephony.ConferenceCallTransitionType;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.HandoverState;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

import pl.droidsonroids.gif.GifImageView;

/**
 * One instance acts as the listener for call sessions, handover, lines, audio, telephony state,
 * network signal, clicks, touches and the chronometer. Because of that, most handlers move their
 * view work onto the UI thread with runOnUiThread or the main-looper handler before touching any
 * view.
 */
public class VoiceCallFragment extends OblafenFragment implements AnimatedFadeLayout.AnimatedBackgroundReadyListener, CallSessionListener, ChronometerView.OnChronometerTickListener, View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, LinesAppearanceListener, TelephonyServiceListener, CallHandoverListener, AudioManagerListener, TelephonyStateListener, NetworkSignalManager.NetworkSignalListener {
    /**
     * Action codes stored under VOICECALL_EXTRA_ACTION, which initCall dispatches on. 0 only
     * checks that some call still exists, 1 dials a number, 2 resumes a held call, 3 answers the
     * ringing call and 4 barges into or retrieves a shared line. Any other value falls into the
     * same branch as 0.
     */
    public static final int ACTION_ACCEPT_SESSION = 3;
    public static final int ACTION_BARGE_OR_RETRIEVE_CALL = 4;
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_NONE = 0;
    public static final int ACTION_UNHOLD_CALL = 2;
    /**
     * Preference key that records whether the one-time info dialog has been shown.
     * refreshCallState sets it to true right after it shows the dialog on the first active call,
     * so later calls skip the dialog.
     */
    public static final String IS_DIALER_INCALL_ENTRY_INFO_DIALOG_SHOWN = "IS_DIALER_INCALL_ENTRY_INFO_DIALOG_SHOWN";
    private static final String TAG = "VoiceCallFragment";
    /**
     * Bundle keys shared by the static builders, initContent, initCall and onSaveInstanceState.
     * The action, rejected-video-offer and denied-permission keys are removed once consumed, so
     * passing the same bundle again does not repeat their effect.
     */
    public static final String VOICECALL_CONTACT_ENTRY_KEY = "VOICECALL_CONTACT_ENTRY_KEY";
    public static final String VOICECALL_EXTRA_ACTION = "VOICECALL_EXTRA_ACTION";
    public static final String VOICECALL_EXTRA_DENIED_RATIONAL_PERMISSIONS = "VOICECALL_EXTRA_DENIED_RATIONAL_PERMISSIONS";
    public static final String VOICECALL_EXTRA_DIAL_NUMBER = "VOICECALL_EXTRA_DIAL_NUMBER";
    public static final String VOICECALL_EXTRA_EMERGENCY_NUMBER_NATIVE = "VOICECALL_EXTRA_EMERGENCY_NUMBER_NATIVE";
    public static final String VOICECALL_EXTRA_ENHANCED_CANNOT_MAKE_VOLTE_CALL = "VOICECALL_EXTRA_ENHANCED_CANNOT_MAKE_VOLTE_CALL";
    public static final String VOICECALL_EXTRA_IS_CALL_PARK = "VOICECALL_EXTRA_IS_CALL_PARK";
    public static final String VOICECALL_EXTRA_IS_CALL_PARK_RETRIEVE = "VOICECALL_EXTRA_IS_CALL_PARK_RETRIEVE";
    public static final String VOICECALL_EXTRA_IS_VIDEO_OFFER_REJECTED = "VOICECALL_EXTRA_IS_VIDEO_OFFER_REJECTED";
    public static final String VOICECALL_EXTRA_IS_VOICEMAIL_CALL = "VOICECALL_EXTRA_IS_VOICEMAIL_CALL";
    public static final String VOICECALL_EXTRA_KEYPAD_TEXT = "VOICECALL_EXTRA_KEYPAD_TEXT";
    public static final String VOICECALL_EXTRA_NETWORK_LINE_INDEX = "VOICECALL_EXTRA_NETWORK_LINE_INDEX";
    public static final String VOICECALL_EXTRA_OBLAFEN_CLIENT_ID = "VOICECALL_EXTRA_OBLAFEN_CLIENT_ID";
    public static final String VOICECALL_EXTRA_SHOW_KEYPAD = "VOICECALL_EXTRA_SHOW_KEYPAD";
    private View actionAddCallBtn;
    View actionAudioBottomBtn;
    private View actionAudioBtn;
    private View actionEndCallBtn;
    LinearLayout actionFirstRowContainer;
    private View actionHoldCallBtn;
    private View actionKeypadBtn;
    private View actionMergeCallBtn;
    private View actionMessageBtn;
    View actionMuteCallBottomBtn;
    private View actionMuteCallBtn;
    LinearLayout actionSecondRowContainer;
    private View actionTransferCallBtn;
    private TextView actionTransferCallText;
    private View actionVideoBtn;
    private AnimatedDotsView animatedDotsView;
    private AnimatedFadeLayout animatedFadeLayout;
    private AnimatorSet animatorSet;
    private ImageView backgroundImageBlur;
    private RelativeLayout bottomActionContainer;
    private View callHandoverOverlayLayout;
    private TextView callHandoverOverlayText;
    private ChronometerView chronometer;
    private View debugStatsLayout;
    private TextView debugStatsTextView;
    private Handler handler;
    View headerRootContainer;
    private AnimatorSet hideOneCallHeaderAnimator;
    /**
     * Set by a long press on key 0 after it appends '+'. The click that Android still delivers for
     * that same press is then dropped, instead of also appending '0'.
     */
    private boolean ignoreNextZero;
    private ImageView imageAudioBottomBtn;
    private ImageView imageAudioBtn;
    /**
     * True from a hold or merge tap until refreshCallStateAfterNetworkTransitionRunnable clears
     * it. While it is set, refreshCallState leaves the action buttons as disabled rather than
     * recomputing them, so the user cannot stack a second action on one still in progress.
     */
    private boolean isActionDisabledDuringNetworkTransition;
    /**
     * True while the audio permission prompt is open. onResume still registers its listeners in
     * that window, and refreshCallState shows the dialing state rather than the ended state when
     * no foreground call exists yet.
     */
    private boolean isRequestingPermissions;
    private LinearLayout keypadRootContainer;
    private TextView keypadText;
    private RelativeLayout multipleCallInfoLayoutContainer;
    private RecyclerView multipleCallInfoRecyclerView;
    private RelativeLayout oneCallBargeLoadingLayout;
    private RelativeLayout oneCallCallQualityAvatarLayout;
    private RelativeLayout oneCallConfAvatarLayout;
    private RelativeLayout oneCallConferenceLoadingLayout;
    private RelativeLayout oneCallEmergencyAvatarLayout;
    private LinearLayout oneCallInfoLayoutContainer;
    private RelativeLayout oneCallInfoRootLayoutContainer;
    private RelativeLayout oneCallParkAvatarLayout;
    private RelativeLayout oneCallVoicemailAvatarLayout;
    private GifImageView oneCallerAvatarGifImage;
    private RoundedImageView oneCallerAvatarImage;
    private TextView oneCallerAvatarInitials;
    private TextView oneCallerCallQualityTextView;
    private TextView oneCallerDurationTextView;
    TextView oneCallerHeaderTextView;
    private TextView oneCallerInCallExtraInfoText;
    private TextView oneCallerNameTextView;
    private TextView oneCallerNetworkNumberTextView;
    private ImageView oneCallerNetworkQualityImageView;
    private TextView oneCallerTypeTextView;
    private View rootContainerView;
    public boolean showNoAnswerOnSessionTerminated;
    private AnimatorSet showOneCallHeaderAnimator;
    View shownKeypadBottomBackground;
    /**
     * Most recently posted header switch. Every post first removes the previous instance from
     * handler, so only the newest decision is run.
     */
    private SwitchHeadersRunnable switchHeadersRunnable;
    private TextView textAudioBtn;
    private RecyclerView.LayoutManager verizonLineRecyclerViewLayoutManager;
    private VoiceCallController voiceCallController;
    private VoiceCallLineAdapter voiceCallLineAdapter;
    /**
     * Which header is on screen: NONE before the first switch, then ONE_CALL or MULTI_CALL. The
     * switch methods compare against it, so a header is only re-shown when the mode actually
     * changes.
     */
    private VERIZON_LINE_LIST_MODE verizonLineListMode = VERIZON_LINE_LIST_MODE.NONE;
    /**
     * Guard against overlapping keypad animations. toggleKeypad clears it, and the expand or
     * collapse path sets it back when its last animation ends, or at once when not animated.
     */
    private boolean canToggleKeypad = true;
    /**
     * Twelve keypad views filled in initViews. Indices 0 to 9 are the digits, 10 is the '#' key
     * (keypad_key_p) and 11 is '*'.
     */
    private final View[] keypadKeys = new View[12];
    /**
     * Characters typed on the in-call keypad. appendChar grows it and copies it into keypadText;
     * 20 is only the starting capacity, not a limit.
     */
    private final StringBuilder phoneBuilder = new StringBuilder(20);
    /**
     * Set once by showStateTerminated. After that, refreshDisplayCallerContent stops posting
     * header switches and a second showStateTerminated call does nothing.
     */
    private boolean isFinishing = false;
    /**
     * Last conference merge phase reported by onConferenceCallTransition. While it is STARTED, the
     * header code hides both caller headers and shows the conference loading layout.
     */
    private ConferenceCallTransitionType conferenceCallTransitionState = ConferenceCallTransitionType.FINISHED;
    /**
     * Held as a Runnable so onLocalCallCountChanged can remove and re-post the same instance,
     * collapsing bursts of count changes into a single refresh.
     */
    private Runnable refreshCallState = new Runnable() {
        public final void run() {
            VoiceCallFragment.this.refreshCallState();
        }
    };
    /**
     * Posted by refreshCallStateAfterNetworkTransition. It clears the transition flag, redraws the
     * line list (which disableActionDuringNetworkTransition also redrew when the flag was set),
     * then recomputes every button through refreshCallState.
     */
    private Runnable refreshCallStateAfterNetworkTransitionRunnable = new Runnable() {
        public void run() {
            Log.add(VoiceCallFragment.TAG, ": refreshCallStateAfterNetworkTransitionRunnable: isActionDisabledDuringNetworkTransition=false");
            VoiceCallFragment.this.isActionDisabledDuringNetworkTransition = false;
            if (VoiceCallFragment.this.voiceCallLineAdapter != null) {
                VoiceCallFragment.this.voiceCallLineAdapter.notifyDataSetChanged();
            }
            VoiceCallFragment.this.refreshCallState();
        }
    };

    /**
     * Chooses between the single-caller header and the multi-line list from the foreground call,
     * the line count, the hold state and the conference phase. The animate value is passed on to
     * switchHeaders, except that a one-call switch while dialing is always instant.
     */
    public class SwitchHeadersRunnable implements Runnable {
        private boolean animate;

        public SwitchHeadersRunnable(boolean animate) {
            this.animate = animate;
        }

        /**
         * Moves to the multi-line list only from NONE or ONE_CALL, and only when the foreground
         * call is active or held. For any other call state the current header is left as it is.
         */
        private void switchToMultiIfNeeded(MMtelSession session, boolean isCallOnHold) {
            if ((VoiceCallFragment.this.verizonLineListMode == VERIZON_LINE_LIST_MODE.NONE || VoiceCallFragment.this.verizonLineListMode == VERIZON_LINE_LIST_MODE.ONE_CALL) && (session.getState() == CallState.STATE_ACTIVE || isCallOnHold)) {
                VoiceCallFragment.this.verizonLineListMode = VERIZON_LINE_LIST_MODE.MULTI_CALL;
                VoiceCallFragment.this.switchHeaders(VoiceCallFragment.this.multipleCallInfoLayoutContainer, VoiceCallFragment.this.oneCallInfoRootLayoutContainer, this.animate);
            }
        }

        /**
         * Moves to the single-caller header from NONE or MULTI_CALL. When the foreground call is
         * still dialing, the switch is immediate, so the outgoing-call header appears without a
         * fade.
         */
        private void switchToOneIfNeeded(MMtelSession session) {
            if (VoiceCallFragment.this.verizonLineListMode == VERIZON_LINE_LIST_MODE.NONE || VoiceCallFragment.this.verizonLineListMode == VERIZON_LINE_LIST_MODE.MULTI_CALL) {
                VoiceCallFragment.this.verizonLineListMode = VERIZON_LINE_LIST_MODE.ONE_CALL;
                if (session.getState() == CallState.STATE_DIALING) {
                    VoiceCallFragment.this.switchHeaders(VoiceCallFragment.this.oneCallInfoRootLayoutContainer, VoiceCallFragment.this.multipleCallInfoLayoutContainer, false);
                    return;
                }
                VoiceCallFragment.this.switchHeaders(VoiceCallFragment.this.oneCallInfoRootLayoutContainer, VoiceCallFragment.this.multipleCallInfoLayoutContainer, this.animate);
            }
        }

        /**
         * Decision order: first drop the barge loading layout once the call is active, then let a
         * running merge override everything. Otherwise a call-quality transfer, a dialing call, or
         * at most one used line with no conference line gives the one-call header; anything else
         * gives the multi-line list.
         */
        public void run() {
            Log.d(VoiceCallFragment.TAG, ": switchHeadersRunnable.run():");
            MMtelSession foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            // Without a foreground call there is nothing to decide, so the headers are left
            // unchanged.
            if (foregroundCall == null) {
                return;
            }

            // Number of lines the line manager counts as in use. Two or more, or any conference
            // line, moves the screen toward the multi-line list.
            int numberLineUse = VerizonSDK.getInstance().getLineAppearanceManager().getNumberOfLineUsed();
            // Marks the call-quality transfer session, which gets the one-call header whatever the
            // line count.
            boolean isCallQualityTransfer = foregroundCall.getSessionId().equals(VoiceCallHandler.getInstance().getCallQualitySessionId());
            // Hold on either side counts, local or remote, so switchToMultiIfNeeded accepts a held
            // foreground call as well as an active one.
            boolean isCallOnHold = VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(foregroundCall.getSessionId()) || VerizonSDK.getInstance().getTelephonyManager().isRemoteCallOnHold(foregroundCall.getSessionId());
            Log.add(VoiceCallFragment.TAG, ": switchHeadersRunnable: currentCall=" + foregroundCall + ", numberLineUse=", Integer.valueOf(numberLineUse), ", verizonLineListMode=", VoiceCallFragment.this.verizonLineListMode, ", isCallOnHold=", Boolean.valueOf(isCallOnHold), ", isCallQualityTransfer=", Boolean.valueOf(isCallQualityTransfer));
            boolean hasConferenceLine = false;
            // A single conference line anywhere is enough to prefer the multi-line list, even when
            // only one line is counted as used.
            for (VerizonLine line : VerizonSDK.getInstance().getLineAppearanceManager().getLinesAppearance()) {
                if (line.isConferenceCall()) {
                    hasConferenceLine = true;
                }
            }
            // The barge or retrieve loading layout, shown by onBargeOrRetrieveActionConfirmed, is
            // hidden 300 ms after the foreground call turns active.
            if (foregroundCall.getState() == CallState.STATE_ACTIVE && VoiceCallFragment.this.oneCallBargeLoadingLayout.getVisibility() == View.VISIBLE) {
                new Handler().postDelayed(() -> VoiceCallFragment.this.oneCallBargeLoadingLayout.setVisibility(View.GONE), 300);
            }
            Log.add(VoiceCallFragment.TAG, ": switchHeadersRunnable: conferenceCallTransitionState=", VoiceCallFragment.this.conferenceCallTransitionState);
            // During a merge both headers are hidden behind the conference loading layout. The
            // mode is set to ONE_CALL, so once the merge has finished switchToMultiIfNeeded sees a
            // mode change and can reveal the list again.
            if (VoiceCallFragment.this.conferenceCallTransitionState == ConferenceCallTransitionType.STARTED) {
                VoiceCallFragment.this.multipleCallInfoLayoutContainer.setVisibility(View.GONE);
                VoiceCallFragment.this.oneCallInfoRootLayoutContainer.setVisibility(View.GONE);
                VoiceCallFragment.this.oneCallConferenceLoadingLayout.setVisibility(View.VISIBLE);
                VoiceCallFragment.this.verizonLineListMode = VERIZON_LINE_LIST_MODE.ONE_CALL;
            } else {
                VoiceCallFragment.this.oneCallConferenceLoadingLayout.setVisibility(View.GONE);
                // With no conference line left, the two full action rows are restored from the
                // compact conference layout with no animation (duration 0).
                if (!hasConferenceLine) {
                    VoiceCallFragment.this.expandConferenceLayout(false, 0);
                }
                if (isCallQualityTransfer || foregroundCall.getState() == CallState.STATE_DIALING || (numberLineUse <= 1 && !hasConferenceLine)) {
                    switchToOneIfNeeded(foregroundCall);
                } else {
                    switchToMultiIfNeeded(foregroundCall, isCallOnHold);
                }
            }
        }
    }

    /**
     * 获取 VoiceCallFragment 可用的有效 Bundle。参数：
     *
     * @param contactPhoneEntry - 要呼叫的联系人电话条目。
     * @return 获取的 Bundle。
     */
    public static Bundle getBundle(ContactPhoneEntry contactPhoneEntry) {
        // Base bundle that every other builder starts from. Boolean flags are added only when
        // true, so readers rely on getBoolean's false default for absent keys.
        Bundle bundle = new Bundle();

        // 检查是否为语音信箱呼叫，并在 Bundle 中添加相应的标识
        if (contactPhoneEntry.isVoiceMail(OneTalkApp.getInstance(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber())) {
            Log.addLog(TAG, ": getBundle: is voicemail call");
            bundle.putBoolean(VOICECALL_EXTRA_IS_VOICEMAIL_CALL, true);
        }

        // 检查是否为停泊呼叫或组停泊呼叫，并在 Bundle 中添加相应的标识
        if (contactPhoneEntry.isCallPark() || contactPhoneEntry.isGroupCallPark()) {
            Log.addLog(TAG, ": getBundle: is call park or group call park call");
            bundle.putBoolean(VOICECALL_EXTRA_IS_CALL_PARK, true);
        }

        // 设置远程 URI
        try {
            // The formatted URI is written into the entry itself, so the caller's
            // ContactPhoneEntry object changes too. If formatting throws, the error is only logged
            // and remoteUri keeps its previous value.
            contactPhoneEntry.remoteUri = VerizonSDK.getInstance()
                    .getContactManager().formatUriFromPhoneNumber(contactPhoneEntry.numberNotFormatted, UriFormat.CALL);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // 检查是否为停泊检索呼叫，并在 Bundle 中添加相应的标识
        if (contactPhoneEntry.remoteUri != null && contactPhoneEntry.isCallParkRetrieve()) {
            Log.addLog(TAG, ": getBundle: is call park retrieve call");
            bundle.putBoolean(VOICECALL_EXTRA_IS_CALL_PARK_RETRIEVE, true);
        }

        Log.addLog(TAG, ": getBundle: contactPhoneEntry.remoteUri=", contactPhoneEntry.remoteUri);

        // 将 ContactPhoneEntry 对象放入 Bundle 中
        if (contactPhoneEntry != null) {
            bundle.putSerializable(VOICECALL_CONTACT_ENTRY_KEY, contactPhoneEntry);
        }

        // 设置操作标识并将 Bundle 记录到日志
        bundle.putInt(VOICECALL_EXTRA_ACTION, ACTION_NONE);
        Log.addLog(TAG, ": getBundle: bundle=", bundle);
        return bundle;
    }


    /**
     * Adds the client id and network line index that initCall's barge branch needs to find the
     * line and call doBargeInOrRetrieve. Both keys must be present, or that branch does nothing.
     */
    public static Bundle getBargeOrRetrieveBundle(VerizonLine verizonLine) {
        Bundle bundle = getBundle(verizonLine.getVerizonLineCallerEntry());
        bundle.putInt(VOICECALL_EXTRA_ACTION, ACTION_BARGE_OR_RETRIEVE_CALL);
        bundle.putString(VOICECALL_EXTRA_OBLAFEN_CLIENT_ID, verizonLine.getOblafenClientId());
        bundle.putInt(VOICECALL_EXTRA_NETWORK_LINE_INDEX, verizonLine.getNetworkLineIndex());
        Log.add(TAG, ": getBargeOrRetrieveBundle: bundle=" + bundle);
        return bundle;
    }

    /**
     * ACTION_ACCEPT_SESSION makes initCall answer the current ringing call. If nothing is ringing
     * by then, the activity is closed instead.
     */
    public static Bundle getAcceptSessionBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putInt(VOICECALL_EXTRA_ACTION, ACTION_ACCEPT_SESSION);
        Log.add(TAG, ": getAcceptSessionBundle: bundle=" + bundle);
        return bundle;
    }

    /**
     * No action is set here, so initCall keeps ACTION_NONE. The flag makes initContent show the
     * video-removed info dialog 500 ms later and then remove the key.
     */
    public static Bundle getRejectedVideoOfferBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putBoolean(VOICECALL_EXTRA_IS_VIDEO_OFFER_REJECTED, true);
        Log.add(TAG, ": getRejectedVideoOfferBundle: bundle=" + bundle);
        return bundle;
    }

    /**
     * Same as getAcceptSessionBundle, plus the permissions the user denied. initContent passes
     * them to showDeniedRationalPermissionsDialogIfNeeded and then removes the key.
     */
    public static Bundle getAcceptSessionBundleWithDeniedRationalPermissions(ContactPhoneEntry contactPhoneEntry, String[] deniedRationalPermissions) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putInt(VOICECALL_EXTRA_ACTION, ACTION_ACCEPT_SESSION);
        bundle.putStringArray(VOICECALL_EXTRA_DENIED_RATIONAL_PERMISSIONS, deniedRationalPermissions);
        Log.add(TAG, ": getAcceptSessionBundle: bundle=" + bundle);
        return bundle;
    }

    /**
     * ACTION_UNHOLD_CALL makes initCall resume the session whose remote URI matches the displayed
     * caller.
     */
    public static Bundle getUnholdBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putInt(VOICECALL_EXTRA_ACTION, ACTION_UNHOLD_CALL);
        Log.add(TAG, ": getUnholdBundle: bundle=" + bundle);
        return bundle;
    }

    /**
     * Builds a synthetic entry whose unformatted, normalized and formatted numbers all equal the
     * voicemail short code, then treats it like any other create action.
     */
    public static Bundle getCreateVoicemailBundle(Context context) {
        Log.add(TAG, ": getCreateVoicemailBundle: context=" + context);
        ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
        contactPhoneEntry.displayName = context.getString(R.string.dialer_in_call_voice_mail);
        String voiceMailShortCode = VerizonFACHelper.getVoiceMailShortCode();
        contactPhoneEntry.numberNotFormatted = voiceMailShortCode;
        contactPhoneEntry.normalizedNumber = voiceMailShortCode;
        contactPhoneEntry.numberFormatted = voiceMailShortCode;
        // getBundle overwrites this tel: URI with the formatUriFromPhoneNumber result, unless that
        // call throws.
        contactPhoneEntry.remoteUri = "tel:" + voiceMailShortCode;
        return getCreateBundle(contactPhoneEntry);
    }

    /**
     * Adds at most one routing flag. In 1x coverage it adds the cannot-make-VoLTE flag; otherwise,
     * for an emergency number with native calling available, it adds the native-emergency flag.
     * Every other case returns with only the action and the dial number.
     */
    public static Bundle getCreateBundle(ContactPhoneEntry contactPhoneEntry) {
        Bundle bundle = getBundle(contactPhoneEntry);
        bundle.putInt(VOICECALL_EXTRA_ACTION, ACTION_CREATE);
        bundle.putString(VOICECALL_EXTRA_DIAL_NUMBER, contactPhoneEntry.numberNotFormatted);
        boolean isEnhancedIn1xCoverage = VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedIn1xCoverage();
        String extraKey = VOICECALL_EXTRA_ENHANCED_CANNOT_MAKE_VOLTE_CALL;
        if (!isEnhancedIn1xCoverage) {
            if (contactPhoneEntry == null || !NumberUtils.isEmergencyCall(contactPhoneEntry.numberNotFormatted)) {
                return bundle;
            }
            Log.addLog(TAG, ": getCreateBundle: 911 Emergency");
            if (OneTalkApp.getInstance() == null || !PhoneUtils.isNativeCallingAvailable(OneTalkApp.getInstance().getApplicationContext())) {
                return bundle;
            }
            Log.addLog(TAG, ": getCreateBundle: use native");
            extraKey = VOICECALL_EXTRA_EMERGENCY_NUMBER_NATIVE;
        } else {
            Log.addLog(TAG, ": getCreateBundle: VoLTE calling is not available, or connected to 1x");
        }
        // extraKey holds whichever flag the branches above chose. For example, with an emergency
        // number, no 1x coverage and native calling available,
        // VOICECALL_EXTRA_EMERGENCY_NUMBER_NATIVE is set to true.
        bundle.putBoolean(extraKey, true);
        return bundle;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Window flags are set here, before any view exists, so the call screen can show over the lock
     * screen and keep the display on. onDestroy clears the same flags.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
    }

    /**
     * The order matters. Views must exist before listeners are attached, and the controller must
     * exist before initContent, which can call it to log a park retrieve. initCall runs after
     * initContent, so the displayed caller entry that the create action checks is already stored.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        View rootView = inflater.inflate(R.layout.aa_dialer_incall_fragment, container, false);
        Bundle arguments = getArguments();
        // Main-looper handler used for all delayed or posted UI work here: header switches,
        // debounced refreshes, toasts and the network-transition re-enable.
        this.handler = new Handler(Looper.getMainLooper());
        initViews(rootView);
        initViewsListeners();
        initController();
        initContent(arguments, savedInstanceState);
        initCall(arguments);
        initStatusBar();
        return rootView;
    }

    @Override
    public void onNewIntent(Bundle bundle) {
        super.onNewIntent(bundle);
        Log.add(TAG, ": onNewIntent: bundle=" + bundle);
        initContent(bundle, null);
        initCall(bundle);
        initStatusBar();
    }

    /**
     * Listeners are registered only when a call exists (foreground or background) or a permission
     * prompt is pending; otherwise the activity is closed, because there is no call left to show.
     */
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
        try {
            this.voiceCallController.registerReceivers();
            if (this.isRequestingPermissions || VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall() || VerizonSDK.getInstance().getTelephonyManager().hasBackgroundCall()) {
                VerizonSDK.getInstance().getTelephonyManager().addCallSessionListener(this);
                VerizonSDK.getInstance().getCallHandoverManager().addListener(this);
                VerizonSDK.getInstance().getTelephonyManager().addTelephonyServiceListener(this);
                VerizonSDK.getInstance().getTelephonyManager().addTelephonyStateListener(this);
                VerizonSDK.getInstance().getLineAppearanceManager().addListener(this);
                VerizonSDK.getInstance().getAudioManager().addListener(this);
                OneTalkApp.getInstance().getNetworkSignalManager().addListener(this);
                // Duration updates run only while resumed; onPause removes this tick listener
                // again.
                this.chronometer.setOnChronometerTickListener(this);
                // Everything is redrawn once after registering, because events that arrived while
                // paused found no listener attached.
                refreshCallState();
                refreshDisplayCallerContent(false);
                VerizonSDK.getInstance().getLineAppearanceManager().forceLinesRefresh();
                refreshIncomingVideoCallOffer();
                refreshNetworkQuality();
                return;
            }
            Log.add(TAG, ": onResume: voiceSession is null, close fragment");
            this.voiceCallController.closeVoiceCallActivity(false);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.add(TAG, ": onSaveInstanceState: outState=" + outState);
        // Saves the keypad visibility and the typed text. initContent restores them only from the
        // savedInstanceState that onCreateView passes; onNewIntent passes null.
        outState.putBoolean(VOICECALL_EXTRA_SHOW_KEYPAD, this.keypadRootContainer.getVisibility() == View.VISIBLE);
        outState.putString(VOICECALL_EXTRA_KEYPAD_TEXT, this.keypadText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    public void onStop() {
        super.onStop();
        try {
            Log.add(TAG, ": onStop");
            this.voiceCallController.onStop();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * The feedback flag is cleared on both branches, so a raised flag leads to the feedback screen
     * at most once. The window flags from initWindow are removed last.
     */
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
        if (OneTalkApp.getInstance().getUserFeedbackManager().isShowFeedbackFragment()) {
            Log.add(TAG, ": onDestroy: show Feedback Fragment");
            OneTalkApp.getInstance().getUserFeedbackManager().setShowFeedbackFragment(false);
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.FEEDBACK_VERIZON.name(), FeedbackAppInitialFragment.getBundle(), true);
        } else {
            OneTalkApp.getInstance().getUserFeedbackManager().setShowFeedbackFragment(false);
        }
        resetWindowsParams();
    }

    /**
     * Mirrors the onResume registrations one for one. The removals run even when onResume closed
     * the screen without registering anything.
     */
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
        this.voiceCallController.unregisterReceivers();
        VerizonSDK.getInstance().getTelephonyManager().removeCallSessionListener(this);
        VerizonSDK.getInstance().getCallHandoverManager().removeListener(this);
        VerizonSDK.getInstance().getTelephonyManager().removeTelephonyServiceListener(this);
        VerizonSDK.getInstance().getTelephonyManager().removeTelephonyStateListener(this);
        VerizonSDK.getInstance().getLineAppearanceManager().removeListener(this);
        VerizonSDK.getInstance().getAudioManager().removeListener(this);
        OneTalkApp.getInstance().getNetworkSignalManager().removeListener(this);
        this.chronometer.setOnChronometerTickListener(null);
    }

    /**
     * A line change first collapses the conference participant list, then refreshFragment
     * recomputes the lines, the header and the buttons.
     */
    public void onLinesAppearanceUpdated() {
        Log.d(TAG, ": onLinesAppearanceUpdated");
        expandConferenceParticipantList(false);
        refreshFragment();
    }

    /**
     * A failure shows a toast through the main handler, and a success shows the transfer-complete
     * dialog after 3500 ms. Any other result is only logged.
     */
    public void onCallTransferResult(CallTransferResult callTransferResult, int errorCode, String originUri, String targetUri) {
        Log.add(TAG, ": onCallTransferResult: transferResult=" + callTransferResult + ", errorCode=" + errorCode + ", originUri=" + originUri + ", targetUri=" + targetUri);
        if (callTransferResult == CallTransferResult.FAILED) {
            this.handler.post(() -> Toast.makeText(getContext(), VoiceCallFragment.this.getString(R.string.dialer_in_call_transfer_failure), Toast.LENGTH_LONG).show());
        } else if (callTransferResult == CallTransferResult.SUCCESS) {
            VerizonDialogFragmentManager.showWithDelay(VerizonDialogFragment.getTransferCompleteBundle(), 3500);
        }
    }

    /**
     * The phase is stored before the refresh, so SwitchHeadersRunnable reads the new value. A
     * STARTED phase makes refreshDisplayCallerContent post an immediate unanimated switch; other
     * phases get the 200 ms animated switch.
     */
    public void onConferenceCallTransition(ConferenceCallTransitionType conferenceCallTransitionType) {
        Log.add(TAG, ": onConferenceCallTransition: transitionType=", conferenceCallTransitionType);
        this.conferenceCallTransitionState = conferenceCallTransitionType;
        if (conferenceCallTransitionType == ConferenceCallTransitionType.FAILED) {
            this.handler.post(() -> Toast.makeText(getContext(), VoiceCallFragment.this.getString(R.string.dialer_in_call_merge_failure), Toast.LENGTH_LONG).show());
        }
        getActivity().runOnUiThread(() -> refreshDisplayCallerContent(true));
    }

    /**
     * Only refreshes the audio and mute buttons. The activity check matters because getActivity
     * returns null once the fragment is detached.
     */
    public void onAudioRouteChanged(AudioRoute audioRoute) {
        Log.add(TAG, ": onAudioRouteChanged: audioRoute=" + audioRoute);
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::refreshAudioButton);
        }
    }

    /**
     * Same handling as onAudioRouteChanged: a change in available routes can change the audio
     * button between a picker and a plain speaker toggle.
     */
    public void onAudioAvailabilityChanged(long availability) {
        Log.add(TAG, ": onAudioAvailabilityChanged: availability=" + availability);
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::refreshAudioButton);
        }
    }

    public void onBluetoothScoStateChanged(int previousState, int newState) {
        Log.add(TAG, ": onBluetoothScoStateChanged: previousState=" + previousState + ", newState=" + newState);
    }

    /**
     * State changes during a handover are ignored entirely; onCallHandover redraws the screen
     * instead. With an active call the caller header is refreshed; with none, the keypad fragment
     * is hidden in single-pane mode. The end-call button is enabled only while a call is active,
     * and refreshCallState runs on every non-handover change.
     */
    public void onSessionStateChanged(String sessionId, CallProperties callProperties, CallProperties previousCallProperties) {
        Log.add(TAG, ": onSessionStateChanged: sessionId=", sessionId, " newState=", callProperties.callState);
        if (VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover()) {
            Log.add(TAG, ": onSessionStateChanged: ignore because in handover");
            return;
        }
        if (VerizonSDK.getInstance().getTelephonyManager().hasCallActive()) {
            getActivity().runOnUiThread(() -> refreshDisplayCallerContent(true));
        } else if (!UICommons.isMultiPaneMode(getContext())) {
            VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), true);
        }
        setActionEndCallBtnEnabled(VerizonSDK.getInstance().getTelephonyManager().hasCallActive(), true);
        refreshCallState();
    }

    /**
     * Participant changes only redraw the line list; the caller header is not touched.
     */
    public void onConferenceParticipantListUpdated(String conferenceCallId, ConferenceParticipant conferenceParticipant) {
        Log.add(TAG, ": onConfCallEvent: conferenceCallId=", conferenceCallId);
        getActivity().runOnUiThread(() -> voiceCallLineAdapter.notifyDataSetChanged());
    }

    /**
     * Forwards the request to the nested participant adapter when both adapters exist; otherwise
     * it is dropped.
     */
    public void onConfirmRemoveConferenceParticipant(String participantUri, String participantName) {
        VoiceCallLineAdapter adapter = this.voiceCallLineAdapter;
        if (adapter != null) {
            VoiceCallConferenceParticipantAdapter conferenceParticipantAdapter = adapter.conferenceParticipantAdapter;
            if (conferenceParticipantAdapter != null) {
                conferenceParticipantAdapter.onConfirmRemoveConferenceParticipant(participantUri, participantName);
            }
        }
    }

    public void onTelephonyStateChanged(TelephonyState telephonyState) {
    }

    /**
     * Debounce: each change cancels the pending refresh and schedules a new one. Three changes 100
     * ms apart give a single refreshCallState 500 ms after the third.
     */
    public void onLocalCallCountChanged(int newCount) {
        Log.add(TAG, ": onLocalCallCountChanged: newCount=" + newCount);
        this.handler.removeCallbacks(this.refreshCallState);
        this.handler.postDelayed(this.refreshCallState, 500);
    }

    /**
     * Runs the controller's handover handling and then the overlay refresh, both on the UI thread.
     */
    public void onCallHandover(String callId, HandoverState handoverState) {
        Log.add(TAG, ": onCallHandover: callId=", callId, " status=", handoverState);
        getActivity().runOnUiThread(() -> {
            Log.add(VoiceCallFragment.TAG, ": onCallHandover: isInCallHandoverOrReconnecting=", Boolean.valueOf(VerizonSDK.getInstance().getCallHandoverManager().isInCallHandoverOrReconnecting()));
            voiceCallController.handleOnCallHandover();
            refreshConnectivityOverlay();
        });
    }

    public void onDialingCommandWaiting(String sessionId, String nextCommand) {
        Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + sessionId + ", nextCommand=" + nextCommand);
    }

    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
    }

    /**
     * ORs the five flags into the window's existing flags instead of replacing them;
     * resetWindowsParams clears exactly these five.
     */
    private void initWindow() {
        Log.addLog(TAG, ": initWindow");
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        attributes.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        attributes.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        attributes.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        getActivity().getWindow().setAttributes(attributes);
    }

    /**
     * The hosting activity is cast to VoiceCallActivity, so hosting this fragment in any other
     * activity throws a ClassCastException here.
     */
    private void initController() {
        Log.add(TAG, ": initController");
        this.voiceCallController = new VoiceCallController(getContext(), (VoiceCallActivity) getActivity(), this);
        this.voiceCallController.initReceivers();
    }

    @SuppressLint({"MissingPermission"})
    private void initCall(Bundle bundle) {
        // The action is read and then removed, so the same bundle does not repeat it later; the
        // permission callback puts it back before retrying.
        int currentAction = bundle.getInt(VOICECALL_EXTRA_ACTION, ACTION_NONE);
        bundle.remove(VOICECALL_EXTRA_ACTION);
        Log.add(TAG, ": initCall : currentAction=", Integer.valueOf(currentAction));
        // Without audio permissions, the request runs asynchronously and this call returns. On
        // grant, initCall re-enters with the saved action; on denial, the activity closes. The
        // flag is cleared in the callback.
        if (!PermissionHelper.hasAllAudioPermissions(getContext())) {
            PermissionHelper.requestAudioPermissions(getContext(), (granted, permissions, otherPermissions) -> {
                isRequestingPermissions = false;
                if (granted) {
                    bundle.putInt(VOICECALL_EXTRA_ACTION, currentAction);
                    initCall(bundle);
                    return;
                }
                voiceCallController.closeVoiceCallActivity(true);
            });
            this.isRequestingPermissions = true;
            return;
        }
        if (currentAction == ACTION_UNHOLD_CALL) {
            Log.add(TAG, ": initCall: ACTION_UNHOLD_CALL");
            try {
                // The session is found through the displayed caller's remote URI. Any exception
                // along this chain, such as no matching session, closes the activity in the catch.
                String remoteUri = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().getRemoteUri();
                boolean unholdCallWithId = VerizonSDK.getInstance().getTelephonyManager().unholdCallWithId(VerizonSDK.getInstance().getTelephonyManager().getSessionWithRemoteUri(remoteUri).getSessionId());
                Log.add(TAG, ": initCall: resume call: success=", Boolean.valueOf(unholdCallWithId));
                if (!unholdCallWithId) {
                    Toast.makeText(getContext(), getContext().getText(R.string.dialer_incall_unhold_fail), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
                this.voiceCallController.closeVoiceCallActivity(true);
            }
        } else if (currentAction == ACTION_ACCEPT_SESSION) {
            Log.add(TAG, ": initCall: ACTION_ACCEPT_SESSION");
            // Answering needs a ringing call; if it has gone by the time this runs, the screen
            // closes instead.
            if (VerizonSDK.getInstance().getTelephonyManager().getRingingCall() == null) {
                Log.add(TAG, ": initCall: ringingCall is null!");
                this.voiceCallController.closeVoiceCallActivity(true);
                return;
            }
            try {
                VerizonSDK.getInstance().getTelephonyManager().answerVoiceCall();
            } catch (Exception e) {
                Log.printStackTrace(e);
                this.voiceCallController.closeVoiceCallActivity(true);
            }
        } else if (currentAction == ACTION_BARGE_OR_RETRIEVE_CALL) {
            Log.add(TAG, ": initCall: ACTION_BARGE_OR_RETRIEVE_CALL");
            // Both keys come from getBargeOrRetrieveBundle. Without them, or without a line for
            // that index, nothing happens and the screen stays open.
            if (bundle.containsKey(VOICECALL_EXTRA_OBLAFEN_CLIENT_ID) && bundle.containsKey(VOICECALL_EXTRA_NETWORK_LINE_INDEX)) {
                String oblafenClientId = bundle.getString(VOICECALL_EXTRA_OBLAFEN_CLIENT_ID);
                int networkLineIndex = bundle.getInt(VOICECALL_EXTRA_NETWORK_LINE_INDEX);
                VerizonLine lineToBargeRetrieve = VerizonSDK.getInstance().getLineAppearanceManager().getLineFroNetworkLineIndex(networkLineIndex);
                Log.add(TAG, ": initCall: lineToBargeRetrieve=", lineToBargeRetrieve);
                if (lineToBargeRetrieve != null) {
                    // When calling is not allowed, the dialog appears on this activity if a call
                    // is in progress, on the home activity after 300 ms if that activity exists,
                    // or with no host given after 300 ms.
                    CanMakeCallResult canMakeCall = VerizonSDK.getInstance().getTelephonyManager().canMakeCall();
                    if (canMakeCall != CanMakeCallResult.OK) {
                        Log.add(TAG, ": initCall: error can't make Call");
                        if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
                            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCall), getActivity());
                        } else if (VerizonSDK.getInstance().getLifecycleManager().containsActivity(HomeActivity.class)) {
                            this.handler.postDelayed(() -> {
                                VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCall), VerizonSDK.getInstance().getLifecycleManager().getActivity(HomeActivity.class));
                            }, 300);
                        } else {
                            this.handler.postDelayed(() -> {
                                VerizonDialogFragmentManager.show(VerizonDialogFragment.getCantMakeCallBundle(canMakeCall), null);
                            }, 300);
                        }
                    } else if (lineToBargeRetrieve.getBroadworksState() == 5 && !lineToBargeRetrieve.canBargeLine()) {
                        Log.add(TAG, ": bargeOrRetrieveCall : error, can't barge call");
                        Toast.makeText(getContext(), getString(R.string.dialer_incall_cannot_barge), Toast.LENGTH_LONG).show();
                    } else if (lineToBargeRetrieve.getBroadworksState() != 6 || lineToBargeRetrieve.canRetrieveLine()) {
                        MMtelSession bargedOrRetrievedSession = VerizonSDK.getInstance().getTelephonyManager().doBargeInOrRetrieve(oblafenClientId, networkLineIndex);
                        if (bargedOrRetrievedSession != null) {
                            Log.add(TAG, ": bargeOrRetrieveCall: barge or retrieve success");
                            // The new session id is recorded with the feedback manager; a null
                            // session is only skipped.
                            OneTalkApp.getInstance().getUserFeedbackManager().addBargeRetrieveSessionId(bargedOrRetrievedSession.getSessionId());
                        }
                    } else {
                        Log.add(TAG, ": bargeOrRetrieveCall : error, can't retrieve call");
                        Toast.makeText(getContext(), getString(R.string.dialer_incall_cannot_retrieve), Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (currentAction == ACTION_CREATE) {
            Log.add(TAG, ": initCall: ACTION_CREATE");
            String numberToDial = bundle.getString(VOICECALL_EXTRA_DIAL_NUMBER);
            // Relies on initContent having just stored the displayed entry. Without one, the
            // create returns without dialing and without closing the screen.
            if (VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().contactPhoneEntry == null) {
                Log.add(TAG, ": initCall: ACTION_CREATE, contactPhoneEntry not there, cancel");
                return;
            }
            Log.add(TAG, ": initCall: numberNotFormattedToDial=", numberToDial);
            // An empty or null number closes the activity, since there is nothing to dial.
            if (TextUtils.isEmpty(numberToDial)) {
                Log.add(TAG, ": initCall: callableNumber is null!");
                this.voiceCallController.closeVoiceCallActivity(true);
                return;
            }
            try {
                // A number containing the park or group-park short code, dialed while a call is in
                // progress, parks the foreground call instead of placing a new call. Without a
                // foreground call, the number is dialed normally.
                if (numberToDial.contains(VerizonFACHelper.getCallParkShortCode()) && VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
                    this.voiceCallController.callParkButtonClicked(VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().getSessionId());
                } else if (numberToDial.contains(VerizonFACHelper.getCallGroupParkShortCode()) && VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
                    this.voiceCallController.callGroupParkButtonClicked(VerizonSDK.getInstance().getTelephonyManager().getForegroundCall().getSessionId());
                } else {
                    VoiceCallHandler.getInstance().createCall(numberToDial);
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
                this.voiceCallController.closeVoiceCallActivity(true);
            }
        } else {
            Log.add(TAG, ": initCall: ACTION_NONE");
            // ACTION_NONE only checks that some call exists; the activity closes when there is
            // neither a foreground nor a background call.
            if (VerizonSDK.getInstance().getTelephonyManager().getForegroundCall() == null && !VerizonSDK.getInstance().getTelephonyManager().hasBackgroundCall()) {
                Log.add(TAG, ": initCall: voiceSession is null, close fragment");
                this.voiceCallController.closeVoiceCallActivity(false);
            }
        }
    }

    private void initStatusBar() {
        Log.add(TAG, ": initStatusBar");
        // Asks the call status controller to refresh the in-app status after 500 ms.
        VerizonCallStatusController.getInstance().refreshCallStatusInApp(500);
    }

    /**
     * Undoes initWindow by clearing the same five window flags.
     */
    private void resetWindowsParams() {
        Log.addLog(TAG, ": resetWindowsParams");
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.clearFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
    }

    /**
     * The bundle becomes the fragment arguments, which onCreateView reads back through
     * getArguments.
     */
    public static VoiceCallFragment newInstance(Bundle bundle) {
        VoiceCallFragment voiceCallFragment = new VoiceCallFragment();
        voiceCallFragment.setArguments(bundle);
        return voiceCallFragment;
    }

    /**
     * Called once, from the root view's first layout change, so the reveal animation gets a
     * measured root. It is skipped when the activity is gone or finishing.
     */
    private void initAnimatedFadeLayout() {
        Log.add(TAG, ": initAnimatedFadeLayout");
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }
        this.animatedFadeLayout.setAnimatedBackgroundColorReadyListener(this);
        int backgroundColor = ResourcesCompat.getColor(getActivity().getResources(), R.color.animated_bg_gradient_default_background, null);
        int gradientColor = ResourcesCompat.getColor(getActivity().getResources(), R.color.animated_bg_gradient_default_gradient, null);
        int revealY = (int) getActivity().getResources().getDimension(R.dimen.reveal_voice_anim_y);
        this.animatedFadeLayout.initAnimation(getActivity(), revealY, this.rootContainerView, backgroundColor, gradientColor);
    }

    /**
     * Shows the permission settings dialog only for a non-empty array; null or empty does nothing.
     */
    public void showDeniedRationalPermissionsDialogIfNeeded(String[] deniedRationalPermissions) {
        Log.add(TAG, ": showDeniedRationalPermissionsDialogIfNeeded : deniedRationalPermissions=", deniedRationalPermissions);
        if (deniedRationalPermissions != null && deniedRationalPermissions.length > 0) {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getPermissionSettingsBundle(UICommons.getDeniedRationalPermissions(this, deniedRationalPermissions)), getActivity());
        }
    }

    /**
     * Restores the keypad first, then fills the one-call header from the serialized contact entry
     * and stores it as the displayed caller. initCall's create check and
     * refreshDisplayCallerContent read that entry back later.
     */
    public void initContent(Bundle bundle, Bundle savedInstanceState) {
        Log.add(TAG, ": initContent");
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(VOICECALL_EXTRA_SHOW_KEYPAD)) {
                expandKeypad(0, false);
            }
            if (savedInstanceState.containsKey(VOICECALL_EXTRA_KEYPAD_TEXT)) {
                this.keypadText.setText(savedInstanceState.getString(VOICECALL_EXTRA_KEYPAD_TEXT));
            }
        }
        try {
            String remoteSipUri = "";
            if (bundle.getSerializable(VOICECALL_CONTACT_ENTRY_KEY) != null) {
                ContactPhoneEntry contactPhoneEntry = (ContactPhoneEntry) bundle.getSerializable(VOICECALL_CONTACT_ENTRY_KEY);
                if (contactPhoneEntry != null) {
                    // A park dialed while only one line is in use shows the name of the line being
                    // parked instead of the dialed park code.
                    if (bundle.getBoolean(VOICECALL_EXTRA_IS_CALL_PARK) && VerizonSDK.getInstance().getLineAppearanceManager().getNumberOfLineUsed() == 1) {
                        VerizonLine verizonLineToPark = VerizonSDK.getInstance().getCallParkManager().getVerizonLineToPark();
                        if (!(verizonLineToPark == null || verizonLineToPark.getVerizonLineCallerEntry() == null)) {
                            String displayNameToShow = verizonLineToPark.getVerizonLineCallerEntry().getDisplayNameToShow();
                            Log.addLog(TAG, ": initContent: is call park or group call park call: valid call park case, replace starcode by name=", displayNameToShow);
                            contactPhoneEntry.displayName = displayNameToShow;
                        }
                    }
                    // For a park retrieve, the entry is rewritten to the parked line's caller, and
                    // the controller adds a call log entry for it.
                    if (bundle.getBoolean(VOICECALL_EXTRA_IS_CALL_PARK_RETRIEVE)) {
                        CallParkLine callParkLineForRetrieve = VerizonSDK.getInstance().getCallParkManager().getCallParkLineForRetrieve();
                        if (!(callParkLineForRetrieve == null || callParkLineForRetrieve.getVerizonLineCallerEntry() == null)) {
                            contactPhoneEntry.toRetrieveCallParkEntry(callParkLineForRetrieve);
                            this.voiceCallController.addCallParkRetrieveCallLog(callParkLineForRetrieve);
                            Log.addLog(TAG, ": initContent: current contact changed toRetrieveCallParkEntry");
                        }
                    }
                    this.oneCallerNameTextView.setText(contactPhoneEntry.getDisplayNameToShow());
                    // The number line appears only when it adds something. It is hidden when the
                    // name equals the number, and for voicemail, park, group park and conference
                    // entries.
                    if (!contactPhoneEntry.getDisplayNameToShow().equals(contactPhoneEntry.getPhoneNumberToShow()) && !contactPhoneEntry.isVoiceMail(getContext(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber()) && !contactPhoneEntry.isCallPark() && !contactPhoneEntry.isGroupCallPark() && !contactPhoneEntry.isConference(getContext())) {
                        this.oneCallerNetworkNumberTextView.setVisibility(View.VISIBLE);
                        this.oneCallerNetworkNumberTextView.setText(contactPhoneEntry.getPhoneNumberToShow());
                    } else {
                        this.oneCallerNetworkNumberTextView.setVisibility(View.GONE);
                    }
                    // The type label is hidden for voicemail and shown for other entries with a
                    // non-empty label. Entries without a label leave it with its previous
                    // visibility.
                    if (contactPhoneEntry.isVoiceMail(getContext(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber())) {
                        this.oneCallerTypeTextView.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(contactPhoneEntry.numberLabel)) {
                        this.oneCallerTypeTextView.setVisibility(View.VISIBLE);
                        this.oneCallerTypeTextView.setText(contactPhoneEntry.numberLabel);
                    }
                    remoteSipUri = contactPhoneEntry.remoteUri;
                } else {
                    // A key that is present but deserializes to null shows "Error", and the null
                    // entry is still stored as the displayed caller.
                    this.oneCallerNameTextView.setText("Error");
                }
                VerizonSDK.getInstance().getLineAppearanceManager().setDisplayRemoteCallerEntry(getContext(), contactPhoneEntry);
            } else {
                this.oneCallerNameTextView.setText("Error");
            }
            Log.addLog(TAG, ": initContent: remoteSipUri=", remoteSipUri);
            // remoteSipUri stays an empty string when there is no entry, so the displayed caller's
            // URI is overwritten rather than kept from an earlier call.
            VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry().setRemoteSipUri(remoteSipUri);
            if (bundle.getBoolean(VOICECALL_EXTRA_IS_VIDEO_OFFER_REJECTED)) {
                bundle.remove(VOICECALL_EXTRA_IS_VIDEO_OFFER_REJECTED);
                this.handler.postDelayed(() -> {
                    if (getContext() != null) {
                        VerizonDialogFragmentManager.show(VerizonDialogFragment.getDialogDismissInfoBundle(getContext().getString(R.string.dialer_incall_video_removed_info_dialog_text), R.drawable.aa_alert_orange_icon));
                    }
                }, 500);
            }
            if (bundle.containsKey(VOICECALL_EXTRA_DENIED_RATIONAL_PERMISSIONS)) {
                showDeniedRationalPermissionsDialogIfNeeded(bundle.getStringArray(VOICECALL_EXTRA_DENIED_RATIONAL_PERMISSIONS));
                bundle.remove(VOICECALL_EXTRA_DENIED_RATIONAL_PERMISSIONS);
            }
            // The debug preference reveals the stats panel, which onChronometerTick fills on every
            // tick.
            if (PreferencesController.getBooleanPreference(getContext(), "CALL_DEBUG_STATS_ENABLED", false)) {
                this.debugStatsLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public void initViews(View view) {
        Log.add(TAG, ": initViews");
        this.rootContainerView = view.findViewById(R.id.voice_call_root_container);
        this.headerRootContainer = view.findViewById(R.id.voice_call_root_header_layout);
        this.backgroundImageBlur = (ImageView) view.findViewById(R.id.voice_call_avatar_background_blur);
        this.animatedFadeLayout = (AnimatedFadeLayout) view.findViewById(R.id.voice_call_animated_background_layout);
        this.multipleCallInfoRecyclerView = (RecyclerView) view.findViewById(R.id.voice_call_info_recycler_view);
        this.multipleCallInfoLayoutContainer = (RelativeLayout) view.findViewById(R.id.voice_call_multiple_info_layout);
        // The vertical list manager swallows IndexOutOfBoundsException during child layout, which
        // the log calls a known recycler issue; the layout pass is skipped instead of crashing.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            public boolean canScrollVertically() {
                return true;
            }

            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException unused) {
                    Log.add(VoiceCallFragment.TAG, ": onLayoutChildren, known recycler issue");
                }
            }
        };
        this.verizonLineRecyclerViewLayoutManager = layoutManager;
        this.multipleCallInfoRecyclerView.setLayoutManager(layoutManager);
        VoiceCallLineAdapter adapter = new VoiceCallLineAdapter(this);
        this.voiceCallLineAdapter = adapter;
        // Change animations are turned off just after this, so the frequent notifyDataSetChanged
        // calls from the refresh paths redraw rows without cross-fading them.
        this.multipleCallInfoRecyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) this.multipleCallInfoRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.oneCallInfoRootLayoutContainer = (RelativeLayout) view.findViewById(R.id.voice_call_one_info_root_layout);
        this.oneCallInfoLayoutContainer = (LinearLayout) view.findViewById(R.id.voice_call_one_info_layout);
        this.oneCallConferenceLoadingLayout = (RelativeLayout) view.findViewById(R.id.voice_call_one_conference_loading_layout);
        this.oneCallBargeLoadingLayout = (RelativeLayout) view.findViewById(R.id.voice_call_one_barge_loading_layout);
        this.oneCallConfAvatarLayout = (RelativeLayout) view.findViewById(R.id.voice_call_one_conf_avatar);
        this.oneCallVoicemailAvatarLayout = (RelativeLayout) view.findViewById(R.id.voice_call_one_voicemail_avatar);
        this.oneCallParkAvatarLayout = (RelativeLayout) view.findViewById(R.id.voice_call_one_park_avatar);
        this.oneCallEmergencyAvatarLayout = (RelativeLayout) view.findViewById(R.id.voice_call_one_emergency_avatar);
        this.oneCallCallQualityAvatarLayout = (RelativeLayout) view.findViewById(R.id.voice_call_one_quality_transfer_avatar);
        this.oneCallerAvatarImage = (RoundedImageView) view.findViewById(R.id.voice_call_one_caller_avatar_image);
        this.oneCallerAvatarGifImage = (GifImageView) view.findViewById(R.id.voice_call_one_caller_avatar_gif);
        this.oneCallerAvatarInitials = (TextView) view.findViewById(R.id.voice_call_one_caller_avatar_initials);
        this.oneCallerHeaderTextView = (TextView) view.findViewById(R.id.voice_call_one_header_text);
        this.oneCallerNameTextView = (TextView) view.findViewById(R.id.voice_call_one_caller_name);
        this.oneCallerNetworkNumberTextView = (TextView) view.findViewById(R.id.voice_call_one_network_caller_id_number);
        this.oneCallerTypeTextView = (TextView) view.findViewById(R.id.voice_call_one_caller_type);
        this.oneCallerInCallExtraInfoText = (TextView) view.findViewById(R.id.voice_call_one_extra_info_text);
        this.oneCallerDurationTextView = (TextView) view.findViewById(R.id.voice_call_one_duration);
        this.oneCallerNetworkQualityImageView = (ImageView) view.findViewById(R.id.voice_call_one_network_quality);
        this.oneCallerCallQualityTextView = (TextView) view.findViewById(R.id.voice_call_one_quality_type);
        // The handover overlay contains its own text and animated dots, which are looked up inside
        // the overlay view.
        View callHandoverOverlay = view.findViewById(R.id.call_handover_overlay);
        this.callHandoverOverlayLayout = callHandoverOverlay;
        this.callHandoverOverlayText = (TextView) callHandoverOverlay.findViewById(R.id.call_handover_text);
        this.animatedDotsView = (AnimatedDotsView) this.callHandoverOverlayLayout.findViewById(R.id.handover_animated_dots);
        this.debugStatsLayout = view.findViewById(R.id.debug_stats_layout);
        this.debugStatsTextView = (TextView) view.findViewById(R.id.debug_stats_textview);
        this.actionFirstRowContainer = (LinearLayout) view.findViewById(R.id.voice_call_first_row_btn_layout);
        this.actionMuteCallBtn = view.findViewById(R.id.voice_call_mute_layout);
        this.actionMuteCallBottomBtn = view.findViewById(R.id.voice_call_mute_bottom_layout);
        this.actionTransferCallBtn = view.findViewById(R.id.voice_call_actions_layout);
        this.actionTransferCallText = (TextView) view.findViewById(R.id.voice_call_transfer_button_text);
        this.actionMessageBtn = view.findViewById(R.id.voice_call_message_layout);
        this.actionAddCallBtn = view.findViewById(R.id.voice_call_add_layout);
        this.actionMergeCallBtn = view.findViewById(R.id.voice_call_merge_layout);
        this.shownKeypadBottomBackground = view.findViewById(R.id.shown_keypad_bottom_background);
        this.keypadRootContainer = (LinearLayout) view.findViewById(R.id.voice_call_keypad_root_container);
        this.keypadText = (TextView) view.findViewById(R.id.voice_call_keypad_edittext);
        // The index order here defines keypadKeys; initViewsListeners gives a long-click listener
        // only to index 0.
        this.keypadKeys[0] = view.findViewById(R.id.keypad_key0);
        this.keypadKeys[1] = view.findViewById(R.id.keypad_key1);
        this.keypadKeys[2] = view.findViewById(R.id.keypad_key2);
        this.keypadKeys[3] = view.findViewById(R.id.keypad_key3);
        this.keypadKeys[4] = view.findViewById(R.id.keypad_key4);
        this.keypadKeys[5] = view.findViewById(R.id.keypad_key5);
        this.keypadKeys[6] = view.findViewById(R.id.keypad_key6);
        this.keypadKeys[7] = view.findViewById(R.id.keypad_key7);
        this.keypadKeys[8] = view.findViewById(R.id.keypad_key8);
        this.keypadKeys[9] = view.findViewById(R.id.keypad_key9);
        this.keypadKeys[10] = view.findViewById(R.id.keypad_key_p);
        this.keypadKeys[11] = view.findViewById(R.id.keypad_key_star);
        this.actionSecondRowContainer = (LinearLayout) view.findViewById(R.id.voice_call_second_row_btn_layout);
        this.actionVideoBtn = view.findViewById(R.id.voice_call_video_layout);
        this.actionAudioBtn = view.findViewById(R.id.voice_call_audio_layout);
        this.imageAudioBtn = (ImageView) view.findViewById(R.id.voice_call_audio_button);
        this.textAudioBtn = (TextView) view.findViewById(R.id.voice_call_audio_button_text);
        this.actionAudioBottomBtn = view.findViewById(R.id.voice_call_audio_bottom_layout);
        this.imageAudioBottomBtn = (ImageView) view.findViewById(R.id.voice_call_audio_bottom_button);
        this.actionHoldCallBtn = view.findViewById(R.id.voice_call_hold_layout);
        this.actionKeypadBtn = view.findViewById(R.id.voice_call_keypad_layout);
        this.bottomActionContainer = (RelativeLayout) view.findViewById(R.id.voice_call_bottom_actions_container);
        this.actionEndCallBtn = view.findViewById(R.id.voice_call_end_call_image);
        this.chronometer = (ChronometerView) view.findViewById(R.id.voice_call_one_chronometer);
        // -1 marks a missing start time. onChronometerTick shows 0 seconds until refreshCallState
        // sets the active timestamp.
        this.chronometer.setBase(-1L);
        this.chronometer.start();
        // Reusable sets for the header state text. Each show or hide cancels both before starting,
        // so the two never run at once.
        this.showOneCallHeaderAnimator = new AnimatorSet();
        this.hideOneCallHeaderAnimator = new AnimatorSet();
    }

    public void initViewsListeners() {
        Log.add(TAG, ": initViewsListeners");
        // One-shot listener: it removes itself on the first layout, then starts the background
        // animation setup once sizes are known.
        this.rootContainerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                VoiceCallFragment.this.rootContainerView.removeOnLayoutChangeListener(this);
                VoiceCallFragment.this.initAnimatedFadeLayout();
            }
        });
        this.callHandoverOverlayLayout.setOnClickListener(this);
        this.actionMuteCallBtn.setOnClickListener(this);
        this.actionMuteCallBottomBtn.setOnClickListener(this);
        this.actionTransferCallBtn.setOnClickListener(this);
        this.actionMessageBtn.setOnClickListener(this);
        this.actionAddCallBtn.setOnClickListener(this);
        this.actionMergeCallBtn.setOnClickListener(this);
        this.actionVideoBtn.setOnClickListener(this);
        this.actionAudioBtn.setOnClickListener(this);
        this.actionAudioBottomBtn.setOnClickListener(this);
        this.actionHoldCallBtn.setOnClickListener(this);
        this.actionKeypadBtn.setOnClickListener(this);
        this.actionEndCallBtn.setOnClickListener(this);
        // The end-call button gets a press-scale effect of 1.1x over 100 ms.
        UICommons.setTouchScaleSelector(this.actionEndCallBtn, 100, 1.1f);
        // Each key gets a click listener to append its character and a touch listener to play DTMF
        // while it is held down.
        for (View view : this.keypadKeys) {
            view.setOnClickListener(this);
            view.setOnTouchListener(this);
        }
        this.keypadKeys[0].setOnLongClickListener(this);
    }

    public void onAnimatedBackgroundReady() {
        Log.add(TAG, ": onAnimatedBackgroundReady");
    }

    /**
     * Applies a route chosen in the audio dialog, only during a foreground call. Bluetooth is used
     * if requested and still available, the speaker if requested, and the handset for anything
     * else, including Bluetooth that has since gone away.
     */
    public void onActionChangeCallAudioRoute(AudioRoute route) {
        Log.add(TAG, ": onActionChangeCallAudioRoute: route=" + route);
        if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
            boolean isBluetoothAvailable = VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.BLUETOOTH);
            Log.add(TAG, ": onActionChangeCallAudioRoute: isBluetoothAvailable=" + isBluetoothAvailable);
            if (route == AudioRoute.BLUETOOTH && isBluetoothAvailable) {
                Log.add(TAG, ": onActionChangeCallAudioRoute: isBluetoothOn=" + this.voiceCallController.activateBluetooth());
            } else if (route == AudioRoute.SPEAKER) {
                Log.add(TAG, ": onActionChangeCallAudioRoute: isSpeakerOn=" + this.voiceCallController.activateSpeaker());
            } else {
                Log.add(TAG, ": onActionChangeCallAudioRoute: isHeadsetOn=" + this.voiceCallController.activateHandset());
            }
        }
    }

    /**
     * Hides both headers behind the barge loading layout; SwitchHeadersRunnable hides it again 300
     * ms after the call turns active.
     */
    public void onBargeOrRetrieveActionConfirmed() {
        Log.add(TAG, ": onBargeOrRetrieveActionConfirmed");
        this.multipleCallInfoLayoutContainer.setVisibility(View.GONE);
        this.oneCallInfoRootLayoutContainer.setVisibility(View.GONE);
        this.oneCallBargeLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With Bluetooth available, the audio buttons become a route picker showing the current route
     * and stay selected. Otherwise they act as a speaker toggle, selected only on the speaker
     * route. An open audio dialog is closed when Bluetooth is gone, or else updated to the current
     * route.
     */
    public void refreshAudioButton() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                boolean isCurrentSessionMuted = voiceCallController.isCurrentSessionMuted();
                boolean isBluetoothAvailable = VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.BLUETOOTH);
                AudioRoute audioRoute = voiceCallController.getAudioRoute();
                Log.add(VoiceCallFragment.TAG, ": refreshAudioButtons: isMuted=", Boolean.valueOf(isCurrentSessionMuted), " route=", audioRoute, " isBluetoothAvailable=", Boolean.valueOf(isBluetoothAvailable));
                if (VerizonDialogFragmentManager.getInstance().isShowing(VerizonDialogFragment.DIALOG_TYPE_CALL_AUDIO_ACTIONS)) {
                    VerizonDialogFragmentManager dialogFragmentManager = VerizonDialogFragmentManager.getInstance();
                    if (!isBluetoothAvailable) {
                        dialogFragmentManager.dismiss(VerizonDialogFragment.DIALOG_TYPE_CALL_AUDIO_ACTIONS);
                    } else {
                        Fragment audioActionsDialog = dialogFragmentManager.getFragmentFromTag(VerizonDialogFragment.DIALOG_TYPE_CALL_AUDIO_ACTIONS);
                        if (audioActionsDialog instanceof VerizonDialogFragment) {
                            ((VerizonDialogFragment) audioActionsDialog).setDialogAudioRoute(audioRoute);
                        }
                    }
                }
                actionMuteCallBtn.setSelected(isCurrentSessionMuted);
                actionMuteCallBottomBtn.setSelected(isCurrentSessionMuted);
                // Both the top and bottom audio buttons get the same icon. Only the top one has a
                // text label, which names the current route.
                if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall() && isBluetoothAvailable) {
                    if (audioRoute == AudioRoute.SPEAKER) {
                        imageAudioBtn.setImageResource(R.drawable.speaker_more_btn_image_selector);
                        imageAudioBottomBtn.setImageResource(R.drawable.speaker_more_btn_image_selector);
                        textAudioBtn.setText(R.string.dialer_incall_speaker_btn);
                    } else if (audioRoute == AudioRoute.BLUETOOTH) {
                        imageAudioBtn.setImageResource(R.drawable.bluetooth_more_btn_image_selector);
                        imageAudioBottomBtn.setImageResource(R.drawable.bluetooth_more_btn_image_selector);
                        textAudioBtn.setText(R.string.dialer_incall_bluetooth_btn);
                    } else {
                        imageAudioBtn.setImageResource(R.drawable.handset_earpeice_more_btn_image_selector);
                        imageAudioBottomBtn.setImageResource(R.drawable.handset_earpeice_more_btn_image_selector);
                        textAudioBtn.setText(R.string.dialer_incall_handset_btn);
                    }
                    actionAudioBtn.setSelected(true);
                    actionAudioBottomBtn.setSelected(true);
                } else {
                    imageAudioBtn.setImageResource(R.drawable.speaker_btn_image_selector);
                    textAudioBtn.setText(R.string.dialer_incall_speaker_btn);
                    // Routes other than speaker, earpiece and default keep their current selection
                    // in this branch.
                    if (audioRoute == AudioRoute.SPEAKER) {
                        actionAudioBtn.setSelected(true);
                        actionAudioBottomBtn.setSelected(true);
                    } else if (audioRoute == AudioRoute.HEADSET_EARPIECE || audioRoute == AudioRoute.DEFAULT) {
                        actionAudioBtn.setSelected(false);
                        actionAudioBottomBtn.setSelected(false);
                    }
                }
            });
        }
    }

    /**
     * The line list is not refreshed while the handover UI is visible.
     */
    private void refreshVoiceCallLineAdapter() {
        Log.add(TAG, ": refreshVerizonLineAdapter");
        if (!this.voiceCallController.isCallHandoverUIVisible()) {
            this.voiceCallLineAdapter.refreshAdapter();
        }
    }

    /**
     * Fills the one-call header (avatar, name, number, label and extra info) from the displayed
     * caller and the foreground call, then schedules a header switch. With delaySwitchHeaders the
     * switch is animated and runs after 200 ms; without it, it is posted at once with no
     * animation.
     */
    public void refreshDisplayCallerContent(boolean delaySwitchHeaders) {
        DisplayRemoteCallerEntry displayRemoteCallerEntry;
        String sessionId;
        Log.add(TAG, ": refreshDisplayCallerContent: delaySwitchHeaders=" + delaySwitchHeaders);
        try {
            // No activity or no displayed caller means nothing to draw; the method returns without
            // posting any switch.
            if (getActivity() == null || (displayRemoteCallerEntry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry()) == null) {
                return;
            }
            Log.addLog(TAG, ": refreshDisplayCallerContent : conferenceCallTransitionState=", this.conferenceCallTransitionState);
            // During a merge the header text is left alone, and only an immediate unanimated
            // switch is posted, which shows the conference loading layout.
            if (this.conferenceCallTransitionState == ConferenceCallTransitionType.STARTED) {
                this.handler.removeCallbacks(this.switchHeadersRunnable);
                this.switchHeadersRunnable = new SwitchHeadersRunnable(false);
                this.handler.post(this.switchHeadersRunnable);
                return;
            }
            MMtelSession foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            if (!(displayRemoteCallerEntry == null || displayRemoteCallerEntry.contactPhoneEntry == null)) {
                Log.add(TAG, ": refreshDisplayCallerContent: entry.contactPhoneEntry=", displayRemoteCallerEntry.contactPhoneEntry);
                this.oneCallerNameTextView.setVisibility(View.VISIBLE);
                if (foregroundCall != null) {
                    sessionId = foregroundCall.getSessionId();
                } else {
                    sessionId = null;
                }
                Log.add(TAG, ": refreshDisplayCallerContent: refresh avatar");
                // The controller chooses among the avatar layouts for this caller; the foreground
                // session id, or null when there is none, is passed along.
                this.voiceCallController.setAvatar(displayRemoteCallerEntry, sessionId, this.oneCallerAvatarImage, this.oneCallerAvatarGifImage, this.oneCallerAvatarInitials, this.oneCallConfAvatarLayout, this.oneCallVoicemailAvatarLayout, this.oneCallParkAvatarLayout, this.oneCallEmergencyAvatarLayout, this.oneCallCallQualityAvatarLayout, this.backgroundImageBlur);
                // Park calls show the parked line's name and number with a park or group-park
                // label. If that line or its entry is missing, the header keeps its earlier text.
                if (displayRemoteCallerEntry.isCallParkCall || displayRemoteCallerEntry.isGroupCallParkCall) {
                    Log.add(TAG, ": refreshDisplayCallerContent: isCallParkCall");
                    VerizonLine verizonLineToPark = VerizonSDK.getInstance().getCallParkManager().getVerizonLineToPark();
                    if (!(verizonLineToPark == null || verizonLineToPark.getVerizonLineCallerEntry() == null)) {
                        String parkedDisplayName = verizonLineToPark.getVerizonLineCallerEntry().getDisplayNameToShow();
                        String phoneNumberToShow = verizonLineToPark.getVerizonLineCallerEntry().getPhoneNumberToShow();
                        this.oneCallerNetworkNumberTextView.setVisibility(View.VISIBLE);
                        this.oneCallerNameTextView.setVisibility(View.VISIBLE);
                        this.oneCallerNetworkNumberTextView.setText(phoneNumberToShow);
                        this.oneCallerNameTextView.setText(parkedDisplayName);
                        this.oneCallerTypeTextView.setVisibility(View.VISIBLE);
                        if (displayRemoteCallerEntry.isCallParkCall) {
                            this.oneCallerTypeTextView.setText(R.string.dialer_in_call_parking_call);
                        } else {
                            this.oneCallerTypeTextView.setText(R.string.dialer_in_call_parking_call_group);
                        }
                        Log.addLog(TAG, ": refreshDisplayCallerContent: is call park call: valid call park case, replace starcode by name=", parkedDisplayName, " number", phoneNumberToShow);
                    }
                } else {
                    this.oneCallerNameTextView.setText(displayRemoteCallerEntry.getDisplayNameToShow(getActivity()));
                    // The label is shown only for a saved contact (id above 0) with a non-empty
                    // label, and never for a voicemail call.
                    if (displayRemoteCallerEntry.contactPhoneEntry.contactId <= 0 || TextUtils.isEmpty(displayRemoteCallerEntry.contactPhoneEntry.numberLabel) || displayRemoteCallerEntry.isVoicemailCall) {
                        this.oneCallerTypeTextView.setVisibility(View.GONE);
                    } else {
                        this.oneCallerTypeTextView.setText(displayRemoteCallerEntry.contactPhoneEntry.numberLabel);
                        this.oneCallerTypeTextView.setVisibility(View.VISIBLE);
                    }
                    if (displayRemoteCallerEntry.contactPhoneEntry.getDisplayNameToShow().equals(displayRemoteCallerEntry.contactPhoneEntry.getPhoneNumberToShow()) || displayRemoteCallerEntry.contactPhoneEntry.isVoiceMail(getContext(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber()) || displayRemoteCallerEntry.contactPhoneEntry.isCallPark() || displayRemoteCallerEntry.contactPhoneEntry.isGroupCallPark()) {
                        this.oneCallerNetworkNumberTextView.setVisibility(View.GONE);
                    } else {
                        this.oneCallerNetworkNumberTextView.setVisibility(View.VISIBLE);
                        // For a conference entry, the number line shows the participant count and
                        // the session's maximum, both passed as strings into the format. With no
                        // participants or no foreground call, the line is hidden.
                        if (!displayRemoteCallerEntry.contactPhoneEntry.isConference(getContext())) {
                            this.oneCallerNetworkNumberTextView.setText(displayRemoteCallerEntry.contactPhoneEntry.getPhoneNumberToShow());
                        } else if (foregroundCall == null || foregroundCall.getParticipants().length <= 0) {
                            this.oneCallerNetworkNumberTextView.setVisibility(View.GONE);
                        } else {
                            String participantsFormat = getString(R.string.voice_call_line_adapter_conference_participants);
                            String participantCount = String.valueOf(foregroundCall.getParticipants().length);
                            String maxParticipantCount = String.valueOf(VerizonSDK.getInstance().getTelephonyManager().getMaximumNumberOfConferenceParticipants(foregroundCall.getSessionId()));

                            this.oneCallerNetworkNumberTextView.setText(String.format(participantsFormat, participantCount, maxParticipantCount));
                        }
                    }
                    // Extra info line: an emergency call shows the local number, and the recipient
                    // or consultant leg of a consultative transfer shows its role. The
                    // call-quality consultant leg shows its own title and description. Any other
                    // call hides the line and clears its text.
                    if (foregroundCall == null || !foregroundCall.isConsultantCall()) {
                        if (foregroundCall != null && foregroundCall.isEmergencyCall()) {
                            Log.add(TAG, ": refreshDisplayCallerContent: entry is Emergency");
                            this.oneCallerInCallExtraInfoText.setVisibility(View.VISIBLE);
                            this.oneCallerInCallExtraInfoText.setText(getActivity().getString(R.string.dialer_in_call_emergency_my_number, VerizonSDK.getInstance().getClientManager().getLocalFormattedPhoneNumberForUx()));
                        } else if (foregroundCall == null || !foregroundCall.isRecipientCall()) {
                            this.oneCallerInCallExtraInfoText.setVisibility(View.GONE);
                            this.oneCallerInCallExtraInfoText.setText("");
                        } else {
                            Log.add(TAG, ": refreshDisplayCallerContent: entry is Recipient");
                            String recipientText = getActivity().getString(R.string.dialer_in_call_transfer_call_recipient);
                            // While the recipient leg is not yet active, each consultant session
                            // with a caller entry appends " for <name>" to the text. With several
                            // such sessions the appended parts chain one after another.
                            if (foregroundCall.getState() != CallState.STATE_ACTIVE) {
                                for (MMtelSession session : VerizonSDK.getInstance().getTelephonyManager().getAllSessions()) {
                                    if (session != null && session.isConsultantCall()) {
                                        VerizonLine consultantLine = VerizonSDK.getInstance().getLineAppearanceManager().getVerizonLineWithSessionId(session.getSessionId());
                                        if (consultantLine != null && consultantLine.getVerizonLineCallerEntry() != null) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append(recipientText);
                                            sb.append(" ");
                                            sb.append(getActivity().getString(R.string.dialer_in_call_transfer_call_for));
                                            sb.append(" ");
                                            sb.append(consultantLine.getVerizonLineCallerEntry().getDisplayNameToShow());
                                            recipientText = sb.toString();
                                        }
                                    }
                                }
                            }
                            this.oneCallerInCallExtraInfoText.setVisibility(View.VISIBLE);
                            this.oneCallerInCallExtraInfoText.setText(recipientText);
                        }
                    } else {
                        Log.add(TAG, ": refreshDisplayCallerContent: entry is Consultant");
                        if (foregroundCall.getSessionId().equals(VoiceCallHandler.getInstance().getCallQualitySessionId())) {
                            Log.add(TAG, ": refreshDisplayCallerContent: isCallQualityTransfer");
                            this.oneCallerNameTextView.setText(R.string.call_quality_voice_call_title);
                            this.oneCallerNameTextView.setVisibility(View.VISIBLE);
                            this.oneCallerInCallExtraInfoText.setText(R.string.call_quality_voice_call_description);
                            this.oneCallerInCallExtraInfoText.setVisibility(View.VISIBLE);
                            this.oneCallerTypeTextView.setVisibility(View.GONE);
                            this.oneCallerNetworkNumberTextView.setVisibility(View.GONE);
                        } else {
                            String consultantText = getActivity().getString(R.string.dialer_in_call_transfer_call_consultant);
                            // Mirror of the recipient case: while the consultant leg is not
                            // active, each recipient session with a caller entry appends " for
                            // <name>" to the text.
                            if (foregroundCall.getState() != CallState.STATE_ACTIVE) {
                                for (MMtelSession session : VerizonSDK.getInstance().getTelephonyManager().getAllSessions()) {
                                    if (session != null && session.isRecipientCall()) {
                                        VerizonLine recipientLine = VerizonSDK.getInstance().getLineAppearanceManager().getVerizonLineWithSessionId(session.getSessionId());
                                        if (recipientLine != null && recipientLine.getVerizonLineCallerEntry() != null) {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append(consultantText);
                                            sb.append(" ");
                                            sb.append(getActivity().getString(R.string.dialer_in_call_transfer_call_for));
                                            sb.append(" ");
                                            sb.append(recipientLine.getVerizonLineCallerEntry().getDisplayNameToShow());
                                            consultantText = sb.toString();
                                        }
                                    }
                                }
                            }
                            this.oneCallerInCallExtraInfoText.setVisibility(View.VISIBLE);
                            this.oneCallerInCallExtraInfoText.setText(consultantText);
                        }
                    }
                }
            }
            // Any pending switch is cancelled before deciding whether to post a new one, so once
            // isFinishing is set no switch runs at all.
            this.handler.removeCallbacks(this.switchHeadersRunnable);
            if (this.isFinishing) {
                return;
            }
            if (delaySwitchHeaders) {
                this.switchHeadersRunnable = new SwitchHeadersRunnable(true);
                this.handler.postDelayed(this.switchHeadersRunnable, 200);
                return;
            }
            this.switchHeadersRunnable = new SwitchHeadersRunnable(false);
            this.handler.post(this.switchHeadersRunnable);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * A headset hook key ends the call and consumes the key event; every other key returns false,
     * so the caller handles it.
     */
    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent keyEvent) {
        Log.add(TAG, ": handleKeyUp: keyCode=", Integer.valueOf(keyCode));
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK) {
            return false;
        }
        this.voiceCallController.endCall();
        return true;
    }

    /**
     * Back closes a visible keypad and consumes the event; otherwise it returns false, so normal
     * back handling proceeds.
     */
    @Override
    public boolean handleBackKey() {
        if (this.keypadRootContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        toggleKeypad(true);
        return true;
    }

    /**
     * During a handover every click is ignored, and while signed out only end call still works.
     * Buttons dispatch to their handlers, keypad keys append their character, and the cancel
     * button clears both transfer modes and ends the call.
     */
    public void onClick(View view) {
        int keyChar;
        int id = view.getId();
        if (VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover() || (id != this.actionEndCallBtn.getId() && !VerizonSDK.getInstance().getClientManager().isSignedIn())) {
            Log.add(TAG, ": onClick: ignore all click on handover except for end call:");
            return;
        }

        if (id == this.actionMuteCallBottomBtn.getId() || id == this.actionMuteCallBtn.getId()) {
            onActionMuteClicked();
        } else if (id == this.actionAudioBtn.getId() || id == this.actionAudioBottomBtn.getId()) {
            onActionAudioClicked();
        } else if (id == this.actionVideoBtn.getId()) {
            onActionVideoClicked();
        } else if (id == this.actionHoldCallBtn.getId()) {
            onActionHoldClicked();
        } else if (id == this.actionMergeCallBtn.getId()) {
            onActionMergeClicked();
        } else if (id == this.actionTransferCallBtn.getId()) {
            onActionTransferClicked();
        } else if (id == this.actionMessageBtn.getId()) {
            onActionMessageClicked();
        } else if (id == this.actionAddCallBtn.getId()) {
            onActionAddClicked();
        } else if (id == this.actionKeypadBtn.getId()) {
            onActionKeypadClicked();
        } else if (id == this.actionEndCallBtn.getId()) {
            onActionEndCallClicked();
        } else if (id != R.id.cancel_button) {
            // Character codes: 48 to 57 are '0' to '9', 35 is '#' for keypad_key_p and 42 is '*'.
            // Any unknown id returns without appending.
            if (id == R.id.keypad_key0) {
                keyChar = 48;
                // a long press on 0 already appended '+'
                if (this.ignoreNextZero) {
                    this.ignoreNextZero = false;
                    return;
                }
            } else if (id == R.id.keypad_key1) {
                keyChar = 49;
            } else if (id == R.id.keypad_key2) {
                keyChar = 50;
            } else if (id == R.id.keypad_key3) {
                keyChar = 51;
            } else if (id == R.id.keypad_key4) {
                keyChar = 52;
            } else if (id == R.id.keypad_key5) {
                keyChar = 53;
            } else if (id == R.id.keypad_key6) {
                keyChar = 54;
            } else if (id == R.id.keypad_key7) {
                keyChar = 55;
            } else if (id == R.id.keypad_key8) {
                keyChar = 56;
            } else if (id == R.id.keypad_key9) {
                keyChar = 57;
            } else if (id == R.id.keypad_key_p) {
                keyChar = 35;
            } else if (id == R.id.keypad_key_star) {
                keyChar = 42;
            } else {
                return;
            }
            appendChar((char) keyChar);
        } else {
            // Both transfer-dialing flags are cleared before ending, so the next keypad use starts
            // in normal mode.
            VoiceCallHandler.getInstance().setDialingConsultativeTransfer(false);
            VoiceCallHandler.getInstance().setDialingDirectTransfer(false);
            onActionEndCallClicked();
        }
    }

    private void onActionMessageClicked() {
        Log.add(TAG, ": onActionMessageClicked");
        this.voiceCallController.onActionMessageClicked();
    }

    private void onActionEndCallClicked() {
        Log.add(TAG, ": onActionEndCallClicked");
        this.voiceCallController.endCall();
    }

    private void onActionKeypadClicked() {
        Log.add(TAG, ": onActionKeypadClicked");
        toggleKeypad(true);
    }

    /**
     * Shows the add-call top bar, then opens the keypad in new-line mode. In multi-pane mode it
     * leaves full screen and reuses an existing keypad fragment if there is one; otherwise it
     * shows the keypad fragment with true as the last argument.
     */
    private void onActionAddClicked() {
        Log.add(TAG, ": onActionAddClicked");
        if (getActivity() != null) {
            ((VoiceCallActivity) getActivity()).showExtraTopBarView(VoiceCallActivity.EXTRA_IN_CALL_TOP_BAR_MODE.ADD_CALL);
        }
        if (UICommons.isMultiPaneMode(getActivity())) {
            ((VoiceCallActivity) getActivity()).setFullScreen(false);
            KeypadFragment keypadFragment = (KeypadFragment) VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name());
            if (keypadFragment != null) {
                keypadFragment.refreshScreen(KeypadFragment.EXTRA_ACTION_NEW_LINE);
            } else {
                VoiceFragmentsViewsController.getInstance().showFragmentView(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), KeypadFragment.getNewLineActionBundle(), false);
            }
        } else {
            VoiceFragmentsViewsController.getInstance().showFragmentView(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), KeypadFragment.getNewLineActionBundle(), true);
        }
    }

    /**
     * The button state is read back after toggling instead of assuming the toggle worked.
     */
    private void onActionMuteClicked() {
        Log.add(TAG, ": onActionMuteClicked");
        this.voiceCallController.toggleCurrentSessionMute();
        boolean isCurrentSessionMuted = this.voiceCallController.isCurrentSessionMuted();
        this.actionMuteCallBtn.setSelected(isCurrentSessionMuted);
        this.actionMuteCallBottomBtn.setSelected(isCurrentSessionMuted);
    }

    /**
     * With Bluetooth available, a route dialog opens instead. Otherwise the speaker route switches
     * to the handset only when the earpiece is available, and an earpiece or default route
     * switches to the speaker. For example, on the speaker with no earpiece, nothing happens.
     */
    private void onActionAudioClicked() {
        AudioRoute audioRoute = this.voiceCallController.getAudioRoute();
        Log.add(TAG, ": onActionAudioClicked: audioRoute=", audioRoute);
        boolean isBluetoothAvailable = VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.BLUETOOTH);
        boolean isEarpieceAvailable = VerizonSDK.getInstance().getAudioManager().isAudioRouteAvailable(AudioRoute.HEADSET_EARPIECE);
        Log.add(TAG, ": onActionAudioClicked: isBluetoothAvailable=", Boolean.valueOf(isBluetoothAvailable), ", isEarpieceAvailable=", Boolean.valueOf(isEarpieceAvailable));
        if (isBluetoothAvailable) {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCallAudioActionsBundle(audioRoute));
            return;
        }
        boolean switchToSpeaker = false;
        boolean switchToHandset = audioRoute == AudioRoute.SPEAKER && isEarpieceAvailable;
        if (audioRoute == AudioRoute.HEADSET_EARPIECE || audioRoute == AudioRoute.DEFAULT) {
            switchToSpeaker = true;
        }
        // While a switch is under way, both audio buttons ignore taps for 500 ms, then the posted
        // runnable enables them again.
        if (switchToHandset || switchToSpeaker) {
            UICommons.setEnabled(this.actionAudioBottomBtn, false, false);
            UICommons.setEnabled(this.actionAudioBtn, false, false);
            new Handler().postDelayed(() -> {
                UICommons.setEnabled(actionAudioBottomBtn, true, false);
                UICommons.setEnabled(actionAudioBtn, true, false);
            }, 500);
        }
        if (switchToHandset) {
            Log.add(TAG, ": onActionAudioClicked: isHeadsetOn=", Boolean.valueOf(this.voiceCallController.activateHandset()));
        } else if (switchToSpeaker) {
            Log.add(TAG, ": onActionAudioClicked: isSpeakerOn=", Boolean.valueOf(this.voiceCallController.activateSpeaker()));
        }
    }

    /**
     * Actions are disabled before the hold toggle. They come back only through
     * refreshCallStateAfterNetworkTransition, for example when refreshFragment runs after a line
     * update.
     */
    private void onActionHoldClicked() {
        Log.add(TAG, ": onActionHoldClicked");
        disableActionDuringNetworkTransition();
        Log.add(TAG, ": onActionHoldClicked: isOnHold=", Boolean.valueOf(this.voiceCallController.toggleHold()));
    }

    /**
     * Needs both a foreground and a background call; refreshCallState shows and enables merge only
     * when a background call exists.
     */
    private void onActionMergeClicked() {
        Log.add(TAG, ": onActionMergeClicked");
        disableActionDuringNetworkTransition();
        MMtelSession foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        MMtelSession backgroundCall = VerizonSDK.getInstance().getTelephonyManager().getBackgroundCall();
        VerizonSDK.getInstance().getTelephonyManager().mergeCall(foregroundCall.getSessionId(), backgroundCall.getSessionId());
    }

    private void onActionVideoClicked() {
        Log.add(TAG, ": onActionVideoClicked");
        this.voiceCallController.upgradeToVideoCall();
    }

    /**
     * On resume, the incoming video offer screen is shown again if the foreground call still holds
     * an unanswered two-way video offer.
     */
    private void refreshIncomingVideoCallOffer() {
        Log.add(TAG, ": refreshIncomingVideoCallOffer");
        if (VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
            MMtelSession foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            if (foregroundCall.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED && foregroundCall.getVideoMediaType() == CallMediaType.MEDIA_SEND_RECEIVE) {
                Bundle bundle = IncomingVideoCallOfferFragment.getBundle(foregroundCall);
                VoiceFragmentsViewsController.getInstance().showFragmentView(FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), bundle, true);
            }
        }
    }

    /**
     * The signal icon is shown only on API 23 and above. A null strength hides it.
     */
    private void refreshNetworkQuality() {
        Log.add(TAG, ": refreshNetworkQuality");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.add(TAG, ": refreshNetworkQuality: feature not supported on Android 5");
            return;
        }
        SignalStrength currentStrength = OneTalkApp.getInstance().getNetworkSignalManager().getCurrentStrength();
        if (currentStrength != null) {
            this.oneCallerNetworkQualityImageView.setImageResource(currentStrength.drawableId);
            this.oneCallerNetworkQualityImageView.setVisibility(View.VISIBLE);
            return;
        }
        this.oneCallerNetworkQualityImageView.setVisibility(View.GONE);
    }

    /**
     * The animated path runs three animations together: the keypad slides down out of view, its
     * text fades in half the time, and the header fades back in. canToggleKeypad returns when the
     * header fade ends. With 250 ms, the slide and header fade take 250 ms and the text fade 125
     * ms.
     */
    private void collapseKeypad(int duration, boolean animate) {
        Log.add(TAG, ": collapseKeypad: duration=", Integer.valueOf(duration), " animate=", Boolean.valueOf(animate));
        if (animate) {
            Animation slide_anim_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            long durationMs = (long) duration;
            slide_anim_out.setDuration(durationMs);
            slide_anim_out.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
            AlphaAnimation fade_in_anim = new AlphaAnimation(0.0f, 1.0f);
            fade_in_anim.setDuration(durationMs);
            fade_in_anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    VoiceCallFragment.this.canToggleKeypad = true;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    VoiceCallFragment.this.headerRootContainer.setVisibility(View.VISIBLE);
                }
            });
            slide_anim_out.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    VoiceCallFragment.this.keypadRootContainer.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    VoiceCallFragment.this.actionKeypadBtn.setSelected(false);
                }
            });
            AlphaAnimation fade_out_anim = new AlphaAnimation(1.0f, 0.0f);
            fade_out_anim.setDuration(duration / 2);
            fade_out_anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    VoiceCallFragment.this.keypadText.setVisibility(View.INVISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            this.keypadText.startAnimation(fade_out_anim);
            this.keypadRootContainer.startAnimation(slide_anim_out);
            this.headerRootContainer.startAnimation(fade_in_anim);
            return;
        }
        this.actionKeypadBtn.setSelected(false);
        this.keypadText.setVisibility(View.INVISIBLE);
        this.keypadRootContainer.setVisibility(View.INVISIBLE);
        this.headerRootContainer.setVisibility(View.VISIBLE);
        this.canToggleKeypad = true;
    }

    /**
     * The animated path fades the header out over the full duration while the keypad slides up.
     * When the slide ends, the text fades in over half the duration, and canToggleKeypad returns
     * at the end of that fade, so with 250 ms the keypad can be toggled again after about 375 ms.
     */
    private void expandKeypad(int duration, boolean animate) {
        Log.add(TAG, ": expandKeypad: duration=", Integer.valueOf(duration), " animate=", Boolean.valueOf(animate));
        if (animate) {
            Animation slide_anim_in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slide_anim_in.setInterpolator(getContext(), android.R.anim.linear_interpolator);
            long durationMs = (long) duration;
            slide_anim_in.setDuration(durationMs);
            final AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnim.setDuration(duration / 2);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    VoiceCallFragment.this.canToggleKeypad = true;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    VoiceCallFragment.this.keypadText.setVisibility(View.VISIBLE);
                }
            });
            slide_anim_in.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    VoiceCallFragment.this.keypadText.startAnimation(fadeInAnim);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    VoiceCallFragment.this.keypadRootContainer.setVisibility(View.VISIBLE);
                }
            });
            final AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnim.setDuration(durationMs);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    VoiceCallFragment.this.headerRootContainer.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    VoiceCallFragment.this.actionKeypadBtn.setSelected(true);
                }
            });
            this.headerRootContainer.startAnimation(fadeOutAnim);
            // The keypad is set invisible before the slide, and the slide's start callback makes
            // it visible.
            this.keypadRootContainer.setVisibility(View.INVISIBLE);
            this.keypadRootContainer.startAnimation(slide_anim_in);
            return;
        }
        this.actionKeypadBtn.setSelected(true);
        this.headerRootContainer.setVisibility(View.GONE);
        this.keypadRootContainer.setVisibility(View.VISIBLE);
        this.keypadText.setVisibility(View.VISIBLE);
        this.canToggleKeypad = true;
    }

    /**
     * Swaps between the two full action rows and the compact bottom mute and audio buttons.
     * Expanding acts only when both rows are visible, and collapsing only when both are gone, so
     * repeated calls in the same direction do nothing.
     */
    public void expandConferenceLayout(boolean expand, int duration) {
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerRootContainer.getLayoutParams();
                Log.add(VoiceCallFragment.TAG, ": expandConferenceLayout: expand=", Boolean.valueOf(expand), " numberOfLineAppearance=", Integer.valueOf(voiceCallLineAdapter.currentSize));
                if (expand) {
                    if (actionFirstRowContainer.getVisibility() == View.VISIBLE && actionSecondRowContainer.getVisibility() == View.VISIBLE) {
                        layoutParams.removeRule(RelativeLayout.ABOVE);
                        // The expanded header loses its ABOVE anchor and gets a 130 dp bottom
                        // margin converted to pixels; at density 2.0 that is 260 px.
                        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f, getActivity().getResources().getDisplayMetrics()));
                        AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
                        long durationMs = duration;
                        fadeInAnim.setDuration(durationMs);
                        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationEnd(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                                actionAudioBottomBtn.setVisibility(View.VISIBLE);
                                actionMuteCallBottomBtn.setVisibility(View.VISIBLE);
                            }
                        });
                        AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
                        fadeOutAnim.setDuration(durationMs);
                        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationEnd(Animation animation) {
                                actionFirstRowContainer.setVisibility(View.GONE);
                                actionSecondRowContainer.setVisibility(View.GONE);
                                // The new layout params are applied only after the rows finish
                                // fading out, so the header grows once the rows are gone.
                                headerRootContainer.setLayoutParams(layoutParams);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        shownKeypadBottomBackground.setVisibility(View.INVISIBLE);
                        actionAudioBottomBtn.startAnimation(fadeInAnim);
                        actionMuteCallBottomBtn.startAnimation(fadeInAnim);
                        actionFirstRowContainer.startAnimation(fadeOutAnim);
                        actionSecondRowContainer.startAnimation(fadeOutAnim);
                    }
                } else if (actionFirstRowContainer.getVisibility() == View.GONE && actionSecondRowContainer.getVisibility() == View.GONE) {
                    layoutParams.removeRule(RelativeLayout.ABOVE);
                    // Collapsing anchors the header above the middle separator again with no
                    // bottom margin; the params take effect as soon as the rows start fading back
                    // in.
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.dialer_call_middle_screen_separator);
                    layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
                    AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
                    long durationMs = duration;
                    fadeInAnim.setDuration(durationMs);
                    fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                            actionFirstRowContainer.setVisibility(View.VISIBLE);
                            actionSecondRowContainer.setVisibility(View.VISIBLE);
                            shownKeypadBottomBackground.setVisibility(View.VISIBLE);
                            headerRootContainer.setLayoutParams(layoutParams);
                        }
                    });
                    AlphaAnimation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
                    fadeOutAnim.setDuration(durationMs);
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            actionMuteCallBottomBtn.setVisibility(View.GONE);
                            actionAudioBottomBtn.setVisibility(View.GONE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    actionFirstRowContainer.startAnimation(fadeInAnim);
                    actionSecondRowContainer.startAnimation(fadeInAnim);
                    actionMuteCallBottomBtn.startAnimation(fadeOutAnim);
                    actionAudioBottomBtn.startAnimation(fadeOutAnim);
                }
            });
        }
    }

    /**
     * Passes the expanded state to the line adapter on the UI thread; nothing happens before the
     * adapter exists.
     */
    public void expandConferenceParticipantList(boolean expand) {
        Log.add(TAG, ": expandConferenceParticipantListExpanded: expand=" + expand);
        if (this.voiceCallLineAdapter != null) {
            getActivity().runOnUiThread(() -> voiceCallLineAdapter.setConferenceParticipantExpanded(expand));
        }
    }

    /**
     * Central button and state refresh, run on the UI thread only while the view exists. It first
     * refreshes the controller's session (skipped during handover) and the overlay, then branches
     * on the foreground call. No call ends the screen unless a permission prompt or handover is
     * pending; active or held calls rebuild every action; initializing or dialing shows the
     * dialing state; terminated shows the ended state.
     */
    public void refreshCallState() {
        Log.add(TAG, ": refreshCallState");
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                try {
                    if (getView() == null) {
                        Log.add(TAG, ": refreshCallState : root=null");
                        return;
                    }
                    MMtelSession foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
                    // The controller's session refresh is skipped during handover, while the
                    // overlay is refreshed on every call.
                    if (!VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover()) {
                        voiceCallController.refreshCurrentVoiceSession();
                    }
                    refreshConnectivityOverlay();
                    if (foregroundCall == null) {
                        Log.add(TAG, ": refreshCallState: currentCall=null");
                        if (isRequestingPermissions || VerizonSDK.getInstance().getCallHandoverManager().isInCallHandover()) {
                            showDialingState((MMtelSession) null);
                        } else {
                            showStateTerminated(0);
                        }
                    } else {
                        CallState state = foregroundCall.getState();
                        // This screen keeps handling the call unless it is already a video call. A
                        // received video offer, a call with no active video that has not sent an
                        // offer, or any call while another one is ringing stays here. Otherwise
                        // the video call is resumed through the controller.
                        if (state == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED || ((!foregroundCall.isVideoActive() && state != CallState.STATE_ACTIVE_VIDEO_OFFER_SENT) || VerizonSDK.getInstance().getTelephonyManager().getRingingCall() != null)) {
                            MMtelSession backgroundCall = VerizonSDK.getInstance().getTelephonyManager().getBackgroundCall();
                            Log.add(TAG, ": refreshCallState: voiceSession=", foregroundCall, " voiceSession.getState() = ", state, " voiceSession.getRemoteURI() = ", foregroundCall.getRemoteURI(), ", backgroundCall=", backgroundCall);
                            if (state == CallState.STATE_ACTIVE) {
                                // The info dialog appears once ever, on the first active call, and
                                // the preference records that it was shown.
                                if (!PreferencesController.getBooleanPreference(getActivity(), IS_DIALER_INCALL_ENTRY_INFO_DIALOG_SHOWN, false)) {
                                    VerizonDialogFragmentManager.show(VerizonDialogFragment.getDialogDismissInfoBundle(getContext().getString(R.string.dialer_incall_info_dialog_text), R.drawable.aa_info_green_icon));
                                    PreferencesController.setPreference(getActivity(), IS_DIALER_INCALL_ENTRY_INFO_DIALOG_SHOWN, true);
                                }
                                // The background fade starts only after the animated layout
                                // reports it is ready; before that it is skipped for this refresh.
                                if (animatedFadeLayout.isReady()) {
                                    animatedFadeLayout.startFadeAnimation();
                                }
                            }
                            // Only active or locally held calls get the full action rebuild. Other
                            // states fall through to the dialing or terminated branches.
                            if (state == CallState.STATE_ACTIVE || VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(foregroundCall.getSessionId())) {
                                boolean isCallOnHold = VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(foregroundCall.getSessionId());
                                boolean canMakeCall = VerizonSDK.getInstance().getTelephonyManager().canMakeCall() == CanMakeCallResult.OK;
                                boolean isRemoteCallOnHold = VerizonSDK.getInstance().getTelephonyManager().isRemoteCallOnHold(foregroundCall.getSessionId());
                                boolean isConsultantCall = foregroundCall.isConsultantCall();
                                boolean isRecipientCall = foregroundCall.isRecipientCall();
                                boolean isEmergencyCall = foregroundCall.isEmergencyCall();
                                boolean isInConsultativeTransfer = isConsultantCall || isRecipientCall;
                                boolean isConferenceCall = VerizonSDK.getInstance().getTelephonyManager().isConferenceCall(foregroundCall.getSessionId());
                                // Park detection looks for the park or group-park short code in
                                // the remote URI.
                                boolean isCallPark = foregroundCall.getRemoteURI().contains(VerizonFACHelper.getCallParkShortCode());
                                boolean isGroupCallPark = foregroundCall.getRemoteURI().contains(VerizonFACHelper.getCallGroupParkShortCode());
                                hideOneCallStateText(true);
                                oneCallerCallQualityTextView.setVisibility(View.VISIBLE);
                                oneCallerDurationTextView.setVisibility(View.VISIBLE);
                                // A park call opens the keypad automatically. keypadText is then
                                // reset to the session's DTMF string, which replaces what was
                                // shown before.
                                if (isCallPark && keypadRootContainer.getVisibility() != View.VISIBLE) {
                                    toggleKeypad(true);
                                }
                                keypadText.setText(foregroundCall.getDtmfString());
                                VerizonLine foregroundLine = VerizonSDK.getInstance().getLineAppearanceManager().getVerizonLineWithSessionId(foregroundCall.getSessionId());
                                boolean isBargedCall = foregroundLine != null ? foregroundLine.isBargedCall() : false;
                                boolean isUnknownCaller = foregroundLine != null ? foregroundLine.isUnknownCaller() : false;
                                DisplayRemoteCallerEntry displayRemoteCallerEntry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry();
                                boolean isVoicemailCall = displayRemoteCallerEntry != null ? displayRemoteCallerEntry.isVoicemailCall : false;
                                Log.add(TAG, ": refreshCallState: currentSessionId=", foregroundCall.getSessionId());
                                Log.add(TAG, ": refreshCallState: isCurrentCallOnHold=", Boolean.valueOf(isCallOnHold), ", isCurrentCallRemoteOnHold=", Boolean.valueOf(isRemoteCallOnHold), " canMakeCall=", Boolean.valueOf(canMakeCall), " isCallPark=", Boolean.valueOf(isCallPark), " isGroupCallPark=", Boolean.valueOf(isGroupCallPark));
                                Log.add(TAG, ": refreshCallState: isInConsultativeTransfer=", Boolean.valueOf(isInConsultativeTransfer), " isConsultantCall=", Boolean.valueOf(isConsultantCall), " isRecipientCall=", Boolean.valueOf(isRecipientCall), ", isEmergencyCall=", Boolean.valueOf(isEmergencyCall), " isBargedCall=", Boolean.valueOf(isBargedCall), " isUnknownCaller=", Boolean.valueOf(isUnknownCaller));
                                actionHoldCallBtn.setSelected(isCallOnHold);
                                Log.add(TAG, ": refreshCallState: isActionDisabledDuringNetworkTransition=", Boolean.valueOf(isActionDisabledDuringNetworkTransition));
                                // While a network transition is pending, every enable and
                                // visibility rule below is skipped, so the buttons stay as
                                // disableActionDuringNetworkTransition left them.
                                if (!isActionDisabledDuringNetworkTransition) {
                                    // Hold on either side closes the keypad and disables its
                                    // button.
                                    if (isCallOnHold || isRemoteCallOnHold) {
                                        if (keypadRootContainer.getVisibility() == View.VISIBLE) {
                                            toggleKeypad(true);
                                        }
                                        UICommons.setEnabled(actionKeypadBtn, false, true);
                                    } else {
                                        UICommons.setEnabled(actionKeypadBtn, true, true);
                                    }
                                    // Each action's availability is a list of blocking conditions.
                                    // For example, an emergency call disables transfer, message
                                    // and hold here, and video below, while add call depends only
                                    // on canMakeCall.
                                    UICommons.setEnabled(actionTransferCallBtn, (isConferenceCall || isVoicemailCall || isBargedCall || isCallPark || isGroupCallPark || isEmergencyCall || isUnknownCaller) ? false : true, true);
                                    UICommons.setEnabled(actionMessageBtn, (isConferenceCall || isVoicemailCall || isCallPark || isGroupCallPark || isEmergencyCall || isUnknownCaller) ? false : true, true);
                                    UICommons.setEnabled(actionAddCallBtn, canMakeCall, true);
                                    UICommons.setEnabled(actionHoldCallBtn, (isEmergencyCall || isCallPark || isGroupCallPark) ? false : true, true);
                                    // With a background call, merge replaces add call in the row.
                                    // Merge is enabled only when both lines exist and are
                                    // mergeable, the background line has a call id, the telephony
                                    // layer allows it, and no blocking condition applies.
                                    if (backgroundCall != null) {
                                        VerizonLine backgroundLine = VerizonSDK.getInstance().getLineAppearanceManager().getVerizonLineWithSessionId(backgroundCall.getSessionId());
                                        boolean isMergeEnabled = foregroundLine != null && foregroundLine.isMergeable() && backgroundLine != null && backgroundLine.hasCallId() && backgroundLine.isMergeable() && VerizonSDK.getInstance().getTelephonyManager().canMergeCall(foregroundCall.getSessionId(), backgroundCall.getSessionId()) && !isInConsultativeTransfer && !isVoicemailCall && !isCallPark && !isGroupCallPark && !isEmergencyCall && !isUnknownCaller;
                                        Log.add(TAG, ": refreshCallState: isMergeEnabled=", Boolean.valueOf(isMergeEnabled));
                                        UICommons.setEnabled(actionMergeCallBtn, isMergeEnabled, true);
                                        UICommons.setVisibility(actionAddCallBtn, View.GONE, false);
                                        UICommons.setVisibility(actionMergeCallBtn, View.VISIBLE, true);
                                    } else {
                                        UICommons.setEnabled(actionMergeCallBtn, false, true);
                                        UICommons.setVisibility(actionMergeCallBtn, View.GONE, false);
                                        UICommons.setVisibility(actionAddCallBtn, View.VISIBLE, true);
                                    }
                                    // Video is also blocked by hold on either side and by a
                                    // consultative transfer, which transfer and message do not
                                    // check.
                                    boolean isVideoButtonDisabled = isCallOnHold || isRemoteCallOnHold || isConferenceCall || isVoicemailCall || isInConsultativeTransfer || isBargedCall || isCallPark || isGroupCallPark || isEmergencyCall || isUnknownCaller;
                                    Log.add(TAG, ": refreshCallState: isVideoButtonDisabled=", Boolean.valueOf(isVideoButtonDisabled));
                                    UICommons.setEnabled(actionVideoBtn, !isVideoButtonDisabled, true);
                                } else {
                                    Log.add(TAG, ": refreshCallState: waiting for refreshState when no more network transition");
                                }
                                // During a consultative transfer, the transfer button reads as
                                // complete transfer.
                                actionTransferCallText.setText(getString(isInConsultativeTransfer ? R.string.dialer_incall_complete_transfer_btn : R.string.dialer_incall_transfer_btn));
                                voiceCallController.refreshHDIndicator(true, oneCallerCallQualityTextView);
                                // Gives the chronometer the real start time, replacing the -1
                                // marker from initViews.
                                chronometer.setBase(foregroundCall.getActiveTimestamp());
                            } else if (state == CallState.STATE_INITIALIZING || state == CallState.STATE_DIALING) {
                                showDialingState(foregroundCall);
                            } else {
                                if (state == CallState.STATE_TERMINATED) {
                                    showStateTerminated(foregroundCall.getResponseStatusCode());
                                    voiceCallController.refreshHDIndicator(false, oneCallerCallQualityTextView);
                                }
                                // Any other state returns before refreshAudioButton, and only the
                                // terminated state changes the screen.
                                return;
                            }
                            refreshAudioButton();
                        } else {
                            Log.add(TAG, ": refreshCallState: resume video call");
                            voiceCallController.unholdVideoCall();
                        }
                    }
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            });
        }
    }

    /**
     * Schedules the re-enable runnable one second later, but only if actions are disabled. Each
     * repeated call pushes that deadline back by another second.
     */
    public void refreshCallStateAfterNetworkTransition() {
        Log.add(TAG, ": refreshCallStateAfterNetworkTransition: isActionDisabledDuringNetworkTransition=", Boolean.valueOf(this.isActionDisabledDuringNetworkTransition));
        if (this.isActionDisabledDuringNetworkTransition) {
            this.handler.removeCallbacks(this.refreshCallStateAfterNetworkTransitionRunnable);
            this.handler.postDelayed(this.refreshCallStateAfterNetworkTransitionRunnable, 1000);
        }
    }

    public void refreshConnectivityOverlay() {
        Log.add(TAG, ": refreshConnectivityOverlay");
        Log.add(TAG, ": refreshConnectivityOverlay: isInCallHandoverOrReconnecting=", Boolean.valueOf(VerizonSDK.getInstance().getCallHandoverManager().isInCallHandoverOrReconnecting()));
        this.voiceCallController.refreshConnectivityOverlay();
    }

    /**
     * keypadText is rebuilt from the whole builder after each key, so it shows every character
     * appended so far.
     */
    public void appendChar(char c) {
        this.phoneBuilder.append(c);
        this.keypadText.setText(this.phoneBuilder.toString());
        Log.add("VoiceCallFragment: appendChar: ", Character.valueOf(c), " current String : ", this.phoneBuilder.toString());
    }

    /**
     * Runs once per fragment, since isFinishing blocks repeats and pending header switches. On the
     * UI thread it closes the top bar and keypad, forces the one-call header, disables every
     * action except end call, and shows the ended text. If the header text is already visible, 486
     * replaces that text with the busy text, and any other positive code such as 500 with the
     * network text.
     */
    private void showStateTerminated(final int responseCode) {
        Log.add(TAG, ": showStateTerminated: responseCode=", Integer.valueOf(responseCode));
        if (!this.isFinishing) {
            this.isFinishing = true;
            this.handler.removeCallbacks(this.switchHeadersRunnable);
            getActivity().runOnUiThread(() -> {
                if (getView() == null) {
                    return;
                }
                if (getActivity() != null) {
                    ((VoiceCallActivity) getActivity()).hideExtraTopBarView();
                }
                if (VoiceFragmentsController.getInstance().isFragmentVisible(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name())) {
                    if (UICommons.isMultiPaneMode(getActivity())) {
                        ((VoiceCallActivity) getActivity()).setFullScreen(true);
                    } else {
                        VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), true);
                    }
                }
                if (oneCallInfoRootLayoutContainer.getVisibility() != View.VISIBLE) {
                    hideOneCallStateText(false);
                    VoiceCallFragment.this.switchHeaders(VoiceCallFragment.this.oneCallInfoRootLayoutContainer, VoiceCallFragment.this.multipleCallInfoLayoutContainer, false);
                    VoiceCallFragment.this.expandConferenceLayout(false, 0);
                }
                if (keypadRootContainer.getVisibility() == View.VISIBLE) {
                    collapseKeypad(250, true);
                }
                UICommons.setEnabled(actionMuteCallBtn, false, true);
                UICommons.setEnabled(actionMuteCallBottomBtn, false, true);
                UICommons.setEnabled(actionVideoBtn, false, true);
                UICommons.setEnabled(actionKeypadBtn, false, true);
                UICommons.setEnabled(actionHoldCallBtn, false, true);
                UICommons.setEnabled(actionTransferCallBtn, false, true);
                UICommons.setEnabled(actionMessageBtn, false, true);
                UICommons.setEnabled(actionAddCallBtn, false, true);
                UICommons.setEnabled(actionAudioBottomBtn, false, true);
                UICommons.setEnabled(actionAudioBtn, false, true);
                showOneCallStateText(getActivity().getString(R.string.dialer_incall_call_ended_text), true);
                // A code of 0 with showNoAnswerOnSessionTerminated false keeps only the ended
                // text, and so do -1 and -10.
                if (responseCode == -1 || responseCode == 10001 || responseCode == -10 || responseCode > 0 || showNoAnswerOnSessionTerminated) {
                    if (responseCode == 486) {
                        if (oneCallerHeaderTextView.getVisibility() == View.VISIBLE) {
                            oneCallerHeaderTextView.setText(getActivity().getString(R.string.dialer_incall_call_busy_text));
                        }
                    } else if (responseCode > 0 && oneCallerHeaderTextView.getVisibility() == View.VISIBLE) {
                        oneCallerHeaderTextView.setText(getActivity().getString(R.string.dialer_incall_call_network_text));
                    }
                }
                VoiceCallHandler.getInstance().setDialingConsultativeTransfer(false);
                VoiceCallHandler.getInstance().setDialingDirectTransfer(false);
            });
        }
    }

    /**
     * If hidden, the header text grows from 1 px to its measured height over 350 ms and then fades
     * in over 350 ms; without animation it appears at once at wrap-content height. The text itself
     * is set in every case, even when already visible.
     */
    private void showOneCallStateText(final String text, final boolean animate) {
        Log.add(TAG, ": showOneCallStateText: text=", text, ", animate=", Boolean.valueOf(animate));
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (oneCallerHeaderTextView.getVisibility() != View.VISIBLE) {
                    if (animate) {
                        ViewGroup.LayoutParams layoutParams = oneCallerHeaderTextView.getLayoutParams();
                        // Measures with an exact width and unlimited height to find the height to
                        // grow to.
                        oneCallerHeaderTextView.measure(View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        ValueAnimator heightAnimator = ValueAnimator.ofInt(new int[]{1, oneCallerHeaderTextView.getMeasuredHeight()});
                        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                        final ViewGroup.LayoutParams animatedLayoutParams = oneCallerHeaderTextView.getLayoutParams();
                        animatedLayoutParams.height = 1;
                        oneCallerHeaderTextView.setLayoutParams(layoutParams);
                        long durationMs = (long) 350;
                        heightAnimator.setDuration(durationMs);
                        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                animatedLayoutParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                                oneCallerHeaderTextView.setLayoutParams(animatedLayoutParams);
                            }
                        });
                        alphaAnimator.setDuration(durationMs);
                        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                oneCallerHeaderTextView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                            }
                        });
                        alphaAnimator.addListener(new Animator.AnimatorListener() {
                            public void onAnimationCancel(Animator animator) {
                            }

                            public void onAnimationRepeat(Animator animator) {
                            }

                            public void onAnimationStart(Animator animator) {
                                oneCallerHeaderTextView.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationEnd(Animator animator) {
                                oneCallerHeaderTextView.setVisibility(View.VISIBLE);
                            }
                        });
                        oneCallerHeaderTextView.setVisibility(View.INVISIBLE);
                        // Both sets are cancelled first, so the show and hide animations never
                        // overlap.
                        VoiceCallFragment.this.hideOneCallHeaderAnimator.cancel();
                        VoiceCallFragment.this.showOneCallHeaderAnimator.cancel();
                        VoiceCallFragment.this.showOneCallHeaderAnimator.playSequentially(new Animator[]{heightAnimator, alphaAnimator});
                        VoiceCallFragment.this.showOneCallHeaderAnimator.start();
                    } else {
                        ViewGroup.LayoutParams layoutParams = oneCallerHeaderTextView.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        oneCallerHeaderTextView.setLayoutParams(layoutParams);
                        oneCallerHeaderTextView.setAlpha(1.0f);
                        oneCallerHeaderTextView.setVisibility(View.VISIBLE);
                    }
                }
                oneCallerHeaderTextView.setText(text);
            });
        }
    }

    /**
     * Reverse of the show: a 250 ms fade out, then a 250 ms shrink to 1 px, ending GONE. It acts
     * only when the text is visible.
     */
    private void hideOneCallStateText(final boolean animate) {
        Log.add(TAG, ": hideOneCallStateText: animate=", Boolean.valueOf(animate));
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (oneCallerHeaderTextView.getVisibility() == View.VISIBLE) {
                    if (animate) {
                        ValueAnimator heightAnimator = ValueAnimator.ofInt(new int[]{oneCallerHeaderTextView.getHeight(), 1});
                        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
                        alphaAnimator.setDuration(250);
                        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                oneCallerHeaderTextView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                            }
                        });
                        alphaAnimator.addListener(new Animator.AnimatorListener() {
                            public void onAnimationCancel(Animator animator) {
                            }

                            public void onAnimationRepeat(Animator animator) {
                            }

                            public void onAnimationStart(Animator animator) {
                            }

                            public void onAnimationEnd(Animator animator) {
                                oneCallerHeaderTextView.setVisibility(View.GONE);
                            }
                        });
                        heightAnimator.setDuration(250);
                        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                ViewGroup.LayoutParams layoutParams = oneCallerHeaderTextView.getLayoutParams();
                                layoutParams.height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                                oneCallerHeaderTextView.setLayoutParams(layoutParams);
                            }
                        });
                        heightAnimator.addListener(new Animator.AnimatorListener() {
                            public void onAnimationCancel(Animator animator) {
                            }

                            public void onAnimationRepeat(Animator animator) {
                            }

                            public void onAnimationStart(Animator animator) {
                            }

                            public void onAnimationEnd(Animator animator) {
                                oneCallerHeaderTextView.setVisibility(View.GONE);
                            }
                        });
                        VoiceCallFragment.this.showOneCallHeaderAnimator.cancel();
                        VoiceCallFragment.this.hideOneCallHeaderAnimator.cancel();
                        VoiceCallFragment.this.hideOneCallHeaderAnimator.playSequentially(new Animator[]{alphaAnimator, heightAnimator});
                        VoiceCallFragment.this.hideOneCallHeaderAnimator.start();
                        return;
                    }
                    oneCallerHeaderTextView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Disables every action except mute, audio and end call, clears the hold selection and hides
     * the duration and quality labels. The calling text, or the handover text when the handover UI
     * is shown, appears except for a call-quality transfer or a park call.
     */
    private void showDialingState(MMtelSession session) {
        Log.add(TAG, ": showDialingState");
        this.oneCallerCallQualityTextView.setVisibility(View.GONE);
        this.oneCallerDurationTextView.setVisibility(View.GONE);
        RecyclerView.Adapter adapter = this.voiceCallLineAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        UICommons.setEnabled(this.actionKeypadBtn, false, true);
        UICommons.setEnabled(this.actionAddCallBtn, false, true);
        UICommons.setEnabled(this.actionMergeCallBtn, false, true);
        UICommons.setEnabled(this.actionTransferCallBtn, false, true);
        UICommons.setEnabled(this.actionVideoBtn, false, true);
        UICommons.setEnabled(this.actionHoldCallBtn, false, true);
        UICommons.setEnabled(this.actionMessageBtn, false, true);
        this.actionHoldCallBtn.setSelected(false);
        if (session != null && session.getSessionId().equals(VoiceCallHandler.getInstance().getCallQualitySessionId())) {
            Log.add(TAG, ": ignore in the case of call transfer for quality");
        } else if (session == null || (!session.getRemoteURI().contains(VerizonFACHelper.getCallParkShortCode()) && !session.getRemoteURI().contains(VerizonFACHelper.getCallGroupParkShortCode()))) {
            if (this.voiceCallController.isCallHandoverUIVisible()) {
                showOneCallStateText(getActivity().getString(R.string.dialer_incall_handover_text), true);
            } else {
                showOneCallStateText(getActivity().getString(R.string.dialer_incall_calling_text), false);
            }
        }
    }

    /**
     * Returning false leaves the long press unconsumed, so the click still follows on release;
     * ignoreNextZero makes onClick drop that '0'.
     */
    public boolean onLongClick(View view) {
        if (view.getId() != R.id.keypad_key0) {
            return false;
        }
        appendChar('+');
        this.ignoreNextZero = true;
        return false;
    }

    /**
     * Updates the duration only in active states, including pending video offers. Elapsed seconds
     * are current time minus the base in ms, divided by 1000. For example, a base 125,000 ms ago
     * gives 125 s; under 3600 s the first three of the eight characters are skipped.
     */
    public void onChronometerTick(ChronometerView chronometerView) {
        try {
            MMtelSession foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            if (foregroundCall != null && (foregroundCall.getState() == CallState.STATE_ACTIVE || foregroundCall.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED || foregroundCall.getState() == CallState.STATE_ACTIVE_VIDEO_OFFER_SENT)) {
                char[] durationChars = new char[8];
                int durationSeconds;
                if (chronometerView.getBase() != -1L) {
                    durationSeconds = (int) (System.currentTimeMillis() - chronometerView.getBase()) / 1000;
                } else {
                    durationSeconds = 0;
                }
                StringUtils.createDurationText(durationSeconds, durationChars);
                // skip the hours part while the call is shorter than one hour
                updateDurationText(durationChars, durationSeconds < 3600 ? 3 : 0);
                if (this.debugStatsLayout.getVisibility() == View.VISIBLE) {
                    this.debugStatsTextView.setText(foregroundCall.getDebugStats());
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Key down starts DTMF on the foreground call, plus a local tone for the enhanced dialer, and
     * key up stops both. Every path returns false, so the click still arrives and appends the
     * character.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        Log.add(TAG, ": onTouch: action = ", Integer.valueOf(action));
        if (action == MotionEvent.ACTION_DOWN) {
            int id = view.getId();
            DTMFKey dtmfKey = null;
            try {
                if (id == R.id.keypad_key0) {
                    dtmfKey = DTMFKey.DTMF_KEY0;
                } else if (id == R.id.keypad_key1) {
                    dtmfKey = DTMFKey.DTMF_KEY1;
                } else if (id == R.id.keypad_key2) {
                    dtmfKey = DTMFKey.DTMF_KEY2;
                } else if (id == R.id.keypad_key3) {
                    dtmfKey = DTMFKey.DTMF_KEY3;
                } else if (id == R.id.keypad_key4) {
                    dtmfKey = DTMFKey.DTMF_KEY4;
                } else if (id == R.id.keypad_key5) {
                    dtmfKey = DTMFKey.DTMF_KEY5;
                } else if (id == R.id.keypad_key6) {
                    dtmfKey = DTMFKey.DTMF_KEY6;
                } else if (id == R.id.keypad_key7) {
                    dtmfKey = DTMFKey.DTMF_KEY7;
                } else if (id == R.id.keypad_key8) {
                    dtmfKey = DTMFKey.DTMF_KEY8;
                } else if (id == R.id.keypad_key9) {
                    dtmfKey = DTMFKey.DTMF_KEY9;
                } else if (id == R.id.keypad_key_p) {
                    dtmfKey = DTMFKey.DTMF_KEY_P;
                } else if (id == R.id.keypad_key_star) {
                    dtmfKey = DTMFKey.DTMF_KEY_S;
                }
            } catch (Exception unused) {
            }
            try {
                if (dtmfKey != null && VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                    VerizonSDK.getInstance().getEnhancedDialerManager().startToneForDtmf(dtmfKey);
                }
                // A touch on a view that maps to no DTMF key returns here without starting
                // anything.
                if (dtmfKey == null) {
                    return false;
                }
            } catch (Exception e) {
                Log.add(TAG, ": onTouch: OblafenException:");
                Log.printStackTrace(e);
                return false;
            }
            try {
                MMtelSession foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
                // With no foreground call, no DTMF is sent, but the enhanced dialer's local tone
                // above may already be playing.
                if (foregroundCall != null) {
                    VerizonSDK.getInstance().getTelephonyManager().startDTMF(foregroundCall.getSessionId(), dtmfKey);
                }
            } catch (Exception ignored) {
            }
            return false;
        } else if (action != MotionEvent.ACTION_UP) {
            return false;
        }
        try {
            if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                VerizonSDK.getInstance().getEnhancedDialerManager().stopToneForDtmf();
            }
            MMtelSession foregroundCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
            if (foregroundCall != null) {
                VerizonSDK.getInstance().getTelephonyManager().stopDTMF(foregroundCall.getSessionId());
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Shows the characters from offset to the end of the buffer. With offset 3 and 8 characters, 5
     * are shown.
     */
    public void updateDurationText(final char[] durationChars, final int offset) {
        getActivity().runOnUiThread(() -> {
            if (!VerizonSDK.getInstance().getTelephonyManager().hasForegroundCall()) {
                Log.add(TAG, ": updateDurationText: voice session null");
                return;
            }
            oneCallerDurationTextView.setText(durationChars, offset, durationChars.length - offset);
        });
    }

    /**
     * A toggle made while a keypad animation is still running is dropped, not queued.
     */
    public void toggleKeypad(boolean animate) {
        boolean isKeypadVisible = this.keypadRootContainer.getVisibility() == View.VISIBLE;
        if (this.canToggleKeypad) {
            this.canToggleKeypad = false;
            if (isKeypadVisible) {
                collapseKeypad(250, animate);
            } else {
                expandKeypad(250, animate);
            }
        }
    }

    /**
     * The animated path fades the old view out, then the new one in, one after the other. The new
     * view becomes visible on its first frame at alpha 0, and the old one goes GONE when it
     * reaches 0. Any previous set is cancelled first, so two switches never drive the same views
     * at once.
     */
    private void switchHeaders(final View viewToShow, final View viewToHide, boolean animate) {
        Log.d(TAG, ": switchHeaders");
        if (animate) {
            ValueAnimator fadeInAnimator = ValueAnimator.ofPropertyValuesHolder(new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{0.0f, 1.0f})});
            fadeInAnimator.addUpdateListener(animation -> {
                float alpha = ((Float) animation.getAnimatedValue()).floatValue();
                if (alpha == 0.0f) {
                    viewToShow.setVisibility(View.VISIBLE);
                }
                viewToShow.setAlpha(alpha);
            });
            ValueAnimator fadeOutAnimator = ValueAnimator.ofPropertyValuesHolder(new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{1.0f, 0.0f})});
            fadeOutAnimator.addUpdateListener(animation -> {
                float alpha = ((Float) animation.getAnimatedValue()).floatValue();
                if (alpha == 0.0f) {
                    viewToHide.setVisibility(View.GONE);
                }
                viewToHide.setAlpha(alpha);
            });
            AnimatorSet previousAnimatorSet = this.animatorSet;
            if (previousAnimatorSet != null) {
                previousAnimatorSet.cancel();
            }
            this.animatorSet = new AnimatorSet();
            this.animatorSet.playSequentially(new Animator[]{fadeOutAnimator, fadeInAnimator});
            this.animatorSet.start();
            return;
        }
        // Without animation, alpha and visibility are set directly, leaving the hidden view at
        // alpha 0 and the shown one at 1.
        viewToHide.setVisibility(View.GONE);
        viewToHide.setAlpha(0.0f);
        viewToShow.setVisibility(View.VISIBLE);
        viewToShow.setAlpha(1.0f);
    }

    /**
     * Schedules the network-transition re-enable if one is pending, then on the UI thread redraws
     * the lines, the caller header (with the delayed switch) and the buttons.
     */
    public void refreshFragment() {
        Log.add(TAG, ": refreshFragment: isActionDisabledDuringNetworkTransition=", Boolean.valueOf(this.isActionDisabledDuringNetworkTransition));
        try {
            refreshCallStateAfterNetworkTransition();
            getActivity().runOnUiThread(() -> {
                refreshVoiceCallLineAdapter();
                refreshDisplayCallerContent(true);
                refreshCallState();
            });
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Acts only when the state differs. It swaps the tint between red and gray and moves alpha
     * between 1.0 and 0.4, animated over 350 ms when requested.
     */
    public void setActionEndCallBtnEnabled(boolean isEnabled, boolean animate) {
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> {
                Log.add(VoiceCallFragment.TAG, ": setActionEndCallBtnEnabled: isEnabled=", Boolean.valueOf(isEnabled), " animate=", Boolean.valueOf(animate));
                if (actionEndCallBtn.isEnabled() != isEnabled) {
                    actionEndCallBtn.setEnabled(isEnabled);
                    ColorStateList colorStateList = getActivity().getResources().getColorStateList(isEnabled ? R.color.incoming_call_btn_container_red_color : R.color.gray_button_up_state);
                    actionEndCallBtn.setBackgroundTintList(colorStateList);
                    if (!animate) {
                        View view = actionEndCallBtn;
                        float alpha = 1.0f;
                        if (!isEnabled) {
                            alpha = 0.4f;
                        }
                        view.setAlpha(alpha);
                    } else {
                        ObjectAnimator objectAnimator;
                        if (isEnabled) {
                            objectAnimator = ObjectAnimator.ofFloat(actionEndCallBtn, View.ALPHA, 0.4f, 1.0f);
                        } else {
                            objectAnimator = ObjectAnimator.ofFloat(actionEndCallBtn, View.ALPHA, 1.0f, 0.4f);
                        }
                        objectAnimator.setDuration(350);
                        objectAnimator.start();
                    }
                }
            });
        }
    }

    /**
     * Signal changes redraw the network quality icon on the UI thread.
     */
    public void onSignalStrengthChanged(SignalStrength signalStrength) {
        Log.add(TAG, ": onSignalStrengthChanged: signalStrength=" + signalStrength);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> refreshNetworkQuality());
        }
    }

    /**
     * Fades the overlay in over 300 ms and starts the dots only when it is not already visible;
     * the text is set in every case.
     */
    public void showCallOverlayView() {
        Log.add(TAG, ": showCallOverlayView");
        this.callHandoverOverlayText.setText(getString(R.string.dialer_incall_handover_in_progress));
        if (this.callHandoverOverlayLayout.getVisibility() != View.VISIBLE) {
            this.callHandoverOverlayLayout.setAlpha(0.0f);
            this.callHandoverOverlayLayout.animate().alpha(0.0f).alphaBy(1.0f).withStartAction(() -> callHandoverOverlayLayout.setVisibility(View.VISIBLE)).setDuration(300).start();
            this.animatedDotsView.startAnimation();
        }
    }

    /**
     * Reverse fade from 1 to 0 over 300 ms, set GONE at the end. It is skipped when the overlay is
     * already gone.
     */
    public void hideCallOverlayView() {
        Log.add(TAG, ": hideCallOverlayView");
        if (this.callHandoverOverlayLayout.getVisibility() != View.GONE) {
            this.callHandoverOverlayLayout.setAlpha(1.0f);
            this.callHandoverOverlayLayout.animate().alpha(1.0f).alphaBy(-1.0f).withEndAction(() -> callHandoverOverlayLayout.setVisibility(View.GONE)).setDuration(300).start();
            this.animatedDotsView.stopAnimation();
        }
    }

    public boolean isActionDisabledDuringNetworkTransition() {
        return this.isActionDisabledDuringNetworkTransition;
    }

    /**
     * Sets the flag at once, then disables the actions and redraws the lines on the main thread,
     * posting there when called from another thread.
     */
    public void disableActionDuringNetworkTransition() {
        Log.add(TAG, ": disableActionDuringNetworkTransition");
        this.isActionDisabledDuringNetworkTransition = true;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.handler.post(() -> {
                RecyclerView.Adapter adapter = voiceCallLineAdapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                UICommons.setEnabled(actionKeypadBtn, false, true);
                UICommons.setEnabled(actionAddCallBtn, false, true);
                UICommons.setEnabled(actionMergeCallBtn, false, true);
                UICommons.setEnabled(actionTransferCallBtn, false, true);
                UICommons.setEnabled(actionVideoBtn, false, true);
                UICommons.setEnabled(actionHoldCallBtn, false, true);
                UICommons.setEnabled(actionMessageBtn, false, true);
            });
            return;
        }
        RecyclerView.Adapter adapter = this.voiceCallLineAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        UICommons.setEnabled(this.actionKeypadBtn, false, true);
        UICommons.setEnabled(this.actionAddCallBtn, false, true);
        UICommons.setEnabled(this.actionMergeCallBtn, false, true);
        UICommons.setEnabled(this.actionTransferCallBtn, false, true);
        UICommons.setEnabled(this.actionVideoBtn, false, true);
        UICommons.setEnabled(this.actionHoldCallBtn, false, true);
        UICommons.setEnabled(this.actionMessageBtn, false, true);
    }

    /**
     * Parks the current local line by its call id. A line that cannot be transferred, or another
     * call waiting in the background, shows an info dialog instead.
     */
    public void onActionParkCallButtonClicked() {
        VerizonLine currentLocalLine = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine();
        if (currentLocalLine != null) {
            Log.add(TAG, ": onActionParkCallButtonClicked: verizonLineCallerEntry = ", currentLocalLine);
            if (!currentLocalLine.canTransferLine()) {
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getInfoOkBundle(R.string.call_park_dialog_line_cannot_be_parked));
            } else if (VerizonSDK.getInstance().getTelephonyManager().hasBackgroundCall()) {
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getInfoOkBundle(R.string.call_park_dialog_cannot_have_more_lines));
            } else {
                this.voiceCallController.callParkButtonClicked(currentLocalLine.getCallId());
            }
        } else {
            Log.add(TAG, ": onActionParkCallButtonClicked: no current local line");
        }
    }

    /**
     * Same checks as onActionParkCallButtonClicked, but parks the line to the group instead.
     */
    public void onActionGroupParkCallButtonClicked() {
        VerizonLine currentLocalLine = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine();
        if (currentLocalLine != null) {
            Log.add(TAG, ": onActionGroupParkCallButtonClicked: verizonLineCallerEntry = ", currentLocalLine);
            if (!currentLocalLine.canTransferLine()) {
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getInfoOkBundle(R.string.call_park_dialog_line_cannot_be_parked));
            } else if (VerizonSDK.getInstance().getTelephonyManager().hasBackgroundCall()) {
                VerizonDialogFragmentManager.show(VerizonDialogFragment.getInfoOkBundle(R.string.call_park_dialog_cannot_have_more_lines));
            } else {
                this.voiceCallController.callGroupParkButtonClicked(currentLocalLine.getCallId());
            }
        } else {
            Log.add(TAG, ": onActionGroupParkCallButtonClicked: no current local line");
        }
    }

    /**
     * During a consultative transfer the button completes it. Otherwise it opens the call actions
     * dialog when the line has a caller entry, and does nothing without a current line.
     */
    private void onActionTransferClicked() {
        Log.add(TAG, ": onActionTransferClicked");
        VerizonLine currentLocalLine = VerizonSDK.getInstance().getLineAppearanceManager().getCurrentLocalLine();
        if (currentLocalLine != null && (currentLocalLine.isRecipientCall() || currentLocalLine.isConsultantCall())) {
            VoiceCallHandler.getInstance().consultativeTransferAction(getContext());
        } else if (currentLocalLine != null && currentLocalLine.getVerizonLineCallerEntry() != null) {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCallActionsBundle());
        }
    }

    /**
     * Sets the direct-transfer dialing flag, which the cancel click clears. It then opens the
     * keypad in direct-transfer mode with the same multi-pane handling as add call.
     */
    public void onActionDirectTransferButtonClicked() {
        Log.add(TAG, ": onActionDirectTransferButtonClicked");
        VoiceCallHandler.getInstance().setDialingDirectTransfer(true);
        if (getActivity() != null) {
            ((VoiceCallActivity) getActivity()).showExtraTopBarView(VoiceCallActivity.EXTRA_IN_CALL_TOP_BAR_MODE.DIRECT_TRANSFER_CALL);
        }
        if (UICommons.isMultiPaneMode(getActivity())) {
            ((VoiceCallActivity) getActivity()).setFullScreen(false);
            KeypadFragment keypadFragment = (KeypadFragment) VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name());
            if (keypadFragment != null) {
                keypadFragment.refreshScreen(KeypadFragment.EXTRA_ACTION_CALL_DIRECT_TRANSFER);
            } else {
                VoiceFragmentsViewsController.getInstance().showFragmentView(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), KeypadFragment.getCallDirectTransferActionBundle(), false);
            }
        } else {
            VoiceFragmentsViewsController.getInstance().showFragmentView(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), KeypadFragment.getCallDirectTransferActionBundle(), true);
        }
    }

    /**
     * Sets the consultative-transfer dialing flag, which the cancel click clears, and opens the
     * keypad in consultative-transfer mode with the same multi-pane handling as add call.
     */
    public void onActionConsultativeTransferButtonClicked() {
        Log.add(TAG, ": onActionConsultativeTransferButtonClicked");
        VoiceCallHandler.getInstance().setDialingConsultativeTransfer(true);
        if (getActivity() != null) {
            ((VoiceCallActivity) getActivity()).showExtraTopBarView(VoiceCallActivity.EXTRA_IN_CALL_TOP_BAR_MODE.CONSULTATIVE_TRANSFER_CALL);
        }
        if (UICommons.isMultiPaneMode(getActivity())) {
            ((VoiceCallActivity) getActivity()).setFullScreen(false);
            KeypadFragment keypadFragment = (KeypadFragment) VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name());
            if (keypadFragment != null) {
                keypadFragment.refreshScreen(KeypadFragment.EXTRA_ACTION_CALL_CONSULTATIVE_TRANSFER);
            } else {
                VoiceFragmentsViewsController.getInstance().showFragmentView(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), KeypadFragment.getCallConsultativeTransferActionBundle(), false);
            }
        } else {
            VoiceFragmentsViewsController.getInstance().showFragmentView(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), KeypadFragment.getCallConsultativeTransferActionBundle(), true);
        }
    }

    /**
     * The stored number is used only when it is non-empty and the user has been prompted once;
     * otherwise the phone number dialog opens. A lookup that throws leaves the number null, which
     * also opens the dialog. With both present, a synthetic entry is built and a consultative
     * transfer to it starts.
     */
    public void onActionQualityTransferButtonClicked() {
        Log.add(TAG, ": onActionQualityTransferButtonClicked");
        String callQualityTransferNumber = null;
        try {
            callQualityTransferNumber = VoiceCallHandler.getInstance().getCallQualityTransferNumber(getContext());
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        boolean booleanPreference = PreferencesController.getBooleanPreference(getContext(), "CALL_QUALITY_TRANSFER_NUMBER_PROMPTED", false);
        Log.add(TAG, ": onActionQualityTransferButtonClicked: callQualityTransferNumber=", callQualityTransferNumber, ", isPhoneNumberPromptedOnce=", Boolean.valueOf(booleanPreference));
        if (!booleanPreference || TextUtils.isEmpty(callQualityTransferNumber)) {
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getCallQualityPhoneBundle(true));
            return;
        }
        ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
        contactPhoneEntry.numberNotFormatted = callQualityTransferNumber;
        contactPhoneEntry.normalizedNumber = NumberUtils.normalizeNumber(callQualityTransferNumber);
        contactPhoneEntry.displayName = NumberUtils.getFormattedPhoneNumberForUx(contactPhoneEntry.numberNotFormatted);
        contactPhoneEntry.numberFormatted = contactPhoneEntry.displayName;
        VoiceCallHandler.getInstance().consultativeTransferInit(contactPhoneEntry, true);
    }

    /**
     * Header modes used by SwitchHeadersRunnable; NONE is the state before the first switch.
     */
    public enum VERIZON_LINE_LIST_MODE {
        NONE,
        ONE_CALL,
        MULTI_CALL
    }
}
