/*
 * Receives telephony events and routes each one to the matching MMtelSession, to the telephony
 * service, or to its registered listeners. Most handlers log on the calling thread and then post
 * the real work to one private HandlerThread, so those updates run one at a time in the order they
 * were posted. Two pieces of state link handlers together: onCallHandover adds and removes ids in
 * callIdsInHandover, which onCallEnded checks so it can drop end events for calls in handover, and
 * onMediaTimeout records an id so that call's next end is reported as a media timeout. The native
 * side is set up in three steps: nativeInit when the class loads, nativeNew in the constructor,
 * and nativeDelete in release.
 */
package com.meldevo.oblafen.telephony;

import android.os.Handler;
import android.os.HandlerThread;

import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.ndk.sal.opensl.SummitAudioManager;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.oblafen.mmtel.MMtelSessionAbstract;
import com.meldevo.oblafen.mmtel.MMtelSessionImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.OblafenManager;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.MMtelSession;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.db.MultiMdnDBFacade;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.CallTransferResult;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.ConferenceStatus;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.DialogInfoListener;
import oblafen.telephony.EndReason;
import oblafen.telephony.HandoverState;
import oblafen.telephony.IndividualCallState;
import oblafen.telephony.TelephonyServiceCallback;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.telephony.TelephonyState;

public class TelephonyServiceCallbacks implements TelephonyServiceCallback {
  private static final String TAG = "TelephonyServiceCallbacks";

  /**
   * Background looper thread created and started in the constructor; every runnable posted through
   * handler runs on it.
   */
  private HandlerThread mHandlerThread;
  /**
   * Runnables posted here run in FIFO order, so a runnable posted from inside another one always
   * runs after the current one finishes.
   */
  private Handler handler;

  private static native boolean nativeInit();

  static {
    // Runs once, when the class is first loaded and before any instance exists.
    nativeInit();
  }

  private final OblafenManager oblafenManager;
  private final OblafenClientImpl oblafenClient;
  private final TelephonyServiceAbstract telephonyService;
  /**
   * Ids of calls whose handover has started and not yet reached another state. It is read and
   * changed only inside runnables posted to handler, so only the handler thread touches it.
   * Duplicates are kept: two STARTED events for the same id add it twice, and one later state
   * removes only one copy.
   */
  private final ArrayList<String> callIdsInHandover;

  /**
   * Holds one id at a time. onMediaTimeout sets it directly on the calling thread, and onCallEnded
   * reads and clears it on the handler thread. A second timeout replaces the first before that
   * first call has ended.
   */
  private String mediaTimeoutCallId;

  private final MultiMdnDBFacade multiMdnDBFacade;

  private long peer = 0;

  private native void nativeNew(Object oblafenClient, Object telephonyService);

  private synchronized native void nativeDelete();

  /**
   * The handler thread is started and the handler built before nativeNew runs, so handler is
   * already non-null once the native object exists.
   */
  public TelephonyServiceCallbacks(OblafenManager oblafenManager,
                                   OblafenClientImpl oblafenClient,
                                   TelephonyServiceAbstract telephonyService) {

    // oblafenManager is not checked and may be null.
    if (oblafenClient == null || telephonyService == null) {
      throw new IllegalArgumentException("You must provide a OblafenClient and TelephonyService and HistoryService and VideoShareService and FileTransferService");
    }

    this.oblafenManager = oblafenManager;
    this.oblafenClient = oblafenClient;
    this.telephonyService = telephonyService;
    this.callIdsInHandover = new ArrayList<>();

    // Used only by onCallReplaced, to find the MDN entry for a replaced session.
    this.multiMdnDBFacade = new MultiMdnDBFacade(oblafenClient.getContext());

    this.mHandlerThread = new HandlerThread("TelephonyServiceCallbacks-HandlerThread");
    this.mHandlerThread.start();
    this.handler = new Handler(this.mHandlerThread.getLooper());

    nativeNew(oblafenClient, telephonyService);
  }

