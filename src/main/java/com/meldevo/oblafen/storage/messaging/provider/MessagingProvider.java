/*
 * Exposes a Room database of conversations, participants, addresses, chatbot info and several
 * message kinds (text, file, location, sticker, chatbot incoming and response, conversation
 * status) through Android's ContentProvider interface. Each of query, insert, update and delete
 * first checks the calling package against a resource list. It then maps the URI to an integer
 * code with a static UriMatcher filled in onCreate and dispatches to DAO calls. Paging and filter
 * options for query travel as JSON in the sortOrder argument and become a QueryClause. Writes also
 * keep each conversation's message counters, modification dates and group-chat status messages in
 * step, then notify observers on general and specific URIs.
 */
package com.meldevo.oblafen.storage.messaging.provider;

import a.q.a.a.b.Logger;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;

import com.meldevo.oblafen.storage.messaging.db.MessagingDatabase;
import com.meldevo.oblafen.storage.messaging.model.Address;
import com.meldevo.oblafen.storage.messaging.model.ChatbotIncomingMessage;
import com.meldevo.oblafen.storage.messaging.model.ChatbotInfo;
import com.meldevo.oblafen.storage.messaging.model.ChatbotResponseMessage;
import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.oblafen.storage.messaging.model.ConversationStatusMessage;
import com.meldevo.oblafen.storage.messaging.model.FileMessage;
import com.meldevo.oblafen.storage.messaging.model.JsonUtils;
import com.meldevo.oblafen.storage.messaging.model.LocationMessage;
import com.meldevo.oblafen.storage.messaging.model.Message;
import com.meldevo.oblafen.storage.messaging.model.Participant;
import com.meldevo.oblafen.storage.messaging.model.StickerMessage;
import com.meldevo.oblafen.storage.messaging.model.TextMessage;
import com.meldevo.oblafen.storage.messaging.model.helper.MessagingContractData;
import com.meldevo.oblafen.storage.messaging.model.loaders.MessagingHelper;
import com.meldevo.oblafen.storage.messaging.model.query.Query;
import com.meldevo.oblafen.storage.messaging.model.query.Query.GroupType;
import com.meldevo.oblafen.storage.messaging.model.query.QueryDelete;
import com.meldevo.oblafen.storage.messaging.provider.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.meldevo.oblafen.storage.messaging.model.Message.Type.CHAT_BOT_INCOMING;
import static com.meldevo.oblafen.storage.messaging.model.Message.Type.CHAT_BOT_RESPONSE;
import static com.meldevo.oblafen.storage.messaging.model.Message.Type.CONVERSATION_STATUS;
import static com.meldevo.oblafen.storage.messaging.model.Message.Type.FILE;
import static com.meldevo.oblafen.storage.messaging.model.Message.Type.LOCATION;
import static com.meldevo.oblafen.storage.messaging.model.Message.Type.STICKER;
import static com.meldevo.oblafen.storage.messaging.model.Message.Type.TEXT;

/**
 * Caches no entities between calls: every operation reads current rows through the DAOs, changes
 * model objects in memory and writes whole objects back. State lives only in the database field
 * and in the static matcher.
 */
public class MessagingProvider extends ContentProvider
{
    private static final String TAG = MessagingProvider.class.getCanonicalName();
    /**
     * Room database file name; a different name would make Room open a different file, leaving the
     * rows stored under this one behind.
     */
    private static final String DATABASE_NAME = "messaging";

    /**
     * Match codes returned by URI_MATCHER and switched on in every entry point. The values only
     * need to be distinct: 59 for stickers sits outside the otherwise ordered run, and reusing a
     * number would send two URI shapes into the same branch.
     */
    private static final int CODE_URI_ALL = 1;
    private static final int CODE_URI_ALL_MESSAGES = 2;
    private static final int CODE_URI_ALL_MESSAGES_UNREAD = 3;
    private static final int CODE_URI_ALL_MESSAGES_UNREAD_BY_CONVERSATION_ID = 4;
    private static final int CODE_URI_ALL_MESSAGES_BY_CONVERSATION_ID = 5;
    private static final int CODE_URI_ALL_MESSAGES_BY_GROUP_CONTRIBUTION_ID = 6;
    private static final int CODE_URI_ALL_MESSAGES_BY_GROUP_CONVERSATION_ID = 7;
    private static final int CODE_URI_ALL_MESSAGES_BY_PHONE_NUMBERS = 8;
    private static final int CODE_URI_ALL_MESSAGES_BY_CONTACT_ID = 9;
    private static final int CODE_URI_TEXT_MESSAGE = 10;
    private static final int CODE_URI_FILE_MESSAGE = 11;
    private static final int CODE_URI_LOCATION_MESSAGE = 12;
    private static final int CODE_URI_CONVERSATION_STATUS_MESSAGE = 13;
    private static final int CODE_URI_CHAT_BOT_INCOMING_MESSAGE = 14;
    private static final int CODE_URI_CHAT_BOT_RESPONSE_MESSAGE = 15;
    private static final int CODE_URI_MESSAGE_BY_MESSAGE_ID = 16;
    private static final int CODE_URI_TEXT_MESSAGE_BY_ID = 17;
    private static final int CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID = 18;
    private static final int CODE_URI_FILE_MESSAGE_BY_ID = 19;
    private static final int CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID = 20;
    private static final int CODE_URI_FILE_MESSAGE_BY_TRANSACTION_ID = 21;
    private static final int CODE_URI_LOCATION_MESSAGE_BY_ID = 22;
    private static final int CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID = 23;
    private static final int CODE_URI_LOCATION_MESSAGE_BY_TRANSACTION_ID = 24;
    private static final int CODE_URI_STICKER_MESSAGE = 59;
    private static final int CODE_URI_STICKER_MESSAGE_BY_ID = 25;
    private static final int CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID = 26;
    private static final int CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_ID = 27;
    private static final int CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID = 28;
    private static final int CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_ID = 29;
    private static final int CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID = 30;
    private static final int CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_ID = 31;
    private static final int CODE_URI_CONVERSATION_STATUS_MESSAGE_LATEST_BY_PARTICIPANT_ID = 32;
    private static final int CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID = 33;
    private static final int CODE_URI_CHAT_BOT_INFO = 34;
    private static final int CODE_URI_CHAT_BOT_INFO_BY_ID = 35;
    private static final int CODE_URI_CHAT_BOT_INFO_BY_URI = 36;
    private static final int CODE_URI_CONVERSATION = 37;
    private static final int CODE_URI_CONVERSATION_GET_OR_CREATE = 38;
    private static final int CODE_URI_CONVERSATION_GET_OR_CREATE_ONE_TO_MANY = 39;
    private static final int CODE_URI_CONVERSATION_BY_ID = 40;
    private static final int CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID = 41;
    private static final int CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID = 42;
    private static final int CODE_URI_CONVERSATION_BY_PHONE_NUMBERS = 43;
    private static final int CODE_URI_PARTICIPANTS_CONVERSATION = 44;
    private static final int CODE_URI_PARTICIPANT = 45;
    private static final int CODE_URI_PARTICIPANT_BY_ID = 46;
    private static final int CODE_URI_PARTICIPANT_BY_CONVERSATION_ID_AND_PHONE_NUMBER = 47;
    private static final int CODE_URI_PARTICIPANT_BY_GROUP_CONTRIBUTION_ID_AND_PHONE_NUMBER = 48;
    private static final int CODE_URI_PARTICIPANTS_BY_CONVERSATION_ID = 49;
    private static final int CODE_URI_PARTICIPANTS_BY_GROUP_CONTRIBUTION_ID = 50;
    private static final int CODE_URI_PARTICIPANTS_BY_GROUP_CONVERSATION_ID = 51;
    private static final int CODE_URI_ADDRESS_BY_CONVERSATION_ID = 52;
    private static final int CODE_URI_ADDRESS_BY_TEXT_MESSAGE_ID = 53;
    private static final int CODE_URI_ADDRESS_BY_FILE_MESSAGE_ID = 54;
    private static final int CODE_URI_ADDRESS_BY_LOCATION_MESSAGE_ID = 55;
    private static final int CODE_URI_ADDRESS_BY_STICKER_MESSAGE_ID = 56;
    private static final int CODE_URI_ADDRESSES_BY_CONVERSATION_ID = 57;
    private static final int CODE_COUNT_ALL_MESSAGES_UNREAD_CONVERSATION_ID = 58;

    /**
     * Path patterns relative to the provider authority. In UriMatcher, # matches a segment made
     * only of digits and * matches any single segment. So the handlers parse # segments with
     * Long.parseLong without a format check, while * segments are passed on as text (message ids,
     * group ids, encoded phone-number lists).
     */
    private static final String URI_ALL = "all";
    private static final String URI_ALL_MESSAGES = "messages";
    private static final String URI_ALL_MESSAGES_UNREAD = "messages/unread";
    /**
     * Numeric conversation id; the plain messages/unread pattern above covers unread messages of
     * all conversations.
     */
    private static final String URI_ALL_MESSAGES_UNREAD_BY_CONVERSATION_ID = "messages/unread/#";
    private static final String URI_ALL_MESSAGES_BY_CONVERSATION_ID = "messages/#";
    private static final String URI_ALL_MESSAGES_BY_GROUP_CONTRIBUTION_ID = "messages/groupContributionId/*";
    private static final String URI_ALL_MESSAGES_BY_GROUP_CONVERSATION_ID = "messages/groupConversationId/*";
    /**
     * The last segment encodes phone numbers and optionally a subject;
     * MessagingContractData.convertPhoneNumbersAndSubjectFromUriToList turns it back into a list
     * and a subject.
     */
    private static final String URI_ALL_MESSAGES_BY_PHONE_NUMBERS = "messages/phoneNumbers/*";
    private static final String URI_ALL_MESSAGES_BY_CONTACT_ID = "messages/nativeContactId/#";
    private static final String URI_ALL_MESSAGES_PHONE_NUMBERS = "messages/phoneNumbers";
    private static final String URI_ALL_MESSAGES_CONTACT_ID = "messages/nativeContactId";
    private static final String URI_TEXT_MESSAGE = "text";
    private static final String URI_FILE_MESSAGE = "file";
    private static final String URI_LOCATION_MESSAGE = "location";
    private static final String URI_STICKER_MESSAGE = "sticker";
    private static final String URI_CONVERSATION_STATUS_MESSAGE = "conversationStatus";
    private static final String URI_CONVERSATION_STATUS_MESSAGE_LATEST = "conversationStatusLatest";
    private static final String URI_CHAT_BOT_INCOMING_MESSAGE = "chatBotIncoming";
    private static final String URI_CHAT_BOT_RESPONSE_MESSAGE = "chatBotResponse";
    private static final String URI_MESSAGE = "message";
    private static final String URI_CHAT_BOT_INFO = "chatBotInfo";
    /**
     * The by-id (#) and by-message-id (*) patterns share a first segment. UriMatcher tries sibling
     * patterns in the order they were added, and initUriMatcher registers each # form before its *
     * form. So a message id made only of digits is matched as a numeric row id.
     */
    private static final String URI_MESSAGE_BY_MESSAGE_ID = URI_MESSAGE + "/*";
    private static final String URI_TEXT_MESSAGE_BY_ID = URI_TEXT_MESSAGE + "/#";
    private static final String URI_TEXT_MESSAGE_BY_MESSAGE_ID = URI_TEXT_MESSAGE + "/*";
    private static final String URI_FILE_MESSAGE_BY_ID = URI_FILE_MESSAGE + "/#";
    private static final String URI_FILE_MESSAGE_BY_MESSAGE_ID = URI_FILE_MESSAGE + "/*";
    private static final String URI_FILE_MESSAGE_BY_TRANSACTION_ID = "file" + "transactionId/*";
    private static final String URI_LOCATION_MESSAGE_BY_ID = URI_LOCATION_MESSAGE + "/#";
    private static final String URI_LOCATION_MESSAGE_BY_MESSAGE_ID = URI_LOCATION_MESSAGE + "/*";
    private static final String URI_STICKER_MESSAGE_BY_ID = URI_STICKER_MESSAGE + "/#";
    private static final String URI_STICKER_MESSAGE_BY_MESSAGE_ID = URI_STICKER_MESSAGE + "/*";
    private static final String URI_CHAT_BOT_INCOMING_MESSAGE_BY_ID = URI_CHAT_BOT_INCOMING_MESSAGE + "/#";
    private static final String URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID = URI_CHAT_BOT_INCOMING_MESSAGE + "/*";
    private static final String URI_CHAT_BOT_RESPONSE_MESSAGE_BY_ID = URI_CHAT_BOT_RESPONSE_MESSAGE + "/#";
    private static final String URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID = URI_CHAT_BOT_RESPONSE_MESSAGE + "/*";
    private static final String URI_CONVERSATION_STATUS_MESSAGE_BY_ID = URI_CONVERSATION_STATUS_MESSAGE + "/#";
    private static final String URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID = URI_CONVERSATION_STATUS_MESSAGE + "/*";
    /**
     * The number in this path is a participant row id, not a conversation id; query resolves the
     * participant first and reads its conversation from it.
     */
    private static final String URI_CONVERSATION_STATUS_MESSAGE_LATEST_BY_PARTICIPANT_ID = URI_CONVERSATION_STATUS_MESSAGE_LATEST + "/#";
    private static final String URI_CHAT_BOT_INFO_BY_ID = URI_CHAT_BOT_INFO + "/#";
    /**
     * Chatbot info can be addressed by numeric row id or by its URI string as the last segment;
     * the # form is registered first, so a digit-only value is read as a row id.
     */
    private static final String URI_CHAT_BOT_INFO_BY_URI = URI_CHAT_BOT_INFO + "/*";
    private static final String URI_CONVERSATION = "conversation";
    private static final String URI_CONVERSATION_BY_ID = URI_CONVERSATION + "/#";
    private static final String URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID = URI_CONVERSATION + "/groupContributionId/*";
    private static final String URI_CONVERSATION_BY_GROUP_CONVERSATION_ID = URI_CONVERSATION + "/groupConversationId/*";
    private static final String URI_CONVERSATION_BY_PHONE_NUMBERS = URI_CONVERSATION + "/phoneNumbers/*";
    /**
     * Both get-or-create paths are served by query, which may insert a conversation as a side
     * effect before returning it.
     */
    private static final String URI_CONVERSATION_GET_OR_CREATE = URI_CONVERSATION + "/getOrCreate/*";
    private static final String URI_CONVERSATION_GET_OR_CREATE_ONE_TO_MANY = URI_CONVERSATION + "/getOrCreateOneToMany/*";
    private static final String URI_PARTICIPANTS_CONVERSATION = "conversationParticipants";
    private static final String URI_PARTICIPANT = "participant";
    private static final String URI_PARTICIPANT_BY_ID = URI_PARTICIPANT + "/#";
    /**
     * The last segment packs a conversation id, or a group contribution id, together with a phone
     * number; query decodes it with convertConversationInfosAndPhoneNumberFromUri.
     */
    private static final String URI_PARTICIPANT_BY_CONVERSATION_ID_AND_PHONE_NUMBER = URI_PARTICIPANT + "/conversationIdPhoneNumber/*";
    private static final String URI_PARTICIPANT_BY_GROUP_CONTRIBUTION_ID_AND_PHONE_NUMBER = URI_PARTICIPANT + "/groupContributionIdPhoneNumber/*";
    private static final String URI_PARTICIPANTS_BY_CONVERSATION_ID = URI_PARTICIPANT + "/conversationId/#";
    private static final String URI_PARTICIPANTS_BY_GROUP_CONTRIBUTION_ID = URI_PARTICIPANT + "/groupContributionId/*";
    private static final String URI_PARTICIPANTS_BY_GROUP_CONVERSATION_ID = URI_PARTICIPANT + "/groupConversationId/*";
    /**
     * Address lookups share the phoneNumber prefix; the plural phoneNumbers prefix below returns
     * every address whose id is listed in the conversation's addressesId.
     */
    private static final String URI_ADDRESS_BY_CONVERSATION_ID = "phoneNumber/conversationId/#";
    private static final String URI_ADDRESS_BY_TEXT_MESSAGE_ID = "phoneNumber/textMessageId/*";
    private static final String URI_ADDRESS_BY_FILE_MESSAGE_ID = "phoneNumber/fileMessageId/*";
    private static final String URI_ADDRESS_BY_LOCATION_MESSAGE_ID = "phoneNumber/locationMessageId/*";
    private static final String URI_ADDRESS_BY_STICKER_MESSAGE_ID = "phoneNumber/stickerMessageId/*";
    private static final String URI_ADDRESSES_BY_CONVERSATION_ID = "phoneNumbers/conversationId/#";
    /**
     * Starts like messages/unread/# but has more segments, so the two patterns never match the
     * same URI.
     */
    private static final String URI_COUNT_ALL_MESSAGES_UNREAD_BY_CONVERSATION_ID = "messages/unread/count/conversationId/#";

