package com.meldevo.beam.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.fragmentsmanager.VoiceFragmentsViewsController;
import com.meldevo.beam.task.dialer.TransferBitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.fragment.IncomingVideoCallOfferFragment;
import com.meldevo.beam.views.fragment.VideoCallFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;

import oblafen.Uri;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

public class IncomingVideoCallOfferController implements CallSessionListener {
    private static final String TAG = "IncomingVideoCallOfferController";
    private static final long AUTO_TIMEOUT_DURATION = 30000;
    private MMtelSession session;
    private final Handler handler = new Handler();
    private IncomingVideoCallOfferController.AutoFinishTask finishSelfTask;
    private ContactPhoneEntry contactPhoneEntry;
    private ContactsDBFacade contactsDBFacade;
    private WeakReference<IncomingVideoCallOfferFragment> fragment;
    private boolean isDeclined = false;
    private boolean declineOnStop;

    public IncomingVideoCallOfferController(String sessionID, IncomingVideoCallOfferFragment frag) {
        fragment = new WeakReference<>(frag);
        this.session = VerizonSDK.getInstance().getTelephonyManager().getSessionWithId(sessionID);
        Log.addLog(TAG, ": initContent: mediaDirection=", session != null ? session.getVideoMediaType() : null, ", sessionID=", sessionID, ", voiceSession=", session);
        if (session == null || session.getRemoteURI() == null) {
            VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), false);
            return;
        }
        contactsDBFacade = new ContactsDBFacade(frag.getActivity());
        // A stop without an explicit accept or decline counts as a decline.
        declineOnStop = true;
        DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getContactFromRemoteUri(new Uri(session.getRemoteURI(), session.getRemoteDisplayName()));
        // An unknown caller gets a default entry built from the remote URI and display name.
        if (dbContactPhoneEntry == null) {
            contactPhoneEntry = ContactPhoneEntry.toDefaultContactPhoneEntry(new Uri(session.getRemoteURI(), session.getRemoteDisplayName()));
        } else {
            contactPhoneEntry = dbContactPhoneEntry.toContactPhoneEntry();
        }
    }

    public ContactPhoneEntry getContactPhoneEntry() {
        return contactPhoneEntry;
    }

    public MMtelSession getSession() {
        return session;
    }

    public ContactsDBFacade getContactsDBFacade() {
        return contactsDBFacade;
    }

    @Override
    public void onDialingCommandWaiting(String sessionId, String dialingCommand) {
        com.meldevo.utils.Log.add(TAG, ": onDialingCommandWaiting: sessionId=" + sessionId + ", nextCommand=" + dialingCommand);
    }

    @Override
    public void onSessionStateChanged(String sessionId, CallProperties oldCallProperties, CallProperties callPropertes) {
        Log.addLog(TAG, ": onSessionStateChanged: state=", oldCallProperties.callState);
        // Events for other sessions are ignored. The log above still records every callback.
        if (!TextUtils.equals(sessionId, session.getSessionId())) return;

        // Any state change that leaves the session outside the offer-received state means the
        // offer was resolved elsewhere. The view is hidden without rejecting, and the flag is
        // cleared so onStop does not send a decline.
        if (callPropertes.callState != CallState.STATE_ACTIVE_VIDEO_OFFER_RECEIVED) {
            // Listener callbacks may arrive off the main thread, so the flag change and view work
            // are posted to this handler's thread.
            handler.post(() -> {
                declineOnStop = false;
                VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), false);
            });
        }
    }

    public void onStart() {
        VerizonSDK.getInstance().getTelephonyManager().addCallSessionListener(this);
        // A task left over from an earlier start is disarmed first, so only the newest timer can
        // hide the view.
        clearAutoFinishTask();
        finishSelfTask = new IncomingVideoCallOfferController.AutoFinishTask(fragment.get());
        // If the offer is left unanswered for AUTO_TIMEOUT_DURATION milliseconds (30000, that is
        // 30 s), the offer view is hidden.
        handler.postDelayed(finishSelfTask, AUTO_TIMEOUT_DURATION);
    }

    public void onStop() {
        VerizonSDK.getInstance().getTelephonyManager().removeCallSessionListener(this);
        Log.addLog("IncomingVideoCallOfferFragment: onStop: declineOnStop=", declineOnStop, ", isChangingConfigurations=", fragment.get().getActivity().isChangingConfigurations());
        // A rotation or other configuration change also stops the fragment, so the offer is
        // declined only on a real stop while no accept, decline or state change has cleared the
        // flag.
        if (declineOnStop && !fragment.get().getActivity().isChangingConfigurations()) declineVideoOffer();
        clearAutoFinishTask();
    }

    public void acceptVideoOffer() {
        Log.addLog("IncomingVideoCallOfferFragment: acceptVideoOffer");
        // This is cleared before the video screen opens, so the resulting onStop does not reject
        // the offer just accepted.
        declineOnStop = false;
        Bundle videoArgs = VideoCallFragment.getAcceptVideoOfferBundle(contactPhoneEntry);
        CallHelper.showVideoCall(fragment.get().getActivity(), videoArgs);
    }

    public void declineVideoOffer() {
        try {
            Log.addLog("IncomingVideoCallOfferFragment: declineVideoOffer");
            // This is cleared first, so a later onStop cannot send a second rejection.
            declineOnStop = false;
            if (session != null) {
                VerizonSDK.getInstance().getTelephonyManager().rejectVideoOffer(session.getSessionId());
                // This is set only after rejectVideoOffer returns without throwing.
                isDeclined = true;
            }
            VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), false);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public void clearAutoFinishTask() {
        if (finishSelfTask != null) {
            finishSelfTask.cancel();
            finishSelfTask = null;
        }
    }

    public boolean isDeclined() {
        return isDeclined;
    }

    public void setAvatar(ContactPhoneEntry contact, ImageView photo, TextView letterAvatar) {
        new TransferBitmapWorkerTask(fragment.get().getContext(), contact, photo, letterAvatar).execute();
    }

    /**
     * This is a static nested class so the queued runnable does not reference the controller.
     */
    private static class AutoFinishTask implements Runnable {
        private boolean abort;
        private final IncomingVideoCallOfferFragment fragment;

        public AutoFinishTask(IncomingVideoCallOfferFragment fragment) {
            this.fragment = fragment;
        }


        /**
         * Cancelling only sets a flag; the runnable stays queued on the handler and, when it fires
         * after the 30 s delay, logs and returns without hiding the view.
         */
        private void cancel() {
            abort = true;
        }

        @Override
        public void run() {
            Log.addLog("IncomingVideoCallOfferFragment: AutoFinishTask: run: abort=", abort);
            if (!abort) {
                VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.INCOMING_VIDEO_CALL_OFFER.name(), false);
            }
        }
    }
}
