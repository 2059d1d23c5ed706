/*
 * Both error strings start null and stay so unless set; toString prints them in brackets for log
 * output.
 */
package com.pelvatix.visualvoicemail.api.events;

/**
 * Base of the event arguments: the error text and description that an ERROR event carries.
 */
public class EventArgsBase {

  /**
   * Protected, so subclasses can assign it directly without the setter.
   */
  protected String errorText = null;

  protected String errorDescription = null;

  public EventArgsBase() {

  }

  public String getErrorText() {
    return errorText;
  }

  public void setErrorText(String errorText) {
    this.errorText = errorText;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  public void setErrorDescription(String errorDescription) {
    this.errorDescription = errorDescription;
  }

  @Override
  public String toString() {
    return "[errorText=" + errorText + "][errorDescription=" + errorDescription + "]";
  }
}
