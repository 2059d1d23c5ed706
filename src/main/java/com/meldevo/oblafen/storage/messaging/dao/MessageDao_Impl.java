/*
 * Stores seven kinds of chat message, one table each, and reads them back as raw cursors, all
 * through one Room database handle. The constructor builds, per table, an insertion adapter, a
 * delete-by-id adapter and an update-by-id adapter; each pairs a fixed SQL string with a bind
 * method that copies entity fields into numbered placeholders. Six more reusable statements delete
 * a table's rows for one conversation id; the conversation status table has none. Every write
 * method wraps its single adapter or statement call in a transaction, and every read hands back an
 * unmapped cursor for the caller to decode and close.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meldevo.oblafen.storage.messaging.model.ChatbotIncomingMessage;
import com.meldevo.oblafen.storage.messaging.model.ChatbotResponseMessage;
import com.meldevo.oblafen.storage.messaging.model.ConversationStatusMessage;
import com.meldevo.oblafen.storage.messaging.model.FileMessage;
import com.meldevo.oblafen.storage.messaging.model.LocationMessage;
import com.meldevo.oblafen.storage.messaging.model.StickerMessage;
import com.meldevo.oblafen.storage.messaging.model.TextMessage;
import com.meldevo.oblafen.storage.messaging.model.converter.ConversationStatusMessageConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ExtrasConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ImdnJsonConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.MessageStateConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.MessageTypeConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ProtocolConverter;

import java.util.List;

/**
 * Implements the abstract MessageDao methods. Each instance owns its own adapters and shared
 * statements, all built over the one database passed to the constructor. All fields are final and
 * set once there, so an instance holds no state that changes between calls apart from what the
 * adapters cache internally.
 */
public class MessageDao_Impl extends MessageDao {
  /**
   * Database handle behind every transaction and query in this class. Each adapter and shared
   * statement below was built with this same handle, so the statements they run take part in the
   * transactions that the public methods open on it.
   */
  private final RoomDatabase __db;

