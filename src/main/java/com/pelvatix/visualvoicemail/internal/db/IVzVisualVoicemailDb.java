/*
 * Declares the storage contract for the visual voicemail client: creating, clearing, dumping and
 * closing a database, holding the server configuration and usage maps, and keeping voicemail
 * messages, greetings, attachments and a status configuration. Messages and greetings can be
 * reached either by string id or by numeric uid. The methods ending in Internal return the
 * concrete VzVoicemail and VzGreeting classes, while the other getters return the API interfaces.
 * Some mutators report a boolean, while others return a list of DbUtils.DataStatus.
 */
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
    public void initDb();

    /**
     * Only this method receives the directory, schema version, crypto key, and client and
     * environment types; initDb, dumpDb and closeDb take no arguments, so any such settings an
     * implementation needs must arrive here.
     */
    public boolean createDb(String dbDirectory, int dbVersion, String cryptoKey, ClientType clientType, EnvironmentType environmentType);

    public void dumpDb();

    /**
     * Voicemails and greetings are cleared whatever the flags say; clearStatusTable asks for the
     * status table to be cleared too, and deleteAttachments for the attachment files to be deleted.
     */
    public boolean clearDb(boolean clearStatusTable, boolean deleteAttachments);

    public void closeDb();

    /**
     * Config values come back as strings keyed by ServerConfigKey, and usage values as Long keyed
     * by ServerUsageKey; bootstrapDb accepts maps of the same two shapes.
     */
    public HashMap<ServerConfigKey, String> getVoicemailServerConfig();

    public HashMap<ServerUsageKey, Long> getVoicemailServerUsage();

    /**
     * Takes both server maps and the message, greeting and attachment lists in one call; the lists
     * are typed by the API interfaces, not by the internal Vz classes.
     */
    public void bootstrapDb(HashMap<ServerConfigKey, String> serverConfig, HashMap<ServerUsageKey, Long> serverUsage,
                             ArrayList<IVzVoicemail> voicemails, ArrayList<IVzGreeting> greetings, ArrayList<IVzAttachment> attachments);

    /**
     * The two timestamps bound the range of messages returned, and timestampType and orderByType
     * select which time field is compared and the sort order; an empty list rather than null is
     * not promised by the signature.
     */
    public ArrayList<IVzVoicemail> getVoicemailMessages(long notBeforeTimestampMillis, long notAfterTimestampMillis, TimestampType timestampType, OrderByType orderByType);

    /**
     * The Internal variants take the numeric uid, while the public variants take the string
     * message id; the two must not be mixed up, since both identify the same voicemail.
     */
    public boolean deleteVoicemailMessageInternal(long uid);
    public boolean deleteAttachmentInternal(String attachmentId);

    public IVzVoicemail getVoicemailMessage(String voicemailMessageId);
    /**
     * Java picks between these two overloads by argument type, so a numeric id passed as a String
     * goes to the id lookup, not the uid lookup.
     */
    public VzVoicemail getVoicemailMessageInternal(long uid);
    public VzVoicemail getVoicemailMessageInternal(String voicemailMessageId);
    public ArrayList<VzVoicemail> getAllVoicemailMessagesInternal();
    /**
     * The attachmentId is the same kind of key that addAttachment and getAttachment take, and both
     * uid and originalUid are stored alongside the string message id.
     */
    public boolean addVoicemailMessage(String voicemailMessageId, String fromEndpoint, String toEndpoint, long initialTimeMillis, long updateTimeMillis, int durationSecs, VoicemailPriority priority,
            VoicemailSensitivity sensitivity, boolean unseenFlag, String attachmentId, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult,
            String transcriptionText, long uid, long originalUid);

    /**
     * The three overloads are told apart only by parameter types: a boolean unseen flag, a String
     * attachment id, or the transcription fields with the two uids; each takes updateTimeMillis
     * last.
     */
    public boolean updateVoicemailMessage(String voicemailMessageId, boolean unseenFlag, long updateTimeMillis);
    public boolean updateVoicemailMessage(String voicemailMessageId, String attachmentId, long updateTimeMillis);
    public boolean updateVoicemailMessage(String voicemailMessageId, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult,
            String transcriptionText, long uid, long originalUid, long updateTimeMillis);

    /**
     * Unlike deleteVoicemailMessageInternal, which answers with a boolean, this returns a list of
     * DbUtils.DataStatus.
     */
    public ArrayList<DbUtils.DataStatus> deleteVoicemailMessage(String voicemailMessageId);


    public boolean deleteVoicemailGreetingInternal(long uid);
    public VzGreeting getVoicemailGreetingInternal(String voicemailGreetingId);
    public VzGreeting getVoicemailGreetingInternal(long uid);
    public boolean updateVoicemailGreetingInternal(String voicemailGreetingId, boolean activeFlag, long updateTimeMillis);

    /**
     * Lookup by GreetingType yields a single greeting, while getVoicemailGreetings returns the
     * whole list.
     */
    public IVzGreeting getVoicemailGreeting(GreetingType greetingType);
    public IVzGreeting getVoicemailGreeting(String voicemailGreetingId);
    public boolean addVoicemailGreetingInternal(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid);
    public ArrayList<VzGreeting> getAllVoicemailGreetingsInternal();

    public ArrayList<DbUtils.DataStatus> deleteVoicemailGreeting(String voicemailGreetingId);
    public ArrayList<DbUtils.DataStatus> updateVoicemailGreeting(String voicemailGreetingId, boolean activeFlag, long updateTimeMillis);
    /**
     * The deleteGreetingsOfSameTypeFlag and the DataStatus list separate this from
     * addVoicemailGreetingInternal, which only reports success as a boolean.
     */
    public ArrayList<DbUtils.DataStatus> addVoicemailGreeting(String voicemailGreetingId, GreetingType greetingType, long initialTimeMillis, long updateTimeMillis, int durationSecs, boolean activeFlag, String attachmentId, long uid, boolean deleteGreetingsOfSameTypeFlag);

    /**
     * The boxed Integer return type lets an implementation return null as well as a count.
     */
    public Integer getUnseenVoicemailMessageCount();

    public ArrayList<IVzGreeting> getVoicemailGreetings();

    public IVzAttachment getAttachment(String attachmentId);
    public ArrayList<IVzAttachment> getAttachments();
    /**
     * The attachment's path and filename are passed separately, together with its content type, a
     * long byte size and a content id.
     */
    public boolean addAttachment(String attachmentId, String path, String filename, String contentType, long size, String contentId);

    /**
     * StatusConfig is written as one object here and read back whole by getStatusConfig.
     */
    public boolean updateStatusConfig(StatusConfig statusConfig);
    public StatusConfig getStatusConfig();
    
}
