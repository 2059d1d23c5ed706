/*
 * Declares the Room queries and writes for Participant rows: lookups by row id, by conversation
 * id, or by a group id held on the joined Conversation row, optionally narrowed by remote address,
 * plus insert, update and two kinds of delete. Reads return raw Cursors, which the caller owns and
 * must close.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.meldevo.oblafen.storage.messaging.model.Participant;

import java.util.Collection;

@Dao
public interface ParticipantDao {

    @Query("SELECT * FROM Participant WHERE id=:id")
    public Cursor getParticipantById(long id);

    /**
     * Participants are reached through the Conversation they belong to, so a participant whose
     * conversation_id matches no Conversation row never appears in this result.
     */
    @Query("SELECT P.* FROM Participant P INNER JOIN Conversation C ON  P.conversation_id=C.id WHERE group_conversation_id=:groupConversationId")
    public Cursor getParticipantsByGroupConversationId(String groupConversationId);

    @Query("SELECT P.* FROM Participant P INNER JOIN Conversation C ON  P.conversation_id=C.id WHERE group_contribution_id=:groupContributionId")
    public Cursor getParticipantsByGroupContributionId(String groupContributionId);

    @Query("SELECT * FROM Participant WHERE conversation_id=:conversationId")
    public Cursor getParticipantsByConversationId(long conversationId);

    /**
     * The phone number is compared with remoteAddress by exact text equality, so the same number
     * written in a different format does not match.
     */
    @Query("SELECT P.* FROM Participant P INNER JOIN Conversation C ON  P.conversation_id=C.id WHERE group_contribution_id=:groupContributionId AND remoteAddress=:phoneNumber")
    public Cursor getParticipantByGroupContributionIdAndPhoneNumber(String groupContributionId, String phoneNumber);

    @Query("SELECT * FROM Participant WHERE conversation_id=:conversationId AND remoteAddress=:phoneNumber")
    public Cursor getParticipantByConversationIdAndPhoneNumber(long conversationId, String phoneNumber);

    @Insert
    public long insertParticipant(Participant Participant);

    @Delete
    public int deleteParticipant(Participant Participant);

    @Update
    public int updateParticipant(Participant Participant);

    @Delete
    public int deleteParticipants(Collection<Participant> Participants);

    @Query("DELETE FROM Participant WHERE conversation_id=:conversationId")
    public int deleteParticipants(long conversationId);
}
