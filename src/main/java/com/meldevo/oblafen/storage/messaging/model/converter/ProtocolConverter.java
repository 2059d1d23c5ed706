package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.Message;

/**
 * Room type converter storing a message protocol as its code; a null protocol is stored as the
 * code of UNKNOWN.
 */
public class ProtocolConverter {

    @TypeConverter
    public static int toCode(Message.Protocol value) {
        return (value != null ? value : Message.Protocol.UNKNOWN).getCode();
    }

    @TypeConverter
    public static Message.Protocol toProtocol(Integer code) {
        return code == null ? null : Message.Protocol.getProtocol(code);
    }
}
