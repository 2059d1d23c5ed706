/*
 * Connects the voice call screen to the SDK singletons that route audio, park, hold, mute and end
 * calls, open messaging, upgrade to video and choose the caller avatar. The controller keeps weak
 * references to the context, activity and fragment, so it does not hold them in memory. It caches
 * the current MMtelSession in voiceSession. refreshCurrentVoiceSession and handleOnCallHandover
 * set that field, and the mute, hold, hangup, HD indicator and video methods read it. The headset
 * receiver must be created by initReceivers before registerReceivers can register it, and onStop
 * unregisters it and clears the main-looper handler.
 */
package com.meldevo.beam.controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsViewsController;
import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.DisplayRemoteCallerEntry;
import com.meldevo.beam.receivers.HeadsetPlugReceiver;
import com.meldevo.beam.task.dialer.DialerBitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.beam.views.fragment.VoiceCallFragment;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.permission.PermissionHelper;
import com.meldevo.viewhelper.RoundedImageView;

import java.lang.ref.WeakReference;

import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.EndReason;

import pl.droidsonroids.gif.GifImageView;

public class VoiceCallController {
    private static final String TAG = "VoiceCallController";

    /**
     * The weak references can return null once the screen objects are collected, so several
     * methods check activity.get() before using it.
     */
    private WeakReference<Context> context;
    private WeakReference<VoiceCallActivity> activity;
    private WeakReference<VoiceCallFragment> frag;
    /**
     * Bound to the activity's main looper, so any work posted to it runs on the UI thread;
     * removeHandlerCallbacks clears whatever is pending.
     */
    private Handler handler;
    /**
     * Stays null until initReceivers runs; until then registerReceivers and unregisterReceivers do
     * nothing.
     */
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Null until refreshCurrentVoiceSession or handleOnCallHandover assigns it; while null, the
     * call actions do nothing and the query methods return false.
     */
    private MMtelSession voiceSession;

    public VoiceCallController(Context context, VoiceCallActivity voiceCallActivity, VoiceCallFragment voiceCallFragment) {
        this.context = new WeakReference<>(context);
        this.activity = new WeakReference<>(voiceCallActivity);
        this.frag = new WeakReference<>(voiceCallFragment);
        // Reading the main looper from the activity means the constructor needs a non-null
        // activity.
        this.handler = new Handler(voiceCallActivity.getMainLooper());
    }

    /**
     * Before a park, switches to speaker only when the route is still the handset earpiece and no
     * wired headset is plugged in; for example, a BLUETOOTH route is left untouched.
     */
    private void activateSpeakerOnParkAction(){
        Log.add(TAG, ": activateSpeakerOnParkAction");

        final AudioRoute audioRoute = VerizonSDK.getInstance().getAudioManager().getAudioRoute();
        Log.add(TAG, ": activateSpeakerOnParkAction: audioRoute=", audioRoute);
        if(audioRoute == AudioRoute.HEADSET_EARPIECE){ // default audioroute
            // only switch to speaker when no wired headset is connected
            if(!VerizonSDK.getInstance().getAudioManager().isWiredHeadsetOn()) {
                Log.add(TAG, ": activateSpeakerOnParkAction: setting speaker");
                activateSpeaker();
            }
        }
    }

    /**
     * Shows or hides the handover overlay according to isCallHandoverUIVisible; it touches
     * fragment views, so refreshConnectivityOverlay runs it on the UI thread.
     */
    private void refreshCallOverlayView(){
        Log.add(TAG, ": refreshCallOverlayView");

        final boolean isCallHandoverUIVisible = isCallHandoverUIVisible();
        Log.add(TAG, ": refreshCallOverlayView: isCallHandoverUIVisible=", isCallHandoverUIVisible);

        final VoiceCallFragment frag = this.frag.get();
        if(!isCallHandoverUIVisible){
            frag.hideCallOverlayView();
        } else {
            frag.showCallOverlayView();
        }
    }

    /**
     * Activates the Bluetooth mode
     */
    public boolean activateBluetooth(){
        Log.add(TAG, ": activateBluetooth");

        boolean success = false;
        // success stays false when Bluetooth is already the route, so a false result can mean
        // either "already active" or "request refused"; the audio button is refreshed only after a
        // route change that was actually granted.
        final boolean alreadyActivated = VerizonSDK.getInstance().getAudioManager().getAudioRoute() == AudioRoute.BLUETOOTH;
        if(!alreadyActivated){
            success = VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.BLUETOOTH);
        }
        if (success) {
            this.frag.get().refreshAudioButton();
        }

