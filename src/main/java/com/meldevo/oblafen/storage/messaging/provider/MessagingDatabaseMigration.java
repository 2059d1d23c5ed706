/*
 * Defines the Room schema migrations for the messaging SQLite database, one Migration constant for
 * each consecutive version step from 1 to 22. Room finds a path of consecutive steps from the
 * stored version to the expected version and calls each migrate in order. For example, a database
 * stored at version 5 and opened by code expecting version 8 runs 5→6, then 6→7, then 7→8. Most
 * steps add columns with ALTER TABLE or create new tables with their indexes. The 6→7 step
 * rebuilds every table through a temporary copy so it can rename columns and change constraints.
 * Each step assumes the exact schema left by the step before it, so changing an earlier step
 * changes the starting point of every later one.
 */
package com.meldevo.oblafen.storage.messaging.provider;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Holds only static Migration constants and is never instantiated here. The steps up to 5→6 are
 * package-private and final, so only code in this provider package can reach them. The steps from
 * 6→7 on are public and not final.
 */
public class MessagingDatabaseMigration {

    /**
     * Adds two text columns to LocationMessage. DEFAULT '' makes existing rows read an empty
     * string rather than NULL for the new columns.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE LocationMessage  ADD COLUMN map_address TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE LocationMessage  ADD COLUMN map_image_file_path TEXT DEFAULT ''");
        }
    };

    /**
     * Adds one more text column to LocationMessage. Existing rows get '' for it, like the columns
     * from the previous step.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE LocationMessage  ADD COLUMN map_label TEXT DEFAULT ''");
        }
    };

    /**
     * Adds extras to Conversation and creates two chatbot message tables with identical layouts.
     * The second table is built by renaming the first table's statements rather than by writing
     * them out again.
     */
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Add "extras" field to "Conversation" table
            database.execSQL("ALTER TABLE Conversation  ADD COLUMN extras TEXT DEFAULT ''");

            // Create "ChatbotIncomingMessage" and "ChatbotResponseMessage" table
            String queryCreateTableIncomingMessage = "CREATE TABLE ChatbotIncomingMessage ("
                    + "date INTEGER,"
                    + "outgoing INTEGER NOT NULL,"
                    + "date_sent INTEGER,"
                    + "read INTEGER NOT NULL,"
                    + "fail_error_code INTEGER NOT NULL,"
                    + "message_id TEXT,"
                    + "message_type INTEGER,"
                    + "myself_uri TEXT,"
                    + "content TEXT,"
                    + "date_modification INTEGER,"
                    + "participantState INTEGER,"
                    + "blocked_remote INTEGER NOT NULL,"
                    + "phoneNumber TEXT,"
                    + "size INTEGER NOT NULL,"
                    + "mime_type TEXT,"
                    + "disposition_flag INTEGER NOT NULL,"
                    + "conversation_id INTEGER NOT NULL,"
                    + "id INTEGER PRIMARY KEY NOT NULL,"
                    + "fail_reason TEXT,"
                    + "imdn TEXT)";
            // Index names share one namespace across the whole SQLite database, so each table
            // needs its own index names. The table name is embedded in each index name so that the
            // renaming step below makes the names distinct as well.
            String queryCreateConversationIdIndexIncomingMessage = "CREATE INDEX index_ChatbotIncomingMessage_conversation_id"
                    + " ON ChatbotIncomingMessage(conversation_id)";
            String queryCreateIdIndexIncomingMessage = "CREATE INDEX index_ChatbotIncomingMessage_id"
                    + " ON ChatbotIncomingMessage(id)";

            // The table has to exist before the indexes that are created on it, so these three
            // statements must run in this order.
            database.execSQL(queryCreateTableIncomingMessage);
            database.execSQL(queryCreateConversationIdIndexIncomingMessage);
            database.execSQL(queryCreateIdIndexIncomingMessage);

