/*
 * Room data-access interface for ChatbotInfo rows, with insert, update and delete by entity and
 * lookups by uri or by id that return a raw Cursor.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.meldevo.oblafen.storage.messaging.model.ChatbotInfo;

@Dao
public interface ChatbotInfoDao {

    @Insert
    long insertChatbotInfo(ChatbotInfo chatbotInfo);

    /**
     * Update and delete return the number of rows affected, which is 0 when no stored row has the
     * entity's id.
     */
    @Update
    int updateChatbotInfo(ChatbotInfo chatbotInfo);

    @Delete
    int deleteChatbotInfo(ChatbotInfo chatbotInfo);

    @Query("SELECT * FROM ChatbotInfo WHERE uri=:uri")
    Cursor getChatbotInfoByUri(String uri);

    @Query("SELECT * FROM ChatbotInfo WHERE id=:id")
    Cursor getChatbotInfoById(long id);
}
