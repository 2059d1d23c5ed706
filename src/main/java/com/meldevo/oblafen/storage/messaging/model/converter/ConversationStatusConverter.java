package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.Conversation;

/**
 * Room type converter storing a conversation status as its code; null is stored as NONE.
 */
public class ConversationStatusConverter {

    @TypeConverter
    public static int toCode(Conversation.Status status) {
        return (status != null ? status : Conversation.Status.NONE).getCode();
    }

    @TypeConverter
    public static Conversation.Status toStatus(Integer code) {
        return code == null ? null : Conversation.Status.getStatus(code);
    }
}
