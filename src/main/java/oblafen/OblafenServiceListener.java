/*
 * Callbacks for service failure, state changes and connection changes.
 */
package oblafen;

public interface OblafenServiceListener {
    void onServiceFailed(ServiceFault reason, String extraInfoParam);
    void onServiceStateChanged(ServiceState state);
    void onServiceConnected();
    void onServiceDisconnected();
}
