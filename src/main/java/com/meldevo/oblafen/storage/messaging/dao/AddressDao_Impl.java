/*
 * Implements AddressDao over a RoomDatabase by binding arguments into SQL statements by hand. The
 * insert goes through one EntityInsertionAdapter built in the constructor and runs inside a
 * transaction. getAddressId reads a single value and closes its own cursor, while the other
 * lookups return the open Cursor from __db.query to the caller. A null string argument is bound as
 * SQL NULL, and an equality or LIKE test against NULL matches no rows.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meldevo.oblafen.storage.messaging.model.Address;
import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;

import java.util.List;

public class AddressDao_Impl implements AddressDao {
    private final RoomDatabase __db;

    /**
     * Built once per DAO and reused; it prepares its INSERT from createQuery and calls bind for
     * each entity.
     */
    private final EntityInsertionAdapter __insertionAdapterOfAddress;

    public AddressDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAddress = new EntityInsertionAdapter<Address>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid to an
                // Address whose id is still 0, while a non-zero id is stored as given; OR ABORT
                // makes a constraint violation abort the statement.
                return "INSERT OR ABORT INTO `Address`(`id`,`date`,`date_modification`,`remoteAddress`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Address value) {
                // The bind positions follow the placeholder order in createQuery: 1 id, 2 date, 3
                // date_modification, 4 remoteAddress.
                stmt.bindLong(1, value.id);
                final Long _tmp;
                // Dates go through DateConverter.toLong, and a null result is bound as NULL
                // instead of being unboxed.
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
                // The phoneNumber field is written to the remoteAddress column, which is the
                // column getAddressId searches.
                if (value.phoneNumber == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.phoneNumber);
                }
            }
        };
    }

    @Override
    public long insertAddress(Address address) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block ends the transaction without committing; on success insertAndReturnId
        // gives the new row id.
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfAddress.insertAndReturnId(address);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long getAddressId(String phoneNumber) {
        final String _sql = "SELECT id FROM Address WHERE remoteAddress LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (phoneNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, phoneNumber);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            // Only the first matching row is read. With no match the result is 0, a value that
            // insertAddress never writes as an id because nullif turns it into NULL.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else  {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor and the pooled statement are released here, since no cursor leaves this
            // method.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Cursor getAddressesId(List<Long> addressesId) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM Address WHERE id IN (");
        // For n ids the SQL gets n placeholders; for example, ids [4, 9] give "IN (?,?)", bound at
        // positions 1 and 2. A null element is bound as NULL and matches nothing.
        final int _inputSize = addressesId.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Long _item : addressesId) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The open cursor goes to the caller, who owns it and must close it.
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getAddressByConversationId(String conversationId) {
        // Joins through Conversation.addresses_id, so the rows returned are the addresses that the
        // given conversation refers to.
        final String _sql = "SELECT A.* FROM Address A INNER JOIN Conversation C ON C.addresses_id=A.id WHERE C.id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (conversationId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, conversationId);
        }
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getAddressByTextMessageId(String messageId) {
        final String _sql = "SELECT A.* FROM Address A  INNER JOIN Conversation C ON C.addresses_id=A.id INNER JOIN TextMessage M ON M.conversation_id=A.id WHERE M.message_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (messageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, messageId);
        }
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getAddressByFileMessageId(String messageId) {
        final String _sql = "SELECT A.* FROM Address A  INNER JOIN Conversation C ON C.addresses_id=A.id INNER JOIN FileMessage M ON M.conversation_id=A.id WHERE M.message_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (messageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, messageId);
        }
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getAddressByLocationMessageId(String messageId) {
        final String _sql = "SELECT A.* FROM Address A  INNER JOIN Conversation C ON C.addresses_id=A.id INNER JOIN LocationMessage M ON M.conversation_id=A.id WHERE M.message_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (messageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, messageId);
        }
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }

    @Override
    public Cursor getAddressByStickerMessageId(String messageId) {
        final String _sql = "SELECT A.* FROM Address A  INNER JOIN Conversation C ON C.addresses_id=A.id INNER JOIN StickerMessage M ON M.conversation_id=A.id WHERE M.message_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (messageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, messageId);
        }
        final Cursor _cursor = __db.query(_statement);
        return _cursor;
    }
}
