/*
 * Holds the state of one call line and fills it from one of three sources. updateBroadworksModel
 * takes network line data with an integer state, updateMMtelSessionModel copies from a session
 * object, and updatePullableModel describes a remote line that can be pulled. Each update
 * overwrites only the fields it names, so flags it leaves alone keep their last values.
 * canBargeLine, canRetrieveLine and canTransferLine combine these flags and states to decide which
 * actions are offered. isSameLine matches two lines by call id, or by caller number when an id is
 * missing or starts with "temp_". clone gives the copy its own caller entry.
 */
package com.meldevo.beam.models;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meldevo.nexosmodel.R;
import com.meldevo.utils.Log;
import com.meldevo.utils.VerizonFACHelper;

import java.util.Observable;

import oblafen.Uri;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;

/**
 * Each instance is bound to one verizonLineIndex, fixed at construction, while every other field
 * is rewritten by the update methods and setters.
 */
public class VerizonLine extends Observable implements Cloneable {
    private static final String TAG = "VerizonLine";
    /**
     * Uri from the network or pullable line
     */
    protected String uri;
    /**
     * Ids starting with "temp_" are not used for call-id matching in isSameLine, which then falls
     * back to comparing caller numbers.
     */
    protected String callId;
    /**
     * MMtel state from Oblafen API
     */
    protected CallState mmtelState = CallState.STATE_NONE;
    /**
     * Broadworks call state
     */
    protected int broadworksState = 0;
    /**
     * oblafenClientId from the network or MMtel session
     */
    protected String oblafenClientId;

    /**
     * Stays null until setVerizonLineCallerEntry is called; isSameLine reads its normalizedNumber
     * and clone copies it.
     */
    private VerizonLineCallerEntry verizonLineCallerEntry = null;
    protected String networkDisplayName;
    private int verizonLineIndex;
    /**
     * Set to -1 by updateMMtelSessionModel and updatePullableModel; only updateBroadworksModel
     * stores a caller-supplied value.
     */
    private int networkLineIndex;
    private int displayLineIndex;
    protected boolean isPullableLine = false;
    /**
     * canBargeLine and canRetrieveLine require this to be true, while canTransferLine requires it
     * to be false; updatePullableModel sets it to true.
     */
    protected boolean isRemoteLine;
    protected boolean isConferenceCall = false;
    private boolean isVoicemailCall = false;
    private boolean isEmergencyCall = false;
    private boolean isCallParkCall = false;
    private boolean isGroupCallParkCall = false;
    private boolean isCallParkRetrieveCall = false;
    protected boolean isVideoCall = false;
    protected boolean is1xCall = false;
    /**
     * Part of the number-based match in isSameLine: two lines with the same number but different
     * barged flags are not the same line.
     */
    protected boolean isBargedCall;
    /**
     * whether the call can be merged
     */
    protected boolean isMergeable = false;
    /**
     * incoming call (true) vs outgoing call (false)
     */
    protected boolean isInitiatedRemotely = false;
    /**
     * the call can be resumed (from a 'hold') call
     */
    protected boolean isResumable = false;
    protected boolean isUnknownCaller = false;
    protected CallMediaType videoCallMediaType = CallMediaType.MEDIA_NONE;
    /**
     * canTransferLine needs this to be true; updatePullableModel clears it.
     */
    protected boolean isCurrentLocalLine;
    protected boolean isConsultantCall = false;
    protected boolean isRecipientCall = false;
    /**
     * isRinging and isDialing are derived in each update method: from state 3 and 4 in the network
     * update, from the ringing and dialing call states in the session update, and set to false for
     * pullable lines.
     */
    protected boolean isRinging;
    protected boolean isDialing;

    public VerizonLine(int verizonLineIndex) {
        this.verizonLineIndex = verizonLineIndex;
    }

    public boolean canBargeLine() {
        boolean returnCallValue;
        // && binds tighter than ||, so the state clause is true when the state is neither 5 nor 8.
        // Example: a remote, non-pullable line in state 5 with no special-call flag returns true,
        // while the same line in state 6 returns false. Conference calls are excluded here but not
        // in canRetrieveLine.
        if (isPullableLine || !isRemoteLine || broadworksState != 5 && broadworksState != 8 || isCallParkCall || isGroupCallParkCall || isVoicemailCall || isConferenceCall || is1xCall || isRecipientCall || isConsultantCall || isEmergencyCall) {
            returnCallValue = false;
        } else {
            returnCallValue = true;
        }
        Log.add("VerizonLine", ": canBargeLine=", Boolean.valueOf(returnCallValue));
        return returnCallValue;
    }

