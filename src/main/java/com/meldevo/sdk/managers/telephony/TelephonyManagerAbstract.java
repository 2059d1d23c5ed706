/*
 * Wraps the telephony service and the current client, both taken from the controller singleton,
 * behind package-level calls for placing, answering, holding, merging and ending calls, and for
 * managing video and DTMF on them. Most methods fetch the service again on each call through
 * getTelephonyService. When it is absent they return a neutral fallback such as false, null, an
 * empty array, MEDIA_NONE, STATE_IDLE or 0 instead of failing. Outgoing calls pass through
 * canMakeCall, which checks flavor availability, the current client and the service, before the
 * number is normalized, turned into a call URI and handed to the service. One flavor sends
 * emergency numbers to the device's native phone app through Android intents instead.
 */
package com.meldevo.sdk.managers.telephony;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.telecom.Call;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.managers.lifecycle.LifecycleManager;
import com.meldevo.sdk.managers.verizon.EnhancedDialerManager;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.UriFormat;
import oblafen.mmtel.CallMediaType;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.DTMFKey;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.telephony.BroadworksFeatures;
import oblafen.telephony.CanMakeCallResult;
import oblafen.telephony.CodecSource;
import oblafen.telephony.CodecType;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.PrivacyType;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;

/**
 * This class encapsulates various method calls to the TelephonyService
 * to make and receive calls.
 *
 */
class TelephonyManagerAbstract
{
    /**
     * Tag passed to every Log.add call in this class, so all entries from these calls share one
     * prefix.
     */
    private final static String TAG = "TelephonyManager";

    /**
     * Context given at construction. canMakeCall uses it for the flavor's telephony availability
     * check, and makeCall uses it for the native-calling check and for launching the native phone
     * app.
     */
    private final Context context;

    TelephonyManagerAbstract(Context context)
    {
        this.context = context;
    }

