package com.pelvatix.visualvoicemail.api.events;

import com.pelvatix.visualvoicemail.api.enums.ServerTask;
import com.pelvatix.visualvoicemail.api.enums.VoicemailServerConnectionEvent;

/**
 * Communicate voicemail server connection events to the client when the client is accessing voicemail server
 * resources. Intermediate events are arguably uninteresting to the Visual Voicemail app except for the final event; Event
 * {@code connected} means that the app can perform voicemail server-based operations.
 * 
 * @see VzVisualVoicemailClient
 * 
 */
public class VoicemailServerConnectionEventArgs extends EventArgsBase {

  /**
   * Both start as UNKNOWN, so toString prints a value for each even before the setters run.
   */
  private VoicemailServerConnectionEvent voicemailServerConnectionEvent = VoicemailServerConnectionEvent.UNKNOWN;
  private ServerTask voicemailServerTask = ServerTask.UNKNOWN;

  /**
   * Public constructor
   */
  public VoicemailServerConnectionEventArgs() {

  }

  /**
   * Get voicemail server {@link VoicemailServerConnectionEvent}
   * 
   * @return {@link VoicemailServerConnectionEvent}
   */
  public VoicemailServerConnectionEvent getVoicemailServerConnectionEvent() {
    return voicemailServerConnectionEvent;
  }

  /**
   * Get voicemail server task {@link ServerTask}
   * 
   * @return {@link ServerTask}
   */
  public ServerTask getVoicemailServerTask() {
    return voicemailServerTask;
  }

  /**
   * @param voicemailServerConnectionEvent
   *          {@link VoicemailServerConnectionEvent}
   */
  public void setVoicemailServerConnectionEvent(VoicemailServerConnectionEvent voicemailServerConnectionEvent) {
    this.voicemailServerConnectionEvent = voicemailServerConnectionEvent;
  }

  /**
   * @param voicemailServerTask
   *          {@link ServerTask}
   */
  public void setVoicemailServerTask(ServerTask voicemailServerTask) {
    this.voicemailServerTask = voicemailServerTask;
  }

  /**
   * Output has the form "[voicemailServerConnectionEvent=X][voicemailServerTask=Y]", and the two
   * error fields are added only in the ERROR case.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();

    stringBuilder.append("[voicemailServerConnectionEvent=");
    stringBuilder.append(voicemailServerConnectionEvent);
    stringBuilder.append("][voicemailServerTask=");
    stringBuilder.append(voicemailServerTask);

    // The error text and description inherited from EventArgsBase appear only for the ERROR event;
    // for any other event they are left out even when set.
    if (voicemailServerConnectionEvent == VoicemailServerConnectionEvent.ERROR) {
      stringBuilder.append("][errorText=");
      stringBuilder.append(errorText);
      stringBuilder.append("][errorDescription=");
      stringBuilder.append(errorDescription);
    }

    // Closes the last bracket on both paths, with or without the error fields.
    stringBuilder.append("]");

    return stringBuilder.toString();
  }
}