  /**
   * Insertion adapters, one per message table. Each holds the INSERT text and the
   * field-to-placeholder binding for its entity type, and keeps its compiled statement for reuse
   * between calls instead of building SQL on every insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTextMessage;

  private final EntityInsertionAdapter __insertionAdapterOfFileMessage;

  private final EntityInsertionAdapter __insertionAdapterOfLocationMessage;

  private final EntityInsertionAdapter __insertionAdapterOfStickerMessage;

  private final EntityInsertionAdapter __insertionAdapterOfConversationStatusMessage;

  private final EntityInsertionAdapter __insertionAdapterOfChatbotIncomingMessage;

  private final EntityInsertionAdapter __insertionAdapterOfChatbotResponseMessage;

  /**
   * Delete-by-primary-key adapters. Only the id of the entity passed in is read, so every other
   * field on the object, stale or not, has no effect on which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTextMessage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFileMessage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocationMessage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfStickerMessage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfConversationStatusMessage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChatbotIncomingMessage;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChatbotResponseMessage;

  /**
   * Update adapters that rewrite every mapped column of the row whose id matches the entity's id.
   * A field left null or at its default on the object overwrites the stored value, so a caller
   * must pass a fully loaded entity, not one with only the changed fields set.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfTextMessage;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFileMessage;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLocationMessage;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfStickerMessage;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfConversationStatusMessage;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatbotIncomingMessage;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfChatbotResponseMessage;

  /**
   * Reusable DELETE statements keyed by conversation id rather than by entity. A method acquires
   * one, binds the id, runs it and releases it. Only six of the seven tables have one;
   * conversation status rows are not cleared this way.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTextMessageByConversationId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFileMessageByConversationId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLocationMessageByConversationId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStickerMessageByConversationId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChatbotIncomingMessageByConversationId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteChatbotResponseMessageByConversationId;

  /**
   * Wires every adapter and shared statement to the given database. Nothing is compiled at this
   * point: each object asks for its SQL through createQuery only when it first needs a statement,
   * so an unused adapter costs no database work.
   */
  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // TextMessage insertion. Its 24 columns, from id to bookmark, are exactly the columns that
    // every other message table in this class also carries. The other adapters repeat these 24 in
    // the same order and then add their own columns after them.
    this.__insertionAdapterOfTextMessage = new EntityInsertionAdapter<TextMessage>(__db) {
      // The column list and the placeholder list must match the bind indexes below in length and
      // order. nullif(?, 0) turns an id of 0 into NULL, so an unsaved entity still holding id 0
      // goes in with a NULL key, which SQLite replaces with a fresh rowid when id is an INTEGER
      // PRIMARY KEY. A non-zero id is inserted as given, and OR ABORT makes a clash with an
      // existing row throw and undoes the statement.
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `TextMessage`(`id`,`date`,`date_modification`,`date_expiration`,`message_id`,`content`,`date_sent`,`outgoing`,`mime_type`,`conversation_id`,`size`,`imdn`,`state`,`protocol`,`read`,`message_type`,`blocked_remote`,`fail_error_code`,`network_status_code`,`fail_reason`,`myself_uri`,`remoteAddress`,`extras`,`bookmark`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies the entity into the 24 placeholders by position. Index 1 is the id, so for a fresh
      // object the bound value is 0, which the nullif in the query then turns into NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, TextMessage value) {
        stmt.bindLong(1, value.id);
        // Dates pass through DateConverter into a nullable Long. A null result binds SQL NULL
        // rather than a number, so a missing date is stored as NULL and not as 0.
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        // Nullable strings all follow this pattern: null binds NULL and anything else binds as
        // text. The split is needed because bindString rejects a null argument.
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        // SQLite has no boolean type, so outgoing is written as integer 1 for true and 0 for
        // false. Code reading the cursor has to compare the column with 1.
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        // conversationId and size are primitives, so they bind directly with no null branch. A
        // field left at its default is stored as 0.
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        // imdn is turned into a single string by ImdnJsonConverter before binding. If the
        // converter returns null, the imdn column gets NULL.
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        // state, protocol and messageType are stored as integer codes from their converters, not
        // as names. The code for each value must stay the same across releases, or rows already on
        // disk will read back as different values.
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        // failErrorCode and networkStatusCode are primitives bound as given, filling
        // fail_error_code and network_status_code at indexes 18 and 19.
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        // extras is flattened into one text value by ExtrasConverter. A null conversion result
        // binds NULL.
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        // bookmark, at index 24, is the last of the shared columns. In the other message tables,
        // the columns specific to each type start at index 25.
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
      }
    };
    // FileMessage insertion. It writes the 24 shared columns followed by five file columns, 29
    // placeholders in all, and handles an id of 0 through nullif in the same way.
    this.__insertionAdapterOfFileMessage = new EntityInsertionAdapter<FileMessage>(__db) {
      @Override
      public String createQuery() {
        // Adding a file column means extending both this column list and the placeholder list. It
        // also needs a new bind index after 29, and the matching update adapter has to change too.
        return "INSERT OR ABORT INTO `FileMessage`(`id`,`date`,`date_modification`,`date_expiration`,`message_id`,`content`,`date_sent`,`outgoing`,`mime_type`,`conversation_id`,`size`,`imdn`,`state`,`protocol`,`read`,`message_type`,`blocked_remote`,`fail_error_code`,`network_status_code`,`fail_reason`,`myself_uri`,`remoteAddress`,`extras`,`bookmark`,`thumbnail_file_path`,`transaction_id`,`external_url`,`retry_count`,`is_resumable`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds indexes 1 to 24 in the same order as the text adapter. Indexes 25 to 29 then take
      // the thumbnail path, transaction id, external URL, retry count and resumable flag.
      @Override
      public void bind(SupportSQLiteStatement stmt, FileMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        // thumbnailFilePath, transactionId and externalUrl are nullable text. transactionId is
        // also the key for getFileMessageByTransactionId, so a row stored with a NULL transaction
        // id can never be found by that lookup.
        if (value.thumbnailFilePath == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.thumbnailFilePath);
        }
        if (value.transactionId == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.transactionId);
        }
        if (value.externalUrl == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.externalUrl);
        }
        // retryCount is a primitive stored as given. isResumable is written to is_resumable as 1
        // or 0.
        stmt.bindLong(28, value.retryCount);
        final int _tmp_10 = value.isResumable ? 1 : 0;
        stmt.bindLong(29, _tmp_10);
      }
    };
    // LocationMessage insertion. It writes the 24 shared columns plus eight location columns, 32
    // placeholders in total.
    this.__insertionAdapterOfLocationMessage = new EntityInsertionAdapter<LocationMessage>(__db) {
      @Override
      public String createQuery() {
        // map_label is fed from the entity field named label, and latitude, longitude and radius
        // take REAL values. The placeholder count must stay at 32 to line up with the bind method.
        return "INSERT OR ABORT INTO `LocationMessage`(`id`,`date`,`date_modification`,`date_expiration`,`message_id`,`content`,`date_sent`,`outgoing`,`mime_type`,`conversation_id`,`size`,`imdn`,`state`,`protocol`,`read`,`message_type`,`blocked_remote`,`fail_error_code`,`network_status_code`,`fail_reason`,`myself_uri`,`remoteAddress`,`extras`,`bookmark`,`map_url`,`map_image_file_path`,`map_address`,`map_label`,`latitude`,`longitude`,`radius`,`is_pull`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Indexes 25 to 28 hold the four map strings, 29 to 31 the three doubles, and 32 the pull
      // flag.
      @Override
      public void bind(SupportSQLiteStatement stmt, LocationMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        if (value.mapUrl == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.mapUrl);
        }
        if (value.mapImageFilePath == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.mapImageFilePath);
        }
        if (value.mapAddress == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.mapAddress);
        }
        // The field named label fills the map_label column, so the field name and the column name
        // differ here.
        if (value.label == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.label);
        }
        // latitude, longitude and radius are primitives bound through bindDouble, so these three
        // columns never receive NULL from this adapter.
        stmt.bindDouble(29, value.latitude);
        stmt.bindDouble(30, value.longitude);
        stmt.bindDouble(31, value.radius);
        // isPull is written to is_pull as 1 or 0.
        final int _tmp_10 = value.isPull ? 1 : 0;
        stmt.bindLong(32, _tmp_10);
      }
    };
    // StickerMessage insertion. It writes the shared 24 columns plus sticker_pack_id and
    // sticker_url, 26 placeholders.
    this.__insertionAdapterOfStickerMessage = new EntityInsertionAdapter<StickerMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `StickerMessage`(`id`,`date`,`date_modification`,`date_expiration`,`message_id`,`content`,`date_sent`,`outgoing`,`mime_type`,`conversation_id`,`size`,`imdn`,`state`,`protocol`,`read`,`message_type`,`blocked_remote`,`fail_error_code`,`network_status_code`,`fail_reason`,`myself_uri`,`remoteAddress`,`extras`,`bookmark`,`sticker_pack_id`,`sticker_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        // packId fills sticker_pack_id and imageUrl fills sticker_url. packId is a primitive with
        // no null branch, while a null imageUrl stores NULL.
        stmt.bindLong(25, value.packId);
        if (value.imageUrl == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.imageUrl);
        }
      }
    };
    // ConversationStatusMessage insertion. It writes the shared 24 columns plus object_name,
    // status and remote, 27 placeholders.
    this.__insertionAdapterOfConversationStatusMessage = new EntityInsertionAdapter<ConversationStatusMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ConversationStatusMessage`(`id`,`date`,`date_modification`,`date_expiration`,`message_id`,`content`,`date_sent`,`outgoing`,`mime_type`,`conversation_id`,`size`,`imdn`,`state`,`protocol`,`read`,`message_type`,`blocked_remote`,`fail_error_code`,`network_status_code`,`fail_reason`,`myself_uri`,`remoteAddress`,`extras`,`bookmark`,`object_name`,`status`,`remote`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationStatusMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        // objectName is nullable text. This table stores both the shared remoteAddress at index 22
        // and its own remote column at index 27, and the two are bound from different fields.
        if (value.objectName == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.objectName);
        }
        // status is always written as an integer code through ConversationStatusMessageConverter;
        // it has no null branch.
        stmt.bindLong(26, ConversationStatusMessageConverter.toCode(value.status));
        if (value.remote == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.remote);
        }
      }
    };
    // ChatbotIncomingMessage insertion. It writes the shared 24 columns plus
    // content_with_urls_replaced_by_uris, 25 placeholders.
    this.__insertionAdapterOfChatbotIncomingMessage = new EntityInsertionAdapter<ChatbotIncomingMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ChatbotIncomingMessage`(`id`,`date`,`date_modification`,`date_expiration`,`message_id`,`content`,`date_sent`,`outgoing`,`mime_type`,`conversation_id`,`size`,`imdn`,`state`,`protocol`,`read`,`message_type`,`blocked_remote`,`fail_error_code`,`network_status_code`,`fail_reason`,`myself_uri`,`remoteAddress`,`extras`,`bookmark`,`content_with_urls_replaced_by_uris`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatbotIncomingMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        // The rewritten text is kept alongside the original content at index 6. Both are stored,
        // and a null rewrite stores NULL without affecting content.
        if (value.contentWithUrlsReplacedByUris == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.contentWithUrlsReplacedByUris);
        }
      }
    };
    // ChatbotResponseMessage insertion uses only the 24 shared columns. Its query and binding
    // match the text adapter except for the table name.
    this.__insertionAdapterOfChatbotResponseMessage = new EntityInsertionAdapter<ChatbotResponseMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `ChatbotResponseMessage`(`id`,`date`,`date_modification`,`date_expiration`,`message_id`,`content`,`date_sent`,`outgoing`,`mime_type`,`conversation_id`,`size`,`imdn`,`state`,`protocol`,`read`,`message_type`,`blocked_remote`,`fail_error_code`,`network_status_code`,`fail_reason`,`myself_uri`,`remoteAddress`,`extras`,`bookmark`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatbotResponseMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
      }
    };
    // Delete adapter for TextMessage. handle runs the statement for one entity and reports how
    // many rows were removed: 1 when the id exists and 0 when it does not.
    this.__deletionAdapterOfTextMessage = new EntityDeletionOrUpdateAdapter<TextMessage>(__db) {
      // The primary key alone selects the row. There is no OR clause here, because a DELETE by key
      // cannot raise a uniqueness conflict.
      @Override
      public String createQuery() {
        return "DELETE FROM `TextMessage` WHERE `id` = ?";
      }

      // The single placeholder receives the entity's id, and no other field is read.
      @Override
      public void bind(SupportSQLiteStatement stmt, TextMessage value) {
        stmt.bindLong(1, value.id);
      }
    };
    // FileMessage rows are deleted by id only. Any thumbnail or other file referenced by the row
    // is left alone, because this SQL touches only the table.
    this.__deletionAdapterOfFileMessage = new EntityDeletionOrUpdateAdapter<FileMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FileMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileMessage value) {
        stmt.bindLong(1, value.id);
      }
    };
    // LocationMessage delete by id. Map image paths stored in the row are not acted on, only the
    // row is removed.
    this.__deletionAdapterOfLocationMessage = new EntityDeletionOrUpdateAdapter<LocationMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LocationMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationMessage value) {
        stmt.bindLong(1, value.id);
      }
    };
    // StickerMessage delete by primary key. The count it returns is 0 when the sticker row was
    // already gone.
    this.__deletionAdapterOfStickerMessage = new EntityDeletionOrUpdateAdapter<StickerMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `StickerMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerMessage value) {
        stmt.bindLong(1, value.id);
      }
    };
    // ConversationStatusMessage delete by primary key. The binding reads only id, so objectName,
    // status and remote on the passed object make no difference.
    this.__deletionAdapterOfConversationStatusMessage = new EntityDeletionOrUpdateAdapter<ConversationStatusMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ConversationStatusMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationStatusMessage value) {
        stmt.bindLong(1, value.id);
      }
    };
    // ChatbotIncomingMessage delete by id, with the same one-placeholder binding as the other
    // delete adapters.
    this.__deletionAdapterOfChatbotIncomingMessage = new EntityDeletionOrUpdateAdapter<ChatbotIncomingMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ChatbotIncomingMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatbotIncomingMessage value) {
        stmt.bindLong(1, value.id);
      }
    };
    // ChatbotResponseMessage delete by id. A row counts toward the returned total only if it
    // actually existed.
    this.__deletionAdapterOfChatbotResponseMessage = new EntityDeletionOrUpdateAdapter<ChatbotResponseMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ChatbotResponseMessage` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatbotResponseMessage value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Update adapter for TextMessage. It rewrites all 24 shared columns of the row whose id
    // matches and returns 1 when that row is found, or 0 when it is not; a missing row is never
    // inserted.
    this.__updateAdapterOfTextMessage = new EntityDeletionOrUpdateAdapter<TextMessage>(__db) {
      // The id appears twice: once in SET, rewriting it to the same value, and once in WHERE to
      // pick the row. OR ABORT makes any constraint failure throw and undo the statement rather
      // than skip the row.
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `TextMessage` SET `id` = ?,`date` = ?,`date_modification` = ?,`date_expiration` = ?,`message_id` = ?,`content` = ?,`date_sent` = ?,`outgoing` = ?,`mime_type` = ?,`conversation_id` = ?,`size` = ?,`imdn` = ?,`state` = ?,`protocol` = ?,`read` = ?,`message_type` = ?,`blocked_remote` = ?,`fail_error_code` = ?,`network_status_code` = ?,`fail_reason` = ?,`myself_uri` = ?,`remoteAddress` = ?,`extras` = ?,`bookmark` = ? WHERE `id` = ?";
      }

      // Binding mirrors the insertion adapter for indexes 1 to 24. This SQL has no nullif, so an
      // id of 0 is bound as plain 0 and matches only a row whose key really is 0.
      @Override
      public void bind(SupportSQLiteStatement stmt, TextMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        // The 25th placeholder belongs to the WHERE clause. Binding the same id here as at index 1
        // finds the row and leaves its key unchanged.
        stmt.bindLong(25, value.id);
      }
    };
    // FileMessage update. It sets 29 columns and places WHERE id at index 30.
    this.__updateAdapterOfFileMessage = new EntityDeletionOrUpdateAdapter<FileMessage>(__db) {
      @Override
      public String createQuery() {
        // Every file column is rewritten, including retry_count and is_resumable. Raising a retry
        // count therefore means loading the message, changing the field and passing the whole
        // entity back.
        return "UPDATE OR ABORT `FileMessage` SET `id` = ?,`date` = ?,`date_modification` = ?,`date_expiration` = ?,`message_id` = ?,`content` = ?,`date_sent` = ?,`outgoing` = ?,`mime_type` = ?,`conversation_id` = ?,`size` = ?,`imdn` = ?,`state` = ?,`protocol` = ?,`read` = ?,`message_type` = ?,`blocked_remote` = ?,`fail_error_code` = ?,`network_status_code` = ?,`fail_reason` = ?,`myself_uri` = ?,`remoteAddress` = ?,`extras` = ?,`bookmark` = ?,`thumbnail_file_path` = ?,`transaction_id` = ?,`external_url` = ?,`retry_count` = ?,`is_resumable` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        if (value.thumbnailFilePath == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.thumbnailFilePath);
        }
        if (value.transactionId == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.transactionId);
        }
        if (value.externalUrl == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.externalUrl);
        }
        stmt.bindLong(28, value.retryCount);
        final int _tmp_10 = value.isResumable ? 1 : 0;
        stmt.bindLong(29, _tmp_10);
        // Index 30 is the WHERE id. If a file column is added, this index has to move up with the
        // column count, or the id will bind into the wrong placeholder.
        stmt.bindLong(30, value.id);
      }
    };
    // LocationMessage update. It sets 32 columns and puts WHERE id at index 33.
    this.__updateAdapterOfLocationMessage = new EntityDeletionOrUpdateAdapter<LocationMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `LocationMessage` SET `id` = ?,`date` = ?,`date_modification` = ?,`date_expiration` = ?,`message_id` = ?,`content` = ?,`date_sent` = ?,`outgoing` = ?,`mime_type` = ?,`conversation_id` = ?,`size` = ?,`imdn` = ?,`state` = ?,`protocol` = ?,`read` = ?,`message_type` = ?,`blocked_remote` = ?,`fail_error_code` = ?,`network_status_code` = ?,`fail_reason` = ?,`myself_uri` = ?,`remoteAddress` = ?,`extras` = ?,`bookmark` = ?,`map_url` = ?,`map_image_file_path` = ?,`map_address` = ?,`map_label` = ?,`latitude` = ?,`longitude` = ?,`radius` = ?,`is_pull` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        if (value.mapUrl == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.mapUrl);
        }
        if (value.mapImageFilePath == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.mapImageFilePath);
        }
        if (value.mapAddress == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.mapAddress);
        }
        // label again fills map_label, as in the insertion adapter.
        if (value.label == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.label);
        }
        stmt.bindDouble(29, value.latitude);
        stmt.bindDouble(30, value.longitude);
        stmt.bindDouble(31, value.radius);
        final int _tmp_10 = value.isPull ? 1 : 0;
        stmt.bindLong(32, _tmp_10);
        // WHERE id sits at index 33, one past the last location column, is_pull at 32.
        stmt.bindLong(33, value.id);
      }
    };
    // StickerMessage update. It sets 26 columns and puts WHERE id at index 27.
    this.__updateAdapterOfStickerMessage = new EntityDeletionOrUpdateAdapter<StickerMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `StickerMessage` SET `id` = ?,`date` = ?,`date_modification` = ?,`date_expiration` = ?,`message_id` = ?,`content` = ?,`date_sent` = ?,`outgoing` = ?,`mime_type` = ?,`conversation_id` = ?,`size` = ?,`imdn` = ?,`state` = ?,`protocol` = ?,`read` = ?,`message_type` = ?,`blocked_remote` = ?,`fail_error_code` = ?,`network_status_code` = ?,`fail_reason` = ?,`myself_uri` = ?,`remoteAddress` = ?,`extras` = ?,`bookmark` = ?,`sticker_pack_id` = ?,`sticker_url` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StickerMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        stmt.bindLong(25, value.packId);
        if (value.imageUrl == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.imageUrl);
        }
        // Index 27 is the key that selects the row, bound from the same id as index 1.
        stmt.bindLong(27, value.id);
      }
    };
    // ConversationStatusMessage update. It sets 27 columns and puts WHERE id at index 28.
    this.__updateAdapterOfConversationStatusMessage = new EntityDeletionOrUpdateAdapter<ConversationStatusMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ConversationStatusMessage` SET `id` = ?,`date` = ?,`date_modification` = ?,`date_expiration` = ?,`message_id` = ?,`content` = ?,`date_sent` = ?,`outgoing` = ?,`mime_type` = ?,`conversation_id` = ?,`size` = ?,`imdn` = ?,`state` = ?,`protocol` = ?,`read` = ?,`message_type` = ?,`blocked_remote` = ?,`fail_error_code` = ?,`network_status_code` = ?,`fail_reason` = ?,`myself_uri` = ?,`remoteAddress` = ?,`extras` = ?,`bookmark` = ?,`object_name` = ?,`status` = ?,`remote` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationStatusMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        if (value.objectName == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.objectName);
        }
        // status is stored as its converter code. remote binds NULL when absent and is updated
        // separately from remoteAddress at index 22.
        stmt.bindLong(26, ConversationStatusMessageConverter.toCode(value.status));
        if (value.remote == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.remote);
        }
        // Index 28 holds the WHERE id. It follows directly after remote, the last SET column.
        stmt.bindLong(28, value.id);
      }
    };
    // ChatbotIncomingMessage update. It sets 25 columns and puts WHERE id at index 26.
    this.__updateAdapterOfChatbotIncomingMessage = new EntityDeletionOrUpdateAdapter<ChatbotIncomingMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ChatbotIncomingMessage` SET `id` = ?,`date` = ?,`date_modification` = ?,`date_expiration` = ?,`message_id` = ?,`content` = ?,`date_sent` = ?,`outgoing` = ?,`mime_type` = ?,`conversation_id` = ?,`size` = ?,`imdn` = ?,`state` = ?,`protocol` = ?,`read` = ?,`message_type` = ?,`blocked_remote` = ?,`fail_error_code` = ?,`network_status_code` = ?,`fail_reason` = ?,`myself_uri` = ?,`remoteAddress` = ?,`extras` = ?,`bookmark` = ?,`content_with_urls_replaced_by_uris` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatbotIncomingMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        if (value.contentWithUrlsReplacedByUris == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.contentWithUrlsReplacedByUris);
        }
        // Index 26 selects the row. The rewritten-content column just above is overwritten even
        // when the entity holds null there.
        stmt.bindLong(26, value.id);
      }
    };
    // ChatbotResponseMessage update. It sets the same 24 shared columns as the text update and
    // puts WHERE id at index 25.
    this.__updateAdapterOfChatbotResponseMessage = new EntityDeletionOrUpdateAdapter<ChatbotResponseMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ChatbotResponseMessage` SET `id` = ?,`date` = ?,`date_modification` = ?,`date_expiration` = ?,`message_id` = ?,`content` = ?,`date_sent` = ?,`outgoing` = ?,`mime_type` = ?,`conversation_id` = ?,`size` = ?,`imdn` = ?,`state` = ?,`protocol` = ?,`read` = ?,`message_type` = ?,`blocked_remote` = ?,`fail_error_code` = ?,`network_status_code` = ?,`fail_reason` = ?,`myself_uri` = ?,`remoteAddress` = ?,`extras` = ?,`bookmark` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatbotResponseMessage value) {
        stmt.bindLong(1, value.id);
        final Long _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2 = DateConverter.toLong(value.dateExpiration);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.messageId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.messageId);
        }
        if (value.content == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.content);
        }
        final Long _tmp_3 = DateConverter.toLong(value.dateSent);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final int _tmp_4 = value.outgoing ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        if (value.mimeType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mimeType);
        }
        stmt.bindLong(10, value.conversationId);
        stmt.bindLong(11, value.size);
        final String _tmp_5 = ImdnJsonConverter.to(value.imdn);
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        stmt.bindLong(13, MessageStateConverter.toCode(value.state));
        stmt.bindLong(14, ProtocolConverter.toCode(value.protocol));
        final int _tmp_6 = value.read ? 1 : 0;
        stmt.bindLong(15, _tmp_6);
        stmt.bindLong(16, MessageTypeConverter.toCode(value.messageType));
        final int _tmp_7 = value.blockedRemote ? 1 : 0;
        stmt.bindLong(17, _tmp_7);
        stmt.bindLong(18, value.failErrorCode);
        stmt.bindLong(19, value.networkStatusCode);
        if (value.failReason == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.failReason);
        }
        if (value.myselfUri == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.myselfUri);
        }
        if (value.remoteAddress == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.remoteAddress);
        }
        final String _tmp_8 = ExtrasConverter.to(value.extras);
        if (_tmp_8 == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, _tmp_8);
        }
        final int _tmp_9 = value.bookmark ? 1 : 0;
        stmt.bindLong(24, _tmp_9);
        // Index 25 is the WHERE id, the same position it has in the text update.
        stmt.bindLong(25, value.id);
      }
    };
    // Delete statement for all text messages of one conversation. The compiled statement is handed
    // out by acquire and must come back through release. If a second caller acquires it while it
    // is in use, that caller gets a newly compiled copy instead of waiting.
    this.__preparedStmtOfDeleteTextMessageByConversationId = new SharedSQLiteStatement(__db) {
      // Returns the same SQL on every call. The single placeholder is the conversation id, bound
      // at index 1 by deleteTextMessageByConversationId.
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TextMessage WHERE conversation_id=? ";
        return _query;
      }
    };
    // Same shape for FileMessage rows. Only database rows are deleted; any file paths they hold
    // are not acted on.
    this.__preparedStmtOfDeleteFileMessageByConversationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FileMessage WHERE conversation_id=? ";
        return _query;
      }
    };
    // Per-conversation delete for LocationMessage rows, acquired and released by
    // deleteLocationMessageByConversationId.
    this.__preparedStmtOfDeleteLocationMessageByConversationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LocationMessage WHERE conversation_id=? ";
        return _query;
      }
    };
    // Per-conversation delete for StickerMessage rows, with its one placeholder bound to the
    // conversation id.
    this.__preparedStmtOfDeleteStickerMessageByConversationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StickerMessage WHERE conversation_id=? ";
        return _query;
      }
    };
    // Per-conversation delete for ChatbotIncomingMessage rows.
    this.__preparedStmtOfDeleteChatbotIncomingMessageByConversationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatbotIncomingMessage WHERE conversation_id=? ";
        return _query;
      }
    };
    // Per-conversation delete for ChatbotResponseMessage rows. It is the last of the six shared
    // statements.
    this.__preparedStmtOfDeleteChatbotResponseMessageByConversationId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ChatbotResponseMessage WHERE conversation_id=? ";
        return _query;
      }
    };
  }

  /**
   * Inserts one text message and returns the row id it was stored under: the new rowid when the
   * entity's id was 0, or the caller's own id otherwise. A key clash throws through OR ABORT, and
   * the transaction is then rolled back.
   */
  @Override
  public long insertTextMessage(final TextMessage message) {
    // Opening a transaction means the insert either commits or is undone as one unit. If the
    // caller already holds a transaction, this one nests inside it and the outer one decides the
    // final commit.
    __db.beginTransaction();
    try {
      // insertAndReturnId binds the entity through the adapter, executes the INSERT and returns
      // the rowid of the inserted row.
      long _result = __insertionAdapterOfTextMessage.insertAndReturnId(message);
      // This line is reached only when the insert did not throw. Without the mark, endTransaction
      // would roll the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on success and on exception alike. It commits when the transaction was marked
      // successful and rolls back otherwise, so no transaction is left open.
      __db.endTransaction();
    }
  }

  /**
   * Inserts a file message with the same transaction pattern and returns its rowid. Zero id
   * handling and conflict behaviour follow the 29-column file adapter.
   */
  @Override
  public long insertFile(final FileMessage message) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFileMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a location message in its own transaction and returns the new row id. All 32 columns
   * are written, including the three doubles.
   */
  @Override
  public long insertLocation(final LocationMessage message) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfLocationMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a sticker message and returns its row id. The parameter name differs from the other
   * inserts, but the steps are identical.
   */
  @Override
  public long insertSticker(final StickerMessage stickerMessage) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfStickerMessage.insertAndReturnId(stickerMessage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a conversation status row and returns its row id. A thrown conflict skips
   * setTransactionSuccessful, so nothing is kept.
   */
  @Override
  public long insertConversationStatus(final ConversationStatusMessage message) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfConversationStatusMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a chatbot incoming message, storing both the original and the rewritten content, and
   * returns its row id.
   */
  @Override
  public long insertChatbotIncoming(final ChatbotIncomingMessage message) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfChatbotIncomingMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a chatbot response message using the 24 shared columns and returns its row id.
   */
  @Override
  public long insertChatbotResponse(final ChatbotResponseMessage message) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfChatbotResponseMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one text message by id and returns the number of rows removed, 1 or 0.
   */
  @Override
  public int deleteTextMessage(final TextMessage message) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // The total starts at 0 and adds the adapter's count. For a single entity, the result is
      // simply that count.
      _total +=__deletionAdapterOfTextMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every listed text message by id in one transaction and returns the sum of rows
   * removed. Ids that are not found add 0: for three entities of which one was already gone, the
   * result is 2. An empty list returns 0.
   */
  @Override
  public int deleteTextMessages(final List<TextMessage> textMessages) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple reuses one compiled statement, rebinding the id for each entity in list
      // order. If any delete throws, the whole batch rolls back together.
      _total +=__deletionAdapterOfTextMessage.handleMultiple(textMessages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one file message row by id and returns 1 or 0.
   */
  @Override
  public int deleteFileMessage(final FileMessage fileMessage) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfFileMessage.handle(fileMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch delete of file messages. The rows removed are summed across the list, and the batch
   * commits only if every delete succeeds.
   */
  @Override
  public int deleteFileMessages(final List<FileMessage> fileMessages) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfFileMessage.handleMultiple(fileMessages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one location message by id and returns how many rows went.
   */
  @Override
  public int deleteLocationMessage(final LocationMessage message) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfLocationMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch delete of location messages, run in one transaction. A duplicate entity in the list
   * counts at most once, since its second delete finds no row.
   */
  @Override
  public int deleteLocationMessages(final List<LocationMessage> locationMessages) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfLocationMessage.handleMultiple(locationMessages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one sticker message by id and returns 1 if the row existed, 0 otherwise.
   */
  @Override
  public int deleteStickerMessage(final StickerMessage stickerMessage) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfStickerMessage.handle(stickerMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch delete of sticker messages. It returns the total rows removed, 0 for an empty list.
   */
  @Override
  public int deleteStickerMessages(final List<StickerMessage> stickerMessages) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfStickerMessage.handleMultiple(stickerMessages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one conversation status row by its primary key.
   */
  @Override
  public int deleteConversationStatusMessage(final ConversationStatusMessage message) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfConversationStatusMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch delete of conversation status rows. This is the only way in this class to remove them in
   * bulk, as no per-conversation delete exists for that table.
   */
  @Override
  public int deleteConversationStatusMessages(final List<ConversationStatusMessage> messages) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfConversationStatusMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one chatbot incoming message by id.
   */
  @Override
  public int deleteChatbotIncomingMessage(final ChatbotIncomingMessage message) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfChatbotIncomingMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch delete of chatbot incoming messages, returning the summed row count.
   */
  @Override
  public int deleteChatbotIncomingMessages(final List<ChatbotIncomingMessage> messages) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfChatbotIncomingMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one chatbot response message by id.
   */
  @Override
  public int deleteChatbotResponseMessage(final ChatbotResponseMessage message) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfChatbotResponseMessage.handle(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch delete of chatbot response messages, one transaction for the whole list.
   */
  @Override
  public int deleteChatbotResponseMessages(final List<ChatbotResponseMessage> messages) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfChatbotResponseMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes every column of the text message back to the row with the same id. It returns 1 if that
   * row existed and 0 otherwise, in which case nothing is inserted.
   */
  @Override
  public int updateTextMessage(final TextMessage textMessage) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle binds the entity through the update adapter and returns the changed-row count.
      // Because the WHERE is on the primary key, the count cannot exceed 1.
      _total +=__updateAdapterOfTextMessage.handle(textMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites all 29 columns of a file message row. A return of 0 means no row had that id.
   */
  @Override
  public int updateFileMessage(final FileMessage fileMessage) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfFileMessage.handle(fileMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites all 32 columns of a location message row, matched by id.
   */
  @Override
  public int updateLocationMessage(final LocationMessage locationMessage) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfLocationMessage.handle(locationMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites a sticker message row, including its pack id and image URL, matched by id.
   */
  @Override
  public int updateStickerMessage(final StickerMessage stickerMessage) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfStickerMessage.handle(stickerMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites a conversation status row, including its status code, matched by id.
   */
  @Override
  public int updateConversationStatusMessage(final ConversationStatusMessage statusMessage) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfConversationStatusMessage.handle(statusMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites a chatbot incoming row, including the rewritten content, matched by id.
   */
  @Override
  public int updateChatbotIncomingMessage(final ChatbotIncomingMessage chatbotIncomingMessage) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfChatbotIncomingMessage.handle(chatbotIncomingMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites a chatbot response row's 24 shared columns, matched by id.
   */
  @Override
  public int updateChatbotResponseMessage(final ChatbotResponseMessage chatbotResponseMessage) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfChatbotResponseMessage.handle(chatbotResponseMessage);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes all text messages whose conversation_id equals the argument and returns the count; a
   * conversation with no text messages gives 0. Other message tables are untouched, so clearing a
   * whole conversation takes one call per table.
   */
  @Override
  public int deleteTextMessageByConversationId(final long conversationId) {
    // The statement is acquired before the transaction starts and is released last in the finally
    // block, after the transaction has ended.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTextMessageByConversationId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Index 1 is the only placeholder, the one in conversation_id=?.
      _stmt.bindLong(_argIndex, conversationId);
      // executeUpdateDelete reports the number of rows the DELETE removed; a conversation with 5
      // text rows, for example, returns 5.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Ending the transaction first and then releasing the statement hands it back for reuse
      // whether the delete succeeded or threw.
      __db.endTransaction();
      __preparedStmtOfDeleteTextMessageByConversationId.release(_stmt);
    }
  }

  /**
   * Deletes every file message of the conversation and returns the row count. Files on disk
   * referenced by those rows are not touched.
   */
  @Override
  public int deleteFileMessageByConversationId(final long conversationId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFileMessageByConversationId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, conversationId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFileMessageByConversationId.release(_stmt);
    }
  }

  /**
   * Deletes every location message of the conversation, in its own transaction.
   */
  @Override
  public int deleteLocationMessageByConversationId(final long conversationId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLocationMessageByConversationId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, conversationId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLocationMessageByConversationId.release(_stmt);
    }
  }

  /**
   * Deletes every sticker message of the conversation and returns how many were removed.
   */
  @Override
  public int deleteStickerMessageByConversationId(final long conversationId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStickerMessageByConversationId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, conversationId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStickerMessageByConversationId.release(_stmt);
    }
  }

  /**
   * Deletes every chatbot incoming message of the conversation.
   */
  @Override
  public int deleteChatbotIncomingMessageByConversationId(final long conversationId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChatbotIncomingMessageByConversationId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, conversationId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChatbotIncomingMessageByConversationId.release(_stmt);
    }
  }

  /**
   * Deletes every chatbot response message of the conversation. It is the last of the six
   * per-conversation deletes, following the same acquire, transaction, release order.
   */
  @Override
  public int deleteChatbotResponseMessageByConversationId(final long conversationId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChatbotResponseMessageByConversationId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, conversationId);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChatbotResponseMessageByConversationId.release(_stmt);
    }
  }

  /**
   * Returns a cursor over the text row with this primary key: one row if it exists, otherwise an
   * empty cursor. Rows are not mapped to TextMessage here, and the caller must close the cursor.
   */
  @Override
  public Cursor getTextMessageById(final long messageId) {
    final String _sql = "SELECT * FROM TextMessage WHERE id= ?";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; that count must
    // equal the placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    // The cursor comes straight from the database, so no column is read or converted here. The
    // caller decodes dates, enum codes and JSON columns itself.
    return __db.query(_statement);
  }

  /**
   * Looks up text rows by the message_id string. Nothing here enforces uniqueness, so the cursor
   * may hold more than one row.
   */
  @Override
  public Cursor getTextMessageByMessageId(final String messageId) {
    final String _sql = "SELECT * FROM TextMessage WHERE message_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null messageId binds NULL, and message_id = NULL is never true in SQL. The cursor
    // therefore comes back empty instead of matching rows whose message_id is NULL.
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    return __db.query(_statement);
  }

  /**
   * Cursor over the file row with this primary key, empty when absent.
   */
  @Override
  public Cursor getFileMessageById(final long messageId) {
    final String _sql = "SELECT * FROM FileMessage WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    return __db.query(_statement);
  }

  /**
   * File rows by message_id string. A null argument gives an empty cursor for the same
   * NULL-comparison reason as the text lookup.
   */
  @Override
  public Cursor getFileMessageByMessageId(final String messageId) {
    final String _sql = "SELECT * FROM FileMessage WHERE message_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    return __db.query(_statement);
  }

  /**
   * File rows by transaction_id. It is the only lookup here on a column other than id, message_id
   * or remoteAddress and conversation id.
   */
  @Override
  public Cursor getFileMessageByTransactionId(final String transactionId) {
    final String _sql = "SELECT * FROM FileMessage WHERE transaction_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with message ids, a null transactionId binds NULL and matches nothing, even rows stored
    // with a NULL transaction id.
    if (transactionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, transactionId);
    }
    return __db.query(_statement);
  }

  /**
   * Cursor over the location row with this primary key.
   */
  @Override
  public Cursor getLocationMessageById(final long messageId) {
    final String _sql = "SELECT * FROM LocationMessage WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    return __db.query(_statement);
  }

  /**
   * Location rows by message_id string, empty for a null argument.
   */
  @Override
  public Cursor getLocationMessageByMessageId(final String messageId) {
    final String _sql = "SELECT * FROM LocationMessage WHERE message_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    return __db.query(_statement);
  }

  /**
   * Cursor over the conversation status row with this primary key.
   */
  @Override
  public Cursor getConversationStatusById(final long messageId) {
    final String _sql = "SELECT * FROM ConversationStatusMessage WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    return __db.query(_statement);
  }

  /**
   * Conversation status rows by message_id string.
   */
  @Override
  public Cursor getConversationStatusByMessageId(final String messageId) {
    final String _sql = "SELECT * FROM ConversationStatusMessage WHERE message_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    return __db.query(_statement);
  }

  /**
   * Cursor over the chatbot incoming row with this primary key.
   */
  @Override
  public Cursor getChatbotIncomingMessageById(final long messageId) {
    final String _sql = "SELECT * FROM ChatbotIncomingMessage WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    return __db.query(_statement);
  }

  /**
   * Chatbot incoming rows by message_id string.
   */
  @Override
  public Cursor getChatbotIncomingMessageByMessageId(final String messageId) {
    final String _sql = "SELECT * FROM ChatbotIncomingMessage WHERE message_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    return __db.query(_statement);
  }

  /**
   * Cursor over the chatbot response row with this primary key.
   */
  @Override
  public Cursor getChatbotResponseMessageById(final long messageId) {
    final String _sql = "SELECT * FROM ChatbotResponseMessage WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    return __db.query(_statement);
  }

  /**
   * Chatbot response rows by message_id string.
   */
  @Override
  public Cursor getChatbotResponseMessageByMessageId(final String messageId) {
    final String _sql = "SELECT * FROM ChatbotResponseMessage WHERE message_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    return __db.query(_statement);
  }

  /**
   * Cursor over the sticker row with this primary key.
   */
  @Override
  public Cursor getStickerMessageById(final long messageId) {
    final String _sql = "SELECT * FROM StickerMessage WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    return __db.query(_statement);
  }

  /**
   * Sticker rows by message_id string, with the same null handling as the other message-id
   * lookups.
   */
  @Override
  public Cursor getStickerMessageByMessageId(final String messageId) {
    final String _sql = "SELECT * FROM StickerMessage WHERE message_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    return __db.query(_statement);
  }

  /**
   * Returns the ConversationStatusMessage rows for one remote party in one conversation, newest
   * date first, so the first row is the latest stored status. An empty cursor means no status row
   * exists for that pair.
   */
  @Override
  public Cursor getParticipantStatusByRemoteAndConversationId(final String remote,
      final long conversationId) {
    // It filters on the shared remoteAddress column, not on this table's own remote column. ORDER
    // BY date DESC sorts on the value stored from DateConverter, and rows with a NULL date come
    // last because SQLite treats NULL as smallest.
    final String _sql = "SELECT * FROM ConversationStatusMessage WHERE remoteAddress= ? AND conversation_id= ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null remote binds NULL, so the equality never matches and the cursor is empty.
    if (remote == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remote);
    }
    // The second placeholder is conversation_id. The argument count of 2 given to acquire covers
    // both placeholders.
    _argIndex = 2;
    _statement.bindLong(_argIndex, conversationId);
    return __db.query(_statement);
  }

  /**
   * Runs any caller-built SupportSQLiteQuery on the same database and returns its cursor
   * unchanged. The SQL and its bindings are entirely the caller's, and nothing here limits which
   * tables it reads. The method is package-private, so only code in this package can reach it.
   */
  @Override
  Cursor query(SupportSQLiteQuery query){
    return __db.query(query);
  }
}