    public boolean canRetrieveLine() {
        boolean canRetrieveLine;
        // Mirrors canBargeLine but accepts states 6 and 9 instead of 5 and 8, and does not check
        // isConferenceCall.
        if (isPullableLine || !isRemoteLine || (broadworksState != 6 && broadworksState != 9) || isCallParkCall || isGroupCallParkCall || isVoicemailCall || is1xCall || isRecipientCall || isConsultantCall || isEmergencyCall) {
            canRetrieveLine = false;
        } else {
            canRetrieveLine = true;
        }
        Log.add("VerizonLine", ": canRetrieveLine=", Boolean.valueOf(canRetrieveLine));
        return canRetrieveLine;
    }

    public boolean canTransferLine() {
        // Only a current local, non-remote line with a non-empty uri passes, and only if none of
        // the special-call, video, barged, pullable or unknown-caller flags is set.
        if (isCurrentLocalLine() && !isConferenceCall() && !isVoicemailCall() && !isCallParkCall() && !isGroupCallParkCall() && !isRemoteLine() && !is1xCall() && !android.text.TextUtils.isEmpty(getUri()) && !isVideoCall() && !isBargedCall() && !isEmergencyCall() && !isPullableLine() && !isUnknownCaller()) {
            // Either source can qualify the line: network state 5 or 6, or an active session
            // state. A session-fed line with network state 0 therefore passes on the active state
            // alone.
            if (getBroadworksState() == 5 || getBroadworksState() == 6 || getMMTelState() == CallState.STATE_ACTIVE) {
                Log.addLog("VerizonLine", ": canTransferLine: return true");
                return true;
            }
        }
        Log.addLog("VerizonLine", ": canTransferLine: return false");
        return false;
    }

