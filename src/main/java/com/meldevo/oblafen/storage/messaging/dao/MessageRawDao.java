/*
 * Builds and runs raw SQLite queries that read messages from six message tables, TextMessage,
 * FileMessage, LocationMessage, ChatbotIncomingMessage, ChatbotResponseMessage and StickerMessage,
 * as one combined result, with ConversationStatusMessage added on request. Each public method
 * picks a WHERE fragment, an ORDER BY text and optional LIMIT/OFFSET values, then passes them to
 * generateQuery. generateQuery joins the UNION ALL template, appends the ordering and paging,
 * pastes the WHERE fragment into every {0} slot, and repeats the bind arguments once per slot. The
 * resulting query goes to the Room-generated query method, which returns a Cursor over the
 * combined rows.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import a.q.a.a.b.Logger;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.RawQuery;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@Dao
public abstract class MessageRawDao {

    private static final String TAG = MessageRawDao.class.getName();

    /**
     * Accepts one ORDER BY term: a column name or a column number, then an optional COLLATE name,
     * ASC/DESC and NULLS FIRST/LAST, case-insensitive. For example "date desc" and " 3 COLLATE
     * NOCASE ASC NULLS LAST " match, but "date;" or "lower(date)" do not. The pattern has no
     * quotes or braces, which matters because the text is later run through MessageFormat.
     */
    private static final Pattern ORDER_BY_TERM = Pattern.compile(
            "\\s*(?:[A-Za-z_][A-Za-z0-9_]*|\\d+)(?:\\s+COLLATE\\s+[A-Za-z_][A-Za-z0-9_]*)?(?:\\s+(?:ASC|DESC))?(?:\\s+NULLS\\s+(?:FIRST|LAST))?\\s*",
            Pattern.CASE_INSENSITIVE);

    /**
     * Returns the ORDER BY text unchanged if every comma-separated term matches ORDER_BY_TERM, and
     * throws IllegalArgumentException otherwise. A null argument becomes the text "null", which
     * matches the identifier form and passes.
     */
    private static String checkOrderBy(String orderBy) {
        String value = String.valueOf(orderBy);
        // The -1 limit keeps empty pieces, so "date," or ",date" yields an empty term that fails
        // the match instead of being silently dropped.
        for (String term : value.split(",", -1)) {
            if (!ORDER_BY_TERM.matcher(term).matches()) {
                throw new IllegalArgumentException("Invalid ORDER BY clause: " + value);
            }
        }
        return value;
    }

    /**
     * Template for the six message tables joined by UNION ALL. Every SELECT lists the same columns
     * in the same positions and fills with null any column its table lacks. SQLite names the
     * combined columns from the first SELECT, which is why that SELECT aliases every null. Each
     * part ends in "WHERE {0} ", and generateQuery replaces every {0} with the same WHERE
     * fragment. Adding a column means adding it at the same position in every part, including
     * GET_CONVERSATION_STATUS_MESSAGE_RAW.
     */
    private static final String GET_ALL_MESSAGES_RAW = "SELECT null object_name, null status, null remote," +
            "null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull, null content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable," +
            "null sticker_pack_id, null sticker_url," +
            "id,message_id,content,date,date_modification, date_expiration, date_sent," +
            "outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type," +
            "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark"
            + " FROM TextMessage WHERE {0} "
            +
            " UNION ALL " +
            " SELECT null object_name, null status, null remote," +
            "null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull," +
            "null content_with_urls_replaced_by_uris," +
            "thumbnail_file_path,transaction_id,external_url,retry_count,is_resumable," +
            "null sticker_pack_id, null sticker_url, " +
            "id,message_id,content,date,date_modification, date_expiration, date_sent," +
            "outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type," +
            "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark"
            + " FROM FileMessage WHERE {0} "
            +
            " UNION ALL " +
            " SELECT null object_name, null status, null remote," +
            "map_url,map_image_file_path, map_address, map_label,latitude,longitude,radius, is_pull," +
            "null content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable," +
            "null sticker_pack_id, null sticker_url," +
            "id,message_id,content,date,date_modification, date_expiration, date_sent," +
            "outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type," +
            "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark"
            + " FROM LocationMessage WHERE {0} "
            +
            " UNION ALL " +
            " SELECT null object_name, null status, null remote," +
            "null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull," +
            " content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable," +
            "null sticker_pack_id, null sticker_url," +
            "id,message_id,content,date,date_modification, date_expiration, date_sent," +
            "outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type," +
            "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark"
            + " FROM ChatbotIncomingMessage WHERE {0} "
            +
            " UNION ALL " +
            " SELECT null object_name, null status, null remote," +
            "null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull," +
            " null content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable," +
            "null sticker_pack_id, null sticker_url," +
            "id,message_id,content,date,date_modification, date_expiration, date_sent," +
            "outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type," +
            "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark"
            + " FROM ChatbotResponseMessage WHERE {0} "
            +
            " UNION ALL " +
            " SELECT null object_name, null status, null remote," +
            "null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull," +
            "null content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable," +
            "sticker_pack_id,sticker_url," +
            "id,message_id,content,date,date_modification, date_expiration, date_sent," +
            "outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type," +
            "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark"
            + " FROM StickerMessage WHERE {0} ";

    /**
     * Seventh UNION part, appended only when status messages are requested. It is the only part
     * with real object_name, status and remote values, and it keeps the same column order as the
     * six parts above.
     */
    private static final String GET_CONVERSATION_STATUS_MESSAGE_RAW = "SELECT object_name,status,remote," +
            " null map_url, null map_image_file_path, null map_address, null map_label, null latitude, null longitude, null radius, null is_pull," +
            " null content_with_urls_replaced_by_uris," +
            "null thumbnail_file_path, null transaction_id, null external_url, null retry_count, null is_resumable," +
            "null sticker_pack_id, null sticker_url," +
            "id,message_id,content,date,date_modification, date_expiration, date_sent," +
            "outgoing,mime_type,conversation_id,size,imdn,state,protocol, read, message_type," +
            "blocked_remote,fail_error_code,network_status_code,fail_reason,myself_uri,remoteAddress,extras,bookmark"
            + " FROM ConversationStatusMessage WHERE {0} ";

    /**
     * Assembles the final query. The order of steps is template, ORDER BY, LIMIT ?, OFFSET ?, then
     * bind arguments. SQLite binds ? markers in text order, so the argument list must be every
     * WHERE copy in turn, followed by limit, then offset. For example, getAllMessagesWithLimit
     * with status messages has seven {0} slots and binds [uri ×7, limit, offset], which is nine
     * values. The number of ? in where must equal arguments.size(), and argumentsLimitOffset must
     * match the enabled LIMIT/OFFSET flags.
     */
    private SimpleSQLiteQuery generateQuery(String where, String orderBy, boolean isOrderEnable, boolean isLimitEnable, boolean isOffsetEnable, boolean isConversationStatusMsgEnable, List<Object> arguments, List<Object> argumentsLimitOffset ) {

        String sqlQuery, sqlWhereClause;

        // UNION ALL keeps duplicate rows, and a row from the status table sits alongside the
        // message rows with its own column values.
        if (isConversationStatusMsgEnable) {
            sqlQuery = GET_ALL_MESSAGES_RAW + " UNION ALL " + GET_CONVERSATION_STATUS_MESSAGE_RAW;
        } else {
            sqlQuery = GET_ALL_MESSAGES_RAW;
        }

        // Add ORDER BY
        if (isOrderEnable) {
            // For a compound SELECT, SQLite applies the ORDER BY to the whole union, so its terms
            // must name result columns or give their position. The ordering text is checked here,
            // before MessageFormat sees it, so it cannot carry braces or quotes into the format
            // step.
            sqlQuery = sqlQuery + " ORDER BY " + checkOrderBy(orderBy);
        }

        // Add LIMIT X
        if (isLimitEnable) {
            // The limit and offset values are bound, not pasted, and they come from
            // argumentsLimitOffset after all WHERE arguments.
            sqlQuery = sqlQuery + " LIMIT ?";
        }

        // Add OFFSET X
        if (isOffsetEnable) {
            // OFFSET is added only after LIMIT in every caller here. SQLite does not accept OFFSET
            // without LIMIT.
            sqlQuery = sqlQuery + " OFFSET ?";
        }

        // Every "{0}" placeholder (one per UNION part) receives its own copy of the where arguments
        int wherePlaceholderCount = sqlQuery.split("\\{0\\}").length - 1;
        // The slot count comes from splitting on "{0}". String.split drops trailing empty pieces,
        // so the count is right only because every template ends with text after its last {0} (at
        // least a space). With six parts and no status table the count is 6.
        List<Object> argumentsTotalWhereAndLimitOffset = new ArrayList<>();

        // ---------Generate Arguments for Where----------
        for(int i=0;i<wherePlaceholderCount;i++) {
            // Copies are added whole and in order. For the timestamp queries, [uri, ts] repeated
            // six times gives uri, ts, uri, ts and so on, which matches the "myself_uri=? AND
            // date>?" markers part by part.
            argumentsTotalWhereAndLimitOffset.addAll(arguments);
        }

        // ---------Generate Arguments for LIMIT X OFFSET X----------
        if(argumentsLimitOffset != null) {
            // Null is allowed here and means no LIMIT/OFFSET values were requested.
            argumentsTotalWhereAndLimitOffset.addAll(argumentsLimitOffset);
        }

        // Substitute the where clause into every "{0}"
        sqlWhereClause = MessageFormat.format(sqlQuery, where);

        // MessageFormat treats a single quote as an escape and braces as format elements. The
        // templates and WHERE fragments contain neither apart from {0}, so the SQL comes out
        // verbatim. Adding a quoted literal to any template would change that output.
        return new SimpleSQLiteQuery(sqlWhereClause, argumentsTotalWhereAndLimitOffset.toArray());
    }

    /**
     * Room generates this method. It executes the given query and returns a Cursor that the caller
     * owns and must close.
     */
    @RawQuery
    abstract Cursor query(SupportSQLiteQuery query);

    /**
     * Every message for one account, filtered on myself_uri and ordered newest first by date, with
     * no paging.
     */
    @RawQuery
    public Cursor getAllMessages(String myselfUri, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessages: mdn=", myselfUri, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        return query(generateQuery(GET_ALL_MESSAGES_WHERE_CLAUSE,
                GET_ALL_MESSAGES_ORDER_BY_CLAUSE,
                true,
                false,
                false,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(myselfUri)),
                null));
    }

    /**
     * Same filter and ordering as getAllMessages, one page at a time. For example, limit 20 and
     * offset 40 return rows 41 to 60 of the date-descending list.
     */
    @RawQuery
    public Cursor getAllMessagesWithLimit(String myselfUri, int limit, int offset, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesWithLimit: mdn=", myselfUri, ", limit=", limit, ", offset=", offset, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        return query(generateQuery(GET_ALL_MESSAGES_WHERE_CLAUSE,
                GET_ALL_MESSAGES_ORDER_BY_CLAUSE,
                true,
                true,
                true,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(myselfUri)),
                new ArrayList<>(Arrays.asList(limit, offset))));
    }

    /**
     * Same as getAllMessagesWithLimit, but the caller supplies the ordering. It is checked by
     * checkOrderBy and throws IllegalArgumentException if any term is outside the accepted form.
     */
    @RawQuery
    public Cursor getAllMessagesWithLimitAndOrder(String myselfUri, String orderBy, int limit, int offset, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesWithLimitAndOrder: mdn=", myselfUri, ", orderBy=", orderBy, ", limit=", limit, ", offset=", offset, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        return query(generateQuery(GET_ALL_MESSAGES_WHERE_CLAUSE,
                orderBy,
                true,
                true,
                true,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(myselfUri)),
                new ArrayList<>(Arrays.asList(limit, offset))));
    }

    /**
     * All messages of one conversation in ascending date order, oldest first, unlike the
     * account-wide queries.
     */
    @RawQuery
    public Cursor getAllMessagesByConversationId(long conversationId, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesByConversationId: conversationId=", conversationId, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        return query(generateQuery(GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE,
                GET_ALL_MESSAGES_BY_CONVERSATION_ID_ORDER_BY_CLAUSE,
                true,
                false,
                false,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(conversationId)),
                null));
    }

    /**
     * Paged form of getAllMessagesByConversationId, binding conversationId once per UNION part,
     * then limit and offset.
     */
    @RawQuery
    public Cursor getAllMessagesByConversationIdWithLimit(long conversationId, int limit, int offset, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesByConversationIdWithLimit: conversationId=", conversationId, ", limit=", limit, ", offset=", offset, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        return query(generateQuery(GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE,
                GET_ALL_MESSAGES_BY_CONVERSATION_ID_ORDER_BY_CLAUSE,
                true,
                true,
                true,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(conversationId)),
                new ArrayList<>(Arrays.asList(limit, offset))));
    }

    /**
     * Paged conversation query with a caller-supplied ordering, validated before the query is
     * built.
     */
    @RawQuery
    public Cursor getAllMessagesByConversationIdWithLimitAndOrder(long conversationId, String orderBy, int limit, int offset, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesByConversationIdWithLimitAndOrder: conversationId=", conversationId, ", orderBy=", orderBy, ", limit=", limit, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        return query(generateQuery(GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE,
                orderBy,
                true,
                true,
                true,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(conversationId)),
                new ArrayList<>(Arrays.asList(limit, offset))));
    }

    /**
     * Keyset-style page. It takes up to limit rows strictly after (date>?) or strictly before
     * (date<?) timestamp, with no OFFSET. A row whose date equals timestamp is excluded in both
     * directions.
     */
    @RawQuery
    public Cursor getAllMessagesWithLimitAndTimestampAndOrder(String myselfUri, String orderBy, int limit, boolean higherThanTimestamp, long timestamp, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesWithLimitAndTimestampAndOrder: mdn=", myselfUri, ", orderBy=", orderBy, ", limit=", limit, ", timestampHigherThan=", higherThanTimestamp, ", timestamp=", timestamp, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        // Both fragments bind two markers, so the argument list below is [myselfUri, timestamp]
        // for either choice.
        return query(generateQuery(higherThanTimestamp ? GET_ALL_MESSAGES_WHERE_CLAUSE_AND_HIGHER_THAN_TIMESTAMP : GET_ALL_MESSAGES_WHERE_CLAUSE_AND_LOWER_THAN_TIMESTAMP,
                orderBy,
                true,
                true,
                false,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(myselfUri, timestamp)),
                new ArrayList<>(Arrays.asList(limit))));
    }

    /**
     * Conversation counterpart of getAllMessagesWithLimitAndTimestampAndOrder. It binds
     * [conversationId, timestamp] per part, then limit only.
     */
    @RawQuery
    public Cursor getAllMessagesByConversationIdWithLimitAndTimestampAndOrder(long conversationId, String orderBy, int limit, boolean higherThanTimestamp, long timestamp, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesByConversationIdWithLimitAndTimestampAndOrder: conversationId=", conversationId, ", orderBy=", orderBy, ", limit=", limit, ", timestampHigherThan=", higherThanTimestamp, ", timestamp=", timestamp, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        return query(generateQuery(higherThanTimestamp ? GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_AND_HIGHER_THAN_TIMESTAMP : GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_AND_LOWER_THAN_TIMESTAMP,
                orderBy,
                true,
                true,
                false,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(conversationId, timestamp)),
                new ArrayList<>(Arrays.asList(limit))));
    }

    /**
     * Unread messages (read=0) of one conversation, paged and ordered by date DESC.
     */
    @RawQuery
    public Cursor getAllMessagesUnreadConversationWithLimit(long conversationId, int limit, int offset, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesUnreadConversationWithLimit: conversationId=", conversationId, ", limit=", limit, ", offset=", offset, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        return query(generateQuery(GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_UNREAD,
                GET_ALL_MESSAGES_ORDER_BY_CLAUSE,
                true,
                true,
                true,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(conversationId)),
                new ArrayList<>(Arrays.asList(limit, offset))));
    }

    /**
     * All unread messages of one conversation in date-descending order, with no paging.
     */
    @RawQuery
    public Cursor getAllMessagesUnreadConversation(long conversationId, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesWithLimit: conversationId=", conversationId, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);


        return query(generateQuery(GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_UNREAD,
                GET_ALL_MESSAGES_ORDER_BY_CLAUSE,
                true,
                false,
                false,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(conversationId)),
                null));
    }

    /**
     * Unread messages across the whole account, newest first.
     */
    @RawQuery
    public Cursor getAllMessagesUnread(String myselfUri, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesUnread: mdn=", myselfUri, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        return query(generateQuery(GET_ALL_MESSAGES_WHERE_CLAUSE_UNREAD,
                GET_ALL_MESSAGES_ORDER_BY_CLAUSE,
                true,
                false,
                false,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(myselfUri)),
                null));
    }


    /**
     * Paged form of getAllMessagesUnread, binding myselfUri per part, then limit and offset.
     */
    @RawQuery
    public Cursor getAllMessagesUnreadWithLimit(String myselfUri, int limit, int offset, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesUnreadWithLimit: mdn=", myselfUri, ", limit=", limit, ", offset=", offset, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);


        return query(generateQuery(GET_ALL_MESSAGES_WHERE_CLAUSE_UNREAD,
                GET_ALL_MESSAGES_ORDER_BY_CLAUSE,
                true,
                true,
                true,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(myselfUri)),
                new ArrayList<>(Arrays.asList(limit, offset))));
    }

    /**
     * Unread messages beyond a timestamp in either direction, taking up to limit rows. The filter
     * is chosen by conversationId.
     */
    @RawQuery
    public Cursor getAllMessagesUnreadWithLimitAndTimestampAndOrder(String myselfUri, long conversationId, String orderBy, int limit, boolean timestampHigherThan, long timestamp, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesUnreadWithLimitAndTimestampAndOrder: mdn=", myselfUri, ", conversationId=", conversationId, ", orderBy=", orderBy, ", limit=", limit, ", timestampHigherThan=", timestampHigherThan, ", timestamp=", timestamp, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);
        String sql;
        List<Object> args = null;
        // A positive conversationId filters by conversation and ignores myselfUri. Zero or
        // negative falls back to the account filter and ignores conversationId. For example,
        // conversationId 0 with timestampHigherThan true gives "myself_uri=? AND read=0 AND
        // date>?".
        if(conversationId > 0) {
            sql = timestampHigherThan ? GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_AND_HIGHER_THAN_TIMESTAMP_UNREAD : GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_AND_LOWER_THAN_TIMESTAMP_UNREAD;
            args = new ArrayList<>(Arrays.asList(conversationId, timestamp));
        } else {
            sql = timestampHigherThan ? GET_ALL_MESSAGES_WHERE_CLAUSE_AND_TIMESTAMP_UNREAD : GET_ALL_MESSAGES_WHERE_CLAUSE_AND_LOWER_THAN_TIMESTAMP_UNREAD;
            args = new ArrayList<>(Arrays.asList(myselfUri, timestamp));
        }

        // Each chosen fragment has exactly two markers, matching the two-element args, and LIMIT
        // is the only paging marker.
        return query(generateQuery(sql, orderBy, true, true, false, isConversationStatusMsgEnable, args, new ArrayList<>(Arrays.asList(limit))));
    }

    /**
     * Paged unread messages with a caller-supplied ordering. A positive conversationId selects the
     * conversation filter, otherwise myselfUri is used.
     */
    @RawQuery
    public Cursor getAllMessagesUnreadWithLimitAndOrder(String myselfUri, long conversationId, String orderBy, int limit, int offset, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getAllMessagesUnreadWithLimitAndOrder: mdn=", myselfUri, ", conversationId=, ", conversationId, ", orderBy=", orderBy, ", limit=", limit, ", offset=", offset, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);


        String sql;
        List<Object> args = null;
        if(conversationId > 0) {
            sql = GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_UNREAD;
            args = new ArrayList<>(Arrays.asList(conversationId));
        } else {
            sql = GET_ALL_MESSAGES_WHERE_CLAUSE_UNREAD;
            args = new ArrayList<>(Arrays.asList(myselfUri));
        }

        // Both fragments have one marker, so one argument per UNION part is followed by limit and
        // offset.
        return query(generateQuery(sql, orderBy, true, true, true, isConversationStatusMsgEnable,args, new ArrayList<>(Arrays.asList(limit, offset))));
    }

    @RawQuery
    public Cursor getMessageByMessageId(String messageId, boolean isConversationStatusMsgEnable) {
        Logger.debug(TAG + ": getMessageByMessageId: messageId=", messageId, ", includeConversationStatusMessage=", isConversationStatusMsgEnable);

        // No ordering or paging is added, so null ordering text is never checked. Each table
        // matched by the id contributes its own row, so the cursor can hold more than one row.
        return query(generateQuery(GET_ALL_MESSAGES_WHERE_CLAUSE_MESSAGE_ID,
                null,
                false,
                false,
                false,
                isConversationStatusMsgEnable,
                new ArrayList<>(Arrays.asList(messageId)),
                null));
    }

    /**
     * WHERE fragments pasted into every {0} slot. Each uses only columns shared by all seven
     * SELECTs, and its ? count sets how many arguments each UNION part consumes.
     */
    private static final String GET_ALL_MESSAGES_WHERE_CLAUSE = "myself_uri=?";

    private static final String GET_ALL_MESSAGES_WHERE_CLAUSE_AND_HIGHER_THAN_TIMESTAMP = "myself_uri=? AND date>?";

    private static final String GET_ALL_MESSAGES_WHERE_CLAUSE_AND_LOWER_THAN_TIMESTAMP = "myself_uri=? AND date<?";

    private static final String GET_ALL_MESSAGES_WHERE_CLAUSE_MESSAGE_ID = "message_id=?";

    private static final String GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE = "conversation_id=?";

    private static final String GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_AND_HIGHER_THAN_TIMESTAMP = "conversation_id=? AND date>?";

    private static final String GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_AND_LOWER_THAN_TIMESTAMP = "conversation_id=? AND date<?";

    /**
     * read=0 selects unread rows. A literal number is used here because a quoted string would need
     * escaping for MessageFormat.
     */
    private static final String GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_UNREAD = "conversation_id=? AND read=0";

    private static final String GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_AND_HIGHER_THAN_TIMESTAMP_UNREAD = "conversation_id=? AND read=0 AND date>?";

    private static final String GET_ALL_MESSAGES_BY_CONVERSATION_ID_WHERE_CLAUSE_AND_LOWER_THAN_TIMESTAMP_UNREAD = "conversation_id=? AND read=0 AND date<?";

    private static final String GET_ALL_MESSAGES_WHERE_CLAUSE_AND_TIMESTAMP_UNREAD = "myself_uri=? AND read=0 AND date>?";

    private static final String GET_ALL_MESSAGES_WHERE_CLAUSE_AND_LOWER_THAN_TIMESTAMP_UNREAD = "myself_uri=? AND read=0 AND date<?";

    private static final String GET_ALL_MESSAGES_WHERE_CLAUSE_UNREAD = "myself_uri=? AND read=0";

    /**
     * Default ordering for the account-wide and unread queries, newest first by date.
     */
    private static final String GET_ALL_MESSAGES_ORDER_BY_CLAUSE = "date DESC";

    /**
     * Default ordering for the plain conversation queries, oldest first by date.
     */
    private static final String GET_ALL_MESSAGES_BY_CONVERSATION_ID_ORDER_BY_CLAUSE = "date ASC";
}
