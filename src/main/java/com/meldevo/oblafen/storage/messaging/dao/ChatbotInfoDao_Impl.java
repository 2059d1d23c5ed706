/*
 * Implements ChatbotInfoDao on a RoomDatabase with three adapters built in the constructor, one
 * each for insert, delete and update. Each write runs one adapter call inside its own transaction,
 * and the two lookups bind one argument and return the open Cursor to the caller. Insert and
 * update bind the same five columns in the same order: the chatBotInfo object is turned into text
 * by ChatbotInfoConverter, each date into a long by DateConverter, and a null conversion result is
 * stored as NULL.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meldevo.oblafen.storage.messaging.model.ChatbotInfo;
import com.meldevo.oblafen.storage.messaging.model.converter.ChatbotInfoConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;

@SuppressWarnings("unchecked")
public class ChatbotInfoDao_Impl implements ChatbotInfoDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfChatbotInfo;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChatbotInfo;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatbotInfo;

    public ChatbotInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChatbotInfo = new EntityInsertionAdapter<ChatbotInfo>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 becomes NULL through nullif, so SQLite assigns the row id; any other
                // id is inserted as given.
                return "INSERT OR ABORT INTO `ChatbotInfo`(`id`,`uri`,`chatbotInfo`,`date`,`date_modification`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatbotInfo value) {
                stmt.bindLong(1, value.id);
                if (value.uri == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.uri);
                }
                final String _tmp;
                // The chatBotInfo field is stored in the chatbotInfo column as the text returned
                // by ChatbotInfoConverter.from.
                _tmp = ChatbotInfoConverter.from(value.chatBotInfo);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = DateConverter.toLong(value.date);
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp_1);
                }
                final Long _tmp_2;
                _tmp_2 = DateConverter.toLong(value.dateModification);
                if (_tmp_2 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_2);
                }
            }
        };
        this.__deletionAdapterOfChatbotInfo = new EntityDeletionOrUpdateAdapter<ChatbotInfo>(__db) {
            @Override
            public String createQuery() {
                // Deletion is keyed on id alone, so the other fields of the passed entity may
                // differ from the stored row.
                return "DELETE FROM `ChatbotInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatbotInfo value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfChatbotInfo = new EntityDeletionOrUpdateAdapter<ChatbotInfo>(__db) {
            @Override
            public String createQuery() {
                // The sixth placeholder is the WHERE id and is bound last from the same value.id.
                // The row keeps its id while every other column is overwritten, and a null field
                // becomes NULL.
                return "UPDATE OR ABORT `ChatbotInfo` SET `id` = ?,`uri` = ?,`chatbotInfo` = ?,`date` = ?,`date_modification` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatbotInfo value) {
                stmt.bindLong(1, value.id);
                if (value.uri == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.uri);
                }
                final String _tmp;
                _tmp = ChatbotInfoConverter.from(value.chatBotInfo);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = DateConverter.toLong(value.date);
                if (_tmp_1 == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp_1);
                }
                final Long _tmp_2;
                _tmp_2 = DateConverter.toLong(value.dateModification);
                if (_tmp_2 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_2);
                }
                stmt.bindLong(6, value.id);
            }
        };
    }

    @Override
    public long insertChatbotInfo(ChatbotInfo chatbotInfo) {
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfChatbotInfo.insertAndReturnId(chatbotInfo);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateChatbotInfo(ChatbotInfo chatbotInfo) {
        int _total = 0;
        // If handle throws, setTransactionSuccessful is skipped and the finally block ends the
        // transaction without committing.
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, so the result is 0 when no row has this
            // id.
            _total +=__updateAdapterOfChatbotInfo.handle(chatbotInfo);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteChatbotInfo(ChatbotInfo chatbotInfo) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // Uses the same transaction pattern as the update, and returns 0 when no row with this
            // id existed.
            _total +=__deletionAdapterOfChatbotInfo.handle(chatbotInfo);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Cursor getChatbotInfoByUri(String uri) {
        final String _sql = "SELECT * FROM ChatbotInfo WHERE uri=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null uri is bound as NULL, and uri=NULL is never true in SQL, so the returned cursor
        // has no rows.
        if (uri == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uri);
        }
        // The caller owns the returned cursor and must close it.
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getChatbotInfoById(long id) {
        final String _sql = "SELECT * FROM ChatbotInfo WHERE id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is a primitive long, so, unlike the uri lookup, there is no null case to bind.
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }
}
