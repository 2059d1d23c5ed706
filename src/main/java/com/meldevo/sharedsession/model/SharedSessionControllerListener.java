package com.meldevo.sharedsession.model;

/**
 * Receives the directives of a session that are to be sent to the other party.
 */
public interface SharedSessionControllerListener {

    void onSendDirective(String sessionId, SketchDirective directive);
}
