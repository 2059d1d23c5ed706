/*
 * Defines the on-disk schema of a messaging store: eleven SQLite tables covering addresses,
 * chatbot info, participants, conversations and seven kinds of message, plus the DAO objects that
 * read and write them. createOpenHelper wraps a RoomOpenHelper delegate whose hooks Room calls at
 * different times. It calls createAllTables and onCreate for a new file, onOpen on every open, and
 * validateMigration after upgrade steps so the live schema can be checked against the one spelled
 * out here. createInvalidationTracker names the same tables so observers hear about writes.
 * clearAllTables empties every table in one transaction with foreign key checks deferred or
 * switched off. The five DAO accessors share the instance lock to create each DAO at most once.
 */
package com.meldevo.oblafen.storage.messaging.db;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.meldevo.oblafen.storage.messaging.dao.AddressDao;
import com.meldevo.oblafen.storage.messaging.dao.AddressDao_Impl;
import com.meldevo.oblafen.storage.messaging.dao.ChatbotInfoDao;
import com.meldevo.oblafen.storage.messaging.dao.ChatbotInfoDao_Impl;
import com.meldevo.oblafen.storage.messaging.dao.ConversationDao;
import com.meldevo.oblafen.storage.messaging.dao.ConversationDao_Impl;
import com.meldevo.oblafen.storage.messaging.dao.MessageDao;
import com.meldevo.oblafen.storage.messaging.dao.MessageDao_Impl;
import com.meldevo.oblafen.storage.messaging.dao.ParticipantDao;
import com.meldevo.oblafen.storage.messaging.dao.ParticipantDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class that Room instantiates for MessagingDatabase. The table list appears in
 * five places here: the CREATE statements, the DROP statements, the validation blocks, the tracker
 * names and the DELETE statements. A table added to or renamed in one place has to change in the
 * other four.
 */
public class MessagingDatabase_Impl extends MessagingDatabase {
  /**
   * Each DAO field is volatile so the unlocked read in its accessor sees a fully built object once
   * another thread has published it inside the synchronized block.
   */
  private volatile AddressDao _addressDao;

  /**
   * Cached ChatbotInfoDao, filled on the first chatBotInfoDao call and then reused for the life of
   * the database object.
   */
  private volatile ChatbotInfoDao _chatbotInfoDao;

  /**
   * Cached ConversationDao, created lazily by conversationDao under the instance lock.
   */
  private volatile ConversationDao _conversationDao;

  /**
   * Cached MessageDao, created lazily by messageDao.
   */
  private volatile MessageDao _messageDao;

  /**
   * Cached ParticipantDao, created lazily by participantDao.
   */
  private volatile ParticipantDao _participantDao;

