/*
 * Builds the conversation list query whose ordering comes from the caller, and runs it through the
 * @RawQuery method declared here. A column string is first checked against a fixed list of the
 * table's columns, and a rejected one throws. A group type then picks one of three SQL templates,
 * and the checked ordering is spliced into its text. The remaining values are passed as bound
 * arguments.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import a.q.a.a.b.Logger;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.RawQuery;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.meldevo.oblafen.storage.messaging.model.query.Query;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@Dao
public abstract class ConversationRawDao {

    private static final String TAG = ConversationRawDao.class.getCanonicalName();

    /**
     * Every column name of the Conversation table, in lower case. These are the only names that
     * checkOrderBy accepts.
     */
    private static final Set<String> ORDERABLE_COLUMNS = new HashSet<>(Arrays.asList(
            "id", "date", "date_modification", "date_group_chat_info_modification", "addresses_id",
            "icon_uri", "subject", "group_contribution_id", "group_conversation_id", "status",
            "myself_uri", "myself_alias_name", "myself_is_admin", "nb_unread_messages", "nb_messages",
            "network_status_code", "type", "extras", "is_new", "is_spam"));

    /**
     * Accepts a comma-separated list in which each term is a column name, optionally in backquotes
     * and in any case, optionally followed by ASC or DESC. For example, "date DESC, `subject` asc"
     * passes, while "date DESC NULLS LAST" and "random()" throw. A null column is returned as null
     * without any check.
     */
    private static String checkOrderBy(final String column) {
        if (column == null) {
            return null;
        }
        // The -1 limit keeps empty trailing pieces, so "date," produces an empty term. That term
        // fails the column check and throws.
        for (final String term : column.split(",", -1)) {
            final String[] parts = term.trim().split("\\s+");
            // A term is rejected when it has more than two words, when its column name is not in
            // the list, or when its second word is not ASC or DESC.
            if (parts.length > 2
                    || !ORDERABLE_COLUMNS.contains(parts[0].replace("`", "").toLowerCase(Locale.ROOT))
                    || (parts.length == 2 && !parts[1].equalsIgnoreCase("ASC") && !parts[1].equalsIgnoreCase("DESC"))) {
                throw new IllegalArgumentException("Invalid order by: " + column);
            }
        }
        return column;
    }

    /**
     * Gives the lower bound used in `nb_messages>=?`. A value of 0 keeps conversations that have
     * no messages, and a value of 1 drops them.
     */
    private int getNbMinimumMessagesToHaveInConversation(final boolean includeEmptyConversations) {
        Logger.debug(TAG + ": getNbMinimumMessagesToHaveInConversation: includeEmptyConversations=", includeEmptyConversations);

        return includeEmptyConversations ? 0 : 1;
    }

    /**
     * Room implements this method to run the query as given and return its Cursor.
     */
    @RawQuery
    public abstract Cursor getConversationsWithLimitAndOrder(SupportSQLiteQuery query);

    /**
     * In each template, the `ORDER BY ?` is replaced before use. The placeholders left are
     * myself_uri, the message minimum, extras, limit and offset, in that order. This matches the
     * five-element argument arrays below.
     */
    public static final String GET_CONVERSATIONS_WITH_LIMIT_AND_ORDER = "SELECT * FROM Conversation WHERE myself_uri=? AND nb_messages>=? AND extras LIKE ? ORDER BY ? LIMIT ? OFFSET ?";

    public static final String GET_CONVERSATIONS_WITH_LIMIT_AND_ORDER_GROUP_CHAT = "SELECT * FROM Conversation WHERE myself_uri=? AND (group_contribution_id<>'' OR group_conversation_id<>'') AND nb_messages>=? AND extras LIKE ? ORDER BY ? LIMIT ? OFFSET ?";

    public static final String GET_CONVERSATIONS_WITH_LIMIT_AND_ORDER_ONE_TO_ONE = "SELECT * FROM Conversation WHERE myself_uri=? AND (group_contribution_id IS NULL OR group_contribution_id='') AND (group_conversation_id IS NULL OR group_conversation_id='') AND nb_messages>=?  AND extras LIKE ? ORDER BY ? LIMIT ? OFFSET ?";

    public Cursor getConversationsWithLimitAndOrder(final String mdn, final String column, final int limit, final int offset, final Query.GroupType groupType, final boolean includeEmptyConversations, final String extras) {
        Logger.debug(TAG + ": getConversationsWithLimitAndOrder: mdn=", mdn, ", orderBy=", column, ", limit=", limit, ", offset=", offset, ", groupType=", groupType, ", includeEmptyConversations=", includeEmptyConversations, ", extras=", extras);

        Query.GroupType columnGroupType = groupType;

        SupportSQLiteQuery query;

        // A null groupType is treated as ALL, so the switch below always receives a value.
        if (columnGroupType == null) {
            Logger.debug(TAG + ": getConversationsWithLimitAndOrder: groupType is null, setting as ", Query.GroupType.ALL);
            columnGroupType = Query.GroupType.ALL;
        }

        String queryAsString;

        // The check runs before any SQL is built, so an invalid ordering throws before anything
        // reaches the database.
        final String orderBy = checkOrderBy(column);

        // ORDER BY cannot take a bound argument, so the ordering is written into the SQL text
        switch (columnGroupType) {
            // Any value other than ONE_TO_ONE or GROUP_CHAT falls through to the ALL template.
            default:
            case ALL:
                queryAsString = GET_CONVERSATIONS_WITH_LIMIT_AND_ORDER.replaceAll("ORDER BY \\?", "ORDER BY " + orderBy);
                query = new SimpleSQLiteQuery(queryAsString, new Object[]{mdn, getNbMinimumMessagesToHaveInConversation(includeEmptyConversations), extras, limit, offset});
                break;
            case ONE_TO_ONE:
                queryAsString = GET_CONVERSATIONS_WITH_LIMIT_AND_ORDER_ONE_TO_ONE.replaceAll("ORDER BY \\?", "ORDER BY " + orderBy);
                query = new SimpleSQLiteQuery(queryAsString, new Object[]{mdn, getNbMinimumMessagesToHaveInConversation(includeEmptyConversations), extras, limit, offset});
                break;
            case GROUP_CHAT:
                queryAsString = GET_CONVERSATIONS_WITH_LIMIT_AND_ORDER_GROUP_CHAT.replaceAll("ORDER BY \\?", "ORDER BY " + orderBy);
                query = new SimpleSQLiteQuery(queryAsString, new Object[]{mdn, getNbMinimumMessagesToHaveInConversation(includeEmptyConversations), extras, limit, offset});
                break;
        }

        // The finished query is handed to the @RawQuery overload, so the caller receives its
        // Cursor directly.
        return getConversationsWithLimitAndOrder(query);
    }
}
