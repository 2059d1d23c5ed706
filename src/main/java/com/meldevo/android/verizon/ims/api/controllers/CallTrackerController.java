/*
 * Keeps a list of live SIP calls, built from observed SIP traffic and keyed by the Call-ID header.
 * INVITE or ACK requests and 200 responses to INVITE add or update an entry. CANCEL or BYE
 * requests and 200 responses to CANCEL remove one. A 200 response to BYE removes the entry only
 * when its To tag equals the stored remote tag. When a call that this side did not initiate is
 * first added, any alerting shared-call-appearance line that still lacks a session id is given
 * this call's id, and the shared-call-appearance controller is told. Other code can look calls up
 * by session id, remote uri or line index.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.Vector;

import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.ISharedCallAppearance;

public class CallTrackerController implements SipTrafficListener
{
    /**
     * Vector synchronizes each single call, but the for-each loops over it are not atomic against
     * concurrent adds or removes.
     */
    private final Vector<CallData>          callDataList  = new Vector<CallData>();
    private SipManagerController   sipManagerController;
    
    CallTrackerController(SipManagerController sipManagerController)
    {
        this.sipManagerController = sipManagerController;
        sipManagerController.getSipTrafficController().addListener(this);
    }
    
    /**
     * Returns false when the Call-ID is not tracked or the To header has no tag. Returns true only
     * when that tag equals the call's stored remote tag.
     */
    private boolean isByeTerminatingTheCall(final SipMessage message)
    {
        boolean isByeTerminatingTheCall = false;
        final String sessionId = message.getSingleInstanceHeaderValue("Call-ID");
        final CallData data = getCallDataBySessionId(sessionId);
        if(data != null)
        {
            final String toTag = message.getSingleInstanceHeaderAttribute("To", "tag");
            if(toTag != null)
            {
                if(toTag.equals(data.remoteTag))
                {
                    isByeTerminatingTheCall = true;
                }
            }
        }
        
        return isByeTerminatingTheCall;
    }
    private void logCallList()
    {
        Log.add("CallTrackerController: ---- list size=", callDataList.size());
        for (CallData item : callDataList)
        {
            Log.add("CallTrackerController: ", item.getDebugInfo());
        }
        Log.add("CallTrackerController: ---- ");
    }
    
    /**
     * When the Call-ID is not tracked, the lookup returns null and removing null leaves the list
     * unchanged.
     */
    private void removeCall(SipMessage message)
    {
        String sessionId = message.getSingleInstanceHeaderValue("Call-ID");
        CallData callData = getCallDataBySessionId(sessionId);
        
        callDataList.remove(callData);
        Log.add("CallTrackerController: removed call: ", sessionId);
        logCallList();
    }
    
    /**
     * Requests pass isInitiator true and responses false. An existing entry is updated in place
     * rather than replaced.
     */
    private void updateCall(SipMessage message, boolean isInitiator)
    {
        String sessionId = message.getSingleInstanceHeaderValue("Call-ID");
        Log.add("CallTrackerController: updateCall: callId=", sessionId);
        CallData callData = getCallDataBySessionId(sessionId);
        if (callData == null)
        {
            callData = new CallData(message, isInitiator);
            callDataList.add(callData);
            
            ISharedCallAppearance sca = sipManagerController.getSharedCallAppearanceController().getCurrentAppearance();
            // Only for calls this side did not initiate; an alerting SCA line with no session id
            // takes this call's id, and listeners are notified once per line that matches.
            if (!callData.isInitiator && null != sca)
            {
                for(IBroadworksScaLine sl: sca.lines)
                {
                    // alerting line without a session id: the NOTIFY arrived before the INVITE
                    if(IBroadworksScaLine.APPEARANCE_ALERTING == sl.appearanceState 
                            && TextUtils.isEmpty(sl.sessionId))
                    {
                        sl.sessionId = callData.sessionId;
                        Log.add("CallTrackerController: update call id in SCA (notify before invite scenario)");
                        sipManagerController.getSharedCallAppearanceController().setCurrentAppearance(sca);
                        sipManagerController.getSharedCallAppearanceController().fireOnSharedCallAppearanceChanged(sca);
                    }
                }
            }
            
            Log.add("CallTrackerController: updateCall: added call=", callData.sessionId);
        }
        else
        {
            callData.update(message, isInitiator);
            Log.add("CallTrackerController: updateCall: updated call=", callData.sessionId);
        }
        logCallList();
    }
    /**
     * Returns the first entry whose session id equals callId. It returns null for an empty list, a
     * null id or no match.
     */
    public CallData getCallDataBySessionId(String callId)
    {
        if (callDataList.size() < 1)
            return null;
        if (callId == null)
            return null;
        for (CallData c : callDataList)
        {
            if (callId.equals(c.sessionId))
                return c;
        }
        return null;
    }
    
    /**
     * Scans every call without stopping, so when several match, the last one in list order is
     * returned. For example, two calls to the same number return the one added later.
     */
    public CallData getCallDataByUri(String remoteUriToLookFor)
    {
        CallData matchedCall = null;
        boolean isMatch;
        String callUri;
        
        for(CallData call : callDataList)
        {
            callUri = call.getRemoteUri();
            isMatch = oblafen.Uri.isPhoneNumberEqual(remoteUriToLookFor, callUri);
            Log.addLog("CallTrackerController: getCallInfoByUri: remoteUriToLookFor=", remoteUriToLookFor, ", callUri="
                    , callUri, ", isMatch=", isMatch);
            if(isMatch)
            {
                matchedCall = call; 
            }
        }
        Log.addLog("CallTrackerController: getCallInfoByUri: matchedCall=", matchedCall, ", remoteUriToLookFor=", remoteUriToLookFor);
        return matchedCall;
    }
    
    /**
     * Returns the first call whose SCA line index equals the argument, or null.
     */
    public CallData getCallDataWithLineIndex(int lineIndexToFind)
    {
        for (CallData c : callDataList)
        {
            if (lineIndexToFind == c.getScaLineIndex())
                return c;
        }
        return null;
    }

    @Override
    public SipMessage onSipRequest(SipMessage request)
    {
        // Methods other than these four leave the call list untouched.
        if ("INVITE".equals(request.method) || "ACK".equals(request.method))
            updateCall(request, true);
        else if ("CANCEL".equals(request.method) || "BYE".equals(request.method))
            removeCall(request);
        return null;
    }

    @Override
    public boolean onSipResponse(SipMessage response)
    {
        // Only 200 responses count; the response code is compared as a string, and the method
        // comes from the response's own headers.
        if ("200".equals(response.responseCode))
        {
            String method = response.getMethod();
            if ("INVITE".equals(method))
                updateCall(response, false);
            else if ("CANCEL".equals(method))
                removeCall(response);
            else if ("BYE".equals(method))
            {
                final boolean isByeTerminating = isByeTerminatingTheCall(response);
                Log.add("CallTrackerController: onSipResponse: isByeTerminating=", isByeTerminating);
                if(isByeTerminating)
                {
                    removeCall(response);
                }
            }
        }
        return false;
    }
    
    
}
