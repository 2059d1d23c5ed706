/*
 * A callback with one method that hands over a messages query's int token and its result cursor.
 */
package com.pelvatix.bvolte.mms.ui;

import android.database.Cursor;

/**
 * Receives the cursor of a messages query started by {@link MessagesManager}.
 */
public interface MessagesQueryResultsListener {
    void onQueryResults(int token, Cursor cursor);
}
