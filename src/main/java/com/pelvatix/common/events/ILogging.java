/*
 * Callback interface with one method per log level, each given the entry's message text.
 */
package com.pelvatix.common.events;

/**
 * Receives the entries that com.pelvatix.common.utils.Logger routes to a registered module.
 */
public interface ILogging
{
	void onDebugEntry(String msg);

	void onErrorEntry(String msg);

	void onInfoEntry(String msg);

	void onVerboseEntry(String msg);
}
