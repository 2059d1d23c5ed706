/*
 * Forwards log entries for the module named by MODULE_NAME to Log2, through one shared instance
 * that registers itself with the common logger when first created and unregisters when deleted.
 */
package com.pelvatix.messaging.internal.utils;

import app.platform.common.util.logging.Log2;

import com.pelvatix.common.events.ILogging;

/**
 * Logging Utilities
 * 
 */
public class Logger implements ILogging {

    public static String MODULE_NAME = "Messaging";

    private static Logger instance = null;

    private Logger() {
    }

    public synchronized static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
            // Runs only on first creation, so repeated getInstance calls register the module once.
            com.pelvatix.common.utils.Logger.getInstance().registerLoggingEvents(MODULE_NAME, instance);
        }
        return instance;
    }

    public static void deleteInstance() {
        if (instance != null) {
            // Unregistering before clearing lets a later getInstance register a new instance under
            // the same name.
            com.pelvatix.common.utils.Logger.getInstance().unregisterLoggingEvents(MODULE_NAME);
            instance = null;
        }
    }

	@Override
	public void onVerboseEntry(String logger) {
		Log2.verbose(logger);
		
	}

	@Override
	public void onInfoEntry(String logger) {
		Log2.info(logger);
		
	}

	@Override
	public void onDebugEntry(String logger) {
		Log2.info(logger);
	}

	@Override
	public void onErrorEntry(String logger) {
		Log2.error(logger);
		
	}
}
