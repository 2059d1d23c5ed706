package com.pelvatix.visualvoicemail.api.events;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;

/**
 * Communicate attachment-related events to the client for asynchronous processing.
 * 
 * The application can deal with the attachment data in any way it find suitable within the lifetime of the application,
 * or once the app goes to background. For example, the application can perform the following: - ignore the attachment
 * data by performing nothing - immediately store the attachment on the foreground UI thread - defer storage of the
 * attachment by continuing execution in the background - immediately perform any other operation using the attachment - defer
 * other operations on the attachment by continuing execution in the background - permanently store the attachment on non-volatile memory that persists during the application and/or device restart
 * - permanently discard the attachment data and throw the attachment from memory or other non-volatile memory
 * 
 * The application has full control over how and when the attachment data should be handled, permanently maintained and
 * deleted.
 * 
 * @see VzVisualVoicemailClient
 * @see IVzAttachment
 * 
 * 
 */
public class VoicemailManagementAttachmentEventArgs extends EventArgsBase {

  /**
   * Both fields default to null and the constructor assigns them unchecked, so callers of the
   * getters must handle null.
   */
  private VoicemailMessageManagementType type = null;
  /**
   * Holds the reference passed in; the event args do not copy the attachment.
   */
  private IVzAttachment attachment = null;

  /**
   * Public constructor
   * 
   * @param type
   *          VoicemailMessageManagementType
   * @param attachment
   *          IVzAttachment
   */
  public VoicemailManagementAttachmentEventArgs(VoicemailMessageManagementType type, IVzAttachment attachment) {
    this.type = type;
    this.attachment = attachment;
  }

  /**
   * @return the attachment
   */
  public IVzAttachment getAttachment() {
    return attachment;
  }

  /**
   * @return the type
   */
  public VoicemailMessageManagementType getType() {
    return type;
  }

  /**
   * @param attachment
   *          the attachment to set
   */
  public void setAttachment(IVzAttachment attachment) {
    this.attachment = attachment;
  }

  /**
   * @param type
   *          the type to set
   */
  public void setType(VoicemailMessageManagementType type) {
    this.type = type;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Uses toDebugString for the attachment rather than its toString, and writes "null" when no
    // attachment is set so that logging never throws. The type is appended directly, so a null
    // type prints as "null".
    sb.append("[type=").append(type).append("][attachment=").append(attachment != null ? attachment.toDebugString() : "null").append("]");
    return sb.toString();
  }
}
