package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.ConversationStatusMessage;

/**
 * Room type converter storing the status of a conversation status message as its code; null is
 * stored as -1, which ConversationStatusMessage.Status.getStatus maps back to null.
 */
public class ConversationStatusMessageConverter {

    @TypeConverter
    public static int toCode(ConversationStatusMessage.Status status) {
        return status != null ? status.getCode() : -1;
    }

    @TypeConverter
    public static ConversationStatusMessage.Status toStatus(Integer code) {
        return code == null ? null : ConversationStatusMessage.Status.getStatus(code);
    }
}
