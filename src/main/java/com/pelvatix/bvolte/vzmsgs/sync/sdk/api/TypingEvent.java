package com.pelvatix.bvolte.vzmsgs.sync.sdk.api;

import java.util.ArrayList;

/**
 * Typing indication to send to the recipients of a conversation: typing started or stopped.
 */
public class TypingEvent {

    public final ArrayList<String> receptitions;
    public final boolean typingOff;

    public TypingEvent(ArrayList<String> receptitions, boolean typingOff) {
        this.receptitions = receptitions;
        this.typingOff = typingOff;
    }

    @Override
    public String toString() {
        return "TypingEvent [receptitions=" + receptitions + ", typingOff=" + typingOff + "]";
    }
}
