/*
 * Column names and provider URI of the key/value settings table that ApplicationSettings loads and
 * writes, one row per key.
 */
package com.pelvatix.messaging.vzmsgs;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns of the settings table: one value a key.
 */
public class Settings implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.v4b.vma/settings");

    public static final String TABLE_NAME = "settings";

    public static final String _KEY = "key";

    public static final String _VALUE = "value";
}
