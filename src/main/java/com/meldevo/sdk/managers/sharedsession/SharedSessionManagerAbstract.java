/*
 * Routes shared-session calls to the session service and listener registration to the listener
 * manager, both taken from the OblafenController singleton. Session methods pass their arguments
 * through and return the service's result unchanged. Listener methods bypass the session service
 * and use the controller's listener manager.
 */
package com.meldevo.sdk.managers.sharedsession;

import android.content.Context;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;

import java.util.List;

import oblafen.session.SharedSessionListener;
import oblafen.session.SharedSessionService;

/**
 * Each call fetches the session service from the OblafenController singleton, so no service
 * reference is cached and calls follow whichever service the controller currently holds.
 */
public class SharedSessionManagerAbstract {

    private final Context context;

    /**
     * Package-private, so construction from outside this package goes through
     * SharedSessionManager.
     */
    SharedSessionManagerAbstract(Context context) {
        this.context = context;
    }

    private SharedSessionService getSessionService(){
        return OblafenController.getInstance().getSessionService();
    }

    void acceptSession(String sessionId){
        // Accepting and rejecting both take a session id, which getIncomingSession or
        // getSessionWithId can supply as SessionInfo.
        getSessionService().acceptSession(sessionId);
    }

    void addListener(SharedSessionListener listener){
        // A listener added here is held by the controller's listener manager, so it outlives this
        // manager object until removeListener is called.
        OblafenController.getInstance().getListenerManager().addListener(listener);
    }

    boolean canUndoDirective(String sessionId){
        // Returns the service's answer as is; this class adds no undo state of its own.
        return getSessionService().canUndoDirective(sessionId);
    }

    String createSession(String sessionName, SharedSessionType sessionType){
        return getSessionService().createSession(sessionName, sessionType);
    }

    SessionInfo getActiveSession(){
        return getSessionService().getActiveSession();
    }

    List<SketchDirective> getDirectives(String sessionId){
        return getSessionService().getDirectives(sessionId);
    }

    SessionInfo getIncomingSession(){
        return getSessionService().getIncomingSession();
    }

    SessionInfo getSessionWithId(String sessionId){
        return getSessionService().getSessionWithId(sessionId);
    }

    void leaveAllSessions(){
        // One service call ends every session; leaveSession below ends only the one matching the
        // id.
        getSessionService().leaveAllSessions();
    }

    void leaveSession(String sessionId){
        getSessionService().leaveSession(sessionId);
    }

    void rejectSession(String sessionId){
        getSessionService().rejectSession(sessionId);
    }

    void removeListener(SharedSessionListener listener){
        // Removal uses the same listener manager as addListener, so the same listener instance
        // must be passed.
        OblafenController.getInstance().getListenerManager().removeListener(listener);
    }

    void sendDirective(String sessionId, SketchDirective directive){
        // The directive is forwarded as is, with no validation or copying in this class.
        getSessionService().sendDirective(sessionId, directive);
    }
}
