package oblafen.chat;

/**
 * Listener for the synchronization of the message store with the remote server.
 */
public interface MessageStoreListener {

  /** The sync with the remote server has started. */
  void onSyncStarted();

  /** The sync with the remote server has completed. */
  void onSyncCompleted();

  /** The sync with the remote server has failed with the given error code and reason. */
  void onSyncFailed(int errorCode, String reason);
}
