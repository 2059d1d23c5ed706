package com.pelvatix.bvolte.mms.util;

import java.util.HashMap;

/**
 * Remembers the token a send was requested with, by message row id, until the send transaction
 * takes it to report the progress of that send.
 */
public class SendingProgressTokenManager {
    /** The token of a send nobody asked to follow. */
    public static final long NO_TOKEN = -1L;

    private static final HashMap<Object, Long> TOKEN_POOL = new HashMap<Object, Long>();

    public synchronized static long get(Object key) {
        Long token = TOKEN_POOL.get(key);
        return token != null ? token : NO_TOKEN;
    }

    public synchronized static void put(Object key, long token) {
        TOKEN_POOL.put(key, token);
    }

    public synchronized static void remove(Object key) {
        TOKEN_POOL.remove(key);
    }
}