  /**
   * Runs when a consultant or recipient call ends. It clears both flags on every MMtelSessionImpl
   * the service knows, including the ending session and sessions with no link to the transfer. A
   * null session, or one with neither flag set, leaves every session unchanged. Sessions that are
   * not MMtelSessionImpl are skipped.
   */
  private void cleanSessionsFromConsultativeTransferInfo(MMtelSession session) {
    Log.add(TAG, ": cleanSessionsFromConsultativeTransferInfo: session=", session);
    if (session != null) {
      Log.add(TAG, ": cleanSessionsFromConsultativeTransferInfo: isConsultantCall=", session.isConsultantCall(), " isRecipientCall=", session.isRecipientCall());
      if (session.isConsultantCall() || session.isRecipientCall()) {
        // clean the consultant and recipient if the current session is in the CONSULTANT_CALL or RECIPIENT_CALL state
        String[] sessionIds = telephonyService.getAllIds();
        for (String sessionId : sessionIds) {
          MMtelSession otherSession = telephonyService.getSessionWithId(sessionId);
          if (otherSession instanceof MMtelSessionImpl) {
            MMtelSessionImpl otherSessionImp = ((MMtelSessionImpl) otherSession);
            otherSessionImp.setConsultantCall(false);
            otherSessionImp.setRecipientCall(false);
          }
        }
      }
    }
  }

  /**
   * Matches by equals, so a null id matches only a null entry in the list.
   */
  private boolean isCallInHandover(String callid) {
    Log.add(TAG, ": isCallInHandover: callId=", callid, " callIdsInHandover.size=", callIdsInHandover.size());
    boolean returnValue = callIdsInHandover.contains(callid);
    Log.add(TAG, ": isCallInHandover: returnValue=", returnValue);
    return returnValue;
  }

