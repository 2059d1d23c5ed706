package com.pelvatix.visualvoicemail.internal.db;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @exclude
 */
public interface IVzVisualVoicemailDb {
    /**
     * The interface only declares methods, so each comment here states the contract the parameters
     * and return types fix, not how an implementation keeps it.
     */
    public void initDb();

    public boolean createDb(String path, int version, String sCipherEnabled, ClientType clientType, EnvironmentType environmentType);

    public void dumpDb();

    /**
     * Each flag selects independently whether voicemails or greetings are cleared; passing false
     * for both leaves both kinds of data in place.
     */
    public boolean clearDb(boolean clearVoicemails, boolean clearGreetings);

    public void closeDb();

    public HashMap<ServerConfigKey, String> getVoicemailServerConfig();

    public HashMap<ServerUsageKey, Long> getVoicemailServerUsage();

    public void bootstrapDb(HashMap<ServerConfigKey, String> config, HashMap<ServerUsageKey, Long> usage,
                             ArrayList<IVzVoicemail> messages, ArrayList<IVzGreeting> greetings, ArrayList<IVzAttachment> attachments);

    /**
     * The timestamp and size bound the page of messages returned, and timestampType and orderBy
     * select which time field is compared and the sort order; an empty list rather than null is
     * not promised by the signature.
     */
    public ArrayList<IVzVoicemail> getVoicemailMessages(long timestamp, long size, TimestampType timestampType, OrderByType orderBy);

    /**
     * The Internal variants take the numeric row id, while the public variants take the string
     * message id; the two must not be mixed up, since both identify the same voicemail.
     */
    public boolean deleteVoicemailMessageInternal(long id);
    public boolean deleteAttachmentInternal(String key);

    public IVzVoicemail getVoicemailMessage(String id);
    public VzVoicemail getVoicemailMessageInternal(long id);
    public VzVoicemail getVoicemailMessageInternal(String id);
    public ArrayList<VzVoicemail> getAllVoicemailMessagesInternal();
    public boolean addVoicemailMessage(String id, String mbox, String msgid, long timestamp, long duration, int format, VoicemailPriority priority,
            VoicemailSensitivity sensitivity, boolean unseen, String transcriptionText, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult,
            String contentFile, long offset, long size);

    public boolean updateVoicemailMessage(String id, boolean unseen, long duration);
    public boolean updateVoicemailMessage(String id, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult,
            String transcriptionText, long flags, long duration, long size);

    /**
     * Unlike the Internal delete, this returns a list of DataStatus entries so the caller can
     * learn what changed, not just whether the delete succeeded.
     */
    public ArrayList<DbUtils.DataStatus> deleteVoicemailMessage(String id);


    public boolean deleteVoicemailGreetingInternal(long id);
    public VzGreeting getVoicemailGreetingInternal(String name);
    public VzGreeting getVoicemailGreetingInternal(long id);
    public boolean updateVoicemailGreetingInternal(String name, boolean active, long datetime);

    public IVzGreeting getVoicemailGreeting(GreetingType type);
    public IVzGreeting getVoicemailGreeting(String mbox);
    public boolean addVoicemailGreetingInternal(String name, GreetingType type, long id, long date, int format, boolean active, String contentFile, long offset);
    public ArrayList<VzGreeting> getAllVoicemailGreetingsInternal();

    public ArrayList<DbUtils.DataStatus> deleteVoicemailGreeting(String name);
    public ArrayList<DbUtils.DataStatus> updateVoicemailGreeting(String name, boolean active, long version);
    /**
     * The cached flag and the DataStatus list separate this from addVoicemailGreetingInternal,
     * which only reports success as a boolean.
     */
    public ArrayList<DbUtils.DataStatus> addVoicemailGreeting(String name, GreetingType type, long id, long date, int format, boolean active, String contentFile, long offset, boolean cached);

    /**
     * Returns a boxed Integer, so callers must allow for null before unboxing.
     */
    public Integer getUnseenVoicemailMessageCount();

    public ArrayList<IVzGreeting> getVoicemailGreetings();

    public IVzAttachment getAttachment(String contentId);
    public ArrayList<IVzAttachment> getAttachments();
    public boolean addAttachment(String command, String contentid, String type, String data, long size, String contentFile);

    public boolean updateStatusConfig(StatusConfig statusConfig);
    public StatusConfig getStatusConfig();
    
}
