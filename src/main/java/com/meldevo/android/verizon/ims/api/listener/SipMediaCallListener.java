package com.meldevo.android.verizon.ims.api.listener;

import android.telecom.VideoProfile;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.android.verizon.ims.api.OblafenClientEnhanced;
import com.meldevo.android.verizon.ims.api.mmtel.MMtelSessionEnhanced;
import com.meldevo.android.verizon.ims.api.service.TelephonyServiceEnhanced;
import com.meldevo.sound.SoundEffectController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.ConferenceStatus;
import oblafen.telephony.EndReason;
import oblafen.telephony.TelephonyServiceListener;

import verizon.net.sip.SipMediaCall;
import verizon.net.sip.SipProfile;

/**
 * Forwards SIP media call events to the owning MMtel session and the telephony service.
 */
public class SipMediaCallListener extends SipMediaCall.Listener {

    private static final String TAG = "SipMediaCallListener";
    
    private static final int CALL_TYPE_CONF_CALL = 5;
    
    @NonNull
    private final OblafenClientEnhanced oblafenClientEnhanced;

    @NonNull
    private final TelephonyServiceEnhanced telephonyService;

    @Nullable
    private MMtelSessionEnhanced session;

    private boolean refreshOnSetSession;

    /**
     * Identifier used for logging and lookups until a session is attached; may be null.
     */
    private String tempSessionId;

    public SipMediaCallListener(@NonNull OblafenClientEnhanced oblafenClientEnhanced,
                                @NonNull TelephonyServiceEnhanced telephonyService,
                                String tempSessionId) {
        // The check below runs after the log line, so a null telephony service is still logged
        // before the constructor throws.
        super();
        Log.add(TAG, ": <init>: tempSessionId=" + tempSessionId);
        if (telephonyService == null) {
            throw new IllegalArgumentException("You must provide a TelephonyServiceVerizon");
        }
        this.oblafenClientEnhanced = oblafenClientEnhanced;
        this.telephonyService = telephonyService;
        this.tempSessionId = tempSessionId;
    }

    /**
     * Applies a refresh deferred by an earlier callback that arrived before any session existed.
     * Passing null while a refresh is pending throws on the session call.
     */
    public void setSession(@Nullable MMtelSessionEnhanced session) {
        Log.add(TAG, ": setSession: session=" + session);
        this.session = session;
        if (refreshOnSetSession) {
            Log.add(TAG, ": setSession: refreshOnSetSession");
            session.refreshSessionAndNotify();
            telephonyService.refreshTelephonyServiceState();
            // Cleared only after both refreshes succeed, so the deferred refresh runs at most once
            // per pending flag.
            refreshOnSetSession = false;
        }
    }

    private String getSessionId() {
        // Prefers the live session id; before setSession it falls back to the constructor value,
        // which callers such as onCallEstablished then dereference.
        return session != null ? session.getSessionId() : tempSessionId;
    }

    @Override
    public void onReadyToCall(SipMediaCall callee) {
        Log.add(TAG, ": onReadyToCall: sessionId=" + getSessionId());
        telephonyService.refreshTelephonyServiceState();
        Log.add(TAG, ": onReadyToCall: removing listener since call ended");
        // Detaches this listener from the call so no further events reach it.
        callee.setListener(null, false);
    }

