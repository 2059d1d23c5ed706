package com.pelvatix.visualvoicemail.api.events;

import com.pelvatix.visualvoicemail.api.enums.MessagePayloadType;

/**
 * Result of the temporary asynchronous event listeners. This data structure is used to send responses between
 * listeners and vzvvmClient.
 * 
 */
public class IncomingMessageAsyncResult {

  /**
   * Starts as UNKNOWN, so a result that no listener updates still reports a non-null payload type.
   */
  private MessagePayloadType messagePayloadType = MessagePayloadType.UNKNOWN;
  /**
   * False until a listener marks the message as handled; nothing here resets it once set.
   */
  private boolean consumed = false;

  /**
   * Get messagePayloadType
   * 
   * @return {@link MessagePayloadType}
   */
  public MessagePayloadType getMessagePayloadType() {
    return messagePayloadType;
  }

  /**
   * Get consumed flag.
   * 
   * @return Consumed
   */
  public boolean isConsumed() {
    return consumed;
  }

  /**
   * Set consumed flag.
   * 
   * @param consumed
   */
  public void setConsumed(boolean consumed) {
    this.consumed = consumed;
  }

  /**
   * Set messagePayloadType
   * 
   * @param messagePayloadType
   *          {@link MessagePayloadType}
   */
  public void setMessagePayloadType(MessagePayloadType messagePayloadType) {
    this.messagePayloadType = messagePayloadType;
  }

  @Override
  public String toString() {
    // Both fields are printed as they stand, so a payload type set to null shows as "null".
    return "[messagePayloadType=" + messagePayloadType + "][consumed=" + consumed + "]";
  }
}
