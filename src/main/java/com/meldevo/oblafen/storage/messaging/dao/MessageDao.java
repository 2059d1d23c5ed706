/*
 * Room builds each abstract method from its annotation. Every message kind has its own table and
 * the same set of calls: insert, single and list delete, update, delete by conversation_id, and
 * lookups by the local numeric id or by the string message_id. Queries return a raw Cursor holding
 * zero or more rows, which the caller reads and must close. A caller handling several kinds has to
 * pick the method for the right table, because the same id value in two tables is looked up
 * separately.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.meldevo.oblafen.storage.messaging.model.ChatbotIncomingMessage;
import com.meldevo.oblafen.storage.messaging.model.ChatbotResponseMessage;
import com.meldevo.oblafen.storage.messaging.model.ConversationStatusMessage;
import com.meldevo.oblafen.storage.messaging.model.FileMessage;
import com.meldevo.oblafen.storage.messaging.model.LocationMessage;
import com.meldevo.oblafen.storage.messaging.model.StickerMessage;
import com.meldevo.oblafen.storage.messaging.model.TextMessage;

import java.util.List;

/**
 * Messages of every kind, one table per kind: inserts, updates and deletes of the entities, and
 * the cursor queries by id, message id or conversation. The queries over all tables are in
 * MessageRawDao.
 */
@Dao
public abstract class MessageDao extends MessageRawDao {

    /**
     * Returns the new row's SQLite id; with Room's default conflict strategy a clashing primary
     * key throws instead of returning.
     */
    @Insert
    public abstract long insertTextMessage(TextMessage message);

    @Insert
    public abstract long insertFile(FileMessage message);

    @Insert
    public abstract long insertLocation(LocationMessage message);

    @Insert
    public abstract long insertSticker(StickerMessage stickerMessage);

    @Insert
    public abstract long insertConversationStatus(ConversationStatusMessage message);

    @Insert
    public abstract long insertChatbotIncoming(ChatbotIncomingMessage message);

    @Insert
    public abstract long insertChatbotResponse(ChatbotResponseMessage message);

    /**
     * Returns 1 when the row existed and was removed, 0 otherwise.
     */
    @Delete
    public abstract int deleteTextMessage(TextMessage message);

    /**
     * List deletes match each entity by primary key and return the total rows removed, so entities
     * not in the table add nothing and an empty list returns 0.
     */
    @Delete
    public abstract int deleteTextMessages(List<TextMessage> textMessages);

    @Delete
    public abstract int deleteFileMessage(FileMessage fileMessage);

    @Delete
    public abstract int deleteFileMessages(List<FileMessage> fileMessages);

    @Delete
    public abstract int deleteLocationMessage(LocationMessage message);

    @Delete
    public abstract int deleteLocationMessages(List<LocationMessage> locationMessages);

    @Delete
    public abstract int deleteStickerMessage(StickerMessage stickerMessage);

    @Delete
    public abstract int deleteStickerMessages(List<StickerMessage> stickerMessages);

    @Delete
    public abstract int deleteConversationStatusMessage(ConversationStatusMessage message);

    @Delete
    public abstract int deleteConversationStatusMessages(List<ConversationStatusMessage> messages);

    @Delete
    public abstract int deleteChatbotIncomingMessage(ChatbotIncomingMessage message);

    @Delete
    public abstract int deleteChatbotIncomingMessages(List<ChatbotIncomingMessage> messages);

    @Delete
    public abstract int deleteChatbotResponseMessage(ChatbotResponseMessage message);

    @Delete
    public abstract int deleteChatbotResponseMessages(List<ChatbotResponseMessage> messages);

    /**
     * Updates match by primary key and return 0 when no row has that key, leaving the table
     * unchanged.
     */
    @Update
    public abstract int updateTextMessage(TextMessage textMessage);

    @Update
    public abstract int updateFileMessage(FileMessage fileMessage);

    @Update
    public abstract int updateLocationMessage(LocationMessage locationMessage);

    @Update
    public abstract int updateStickerMessage(StickerMessage stickerMessage);

    @Update
    public abstract int updateConversationStatusMessage(ConversationStatusMessage statusMessage);

    @Update
    public abstract int updateChatbotIncomingMessage(ChatbotIncomingMessage chatbotIncomingMessage);

    @Update
    public abstract int updateChatbotResponseMessage(ChatbotResponseMessage chatbotResponseMessage);

