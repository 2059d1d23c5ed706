package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room type converter storing a Date as its milliseconds since the epoch; null stays null.
 */
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }
}
