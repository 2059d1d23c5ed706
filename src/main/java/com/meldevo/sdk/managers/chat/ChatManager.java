/*
 * Public face of ChatManagerAbstract. Each override turns a package-private method into a public
 * one and passes its arguments through, so the thread check and the null handling stay in the base
 * class.
 */
package com.meldevo.sdk.managers.chat;

import android.content.Context;

import com.meldevo.oblafen.storage.messaging.model.Conversation;

public class ChatManager extends ChatManagerAbstract {

    public ChatManager(final Context applicationContext) {
        super(applicationContext);

    }

    @Override
    public Conversation getConversation(final String phoneNumbers) {
        return super.getConversation(phoneNumbers);
    }

    @Override
    public boolean isComposing(long conversationId) {
        return super.isComposing(conversationId);
    }
}
