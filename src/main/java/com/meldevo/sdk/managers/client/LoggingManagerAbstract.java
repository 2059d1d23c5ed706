package com.meldevo.sdk.managers.client;

import android.content.Context;

import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.utils.Log;

/**
 * <code><pre>
 * CLASS:
 *  extends none
 *
 * IMPLEMENTS:
 *  none
 *
 * EXTENDS:
 *  none
 *
 * RESPONSIBILITIES:
 *   Manages client and network trace logging. Logging is not enabled in this build.
 *
 * USAGE:
 *   See each method.
 *
 * </pre></code>
 */
class LoggingManagerAbstract {

    //**********************************************************************
    // VARIABLES
    //**********************************************************************
    @SuppressWarnings({"UnusedDeclaration", "PMD.UnusedPrivateField"})
    private static final String TAG = "LoggingManager";

    @SuppressWarnings("PMD.UnusedPrivateField")
    private final Context context;

    //**********************************************************************
    // CONSTRUCTOR
    //**********************************************************************

    /**
     * Class constructor. Stores the context.
     */
    LoggingManagerAbstract(final Context context) {
        // The context is stored but never read by any method here.
        this.context = context;
    }


    //**********************************************************************
    // PUBLIC METHODS
    //**********************************************************************

    /**
     * Get client logging state
     * <p>
     * Logging is not enabled in this build, so this always returns false.
     *
     * @return if client logging is enabled
     */
    boolean isClientLoggingEnabled() {
        Log.add(TAG, ": isClientLoggingEnabled: LOGGING NOT ENABLED");
        // Constant result, whatever earlier toggle calls did, because no logging state is kept.
        return false;
    }

    /**
     * Get network trace logging state
     * <p>
     * Logging is not enabled in this build, so this always returns false.
     *
     * @return if network trace logging is enabled
     */
    boolean isNetworkTraceLoggingEnabled() {
        Log.add(TAG, ": isNetworkTraceLoggingEnabled: LOGGING NOT ENABLED");
        // Constant false; toggleNetworkTraceLogging does not change it.
        return false;
    }

    /**
     * Send logs to CAP
     * <p>
     * Logging is not enabled in this build; this only logs the call.
     *
     * @param context calling context
     */
    void sendLogsToCap(Context context) {
        // The context is logged through string concatenation, so a null context appears as "null"
        // instead of throwing.
        Log.add(TAG, ": sendLogsToCap: context=" + context);
        Log.add(TAG, ": sendLogsToCap: LOGGING NOT ENABLED");
    }

    /**
     * Set client logging state
     * <p>
     * Logging is not enabled in this build; this only logs the call.
     *
     * @param isEnabled boolean is client logging is enabled
     */
    void toggleClientLogging(boolean isEnabled) throws SDKException {
        // The requested value is only logged; nothing is stored, so repeated or conflicting calls
        // make no difference.
        Log.add(TAG, ": toggleClientLogging: isEnabled=" + isEnabled);
        Log.add(TAG, ": toggleClientLogging: LOGGING NOT ENABLED");
    }

    /**
     * Set network trace logging state
     * <p>
     * Logging is not enabled in this build; this only logs the call.
     *
     * @param isEnabled boolean is network trace logging is enabled
     */
    void toggleNetworkTraceLogging(boolean isEnabled) throws SDKException {
        // Like the client toggle, this only writes to the log and changes no state.
        Log.add(TAG, ": toggleNetworkTraceLogging: isEnabled=" + isEnabled);
        Log.add(TAG, ": toggleNetworkTraceLogging: LOGGING NOT ENABLED");
    }

}
