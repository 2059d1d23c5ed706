package com.meldevo.oblafen.storage.messaging.provider;

import a.q.a.a.b.Logger;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.meldevo.oblafen.storage.messaging.db.MessagingDatabase;
import com.meldevo.oblafen.storage.messaging.model.Address;
import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.oblafen.storage.messaging.model.ConversationStatusMessage;
import com.meldevo.oblafen.storage.messaging.model.Participant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

class MessagingProviderHelper {
    private static final String TAG = MessagingProviderHelper.class.getName();

    public static final String ADDRESSES_ID_LIST_SEPARATOR = ";";

    /**
     * Appends the participant's address id, creating the address row if needed, to an existing ';'
     * list. The list is not searched first, so an id already present is added again, and the
     * result is no longer sorted. Null database, null participant or an empty string returns the
     * input untouched.
     */
    public static String addToAddressesId(MessagingDatabase messagingDatabase, Participant participant, String addressesIdString) {
        Logger.debug(TAG + ": addToAddressesId: participant=", participant, ", addressesIdString=", addressesIdString);

        if (messagingDatabase != null && participant != null && !TextUtils.isEmpty(addressesIdString)) {
            Set<Long> idList = getOrCreateAddressesIdFromParticipants(messagingDatabase, Arrays.asList(participant));

            if (idList != null && !idList.isEmpty()) {
                // The set holds at most one id since a single participant was passed in.
                long id = idList.iterator().next();

                Logger.debug(TAG + ": addToAddressesId: adding id ", id, ", to ", addressesIdString);

                addressesIdString += ADDRESSES_ID_LIST_SEPARATOR + idList.iterator().next();
            } else {
                Logger.info(TAG + ": addToAddressesId: no address id found for participant ", participant);
            }
        }

        return addressesIdString;
    }

    /**
     * Method retrieving the ids of different addresses from database, or creating addresses for new user (creating addresses if id not found),
     * and returning a ';' delimited String containing the ids
     * @param messagingDatabase the messaging database
     * @param addresses the addresses to convert to an addressIds result
     * @return A ';' delimited String representing the user id in database
     */
    public static String getAddressesIdString(MessagingDatabase messagingDatabase, List<Address> addresses) {
        Logger.debug(TAG + ": getAddressesIdString: addresses=", addresses);

        if (addresses == null || addresses.isEmpty()) {
            throw new IllegalArgumentException("No remotes provided");
        }

        Set<Long> addressIdList = getOrCreateAddressesId(messagingDatabase, addresses);

        if (addressIdList != null && !addressIdList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();

            for (Long id : addressIdList) {
                stringBuilder.append(id);
                stringBuilder.append(ADDRESSES_ID_LIST_SEPARATOR);
            }

            // The loop always ends with a trailing separator, so the last character is cut. The
            // set is never empty here, so the builder holds at least one id and one separator.
            return stringBuilder.substring(0, stringBuilder.length() - 1).toString();
        } else {
            return null;
        }
    }

