/*
 * A single callback whose one argument type carries every kind of server event.
 */
package com.pelvatix.visualvoicemail.api.events;

/**
 * Receives the begin and end of each server task, and its errors.
 */
public interface IVoicemailServerConnection {

  void onVoicemailServerConnectionEvent(VoicemailServerConnectionEventArgs eventArgs);
}