    @RequiresPermission(allOf = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})
    boolean acceptVideoOffer(String sessionId, CallMediaType mediaType)
    {
        // Reports false both when there is no service and when the service refuses the offer, so
        // callers cannot tell the two cases apart.
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.acceptVideoOffer(sessionId, mediaType);
    }

    void addCallSessionListener(CallSessionListener listener)
    {
        // Listener registration goes to the controller's listener manager and never touches the
        // telephony service, so it works whether or not a service currently exists. The matching
        // remove methods use the same manager.
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    void addOneXCall(Call call)
    {
        // If there is no service the call object is dropped without any signal. removeOneXCall
        // behaves the same way.
        TelephonyService telephonyService = getTelephonyService();
        if (telephonyService != null)
        {
            telephonyService.addOneXCall(call);
        }
    }

    void addTelephonyServiceListener(TelephonyServiceListener listener)
    {
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    void addTelephonyStateListener(TelephonyStateListener listener)
    {
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    void addVideoCallSessionListener(VideoCallSessionListener listener)
    {
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    void answerAsCircuitSwitchCall()
    {
        // Forwards to the service's answerAsRegularCall, and does nothing when no service is
        // available.
        TelephonyService telephonyService = getTelephonyService();
        if (telephonyService != null)
        {
            telephonyService.answerAsRegularCall();
        }
    }

    @RequiresPermission(allOf = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})
    void answerVideoCall()
    {
        // On this flavor the ringing call is answered with answerCall(false, false), the same
        // flags used by the enhanced-dialer path below. answerVoiceCall passes (false, true)
        // instead. The early return skips the generic video-offer path.
        if (FlavorConfig.isVerizonBD)
        {
            TelephonyService telephonyService = getTelephonyService();
            if (telephonyService != null)
            {
                telephonyService.answerCall(false, false);
            }
            return;
        }

        if (FlavorConfig.isVerizonOneTalk)
        {
            // The enhanced dialer manager is looked up from the controller's internal managers.
            // Only when it reports an enhanced dialer is the call answered directly. Otherwise
            // control falls through to the generic path.
            EnhancedDialerManager enhancedDialerManager = (EnhancedDialerManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.ENHANCED_DIALER);
            boolean isEnhancedDialer = enhancedDialerManager.isEnhancedDialer();
            if (isEnhancedDialer)
            {
                TelephonyService telephonyService = getTelephonyService();
                if (telephonyService != null)
                {
                    telephonyService.answerCall(false, false);
                }
                return;
            }
        }

        // Generic path: answer as a two-way video call by accepting the ringing call's video offer
        // with MEDIA_SEND_RECEIVE.
        answerVideoCall(CallMediaType.MEDIA_SEND_RECEIVE);
    }

    @RequiresPermission(allOf = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})
    void answerVideoCall(CallMediaType acceptedMediaType)
    {
        TelephonyService telephonyService = getTelephonyService();
        if (telephonyService != null)
        {
            // Acts only on a ringing call that was started as a video call. A ringing voice call,
            // or no ringing call at all, leaves everything unchanged. The boolean result of
            // acceptVideoOffer is discarded, so callers get no success signal.
            MMtelSession ringingCall = telephonyService.getRingingCall();
            if (ringingCall != null && ringingCall.isInitiatedAsVideoCall())
            {
                acceptVideoOffer(ringingCall.getSessionId(), acceptedMediaType);
            }
        }
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    void answerVoiceCall()
    {
        TelephonyService telephonyService = getTelephonyService();
        if (telephonyService != null)
        {
            // Answers the ringing call with answerCall(false, true). This differs from the video
            // paths above, which pass (false, false).
            telephonyService.answerCall(false, true);
        }
    }

    CanMakeCallResult canMakeCall()
    {
        // Result is decided in a fixed order. A disabled flavor gives ERROR_TELEPHONY_DISABLED
        // whether or not a client exists. An enabled flavor without a current client gives
        // ERROR_NO_CONNECTION. An enabled flavor with a client but no service also gives
        // ERROR_NO_CONNECTION.
        CanMakeCallResult result;

        boolean telephonyEnabled = FlavorConfig.isMMTelAvailable(context);
        if (OblafenController.getInstance().getCurrentOblafenClient() != null && telephonyEnabled)
        {
            TelephonyService telephonyService = getTelephonyService();
            if (telephonyService != null)
            {
                // A null number asks the service for a general readiness check rather than a check
                // of any particular destination.
                result = telephonyService.canMakeCall(null);
            }
            else
            {
                result = CanMakeCallResult.ERROR_NO_CONNECTION;
            }
        }
        else if (telephonyEnabled)
        {
            result = CanMakeCallResult.ERROR_NO_CONNECTION;
        }
        else
        {
            result = CanMakeCallResult.ERROR_TELEPHONY_DISABLED;
        }

        return result;
    }

    CanMakeCallResult canMakeCall(String number)
    {
        // Same decision order as the no-argument overload. It adds a number check, made only once
        // a client exists and telephony is enabled, before the service is consulted.
        CanMakeCallResult result;

        boolean telephonyEnabled = FlavorConfig.isMMTelAvailable(context);
        if (OblafenController.getInstance().getCurrentOblafenClient() != null && telephonyEnabled)
        {
            // extract the phone number from the given string and normalize it
            String normalizeNumber = NumberUtils.normalizeNumber(new oblafen.Uri(number).getUsername());
            // TextUtils.isEmpty treats both null and "" as empty. Either one ends the check with
            // ERROR_INVALID_NUMBER before the service is even fetched.
            if (TextUtils.isEmpty(normalizeNumber))
            {
                return CanMakeCallResult.ERROR_INVALID_NUMBER;
            }

            TelephonyService telephonyService = getTelephonyService();
            if (telephonyService != null)
            {
                result = telephonyService.canMakeCall(normalizeNumber);
            }
            else
            {
                result = CanMakeCallResult.ERROR_NO_CONNECTION;
            }
        }
        else if (telephonyEnabled)
        {
            result = CanMakeCallResult.ERROR_NO_CONNECTION;
        }
        else
        {
            result = CanMakeCallResult.ERROR_TELEPHONY_DISABLED;
        }

        return result;
    }

    boolean canMergeCall(String callSessionFirst, String callSessionSecond)
    {
        TelephonyService telephonyService = getTelephonyService();
        // False when there is no service. mergeCall uses this as its gate before asking the
        // service to merge.
        return telephonyService != null && telephonyService.canMergeCall(callSessionFirst, callSessionSecond);
    }

    boolean canUnholdCall(String callSessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // False when there is no service. unholdCallWithId uses this as its gate before unholding.
        return telephonyService != null && telephonyService.canUnholdCall(callSessionId);
    }

    boolean cancelOutgoingOffer(String callSessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // False when there is no service, otherwise the service's own answer for cancelling the
        // outgoing offer.
        return telephonyService != null && telephonyService.cancelOutgoingOffer(callSessionId);
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    MMtelSession doBargeInOrRetrieve(String number, int featureAccessCodeId)
    {
        // check if the device is in a state where a call can be made, if not, return null
        if (canMakeCall() != CanMakeCallResult.OK)
        {
            return null;
        }

        return OblafenController.getInstance().doBargeInOrRetrieve(number, featureAccessCodeId);
    }

    boolean dropConferenceParticipant(String conferenceId, String participantUri)
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.dropConfParticipant(conferenceId, participantUri);
    }

    boolean forwardCall(String callSessionId, String phoneNumberOrVvNumber, boolean sendHeader)
    {
        // Both the current client and the service are required, and false is returned if either is
        // missing. The target is turned into a call-format URI by the client without being
        // normalized first, unlike the number in makeCall.
        oblafen.OblafenClient oblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
        TelephonyService telephonyService = getTelephonyService();
        if (oblafenClient != null && telephonyService != null)
        {
            String phoneNumberUri = oblafenClient.formatUriFromPhoneNumber(phoneNumberOrVvNumber, UriFormat.CALL.code);
            return telephonyService.forwardCall(callSessionId, phoneNumberUri, sendHeader);
        }
        return false;
    }

    String[] getAllIds()
    {
        // Returns null without a service. getAllSessions instead turns that case into an empty
        // array.
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null ? telephonyService.getAllIds() : null;
    }

    MMtelSession[] getAllSessions()
    {
        TelephonyService telephonyService = getTelephonyService();
        // Never returns null: no service, a null id array or an empty one all produce a
        // zero-length array. Entries of a non-empty result can still be null, because
        // getSessionWithId fetches the service again for each id and returns null when it is
        // missing.
        String[] sessionIds = telephonyService != null ? telephonyService.getAllIds() : null;
        if (sessionIds != null && sessionIds.length > 0)
        {
            MMtelSession[] mmTelSessions = new MMtelSession[sessionIds.length];
            for (int i = 0; i < sessionIds.length; i++)
            {
                mmTelSessions[i] = getSessionWithId(sessionIds[i]);
            }
            return mmTelSessions;
        }
        return new MMtelSession[0];
    }

    public CallMediaType getAudioMediaType(String sessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // MEDIA_NONE stands in when no service exists, so callers can treat "no service" like a
        // session without audio media.
        return telephonyService != null ? telephonyService.getAudioMediaType(sessionId) : CallMediaType.MEDIA_NONE;
    }

    MMtelSession getBackgroundCall()
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null ? telephonyService.getBackgroundCall() : null;
    }

    String getCallForwardProperty(String oblafenClientId, String forwardType, String pi)
    {
        // Looks up the client by the given id, not the current client. Null is returned when that
        // client or its features object is missing.
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        if (oblafenClient != null)
        {
            BroadworksFeatures broadworksFeatures = oblafenClient.getBroadworksFeatures();
            if (broadworksFeatures != null)
            {
                return broadworksFeatures.getCallForwardProperty(forwardType, pi);
            }
        }
        return null;
    }

    PrivacyType getCallPrivacy()
    {
        TelephonyService telephonyService = getTelephonyService();
        // Null without a service, so callers must handle a missing privacy type.
        return telephonyService != null ? telephonyService.getCallPrivacy() : null;
    }

    TelephonyState getCallState()
    {
        TelephonyService telephonyService = getTelephonyService();
        // Without a service this reports STATE_IDLE. isIdle, by contrast, returns false in the
        // same situation, so the two methods disagree when no service exists.
        return telephonyService != null ? telephonyService.getCallState() : TelephonyState.STATE_IDLE;
    }

    CodecSource getCodecSource(CodecType codecType)
    {
        TelephonyService telephonyService = getTelephonyService();
        // CODEC_SOURCE_NOT_AVAILABLE stands in when there is no service to ask.
        return telephonyService != null ? telephonyService.getCodecSource(codecType) : CodecSource.CODEC_SOURCE_NOT_AVAILABLE;
    }

    MMtelSession getForegroundCall()
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null ? telephonyService.getForegroundCall() : null;
    }

    int getLocalCallCount()
    {
        TelephonyService telephonyService = getTelephonyService();
        // 0 when there is no service, the same value as having no local calls.
        return telephonyService != null ? telephonyService.getLocalCallCount() : 0;
    }

    int getMaximumNumberOfConferenceParticipants(String callId) //conference call
    {
        // Stays 0 when there is no service. The logged value is whatever is returned, including
        // that fallback.
        int nbOfParticipants = 0;

        TelephonyService telephonyService = getTelephonyService();
        if (telephonyService != null)
        {
            nbOfParticipants = telephonyService.getConferenceMaxNbrOfParticipants(callId);
        }
        Log.add(TAG, ": getMaximumNumberOfConferenceParticipants: nbOfParticipants=", nbOfParticipants);
        return nbOfParticipants;
    }

    private OblafenClient getOblafenClientById(String oblafenClientId)
    {
        // Thin lookup used by the call-forward methods, so they act on a specific client id
        // instead of the current client.
        return OblafenController.getInstance().getOblafenClientById(oblafenClientId);
    }

    ConferenceParticipant[] getParticipants(String sessionId) //conference call
    {
        // The conference check runs first and fetches the service by itself. A non-conference
        // session, a missing service or an unknown id all give an empty array rather than null.
        if (isConferenceCall(sessionId))
        {
            TelephonyService telephonyService = getTelephonyService();
            return telephonyService != null ? telephonyService.getParticipants(sessionId) : new ConferenceParticipant[0];
        }
        return new ConferenceParticipant[0];
    }

    MMtelSession getRingingCall()
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null ? telephonyService.getRingingCall() : null;
    }

    MMtelSession getSessionWithId(String sessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // Null without a service. getAllSessions relies on this per id.
        return telephonyService != null ? telephonyService.getSessionWithId(sessionId) : null;
    }

    MMtelSession getSessionWithNormalizedNumber(String normalizedNumber)
    {
        Log.add(TAG, ": getSessionWithNormalizedNumber: normalizedNumber =", normalizedNumber);
        MMtelSession result = null;
        // Null is returned when the argument is null, when there is no current client or when no
        // session matches. The argument is compared as given, so it must already be normalized.
        if (normalizedNumber != null && OblafenController.getInstance().getCurrentOblafenClient() != null)
        {
            MMtelSession[] availableSessions = getAllSessions();
            // Linear scan in getAllIds order; the first match wins. If two sessions share the same
            // normalized number, the one earlier in that order is returned. Each session's remote
            // URI is parsed and its username normalized before the comparison.
            for (MMtelSession session : availableSessions)
            {
                oblafen.Uri sessionUri = new oblafen.Uri(session.getRemoteURI());
                String username = sessionUri.getUsername();
                if (TextUtils.equals(NumberUtils.normalizeNumber(username), normalizedNumber))
                {
                    result = session;
                    break;
                }
            }
        }
        return result;
    }

    MMtelSession getSessionWithRemoteUri(String remoteUri)
    {
        Log.add(TAG, ": getSessionWithRemoteUri: remoteUri =", remoteUri);
        MMtelSession result = null;
        // Same scan as the normalized-number lookup, but the comparison is left to
        // oblafen.Uri.isPhoneNumberEqual on the raw URIs instead of normalizing usernames here.
        if (remoteUri != null && OblafenController.getInstance().getCurrentOblafenClient() != null)
        {
            MMtelSession[] availableSessions = getAllSessions();
            for (MMtelSession availableSession : availableSessions)
            {
                if (oblafen.Uri.isPhoneNumberEqual(remoteUri, availableSession.getRemoteURI()))
                {
                    result = availableSession;
                    break;
                }
            }
        }
        return result;
    }

    TelephonyService getTelephonyService()
    {
        // Not cached: every wrapper asks the controller again, so each call sees the current
        // service. A null here is why every caller carries its own fallback.
        return OblafenController.getInstance().getTelephonyService();
    }

    public CallMediaType getVideoMediaType(String sessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // MEDIA_NONE without a service, mirroring getAudioMediaType.
        return telephonyService != null ? telephonyService.getVideoMediaType(sessionId) : CallMediaType.MEDIA_NONE;
    }

    boolean giveCodecOwnershipToStack(CodecType codecType, String dialogId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // False when there is no service, otherwise the service's answer for handing the codec to
        // the stack.
        return telephonyService != null && telephonyService.giveCodecOwnershipToStack(codecType, dialogId);
    }

    void hangUpCallWithId(String sessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // A null session id is ignored, as is a missing service. Neither case reports anything
        // back to the caller.
        if (sessionId != null && telephonyService != null)
        {
            telephonyService.hangUpCallWithId(sessionId);
        }
    }

    boolean hasBackgroundCall()
    {
        TelephonyService telephonyService = getTelephonyService();
        // This and the following has/is query wrappers return false both when no service exists
        // and when the service says false. hasCallRinging and hasRingingCall forward to two
        // different service methods.
        return telephonyService != null && telephonyService.hasBackgroundCall();
    }

    boolean hasCallActive()
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.hasCallActive();
    }

    boolean hasCallRinging()
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.hasCallRinging();
    }

    boolean hasForegroundCall()
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.hasForegroundCall();
    }

    boolean hasRingingCall()
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.hasRingingCall();
    }

    boolean holdCallWithId(String callSessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // False without a service, otherwise the service's result for holding the call.
        return telephonyService != null && telephonyService.holdCallWithId(callSessionId);
    }

    boolean holdVideoWithId(String callSessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // False without a service, otherwise the service's result for holding the video stream.
        return telephonyService != null && telephonyService.holdVideoWithId(callSessionId);
    }

    boolean isCSCallActive()
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.isCSCallActive();
    }

    boolean isCallOnHold(String callSessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.isCallOnHold(callSessionId);
    }

    boolean isConferenceCall(String sessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.isConferenceCall(sessionId);
    }

    boolean isIdle()
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.isIdle();
    }

    boolean isRemoteCallOnHold(String callId)
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.isRemoteCallOnHold(callId);
    }

    boolean isVideoOnHold(String callId, boolean isAudio)
    {
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.isVideoOnHold(callId, isAudio);
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    MMtelSession makeCall(String phoneNumber)
    {
        // Places a call with no subject through the two-argument overload, so the same checks and
        // emergency routing apply.
        return makeCall(phoneNumber, (String) null);
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    MMtelSession makeCall(String phoneNumber, String subject)
    {
        Log.add(TAG, ": makeCall: phoneNumber=" + phoneNumber + ", subject=" + subject);
        // The input may be a plain number or a URI. Only the username is normalized, and any
        // wait-and-pause sequence is pulled out separately and handed to the service alongside the
        // call instead of being dialled as part of the number.
        oblafen.Uri uri = new oblafen.Uri(phoneNumber);
        String phoneNumberNormalized = NumberUtils.normalizeNumber(uri.getUsername());
        String waitAndPauseString = uri.getWaitAndPauseString();
        Log.addLog(TAG, ": makeCall: phoneNumberNormalized=", phoneNumberNormalized, " waitAndPauseString=", waitAndPauseString);

        MMtelSession result = null;
        // Null is returned when the readiness check fails, when no client exists, when the call
        // goes to the native app or when there is no service. Only the last path actually asks the
        // service to place the call.
        if (canMakeCall(phoneNumberNormalized) == CanMakeCallResult.OK)
        {
            OblafenClient oblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
            if (oblafenClient != null)
            {
                String remoteUri = oblafenClient.formatUriFromPhoneNumber(phoneNumberNormalized, UriFormat.CALL.code);
                Log.add(TAG, ": makeCall: remoteUri=", remoteUri);

                boolean isEmergencyCall = NumberUtils.isEmergencyCall(phoneNumberNormalized);
                Log.add(TAG, ": makeCall: isEmergencyCall=", isEmergencyCall);
                // The native app is used only on the V4B flavor, for an emergency number, and only
                // when the device reports native calling. Every other call, including emergency
                // calls on other flavors, goes through the service.
                if (FlavorConfig.isVerizonV4BSdk && isEmergencyCall && PhoneUtils.isNativeCallingAvailable(context))
                {
                    Log.add(TAG, ": makeCall: startCallWithNativePhoneApp");
                    startCallWithNativePhoneApp(context, phoneNumberNormalized);
                    // The call was started outside the service, so there is no session to return.
                    // Callers cannot tell this null from a failure.
                    result = null;
                }
                else
                {
                    String localUserUri = oblafenClient.getLocalUserUri();
                    TelephonyService telephonyService = getTelephonyService();
                    if (telephonyService != null)
                    {
                        result = telephonyService.makeCall(remoteUri, localUserUri, subject, waitAndPauseString);
                    }
                }
            }
        }
        return result;
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    MMtelSession makeConsultantCall(String phoneNumber, String sessionIdRecipient)
    {
        Log.add(TAG, ": makeConsultantCall: phoneNumber=" + phoneNumber + ", sessionIdRecipient=" + sessionIdRecipient);

        // Unlike makeCall there is no readiness check and no emergency routing. The number is
        // normalized directly without URI parsing, so no wait-and-pause sequence is extracted.
        // Null is returned when there is no client or no service.
        MMtelSession result = null;

        OblafenClient oblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
        if (oblafenClient != null)
        {
            String remoteUri = oblafenClient.formatUriFromPhoneNumber(NumberUtils.normalizeNumber(phoneNumber), UriFormat.CALL.code);
            Log.add(TAG, ": makeConsultantCall: remoteUri=", remoteUri);

            String localUserUri = null;
            if (oblafenClient != null)
            {
                localUserUri = oblafenClient.getLocalUserUri();
            }

            TelephonyService telephonyService = getTelephonyService();
            if (telephonyService != null)
            {
                result = telephonyService.makeConsultantCall(remoteUri, localUserUri, sessionIdRecipient);
            }
        }
        return result;
    }

    @RequiresPermission(allOf = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})
    MMtelSession makeVideoCall(String phoneNumber)
    {
        // Places a video call with no subject through the two-argument overload.
        return makeVideoCall(phoneNumber, null);
    }

    @RequiresPermission(allOf = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})
    MMtelSession makeVideoCall(String phoneNumber, String subject)
    {
        Log.add(TAG, ": makeVideoCall: phoneNumber=" + phoneNumber + ", subject=" + subject);
        // Same parsing and readiness check as makeCall, but no wait-and-pause sequence is kept and
        // emergency numbers are not sent to the native phone app.
        oblafen.Uri uri = new oblafen.Uri(phoneNumber);
        String phoneNumberNormalized = NumberUtils.normalizeNumber(uri.getUsername());
        Log.add(TAG, ": makeVideoCall: phoneNumberNormalized=" + phoneNumberNormalized);

        MMtelSession result = null;
        if (canMakeCall(phoneNumberNormalized) == CanMakeCallResult.OK)
        {
            OblafenClient oblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
            if (oblafenClient != null)
            {
                String remoteUri = oblafenClient.formatUriFromPhoneNumber(phoneNumberNormalized, UriFormat.CALL.code);
                Log.add(TAG, ": makeVideoCall: remoteUri=", remoteUri);

                String localUserUri = oblafenClient.getLocalUserUri();
                TelephonyService telephonyService = getTelephonyService();
                if (telephonyService != null)
                {
                    result = telephonyService.makeVideoCall(remoteUri, localUserUri, subject);
                }
            }
        }
        return result;
    }

    MMtelSession mergeCall(String callSessionFirst, String callSessionSecond)
    {
        MMtelSession result = null;

        // The merge is attempted only when canMergeCall allows it. Otherwise, or without a
        // service, null is returned.
        if (canMergeCall(callSessionFirst, callSessionSecond))
        {
            TelephonyService telephonyService = getTelephonyService();
            if (telephonyService != null)
            {
                result = telephonyService.mergeCall(callSessionFirst, callSessionSecond);
            }
        }
        return result;
    }

    @RequiresPermission(allOf = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA})
    boolean offerVideo(String sessionId, CallMediaType mediaType)
    {
        TelephonyService telephonyService = getTelephonyService();
        // False without a service, otherwise the service's result for offering video.
        return telephonyService != null && telephonyService.offerVideo(sessionId, mediaType);
    }

    MMtelSession pullCall(String callSessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // Null without a service, otherwise the session the service returns for the pulled call.
        return telephonyService != null ? telephonyService.pullCall(callSessionId) : null;
    }

    void rejectCall()
    {
        Log.add(TAG, ": rejectCall");
        TelephonyService telephonyService = getTelephonyService();
        if (telephonyService != null)
        {
            // Rejects without a reason code. The overload below passes one through to the service
            // instead.
            telephonyService.rejectCall();
        }
    }

    void rejectCall(int rejectCode)
    {
        Log.add(TAG, ": rejectCall: rejectCode =", rejectCode);
        TelephonyService telephonyService = getTelephonyService();
        if (telephonyService != null)
        {
            // The code is forwarded as given, with no range check here. Nothing happens when there
            // is no service.
            telephonyService.rejectCall(rejectCode);
        }
    }

    boolean rejectVideoOffer(String sessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // False without a service, otherwise the service's result for rejecting the video offer.
        return telephonyService != null && telephonyService.rejectVideoOffer(sessionId);
    }

    void removeCallSessionListener(CallSessionListener listener)
    {
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    void removeOneXCall(Call call)
    {
        TelephonyService telephonyService = getTelephonyService();
        if (telephonyService != null)
        {
            telephonyService.removeOneXCall(call);
        }
    }

    void removeTelephonyServiceListener(TelephonyServiceListener listener)
    {
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    void removeTelephonyStateListener(TelephonyStateListener listener)
    {
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    boolean removeVideo(String sessionId)
    {
        TelephonyService telephonyService = getTelephonyService();
        // False without a service, otherwise the service's result for removing video from the
        // session.
        return telephonyService != null && telephonyService.removeVideo(sessionId);
    }

    void removeVideoCallSessionListener(VideoCallSessionListener listener)
    {
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    boolean setCallForward(String oblafenClientId, String ti, boolean enableCallForward, String phoneNumberOrVvNumber)
    {
        // Acts on the client with the given id and its features object. False is returned when
        // either is missing, so it cannot be told apart from a refused change.
        OblafenClient oblafenClient = getOblafenClientById(oblafenClientId);
        if (oblafenClient != null)
        {
            BroadworksFeatures broadworksFeatures = oblafenClient.getBroadworksFeatures();
            if (broadworksFeatures != null)
            {
                return broadworksFeatures.setCallForward(ti, enableCallForward, phoneNumberOrVvNumber);
            }
        }
        return false;
    }

    void setCallPrivacy(PrivacyType privacyType)
    {
        TelephonyService telephonyService = getTelephonyService();
        if (telephonyService != null)
        {
            // Silently ignored when there is no service.
            telephonyService.setCallPrivacy(privacyType);
        }
    }

    @SuppressLint("MissingPermission")
    void startCallWithNativePhoneApp(Context context, String uri)
    {
        // Every failure inside, including a missing handler activity, is logged and swallowed, so
        // callers get no signal. A null uri does nothing.
        try
        {
            Log.add(TAG, ": startCallWithNativePhoneApp: uri=", uri);

            if (uri != null)
            {
                // make sure we have a valid non-URI number (oblafen.Uri will do the job)
                if (uri.startsWith("tel:") || uri.startsWith("sip:"))
                {
                    uri = new oblafen.Uri(uri).getUsername();
                }
                String uriStr = "tel:" + uri;
                Log.add(TAG, ": startCallWithNativePhoneApp: uriStr=", uriStr);

                Intent intent;

                if (FlavorConfig.isVerizonBD)
                {
                    // ACTION_CALL places the call at once and needs the CALL_PHONE permission,
                    // which is why the lint check is suppressed on this method. The other flavors
                    // use ACTION_DIAL, which only opens a dialer with the number filled in.
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse(uriStr));
                }
                else
                {
                    // The emergency test runs on the number stripped of its scheme, the same form
                    // that went into uriStr.
                    if (NumberUtils.isEmergencyCall(uri))
                    {
                        intent = createEmergencyDialIntentForNativePhoneApp(context, Uri.parse(uriStr));
                    }
                    else
                    {
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uriStr));
                    }
                }

                // The intent starts from the activity that is currently shown when the lifecycle
                // manager has one.
                LifecycleManager lifecycleManager = (LifecycleManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.LIFECYCLE);
                Activity currentActivity = lifecycleManager.getCurrentActivity();
                Log.add(TAG, ": startCallWithNativePhoneApp: currentActivity=", currentActivity);
                if (currentActivity != null)
                {
                    currentActivity.startActivity(intent);
                }
                else
                {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK on Android. Without this flag the launch fails and
                    // the failure lands in the catch below.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Create a {@code Intent} handling the emergency call in one of the following order:
     * <ol>
     * <li>
     * If apps other than the current one can handle the {@code ACTION_DIAL} intent,
     * then return a {@code chooser} intent letting the user choose what app will be triggered
     * </li>
     * <li>
     * Otherwise, return an {@code ACTION_DIAL} intent
     * </li>
     * </ol>
     *
     * @param applicationContext The current application {@code Context}
     * @param uri                The {@code Uri} associated to emergency call
     * @return The intent to start for the emergency call
     */
    private Intent createEmergencyDialIntentForNativePhoneApp(Context applicationContext, Uri uri)
    {
        Log.add(TAG, ": createEmergencyDialIntentForNativePhoneApp: uri=", uri);

        // get all resolved intents for the call intent
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
        // Asks the package manager which activities can handle a dial intent for this number. With
        // none, the plain dial intent is returned as the fallback.
        List<ResolveInfo> resolveInfoList = applicationContext.getPackageManager().queryIntentActivities(dialIntent, 0);
        int resolveInfoListSize = resolveInfoList.size();
        Log.add(TAG, ": createEmergencyDialIntentForNativePhoneApp: resolveInfoListSize=", resolveInfoListSize);
        if (resolveInfoListSize == 0)
        {
            // return the default implementation if we have no resolved intent
            return dialIntent;
        }

        // get the current package to exclude the call to
        String currentPackage = applicationContext.getPackageName();
        Log.add(TAG, ": createEmergencyDialIntentForNativePhoneApp: packageToExclude=", currentPackage);

        // let's create a list of intent
        List<Intent> intentList = new ArrayList<>();
        // Builds one package-targeted copy of the dial intent for each resolved activity outside
        // the current package. If three activities resolve and one belongs to this app, two
        // intents are kept.
        for (ResolveInfo resolveInfo : resolveInfoList)
        {
            String packageName = resolveInfo.activityInfo.packageName;
            if (!currentPackage.equals(packageName))
            {
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                intent.setPackage(packageName);
                intentList.add(intent);
            }
        }
        Log.add(TAG, ": createEmergencyDialIntentForNativePhoneApp: targetIntents.size=", intentList.size());

        Intent intent;
        int intentListSize = intentList.size();
        // If every resolved activity belongs to this app, the list is empty and the plain dial
        // intent is returned.
        if (intentListSize > 0)
        {
            String chooserTitle = applicationContext.getString(R.string.emergency_call_intent_chooser);
            // The first intent is removed to become the chooser's main target. Because of the
            // removal, only the remaining intents go into EXTRA_INITIAL_INTENTS, and the first one
            // is not listed twice. In the example above, one intent is the target and one is
            // passed as an initial intent.
            intent = Intent.createChooser(intentList.remove(0), chooserTitle);
            Parcelable[] initialIntentsParcelable = intentList.toArray(new Parcelable[0]);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntentsParcelable);
        }
        else
        {
            intent = dialIntent;
        }

        return intent;
    }

    /**
     * Start sending DTMF tone.
     *
     * @param dtmf The {@code DTMFKey}
     */
    public void startDTMF(String sessionId, DTMFKey dtmf)
    {
        // An OblafenException from the service is logged and swallowed. Nothing happens when there
        // is no service. stopDTMF ends the tone through the service's endDTMF.
        try
        {
            TelephonyService telephonyService = getTelephonyService();
            if (telephonyService != null)
            {
                telephonyService.startDTMF(sessionId, dtmf);
            }
        }
        catch (OblafenException e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Stop sending DTMF tone.
     */
    public void stopDTMF(String sessionId)
    {
        // Mirrors startDTMF: nothing happens without a service, and an exception is only logged.
        try
        {
            TelephonyService telephonyService = getTelephonyService();
            if (telephonyService != null)
            {
                telephonyService.endDTMF(sessionId);
            }
        }
        catch (OblafenException e)
        {
            Log.printStackTrace(e);
        }
    }

    boolean unholdCallWithId(String callSessionId)
    {
        boolean result = false;

        // canUnholdCall fetches the service by itself, and it is fetched again here. A refusal is
        // logged and yields false without asking the service to unhold.
        if (canUnholdCall(callSessionId))
        {
            TelephonyService telephonyService = getTelephonyService();
            result = telephonyService != null && telephonyService.unholdCallWithId(callSessionId);
        }
        else
        {
            Log.add(TAG, ": unholdCallWithId: cannot unhold call");
        }
        return result;
    }

    boolean unholdVideoWithId(String callSessionId)
    {
        // Unlike unholdCallWithId, there is no can-unhold check before asking the service. False
        // is returned when there is no service.
        TelephonyService telephonyService = getTelephonyService();
        return telephonyService != null && telephonyService.unholdVideoWithId(callSessionId);
    }
}
