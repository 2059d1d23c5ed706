package com.pelvatix.common.utils;

import com.pelvatix.common.events.ILogging;

import java.util.HashMap;

/**
 * Logger class provides logging utilities to the EMBMS tool
 */
public class Logger
{
	/** Singleton logging instance */
	private static Logger instance = null;

	/** HashMap for keeping track of registered logging event handlers */
	private HashMap<String, ILogging> loggingEventHandlers = new HashMap<>();

	/** Object for locking access to the registered events HashMap */
	private Object loggingLock = new Object();

	/**
	 * Logger constructor
	 */
	private Logger()
	{
	}

	/**
	 * Calls the specific module's onDebugEntry method to transmit the debug message
	 *
	 * @param module Module name
	 * @param msg Message to log
	 */
	private void callDebugMooduleMethod(String module, String msg)
	{
		// Each lookup and handler call happens under one lock, so a handler runs while it is
		// registered and log calls from all threads are serialized.
		synchronized (loggingLock)
		{
			ILogging eventHandler = loggingEventHandlers.get(module);

			// A message for a module with no registered handler is silently dropped.
			if (eventHandler != null)
			{
				eventHandler.onDebugEntry(msg);
			}
		}
	}

	/**
	 * Calls the specific module's onErrorEntry method to transmit the error message
	 *
	 * @param module Module name
	 * @param msg Message to log
	 */
	private void callErrorMooduleMethod(String module, String msg)
	{
		synchronized (loggingLock)
		{
			ILogging eventHandler = loggingEventHandlers.get(module);

			if (eventHandler != null)
			{
				eventHandler.onErrorEntry(msg);
			}
		}
	}

	/**
	 * Calls the specific module's onInfoEntry method to transmit the info message
	 *
	 * @param module Module name
	 * @param msg Message to log
	 */
	private void callInfoMooduleMethod(String module, String msg)
	{
		synchronized (loggingLock)
		{
			ILogging eventHandler = loggingEventHandlers.get(module);

			if (eventHandler != null)
			{
				eventHandler.onInfoEntry(msg);
			}
		}
	}

	/**
	 * Calls the specific module's onVerboseEntry method to transmit the verbose message
	 *
	 * @param module Module name
	 * @param msg Message to log
	 */
	private void callVerboseMooduleMethod(String module, String msg)
	{
		synchronized (loggingLock)
		{
			ILogging eventHandler = loggingEventHandlers.get(module);

			if (eventHandler != null)
			{
				eventHandler.onVerboseEntry(msg);
			}
		}
	}
	/**
	 * Deletes the singleton logging instance
	 */
	public static void deleteInstance()
	{
		// Clearing the instance drops all registered handlers with it, since the map lives in the
		// instance.
		if (instance != null)
		{
			instance = null;
		}
	}

	/**
	 * Singleton logging instance
	 *
	 * @return Logger singleton instance
	 */
	public static synchronized Logger getInstance()
	{
		// Creation is lazy and guarded by the method lock, so only one instance is built at a
		// time.
		if (instance == null)
		{
			instance = new Logger();
		}

		return instance;
	}

	/**
	 * Registers the logging event handler for the specified module

	 * @param module Module name
	 * @param eventHandler Module's logging event handler to register
	 */
	public void registerLoggingEvents(String module, ILogging eventHandler)
	{
		// A null module is ignored; a second registration under the same name replaces the earlier
		// handler.
		if (module != null) {
			synchronized (loggingLock) {
				loggingEventHandlers.put(module, eventHandler);
			}
		}
	}

	/**
	 * Calls the specific module's onDebugEntry method to transmit the debug message
	 *
	 * @param msg Message to log
	 * @param module Module name
	 */
	public void sendDebugModuleEntry(String msg, String module)
	{
		// A null message or module drops the entry without reaching any handler.
		if (msg != null && module != null)
		{
			callDebugMooduleMethod(module, msg);
		}
	}

	/**
	 * Calls the specific module's onErrorEntry method to transmit the error message
	 *
	 * @param msg Message to log
	 * @param module Module name
	 */
	public void sendErrorModuleEntry(String msg, String module)
	{
		if (msg != null && module != null)
		{
			callErrorMooduleMethod(module, msg);
		}
	}

	/**
	 * Calls the specific module's onInfoEntry method to transmit the info message
	 *
	 * @param msg Message to log
	 * @param module Module name
	 */
	public void sendInfoModuleEntry(String msg, String module)
	{
		if (msg != null && module != null)
		{
			callInfoMooduleMethod(module, msg);
		}
	}

	/**
	 * Calls the specific module's onVerboseEntry method to transmit the verbose message
	 *
	 * @param msg Message to log
	 * @param module Module name
	 */
	public void sendVerboseModuleEntry(String msg, String module)
	{
		if (msg != null && module != null)
		{
			callVerboseMooduleMethod(module, msg);
		}
	}

	/**
	 * Unregisters the logging event handler for the specified module

	 * @param module Module name
	 */
	public void unregisterLoggingEvents(String module)
	{
		if (module != null) {
			synchronized (loggingLock) {
				// Removing a module that was never registered does nothing.
				loggingEventHandlers.remove(module);
			}
		}
	}
}