    /**
     * Method retrieving a ';' delimited String from a set of participants ids
     * @param addressesIdSet the addresses id set to parse
     * @return A ';' delimited String representing the user id in database
     */
    public static String getAddressesIdString(Set<Long> addressesIdSet) {
        Logger.debug(TAG + ": getAddressesIdString: addressesId=", addressesIdSet);

        if (addressesIdSet == null || addressesIdSet.isEmpty()) {
            throw new IllegalArgumentException("No ids provided");
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (Long id : addressesIdSet) {
            stringBuilder.append(id);
            stringBuilder.append(ADDRESSES_ID_LIST_SEPARATOR);
        }

        // Drops the trailing separator left by the loop; for ids {3, 7} this gives "3;7". The
        // empty check above keeps the length at least two.
        return stringBuilder.substring(0, stringBuilder.length() - 1).toString();
    }

    /**
     * Method retrieving an id of an address from database, or creating this address if the id can not be found
     * @param messagingDatabase the messaging database
     * @param address the address to use in order to find or create an id
     * @return The address id
     */
    private static long getOrCreateAddressId(MessagingDatabase messagingDatabase, Address address) {
        Logger.debug(TAG + ": getOrCreateAddressId: address=", address);

        // An empty phone number is rejected rather than stored, so every address row has a number
        // to look up by.
        if (address == null || TextUtils.isEmpty(address.phoneNumber)) {
            throw new IllegalArgumentException("No remotes provided");
        }

        long addressId = messagingDatabase.addressDao().getAddressId(address.phoneNumber);

        // A non positive id means the lookup found nothing; a new row dated now is inserted and
        // its generated id used.
        if (addressId <= 0) {
            Logger.info(TAG + ": getOrCreateAddressId: inserting new phoneNumber " + address);

            Address newAddress = new Address();
            newAddress.phoneNumber = address.phoneNumber;
            newAddress.date = Calendar.getInstance().getTime();

            addressId = messagingDatabase.addressDao().insertAddress(newAddress);
        }

        return addressId;
    }

    /**
     * Method retrieving the ids of different addresses from database, or creating addresses for new user (creating addresses if id not found)
     * @param messagingDatabase the messaging database
     * @param addresses the addresses to convert to an addressIds result
     * @return The addresses id set
     */
    public static Set<Long> getOrCreateAddressesId(MessagingDatabase messagingDatabase, List<Address> addresses) {
        Logger.debug(TAG + ": getOrCreateAddressesId: addresses=", addresses);

        if (addresses == null || addresses.isEmpty()) {
            throw new IllegalArgumentException("No remotes provided");
        }

        // Duplicate addresses yield the same id and are kept once.
        Set<Long> addressIdList = new HashSet<>(addresses.size());

        for (Address address : addresses) {
            long id = getOrCreateAddressId(messagingDatabase, address);

            // Ids that are still not positive after an insert attempt are skipped, so the returned
            // set may be smaller than the input list or even empty.
            if (id > 0) {
                addressIdList.add(id);
            } else {
                Logger.info(TAG + ": getOrCreateAddressesId: no id found for phoneNumber " + address);
            }
        }

        // Sort the ids so that the same addresses always give the same order
        return new TreeSet<>(addressIdList);
    }

    /**
     * Only the participant's remote address is copied into each Address; other participant fields
     * play no part in the lookup.
     */
    public static Set<Long> getOrCreateAddressesIdFromParticipants(MessagingDatabase messagingDatabase, List<Participant> participants) {
        Logger.debug(TAG + ": getOrCreateAddressesIdFromParticipants: participants=", participants);

        if (participants == null || participants.isEmpty()) {
            throw new IllegalArgumentException("No participants provided");
        }

        List<Address> addresses = new ArrayList<>();

        for (Participant participant : participants) {
            Address address = new Address();
            address.phoneNumber = participant.remoteAddress;

            addresses.add(address);
        }

        return getOrCreateAddressesId(messagingDatabase, addresses);
    }

    public static Set<Long> getOrCreateAddressesIdFromParticipants(MessagingDatabase messagingDatabase, Set<Participant> participants) {
        Logger.debug(TAG + ": getOrCreateAddressesIdFromParticipants: participants=", participants);

        // Copying to a list lets the set reuse the list overload; a null set fails here rather
        // than with the argument check.
        List<Participant> participantList = new ArrayList<>(participants);
        return getOrCreateAddressesIdFromParticipants(messagingDatabase, participantList);
    }

    /**
     * Method retrieving the conversation ID for the given participants (id already present in database), or creating a new conversation with given information
     * @param messagingDatabase the messaging database
     * @param myselfUri the URI of the current user
     * @param participants the participants list to use in order to find conversation
     * @param subject the subject of the group chat, if any
     * @param groupContributionId the group contribution ID to use if not empty
     * @param groupConversationId the group conversation ID to use if not empty
     * @param extras the extras attached to the conversation
     * @param extrasMap the extras map to use in case of conversation creation
     * @param persistIsNewFlagForConversation if true, persisting is new flag for conversation
     * @return The conversation ID, and a boolean informing if we made the conversation creation
     */
    public static Pair<Long, Boolean> getOrCreateConversationId(MessagingDatabase messagingDatabase, String myselfUri,
                                                                List<Participant> participants, String subject, String groupContributionId, String groupConversationId,
                                                                String extras, Map<String, String> extrasMap, boolean persistIsNewFlagForConversation) {
        Logger.debug(TAG + ": getOrCreateConversationId: myselfUri=", myselfUri,
                ", participants=", participants, ", subject=", subject,
                ", groupContributionId=", groupContributionId, ", groupConversationId=", groupConversationId,
                ", extras=", extras, ", extrasMap=", extrasMap, ", persistIsNewFlagForConversation=", persistIsNewFlagForConversation);

        // Passes false for isSpam, so conversations created through this overload are never marked
        // as spam.
        return getOrCreateConversationId(messagingDatabase, myselfUri, participants, subject, groupContributionId, groupConversationId,
                extras, extrasMap, false, persistIsNewFlagForConversation);
    }

    /**
     * Method retrieving the conversation ID for the given participants (id already present in database), or creating a new conversation with given information
     * @param messagingDatabase the messaging database
     * @param myselfUri the URI of the current user
     * @param participants the participants list to use in order to find conversation
     * @param subject the subject of the group chat, if any
     * @param groupContributionId the group contribution ID to use if not empty
     * @param groupConversationId the group conversation ID to use if not empty
     * @param extras the extras attached to the conversation
     * @param extrasMap the extras map to use in case of conversation creation
     * @param isSpam true if the conversation must count as spam
     * @param persistIsNewFlagForConversation if true, persisting is new flag for conversation
     * @return The conversation ID, and a boolean informing if we made the conversation creation
     */
    public static Pair<Long, Boolean> getOrCreateConversationId(MessagingDatabase messagingDatabase, String myselfUri,
                                                                List<Participant> participants, String subject, String groupContributionId, String groupConversationId,
                                                                String extras, Map<String, String> extrasMap, boolean isSpam, boolean persistIsNewFlagForConversation) {
        Logger.debug(TAG + ": getOrCreateConversationId: myselfUri=", myselfUri,
                ", participants=", participants, ", subject=", subject,
                ", groupContributionId=", groupContributionId, ", groupConversationId=", groupConversationId,
                ", extras=", extras, ", extrasMap=", extrasMap, ", isSpam=", isSpam, ", persistIsNewFlagForConversation=", persistIsNewFlagForConversation);

        if (participants == null || participants.isEmpty()) {
            throw new IllegalArgumentException("No participants provided");
        }

        return getOrCreateConversationIdInternal(messagingDatabase, myselfUri, participants, subject, groupContributionId, groupConversationId,
                false, extras, extrasMap, isSpam, persistIsNewFlagForConversation);
    }

    /**
     * Method retrieving the conversation ID for the given participants (id already present in database), or creating a new conversation with given information
     * @param messagingDatabase the messaging database
     * @param myselfUri the URI of the current user
     * @param participants the participants list to use in order to find conversation
     * @param persistIsNewFlagForConversation if true, persisting is new flag for conversation
     * @return The conversation ID, and a boolean informing if we made the conversation creation
     */
    public static Pair<Long, Boolean> getOrCreateConversationIdForOneToMany(MessagingDatabase messagingDatabase, String myselfUri,
                                                                            List<Participant> participants, boolean persistIsNewFlagForConversation) {
        Logger.debug(TAG + ": getOrCreateConversationIdForOneToMany: myselfUri=", myselfUri,
                ", participants=", participants, ", persistIsNewFlagForConversation=", persistIsNewFlagForConversation);

        if (participants == null || participants.isEmpty()) {
            throw new IllegalArgumentException("No participants provided");
        }

        // The extras string is a '%' framed list of "key":"value" pairs used in the lookup, while
        // the map is what a newly created conversation stores.
        Map<String, String> extrasMap = new HashMap<>();
        StringBuilder extras = new StringBuilder();
        extras.append("%");

        Logger.debug(TAG + ": getOrCreateConversationIdForOneToMany: building extras for one to many");

        // With a single entry, the extras string is exactly %"oneToMany":"oneToMany"%.
        extrasMap.put("oneToMany", "oneToMany");

        for (Map.Entry<String, String> entry : extrasMap.entrySet())
            extras.append("\"" + entry.getKey() + "\":\"" + entry.getValue() + "\"%");

        return getOrCreateConversationIdInternal(messagingDatabase, myselfUri, participants, null, null, null, true,
                extras.toString(), extrasMap, false, persistIsNewFlagForConversation);
    }

    private static Pair<Long, Boolean> getOrCreateConversationIdInternal(MessagingDatabase messagingDatabase, String myselfUri,
                                                                         List<Participant> participants, String subject, String groupContributionId,
                                                                         String groupConversationId, boolean oneToMany, String extras, Map<String, String> extrasMap,
                                                                         boolean isSpam, boolean persistIsNewFlagForConversation) {
        Logger.debug(TAG + ": getOrCreateConversationIdInternal: myselfUri=", myselfUri,
                ", participants=", participants, ", subject=", subject,
                ", groupContributionId=", groupContributionId, ", groupConversationId=", groupConversationId,
                ", oneToMany=", oneToMany, ", extras=", extras, ", extrasMap=", extrasMap, ", persistIsNewFlagForConversation=", persistIsNewFlagForConversation);


        if (participants == null || participants.isEmpty()) {
            throw new IllegalArgumentException("No remotes provided");
        }

        // Null subject and extras are turned into empty strings so the lookups receive text rather
        // than null.
        subject = subject == null ? "" : subject;
        boolean isSingleChat = false;
        long conversationId = 0;
        extras = extras == null ? "" : extras;

        Logger.debug(TAG + ": getOrCreateConversationIdInternal: get or create addresses from list of participants ", participants.toString());

        // First step: finding user's addresses by getting or creating addresses using participants ids
        Set<Long> participantsId = getOrCreateAddressesIdFromParticipants(messagingDatabase, participants);

        Logger.debug(TAG + ": getOrCreateConversationIdInternal: getting the addresses id list for conversation mapping");

        // Second step: concatenating ids in order to map a conversation
        String addressIdsString = getAddressesIdString(participantsId);

        Cursor cursor;

        if (TextUtils.isEmpty(groupContributionId) && TextUtils.isEmpty(groupConversationId)) {
            // A single address id means a one to one chat, whatever the extras
            if (!TextUtils.isEmpty(addressIdsString) && addressIdsString.split(ADDRESSES_ID_LIST_SEPARATOR).length == 1) {
                extras = "%";
                isSingleChat = true;
            }

            if (isSingleChat) {
                Logger.debug(TAG + ": getOrCreateConversationIdInternal: single chat");

                cursor = messagingDatabase.conversationDao().getConversationByAddressIdsOneToOne(myselfUri, addressIdsString,
                        0, extras);
            } else {
                Logger.debug(TAG + ": getOrCreateConversationIdInternal: group chat, checking with subject " + subject
                        + " using participants id " + addressIdsString);

                cursor = messagingDatabase.conversationDao().getConversationByAddressIdsAndSubject(myselfUri, addressIdsString,
                        subject, 0, extras);
            }
        } else {
            Logger.debug(TAG + ": getOrCreateConversationIdInternal: group chat, checking with subject " + subject
                    + " using groupContributionId=" + groupContributionId + " or groupConversationId=" + groupConversationId);

            // Try to find the conversation in database by its group ids
            cursor = messagingDatabase.conversationDao().getConversationByIdsAndSubject(-1L, groupContributionId, groupConversationId, subject);
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first matching row is used if several conversations match.
                conversationId = cursor.getLong(cursor.getColumnIndex("id"));
            } else {
                Logger.debug(TAG + ": getOrCreateConversationIdInternal: no conversation found for groupContributionId " + groupContributionId
                        + " or groupConversationId " + groupConversationId);
            }

            // The cursor is closed on both the found and not found paths.
            cursor.close();
        } else {
            Logger.debug(TAG + ": getOrCreateConversationIdInternal: no conversation found for groupContributionId " + groupContributionId
                    + " or groupConversationId " + groupConversationId);
        }

        // Third step: if the conversation could not be found, creating it and all correspondancies
        boolean result = false;

        // Creation happens only when no lookup matched; the returned flag is true only on this
        // path, so callers can tell a new conversation from an existing one.
        if (conversationId <= 0) {
            Logger.debug(TAG + ": getOrCreateConversationIdInternal: inserting new conversation for remotes id " + addressIdsString);

            Conversation conversation = new Conversation();
            conversation.addressesId = addressIdsString;
            conversation.date = Calendar.getInstance().getTime();
            // Null group ids and identity are stored as empty strings.
            conversation.groupContributionId = groupContributionId == null ? "" : groupContributionId;
            conversation.groupConversationId = groupConversationId == null ? "" : groupConversationId;
            conversation.groupSubject = subject == null ? "" : subject;
            conversation.myselfUri = myselfUri == null ? "" : myselfUri;
            conversation.extras = extrasMap;
            conversation.isSpam = isSpam;

            if (persistIsNewFlagForConversation) {
                Logger.debug(TAG + ": getOrCreateConversationIdInternal: saving flag new for conversation");

                conversation.isNew = true;
            }

            // Only the single chat path sets a type here; other conversations keep whatever the
            // Conversation defaults to.
            if (isSingleChat) {
                conversation.type = Conversation.Type.SINGLE_CHAT;
            }

            conversationId = messagingDatabase.conversationDao().insertConversation(conversation);
            result = true;

            // The caller's participant objects are updated in place with the new conversation id
            // and a date before being inserted.
            for (Participant participant : participants) {
                participant.date = Calendar.getInstance().getTime();
                participant.conversationId = conversationId;

                Logger.debug(TAG + ": getOrCreateConversationIdInternal: inserting participant " + participant);

                messagingDatabase.participantDao().insertParticipant(participant);

                // Group conversations get one status message per participant, stored as already
                // read with a random message id.
                if (conversation.isGroupChat()) {
                    ConversationStatusMessage statusMessage = new ConversationStatusMessage();
                    statusMessage.conversationId = participant.conversationId;
                    statusMessage.objectName = participant.aliasName;
                    statusMessage.status = ConversationStatusMessage.Status.getStatus(participant.participantState);
                    statusMessage.remoteAddress = participant.remoteAddress;
                    statusMessage.date = Calendar.getInstance().getTime();
                    statusMessage.messageId = UUID.randomUUID().toString();
                    statusMessage.read = true;

                    Logger.debug(TAG + ": getOrCreateConversationIdInternal: inserting " + statusMessage
                            + " associated with participant " + participant);

                    messagingDatabase.messageDao().insertConversationStatus(statusMessage);
                }
            }
        }

        return Pair.create(conversationId, result);
    }

