/*
 * A single callback, called once per log entry.
 */
package com.pelvatix.visualvoicemail.api.events;

/**
 * Receives the library's log entries once registered with the client.
 */
public interface ILogging {

  void onLoggingEntry(LoggingEventArgs eventArgs);
}
