package oblafen.chat;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.messaging.MessagingListener;

/**
 * An interface to fetch chat history messages of 1-to-1 and group type.
 */
public interface MessageStoreService extends OblafenClientListener {

  /** Service name, as handled by the service manager */
  String SERVICE_NAME = "message_store";

  /** Returns an integer representing the state of the service */
  int getState();

  /**
   * Registers a listener for events related to the messaging framework.
   */
  void addListener(MessagingListener listener);

  /**
   * Removes a listener from the list of listeners.
   */
  void removeListener(MessagingListener listener);

  /**
   * Registers a listener for events related to the message store.
   */
  void addListener(MessageStoreListener listener);

  /**
   * Removes a listener from the list of listeners.
   */
  void removeListener(MessageStoreListener listener);

  /** Return true if synchronization is in progress, otherwise return false. */
  boolean isSyncing();

  /**
   * Initiates the sync of messages with the remote server.
   */
  void startSync();

  /**
   * Deletes the message from history.
   */
  void deleteMessage(String messageId);

  /**
   * Deletes the conversation from history.
   */
  void deleteConversation(long conversationId);

  /**
   * Same lifecycle contract as the other messaging services; getName is expected to return
   * SERVICE_NAME, "message_store".
   */
  @Override
  void onInit(OblafenClient client);

  @Override
  void onClientStateChanged(ClientState state);

  @Override
  void onProvisioned();

  @Override
  void onSignIn();

  /**
   * After sign out, isSyncing and the delete calls act on the history of the session that was
   * signed out.
   */
  @Override
  void onSignOut();

  @Override
  void release();

  @Override
  String getName();
}