    public static String removeFromAddressesId(MessagingDatabase messagingDatabase, Participant participant, String addressesIdString) {
        Logger.debug(TAG + ": removeFromAddressesId: participant=", participant, ", addressesIdString=", addressesIdString);

        if (messagingDatabase != null && participant != null && !TextUtils.isEmpty(addressesIdString)) {
            // If the address is not in the table, the returned id is turned into text as it stands
            // and simply matches no entry, so the string comes back unchanged apart from
            // rebuilding.
            String addressId = String.valueOf(messagingDatabase.addressDao().getAddressId(participant.remoteAddress));

            String[] split = addressesIdString.split(ADDRESSES_ID_LIST_SEPARATOR);
            StringBuilder stringBuilder = new StringBuilder();

            Logger.debug(TAG + ": removeFromAddressesId: removing id ", addressId, ", from ", addressesIdString);

            for (String current : split) {
                // Entries are compared as text, so "7" does not match "07" or "17"; every matching
                // entry is removed, not only the first.
                if (!TextUtils.equals(current, addressId)) {
                    stringBuilder.append(current);
                    stringBuilder.append(ADDRESSES_ID_LIST_SEPARATOR);
                } else {
                    Logger.debug(TAG + ": removeFromAddressesId: id ", addressId, " found on ", addressesIdString, ", not keeping it");
                }
            }

            // Each kept id carries a trailing separator, which is cut here; when every id was
            // removed the result is the empty string. For "3;7;9" with id 7 removed this gives
            // "3;9".
            addressesIdString = stringBuilder.length() >= 1 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
        }

        return addressesIdString;
    }
}
