package oblafen.chat;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.Uri;
import oblafen.im.IsComposingListener;
import oblafen.messaging.MessagingListener;

/**
 * An interface to the group chat messaging subsystem.
 */
public interface GroupChatService extends OblafenClientListener {

  /** Service name, as handled by the service manager */
  String SERVICE_NAME = "groupchat";

  /** Returns an integer representing the state of the service */
  int getState();

  /**
   * Registers a listener for events related to the group chat management.
   */
  void addGroupChatListener(GroupChatListener listener);

  /**
   * Removes a listener from the list of listeners.
   */
  void removeGroupChatListener(GroupChatListener listener);

  /**
   * Registers a listener for events related to the chat messaging framework.
   */
  void addMessagingListener(MessagingListener listener);

  /**
   * Removes a listener from the list of listeners.
   */
  void removeMessagingListener(MessagingListener listener);

  /**
   * This API is called to get the group conversation id corresponding to a group chat instance.
   *
   * @param uriList String array containing the uris representing a group
   * @return long identifier of the conversation corresponding to the collection of remote devices
   *         or RequestErrorCode in case of failure
   */
  long getOrCreateGroupConversation(String[] uriList, boolean checkStatus);

  /**
   * Returns true if the local device is currently displaying that it is composing a message.
   */
  boolean isLocallyComposing(String uri);

  /**
   * Returns the uris of the parties currently displaying that they are composing a message.
   */
  Uri[] getComposingUris(String uri);

  /**
   * Send text to a group of remote devices.
   *
   * @param conversationId Long the conversation id to send the message
   * @param groupId        String the conversation group id to send the message
   * @param text           String to be sent
   */
  String sendMessage(long conversationId, String groupId, String text);

  /**
   * Retries to send message, message must be associated with given group conversation.
   *
   * @param messageId      String the id of the message to be retried.
   * @param groupConvId    String the group conversation id to send the message.
   * @return TRUE if retry is scheduled, otherwise FALSE.
   */
  boolean retrySending(String messageId, String groupConvId);

  /**
   * Sets the local device status (composing or not).
   */
  void setLocalIsComposing(String uri, boolean localIsComposing);

  /**
   * Registers a listener for conversations composing.
   */
  void addIsComposingListener(IsComposingListener listener);

  /**
   * Removes a listener from the list of listeners.
   */
  void removeIsComposingListener(IsComposingListener listener);

  /* *
   * This API is called to update the details representing a group
   *
   * @param groupChatId Long the group conversation id to update information.
   * @param uri String representing the group icon
   * @param subj String the group subject to change
   *
   * @return true if the update request is well formed,
   *         @see GroupChatListener.onGroupChatStatusChanged()
   *         @see GroupChatListener.onGroupChatUpdateFailed()
   *         @see GroupChatListener.onGroupChatIconChanged()
   *         @see GroupChatListener.onGroupChatSubjectChanged()
   */
  boolean updateGroupChat(long groupChatId, String uri, String subj);

  /**
   * This API can be called to add participants to the group conversation.
   *
   * @param groupChatId Long the group conversation id to update information.
   * @param participants Array of String containing the uris to add to the group
   */
  void addParticipants(long groupChatId, String[] participants);

  /**
   * This API can be called to remove participants from an existing group conversation
   *
   * @param groupChatId Long the group conversation id to update information.
   * @param participants Array of String containing the uris to remove from the group
   */
  void removeParticipants(long groupChatId, String[] participants);

  /**
   * This API can be called to change roles of the participants.
   *
   * @param groupChatId Long the group conversation id to update information.
   * @param participant String uri of participant to change
   * @param administrator boolean true of making administrator. False of making participant
   *
   * @return true if the modify request is well formed.
   */
  boolean changeParticipantRole(long groupChatId, String participant, boolean administrator);

  /**
   * This API is called to reject a pending group conversation.
   *
   * @param groupChatId String the group conversation id to reject.
   */
  void rejectGroupChat(String groupChatId);

  /**
   * This API is called to accept a pending group conversation.
   *
   * @param groupChatId String the group conversation id to accept.
   */
  void acceptGroupChat(String groupChatId);

  /**
   * This API is called to leave the group conversation.
   *
   * @param groupChatId Long the group conversation id to leave.
   */
  void leaveGroupChat(long groupChatId);

  /**
   * Creates a group conversation.
   */
  String createGroupChat(String[] participants, String subject, String fileUrl, boolean initiateSession);

  /**
   * Same lifecycle contract as the one-to-one chat service; getName is expected to return
   * SERVICE_NAME, "groupchat".
   */
  @Override
  void onInit(OblafenClient client);

  /**
   * Called on every client state change; getState reports the group chat service's own state.
   */
  @Override
  void onClientStateChanged(ClientState state);

  @Override
  void onProvisioned();

  @Override
  void onSignIn();

  @Override
  void onSignOut();

  /**
   * Called when the service is torn down; group chat and messaging listeners are not expected to
   * receive events after it.
   */
  @Override
  void release();

  @Override
  String getName();
}
