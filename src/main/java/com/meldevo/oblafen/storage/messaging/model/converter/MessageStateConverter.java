package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.Message;

/**
 * Room type converter storing a message state as its code; a null state is stored as the
 * code of UNKNOWN.
 */
public class MessageStateConverter {

    @TypeConverter
    public static int toCode(Message.State value) {
        return (value != null ? value : Message.State.UNKNOWN).getCode();
    }

    @TypeConverter
    public static Message.State toState(Integer code) {
        return code == null ? null : Message.State.getState(code);
    }
}