    /**
     * Shared by every instance and filled by initUriMatcher from onCreate. A URI that matches no
     * pattern yields NO_MATCH, which reaches the default branch of each switch and throws
     * IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created in onCreate and used by every method. DAO calls run synchronously on the calling
     * thread because the builder allows main-thread queries.
     */
    private MessagingDatabase database;

    /**
     * Query options decoded from the JSON sent in sortOrder. A limit of -1 means no limit and a
     * timestamp of -1 means no time bound; offset is zero-based. timestampHigherThan is passed
     * with the timestamp to the DAO variants that take one and follows the sort direction.
     */
    static class QueryClause
    {
        int limit = -1;
        int offset = 0;
        long timestamp = -1;
        boolean timestampHigherThan = false;
        String orderBy;
        /**
         * Defaults to ALL, so conversation queries without a group type take the untyped DAO
         * methods.
         */
        GroupType groupType = GroupType.ALL;
        private boolean includeSmsMms = false;
        private boolean includeConversationStatusMessage = false;
        boolean includeEmptyConversations;
        /**
         * Never null once built by getQueryClause: a missing value or the text null becomes an
         * empty string before any DAO call sees it.
         */
        private String myselfUri;
        /**
         * Key/value pairs that query turns into a LIKE pattern over the stored extras; also
         * forwarded as a map to the get-or-create helper.
         */
        Map<String, String> extras;
        private boolean includeBlockedRemote;

        @Override
        public String toString() {
            // @formatter:off
            return "QueryClause{" +
                    "limit=" + limit +
                    ", offset=" + offset +
                    ", orderBy='" + orderBy + '\'' +
                    ", groupType=" + groupType +
                    ", includeSmsMms=" + includeSmsMms +
                    ", includeConversationStatusMessage=" + includeConversationStatusMessage +
                    ", includeEmptyConversations=" + includeEmptyConversations +
                    ", myselfUri='" + myselfUri + '\'' +
                    ", extras=" + extras +
                    ", includeBlockedRemote=" + includeBlockedRemote +
                    '}';
            // @formatter:on
        }
    }

    /**
     * Options for a participant delete, decoded from the selection argument; it carries only the
     * message id to use for the LEFT status message.
     */
    static class QueryClauseDelete
    {
        private String conversationStatusMessageId;

        @Override
        public String toString()
        {
            return "QueryClauseDelete{" +
                    "conversationStatusMessageId=" + conversationStatusMessageId +
                    '}';
        }
    }

    /**
     * Returns null for an empty string or the literal text null, which callers read as no options;
     * every branch in query has a separate null path with its own defaults. Zero or negative
     * inputs fall back: limit and timestamp to -1, offset to 0, and a missing group type to ALL.
     */
    private static QueryClause getQueryClause(String jsonOfQuery) {
        Logger.debug(TAG + ": getQueryClause: jsonOfQuery=", jsonOfQuery);
        QueryClause queryClause = null;
        if (!TextUtils.isEmpty(jsonOfQuery) && !TextUtils.equals(jsonOfQuery, "null")) {
            queryClause = new QueryClause();
            Query query = (Query) JsonUtils.fromJson(jsonOfQuery, Query.class);
            if (query.getOrder() != null) {
                // Ascending orders set timestampHigherThan to true and descending ones to false,
                // so the timestamp bound passed to the DAO follows the sort direction. When the
                // JSON has no order, orderBy stays null and query takes its unordered branches.
                switch (query.getOrder()) {
                    case DATE_CREATION_ASC:
                        queryClause.orderBy = "date ASC ";
                        queryClause.timestampHigherThan = true;
                        break;
                    case DATE_CREATION_DESC:
                        queryClause.orderBy = "date DESC ";
                        queryClause.timestampHigherThan = false;
                        break;
                    case DATE_MODIFICATION_ASC:
                        queryClause.orderBy = "date_modification ASC ";
                        queryClause.timestampHigherThan = true;
                        break;
                    case DATE_MODIFICATION_DESC:
                        queryClause.orderBy = "date_modification DESC ";
                        queryClause.timestampHigherThan = false;
                        break;
                }
            }
            // Treats limitOffset as one-based: 11 gives offset 10, while 1, 0 or a negative value
            // all give 0.
            queryClause.offset = query.getLimitOffset() > 0 ? query.getLimitOffset() - 1 : 0;
            // A timestamp of 0 or less becomes -1, which query reads as no time bound and then
            // pages with limit and offset instead.
            queryClause.timestamp = query.getTimestamp() > 0 ? query.getTimestamp() : -1;
            queryClause.limit = query.getLimitCount() > 0 ? query.getLimitCount() : -1;
            queryClause.includeConversationStatusMessage = query.isIncludeConversationStatusMessage();
            queryClause.includeSmsMms = query.isIncludeSmsMms();
            // The string null, as produced when a null value is serialised as text, is treated
            // like a missing value.
            queryClause.myselfUri = (query.getMyselfUri() == null || TextUtils.equals(query.getMyselfUri(), "null") ? "" : query.getMyselfUri());
            queryClause.groupType = query.getGroupType() != null ? query.getGroupType() : GroupType.ALL;
            queryClause.includeEmptyConversations = query.isIncludeEmptyConversations();
            queryClause.extras = query.getExtras();
            queryClause.includeBlockedRemote = query.isIncludeBlockedRemote();
        }
        return queryClause;
    }

    /**
     * Same empty and null-text handling as getQueryClause. A null result makes the participant
     * delete pass no message id, so insertParticipantStatusMessage generates a UUID.
     */
    private static QueryClauseDelete getQueryDeleteClause(String jsonOfQuery)
    {
        Logger.debug(TAG + ": getQueryDeleteClause: jsonOfQuery=", jsonOfQuery);
        QueryClauseDelete queryClauseDelete = null;
        if (!TextUtils.isEmpty(jsonOfQuery) && !TextUtils.equals(jsonOfQuery, "null"))
        {
            queryClauseDelete = new QueryClauseDelete();
            QueryDelete query = (QueryDelete) JsonUtils.fromJson(jsonOfQuery, QueryDelete.class);
            queryClauseDelete.conversationStatusMessageId = query.getConversationStatusMessageId();
        }
        return queryClauseDelete;
    }

    /**
     * Returns 0 only when a clause exists and asks for empty conversations, and 1 otherwise,
     * including when the clause is null. The value goes to the conversation DAO as the minimum
     * message count: includeEmptyConversations true gives 0, false gives 1.
     */
    private int getNbMinimumMessagesToHaveInConversation(QueryClause queryClause)
    {
        return (queryClause != null) && (queryClause == null || queryClause.includeEmptyConversations) ? 0 : 1;
    }

    /**
     * Linear search by row id, used to compare a stored participant's state with its incoming
     * state. Returns null and logs when the set is null or no id matches; addOrRemoveParticipants
     * then reports no state change for that participant.
     */
    private Participant getParticipant(Set<Participant> participants, long participantId)
    {
        if (participants != null)
        {
            for (Participant participant : participants)
            {
                if (participant.id == participantId)
                {
                    return participant;
                }
            }
        }
        Logger.info(TAG + ": getParticipant: no participant found matching id " + participantId);
        return null;
    }

    /**
     * Adds a conversation status message for a participant's state change, then refreshes the
     * conversation's modification date. Nothing is inserted for a null participant, a
     * REMOVE_ONGOING to JOINED transition, an unchanged state, or a state with no matching Status.
     * The caller must have set participant.conversationId.
     */
    private void insertParticipantStatusMessage(Participant participant, String transientParticipantStatusMessageId)
    {
        if (participant == null) {
            return;
        }

        // Never insert a JOINED message when the previous state was REMOVE_ONGOING
        if (participant.previousParticipantState == Participant.ParticipantState.REMOVE_ONGOING &&
                participant.participantState == Participant.ParticipantState.JOINED)
        {
            Logger.debug(TAG + ": insertParticipantStatusMessage: previous state was REMOVE_ONGOING but " +
                    "JOINED again, ignoring it in this case");
            return;
        }

        if (participant.previousParticipantState == participant.participantState)
        {
            Logger.debug(TAG + ": insertParticipantStatusMessage: previous and current state are the " +
                    "same, ignoring");
            return;
        }

        // Status.getStatus maps the participant state to a status message kind; a state without a
        // mapping produces no message and leaves the conversation date untouched.
        if (ConversationStatusMessage.Status.getStatus(participant.participantState) != null)
        {
            ConversationStatusMessage conversationStatusMessage = new ConversationStatusMessage();
            conversationStatusMessage.conversationId = participant.conversationId;
            conversationStatusMessage.objectName = participant.aliasName;
            conversationStatusMessage.status = ConversationStatusMessage.Status.getStatus(participant.participantState);
            conversationStatusMessage.remoteAddress = participant.remoteAddress;
            conversationStatusMessage.date = Calendar.getInstance().getTime();
            // A transient id passed through ContentValues, a participant field or the delete
            // clause is stored as messageId when present. A caller that chose the id can then
            // address the message through the message-id URIs; otherwise a random UUID keeps
            // messageId unique.
            conversationStatusMessage.messageId = transientParticipantStatusMessageId != null ?
                    transientParticipantStatusMessageId : UUID.randomUUID().toString();

            // Force to read since it's a conversation status
            conversationStatusMessage.read = true;

            Logger.debug(TAG + ": insertParticipantStatusMessage: inserting " +
                    conversationStatusMessage + " associated with participant " + participant +
                    ", passed messageId=" + transientParticipantStatusMessageId);
            // Stored without touching nbMessages or nbUnreadMessages: status messages never count
            // toward the conversation counters, and insert also skips them for the status-message
            // URI.
            database.messageDao().insertConversationStatus(conversationStatusMessage);

            updateConversationModificationDate(participant.conversationId);
        }

    }

    /**
     * Records a group-wide change, such as a subject or icon update, as a status message. Does
     * nothing when conversationId is 0 or less or status is null, so callers need no guard.
     * objectName carries e.g. the new subject; the message is stored as read and the
     * conversation's modification date is refreshed.
     */
    private void insertConversationStatusMessage(
            long conversationId,
            ConversationStatusMessage.Status status,
            String objectName,
            String remoteAddress, String messageId)
    {
        if (conversationId > 0 && status != null)
        {
            ConversationStatusMessage conversationStatusMessage = new ConversationStatusMessage();
            conversationStatusMessage.conversationId = conversationId;
            conversationStatusMessage.objectName = objectName;
            conversationStatusMessage.status = status;
            conversationStatusMessage.remote = remoteAddress;
            conversationStatusMessage.date = Calendar.getInstance().getTime();
            conversationStatusMessage.messageId = messageId != null ? messageId :
                    UUID.randomUUID().toString();

            // Force to read since it's a conversation status
            conversationStatusMessage.read = true;

            Logger.debug(TAG + ": insertConversationStatusMessage: inserting " +
                    conversationStatusMessage + " associated with conversation id " +
                    "" + conversationId + ", passed messageId=" + messageId);
            database.messageDao().insertConversationStatus(conversationStatusMessage);

            updateConversationModificationDate(conversationId);
        }
    }

