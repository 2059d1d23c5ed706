package com.pelvatix.visualvoicemail.internal.utils;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.DefaultDbImplType;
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
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.impl.DbJavaImpl;
import com.pelvatix.visualvoicemail.internal.impl.DbTestImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The DbUtils class is a singleton utility class with methods for managing the Visual Voicemail databases.
 */
public class DbUtils implements IVzVisualVoicemailDb {
    /**
     * Represents each unique database version.
     */
    private static final int DB_VERSION = 3;

    /** Represents the singleton instance of this utility class. */
    private static DbUtils instance = null;

    /** The implementation of this Visual Voicemail Database used by the client. */
    private IVzVisualVoicemailDb impl = null;
    /** The implementation of a generic (temporary) in-memory mock database when not using the memory database. */
    private IVzVisualVoicemailDb testDbImpl = null;
    /** The type of client of this library. */
    private ClientType dbType = null;
    /** The default implementation of the database to use. */
    private DefaultDbImplType dbImpl = null;
    /** Indicates whether a test database should be prepopulated when created. */
    private boolean dbBootstrapOnStart = false;
    /** Indicates whether the test database should be initialized in the future. */
    private boolean dbFutureOnInit = false;
    /** Contains the number of msecs to delay the initialization of the test database. */
    private long dbFutureOnInitDelay = 0;

    /**
     * A private constructor for the utility object.
     */
    private DbUtils() {
    }

