package com.meldevo.android.verizon.ims.api.controllers;

import android.content.Context;

import com.meldevo.android.verizon.ims.api.service.TelephonyServiceEnhanced;
import com.meldevo.utils.Log;

import java.util.Vector;

import oblafen.settings.AppMode;

import verizon.net.sip.SipDialog;

/**
 * Builds, sends and dispatches SIP messages for the SIP manager controller; it fans received
 * messages out to listeners, stopping at the first one that handles them.
 */
public class SipTrafficController
{
    // Logging tag
    private static final String TAG = "SipTrafficController";

    // Preset header values
    private static final String MAX_FORWARD_VALUE = "70";
    private static final String USER_AGENT_VALUE = "Summit Tech V4B";

    // Registered listeners
    private final Vector<SipTrafficListener> listeners;

    // Controller used for sending and for access to the SIP dialog
    private final SipManagerController sipManagerController;

    // Cast to array for listener callbacks
    private SipTrafficListener[] listenerArray;

    // Counter for the next CSeq identifier
    private int cseqCounter;

    /**
     * Serializes outgoing sends through the SIP dialog and keeps a received message's raw log line
     * from interleaving with a send.
     */
    private Object lock = new Object();

    /**
     * Creates a new instance.
     */
    SipTrafficController(SipManagerController sipManagerController)
    {
        // Init members
        cseqCounter = 5000;
        // Starts at 5000, so the first request without a given CSeq uses 5000 and the next one
        // 5001.
        listeners = new Vector<>(3);

        // Log creation of the object
        Log.add(TAG, ": <new>");

        // Save link
        this.sipManagerController = sipManagerController;
    }

    /**
     * Returns the listeners to notify
     */
    private SipTrafficListener[] getListeners()
    {
        // Check if cast is needed
        if (listenerArray == null) {
            // Cached snapshot of the listener list. It is rebuilt only after add, remove or
            // terminate clears it, so a loop over it is unaffected by listeners changing during a
            // callback.
            listenerArray = listeners.toArray(new SipTrafficListener[listeners.size()]);
        }

        // Return list
        return listenerArray;
    }

    /**
     * Returns the next CSeq identifier
     */
    private int getNextCSeq()
    {
        // Post-increment returns the current value first, so successive calls yield 5000, 5001,
        // 5002 and so on. This is not synchronized, so concurrent callers may get the same number.
        return cseqCounter++;
    }

