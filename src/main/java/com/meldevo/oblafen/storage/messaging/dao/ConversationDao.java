/*
 * Room generates each abstract method from its annotation: the entity methods write a Conversation
 * row, and the queries return a raw Cursor over Conversation columns that the caller reads and
 * must close. Most lookups filter by the owning myself_uri, a minimum nb_messages and an extras
 * LIKE pattern. They then split one-to-one from group chats by whether either group id is set.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.meldevo.oblafen.storage.messaging.model.Conversation;

import java.util.List;

/**
 * Conversations: insert, update and delete of the entity and the cursor queries by addresses,
 * ids or owner. The ordered query built at run time is in ConversationRawDao.
 */
@Dao
public abstract class ConversationDao extends ConversationRawDao {

    /**
     * Returns the SQLite row id of the new row; under Room's default conflict strategy a clashing
     * primary key throws instead of returning.
     */
    @Insert
    public abstract long insertConversation(Conversation conversation);

    /**
     * Delete and update match the entity by primary key and return the number of rows changed,
     * which is 0 when no row has that key.
     */
    @Delete
    public abstract int deleteConversation(Conversation conversation);

    @Update
    public abstract int updateConversation(Conversation conversation);

    /**
     * The cursor has the single nb_unread_messages column, and no row when the id is unknown.
     */
    @Query("SELECT nb_unread_messages FROM Conversation WHERE id= :conversationId")
    public abstract Cursor getCountUnreadMessagesByConversationId(long conversationId);

    /**
     * extras is a LIKE pattern: "%" matches any non-null extras, but a row whose extras is NULL
     * never matches. With nbMessages 1, conversations with no messages are left out; with 0 they
     * are kept.
     */
    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND addresses_id= :addressesId  AND nb_messages>=:nbMessages AND extras LIKE :extras")
    public abstract Cursor getConversationByAddressIds(String myselfUri, String addressesId, int nbMessages, String extras);

    /**
     * COLLATE NOCASE makes the subject comparison ignore ASCII case, so "Hello" finds a row stored
     * as "hello".
     */
    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND addresses_id= :addressesId AND subject=:subject COLLATE NOCASE AND nb_messages>=:nbMessages AND extras LIKE :extras")
    public abstract Cursor getConversationByAddressIdsAndSubject(String myselfUri, String addressesId, String subject, int nbMessages, String extras);

    /**
     * One-to-one here means both group ids are NULL or empty.
     */
    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND addresses_id= :addressesId AND subject=:subject COLLATE NOCASE AND (group_contribution_id IS NULL OR group_contribution_id='') AND (group_conversation_id IS NULL OR group_conversation_id='') AND nb_messages>=:nbMessages AND extras LIKE :extras")
    public abstract Cursor getConversationByAddressIdsAndSubjectOneToOne(String myselfUri, String addressesId, String subject, int nbMessages, String extras);

    /**
     * NULL<>'' yields NULL, but the OR still holds when the other id is non-empty: contribution
     * NULL with conversation 'abc' counts as a group chat, while a row with both ids NULL or empty
     * is left out.
     */
    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND addresses_id= :addressesId AND subject=:subject COLLATE NOCASE AND (group_contribution_id<>'' OR group_conversation_id<>'') AND nb_messages>=:nbMessages AND extras LIKE :extras")
    public abstract Cursor getConversationByAddressIdsAndSubjectGroupChat(String myselfUri, String addressesId, String subject, int nbMessages, String extras);

    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND addresses_id= :addressesId AND (group_contribution_id<>'' OR group_conversation_id<>'') AND nb_messages>=:nbMessages AND extras LIKE :extras")
    public abstract Cursor getConversationByAddressIdsGroupChat(String myselfUri, String addressesId, int nbMessages, String extras);

    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND addresses_id= :addressesId AND (group_contribution_id IS NULL OR group_contribution_id='') AND (group_conversation_id IS NULL OR group_conversation_id='') AND nb_messages>=:nbMessages AND extras LIKE :extras")
    public abstract Cursor getConversationByAddressIdsOneToOne(String myselfUri, String addressesId, int nbMessages, String extras);

    /**
     * A row matches on any of the three ids, and iccs binds to group_conversation_id while iccf
     * binds to group_contribution_id. The empty-string guards stop an empty iccs or iccf from
     * matching rows whose group id is also empty.
     */
    @Query("SELECT * FROM Conversation WHERE (id= :idSMS AND id IS NOT NULL AND id<>'') OR (group_conversation_id=:iccs AND group_conversation_id IS NOT NULL AND group_conversation_id<>'') OR (group_contribution_id=:iccf  AND group_contribution_id IS NOT NULL AND group_contribution_id<>'')")
    public abstract Cursor getConversationByIds(long idSMS, String iccf, String iccs);

    @Query("SELECT * FROM Conversation WHERE (id= :idSMS OR group_conversation_id=:iccs OR group_contribution_id=:iccf) AND subject=:subject COLLATE NOCASE")
    public abstract Cursor getConversationByIdsAndSubject(long idSMS, String iccf, String iccs, String subject);

    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND nb_messages>=:nbMessages ORDER BY date DESC")
    public abstract Cursor getConversations(String myselfUri, int nbMessages);

    /**
     * Pages newest first: limit 20 with offset 40 returns the third page of 20. Room binds
     * isSpamOrUnknown as 1 or 0 against is_spam.
     */
    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND nb_messages>=:nbMessages AND is_spam=:isSpamOrUnknown AND extras LIKE :extras ORDER BY date DESC LIMIT :limit OFFSET :offset")
    public abstract Cursor getConversationsWithLimit(String myselfUri, int limit, int offset, int nbMessages, boolean isSpamOrUnknown, String extras);

    /**
     * Unlike the other paged queries, this one applies no is_spam filter.
     */
    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND (group_contribution_id<>'' OR group_conversation_id<>'')  AND nb_messages>=:nbMessages  AND extras LIKE :extras ORDER BY date DESC LIMIT :limit OFFSET :offset")
    public abstract Cursor getConversationsWithLimitGroupChat(String myselfUri, int limit, int offset, int nbMessages, String extras);

    @Query("SELECT * FROM Conversation WHERE myself_uri=:myselfUri AND (group_contribution_id IS NULL OR group_contribution_id='') AND (group_conversation_id IS NULL OR group_conversation_id='') AND nb_messages>=:nbMessages AND is_spam=:isSpamOrUnknown AND extras LIKE :extras ORDER BY date DESC LIMIT :limit OFFSET :offset")
    public abstract Cursor getConversationsWithLimitOneToOne(String myselfUri, int limit, int offset, int nbMessages, boolean isSpamOrUnknown, String extras);

    /**
     * Clears the flag on one conversation only; an unknown id changes nothing.
     */
    @Query("UPDATE Conversation SET is_new=0 WHERE id= :id")
    public abstract void removeIsNew(long id);
}