    /**
     * Delete the Voicemail Utils instance.
     */
    public static void deleteInstance() {
        // Only drops the static reference. The next getInstance builds a new object with impl
        // unset, so createDefaultImpl must be called again.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Get the static Voicemail Utils instance.
     * @return the static Voicemail Utils instance.
     */
    public static synchronized DbUtils getInstance() {
        // Synchronized so that two threads asking at once cannot each create their own instance.
        if (instance == null) {
            instance = new DbUtils();
        }
        return instance;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#addAttachment(java.lang.String, java.lang.String, java.lang.String, java.lang.String, long, java.lang.String)
     */
    @Override
    public boolean addAttachment(String id, String path, String filename, String contentType, long size, String contentId) {
        // Every delegating method follows this rule: with no impl yet, calls that return a boolean
        // give false and calls that return an object give null, so callers must check before using
        // the result.
        return (impl != null) ? impl.addAttachment(id, path, filename, contentType, size, contentId) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#addVoicemailGreeting(java.lang.String, com.pelvatix.visualvoicemail.api.enums.GreetingType, long, long, int, boolean, java.lang.String, long, boolean)
     */
    @Override
    public ArrayList<DataStatus> addVoicemailGreeting(String id, GreetingType type, long initialTime, long updateTime, int durationSecs, boolean activeFlag, String attachmentId, long uid, boolean deleteGreetingsOfSameTypeFlag) {
        return (impl != null) ? impl.addVoicemailGreeting(id, type, initialTime, updateTime, durationSecs, activeFlag, attachmentId, uid, deleteGreetingsOfSameTypeFlag) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#addVoicemailGreetingInternal(java.lang.String, com.pelvatix.visualvoicemail.api.enums.GreetingType, long, long, int, boolean, java.lang.String, long)
     */
    @Override
    public boolean addVoicemailGreetingInternal(String id, GreetingType type, long initialTime, long updateTime, int duration, boolean activeFlag, String attachmentId, long uid) {
        return (impl != null) ? impl.addVoicemailGreetingInternal(id, type, initialTime, updateTime, duration, activeFlag, attachmentId, uid) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#addVoicemailMessage(java.lang.String, java.lang.String, java.lang.String, long, long, int, com.pelvatix.visualvoicemail.api.enums.VoicemailPriority, com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity, boolean, java.lang.String, com.pelvatix.visualvoicemail.api.enums.TranscriptionState, com.pelvatix.visualvoicemail.api.enums.TranscriptionResult, java.lang.String, long, long)
     */
    @Override
    public boolean addVoicemailMessage(String id, String fromEndpoint, String toEndpoint, long initialTime, long updateTime, int duration, VoicemailPriority priority, VoicemailSensitivity sensitivity, boolean unseen, String attachmentId, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult, String transcriptionText, long uid, long originalUid) {
        return (impl != null) ? impl.addVoicemailMessage(id, fromEndpoint, toEndpoint, initialTime, updateTime, duration, priority, sensitivity, unseen, attachmentId, transcriptionState, transcriptionResult, transcriptionText, uid, originalUid) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#bootstrapDb(java.util.HashMap, java.util.HashMap, java.util.ArrayList, java.util.ArrayList, java.util.ArrayList)
     */
    @Override
    public void bootstrapDb(HashMap<ServerConfigKey, String> voicemailServerConfig, HashMap<ServerUsageKey, Long> voicemailServerUsage, ArrayList<IVzVoicemail> voicemailMessages, ArrayList<IVzGreeting> voicemailGreetings, ArrayList<IVzAttachment> voicemailAttachments) {
        if (impl != null) {
            impl.bootstrapDb(voicemailServerConfig, voicemailServerUsage, voicemailMessages, voicemailGreetings, voicemailAttachments);
        }
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#clearDb(boolean, boolean)
     */
    @Override
    public boolean clearDb(boolean clearStatusTable, boolean deleteAttachments) {
        boolean ret = (impl != null) ? impl.clearDb(clearStatusTable, deleteAttachments) : false;
        // The mirror is cleared only when the primary clear reported success, so the two stay in
        // step. Attachments are never cleared in the mirror, whatever deleteAttachments says.
        if (ret && (dbType == ClientType.TEST) && (dbImpl != DefaultDbImplType.MEMORY)) {
            testDbImpl.clearDb(clearStatusTable, false);
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#closeDb()
     */
    @Override
    public void closeDb() {
        if (impl != null) {
            impl.closeDb();
        }
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#createDb(java.lang.String, int, java.lang.String, com.pelvatix.visualvoicemail.api.enums.ClientType, com.pelvatix.visualvoicemail.api.enums.EnvironmentType)
     */
    @Override
    public boolean createDb(String dbDirectory, int dbVersion, String cryptoKey, ClientType clientType, EnvironmentType environment) {
        boolean ret = false;
        if (impl != null) {
            // The caller's dbVersion argument is ignored; the primary database and the mirror test
            // database are always created with DB_VERSION (3), so both sides share one schema
            // version.
            ret = impl.createDb(dbDirectory, DB_VERSION, cryptoKey, clientType, environment);
            // Only a TEST client backed by the JAVA or ANDROID implementation gets a second,
            // in-memory DbTestImpl. That instance is the data source for bootstrapping the real
            // database. With MEMORY the primary impl already is a DbTestImpl, so no mirror is
            // made.
            if ((dbType == ClientType.TEST) && (dbImpl != DefaultDbImplType.MEMORY)) {
                // A fresh mirror is built on every createDb call, replacing any earlier one.
                // clearDb and initDb rely on testDbImpl having been set here first.
                testDbImpl = new DbTestImpl();
                testDbImpl.createDb(dbDirectory, DB_VERSION, cryptoKey, clientType, environment);
                // Dumps the freshly created test data before any of it is copied, so the seeded
                // contents can be checked against what the primary database receives.
                testDbImpl.dumpDb();

                // Bootstrapping on start wipes the primary messages (status table kept,
                // attachments kept) and then copies everything from the mirror. The clear must
                // come first so that rows left over from an earlier run are not merged with the
                // seeded data.
                if (dbBootstrapOnStart) {
                    impl.clearDb(false, false);
                    impl.bootstrapDb(
                            testDbImpl.getVoicemailServerConfig(),
                            testDbImpl.getVoicemailServerUsage(),
                            testDbImpl.getVoicemailMessages(0, System.currentTimeMillis(), TimestampType.INITIAL, OrderByType.ASCENDING),
                            testDbImpl.getVoicemailGreetings(),
                            testDbImpl.getAttachments()
                    );
                } else {
                    // Without bootstrapping only the server configuration is copied. Usage,
                    // messages, greetings and attachments are passed as null, so the primary impl
                    // must accept null lists here.
                    impl.bootstrapDb(
                            testDbImpl.getVoicemailServerConfig(),
                            null,
                            null,
                            null,
                            null
                    );
                }
            }
        }
        return ret;
    }

    /**
     * Create the default client type.
     * @param clientType the Visual Voicemail client type.
     * @param implType the default Visual Voicemail database implementation type.
     * @param context the application context, if needed.
     * @param dbBootstrap set to true to enable bootstrapping of the test database, default is false.
     * @param dbFuture set to true to enable initializing of the test database in the future, default is false.
     * @param dbDelay the number of msecs when the test database is to be initialized.
     * @throws VzVisualVoicemailException if the default implementation type could not be created.
     */
    public void createDefaultImpl(ClientType clientType, DefaultDbImplType implType, Object context, Boolean dbBootstrap, Boolean dbFuture, Long dbDelay) throws VzVisualVoicemailException {
        // Client and implementation types are stored even if creating the implementation fails
        // below. createDb, clearDb and initDb read them.
        dbType = clientType;
        dbImpl = implType;

        // Bootstrap and future-init options are taken only for TEST clients, and a null argument
        // keeps the current value. For other clients, earlier values stay as they were.
        if (clientType == ClientType.TEST) {
            if (dbBootstrap != null) {
                dbBootstrapOnStart = dbBootstrap;
            }
            if (dbFuture != null) {
                dbFutureOnInit = dbFuture;
            }
            if (dbDelay != null) {
                dbFutureOnInitDelay = dbDelay;
            }
        }

        // Any other implType leaves impl unchanged. It stays null on first use, and every
        // delegating method then returns its default.
        if (implType == DefaultDbImplType.JAVA) {
            impl = new DbJavaImpl();
        } else if (implType == DefaultDbImplType.ANDROID) {
            // The Android implementation is loaded by class name through VisualVoicemailUtils, so
            // this class has no compile-time dependency on the Android module. A null result means
            // it could not be created.
            impl = (IVzVisualVoicemailDb) VisualVoicemailUtils.getInstance().createObject("com.pelvatix.visualvoicemail.android.internal.impl.DbAndroidImpl", context);
            if (impl == null) {
                // The Java fallback is installed before the exception is thrown, so a caller that
                // catches it still has a working database.
                impl = new DbJavaImpl();
                throw new VzVisualVoicemailException("Cannot create implementation class, defaulting to Java");
            }
        } else if (implType == DefaultDbImplType.MEMORY) {
            impl = new DbTestImpl();
        }
    }

    /**
     * Create a Visual Voicemail Attachment object with the specified information.
     * @param id the unique identifier of the attachment in the database.
     * @param path the unique path of the media for this attachment on the client.
     * @param filename the server filename of the attachment.
     * @param contentType the content MIME type of the attachment (e.g. audio/wav).
     * @param size the number of bytes of the attachment (e.g. 23174).
     * @param contentId the content identifier of the attachment.
     * @return a Visual Voicemail Attachment object with the specified information.
     */
    public VzAttachment createVoicemailAttachment(String id, String path, String filename, String contentType, long size, String contentId) {
        // A plain value holder built without touching the database; the caller decides whether to
        // store it.
        VzAttachment voicemailAttachment = new VzAttachment();

        voicemailAttachment.setId(id);
        voicemailAttachment.setPath(path);
        voicemailAttachment.setFilename(filename);
        voicemailAttachment.setContentType(contentType);
        voicemailAttachment.setSize(size);
        voicemailAttachment.setContentId(contentId);

        return voicemailAttachment;
    }

    /**
     * Create a Visual Voicemail Greeting object with the specified information.
     * @param id a unique identifier of the greeting in the database.
     * @param type the Visual Voicemail greeting type.
     * @param initialTimestamp the UTC timestamp (in msecs) when the greeting was first created.
     * @param updateTimestamp the UTC timestamp (in msecs) when the greeting was last updated.
     * @param duration the duration of the greeting (in secs).
     * @param activeFlag true if the greeting is active (enabled) and false if inactive (disabled).
     * @param attachmentId the identifier of the attachment for this Visual Voicemail greeting in the database.
     * @return a Visual Voicemail Greeting object with the specified information.
     */
    public VzGreeting createVoicemailGreeting(String id, GreetingType type, long initialTimestamp, long updateTimestamp, int duration, boolean activeFlag, String attachmentId) {
        // Builds the greeting object only. Nothing here checks type or attachmentId against stored
        // rows.
        VzGreeting voicemailGreeting = new VzGreeting();

        voicemailGreeting.setId(id);
        voicemailGreeting.setType(type);
        voicemailGreeting.setInitialTimeMillis(initialTimestamp);
        voicemailGreeting.setUpdateTimeMillis(updateTimestamp);
        voicemailGreeting.setDurationSecs(duration);
        voicemailGreeting.setActiveFlag(activeFlag);
        voicemailGreeting.setAttachmentId(attachmentId);

        return voicemailGreeting;
    }

    /**
     * Create a Visual Voicemail Message object with the specified information.
     * @param id a unique identifier of the message in the database.
     * @param fromEndpoint the originating MSISDN from where the message was retrieved.
     * @param toEndpoint the final MSISDN or voicemail number of the message.
     * @param initialTimestamp the UTC timestamp (in msecs) when the message was first arrived.
     * @param updateTimestamp the UTC timestamp (in msecs) when the message was last updated.
     * @param duration the duration of the message (in secs).
     * @param priority the message priority value.
     * @param sensitivity the message sensitivity value.
     * @param unseenFlag true if the message was not seen and false if seen.
     * @param attachmentId the identifier of the attachment for this Visual Voicemail message in the database.
     * @param transcriptionState the transcription state of the message.
     * @param transcriptionResult the transcription result of the message.
     * @param transcriptionText the transcription text (if any) of the message.
     * @return a Visual Voicemail Message object with the specified information.
     */
    public VzVoicemail createVoicemailMessage(String id, String fromEndpoint, String toEndpoint, long initialTimestamp, long updateTimestamp, int duration, VoicemailPriority priority, VoicemailSensitivity sensitivity, boolean unseenFlag, String attachmentId, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult, String transcriptionText) {
        // The server timestamps accepted by addVoicemailMessage are not part of this object.
        VzVoicemail voicemailMessage = new VzVoicemail();

        voicemailMessage.setId(id);
        voicemailMessage.setInitialTimeMillis(initialTimestamp);
        voicemailMessage.setUpdateTimeMillis(updateTimestamp);
        voicemailMessage.setFromEndpoint(fromEndpoint);
        voicemailMessage.setToEndpoint(toEndpoint);
        voicemailMessage.setDurationSecs(duration);
        voicemailMessage.setPriority(priority);
        voicemailMessage.setSensitivity(sensitivity);
        voicemailMessage.setUnseenFlag(unseenFlag);
        voicemailMessage.setAttachmentId(attachmentId);
        voicemailMessage.setTranscriptionState(transcriptionState);
        voicemailMessage.setTranscriptionResult(transcriptionResult);
        voicemailMessage.setTranscriptionText(transcriptionText);

        return voicemailMessage;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#deleteAttachmentInternal(java.lang.String)
     */
    @Override
    public boolean deleteAttachmentInternal(String id) {
        return (impl != null) ? impl.deleteAttachmentInternal(id) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#deleteVoicemailGreeting(java.lang.String)
     */
    @Override
    public ArrayList<DataStatus> deleteVoicemailGreeting(String id) {
        return (impl != null) ? impl.deleteVoicemailGreeting(id) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#deleteVoicemailGreetingInternal(long)
     */
    @Override
    public boolean deleteVoicemailGreetingInternal(long uid) {
        return (impl != null) ? impl.deleteVoicemailGreetingInternal(uid) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#deleteVoicemailMessage(java.lang.String)
     */
    @Override
    public ArrayList<DataStatus> deleteVoicemailMessage(String id) {
        return (impl != null) ? impl.deleteVoicemailMessage(id) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#deleteVoicemailMessageInternal(long)
     */
    @Override
    public boolean deleteVoicemailMessageInternal(long uid) {
        return (impl != null) ? impl.deleteVoicemailMessageInternal(uid) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#dumpDb()
     */
    @Override
    public void dumpDb() {
        if (impl != null) {
            impl.dumpDb();
        }
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getAllVoicemailGreetingsInternal()
     */
    @Override
    public ArrayList<VzGreeting> getAllVoicemailGreetingsInternal() {
        return (impl != null) ? impl.getAllVoicemailGreetingsInternal() : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getAllVoicemailMessagesInternal()
     */
    @Override
    public ArrayList<VzVoicemail> getAllVoicemailMessagesInternal() {
        return (impl != null) ? impl.getAllVoicemailMessagesInternal() : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getAttachment(java.lang.String)
     */
    @Override
    public IVzAttachment getAttachment(String attachmentId) {
        return (impl != null) ? impl.getAttachment(attachmentId) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getAttachments()
     */
    @Override
    public ArrayList<IVzAttachment> getAttachments() {
        return (impl != null) ? impl.getAttachments() : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getStatusConfig()
     */
    @Override
    public StatusConfig getStatusConfig() {
        return (impl != null) ? impl.getStatusConfig() : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getUnseenVoicemailMessageCount()
     */
    @Override
    public Integer getUnseenVoicemailMessageCount() {
        // Unlike the other getters, the unseen count defaults to 0, not null, when no
        // implementation has been created.
        Integer ret = 0;
        if (impl != null) {
            ret = impl.getUnseenVoicemailMessageCount();
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailGreeting(com.pelvatix.visualvoicemail.api.enums.GreetingType)
     */
    @Override
    public IVzGreeting getVoicemailGreeting(GreetingType type) {
        return (impl != null) ? impl.getVoicemailGreeting(type) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailGreeting(java.lang.String)
     */
    @Override
    public IVzGreeting getVoicemailGreeting(String greetingId) {
        return (impl != null) ? impl.getVoicemailGreeting(greetingId) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailGreetingInternal(long)
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(long uid) {
        return (impl != null) ? impl.getVoicemailGreetingInternal(uid) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailGreetingInternal(java.lang.String)
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(String greetingId) {
        return (impl != null) ? impl.getVoicemailGreetingInternal(greetingId) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailGreetings()
     */
    @Override
    public ArrayList<IVzGreeting> getVoicemailGreetings() {
        return (impl != null) ? impl.getVoicemailGreetings() : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailMessage(java.lang.String)
     */
    @Override
    public IVzVoicemail getVoicemailMessage(String messageId) {
        return (impl != null) ? impl.getVoicemailMessage(messageId) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailMessageInternal(long)
     */
    @Override
    public VzVoicemail getVoicemailMessageInternal(long uid) {
        return (impl != null) ? impl.getVoicemailMessageInternal(uid) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailMessageInternal(java.lang.String)
     */
    @Override
    public VzVoicemail getVoicemailMessageInternal(String messageId) {
        return (impl != null) ? impl.getVoicemailMessageInternal(messageId) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailMessages(long, long, com.pelvatix.visualvoicemail.api.enums.TimestampType, com.pelvatix.visualvoicemail.api.enums.OrderByType)
     */
    @Override
    public ArrayList<IVzVoicemail> getVoicemailMessages(long startTime, long endTime, TimestampType timeType, OrderByType orderType) {
        return (impl != null) ? impl.getVoicemailMessages(startTime, endTime, timeType, orderType) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailServerConfig()
     */
    @Override
    public HashMap<ServerConfigKey, String> getVoicemailServerConfig() {
        return (impl != null) ? impl.getVoicemailServerConfig() : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#getVoicemailServerUsage()
     */
    @Override
    public HashMap<ServerUsageKey, Long> getVoicemailServerUsage() {
        return (impl != null) ? impl.getVoicemailServerUsage() : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#initDb()
     */
    @Override
    public void initDb() {
        if (impl != null) {
            impl.initDb();
            // The mirror's delayed initialisation applies only to the same TEST, non-MEMORY setup
            // that created it in createDb. It also needs createDb to have run and dbFutureOnInit
            // to be set.
            if ((dbType == ClientType.TEST) && (dbImpl != DefaultDbImplType.MEMORY)) {
                if ((testDbImpl != null) && dbFutureOnInit) {
                    // A delay of 0 or less initialises the mirror right away on the calling
                    // thread. A positive delay, for example 5000, runs it about 5 seconds later.
                    if (dbFutureOnInitDelay > 0) {
                        // A new Timer is created on each call; java.util.Timer runs its task on
                        // its own background thread.
                        Timer timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The timer task only starts a separate thread, so
                                        // testDbImpl.initDb runs outside the Timer thread and a
                                        // slow initialisation does not hold up that timer.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reads testDbImpl when the task runs, not when it
                                                // was scheduled. A later createDb that replaces the
                                                // mirror changes which instance gets initialised.
                                                testDbImpl.initDb();
                                            }
                                        }).start();
                                    }
                                },
                                dbFutureOnInitDelay
                        );
                    } else {
                        testDbImpl.initDb();
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#updateStatusConfig(com.pelvatix.visualvoicemail.internal.data.StatusConfig)
     */
    @Override
    public boolean updateStatusConfig(StatusConfig statusConfig) {
        return (impl != null) ? impl.updateStatusConfig(statusConfig) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#updateVoicemailGreeting(java.lang.String, boolean, long)
     */
    @Override
    public ArrayList<DataStatus> updateVoicemailGreeting(String id, boolean activeFlag, long updateTime) {
        return (impl != null) ? impl.updateVoicemailGreeting(id, activeFlag, updateTime) : null;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#updateVoicemailGreetingInternal(java.lang.String, boolean, long)
     */
    @Override
    public boolean updateVoicemailGreetingInternal(String id, boolean activeFlag, long updateTime) {
        return (impl != null) ? impl.updateVoicemailGreetingInternal(id, activeFlag, updateTime) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#updateVoicemailMessage(java.lang.String, com.pelvatix.visualvoicemail.api.enums.TranscriptionState, com.pelvatix.visualvoicemail.api.enums.TranscriptionResult, java.lang.String, long, long, long)
     */
    @Override
    public boolean updateVoicemailMessage(String id, TranscriptionState transcriptionState, TranscriptionResult transcriptionResult, String transcriptionText, long uid, long originalUid, long updateTimeMillis) {
        return (impl != null) ? impl.updateVoicemailMessage(id, transcriptionState, transcriptionResult, transcriptionText, uid, originalUid, updateTimeMillis) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#updateVoicemailMessage(java.lang.String, boolean, long)
     */
    @Override
    public boolean updateVoicemailMessage(String id, boolean unseenFlag, long updateTime) {
        return (impl != null) ? impl.updateVoicemailMessage(id, unseenFlag, updateTime) : false;
    }

    /* (non-Javadoc)
     * @see com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb#updateVoicemailMessage(java.lang.String, java.lang.String, long)
     */
    @Override
    public boolean updateVoicemailMessage(String id, String attachmentId, long updateTime) {
        return (impl != null) ? impl.updateVoicemailMessage(id, attachmentId, updateTime) : false;
    }

    /**
     * This class reports the status of an Visual Voicemail data update action.
     */
    public static class DataStatus {
        public boolean greetingAdded = false;
        public boolean greetingUpdated = false;
        public boolean greetingDeleted = false;
        public VzGreeting greeting = null;

        public boolean voicemailAdded = false;
        public boolean voicemailUpdated = false;
        public boolean voicemailDeleted = false;
        public VzVoicemail voicemail = null;

        public boolean attachmentAdded = false;
        public boolean attachmentUpdated = false;
        public boolean attachmentDeleted = false;
        public IVzAttachment attachment = null;
    }
}
