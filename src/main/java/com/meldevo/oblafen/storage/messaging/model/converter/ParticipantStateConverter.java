package com.meldevo.oblafen.storage.messaging.model.converter;

import androidx.room.TypeConverter;

import com.meldevo.oblafen.storage.messaging.model.Participant;

/**
 * Room type converter storing a participant state as its code; null is stored as -1, which
 * ParticipantState.getState maps back to null (as Participant.toContentValues does).
 */
public class ParticipantStateConverter {

    @TypeConverter
    public static int toCode(Participant.ParticipantState state) {
        return state != null ? state.getCode() : -1;
    }

    @TypeConverter
    public static Participant.ParticipantState toState(Integer code) {
        return code == null ? null : Participant.ParticipantState.getState(code);
    }
}
