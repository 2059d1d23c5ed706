package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.Conversation;

/**
 * Room type converter storing a conversation type as its code; null is stored as UNKNOWN.
 */
public class ConversationTypeConverter {

    @TypeConverter
    public static int toCode(Conversation.Type type) {
        return (type != null ? type : Conversation.Type.UNKNOWN).getType();
    }

    @TypeConverter
    public static Conversation.Type toType(Integer code) {
        return code == null ? null : Conversation.Type.getType(code);
    }
}
