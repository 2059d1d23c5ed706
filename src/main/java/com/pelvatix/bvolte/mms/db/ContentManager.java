/*
 * Declares a single lookup that builds a MessageContent from the folder, type, link, part list and
 * failure flags.
 */
package com.pelvatix.bvolte.mms.db;

import java.util.List;

public interface ContentManager {

    public MessageContent getMessageContent(String folder, MessageType messageType, String link,
            List<String> parts, boolean to, int failureFlags);
}
