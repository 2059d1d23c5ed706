/*
 * Exposes shared-session operations to code outside this package by overriding each
 * package-private method of SharedSessionManagerAbstract as public and calling the base version.
 * No method here adds logic: arguments pass through unchanged and results come back unchanged, so
 * the behaviour lives entirely in the base class.
 */
package com.meldevo.sdk.managers.sharedsession;

import android.content.Context;

import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SharedSessionType;
import com.meldevo.sharedsession.model.SketchDirective;

import java.util.List;

import oblafen.session.SharedSessionListener;

/**
 * This class operates on all Oblafen SharedSession features.
 */
public class SharedSessionManager extends SharedSessionManagerAbstract {

    /**
     * Create an instance of SharedSessionManager.
     *
     * @param context The Android context.
     */
    public SharedSessionManager(Context context) {
        // The context is handed to the base class, which stores it.
        super(context);
    }

    @Override
    public void acceptSession(String sessionId) {
        super.acceptSession(sessionId);
    }

    @Override
    public void addListener(SharedSessionListener listener) {
        super.addListener(listener);
    }

    @Override
    public boolean canUndoDirective(String sessionId) {
        return super.canUndoDirective(sessionId);
    }

    @Override
    public String createSession(String sessionName, SharedSessionType sessionType) {
        // Returns the string from the session service's createSession unchanged.
        return super.createSession(sessionName, sessionType);
    }

    @Override
    public SessionInfo getActiveSession() {
        return super.getActiveSession();
    }

    @Override
    public List<SketchDirective> getDirectives(String sessionId) {
        return super.getDirectives(sessionId);
    }

    @Override
    public SessionInfo getIncomingSession() {
        return super.getIncomingSession();
    }

    @Override
    public SessionInfo getSessionWithId(String sessionId) {
        return super.getSessionWithId(sessionId);
    }

    @Override
    public void leaveAllSessions() {
        // Ends every session in one service call, where leaveSession ends only the session with
        // the given id.
        super.leaveAllSessions();
    }

    @Override
    public void leaveSession(String sessionId) {
        super.leaveSession(sessionId);
    }

    @Override
    public void rejectSession(String sessionId) {
        super.rejectSession(sessionId);
    }

    @Override
    public void removeListener(SharedSessionListener listener) {
        super.removeListener(listener);
    }

    @Override
    public void sendDirective(String sessionId, SketchDirective directive) {
        super.sendDirective(sessionId, directive);
    }
}