    /**
     * Returns how many rows were removed; a conversation with no text messages yields 0.
     */
    @Query("DELETE FROM TextMessage WHERE conversation_id=:conversationId ")
    public abstract int deleteTextMessageByConversationId(long conversationId);

    /**
     * Only the FileMessage rows are removed; this query touches nothing outside the table.
     */
    @Query("DELETE FROM FileMessage WHERE conversation_id=:conversationId ")
    public abstract int deleteFileMessageByConversationId(long conversationId);

    @Query("DELETE FROM LocationMessage WHERE conversation_id=:conversationId ")
    public abstract int deleteLocationMessageByConversationId(long conversationId);

    @Query("DELETE FROM StickerMessage WHERE conversation_id=:conversationId ")
    public abstract int deleteStickerMessageByConversationId(long conversationId);

    @Query("DELETE FROM ChatbotIncomingMessage WHERE conversation_id=:conversationId ")
    public abstract int deleteChatbotIncomingMessageByConversationId(long conversationId);

    /**
     * None of these conversation deletes covers ConversationStatusMessage, so status rows of a
     * conversation are not removed by this set.
     */
    @Query("DELETE FROM ChatbotResponseMessage WHERE conversation_id=:conversationId ")
    public abstract int deleteChatbotResponseMessageByConversationId(long conversationId);

    /**
     * id is the local numeric row id, while the ByMessageId lookups match the string message_id
     * column; either cursor is empty when nothing matches.
     */
    @Query("SELECT * FROM TextMessage WHERE id= :messageId")
    public abstract Cursor getTextMessageById(long messageId);

    /**
     * A null messageId binds as NULL, and = NULL matches no row, so the cursor comes back empty.
     */
    @Query("SELECT * FROM TextMessage WHERE message_id= :messageId")
    public abstract Cursor getTextMessageByMessageId(String messageId);

    @Query("SELECT * FROM FileMessage WHERE id= :messageId")
    public abstract Cursor getFileMessageById(long messageId);

    @Query("SELECT * FROM FileMessage WHERE message_id= :messageId")
    public abstract Cursor getFileMessageByMessageId(String messageId);

    /**
     * Only file messages can be looked up by transaction_id.
     */
    @Query("SELECT * FROM FileMessage WHERE transaction_id= :transactionId")
    public abstract Cursor getFileMessageByTransactionId(String transactionId);

    @Query("SELECT * FROM LocationMessage WHERE id= :messageId")
    public abstract Cursor getLocationMessageById(long messageId);

    @Query("SELECT * FROM LocationMessage WHERE message_id= :messageId")
    public abstract Cursor getLocationMessageByMessageId(String messageId);

    @Query("SELECT * FROM ConversationStatusMessage WHERE id= :messageId")
    public abstract Cursor getConversationStatusById(long messageId);

    @Query("SELECT * FROM ConversationStatusMessage WHERE message_id= :messageId")
    public abstract Cursor getConversationStatusByMessageId(String messageId);

    @Query("SELECT * FROM ChatbotIncomingMessage WHERE id= :messageId")
    public abstract Cursor getChatbotIncomingMessageById(long messageId);

    @Query("SELECT * FROM ChatbotIncomingMessage WHERE message_id= :messageId")
    public abstract Cursor getChatbotIncomingMessageByMessageId(String messageId);

    @Query("SELECT * FROM ChatbotResponseMessage WHERE id= :messageId")
    public abstract Cursor getChatbotResponseMessageById(long messageId);

    @Query("SELECT * FROM ChatbotResponseMessage WHERE message_id= :messageId")
    public abstract Cursor getChatbotResponseMessageByMessageId(String messageId);

    @Query("SELECT * FROM StickerMessage WHERE id= :messageId")
    public abstract Cursor getStickerMessageById(long messageId);

    @Query("SELECT * FROM StickerMessage WHERE message_id= :messageId")
    public abstract Cursor getStickerMessageByMessageId(String messageId);

    /**
     * Rows come newest first, so the first row is the latest status recorded for that remote in
     * the conversation. The column is remoteAddress, not snake case like the others.
     */
    @Query("SELECT * FROM ConversationStatusMessage WHERE remoteAddress= :remote AND conversation_id= :conversationId ORDER BY date DESC")
    public abstract Cursor getParticipantStatusByRemoteAndConversationId(String remote, long conversationId);
}
