package oblafen.chat;

import com.oblafen.service.OblafenClientListener;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.messaging.MessagingListener;

/**
 * An interface to the location messaging subsystem.
 */
public interface LocationService extends OblafenClientListener {

  /** Service name, as handled by the service manager */
  String SERVICE_NAME = "location";

  /** Returns an integer representing the state of the service */
  int getState();

  /**
   * Registers a listener for events related to the location messaging framework.
   */
  void addMessagingListener(MessagingListener listener);

  /**
   * Removes a listener from the list of listeners.
   */
  void removeMessagingListener(MessagingListener listener);

  /**
   * Sends a location to the remote party in a given conversation.
   *
   * @param conversationId Long   identifier of the conversation on which the location should be sent
   * @param label          String to be associated to the location
   * @param latitude       Double  geographic coordinates (degrees)
   * @param longitude      Double  geographic coordinates (degrees)
   * @return String identifier of the location message
   */
  String sendLocationShare(long conversationId, String label, double latitude, double longitude) throws OblafenException;

  /**
   * Retries to send location, message must be associated with given group.
   *
   * @param messageId String the id of the message to be retried.
   * @param groupId String Id of a group chat session
   * @return TRUE if retry is scheduled, otherwise FALSE.
   */
  boolean retrySending(String messageId, String groupId);

  /**
   * Sends a location to a group of remote device.
   *
   * @param conversationId Long the conversation id to send the message
   * @param groupId        String the group id to send the message
   * @param label          String to be associated to the location
   * @param latitude       Double geographic coordinates
   * @param longitude      Double geographic coordinates
   * @return String identifier of the location message
   */
  String sendLocationShareToGroupChat(long conversationId,
      String groupId,
      String label,
      double latitude,
      double longitude) throws OblafenException;

  /**
   * Same lifecycle contract as the other messaging services; getName is expected to return
   * SERVICE_NAME, "location".
   */
  @Override
  void onInit(OblafenClient client);

  /**
   * Called on every client state change; getState reports the location service's own state.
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
   * Called when the service is torn down; messaging listeners are not expected to receive events
   * after it.
   */
  @Override
  void release();

  @Override
  String getName();
}