  /**
   * Order inside the posted runnable: drop the event if the call is in handover, then look up the
   * session, clear transfer flags, replace the status with the media timeout code, and finally end
   * the session and record history. An early return for a call in handover leaves
   * mediaTimeoutCallId set.
   */
  @Override
  public void onCallEnded(String uri, String call_id, int error_code, boolean hist_missed, int endReason, String reason) {
    Log.addLog(TAG + ": onCallEnded: callId=", call_id);

    handler.post(() -> {
      Log.addLog(TAG + ": onCallEnded: callId=", call_id, " isCallInHandover=", isCallInHandover(call_id));

      // If the session is in handover then IGNORE this event
      // We have a handover event which will update the client about the call in handover
      if (isCallInHandover(call_id))
        return;

      // Copied because the lambda can only capture error_code unchanged, while the status may be
      // replaced below.
      int statusCode = error_code;
      try {
        MMtelSession session = telephonyService.getSessionWithId(call_id);
        // EndReason.valueOf runs here, before the cleanup. If it throws, the catch below logs the
        // error and nothing after this point runs.
        Log.addLog(TAG + ": onCallEnded: uri=", uri, ", statusCode=", statusCode, ", missedCall=", hist_missed, " session is null ? ", session == null,
            ", endReason=", EndReason.valueOf(endReason), ", reasonPhrase=", reason);

        // analyze the consultative transfer state to determine if we should reset consultant / recipient info
        cleanSessionsFromConsultativeTransferInfo(session);

        // Example: onMediaTimeout(from, "c1", ev) and then onCallEnded(..., "c1", 487, ...) ends
        // the session with REASON_ENDED_MEDIA_TIMEOUT instead of 487. The field is then cleared,
        // so a later end for "c1" keeps its own code.
        if (mediaTimeoutCallId != null && mediaTimeoutCallId.equals(call_id)) {
          statusCode = MMtelSession.REASON_ENDED_MEDIA_TIMEOUT;
          mediaTimeoutCallId = null;
        }
        // With no session for the id, neither the session end nor the call history entry is
        // recorded.
        if (session != null) {
          session.onSessionEnded(oblafenClient.getContext(), statusCode, EndReason.valueOf(endReason), reason);

          oblafenClient.getEnhancedCallLogManager().handleLocalCallEndedHistory(session, hist_missed);
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * Turns both integer media types into CallMediaType before passing them to the session. An
   * unknown id is dropped.
   */
  @Override
  public void onCallEstablished(String uri, String call_id, int local_media_type, int remote_media_typ) {
    Log.addLog(TAG + ": onCallEstablished: uri=", uri, ", callId=", call_id);

    handler.post(() -> {
      try {
        MMtelSession session = telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onSessionEstablished(oblafenClient.getContext(), CallMediaType.valueOf(local_media_type), CallMediaType.valueOf(remote_media_typ));
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * Forwards only the numeric reason. An unknown call id is ignored.
   */
  @Override
  public void onCallFailed(String uri, String call_id, int reason_code) {
    Log.addLog(TAG + ": onCallFailed: uri=", uri, ", statusCode=", reason_code);

    handler.post(() -> {
      try {
        MMtelSession session = telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onSessionFailed(reason_code);
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  @Override
  public void onCallFailedWithReason(String uri, String call_id, int reason_code, String reason) {
    Log.addLog(TAG + ": onCallFailedWithReason: uri=", uri, ", statusCode=", reason_code, ", reason=", reason);

    handler.post(() -> {
      try {
        MMtelSession session = telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onSessionFailedWithReason(reason_code, reason);
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * Logging only; nothing is posted and no session is changed.
   */
  @Override
  public void onCallIncoming(String uri, String call_id) {
    Log.addLog(TAG + ": onCallIncoming: uri=", uri, ", callId=", call_id);
  }

  /**
   * onCallHold takes (hold, remote). The four hold handlers differ only in these flags: local off
   * (false,false), local on (true,false), remote off (false,true), remote on (true,true).
   */
  @Override
  public void onCallLocallyOffHold(String uri, String call_id) {
    Log.add(TAG, ": onCallLocallyOffHold: uri=" + uri + ", callId=" + call_id);
    handler.post(() -> {
      try {
        MMtelSession session = telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onCallHold(false, false);
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });

  }

  @Override
  public void onCallLocallyOnHold(String uri, String call_id) {
    Log.add(TAG, ": onCallLocallyOnHold: uri=" + uri + ", callId=" + call_id);
    handler.post(() -> {
      try {
        MMtelSession session = telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onCallHold(true, false);
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * Logging only; nothing is posted and no session is changed.
   */
  @Override
  public void onCallMissed(String uri, String call_id) {
    Log.addLog(TAG + ": onCallMissed: uri=", uri, " callId=", call_id);
  }

  @Override
  public void onCallRemoteOffHold(String uri, String call_id) {
    Log.add(TAG, ": onCallRemoteOffHold: uri=" + uri + ", callId=" + call_id);
    handler.post(() -> {
      try {
        MMtelSession session = telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onCallHold(false, true);
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  @Override
  public void onCallRemoteOnHold(String uri, String call_id) {
    Log.add(TAG, ": onCallRemoteOnHold: uri=" + uri + ", callId=" + call_id);
    handler.post(() -> {
      try {
        MMtelSession session = telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onCallHold(true, true);
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * While a CS call is active, the offer is rejected through the service and the session is never
   * told about it. With no session for the id, nothing is rejected or forwarded.
   */
  @Override
  public void onCallVideoOffered(String uri, String call_id, int videoStatus) {
    Log.addLog(TAG + ": onCallVideoOffered: videoDirection=", videoStatus, " sessionId=", call_id);

    handler.post(() -> {
      try {
        MMtelSession session = telephonyService.getSessionWithId(call_id);
        if (session != null) {
          if (telephonyService.isCSCallActive()) {
            Log.addLog(TAG + ": onCallVideoOffered: a CS call is ongoing, auto-reject offer");
            telephonyService.rejectVideoOffer(call_id);
          }
          else
            session.onVideoOffered(videoStatus);
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  @Override
  public void onCallVideoRemoved(String uri, String call_id, int videoCallStatus) {
    Log.addLog(TAG, ": onCallVideoRemoved: videoDirection=", videoCallStatus, " sessionId=", call_id);
    handler.post(() -> {
      try {
        // The cast happens before the null check. A session of another MMtelSession type throws
        // ClassCastException, which the catch logs, and the event is dropped.
        MMtelSessionImpl session = (MMtelSessionImpl) telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onVideoRemoved(videoCallStatus);
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * Not posted. It only records the id so onCallEnded can change the end code; the event string is
   * only logged.
   */
  @Override
  public void onMediaTimeout(String from, String callId, String event) {
    try {
      Log.addLog(TAG + ": onMediaTimeout: mediaType=", event, ", callId=", callId);
      mediaTimeoutCallId = callId;
    } catch (Throwable th) {
      Log.printStackTrace(th);
    }
  }

  // conference call path
  private void onConfCallEvent(String confCallId, int event, String from, String reason)
  {
    Log.addLog(TAG, ": onConfCallEvent: conferenceCallId=", confCallId, ", conferenceEvent=", event, ", remoteCallUri=", from, ", userState=", reason);
    ConferenceStatus status = ConferenceStatus.valueOf(event);

    if (status == ConferenceStatus.JOIN_SUCCESS) {
      telephonyService.getConferenceTransitionTracker().decrementNumberOfParticipantLeftToJoin();
    }

    handler.post(() -> {
      // ENDED and NOT_FOUND produce no participant update. Each listener has its own try, so one
      // listener failing does not stop the rest. The outer try covers fetching the listener list.
      if (status != ConferenceStatus.ENDED && status != ConferenceStatus.NOT_FOUND) {
        ConferenceParticipant confParticipant = new ConferenceParticipant(from, status);
        try {
            for (TelephonyServiceListener listener : telephonyService.getTelephonyServiceListeners()) {
              try {
                listener.onConferenceParticipantListUpdated(confCallId, confParticipant);
              } catch (Exception e) {
                Log.printStackTrace(e);
              }
            }
        } catch (Exception e) {
          Log.printStackTrace(e);
        }
      }
    });
  }

  // Only logs the event
  private void onConfCallEvent(String baseCallId, int errorCode, String from, int sipCode)
  {
    Log.add(TAG, ": onConfCallEvent: conferenceCallId=" + baseCallId + ", conferenceEvent=" + errorCode + ", origCallId=" + from + ", sipStatusCode=" + sipCode);
  }

  private void onCallReplaced(String from, String keepCallId, String dropCallId)
  {
    Log.add(TAG, ": onCallReplaced: from=" + from + ", newCallId=" + keepCallId + ", oldCallId=" + dropCallId);

    try {
      // run in a new thread, after waiting ~500ms
      new Thread(() -> {
        try {
          // If the sleep is interrupted, the exception is logged and the thread goes on at once.
          Thread.sleep(500);
        } catch(Exception e) {
          Log.printStackTrace(e);
        }

        Log.addLog(TAG, ": onCallReplaced: from=", from, ", newCallId=", keepCallId, ", oldCallId=", dropCallId);

        MMtelSession session = telephonyService.getSessionWithId(keepCallId);
        Log.addLog(TAG, ": onCallReplaced: newSession=", session);
        if (session != null) {

            // Errors thrown inside the thread, such as a failed cast to MMtelSessionAbstract, are
            // not caught by the outer try. That try only covers creating and starting the thread.
            MDNEntry mdnEntry = multiMdnDBFacade.getMdnEntryBySession(session);
            ((MMtelSessionAbstract) session).initSession(mdnEntry != null ? mdnEntry.getOblafenClientUUID() : null, telephonyService);
        }

      }).start();

    } catch (Throwable e) {
      Log.printStackTrace(e);
    }
  }

  private void onCallAltService(String uri, String callId, String altServiceName)
  {
    Log.add(TAG, ": onCallAltService: uri=" + uri + ", callId=" + callId + ", altType=" + altServiceName);

    handler.post(() -> {
      try {
        if ("emergency".equals(altServiceName)) {
          MMtelSessionImpl session = (MMtelSessionImpl) telephonyService.getSessionWithId(callId);
          if (session != null) {
            session.onMarkCallAlt(MMtelSessionImpl.ALT_EMERGENCY);
          }
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  private void onTelephonyStateChanged(int newState)
  {
    Log.add(TAG, ": onTelephonyStateChanged: newState=" + newState);

    // The integer is turned into TelephonyState on the handler thread. The service must be a
    // TelephonyServiceImpl, or the cast throws inside the runnable.
    handler.post(() -> ((TelephonyServiceImpl) telephonyService).onTelephonyStateChanged(oblafenClient, TelephonyState.valueOf(newState)));
  }

  private void onTelephonyCallStateChanged(String from, String callId, int callState)
  {
    Log.add(TAG, ": onTelephonyCallStateChanged: uri=" + from + ", callId=" + callId + ", newState=" + callState);

    // The service is updated first. The hold handler called next posts its own runnable, which
    // therefore runs after this one.
    handler.post(() -> {
      ((TelephonyServiceImpl) telephonyService).onCallStateChanged(oblafenClient, from, callId, callState);

      // Forward the hold state of the call to the session
      if (callState == IndividualCallState.ON_HOLD.code)
        onCallLocallyOnHold(from, callId);
      else
        onCallLocallyOffHold(from, callId);
    });
  }

  // --- Dialog Subscribe
  private void onDialogSubscribeEvent(int success, String subscribeId) {
    try {
      if (telephonyService instanceof TelephonyServiceImpl) {

        TelephonyServiceImpl telephonyServiceImpl = (TelephonyServiceImpl) telephonyService;

        Object[] events;

        Log.addLog(TAG, ": onDialogSubscribeEvent: event=", success);
        // The native dialog list is copied into the service synchronously on the calling thread.
        // Only listener notification is posted.
        events = telephonyServiceImpl.getNativeDialogInfos();
        Log.addLog(TAG, ": onDialogSubscribeEvent: events=", events);
        Log.addLog(TAG, ": onDialogSubscribeEvent: events.length=", (events == null)? "0":events.length);

        // Example: three events call resetDialogInfo(3) and then fill indexes 0, 1 and 2. A null
        // array skips the reset, and listeners get whatever dialog infos the service already
        // holds.
        if(events != null) {
          telephonyServiceImpl.resetDialogInfo(events.length);

          for (int i = 0; i < events.length; i++) {
            // If an element is not a DialogInfo, the cast throws. The outer catch then stops the
            // filling, and the notification below is never posted.
            DialogInfo dialogInfo = (DialogInfo)events[i];
            telephonyServiceImpl.setDialogInfo(i, dialogInfo);
            Log.addLog(TAG, ": onDialogSubscribeEvent: dlg call-id ", dialogInfo.callId);
          }
        }

        handler.post(() -> {
          for (DialogInfoListener listener : telephonyServiceImpl.getDialogInfoListeners()) {
            try {
              listener.onDialogSubscribeEvent(telephonyServiceImpl.getDialogInfos());
            } catch (Throwable th) {
              Log.printStackTrace(th);
            }
          }
        });
      }
    } catch (Throwable th) {
      Log.printStackTrace(th);
    }
  }

  /**
   * Reports SUCCESS with status -1 to every listener. sessionId is only logged.
   */
  private void onCallDivertAccepted(String fromUri, String sessionId, String targetUri) {
    Log.add(TAG, ": onCallDivertAccepted: originUri=" + fromUri + ", sessionId=" + sessionId + ", targetUri=" + targetUri);

    handler.post(() -> {
      try {
        for (TelephonyServiceListener listener : telephonyService.getTelephonyServiceListeners()) {
          try {
            listener.onCallTransferResult(CallTransferResult.SUCCESS, -1 , fromUri, targetUri);
          } catch (Exception e) {
            Log.printStackTrace(e);
          }
        }
      } catch (Exception e) {
        Log.printStackTrace(e);
      }
    });
  }

  /**
   * Reports FAILED together with the SIP status code. sessionId is only logged.
   */
  private void onCallDivertFailed(String fromUri, String sessionId, String targetUri, int statusCode) {
    Log.add(TAG, ": onCallDivertFailed: originUri=" + fromUri + ", sessionId=" + sessionId + ", targetUri=" + targetUri + ", statusCode=" + statusCode);

    handler.post(() -> {
      try {
        for (TelephonyServiceListener listener : telephonyService.getTelephonyServiceListeners()) {
          try {
            listener.onCallTransferResult(CallTransferResult.FAILED, statusCode , fromUri, targetUri);
          } catch (Exception e) {
            Log.printStackTrace(e);
          }
        }
      } catch (Exception e) {
        Log.printStackTrace(e);
      }
    });
  }

  /**
   * Logging only; no listener is told about the remote diversion.
   */
  private void onCallDivertedByRemote(String fromUri, String sessionId, String targetUri) {
    Log.addLog("TelephonyServiceCallbacks: onCallDivertedByRemote: uri=",fromUri + ",  targetUri=" + targetUri, ", sessionId=", sessionId);
  }

  /**
   * Applies the local flag and then the remote flag. Both calls always run because they are not
   * joined with a short-circuit. The session is refreshed once if either call returns true. For
   * example, local returning false and remote returning true gives one refresh.
   */
  private void onVideoCallOnHold(String uri, String callId, boolean isHoldLocal, boolean isHoldRemote) {
    Log.add(TAG, ": onVideoCallOnHold: uri=" + uri + ", callId=" + callId + ", isLocalVideoOnHold=" + isHoldLocal + ", isRemoteVideoOnHold=" + isHoldRemote);
    handler.post(() -> {
      try {
        MMtelSessionAbstract session = (MMtelSessionImpl) telephonyService.getSessionWithId(callId);
        if (session != null) {
          boolean updateHandled = false;

          if (session.onVideoCallHold(isHoldLocal, false)) {
            updateHandled = true;
          }

          if (session.onVideoCallHold(isHoldRemote, true)) {
            updateHandled = true;
          }

          Log.addLog(TAG + ": onVideoCallOnHold: fireEvent=", updateHandled);
          if (updateHandled)
            session.refreshSessionAndNotify();
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * @param callId: id of the call in handover
   * @param handoverState: code of the new handover state
   */
  private void onCallHandover(String callId, int handoverState) {
    Log.addLog(TAG, ": onCallHandover: callid = ", callId, " status = ", handoverState);

    // STARTED records the id, marks the service as in handover, and, when the session and its
    // remote URI exist, stores that URI and the video state. Listeners are told next.
    handler.post(() -> {
      //update handover state
      HandoverState state = HandoverState.valueOf(handoverState);
      Log.addLog(TAG, ": onCallHandover: callid = ", callId, " handoverState = ", state);

      if(state == HandoverState.STATE_STARTED) {
        callIdsInHandover.add(callId);
        telephonyService.setInCallHandover(true);

        MMtelSession session = telephonyService.getSessionWithId(callId);
        if (session != null && session.getRemoteURI() != null) {
            telephonyService.setUriInHandover(session.getRemoteURI());
            telephonyService.setVideoHandover(session.isVideoActive());
        }
      }

      try {
        for (CallHandoverListener listener : telephonyService.getCallHandoverListeners()) {
          try {
            listener.onCallHandover(callId, state);
          } catch (Exception e) {
            Log.printStackTrace(e);
          }
        }
      } catch (Exception e) {
        Log.printStackTrace(e);
      }

      // Any state other than STARTED clears the id and every handover field on the service. This
      // happens after the listeners run, so they still see the handover data for that final state.
      if(state != HandoverState.STATE_STARTED) {
        Log.addLog(TAG,  ": onCallHandover: DONE, clearing the handover state");
        callIdsInHandover.remove(callId);
        telephonyService.setUriInHandover(null);
        telephonyService.setVideoHandover(false);
        telephonyService.setInCallHandover(false);
      }

      // After a successful handover, the audio route used by the last call is requested again.
      if (state == HandoverState.STATE_SUCCESS) {
        AudioRoute route = SummitAudioManager.getInstance().getLastCallAudioRoute();
        Log.addLog(TAG, ": onCallHandover: STATE_SUCCESS, lastCallAudioRoute=", route);

        // Request the last call audio route again after a successful handover
        SummitAudioManager.getInstance().requestAudioRoute(route);
      }
    });
  }

  /**
   * The session is told the video was accepted. A session that is not MMtelSessionImpl fails the
   * cast, and the event is dropped.
   */
  private void onCallVideoAdded(String uri, String call_id) {
    Log.add(TAG, ": onCallVideoAdded: uri=" + uri + ", callId=" + call_id);

    handler.post(() -> {
      try {
        MMtelSessionImpl session = (MMtelSessionImpl) telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onVideoAccepted();
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * videoDirection is only logged; the session refreshes its own video state.
   */
  private void onCallVideoDirectionUpdated(String uri, String call_id, int videoDirection) {
    Log.add(TAG, ": onCallVideoDirectionUpdated: uri=" + uri + ", callId=" + call_id + ", videoDirection=" + videoDirection);

    handler.post(() -> {
      try {
        MMtelSessionImpl session = (MMtelSessionImpl) telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onVideoStateUpdated();
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * The session is told the video was rejected. Unknown ids are ignored.
   */
  private void onCallVideoRejected(String originator, String call_id) {
    Log.add(TAG, ": onCallVideoRejected: uri=" + originator + ", callId=" + call_id);

    handler.post(() -> {
      try {
        MMtelSessionImpl session = (MMtelSessionImpl) telephonyService.getSessionWithId(call_id);
        if (session != null) {
          session.onVideoRejected();
        }
      } catch (Throwable th) {
        Log.printStackTrace(th);
      }
    });
  }

  /**
   * Frees only the native counterpart. nativeDelete is synchronized on this instance, so
   * concurrent calls to release run one after the other.
   */
  public void release() {
    Log.addLog(TAG, ": release");
    nativeDelete();
  }
}
