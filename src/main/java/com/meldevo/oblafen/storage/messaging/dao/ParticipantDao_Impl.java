/*
 * Implements ParticipantDao on a RoomDatabase. The constructor builds three entity adapters and
 * one shared statement, each holding its SQL and the binding of Participant fields to positional
 * parameters. The write methods run these inside a database transaction, while the query methods
 * bind their arguments into a pooled RoomSQLiteQuery and hand back the open Cursor. Insert and
 * update bind the same ten columns in the same order, so a column added to one must be added to
 * the other. All fields are final and set once in the constructor.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meldevo.oblafen.storage.messaging.model.Participant;
import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ParticipantStateConverter;

import java.util.Collection;

public class ParticipantDao_Impl implements ParticipantDao {
    /**
     * Database used for every query and transaction; the adapters below are built on it as well.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfParticipant;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfParticipant;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfParticipant;

    /**
     * Reused DELETE-by-conversation statement; it is acquired before each use and released
     * afterwards so later calls can take it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteParticipants;

    public ParticipantDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfParticipant = new EntityInsertionAdapter<Participant>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL for an id of 0, so an unsaved Participant lets an
                // integer primary key be assigned by SQLite; OR ABORT makes a constraint conflict
                // fail the statement instead of replacing an existing row.
                return "INSERT OR ABORT INTO `Participant`(`id`,`date`,`date_modification`,`alias_name`,`previous_participant_state`,`participant_state`,`remoteAddress`,`is_admin`,`conversation_id`,`chat_bot_info_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Participant value) {
                // Parameter indexes follow the column list above: 1 id, 2 date, 3
                // date_modification, and so on up to 10 chat_bot_info_id.
                stmt.bindLong(1, value.id);
                final Long _tmp;
                // A date the converter turns into null is stored as SQL NULL rather than as a
                // number.
                _tmp = DateConverter.toLong(value.date);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = DateConverter.toLong(value.dateModification);
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                if (value.aliasName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.aliasName);
                }
                // Both states are stored as their integer codes and are bound with no null branch,
                // unlike the text and date columns.
                stmt.bindLong(5, ParticipantStateConverter.toCode(value.previousParticipantState));
                stmt.bindLong(6, ParticipantStateConverter.toCode(value.participantState));
                if (value.remoteAddress == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.remoteAddress);
                }
                final int _tmp_2;
                // is_admin is stored as 1 for true and 0 for false.
                _tmp_2 = value.isAdmin ? 1 : 0;
                stmt.bindLong(8, _tmp_2);
                stmt.bindLong(9, value.conversationId);
                // chatBotInfoId is a boxed Long, so a participant without one gets NULL in
                // chat_bot_info_id.
                if (value.chatBotInfoId == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.chatBotInfoId);
                }
            }
        };
        this.__deletionAdapterOfParticipant = new EntityDeletionOrUpdateAdapter<Participant>(__db) {
            @Override
            public String createQuery() {
                // Only the id picks the row to delete; every other field of the passed Participant
                // is ignored.
                return "DELETE FROM `Participant` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Participant value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfParticipant = new EntityDeletionOrUpdateAdapter<Participant>(__db) {
            @Override
            public String createQuery() {
                // Every column, id included, is rewritten for the row whose id matches; the WHERE
                // id is bound to the same value as the SET id, so the key itself stays unchanged.
                return "UPDATE OR ABORT `Participant` SET `id` = ?,`date` = ?,`date_modification` = ?,`alias_name` = ?,`previous_participant_state` = ?,`participant_state` = ?,`remoteAddress` = ?,`is_admin` = ?,`conversation_id` = ?,`chat_bot_info_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Participant value) {
                stmt.bindLong(1, value.id);
                final Long _tmp;
                _tmp = DateConverter.toLong(value.date);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, _tmp);
                }
                final Long _tmp_1;
                _tmp_1 = DateConverter.toLong(value.dateModification);
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp_1);
                }
                if (value.aliasName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.aliasName);
                }
                stmt.bindLong(5, ParticipantStateConverter.toCode(value.previousParticipantState));
                stmt.bindLong(6, ParticipantStateConverter.toCode(value.participantState));
                if (value.remoteAddress == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.remoteAddress);
                }
                final int _tmp_2;
                _tmp_2 = value.isAdmin ? 1 : 0;
                stmt.bindLong(8, _tmp_2);
                stmt.bindLong(9, value.conversationId);
                if (value.chatBotInfoId == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.chatBotInfoId);
                }
                // Index 11 fills the WHERE clause; for a Participant with id 42, the row with id
                // 42 receives all ten column values from this object.
                stmt.bindLong(11, value.id);
            }
        };
        // One compiled DELETE is kept and reused for every deleteParticipants(long) call instead
        // of being compiled per call.
        this.__preparedStmtOfDeleteParticipants = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM Participant WHERE conversation_id=?";
                return _query;
            }
        };
    }

    @Override
    public Cursor getParticipantById(long id) {
        final String _sql = "SELECT * FROM Participant WHERE id=?";
        // The query object comes from Room's pool, sized for one argument; the returned Cursor
        // stays open and must be closed by the caller.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getParticipantsByGroupConversationId(String groupConversationId) {
        final String _sql = "SELECT P.* FROM Participant P INNER JOIN Conversation C ON  P.conversation_id=C.id WHERE group_conversation_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds SQL NULL, and group_conversation_id = NULL is never true, so null yields
        // an empty Cursor rather than the participants that lack a group id.
        if (groupConversationId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupConversationId);
        }
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getParticipantsByGroupContributionId(String groupContributionId) {
        final String _sql = "SELECT P.* FROM Participant P INNER JOIN Conversation C ON  P.conversation_id=C.id WHERE group_contribution_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Same rule as above: a null groupContributionId matches no row.
        if (groupContributionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupContributionId);
        }
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getParticipantsByConversationId(long conversationId) {
        final String _sql = "SELECT * FROM Participant WHERE conversation_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getParticipantByGroupContributionIdAndPhoneNumber(String groupContributionId,
            String phoneNumber) {
        final String _sql = "SELECT P.* FROM Participant P INNER JOIN Conversation C ON  P.conversation_id=C.id WHERE group_contribution_id=? AND remoteAddress=?";
        // Two placeholders: index 1 takes the group contribution id and index 2 the remote
        // address, and a null in either yields no rows.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (groupContributionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupContributionId);
        }
        _argIndex = 2;
        if (phoneNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, phoneNumber);
        }
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getParticipantByConversationIdAndPhoneNumber(long conversationId,
            String phoneNumber) {
        final String _sql = "SELECT * FROM Participant WHERE conversation_id=? AND remoteAddress=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // conversationId is a primitive long and needs no null check; only phoneNumber can be
        // null.
        _statement.bindLong(_argIndex, conversationId);
        _argIndex = 2;
        if (phoneNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, phoneNumber);
        }
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public long insertParticipant(Participant Participant) {
        // The insert runs in a transaction: if insertAndReturnId throws, setTransactionSuccessful
        // is skipped and endTransaction in finally rolls the insert back before the exception
        // propagates.
        __db.beginTransaction();
        try {
            // Returns the row id of the inserted row; when id 0 was bound as NULL, this is the key
            // SQLite chose.
            long _result = __insertionAdapterOfParticipant.insertAndReturnId(Participant);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteParticipant(Participant Participant) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // handle returns the number of rows deleted, so a Participant whose id is not in the
            // table gives 0 rather than an error.
            _total +=__deletionAdapterOfParticipant.handle(Participant);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int updateParticipant(Participant Participant) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // Gives the number of rows updated, 0 when no row has this id; a constraint conflict
            // throws, and the transaction then rolls back.
            _total +=__updateAdapterOfParticipant.handle(Participant);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteParticipants(Collection<Participant> participants) {
        int _total = 0;
        __db.beginTransaction();
        try {
            // handleMultiple adds up the rows deleted for each Participant; an empty collection
            // returns 0, and a failure part way rolls back every deletion made in this call.
            _total +=__deletionAdapterOfParticipant.handleMultiple(participants);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteParticipants(long conversationId) {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns to the shared slot whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteParticipants.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, conversationId);
            // Returns how many participants of that conversation were removed, or 0 if it had
            // none.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteParticipants.release(_stmt);
        }
    }
}
