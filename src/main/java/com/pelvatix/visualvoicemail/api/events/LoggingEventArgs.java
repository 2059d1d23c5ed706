package com.pelvatix.visualvoicemail.api.events;

import com.pelvatix.visualvoicemail.api.enums.LogLevel;

/**
 * Communicate logging events to the client when a log message is available. Usually, a log message represents an
 * internal notification or error.
 * 
 * @see VzVisualVoicemailClient
 * 
 */
public class LoggingEventArgs extends EventArgsBase {

  private long timeSecs = 0;
  /**
   * WARN is only a field default; every constructor call overwrites it, so a null level passed in
   * stays null.
   */
  private LogLevel level = LogLevel.WARN;
  private String text = null;

  /**
   * Public constructor
   * 
   * @param timeSecs
   * @param level
   *          {@link LogLevel}
   * @param text
   */
  public LoggingEventArgs(long timeSecs, LogLevel level, String text) {
    // Stores the arguments as given with no checks, so a negative time or a null level or text is
    // kept unchanged.
    this.timeSecs = timeSecs;
    this.level = level;
    this.text = text;
  }

  /**
   * Get level {@link LogLevel}
   * 
   * @return the level
   */
  public LogLevel getLevel() {
    return level;
  }

  /**
   * Get log text.
   * 
   * @return the text
   */
  public String getText() {
    return text;
  }

  /**
   * Get time in seconds.
   * 
   * @return the time in seconds.
   */
  public long getTimeSecs() {
    // Whole seconds, as the name says; whatever clock and precision the caller used are kept as
    // passed.
    return timeSecs;
  }

  /**
   * Set level
   * 
   * @param level
   *          the level to set
   */
  public void setLevel(LogLevel level) {
    this.level = level;
  }

  /**
   * Set log text
   * 
   * @param text
   *          the text to set
   */
  public void setText(String text) {
    this.text = text;
  }

  /**
   * Set time in seconds.
   * 
   * @param timeSecs
   *          the time to set in seconds.
   */
  public void setTimeSecs(long timeSecs) {
    this.timeSecs = timeSecs;
  }
}