            // replaceAll treats its first argument as a regular expression, but this name contains
            // no special characters, so it matches literally. Every occurrence is replaced. For
            // example, "CREATE INDEX index_ChatbotIncomingMessage_id ON
            // ChatbotIncomingMessage(id)" becomes "CREATE INDEX index_ChatbotResponseMessage_id ON
            // ChatbotResponseMessage(id)", which changes the index name and its target together.
            queryCreateTableIncomingMessage = queryCreateTableIncomingMessage.replaceAll("ChatbotIncomingMessage", "ChatbotResponseMessage");
            queryCreateConversationIdIndexIncomingMessage = queryCreateConversationIdIndexIncomingMessage.replaceAll("ChatbotIncomingMessage", "ChatbotResponseMessage");
            queryCreateIdIndexIncomingMessage = queryCreateIdIndexIncomingMessage.replaceAll("ChatbotIncomingMessage", "ChatbotResponseMessage");

            // Runs the renamed statements for the second table. The variable names still say
            // IncomingMessage, but at this point they hold the ResponseMessage statements.
            database.execSQL(queryCreateTableIncomingMessage);
            database.execSQL(queryCreateConversationIdIndexIncomingMessage);
            database.execSQL(queryCreateIdIndexIncomingMessage);
        }
    };

    /**
     * Renames the two chatbot tables, creates the ChatbotInfo table and links Participant rows to
     * it through a new nullable foreign-key column.
     */
    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Tables rename
            database.execSQL("ALTER TABLE ChatBotIncomingMessage RENAME TO ChatbotIncomingMessage;");
            database.execSQL("ALTER TABLE ChatBotResponseMessage RENAME TO ChatbotResponseMessage;");

            // IF NOT EXISTS lets the table creation succeed when ChatbotInfo is already present.
            // The index statements that follow have no such guard and fail if their names already
            // exist.
            database.execSQL("CREATE TABLE IF NOT EXISTS ChatbotInfo ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "uri TEXT, "
                    + "chatbotInfo TEXT, "
                    + "date INTEGER, "
                    + "date_modification INTEGER)");

            database.execSQL("CREATE INDEX index_ChatbotInfo_id ON ChatbotInfo(id)");

            database.execSQL("CREATE INDEX index_Participant_chat_bot_info_id ON ChatbotInfo(id)");

            // SQLite accepts ADD COLUMN with a REFERENCES clause here because the column has no
            // default, so it starts as NULL. Every existing Participant row therefore begins with
            // no chatbot link. ON DELETE SET NULL clears the link when the referenced ChatbotInfo
            // row is deleted, provided foreign-key enforcement is on.
            database.execSQL("ALTER TABLE Participant ADD COLUMN chat_bot_info_id INTEGER"
                    + " REFERENCES ChatbotInfo(id) ON UPDATE NO ACTION ON DELETE SET NULL");

        }
    };

    /**
     * Adds an extras text column to all six message tables that exist at version 5. Conversation
     * already received extras in the 3→4 step.
     */
    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Each ALTER TABLE gives existing rows '' as their extras value. New rows also get ''
            // unless an insert supplies a value.
            database.execSQL("ALTER TABLE TextMessage  ADD COLUMN extras TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE FileMessage  ADD COLUMN extras TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE LocationMessage  ADD COLUMN extras TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE ParticipantStatusMessage  ADD COLUMN extras TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE ChatbotIncomingMessage  ADD COLUMN extras TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE ChatbotResponseMessage  ADD COLUMN extras TEXT DEFAULT ''");
        }
    };

    // Rebuilds each table through a temporary copy, recreating its indexes
    public static Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The temporary table spells out the exact layout expected at version 7, including
            // backticked names and the AUTOINCREMENT primary key. Room compares the migrated
            // schema with the one it expects, so this definition must match it.
            database.execSQL("CREATE TABLE IF NOT EXISTS Address_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `remoteAddress` TEXT)");
            // The old index is dropped before the new one is created because an index name can be
            // used only once in the database. Creating index_Address_id on Address_tmp first would
            // fail because the name is already taken.
            database.execSQL("DROP INDEX `index_Address_id`");
            database.execSQL("CREATE INDEX `index_Address_id` ON Address_tmp (`id`)");
            // SELECT * copies columns by position, so this relies on Address holding exactly id,
            // date, date_modification and remoteAddress in that order. A different column count
            // makes the insert fail, and a different order would store values in the wrong
            // columns.
            database.execSQL("INSERT INTO Address_tmp SELECT * FROM Address");
            // The old table is dropped only after its rows have been copied. Renaming the copy
            // then takes over the name, and the index created on Address_tmp stays attached to the
            // renamed table.
            database.execSQL("DROP TABLE Address");
            database.execSQL("ALTER TABLE Address_tmp RENAME TO Address");

            // Rebuilds ChatbotInfo with the same drop-index, create-index, copy, drop and rename
            // sequence as Address. SELECT * again depends on the old column order being id, uri,
            // chatbotInfo, date, date_modification.
            database.execSQL("CREATE TABLE IF NOT EXISTS ChatbotInfo_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uri` TEXT, `chatbotInfo` TEXT, `date` INTEGER, `date_modification` INTEGER)");
            database.execSQL("DROP  INDEX `index_ChatbotInfo_id`");
            database.execSQL("CREATE  INDEX `index_ChatbotInfo_id` ON ChatbotInfo_tmp (`id`)");
            database.execSQL("INSERT INTO ChatbotInfo_tmp SELECT * FROM ChatbotInfo");
            database.execSQL("DROP TABLE ChatbotInfo");
            database.execSQL("ALTER TABLE ChatbotInfo_tmp RENAME TO ChatbotInfo");

            // The rebuilt Participant table declares both foreign keys inline. Deleting a
            // Conversation cascades to its participants, and deleting a ChatbotInfo sets
            // chat_bot_info_id to NULL, when foreign-key enforcement is on.
            database.execSQL("CREATE TABLE IF NOT EXISTS Participant_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `alias_name` TEXT, `participant_state` INTEGER, `remoteAddress` TEXT, `is_admin` INTEGER NOT NULL, `conversation_id` INTEGER NOT NULL, `chat_bot_info_id` INTEGER, FOREIGN KEY(`conversation_id`) REFERENCES `Conversation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`chat_bot_info_id`) REFERENCES `ChatbotInfo`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
            database.execSQL("DROP  INDEX `index_Participant_id`");
            database.execSQL("CREATE  INDEX `index_Participant_id` ON Participant_tmp (`id`)");
            database.execSQL("DROP  INDEX `index_Participant_conversation_id`");
            database.execSQL("CREATE  INDEX `index_Participant_conversation_id` ON Participant_tmp (`conversation_id`)");
            // Dropping by name removes whichever index currently carries
            // index_Participant_chat_bot_info_id. The name is then recreated on Participant_tmp
            // over the chat_bot_info_id column.
            database.execSQL("DROP  INDEX `index_Participant_chat_bot_info_id`");
            database.execSQL("CREATE  INDEX `index_Participant_chat_bot_info_id` ON Participant_tmp (`chat_bot_info_id`)");
            // SELECT * requires the old Participant columns to line up one-to-one with the nine
            // columns of Participant_tmp.
            database.execSQL("INSERT INTO Participant_tmp SELECT * FROM Participant");
            database.execSQL("DROP TABLE Participant");
            database.execSQL("ALTER TABLE Participant_tmp RENAME TO Participant");

            // In the new layout the old participantState column becomes state and phoneNumber
            // becomes remoteAddress. The other columns keep their names.
            database.execSQL("CREATE TABLE IF NOT EXISTS TextMessage_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT)");
            database.execSQL("DROP  INDEX `index_TextMessage_id`");
            database.execSQL("CREATE  INDEX `index_TextMessage_id` ON TextMessage_tmp (`id`)");
            database.execSQL("DROP  INDEX `index_TextMessage_conversation_id`");
            database.execSQL("CREATE  INDEX `index_TextMessage_conversation_id` ON TextMessage_tmp (`conversation_id`)");
            // The explicit column list is positional, so participantState fills state and
            // phoneNumber fills remoteAddress. Any old column left out of this list is dropped
            // along with the old table.
            database.execSQL("INSERT INTO TextMessage_tmp SELECT id, date, date_modification, message_id, content, date_sent, outgoing, mime_type, conversation_id, size, imdn, participantState, read, message_type, blocked_remote, fail_error_code, fail_reason, myself_uri, phoneNumber, extras FROM TextMessage");
            database.execSQL("DROP TABLE TextMessage");
            database.execSQL("ALTER TABLE TextMessage_tmp RENAME TO TextMessage");

            // Uses the shared message columns plus the file-specific ones. retry_count is NOT NULL
            // with no default, so each copied row must already hold a value for it.
            database.execSQL("CREATE TABLE IF NOT EXISTS FileMessage_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `thumbnail_file_path` TEXT, `transaction_id` TEXT, `external_url` TEXT, `retry_count` INTEGER NOT NULL)");
            database.execSQL("DROP  INDEX `index_FileMessage_id`");
            database.execSQL("CREATE  INDEX `index_FileMessage_id` ON FileMessage_tmp (`id`)");
            database.execSQL("DROP  INDEX `index_FileMessage_conversation_id`");
            database.execSQL("CREATE  INDEX `index_FileMessage_conversation_id` ON FileMessage_tmp (`conversation_id`)");
            // Uses the same positional renaming as TextMessage. The four trailing file columns are
            // copied under their existing names.
            database.execSQL("INSERT INTO FileMessage_tmp SELECT id, date, date_modification, message_id, content, date_sent, outgoing, mime_type, conversation_id, size, imdn, participantState, read, message_type, blocked_remote, fail_error_code, fail_reason, myself_uri, phoneNumber, extras, thumbnail_file_path, transaction_id, external_url, retry_count FROM FileMessage");
            database.execSQL("DROP TABLE FileMessage");
            database.execSQL("ALTER TABLE FileMessage_tmp RENAME TO FileMessage");

            // latitude, longitude, radius and is_pull are NOT NULL with no default. The copy
            // therefore fails if any old LocationMessage row holds NULL in one of them.
            database.execSQL("CREATE TABLE IF NOT EXISTS LocationMessage_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `map_url` TEXT, `map_image_file_path` TEXT, `map_address` TEXT, `map_label` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `radius` REAL NOT NULL, `is_pull` INTEGER NOT NULL)");
            database.execSQL("DROP  INDEX `index_LocationMessage_id`");
            database.execSQL("CREATE  INDEX `index_LocationMessage_id` ON LocationMessage_tmp (`id`)");
            database.execSQL("DROP  INDEX `index_LocationMessage_conversation_id`");
            database.execSQL("CREATE  INDEX `index_LocationMessage_conversation_id` ON LocationMessage_tmp (`conversation_id`)");
            // Includes the map_address, map_image_file_path and map_label columns added in the 1→2
            // and 2→3 steps, so this step depends on both of those having run first.
            database.execSQL("INSERT INTO LocationMessage_tmp SELECT id, date, date_modification, message_id, content, date_sent, outgoing, mime_type, conversation_id, size, imdn, participantState, read, message_type, blocked_remote, fail_error_code, fail_reason, myself_uri, phoneNumber, extras, map_url, map_image_file_path, map_address, map_label, latitude, longitude, radius, is_pull FROM LocationMessage");
            database.execSQL("DROP TABLE LocationMessage");
            database.execSQL("ALTER TABLE LocationMessage_tmp RENAME TO LocationMessage");

            // Unlike Participant, this table's foreign key to Conversation uses ON DELETE NO
            // ACTION, so deleting a conversation does not remove these rows by cascade.
            database.execSQL("CREATE TABLE IF NOT EXISTS ParticipantStatusMessage_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `alias_name` TEXT, `participant_state` INTEGER, FOREIGN KEY(`conversation_id`) REFERENCES `Conversation`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
            database.execSQL("DROP  INDEX `index_ParticipantStatusMessage_id`");
            database.execSQL("CREATE  INDEX `index_ParticipantStatusMessage_id` ON ParticipantStatusMessage_tmp (`id`)");
            database.execSQL("DROP  INDEX `index_ParticipantStatusMessage_conversation_id`");
            database.execSQL("CREATE  INDEX `index_ParticipantStatusMessage_conversation_id` ON ParticipantStatusMessage_tmp (`conversation_id`)");
            // Two different columns are copied here: the old participantState becomes state, while
            // participant_state is copied unchanged as the last column.
            database.execSQL("INSERT INTO ParticipantStatusMessage_tmp SELECT id, date, date_modification, message_id, content, date_sent, outgoing, mime_type, conversation_id, size, imdn, participantState, read, message_type, blocked_remote, fail_error_code, fail_reason, myself_uri, phoneNumber, extras, alias_name, participant_state FROM ParticipantStatusMessage");
            database.execSQL("DROP TABLE ParticipantStatusMessage");
            database.execSQL("ALTER TABLE ParticipantStatusMessage_tmp RENAME TO ParticipantStatusMessage");

            // The two chatbot tables share the common message layout only. They have no
            // type-specific columns.
            database.execSQL("CREATE TABLE IF NOT EXISTS ChatbotIncomingMessage_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT)");
            database.execSQL("DROP  INDEX `index_ChatbotIncomingMessage_conversation_id`");
            database.execSQL("CREATE  INDEX `index_ChatbotIncomingMessage_conversation_id` ON ChatbotIncomingMessage_tmp (`conversation_id`)");
            database.execSQL("DROP  INDEX index_ChatbotIncomingMessage_id");
            database.execSQL("CREATE  INDEX index_ChatbotIncomingMessage_id ON ChatbotIncomingMessage_tmp (`id`)");
            // Uses the same positional mapping as TextMessage, including the extras column that
            // the 5→6 step added to this table.
            database.execSQL("INSERT INTO ChatbotIncomingMessage_tmp SELECT id, date, date_modification, message_id, content, date_sent, outgoing, mime_type, conversation_id, size, imdn, participantState, read, message_type, blocked_remote, fail_error_code, fail_reason, myself_uri, phoneNumber, extras FROM ChatbotIncomingMessage");
            database.execSQL("DROP TABLE ChatbotIncomingMessage");
            database.execSQL("ALTER TABLE ChatbotIncomingMessage_tmp RENAME TO ChatbotIncomingMessage");

            // Same rebuild as ChatbotIncomingMessage, applied to the response table created in the
            // 3→4 step.
            database.execSQL("CREATE TABLE IF NOT EXISTS ChatbotResponseMessage_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT)");
            database.execSQL("DROP  INDEX `index_ChatbotResponseMessage_id`");
            database.execSQL("CREATE  INDEX `index_ChatbotResponseMessage_id` ON ChatbotResponseMessage_tmp (`id`)");
            database.execSQL("DROP  INDEX `index_ChatbotResponseMessage_conversation_id`");
            database.execSQL("CREATE  INDEX `index_ChatbotResponseMessage_conversation_id` ON ChatbotResponseMessage_tmp (`conversation_id`)");
            database.execSQL("INSERT INTO ChatbotResponseMessage_tmp SELECT id, date, date_modification, message_id, content, date_sent, outgoing, mime_type, conversation_id, size, imdn, participantState, read, message_type, blocked_remote, fail_error_code, fail_reason, myself_uri, phoneNumber, extras FROM ChatbotResponseMessage");
            database.execSQL("DROP TABLE ChatbotResponseMessage");
            database.execSQL("ALTER TABLE ChatbotResponseMessage_tmp RENAME TO ChatbotResponseMessage");

            // Conversation is rebuilt last. Foreign-key clauses name tables by text, so once
            // Conversation_tmp is renamed, the rebuilt child tables refer to the new Conversation.
            database.execSQL("CREATE TABLE IF NOT EXISTS Conversation_tmp (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `addresses_id` TEXT, `icon_uri` TEXT, `subject` TEXT, `group_contribution_id` TEXT, `group_conversation_id` TEXT, `status` INTEGER, `myself_uri` TEXT, `nb_unread_messages` INTEGER NOT NULL, `nb_messages` INTEGER NOT NULL, `extras` TEXT)");
            database.execSQL("DROP  INDEX `index_Conversation_id`");
            database.execSQL("CREATE  INDEX `index_Conversation_id` ON Conversation_tmp (`id`)");
            // Copies the extras column added in the 3→4 step. Any other old Conversation columns
            // not listed are discarded.
            database.execSQL("INSERT INTO Conversation_tmp SELECT id, date, date_modification, addresses_id, icon_uri, subject, group_contribution_id, group_conversation_id, status, myself_uri, nb_unread_messages, nb_messages, extras FROM Conversation");
            database.execSQL("DROP TABLE Conversation");
            database.execSQL("ALTER TABLE Conversation_tmp RENAME TO Conversation");
        }
    };

    /**
     * Adds a nullable protocol column to the six message tables that exist at version 7, so
     * existing rows read NULL. Tables created in later steps include protocol in their CREATE
     * statements instead.
     */
    public static Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // String.replace substitutes the placeholder literally. For example, "TABLE_NAME"
            // becomes "TextMessage", giving "ALTER TABLE TextMessage  ADD COLUMN protocol
            // INTEGER".
            String queryTemplate = "ALTER TABLE TABLE_NAME  ADD COLUMN protocol INTEGER";

            // Add protocol to all message tables
            database.execSQL(queryTemplate.replace("TABLE_NAME", "TextMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "FileMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "LocationMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "ParticipantStatusMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "ChatbotIncomingMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "ChatbotResponseMessage"));
        }
    };

    /**
     * SQLite rejects adding a NOT NULL column without a non-null default. DEFAULT 1 therefore both
     * satisfies that rule and marks every existing FileMessage row as resumable.
     */
    public static Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Add "is_resumable" field to "FileMessage" table
            database.execSQL("ALTER TABLE FileMessage ADD COLUMN is_resumable INTEGER NOT NULL DEFAULT 1");
        }
    };

    /**
     * date_expiration is nullable and has no default, so every existing message row reads NULL for
     * it until it is updated.
     */
    public static Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String queryTemplate = "ALTER TABLE TABLE_NAME  ADD COLUMN date_expiration INTEGER";

            // Add date expiration to messages table
            database.execSQL(queryTemplate.replace("TABLE_NAME", "TextMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "FileMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "LocationMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "ParticipantStatusMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "ChatbotIncomingMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "ChatbotResponseMessage"));
        }
    };

    /**
     * network_status_code is NOT NULL, so a default is required. Existing rows in all six tables
     * get 0.
     */
    public static Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            String queryTemplate = "ALTER TABLE TABLE_NAME  ADD COLUMN network_status_code INTEGER NOT NULL DEFAULT 0";

            // Add network status code to all messages table
            database.execSQL(queryTemplate.replace("TABLE_NAME", "TextMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "FileMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "LocationMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "ParticipantStatusMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "ChatbotIncomingMessage"));
            database.execSQL(queryTemplate.replace("TABLE_NAME", "ChatbotResponseMessage"));
        }
    };

    /**
     * Adds three columns to Conversation. The two NOT NULL integer columns need their DEFAULT 0
     * for SQLite to accept them, while myself_alias_name starts as NULL.
     */
    public static Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Add myself_alias_name field
            database.execSQL("ALTER TABLE Conversation  ADD COLUMN myself_alias_name TEXT");

            // Add myself_is_admin field
            database.execSQL("ALTER TABLE Conversation  ADD COLUMN myself_is_admin INTEGER NOT NULL DEFAULT 0");

            // Add network status code to conversation table
            database.execSQL("ALTER TABLE Conversation  ADD COLUMN network_status_code INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Creates the table with every column that the older message tables gained through the 7→8,
     * 9→10 and 10→11 steps, so those steps do not need to touch it.
     */
    public static Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Create ConversationStatusMessage table
            String queryCreateConversationStatusMessage = "CREATE TABLE IF NOT EXISTS ConversationStatusMessage (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `date_modification` INTEGER, `date_expiration` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, `outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, `protocol` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, `network_status_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `object_name` TEXT, `status` INTEGER, FOREIGN KEY(`conversation_id`) REFERENCES `Conversation`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )";
            database.execSQL(queryCreateConversationStatusMessage);
            // Follows the same indexing pattern as the other message tables: one index on id and
            // one on conversation_id.
            String queryCreateConversationStatusMessageIdIndex = "CREATE  INDEX `index_ConversationStatusMessage_id` ON ConversationStatusMessage (`id`)";
            database.execSQL(queryCreateConversationStatusMessageIdIndex);
            String queryCreateConversationStatusMessageConversationIdIndex = "CREATE  INDEX `index_ConversationStatusMessage_conversation_id` ON ConversationStatusMessage (`conversation_id`)";
            database.execSQL(queryCreateConversationStatusMessageConversationIdIndex);
        }
    };

    /**
     * The new column is nullable, so existing conversations read NULL until it is set.
     */
    public static Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add date_group_chat_info_modification field
            database.execSQL("ALTER TABLE Conversation  ADD COLUMN date_group_chat_info_modification INTEGER");
        }
    };

    /**
     * Like ConversationStatusMessage, this table is created with the protocol, date_expiration and
     * network_status_code columns already in place. sticker_pack_id is NOT NULL, so every insert
     * must supply it.
     */
    public static Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Create StickerMessage table
            String queryCreateStickerMessage = "CREATE TABLE IF NOT EXISTS `StickerMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`date` INTEGER, `date_modification` INTEGER, `date_expiration` INTEGER, `message_id` TEXT, `content` TEXT, `date_sent` INTEGER, " +
                    "`outgoing` INTEGER NOT NULL, `mime_type` TEXT, `conversation_id` INTEGER NOT NULL, `size` INTEGER NOT NULL, `imdn` TEXT, `state` INTEGER, "
                    + "`protocol` INTEGER, `read` INTEGER NOT NULL, `message_type` INTEGER, `blocked_remote` INTEGER NOT NULL, `fail_error_code` INTEGER NOT NULL, " +
                    "`network_status_code` INTEGER NOT NULL, `fail_reason` TEXT, `myself_uri` TEXT, `remoteAddress` TEXT, `extras` TEXT, `sticker_pack_id` INTEGER NOT NULL," +
                    " `sticker_url` TEXT)";
            database.execSQL(queryCreateStickerMessage);
            // The index creation must follow the CREATE TABLE statement above, which it depends
            // on.
            String queryCreateStickerMessageIndexOnId = "CREATE  INDEX `index_StickerMessage_id` ON `StickerMessage` (`id`)";
            database.execSQL(queryCreateStickerMessageIndexOnId);
            String queryCreateStickerMessageIndexOnConversationId = "CREATE  INDEX `index_StickerMessage_conversation_id` ON `StickerMessage` (`conversation_id`)";
            database.execSQL(queryCreateStickerMessageIndexOnConversationId);
        }

    };

    /**
     * Adds a NOT NULL bookmark flag to seven message tables, and DEFAULT 0 leaves every existing
     * message unbookmarked. StickerMessage and ConversationStatusMessage must already exist, so
     * this step depends on the 12→13 and 14→15 steps.
     */
    public static Migration MIGRATION_15_16 = new Migration(15, 16) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE TextMessage ADD COLUMN bookmark"
                    + " INTEGER NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE FileMessage ADD COLUMN bookmark"
                    + " INTEGER NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE ChatbotResponseMessage ADD COLUMN bookmark"
                    + " INTEGER NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE ChatbotIncomingMessage ADD COLUMN bookmark"
                    + " INTEGER NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE LocationMessage ADD COLUMN bookmark"
                    + " INTEGER NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE StickerMessage ADD COLUMN bookmark"
                    + " INTEGER NOT NULL DEFAULT 0");

            database.execSQL("ALTER TABLE ConversationStatusMessage ADD COLUMN bookmark"
                    + " INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * The column is nullable with no default, so existing conversations read NULL for type.
     */
    public static Migration MIGRATION_16_17 = new Migration(16, 17) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Conversation ADD COLUMN type"
                    + " INTEGER");
        }
    };

    /**
     * Only ChatbotIncomingMessage gets this column. It starts as NULL for existing rows.
     */
    public static Migration MIGRATION_17_18 = new Migration(17, 18) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ChatbotIncomingMessage ADD COLUMN content_with_urls_replaced_by_uris"
                    + " TEXT");
        }
    };

    /**
     * The column is nullable, so existing participants have no previous state recorded until one
     * is written.
     */
    public static Migration MIGRATION_18_19 = new Migration(18, 19) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Participant ADD COLUMN previous_participant_state"
                    + " INTEGER");
        }
    };

    /**
     * NOT NULL with DEFAULT 0, so every existing conversation starts with is_spam set to 0.
     */
    public static Migration MIGRATION_19_20 = new Migration(19, 20) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Conversation ADD COLUMN is_spam"
                    + " INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * The column is nullable text, so existing status messages read NULL for remote.
     */
    public static Migration MIGRATION_20_21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE ConversationStatusMessage ADD COLUMN remote"
                    + " TEXT");
        }
    };

    /**
     * NOT NULL with DEFAULT 0, so every conversation that already exists when this step runs reads
     * is_new as 0.
     */
    public static Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Conversation ADD COLUMN is_new"
                    + " INTEGER NOT NULL DEFAULT 0");
        }
    };

}
