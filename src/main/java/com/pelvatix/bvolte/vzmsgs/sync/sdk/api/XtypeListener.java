package com.pelvatix.bvolte.vzmsgs.sync.sdk.api;

import java.util.ArrayList;

/**
 * Callback for typing indicators from other users in a conversation.
 */
public interface XtypeListener {
    /**
     * Invoked when another user started or stopped typing on conversation.
     *
     * @param sender
     *            - The other user who started or stopped typing
     * @param receipents
     *            - The list of recipients
     * @param isTyping
     *            - If user started or stopped typing.
     */
    void onTypingEvent(String sender, ArrayList<String> receipents, boolean isTyping);

}
