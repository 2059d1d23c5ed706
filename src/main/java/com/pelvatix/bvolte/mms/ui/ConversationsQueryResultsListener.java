/*
 * A callback with one method that hands over a conversations query's int token and its result
 * cursor.
 */
package com.pelvatix.bvolte.mms.ui;

import android.database.Cursor;

/**
 * Receives the cursor of a conversations query started by {@link ConversationManager}.
 */
public interface ConversationsQueryResultsListener {
    void onQueryResults(int token, Cursor cursor);
}
