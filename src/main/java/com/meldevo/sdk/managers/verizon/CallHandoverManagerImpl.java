/*
 * Tracks call handover by asking the OblafenController's TelephonyService and plays or stops a
 * looped sound effect as handover and connection state change. The constructor registers the
 * instance with the controller's listener manager twice, as a CallHandoverListener and as a
 * ClientStateListener. Handover events then arrive in onCallHandover and connection changes in
 * onClientStateChanged. Both callbacks drive the same sound id 10 through SoundEffectController,
 * so whichever event arrives last decides whether the loop is playing.
 */
package com.meldevo.sdk.managers.verizon;

import android.text.TextUtils;

import com.oblafen.service.telephony.CallHandoverController;
import com.oblafen.service.telephony.LinesAppearanceController;
import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.sound.SoundEffectController;
import com.meldevo.utils.Log;

import oblafen.ClientState;
import oblafen.Uri;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.HandoverState;
import oblafen.telephony.TelephonyService;

public class CallHandoverManagerImpl implements
                                     CallHandoverController,
                                     CallHandoverListener,
                                     ClientStateListener {
    private static final String TAG = "CallHandoverManagerImpl";

    /**
     * Registration happens at construction, so simply creating an instance makes it start
     * receiving both kinds of callbacks.
     */
    public CallHandoverManagerImpl() {
        addListener(this);
        OblafenController.getInstance().getListenerManager().addListener((ClientStateListener) this);
    }

    @Override
    public void addListener(CallHandoverListener listener) {
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }


    /**
     * Returns null in two cases: when no TelephonyService is available, and when the service
     * reports an empty or null URI. Any other string is wrapped in a new Uri.
     */
    @Override
    public Uri getUriInHandover() {
        final TelephonyService service = OblafenController.getInstance().getTelephonyService();
        if (service != null) {
            final String uri = service.getUriInHandover();
            if (!TextUtils.isEmpty(uri)) {
                return new Uri(uri);
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean isInCallHandover() {
        final TelephonyService service = OblafenController.getInstance().getTelephonyService();
        return service != null && service.isInCallHandover();
    }

    /**
     * The client's reconnecting state is consulted only when a service exists and it is not
     * already in handover. With no service the result is false even if the client is reconnecting.
     */
    @Override
    public boolean isInCallHandoverOrReconnecting() {
        final TelephonyService service = OblafenController.getInstance().getTelephonyService();
        return service != null &&
                (service.isInCallHandover() ||
                        OblafenController.getInstance()
                                .getClientState(OblafenController.getInstance().getCurrentOblafenClientId())
                                .isReconnecting());
    }

    @Override
    public boolean isVideoHandover() {
        final TelephonyService service = OblafenController.getInstance().getTelephonyService();
        return service != null && service.isVideoHandover();
    }

    /**
     * The serviceName argument is logged under the label callId.
     */
    @Override
    public void onCallHandover(String serviceName, HandoverState status) {
        Log.add(TAG, ": onCallHandover: callId=", serviceName, ", status=", status);

        // On handover start the lines-appearance manager is told to refresh before the handover
        // URI and video flag are logged.
        if (status == HandoverState.STATE_STARTED) {
            ((LinesAppearanceController) OblafenController.getInstance().getInternalSDKManagers()
                            .getManager(InternalSDKManagers.Manager.LINE_APPEARANCE))
                    .forceLinesRefresh();
            Log.add(TAG, ": onCallHandover: CALL_HANDOVER_STARTED, sessionInHandover uriInHandover=", getUriInHandover(),
                    " videoInHandover=", isVideoHandover());
        }
        // Any status other than STATE_STARTED stops the loop, so every non-start handover event
        // silences sound 10.
        if(    status == HandoverState.STATE_STARTED ) {
            SoundEffectController.getInstance().playSoundInLoop(10,0);
        }else {
            SoundEffectController.getInstance().stopSoundInLoop(10);
        }
    }

    @Override
    public void onClientStateChanged(String clientId, ClientState clientState)
    {

        // Both values are read from the managers registered under TELEPHONY and CALL_HANDOVER.
        // Those registrations must be a TelephonyManager and a CallHandoverController, or the
        // casts throw.
        boolean isCurrentCallActive = ((TelephonyManager) OblafenController.getInstance().getInternalSDKManagers()
                        .getManager(InternalSDKManagers.Manager.TELEPHONY))
                        .hasCallActive();
        boolean isInHandover =
                ((CallHandoverController)OblafenController.getInstance().getInternalSDKManagers()
                .getManager(InternalSDKManagers.Manager.CALL_HANDOVER)).isInCallHandover();

        Log.add(TAG, ": onClientStateChanged: isInCall=", isCurrentCallActive, " isInCallHandover=", isInHandover);

        // The sound plays only when a call or handover is in progress and the client is
        // provisioned but disconnected; reconnecting outside handover stops it.
        if(isCurrentCallActive  || isInHandover) {
            try {
                // A connected client that is still in handover, or a disconnected but
                // unprovisioned client, falls through both branches and leaves the sound as it
                // was.
                if (!clientState.isConnected() && clientState.isProvisioned()) {
                    SoundEffectController.getInstance().playSoundInLoop(10,0);
                } else if (clientState.isConnected() && !isInHandover) {
                    SoundEffectController.getInstance().stopSoundInLoop(10);
                }
            }catch (Exception e){
               Log.printStackTrace(e);
            }
        } else{
            // With no active call and no handover, stopSoundInLoop is called with -100 instead of
            // the id 10 used elsewhere.
            SoundEffectController.getInstance().stopSoundInLoop(-100);
        }
    }

    @Override
    public void removeListener(CallHandoverListener listener) {
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }
}