    /**
     * Registers every pattern under the authority read from resources, so patterns match only URIs
     * that use that same authority string. Order matters for siblings under one prefix: each #
     * form is added before its * form, and that decides which code a digit-only segment gets.
     */
    private void initUriMatcher()
    {
        String authority = MessagingContractData.getAuthorityFromResources(getContext());

        URI_MATCHER.addURI(authority, URI_TEXT_MESSAGE, CODE_URI_TEXT_MESSAGE);
        URI_MATCHER.addURI(authority, URI_FILE_MESSAGE, CODE_URI_FILE_MESSAGE);
        URI_MATCHER.addURI(authority, URI_LOCATION_MESSAGE, CODE_URI_LOCATION_MESSAGE);
        URI_MATCHER.addURI(authority, URI_STICKER_MESSAGE, CODE_URI_STICKER_MESSAGE);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_STATUS_MESSAGE, CODE_URI_CONVERSATION_STATUS_MESSAGE);
        URI_MATCHER.addURI(authority, URI_CHAT_BOT_INCOMING_MESSAGE, CODE_URI_CHAT_BOT_INCOMING_MESSAGE);
        URI_MATCHER.addURI(authority, URI_CHAT_BOT_RESPONSE_MESSAGE, CODE_URI_CHAT_BOT_RESPONSE_MESSAGE);
        // The literal all pattern is handled only by delete, where it clears every table; query,
        // update and insert reject it.
        URI_MATCHER.addURI(authority, URI_ALL, CODE_URI_ALL);
        URI_MATCHER.addURI(authority, URI_ALL_MESSAGES, CODE_URI_ALL_MESSAGES);
        URI_MATCHER.addURI(authority, URI_ALL_MESSAGES_UNREAD, CODE_URI_ALL_MESSAGES_UNREAD);
        URI_MATCHER.addURI(authority, URI_ALL_MESSAGES_UNREAD_BY_CONVERSATION_ID, CODE_URI_ALL_MESSAGES_UNREAD_BY_CONVERSATION_ID);
        // messages/# sits beside literal children such as unread and groupContributionId; a
        // literal segment is not all digits, so it never reaches the conversation-id branch.
        URI_MATCHER.addURI(authority, URI_ALL_MESSAGES_BY_CONVERSATION_ID, CODE_URI_ALL_MESSAGES_BY_CONVERSATION_ID);
        URI_MATCHER.addURI(authority, URI_ALL_MESSAGES_BY_GROUP_CONTRIBUTION_ID, CODE_URI_ALL_MESSAGES_BY_GROUP_CONTRIBUTION_ID);
        URI_MATCHER.addURI(authority, URI_ALL_MESSAGES_BY_GROUP_CONVERSATION_ID, CODE_URI_ALL_MESSAGES_BY_GROUP_CONVERSATION_ID);
        URI_MATCHER.addURI(authority, URI_ALL_MESSAGES_BY_PHONE_NUMBERS, CODE_URI_ALL_MESSAGES_BY_PHONE_NUMBERS);
        URI_MATCHER.addURI(authority, URI_ALL_MESSAGES_BY_CONTACT_ID, CODE_URI_ALL_MESSAGES_BY_CONTACT_ID);
        URI_MATCHER.addURI(authority, URI_MESSAGE_BY_MESSAGE_ID, CODE_URI_MESSAGE_BY_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_TEXT_MESSAGE_BY_ID, CODE_URI_TEXT_MESSAGE_BY_ID);
        URI_MATCHER.addURI(authority, URI_TEXT_MESSAGE_BY_MESSAGE_ID, CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_FILE_MESSAGE_BY_ID, CODE_URI_FILE_MESSAGE_BY_ID);
        URI_MATCHER.addURI(authority, URI_FILE_MESSAGE_BY_MESSAGE_ID, CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_FILE_MESSAGE_BY_TRANSACTION_ID, CODE_URI_FILE_MESSAGE_BY_TRANSACTION_ID);
        URI_MATCHER.addURI(authority, URI_LOCATION_MESSAGE_BY_ID, CODE_URI_LOCATION_MESSAGE_BY_ID);
        URI_MATCHER.addURI(authority, URI_LOCATION_MESSAGE_BY_MESSAGE_ID, CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_STICKER_MESSAGE_BY_ID, CODE_URI_STICKER_MESSAGE_BY_ID);
        URI_MATCHER.addURI(authority, URI_STICKER_MESSAGE_BY_MESSAGE_ID, CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_CHAT_BOT_INCOMING_MESSAGE_BY_ID, CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_ID);
        URI_MATCHER.addURI(authority, URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID, CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_CHAT_BOT_RESPONSE_MESSAGE_BY_ID, CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_ID);
        URI_MATCHER.addURI(authority, URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID, CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_STATUS_MESSAGE_BY_ID, CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_ID);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_STATUS_MESSAGE_LATEST_BY_PARTICIPANT_ID, CODE_URI_CONVERSATION_STATUS_MESSAGE_LATEST_BY_PARTICIPANT_ID);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID, CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_CHAT_BOT_INFO, CODE_URI_CHAT_BOT_INFO);
        URI_MATCHER.addURI(authority, URI_CHAT_BOT_INFO_BY_ID, CODE_URI_CHAT_BOT_INFO_BY_ID);
        URI_MATCHER.addURI(authority, URI_CHAT_BOT_INFO_BY_URI, CODE_URI_CHAT_BOT_INFO_BY_URI);
        URI_MATCHER.addURI(authority, URI_CONVERSATION, CODE_URI_CONVERSATION);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_GET_OR_CREATE, CODE_URI_CONVERSATION_GET_OR_CREATE);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_GET_OR_CREATE_ONE_TO_MANY, CODE_URI_CONVERSATION_GET_OR_CREATE_ONE_TO_MANY);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_BY_ID, CODE_URI_CONVERSATION_BY_ID);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID, CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_BY_GROUP_CONVERSATION_ID, CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID);
        URI_MATCHER.addURI(authority, URI_CONVERSATION_BY_PHONE_NUMBERS, CODE_URI_CONVERSATION_BY_PHONE_NUMBERS);
        URI_MATCHER.addURI(authority, URI_PARTICIPANTS_CONVERSATION, CODE_URI_PARTICIPANTS_CONVERSATION);
        URI_MATCHER.addURI(authority, URI_PARTICIPANT, CODE_URI_PARTICIPANT);
        URI_MATCHER.addURI(authority, URI_PARTICIPANT_BY_ID, CODE_URI_PARTICIPANT_BY_ID);
        URI_MATCHER.addURI(authority, URI_PARTICIPANT_BY_CONVERSATION_ID_AND_PHONE_NUMBER, CODE_URI_PARTICIPANT_BY_CONVERSATION_ID_AND_PHONE_NUMBER);
        URI_MATCHER.addURI(authority, URI_PARTICIPANT_BY_GROUP_CONTRIBUTION_ID_AND_PHONE_NUMBER, CODE_URI_PARTICIPANT_BY_GROUP_CONTRIBUTION_ID_AND_PHONE_NUMBER);
        URI_MATCHER.addURI(authority, URI_PARTICIPANTS_BY_CONVERSATION_ID, CODE_URI_PARTICIPANTS_BY_CONVERSATION_ID);
        URI_MATCHER.addURI(authority, URI_PARTICIPANTS_BY_GROUP_CONTRIBUTION_ID, CODE_URI_PARTICIPANTS_BY_GROUP_CONTRIBUTION_ID);
        URI_MATCHER.addURI(authority, URI_PARTICIPANTS_BY_GROUP_CONVERSATION_ID, CODE_URI_PARTICIPANTS_BY_GROUP_CONVERSATION_ID);

        URI_MATCHER.addURI(authority, URI_ADDRESS_BY_CONVERSATION_ID, CODE_URI_ADDRESS_BY_CONVERSATION_ID);
        URI_MATCHER.addURI(authority, URI_ADDRESS_BY_TEXT_MESSAGE_ID, CODE_URI_ADDRESS_BY_TEXT_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_ADDRESS_BY_FILE_MESSAGE_ID, CODE_URI_ADDRESS_BY_FILE_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_ADDRESS_BY_LOCATION_MESSAGE_ID, CODE_URI_ADDRESS_BY_LOCATION_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_ADDRESS_BY_STICKER_MESSAGE_ID, CODE_URI_ADDRESS_BY_STICKER_MESSAGE_ID);
        URI_MATCHER.addURI(authority, URI_ADDRESSES_BY_CONVERSATION_ID, CODE_URI_ADDRESSES_BY_CONVERSATION_ID);

        URI_MATCHER.addURI(authority, URI_COUNT_ALL_MESSAGES_UNREAD_BY_CONVERSATION_ID, CODE_COUNT_ALL_MESSAGES_UNREAD_CONVERSATION_ID);
    }

    /**
     * Builds the Room database with every migration step from schema 1 to 22. If a step is missing
     * for an installed version, fallbackToDestructiveMigration makes Room drop and recreate the
     * tables, losing stored messages. allowMainThreadQueries lets the synchronous DAO calls run on
     * whatever thread calls the provider. The matcher is filled last, and returning true tells
     * Android the provider loaded.
     */
    @Override
    public boolean onCreate()
    {
        Logger.debug(TAG + ": onCreate");
        database = Room.databaseBuilder(getContext(), MessagingDatabase.class, DATABASE_NAME).
                addMigrations(MessagingDatabaseMigration.MIGRATION_1_2,
                        MessagingDatabaseMigration.MIGRATION_2_3, MessagingDatabaseMigration.MIGRATION_3_4,
                        MessagingDatabaseMigration.MIGRATION_4_5, MessagingDatabaseMigration.MIGRATION_5_6,
                        MessagingDatabaseMigration.MIGRATION_6_7, MessagingDatabaseMigration.MIGRATION_7_8,
                        MessagingDatabaseMigration.MIGRATION_8_9, MessagingDatabaseMigration.MIGRATION_9_10,
                        MessagingDatabaseMigration.MIGRATION_10_11, MessagingDatabaseMigration.MIGRATION_11_12,
                        MessagingDatabaseMigration.MIGRATION_12_13, MessagingDatabaseMigration.MIGRATION_13_14,
                        MessagingDatabaseMigration.MIGRATION_14_15, MessagingDatabaseMigration.MIGRATION_15_16,
                        MessagingDatabaseMigration.MIGRATION_16_17, MessagingDatabaseMigration.MIGRATION_17_18,
                        MessagingDatabaseMigration.MIGRATION_18_19, MessagingDatabaseMigration.MIGRATION_19_20,
                        MessagingDatabaseMigration.MIGRATION_20_21,
                        MessagingDatabaseMigration.MIGRATION_21_22).fallbackToDestructiveMigration().
                allowMainThreadQueries().build();
        initUriMatcher();
        return true;
    }

    /**
     * Returns a cursor for the URI, or null when the caller is not authorized or the chosen branch
     * finds no source. sortOrder is not an SQL order clause here but JSON for QueryClause. Unknown
     * codes throw IllegalArgumentException. Before returning, the cursor is registered for change
     * notifications on the request URI.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull final Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder)
    {
        if (!isCallerAuthorized()) {
            return null;
        }

        Cursor resultCursor = null;
        String lastPathSegment = uri.getLastPathSegment();
        // Decoded up front for every request; only the participant lookups by conversation id or
        // group contribution id plus phone number read it.
        MessagingContractData.ConversationPhoneNumberQuery conversationPhoneNumberQuery = MessagingContractData.convertConversationInfosAndPhoneNumberFromUri(lastPathSegment);

        QueryClause queryClause = getQueryClause(sortOrder);
        Logger.debug(TAG + ": query: uri=", uri, ", queryClause=", queryClause, ", projection=", projection, ", selection=", selection, ", " +
                "selectionArgs=", selectionArgs, ", sortOrder=", sortOrder);

        // Builds a SQL LIKE pattern over the stored extras. It starts with % and appends one
        // "key":"value"% chunk per entry, so extras {a=1} give %"a":"1"% and no extras give %,
        // which matches anything. With several entries, LIKE requires the chunks in the map's
        // iteration order.
        Map<String, String> extras = new HashMap<>();
        boolean containsExtras = false;
        StringBuilder extrasStringBuilder = new StringBuilder();
        extrasStringBuilder.append("%");
        if (queryClause != null && queryClause.extras != null && !queryClause.extras.isEmpty()) {
            Logger.debug(TAG + ": query: building extras");
            // containsExtras later steers the get-or-create branch to the extras-aware helper even
            // for the one-to-many URI.
            containsExtras = true;
            extras = queryClause.extras;
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                extrasStringBuilder.append("\"" + entry.getKey() + "\":\"" + entry.getValue() + "\"%");
            }
        }
        // Each case sets resultCursor or throws. Codes not listed, including insert-only shapes
        // such as text, participant and conversationParticipants, reach default and throw.
        switch (URI_MATCHER.match(uri)) {
            // Four paths: ordered with a timestamp (limit plus time bound, no offset), ordered
            // without one (limit plus offset), unordered (limit plus offset), and no clause at
            // all, which returns every message with status messages included.
            case CODE_URI_ALL_MESSAGES:
                if (queryClause != null) {
                    if (!TextUtils.isEmpty(queryClause.orderBy)) {
                        if (queryClause.timestamp > -1) {
                            resultCursor = database.messageDao().getAllMessagesWithLimitAndTimestampAndOrder(queryClause.myselfUri, queryClause.orderBy, queryClause.limit, queryClause.timestampHigherThan, queryClause.timestamp, queryClause.includeConversationStatusMessage);
                        } else {
                            resultCursor = database.messageDao().getAllMessagesWithLimitAndOrder(queryClause.myselfUri, queryClause.orderBy, queryClause.limit, queryClause.offset, queryClause.includeConversationStatusMessage);
                        }
                    } else {
                        resultCursor = database.messageDao().getAllMessagesWithLimit(queryClause.myselfUri, queryClause.limit, queryClause.offset, queryClause.includeConversationStatusMessage);
                    }
                } else {
                    resultCursor = database.messageDao().getAllMessages("", true);
                }
                break;
            // Both URIs share one branch; conversationIdUnread stays 0 for messages/unread. The
            // ordered DAO variants receive it as-is, while the unordered path picks the
            // all-conversations method when it is 0.
            case CODE_URI_ALL_MESSAGES_UNREAD:
            case CODE_URI_ALL_MESSAGES_UNREAD_BY_CONVERSATION_ID:
                long conversationIdUnread = 0;
                if (URI_MATCHER.match(uri) == CODE_URI_ALL_MESSAGES_UNREAD_BY_CONVERSATION_ID) {
                    conversationIdUnread = Long.parseLong(lastPathSegment);
                }
                if (queryClause != null) {
                    if (!TextUtils.isEmpty(queryClause.orderBy)) {
                        if (queryClause.timestamp > -1) {
                            resultCursor = database.messageDao().getAllMessagesUnreadWithLimitAndTimestampAndOrder(queryClause.myselfUri, conversationIdUnread, queryClause.orderBy, queryClause.limit, queryClause.timestampHigherThan, queryClause.timestamp, queryClause.includeConversationStatusMessage);
                        } else {
                            resultCursor = database.messageDao().getAllMessagesUnreadWithLimitAndOrder(queryClause.myselfUri, conversationIdUnread, queryClause.orderBy, queryClause.limit, queryClause.offset, queryClause.includeConversationStatusMessage);
                        }
                    } else if (conversationIdUnread > 0) {
                        resultCursor = database.messageDao().getAllMessagesUnreadConversationWithLimit(conversationIdUnread, queryClause.limit, queryClause.offset, queryClause.includeConversationStatusMessage);
                    } else {
                        resultCursor = database.messageDao().getAllMessagesUnreadWithLimit(queryClause.myselfUri, queryClause.limit, queryClause.offset, queryClause.includeConversationStatusMessage);
                    }
                } else if (conversationIdUnread > 0) {
                    resultCursor = database.messageDao().getAllMessagesUnreadConversation(conversationIdUnread, true);
                } else {
                    resultCursor = database.messageDao().getAllMessagesUnread("", true);
                }
                break;
            // The # pattern guarantees digits, so parseLong can only fail on values beyond the
            // range of a long.
            case CODE_URI_ALL_MESSAGES_BY_CONVERSATION_ID:
                if (queryClause != null) {
                    if (!TextUtils.isEmpty(queryClause.orderBy)) {
                        if (queryClause.timestamp > -1) {
                            resultCursor = database.messageDao().getAllMessagesByConversationIdWithLimitAndTimestampAndOrder(Long.parseLong(lastPathSegment), queryClause.orderBy, queryClause.limit, queryClause.timestampHigherThan, queryClause.timestamp, queryClause.includeConversationStatusMessage);
                        } else {
                            resultCursor = database.messageDao().getAllMessagesByConversationIdWithLimitAndOrder(Long.parseLong(lastPathSegment), queryClause.orderBy, queryClause.limit, queryClause.offset, queryClause.includeConversationStatusMessage);
                        }
                    } else {
                        resultCursor = database.messageDao().getAllMessagesByConversationIdWithLimit(Long.parseLong(lastPathSegment), queryClause.limit, queryClause.offset, queryClause.includeConversationStatusMessage);
                    }
                } else {
                    resultCursor = database.messageDao().getAllMessagesByConversationId(Long.parseLong(lastPathSegment), true);
                }
                break;
            // Both URIs first resolve a conversation from phone numbers and an optional subject;
            // the messages variant then swaps the conversation cursor for that conversation's
            // messages.
            case CODE_URI_ALL_MESSAGES_BY_PHONE_NUMBERS:
            case CODE_URI_CONVERSATION_BY_PHONE_NUMBERS:
                MessagingContractData.PhoneNumbersQuery phoneNumbersAndSubjectQuery = MessagingContractData.convertPhoneNumbersAndSubjectFromUriToList(lastPathSegment);
                Logger.debug(TAG + ": query: phoneNumbersAndSubjectQuery=", phoneNumbersAndSubjectQuery);
                // A missing or unparsable segment becomes an empty number list rather than an
                // error, and the lookup still runs.
                if (phoneNumbersAndSubjectQuery == null || phoneNumbersAndSubjectQuery.numbers == null) {
                    phoneNumbersAndSubjectQuery = new MessagingContractData.PhoneNumbersQuery();
                    phoneNumbersAndSubjectQuery.numbers = new ArrayList<>();
                }
                List<Address> addresses = new ArrayList<>();
                for (String phoneNumber : phoneNumbersAndSubjectQuery.numbers) {
                    Address address = new Address();
                    address.phoneNumber = phoneNumber;
                    addresses.add(address);
                }
                Logger.debug(TAG + ": query: converting " + addresses + " to ids");
                // Converts the numbers to the address-id string the conversation DAO compares
                // against.
                String participantsId = MessagingProviderHelper.getAddressesIdString(database, addresses);
                if (queryClause != null) {
                    if (queryClause.groupType == null) {
                        Logger.info(TAG + ": query: groupType is null, setting as ", GroupType.ALL);
                        queryClause.groupType = GroupType.ALL;
                    }
                    // groupType chooses between one-to-one, group chat and untyped lookups; within
                    // each, a non-empty subject picks the subject-matching variant. Every variant
                    // receives myselfUri, the minimum message count and the extras pattern.
                    switch (queryClause.groupType) {
                        case ONE_TO_ONE:
                            if (!TextUtils.isEmpty(phoneNumbersAndSubjectQuery.subject)) {
                                resultCursor = database.conversationDao().getConversationByAddressIdsAndSubjectOneToOne(queryClause != null ? queryClause.myselfUri : "", participantsId, phoneNumbersAndSubjectQuery.subject, getNbMinimumMessagesToHaveInConversation(queryClause), extrasStringBuilder.toString());
                            } else {
                                resultCursor = database.conversationDao().getConversationByAddressIdsOneToOne(queryClause != null ? queryClause.myselfUri : "", participantsId, getNbMinimumMessagesToHaveInConversation(queryClause), extrasStringBuilder.toString());
                            }
                            break;
                        case GROUP_CHAT:
                            if (!TextUtils.isEmpty(phoneNumbersAndSubjectQuery.subject)) {
                                resultCursor = database.conversationDao().getConversationByAddressIdsAndSubjectGroupChat(queryClause != null ? queryClause.myselfUri : "", participantsId, phoneNumbersAndSubjectQuery.subject, getNbMinimumMessagesToHaveInConversation(queryClause), extrasStringBuilder.toString());
                            } else {
                                resultCursor = database.conversationDao().getConversationByAddressIdsGroupChat(queryClause != null ? queryClause.myselfUri : "", participantsId, getNbMinimumMessagesToHaveInConversation(queryClause), extrasStringBuilder.toString());
                            }
                            break;
                        default:
                            if (!TextUtils.isEmpty(phoneNumbersAndSubjectQuery.subject)) {
                                resultCursor = database.conversationDao().getConversationByAddressIdsAndSubject(queryClause != null ? queryClause.myselfUri : "", participantsId, phoneNumbersAndSubjectQuery.subject, getNbMinimumMessagesToHaveInConversation(queryClause), extrasStringBuilder.toString());
                            } else {
                                resultCursor = database.conversationDao().getConversationByAddressIds(queryClause != null ? queryClause.myselfUri : "", participantsId, getNbMinimumMessagesToHaveInConversation(queryClause), extrasStringBuilder.toString());
                            }
                            break;
                    }
                } else if (!TextUtils.isEmpty(phoneNumbersAndSubjectQuery.subject)) {
                    resultCursor = database.conversationDao().getConversationByAddressIdsAndSubject(queryClause != null ? queryClause.myselfUri : "", participantsId, phoneNumbersAndSubjectQuery.subject, getNbMinimumMessagesToHaveInConversation(queryClause), extrasStringBuilder.toString());
                } else {
                    resultCursor = database.conversationDao().getConversationByAddressIds(queryClause != null ? queryClause.myselfUri : "", participantsId, getNbMinimumMessagesToHaveInConversation(queryClause), extrasStringBuilder.toString());
                }

                // Get all messages associated with the retrieve conversation (case of all messages
                // by phone numbers)
                if (URI_MATCHER.match(uri) == CODE_URI_ALL_MESSAGES_BY_PHONE_NUMBERS && resultCursor != null) {
                    // Only the first conversation row is used; its id then drives the same
                    // four-way message selection as the by-conversation-id branch.
                    if (resultCursor.moveToNext()) {
                        long conversationId = resultCursor.getLong(resultCursor.getColumnIndex("id"));
                        // The conversation cursor is closed before the variable is reused for the
                        // message cursor, so it is not left open.
                        resultCursor.close();

                        Logger.debug(TAG + ": query: getting all messages associated with conversation id " + conversationId);
                        if (queryClause != null) {
                            if (!TextUtils.isEmpty(queryClause.orderBy)) {
                                if (queryClause.timestamp > -1) {
                                    resultCursor = database.messageDao().getAllMessagesByConversationIdWithLimitAndTimestampAndOrder(conversationId, queryClause.orderBy, queryClause.limit, queryClause.timestampHigherThan, queryClause.timestamp, queryClause.includeConversationStatusMessage);
                                } else {
                                    resultCursor = database.messageDao().getAllMessagesByConversationIdWithLimitAndOrder(conversationId, queryClause.orderBy, queryClause.limit, queryClause.offset, queryClause.includeConversationStatusMessage);
                                }
                            } else {
                                resultCursor = database.messageDao().getAllMessagesByConversationIdWithLimit(conversationId, queryClause.limit, queryClause.offset, queryClause.includeConversationStatusMessage);
                            }
                        } else {
                            resultCursor = database.messageDao().getAllMessagesByConversationId(conversationId, true);
                        }
                    } else {
                        resultCursor.close();
                        Logger.debug(TAG + ": query: no conversation found for participants id " + participantsId);
                    }
                }
                break;
            case CODE_URI_MESSAGE_BY_MESSAGE_ID:
                // With no clause, status messages are included; with a clause, its
                // includeConversationStatusMessage flag decides.
                resultCursor = database.messageDao().getMessageByMessageId(lastPathSegment, queryClause == null || queryClause.includeConversationStatusMessage);
                break;
            case CODE_URI_TEXT_MESSAGE_BY_ID:
                resultCursor = database.messageDao().getTextMessageById(Long.parseLong(lastPathSegment));
                break;
            case CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID:
                resultCursor = database.messageDao().getTextMessageByMessageId(lastPathSegment);
                break;
            case CODE_URI_FILE_MESSAGE_BY_ID:
                resultCursor = database.messageDao().getFileMessageById(Long.parseLong(lastPathSegment));
                break;
            case CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID:
                resultCursor = database.messageDao().getFileMessageByMessageId(lastPathSegment);
                break;
            case CODE_URI_FILE_MESSAGE_BY_TRANSACTION_ID:
                // The transaction id is passed as text; this pattern has no numeric sibling.
                resultCursor = database.messageDao().getFileMessageByTransactionId(lastPathSegment);
                break;
            case CODE_URI_LOCATION_MESSAGE_BY_ID:
                resultCursor = database.messageDao().getLocationMessageById(Long.parseLong(lastPathSegment));
                break;
            case CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID:
                resultCursor = database.messageDao().getLocationMessageByMessageId(lastPathSegment);
                break;
            case CODE_URI_STICKER_MESSAGE_BY_ID:
                resultCursor = database.messageDao().getStickerMessageById(Long.parseLong(lastPathSegment));
                break;
            case CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID:
                resultCursor = database.messageDao().getStickerMessageByMessageId(lastPathSegment);
                break;
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_ID:
                resultCursor = database.messageDao().getChatbotIncomingMessageById(Long.parseLong(lastPathSegment));
                break;
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID:
                resultCursor = database.messageDao().getChatbotIncomingMessageByMessageId(lastPathSegment);
                break;
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_ID:
                resultCursor = database.messageDao().getChatbotResponseMessageById(Long.parseLong(lastPathSegment));
                break;
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID:
                resultCursor = database.messageDao().getChatbotResponseMessageByMessageId(lastPathSegment);
                break;
            case CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_ID:
                resultCursor = database.messageDao().getConversationStatusById(Long.parseLong(lastPathSegment));
                break;
            // Resolves the participant first, then asks for status messages for its remote address
            // in its conversation. If the participant row does not exist the result stays null.
            case CODE_URI_CONVERSATION_STATUS_MESSAGE_LATEST_BY_PARTICIPANT_ID:
                Cursor participantCursor = database.participantDao().getParticipantById(Long.parseLong(lastPathSegment));
                Participant participant = Participant.fromCursor(getContext(), participantCursor, true, true, false);
                if (participant != null) {
                    resultCursor = database.messageDao().getParticipantStatusByRemoteAndConversationId(participant.remoteAddress, participant.conversationId);
                } else {
                    Logger.info(TAG + ": query: participant is null");
                }
                break;
            case CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID:
                resultCursor = database.messageDao().getConversationStatusByMessageId(lastPathSegment);
                break;
            case CODE_URI_CHAT_BOT_INFO_BY_ID:
                resultCursor = database.chatBotInfoDao().getChatbotInfoById(Long.parseLong(lastPathSegment));
                break;
            case CODE_URI_CHAT_BOT_INFO_BY_URI:
                resultCursor = database.chatBotInfoDao().getChatbotInfoByUri(lastPathSegment);
                break;
            // With an order, the DAO gets groupType and the includeEmptyConversations flag
            // directly. Without one, the group type picks a DAO method and the flag becomes a
            // minimum message count. Only the one-to-one and untyped variants take
            // includeBlockedRemote.
            case CODE_URI_CONVERSATION:
                if (queryClause != null) {
                    if (!TextUtils.isEmpty(queryClause.orderBy)) {
                        resultCursor = database.conversationDao().getConversationsWithLimitAndOrder(queryClause.myselfUri, queryClause.orderBy, queryClause.limit, queryClause.offset, queryClause.groupType, queryClause.includeEmptyConversations, extrasStringBuilder.toString());
                    } else {
                        if (queryClause.groupType == null) {
                            Logger.info(TAG + ": query: groupType is null, setting as ", GroupType.ALL);
                            queryClause.groupType = GroupType.ALL;
                        }
                        switch (queryClause.groupType)
                        {
                            case ONE_TO_ONE:
                                resultCursor = database.conversationDao().getConversationsWithLimitOneToOne(queryClause.myselfUri, queryClause.limit, queryClause.offset, getNbMinimumMessagesToHaveInConversation(queryClause), queryClause.includeBlockedRemote, extrasStringBuilder.toString());
                                break;
                            case GROUP_CHAT:
                                resultCursor = database.conversationDao().getConversationsWithLimitGroupChat(queryClause.myselfUri, queryClause.limit, queryClause.offset, getNbMinimumMessagesToHaveInConversation(queryClause), extrasStringBuilder.toString());
                                break;
                            default:
                                resultCursor = database.conversationDao().getConversationsWithLimit(queryClause.myselfUri, queryClause.limit, queryClause.offset, getNbMinimumMessagesToHaveInConversation(queryClause), queryClause.includeBlockedRemote, extrasStringBuilder.toString());
                                break;
                        }
                    }
                } else {
                    // No clause: every conversation for an empty myselfUri, passing a minimum
                    // message count of 1.
                    resultCursor = database.conversationDao().getConversations("", getNbMinimumMessagesToHaveInConversation(queryClause));
                }
                break;
            // A query that can write: it finds a conversation for the given numbers or creates
            // one, then returns it. At least one number is required, otherwise
            // IllegalArgumentException.
            case CODE_URI_CONVERSATION_GET_OR_CREATE:
            case CODE_URI_CONVERSATION_GET_OR_CREATE_ONE_TO_MANY:
                phoneNumbersAndSubjectQuery = MessagingContractData.convertPhoneNumbersAndSubjectFromUriToList(lastPathSegment);
                Logger.debug(TAG + ": query: phoneNumbersAndSubjectQuery=", phoneNumbersAndSubjectQuery);
                if (phoneNumbersAndSubjectQuery != null && phoneNumbersAndSubjectQuery.numbers != null && !phoneNumbersAndSubjectQuery.numbers.isEmpty()) {
                    List<Participant> participants = new ArrayList<>();
                    for (String phoneNumber : phoneNumbersAndSubjectQuery.numbers) {
                        Participant phoneNumberParticipant = new Participant();
                        phoneNumberParticipant.remoteAddress = phoneNumber;
                        participants.add(phoneNumberParticipant);
                    }

                    // Do the same for getting an already existing conversation with a list of
                    // participants or a subject
                    Pair<Long, Boolean> conversationIdAndIsNew;
                    // The plain get-or-create URI, or any request carrying extras, uses the
                    // general helper with subject, extras pattern and extras map. Only the
                    // one-to-many URI without extras uses the one-to-many helper. Both receive
                    // true as their last argument, while insert passes false.
                    if (URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_GET_OR_CREATE || containsExtras) {
                        conversationIdAndIsNew = MessagingProviderHelper.getOrCreateConversationId(database, queryClause != null ? queryClause.myselfUri : "", participants, phoneNumbersAndSubjectQuery.subject, null, null, containsExtras ? extrasStringBuilder.toString() : "", extras, true);
                    } else {
                        conversationIdAndIsNew = MessagingProviderHelper.getOrCreateConversationIdForOneToMany(database, queryClause != null ? queryClause.myselfUri : "", participants, true);
                    }
                    long conversationId = conversationIdAndIsNew.first;
                    resultCursor = database.conversationDao().getConversationByIds(conversationId, null, null);
                    // For a newly created conversation, getCount makes the cursor run its query
                    // now, before removeIsNew clears the new flag, so the returned rows show the
                    // conversation as just created. Observers are notified in between.
                    if (conversationIdAndIsNew.second) {
                        if (resultCursor != null) {
                            resultCursor.getCount();
                        }
                        notifyConversationUri(conversationId, null, null);
                        database.conversationDao().removeIsNew(conversationId);
                    }
                } else {
                    throw new IllegalArgumentException("You must provide a list of phone numbers");
                }
                break;
            case CODE_URI_CONVERSATION_BY_ID:
                resultCursor = database.conversationDao().getConversationByIds(Long.parseLong(lastPathSegment), null, null);
                break;
            // getConversationByIds takes a row id, a group contribution id and a group
            // conversation id; each branch sets exactly one and passes 0 or null for the others.
            case CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID:
                resultCursor = database.conversationDao().getConversationByIds(0, lastPathSegment, null);
                break;
            case CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID:
                resultCursor = database.conversationDao().getConversationByIds(0, null, lastPathSegment);
                break;
            case CODE_URI_PARTICIPANT_BY_ID:
                resultCursor = database.participantDao().getParticipantById(Long.parseLong(lastPathSegment));
                break;
            case CODE_URI_PARTICIPANT_BY_CONVERSATION_ID_AND_PHONE_NUMBER:
                Logger.debug(TAG + ": query: conversationPhoneNumberQuery=", conversationPhoneNumberQuery);
                if (conversationPhoneNumberQuery != null) {
                    resultCursor = database.participantDao().getParticipantByConversationIdAndPhoneNumber(conversationPhoneNumberQuery.conversationId, conversationPhoneNumberQuery.phoneNumber);
                } else {
                    Logger.info(TAG + ": query: conversationPhoneNumberQuery is null");
                }
                break;
            case CODE_URI_PARTICIPANT_BY_GROUP_CONTRIBUTION_ID_AND_PHONE_NUMBER:
                Logger.debug(TAG + ": query: conversationPhoneNumberQuery=", conversationPhoneNumberQuery);
                if (conversationPhoneNumberQuery != null) {
                    resultCursor = database.participantDao().getParticipantByGroupContributionIdAndPhoneNumber(conversationPhoneNumberQuery.groupContributionId, conversationPhoneNumberQuery.phoneNumber);
                } else {
                    Logger.info(TAG + ": query: conversationPhoneNumberQuery is null");
                }
                break;
            case CODE_URI_PARTICIPANTS_BY_CONVERSATION_ID:
                resultCursor = database.participantDao().getParticipantsByConversationId(Long.parseLong(lastPathSegment));
                break;
            case CODE_URI_PARTICIPANTS_BY_GROUP_CONTRIBUTION_ID:
                resultCursor = database.participantDao().getParticipantsByGroupContributionId(lastPathSegment);
                break;
            case CODE_URI_PARTICIPANTS_BY_GROUP_CONVERSATION_ID:
                resultCursor = database.participantDao().getParticipantsByGroupConversationId(lastPathSegment);
                break;
            // The conversation id segment is passed on as a string here, unlike the other numeric
            // branches, which parse it first.
            case CODE_URI_ADDRESS_BY_CONVERSATION_ID:
                resultCursor = database.addressDao().getAddressByConversationId(lastPathSegment);
                break;
            case CODE_URI_ADDRESS_BY_TEXT_MESSAGE_ID:
                resultCursor = database.addressDao().getAddressByTextMessageId(lastPathSegment);
                break;
            case CODE_URI_ADDRESS_BY_FILE_MESSAGE_ID:
                resultCursor = database.addressDao().getAddressByFileMessageId(lastPathSegment);
                break;
            case CODE_URI_ADDRESS_BY_LOCATION_MESSAGE_ID:
                resultCursor = database.addressDao().getAddressByLocationMessageId(lastPathSegment);
                break;
            case CODE_URI_ADDRESS_BY_STICKER_MESSAGE_ID:
                resultCursor = database.addressDao().getAddressByStickerMessageId(lastPathSegment);
                break;
            // addressesId is a semicolon-separated list of address row ids, e.g. 3;7;12 becomes
            // [3, 7, 12]; an empty value yields an empty list and so no addresses. A non-numeric
            // part would make Long.valueOf throw NumberFormatException.
            case CODE_URI_ADDRESSES_BY_CONVERSATION_ID:
                Conversation conversation = Conversation.fromCursor(getContext(), database.conversationDao().getConversationByIds(Long.parseLong(lastPathSegment), null, null), true, true, null, false);
                List<Long> addressesIds = new ArrayList<>();
                if (!TextUtils.isEmpty(conversation.addressesId)) {
                    String[] idsString = conversation.addressesId.split(";");
                    for (String idString : idsString) {
                        addressesIds.add(Long.valueOf(idString));
                    }
                }
                resultCursor = database.addressDao().getAddressesId(addressesIds);
                break;
            case CODE_COUNT_ALL_MESSAGES_UNREAD_CONVERSATION_ID:
                resultCursor = database.conversationDao().getCountUnreadMessagesByConversationId(Long.parseLong(lastPathSegment));
                break;
            default:
                throw new IllegalArgumentException("query: No matching URI");
        }

        // Registers the request URI on the cursor, so a notifyChange on this URI or a path below
        // it marks the cursor's data as changed for its observers.
        if (resultCursor != null) {
            resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return resultCursor;
    }

    /**
     * Loads the target row as a model object, merges values into it, applies defaults and writes
     * the whole object back. Returns the DAO's row count, or 0 when the caller is unauthorized or
     * the row does not exist. Aggregate URIs (participant lookups, addresses, counts) are rejected
     * with IllegalArgumentException.
     */
    @Override
    public int update(@NonNull final Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        if (!isCallerAuthorized()) {
            return 0;
        }

        int result = 0;
        String lastPathSegment = uri.getLastPathSegment();
        // One timestamp for the whole call, used as the default modification date.
        Date now = Calendar.getInstance().getTime();
        switch (URI_MATCHER.match(uri)) {
            case CODE_URI_TEXT_MESSAGE_BY_ID:
            case CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID:
                TextMessage textMessage = TextMessage.fromCursor(URI_MATCHER.match(uri) == CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID ? database.messageDao().getTextMessageByMessageId(lastPathSegment) : database.messageDao().getTextMessageById(Long.parseLong(lastPathSegment)), true, true);
                if (textMessage != null) {

                    // Update message (related to read status)
                    boolean incrementNbUnreadMessages = !textMessage.read;
                    textMessage.merge(values);
                    // Filled with now only when the object has no modification date after merging.
                    if (textMessage.dateModification == null) {
                        textMessage.dateModification = now;
                    }
                    // Outgoing messages are always stored as read, whatever values says; for an
                    // outgoing message stored as unread this also triggers the unread decrement
                    // below.
                    if (textMessage.outgoing) {
                        textMessage.read = true;
                    }
                    Logger.debug(TAG + ": update: textMessage=", textMessage);
                    result = database.messageDao().updateTextMessage(textMessage);

                    // Update nb unread messages for conversation
                    if (incrementNbUnreadMessages && textMessage.read) {
                        updateNbMessagesConversation(textMessage, true, false);
                    }

                    // Notify updates
                    notifyMessageUri(URI_MATCHER.match(uri) == CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment), URI_MATCHER.match(uri) == CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null, TEXT);
                }
                break;
            case CODE_URI_FILE_MESSAGE_BY_ID:
            case CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID:
            case CODE_URI_FILE_MESSAGE_BY_TRANSACTION_ID:
                // Three lookup forms: message id, transfer transaction id, or row id; the
                // transaction form is tested second, so row id is the fallback.
                FileMessage fileMessage = FileMessage.fromCursor(URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID ? database.messageDao().getFileMessageByMessageId(lastPathSegment) : URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE_BY_TRANSACTION_ID ? database.messageDao().getFileMessageByTransactionId(lastPathSegment) : database.messageDao().getFileMessageById(Long.parseLong(lastPathSegment)), true, true);
                if (fileMessage != null) {

                    // Update message (related to read status)
                    boolean incrementNbUnreadMessages = !fileMessage.read;
                    fileMessage.merge(values);
                    if (fileMessage.dateModification == null) {
                        fileMessage.dateModification = now;
                    }
                    if (fileMessage.outgoing) {
                        fileMessage.read = true;
                    }
                    Logger.debug(TAG + ": update: fileMessage=", fileMessage);
                    result = database.messageDao().updateFileMessage(fileMessage);

                    // Update nb unread messages for conversation
                    if (incrementNbUnreadMessages && fileMessage.read) {
                        updateNbMessagesConversation(fileMessage, true, false);
                    }

                    // Notify updates
                    notifyMessageUri(URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID || URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE_BY_TRANSACTION_ID ? -1 : Long.parseLong(lastPathSegment), URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID || URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE_BY_TRANSACTION_ID ? fileMessage.messageId : null, FILE);
                }
                break;
            case CODE_URI_LOCATION_MESSAGE_BY_ID:
            case CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID:
                LocationMessage locationMessage =
                        LocationMessage.fromCursor(URI_MATCHER.match(uri) == CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID ?
                                database.messageDao().getLocationMessageByMessageId(lastPathSegment) :
                                database.messageDao().getLocationMessageById(Long.parseLong(lastPathSegment)),
                                true, true);

                if (locationMessage != null) {

                    // Update message (related to read status)
                    boolean incrementNbUnreadMessages = !locationMessage.read;
                    locationMessage.merge(values);
                    if (locationMessage.dateModification == null) {
                        locationMessage.dateModification = now;
                    }
                    if (locationMessage.outgoing) {
                        locationMessage.read = true;
                    }
                    Logger.debug(TAG + ": update: locationMessage=", locationMessage);
                    result = database.messageDao().updateLocationMessage(locationMessage);

                    // Update nb unread messages for conversation
                    if (incrementNbUnreadMessages && locationMessage.read) {
                        updateNbMessagesConversation(locationMessage, true, false);
                    }

                    // Notify updates
                    notifyMessageUri(URI_MATCHER.match(uri) == CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment), URI_MATCHER.match(uri) == CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null, LOCATION);
                }
                break;
            case CODE_URI_STICKER_MESSAGE_BY_ID:
            case CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID:
                StickerMessage stickerMessage = StickerMessage.fromCursor(URI_MATCHER.match(uri) == CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID ? database.messageDao().getStickerMessageByMessageId(lastPathSegment) : database.messageDao().getStickerMessageById(Long.parseLong(lastPathSegment)), true, true);
                if (stickerMessage != null) {
                    // Update message (related to read status)
                    boolean incrementNbUnreadMessages = !stickerMessage.read;
                    stickerMessage.merge(values);
                    if (stickerMessage.dateModification == null) {
                        stickerMessage.dateModification = now;
                    }
                    if (stickerMessage.outgoing) {
                        stickerMessage.read = true;
                    }
                    Logger.debug(TAG + ": update: stickerMessage=", stickerMessage);
                    result = database.messageDao().updateStickerMessage(stickerMessage);

                    // Update nb unread messages for conversation
                    if (incrementNbUnreadMessages && stickerMessage.read) {
                        updateNbMessagesConversation(stickerMessage, true, false);
                    }

                    // Notify updates
                    notifyMessageUri(URI_MATCHER.match(uri) == CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment), URI_MATCHER.match(uri) == CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null, STICKER);
                }
                break;
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_ID:
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID:
                ChatbotIncomingMessage chatbotIncomingMessage = ChatbotIncomingMessage.fromCursor(URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID ? database.messageDao().getChatbotIncomingMessageByMessageId(lastPathSegment) : database.messageDao().getChatbotIncomingMessageById(Long.parseLong(lastPathSegment)), true, true);
                if (chatbotIncomingMessage != null) {
                    // Update message (related to read status)
                    boolean incrementNbUnreadMessages = !chatbotIncomingMessage.read;
                    chatbotIncomingMessage.merge(values);
                    if (chatbotIncomingMessage.dateModification == null) {
                        chatbotIncomingMessage.dateModification = now;
                    }
                    if (chatbotIncomingMessage.outgoing) {
                        chatbotIncomingMessage.read = true;
                    }
                    Logger.debug(TAG + ": update: chatBotIncomingMessage=", chatbotIncomingMessage);
                    result = database.messageDao().updateChatbotIncomingMessage(chatbotIncomingMessage);

                    // Update nb unread messages for conversation
                    if (incrementNbUnreadMessages && chatbotIncomingMessage.read) {
                        updateNbMessagesConversation(chatbotIncomingMessage, true, false);
                    }

                    // Notify updates
                    notifyMessageUri(URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment), URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null, CHAT_BOT_INCOMING);
                }
                break;
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_ID:
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID:
                ChatbotResponseMessage chatbotResponseMessage = ChatbotResponseMessage.fromCursor(URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID ? database.messageDao().getChatbotResponseMessageByMessageId(lastPathSegment) : database.messageDao().getChatbotResponseMessageById(Long.parseLong(lastPathSegment)), true, true);
                if (chatbotResponseMessage != null) {
                    // Update message (related to read status)
                    boolean incrementNbUnreadMessages = !chatbotResponseMessage.read;
                    chatbotResponseMessage.merge(values);
                    if (chatbotResponseMessage.dateModification == null) {
                        chatbotResponseMessage.dateModification = now;
                    }
                    if (chatbotResponseMessage.outgoing) {
                        chatbotResponseMessage.read = true;
                    }
                    Logger.debug(TAG + ": update: chatBotResponseMessage=", chatbotResponseMessage);
                    result = database.messageDao().updateChatbotResponseMessage(chatbotResponseMessage);

                    // Update nb unread messages for conversation
                    if (incrementNbUnreadMessages && chatbotResponseMessage.read) {
                        updateNbMessagesConversation(chatbotResponseMessage, true, false);
                    }

                    // Notify updates
                    notifyMessageUri(URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment), URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null, CHAT_BOT_RESPONSE);
                }
                break;
            // Conversation status messages never touch the unread counters, so this branch has no
            // read-transition check.
            case CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_ID:
            case CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID:
                ConversationStatusMessage conversationStatusMessage = ConversationStatusMessage.fromCursor(URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID ? database.messageDao().getConversationStatusByMessageId(lastPathSegment) : database.messageDao().getConversationStatusById(Long.parseLong(lastPathSegment)), true, true);
                if (conversationStatusMessage != null) {
                    conversationStatusMessage.merge(values);
                    if (conversationStatusMessage.dateModification == null) {
                        conversationStatusMessage.dateModification = now;
                    }
                    if (conversationStatusMessage.outgoing) {
                        conversationStatusMessage.read = true;
                    }
                    Logger.debug(TAG + ": update: locationMessage=", conversationStatusMessage);
                    result = database.messageDao().updateConversationStatusMessage(conversationStatusMessage);

                    // Notify updates
                    notifyMessageUri(URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment), URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null, CONVERSATION_STATUS);
                }
                break;
            // Chatbot info has no read or counter state; after the write, notifications go to the
            // general chatbot URI and to the row's id URI.
            case CODE_URI_CHAT_BOT_INFO_BY_ID:
            case CODE_URI_CHAT_BOT_INFO_BY_URI:
                ChatbotInfo chatbotInfo = ChatbotInfo.fromCursor(URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INFO_BY_ID ? database.chatBotInfoDao().getChatbotInfoById(Long.parseLong(lastPathSegment)) : database.chatBotInfoDao().getChatbotInfoByUri(lastPathSegment), true, true);
                if (chatbotInfo != null) {
                    chatbotInfo.merge(values);
                    if (chatbotInfo.dateModification == null) {
                        chatbotInfo.dateModification = now;
                    }
                    Logger.debug(TAG + ": update: chatBotInfo=", chatbotInfo);
                    result = database.chatBotInfoDao().updateChatbotInfo(chatbotInfo);
                    notifyChatbotInfoUri(chatbotInfo.id);
                }
                break;
            // All three id forms load one conversation. For group chats, a subject or icon change
            // is detected from the values before and after merge, or from what MessagingHelper
            // reads from the conversation. Each change stamps dateGroupChatInfoModification and,
            // unless suppressed, adds a status message.
            case CODE_URI_CONVERSATION_BY_ID:
            case CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID:
            case CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID:
                Cursor conversationCursor = URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID ? database.conversationDao().getConversationByIds(0, lastPathSegment, null) : URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID ? database.conversationDao().getConversationByIds(0, null, lastPathSegment) : database.conversationDao().getConversationByIds(Long.parseLong(lastPathSegment), null, null);
                Conversation conversation = Conversation.fromCursor(getContext(), conversationCursor, true, true, null, false);
                if (conversation != null) {

                    // Saved before merge so the comparisons below see the old subject and icon.
                    String oldGroupSubject = conversation.groupSubject;
                    String oldIconUri = conversation.iconUri;
                    conversation.merge(values);
                    if (conversation.dateModification == null) {
                        conversation.dateModification = now;
                    }
                    // transient_ignore_insert_status_message suppresses the status messages but
                    // not the dateGroupChatInfoModification stamp.
                    boolean ignoreInsertConversationStatusMessage = values.containsKey("transient_ignore_insert_status_message") ?
                            values.getAsBoolean("transient_ignore_insert_status_message") : false;
                    if (conversation.isGroupChat()) {
                        boolean insertSubjectUpdateConversationStatusMessage = !TextUtils.equals(oldGroupSubject, conversation.groupSubject) || MessagingHelper.Conversation.isNewSubjectFromLastUpdate(conversation);
                        boolean iconUpdated = !TextUtils.equals(oldIconUri, conversation.iconUri) || MessagingHelper.Conversation.isNewIconFromLastUpdate(conversation);

                        if (insertSubjectUpdateConversationStatusMessage) {
                            Logger.debug(TAG + ": update: inserting conversation status update for subject");
                            conversation.dateGroupChatInfoModification = now;
                            if (!ignoreInsertConversationStatusMessage) {
                                // The transient message id lets the caller choose the status
                                // message's messageId; null falls back to a UUID in
                                // insertConversationStatusMessage.
                                String transientMessageId = values.getAsString("transient_conversation_status_subject_message_id");
                                insertConversationStatusMessage(conversation.id, ConversationStatusMessage.Status.CONVERSATION_SUBJECT_UPDATE, conversation.groupSubject, MessagingHelper.Conversation.getRemoteOriginatingSubjectUpdate(conversation), transientMessageId);
                            }
                        }
                        if (iconUpdated) {
                            Logger.debug(TAG + ": update: inserting conversation status update for icon");
                            conversation.dateGroupChatInfoModification = now;
                            if (!ignoreInsertConversationStatusMessage) {
                                String transientMessageId = values.getAsString("transient_conversation_status_icon_message_id");
                                insertConversationStatusMessage(conversation.id, ConversationStatusMessage.Status.CONVERSATION_ICON_UPDATE, null, MessagingHelper.Conversation.getRemoteOriginatingIconUpdate(conversation), transientMessageId);
                            }
                        }
                    }
                    Logger.debug(TAG + ": update: conversation=", conversation);
                    // Written after the status inserts: insertConversationStatusMessage rewrites
                    // the conversation row from the database with a new modification date. This
                    // later write makes the merged values, including
                    // dateGroupChatInfoModification, the final state.
                    result = database.conversationDao().updateConversation(conversation);
                    notifyConversationUri(conversation.id, URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID ? lastPathSegment : null, URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID ? lastPathSegment : null);
                }
                break;
            case CODE_URI_PARTICIPANTS_CONVERSATION:
                // Replaces the conversation's participant list through addOrRemoveParticipants;
                // its result is a participant count, not a DAO row count.
                result = addOrRemoveParticipants(values);
                break;
            case CODE_URI_PARTICIPANT_BY_ID:
                Cursor participantCursor = database.participantDao().getParticipantById(Long.parseLong(lastPathSegment));
                // Participant edits merge values into the stored row; the merged previous and
                // current states then decide whether insertParticipantStatusMessage writes
                // anything.
                Participant participant = Participant.fromCursor(getContext(), participantCursor, true, true, false);
                if (participant != null)
                {
                    participant.merge(values);
                    if (participant.dateModification == null) {
                        participant.dateModification = now;
                    }
                    Logger.debug(TAG + ": update: participant=", participant);
                    result = database.participantDao().updateParticipant(participant);
                    // The conversation is loaded to check whether it is a group chat and to supply
                    // its group ids for notifications; if it is missing, no status message is
                    // written.
                    Conversation participantConversation = Conversation.fromCursor(getContext(), database.conversationDao().getConversationByIds(participant.conversationId, null, null), true, true, null, false);
                    // A status message is added only when values explicitly carried
                    // participant_state and the conversation is a group chat; other field edits
                    // stay silent.
                    if (values.containsKey("participant_state") && participantConversation != null && participantConversation.isGroupChat()) {
                        // Only if participant state has been merged (i.e. explicitly updated)
                        insertParticipantStatusMessage(participant, values.getAsString("transient_participant_status_message_id"));
                    }
                    // participantId -1 skips the per-participant URI; observers of the
                    // conversation and its group ids are still notified.
                    notifyParticipantUri(-1, participant.conversationId, participantConversation != null ? participantConversation.groupContributionId : null, participantConversation != null ? participantConversation.groupConversationId : null);
                }
                break;
            // These read-only shapes are listed only to make the rejection explicit; they fall
            // through to default with the unknown codes.
            case CODE_URI_PARTICIPANT_BY_CONVERSATION_ID_AND_PHONE_NUMBER:
            case CODE_URI_PARTICIPANT_BY_GROUP_CONTRIBUTION_ID_AND_PHONE_NUMBER:
            case CODE_URI_PARTICIPANTS_BY_CONVERSATION_ID:
            case CODE_URI_PARTICIPANTS_BY_GROUP_CONTRIBUTION_ID:
            case CODE_URI_PARTICIPANTS_BY_GROUP_CONVERSATION_ID:
            case CODE_URI_ADDRESS_BY_CONVERSATION_ID:
            case CODE_URI_ADDRESS_BY_TEXT_MESSAGE_ID:
            case CODE_URI_ADDRESS_BY_FILE_MESSAGE_ID:
            case CODE_URI_ADDRESS_BY_LOCATION_MESSAGE_ID:
            case CODE_URI_ADDRESS_BY_STICKER_MESSAGE_ID:
            case CODE_URI_ADDRESSES_BY_CONVERSATION_ID:
            case CODE_COUNT_ALL_MESSAGES_UNREAD_CONVERSATION_ID:
            default:
                throw new IllegalArgumentException("update: No matching URI");
        }

        return result;
    }

    /**
     * Deletes by URI shape and returns the number of rows removed, or 0 for an unauthorized caller
     * or a missing message. The selection argument is not SQL: for a participant delete it is JSON
     * for QueryClauseDelete. Single-message deletes notify after the switch; other shapes notify
     * and return inside their case.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        if (!isCallerAuthorized()) {
            return 0;
        }

        Logger.debug(TAG + ": delete: uri=", uri, ", selection=", selection, ", selectionArgs=", selectionArgs);
        String lastPathSegment = uri.getLastPathSegment();

        int result = 0;
        long messageId = 0;
        String messageMessageId = null;
        Message.Type messageType = null;
        switch (URI_MATCHER.match(uri)) {
            // Notifies the general message URI, then wipes every table of the database,
            // conversations and participants included. The return value is 0 whatever was removed.
            case CODE_URI_ALL:
                // Notify general delete on messages
                String myAuthority = MessagingContractData.getAuthorityFromResources(getContext());
                getContext().getContentResolver().notifyChange(MessagingHelper.Message.getNotifyUpdateDelete(myAuthority), null);
                database.clearAllTables();
                return 0;
            // Empties a conversation but keeps its row. A group id that matches no conversation
            // leaves messagesConversationId at 0, and the deletes run with 0. Conversation status
            // messages are not among the six deletes, and nbMessages and nbUnreadMessages are not
            // changed here.
            case CODE_URI_ALL_MESSAGES_BY_CONVERSATION_ID:
            case CODE_URI_ALL_MESSAGES_BY_GROUP_CONTRIBUTION_ID:
            case CODE_URI_ALL_MESSAGES_BY_GROUP_CONVERSATION_ID:
                long messagesConversationId = 0;
                String messagesGroupContributionId = null;
                String messagesGroupConversationId = null;
                if (URI_MATCHER.match(uri) == CODE_URI_ALL_MESSAGES_BY_CONVERSATION_ID) {
                    messagesConversationId = Long.parseLong(lastPathSegment);
                } else {
                    messagesGroupContributionId = URI_MATCHER.match(uri) == CODE_URI_ALL_MESSAGES_BY_GROUP_CONTRIBUTION_ID ? lastPathSegment : null;
                    messagesGroupConversationId = URI_MATCHER.match(uri) == CODE_URI_ALL_MESSAGES_BY_GROUP_CONVERSATION_ID ? lastPathSegment : null;
                    Cursor conversationIdCursor = database.conversationDao().getConversationByIds(0, messagesGroupContributionId, messagesGroupConversationId);
                    // Only the first matching conversation is used; the cursor is closed whether
                    // or not a row was found.
                    if (conversationIdCursor != null) {
                        if (conversationIdCursor.moveToNext()) {
                            messagesConversationId = conversationIdCursor.getLong(conversationIdCursor.getColumnIndex("id"));
                        }
                        conversationIdCursor.close();
                    }
                }

                // Delete every message of the conversation but keep the conversation itself
                result = database.messageDao().deleteTextMessageByConversationId(messagesConversationId)
                        + database.messageDao().deleteFileMessageByConversationId(messagesConversationId)
                        + database.messageDao().deleteLocationMessageByConversationId(messagesConversationId)
                        + database.messageDao().deleteStickerMessageByConversationId(messagesConversationId)
                        + database.messageDao().deleteChatbotIncomingMessageByConversationId(messagesConversationId)
                        + database.messageDao().deleteChatbotResponseMessageByConversationId(messagesConversationId);
                notifyConversationUri(messagesConversationId, messagesGroupContributionId, messagesGroupConversationId);
                return result;
            case CODE_URI_TEXT_MESSAGE_BY_ID:
            case CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID:
                TextMessage textMessage = TextMessage.fromCursor(
                        URI_MATCHER.match(uri) == CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID ?
                                database.messageDao().getTextMessageByMessageId(lastPathSegment) :
                                database.messageDao().getTextMessageById(Long.parseLong(lastPathSegment)),
                        true, true);

                Logger.debug(TAG + ": delete: textMessage=", textMessage);
                if (textMessage != null) {
                    // Update nb messages and unread messages for conversation
                    if (!textMessage.read) {
                        updateNbMessagesConversation(textMessage, true, false);
                    }
                    updateNbMessagesConversation(textMessage, false, false);
                    result = database.messageDao().deleteTextMessage(textMessage);

                    messageId = URI_MATCHER.match(uri) == CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment);
                    messageMessageId = URI_MATCHER.match(uri) == CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null;
                    messageType = TEXT;
                } else {
                    // Nothing found means nothing deleted, no counter change and no notification.
                    return 0;
                }

                break;
            case CODE_URI_FILE_MESSAGE_BY_ID:
            case CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID:
                FileMessage fileMessage = FileMessage.fromCursor(
                        URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID ?
                                database.messageDao().getFileMessageByMessageId(lastPathSegment) :
                                database.messageDao().getFileMessageById(Long.parseLong(lastPathSegment)),
                        true, true);
                Logger.debug(TAG + ": delete: fileMessage=", fileMessage);
                if (fileMessage != null) {

                    // Update nb messages and unread messages for conversation
                    if (!fileMessage.read) {
                        updateNbMessagesConversation(fileMessage, true, false);
                    }
                    updateNbMessagesConversation(fileMessage, false, false);
                    result = database.messageDao().deleteFileMessage(fileMessage);

                    messageId = URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment);
                    messageMessageId = URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null;
                    messageType = FILE;
                } else {
                    return 0;
                }

                break;
            case CODE_URI_LOCATION_MESSAGE_BY_ID:
            case CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID:
                LocationMessage locationMessage = LocationMessage.fromCursor(
                        URI_MATCHER.match(uri) == CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID ?
                                database.messageDao().getLocationMessageByMessageId(lastPathSegment) :
                                database.messageDao().getLocationMessageById(Long.parseLong(lastPathSegment)),
                        true, true);

                Logger.debug(TAG + ": delete: locationMessage=", locationMessage);
                if (locationMessage != null) {
                    // Update nb messages and unread messages for conversation
                    if (!locationMessage.read) {
                        updateNbMessagesConversation(locationMessage, true, false);
                    }
                    updateNbMessagesConversation(locationMessage, false, false);
                    result = database.messageDao().deleteLocationMessage(locationMessage);

                    messageId = URI_MATCHER.match(uri) == CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment);
                    messageMessageId = URI_MATCHER.match(uri) == CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null;
                    messageType = LOCATION;
                } else {
                    return 0;
                }
                break;
            case CODE_URI_STICKER_MESSAGE_BY_ID:
            case CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID:
                StickerMessage stickerMessage = StickerMessage.fromCursor(
                        URI_MATCHER.match(uri) == CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID ?
                                database.messageDao().getStickerMessageByMessageId(lastPathSegment) :
                                database.messageDao().getStickerMessageById(Long.parseLong(lastPathSegment)),
                        true, true);

                Logger.debug(TAG + ": delete: stickerMessage=", stickerMessage);
                if (stickerMessage != null) {
                    // Update nb messages and unread messages for conversation
                    if (!stickerMessage.read) {
                        updateNbMessagesConversation(stickerMessage, true, false);
                    }
                    updateNbMessagesConversation(stickerMessage, false, false);
                    result = database.messageDao().deleteStickerMessage(stickerMessage);

                    messageId = URI_MATCHER.match(uri) == CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment);
                    messageMessageId = URI_MATCHER.match(uri) == CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null;
                    messageType = STICKER;
                } else {
                    return 0;
                }
                break;
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_ID:
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID:
                ChatbotIncomingMessage chatbotIncomingMessage = ChatbotIncomingMessage.fromCursor(
                        URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID ?
                                database.messageDao().getChatbotIncomingMessageByMessageId(lastPathSegment) :
                                database.messageDao().getChatbotIncomingMessageById(Long.parseLong(lastPathSegment)),
                        true, true);

                Logger.debug(TAG + ": delete: chatBotTextMessage=", chatbotIncomingMessage);
                if (chatbotIncomingMessage != null) {
                    // Update nb messages and unread messages for conversation
                    if (!chatbotIncomingMessage.read) {
                        updateNbMessagesConversation(chatbotIncomingMessage, true, false);
                    }
                    updateNbMessagesConversation(chatbotIncomingMessage, false, false);
                    result = database.messageDao().deleteChatbotIncomingMessage(chatbotIncomingMessage);

                    messageId = URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment);
                    messageMessageId = URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null;
                    messageType = CHAT_BOT_INCOMING;
                } else {
                    return 0;
                }

                break;
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_ID:
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID:
                ChatbotResponseMessage chatbotResponseMessage = ChatbotResponseMessage.fromCursor(
                        URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID ?
                                database.messageDao().getChatbotResponseMessageByMessageId(lastPathSegment) :
                                database.messageDao().getChatbotResponseMessageById(Long.parseLong(lastPathSegment)),
                        true, true);

                Logger.debug(TAG + ": delete: chatBotResponseMessage=", chatbotResponseMessage);
                if (chatbotResponseMessage != null) {
                    // Update nb messages and unread messages for conversation
                    if (!chatbotResponseMessage.read) {
                        updateNbMessagesConversation(chatbotResponseMessage, true, false);
                    }
                    updateNbMessagesConversation(chatbotResponseMessage, false, false);
                    result = database.messageDao().deleteChatbotResponseMessage(chatbotResponseMessage);

                    messageId = URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment);
                    messageMessageId = URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null;
                    messageType = CHAT_BOT_RESPONSE;
                } else {
                    return 0;
                }
                break;
            case CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_ID:
            case CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID:
                // By row id, an object carrying only the id is passed to the DAO, so that delete
                // is keyed on the id alone; by message id the row is loaded first. No counters
                // change, since status messages never count.
                ConversationStatusMessage conversationStatusMessage;
                if (URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID) {
                    conversationStatusMessage = ConversationStatusMessage.fromCursor(database.messageDao().getConversationStatusByMessageId(lastPathSegment), true, true);
                } else {
                    conversationStatusMessage = new ConversationStatusMessage();
                    conversationStatusMessage.id = Long.parseLong(lastPathSegment);
                }

                result = database.messageDao().deleteConversationStatusMessage(conversationStatusMessage);
                messageId = URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID ? -1 : Long.parseLong(lastPathSegment);
                messageMessageId = URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID ? lastPathSegment : null;
                messageType = CONVERSATION_STATUS;

                break;
            case CODE_URI_CHAT_BOT_INFO_BY_ID:
            case CODE_URI_CHAT_BOT_INFO_BY_URI:
                ChatbotInfo chatbotInfo = ChatbotInfo.fromCursor(URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INFO_BY_ID ? database.chatBotInfoDao().getChatbotInfoById(Long.parseLong(lastPathSegment)) : database.chatBotInfoDao().getChatbotInfoByUri(lastPathSegment), true, true);
                if (chatbotInfo != null) {
                    result = database.chatBotInfoDao().deleteChatbotInfo(chatbotInfo);
                    notifyChatbotInfoUri(chatbotInfo.id);
                }
                return result;
            // Resolves the conversation id, deletes its messages table by table, then the
            // conversation row itself. An id of 0 or less, including a group id with no matching
            // conversation, throws IllegalArgumentException.
            case CODE_URI_CONVERSATION_BY_ID:
            case CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID:
            case CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID:
                long conversationId = 0;
                String groupContributionId = null;
                String groupConversationId = null;

                if (URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID || URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID) {
                    groupContributionId = URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID ? lastPathSegment : null;
                    groupConversationId = URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID ? lastPathSegment : null;
                    Cursor participantIdCursor = database.conversationDao().getConversationByIds(0, groupContributionId, groupConversationId);
                    if (participantIdCursor != null) {
                        if (participantIdCursor.moveToNext()) {
                            conversationId = participantIdCursor.getLong(participantIdCursor.getColumnIndex("id"));
                        }
                        participantIdCursor.close();
                    }
                } else {
                    conversationId = Long.parseLong(lastPathSegment);
                }

                if (conversationId <= 0) {
                    throw new IllegalArgumentException("No conversation id found for contribution/conversation id" + lastPathSegment);
                }

                // Get all messages associated to the conversation
                Cursor messagesCursor = database.messageDao().getAllMessagesByConversationId(conversationId, true);

                // Keep track of each type of message in order to delete them along Conversation
                if (messagesCursor != null) {
                    List<TextMessage> textMessages = new ArrayList<>();
                    List<FileMessage> fileMessages = new ArrayList<>();
                    List<LocationMessage> locationMessages = new ArrayList<>();
                    List<ChatbotIncomingMessage> chatbotIncomingMessages = new ArrayList<>();
                    List<ChatbotResponseMessage> chatbotResponseMessages = new ArrayList<>();
                    List<ConversationStatusMessage> conversationStatusMessages = new ArrayList<>();
                    while (messagesCursor.moveToNext()) {
                        // message_type selects the table; an unknown value is treated as text.
                        // Most kinds get an object holding only the row id for the per-table bulk
                        // delete, while file messages are built in full from the row. Stickers are
                        // not collected and are removed by conversation id instead.
                        Message.Type type = Message.Type.getType(messagesCursor.getInt(messagesCursor.getColumnIndex("message_type")));
                        if (type == null) {
                            Logger.info(TAG + ": delete: messageType is null, setting as ", TEXT);
                            type = TEXT;
                        }
                        switch (type) {
                            case TEXT:
                                TextMessage message = new TextMessage();
                                message.id = messagesCursor.getLong(messagesCursor.getColumnIndex("id"));
                                textMessages.add(message);
                                break;
                            case FILE:
                                FileMessage fileMessageToDelete = FileMessage.fromCursor(messagesCursor, false, false);
                                fileMessages.add(fileMessageToDelete);
                                break;
                            case LOCATION:
                                LocationMessage locationMessageToDelete = new LocationMessage();
                                locationMessageToDelete.id = messagesCursor.getLong(messagesCursor.getColumnIndex("id"));
                                locationMessages.add(locationMessageToDelete);
                                break;
                            case CHAT_BOT_INCOMING:
                                ChatbotIncomingMessage chatbotIncomingMessageToDelete = new ChatbotIncomingMessage();
                                chatbotIncomingMessageToDelete.id = messagesCursor.getLong(messagesCursor.getColumnIndex("id"));
                                chatbotIncomingMessages.add(chatbotIncomingMessageToDelete);
                                break;
                            case CHAT_BOT_RESPONSE:
                                ChatbotResponseMessage chatbotResponseMessageToDelete = new ChatbotResponseMessage();
                                chatbotResponseMessageToDelete.id = messagesCursor.getLong(messagesCursor.getColumnIndex("id"));
                                chatbotResponseMessages.add(chatbotResponseMessageToDelete);
                                break;
                            case CONVERSATION_STATUS:
                                ConversationStatusMessage conversationStatusMessageToDelete = new ConversationStatusMessage();
                                conversationStatusMessageToDelete.id = messagesCursor.getLong(messagesCursor.getColumnIndex("id"));
                                conversationStatusMessages.add(conversationStatusMessageToDelete);
                                break;
                        }
                    }

                    // Delete the sub messages and conversation status message
                    // Text
                    Logger.debug(TAG + ": delete: deleting " + textMessages.size() + " text message(s) associated with conversation " + conversationId);
                    Logger.debug(TAG + ": delete: successfully deleted " + database.messageDao().deleteTextMessages(textMessages) + " text message(s)");

                    // File
                    Logger.debug(TAG + ": delete: deleting " + fileMessages.size() + " file message(s) associated with conversation " + conversationId);
                    Logger.debug(TAG + ": delete: successfully deleted " + database.messageDao().deleteFileMessages(fileMessages) + " file message(s)");

                    // Location
                    Logger.debug(TAG + ": delete: deleting " + locationMessages.size() + " location message(s) associated with conversation " + conversationId);
                    Logger.debug(TAG + ": delete: successfully deleted " + database.messageDao().deleteLocationMessages(locationMessages) + " location message(s)");

                    // Sticker
                    Logger.debug(TAG + ": delete: successfully deleted " + database.messageDao().deleteStickerMessageByConversationId(conversationId) + " sticker message(s) associated with conversation " + conversationId);

                    // Chat bot incoming
                    Logger.debug(TAG + ": delete: deleting " + chatbotIncomingMessages.size() + " chat bot incoming message(s) associated with conversation " + conversationId);
                    Logger.debug(TAG + ": delete: successfully deleted " + database.messageDao().deleteChatbotIncomingMessages(chatbotIncomingMessages) + " chat bot incoming message(s)");

                    // Chat bot response
                    Logger.debug(TAG + ": delete: deleting " + chatbotResponseMessages.size() + " chat bot response message(s) associated with conversation " + conversationId);
                    Logger.debug(TAG + ": delete: successfully deleted " + database.messageDao().deleteChatbotResponseMessages(chatbotResponseMessages) + " chat bot response message(s)");

                    // Conversation status
                    Logger.debug(TAG + ": delete: deleting " + conversationStatusMessages.size() + " participant status message(s) associated with conversation " + conversationId);
                    Logger.debug(TAG + ": delete: successfully deleted " + database.messageDao().deleteConversationStatusMessages(conversationStatusMessages) + " location message(s)");

                    messagesCursor.close();
                }

                // Now we can remove the Conversation
                Conversation conversationToDelete = new Conversation();
                conversationToDelete.id = conversationId;
                // Removed after its messages; an object holding just the id is passed to the DAO.
                result = database.conversationDao().deleteConversation(conversationToDelete);

                // Conversation-based URI
                notifyConversationUri(conversationId, URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID ? lastPathSegment : null, URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID ? lastPathSegment : null);

                return result;
            // Removes one participant, drops its address id from the conversation's addressesId
            // and, for group chats, records a LEFT status message whose message id may come from
            // the selection JSON.
            case CODE_URI_PARTICIPANT_BY_ID:
                Participant participant = Participant.fromCursor(getContext(), database.participantDao().getParticipantById(Long.parseLong(lastPathSegment)), true, true, false);
                if (participant != null) {

                    result = database.participantDao().deleteParticipant(participant);
                    // The conversation is read after the participant row is gone; its addressesId
                    // is then rebuilt without the participant's address id and written back.
                    Conversation recipientConversation = Conversation.fromCursor(getContext(), database.conversationDao().getConversationByIds(participant.conversationId, null,
                            null), true, true, null, false);

                    // Remove from addresses id
                    Logger.debug(TAG + ": delete: removing the participant from the addresses id of the Conversation");
                    recipientConversation.addressesId = MessagingProviderHelper.removeFromAddressesId(database, participant, recipientConversation.addressesId);
                    database.conversationDao().updateConversation(recipientConversation);

                    if (recipientConversation.isGroupChat()) {
                        // selection carries QueryDelete JSON; its conversationStatusMessageId
                        // becomes the LEFT message's id, or a UUID is generated when there is
                        // none.
                        QueryClauseDelete queryClauseDelete = getQueryDeleteClause(selection);
                        // Insert a LEFT status message for the removed participant
                        participant.participantState = Participant.ParticipantState.LEFT;
                        insertParticipantStatusMessage(participant, queryClauseDelete != null ? queryClauseDelete.conversationStatusMessageId : null);
                    }

                    notifyParticipantUri(-1, participant.conversationId, recipientConversation != null ? recipientConversation.groupContributionId : null, recipientConversation != null ? recipientConversation.groupConversationId : null);
                }

                return result;
            // Participant and address lookups and the unread count cannot be deleted; they are
            // listed only to make the rejection explicit.
            case CODE_URI_PARTICIPANTS_CONVERSATION:
            case CODE_URI_PARTICIPANT_BY_CONVERSATION_ID_AND_PHONE_NUMBER:
            case CODE_URI_PARTICIPANT_BY_GROUP_CONTRIBUTION_ID_AND_PHONE_NUMBER:
            case CODE_URI_PARTICIPANTS_BY_CONVERSATION_ID:
            case CODE_URI_PARTICIPANTS_BY_GROUP_CONTRIBUTION_ID:
            case CODE_URI_PARTICIPANTS_BY_GROUP_CONVERSATION_ID:
            case CODE_URI_ADDRESS_BY_CONVERSATION_ID:
            case CODE_URI_ADDRESS_BY_TEXT_MESSAGE_ID:
            case CODE_URI_ADDRESS_BY_FILE_MESSAGE_ID:
            case CODE_URI_ADDRESS_BY_LOCATION_MESSAGE_ID:
            case CODE_URI_ADDRESS_BY_STICKER_MESSAGE_ID:
            case CODE_URI_ADDRESSES_BY_CONVERSATION_ID:
            case CODE_COUNT_ALL_MESSAGES_UNREAD_CONVERSATION_ID:
            default:
                throw new IllegalArgumentException("delete: No matching URI");
        }

        // Reached only by the single-message cases; each of them sets messageType, and exactly one
        // of messageId or messageMessageId identifies the row.
        notifyMessageUri(messageId, messageMessageId, messageType);
        return result;
    }

    /**
     * Maps a URI code to a MIME type, item for a single row and dir for a set, without an
     * authorization check. Codes not listed, such as the single-address, unread and count shapes,
     * throw IllegalArgumentException.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case CODE_URI_TEXT_MESSAGE_BY_ID:
                return "vnd.android.cursor.item/vnd.com.summit.oblafen.storage.messaging.provider.message";
            case CODE_URI_ALL_MESSAGES:
            case CODE_URI_ALL_MESSAGES_BY_CONVERSATION_ID:
            case CODE_URI_ALL_MESSAGES_BY_GROUP_CONTRIBUTION_ID:
            case CODE_URI_ALL_MESSAGES_BY_GROUP_CONVERSATION_ID:
            case CODE_URI_ALL_MESSAGES_BY_PHONE_NUMBERS:
            case CODE_URI_TEXT_MESSAGE:
            case CODE_URI_FILE_MESSAGE:
            case CODE_URI_LOCATION_MESSAGE:
            case CODE_URI_CONVERSATION_STATUS_MESSAGE:
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE:
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE:
            case CODE_URI_STICKER_MESSAGE:
                return "vnd.android.cursor.dir/vnd.com.summit.oblafen.storage.messaging.provider.message";
            case CODE_URI_TEXT_MESSAGE_BY_MESSAGE_ID:
            case CODE_URI_FILE_MESSAGE_BY_ID:
            case CODE_URI_FILE_MESSAGE_BY_MESSAGE_ID:
            case CODE_URI_LOCATION_MESSAGE_BY_ID:
            case CODE_URI_LOCATION_MESSAGE_BY_MESSAGE_ID:
            case CODE_URI_STICKER_MESSAGE_BY_ID:
            case CODE_URI_STICKER_MESSAGE_BY_MESSAGE_ID:
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_ID:
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE_BY_MESSAGE_ID:
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_ID:
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE_BY_MESSAGE_ID:
            case CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_ID:
            case CODE_URI_CONVERSATION_STATUS_MESSAGE_BY_MESSAGE_ID:
                return "vnd.android.cursor.item/vnd.com.summit.oblafen.storage.messaging.provider.message";
            case CODE_URI_PARTICIPANT_BY_ID:
                return "vnd.android.cursor.dir/vnd.com.summit.oblafen.storage.messaging.provider.participant";
            case CODE_URI_CONVERSATION:
            case CODE_URI_CONVERSATION_GET_OR_CREATE:
            case CODE_URI_CONVERSATION_GET_OR_CREATE_ONE_TO_MANY:
            case CODE_URI_CONVERSATION_BY_ID:
            case CODE_URI_CONVERSATION_BY_GROUP_CONTRIBUTION_ID:
            case CODE_URI_CONVERSATION_BY_GROUP_CONVERSATION_ID:
            case CODE_URI_CONVERSATION_BY_PHONE_NUMBERS:
                return "vnd.android.cursor.item/vnd.com.summit.oblafen.storage.messaging.provider.conversation";
            case CODE_URI_PARTICIPANTS_CONVERSATION:
            case CODE_URI_PARTICIPANTS_BY_CONVERSATION_ID:
            case CODE_URI_PARTICIPANTS_BY_GROUP_CONTRIBUTION_ID:
            case CODE_URI_PARTICIPANTS_BY_GROUP_CONVERSATION_ID:
            case CODE_URI_ADDRESSES_BY_CONVERSATION_ID:
                return "vnd.android.cursor.dir/vnd.com.summit.oblafen.storage.messaging.provider.participants";
            default:
                throw new IllegalArgumentException("getType: No matching URI");
        }
    }

    /**
     * Creates a message, conversation, participant or chatbot info from values and returns the
     * request URI with the new row id appended, e.g. a text insert that gets row 42 returns
     * .../text/42. Invalid objects throw IllegalArgumentException; the request URI is notified
     * after every successful insert.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values)
    {
        Logger.debug(TAG + ": insert: uri=", uri, ", values=", values);
        if (!isCallerAuthorized()) {
            return null;
        }

        long result = 0;
        // One shared instant, so a new row's date and dateModification default to the same value.
        final Date NOW = Calendar.getInstance().getTime();

        // Only collection URIs are accepted for insert; item URIs such as text/# fall to default
        // and throw.
        switch (URI_MATCHER.match(uri)) {
            case CODE_URI_TEXT_MESSAGE:
            case CODE_URI_FILE_MESSAGE:
            case CODE_URI_LOCATION_MESSAGE:
            case CODE_URI_STICKER_MESSAGE:
            case CODE_URI_CONVERSATION_STATUS_MESSAGE:
            case CODE_URI_CHAT_BOT_INCOMING_MESSAGE:
            case CODE_URI_CHAT_BOT_RESPONSE_MESSAGE:
                // The message class follows the URI code; the last fallback,
                // ChatbotResponseMessage, is the one message code left unlisted.
                Message message = URI_MATCHER.match(uri) == CODE_URI_TEXT_MESSAGE ? TextMessage.fromContentValues(values) :
                        URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE ? FileMessage.fromContentValues(values) :
                                URI_MATCHER.match(uri) == CODE_URI_LOCATION_MESSAGE ? LocationMessage.fromContentValues(values) :
                                        URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_STATUS_MESSAGE ? ConversationStatusMessage.fromContentValues(values) :
                                                URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INCOMING_MESSAGE ? ChatbotIncomingMessage.fromContentValues(values) :
                                                        URI_MATCHER.match(uri) == CODE_URI_STICKER_MESSAGE ? StickerMessage.fromContentValues(values) :
                                                                ChatbotResponseMessage.fromContentValues(values);
                Logger.debug(TAG + ": insert: message=", message);
                if (!message.isValidForInsertion())
                {
                    throw new IllegalArgumentException("The object provided is not valid");
                }

                // Group contribution id, group conversation id and subject travel in the message's
                // extras map. With no map they are empty strings, and a missing key gives null,
                // which TextUtils.isEmpty treats the same way.
                String messageGroupContributionId = message.extras != null ? message.extras.get("group_contribution_id") : "";
                String messageGroupConversationId = message.extras != null ? message.extras.get("group_conversation_id") : "";
                String messageSubject = message.extras != null ? message.extras.get("subject") : "";

                boolean getOrCreateConversation = true;
                // An existing conversation is looked up first when any conversation id is given,
                // or when there is no remote address at all. If a row is found, get-or-create is
                // skipped; otherwise it runs below.
                if (message.conversationId > 0 || !TextUtils.isEmpty(messageGroupContributionId) || !TextUtils.isEmpty(messageGroupConversationId)
                        || (TextUtils.isEmpty(message.remoteAddress) && (message.remoteAddresses == null || message.remoteAddresses.isEmpty()))) {
                    Logger.debug(TAG + ": insert: conversations id provided or no remote phone number");
                    Logger.debug(TAG + ": insert: message.conversationId=", message.conversationId);
                    Cursor conversationByIdCursor = database.conversationDao().getConversationByIds(message.conversationId, messageGroupContributionId, messageGroupConversationId);
                    if (conversationByIdCursor != null) {
                        Conversation messageConversation = Conversation.fromCursor(getContext(), conversationByIdCursor, true, false, null, false);
                        if (messageConversation != null) {
                            Logger.debug(TAG + ": insert: message.conversationId=", message.conversationId, ", messageGroupContributionId=", messageGroupContributionId, ", conversation.conversationId=", messageConversation.id, ", conversation.groupContributionId=", messageConversation.groupContributionId);
                            getOrCreateConversation = false;
                            // Normalises the id to the found row, so a message addressed only by a
                            // group id still gets its numeric conversationId.
                            message.conversationId = messageConversation.id;
                        } else {
                            Logger.info(TAG + ": insert: conversation is null");
                        }
                    } else {
                        Logger.info(TAG + ": insert: conversation/groupConversation/groupContribution id " + message.conversationId + "/" + messageGroupConversationId + "/" + messageGroupContributionId + " provided cannot match any conversation on database");
                    }
                    // Closed outside the branches, covering both the found and not-found cases.
                    if (conversationByIdCursor != null) {
                        conversationByIdCursor.close();
                    }
                } else {
                    Logger.debug(TAG + ": insert: no conversation id provided");
                }

                if (getOrCreateConversation) {
                    // Get-or-create needs something to identify the other side: a remote address,
                    // a non-empty address set, or a group contribution id.
                    if (TextUtils.isEmpty(message.remoteAddress) && (message.remoteAddresses == null || message.remoteAddresses.isEmpty()) && TextUtils.isEmpty(messageGroupContributionId)) {
                        throw new IllegalArgumentException("No remotePhoneNumber(s) provided");
                    }
                    Pair<Long, Boolean> messageConversationIdAndIsNew;
                    // No group contribution id and no subject: a remote address set means
                    // one-to-many, and a single address means a one-to-one chat that also carries
                    // the blocked flag. Otherwise it is a group chat whose participants are the
                    // single address plus the set.
                    if (TextUtils.isEmpty(messageGroupContributionId) && TextUtils.isEmpty(messageSubject)) {
                        if (message.remoteAddresses != null && !message.remoteAddresses.isEmpty()) {
                            Logger.debug(TAG + ": insert: one-to-many case");
                            messageConversationIdAndIsNew = MessagingProviderHelper.getOrCreateConversationIdForOneToMany(database, message.myselfUri, toParticipants(message.remoteAddresses), false);
                        } else {
                            Logger.debug(TAG + ": insert: single chat");
                            messageConversationIdAndIsNew = MessagingProviderHelper.getOrCreateConversationId(database, message.myselfUri, toParticipants(message.remoteAddress), null, null, null, null, null, message.blockedRemote, false);
                        }
                    } else {
                        // Group chat
                        Logger.debug(TAG + ": insert: group chat case");
                        List<Participant> participants = new ArrayList<>();
                        participants.addAll(toParticipants(message.remoteAddress));
                        participants.addAll(toParticipants(message.remoteAddresses));
                        messageConversationIdAndIsNew = MessagingProviderHelper.getOrCreateConversationId(database, message.myselfUri, participants, messageSubject, messageGroupContributionId, null, null, null, false);
                    }
                    // From here on the message belongs to the resolved or newly created
                    // conversation.
                    message.conversationId = messageConversationIdAndIsNew.first;

                    // A new conversation has been created
                    if (messageConversationIdAndIsNew.second) {
                        notifyConversationUri(message.conversationId, null, null);
                    }
                }

                if (message.date == null) {
                    message.date = NOW;
                }
                if (message.dateModification == null) {
                    message.dateModification = NOW;
                }

                // Check request for incoming message: must provide phone number
                if (!message.outgoing && TextUtils.isEmpty(message.remoteAddress)) {
                    throw new IllegalArgumentException("Incoming message with no remotePhoneNumber provided");
                }

                // Check request to force read flag to be set to true for outgoing
                if (message.outgoing && !message.read) {
                    Logger.debug(TAG + ": insert: message is outgoing, force read flag to be true");
                    message.read = true;
                }

                // Final guard: no message row is written without a conversation id above 0.
                if (message.conversationId <= 0) {
                    throw new IllegalStateException("Cannot insert message not associated with a conversation");
                }

                Logger.debug(TAG + ": insert: inserting message ", message);
                // Each cast matches the class chosen from the same code above, so every DAO insert
                // receives its own message type; the returned value is the new row id.
                result = URI_MATCHER.match(uri) == CODE_URI_TEXT_MESSAGE ? database.messageDao().insertTextMessage((TextMessage) message) : URI_MATCHER.match(uri) == CODE_URI_FILE_MESSAGE ? database.messageDao().insertFile((FileMessage) message) : URI_MATCHER.match(uri) == CODE_URI_LOCATION_MESSAGE ? database.messageDao().insertLocation((LocationMessage) message) : URI_MATCHER.match(uri) == CODE_URI_CONVERSATION_STATUS_MESSAGE ? database.messageDao().insertConversationStatus((ConversationStatusMessage) message) : URI_MATCHER.match(uri) == CODE_URI_CHAT_BOT_INCOMING_MESSAGE ? database.messageDao().insertChatbotIncoming((ChatbotIncomingMessage) message) : URI_MATCHER.match(uri) == CODE_URI_STICKER_MESSAGE ? database.messageDao().insertSticker((StickerMessage) message) : database.messageDao().insertChatbotResponse((ChatbotResponseMessage) message);

                // Update nb messages for conversation except for conversation status
                if (URI_MATCHER.match(uri) != CODE_URI_CONVERSATION_STATUS_MESSAGE) {
                    if (!message.read) {
                        updateNbMessagesConversation(message, true, true);
                    }
                    updateNbMessagesConversation(message, false, true);
                }

                // Update conversation date modification
                updateConversationModificationDate(message.conversationId);

                // Notify updates
                notifyMessageUri(-1, message.messageId, message.messageType);
                if (getOrCreateConversation) {
                    notifyConversationUri(message.conversationId, null, null);
                }

                break;
            // Inserts a conversation with its participants: address ids are resolved or created
            // first and stored as addressesId, then the conversation row is written, and each
            // participant is inserted linked to the new row.
            case CODE_URI_CONVERSATION:
                Conversation recipientConversation = Conversation.fromContentValues(values);
                // Nothing is written before Conversation.isValidForInsertion accepts the object.
                if (!recipientConversation.isValidForInsertion()) {
                    throw new IllegalArgumentException("The object provided seems to not be valid");
                }

                // Retrieve the ids of the participants' addresses
                recipientConversation.addressesId = MessagingProviderHelper.getAddressesIdString(MessagingProviderHelper.getOrCreateAddressesIdFromParticipants(database, recipientConversation.participants));

                if (recipientConversation.date == null) {
                    recipientConversation.date = NOW;
                }
                if (recipientConversation.dateModification == null) {
                    recipientConversation.dateModification = NOW;
                }
                if (recipientConversation.dateGroupChatInfoModification == null) {
                    recipientConversation.dateGroupChatInfoModification = NOW;
                }
                result = database.conversationDao().insertConversation(recipientConversation);

                // Associate participants to conversation Id
                for (Participant participant : recipientConversation.participants) {
                    Logger.debug(TAG + ": insert: inserting participant " + participant);
                    // The row id returned for the conversation links each participant to it.
                    participant.conversationId = result;
                    database.participantDao().insertParticipant(participant);
                }

                // Notify updates
                notifyConversationUri(result, recipientConversation.groupContributionId, recipientConversation.groupConversationId);

                break;
            // Adds one participant to an existing conversation, then appends its address id to the
            // conversation's addressesId and writes the conversation back. A group chat also gets
            // a status message when the insert returned a row id above 0.
            case CODE_URI_PARTICIPANT:
                Participant participant = Participant.fromContentValues(values);
                if (!participant.isValidForInsertion()) {
                    throw new IllegalArgumentException("The object provided seem to not be valid");
                }

                if (participant.date == null) {
                    participant.date = NOW;
                }
                if (participant.dateModification == null) {
                    participant.dateModification = NOW;
                }

                result = database.participantDao().insertParticipant(participant);

                Conversation participantConversation = Conversation.fromCursor(getContext(), database.conversationDao().getConversationByIds(participant.conversationId, null, null), true, true, null, false);

                // Group chat logic: update participants
                if (participantConversation != null && participantConversation.isGroupChat() && result > 0) {
                    insertParticipantStatusMessage(participant, values.getAsString("transient_participant_status_message_id"));
                }

                // Add to addresses id
                Logger.debug(TAG + ": insert: adding the participant to the addresses id of the Conversation");
                // addToAddressesId returns the semicolon-separated id list including the new
                // participant's address; the conversation is written back with it.
                participantConversation.addressesId = MessagingProviderHelper.addToAddressesId(database, participant, participantConversation.addressesId);
                database.conversationDao().updateConversation(participantConversation);

                // Notify updates
                notifyParticipantUri(-1, participant.conversationId, participantConversation != null ? participantConversation.groupContributionId : null, participantConversation != null ? participantConversation.groupConversationId : null);
                break;
            case CODE_URI_CHAT_BOT_INFO:
                ChatbotInfo chatbotInfo = ChatbotInfo.fromContentValues(values);
                if (!chatbotInfo.isValidForInsertion()) {
                    throw new IllegalArgumentException("The object provided seem to not be valid");
                }
                if (chatbotInfo.date == null) {
                    chatbotInfo.date = NOW;
                }
                if (chatbotInfo.dateModification == null) {
                    chatbotInfo.dateModification = NOW;
                }

                // The new row id feeds both the chatbot notification and the returned URI.
                result = database.chatBotInfoDao().insertChatbotInfo(chatbotInfo);
                notifyChatbotInfoUri(result);
                break;
            default:
                throw new IllegalArgumentException("insert: No matching URI");
        }

        // Notifies the exact request URI in addition to the type-specific URIs notified above.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, result);
    }

    /**
     * Copies the set into a list; participant order follows the set's iteration order.
     */
    private List<Participant> toParticipants(Set<String> remoteAddresses) {
        return toParticipants(new ArrayList<>(remoteAddresses));
    }

    /**
     * A single String argument resolves to this varargs overload, giving a one-element list;
     * insert relies on this for message.remoteAddress.
     */
    private List<Participant> toParticipants(String... remoteAddresses) {
        return toParticipants(Arrays.asList(remoteAddresses));
    }

    /**
     * Builds participants that carry only a remote address, for the get-or-create helpers to match
     * against stored conversations or create.
     */
    private List<Participant> toParticipants(List<String> remoteAddresses) {
        List<Participant> participants = new ArrayList<>();
        for (String remoteAddress : remoteAddresses) {
            Participant participant = new Participant();
            participant.remoteAddress = remoteAddress;
            participants.add(participant);
        }
        return participants;
    }

    /**
     * Replaces a conversation's participant list with the one in values. The conversation is found
     * by id, group contribution id or group conversation id and must exist, otherwise
     * IllegalArgumentException. An empty or missing list removes everyone; otherwise stored
     * participants absent from the new list are deleted, present ones updated and new ones
     * inserted. State changes become status messages unless transient_ignore_insert_status_message
     * is true.
     */
    private int addOrRemoveParticipants(ContentValues values) {
        Logger.debug(TAG + ": addOrRemoveParticipants: values=", values);

        final Date NOW = Calendar.getInstance().getTime();

        // Create a Conversation
        Conversation recipientConversation = Conversation.fromContentValues(values);

        // Check the Conversation exists
        Cursor recipientConversationCursor = database.conversationDao().getConversationByIds(recipientConversation.id, recipientConversation.groupContributionId, recipientConversation.groupConversationId);
        // The last argument is true here, unlike the other fromCursor calls; the code below reads
        // existingRecipientConversation.participants as the stored participant set.
        Conversation existingRecipientConversation = Conversation.fromCursor(getContext(), recipientConversationCursor, true, true, null, true);
        if (existingRecipientConversation == null) {
            throw new IllegalArgumentException("Cannot find conversation in database matching " + recipientConversation);
        }

        boolean ignoreInsertParticipantStatusMessage = values.containsKey("transient_ignore_insert_status_message") ?
                values.getAsBoolean("transient_ignore_insert_status_message") : false;

        Set<Participant> removedParticipants = new HashSet<>();
        String addressesIdString;
        if (recipientConversation.participants == null || recipientConversation.participants.isEmpty()) {
            Logger.debug(TAG + ": addOrRemoveParticipants: removing all participants for conversation " + recipientConversation);
            // Removing everyone: all stored participants are deleted, form the removed set for
            // LEFT messages below, and addressesId becomes empty.
            database.participantDao().deleteParticipants(existingRecipientConversation.id);
            removedParticipants = existingRecipientConversation.participants;
            addressesIdString = ""; // No participants
        } else {
            // Attach the participants to the existing conversation
            for (Participant updatedParticipant : recipientConversation.participants) {
                Logger.debug(TAG + ": addOrRemoveParticipants: converting phone number and adding conversation id for participant " + updatedParticipant);
                updatedParticipant.conversationId = existingRecipientConversation.id;
            }

            // Convert to ids and set it as new value for the Conversation
            Logger.debug(TAG + ": addOrRemoveParticipants: updating conversation by adding participants " + recipientConversation.participants);
            // Address ids come from the new list only, so the rewritten addressesId lists exactly
            // the participants that remain.
            Set<Long> participantsId = MessagingProviderHelper.getOrCreateAddressesIdFromParticipants(database, recipientConversation.participants);
            addressesIdString = MessagingProviderHelper.getAddressesIdString(participantsId);

            if (existingRecipientConversation.participants != null && !existingRecipientConversation.participants.isEmpty()) {
                Logger.debug(TAG + ": addOrRemoveParticipants: checking if some participants need to be removed");
                for (Participant existingParticipant : existingRecipientConversation.participants) {
                    // Membership uses Participant's equals and hashCode, so whatever those compare
                    // decides whether a stored participant counts as still present.
                    boolean stillParticipating = recipientConversation.participants.contains(existingParticipant);
                    if (!stillParticipating) {
                        Logger.debug(TAG + ": addOrRemoveParticipants: removing participant " + existingParticipant);
                        removedParticipants.add(existingParticipant);
                    }
                }
                database.participantDao().deleteParticipants(removedParticipants);
            }

            for (Participant participant : recipientConversation.participants) {
                boolean insertUiStatus = false;

                // Check if a participant already exists for this conversation
                if (existingRecipientConversation.participants.contains(participant)) {
                    Logger.debug(TAG + ": addOrRemoveParticipants: updating participant " + participant);
                    participant.dateModification = NOW;
                    Participant existingParticipant = getParticipant(existingRecipientConversation.participants, participant.id);
                    // An existing participant gets a status message only when its stored state,
                    // found by the incoming participant's id, differs from the incoming state.
                    if (existingParticipant != null && existingParticipant.participantState != participant.participantState) {
                        insertUiStatus = true;
                    }
                    database.participantDao().updateParticipant(participant);
                } else {
                    // A participant new to the conversation always qualifies for a status message,
                    // subject to the ignore flag and to insertParticipantStatusMessage's own
                    // filters.
                    insertUiStatus = true;
                    Logger.debug(TAG + ": addOrRemoveParticipants: adding participant " + participant);
                    participant.date = NOW;
                    database.participantDao().insertParticipant(participant);
                }

                // Group chat logic: update participants
                if (!ignoreInsertParticipantStatusMessage && insertUiStatus) {
                    participant.conversationId = existingRecipientConversation.id;
                    insertParticipantStatusMessage(participant, participant.participantStatusMessageId);
                }
            }
        }


        // Handle removed participants
        if (!ignoreInsertParticipantStatusMessage) {
            for (Participant removedParticipant : removedParticipants) {
                removedParticipant.conversationId = existingRecipientConversation.id;
                removedParticipant.participantState = Participant.ParticipantState.LEFT;
                insertParticipantStatusMessage(removedParticipant, removedParticipant.participantStatusMessageId);
            }
        }

        // Update Conversation
        existingRecipientConversation.addressesId = addressesIdString;
        // If exactly one row was updated, the result becomes the size of the new participant list,
        // e.g. 3 for three participants and 0 for an empty list. Otherwise the DAO's count is
        // returned as-is and no notification is sent.
        int numberOfParticipantUpdated = database.conversationDao().updateConversation(existingRecipientConversation);

        // Notify conversation update
        if (numberOfParticipantUpdated == 1) {
            notifyConversationUri(existingRecipientConversation.id, null, null);
            numberOfParticipantUpdated = recipientConversation.participants != null ? recipientConversation.participants.size() : 0;
        }

        return numberOfParticipantUpdated;
    }

    /**
     * Reads the conversation, sets its modification date to now and writes it back; a missing
     * conversation is skipped. The whole row is rewritten, so a copy the caller writes later
     * replaces this change.
     */
    private void updateConversationModificationDate(long conversationId) {
        Conversation conversation = Conversation.fromCursor(getContext(), database.conversationDao().getConversationByIds(conversationId, null, null), true, true, null, false);
        if (conversation != null) {
            conversation.dateModification = Calendar.getInstance().getTime();
            database.conversationDao().updateConversation(conversation);
        }
    }

    /**
     * Adjusts one counter by one: forUnreadMessage picks nbUnreadMessages instead of nbMessages,
     * increment picks +1 or -1. Decrements stop at zero, so 0 stays 0 and 1 becomes 0.
     * Synchronized on the provider instance so two calls cannot both read the same old value and
     * lose a change. A null message or missing conversation does nothing.
     */
    private synchronized void updateNbMessagesConversation(Message message, boolean forUnreadMessage, boolean increment) {
        if (message != null) {
            Conversation conversation = Conversation.fromCursor(getContext(), database.conversationDao().getConversationByIds(message.conversationId, null, null), true, true, null, false);
            if (conversation != null) {
                int nb = conversation.nbMessages;
                if (forUnreadMessage) {
                    nb = conversation.nbUnreadMessages;
                }
                if (increment) {
                    nb += 1;
                } else {
                    if (nb > 0) {
                        nb -= 1;
                    } else {
                        nb = 0;
                    }
                }
                if (forUnreadMessage) {
                    conversation.nbUnreadMessages = nb;
                } else {
                    conversation.nbMessages = nb;
                }
                Logger.debug(TAG + ": updateNbMessagesConversation: updating nb messages for conversation " + conversation);
                database.conversationDao().updateConversation(conversation);
            }

        }
    }

    /**
     * Always notifies the general participant URI, then the participant, conversation and group
     * URIs whose ids are present (above 0 or non-empty); the callers shown pass -1 for the
     * participant id.
     */
    private void notifyParticipantUri(long participantId, long conversationId, String contributionId, String conversationGroupId) {
        String authority = MessagingContractData.getAuthorityFromResources(getContext());
        getContext().getContentResolver().notifyChange(MessagingHelper.Participant.getNotifyUpdateDelete(authority), null);
        if (participantId > 0) {
            getContext().getContentResolver().notifyChange(MessagingHelper.Participant.getNotifyUpdateDelete(authority, participantId), null);
        }
        if (conversationId > 0) {
            getContext().getContentResolver().notifyChange(MessagingHelper.Participant.getNotifyUpdateDeleteOnConversationId(authority, conversationId), null);
        }
        if (!TextUtils.isEmpty(contributionId)) {
            getContext().getContentResolver().notifyChange(MessagingHelper.Participant.getNotifyUpdateDeleteOnGroupContributionId(authority, contributionId), null);
        }
        if (!TextUtils.isEmpty(conversationGroupId)) {
            getContext().getContentResolver().notifyChange(MessagingHelper.Participant.getNotifyUpdateDeleteOnGroupConversationId(authority, conversationGroupId), null);
        }
    }

    /**
     * Always notifies the general chatbot URI; the per-row URI only for an id above 0.
     */
    private void notifyChatbotInfoUri(long chatbotInfoId) {
        String authority = MessagingContractData.getAuthorityFromResources(getContext());
        getContext().getContentResolver().notifyChange(MessagingHelper.Chatbot.getNotifyUpdateDelete(authority), null);
        if (chatbotInfoId > 0) {
            getContext().getContentResolver().notifyChange(MessagingHelper.Chatbot.getNotifyUpdateDelete(authority, chatbotInfoId), null);
        }
    }

    /**
     * The general conversation URI is always notified; the id URI only for ids above 0, and each
     * group id URI only when that id is non-empty.
     */
    private void notifyConversationUri(long conversationId, String groupContributionId, String groupConversationId) {
        String authority = MessagingContractData.getAuthorityFromResources(getContext());
        getContext().getContentResolver().notifyChange(MessagingHelper.Conversation.getNotifyInsertUpdateDelete(authority), null);
        if (conversationId > 0) {
            getContext().getContentResolver().notifyChange(MessagingHelper.Conversation.getNotifyUpdateDelete(authority, conversationId), null);
        }
        if (!TextUtils.isEmpty(groupContributionId)) {
            getContext().getContentResolver().notifyChange(MessagingHelper.Conversation.getNotifyUpdateDeleteOnGroupContributionId(authority, groupContributionId), null);
        }
        if (!TextUtils.isEmpty(groupConversationId)) {
            getContext().getContentResolver().notifyChange(MessagingHelper.Conversation.getNotifyUpdateDeleteOnGroupConversationId(authority, groupConversationId), null);
        }
    }

    /**
     * Always notifies the general message URI. With a type, it also notifies the type's collection
     * URI and the per-message URI for each identifier given: a non-empty messageId string and a
     * numeric id above 0. Types without a case here, sticker and conversation status, get only the
     * general notification.
     */
    private void notifyMessageUri(long messageId, String messageMessageId, Message.Type messageType) {
        String authority = MessagingContractData.getAuthorityFromResources(getContext());
        getContext().getContentResolver().notifyChange(MessagingHelper.Message.getNotifyUpdateDelete(authority), null);
        if (messageType == null) {
            Logger.info(TAG + ": notifyMessageUri: type is null, not notifying specific");
            return;
        }
        if (!TextUtils.isEmpty(messageMessageId)) {
            switch (messageType) {
                case TEXT:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Text.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Text.getNotifyUpdateDelete(authority, messageMessageId), null);
                    break;
                case FILE:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.File.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.File.getNotifyUpdateDelete(authority, messageMessageId), null);
                    break;
                case LOCATION:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Location.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Location.getNotifyUpdateDelete(authority, messageMessageId), null);
                    break;
                case CHAT_BOT_INCOMING:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Chatbot.Incoming.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Chatbot.Incoming.getNotifyUpdateDelete(authority, messageMessageId), null);
                    break;
                case CHAT_BOT_RESPONSE:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Chatbot.Response.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Chatbot.Response.getNotifyUpdateDelete(authority, messageMessageId), null);
                    break;
            }
        }
        if (messageId > 0) {
            switch (messageType) {
                case TEXT:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Text.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Text.getNotifyUpdateDelete(authority, messageId), null);
                    break;
                case FILE:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.File.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.File.getNotifyUpdateDelete(authority, messageId), null);
                    break;
                case LOCATION:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Location.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Location.getNotifyUpdateDelete(authority, messageId), null);
                    break;
                case CHAT_BOT_INCOMING:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Chatbot.Incoming.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Chatbot.Incoming.getNotifyUpdateDelete(authority, messageId), null);
                    break;
                case CHAT_BOT_RESPONSE:
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Chatbot.Response.getNotifyUpdateDelete(authority), null);
                    getContext().getContentResolver().notifyChange(MessagingHelper.Message.Chatbot.Response.getNotifyUpdateDelete(authority, messageId), null);
                    break;
            }
        }
    }

    /**
     * Allows the call when the calling package is in the caller_authorized_package_names array, or
     * when the array is empty, which turns the check off. The uid comes from Binder.getCallingUid,
     * which outside a binder call is this process's own uid.
     */
    private boolean isCallerAuthorized()
    {
        final String[] packageNames = getContext().getResources().getStringArray(R.array.caller_authorized_package_names);
        if ((packageNames == null) || (packageNames.length == 0)) {
            Logger.debug(TAG + ": checkCaller: disabled");
            return true;
        }

        boolean result = false;
        String callingPackage = getContext().getPackageManager().getNameForUid(Binder.getCallingUid());
        // Stops at the first exact match; the name from getNameForUid must equal an entry
        // character for character.
        for (final String packageName : packageNames) {
            result = callingPackage.equals(packageName);
            if (result) {
                break;
            }
        }

        if (!result) {
            Logger.debug(TAG + ": checkCaller: not authorized");
        }
        return result;
    }
}
