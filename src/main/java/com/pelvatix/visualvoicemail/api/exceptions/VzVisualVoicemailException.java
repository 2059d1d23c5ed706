package com.pelvatix.visualvoicemail.api.exceptions;

/**
 * Generic Visual Voicemail exception.
 * 
 * The Visual Voicemail API treats all underlying exceptions as runtime exceptions and throws instances of
 * {@code VzVisualVoicemailException}.
 * 
 * 
 */
public class VzVisualVoicemailException extends Exception {

  /**
   * A fixed value keeps serialized instances compatible as long as the field layout stays
   * compatible.
   */
  private static final long serialVersionUID = -5916493587040244807L;

  /**
   * Reason and subreason are optional and stay null unless a constructor or setter supplies them;
   * toString skips either one while it is null.
   */
  private String reason = null;
  private String subreason = null;

  /**
   * Public constructor
   */
  public VzVisualVoicemailException() {

  }

  /**
   * Public constructor with message
   * 
   * @param message
   */
  public VzVisualVoicemailException(String message) {
    super(message);
  }

  /**
   * Public constructor with message and reason for exception
   * 
   * @param message
   * @param reason
   */
  public VzVisualVoicemailException(String message, String reason) {
    super(message);
    this.reason = reason;
  }

  /**
   * Public constructor with message, reason and subreason for exception.
   * 
   * @param message
   * @param reason
   * @param subreason
   */
  public VzVisualVoicemailException(String message, String reason, String subreason) {
    // The message and cause go to Exception; reason and subreason are held here and are not part
    // of getMessage().
    super(message);

    this.reason = reason;
    this.subreason = subreason;
  }

  /**
   * Public constructor with message, reason, subreason for exception and throwable.
   * 
   * @param message
   * @param reason
   * @param subreason
   * @param cause
   */
  public VzVisualVoicemailException(String message, String reason, String subreason, Throwable cause) {
    // Passes the cause up, so getCause() and stack traces include the underlying throwable.
    super(message, cause);

    this.reason = reason;
    this.subreason = subreason;
  }

  /**
   * Public constructor with message, reason and throwable for exception.
   * 
   * @param message
   * @param reason
   * @param cause
   */
  public VzVisualVoicemailException(String message, String reason, Throwable cause) {
    super(message, cause);

    this.reason = reason;
  }

  /**
   * Public constructor with message and throwable for exception.
   * 
   * @param message
   * @param cause
   */
  public VzVisualVoicemailException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Get exception reason.
   * 
   * @return the reason
   */
  public String getReason() {
    return reason;
  }

  /**
   * Get exception subreason.
   * 
   * @return the subreason
   */
  public String getSubreason() {
    return subreason;
  }

  /**
   * Set exception reason.
   * 
   * @param reason
   *          the reason to set
   */
  public void setReason(String reason) {
    this.reason = reason;
  }

  /**
   * Set exception subreason.
   * 
   * @param subreason
   *          the subreason to set
   */
  public void setSubreason(String subreason) {
    this.subreason = subreason;
  }

  /**
   * Overrides Throwable.toString, so the class name is not printed; the output begins with the
   * message instead.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();

    stringBuilder.append("[message=");
    // Reads the stored message directly, so a null message prints as "null".
    stringBuilder.append(super.getMessage());

    // Each optional field is appended only when non-null. For example, reason "R" with no
    // subreason gives "[message=M][reason=R]".
    if (reason != null) {
      stringBuilder.append("][reason=");
      stringBuilder.append(reason);
    }

    if (subreason != null) {
      stringBuilder.append("][subreason=");
      stringBuilder.append(subreason);
    }

    stringBuilder.append("]");

    return stringBuilder.toString();
  }
}
