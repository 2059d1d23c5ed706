/*
 * Declares the Room database for messaging: the eleven entity classes listed in the annotation
 * become its tables, and each abstract accessor hands out the DAO for one area, such as
 * participants.
 */
package com.meldevo.oblafen.storage.messaging.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.meldevo.oblafen.storage.messaging.dao.AddressDao;
import com.meldevo.oblafen.storage.messaging.dao.ChatbotInfoDao;
import com.meldevo.oblafen.storage.messaging.dao.ConversationDao;
import com.meldevo.oblafen.storage.messaging.dao.MessageDao;
import com.meldevo.oblafen.storage.messaging.dao.ParticipantDao;
import com.meldevo.oblafen.storage.messaging.model.Address;
import com.meldevo.oblafen.storage.messaging.model.ChatbotIncomingMessage;
import com.meldevo.oblafen.storage.messaging.model.ChatbotInfo;
import com.meldevo.oblafen.storage.messaging.model.ChatbotResponseMessage;
import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.oblafen.storage.messaging.model.ConversationStatusMessage;
import com.meldevo.oblafen.storage.messaging.model.FileMessage;
import com.meldevo.oblafen.storage.messaging.model.LocationMessage;
import com.meldevo.oblafen.storage.messaging.model.Participant;
import com.meldevo.oblafen.storage.messaging.model.StickerMessage;
import com.meldevo.oblafen.storage.messaging.model.TextMessage;

/**
 * version is the schema number Room checks against the stored database; changing any listed
 * entity's columns without raising it makes Room reject the existing database when it is opened.
 */
@Database(entities = { Address.class, ChatbotInfo.class, Participant.class,
        TextMessage.class, FileMessage.class,
        LocationMessage.class, ConversationStatusMessage.class,
        ChatbotIncomingMessage.class, ChatbotResponseMessage.class,
        StickerMessage.class, Conversation.class }, version = 22)
public abstract class MessagingDatabase extends RoomDatabase {

    public abstract AddressDao addressDao();

    public abstract ChatbotInfoDao chatBotInfoDao();

    // Room supplies the implementation of these accessors, so callers get DAOs from the database
    // instance instead of constructing them.
    public abstract ParticipantDao participantDao();

    public abstract ConversationDao conversationDao();

    public abstract MessageDao messageDao();

}
