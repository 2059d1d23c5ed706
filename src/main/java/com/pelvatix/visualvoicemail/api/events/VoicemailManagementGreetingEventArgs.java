package com.pelvatix.visualvoicemail.api.events;

import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;

/**
 * Communicate greeting-related events to the client for asynchronous processing.
 * 
 * The application can deal with the greeting data in any way it find suitable within the lifetime of the application, or
 * once the app goes to background. For example, the application can perform the following: - ignore the greeting data
 * by performing nothing - immediately store the greeting on the foreground UI thread - defer storage of the greeting by
 * continuing execution in the background - immediately perform any other operation using the greeting - defer other operations on the greeting by continuing execution in
 * the background - permanently store the greeting on non-volatile memory that persists during the application and/or device restart
 * - permanently discard the greeting data and throw the greeting from memory or other non-volatile memory
 * 
 * The application has full control over how and when the greeting data should be handled, permanently maintained and
 * deleted.
 * 
 * @see VzVisualVoicemailClient
 * @see IVzGreeting
 * 
 * 
 */
public class VoicemailManagementGreetingEventArgs extends EventArgsBase {

  /**
   * Both fields default to null and the constructor assigns them unchecked, so callers of the
   * getters must handle null.
   */
  private VoicemailMessageManagementType type = null;
  /**
   * Holds the reference passed in; the event args do not copy the greeting.
   */
  private IVzGreeting greeting = null;

  /**
   * Public constructor
   * 
   * @param type
   *          {@link VoicemailMessageManagementType}
   * @param greeting
   *          IVzGreeting
   */
  public VoicemailManagementGreetingEventArgs(VoicemailMessageManagementType type, IVzGreeting greeting) {
    this.type = type;
    this.greeting = greeting;
  }

  /**
   * @return the greeting
   */
  public IVzGreeting getGreeting() {
    return greeting;
  }

  /**
   * @return the type
   */
  public VoicemailMessageManagementType getType() {
    return type;
  }

  /**
   * @param greeting
   *          the greeting to set
   */
  public void setGreeting(IVzGreeting greeting) {
    this.greeting = greeting;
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
    // Uses toDebugString for the greeting, and writes "null" when no greeting is set so that
    // logging never throws. A null type also prints as "null".
    sb.append("[type=").append(type).append("][greeting=").append(greeting != null ? greeting.toDebugString() : "null").append("]");
    return sb.toString();
  }
}
