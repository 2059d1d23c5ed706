/*
 * Presents an IMMTelSession binder interface as a local MMtelSession, so code written against
 * MMtelSession can use a session served elsewhere, for example one exposed through
 * IMMTelSessionBinder. Query and command methods forward to the interface, and the ints for media
 * type, end reason and state are turned back into enums with each enum's valueOf. These methods
 * declare no checked exceptions, so each RemoteException is logged with Log.printStackTrace and
 * rethrown as a RuntimeException, and a broken connection reaches the caller as an unchecked
 * failure. Members with no counterpart in the forwarding set return fixed values or do nothing,
 * and make no remote call.
 */
package android.aidl.oblafen.mmtel;

import android.content.Context;
import android.os.RemoteException;

import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.EndReason;

public class IMMTelSessionImpl implements MMtelSession {
    /**
     * Every forwarding method calls through this reference, so it must be non-null. If the remote
     * process has died, binder calls throw DeadObjectException, a RemoteException, which each
     * method turns into a RuntimeException.
     */
    private final IMMTelSession iSession;

    public IMMTelSessionImpl(IMMTelSession iMMTelSession) {
        this.iSession = iMMTelSession;
    }

    /**
     * The catch is needed because this method declares no checked exception while the binder call
     * throws RemoteException. This RuntimeException carries only a message, so the original cause
     * survives only in the log.
     */
    public long getActiveTimestamp() {
        try {
            return this.iSession.getActiveTimestamp();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    /**
     * Answered locally with 0; nothing is asked of the remote session.
     */
    public long getStartCallTimestamp() {
        return 0L;
    }

    /**
     * Here the RemoteException is wrapped as the cause, so getCause on the thrown exception
     * returns it. Some methods below throw with a plain message instead.
     */
    public boolean hasBeenActive() {
        try {
            return this.iSession.hasBeenActive();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Both call-type checks answer false locally and make no remote call.
     */
    public boolean is1XCall() {
        return false;
    }

    public boolean isAcceptedAsCsCall() {
        return false;
    }

    public String getAudioCodec(boolean isLocal) {
        try {
            return this.iSession.getAudioCodec(isLocal);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The binder side sends an int, and CallMediaType.valueOf turns it back into the enum. When
     * the far end is IMMTelSessionBinder, a null media type arrives as MEDIA_NONE's code, not as
     * null.
     */
    public CallMediaType getAudioMediaType() {
        try {
            return CallMediaType.valueOf(this.iSession.getAudioMediaType());
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public int getCallConnectionType() {
        return 0;
    }

    public int getCallHealth() {
        try {
            return this.iSession.getCallHealth();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    public int getCallPrivacy() {
        try {
            return this.iSession.getCallPrivacy();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public CallProperties getCallProperties() {
        try {
            return this.iSession.getCallProperties();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Orientation is not fetched remotely: -1 is returned here and by getRemoteVideoOrientation.
     */
    public int getLocalVideoOrientation() {
        return -1;
    }

    public String getOblafenClientId() {
        try {
            return this.iSession.getOblafenClientId();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public String getRemoteUriHistoryInfo() {
        try {
            return this.iSession.getRemoteUriHistoryInfo();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public int getRemoteVideoOrientation() {
        return -1;
    }

    public String getSubject() {
        try {
            return this.iSession.getSubject();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public String getVideoCodec(boolean isLocal) {
        try {
            return this.iSession.getVideoCodec(isLocal);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public boolean isConsultantCall() {
        try {
            return this.iSession.isConsultantCall();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public boolean isDialingCommandWaiting() {
        try {
            return this.iSession.isDialingCommandWaiting();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public boolean isEmergencyCall() {
        try {
            return this.iSession.isEmergencyCall();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public boolean isInitiatedAsVideoCall() {
        try {
            return this.iSession.isInitiatedAsVideoCall();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public boolean isMergeableCall() {
        try {
            return this.iSession.isMergeableCall();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public boolean isMuteEnabled() {
        try {
            return this.iSession.isMuteEnabled();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public boolean isPotentialSpam() {
        try {
            return this.iSession.isPotentialSpam();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public boolean isRecipientCall() {
        try {
            return this.iSession.isRecipientCall();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Session event callbacks are empty in this adapter. None of them is forwarded over binder,
     * and onVideoCallHold always reports false.
     */
    public void onCallHold(boolean isOnHold, boolean isRemote) {
    }

    public void onSessionEnded(Context context, int statusCode, EndReason endReason, String responseReason) {
    }

    public void onSessionEstablished(Context context, CallMediaType audioMediaType, CallMediaType videoMediaType) {
    }

    public void onSessionFailed(int statusCode) {
    }

    public void onSessionFailedWithReason(int statusCode, String statusReason) {
    }

    public boolean onVideoCallHold(boolean isOnHold, boolean isRemote) {
        return false;
    }

    public void onVideoOffered(int videoDirection) {
    }

    /**
     * The given URI is ignored. getRemoteURI keeps reading the value from the remote session.
     */
    public void setForcedRemoteUri(Uri uri) {
    }

    public String getDebugStats() {
        try {
            return this.iSession.getDebugStats();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public String getDialingCommand() {
        try {
            return this.iSession.getDialingCommand();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public String getDtmfString() {
        try {
            return this.iSession.getDtmfString();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public long getDuration() {
        try {
            return this.iSession.getDuration();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * EndReason.valueOf turns the received code back into the enum; IMMTelSessionBinder sends
     * Unknown's code where its session had no end reason. The cause is dropped from the
     * RuntimeException, as in getActiveTimestamp.
     */
    public EndReason getEndReason() {
        try {
            return EndReason.valueOf(this.iSession.getEndReason());
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    public String getLocalURI() {
        try {
            return this.iSession.getLocalURI();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    /**
     * Both arguments go to the remote session as given, and the array it returns is passed back
     * unchanged.
     */
    public String[] getOfferedCodecs(boolean isLocal, String mediaType) {
        try {
            return this.iSession.getOfferedCodecs(isLocal, mediaType);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public ConferenceParticipant[] getParticipants() {
        try {
            return this.iSession.getParticipants();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public String getRemoteDisplayName() {
        try {
            return this.iSession.getRemoteDisplayName();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public String getRemoteDisplayNameHistoryInfo() {
        try {
            return this.iSession.getRemoteDisplayNameHistoryInfo();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public String getRemoteURI() {
        try {
            return this.iSession.getRemoteURI();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    public String getResponseReason() {
        try {
            return this.iSession.getResponseReason();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    public int getResponseStatusCode() {
        try {
            return this.iSession.getResponseStatusCode();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    public String getSessionId() {
        try {
            return this.iSession.getSessionId();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Same round trip for CallState: a null state on the serving side arrives as STATE_NONE's code
     * and is turned back into STATE_NONE here.
     */
    public CallState getState() {
        try {
            return CallState.valueOf(this.iSession.getState());
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    /**
     * Video counterpart of getAudioMediaType, but its RuntimeException carries only a message, not
     * the cause.
     */
    public CallMediaType getVideoMediaType() {
        try {
            return CallMediaType.valueOf(this.iSession.getVideoMediaType());
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    public boolean isIncoming() {
        try {
            return this.iSession.isIncoming();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    public boolean isVideoActive() {
        try {
            return this.iSession.isVideoActive();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException("remote exception");
        }
    }

    /**
     * Commands are forwarded one to one. A failed binder call is rethrown rather than swallowed,
     * so the caller cannot mistake it for a completed command.
     */
    public void resumeDialingCommand() {
        try {
            this.iSession.resumeDialingCommand();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The mute flag goes to the remote session. isMuteEnabled reads it back from there; no copy is
     * kept in this object.
     */
    public void setMuteEnabled(boolean isEnabled) {
        try {
            this.iSession.setMuteEnabled(isEnabled);
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }

    public void stopDialingCommand() {
        try {
            this.iSession.stopDialingCommand();
        } catch (RemoteException e) {
            Log.printStackTrace(e);
            throw new RuntimeException(e);
        }
    }
}
