/*
 * Stand-in for the crash reporting library's Crashlytics class (Fabric), which no registry here
 * serves. Crash reporting sends nothing: the keys set are only kept in memory.
 */
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    private static final Map<String, String> keys = new HashMap<>();

    public static void setString(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }
}
