/*
 * Callback for each step of adding or removing video in a session, and for changes in video call
 * health.
 */
package oblafen.mmtel;

/**@hide*/
public interface VideoCallSessionListener {

    void onVideoOffered(String sessionId);

    void onVideoAccepted(String sessionId);

    void onVideoAdded(String sessionId);

    void onVideoRejected(String sessionId);

    void onVideoRemoved(String sessionId);

    void onVideoCallHealthChanged(String sessionId, int healthCode);
}
