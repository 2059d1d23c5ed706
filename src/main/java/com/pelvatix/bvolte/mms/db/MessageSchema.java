/*
 * Describes each table of the message database by its name, column list and index lists, and
 * issues the SQL that creates, indexes or drops it. TABLES is the one list used both to create the
 * database and to rebuild it on a version change. The text table is an fts4 virtual table; its
 * implicit rowid is what MsgThreadQuery joins to message._id.
 */
package com.pelvatix.bvolte.mms.db;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.Arrays;
import java.util.List;

import app.platform.common.util.logging.Log2;

/**
 * Tables of the message database: threads, the addresses of their members, messages with their
 * text (a full-text table keyed by the message row id) and the links and media they hold.
 */
public class MessageSchema {

    /**
     * One table: its create statement and indexes.
     */
    public static class Table {
        private final String name;
        private final String columns;
        /**
         * virtual selects an fts4 table, whose column list carries no types; each entry of indexes
         * is a comma-separated column list that yields one index.
         */
        private final boolean virtual;
        private final String[] indexes;

        Table(String name, String columns, boolean virtual, String... indexes) {
            this.name = name;
            this.columns = columns;
            this.virtual = virtual;
            this.indexes = indexes;
        }

        public String getTableName() {
            return name;
        }

        /**
         * With ifNotExists set an existing table is kept; without it SQLite raises an error if the
         * table is already there.
         */
        public void createTable(SQLiteDatabase db, boolean ifNotExists) {
            String exists = ifNotExists ? "IF NOT EXISTS " : "";
            db.execSQL(virtual
                    ? "CREATE VIRTUAL TABLE " + exists + name + " USING fts4(" + columns + ")"
                    : "CREATE TABLE " + exists + name + " (" + columns + ")");
        }

        /** Each index is named after its table and column list. */
        public void createIndexes(SQLiteDatabase db, boolean ifNotExists) {
            // Example: the list "user_id, time" on thread becomes the index thread_user_id__time,
            // since the comma and the space each turn into an underscore. The list itself goes
            // into ON unchanged.
            for (String index : indexes) {
                db.execSQL("CREATE INDEX " + (ifNotExists ? "IF NOT EXISTS " : "") + name + "_"
                        + index.replaceAll("[^a-z_]", "_") + " ON " + name + " (" + index + ")");
            }
        }

        public void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + name);
        }
    }

    /**
     * The list order is the order in which tables are dropped and created. Thread gets three
     * indexes, message three, link one, and address, text and pending none.
     */
    private static final List<Table> TABLES = Arrays.asList(
            new Table("thread", "_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER DEFAULT 0,"
                    + " type INTEGER DEFAULT 0, native_id INTEGER DEFAULT 0, unique_id TEXT, recipients TEXT,"
                    + " time INTEGER DEFAULT 0, count INTEGER DEFAULT 0, unread INTEGER DEFAULT 0,"
                    + " failed INTEGER DEFAULT 0, draft INTEGER DEFAULT 0, muted INTEGER DEFAULT 0, snippet TEXT,"
                    + " last_msg_direction INTEGER DEFAULT 0, last_msg_content_type TEXT, group_created INTEGER,"
                    + " group_creator TEXT, group_name TEXT, avatar TEXT, background TEXT,"
                    + " is_notification TEXT DEFAULT 'NO'", false, "user_id, time", "native_id", "recipients"),
            new Table("address", "_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE", false),
            new Table("message", "_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER DEFAULT 0, thread_id INTEGER, type INTEGER,"
                    + " native_id INTEGER DEFAULT 0, base_msg_id INTEGER DEFAULT 0, msg_id TEXT, time INTEGER,"
                    + " outbound INTEGER DEFAULT 0, from_addr TEXT, to_addrs TEXT, status INTEGER DEFAULT 0,"
                    + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, locked INTEGER DEFAULT 0,"
                    + " part_id INTEGER DEFAULT 0, content_type TEXT, duration INTEGER DEFAULT 0,"
                    + " error_code INTEGER DEFAULT 0, delivery_time INTEGER DEFAULT 0, extra_info TEXT",
                    false, "thread_id, time", "native_id, type", "msg_id"),
            new Table("text", "body, subject, extra", true),
            new Table("link", "_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, part_id INTEGER,"
                    + " content_type TEXT, link TEXT", false, "msg_id"),
            new Table("pending", "_id INTEGER PRIMARY KEY, msg_id INTEGER UNIQUE, error INTEGER DEFAULT 0,"
                    + " tries INTEGER DEFAULT 0, retry_time INTEGER DEFAULT 0", false));

    public static List<Table> getTables() {
        return TABLES;
    }

    /** The database is rebuilt on a version change: its content is loaded again from the phone. */
    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log2.d(MessageSchema.class, "upgrade: " + oldVersion + " to " + newVersion);
        // Every table is dropped before any is created, so the creates, which run without IF NOT
        // EXISTS, never meet a leftover table. The versions are only logged; no data is carried
        // over.
        for (Table table : TABLES) {
            table.drop(db);
        }
        for (Table table : TABLES) {
            table.createTable(db, false);
            table.createIndexes(db, false);
        }
    }
}
