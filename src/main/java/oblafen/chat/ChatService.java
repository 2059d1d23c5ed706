package oblafen.chat;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.im.IsComposingListener;
import oblafen.messaging.MessagingListener;

/**
 * An interface to the chat messaging subsystem.
 */
public interface ChatService extends OblafenClientListener {

  /** Service name, as handled by the service manager */
  String SERVICE_NAME = "chat";

  /** Returns an integer representing the state of the service */
  int getState();

  /**
   * Registers a listener for events related to the chat messaging framework.
   */
  void addMessagingListener(MessagingListener listener);

  /**
   * Removes a listener from the list of listeners.
   */
  void removeMessagingListener(MessagingListener listener);

  /**
   * Returns the conversation with the given remote party, creating it if needed.
   *
   * @param device String identifying the remote party
   * @return long id of the conversation
   */
  long getOrCreateConversation(String device);

  /**
   * Marks message as displayed.
   *
   * @param messageId String id of the message
   * @return RequestErrorCode success or error describing failure
   */
  int markMessageAsDisplayed(String messageId);

  /**
   * Marks all messages of the conversation as displayed.
   *
   * @param conversationId long id of the conversation
   * @return RequestErrorCode success or error describing failure
   */
  int markConversationAsDisplayed(long conversationId);

  /**
   * Returns true if the other party is currently displaying that they are composing a message.
   */
  boolean isComposing(long conversationId);

  /**
   * Returns true if the user is currently displaying that they are composing a message.
   */
  boolean isLocallyComposing(String uri);

  /**
   * Sets the local device status (composing or not).
   */
  void setLocalIsComposing(String uri, boolean isActive);

  /**
   * Registers listeners for conversations composing.
   */
  void addIsComposingListener(IsComposingListener listener);

  /**
   * Removes listeners for conversations composing.
   */
  void removeIsComposingListener(IsComposingListener listener);

  /**
   * Send text to the remote party in a given conversation
   * @param conversationId Long the conversation id to send the message
   * @param text    String message text
   * @return String the generated Id for the message
   */
  String sendMessage(long conversationId, String text);

  /**
   * Retries to send message.
   *
   * @param messageId      String the id of the message to be retried.
   * @return TRUE if retry is scheduled, otherwise FALSE.
   */
  boolean retrySending(String messageId);

  /**
   * Sends a large mode attachment to the remote party in a given conversation
   *
   * @param conversationId Long    the conversation id to send the message
   * @param filePath       String  the selected file from which the attachment is to be created on
   *                               remote party
   * @param recallOptions  Options to override default values of service
   * @return String   the generated Id for the message
   */
  String sendLargeModeFile(long conversationId, String filePath, String recallOptions);

  /**
   * Terminates a chat session
   *
   * @param sessionId String identifying the session to be terminated
   */
  void disconnectChatSession(String sessionId);

  /**
   * Attempts to reconnect to a chat session that has been previously
   * terminated using the disconnectChatSession API.
   *
   * @param sessionId String indicating the session to be reconnected
   */
  void reconnectChatSession(String sessionId);

  /**
   * These overrides restate the OblafenClientListener lifecycle so the whole contract of the chat
   * service reads in one place; the order in which the service manager calls them is set by that
   * listener, not here.
   */
  @Override
  void onInit(OblafenClient client);

  /**
   * Called on every client state change; getState reports the service's own state, which is
   * separate from the ClientState passed here.
   */
  @Override
  void onClientStateChanged(ClientState state);

  @Override
  void onProvisioned();

  @Override
  void onSignIn();

  /**
   * After sign out, the conversation and message ids returned by this service belong to the
   * signed-out session.
   */
  @Override
  void onSignOut();

  /**
   * Called by the service manager when the service is torn down; listeners registered here are not
   * expected to receive events after it.
   */
  @Override
  void release();

  /**
   * The value returned is expected to match SERVICE_NAME, since the service manager looks services
   * up by that name.
   */
  @Override
  String getName();

  /* ================================ Spam Management API ================================ */

  /**
   * API is used to add an URI to the blocked list.
   *
   * @param uri the URI to be blocked
   */
  void addBlockedUri(String uri);

  /**
   * API is used to check if an URI is blocked.
   *
   * @param uri the URI to be checked
   * @return true if blocked, false if not
   */
  boolean isBlockedUri(String uri);

  /**
   * API is used to remove an URI from the blocked list.
   *
   * @param uri the URI to be unblocked
   */
  void removeBlockedUri(String uri);

  /**
   * API is used to get the blocked list.
   *
   * @return An array of String with all blocked uri
   */
  String[] getBlockedList();
}
