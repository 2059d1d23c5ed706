package com.meldevo.oblafen.storage.messaging.model.loaders;

import a.q.a.a.b.Logger;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meldevo.oblafen.storage.messaging.model.ChatbotIncomingMessage;
import com.meldevo.oblafen.storage.messaging.model.ChatbotInfo;
import com.meldevo.oblafen.storage.messaging.model.ChatbotResponseMessage;
import com.meldevo.oblafen.storage.messaging.model.ConversationStatusMessage;
import com.meldevo.oblafen.storage.messaging.model.FileMessage;
import com.meldevo.oblafen.storage.messaging.model.JsonUtils;
import com.meldevo.oblafen.storage.messaging.model.LocationMessage;
import com.meldevo.oblafen.storage.messaging.model.StickerMessage;
import com.meldevo.oblafen.storage.messaging.model.TextMessage;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;
import com.meldevo.oblafen.storage.messaging.model.helper.MessagingContractData;
import com.meldevo.oblafen.storage.messaging.model.helper.RcsDataHelper;
import com.meldevo.oblafen.storage.messaging.model.query.Query;
import com.meldevo.oblafen.storage.messaging.model.query.QueryDelete;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class to interact with the messaging system
 */
public final class MessagingHelper {

    private final static String TAG = MessagingHelper.class.getName();

    /**
     * Build a query string with the {@link Query} provided
     *
     * @return {@link String}
     */
    private static String buildQueryParameters( Query queryParameters ) {
        // A null Query gives a null string, which the resolver calls receive as "no selection" or
        // "no sort".
        return ( queryParameters != null ? JsonUtils.toJson( queryParameters ) : null );
    }

    /**
     * Build a queryDelete string with the {@link QueryDelete} provided
     *
     * @return {@link String}
     */
    private static String buildQueryParameters( QueryDelete queryParameters ) {
        // A null QueryDelete gives a null string, just as in the Query overload.
        return ( queryParameters != null ? JsonUtils.toJson( queryParameters ) : null );
    }

    /**
     * Helper to interact with the message system of type {@link Chatbot}
     */
    public final static class Chatbot {

