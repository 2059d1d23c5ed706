/*
 * Callbacks that report, per session id, an incoming sketch directive, a session state change or a
 * need for geolocation.
 */
package oblafen.session;

import com.meldevo.sharedsession.model.SessionState;
import com.meldevo.sharedsession.model.SketchDirective;

public interface SharedSessionListener {

    public void onIncomingDirective(String sessionId, SketchDirective directive);
    public void onSharedSessionStateChange(String sessionId,
                                           SessionState state);

    public void onSharedSessionGeoLocRequired(String sessionId);
}