  /**
   * Room calls this once while building the database, before any query runs. The returned helper
   * does not open the file until a readable or writable database is first requested.
   */
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // The number passed to the Delegate is the schema version that RoomOpenHelper compares with
    // the file's user_version to choose between create, open and migrate. The two strings after
    // the delegate are identity hashes that RoomOpenHelper checks against the row kept in
    // room_master_table, and it rejects a file whose stored hash matches neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(22) {
      // Runs only on a brand new file, inside the open helper's create step. The CREATE INDEX
      // statements have no IF NOT EXISTS, so running this against tables that already hold these
      // indices would fail.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase _db) {
        // Address keeps a creation date, a modification date and one remote address per row.
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Address` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `remoteAddress` TEXT)");
        // The index name and column here must match the TableInfo.Index built in
        // validateMigration, or every migrated file fails validation.
        _db.execSQL("CREATE  INDEX `index_Address_id` ON `Address` (`id`)");
        // ChatbotInfo stores a chatbot uri and its info as text. Participant points at this table
        // by chat_bot_info_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatbotInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uri` TEXT, `chatbotInfo` TEXT, `date` INTEGER, `date_modification` INTEGER)");
        _db.execSQL("CREATE  INDEX `index_ChatbotInfo_id` ON `ChatbotInfo` (`id`)");
        // Participant has two enforced links once foreign keys are on. Deleting a Conversation row
        // deletes that conversation's participants, and deleting a ChatbotInfo row only clears
        // chat_bot_info_id to null. SQLite does not check that a referenced table exists when the
        // child table is created, so referring to Conversation before its CREATE statement is
        // allowed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Participant` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `alias_name` TEXT, `previous_participant_state` INTEGER, `participant_state` INTEGER, `remoteAddress` TEXT, `is_admin` INTEGER NOT NULL, `conversation_id` INTEGER NOT NULL, `chat_bot_info_id` INTEGER, FOREIGN KEY(`conversation_id`) REFERENCES `Conversation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`chat_bot_info_id`) REFERENCES `ChatbotInfo`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        _db.execSQL("CREATE  INDEX `index_Participant_id` ON `Participant` (`id`)");
        // Indexing conversation_id lets the cascade delete from Conversation find child rows
        // without scanning the whole Participant table.
        _db.execSQL("CREATE  INDEX `index_Participant_conversation_id` ON `Participant` (`conversation_id`)");
        // The same applies to chat_bot_info_id for the SET NULL action when a ChatbotInfo row is
        // removed.
        _db.execSQL("CREATE  INDEX `index_Participant_chat_bot_info_id` ON `Participant` (`chat_bot_info_id`)");
        // TextMessage carries the 24 columns that every message table here begins with. These
        // include the not-null flags outgoing, read, blocked_remote and bookmark, and the not-null
        // counters size, fail_error_code and network_status_code. There is no foreign key, so a
        // conversation_id here is not checked against Conversation, and deleting a conversation
        // leaves these rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TextMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `date_expiration` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `protocol` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `network_status_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `bookmark` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_TextMessage_id` ON `TextMessage` (`id`)");
        _db.execSQL("CREATE  INDEX `index_TextMessage_conversation_id` ON `TextMessage` (`conversation_id`)");
        // FileMessage has the 24 shared columns plus five transfer columns, 29 in all. retry_count
        // and is_resumable are NOT NULL, so inserts must always supply them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FileMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `date_expiration` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `protocol` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `network_status_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `bookmark` INTEGER NOT NULL, `thumbnail_file_path` TEXT, `transaction_id` TEXT, `external_url` TEXT, `retry_count` INTEGER NOT NULL, `is_resumable` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_FileMessage_id` ON `FileMessage` (`id`)");
        _db.execSQL("CREATE  INDEX `index_FileMessage_conversation_id` ON `FileMessage` (`conversation_id`)");
        // LocationMessage adds eight columns to the shared 24, for 32 in all. latitude, longitude
        // and radius are REAL NOT NULL, so a location without coordinates cannot be stored as
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `date_expiration` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `protocol` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `network_status_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `bookmark` INTEGER NOT NULL, `map_url` TEXT, `map_image_file_path` TEXT, `map_address` TEXT, `map_label` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `is_pull` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_LocationMessage_id` ON `LocationMessage` (`id`)");
        _db.execSQL("CREATE  INDEX `index_LocationMessage_conversation_id` ON `LocationMessage` (`conversation_id`)");
        // ConversationStatusMessage adds three columns, for 27 in all. It is the only message
        // table with a foreign key to Conversation, and it uses NO ACTION. With foreign keys on,
        // deleting a conversation that still has status rows raises a constraint error at the end
        // of the statement, unless the check is deferred as clearAllTables does.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConversationStatusMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `date_expiration` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `protocol` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `network_status_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `bookmark` INTEGER NOT NULL, `object_name` TEXT, `status` INTEGER, `remote` TEXT, FOREIGN KEY(`conversation_id`) REFERENCES `Conversation`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE  INDEX `index_ConversationStatusMessage_id` ON `ConversationStatusMessage` (`id`)");
        _db.execSQL("CREATE  INDEX `index_ConversationStatusMessage_conversation_id` ON `ConversationStatusMessage` (`conversation_id`)");
        // ChatbotIncomingMessage adds a single text column to the shared set, for 25 columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatbotIncomingMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `date_expiration` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `protocol` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `network_status_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `bookmark` INTEGER NOT NULL, `content_with_urls_replaced_by_uris` TEXT)");
        _db.execSQL("CREATE  INDEX `index_ChatbotIncomingMessage_id` ON `ChatbotIncomingMessage` (`id`)");
        _db.execSQL("CREATE  INDEX `index_ChatbotIncomingMessage_conversation_id` ON `ChatbotIncomingMessage` (`conversation_id`)");
        // ChatbotResponseMessage has exactly the shared 24 columns, the same shape as TextMessage.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatbotResponseMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `date_expiration` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `protocol` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `network_status_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `bookmark` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_ChatbotResponseMessage_id` ON `ChatbotResponseMessage` (`id`)");
        _db.execSQL("CREATE  INDEX `index_ChatbotResponseMessage_conversation_id` ON `ChatbotResponseMessage` (`conversation_id`)");
        // StickerMessage adds a NOT NULL sticker_pack_id and a nullable sticker_url, for 26
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StickerMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `date_expiration` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `protocol` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `network_status_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `bookmark` INTEGER NOT NULL, `sticker_pack_id` INTEGER NOT NULL, `sticker_url` TEXT)");
        _db.execSQL("CREATE  INDEX `index_StickerMessage_id` ON `StickerMessage` (`id`)");
        _db.execSQL("CREATE  INDEX `index_StickerMessage_conversation_id` ON `StickerMessage` (`conversation_id`)");
        // Conversation is the parent of Participant and ConversationStatusMessage.
        // nb_unread_messages and nb_messages are plain NOT NULL integers, so nothing in the schema
        // keeps them in step with the message tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Conversation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `date_group_chat_info_modification` INTEGER, `addresses_id` TEXT, `icon_uri` TEXT, `subject` TEXT, `group_contribution_id` TEXT, `group_conversation_id` TEXT, `status` INTEGER, `myself_uri` TEXT, `myself_alias_name` TEXT, `myself_is_admin` INTEGER NOT NULL, `nb_unread_messages` INTEGER NOT NULL, `nb_messages` INTEGER NOT NULL, `network_status_code` INTEGER NOT NULL, `type` INTEGER, `extras` TEXT, `is_new` INTEGER NOT NULL, `is_spam` INTEGER NOT NULL)");
        _db.execSQL("CREATE  INDEX `index_Conversation_id` ON `Conversation` (`id`)");
        // Room's own bookkeeping table, which holds the identity hash checked on each later open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single hash row, even if this runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"e61a816b9b7e11838d0a5c3b88a3950c\")");
      }

      // RoomOpenHelper calls this when it rebuilds the schema instead of migrating, followed by
      // createAllTables. Indices go away with their tables, and room_master_table is left for the
      // create step to overwrite.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Address`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatbotInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `Participant`");
        _db.execSQL("DROP TABLE IF EXISTS `TextMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `FileMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `LocationMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `ConversationStatusMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatbotIncomingMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatbotResponseMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `StickerMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `Conversation`");
      }

      // Called after createAllTables on a new file. It forwards the event to each callback
      // registered on the builder, in registration order.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder registered no callbacks, so the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration has finished.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase _db) {
        // The database must be stored before the invalidation tracker and the callbacks run,
        // because both reach the connection through the base class.
        mDatabase = _db;
        // SQLite ships with foreign key enforcement off, and the setting belongs to each
        // connection. Without this line, the CASCADE, SET NULL and NO ACTION rules declared above
        // would not fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection before user callbacks see it, so the
        // tracker's setup is in place for later writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after upgrade steps. For each table in turn it builds the expected TableInfo from the
      // literals below, reads the real one from the file, and throws IllegalStateException at the
      // first table that differs. The exception message shows both descriptions so the mismatching
      // column, key or index can be spotted.
      @Override
      protected void validateMigration(@NonNull final SupportSQLiteDatabase _db) {
        // The map's initial capacity equals the column count, which is 4 for Address.
        final HashMap<String, TableInfo.Column> _columnsAddress = new HashMap<String, TableInfo.Column>(4);
        // The TableInfo.Column arguments are name, declared type, NOT NULL flag and position in
        // the primary key. id is NOT NULL and at position 1, while date has false and 0 and so is
        // nullable and outside the key.
        _columnsAddress.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAddress.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsAddress.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsAddress.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", false, 0));
        // Address declares no foreign keys, so its expected set is empty and a migration that
        // added one would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddress = new HashSet<TableInfo.Index>(1);
        // The TableInfo.Index arguments are name, unique flag and column list. false matches the
        // plain CREATE INDEX above.
        _indicesAddress.add(new TableInfo.Index("index_Address_id", false, Arrays.asList("id")));
        final TableInfo _infoAddress = new TableInfo("Address", _columnsAddress, _foreignKeysAddress, _indicesAddress);
        final TableInfo _existingAddress = TableInfo.read(_db, "Address");
        // equals compares the table name, the column map and the foreign keys, and also the
        // indices when both sides carry them. A single changed type or nullability is enough to
        // throw.
        if (!_infoAddress.equals(_existingAddress)) {
          throw new IllegalStateException("Migration didn't properly handle Address(com.meldevo.oblafen.storage.messaging.model.Address).\n"
                  + " Expected:\n" + _infoAddress + "\n"
                  + " Found:\n" + _existingAddress);
        }
        // The ChatbotInfo check follows the same pattern with five columns and a single index.
        final HashMap<String, TableInfo.Column> _columnsChatbotInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsChatbotInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatbotInfo.put("uri", new TableInfo.Column("uri", "TEXT", false, 0));
        _columnsChatbotInfo.put("chatbotInfo", new TableInfo.Column("chatbotInfo", "TEXT", false, 0));
        _columnsChatbotInfo.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsChatbotInfo.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatbotInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatbotInfo = new HashSet<TableInfo.Index>(1);
        _indicesChatbotInfo.add(new TableInfo.Index("index_ChatbotInfo_id", false, Arrays.asList("id")));
        final TableInfo _infoChatbotInfo = new TableInfo("ChatbotInfo", _columnsChatbotInfo, _foreignKeysChatbotInfo, _indicesChatbotInfo);
        final TableInfo _existingChatbotInfo = TableInfo.read(_db, "ChatbotInfo");
        if (!_infoChatbotInfo.equals(_existingChatbotInfo)) {
          throw new IllegalStateException("Migration didn't properly handle ChatbotInfo(com.meldevo.oblafen.storage.messaging.model.ChatbotInfo).\n"
                  + " Expected:\n" + _infoChatbotInfo + "\n"
                  + " Found:\n" + _existingChatbotInfo);
        }
        // Participant is the only table here with two foreign keys, and it has three indices, so
        // its expected description is the largest outside the message tables.
        final HashMap<String, TableInfo.Column> _columnsParticipant = new HashMap<String, TableInfo.Column>(10);
        _columnsParticipant.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsParticipant.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsParticipant.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsParticipant.put("alias_name", new TableInfo.Column("alias_name", "TEXT", false, 0));
        _columnsParticipant.put("previous_participant_state", new TableInfo.Column("previous_participant_state", "INTEGER", false, 0));
        _columnsParticipant.put("participant_state", new TableInfo.Column("participant_state", "INTEGER", false, 0));
        _columnsParticipant.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", false, 0));
        // is_admin is NOT NULL here, to match the DDL. A migration that added it as nullable would
        // fail the check.
        _columnsParticipant.put("is_admin", new TableInfo.Column("is_admin", "INTEGER", true, 0));
        _columnsParticipant.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", true, 0));
        _columnsParticipant.put("chat_bot_info_id", new TableInfo.Column("chat_bot_info_id", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParticipant = new HashSet<TableInfo.ForeignKey>(2);
        // The TableInfo.ForeignKey arguments are referenced table, on-delete action, on-update
        // action, child columns and parent columns. CASCADE therefore describes deletes and NO
        // ACTION describes updates, as in the DDL.
        _foreignKeysParticipant.add(new TableInfo.ForeignKey("Conversation", "CASCADE", "NO ACTION", Arrays.asList("conversation_id"), Arrays.asList("id")));
        // SET NULL on delete matches the chat_bot_info_id clause, so a chatbot removal keeps the
        // participant row.
        _foreignKeysParticipant.add(new TableInfo.ForeignKey("ChatbotInfo", "SET NULL", "NO ACTION", Arrays.asList("chat_bot_info_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesParticipant = new HashSet<TableInfo.Index>(3);
        _indicesParticipant.add(new TableInfo.Index("index_Participant_id", false, Arrays.asList("id")));
        _indicesParticipant.add(new TableInfo.Index("index_Participant_conversation_id", false, Arrays.asList("conversation_id")));
        _indicesParticipant.add(new TableInfo.Index("index_Participant_chat_bot_info_id", false, Arrays.asList("chat_bot_info_id")));
        final TableInfo _infoParticipant = new TableInfo("Participant", _columnsParticipant, _foreignKeysParticipant, _indicesParticipant);
        final TableInfo _existingParticipant = TableInfo.read(_db, "Participant");
        if (!_infoParticipant.equals(_existingParticipant)) {
          throw new IllegalStateException("Migration didn't properly handle Participant(com.meldevo.oblafen.storage.messaging.model.Participant).\n"
                  + " Expected:\n" + _infoParticipant + "\n"
                  + " Found:\n" + _existingParticipant);
        }
        // TextMessage expects the 24 shared columns. Adding a column to its CREATE statement
        // without adding a matching put here makes every migrated file fail validation.
        final HashMap<String, TableInfo.Column> _columnsTextMessage = new HashMap<String, TableInfo.Column>(24);
        _columnsTextMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTextMessage.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsTextMessage.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsTextMessage.put("date_expiration", new TableInfo.Column("date_expiration", "INTEGER", false, 0));
        _columnsTextMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0));
        _columnsTextMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsTextMessage.put("date_sent", new TableInfo.Column("date_sent", "INTEGER", false, 0));
        _columnsTextMessage.put("outgoing", new TableInfo.Column("outgoing", "INTEGER", true, 0));
        _columnsTextMessage.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        _columnsTextMessage.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", true, 0));
        _columnsTextMessage.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsTextMessage.put("imdn", new TableInfo.Column("imdn", "TEXT", false, 0));
        _columnsTextMessage.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsTextMessage.put("protocol", new TableInfo.Column("protocol", "INTEGER", false, 0));
        _columnsTextMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsTextMessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", false, 0));
        _columnsTextMessage.put("blocked_remote", new TableInfo.Column("blocked_remote", "INTEGER", true, 0));
        _columnsTextMessage.put("fail_error_code", new TableInfo.Column("fail_error_code", "INTEGER", true, 0));
        _columnsTextMessage.put("network_status_code", new TableInfo.Column("network_status_code", "INTEGER", true, 0));
        _columnsTextMessage.put("fail_reason", new TableInfo.Column("fail_reason", "TEXT", false, 0));
        _columnsTextMessage.put("myself_uri", new TableInfo.Column("myself_uri", "TEXT", false, 0));
        _columnsTextMessage.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", false, 0));
        _columnsTextMessage.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
        _columnsTextMessage.put("bookmark", new TableInfo.Column("bookmark", "INTEGER", true, 0));
        // TextMessage has no foreign keys, which matches the DDL, so a migration must not add one.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTextMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTextMessage = new HashSet<TableInfo.Index>(2);
        _indicesTextMessage.add(new TableInfo.Index("index_TextMessage_id", false, Arrays.asList("id")));
        _indicesTextMessage.add(new TableInfo.Index("index_TextMessage_conversation_id", false, Arrays.asList("conversation_id")));
        final TableInfo _infoTextMessage = new TableInfo("TextMessage", _columnsTextMessage, _foreignKeysTextMessage, _indicesTextMessage);
        final TableInfo _existingTextMessage = TableInfo.read(_db, "TextMessage");
        if (!_infoTextMessage.equals(_existingTextMessage)) {
          throw new IllegalStateException("Migration didn't properly handle TextMessage(com.meldevo.oblafen.storage.messaging.model.TextMessage).\n"
                  + " Expected:\n" + _infoTextMessage + "\n"
                  + " Found:\n" + _existingTextMessage);
        }
        // FileMessage expects 29 columns: the shared 24 followed by the five transfer columns.
        final HashMap<String, TableInfo.Column> _columnsFileMessage = new HashMap<String, TableInfo.Column>(29);
        _columnsFileMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFileMessage.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsFileMessage.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsFileMessage.put("date_expiration", new TableInfo.Column("date_expiration", "INTEGER", false, 0));
        _columnsFileMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0));
        _columnsFileMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsFileMessage.put("date_sent", new TableInfo.Column("date_sent", "INTEGER", false, 0));
        _columnsFileMessage.put("outgoing", new TableInfo.Column("outgoing", "INTEGER", true, 0));
        _columnsFileMessage.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        _columnsFileMessage.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", true, 0));
        _columnsFileMessage.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsFileMessage.put("imdn", new TableInfo.Column("imdn", "TEXT", false, 0));
        _columnsFileMessage.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsFileMessage.put("protocol", new TableInfo.Column("protocol", "INTEGER", false, 0));
        _columnsFileMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsFileMessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", false, 0));
        _columnsFileMessage.put("blocked_remote", new TableInfo.Column("blocked_remote", "INTEGER", true, 0));
        _columnsFileMessage.put("fail_error_code", new TableInfo.Column("fail_error_code", "INTEGER", true, 0));
        _columnsFileMessage.put("network_status_code", new TableInfo.Column("network_status_code", "INTEGER", true, 0));
        _columnsFileMessage.put("fail_reason", new TableInfo.Column("fail_reason", "TEXT", false, 0));
        _columnsFileMessage.put("myself_uri", new TableInfo.Column("myself_uri", "TEXT", false, 0));
        _columnsFileMessage.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", false, 0));
        _columnsFileMessage.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
        _columnsFileMessage.put("bookmark", new TableInfo.Column("bookmark", "INTEGER", true, 0));
        _columnsFileMessage.put("thumbnail_file_path", new TableInfo.Column("thumbnail_file_path", "TEXT", false, 0));
        _columnsFileMessage.put("transaction_id", new TableInfo.Column("transaction_id", "TEXT", false, 0));
        _columnsFileMessage.put("external_url", new TableInfo.Column("external_url", "TEXT", false, 0));
        // retry_count and is_resumable must be NOT NULL in a migrated file too. An ALTER TABLE
        // that adds them would therefore need a default value.
        _columnsFileMessage.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0));
        _columnsFileMessage.put("is_resumable", new TableInfo.Column("is_resumable", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileMessage = new HashSet<TableInfo.Index>(2);
        _indicesFileMessage.add(new TableInfo.Index("index_FileMessage_id", false, Arrays.asList("id")));
        _indicesFileMessage.add(new TableInfo.Index("index_FileMessage_conversation_id", false, Arrays.asList("conversation_id")));
        final TableInfo _infoFileMessage = new TableInfo("FileMessage", _columnsFileMessage, _foreignKeysFileMessage, _indicesFileMessage);
        final TableInfo _existingFileMessage = TableInfo.read(_db, "FileMessage");
        if (!_infoFileMessage.equals(_existingFileMessage)) {
          throw new IllegalStateException("Migration didn't properly handle FileMessage(com.meldevo.oblafen.storage.messaging.model.FileMessage).\n"
                  + " Expected:\n" + _infoFileMessage + "\n"
                  + " Found:\n" + _existingFileMessage);
        }
        // LocationMessage expects 32 columns.
        final HashMap<String, TableInfo.Column> _columnsLocationMessage = new HashMap<String, TableInfo.Column>(32);
        _columnsLocationMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocationMessage.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsLocationMessage.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsLocationMessage.put("date_expiration", new TableInfo.Column("date_expiration", "INTEGER", false, 0));
        _columnsLocationMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0));
        _columnsLocationMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsLocationMessage.put("date_sent", new TableInfo.Column("date_sent", "INTEGER", false, 0));
        _columnsLocationMessage.put("outgoing", new TableInfo.Column("outgoing", "INTEGER", true, 0));
        _columnsLocationMessage.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        _columnsLocationMessage.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", true, 0));
        _columnsLocationMessage.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsLocationMessage.put("imdn", new TableInfo.Column("imdn", "TEXT", false, 0));
        _columnsLocationMessage.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsLocationMessage.put("protocol", new TableInfo.Column("protocol", "INTEGER", false, 0));
        _columnsLocationMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsLocationMessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", false, 0));
        _columnsLocationMessage.put("blocked_remote", new TableInfo.Column("blocked_remote", "INTEGER", true, 0));
        _columnsLocationMessage.put("fail_error_code", new TableInfo.Column("fail_error_code", "INTEGER", true, 0));
        _columnsLocationMessage.put("network_status_code", new TableInfo.Column("network_status_code", "INTEGER", true, 0));
        _columnsLocationMessage.put("fail_reason", new TableInfo.Column("fail_reason", "TEXT", false, 0));
        _columnsLocationMessage.put("myself_uri", new TableInfo.Column("myself_uri", "TEXT", false, 0));
        _columnsLocationMessage.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", false, 0));
        _columnsLocationMessage.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
        _columnsLocationMessage.put("bookmark", new TableInfo.Column("bookmark", "INTEGER", true, 0));
        _columnsLocationMessage.put("map_url", new TableInfo.Column("map_url", "TEXT", false, 0));
        _columnsLocationMessage.put("map_image_file_path", new TableInfo.Column("map_image_file_path", "TEXT", false, 0));
        _columnsLocationMessage.put("map_address", new TableInfo.Column("map_address", "TEXT", false, 0));
        _columnsLocationMessage.put("map_label", new TableInfo.Column("map_label", "TEXT", false, 0));
        // The coordinate columns are checked as REAL with NOT NULL, so a migration that stored
        // them as TEXT or as nullable fails here.
        _columnsLocationMessage.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsLocationMessage.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsLocationMessage.put("radius", new TableInfo.Column("radius", "REAL", true, 0));
        _columnsLocationMessage.put("is_pull", new TableInfo.Column("is_pull", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationMessage = new HashSet<TableInfo.Index>(2);
        _indicesLocationMessage.add(new TableInfo.Index("index_LocationMessage_id", false, Arrays.asList("id")));
        _indicesLocationMessage.add(new TableInfo.Index("index_LocationMessage_conversation_id", false, Arrays.asList("conversation_id")));
        final TableInfo _infoLocationMessage = new TableInfo("LocationMessage", _columnsLocationMessage, _foreignKeysLocationMessage, _indicesLocationMessage);
        final TableInfo _existingLocationMessage = TableInfo.read(_db, "LocationMessage");
        if (!_infoLocationMessage.equals(_existingLocationMessage)) {
          throw new IllegalStateException("Migration didn't properly handle LocationMessage(com.meldevo.oblafen.storage.messaging.model.LocationMessage).\n"
                  + " Expected:\n" + _infoLocationMessage + "\n"
                  + " Found:\n" + _existingLocationMessage);
        }
        // ConversationStatusMessage expects 27 columns and, unlike the other message tables, one
        // foreign key.
        final HashMap<String, TableInfo.Column> _columnsConversationStatusMessage = new HashMap<String, TableInfo.Column>(27);
        _columnsConversationStatusMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConversationStatusMessage.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsConversationStatusMessage.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsConversationStatusMessage.put("date_expiration", new TableInfo.Column("date_expiration", "INTEGER", false, 0));
        _columnsConversationStatusMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0));
        _columnsConversationStatusMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsConversationStatusMessage.put("date_sent", new TableInfo.Column("date_sent", "INTEGER", false, 0));
        _columnsConversationStatusMessage.put("outgoing", new TableInfo.Column("outgoing", "INTEGER", true, 0));
        _columnsConversationStatusMessage.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        _columnsConversationStatusMessage.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", true, 0));
        _columnsConversationStatusMessage.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsConversationStatusMessage.put("imdn", new TableInfo.Column("imdn", "TEXT", false, 0));
        _columnsConversationStatusMessage.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsConversationStatusMessage.put("protocol", new TableInfo.Column("protocol", "INTEGER", false, 0));
        _columnsConversationStatusMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsConversationStatusMessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", false, 0));
        _columnsConversationStatusMessage.put("blocked_remote", new TableInfo.Column("blocked_remote", "INTEGER", true, 0));
        _columnsConversationStatusMessage.put("fail_error_code", new TableInfo.Column("fail_error_code", "INTEGER", true, 0));
        _columnsConversationStatusMessage.put("network_status_code", new TableInfo.Column("network_status_code", "INTEGER", true, 0));
        _columnsConversationStatusMessage.put("fail_reason", new TableInfo.Column("fail_reason", "TEXT", false, 0));
        _columnsConversationStatusMessage.put("myself_uri", new TableInfo.Column("myself_uri", "TEXT", false, 0));
        _columnsConversationStatusMessage.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", false, 0));
        _columnsConversationStatusMessage.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
        _columnsConversationStatusMessage.put("bookmark", new TableInfo.Column("bookmark", "INTEGER", true, 0));
        _columnsConversationStatusMessage.put("object_name", new TableInfo.Column("object_name", "TEXT", false, 0));
        _columnsConversationStatusMessage.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
        _columnsConversationStatusMessage.put("remote", new TableInfo.Column("remote", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversationStatusMessage = new HashSet<TableInfo.ForeignKey>(1);
        // Both actions are NO ACTION, matching the plain REFERENCES clause in its CREATE
        // statement.
        _foreignKeysConversationStatusMessage.add(new TableInfo.ForeignKey("Conversation", "NO ACTION", "NO ACTION", Arrays.asList("conversation_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesConversationStatusMessage = new HashSet<TableInfo.Index>(2);
        _indicesConversationStatusMessage.add(new TableInfo.Index("index_ConversationStatusMessage_id", false, Arrays.asList("id")));
        _indicesConversationStatusMessage.add(new TableInfo.Index("index_ConversationStatusMessage_conversation_id", false, Arrays.asList("conversation_id")));
        final TableInfo _infoConversationStatusMessage = new TableInfo("ConversationStatusMessage", _columnsConversationStatusMessage, _foreignKeysConversationStatusMessage, _indicesConversationStatusMessage);
        final TableInfo _existingConversationStatusMessage = TableInfo.read(_db, "ConversationStatusMessage");
        if (!_infoConversationStatusMessage.equals(_existingConversationStatusMessage)) {
          throw new IllegalStateException("Migration didn't properly handle ConversationStatusMessage(com.meldevo.oblafen.storage.messaging.model.ConversationStatusMessage).\n"
                  + " Expected:\n" + _infoConversationStatusMessage + "\n"
                  + " Found:\n" + _existingConversationStatusMessage);
        }
        // ChatbotIncomingMessage expects 25 columns, the shared 24 plus one text column.
        final HashMap<String, TableInfo.Column> _columnsChatbotIncomingMessage = new HashMap<String, TableInfo.Column>(25);
        _columnsChatbotIncomingMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatbotIncomingMessage.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsChatbotIncomingMessage.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsChatbotIncomingMessage.put("date_expiration", new TableInfo.Column("date_expiration", "INTEGER", false, 0));
        _columnsChatbotIncomingMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0));
        _columnsChatbotIncomingMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsChatbotIncomingMessage.put("date_sent", new TableInfo.Column("date_sent", "INTEGER", false, 0));
        _columnsChatbotIncomingMessage.put("outgoing", new TableInfo.Column("outgoing", "INTEGER", true, 0));
        _columnsChatbotIncomingMessage.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        _columnsChatbotIncomingMessage.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", true, 0));
        _columnsChatbotIncomingMessage.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsChatbotIncomingMessage.put("imdn", new TableInfo.Column("imdn", "TEXT", false, 0));
        _columnsChatbotIncomingMessage.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsChatbotIncomingMessage.put("protocol", new TableInfo.Column("protocol", "INTEGER", false, 0));
        _columnsChatbotIncomingMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsChatbotIncomingMessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", false, 0));
        _columnsChatbotIncomingMessage.put("blocked_remote", new TableInfo.Column("blocked_remote", "INTEGER", true, 0));
        _columnsChatbotIncomingMessage.put("fail_error_code", new TableInfo.Column("fail_error_code", "INTEGER", true, 0));
        _columnsChatbotIncomingMessage.put("network_status_code", new TableInfo.Column("network_status_code", "INTEGER", true, 0));
        _columnsChatbotIncomingMessage.put("fail_reason", new TableInfo.Column("fail_reason", "TEXT", false, 0));
        _columnsChatbotIncomingMessage.put("myself_uri", new TableInfo.Column("myself_uri", "TEXT", false, 0));
        _columnsChatbotIncomingMessage.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", false, 0));
        _columnsChatbotIncomingMessage.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
        _columnsChatbotIncomingMessage.put("bookmark", new TableInfo.Column("bookmark", "INTEGER", true, 0));
        _columnsChatbotIncomingMessage.put("content_with_urls_replaced_by_uris", new TableInfo.Column("content_with_urls_replaced_by_uris", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatbotIncomingMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatbotIncomingMessage = new HashSet<TableInfo.Index>(2);
        _indicesChatbotIncomingMessage.add(new TableInfo.Index("index_ChatbotIncomingMessage_id", false, Arrays.asList("id")));
        _indicesChatbotIncomingMessage.add(new TableInfo.Index("index_ChatbotIncomingMessage_conversation_id", false, Arrays.asList("conversation_id")));
        final TableInfo _infoChatbotIncomingMessage = new TableInfo("ChatbotIncomingMessage", _columnsChatbotIncomingMessage, _foreignKeysChatbotIncomingMessage, _indicesChatbotIncomingMessage);
        final TableInfo _existingChatbotIncomingMessage = TableInfo.read(_db, "ChatbotIncomingMessage");
        if (!_infoChatbotIncomingMessage.equals(_existingChatbotIncomingMessage)) {
          throw new IllegalStateException("Migration didn't properly handle ChatbotIncomingMessage(com.meldevo.oblafen.storage.messaging.model.ChatbotIncomingMessage).\n"
                  + " Expected:\n" + _infoChatbotIncomingMessage + "\n"
                  + " Found:\n" + _existingChatbotIncomingMessage);
        }
        // ChatbotResponseMessage expects the same 24 columns as TextMessage.
        final HashMap<String, TableInfo.Column> _columnsChatbotResponseMessage = new HashMap<String, TableInfo.Column>(24);
        _columnsChatbotResponseMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChatbotResponseMessage.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsChatbotResponseMessage.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsChatbotResponseMessage.put("date_expiration", new TableInfo.Column("date_expiration", "INTEGER", false, 0));
        _columnsChatbotResponseMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0));
        _columnsChatbotResponseMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsChatbotResponseMessage.put("date_sent", new TableInfo.Column("date_sent", "INTEGER", false, 0));
        _columnsChatbotResponseMessage.put("outgoing", new TableInfo.Column("outgoing", "INTEGER", true, 0));
        _columnsChatbotResponseMessage.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        _columnsChatbotResponseMessage.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", true, 0));
        _columnsChatbotResponseMessage.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsChatbotResponseMessage.put("imdn", new TableInfo.Column("imdn", "TEXT", false, 0));
        _columnsChatbotResponseMessage.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsChatbotResponseMessage.put("protocol", new TableInfo.Column("protocol", "INTEGER", false, 0));
        _columnsChatbotResponseMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsChatbotResponseMessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", false, 0));
        _columnsChatbotResponseMessage.put("blocked_remote", new TableInfo.Column("blocked_remote", "INTEGER", true, 0));
        _columnsChatbotResponseMessage.put("fail_error_code", new TableInfo.Column("fail_error_code", "INTEGER", true, 0));
        _columnsChatbotResponseMessage.put("network_status_code", new TableInfo.Column("network_status_code", "INTEGER", true, 0));
        _columnsChatbotResponseMessage.put("fail_reason", new TableInfo.Column("fail_reason", "TEXT", false, 0));
        _columnsChatbotResponseMessage.put("myself_uri", new TableInfo.Column("myself_uri", "TEXT", false, 0));
        _columnsChatbotResponseMessage.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", false, 0));
        _columnsChatbotResponseMessage.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
        _columnsChatbotResponseMessage.put("bookmark", new TableInfo.Column("bookmark", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatbotResponseMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatbotResponseMessage = new HashSet<TableInfo.Index>(2);
        _indicesChatbotResponseMessage.add(new TableInfo.Index("index_ChatbotResponseMessage_id", false, Arrays.asList("id")));
        _indicesChatbotResponseMessage.add(new TableInfo.Index("index_ChatbotResponseMessage_conversation_id", false, Arrays.asList("conversation_id")));
        final TableInfo _infoChatbotResponseMessage = new TableInfo("ChatbotResponseMessage", _columnsChatbotResponseMessage, _foreignKeysChatbotResponseMessage, _indicesChatbotResponseMessage);
        final TableInfo _existingChatbotResponseMessage = TableInfo.read(_db, "ChatbotResponseMessage");
        if (!_infoChatbotResponseMessage.equals(_existingChatbotResponseMessage)) {
          throw new IllegalStateException("Migration didn't properly handle ChatbotResponseMessage(com.meldevo.oblafen.storage.messaging.model.ChatbotResponseMessage).\n"
                  + " Expected:\n" + _infoChatbotResponseMessage + "\n"
                  + " Found:\n" + _existingChatbotResponseMessage);
        }
        // StickerMessage expects 26 columns, with sticker_pack_id NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsStickerMessage = new HashMap<String, TableInfo.Column>(26);
        _columnsStickerMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStickerMessage.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsStickerMessage.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsStickerMessage.put("date_expiration", new TableInfo.Column("date_expiration", "INTEGER", false, 0));
        _columnsStickerMessage.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0));
        _columnsStickerMessage.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsStickerMessage.put("date_sent", new TableInfo.Column("date_sent", "INTEGER", false, 0));
        _columnsStickerMessage.put("outgoing", new TableInfo.Column("outgoing", "INTEGER", true, 0));
        _columnsStickerMessage.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0));
        _columnsStickerMessage.put("conversation_id", new TableInfo.Column("conversation_id", "INTEGER", true, 0));
        _columnsStickerMessage.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsStickerMessage.put("imdn", new TableInfo.Column("imdn", "TEXT", false, 0));
        _columnsStickerMessage.put("state", new TableInfo.Column("state", "INTEGER", false, 0));
        _columnsStickerMessage.put("protocol", new TableInfo.Column("protocol", "INTEGER", false, 0));
        _columnsStickerMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsStickerMessage.put("message_type", new TableInfo.Column("message_type", "INTEGER", false, 0));
        _columnsStickerMessage.put("blocked_remote", new TableInfo.Column("blocked_remote", "INTEGER", true, 0));
        _columnsStickerMessage.put("fail_error_code", new TableInfo.Column("fail_error_code", "INTEGER", true, 0));
        _columnsStickerMessage.put("network_status_code", new TableInfo.Column("network_status_code", "INTEGER", true, 0));
        _columnsStickerMessage.put("fail_reason", new TableInfo.Column("fail_reason", "TEXT", false, 0));
        _columnsStickerMessage.put("myself_uri", new TableInfo.Column("myself_uri", "TEXT", false, 0));
        _columnsStickerMessage.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", false, 0));
        _columnsStickerMessage.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
        _columnsStickerMessage.put("bookmark", new TableInfo.Column("bookmark", "INTEGER", true, 0));
        _columnsStickerMessage.put("sticker_pack_id", new TableInfo.Column("sticker_pack_id", "INTEGER", true, 0));
        _columnsStickerMessage.put("sticker_url", new TableInfo.Column("sticker_url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStickerMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStickerMessage = new HashSet<TableInfo.Index>(2);
        _indicesStickerMessage.add(new TableInfo.Index("index_StickerMessage_id", false, Arrays.asList("id")));
        _indicesStickerMessage.add(new TableInfo.Index("index_StickerMessage_conversation_id", false, Arrays.asList("conversation_id")));
        final TableInfo _infoStickerMessage = new TableInfo("StickerMessage", _columnsStickerMessage, _foreignKeysStickerMessage, _indicesStickerMessage);
        final TableInfo _existingStickerMessage = TableInfo.read(_db, "StickerMessage");
        if (!_infoStickerMessage.equals(_existingStickerMessage)) {
          throw new IllegalStateException("Migration didn't properly handle StickerMessage(com.meldevo.oblafen.storage.messaging.model.StickerMessage).\n"
                  + " Expected:\n" + _infoStickerMessage + "\n"
                  + " Found:\n" + _existingStickerMessage);
        }
        // Conversation is checked last. Its four NOT NULL flag and counter columns must keep that
        // constraint through any migration.
        final HashMap<String, TableInfo.Column> _columnsConversation = new HashMap<String, TableInfo.Column>(20);
        _columnsConversation.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConversation.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsConversation.put("date_modification", new TableInfo.Column("date_modification", "INTEGER", false, 0));
        _columnsConversation.put("date_group_chat_info_modification", new TableInfo.Column("date_group_chat_info_modification", "INTEGER", false, 0));
        _columnsConversation.put("addresses_id", new TableInfo.Column("addresses_id", "TEXT", false, 0));
        _columnsConversation.put("icon_uri", new TableInfo.Column("icon_uri", "TEXT", false, 0));
        _columnsConversation.put("subject", new TableInfo.Column("subject", "TEXT", false, 0));
        _columnsConversation.put("group_contribution_id", new TableInfo.Column("group_contribution_id", "TEXT", false, 0));
        _columnsConversation.put("group_conversation_id", new TableInfo.Column("group_conversation_id", "TEXT", false, 0));
        _columnsConversation.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
        _columnsConversation.put("myself_uri", new TableInfo.Column("myself_uri", "TEXT", false, 0));
        _columnsConversation.put("myself_alias_name", new TableInfo.Column("myself_alias_name", "TEXT", false, 0));
        _columnsConversation.put("myself_is_admin", new TableInfo.Column("myself_is_admin", "INTEGER", true, 0));
        _columnsConversation.put("nb_unread_messages", new TableInfo.Column("nb_unread_messages", "INTEGER", true, 0));
        _columnsConversation.put("nb_messages", new TableInfo.Column("nb_messages", "INTEGER", true, 0));
        _columnsConversation.put("network_status_code", new TableInfo.Column("network_status_code", "INTEGER", true, 0));
        _columnsConversation.put("type", new TableInfo.Column("type", "INTEGER", false, 0));
        _columnsConversation.put("extras", new TableInfo.Column("extras", "TEXT", false, 0));
        _columnsConversation.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0));
        _columnsConversation.put("is_spam", new TableInfo.Column("is_spam", "INTEGER", true, 0));
        // Conversation refers to no other table, so its expected foreign key set is empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConversation = new HashSet<TableInfo.Index>(1);
        _indicesConversation.add(new TableInfo.Index("index_Conversation_id", false, Arrays.asList("id")));
        final TableInfo _infoConversation = new TableInfo("Conversation", _columnsConversation, _foreignKeysConversation, _indicesConversation);
        final TableInfo _existingConversation = TableInfo.read(_db, "Conversation");
        if (!_infoConversation.equals(_existingConversation)) {
          throw new IllegalStateException("Migration didn't properly handle Conversation(com.meldevo.oblafen.storage.messaging.model.Conversation).\n"
                  + " Expected:\n" + _infoConversation + "\n"
                  + " Found:\n" + _existingConversation);
        }
      }
    }, "e61a816b9b7e11838d0a5c3b88a3950c", "4f6a15b28b126f96e96f68f2421efb47");
    // The helper configuration takes the context, the file name and the callback above. With a
    // null name, SQLite opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory comes from the builder's configuration, so the SQLite implementation behind the
    // helper is chosen outside this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Room calls this while constructing the database.
   */
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // The names passed here are the tables whose changes observers can be told about. A table left
    // out of this list would never notify queries that read it.
    return new InvalidationTracker(this, "Address","ChatbotInfo","Participant","TextMessage","FileMessage","LocationMessage","ConversationStatusMessage","ChatbotIncomingMessage","ChatbotResponseMessage","StickerMessage","Conversation");
  }

  /**
   * Deletes every row from all eleven tables but keeps the schema, the indices and the stored
   * identity hash.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      // foreign_keys has no effect inside a transaction, so on older versions it must be switched
      // off before beginTransaction.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring the checks to commit means the order of the DELETE statements does not matter.
        // For example, removing Conversation before ConversationStatusMessage would break its NO
        // ACTION key mid-transaction, but by commit both tables are empty and nothing is violated.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With foreign keys on, deleting Conversation also runs the Participant cascade, but
      // Participant has already been emptied two statements earlier.
      _db.execSQL("DELETE FROM `Address`");
      _db.execSQL("DELETE FROM `ChatbotInfo`");
      _db.execSQL("DELETE FROM `Participant`");
      _db.execSQL("DELETE FROM `TextMessage`");
      _db.execSQL("DELETE FROM `FileMessage`");
      _db.execSQL("DELETE FROM `LocationMessage`");
      _db.execSQL("DELETE FROM `ConversationStatusMessage`");
      _db.execSQL("DELETE FROM `ChatbotIncomingMessage`");
      _db.execSQL("DELETE FROM `ChatbotResponseMessage`");
      _db.execSQL("DELETE FROM `StickerMessage`");
      _db.execSQL("DELETE FROM `Conversation`");
      // If any DELETE throws, this line is skipped and endTransaction rolls the whole clear back,
      // so a caller never sees some tables emptied and others not.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is closed even after a failure.
      super.endTransaction();
      // Enforcement is switched back on only on the older path, since the deferred setting ends
      // with the transaction on its own.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint copies the write-ahead log into the main file. The returned cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller still has an outer
      // transaction open. In that case the file keeps its free pages until a later vacuum.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the single AddressDao for this database, creating it on first use.
   */
  @Override
  public AddressDao addressDao() {
    // Fast path: once the field is set, callers read it without taking the lock.
    if (_addressDao != null) {
      return _addressDao;
    } else {
      // Locks on the database instance, the same lock the other four accessors use. A thread that
      // loses the race re-checks the field inside and returns the instance the winner stored, so
      // only one DAO is ever built.
      synchronized(this) {
        if(_addressDao == null) {
          _addressDao = new AddressDao_Impl(this);
        }
        return _addressDao;
      }
    }
  }

  /**
   * Same double-checked pattern for ChatbotInfoDao. Two threads calling at once still receive the
   * same object.
   */
  @Override
  public ChatbotInfoDao chatBotInfoDao() {
    if (_chatbotInfoDao != null) {
      return _chatbotInfoDao;
    } else {
      synchronized(this) {
        if(_chatbotInfoDao == null) {
          _chatbotInfoDao = new ChatbotInfoDao_Impl(this);
        }
        return _chatbotInfoDao;
      }
    }
  }

  /**
   * Lazily builds the ConversationDao bound to this database, using the shared instance lock.
   */
  @Override
  public ConversationDao conversationDao() {
    if (_conversationDao != null) {
      return _conversationDao;
    } else {
      synchronized(this) {
        if(_conversationDao == null) {
          _conversationDao = new ConversationDao_Impl(this);
        }
        return _conversationDao;
      }
    }
  }

  /**
   * Lazily builds the MessageDao. Building the DAO only wraps this database object; nothing is
   * queried until one of its methods runs.
   */
  @Override
  public MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  /**
   * Lazily builds the ParticipantDao. The object stays cached for as long as this database
   * instance lives.
   */
  @Override
  public ParticipantDao participantDao() {
    if (_participantDao != null) {
      return _participantDao;
    } else {
      synchronized(this) {
        if(_participantDao == null) {
          _participantDao = new ParticipantDao_Impl(this);
        }
        return _participantDao;
      }
    }
  }
}