        /**
         * Get a {@link ChatbotInfo} by id
         *
         * @param context Application context
         * @param id      {@link ChatbotInfo} id
         *
         * @return ChatbotInfo
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> id is null or empty</li>
         *                                  </ul>
         */
        public static ChatbotInfo get( Context context, String id ) {
            // An empty id is rejected here, as well as a null one.
            if ( context == null || TextUtils.isEmpty( id ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return ChatbotInfo.fromCursor( context.getContentResolver().query( MessagingContractData.getChatbotInfo( authority, id ), null, null, null, null ), true, true );
        }

        /**
         * Get a {@link ChatbotInfo} by id
         *
         * @param context Application context
         * @param id      {@link ChatbotInfo} id
         *
         * @return {@link ChatbotInfo}
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  </ul>
         */
        public static ChatbotInfo get( Context context, long id ) {
            // A numeric id gets no range check; any value is passed through to the URI.
            if ( context == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return ChatbotInfo.fromCursor( context.getContentResolver().query( MessagingContractData.getChatbotInfo( authority, id ), null, null, null, null ), true, true );
        }

        /**
         * Insert a new {@link ChatbotInfo} in the database
         *
         * @param context     Application context
         * @param chatbotInfo Chatbot
         *
         * @return Uri of the created chatbot
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> chatbotInfo is null</li>
         *                                  </ul>
         */
        public static Uri insert( Context context, ChatbotInfo chatbotInfo ) {
            if ( context == null || chatbotInfo == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return context.getContentResolver().insert( MessagingContractData.getChatbotInfo( authority ), chatbotInfo.toContentValues() );
        }

        /**
         * Update a {@link ChatbotInfo} in the database
         *
         * @param context         Application context
         * @param forUpdateChatbot Chatbot for update
         *
         * @return the number of rows updated
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> forUpdateChatbot is null</li>
         *                                  </ul>
         */
        public static int update( Context context, ChatbotInfo.ForUpdate forUpdateChatbot ) {
            if ( context == null || forUpdateChatbot == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return context.getContentResolver().update( MessagingContractData.getChatbotInfo( authority, forUpdateChatbot.id ), forUpdateChatbot.toContentValues(), null, null );
        }

        /**
         * Delete {@link ChatbotInfo} from the database
         *
         * @param context     Application context
         * @param chatbotInfo ChatbotInfo
         *
         * @return the number of rows deleted
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> chatbotInfo is null</li>
         *                                  </ul>
         */
        public static int delete( Context context, ChatbotInfo chatbotInfo ) {
            if ( context == null || chatbotInfo == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );

            return context.getContentResolver().delete( MessagingContractData.getChatbotInfo( authority, chatbotInfo.id ), null, null );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link Chatbot}
         *
         * @param authority Authority to insert the chatbot
         * @param id        Chatbot id
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDelete( String authority, long id ) {
            return MessagingContractData.getChatbotInfo( authority, id );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link Chatbot}
         *
         * @param authority Authority to insert the chatbot
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDelete( String authority ) {
            return MessagingContractData.getChatbotInfo( authority );
        }
    }

    /**
     * Helper to interact with the participant system of type {@link Participant}
     */
    public final static class Participant {

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link Participant}
         *
         * @param authority Authority to insert the participant
         * @param id        Participant id
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDelete( String authority, long id ) {
            return MessagingContractData.getParticipant( authority, id );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link Participant}
         *
         * @param authority Authority to insert the participant
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDelete( String authority ) {
            return MessagingContractData.getParticipant( authority );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link Conversation} by groupContributionId
         *
         * @param authority           Authority to insert the conversation
         * @param groupContributionId groupContributionId
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDeleteOnGroupContributionId( String authority, String groupContributionId ) {
            return MessagingContractData.getParticipantsByGroupContributionId( authority, groupContributionId );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link Conversation} by groupConversationId
         *
         * @param authority           Authority to insert the conversation
         * @param groupConversationId groupConversationId
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDeleteOnGroupConversationId( String authority, String groupConversationId ) {
            return MessagingContractData.getParticipantsByGroupConversationId( authority, groupConversationId );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link Conversation}
         *
         * @param authority      Authority to insert the conversation
         * @param conversationId conversation id
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDeleteOnConversationId( String authority, long conversationId ) {
            return MessagingContractData.getParticipantsByConversationId( authority, conversationId );
        }

        /**
         * Get a {@link Participant}
         *
         * @param context Application context
         * @param id      id of the {@link Participant}
         *
         * @return {@link Participant} if successful, null otherwise
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> id is less than or equal to 0</li>
         *                                  </ul>
         */
        public static com.meldevo.oblafen.storage.messaging.model.Participant get( Context context, long id ) {
            // Ids at or below 0 are rejected before any query runs.
            if ( context == null || id <= 0 ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return com.meldevo.oblafen.storage.messaging.model.Participant.fromCursor( context,
                    context.getContentResolver().query( MessagingContractData.getParticipant( authority, id ), null, null, null, null ), true,
                    true, true );
        }

        /**
         * Get a {@link Participant}
         *
         * @param context   Application context
         * @param contribId Participants contributionId as {@link String}
         * @param address   Participants address as {@link String}
         *
         * @return {@link Participant} if successful, null otherwise
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> contribId is null or empty</li>
         *                                  <li> address is null or empty</li>
         *                                  </ul>
         */
        public static com.meldevo.oblafen.storage.messaging.model.Participant get( Context context, String contribId, String address ) {
            if ( context == null || TextUtils.isEmpty( contribId ) || TextUtils.isEmpty( address ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            return com.meldevo.oblafen.storage.messaging.model.Participant.fromCursor( context,
                    context.getContentResolver().query( MessagingContractData.getParticipantByGroupContributionIdAndPhoneNumber( authority, contribId, address ),
                            null, null, null, null ), true, true, true );
        }

        /**
         * Get a {@link Participant}
         *
         * @param context        Application context
         * @param conversationId id of the {@link Conversation}
         * @param address        Participants address as {@link String}
         *
         * @return {@link Participant} if successful, null otherwise
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> address is null or empty</li>
         *                                  <li> conversationId is less than or equal to 0</li>
         *                                  </ul>
         */
        public static com.meldevo.oblafen.storage.messaging.model.Participant get( Context context, long conversationId, String address ) {
            if ( context == null || conversationId <= 0 || TextUtils.isEmpty( address ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            return com.meldevo.oblafen.storage.messaging.model.Participant.fromCursor( context,
                    context.getContentResolver().query( MessagingContractData.getParticipantByConversationIdAndPhoneNumber( authority, conversationId, address ),
                            null, null, null, null ), true, true, true );
        }

        /**
         * Add a new {@link Participant} to a {@link Conversation}. If originating id already exists, participant is updated.
         *
         * @param context      Application context
         * @param participants Set of {@link Participant}
         *
         * @return Number of affected rows
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> conversationId is less than or equal to 0</li>
         *                                  </ul>
         */
        public static int addDeleteUpdateByConversationId( Context context, long conversationId, Set<com.meldevo.oblafen.storage.messaging.model.Participant> participants ) {
            if ( context == null || conversationId <= 0 ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            // A temporary Conversation carries only the id and participants. Its content values
            // act as the request for the bulk participant update.
            com.meldevo.oblafen.storage.messaging.model.Conversation conversation = new com.meldevo.oblafen.storage.messaging.model.Conversation();
            conversation.id = conversationId;
            conversation.participants = participants;
            return context.getContentResolver().update( MessagingContractData.getParticipantsConversation( authority ), conversation.toContentValues(), null, null );
        }

        /**
         * Add a new {@link Participant} to a {@link Conversation}. If originating id already exists, participant is updated.
         *
         * @param context      Application context
         * @param participants Set of {@link Participant}
         *
         * @return Number of affected rows
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> groupContributionId is null or empty</li>
         *                                  </ul>
         */
        public static int addDeleteUpdateByGroupContributionId( Context context, String groupContributionId, Set<com.meldevo.oblafen.storage.messaging.model.Participant> participants ) {
            if ( context == null || TextUtils.isEmpty( groupContributionId ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            // Same as the conversation-id variant, but the conversation is identified by
            // groupContributionId and the id field is left unset.
            com.meldevo.oblafen.storage.messaging.model.Conversation conversation = new com.meldevo.oblafen.storage.messaging.model.Conversation();
            conversation.groupContributionId = groupContributionId;
            conversation.participants = participants;
            return context.getContentResolver().update( MessagingContractData.getParticipantsConversation( authority ), conversation.toContentValues(), null, null );
        }

        /**
         * Insert a new {@link Participant} in the database
         *
         * @param context     Application context
         * @param participant Participant
         *
         * @return Uri of the created participant
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> participant is null</li>
         *                                  </ul>
         */
        public static Uri insert( Context context, com.meldevo.oblafen.storage.messaging.model.Participant participant ) {
            if ( context == null || participant == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return context.getContentResolver().insert( MessagingContractData.getParticipant( authority ), participant.toContentValues() );
        }

        /**
         * Update a {@link Participant} in the database
         *
         * @param context        Application context
         * @param forUpdateParticipant Participant for update
         *
         * @return the number of rows updated
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> forUpdateParticipant is null</li>
         *                                  </ul>
         */
        public static int update( Context context, com.meldevo.oblafen.storage.messaging.model.Participant.ForUpdate forUpdateParticipant ) {
            if ( context == null || forUpdateParticipant == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return context.getContentResolver().update( MessagingContractData.getParticipant( authority, forUpdateParticipant.id ), forUpdateParticipant.toContentValues(),
                    null, null );
        }

        /**
         * Delete {@link Participant} from the database
         *
         * @param context     Application context
         * @param participant {@link Participant}
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> participant is null</li>
         *                                  </ul>
         */
        public static int delete( Context context, com.meldevo.oblafen.storage.messaging.model.Participant participant ) {
            if ( context == null || participant == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );

            // The delete passes the participant's status message id as JSON in the selection
            // argument, not as SQL.
            final QueryDelete queryDelete = new QueryDelete.Builder()
                    .conversationStatusMessageId( participant.participantStatusMessageId )
                    .build();

            return context.getContentResolver().delete( MessagingContractData.getParticipant( authority, participant.id ), MessagingHelper.buildQueryParameters( queryDelete ),
                    null );
        }

        /**
         * Get set of {@link Participant} in the conversation
         *
         * @param context      Application context
         * @param contribId    Conversation contributionId as {@link String}
         *
         * @return Set of participants
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> contribId is null or empty</li>
         *                                  </ul>
         */
        public static Set<com.meldevo.oblafen.storage.messaging.model.Participant> get( Context context, String contribId ) {
            if ( context == null || TextUtils.isEmpty( contribId ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return com.meldevo.oblafen.storage.messaging.model.Participant.fromCursor( context,
                    context.getContentResolver().query( MessagingContractData.getParticipantsByGroupContributionId( authority,  contribId ),
                            null, null, null, null ), true, true );
        }

        /**
         * Get set of {@link Participant} in the conversation
         *
         * @param context      Application context
         * @param conversationId Conversation id
         *
         * @return Set of participants
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> conversationId is less than or equal to 0</li>
         *                                  </ul>
         */
        public static Set<com.meldevo.oblafen.storage.messaging.model.Participant> getByConversationId( Context context, long conversationId ) {
            if ( context == null || conversationId <= 0 ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return com.meldevo.oblafen.storage.messaging.model.Participant.fromCursor( context,
                    context.getContentResolver().query( MessagingContractData.getParticipantsByConversationId( authority, conversationId ),
                            null, null, null, null ), true, true );
        }
    }

    /**
     * Helper to interact with the message system of type {@link Conversation}
     */
    public static final class Conversation {

        /**
         * Remote icon update value, or empty when the last update carried no new icon
         */
        public static String getRemoteOriginatingIconUpdate( com.meldevo.oblafen.storage.messaging.model.Conversation conversation ) {
            // Returns the stored value only when the last update marked a new icon with the
            // "newIcon" key and the "remoteOriginatingIconUpdate" key is present. In every other
            // case, including a null conversation, it returns "".
            return isNewIconFromLastUpdate( conversation ) && conversation != null && conversation.extras != null
                    && conversation.extras.containsKey( "remoteOriginatingIconUpdate" ) ? conversation.extras.get( "remoteOriginatingIconUpdate" ) : "";
        }

        /**
         * True only when the extras contain the "newIcon" key. The value stored under that key is
         * never read.
         */
        public static boolean isNewIconFromLastUpdate( com.meldevo.oblafen.storage.messaging.model.Conversation conversation ) {
            return conversation != null && conversation.extras != null && conversation.extras.containsKey( "newIcon" );
        }

        /**
         * Remote subject update value, or empty when the last update carried no new subject
         */
        public static String getRemoteOriginatingSubjectUpdate( com.meldevo.oblafen.storage.messaging.model.Conversation conversation ) {
            // Returns the stored value only when "newSubject" is present and
            // "remoteOriginatingSubjectUpdate" exists; otherwise it returns "".
            return isNewSubjectFromLastUpdate( conversation ) && conversation != null && conversation.extras != null
                    && conversation.extras.containsKey( "remoteOriginatingSubjectUpdate" ) ? conversation.extras.get( "remoteOriginatingSubjectUpdate" ) : "";
        }

        /**
         * True only when the extras contain the "newSubject" key. The value stored under that key
         * is never read.
         */
        public static boolean isNewSubjectFromLastUpdate( com.meldevo.oblafen.storage.messaging.model.Conversation conversation ) {
            return conversation != null && conversation.extras != null && conversation.extras.containsKey( "newSubject" );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link com.meldevo.oblafen.storage.messaging.model.Conversation}
         *
         * @param authority      Authority to insert the conversation
         * @param conversationId Conversation id
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDelete( String authority, long conversationId ) {
            return MessagingContractData.getConversation( authority, conversationId );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link com.meldevo.oblafen.storage.messaging.model.Conversation} by groupContributionId
         *
         * @param authority           Authority to insert the conversation
         * @param groupContributionId Groups contributionId
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDeleteOnGroupContributionId( String authority, String groupContributionId ) {
            return MessagingContractData.getConversationByGroupContributionId( authority, groupContributionId );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link com.meldevo.oblafen.storage.messaging.model.Conversation} by groupConversationId
         *
         * @param authority           Authority to insert the conversation
         * @param groupConversationId Groups originatingId
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDeleteOnGroupConversationId( String authority, String groupConversationId ) {
            return MessagingContractData.getConversationByGroupConversationId( authority, groupConversationId );
        }

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link com.meldevo.oblafen.storage.messaging.model.Conversation}
         *
         * @param authority Authority to insert the conversation
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyInsertUpdateDelete( String authority ) {
            return MessagingContractData.getConversation( authority );
        }

        /**
         * Insert a new {@link com.meldevo.oblafen.storage.messaging.model.Conversation} in the database
         *
         * @param context      Application context
         * @param conversation Conversation
         *
         * @return Uri of the created conversation
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> conversation is null</li>
         *                                  </ul>
         */
        public static Uri insert( Context context, com.meldevo.oblafen.storage.messaging.model.Conversation conversation ) {
            if ( context == null || conversation == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            return context.getContentResolver().insert( MessagingContractData.getConversation( authority ), conversation.toContentValues() );
        }

        /**
         * Get or create a new {@link com.meldevo.oblafen.storage.messaging.model.Conversation} in the database based on the sent addresses and an optional subject.
         *
         * @param context   Application context
         * @param addresses Addresses to associate to the new conversation
         * @param subject   Subject for a group conversation
         *
         * @return {@link com.meldevo.oblafen.storage.messaging.model.Conversation} associated to the set of participants.
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> addresses is null or empty</li>
         *                                  </ul>
         */
        public static com.meldevo.oblafen.storage.messaging.model.Conversation getOrCreate( Context context, List<String> addresses, String subject,
                                                                                         @Nullable Query queryParameters ) {
            // Both null and empty address lists are rejected, because there must be at least one
            // participant to match or create.
            if ( context == null || addresses == null || addresses.isEmpty() ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );

            ContentResolver resolver = context.getContentResolver();
            // The addresses and subject are combined into one string that becomes part of the
            // lookup or create URI. The same addresses with a different subject build a different
            // key.
            String addressesConcat = MessagingContractData.convertPhoneNumbersForContentResolverQuery( addresses, subject );
            Uri uri = MessagingContractData.getConversationOrCreate( authority, addressesConcat );
            Cursor cursor = resolver.query( uri, null, null, null, buildQueryParameters( queryParameters ) );
            com.meldevo.oblafen.storage.messaging.model.Conversation conversation = com.meldevo.oblafen.storage.messaging.model.Conversation.fromCursor( context, cursor, true, true, null, true );
            // isNew is only logged here. An existing conversation and a newly created one are
            // returned the same way.
            if ( conversation != null && conversation.isNew ) {
                Logger.debug( TAG + ": getOrCreate: conversation ", conversation, " is new" );
            }
            return conversation;
        }

        /**
         * Get a {@link com.meldevo.oblafen.storage.messaging.model.Conversation}
         *
         * @param context          Application context
         * @param contributionId   {@link com.meldevo.oblafen.storage.messaging.model.Conversation} contributionId
         *
         * @return {@link com.meldevo.oblafen.storage.messaging.model.Conversation} if successful, null otherwise
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> contributionId is null or empty</li>
         *                                  </ul>
         */
        public static com.meldevo.oblafen.storage.messaging.model.Conversation getByGroupContributionId( Context context, String groupContributionId,
                                                                                                      @Nullable Query queryParameters ) {
            if ( context == null || TextUtils.isEmpty( groupContributionId ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            return com.meldevo.oblafen.storage.messaging.model.Conversation
                    .fromCursor( context, context.getContentResolver().query( MessagingContractData.getConversationByGroupContributionId( authority, groupContributionId ), null,
                            null, null, null ), true, true, queryParameters, true );
        }

        /**
         * Get a {@link com.meldevo.oblafen.storage.messaging.model.Conversation}
         *
         * @param context             Application context
         * @param groupConversationId {@link com.meldevo.oblafen.storage.messaging.model.Conversation} groups originating system conversationId
         * @param queryParameters     conversation query filter
         *
         * @return {@link com.meldevo.oblafen.storage.messaging.model.Conversation} if successful, null otherwise
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> groupConversationId is null or empty</li>
         *                                  </ul>
         */
        public static com.meldevo.oblafen.storage.messaging.model.Conversation getByGroupConversationId( Context context, String groupConversationId,
                                                                                                      @Nullable Query queryParameters ) {
            if ( context == null || TextUtils.isEmpty( groupConversationId ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            return com.meldevo.oblafen.storage.messaging.model.Conversation
                    .fromCursor( context, context.getContentResolver().query( MessagingContractData.getConversationByGroupConversationId( authority, groupConversationId ), null,
                            null, null, null ), true, true, queryParameters, true );
        }

        /**
         * Get a {@link com.meldevo.oblafen.storage.messaging.model.Conversation}
         *
         * @param context           Application context
         * @param id                {@link com.meldevo.oblafen.storage.messaging.model.Conversation} Conversation id
         * @param detailQueryParams conversation query filter
         *
         * @return {@link com.meldevo.oblafen.storage.messaging.model.Conversation} if successful, null otherwise
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  </ul>
         */
        public static com.meldevo.oblafen.storage.messaging.model.Conversation get( Context context, long id, @Nullable Query detailQueryParams ) {
            // The numeric id is not range-checked here.
            if ( context == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            Cursor cursor = context.getContentResolver().query(
                    MessagingContractData.getConversation( authority, id ), null, null, null, null );

            return com.meldevo.oblafen.storage.messaging.model.Conversation.fromCursor( context, cursor, true, true, detailQueryParams, true );
        }

        /**
         * Get a List<{@link com.meldevo.oblafen.storage.messaging.model.Conversation}>
         *
         * @param context           Application context
         * @param sortQueryParams   conversation query filter
         * @param detailQueryParams conversation query filter
         *
         * @return {@link List<com.meldevo.oblafen.storage.messaging.model.Conversation>}
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  </ul>
         */
        public static List<com.meldevo.oblafen.storage.messaging.model.Conversation> get(
                Context context,
                @Nullable Query sortQueryParams, @Nullable Query detailQueryParams ) {
            if ( context == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            Cursor cursor = context.getContentResolver().query(
                    MessagingContractData.getConversation( authority ), null, null, null, buildQueryParameters( sortQueryParams ) );

            // The list is sorted or filtered by sortQueryParams at the provider. detailQueryParams
            // is applied per conversation while parsing.
            return com.meldevo.oblafen.storage.messaging.model.Conversation.fromCursor( context, cursor, true, detailQueryParams, true );
        }

        /**
         * Get a {@link com.meldevo.oblafen.storage.messaging.model.Conversation}
         *
         * @param context          Application context
         * @param addresses        {@link com.meldevo.oblafen.storage.messaging.model.Conversation} addresses
         * @param subject          Group subject
         *
         * @return {@link com.meldevo.oblafen.storage.messaging.model.Conversation} if successful, null otherwise
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> addresses is null or empty</li>
         *                                  <li> subject is null or empty</li>
         *                                  </ul>
         */
        public static List<com.meldevo.oblafen.storage.messaging.model.Conversation> getByPhoneNumbersAndSubject( Context context, List<String> addresses, String subject,
                                                                                                               @Nullable Query queryParameters, @Nullable Query detailQueryParams ) {
            // Unlike getByPhoneNumbers, a subject is required here.
            if ( context == null || addresses == null || addresses.isEmpty() || TextUtils.isEmpty( subject ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            String addressesConcat = MessagingContractData.convertPhoneNumbersForContentResolverQuery( addresses, subject );
            return com.meldevo.oblafen.storage.messaging.model.Conversation
                    .fromCursor( context, context.getContentResolver().query( MessagingContractData.getConversationByPhoneNumbers( authority, addressesConcat ), null, null,
                            null, buildQueryParameters( queryParameters ) ), true, detailQueryParams, true );
        }

        /**
         * Get a {@link com.meldevo.oblafen.storage.messaging.model.Conversation}
         *
         * @param context          Application context
         * @param addresses        {@link com.meldevo.oblafen.storage.messaging.model.Conversation} addresses
         *
         * @return {@link com.meldevo.oblafen.storage.messaging.model.Conversation} if successful, null otherwise
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> addresses is null or empty</li>
         *                                  </ul>
         */
        public static List<com.meldevo.oblafen.storage.messaging.model.Conversation> getByPhoneNumbers( Context context, List<String> addresses,
                                                                                                      @Nullable Query queryParameters, @Nullable Query detailQueryParams ) {
            if ( context == null || addresses == null || addresses.isEmpty() ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            // No subject is passed, so the lookup key is built from the addresses alone.
            String addressesConcat = MessagingContractData.convertPhoneNumbersForContentResolverQuery( addresses, null );
            return com.meldevo.oblafen.storage.messaging.model.Conversation.fromCursor( context,
                    context.getContentResolver().query( MessagingContractData.getConversationByPhoneNumbers( authority, addressesConcat ), null, null,
                            null, buildQueryParameters( queryParameters ) ), true, detailQueryParams, true );
        }

        /**
         * Get a {@link com.meldevo.oblafen.storage.messaging.model.Conversation}
         *
         * @param context          Application context
         * @param address          {@link com.meldevo.oblafen.storage.messaging.model.Conversation} address
         *
         * @return {@link com.meldevo.oblafen.storage.messaging.model.Conversation} if successful, null otherwise
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> address is null or empty</li>
         *                                  </ul>
         */
        public static com.meldevo.oblafen.storage.messaging.model.Conversation getByPhoneNumber( Context context, String address, @Nullable Query queryParameters,
                                                                                               @Nullable Query detailQueryParams ) {
            if ( context == null || TextUtils.isEmpty( address ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            com.meldevo.oblafen.storage.messaging.model.Conversation conversation =
                    com.meldevo.oblafen.storage.messaging.model.Conversation.fromCursor( context,
                            context.getContentResolver().query( MessagingContractData.getConversationByPhoneNumbers( authority, address ),
                                    null, buildQueryParameters( queryParameters ), null, buildQueryParameters( queryParameters ) ), true, true, detailQueryParams, true );

            return conversation;
        }

        /**
         * Get or create a new one to many {@link com.meldevo.oblafen.storage.messaging.model.Conversation}
         *
         * @param context   Application context
         * @param addresses Phone numbers of the contacts
         *
         * @return Conversation of type one to many
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> addresses is null or empty</li>
         *                                  </ul>
         */
        public static com.meldevo.oblafen.storage.messaging.model.Conversation getOrCreateOneToMany( Context context, List<String> addresses,
                                                                                                   @Nullable Query queryParameters ) {
            if ( context == null || addresses == null || addresses.isEmpty() ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            // No subject is passed, so the key is built from the addresses alone; the URI then
            // selects the one-to-many get-or-create path.
            String addressesConcat = MessagingContractData.convertPhoneNumbersForContentResolverQuery( addresses, null );
            return com.meldevo.oblafen.storage.messaging.model.Conversation.fromCursor( context, context.getContentResolver()
                    .query( MessagingContractData.getConversationOrCreateOneToMany( authority, addressesConcat ), null, null, null, buildQueryParameters(
                            queryParameters ) ), true, true, null, true );
        }

        /**
         * Update a {@link com.meldevo.oblafen.storage.messaging.model.Conversation} in the database
         *
         * @param context          Application context
         * @param forUpdateConvo Conversation for update
         *
         * @return the number of rows updated
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> forUpdateConvo is null</li>
         *                                  </ul>
         */
        public static int update( Context context, com.meldevo.oblafen.storage.messaging.model.Conversation.ForUpdate forUpdateConvo ) {
            if ( context == null || forUpdateConvo == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            ContentResolver resolver = context.getContentResolver();
            String authority = MessagingContractData.getAuthorityForHelper( context );
            ContentValues contentValues = forUpdateConvo.toContentValues();

            // Keys are tried in a fixed order: id, then groupContributionId, then
            // groupConversationId. Only the first one present is used, even when several are set.
            if ( forUpdateConvo.id > 0 ) {
                return resolver.update( MessagingContractData.getConversation( authority, forUpdateConvo.id ), contentValues, null, null );
            } else if ( !TextUtils.isEmpty( forUpdateConvo.groupContributionId ) ) {
                return resolver.update( MessagingContractData.getConversationByGroupContributionId( authority, forUpdateConvo.groupContributionId ), contentValues, null, null );
            } else if ( !TextUtils.isEmpty( forUpdateConvo.groupConversationId ) ) {
                return resolver.update( MessagingContractData.getConversationByGroupConversationId( authority, forUpdateConvo.groupConversationId ), contentValues, null, null );
            } else {
                throw new IllegalArgumentException( "message does not contain id or contribution id" );
            }
        }

        /**
         * Delete {@link com.meldevo.oblafen.storage.messaging.model.Conversation} from the database
         *
         * @param context      Application context
         * @param conversation Conversation
         *
         * @return the number of rows deleted
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> conversation is null</li>
         *                                  </ul>
         */
        public static int delete( Context context, com.meldevo.oblafen.storage.messaging.model.Conversation conversation ) {
            if ( context == null || conversation == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );

            ContentResolver resolver = context.getContentResolver();

            // Same key order as update: a positive id wins over both group ids.
            if ( conversation.id > 0 ) {
                return resolver.delete( MessagingContractData.getConversation( authority, conversation.id ), null, null );
            } else if ( !TextUtils.isEmpty( conversation.groupContributionId ) ) {
                return resolver.delete( MessagingContractData.getConversationByGroupContributionId( authority, conversation.groupContributionId ), null, null );
            } else if ( !TextUtils.isEmpty( conversation.groupConversationId ) ) {
                return resolver.delete( MessagingContractData.getConversationByGroupConversationId( authority, conversation.groupConversationId ), null, null );
            } else {
                throw new IllegalArgumentException( "conversation does not contain id or contribution id" );
            }
        }
    }

    /**
     * Helper to interact with the message system of type {@link Message}
     */
    public static final class Message {

        /**
         * Return an {@link Uri} to notify an update or delete for a {@link Message}
         *
         * @param authority Authority to insert the message
         *
         * @return an {@link Uri}
         */
        public static Uri getNotifyUpdateDelete( String authority ) {
            return MessagingContractData.getMessages( authority );
        }

        /**
         * Get a list of blockedRemote {@link Message} or not blocked message
         *
         * @param context        Application context
         * @param conversationId conversation id to search for
         * @param blockedRemote  true to get blocked message otherwise get not blocked message
         *
         * @return List of message
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> conversationId is less or equal to 0</li>
         *                                  </ul>
         */
        public static List<com.meldevo.oblafen.storage.messaging.model.Message> getByBlockedRemote( Context context, long conversationId, boolean blockedRemote,
                                                                                                 @Nullable Query queryParameters ) {
            List<com.meldevo.oblafen.storage.messaging.model.Message> messages = new ArrayList<>();

            // Filtering is done in memory on the full list for the conversation, so the context
            // and conversationId checks come from get. queryParameters applies before the
            // blockedRemote filter.
            for ( com.meldevo.oblafen.storage.messaging.model.Message msg : get( context, conversationId, queryParameters ) ) {
                if ( msg.blockedRemote == blockedRemote ) {
                    messages.add( msg );
                }
            }

            return messages;
        }

        /**
         * Get a {@link Message} with the given messageId
         *
         * @param context   Application context
         * @param messageId {@link Message} messageId
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> messageId is null or empty</li>
         *                                  </ul>
         * @return {@link Message} if successful, null otherwise
         */
        public static com.meldevo.oblafen.storage.messaging.model.Message get( Context context, final String messageId ) {
            if ( context == null || TextUtils.isEmpty( messageId ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            Cursor cursor = context.getContentResolver().query( MessagingContractData.getMessageByMessageId( authority, messageId ), null, null, null, null );
            // The message type is read from the cursor first, and that type decides which subclass
            // parses the same cursor. A type outside the listed cases gives null.
            switch ( com.meldevo.oblafen.storage.messaging.model.Message.getType( cursor, true, false ) ) {
                case TEXT:
                    return TextMessage.fromCursor( cursor, true, true );
                case FILE:
                    return FileMessage.fromCursor( cursor, true, true );
                case LOCATION:
                    return LocationMessage.fromCursor( cursor, true, true );
                case STICKER:
                    return StickerMessage.fromCursor( cursor, true, true );
                case CONVERSATION_STATUS:
                    return ConversationStatusMessage.fromCursor( cursor, true, true );
                case CHAT_BOT_INCOMING:
                    return ChatbotIncomingMessage.fromCursor( cursor, true, true );
                case CHAT_BOT_RESPONSE:
                    return ChatbotResponseMessage.fromCursor( cursor, true, true );
                default:
                    return null;
            }
        }

        /**
         * Get a {@link Message} with the given conversationId
         *
         * @param context        Application context
         * @param conversationId {@link Message} conversation conversationId
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> conversationId is less or equal to 0</li>
         *                                  </ul>
         * @return List of {@link Message} if successful, null otherwise
         */
        public static List<com.meldevo.oblafen.storage.messaging.model.Message> get( Context context, long conversationId, @Nullable Query queryParameters ) {
            // Conversation ids at or below 0 are rejected.
            if ( context == null || conversationId <= 0 ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            Cursor cursor = context.getContentResolver().query( MessagingContractData.getMessagesByConversationId( authority, conversationId ), null, null, null,
                    buildQueryParameters( queryParameters ) );

            return com.meldevo.oblafen.storage.messaging.model.Message.fromCursor( cursor, true );
        }

        /**
         * Get all {@link Message}
         *
         * @param context Application context
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  </ul>
         * @return List of {@link Message} if successful, null otherwise
         */
        public static List<com.meldevo.oblafen.storage.messaging.model.Message> get( Context context, @Nullable Query queryParameters ) {
            if ( context == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            Cursor cursor = context.getContentResolver().query( MessagingContractData.getMessages( authority ), null, null, null, buildQueryParameters( queryParameters ) );

            return com.meldevo.oblafen.storage.messaging.model.Message.fromCursor( cursor, true );
        }

        /**
         * Get a {@link Message} for the given from Phone number
         *
         * @param context       Application context
         * @param phoneNumber to search for
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> phoneNumber is null or empty</li>
         *                                  </ul>
         * @return List of {@link Message} if successful, null otherwise
         */
        public static List<com.meldevo.oblafen.storage.messaging.model.Message> get( Context context, String phoneNumber, @Nullable Query queryParameters ) {
            if ( context == null || TextUtils.isEmpty( phoneNumber ) ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            Cursor cursor = context.getContentResolver().query( MessagingContractData.getMessagesByPhoneNumbers( authority, phoneNumber ), null, null, null, buildQueryParameters(
                    queryParameters ) );
            return com.meldevo.oblafen.storage.messaging.model.Message.fromCursor( cursor, true );
        }

        /**
         * Get all unread {@link Message}
         *
         * @param context Application context
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  </ul>
         * @return List of all unread {@link Message}
         */
        public static List<com.meldevo.oblafen.storage.messaging.model.Message> getUnread( Context context, @Nullable Query queryParameters ) {
            if ( context == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );
            Cursor cursor = context.getContentResolver().query( MessagingContractData.getMessagesUnread( authority, 0 ), null, null, null, buildQueryParameters(
                    queryParameters ) );

            return com.meldevo.oblafen.storage.messaging.model.Message.fromCursor( cursor, true );
        }

        /**
         * Get all unread {@link Message} based on conversationId
         *
         * @param context        Application context
         * @param conversationId Conversation conversationId
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  </ul>
         * @return List of all unread {@link Message}
         */
        public static List<com.meldevo.oblafen.storage.messaging.model.Message> getUnread( Context context, long conversationId, @Nullable Query queryParameters ) {
            // This overload does not check the range of conversationId, unlike getUnreadCount.
            if ( context == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );
            Cursor cursor = context.getContentResolver().query( MessagingContractData.getMessagesUnread( authority, conversationId ), null, null, null, buildQueryParameters(
                    queryParameters ) );

            return com.meldevo.oblafen.storage.messaging.model.Message.fromCursor( cursor, true );
        }

        /**
         * Get all unread {@link Message} count from a specific conversationId
         *
         * @param context        Application context
         * @param conversationId Conversation conversationId
         *
         * @return number of unread messages
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> conversationId is less or equal to 0</li>
         *                                  </ul>
         */
        public static int getUnreadCount( Context context, long conversationId ) {

            // Conversation ids at or below 0 are rejected before the count query runs.
            if ( context == null || conversationId <= 0 ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            int count = 0;

            String authority = MessagingContractData.getAuthorityForHelper( context );
            Cursor cursor = context.getContentResolver().query( MessagingContractData.getCountAllMessagesUnreadByConversationId( authority, conversationId ), null, null, null, null );

            // A null cursor or an empty result gives 0, so the caller cannot tell "no unread
            // messages" apart from a failed query.
            if ( cursor != null ) {
                if ( cursor.moveToNext() ) {
                    // The count is read from the first column of the first row.
                    count = cursor.getInt( 0 );
                } else {
                    Logger.info( TAG + ": getUnreadMessagesCount: no result returned" );
                }

                // The cursor is closed here on both the found and the not-found paths.
                cursor.close();
            } else {
                Logger.info( TAG + ": getUnreadMessagesCount: cursor is null" );
            }

            return count;
        }

        /**
         * Update a {@link Message} in the database
         *
         * @param context          Application context
         * @param forUpdateMessage message to update
         *
         * @return the number of rows updated
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> forUpdateMessage is null or has no type</li>
         *                                  <li> forUpdateMessage has no id, messageId or file transactionId</li>
         *                                  </ul>
         */
        public static int update( Context context, com.meldevo.oblafen.storage.messaging.model.Message.ForUpdate forUpdateMessage ) {
            if ( context == null || forUpdateMessage == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            // The type picks the URI family below, so it must be present before any key is
            // checked.
            if ( forUpdateMessage.messageType == null ) {
                throw new IllegalArgumentException( "You must provide a type" );
            }

            // An update needs some way to find its row: an id above 0, a non-empty messageId, or,
            // for FILE messages only, a non-empty transactionId. The cast to FileMessage.ForUpdate
            // runs only when messageType is FILE, because the || checks the type first.
            if ( forUpdateMessage.id <= 0 && TextUtils.isEmpty( forUpdateMessage.messageId ) &&
                    ( forUpdateMessage.messageType != com.meldevo.oblafen.storage.messaging.model.Message.Type.FILE
                            || TextUtils.isEmpty( ( ( FileMessage.ForUpdate ) forUpdateMessage ).transactionId ) ) ) {
                throw new IllegalArgumentException( "message does not contain id or messageId" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );

            ContentResolver resolver = context.getContentResolver();

            // Within each case, id is tried first and messageId second, so a positive id wins when
            // both are set.
            switch ( forUpdateMessage.messageType ) {
                case TEXT:
                    if ( forUpdateMessage.id > 0 ) {
                        return resolver.update( MessagingContractData.getTextMessage( authority, forUpdateMessage.id ), forUpdateMessage.toContentValues(), null, null );
                    } else if ( !TextUtils.isEmpty( forUpdateMessage.messageId ) ) {
                        return resolver.update( MessagingContractData.getTextMessageByMessageId( authority, forUpdateMessage.messageId ), forUpdateMessage.toContentValues(), null,
                                null );
                    }
                case FILE:
                    if ( forUpdateMessage.id > 0 ) {
                        return resolver.update( MessagingContractData.getFileMessage( authority, forUpdateMessage.id ), forUpdateMessage.toContentValues(), null, null );
                    } else if ( !TextUtils.isEmpty( forUpdateMessage.messageId ) ) {
                        return resolver.update( MessagingContractData.getFileMessageByMessageId( authority, forUpdateMessage.messageId ), forUpdateMessage.toContentValues(), null,
                                null );
                    } else if ( !TextUtils.isEmpty( ( ( FileMessage.ForUpdate ) forUpdateMessage ).transactionId ) ) {
                        return resolver.update( MessagingContractData.getFileMessageByTransactionId( authority, ( ( FileMessage.ForUpdate ) forUpdateMessage ).transactionId ),
                                forUpdateMessage.toContentValues(), null, null );
                    }
                case LOCATION:
                    if ( forUpdateMessage.id > 0 ) {
                        return resolver.update( MessagingContractData.getLocationMessage( authority, forUpdateMessage.id ), forUpdateMessage.toContentValues(), null, null );
                    } else if ( !TextUtils.isEmpty( forUpdateMessage.messageId ) ) {
                        return resolver.update( MessagingContractData.getLocationMessageByMessageId( authority, forUpdateMessage.messageId ), forUpdateMessage.toContentValues(),
                                null, null );
                    }
                case STICKER:
                    if ( forUpdateMessage.id > 0 ) {
                        return resolver.update( MessagingContractData.getStickerMessage( authority, forUpdateMessage.id ), forUpdateMessage.toContentValues(), null, null );
                    } else if ( !TextUtils.isEmpty( forUpdateMessage.messageId ) ) {
                        return resolver.update( MessagingContractData.getStickerMessageByMessageId( authority, forUpdateMessage.messageId ), forUpdateMessage.toContentValues(), null,
                                null );
                    }
                case CHAT_BOT_INCOMING:
                    if ( forUpdateMessage.id > 0 ) {
                        return resolver.update( MessagingContractData.getChatbotIncomingMessage( authority, forUpdateMessage.id ), forUpdateMessage.toContentValues(), null, null );
                    } else if ( !TextUtils.isEmpty( forUpdateMessage.messageId ) ) {
                        return resolver.update( MessagingContractData.getChatbotIncomingMessageByMessageId( authority, forUpdateMessage.messageId ), forUpdateMessage.toContentValues(),
                                null, null );
                    }
                case CHAT_BOT_RESPONSE:
                    if ( forUpdateMessage.id > 0 ) {
                        return resolver.update( MessagingContractData.getChatbotResponseMessage( authority, forUpdateMessage.id ), forUpdateMessage.toContentValues(), null,
                                null );
                    } else if ( !TextUtils.isEmpty( forUpdateMessage.messageId ) ) {
                        return resolver.update( MessagingContractData.getChatbotResponseMessageByMessageId( authority, forUpdateMessage.messageId ), forUpdateMessage.toContentValues(),
                                null, null );
                    }
                // Conversation status messages are found by id alone; messageId is not used here.
                case CONVERSATION_STATUS:
                    return resolver.update( MessagingContractData.getConversationStatusMessage( authority, forUpdateMessage.id ), forUpdateMessage.toContentValues(), null, null );
                default:
                    return 0;
            }
        }

        /**
         * Insert a new {@link Message} in the database
         *
         * @param context Application context
         * @param message Message to insert in db
         * @return Uri of the created message
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> message is null</li>
         *                                  </ul>
         */
        public static Uri insert( Context context, com.meldevo.oblafen.storage.messaging.model.Message message ) {
            if ( context == null || message == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            // The type decides both the target URI and the cast below, so a message without a type
            // cannot be inserted.
            if ( message.messageType == null ) {
                throw new IllegalArgumentException( "You must provide a type" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );

            ContentResolver resolver = context.getContentResolver();
            // Each case casts to the subclass matching messageType. A message whose declared type
            // does not match its class throws ClassCastException. An unlisted type inserts nothing
            // and returns null.
            switch ( message.messageType ) {
                case TEXT:
                    return resolver.insert( MessagingContractData.getTextMessage( authority ), ( ( TextMessage ) message ).toContentValues() );
                case FILE:
                    return resolver.insert( MessagingContractData.getFileMessage( authority ), ( ( FileMessage ) message ).toContentValues() );
                case LOCATION:
                    return resolver.insert( MessagingContractData.getLocationMessage( authority ), ( ( LocationMessage ) message ).toContentValues() );
                case STICKER:
                    return resolver.insert( MessagingContractData.getStickerMessage( authority ), ( ( StickerMessage ) message ).toContentValues() );
                case CONVERSATION_STATUS:
                    return resolver.insert( MessagingContractData.getConversationStatusMessage( authority ), ( ( ConversationStatusMessage ) message ).toContentValues() );
                case CHAT_BOT_INCOMING:
                    return resolver.insert( MessagingContractData.getChatbotIncomingMessage( authority ), ( ( ChatbotIncomingMessage ) message ).toContentValues() );
                case CHAT_BOT_RESPONSE:
                    return resolver.insert( MessagingContractData.getChatbotResponseMessage( authority ), ( ( ChatbotResponseMessage ) message ).toContentValues() );
                default:
                    return null;
            }
        }

        /**
         * Delete {@link Message} from the database
         *
         * @param context Application context
         * @param message Message to delete
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> message is null</li>
         *                                  </ul>
         * @return number of entries deleted
         */
        public static int delete( Context context, com.meldevo.oblafen.storage.messaging.model.Message message ) {
            if ( context == null || message == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }

            if ( message.messageType == null ) {
                throw new IllegalArgumentException( "You must provide a type" );
            }

            // Unlike update, delete has no transactionId option, so a file message needs an id or
            // a messageId.
            if ( message.id <= 0 && TextUtils.isEmpty( message.messageId ) ) {
                throw new IllegalArgumentException( "message does not contain id or messageId" );
            }

            String authority = MessagingContractData.getAuthorityForHelper( context );

            ContentResolver resolver = context.getContentResolver();

            switch ( message.messageType ) {
                case TEXT:
                    if ( message.id > 0 ) {
                        return resolver.delete( MessagingContractData.getTextMessage( authority, message.id ), null, null );
                    } else if ( !TextUtils.isEmpty( message.messageId ) ) {
                        return resolver.delete( MessagingContractData.getTextMessageByMessageId( authority, message.messageId ), null, null );
                    }
                case FILE:
                    if ( message.id > 0 ) {
                        return resolver.delete( MessagingContractData.getFileMessage( authority, message.id ), null, null );
                    } else if ( !TextUtils.isEmpty( message.messageId ) ) {
                        return resolver.delete( MessagingContractData.getFileMessageByMessageId( authority, message.messageId ), null, null );
                    }
                case LOCATION:
                    if ( message.id > 0 ) {
                        return resolver.delete( MessagingContractData.getLocationMessage( authority, message.id ), null, null );
                    } else if ( !TextUtils.isEmpty( message.messageId ) ) {
                        return resolver.delete( MessagingContractData.getLocationMessageByMessageId( authority, message.messageId ), null, null );
                    }
                case STICKER:
                    if ( message.id > 0 ) {
                        return resolver.delete( MessagingContractData.getStickerMessage( authority, message.id ), null, null );
                    } else if ( !TextUtils.isEmpty( message.messageId ) ) {
                        return resolver.delete( MessagingContractData.getStickerMessageByMessageId( authority, message.messageId ), null, null );
                    }
                case CHAT_BOT_INCOMING:
                    if ( message.id > 0 ) {
                        return resolver.delete( MessagingContractData.getChatbotIncomingMessage( authority, message.id ), null, null );
                    } else if ( !TextUtils.isEmpty( message.messageId ) ) {
                        return resolver.delete( MessagingContractData.getChatbotIncomingMessageByMessageId( authority, message.messageId ), null, null );
                    }
                case CHAT_BOT_RESPONSE:
                    if ( message.id > 0 ) {
                        return resolver.delete( MessagingContractData.getChatbotResponseMessage( authority, message.id ), null, null );
                    } else if ( !TextUtils.isEmpty( message.messageId ) ) {
                        return resolver.delete( MessagingContractData.getChatbotResponseMessageByMessageId( authority, message.messageId ), null, null );
                    }
                // Conversation status messages are deleted by id alone.
                case CONVERSATION_STATUS:
                    return resolver.delete( MessagingContractData.getConversationStatusMessage( authority, message.id ), null, null );
                default:
                    return 0;
            }
        }

        /**
         * Delete all {@link Message} from a the database from the {@link Conversation}
         *
         * @param conversation Conversation
         *
         * @return number of entries deleted
         *
         * @throws IllegalArgumentException if:
         *                                  <ul>
         *                                  <li> context is null</li>
         *                                  <li> conversation is null</li>
         *                                  </ul>
         */
        public static int delete( Context context, com.meldevo.oblafen.storage.messaging.model.Conversation conversation ) {
            if ( context == null || conversation == null ) {
                throw new IllegalArgumentException( "You must provide not null parameters" );
            }
            String authority = MessagingContractData.getAuthorityForHelper( context );

            ContentResolver resolver = context.getContentResolver();

            // Messages are selected by conversation id first, then groupContributionId, then
            // groupConversationId, the same order Conversation.delete uses.
            if ( conversation.id > 0 ) {
                return resolver.delete( MessagingContractData.getMessagesByConversationId( authority, conversation.id ), null, null );
            } else if ( !TextUtils.isEmpty( conversation.groupContributionId ) ) {
                return resolver.delete( MessagingContractData.getMessagesByGroupContributionId( authority, conversation.groupContributionId ), null, null );
            } else if ( !TextUtils.isEmpty( conversation.groupConversationId ) ) {
                return resolver.delete( MessagingContractData.getMessagesByGroupConversationId( authority, conversation.groupConversationId ), null, null );
            } else {
                throw new IllegalArgumentException( "conversation does not contain id or contribution id" );
            }
        }

        /**
         * See {@link Message}
         */
        public static final class Chatbot {

            /**
             * See {@link Chatbot}
             */
            public static final class Response {

                /**
                 * Return an {@link Uri} to notify an update or delete for a {@link ChatbotResponseMessage}
                 *
                 * @param authority Authority to insert the chatbot response message
                 * @param id        chatbot response message id
                 *
                 * @return an {@link Uri}
                 */
                public static Uri getNotifyUpdateDelete( String authority, long id ) {
                    return MessagingContractData.getChatbotResponseMessage( authority, id );
                }

                /**
                 * Return an {@link Uri} to notify an update or delete for a {@link ChatbotResponseMessage}
                 *
                 * @param authority Authority to insert the chatbot response message
                 * @param messageId chatbot response message's messageId
                 *
                 * @return an {@link Uri}
                 */
                public static Uri getNotifyUpdateDelete( String authority, String messageId ) {
                    return MessagingContractData.getChatbotResponseMessageByMessageId( authority, messageId );
                }

                /**
                 * Return an {@link Uri} to notify an update or delete for a {@link ChatbotResponseMessage}
                 *
                 * @param authority Authority to insert the chatbot response message
                 *
                 * @return an {@link Uri}
                 */
                public static Uri getNotifyUpdateDelete( String authority ) {
                    return MessagingContractData.getChatbotResponseMessage( authority );
                }

                /**
                 * Get a {@link ChatbotResponseMessage}
                 *
                 * @param context Application context
                 * @param id      id of the {@link ChatbotResponseMessage}
                 *
                 * @return {@link ChatbotResponseMessage} if successful, null otherwise
                 *
                 * @throws IllegalArgumentException if:
                 *                                  <ul>
                 *                                  <li> context is null</li>
                 *                                  </ul>
                 */
                public static ChatbotResponseMessage get( Context context, long id ) {
                    if ( context == null ) {
                        throw new IllegalArgumentException( "You must provide not null parameters" );
                    }
                    String authority = MessagingContractData.getAuthorityForHelper( context );
                    return ChatbotResponseMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getChatbotResponseMessage( authority, id ), null, null, null, null ), true, true );
                }

                /**
                 * Get a {@link ChatbotResponseMessage}
                 *
                 * @param context   Application context
                 * @param messageId messageId of the {@link ChatbotResponseMessage}
                 *
                 * @return {@link ChatbotResponseMessage} if successful, null otherwise
                 *
                 * @throws IllegalArgumentException if:
                 *                                  <ul>
                 *                                  <li> context is null</li>
                 *                                  <li> messageId is null or empty</li>
                 *                                  </ul>
                 */
                public static ChatbotResponseMessage get( Context context, String messageId ) {
                    if ( context == null || TextUtils.isEmpty( messageId ) ) {
                        throw new IllegalArgumentException( "You must provide not null parameters" );
                    }
                    String authority = MessagingContractData.getAuthorityForHelper( context );
                    return ChatbotResponseMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getChatbotResponseMessageByMessageId( authority, messageId ), null, null, null, null ), true, true );
                }
            }

            /**
             * See {@link Chatbot}
             */
            public static final class Incoming {

                /**
                 * Return an {@link Uri} to notify an update or delete for a {@link ChatbotIncomingMessage}
                 *
                 * @param authority Authority to insert the chatbot incoming message
                 * @param id        Message id
                 *
                 * @return an {@link Uri}
                 */
                public static Uri getNotifyUpdateDelete( String authority, long id ) {
                    return MessagingContractData.getChatbotIncomingMessage( authority, id );
                }

                /**
                 * Return an {@link Uri} to notify an update or delete for a {@link ChatbotIncomingMessage}
                 *
                 * @param authority Authority to insert the chatbot incoming message
                 * @param messageId Message messageId
                 *
                 * @return an {@link Uri}
                 */
                public static Uri getNotifyUpdateDelete( String authority, String messageId ) {
                    return MessagingContractData.getChatbotIncomingMessageByMessageId( authority, messageId );
                }

                /**
                 * Return an {@link Uri} to notify an update or delete for a {@link ChatbotIncomingMessage}
                 *
                 * @param authority Authority to insert the chatbot incoming message
                 *
                 * @return an {@link Uri}
                 */
                public static Uri getNotifyUpdateDelete( String authority ) {
                    return MessagingContractData.getChatbotIncomingMessage( authority );
                }

                /**
                 * Get a {@link ChatbotIncomingMessage}
                 *
                 * @param context Application context
                 * @param id      {@link ChatbotIncomingMessage} id
                 *
                 * @return {@link ChatbotIncomingMessage} if successful, null otherwise
                 *
                 * @throws IllegalArgumentException if:
                 *                                  <ul>
                 *                                  <li> context is null</li>
                 *                                  </ul>
                 */
                public static ChatbotIncomingMessage get( Context context, long id ) {
                    if ( context == null ) {
                        throw new IllegalArgumentException( "You must provide not null parameters" );
                    }
                    String authority = MessagingContractData.getAuthorityForHelper( context );
                    return ChatbotIncomingMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getChatbotIncomingMessage( authority, id ), null, null, null, null ), true, true );
                }

                /**
                 * Get a {@link ChatbotIncomingMessage}
                 *
                 * @param context   Application context
                 * @param messageId {@link ChatbotIncomingMessage} messageId
                 *
                 * @return {@link ChatbotIncomingMessage} if successful, null otherwise
                 *
                 * @throws IllegalArgumentException if:
                 *                                  <ul>
                 *                                  <li> context is null</li>
                 *                                  <li> messageId is null or empty</li>
                 *                                  </ul>
                 */
                public static ChatbotIncomingMessage get( Context context, String messageId ) {
                    if ( context == null || TextUtils.isEmpty( messageId ) ) {
                        throw new IllegalArgumentException( "You must provide not null parameters" );
                    }
                    String authority = MessagingContractData.getAuthorityForHelper( context );
                    return ChatbotIncomingMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getChatbotIncomingMessageByMessageId( authority, messageId ), null, null, null, null ), true, true );
                }

                /**
                 * Get the uri for the given chatbot media url (whether it be the url, or thumbnail url)
                 *
                 * @param context   Application context
                 * @param messageId {@link ChatbotIncomingMessage} messageId when media was received
                 * @param mediaUrl  Media url
                 *
                 * @return String containing the uri if media is downloaded, null otherwise.
                 *
                 * @throws IllegalArgumentException if:
                 *                                  <ul>
                 *                                  <li> context is null</li>
                 *                                  </ul>
                 */
                public static String getMediaUri( Context context, String messageId, String mediaUrl ) {
                    if ( context == null ) {
                        throw new IllegalArgumentException( "You must provide not null parameters" );
                    }
                    String authority = MessagingContractData.getAuthorityForHelper( context );
                    ChatbotIncomingMessage chatbotIncomingMessage = ChatbotIncomingMessage.fromCursor(
                            context.getContentResolver().query(
                                    MessagingContractData.getChatbotIncomingMessageByMessageId( authority, messageId ), null, null, null, null ),
                            true, true );
                    if ( chatbotIncomingMessage == null ) {
                        return null;
                    }

                    // The entry's key is the matching card media and its value is that media's
                    // position. The position is then used to find the same media in the copy of
                    // the message where URLs have been replaced by local uris.
                    Map.Entry<Content.CardMedia, Integer> chatbotCardMediaEntry =
                            RcsDataHelper.Companion.findChatbotCardMediaByUrl( chatbotIncomingMessage.getChatbotMessage(), mediaUrl );
                    if ( chatbotCardMediaEntry != null ) {
                        Content.CardMedia cardMedia = RcsDataHelper.Companion.getChatbotCardMediaByPosition(
                                chatbotIncomingMessage.getChatbotMessageWithUrlsReplacedByUris(), chatbotCardMediaEntry.getValue() );

                        if ( cardMedia != null ) {
                            // If the requested URL equals the card's main mediaUrl, the main
                            // media's uri is returned; otherwise the match must have come from the
                            // thumbnail, so the thumbnail's uri is returned.
                            if ( TextUtils.equals( chatbotCardMediaEntry.getKey().mediaUrl, mediaUrl ) ) {
                                return cardMedia.mediaUrl;
                            } else {
                                return cardMedia.thumbnailUrl;
                            }
                        }
                    }

                    // null is also returned when no card media matches the URL, or when the
                    // matching position has no entry in the replaced message.
                    return null;
                }
            }
        }

        /**
         * See {@link Message}
         */
        public static final class ConversationStatus {

            /**
             * Get a {@link ConversationStatusMessage}
             *
             * @param context Application context
             * @param id      {@link ConversationStatusMessage} id
             *
             * @return {@link ConversationStatusMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  </ul>
             */
            public static ConversationStatusMessage get( Context context, long id ) {
                if ( context == null ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return ConversationStatusMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getConversationStatusMessage( authority, id ), null, null,
                        null, null ), true, true );
            }

            /**
             * Get a {@link ConversationStatusMessage}
             *
             * @param context   Application context
             * @param messageId {@link ConversationStatusMessage} messageId
             *
             * @return {@link ConversationStatusMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  <li> messageId is null or empty</li>
             *                                  </ul>
             */
            public static ConversationStatusMessage get( Context context, String messageId ) {
                if ( context == null || TextUtils.isEmpty( messageId ) ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return ConversationStatusMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getConversationStatusMessageByMessageId( authority, messageId ),
                        null, null, null, null ), true, true );
            }

            /**
             * Get the latest {@link ConversationStatusMessage} for a participant
             *
             * @param context Application context
             * @param id      participant id
             *
             * @return {@link ConversationStatusMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  </ul>
             */
            public static ConversationStatusMessage getLatestStatusMessageForParticipant( Context context, long id ) {
                if ( context == null ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return ConversationStatusMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getLatestConversationStatusMessageForParticipants( authority, id ),
                        null, null, null, null ), true, true );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link ConversationStatusMessage}
             *
             * @param authority Authority to insert or load the message
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority ) {
                return MessagingContractData.getConversationStatusMessage( authority );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link ConversationStatusMessage}
             *
             * @param authority Authority to insert or load the message
             * @param id        message id
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority, long id ) {
                return MessagingContractData.getConversationStatusMessage( authority, id );
            }
        }

        /**
         * See {@link Message}
         */
        public static final class Sticker {

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link StickerMessage}
             *
             * @param authority Authority to insert or load the message
             * @param id        message id
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority, long id ) {
                return MessagingContractData.getStickerMessage( authority, id );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link StickerMessage}
             *
             * @param authority Authority to insert or load the message
             * @param messageId message messageId
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority, String messageId ) {
                return MessagingContractData.getStickerMessageByMessageId( authority, messageId );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link StickerMessage}
             *
             * @param authority Authority to insert or load the message
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority ) {
                return MessagingContractData.getStickerMessage( authority );
            }

            /**
             * Get a {@link StickerMessage}
             *
             * @param context Application context
             * @param id      {@link StickerMessage} id
             *
             * @return {@link StickerMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  </ul>
             */
            public static StickerMessage get( Context context, long id ) {
                if ( context == null ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return StickerMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getStickerMessage( authority, id ), null, null,
                        null, null ), true, true );
            }

            /**
             * Get a {@link StickerMessage}
             *
             * @param context   Application context
             * @param messageId {@link StickerMessage} messageId
             *
             * @return {@link StickerMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  <li> messageId is null or empty</li>
             *                                  </ul>
             */
            public static StickerMessage get( Context context, String messageId ) {
                if ( context == null || TextUtils.isEmpty( messageId ) ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return StickerMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getStickerMessageByMessageId( authority, messageId ), null, null,
                        null, null ), true, true );
            }
        }

        /**
         * See {@link Message}
         */
        public static final class Location {

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link LocationMessage}
             *
             * @param authority Authority to insert or load the message
             * @param id        message id
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority, long id ) {
                return MessagingContractData.getLocationMessage( authority, id );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link LocationMessage}
             *
             * @param authority Authority to insert or load the message
             * @param messageId message messageId
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority, String messageId ) {
                return MessagingContractData.getLocationMessageByMessageId( authority, messageId );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link LocationMessage}
             *
             * @param authority Authority to insert or load the message
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority ) {
                return MessagingContractData.getLocationMessage( authority );
            }

            /**
             * Get a {@link LocationMessage}
             *
             * @param context Application context
             * @param id      {@link LocationMessage} id
             *
             * @return {@link LocationMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  </ul>
             */
            public static LocationMessage get( Context context, long id ) {
                if ( context == null ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }

                String authority = MessagingContractData.getAuthorityForHelper( context );
                return LocationMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getLocationMessage( authority, id ), null, null, null,
                        null ), true, true );
            }

            /**
             * Get a {@link LocationMessage}
             *
             * @param context   Application context
             * @param messageId {@link LocationMessage} messageId
             *
             * @return {@link LocationMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  <li> messageId is null or empty</li>
             *                                  </ul>
             */
            public static LocationMessage get( Context context, String messageId ) {
                if ( context == null || TextUtils.isEmpty( messageId ) ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return LocationMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getLocationMessageByMessageId( authority, messageId ), null, null,
                        null, null ), true, true );
            }
        }

        /**
         * See {@link Message}
         */
        public static final class File {

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link FileMessage}
             *
             * @param authority Authority to insert or load the message
             * @param id        message id
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority, long id ) {
                return MessagingContractData.getFileMessage( authority, id );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link FileMessage}
             *
             * @param authority Authority to insert or load the message
             * @param messageId message messageId
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority, String messageId ) {
                return MessagingContractData.getFileMessageByMessageId( authority, messageId );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link FileMessage}
             *
             * @param authority Authority to insert or load the message
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority ) {
                return MessagingContractData.getFileMessage( authority );
            }

            /**
             * Get a {@link FileMessage}
             *
             * @param context Application context
             * @param id      {@link FileMessage} id
             *
             * @return {@link FileMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  </ul>
             */
            public static FileMessage get( Context context, long id ) {
                if ( context == null ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return FileMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getFileMessage( authority, id ), null, null, null, null ),
                        true, true );
            }

            /**
             * Get a {@link FileMessage}
             *
             * @param context   Application context
             * @param messageId {@link FileMessage} messageId
             *
             * @return {@link FileMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  <li> messageId is null or empty</li>
             *                                  </ul>
             */
            public static FileMessage get( Context context, String messageId ) {
                if ( context == null || TextUtils.isEmpty( messageId ) ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return FileMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getFileMessageByMessageId( authority, messageId ), null, null, null,
                        null ), true, true );
            }

            /**
             * Get a {@link FileMessage}
             *
             * @param context       Application context
             * @param transactionId {@link FileMessage} transactionId
             *
             * @return {@link FileMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  <li> transactionId is null or empty</li>
             *                                  </ul>
             */
            public static FileMessage getByTransactionId( Context context, String transactionId ) {
                if ( context == null || TextUtils.isEmpty( transactionId ) ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return FileMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getFileMessageByTransactionId( authority, transactionId ), null,
                        null, null, null ), true, true );
            }
        }

        /**
         * See {@link Message}
         */
        public static final class Text {

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link TextMessage}
             *
             * @param authority Authority to insert or load the message
             * @param id        message id
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority, long id ) {
                return MessagingContractData.getTextMessage( authority, id );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link TextMessage}
             *
             * @param authority Authority to insert or load the message
             * @param messageId message messageId
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority, String messageId ) {
                return MessagingContractData.getTextMessageByMessageId( authority, messageId );
            }

            /**
             * Return an {@link Uri} to notify an update or delete for a {@link TextMessage}
             *
             * @param authority Authority to insert or load the message
             *
             * @return an {@link Uri}
             */
            public static Uri getNotifyUpdateDelete( String authority ) {
                return MessagingContractData.getTextMessage( authority );
            }

            /**
             * Get a {@link TextMessage}
             *
             * @param context Application context
             * @param id      {@link Text} id
             *
             * @return {@link TextMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  </ul>
             */
            public static TextMessage get( Context context, long id ) {
                if ( context == null ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return TextMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getTextMessage( authority, id ), null, null, null, null ), true,
                        true );
            }

            /**
             * Get a {@link TextMessage}
             *
             * @param context   Application context
             * @param messageId {@link Text} messageId
             *
             * @return {@link TextMessage} if successful, null otherwise
             *
             * @throws IllegalArgumentException if:
             *                                  <ul>
             *                                  <li> context is null</li>
             *                                  <li> messageId is null or empty</li>
             *                                  </ul>
             */
            public static TextMessage get( Context context, String messageId ) {
                if ( context == null || TextUtils.isEmpty( messageId ) ) {
                    throw new IllegalArgumentException( "You must provide not null parameters" );
                }
                String authority = MessagingContractData.getAuthorityForHelper( context );
                return TextMessage.fromCursor( context.getContentResolver().query( MessagingContractData.getTextMessageByMessageId( authority, messageId ), null, null, null,
                        null ), true, true );
            }
        }
    }

    /**
     * Deletes everything under the helper's authority and returns the number of rows the provider
     * reports.
     */
    public static int clear( Context context ) {
        if ( context == null ) {
            throw new IllegalArgumentException( "You must provide not null parameters" );
        }
        String authority = MessagingContractData.getAuthorityForHelper( context );
        // No selection is given, so the whole content behind the all-data URI is targeted.
        return context.getContentResolver().delete( MessagingContractData.getAll( authority ), null, null );
    }
}
