/*
 * Callback for call session state changes and for a waiting dialing command.
 */
package oblafen.mmtel;

/**@hide*/
public interface CallSessionListener {

    void onSessionStateChanged(String sessionId, CallProperties oldCallProperties, CallProperties newCallProperties);

    void onDialingCommandWaiting(String sessionId, String dialingCommand);
}
