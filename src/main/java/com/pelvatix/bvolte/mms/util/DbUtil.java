package com.pelvatix.bvolte.mms.util;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Counts the readers waiting on each database.
 */
public class DbUtil {

    private static final Map<SQLiteDatabase, Integer> waiters = new IdentityHashMap<SQLiteDatabase, Integer>();

    public static void addWaiter(SQLiteDatabase db) {
        synchronized (waiters) {
            Integer count = waiters.get(db);
            waiters.put(db, count == null ? 1 : count + 1);
        }
    }

    public static void removeWaiter(SQLiteDatabase db) {
        synchronized (waiters) {
            Integer count = waiters.get(db);
            if (count == null || count <= 1) {
                waiters.remove(db);
            } else {
                waiters.put(db, count - 1);
            }
        }
    }
}
