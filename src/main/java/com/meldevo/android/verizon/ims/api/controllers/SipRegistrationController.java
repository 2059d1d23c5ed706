/*
 * Watches SIP traffic for REGISTER responses and decides when to start the enhanced dialer with
 * the raw response text. The constructor subscribes this controller to the traffic controller of
 * the given SipManagerController. onSipResponse then filters by CSeq and reads the Contact headers
 * of a 200 response. A separate platform registration listener is installed by
 * addRegistrationListener and removed by terminate; it logs progress and reports failure to the
 * shared controller.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.net.sip.SipRegistrationListener;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.List;

public class SipRegistrationController implements SipTrafficListener {

    private static final String TAG = "SipRegistrationController";

    /**
     * A new instance is made on each addRegistrationListener call, and the platform manager is
     * handed the same instance.
     */
    private RegistrationListenerImpl registrationListener;
    private final SipManagerController sipMgrController;


    /**
     * Subscribes to traffic here, so onSipRequest and onSipResponse need no separate setup call.
     */
    public SipRegistrationController(SipManagerController sipMgrController) {
        this.sipMgrController = sipMgrController;
        sipMgrController.getSipTrafficController().addListener(this);
    }


    public void addRegistrationListener() {
        Log.add(TAG, ": addRegistrationListener");
        registrationListener = new RegistrationListenerImpl();
        // If the platform manager is null, the listener is created but not installed.
        if (sipMgrController.getSipManager() != null) {
            sipMgrController.getSipManager().setRegistrationListener(registrationListener);
        }
    }


    @Override
    public SipMessage onSipRequest(SipMessage sipRequest) {
        Log.add(TAG, ": onSipRequest: ignoring");
        return null;
    }


    @Override
    public boolean onSipResponse(final SipMessage sipResponse) {
        Log.add(TAG, ": onSipResponse");

        String cseq = sipResponse.getSingleInstanceHeaderValue(SipMessage.HEADER_CSEQ);
        Log.add(TAG, ": onSipResponse: cseq=", cseq);
        if (cseq != null && cseq.contains(SipMessage.METHOD_REGISTER)) {
            Log.add(TAG, ": onSipResponse: METHOD_REGISTER: responseCode=", sipResponse.getResponseCode());

            if (sipResponse.getResponseCode() == 401) {
                Log.add(TAG, ": onSipResponse: METHOD_REGISTER: 401 ignore this since expected, intermediate state, should register soon");

            } else {

                if (sipResponse.getResponseCode() == 200) {
                    List<String> contactHeaders = sipResponse.getMultipleInstancesHeaderValues(SipMessage.HEADER_CONTACT);
                    Log.add(TAG, ": onSipResponse: contactHeaders.size=", contactHeaders.size());

                    boolean isVoLTEAvailable = false;
                    boolean isCsAvailable = false;
                    boolean isUnregisterResponse = false;
                    boolean isVideoAvailable = false;
                    // Contacts with a non-empty reg-id are skipped. Among the rest, the video flag
                    // comes from the last such contact. An expires of "0", or a telephony
                    // parameter containing "volte" or "cs", in any of them sets its flag for good.
                    for (String contact : contactHeaders) {
                        Log.add(TAG, ": onSipResponse: contactHeader=", contact);

                        String registID = SipMessage.getAttributeByName(contact, "reg-id");
                        if (TextUtils.isEmpty(registID)) {
                            isVideoAvailable = contact.contains("video;"); // single contact header for video

                            String telephonyServices = SipMessage.getAttributeByName(contact, "+g.gsma.rcs.telephony");
                            String expires = SipMessage.getAttributeByName(contact, "expires");
                            Log.add(TAG, ": onSipResponse: telephonyServices=", telephonyServices, " expires=", expires,
                                    " isVideoAvailable=", isVideoAvailable);
                            if (TextUtils.equals("0", expires)) {
                                isUnregisterResponse = true;
                            }
                            if (!TextUtils.isEmpty(telephonyServices)) {
                                if (telephonyServices.contains("volte")) {
                                    isVoLTEAvailable = true;
                                }
                            }
                            if (!TextUtils.isEmpty(telephonyServices)) {
                                if (telephonyServices.contains("cs")) {
                                    isCsAvailable = true;
                                }
                            }
                        } else {
                            Log.add(TAG, ": onSipResponse: ignore this header (secondary device)");
                        }
                    }

                    Log.add(TAG, ": onSipResponse: METHOD_REGISTER: isUnregisterResponse=",
                            isUnregisterResponse, " isVoLTEAvailable=", isVoLTEAvailable, " isCsAvailable=", isCsAvailable,
                            " isVideoAvailable=", isVideoAvailable);

                    // Any contact with expires=0 ends the handling here without starting the
                    // dialer, even if VoLTE was also seen.
                    if (isUnregisterResponse) {
                        Log.add(TAG, ": onSipResponse: METHOD_REGISTER: unregister response, expecting new register response soon");
                        return false;
                    } else {
                        // Without VoLTE, or when the API is already registered, control falls
                        // through to initEnhancedDialer below.
                        if (isVoLTEAvailable) {

                            boolean isApiRegistered = sipMgrController.isRegisteredWithApi();
                            Log.add(TAG, ": onSipResponse: is API considered registered, isApiRegistered=", isApiRegistered);

                            if (isApiRegistered) {  // API is registered, send init to proceed with the flow
                                Log.add(TAG, ": onSipResponse: API considered registered, send init now");
                            } else { // API not registered yet, retry once after a delay
                                Log.add(TAG, ": onSipResponse: API considered not yet registered, delay init");

                                // One retry after 1000 ms on the main looper handler. If the API
                                // is still not registered then, nothing more happens for this
                                // response.
                                sipMgrController.getMainLooperHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isRegistered = sipMgrController.isRegisteredWithApi();
                                        Log.add(TAG, ": onSipResponse: API considered registered after delay, isRegistered=", isRegistered);
                                        if (isRegistered) {  // API is registered, send init to proceed with the flow
                                            sipMgrController.initEnhancedDialer(sipResponse.getRaw());
                                        }
                                    }
                                }, 1000);

                                return false;
                            }
                        }
                    }
                }

                // Reached for a 200 that is not an unregister and either lacks VoLTE or finds the
                // API registered, and for any code other than 200 and 401.
                sipMgrController.initEnhancedDialer(sipResponse.getRaw());
            }
        }
        return false;
    }


    /**
     * Clears the platform registration listener only when the manager exists.
     */
    public void terminate() {
        Log.add(TAG, ": terminate");
        if (sipMgrController.getSipManager() != null) {
            sipMgrController.getSipManager().setRegistrationListener(null);
        }
    }


    /**
     * Only onRegistrationFailed changes state; the other two callbacks just log.
     */
    private class RegistrationListenerImpl implements SipRegistrationListener {

        private static final String TAG = "SipRegistrationListener";

        @Override
        public void onRegistering(String localProfileUri) {
            Log.add(TAG, ": onRegistering: localProfileUri=" + localProfileUri);

        }

        @Override
        public void onRegistrationDone(String localProfileUri, long expiryTime) {
            Log.add(TAG, ": onRegistrationDone: localProfileUri=" + localProfileUri + ", expiryTime=" + expiryTime);
        }

        @Override
        public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
            Log.add(TAG, ": onRegistrationFailed: localProfileUri=" + localProfileUri + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage);

            // Any registration failure from the platform listener marks the controller not
            // registered.
            sipMgrController.setRegistrationState(SipManagerController.REG_STATE_NOT_REGISTERED);
        }

    }
}
