package com.meldevo.sdk.managers.client;

import android.content.Context;

import com.meldevo.sdk.exceptions.SDKException;

/**
 * <code><pre>
 * CLASS:
 *  extends LoggingManagerAbstract
 *
 * IMPLEMENTS:
 *  none
 *
 * EXTENDS:
 *  LoggingManagerAbstract
 *
 * RESPONSIBILITIES:
 *   Manages client and network trace logging.
 *
 * USAGE:
 *   See each method.
 *
 * </pre></code>
 */
public class LoggingManager extends LoggingManagerAbstract {

    //**********************************************************************
    // CONSTRUCTOR
    //**********************************************************************
    /**
     * @param context application context
     */
    public LoggingManager(Context context) {
        // All behaviour lives in the superclass; the public overrides here widen its
        // package-private methods into the public API.
        super(context);
    }

    /**
     * @see LoggingManagerAbstract#isClientLoggingEnabled()
     */
    @Override
    public boolean isClientLoggingEnabled() {
        return super.isClientLoggingEnabled();
    }

    /**
     * @see LoggingManagerAbstract#isNetworkTraceLoggingEnabled()
     */
    @Override
    public boolean isNetworkTraceLoggingEnabled() {
        return super.isNetworkTraceLoggingEnabled();
    }

    /**
     * @see LoggingManagerAbstract#sendLogsToCap(Context context)
     */
    @Override
    public void sendLogsToCap(Context context) {
        // The context argument is separate from the one given to the constructor; it is only
        // written to the log.
        super.sendLogsToCap(context);
    }

    /**
     * @see LoggingManagerAbstract#toggleClientLogging(boolean isEnabled)
     */
    @Override
    public void toggleClientLogging(boolean isEnabled) throws SDKException {
        // This has no effect beyond logging, so isClientLoggingEnabled still returns false
        // afterwards.
        super.toggleClientLogging(isEnabled);
    }

    /**
     * @see LoggingManagerAbstract#toggleNetworkTraceLogging(boolean isEnabled)
     */
    @Override
    public void toggleNetworkTraceLogging(boolean isEnabled) throws SDKException {
        super.toggleNetworkTraceLogging(isEnabled);
    }
}