    @Override
    public VerizonLine clone() {
        try {
            // super.clone copies every field value as is; the caller entry is then replaced by its
            // own clone, so edits to the copy's entry leave this line's entry unchanged.
            VerizonLine clone = (VerizonLine) super.clone();
            // When no caller entry has been set, the copy keeps a null entry as well.
            if (clone.getVerizonLineCallerEntry() != null) {
                clone.setVerizonLineCallerEntry(clone.getVerizonLineCallerEntry().clone());
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            Log.add("VerizonLine", ": clone: cloning not supported");
            // Callers get null in this case and must handle it.
            return null;
        }
    }

    public int getBroadworksState() {
        return this.broadworksState;
    }

    public String getCallId() {
        return this.callId;
    }

    public int getDisplayLineIndex() {
        return this.displayLineIndex;
    }

    public CallState getMMTelState() {
        return this.mmtelState;
    }

    public String getNetworkDisplayName() {
        return this.networkDisplayName;
    }

    public int getNetworkLineIndex() {
        return this.networkLineIndex;
    }

    public String getOblafenClientId() {
        return this.oblafenClientId;
    }

    public String getUri() {
        return this.uri;
    }

    public VerizonLineCallerEntry getVerizonLineCallerEntry() {
        return this.verizonLineCallerEntry;
    }

    public int getVerizonLineIndex() {
        return this.verizonLineIndex;
    }

    public CallMediaType getVideoCallMediaType() {
        return this.videoCallMediaType;
    }

    /**
     * True for any non-empty id, including "temp_" ids that isSameLine will not match on.
     */
    public boolean hasCallId() {
        return !android.text.TextUtils.isEmpty(this.callId);
    }

    public boolean is1xCall() {
        return this.is1xCall;
    }

    public boolean isBargedCall() {
        return this.isBargedCall;
    }

    public boolean isCallParkCall() {
        return this.isCallParkCall;
    }

    public boolean isCallParkRetrieveCall() {
        return this.isCallParkRetrieveCall;
    }

    public boolean isConferenceCall() {
        return this.isConferenceCall;
    }

    public boolean isConsultantCall() {
        return this.isConsultantCall;
    }

    public boolean isCurrentLocalLine() {
        return this.isCurrentLocalLine;
    }

    public boolean isDialing() {
        return this.isDialing;
    }

    public boolean isEmergencyCall() {
        return this.isEmergencyCall;
    }

    public boolean isGroupCallParkCall() {
        return this.isGroupCallParkCall;
    }

    public boolean isInitiatedRemotely() {
        return this.isInitiatedRemotely;
    }

    public boolean isMergeable() {
        return this.isMergeable;
    }

    public boolean isPullableLine() {
        return this.isPullableLine;
    }

    public boolean isRecipientCall() {
        return this.isRecipientCall;
    }

    public boolean isRemoteLine() {
        return this.isRemoteLine;
    }

    public boolean isResumable() {
        return this.isResumable;
    }

    public boolean isRinging() {
        return this.isRinging;
    }

    /**
     * Returns false for a null argument. Otherwise it prefers call-id equality and only compares
     * caller numbers when an id is unusable.
     */
    public boolean isSameLine(VerizonLine otherLine) {
        if (otherLine == null) {
            return false;
        }
        Log.add("VerizonLine", ": isSameLine: callId1=", this.callId, " callId2=", otherLine.callId);
        Log.add("VerizonLine", ": isSameLine: normalizedNumber1=", this.verizonLineCallerEntry != null ? this.verizonLineCallerEntry.normalizedNumber : null, " normalizedNumber2=", otherLine.verizonLineCallerEntry != null ? otherLine.verizonLineCallerEntry.normalizedNumber : null);
        Log.add("VerizonLine", ": isSameLine: isBargedCall1=", Boolean.valueOf(this.isBargedCall), " isBargedCall2=", Boolean.valueOf(otherLine.isBargedCall));
        // Both ids must be non-empty and neither may start with "temp_". The comparison ignores
        // case, so "AB12" and "ab12" count as the same line. If either id fails these checks, the
        // number comparison below is used instead.
        if (!android.text.TextUtils.isEmpty(this.callId) && !android.text.TextUtils.isEmpty(otherLine.callId) && !this.callId.startsWith("temp_") && !otherLine.callId.startsWith("temp_")) {
            boolean returnValue = this.callId.equalsIgnoreCase(otherLine.callId);
            Log.add("VerizonLine", ": isSameLine: call id compare, returns=", Boolean.valueOf(returnValue));
            return returnValue;
        }
        ContactPhoneEntry contactPhoneEntry = this.verizonLineCallerEntry;
        // Without a normalized number of its own, this line cannot match by number, so the method
        // returns false even if the other line has one.
        if (contactPhoneEntry == null || contactPhoneEntry.normalizedNumber == null) {
            Log.add("VerizonLine", ": isSameLine: lines are not the same");
            return false;
        }
        // Needs a caller entry on the other line, equal normalized numbers (case-sensitive) and
        // equal barged flags. Example: same number with one barged and one not gives false.
        boolean returnValue = otherLine.verizonLineCallerEntry != null && this.verizonLineCallerEntry.normalizedNumber.equals(otherLine.verizonLineCallerEntry.normalizedNumber) && this.isBargedCall == otherLine.isBargedCall;
        Log.add("VerizonLine", ": isSameLine: number compare, returns=", Boolean.valueOf(returnValue));
        return returnValue;
    }

    public boolean isUnknownCaller() {
        return this.isUnknownCaller;
    }

    public boolean isVideoCall() {
        return this.isVideoCall;
    }

    /**
     * The network state decides first: any nonzero state other than 1 is visible, and state 1 is
     * hidden whatever the session state. Only when the network state is 0 does the session state
     * count, and then every state except NONE and TERMINATED is visible.
     */
    public boolean isVisibleLine() {
        int state = this.broadworksState;
        if (state != 0) {
            return state != 1;
        }
        CallState callState = this.mmtelState;
        return (callState == CallState.STATE_NONE || callState == CallState.STATE_TERMINATED) ? false : true;
    }

    public boolean isVoicemailCall() {
        return this.isVoicemailCall;
    }

    public void setBargedCall(boolean bargedCall) {
        this.isBargedCall = bargedCall;
    }

    public void setBroadworksState(int broadworksState) {
        this.broadworksState = broadworksState;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCurrentLocalLine(boolean currentLocalLine) {
        this.isCurrentLocalLine = currentLocalLine;
    }

    public void setMergeable(boolean mergeable) {
        Log.add("VerizonLine", ": setMergeable: mergeable=", Boolean.valueOf(mergeable));
        this.isMergeable = mergeable;
    }

    public void setMmtelState(CallState mmtelState) {
        this.mmtelState = mmtelState;
    }

    public void setOblafenClientId(String oblafenClientId) {
        this.oblafenClientId = oblafenClientId;
    }

    public void setRemoteLine(boolean remoteLine) {
        this.isRemoteLine = remoteLine;
    }

    public void setResumable(boolean resumable) {
        Log.add("VerizonLine", ": setResumable: isResumable=", Boolean.valueOf(resumable));
        this.isResumable = resumable;
    }

    public void setUnknownCaller(boolean unknownCaller) {
        this.isUnknownCaller = unknownCaller;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setVerizonLineCallerEntry(VerizonLineCallerEntry verizonLineCallerEntry) {
        this.verizonLineCallerEntry = verizonLineCallerEntry;
    }

    @Override
    @NonNull
    public String toString() {
        return "[uri=" + this.uri + ", " + "networkDisplayName=" + this.networkDisplayName + ", " + "verizonLineIndex=" + this.verizonLineIndex + ", " + "displayLineIndex=" + this.displayLineIndex + ", " + "networkLineIndex=" + this.networkLineIndex + ", " + "broadworksState=" + this.broadworksState + ", " + "mmtelState=" + this.mmtelState + ", " + "callId=" + this.callId + "]";
    }

    /**
     * Overwrites every field it takes but leaves mmtelState, isRemoteLine, isPullableLine,
     * isCurrentLocalLine, isBargedCall, isMergeable, isResumable, isUnknownCaller and the caller
     * entry as they were. isRinging and isDialing come from states 3 and 4.
     */
    public void updateBroadworksModel(int broadworksState, String uri, String callId, String oblafenClientId, String networkDisplayName, int networkLineIndex, int displayLineIndex, boolean isConferenceCall, boolean isVoicemailCall, boolean isEmergencyCall, boolean isCallParkCall, boolean isGroupCallParkCall, boolean isCallParkRetrieveCall, boolean isVideoCall, CallMediaType videoCallMediaType, boolean isConsultantCall, boolean isRecipientCall, boolean isInitiatedRemotely, boolean is1xCall) {
        this.uri = uri;
        this.broadworksState = broadworksState;
        this.callId = callId;
        this.oblafenClientId = oblafenClientId;
        this.networkDisplayName = networkDisplayName;
        this.networkLineIndex = networkLineIndex;
        this.displayLineIndex = displayLineIndex;
        this.isConferenceCall = isConferenceCall;
        this.isRinging = broadworksState == 3;
        this.isDialing = broadworksState == 4;
        this.isVoicemailCall = isVoicemailCall;
        this.isEmergencyCall = isEmergencyCall;
        this.isCallParkCall = isCallParkCall;
        this.isGroupCallParkCall = isGroupCallParkCall;
        this.isCallParkRetrieveCall = isCallParkRetrieveCall;
        this.isVideoCall = isVideoCall;
        this.is1xCall = is1xCall;
        this.isConsultantCall = isConsultantCall;
        this.isRecipientCall = isRecipientCall;
        this.videoCallMediaType = videoCallMediaType;
        this.isInitiatedRemotely = isInitiatedRemotely;
        Log.add("VerizonLine", ": updateBroadworksModel: broadworksState=", Integer.valueOf(broadworksState), ", uri=", uri, ", callId=", callId, ", oblafenClientId=", oblafenClientId, ", networkDisplayName=", networkDisplayName, ", networkLineIndex=", Integer.valueOf(networkLineIndex), ", displayLineIndex=", Integer.valueOf(displayLineIndex), ", verizonLineIndex=", Integer.valueOf(this.verizonLineIndex), ", isConferenceCall=", Boolean.valueOf(isConferenceCall), ", isVoicemailCall=", Boolean.valueOf(isVoicemailCall), ", isCallParkCall=", Boolean.valueOf(isCallParkCall), ", isGroupCallParkCall=", Boolean.valueOf(isGroupCallParkCall), ", isEmergencyCall=", Boolean.valueOf(isEmergencyCall), ", isCallParkRetrieveCall=", Boolean.valueOf(isCallParkRetrieveCall), ", isVideoCall=", Boolean.valueOf(isVideoCall), ", videoCallMediaType=", videoCallMediaType, ", isConsultantCall=", Boolean.valueOf(isConsultantCall), ", isRecipientCall=", Boolean.valueOf(isRecipientCall), ", isInitiatedRemotely=", Boolean.valueOf(isInitiatedRemotely));
    }

    /**
     * A non-null session overwrites the session-related fields but leaves broadworksState as it
     * was. Because isVisibleLine checks that value first, a nonzero value left from an earlier
     * network update still decides visibility.
     */
    public void updateMMtelSessionModel(MMtelSession session, int displayLineIndex, boolean isConferenceCall, boolean isVoicemailCall) {
        if (session != null) {
            this.uri = session.getRemoteURI();
            this.mmtelState = session.getState();
            this.callId = session.getSessionId();
            this.oblafenClientId = session.getOblafenClientId();
            this.networkDisplayName = session.getRemoteDisplayName();
            this.isEmergencyCall = session.isEmergencyCall();
            this.isConferenceCall = isConferenceCall;
            this.isVoicemailCall = isVoicemailCall;
            this.isVideoCall = session.isVideoActive();
            this.networkLineIndex = -1;
            this.displayLineIndex = displayLineIndex;
            // Session-fed lines are never marked 1x, even if an earlier network update set the
            // flag.
            this.is1xCall = false;
            this.isConsultantCall = session.isConsultantCall();
            this.isRecipientCall = session.isRecipientCall();
            this.isInitiatedRemotely = session.isIncoming();
            this.isRinging = this.mmtelState == CallState.STATE_RINGING;
            this.isDialing = this.mmtelState == CallState.STATE_DIALING;
            this.videoCallMediaType = session.getVideoMediaType();
            Log.add("VerizonLine", ": updateMMtelSessionModel: mmtelState=", this.mmtelState, ", uri=", this.uri, ", callId=", this.callId, ", oblafenClientId=", this.oblafenClientId, ", networkDisplayName=", this.networkDisplayName, " displayLineIndex=", Integer.valueOf(displayLineIndex), " is1xCall=", Boolean.valueOf(this.is1xCall), " isConsultantCall=", Boolean.valueOf(this.isConsultantCall), ", isRecipientCall=", Boolean.valueOf(this.isRecipientCall), ", videoCallMediaType=", this.videoCallMediaType, ", isInitiatedRemotely=", Boolean.valueOf(this.isInitiatedRemotely), ", isEmergencyCall=", Boolean.valueOf(this.isEmergencyCall));
        } else {
            this.uri = null;
            this.mmtelState = CallState.STATE_NONE;
            this.broadworksState = 0;
        }
    }

    public void updatePullableModel(Context context, int displayLineIndex, String uri, String callId, CallMediaType videoCallMediaType) {
        // An empty or null call id takes the reset path at the end instead.
        if (!android.text.TextUtils.isEmpty(callId)) {
            this.uri = uri;
            this.callId = callId;
            this.isRemoteLine = true;
            this.isPullableLine = true;
            // Any media type other than MEDIA_NONE marks the line as video.
            this.isVideoCall = videoCallMediaType != CallMediaType.MEDIA_NONE;
            this.networkDisplayName = Uri.extractDisplayName(uri);
            this.displayLineIndex = displayLineIndex;
            this.networkLineIndex = -1;
            this.videoCallMediaType = videoCallMediaType;
            this.is1xCall = false;
            this.isConsultantCall = false;
            this.isRecipientCall = false;
            this.isRinging = false;
            this.isDialing = false;
            // Both states are cleared, so isVisibleLine returns false for a pullable line: network
            // state 0 falls through to session state NONE.
            this.mmtelState = CallState.STATE_NONE;
            this.broadworksState = 0;
            this.isCurrentLocalLine = false;
            Uri parsedUri = new Uri(uri);
            // The line counts as a conference when the uri's username contains the localized
            // line_conference string, and as voicemail only when the username equals the voicemail
            // short code exactly.
            this.isConferenceCall = parsedUri.getUsername().contains(context.getString(R.string.line_conference));
            this.isVoicemailCall = VerizonFACHelper.getVoiceMailShortCode().equals(parsedUri.getUsername());
            Log.add(TAG, ": updatePullableModel: mmtelState=", this.mmtelState, ", uri=", this.uri, ", callId=", this.callId, ", oblafenClientId=", this.oblafenClientId, ", networkDisplayName=", this.networkDisplayName, " displayLineIndex=", Integer.valueOf(displayLineIndex), " isRemoteLine=", Boolean.valueOf(this.isRemoteLine), " isPullableLine=", Boolean.valueOf(this.isPullableLine), " isConferenceCall=", Boolean.valueOf(this.isConferenceCall), " isVoicemailCall=", Boolean.valueOf(this.isVoicemailCall), " isVideoCall=", Boolean.valueOf(this.isVideoCall), " videoCallMediaType=", videoCallMediaType);
            return;
        }
        // Same reset as a null session: only the uri and both states change, so isRemoteLine,
        // isPullableLine and the other flags keep their previous values.
        this.uri = null;
        this.mmtelState = CallState.STATE_NONE;
        this.broadworksState = 0;
    }

}
