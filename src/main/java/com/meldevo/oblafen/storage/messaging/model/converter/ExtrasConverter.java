package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Room type converter storing the extras map as a JSON object string. A null or empty column
 * gives an empty map, so callers can put into it.
 */
public class ExtrasConverter {

    @TypeConverter
    public static Map<String, String> from(String json) {
        if (json == null || json.isEmpty()) {
            return new HashMap<>();
        }
        Map<String, String> extras = JsonUtils.fromJson(json, JsonUtils.getMapType(String.class, String.class));
        return extras != null ? extras : new HashMap<>();
    }

    @TypeConverter
    public static String to(Map<String, String> extras) {
        return extras == null ? null : JsonUtils.toJson(extras);
    }
}