        return success;
    }

    /**
     * Activates the phone mode
     */
    public boolean activateHandset(){
        Log.add(TAG, ": activateHandset");

        boolean success = false;
        // Same pattern as activateBluetooth: no request is made and false is returned when the
        // earpiece route is already active.
        final boolean alreadyActivated = VerizonSDK.getInstance().getAudioManager().getAudioRoute() == AudioRoute.HEADSET_EARPIECE;
        if (!alreadyActivated) {
            success = VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.HEADSET_EARPIECE);
        }
        if (success) {
            this.frag.get().refreshAudioButton();
        }
        return success;
    }

    /**
     * Activates the speaker mode
     */
    public boolean activateSpeaker(){
        Log.add(TAG, ": activateSpeaker");

        boolean success = false;
        // Same pattern again; activateSpeakerOnParkAction relies on this method to switch the
        // route before a park.
        final boolean alreadyActivated = VerizonSDK.getInstance().getAudioManager().getAudioRoute() == AudioRoute.SPEAKER;
        if (!alreadyActivated) {
            success = VerizonSDK.getInstance().getAudioManager().requestAudioRoute(AudioRoute.SPEAKER);
        }

        if (success) {
            this.frag.get().refreshAudioButton();
        }
        return success;
    }

    /**
     * Adds a custom call park retrieve entry to the call log
     */
    public void addCallParkRetrieveCallLog(CallParkLine clickedLine){
        // clickedLine must not be null, because its caller entry is read here before the null
        // check below.
        Log.add(TAG, ": addCallParkRetrieveCallLog: verizonLineCallerEntry = ", clickedLine.getVerizonLineCallerEntry());

        if(clickedLine.getVerizonLineCallerEntry() != null){
            // Converts the caller entry's call park retrieve values into a row for the current
            // client id, then inserts that row into the call history database.
            CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(activity.get());
            final String currentOblafenClientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
            callHistoryDBFacade.addCallLogToDB(callHistoryDBFacade.getContentValuesForRowId(clickedLine.getVerizonLineCallerEntry().toCallParkRetrieveContentValues(), currentOblafenClientId), false);
            Log.add(TAG, ": callParkButtonClicked: adding custom callpark calllog");
        }
    }

    /**
     * Allows the user to park/hold calls to retrieve them from a different device or place.
     */
    public void callGroupParkButtonClicked(String callIdToPark) {
        Log.add(TAG, ": callGroupParkButtonClicked");

        // The speaker switch happens before the park request is sent and does not depend on
        // whether the park succeeds.
        activateSpeakerOnParkAction();

        // groupParkCall returns null when the park request fails, so the analytics event is
        // written only for a non-null result.
        if(VerizonSDK.getInstance().getCallParkManager().groupParkCall(callIdToPark) != null) { // null means the park request failed, no analytics event then
            OneTalkApp.getInstance().writeAnalyticsEvent("Group Call Park");
        }
    }

    /**
     * Allows the user to park/hold calls to retrieve them from a different device or place.
     */
    public void callParkButtonClicked(String callIdToPark) {
        Log.add(TAG, ": callParkButtonClicked");

        activateSpeakerOnParkAction();
        // The result of parkCall is not checked here, and unlike the group park path no analytics
        // event is written.
        VerizonSDK.getInstance().getCallParkManager().parkCall(callIdToPark);
    }

    /**
     * Closes the call activity, call is ended or terminated
     *
     * @param animate passed on to the activity's hide call
     */
    public void closeVoiceCallActivity(boolean animate){
        Log.add(TAG, ": closeVoiceCallActivity: closing activity=", activity.get());

        // Returns without any change when the reference itself, the activity, or a finishing
        // activity makes closing meaningless.
        if(activity == null || activity.get() == null || activity.get().isFinishing()){
            return;
        }

        // In single-pane mode the keypad fragment view is hidden first; in multi-pane mode it is
        // left as it is.
        if(!UICommons.isMultiPaneMode(context.get())){
            VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name(), false);
        }
        // The weak reference is read again before hide is called, because it can be cleared at any
        // time.
        if (activity.get() != null) {
            activity.get().hide(animate);
        }
    }

    /**
     * Called when user ends the call
     */
    public void endCall(){
        Log.add(TAG, ": endCall");

        try{
            // Hiding the overlay and disabling the end-call button happen before the hangup
            // request, so the screen stops offering the action right away.
            this.frag.get().hideCallOverlayView();
            this.frag.get().setActionEndCallBtnEnabled(false, true);
            // With no cached session nothing is hung up; the log notes that the call is expected
            // to close by another path.
            if(voiceSession != null){
                Log.add(TAG, ": endCall: backgroundCall=", VerizonSDK.getInstance().getTelephonyManager().getBackgroundCall());
                VerizonSDK.getInstance().getTelephonyManager().hangUpCallWithId(voiceSession.getSessionId());
            } else {
                Log.add(TAG, ": endCall: no call already, should close soon");
            }
        } catch (Exception e){
            Log.printStackTrace(e);
        }
    }

    /**
     * Get the current route
     */
    public AudioRoute getAudioRoute(){
        final AudioRoute route = VerizonSDK.getInstance().getAudioManager().getAudioRoute();
        Log.add(TAG, ": getAudioRoute: route=", route);
        return route;
    }

    /**
     * Refreshes the voice session and the caller display once no call handover is in progress
     */
    public void handleOnCallHandover(){
        Log.add(TAG, ": handleOnCallHandover");

        if(activity.get() == null){
            return;
        }

        // While a handover or reconnect is still in progress, neither the session nor the display
        // changes, so this must be called again once it ends.
        if(!VerizonSDK.getInstance().getCallHandoverManager().isInCallHandoverOrReconnecting()){
            voiceSession = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();

            // The fragment's caller display is refreshed on the UI thread, after the new
            // foreground call has been cached.
            activity.get().runOnUiThread(() -> VoiceCallController.this.frag.get().refreshDisplayCallerContent(true));
        }
    }

    /**
     * Init receivers used by the activity
     */
    public void initReceivers(){
        Log.add(TAG, ": initReceivers");

        // Only constructs the receiver; registration is separate, so this must run before
        // registerReceivers.
        headsetPlugReceiver = new HeadsetPlugReceiver();
    }

    /**
     * Called from the activity to know if the call handover overlay must be displayed
     */
    public boolean isCallHandoverUIVisible(){
        try{
            final boolean isInCallHandoverOrReconnecting = VerizonSDK.getInstance().getCallHandoverManager().isInCallHandoverOrReconnecting();
            Log.add(TAG, ": isCallHandoverUIVisible: isInCallHandoverOrReconnecting=", isInCallHandoverOrReconnecting);

            // Counts as ended when the cached session carries any end reason other than Unknown; a
            // null session counts as not ended.
            final boolean callEndedWithReason = this.voiceSession != null && this.voiceSession.getEndReason() != EndReason.Unknown;
            Log.add(TAG, ": isCallHandoverUIVisible: callEndedWithReason=", callEndedWithReason);

            // The overlay is visible only during a handover or reconnect for a call that has not
            // ended; for example, handover true with a real end reason gives false.
            final boolean isInCallHandoverUiVisible = isInCallHandoverOrReconnecting && !callEndedWithReason;
            Log.add(TAG, ": isCallHandoverUIVisible: isInCallHandoverUiVisible=", isInCallHandoverUiVisible);
            return isInCallHandoverUiVisible;
        } catch(Exception e){
            Log.printStackTrace(e);
        }
        return false;
    }

    /**
     * Called from the activity to know if the current session is muted
     */
    public boolean isCurrentSessionMuted(){
        // With no cached session the call is reported as not muted.
        if(voiceSession != null){
            return VerizonSDK.getInstance().getAudioManager().isMuted(voiceSession.getSessionId());
        }
        return false;
    }

    /**
     * Handle the Messaging click from the call screen
     */
    public void onActionMessageClicked(){
        try{
            final DisplayRemoteCallerEntry entry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry();
            Log.add(TAG, ": onActionMessageClicked: entry=", entry);

            // Starts true and is cleared once either messaging path has been launched; if it is
            // still true, the toast below reports that messaging is not possible.
            boolean isMsgSent = true;
            if(entry != null) {
                ContactPhoneEntry contactPhoneEntryToMsg = entry.contactPhoneEntry;
                Log.add(TAG, ": onActionMessageClicked: contactPhoneEntryToMsg=", contactPhoneEntryToMsg);

                if(contactPhoneEntryToMsg != null) {
                    // When this check is true, an sms: URI with the contact's normalized number
                    // opens the system handler through ACTION_VIEW; otherwise the in-app messaging
                    // screen is used.
                    if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedNotDefaultMessagingApp()){ // use the default Android messaging app
                        String number = contactPhoneEntryToMsg.normalizedNumber;

                        final Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
                        activity.get().startActivity(sendIntent);
                    } else { // otherwise launch Enhanced Messaging chatwindow
                        // The messaging fragment view is hidden first, then the call activity is
                        // hidden without animation, before HomeActivity opens the messaging tab
                        // with a bundle built for this contact.
                        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
                        if (activity.get() != null ) {
                            activity.get().hide(false);
                        }

                        final Bundle args = MessagingFragment.getMessagingDisplayModeBundle(contactPhoneEntryToMsg);
                        HomeActivity.show(activity.get(), FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING, args);
                    }
                    isMsgSent = false;
                }
            }

            if(isMsgSent){ // no contact to message
                Toast.makeText(activity.get(), activity.get().getString(R.string.dialer_incall_messaging_not_possible), Toast.LENGTH_LONG).show();
            }
        } catch(Exception e){
            Log.printStackTrace(e);
        }
    }

    /**
     * Mirrors registerReceivers, and also drops any work still pending on the main-looper handler.
     */
    public void onStop(){
        unregisterReceivers();
        removeHandlerCallbacks();
    }

    /**
     * Show the video call fragment
     */
    public void openVideoCallFragment(final Bundle args){
        if(activity == null || activity.get() == null){
            return;
        }

        // unholdVideoCall and upgradeToVideoCall both arrive here with different bundles. When
        // every permission is granted, the voice call fragment view is hidden and the video call
        // is shown; otherwise the fragment may explain the denied permissions.
        PermissionHelper.requestVideoPermissions(activity.get(), (allGranted, permissions, deniedPermisions) -> {
            if(allGranted){
                final String tag = FragmentTag.VOICE_FRAGMENT_TAG.VOICE_CALL.name();
                VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(tag, false);

                CallHelper.showVideoCall(activity.get(), args);
            } else {
                if(frag != null && frag.get() != null){
                    frag.get().showDeniedRationalPermissionsDialogIfNeeded(deniedPermisions);
                }
            }
        });
    }

    public void refreshConnectivityOverlay(){
        Log.add(TAG, ": refreshConnectivityOverlay");

        if(activity == null || activity.get() == null){
            return;
        }
        if(activity.get() != null){
            // Posts the overlay refresh to the UI thread, whatever thread this method is called
            // from.
            activity.get().runOnUiThread(this::refreshCallOverlayView);
        }
    }

    public void refreshCurrentVoiceSession(){
        final MMtelSession fgCall = VerizonSDK.getInstance().getTelephonyManager().getForegroundCall();
        Log.add(TAG, ": refreshCurrentVoiceSession: fgCall=", fgCall);

        try {
            // Keeps the cached session only when there is no foreground call and the cached one is
            // terminated; otherwise it is replaced, even by null. For example, a terminated cached
            // call with no foreground call stays cached, so isCallHandoverUIVisible can still read
            // its end reason.
            if (!(fgCall == null && this.voiceSession != null
                    && this.voiceSession.getState() == CallState.STATE_TERMINATED)) {
                this.voiceSession = fgCall;
            }
        } catch(Exception e){
            Log.printStackTrace(e);
        }
    }

    public void refreshHDIndicator(final boolean isShow,
                                   final TextView tvHdIndicator){
        Log.add(TAG, ": refreshHDIndicator: isShow=", isShow);

        boolean showHDIndicator = false;
        // HD requires isShow, a cached non-emergency session and a codec string beginning with
        // "AMR-WB/"; a null codec, or one starting with "AMR/", hides the indicator.
        if(isShow && voiceSession != null && !voiceSession.isEmergencyCall()){
            final String codec = voiceSession.getAudioCodec(false);
            showHDIndicator = codec != null && codec.startsWith("AMR-WB/");
            Log.add(TAG, ": refreshHDIndicator: codec=", codec);
        }
        Log.add(TAG, ": refreshHDIndicator: showHDIndicator=", showHDIndicator);

        if(showHDIndicator){
            tvHdIndicator.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
            tvHdIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Register the headset plug receiver
     */
    public void registerReceivers(){
        Log.add(TAG, ": registerReceivers");

        if(headsetPlugReceiver != null) {
            // Registers against the fragment's activity rather than the weak activity field;
            // unregisterReceivers uses the same activity, so the two calls match.
            headsetPlugReceiver.registerReceiver(frag.get().getActivity());
        }
    }

    /**
     * Remove handler callbacks and messages, prevent from leakage
     */
    public void removeHandlerCallbacks(){
        if(handler != null) {
            // A null token makes Handler remove every pending callback and message, not just one
            // kind.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fill the avatar and handle special states, i.e Conferences
     */
    public void setAvatar(DisplayRemoteCallerEntry displayCallerEntry, String sessionId, RoundedImageView imgAvatar, GifImageView gifReplacement,
            TextView tvUserName, RelativeLayout rlConference, RelativeLayout rlVoiceMail,
            RelativeLayout rlCallPark, RelativeLayout rlEmergency, RelativeLayout rlCallQuality, ImageView noPhotoView){
        Log.add(TAG, ": setAvatar: entry=" + displayCallerEntry, ", sessionId=", sessionId);

        ContactPhoneEntry contactPhoneEntry = displayCallerEntry.contactPhoneEntry;
        // A placeholder contact carrying only a display name lets the special-state checks and the
        // bitmap task run on a non-null entry.
        if(contactPhoneEntry == null){ // must create the contact before running the background task
            contactPhoneEntry = new ContactPhoneEntry();
            contactPhoneEntry.displayName = displayCallerEntry.getDisplayNameToShow(activity.get());
        }

        // A null session id never matches the call quality session held by VoiceCallHandler.
        boolean isCallQualityTransfer = sessionId != null && sessionId.equals(VoiceCallHandler.getInstance().getCallQualitySessionId());
        boolean isConf = contactPhoneEntry.isConference(activity.get());
        boolean isEmergency = contactPhoneEntry.isEmergency();
        boolean isVoicemail = contactPhoneEntry.isVoiceMail(activity.get(), VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber());
        boolean isCallPark = contactPhoneEntry.isCallPark();
        boolean isGroupCallPark = contactPhoneEntry.isGroupCallPark();

        Log.add(TAG, ": setAvatar: displayName=", contactPhoneEntry.displayName,
                ", isConf=", isConf, ", isVoicemail=", isVoicemail, ", isCallPark=", isCallPark,
                ", isGroupCallPark=", isGroupCallPark, ", isEmergency=", isEmergency,
                ", isCallQualityTransfer=", isCallQualityTransfer);

        // A special state hides the normal avatar views and shows one special layout. Precedence
        // runs conference, voicemail, call park or group call park, emergency, then call quality;
        // for example, a conference that is also an emergency shows only the conference layout.
        if(isConf || isVoicemail || isCallPark || isGroupCallPark || isEmergency || isCallQualityTransfer){
            noPhotoView.setVisibility(View.INVISIBLE);
            imgAvatar.setVisibility(View.INVISIBLE);
            gifReplacement.setVisibility(View.INVISIBLE);
            tvUserName.setVisibility(View.INVISIBLE);
            // Call quality is hidden here first and shown again only when it is the state that was
            // chosen.
            rlCallQuality.setVisibility(View.INVISIBLE);
            if(isConf){
                rlConference.setVisibility(View.VISIBLE);
            } else if(isVoicemail){
                rlVoiceMail.setVisibility(View.VISIBLE);
            }  else if(isCallPark || isGroupCallPark){
                rlCallPark.setVisibility(View.VISIBLE);
            } else if(isEmergency){
                rlEmergency.setVisibility(View.VISIBLE);
            } else { // if(isCallQualityTransfer)
                rlCallQuality.setVisibility(View.VISIBLE);
            }
        } else { // load the contact avatar otherwise
            // For an ordinary contact, all special layouts are hidden and the avatar, GIF and name
            // are filled asynchronously by DialerBitmapWorkerTask.
            rlConference.setVisibility(View.INVISIBLE);
            rlVoiceMail.setVisibility(View.INVISIBLE);
            rlCallPark.setVisibility(View.INVISIBLE);
            rlEmergency.setVisibility(View.INVISIBLE);
            rlCallQuality.setVisibility(View.INVISIBLE);

            Log.add(TAG, ": setAvatar: run DialerBitmapWorkerTask");
            DialerBitmapWorkerTask task = new DialerBitmapWorkerTask(activity.get(), contactPhoneEntry, imgAvatar, gifReplacement, tvUserName);
            task.execute();
        }
    }

    /**
     * Handle mute click for the current session
     */
    public void toggleCurrentSessionMute(){
        Log.add(TAG, ": toggleCurrentSessionMute");

        if(voiceSession != null) {
            // The SDK flips the mute state of this session; isCurrentSessionMuted reads that state
            // back.
            VerizonSDK.getInstance().getAudioManager().toggleMute(voiceSession.getSessionId());
        }
    }

    /**
     *  Set the call on hold or retrieve it if it is held
     *  return whether the call was on hold before toggling
     */
    public boolean toggleHold() {
        Log.add(TAG, ": toggleHold");

        if(voiceSession != null) {
            // The returned value is the hold state before toggling, not whether the toggle worked.
            // For example, if the call is on hold and unhold fails, this returns true and shows
            // the unhold failure toast.
            final boolean isOnHold = VerizonSDK.getInstance().getTelephonyManager().isCallOnHold(voiceSession.getSessionId());
            boolean success;
            if (isOnHold) { // unhold if onhold, otherwise hold
                success = VerizonSDK.getInstance().getTelephonyManager().unholdCallWithId(voiceSession.getSessionId());
                if(!success) {
                    Toast.makeText(activity.get(), activity.get().getText(R.string.dialer_incall_unhold_fail), Toast.LENGTH_LONG).show();
                }
            } else {
                success = VerizonSDK.getInstance().getTelephonyManager().holdCallWithId(voiceSession.getSessionId());
                if(!success) {
                    Toast.makeText(activity.get(), activity.get().getText(R.string.dialer_incall_hold_fail), Toast.LENGTH_LONG).show();
                }

            }
            Log.add(TAG, ": toggleHold: success=", success);

            // The fragment's call state and the app-wide call status are refreshed whether or not
            // the toggle succeeded.
            this.frag.get().refreshCallStateAfterNetworkTransition();
            VerizonCallStatusController.getInstance().refreshCallStatusInApp(0);

            return isOnHold;
        }

        // With no cached session nothing is toggled and false is returned.
        return false;
    }

    /**
     * Resume the on hold session and offer a video call
     */
    public void unholdVideoCall(){
        Log.add(TAG, ": unholdVideoCall");

        if(activity.get() == null) return;

        try{
            // Needs a live activity, a cached session and a caller entry; the unhold bundle built
            // from the entry's contact goes through the same permission flow as the upgrade offer.
            if(voiceSession != null){
                final DisplayRemoteCallerEntry entry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry();
                if(entry != null){
                    openVideoCallFragment(VideoCallFragment.getUnholdSessionBundle(entry.contactPhoneEntry));
                }
            }
        } catch(Exception e){
            Log.printStackTrace(e);
        }
    }

    /**
     * Unregister receivers
     */
    public void unregisterReceivers(){
        Log.add(TAG, ": unregisterReceivers");

        if(headsetPlugReceiver != null) {
            // Unregisters against the same fragment-owned activity used at registration.
            headsetPlugReceiver.unregisterReceiver(frag.get().getActivity());
        }
    }

    /**
     * Offer a video upgrade to the in call audio call
     */
    public void upgradeToVideoCall(){
        Log.add(TAG, ": upgradeToVideoCall");

        if(activity.get() == null){
            return;
        }

        try{
            // Same conditions as unholdVideoCall, but it sends the offer-video bundle; any
            // exception is logged and the screen stays as it is.
            if (voiceSession != null){
                final DisplayRemoteCallerEntry entry = VerizonSDK.getInstance().getLineAppearanceManager().getDisplayRemoteCallerEntry();
                if(entry != null){
                    openVideoCallFragment(VideoCallFragment.getOfferVideoBundle(entry.contactPhoneEntry));
                }
            }
        } catch(Exception e){
            Log.printStackTrace(e);
        }
    }

}
