package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.Message;

/**
 * Room type converter storing a message type as its code; a null type is stored as the
 * code of UNKNOWN.
 */
public class MessageTypeConverter {

    @TypeConverter
    public static int toCode(Message.Type value) {
        return (value != null ? value : Message.Type.UNKNOWN).getCode();
    }

    @TypeConverter
    public static Message.Type toType(Integer code) {
        return code == null ? null : Message.Type.getType(code);
    }
}
