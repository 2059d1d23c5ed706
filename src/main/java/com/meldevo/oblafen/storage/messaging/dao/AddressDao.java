/*
 * Room data-access interface for the Address table. Its annotated queries look up an id by phone
 * number, insert an address, and fetch address rows by a list of ids, by conversation, or by
 * message id for each of four message tables. The methods that return a Cursor leave reading the
 * columns and closing the cursor to the caller.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.meldevo.oblafen.storage.messaging.model.Address;

import java.util.List;

@Dao
public interface AddressDao {

    /**
     * LIKE compares ASCII letters case-insensitively in SQLite, and a bound value that contains %
     * or _ matches as a pattern.
     */
    @Query("SELECT id FROM Address WHERE remoteAddress LIKE :phoneNumber")
    long getAddressId(String phoneNumber);

    @Insert
    long insertAddress(Address address);

    /**
     * Room expands :addressesId into one placeholder for each element of the list.
     */
    @Query("SELECT * FROM Address WHERE id IN (:addressesId)")
    Cursor getAddressesId(List<Long> addressesId);

    @Query("SELECT A.* FROM Address A INNER JOIN Conversation C ON C.addresses_id=A.id WHERE C.id=:conversationId")
    Cursor getAddressByConversationId(String conversationId);

    @Query("SELECT A.* FROM Address A  INNER JOIN Conversation C ON C.addresses_id=A.id INNER JOIN TextMessage M ON M.conversation_id=A.id WHERE M.message_id=:messageId")
    Cursor getAddressByTextMessageId(String messageId);

    @Query("SELECT A.* FROM Address A  INNER JOIN Conversation C ON C.addresses_id=A.id INNER JOIN FileMessage M ON M.conversation_id=A.id WHERE M.message_id=:messageId")
    Cursor getAddressByFileMessageId(String messageId);

    @Query("SELECT A.* FROM Address A  INNER JOIN Conversation C ON C.addresses_id=A.id INNER JOIN LocationMessage M ON M.conversation_id=A.id WHERE M.message_id=:messageId")
    Cursor getAddressByLocationMessageId(String messageId);

    @Query("SELECT A.* FROM Address A  INNER JOIN Conversation C ON C.addresses_id=A.id INNER JOIN StickerMessage M ON M.conversation_id=A.id WHERE M.message_id=:messageId")
    Cursor getAddressByStickerMessageId(String messageId);
}
