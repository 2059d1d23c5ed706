package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.JsonUtils;
import com.meldevo.oblafen.storage.messaging.model.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Room type converter storing the delivery notifications (IMDN) of a message, per state, as a JSON
 * object string. A null or empty column gives an empty map.
 */
public class ImdnJsonConverter {

    @TypeConverter
    public static Map<Message.ImdnState, Message.Imdn[]> from(String json) {
        if (json == null || json.isEmpty()) {
            return new HashMap<>();
        }
        Map<Message.ImdnState, Message.Imdn[]> imdn =
                JsonUtils.fromJson(json, JsonUtils.getMapType(Message.ImdnState.class, Message.Imdn[].class));
        return imdn != null ? imdn : new HashMap<>();
    }

    @TypeConverter
    public static String to(Map<Message.ImdnState, Message.Imdn[]> imdn) {
        return imdn == null ? null : JsonUtils.toJson(imdn);
    }
}
