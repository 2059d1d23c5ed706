package com.pelvatix.visualvoicemail.api.events;

import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;

/**
 * Communicate voicemail message-related events to the client for asynchronous processing.
 * 
 * The application can deal with the voicemail message in any way it find suitable within the lifetime of the
 * application, or once the app goes to background. For example, the application can perform the following: - ignore the
 * voicemail message data by performing nothing - immediately store the message on the foreground UI thread - defer
 * storage of the message by continuing execution in the background - permanently store the message on non-volatile
 * memory that persists during the application and/or device restart - permanently discard the voicemail message data and
 * throw the message from memory or other non-volatile memory
 * 
 * The application has full control over how and when the voicemail message data should be handled, permanently maintained
 * and deleted.
 * 
 * @see VzVisualVoicemailClient
 * @see IVzVoicemail
 * 
 * 
 */
public class VoicemailManagementMessageEventArgs extends EventArgsBase {

  /**
   * Both fields default to null and the constructor assigns them unchecked, so callers of the
   * getters must handle null.
   */
  private VoicemailMessageManagementType type = null;
  /**
   * Package-private, unlike the other fields, so classes in this package can read or replace it
   * without the setter.
   */
  IVzVoicemail voicemail = null;

  /**
   * Public constructor
   * 
   * @param type
   *          VoicemailMessageManagementType
   * @param voicemail
   *          IVzVoicemail
   */
  public VoicemailManagementMessageEventArgs(VoicemailMessageManagementType type, IVzVoicemail voicemail) {
    this.type = type;
    this.voicemail = voicemail;
  }

  /**
   * @return the type
   */
  public VoicemailMessageManagementType getType() {
    return type;
  }

  /**
   * @return the voicemail
   */
  public IVzVoicemail getVoicemail() {
    return voicemail;
  }

  /**
   * @param type
   *          the type to set
   */
  public void setType(VoicemailMessageManagementType type) {
    this.type = type;
  }

  /**
   * @param voicemail
   *          the voicemail to set
   */
  public void setVoicemail(IVzVoicemail voicemail) {
    this.voicemail = voicemail;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Uses toDebugString for the voicemail, and writes "null" when no voicemail is set so that
    // logging never throws. A null type also prints as "null".
    sb.append("[type=").append(type).append("][voicemail=").append(voicemail != null ? voicemail.toDebugString() : "null").append("]");
    return sb.toString();
  }
}