    /**
     * Adds a listener to listen to SIP messages from the SIP traffic controller
     */
    public void addListener(SipTrafficListener listener)
    {
        // Only add once and invalidate
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // Clears the cached array so the next dispatch sees the new listener.
            listenerArray = null;
        }
    }

    /**
     * Creates a new SIP request
     */
    public SipMessage createRequest(String method, oblafen.Uri requestUri, int cseq)
    {
        // Create the new message
        SipMessage message = new SipMessage();

        // Set properties
        message.isResponse = false;
        message.method = method;

        // Prepare values
        final oblafen.Uri localUri = sipManagerController.getLocalUri();
        // The From value is the local URI in angle brackets, for example "<sip:a@b>".
        final String from = new StringBuilder(100).append('<').append(localUri.getValue()).append('>').toString();

        // Set request uri
        message.requestUri = requestUri.getValue();

        // Add headers
        message.addHeader("To", requestUri.getValue());
        message.addHeader("From", from);
        message.addHeader("Max-Forwards", MAX_FORWARD_VALUE);
        message.addHeader("User-Agent", USER_AGENT_VALUE);

        // CSeq
        if (cseq != -1) {
            // A caller-supplied CSeq is the previous sequence number, so the request uses the one
            // after it. Passing 7 gives "8 INVITE". Only -1 selects the internal counter.
            message.addHeader("CSeq", String.valueOf(cseq + 1) + " " + method);
        } else {
            message.addHeader("CSeq", String.valueOf(getNextCSeq()) + " " + method);
        }

        // Return created message
        return message;
    }

    /**
     * Creates a new SIP request, based on the given transaction
     */
    public SipMessage createRequestRefresh(SipMessage transaction)
    {
        // Check for error
        if (transaction == null || transaction.isResponse) {
            // Only requests can be refreshed; a null or response input yields null.
            return null;
        }

        // Create a clone from the given transaction
        SipMessage message = transaction.clone();

        // Increment the CSeq identifier
        message.replaceHeader("CSeq", String.valueOf(message.getCSeqValue() + 1) + " " + message.method);

        // Remove Via branch identifier
        message.removeSingleInstanceHeaderAttribute("Via", "branch");

        // Remove Contact header
        message.removeHeader("Contact");

        // Return new transaction
        return message;
    }

    /**
     * Creates a new SIP response
     */
    public SipMessage createResponse(SipMessage requestTransaction, int responseCode, String responsePhrase)
    {
        // Create the response message
        SipMessage transaction = new SipMessage();

        // Set properties
        transaction.isResponse = true;
        // The request is not null-checked; every copied header comes from it.
        transaction.responseCode = String.valueOf(responseCode);
        transaction.responsePhrase = responsePhrase;

        // Add headers
        transaction.addHeader("From", requestTransaction.getSingleInstanceHeaderValue("From"));
        transaction.addHeader("To", requestTransaction.getSingleInstanceHeaderValue("To"));
        transaction.addHeader("CSeq", requestTransaction.getSingleInstanceHeaderValue("CSeq"));
        transaction.addHeader("Call-ID", requestTransaction.getSingleInstanceHeaderValue("Call-ID"));
        // From, To, CSeq, Call-ID and Via are copied unchanged, so the response matches the
        // request's transaction.
        transaction.addHeader("Via", requestTransaction.getSingleInstanceHeaderValue("Via"));
        transaction.addHeader("Max-Forwards", MAX_FORWARD_VALUE);

        // Return created message
        return transaction;
    }

    /**
     * Called when a SIP message is received
     */
    public void onSipReceived(Context context, final SipMessage message)
    {
        try {
            // Once the manager is released, incoming traffic is dropped before any listener is
            // called.
            if (sipManagerController.isReleased()) {
                Log.add(TAG, ": onSipReceived: ignored, controller is released");
                return;
            }

            synchronized (lock) {
                Log.add(TAG, ": onSipReceived: <== " + message.getRaw());
            }

            // Notify all observers
            final SipTrafficListener[] listeners = getListeners();

            // Check Android application mode
            AppMode currentAppMode = sipManagerController.getCurrentAppMode();
            // In any mode other than ENHANCED, only the SipRegistrationController is notified; all
            // other listeners are skipped.
            boolean handleOnlyRegister = (currentAppMode != AppMode.ENHANCED);

            Log.add(TAG, ": onSipReceived: handleOnlyRegister=" + handleOnlyRegister);

            // Check for response
            if (message.isResponse) {
                for (SipTrafficListener listener : listeners) {
                    try {
                        // Only notify the SipRegistrationController if we are in stub mode
                        if (!handleOnlyRegister || listener instanceof SipRegistrationController) {
                            // Listeners are asked in registration order. The first one that
                            // returns true consumes the response, and later ones are not called.
                            final boolean handled = listener.onSipResponse(message);

                            Log.add(TAG, ": onSipReceived: isResponse, listener: " + listener.getClass().getSimpleName() + ": handled=" + handled);
                            if (handled) {
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        // A failing listener is logged and the loop moves on to the next one.
                        Log.printStackTrace(t);
                    }
                }

                // Ringback is driven here, not by the listeners. 180 starts it and 183 stops it,
                // and only in ENHANCED mode. This runs whether or not a listener handled the
                // response.
                if (!handleOnlyRegister && message.getResponseCode() == 180) {
                    Log.add(TAG, ": onSipReceived: 180 ringing, start ringback");

                    // Assumes the telephony service is a TelephonyServiceEnhanced in ENHANCED
                    // mode; any other type makes the cast throw, and the outer catch logs it.
                    TelephonyServiceEnhanced service = (TelephonyServiceEnhanced) sipManagerController.getOblafenManager().getTelephonyService();
                    service.startRingToneOutgoing();

                } else if (!handleOnlyRegister && message.getResponseCode() == 183) {

                    Log.add(TAG, ": onSipReceived: 183 session in progress, stop ringback");

                    TelephonyServiceEnhanced service = (TelephonyServiceEnhanced) sipManagerController.getOblafenManager().getTelephonyService();
                    service.stopRingToneOutgoing();

                }


                // Return
                return;
            }

            // Create response to send
            SipMessage responseMessage = null;

            // Notify listeners
            for (SipTrafficListener listener : listeners) {
                try {
                    // Only notify the SipRegistrationController if we are in stub mode
                    if (!handleOnlyRegister || listener instanceof SipRegistrationController) {
                        // The first listener that returns a non-null response wins. That response
                        // is sent back, and later listeners are not called.
                        responseMessage = listener.onSipRequest(message);

                        Log.add(TAG, ": onSipReceived: isRequest, listener: " + listener.getClass().getSimpleName() + ": handled=" + (responseMessage != null));
                        if (responseMessage != null) {
                            break;
                        }
                    }
                } catch (Throwable t) {
                    Log.printStackTrace(t);
                }
            }

            // Check if a response should be send
            if (responseMessage != null) {
                // Send response to incoming message
                sendSipMessage(responseMessage);
            } else {
                Log.add(TAG, ": onSipReceived: no response to send");
            }
        } catch (Throwable t) {
            // No exception from receive handling leaves this method; all are only logged.
            Log.printStackTrace(t);
        }
    }

    /**
     * Removes a listener
     */
    public void removeListener(SipTrafficListener listener)
    {
        // Remove listener and invalidate
        listeners.remove(listener);
        // Invalidated even when the listener was not registered.
        listenerArray = null;
    }

    /**
     * Sends a SIP message
     * <ul>
     * <li><i>sipMessage</i>: The message</li>
     * </ul>
     */
    public SipMessage sendSipMessage(SipMessage sipMessage)
    {

        synchronized (lock) {

            // Check SIP dialog
            final SipDialog sipDialog = sipManagerController.getSipDialog();
            if (sipDialog == null) {
                // Without a dialog nothing is sent and the caller gets null.
                Log.add(TAG, ": sendSipMessage: sipDialog is null, exception? abort!");
                return null;
            } else {
                Log.add(TAG, ": sendSipMessage: sipManagerController.getSipDialog()=", sipManagerController.getSipDialog());
            }

            // Log message
            final String raw = sipMessage.getRaw();
            Log.add(TAG, ": sendSipMessage: requestUri=" + sipMessage.getRequestUri() + " ==> " + raw);

            // Send
            final String responseAsString = sipManagerController.getSipDialog().sendSIP(null, 0, raw);

            // Log
            Log.add(TAG, ": sentSipMessage: ==> " + responseAsString);

            // Parse
            return responseAsString != null ? SipMessage.parse(responseAsString) : null;
        }
    }

    /**
     * Terminates the object
     */
    void terminate()
    {
        Log.add(TAG, ": terminate");

        // Clear listeners
        if (listeners != null) {
            listeners.clear();
            listenerArray = null;
        }
    }
}