    @Override
    public void onCalling(SipMediaCall callee) {

        try {
            if (callee == null) {
                Log.add(TAG, ": onCalling: sessionId=null");
            } else {
                String callId = callee.getCallId();
                String sessionId = getSessionId();
                Log.add(TAG, ": onCalling: session exists=" + (session != null) + ", sessionId=" + sessionId + ", newCallId=" + callId);

                // only adopt the call id once the stack has provided one
                if (session != null && !TextUtils.isEmpty(callId) && !sessionId.equals(callId)) {
                    session.setSessionId(callee.getCallId());
                }
            }

            // Call type 2 is logged as VIDEO_CALL; the bidirectional video state is added, matching
            // the other VIDEO_CALL branches.
            if (session != null && callee != null && callee.getCallType() == 2) {
                Log.add(TAG, ": onCalling: VIDEO_CALL");
                session.addVideoState(VideoProfile.STATE_BIDIRECTIONAL);
            }

            // Without a session the refresh is deferred and replayed by setSession.
            if (session != null) {
                session.refreshSessionAndNotify();
            } else {
                refreshOnSetSession = true;
            }

            // Skips the service refresh while neither a session nor a temporary id is known.
            if (getSessionId() != null) {
                telephonyService.refreshTelephonyServiceState();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

    }

    @Override
    public void onChanged(SipMediaCall callee) {
        Log.add(TAG, ": onChanged: sessionId=" + getSessionId());

        // Call types as logged: 0 audio, 1 video share, 2 video call, 3 inbound-only video, 5
        // conference. Every branch requires a non-null session.
        if (callee.getCallType() == 0) {
            Log.add(TAG, ": onChanged: AUDIO_CALL");
            callee.startAudio();
            session.setVideoState(VideoProfile.STATE_AUDIO_ONLY);
        } else if (callee.getCallType() == 2) {
            Log.add(TAG, ": onChanged: VIDEO_CALL");
            callee.startMedia();
            session.addVideoState(VideoProfile.STATE_BIDIRECTIONAL);
        } else if (callee.getCallType() == 1) {
            Log.add(TAG, ": onChanged: VIDEO_SHARE");
            // Video share sets the transmit flag and clears receive; inbound-only video does the
            // reverse, so the two are kept mutually exclusive.
            session.addVideoState(VideoProfile.STATE_TX_ENABLED);
            session.removeVideoState(VideoProfile.STATE_RX_ENABLED);
        } else if (callee.getCallType() == 3) {
            Log.add(TAG, ": onChanged: INBOUND_ONLY_VIDEO_CALL");
            session.addVideoState(VideoProfile.STATE_RX_ENABLED);
            session.removeVideoState(VideoProfile.STATE_TX_ENABLED);
        } else if ((callee.getCallType() == CALL_TYPE_CONF_CALL)) {
            Log.add(TAG, ": onChanged: CONF_CALL");
            callee.startAudio();
            session.setVideoState(VideoProfile.STATE_AUDIO_ONLY);
        } else {
            Log.add(TAG, ": onChanged: call.type=", callee.getCallType());
        }

    }

    @Override
    public void onRingingBack(SipMediaCall callee) {
        Log.add(TAG, ": onRingingBack: call=" + callee.getCallId());

        // Same deferral as onCalling: no session yet means setSession performs the refresh later.
        if (session != null) {
            session.refreshSessionAndNotify();
        } else {
            refreshOnSetSession = true;
        }

        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onRinging(SipMediaCall callee, SipProfile remoteProfile) {
        Log.add(TAG, ": onRinging:  sessionId=" + getSessionId());

        // Only the first peer profile is inspected, and only for logging.
        if (callee.getPeerProfile() != null && callee.getPeerProfile()[0] != null) {
            Log.add(TAG, ": onRinging: call uri=" + callee.getPeerProfile()[0].getUriString());
        }

        Log.add(TAG, ": onRinging: getCallType=" + callee.getCallType());

        if (session != null) {
            session.refreshSessionAndNotify();
        } else {
            refreshOnSetSession = true;
        }

        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onChangeRequest(SipMediaCall callee, int requestedCallType) {
        Log.add(TAG, ": onChangeRequest: type=" + requestedCallType + ", callType=" + callee.getCallType() + " sessionId=" + getSessionId());

        // Handles a change request by current and requested call type; combinations not listed
        // fall through to a state refresh only.
        if (callee.getCallType() == 0) {
            if (requestedCallType == 2) {
                Log.add(TAG, ": onChangeRequest: from AUDIO_CALL to VIDEO_CALL");
                session.onVideoOffered(CallMediaType.MEDIA_SEND_RECEIVE.code);
            } else {
                Log.add(TAG, ": onChangeRequest: from AUDIO_CALL to VIDEO_CALL not possible please change to VIDEO_SHARE first");
            }
        } else if (callee.getCallType() == 2) {
            if (requestedCallType == 0) {
                Log.add(TAG, ": onChangeRequest: from VIDEO_CALL to AUDIO_CALL not possible please change to VIDEO_SHARE or INBOUND_ONLY_VIDEO_CALL first");
                // Downgrade from video to audio is accepted with the configured timeout despite
                // the preceding log text.
                callee.acceptChangeRequest(telephonyService.getConfigurationEnhanced().getTimeOutAcceptChangeRequest());
                
                Log.add(TAG, ": onChangeRequest: delayedChangeRequestTask set for downgrade to audio_call");
            } else if (requestedCallType == 1
                    || requestedCallType == 3) {
                Log.add(TAG, ": onChangeRequest: from VIDEO_CALL to " + (requestedCallType == 1 ? "VIDEO_SHARE" : "INBOUND_ONLY_VIDEO_CALL"));
                Log.add(TAG, ": onChangeRequest: auto-accept change request");
                callee.acceptChangeRequest(telephonyService.getConfigurationEnhanced().getTimeOutAcceptChangeRequest());
            }
        } else if (callee.getCallType() == 1) {
            if (requestedCallType == 2) {
                Log.add(TAG, ": onChangeRequest: video offer from VIDEO_SHARE to VIDEO_CALL, will automatically accept");
                session.onVideoOffered(CallMediaType.MEDIA_SEND_RECEIVE.code);
            } else if (requestedCallType == 0) {
                Log.add(TAG, ": onChangeRequest: video offer from VIDEO_SHARE to AUDIO_CALL");
                // Leaving video share for audio only notifies listeners; the request is not
                // accepted here.
                telephonyService.fireOnVideoRemoved(session.getSessionId());
            }
        } else if (callee.getCallType() == 3) {
            if (requestedCallType == 0) {
                Log.add(TAG, ": onChangeRequest: transition from 1-way incoming to voice only");
                // Video state is cleared before accepting so the removal callback sees an
                // audio-only session.
                session.setVideoState(VideoProfile.STATE_AUDIO_ONLY);
                callee.acceptChangeRequest(telephonyService.getConfigurationEnhanced().getTimeOutAcceptChangeRequest());
                telephonyService.fireOnVideoRemoved(session.getSessionId());
            }
        }
        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onCallEstablished(SipMediaCall callee) {
        String sessionId = getSessionId();
        String callId = callee.getCallId();
        Log.add(TAG, ": onCallEstablished: callType=" + callee.getCallType() + " sessionId=" + sessionId, " sipMediaCallId=", callId);

        // Requires a non-null session id and session; the stack's call id replaces the session id
        // when they differ.
        if (!sessionId.equals(callId)) {
            session.setSessionId(callee.getCallId());
        }

        if (callee.getCallType() == 0) {
            Log.add(TAG, ": onCallEstablished: AUDIO_CALL");

            callee.startAudio();
            
            Log.add(TAG, ": onCallEstablished: session.getVideoState()=", session.getVideoState());
            // Receive-only and bidirectional states mean video was active, so switching to audio
            // reports the video as removed before the state is reset to audio only.
            if (session.getVideoState() == VideoProfile.STATE_RX_ENABLED || session.getVideoState() == VideoProfile.STATE_BIDIRECTIONAL) {
                Log.add(TAG, ": onCallEstablished: was video, now audio. Send OnVideoRemoved callback");
                telephonyService.fireOnVideoRemoved(session.getSessionId());
                session.refreshSessionAndNotify();
            }
            session.setVideoState(VideoProfile.STATE_AUDIO_ONLY);
        } else if (callee.getCallType() == CALL_TYPE_CONF_CALL) {
            Log.add(TAG, ": onCallEstablished: CONF_CALL");

            callee.startAudio();
            session.setVideoState(VideoProfile.STATE_AUDIO_ONLY);
        } else if (callee.getCallType() == 2) {
            Log.add(TAG, ": onCallEstablished: VIDEO_CALL");

            callee.startMedia();
            // Clears any forced offering state once the video call is established.
            session.setForcedOfferingState(null);

            // Going from audio only to video reports acceptance before the video flags are added,
            // since the check must see the old state.
            if (session.getVideoState() == VideoProfile.STATE_AUDIO_ONLY) {
                Log.add(TAG, ": onCallEstablished: was audio, now video. Send OnVideoAccepted callback");
                telephonyService.fireOnVideoAccepted(session.getSessionId());
                session.refreshSessionAndNotify();
            }
            session.addVideoState(VideoProfile.STATE_BIDIRECTIONAL);
        } else if (callee.getCallType() == 1) {
            Log.add(TAG, ": onCallEstablished: VIDEO_SHARE");
            session.addVideoState(VideoProfile.STATE_TX_ENABLED);
            session.removeVideoState(VideoProfile.STATE_RX_ENABLED);
        } else if (callee.getCallType() == 3) {
            Log.add(TAG, ": onCallEstablished: INBOUND_ONLY_VIDEO_CALL");
            session.addVideoState(VideoProfile.STATE_RX_ENABLED);
            session.removeVideoState(VideoProfile.STATE_TX_ENABLED);
        } else {
            Log.add(TAG, ": onCallEstablished: call.type=", callee.getCallType());
        }

        // Media types are passed as none for every call type; ring-back stops only after the
        // session is marked established.
        session.onSessionEstablished(oblafenClientEnhanced.getContext(), CallMediaType.MEDIA_NONE, CallMediaType.MEDIA_NONE);

        telephonyService.refreshTelephonyServiceState();

        telephonyService.stopRingToneOutgoing();
    }

    @Override
    public void onError(@Nullable SipMediaCall callee, int code, String info) {
        Log.add(TAG, ": onError: errorCode=" + code + ", errorMessage=" + info + " sessionId=" + getSessionId());
        
        // Codes 1110 and 700 only drop video: the session stays up, and listeners get both
        // rejected and removed callbacks.
        if (code == 1110 || code == 700) {
            // these codes only drop the video part of the call
            if (session != null) {
                session.setVideoState(VideoProfile.STATE_AUDIO_ONLY);
                session.onVideoOfferRejected();
            }
            
            telephonyService.fireOnVideoRejected(getSessionId());
            telephonyService.fireOnVideoRemoved(getSessionId());
        } else if (code == 1105
                && callee != null && callee.getCallType() == CALL_TYPE_CONF_CALL) {
            Log.add(TAG, ": onError: ignore error, it is received because adding a participant in a conference has failed.");
        } else {
            if (code == 1401) {
                Log.add(TAG, ": onError: RTP timeout");
            }
            
            // Every other code ends the session; it is closed by id both inside the try and again
            // after the refresh, so the second close also covers a null callee or a throwing
            // endCall.
            if (session != null) {
                session.onSessionFailedWithReason(code, info);
                session.onSessionEnded(oblafenClientEnhanced.getContext(), code, EndReason.Unknown, info);
            }

            if (callee != null) {
                Log.add(TAG, ": onError: unknown error, endCall");
                try {
                    callee.endCall();
                    telephonyService.removeAndCloseSessionById(getSessionId());
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }

            }

            telephonyService.refreshTelephonyServiceState();

            telephonyService.removeAndCloseSessionById(getSessionId());
        }
        
        // Reached on every path, including the ignored conference error.
        telephonyService.stopRingToneOutgoing();
     
    }

    @Override
    public void onConferenceEvent(SipMediaCall callee, String conferenceState, SipProfile participantProfile) {
        Log.add(TAG, ": onConferenceEvent sessionId=" + getSessionId());
        Log.add(TAG, ": onConferenceEvent: event=" + conferenceState + " for participant " + participantProfile.getUriString());

        final Uri participantUri = new Uri(participantProfile.getUriString());
        Log.add(TAG, ": onConferenceEvent: event=" + conferenceState + " for participantUri=" + participantUri.getValue());

        // Unrecognised states keep NOT_FOUND but are still broadcast to listeners.
        ConferenceStatus conferenceStatus = ConferenceStatus.NOT_FOUND;

        if (TextUtils.equals("joined", conferenceState)) {
            // A joined participant unholds the call when possible and reduces the count the
            // conference transition tracker still waits for.
            if (telephonyService.canUnholdCall(callee.getCallId())) {
                telephonyService.unholdCallWithId(callee.getCallId());
            }
            conferenceStatus = ConferenceStatus.JOIN_SUCCESS;
            session.addParticipant(new ConferenceParticipant(participantUri.getValue(),
                    ConferenceStatus.JOIN_SUCCESS));
            telephonyService.getConferenceTransitionTracker().decrementNumberOfParticipantLeftToJoin();
        } else if (TextUtils.equals("removed", conferenceState)) {
            conferenceStatus = ConferenceStatus.ENDED;
            session.removeParticipant(participantUri.getValue());
        } else if (TextUtils.equals("pending", conferenceState)) {
            conferenceStatus = ConferenceStatus.ON_HOLD;
        }

        ConferenceParticipant participant = new ConferenceParticipant(participantUri.getValue(), conferenceStatus);

        TelephonyServiceListener[] telephonyServiceListeners = telephonyService.getTelephonyServiceListeners();
        for (TelephonyServiceListener telephonyServiceListener : telephonyServiceListeners) {
            telephonyServiceListener.onConferenceParticipantListUpdated(callee.getCallId(), participant);
        }

        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onCallBusy(SipMediaCall callee) {
        Log.add(TAG, ": onCallBusy: sessionId=" + getSessionId());
        telephonyService.removeAndCloseSessionById(getSessionId());
        telephonyService.refreshTelephonyServiceState();
        
        telephonyService.stopRingToneOutgoing();

        // The session is refreshed after it was removed from the service; skipped when no session
        // is attached.
        if (session != null) {
            session.refreshSessionAndNotify();
        }
    }

    @Override
    public void onCallHeld(SipMediaCall call, boolean isLocal) {
        Log.add(TAG, ": onCallHeld: heldLocally=" + isLocal + " sessionId=" + getSessionId());

        if (isLocal) {
            // Second argument distinguishes a remote hold (true) from a local one; only a local
            // hold reports completion to the service.
            session.onCallHold(true, false);
            telephonyService.notifyHoldCallCompleted(getSessionId());
        } else {
            session.onCallHold(true, true);
        }

        telephonyService.refreshTelephonyServiceState();
    }

    @Override
    public void onCallEnded(@Nullable SipMediaCall callee) {
        Log.add(TAG, ": onCallEnded: sessionId=" + getSessionId());
        
        // Runs before the session is terminated so its consultant/recipient flags can still be
        // read.
        cleanSessionsFromConsultativeTransferInfo(session);
        
        Log.add(TAG, ": onCallEnded: handle call end");
        if (session != null) {
            // Forces the terminated state before the end notification so observers do not see a
            // live call.
            session.setForcedOfferingState(CallState.STATE_TERMINATED);
            session.onSessionEnded(oblafenClientEnhanced.getContext(), 0, EndReason.Unknown, null);
        }

        telephonyService.removeAndCloseSessionById(getSessionId());
        telephonyService.refreshTelephonyServiceState();
        
        telephonyService.stopRingToneOutgoing();

        // stop any looping call sound
        SoundEffectController.getInstance().stopSoundInLoop(-100);

        // The end tone plays only for calls that were active, not for unanswered or failed
        // attempts.
        if (session != null && session.hasBeenActive()) {
            SoundEffectController.getInstance().playCallSound(9);
        }
    }

    @Override
    public void onCallResumed(SipMediaCall call, boolean isLocal) {
        Log.add(TAG, ": onCallResumed: resumedLocally=" + isLocal + " sessionId=" + getSessionId());

        if (isLocal) {
            session.onCallHold(false, false);
        } else {
            session.onCallHold(false, true);
        }

        telephonyService.refreshTelephonyServiceState();

    }

    @Override
    public void onVideoHeld(SipMediaCall call) {
        Log.add(TAG,": onVideoHeld sessionId=" + getSessionId());
        // The paused flag marks video held and is removed again on resume, leaving the other
        // video flags untouched.
        session.addVideoState(VideoProfile.STATE_PAUSED);
        session.refreshSessionAndNotify();
    }

    @Override
    public void onVideoResumed(SipMediaCall call) {
        Log.add(TAG,": onVideoResumed sessionId=" + getSessionId());
        session.removeVideoState(VideoProfile.STATE_PAUSED);
        session.refreshSessionAndNotify();
    }

    @Override
    public void onVideoAvailable(SipMediaCall call) {
        Log.add(TAG,": onVideoAvailable sessionId=" + getSessionId());
        telephonyService.refreshTelephonyServiceState();
        // fire public void onVideoAdded() callback
        telephonyService.fireOnVideoAdded(session.getSessionId());
    }
    
    /**
     * If the ending call took part in a consultative transfer, clears the transfer flags on every
     * enhanced session the service holds, not just this one.
     */
    private void cleanSessionsFromConsultativeTransferInfo(@Nullable MMtelSession session) {
        Log.add(TAG, ": cleanSessionsFromConsultativeTransferInfo: session=", session);
        
        if (session != null) {
            Log.add(TAG, ": cleanSessionsFromConsultativeTransferInfo: isConsultantCall=", session.isConsultantCall(), " isRecipientCall=", session.isRecipientCall());
        
            if (session.isConsultantCall() || session.isRecipientCall()) {
                for (String id : telephonyService.getAllIds()) {
                    MMtelSession mMtelSession = telephonyService.getSessionWithId(id);
                
                    if (mMtelSession instanceof MMtelSessionEnhanced) {
                        ((MMtelSessionEnhanced) mMtelSession).setIsConsultantCall(false);
                        ((MMtelSessionEnhanced) mMtelSession).setIsRecipientCall(false);
                    }
                }
            }
        }
    }
}
