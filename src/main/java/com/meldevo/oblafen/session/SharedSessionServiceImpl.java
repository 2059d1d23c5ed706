/*
 * Registers a shared-session service on the client's service base class: the constructor hands the
 * manager and client to ClientBaseService and logs, and each SharedSessionService method answers
 * with a constant or has an empty body. Queries return false or null, getName returns a fixed
 * string, and the listener, session and lifecycle methods keep no state between calls.
 */
package com.meldevo.oblafen.session;

import com.oblafen.service.ClientBaseService;
import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.OblafenManager;
import oblafen.session.SharedSessionListener;
import oblafen.session.SharedSessionService;

public class SharedSessionServiceImpl extends ClientBaseService implements SharedSessionService {

    private static final String TAG = "SharedSessionServiceImpl";

    public SharedSessionServiceImpl(OblafenManager oblafenManager, OblafenClient oblafenClient) {
        super(oblafenManager, oblafenClient);
        Log.addLog(TAG, ": <init>");
    }

    /**
     * Returns false for any session id, so no accept attempt is reported as taken.
     */
    @Override
    public boolean acceptSession(String sessionId) {
        return false;
    }

    @Override
    public void addListener(SharedSessionListener sharedSessionListener) {

    }

    @Override
    public boolean canUndoDirective(String sessionId) {
        return false;
    }

    /**
     * Returns null instead of a session id for any number and type, so callers have to handle a
     * null result.
     */
    @Override
    public String createSession(String phoneNumber, SharedSessionType sharedSessionType) {
        return null;
    }

    /**
     * Returns null for both the active and the incoming session, and also for any id passed to
     * getSessionWithId.
     */
    @Override
    public SessionInfo getActiveSession() {
        return null;
    }

    @Override
    public List<SketchDirective> getDirectives(String sessionId) {
        return null;
    }

    @Override
    public SessionInfo getIncomingSession() {
        return null;
    }

    /**
     * This fixed name does not depend on the manager or client passed to the constructor.
     */
    @Override
    public String getName() {
        return "SharedSessionService";
    }

    @Override
    public SessionInfo getSessionWithId(String sessionId) {
        return null;
    }

    @Override
    public void leaveAllSessions() {

    }

    @Override
    public void leaveSession(String sessionId) {

    }

    @Override
    public void onClientStateChanged(ClientState clientState) {

    }

    @Override
    public void onProvisioned() {

    }

    @Override
    public void onSignIn() {

    }

    @Override
    public void onSignOut() {

    }

    @Override
    public void rejectSession(String sessionId) {

    }

    @Override
    public void release() {

    }

    @Override
    public void removeListener(SharedSessionListener sharedSessionListener) {

    }

    @Override
    public boolean sendDirective(String sessionId, SketchDirective sketchDirective) {
        return false;
    }
}
