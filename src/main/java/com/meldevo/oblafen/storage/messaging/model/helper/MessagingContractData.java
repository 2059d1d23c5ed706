package com.meldevo.oblafen.storage.messaging.model.helper;

import a.q.a.a.b.Logger;
import com.meldevo.oblafen.storage.messaging.provider.R;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MessagingContractData {
    private static final String TAG = MessagingContractData.class.getCanonicalName();
    /**
     * This separator is shared by the id-and-number and number-list encodings, and the provider
     * splits on it. Changing it breaks both directions.
     */
    public static final String PHONE_NUMBER_QUERY_SEPARATOR = ";";
    /**
     * This marks the subject segment inside a ';'-separated number list. The parser finds it with
     * contains(), not by its position in the list.
     */
    public static final String SUBJECT_QUERY = "subject=";
    public static final String ONE_TO_MANY_QUERY = "oneToMany";
    public static final String EXTRAS_NEW_SUBJECT = "newSubject";
    public static final String EXTRAS_NEW_ICON = "newIcon";
    public static final String EXTRAS_WARNING = "warning";
    public static final String EXTRAS_REMOTE_ORIGINATING_ICON_UPDATE = "remoteOriginatingIconUpdate";
    public static final String EXTRAS_REMOTE_ORIGINATING_SUBJECT_UPDATE = "remoteOriginatingSubjectUpdate";

    // the authority string for the messaging content provider
    // this can be built from a xml string resource
    private static final String DEFAULT_AUTHORITY = "com.meldevo.oblafen.provider.messaging"; // default value if no authority is defined in the xml resource
    /**
     * Once this is false, it is never set back to true within the process.
     */
    private static boolean tryDynamicAuthority = true;
    /**
     * This holds a value only after a provider was found under it. While empty, the resolver tries
     * again on each call.
     */
    private static String dynamicAuthorityResolved;

    /* path for fetching all data */
    public static final String PATH_URI_ALL = "all";

    /* path for fetching less data from a particular provider */
    public static final String PATH_URI_CONVERSATION = "conversation";
    public static final String PATH_URI_MESSAGE = "message";
    public static final String PATH_URI_TEXT_MESSAGE = "text";
    public static final String PATH_URI_FILE_MESSAGE = "file";
    public static final String PATH_URI_LOCATION_MESSAGE = "location";
    public static final String PATH_URI_STICKER_MESSAGE = "sticker";
    public static final String PATH_URI_CONVERSATION_STATUS_MESSAGE = "conversationStatus";
    public static final String PATH_URI_PARTICIPANT = "participant";
    public static final String PATH_URI_CHAT_BOT_INFO = "chatBotInfo";
    public static final String PATH_URI_CHAT_BOT_INCOMING_MESSAGE = "chatBotIncoming";
    public static final String PATH_URI_CHAT_BOT_RESPONSE_MESSAGE = "chatBotResponse";

    /* path for fetching more data from a particular provider.
     * These are defined as complete literals for use at the content provider;
     * the content provider and the access clients have to agree on them. */
    public static final String PATH_URI_ADDRESS = "phoneNumber";
    public static final String PATH_URI_ADDRESSES = "phoneNumbers";
    /**
     * These compound paths are matched literally by the provider, so changing a segment here
     * breaks lookups unless the provider changes with it.
     */
    public static final String PATH_URI_ADDRESSES_CONVERSATION_ID = PATH_URI_ADDRESSES + "/conversationId";
    public static final String PATH_URI_ADDRESS_CONVERSATION_ID = PATH_URI_ADDRESS + "/conversationId";

    // same as for PATH_URI_ADDRESS_CONVERSATION_ID
    public static final String PATH_URI_ADDRESS_TEXT_MESSAGE_ID = PATH_URI_ADDRESS + "/textMessageId";
    public static final String PATH_URI_ADDRESS_FILE_MESSAGE_ID = PATH_URI_ADDRESS + "/fileMessageId";
    public static final String PATH_URI_ADDRESS_LOCATION_MESSAGE_ID = PATH_URI_ADDRESS + "/locationMessageId";
    public static final String PATH_URI_ADDRESS_STICKER_MESSAGE_ID = PATH_URI_ADDRESS + "/stickerMessageId";

    /* a mechanism to get all messages from all providers - these would be compound data */
    public static final String PATH_URI_ALL_MESSAGES = "messages";
    public static final String PATH_URI_ALL_MESSAGES_PHONE_NUMBERS = PATH_URI_ALL_MESSAGES + "/phoneNumbers";
    public static final String PATH_URI_ALL_MESSAGES_CONTACT_ID = PATH_URI_ALL_MESSAGES + "/nativeContactId";
    public static final String PATH_URI_ALL_MESSAGES_UNREAD = PATH_URI_ALL_MESSAGES + "/unread";
    public static final String PATH_URI_ALL_MESSAGES_GROUP_CONTRIBUTION_ID = PATH_URI_ALL_MESSAGES + "/groupContributionId";
    public static final String PATH_URI_ALL_MESSAGES_GROUP_CONVERSATION_ID = PATH_URI_ALL_MESSAGES + "/groupConversationId";

    /**
     * This resolves to "messages/unread/count/conversationId", and it must match the path the
     * provider registers.
     */
    public static final String PATH_URI_COUNT_ALL_MESSAGES_UNREAD_CONVERSATION_ID = PATH_URI_ALL_MESSAGES_UNREAD + "/count" + "/conversationId";

    /**
     * Unlike the paths above, this one is joined without a '/' separator. It must stay exactly as
     * the provider matches it.
     */
    public static final String PATH_URI_FILE_MESSAGE_TRANSACTION_ID = PATH_URI_FILE_MESSAGE + "transactionId";

    public static final String PATH_URI_CONVERSATION_PHONE_NUMBERS = PATH_URI_CONVERSATION + "/phoneNumbers";
    public static final String PATH_URI_CONVERSATION_GROUP_CONTRIBUTION_ID = PATH_URI_CONVERSATION + "/groupContributionId";
    public static final String PATH_URI_CONVERSATION_GROUP_CONVERSATION_ID = PATH_URI_CONVERSATION + "/groupConversationId";

    /* gets the latest conversation status message status for a conversation */
    public static final String PATH_URI_CONVERSATION_STATUS_MESSAGE_LATEST = PATH_URI_CONVERSATION_STATUS_MESSAGE + "Latest";

    /* called when we do not know whether the conversation id exists or not
     * through getOrCreate call */
    public static final String PATH_URI_CONVERSATION_GET_OR_CREATE = PATH_URI_CONVERSATION + "/getOrCreate";
    public static final String PATH_URI_CONVERSATION_GET_OR_CREATE_ONE_TO_MANY = PATH_URI_CONVERSATION + "/getOrCreateOneToMany";

    public static final String PATH_URI_PARTICIPANTS_CONVERSATION = "conversationParticipants"; // complex queries
    public static final String PATH_URI_PARTICIPANTS_CONVERSATION_ID = PATH_URI_PARTICIPANT + "/conversationId"; // select participants by conversation id
    public static final String PATH_URI_PARTICIPANTS_GROUP_CONTRIBUTION_ID = PATH_URI_PARTICIPANT + "/groupContributionId";
    public static final String PATH_URI_PARTICIPANTS_GROUP_CONVERSATION_ID = PATH_URI_PARTICIPANT + "/groupConversationId";
    public static final String PATH_URI_PARTICIPANT_CONVERSATION_PHONE_NUMBER = PATH_URI_PARTICIPANT + "/conversationIdPhoneNumber"; // use conversation id and phone number
    public static final String PATH_URI_PARTICIPANT_GROUP_CONTRIBUTION_ID_PHONE_NUMBER = PATH_URI_PARTICIPANT + "/groupContributionIdPhoneNumber"; // use group contribution id and phone number

    /**
     * Structure with both conversation id or group contribution id and phone number
     */
    public static class ConversationPhoneNumberQuery {
        public long conversationId;
        public String groupContributionId;
        public String phoneNumber;

        @Override
        public String toString() {
            return "ConversationPhoneNumberQuery{" +
                    "conversationId=" + conversationId +
                    ", groupContributionId='" + groupContributionId + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    '}';
        }
    }

    /**
     * Structure with both a list with phone numbers and a subject
     */
    public static class PhoneNumbersQuery {
        public List<String> numbers;
        public String subject;

        @Override
        public String toString() {
            return "PhoneNumbersQuery{" +
                    "numbers=" + numbers +
                    ", subject='" + subject + '\'' +
                    '}';
        }
    }

    /**
     * Converts conversationId and a phone number into a string for query
     * @param conversationId Conversation id
     * @param groupContributionId Group contribution id
     * @param phoneNumber Phone number
     */
    public static String convertConversationInfosAndPhoneNumberForContentResolverQuery(long conversationId, String groupContributionId, String phoneNumber) {
        // The output is the "id;phoneNumber" form that
        // convertConversationInfosAndPhoneNumberFromUri parses.
        String uriSelectArg = null;
        // check phone number
        if ((conversationId <= 0 && TextUtils.isEmpty(groupContributionId)) || TextUtils.isEmpty(phoneNumber)) {
            Logger.info(TAG + ": convertConversationInfosAndPhoneNumberForContentResolverQuery: phoneNumber is null or empty or no valid conversation id");
        } else {
            // A non-empty groupContributionId takes priority over conversationId, so only one of
            // the two is ever written. For example, (42, null, "+15551234") gives "42;+15551234",
            // and (0, "grp", "+15551234") gives "grp;+15551234".
            uriSelectArg = (TextUtils.isEmpty(groupContributionId) ? conversationId : groupContributionId) +
                    PHONE_NUMBER_QUERY_SEPARATOR + phoneNumber; // convert conversation id + phone number
        }

        return uriSelectArg;
    }

    /**
     * Convert string to conversationId and a phone number
     * @param conversationAndPhoneNumber Conversation Id and phone number in form of "conversationid;phonenumber"
     * @return ConversationPhoneNumberQuery object
     */
    public static ConversationPhoneNumberQuery convertConversationInfosAndPhoneNumberFromUri(String conversationAndPhoneNumber) {
        // Returns null only for null or empty input. Input that is present but malformed still
        // returns a non-null object whose fields are unset.
        ConversationPhoneNumberQuery outcome = null;
        // split phone number and conversation id
        if (!TextUtils.isEmpty(conversationAndPhoneNumber)) {
            outcome = new ConversationPhoneNumberQuery();
            String[] conversationIdAndPhoneNumber = conversationAndPhoneNumber.split(PHONE_NUMBER_QUERY_SEPARATOR);
            // contract is that the conversation id and the phone number are split by a semicolon
            if (conversationIdAndPhoneNumber != null && conversationIdAndPhoneNumber.length == 2) {
                try {
                    // Any first part that parses as a long is taken as a conversation id. A group
                    // id made only of digits would therefore land in conversationId, not in
                    // groupContributionId.
                    outcome.conversationId = Long.parseLong(conversationIdAndPhoneNumber[0]);
                } catch (NumberFormatException e) {
                    // if it fails it's probably the group id
                    outcome.groupContributionId = conversationIdAndPhoneNumber[0];
                }

                outcome.phoneNumber = conversationIdAndPhoneNumber[1];
            } else {
                Logger.info(TAG + ": convertConversationInfosAndPhoneNumberFromUri: conversationAndPhoneNumber is not valid");
            }
        } else {
            Logger.info(TAG + ": convertConversationInfosAndPhoneNumberFromUri: conversationAndPhoneNumber is null or empty");
        }

        return outcome;
    }

    /**
     * Convert phone number list into a string for content resolver query
     * with a certain separator
     *
     * @param phoneNumbers The phone numbers list
     * @return Formatted string
     */
    public static String convertPhoneNumbersForContentResolverQuery(List<String> phoneNumbers, String subject) {
        String uriSelectArg = null;
        // check phone numbers
        if (!phoneNumbers.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String phoneNumber : phoneNumbers) {
                // Every number is followed by a separator, so the last character is always ';' at
                // this point.
                builder.append(phoneNumber).append(PHONE_NUMBER_QUERY_SEPARATOR);
            }
            if (TextUtils.isEmpty(subject)) {
                // The trailing ';' is dropped. For example, ["1","2"] gives "1;2".
                uriSelectArg = builder.substring(0, builder.length() - 1).toString();
            } else {
                // The trailing ';' is kept here, so the subject becomes its own segment. For
                // example, ["1","2"] with subject "Hi" gives "1;2;subject=Hi".
                uriSelectArg = builder.append(SUBJECT_QUERY + subject).toString();
            }
        } else {
            Logger.info(TAG + ": convertPhoneNumbersForContentResolverQuery: phoneNumbers is null or empty");
        }

        return uriSelectArg;
    }

    /**
     * Convert phone number string to list
     *
     * @param phoneNumbers formatted string
     * @return The phone numbers list
     */
    public static PhoneNumbersQuery convertPhoneNumbersAndSubjectFromUriToList(String phoneNumbers) {
        PhoneNumbersQuery phoneNumberAndSubjectQuery = null;
        // split phone numbers
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            phoneNumberAndSubjectQuery = new PhoneNumbersQuery();
            List<String> numbers = new ArrayList<String>();
            // contract is that the phone numbers are split by a semicolon
            for (String phoneNumber : phoneNumbers.split(PHONE_NUMBER_QUERY_SEPARATOR)) {
                // Any segment containing "subject=" is treated as the subject, so a number segment
                // holding that text would be taken for the subject as well.
                if (phoneNumberAndSubjectQuery.subject != null) {
                    // the subject is the last segment, so any later segment is part of it
                    phoneNumberAndSubjectQuery.subject += PHONE_NUMBER_QUERY_SEPARATOR + phoneNumber;
                } else if (phoneNumber.contains(SUBJECT_QUERY)) {
                    // Only the text between the first and second "subject=" is kept. A segment
                    // that ends right after "subject=" makes split return one element, so index 1
                    // throws.
                    phoneNumberAndSubjectQuery.subject = phoneNumber.split(SUBJECT_QUERY)[1];
                } else {
                    numbers.add(phoneNumber);
                }
            }
            // For input like "1;2;subject=Hi" this gives numbers ["1","2"] and subject "Hi".
            // Without a subject segment, subject stays null.
            phoneNumberAndSubjectQuery.numbers = numbers;
        } else {
            Logger.info(TAG + ": convertPhoneNumbersAndSubjectFromUriToList: phoneNumbers is null or empty");
        }

        return phoneNumberAndSubjectQuery;
    }

    /**
     * Gets the authority as resolved with injected context that has access to resources.
     * <p/>
     * Note: to extract an authority from the xml resource, you can refer to it using in an instance of
     * {@link android.content.Context} with {@code getString(R.string.messaging_provider_authority)}
     *
     * @param context context with access to resources
     * @return resolved authority or default authority
     */
    public static final synchronized String getAuthorityForHelper(Context context) {
        String authority = DEFAULT_AUTHORITY;

        // The resolved authority is cached only after a provider answers to it, so later calls
        // return it at once. Any failure clears tryDynamicAuthority, and from then on every call
        // returns DEFAULT_AUTHORITY without checking resources again. The method is synchronized
        // so that two threads cannot resolve and write these two static fields at the same time.
        if (tryDynamicAuthority) {
            // use the cached authority if it was already resolved
            if (!TextUtils.isEmpty(dynamicAuthorityResolved)) {
                return dynamicAuthorityResolved;
            } else {
                try {
                    // note: these calls are NOT cached
                    authority = getAuthorityFromResources(context); // get the authority from the xml resource string
                    Logger.debug(TAG + ": getAuthorityForHelper: authority=", authority);

                    // tiny check that this could be valid
                    if (TextUtils.isEmpty(authority)) {
                        Logger.debug(TAG + ": getAuthorityForHelper: authority is empty");
                        // An empty resource string falls back to the default, but the provider
                        // lookup below still runs against that default.
                        authority = DEFAULT_AUTHORITY;
                    }

                    // check if we can find this provider
                    Uri someUri = Uri.parse("content://" + authority);
                    // acquireContentProviderClient returns null when no provider is registered
                    // under this authority. That is the only test used to decide whether the
                    // resource value can be trusted as an authority.
                    ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(someUri);
                    if (contentProviderClient == null) {
                        Logger.debug(TAG + ": getAuthorityForHelper: cannot resolve provider with authority ", authority);
                        authority = DEFAULT_AUTHORITY;
                        // Turning this flag off is permanent for the process. A provider that gets
                        // installed later is never picked up, and every call returns
                        // DEFAULT_AUTHORITY.
                        tryDynamicAuthority = false; // try this only once
                    } else {
                        Logger.debug(TAG + ": getAuthorityForHelper: resolved provider with authority ", authority);
                        // The cache is written before the client is closed, so a resolved
                        // authority stays cached even if closing fails afterwards. The catch block
                        // below would still clear tryDynamicAuthority in that case.
                        dynamicAuthorityResolved = authority; // cache if it can be resolved
                        // ContentProviderClient.close() exists from API 24 (N). Older platforms
                        // only offer release(), which frees the same client.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentProviderClient.close();
                        } else {
                            contentProviderClient.release();
                        }
                    }
                } catch (Throwable e) { // the resource string may not be available
                    tryDynamicAuthority = false;
                    Logger.error(TAG + ": getAuthorityForHelper: string resource R.string.messaging_provider_authority not available");
                }

                // When resolving fails or finds no provider, this is DEFAULT_AUTHORITY. When a
                // provider is found, it is the value read from resources.
                return authority;
            }
        } else {
            return authority;
        }
    }

    /**
     * Get the authority from the resource string
     *
     * @param context Context
     * @return resource string
     */
    public static final String getAuthorityFromResources(Context context) {
        // This reads the resource every time it is called. Caching happens only in
        // getAuthorityForHelper.
        return context.getString(R.string.messaging_provider_authority);
    }

    /**
     * Gets uri corresponding to extracting all data.
     * NOTE: unless this route is very optimized, retrieving so much data out could
     * bring the app into a less responsive state.
     *
     * @param authority authority for provider
     * @return uri
     */
    public static Uri getAll(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_ALL);
    }

    //-------------------------------------------------------------
    // conversation info uris
    public static final Uri getConversation(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION);
    }

    public static final Uri getConversation(String authority, long conversationId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION), String.valueOf(conversationId));
    }

    /**
     * Gets the {@link Uri} for getting or creating a Conversation database entry
     * according to the given participants.
     *
     * @param authority       provider authority
     * @param participantList All the participants (phone numbers)
     * @return {@link Uri} for getting or creating a conversation database entry
     */
    public static final Uri getConversationOrCreate(String authority, String participantList) {
        // participantList is appended as a single encoded segment, so the ';' separators inside it
        // are escaped and not treated as path splits.
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION_GET_OR_CREATE), participantList);
    }

    /**
     * Gets the {@link Uri} for getting or creating a Conversation database entry
     * according to the given participants. For one to many.
     *
     * @param authority       provider authority
     * @param participantList All the participants (phone numbers)
     * @return {@link Uri} for getting or creating a conversation database entry
     */
    public static final Uri getConversationOrCreateOneToMany(String authority, String participantList) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION_GET_OR_CREATE_ONE_TO_MANY), participantList);
    }

    /**
     * Gets the {@link Uri} for getting a conversation by the given phone numbers
     *
     * @param authority    provider authority
     * @param phoneNumbers the phone numbers
     * @return {@link Uri} for getting a conversation by phone numbers
     */
    public static final Uri getConversationByPhoneNumbers(String authority, String phoneNumbers) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION_PHONE_NUMBERS), phoneNumbers);
    }

    /**
     * Gets the {@link Uri} for getting a conversation by the given group contribution id
     *
     * @param authority           provider authority
     * @param groupContributionId the group contribution id
     * @return {@link Uri} for getting a conversation by group contribution id
     */
    public static final Uri getConversationByGroupContributionId(String authority, String groupContributionId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION_GROUP_CONTRIBUTION_ID), groupContributionId);
    }

    /**
     * Gets the {@link Uri} for getting a conversation by the given group conversation id
     *
     * @param authority           provider authority
     * @param groupConversationId the group conversation id
     * @return {@link Uri} for getting a conversation by group conversation id
     */
    public static final Uri getConversationByGroupConversationId(String authority, String groupConversationId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION_GROUP_CONVERSATION_ID), groupConversationId);
    }

    //-------------------------------------------------------------
    // participant info uris
    public static final Uri getParticipant(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_PARTICIPANT);
    }

    public static final Uri getParticipant(String authority, long participantId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_PARTICIPANT), String.valueOf(participantId));
    }

    public static final Uri getParticipantsByConversationId(String authority, long conversationId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_PARTICIPANTS_CONVERSATION_ID), String.valueOf(conversationId));
    }

    public static final Uri getParticipantsByGroupContributionId(String authority, String groupContributionId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_PARTICIPANTS_GROUP_CONTRIBUTION_ID), groupContributionId);
    }

    public static final Uri getParticipantsByGroupConversationId(String authority, String groupConversationId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_PARTICIPANTS_GROUP_CONVERSATION_ID), groupConversationId);
    }

    public static final Uri getParticipantByConversationIdAndPhoneNumber(String authority, long conversationId, String phoneNumber) {
        String uriSelectArg = convertConversationInfosAndPhoneNumberForContentResolverQuery(conversationId, null, phoneNumber); // convert conversation id + phone number

        // uriSelectArg is null if the conversation id is not positive or the phone number is
        // empty. The caller must supply valid values for the segment to be meaningful.
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_PARTICIPANT_CONVERSATION_PHONE_NUMBER), uriSelectArg);
    }

    public static final Uri getParticipantByGroupContributionIdAndPhoneNumber(String authority, String groupContributionId, String phoneNumber) {
        // Passing 0 makes the group contribution id the only key. An empty group id therefore
        // yields a null segment.
        String uriSelectArg = convertConversationInfosAndPhoneNumberForContentResolverQuery(0, groupContributionId, phoneNumber); // convert group contribution id + phone number

        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_PARTICIPANT_GROUP_CONTRIBUTION_ID_PHONE_NUMBER), uriSelectArg);
    }

    public static final Uri getParticipantsConversation(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_PARTICIPANTS_CONVERSATION);
    }

    //-------------------------------------------------------------
    // message status info uris
    public static final Uri getConversationStatusMessage(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION_STATUS_MESSAGE);
    }

    public static final Uri getConversationStatusMessage(String authority, long messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION_STATUS_MESSAGE), String.valueOf(messageId));
    }

    public static final Uri getConversationStatusMessageByMessageId(String authority, String messageId) {
        // This is the same path as the numeric overload, but it takes a string id, so the provider
        // has to tell the two forms apart.
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION_STATUS_MESSAGE), messageId);
    }

    public static final Uri getLatestConversationStatusMessageForParticipants(String authority, long conversationId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CONVERSATION_STATUS_MESSAGE_LATEST), String.valueOf(conversationId));
    }

    //-------------------------------------------------------------
    // message info uris (compound response)
    public static final Uri getMessageByMessageId(String authority, String messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_MESSAGE), messageId);
    }

    public static Uri getMessages(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_ALL_MESSAGES);
    }


    /**
     * Gets the uri for retrieving messages by conversation ID.
     *
     * @param authority      the authority to use for lookup
     * @param conversationId the conversation ID for search
     * @return A uri for querying the messages of the given conversation
     */
    public static Uri getMessagesByConversationId(String authority, long conversationId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_ALL_MESSAGES), String.valueOf(conversationId));
    }

    /**
     * Gets the uri for retrieving messages by group contribution id.
     *
     * @param authority      provider authority
     * @param groupContributionId the group contribution id
     * @return A uri for querying the messages
     */
    public static Uri getMessagesByGroupContributionId(String authority, String groupContributionId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_ALL_MESSAGES_GROUP_CONTRIBUTION_ID), groupContributionId);
    }

    /**
     * Gets the uri for retrieving messages by group conversation id.
     *
     * @param authority      provider authority
     * @param groupConversationId the group conversation id
     * @return A uri for querying the messages
     */
    public static Uri getMessagesByGroupConversationId(String authority, String groupConversationId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_ALL_MESSAGES_GROUP_CONVERSATION_ID), groupConversationId);
    }

    /**
     * Gets the uri for retrieving messages by phone numbers
     *
     * @param authority  the authority to use for lookup
     * @param phoneNumbers the phone numbers for search
     * @return A uri for querying the messages for the given numbers
     */
    public static Uri getMessagesByPhoneNumbers(String authority, String phoneNumbers) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_ALL_MESSAGES_PHONE_NUMBERS), phoneNumbers);
    }

    /**
     * Gets the uri for retrieving unread messages, limited to a conversation if its id is positive
     *
     * @param authority  the authority to use for lookup
     * @param conversationId the conversation id for search
     * @return A uri for querying the provider for unread messages
     */
    public static Uri getMessagesUnread(String authority, long conversationId) {
        Uri outcome = Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_ALL_MESSAGES_UNREAD);

        // A conversationId of zero or below means no conversation filter, and the uri then covers
        // unread messages of all conversations.
        if(conversationId > 0){
            outcome = Uri.withAppendedPath(outcome, String.valueOf(conversationId));
        }
        return outcome;
    }

    /**
     * Retrieves count of unread messages for a particular conversation id
     *
     * @param authority      provider authority
     * @param conversationId conversation id
     * @return The uri for query for the count
     */
    public static final Uri getCountAllMessagesUnreadByConversationId(String authority, long conversationId) {
        // The path here is "messages/unread/count/conversationId". The id is always appended, even
        // when it is zero or negative.
        Uri outcome = Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_COUNT_ALL_MESSAGES_UNREAD_CONVERSATION_ID);

        outcome = Uri.withAppendedPath(outcome, String.valueOf(conversationId));

        return outcome;
    }

    //-------------------------------------------------------------
    // text message info uris
    public static final Uri getTextMessage(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_TEXT_MESSAGE);
    }

    public static final Uri getTextMessage(String authority, long messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_TEXT_MESSAGE), String.valueOf(messageId));
    }

    public static final Uri getTextMessageByMessageId(String authority, String messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_TEXT_MESSAGE), messageId);
    }

    //-------------------------------------------------------------
    // file message info uris
    public static final Uri getFileMessage(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_FILE_MESSAGE);
    }

    public static final Uri getFileMessage(String authority, long messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_FILE_MESSAGE), String.valueOf(messageId));
    }

    public static final Uri getFileMessageByMessageId(String authority, String messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_FILE_MESSAGE), messageId);
    }

    public static final Uri getFileMessageByTransactionId(String authority, String fileTransactionId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_FILE_MESSAGE_TRANSACTION_ID), fileTransactionId);
    }

    //-------------------------------------------------------------
    // location message info uris
    public static final Uri getLocationMessage(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_LOCATION_MESSAGE);
    }

    public static final Uri getLocationMessage(String authority, long messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_LOCATION_MESSAGE), String.valueOf(messageId));
    }

    public static final Uri getLocationMessageByMessageId(String authority, String messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_LOCATION_MESSAGE), messageId);
    }

    //-------------------------------------------------------------
    // sticker message info uris
    public static final Uri getStickerMessage(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_STICKER_MESSAGE);
    }

    public static final Uri getStickerMessage(String authority, long messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_STICKER_MESSAGE), String.valueOf(messageId));
    }

    public static final Uri getStickerMessageByMessageId(String authority, String messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_STICKER_MESSAGE), messageId);
    }

    //-------------------------------------------------------------
    // chatbot info uris
    public static final Uri getChatbotInfo(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CHAT_BOT_INFO);
    }

    public static final Uri getChatbotInfo(String authority, long conversationId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CHAT_BOT_INFO), String.valueOf(conversationId));
    }

    /**
     * This shares the chatBotInfo path with the conversation-id overload. The chatbot url is
     * encoded into one segment.
     */
    public static final Uri getChatbotInfo(String authority, String chatbotUrl) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CHAT_BOT_INFO), chatbotUrl);
    }

    //-------------------------------------------------------------
    // chatbot incoming message info uris
    public static final Uri getChatbotIncomingMessage(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CHAT_BOT_INCOMING_MESSAGE);
    }

    public static final Uri getChatbotIncomingMessage(String authority, long messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CHAT_BOT_INCOMING_MESSAGE), String.valueOf(messageId));
    }

    public static final Uri getChatbotIncomingMessageByMessageId(String authority, String messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CHAT_BOT_INCOMING_MESSAGE), messageId);
    }

    //-------------------------------------------------------------
    // chatbot response message info uris
    public static final Uri getChatbotResponseMessage(String authority) {
        return Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CHAT_BOT_RESPONSE_MESSAGE);
    }

    public static final Uri getChatbotResponseMessage(String authority, long messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CHAT_BOT_RESPONSE_MESSAGE), String.valueOf(messageId));
    }

    public static final Uri getChatbotResponseMessageByMessageId(String authority, String messageId) {
        return Uri.withAppendedPath(Uri.withAppendedPath(Uri.parse("content://" + authority), PATH_URI_CHAT_BOT_RESPONSE_MESSAGE), messageId);
    }
}
