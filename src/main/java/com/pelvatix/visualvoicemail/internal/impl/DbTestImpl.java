/*
 * Keeps an in-memory voicemail database in hash maps of voicemails, greetings, attachments, server
 * configs and server usage counters, seeded from the properties file testdb.properties in the
 * database directory. createDb loads the records that exist now, and derives configs and usage
 * from them. initDb later reads scheduled entries from the same file and hands them to
 * VzVisualVoicemailClientTest as add, update or delete events, each with a time offset. Getters
 * hand out copies of stored records. Mutating methods return DataStatus change lists or flags and
 * recompute the usage counters. clearDb empties every map and resets both load flags, so createDb
 * and initDb can load again.
 */
package com.pelvatix.visualvoicemail.internal.impl;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ServerConfigKey;
import com.pelvatix.visualvoicemail.api.enums.ServerUsageKey;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailMessageManagementType;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.VzVisualVoicemailClientTest;
import com.pelvatix.visualvoicemail.internal.data.StatusConfig;
import com.pelvatix.visualvoicemail.internal.data.VzAttachment;
import com.pelvatix.visualvoicemail.internal.data.VzGreeting;
import com.pelvatix.visualvoicemail.internal.data.VzVoicemail;
import com.pelvatix.visualvoicemail.internal.db.IVzVisualVoicemailDb;
import com.pelvatix.visualvoicemail.internal.utils.DbUtils.DataStatus;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.PropsUtils;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Methods that read or write the maps or flags do so inside synchronized(testDbLock), so readers
 * never see a half-applied change. Private loaders and helpers take the same lock again, which the
 * owning thread may re-enter.
 */
public class DbTestImpl implements IVzVisualVoicemailDb {
    /**
     * Name of the properties file holding the test data. Every PropsUtils lookup in this class
     * passes dbDirectory together with this name.
     */
    private final static String TESTDB = "testdb.properties";
    /**
     * Fallback server config values used by loadTestServerConfigs when the matching property is
     * missing or not positive; they are stored in testServerConfigs as decimal strings.
     */
    private final static int MAX_GREETING_RECORD_CUSTOM_SECS = 20;
    private final static int MAX_GREETING_RECORD_NAME_SECS = 5;
    private final static int MAX_INBOX_STORAGE_TOTAL_KB = 1048576;
    private final static int MAX_INBOX_MESSAGE_TOTAL_NUM = 100;
    private final static int MAX_GREETINGS_MESSAGE_TOTAL_NUM = 10;
    /**
     * Fallback comma-separated list of allowed greeting types, used when the configured list
     * yields no token that GreetingType.create recognises.
     */
    private final static String GREETING_TYPES_ALLOWED = "PhoneNumber,Name,Custom";

    /**
     * Directory that holds testdb.properties, stored by createDb on its first load. initDb's
     * loaders read the same file through it, so they depend on createDb having stored it first.
     */
    private String dbDirectory = "";
    /**
     * Kept from the arguments of the first createDb call that loads data, together with cryptoKey
     * below.
     */
    private int dbVersion = 1;
    private String cryptoKey = "";

    /**
     * Set by createDb before it loads the present-time data and reset by clearDb. It stops a
     * second createDb call from loading the same ids again.
     */
    private boolean testDbLoaded = false;
    /**
     * The same guard for initDb's scheduled loads; clearDb resets it along with testDbLoaded.
     */
    private boolean testDbFutureLoaded = false;
    /**
     * Single monitor guarding all five maps and both load flags. clearDb replaces the maps, so
     * every other access must hold this lock to see the current instances.
     */
    private final Object testDbLock = new Object();
    /**
     * Voicemails keyed by their id. The loaders skip an id that is already present and
     * addVoicemailMessage refuses one, so a key is never silently replaced by those paths.
     */
    private HashMap<String, VzVoicemail> testVoicemails = new HashMap();
    /**
     * Greetings keyed by their id. addVoicemailGreeting and updateVoicemailGreeting switch other
     * greetings off when one becomes active, which keeps a single active greeting after those
     * calls.
     */
    private HashMap<String, VzGreeting> testGreetings = new HashMap();
    /**
     * Attachments keyed by attachment id. Voicemails and greetings refer to them through their
     * attachmentId for usage sums, while deletions find them by contentId.
     */
    private HashMap<String, VzAttachment> testAttachments = new HashMap();
    /**
     * Server config values as strings, filled by loadTestServerConfigs or bootstrapDb and handed
     * out as a copied map.
     */
    private HashMap<ServerConfigKey, String> testServerConfigs = new HashMap();
    /**
     * Usage counters recomputed after each voicemail or greeting change so getVoicemailServerUsage
     * reflects the maps.
     */
    private HashMap<ServerUsageKey, Long> testServerUsages = new HashMap();

    /**
     * Only logs; the maps stay empty until createDb or bootstrapDb fills them.
     */
    public DbTestImpl() {
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbTestImpl::ctor:", System.currentTimeMillis());
    }

    /**
     * Removes the first attachment whose contentId equals the given string and returns a copy of
     * it, or null if none matches. Callers pass a greeting or voicemail id here, so an attachment
     * is linked to its owner by contentId rather than by attachment id. When an attachment is
     * removed, the storage usage is recomputed.
     */
    private IVzAttachment deleteAttachmentForContent(String contentId) {
        VzAttachment va = null;

        synchronized (testDbLock) {
            if (testAttachments.size() > 0) {
                for (String key : testAttachments.keySet()) {
                    VzAttachment vat = testAttachments.get(key);
                    if (contentId.equals(vat.getContentId())) {
                        // The break right after remove is required: continuing a for-each over
                        // keySet after a structural removal would throw
                        // ConcurrentModificationException.
                        testAttachments.remove(key);
                        // A copy is returned so the caller's DataStatus does not share the removed
                        // object.
                        va = new VzAttachment(vat);
                        break;
                    }
                }
            }

            // Usage is recomputed only when something was actually removed. A miss leaves the
            // counters untouched.
            if (va != null) {
                // Re-enters testDbLock, which this thread already holds, so the sum sees the map
                // just changed.
                long usedKb = getInboxServerUsedKb();
                testServerUsages.put(ServerUsageKey.INBOX_STORAGE_USED_KB,
                        usedKb);
            }
        }

        return va;
    }

    /**
     * Sums getSize() of every attachment referenced by a voicemail or greeting attachmentId.
     * Example: two voicemails pointing at attachments of size 120 and 80 plus a greeting pointing
     * at one of size 40 give 240. Attachments that no record references add nothing. An attachment
     * referenced by two records is added twice. The caller stores the result under
     * INBOX_STORAGE_USED_KB.
     */
    private long getInboxServerUsedKb() {
        long usedKb = 0L;

        synchronized (testDbLock) {
            if (testVoicemails.size() > 0) {
                for (String key : testVoicemails.keySet()) {
                    VzVoicemail vm = testVoicemails.get(key);
                    String attachmentId = vm.getAttachmentId();
                    // Records with a null or empty attachmentId own no stored content and are
                    // skipped.
                    if ((attachmentId != null) && (!attachmentId.equals(""))) {
                        VzAttachment vat = testAttachments.get(attachmentId);
                        // An attachmentId with no matching attachment, for example one not loaded
                        // yet, contributes zero instead of failing.
                        if (vat != null) {
                            usedKb = usedKb + vat.getSize();
                        }
                    }
                }
            }

            if (testGreetings.size() > 0) {
                for (String key : testGreetings.keySet()) {
                    VzGreeting vg = testGreetings.get(key);
                    String attachmentId = vg.getAttachmentId();
                    if ((attachmentId != null) && (!attachmentId.equals(""))) {
                        VzAttachment vat = testAttachments.get(attachmentId);
                        if (vat != null) {
                            usedKb = usedKb + vat.getSize();
                        }
                    }
                }
            }
        }

        return usedKb;
    }

    /**
     * Reads attachments from keys of the form
     * com.pelvatix.visualvoicemail.testdb.attachment.N.field, for N from 1 to the .count value.
     * id, path, filename, contentType and contentId are required, and size is optional. The file
     * must be found on disk, and an entry whose final size is not positive is rejected. Rejected
     * entries are logged and skipped; loading continues with the next index.
     */
    private void loadTestAttachments() {
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbTestImpl::loadTestAttachments:", System.currentTimeMillis());

        synchronized (testDbLock) {
            String prefix;
            String id;
            String path;
            String filename;
            String contentType;
            int size;
            String contentId;
            String filePathname;
            String dirPathname;
            // A missing count defaults to 0, which loads nothing. Indices run from 1, so N.0 keys
            // are never read.
            int count = PropsUtils.getInstance()
                               .getInt(dbDirectory, TESTDB,
                    "com.pelvatix.visualvoicemail.testdb.attachment.count", 0);
            if (count > 0) {
                long nowMillis = System.currentTimeMillis();

                for (int i = 1; i <= count; i++) {
                    prefix = "com.pelvatix.visualvoicemail.testdb.attachment." +
                        i;

                    id = PropsUtils.getInstance()
                                   .getString(dbDirectory, TESTDB,
                            prefix + ".id", null);
                    path = PropsUtils.getInstance()
                                     .getString(dbDirectory, TESTDB,
                            prefix + ".path", null);
                    filename = PropsUtils.getInstance()
                                         .getString(dbDirectory, TESTDB,
                            prefix + ".filename", null);
                    contentType = PropsUtils.getInstance()
                                            .getString(dbDirectory, TESTDB,
                            prefix + ".contentType", null);
                    size = PropsUtils.getInstance()
                                     .getInt(dbDirectory, TESTDB,
                            prefix + ".size", 0);
                    contentId = PropsUtils.getInstance()
                                          .getString(dbDirectory, TESTDB,
                            prefix + ".contentId", null);

                    // size is not part of this check because 0 means read the size from the file
                    // further down.
                    if ((id != null) && (path != null) && (filename != null) &&
                            (contentType != null) && (contentId != null)) {

                        // If an id appears twice in the file, the first entry wins and the later
                        // one is only logged.
                        if (!testAttachments.containsKey(id)) {
                            filePathname = path + File.separator + filename;
                            dirPathname = null;
                            try {
                                // The code treats the result of existsFile as the directory
                                // holding path/filename, or null when the file is not there. On
                                // success, path is replaced by that directory so the stored record
                                // points at where the file really is.
                                dirPathname = FileUtils.getInstance()
                                                       .existsFile(filePathname);
                                if (dirPathname == null) {
                                    // When the direct path fails, findFile searches starting from
                                    // path for filename. Its result, if any, becomes the new
                                    // directory, and filePathname is rebuilt with it.
                                    dirPathname = FileUtils.getInstance()
                                                           .findFile(path,
                                            filename);
                                    if (dirPathname != null) {
                                        filePathname = dirPathname +
                                            File.separator + filename;
                                        path = dirPathname;
                                    }
                                } else {
                                    filePathname = dirPathname +
                                        File.separator + filename;
                                    path = dirPathname;
                                }

                                if (dirPathname != null) {
                                    // A size of 0 in the properties means unknown, so the size is
                                    // taken from the file itself. A size given in the file is
                                    // trusted as is.
                                    if (size == 0) {
                                        size = FileUtils.getInstance()
                                                        .size(filePathname);
                                    }

                                    // A file that exists but reports size 0 is still rejected, so
                                    // every loaded attachment has a positive size.
                                    if (size > 0) {
                                        VzAttachment va = new VzAttachment();
                                        va.setId(id);
                                        va.setPath(path);
                                        va.setFilename(filename);
                                        va.setContentType(contentType);
                                        va.setSize(size);
                                        va.setContentId(contentId);

                                        testAttachments.put(id, va);
                                    } else {
                                        Logger.getInstance()
                                              .logStartup(LogLevel.WARN,
                                                "DbTestImpl::loadTestAttachments: " +
                                                "Unable to load attachment, id = " +
                                                id + ", " + filePathname +
                                                " size is 0", nowMillis);
                                    }
                                } else {
                                    Logger.getInstance()
                                          .logStartup(LogLevel.WARN,
                                            "DbTestImpl::loadTestAttachments: " +
                                            "Unable to load attachment, id = " +
                                            id + ", " + filePathname +
                                            " does not exist", nowMillis);
                                }
                            } catch (VzVisualVoicemailException e) {
                                // A VzVisualVoicemailException from FileUtils only drops this
                                // entry. The loop goes on with the next index.
                                Logger.getInstance()
                                      .logStartup(LogLevel.ERROR,
                                        "DbTestImpl::loadTestAttachments: " +
                                        "Unable to load attachment, id = " + id +
                                        ", " + filePathname +
                                        " Exception caught: ", nowMillis, e);
                            }
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestAttachments: " +
                                    "Unable to load attachment, id = " + id +
                                    ", id already present", nowMillis);
                        }
                    } else {
                        // Logs every field of an entry with a missing required value, so the
                        // broken key can be found in the file.
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::loadTestAttachments: " +
                                "Unable to load attachment, id = " + id +
                                ", path = " + path + ", filename = " + filename +
                                ", contentType = " + contentType + ", size = " +
                                size + ", contentId = " + contentId, nowMillis);
                    }
                }
            }
        }
    }

    /**
     * Reads scheduled attachments from com.pelvatix.visualvoicemail.testdb.add.attachment.N keys.
     * Validation and file lookup match loadTestAttachments. A valid attachment is not stored here;
     * it goes to VzVisualVoicemailClientTest as an ADD event carrying the .when value.
     */
    private void loadTestFutureAttachments() {
        Logger.getInstance()
              .logStartup(LogLevel.INFO,
                "DbTestImpl::loadTestFutureAttachments:",
                System.currentTimeMillis());

        synchronized (testDbLock) {
            String id;
            String path;
            String filename;
            String contentType;
            int size;
            String contentId;
            String filePathname;
            String dirPathname;
            String prefix;
            int count = PropsUtils.getInstance()
                               .getInt(dbDirectory, TESTDB,
                    "com.pelvatix.visualvoicemail.testdb.add.attachment.count", 0);
            if (count > 0) {
                long nowMillis = System.currentTimeMillis();
                long whenMillis;

                for (int i = 1; i <= count; i++) {
                    prefix = "com.pelvatix.visualvoicemail.testdb.add.attachment." +
                        i;

                    id = PropsUtils.getInstance()
                                   .getString(dbDirectory, TESTDB,
                            prefix + ".id", null);
                    // .when is read first, and an entry with no positive .when is skipped before
                    // its other fields are read. That is why the final log shows only the id.
                    whenMillis = PropsUtils.getInstance()
                                           .getLong(dbDirectory, TESTDB,
                            prefix + ".when", 0L);

                    if (whenMillis > 0L) {
                        path = PropsUtils.getInstance()
                                         .getString(dbDirectory, TESTDB,
                                prefix + ".path", null);
                        filename = PropsUtils.getInstance()
                                             .getString(dbDirectory, TESTDB,
                                prefix + ".filename", null);
                        contentType = PropsUtils.getInstance()
                                                .getString(dbDirectory, TESTDB,
                                prefix + ".contentType", null);
                        size = PropsUtils.getInstance()
                                         .getInt(dbDirectory, TESTDB,
                                prefix + ".size", 0);
                        contentId = PropsUtils.getInstance()
                                              .getString(dbDirectory, TESTDB,
                                prefix + ".contentId", null);

                        if ((id != null) && (path != null) &&
                                (filename != null) && (contentType != null) &&
                                (contentId != null)) {

                            // The duplicate check sees only attachments loaded so far. Two
                            // scheduled entries with the same id both pass it, since neither is
                            // put into testAttachments here.
                            if (!testAttachments.containsKey(id)) {
                                filePathname = path + File.separator + filename;
                                dirPathname = null;
                                try {
                                    dirPathname = FileUtils.getInstance()
                                                           .existsFile(filePathname);
                                    if (dirPathname == null) {
                                        dirPathname = FileUtils.getInstance()
                                                               .findFile(path,
                                                filename);
                                        if (dirPathname != null) {
                                            filePathname = dirPathname +
                                                File.separator + filename;
                                            path = dirPathname;
                                        }
                                    } else {
                                        filePathname = dirPathname +
                                            File.separator + filename;
                                        path = dirPathname;
                                    }

                                    if (dirPathname != null) {
                                        if (size == 0) {
                                            size = FileUtils.getInstance()
                                                            .size(filePathname);
                                        }

                                        if (size > 0) {
                                            VzAttachment va = new VzAttachment();
                                            va.setId(id);
                                            va.setPath(path);
                                            va.setFilename(filename);
                                            va.setContentType(contentType);
                                            va.setSize(size);
                                            va.setContentId(contentId);

                                            Logger.getInstance()
                                                  .logStartup(LogLevel.INFO,
                                                    "DbTestImpl::loadTestFutureAttachments:add: " +
                                                    "attachment = " +
                                                    va.toDebugString(),
                                                    nowMillis);

                                            // The attachment is handed over with its raw
                                            // whenMillis, and unlike greetings and voicemails no
                                            // timestamp is set on it here.
                                            VzVisualVoicemailClientTest.getInstance()
                                                                       .triggerVoicemailManagementAttachmentEvent(VoicemailMessageManagementType.ADD,
                                                    va, whenMillis, false);
                                        } else {
                                            Logger.getInstance()
                                                  .logStartup(LogLevel.WARN,
                                                    "DbTestImpl::loadTestFutureAttachments:add: " +
                                                    "Unable to load attachment, id = " +
                                                    id + ", " + filePathname +
                                                    " size is 0", nowMillis);
                                        }
                                    } else {
                                        Logger.getInstance()
                                              .logStartup(LogLevel.WARN,
                                                "DbTestImpl::loadTestFutureAttachments:add: " +
                                                "Unable to load attachment, id = " +
                                                id + ", " + filePathname +
                                                " does not exist", nowMillis);
                                    }
                                } catch (VzVisualVoicemailException e) {
                                    Logger.getInstance()
                                          .logStartup(LogLevel.ERROR,
                                            "DbTestImpl::loadTestFutureAttachments:add: " +
                                            "Unable to load attachment, id = " +
                                            id + ", " + filePathname +
                                            " Exception caught: ", nowMillis, e);
                                }
                            } else {
                                Logger.getInstance()
                                      .logStartup(LogLevel.WARN,
                                        "DbTestImpl::loadTestFutureAttachments:add: " +
                                        "Unable to load attachment, id = " +
                                        id + ", id already present", nowMillis);
                            }
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestFutureAttachments:add: " +
                                    "Unable to load attachment, id = " + id +
                                    ", path = " + path + ", filename = " +
                                    filename + ", contentType = " + contentType +
                                    ", size = " + size + ", contentId = " +
                                    contentId, nowMillis);
                        }
                    } else {
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::loadTestFutureVoicemails:delete: " +
                                "Unable to load voicemail, id = " + id +
                                ", when time not valid", nowMillis);
                    }
                }
            }
        }
    }

    /**
     * Runs two passes over testdb.properties. The add pass validates new greetings and schedules
     * ADD events. The update pass schedules UPDATE events that carry only an id and an activeFlag.
     * Neither pass changes testGreetings directly; every accepted entry goes to
     * VzVisualVoicemailClientTest with its .when offset.
     */
    private void loadTestFutureGreetings() {
        Logger.getInstance()
              .logStartup(LogLevel.INFO,
                "DbTestImpl::loadTestFutureGreetings:",
                System.currentTimeMillis());

        synchronized (testDbLock) {
            String prefix;
            // One base time for the whole method, so entries with the same .when get the same
            // timestamp. Example: a .when of 300000 gives an initial time five minutes after this
            // moment.
            long nowMillis = System.currentTimeMillis();

            int count = PropsUtils.getInstance()
                               .getInt(dbDirectory, TESTDB,
                    "com.pelvatix.visualvoicemail.testdb.add.greeting.count", 0);
            if (count > 0) {
                boolean loadFlag;
                String id;
                long whenMillis;
                GreetingType type;
                String typeValue;
                int durationSecs;
                boolean activeFlag;
                String attachmentId;

                for (int i = 1; i <= count; i++) {
                    prefix = "com.pelvatix.visualvoicemail.testdb.add.greeting." +
                        i;

                    id = PropsUtils.getInstance()
                                   .getString(dbDirectory, TESTDB,
                            prefix + ".id", null);
                    whenMillis = PropsUtils.getInstance()
                                           .getLong(dbDirectory, TESTDB,
                            prefix + ".when", 0L);

                    if (whenMillis > 0L) {
                        typeValue = PropsUtils.getInstance()
                                              .getString(dbDirectory, TESTDB,
                                prefix + ".type", null);
                        durationSecs = PropsUtils.getInstance()
                                                 .getInt(dbDirectory, TESTDB,
                                prefix + ".durationSecs", 0);
                        attachmentId = PropsUtils.getInstance()
                                                 .getString(dbDirectory, TESTDB,
                                prefix + ".attachmentId", null);

                        // Both .id and .type are required. durationSecs and attachmentId are
                        // checked later, once the type is known.
                        if ((id != null) && (typeValue != null)) {

                            // Compared only with greetings loaded by createDb or added earlier,
                            // not with other scheduled entries.
                            if (!testGreetings.containsKey(id)) {
                                loadFlag = false;
                                type = GreetingType.create(typeValue);
                                if (type != null) {
                                    // Only recorded greetings can be added later
                                    if ((type == GreetingType.UNKNOWN) ||
                                            (type == GreetingType.PHONENUMBER)) {
                                        loadFlag = false;
                                    } else {
                                        // A recorded greeting needs a positive duration and an
                                        // attachment id. Example: type Custom with durationSecs 0
                                        // is rejected and logged.
                                        loadFlag = ((durationSecs > 0) &&
                                            (attachmentId != null));
                                    }

                                    if (loadFlag) {
                                        VzGreeting vg = new VzGreeting();
                                        vg.setId(id);
                                        vg.setType(type);
                                        // The greeting's time is the load moment plus the offset,
                                        // so it lies in the future when the event is queued.
                                        vg.setInitialTimeMillis(nowMillis +
                                            whenMillis);
                                        // A scheduled greeting is always marked active when it is
                                        // added.
                                        activeFlag = true;
                                        vg.setActiveFlag(activeFlag);
                                        vg.setDurationSecs(durationSecs);
                                        vg.setAttachmentId(attachmentId);

                                        Logger.getInstance()
                                              .logStartup(LogLevel.INFO,
                                                "DbTestImpl::loadTestFutureGreetings:add: " +
                                                "greeting = " + vg.toDebugString(),
                                                nowMillis);

                                        VzVisualVoicemailClientTest.getInstance()
                                                                   .triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.ADD,
                                                vg, whenMillis, false, true);
                                    } else {
                                        Logger.getInstance()
                                              .logStartup(LogLevel.WARN,
                                                "DbTestImpl::loadTestFutureGreetings:add: " +
                                                "Unable to load greeting, id = " + id +
                                                ", type = " + typeValue +
                                                ", durationSecs = " + durationSecs +
                                                ", attachmentId = " +
                                                attachmentId, nowMillis);
                                    }
                                } else {
                                    Logger.getInstance()
                                          .logStartup(LogLevel.WARN,
                                            "DbTestImpl::loadTestFutureGreetings:add: " +
                                            "Unable to load greeting, id = " + id +
                                            ", type not parsed = " + typeValue,
                                            nowMillis);
                                }
                            } else {
                                Logger.getInstance()
                                      .logStartup(LogLevel.WARN,
                                        "DbTestImpl::loadTestFutureGreetings:add: " +
                                        "Unable to load greeting, id = " + id +
                                        ", id already present", nowMillis);
                            }
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestFutureGreetings:add: " +
                                    "Unable to load greeting, id = " + id +
                                    ", type = " + typeValue +
                                    ", durationSecs = " + durationSecs +
                                    ", attachmentId = " + attachmentId, nowMillis);
                        }
                    } else {
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::loadTestFutureGreetings:add: " +
                                "Unable to load voicemail, id = " + id +
                                ", when time not valid", nowMillis);
                    }
                }
            }

            // Second pass: com.pelvatix.visualvoicemail.testdb.update.greeting.N entries. Each
            // carries an id, a .when offset and an activeFlag that defaults to true when absent.
            count = PropsUtils.getInstance()
                              .getInt(dbDirectory, TESTDB,
                    "com.pelvatix.visualvoicemail.testdb.update.greeting.count",
                    0);
            if (count > 0) {
                String id;
                long whenMillis;
                boolean activeFlag;

                for (int i = 1; i <= count; i++) {
                    prefix = "com.pelvatix.visualvoicemail.testdb.update.greeting." +
                        i;

                    id = PropsUtils.getInstance()
                                   .getString(dbDirectory, TESTDB,
                            prefix + ".id", null);
                    whenMillis = PropsUtils.getInstance()
                                           .getLong(dbDirectory, TESTDB,
                            prefix + ".when", 0L);

                    if (whenMillis > 0L) {
                        activeFlag = PropsUtils.getInstance()
                                               .getBoolean(dbDirectory, TESTDB,
                                prefix + ".activeFlag", true);
                        if ((id != null) || (!activeFlag)) {
                            // The update record carries only the id, the shifted time and the
                            // flag. Type, duration and attachment stay unset, and the receiving
                            // side applies just the flag change.
                            VzGreeting vg = new VzGreeting();
                            vg.setId(id);
                            vg.setInitialTimeMillis(nowMillis + whenMillis);
                            vg.setActiveFlag(activeFlag);

                            Logger.getInstance()
                                  .logStartup(LogLevel.INFO,
                                    "DbTestImpl::loadTestFutureGreetings:update: " +
                                    "greeting = " + vg.toDebugString(), nowMillis);

                            VzVisualVoicemailClientTest.getInstance()
                                                       .triggerVoicemailManagementGreetingEvent(VoicemailMessageManagementType.UPDATE,
                                    vg, whenMillis, true, false);
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestFutureGreetings:update: " +
                                    "Unable to load greeting, id = " + id +
                                    ", activeFlag = " + activeFlag, nowMillis);
                        }
                    } else {
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::loadTestFutureGreetings:update: " +
                                "Unable to load voicemail, id = " + id +
                                ", when time not valid", nowMillis);
                    }
                }
            }
        }
    }

    /**
     * Runs three passes over testdb.properties, for add, update and delete voicemail entries. Each
     * accepted entry becomes a VzVoicemail whose initial time is the load moment plus its .when
     * offset, and is handed to VzVisualVoicemailClientTest with the matching management type.
     * testVoicemails is only read here, to reject add ids already present.
     */
    private void loadTestFutureVoicemails() {
        Logger.getInstance()
              .logStartup(LogLevel.INFO,
                "DbTestImpl::loadTestFutureVoicemails:",
                System.currentTimeMillis());

        synchronized (testDbLock) {
            String prefix;
            long nowMillis = System.currentTimeMillis();

            int count = PropsUtils.getInstance()
                               .getInt(dbDirectory, TESTDB,
                    "com.pelvatix.visualvoicemail.testdb.add.voicemail.count", 0);
            if (count > 0) {
                boolean loadFlag;
                String id;
                long whenMillis;
                // Declared outside the loop, so they keep values from earlier iterations. They are
                // only used when loadFlag is set, which requires all four to parse in the current
                // iteration.
                VoicemailPriority priority = null;
                VoicemailSensitivity sensitivity = null;
                TranscriptionState transcriptionState = null;
                TranscriptionResult transcriptionResult = null;
                String fromEndpoint;
                String toEndpoint;
                int durationSecs;
                String priorityValue;
                String sensitivityValue;
                boolean unseenFlag;
                String attachmentId;
                String transcriptionStateValue;
                String transcriptionResultValue;
                String transcriptionTextValue;
                String transcriptionText = null;

                for (int i = 1; i <= count; i++) {
                    prefix = "com.pelvatix.visualvoicemail.testdb.add.voicemail." +
                        i;

                    id = PropsUtils.getInstance()
                                   .getString(dbDirectory, TESTDB,
                            prefix + ".id", null);
                    whenMillis = PropsUtils.getInstance()
                                           .getLong(dbDirectory, TESTDB,
                            prefix + ".when", 0L);

                    if (whenMillis > 0L) {
                        fromEndpoint = PropsUtils.getInstance()
                                                 .getString(dbDirectory, TESTDB,
                                prefix + ".fromEndpoint", null);
                        toEndpoint = PropsUtils.getInstance()
                                               .getString(dbDirectory, TESTDB,
                                prefix + ".toEndpoint", null);
                        durationSecs = PropsUtils.getInstance()
                                                 .getInt(dbDirectory, TESTDB,
                                prefix + ".durationSecs", 0);
                        priorityValue = PropsUtils.getInstance()
                                                  .getString(dbDirectory, TESTDB,
                                prefix + ".priority", null);
                        sensitivityValue = PropsUtils.getInstance()
                                                     .getString(dbDirectory,
                                TESTDB, prefix + ".sensitivity", null);
                        unseenFlag = PropsUtils.getInstance()
                                               .getBoolean(dbDirectory, TESTDB,
                                prefix + ".unseenFlag", true);
                        attachmentId = PropsUtils.getInstance()
                                                 .getString(dbDirectory, TESTDB,
                                prefix + ".attachmentId", null);
                        transcriptionStateValue = PropsUtils.getInstance()
                                                            .getString(dbDirectory,
                                TESTDB, prefix + ".transcriptionState", null);
                        // A blank or missing transcription state falls back to the UNKNOWN value,
                        // and the result below does the same. A scheduled voicemail therefore
                        // needs no transcription keys.
                        if ((transcriptionStateValue == null) ||
                                transcriptionStateValue.equals("")) {
                            transcriptionStateValue = TranscriptionState.UNKNOWN.getValue();
                        }
                        transcriptionResultValue = PropsUtils.getInstance()
                                                             .getString(dbDirectory,
                                TESTDB, prefix + ".transcriptionResult", null);
                        if ((transcriptionResultValue == null) ||
                                transcriptionResultValue.equals("")) {
                            transcriptionResultValue = TranscriptionResult.UNKNOWN.getValue();
                        }
                        // Text defaults to an empty string, so the null test below never rejects
                        // an entry for a missing text.
                        transcriptionTextValue = PropsUtils.getInstance()
                                                           .getString(dbDirectory,
                                TESTDB, prefix + ".transcriptionText", "");

                        // Unlike loadTestVoicemails, priority and sensitivity have no default
                        // here. An add entry without them is rejected, and so is one with
                        // durationSecs of 0.
                        if ((id != null) && (fromEndpoint != null) &&
                                (toEndpoint != null) && (durationSecs > 0) &&
                                (priorityValue != null) &&
                                (sensitivityValue != null) &&
                                (attachmentId != null) &&
                                (transcriptionStateValue != null) &&
                                (transcriptionResultValue != null) &&
                                (transcriptionTextValue != null)) {

                            if (!testVoicemails.containsKey(id)) {
                                loadFlag = false;

                                // Parsing goes priority, sensitivity, state, result. The first
                                // value that create cannot parse is logged, and the entry is
                                // dropped with loadFlag still false.
                                priority = VoicemailPriority.create(priorityValue);
                                if (priority != null) {
                                    sensitivity = VoicemailSensitivity.create(sensitivityValue);
                                    if (sensitivity != null) {
                                        transcriptionState = TranscriptionState.create(transcriptionStateValue);
                                        if (transcriptionState != null) {
                                            transcriptionResult = TranscriptionResult.create(transcriptionResultValue);
                                            if (transcriptionResult != null) {
                                                transcriptionText = transcriptionTextValue;
                                                loadFlag = true;
                                            } else {
                                                Logger.getInstance()
                                                      .logStartup(LogLevel.WARN,
                                                        "DbTestImpl::loadTestFutureVoicemails: " +
                                                        "Unable to load voicemail, id = " +
                                                        id + ", transcriptionResult not parsed = " +
                                                        transcriptionResultValue,
                                                        nowMillis);
                                            }
                                        } else {
                                            Logger.getInstance()
                                                  .logStartup(LogLevel.WARN,
                                                    "DbTestImpl::loadTestFutureVoicemails: " +
                                                    "Unable to load voicemail, id = " +
                                                    id + ", transcriptionState not parsed = " +
                                                    transcriptionStateValue,
                                                    nowMillis);
                                        }
                                    } else {
                                        Logger.getInstance()
                                              .logStartup(LogLevel.WARN,
                                                "DbTestImpl::loadTestFutureVoicemails:add: " +
                                                "Unable to load voicemail, id = " +
                                                id + ", sensitivity not parsed = " +
                                                sensitivityValue, nowMillis);
                                    }
                                } else {
                                    Logger.getInstance()
                                          .logStartup(LogLevel.WARN,
                                            "DbTestImpl::loadTestFutureVoicemails:add: " +
                                            "Unable to load voicemail, id = " +
                                            id + ", priority not parsed = " +
                                            priorityValue, nowMillis);
                                }
                            } else {
                                // The id already exists in testVoicemails, so the entry is logged
                                // and not scheduled.
                                loadFlag = false;
                                Logger.getInstance()
                                      .logStartup(LogLevel.WARN,
                                        "DbTestImpl::loadTestFutureVoicemails:add: " +
                                        "Unable to load voicemail, id = " +
                                        id + ", id already present", nowMillis);
                            }

                            if (loadFlag) {
                                VzVoicemail vm = new VzVoicemail();
                                vm.setId(id);
                                vm.setFromEndpoint(fromEndpoint);
                                vm.setToEndpoint(toEndpoint);
                                // Example: a .when of 120000 gives an initial time two minutes
                                // after nowMillis. updateTimeMillis is left unset.
                                vm.setInitialTimeMillis(nowMillis + whenMillis);
                                vm.setDurationSecs(durationSecs);
                                vm.setPriority(priority);
                                vm.setSensitivity(sensitivity);
                                vm.setUnseenFlag(unseenFlag);
                                vm.setAttachmentId(attachmentId);
                                vm.setTranscriptionState(transcriptionState);
                                vm.setTranscriptionResult(transcriptionResult);
                                vm.setTranscriptionText(transcriptionText);

                                Logger.getInstance()
                                      .logStartup(LogLevel.INFO,
                                        "DbTestImpl::loadTestFutureVoicemails:add: " +
                                        "vm = " + vm.toDebugString(), nowMillis);

                                VzVisualVoicemailClientTest.getInstance()
                                                           .triggerVoicemailManagementMessageEvent(VoicemailMessageManagementType.ADD,
                                    vm, whenMillis, false);
                            }
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestVoicemails: " +
                                    "Unable to load voicemail, id = " + id +
                                    ", fromEndpoint = " + fromEndpoint +
                                    ", toEndpoint = " + toEndpoint +
                                    ", durationSecs = " + durationSecs +
                                    ", priority = " + priorityValue +
                                    ", sensitivity = " + sensitivityValue +
                                    ", unseenFlag = " + unseenFlag +
                                    ", attachmentId = " + attachmentId +
                                    ", transcriptionState = " +
                                    transcriptionStateValue +
                                    ", transcriptionResult = " +
                                    transcriptionResultValue +
                                    ", transcriptionText = " +
                                    transcriptionTextValue, nowMillis);
                        }
                    } else {
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::loadTestFutureVoicemails:add: " +
                                "Unable to load voicemail, id = " + id +
                                ", when time not valid", nowMillis);
                    }
                }
            }

            // Second pass: com.pelvatix.visualvoicemail.testdb.update.voicemail.N entries. An
            // entry either marks a message seen or delivers a finished transcription.
            count = PropsUtils.getInstance()
                              .getInt(dbDirectory, TESTDB,
                    "com.pelvatix.visualvoicemail.testdb.update.voicemail.count",
                    0);
            if (count > 0) {
                boolean loadFlag1;
                String id;
                long whenMillis;
                boolean unseenFlag;
                TranscriptionState transcriptionState;
                TranscriptionResult transcriptionResult;
                String unseenFlagValue;
                String transcriptionStateValue;
                String transcriptionResultValue;
                String transcriptionTextValue;

                for (int i = 1; i <= count; i++) {
                    prefix = "com.pelvatix.visualvoicemail.testdb.update.voicemail." +
                        i;

                    id = PropsUtils.getInstance()
                                   .getString(dbDirectory, TESTDB,
                            prefix + ".id", null);
                    whenMillis = PropsUtils.getInstance()
                                           .getLong(dbDirectory, TESTDB,
                            prefix + ".when", 0L);

                    if (whenMillis > 0L) {
                        // Read as a string rather than a boolean, so an absent key (null) can be
                        // told apart from an explicit false.
                        unseenFlagValue = PropsUtils.getInstance()
                                                    .getString(dbDirectory,
                                TESTDB, prefix + ".unseenFlag", null);
                        transcriptionStateValue = PropsUtils.getInstance()
                                                            .getString(dbDirectory,
                                TESTDB, prefix + ".transcriptionState", null);
                        transcriptionResultValue = PropsUtils.getInstance()
                                                             .getString(dbDirectory,
                                TESTDB, prefix + ".transcriptionResult", null);
                        transcriptionTextValue = PropsUtils.getInstance()
                                                           .getString(dbDirectory,
                                TESTDB, prefix + ".transcriptionText", "");

                        // An update without an id is logged with all its raw values and skipped.
                        if (id != null) {
                            VzVoicemail vm = new VzVoicemail();

                            loadFlag1 = false;

                            // When .unseenFlag is present it decides the update alone, and any
                            // transcription keys in the same entry are ignored.
                            if (unseenFlagValue != null) {
                                try {
                                    // Boolean.parseBoolean gives true only for the text true in
                                    // any letter case. Any other text, such as no, counts as false
                                    // and is accepted as marking the message seen.
                                    unseenFlag = Boolean.parseBoolean(unseenFlagValue);
                                } catch (NumberFormatException e) {
                                    unseenFlag = true;
                                }
                                // Only marking a message as seen is a valid update
                                if (unseenFlag) {
                                    Logger.getInstance()
                                          .logStartup(LogLevel.WARN,
                                            "DbTestImpl::loadTestFutureVoicemails:update: " +
                                            "Unable to load voicemail, invalid unseenFlag, id = " +
                                            id + ", unseenFlag = " +
                                            unseenFlagValue, nowMillis);
                                } else {
                                    vm.setUnseenFlag(unseenFlag);
                                    loadFlag1 = true;
                                }
                            } else if ((transcriptionStateValue == null) ||
                                    transcriptionStateValue.equals("") ||
                                    (transcriptionResultValue == null) ||
                                    transcriptionResultValue.equals("")) {
                                // No unseenFlag and no complete state/result pair means there is
                                // nothing to change, so the entry is dropped.
                                Logger.getInstance()
                                      .logStartup(LogLevel.WARN,
                                        "DbTestImpl::loadTestFutureVoicemails:update: " +
                                        "Unable to load voicemail, no updates, id = " +
                                        id + ", unseenFlag = " +
                                        unseenFlagValue, nowMillis);
                            } else {
                                // A transcription update is accepted only when it reports READY. A
                                // state that cannot be parsed and any other state are both
                                // rejected.
                                transcriptionState = TranscriptionState.create(transcriptionStateValue);
                                if ((transcriptionState == null) ||
                                        (transcriptionState != TranscriptionState.READY)) {
                                    Logger.getInstance()
                                          .logStartup(LogLevel.WARN,
                                            "DbTestImpl::loadTestFutureVoicemails:update: " +
                                            "Unable to load voicemail, id = " +
                                            id + ", transcriptionState not parsed or invalid = " +
                                            transcriptionStateValue, nowMillis);
                                } else {
                                    transcriptionResult = TranscriptionResult.create(transcriptionResultValue);
                                    // The result must be SUCCESSFUL, ERROR_INTRANSCRIPTABLE or
                                    // ERROR_SYSTEM. UNKNOWN and any other value are rejected.
                                    if ((transcriptionResult == null) ||
                                            ((transcriptionResult != TranscriptionResult.SUCCESSFUL) &&
                                            (transcriptionResult != TranscriptionResult.ERROR_INTRANSCRIPTABLE) &&
                                            (transcriptionResult != TranscriptionResult.ERROR_SYSTEM))) {
                                        Logger.getInstance()
                                              .logStartup(LogLevel.WARN,
                                                "DbTestImpl::loadTestFutureVoicemails:update: " +
                                                "Unable to load voicemail, id = " +
                                                id + ", transcriptionResult not parsed or invalid = " +
                                                transcriptionResultValue,
                                                nowMillis);
                                    } else {
                                        vm.setTranscriptionState(transcriptionState);
                                        vm.setTranscriptionResult(transcriptionResult);
                                        // Text may be the empty-string default, for example with
                                        // an error result.
                                        vm.setTranscriptionText(transcriptionTextValue);
                                        loadFlag1 = true;
                                    }
                                }
                            }

                            // id and the shifted time are set only on accepted updates. The record
                            // otherwise holds just the changed fields.
                            if (loadFlag1) {
                                vm.setId(id);
                                vm.setInitialTimeMillis(nowMillis + whenMillis);

                                Logger.getInstance()
                                      .logStartup(LogLevel.INFO,
                                        "DbTestImpl::loadTestFutureVoicemails:update: " +
                                        "vm = " + vm.toDebugString(), nowMillis);

                                VzVisualVoicemailClientTest.getInstance()
                                                           .triggerVoicemailManagementMessageEvent(VoicemailMessageManagementType.UPDATE,
                                    vm, whenMillis, true);
                            }
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestFutureVoicemails:update: " +
                                    "Unable to load voicemail, id = " + id +
                                    ", unseenFlag = " + unseenFlagValue +
                                    ", transcriptionState = " +
                                    transcriptionStateValue +
                                    ", transcriptionResult = " +
                                    transcriptionResultValue +
                                    ", transcriptionText = " +
                                    transcriptionTextValue, nowMillis);
                        }
                    } else {
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::loadTestFutureVoicemails:update: " +
                                "Unable to load voicemail, id = " + id +
                                ", when time not valid", nowMillis);
                    }
                }
            }

            // Third pass: com.pelvatix.visualvoicemail.testdb.delete.voicemail.N entries, which
            // need only .id and a positive .when.
            count = PropsUtils.getInstance()
                              .getInt(dbDirectory, TESTDB,
                    "com.pelvatix.visualvoicemail.testdb.delete.voicemail.count",
                    0);
            if (count > 0) {
                String id;
                long whenMillis;

                for (int i = 1; i <= count; i++) {
                    prefix = "com.pelvatix.visualvoicemail.testdb.delete.voicemail." +
                        i;

                    id = PropsUtils.getInstance()
                                   .getString(dbDirectory, TESTDB,
                            prefix + ".id", null);
                    whenMillis = PropsUtils.getInstance()
                                           .getLong(dbDirectory, TESTDB,
                            prefix + ".when", 0L);
                    if (whenMillis > 0L) {
                        if (id != null) {
                            // A delete record carries only the id and the shifted time; its other
                            // fields stay unset.
                            VzVoicemail vm = new VzVoicemail();
                            vm.setId(id);
                            vm.setInitialTimeMillis(nowMillis + whenMillis);

                            Logger.getInstance()
                                  .logStartup(LogLevel.INFO,
                                    "DbTestImpl::loadTestFutureVoicemails:delete: " +
                                    "vm = " + vm.toDebugString(), nowMillis);

                            VzVisualVoicemailClientTest.getInstance()
                                                       .triggerVoicemailManagementMessageEvent(VoicemailMessageManagementType.DELETE,
                                    vm, whenMillis, true);
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestFutureVoicemails:delete: " +
                                    "Unable to load voicemail, id = " + id,
                                    nowMillis);
                        }
                    } else {
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::loadTestFutureVoicemails:delete: " +
                                "Unable to load voicemail, id = " + id +
                                ", when time not valid", nowMillis);
                    }
                }
            }
        }
    }

    /**
     * Loads present greetings from com.pelvatix.visualvoicemail.testdb.greeting.N keys. A
     * PhoneNumber greeting needs only id and type. Other types need a positive duration and an
     * attachment id, and UNKNOWN is refused. Only one active greeting is accepted, while inactive
     * ones always pass. If no PhoneNumber greeting was loaded, one is created at the end.
     */
    private void loadTestGreetings() {
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbTestImpl::loadTestGreetings:", System.currentTimeMillis());

        synchronized (testDbLock) {
            String id;
            GreetingType type;
            String typeValue;
            long initialTimeMillis;
            long updateTimeMillis;
            int durationSecs;
            boolean activeFlag;
            String attachmentId;
            int count = PropsUtils.getInstance()
                               .getInt(dbDirectory, TESTDB,
                    "com.pelvatix.visualvoicemail.testdb.greeting.count", 0);
            boolean loadFlag1;
            // addPhoneNumberGreeting records whether the file supplied a PhoneNumber greeting.
            // addActive records whether an active greeting has been accepted yet.
            boolean addPhoneNumberGreeting = false;
            boolean addActive = false;
            // Stay 0 when count is 0. The generated PhoneNumber greeting then gets 0 as both
            // timestamps and as the seed for its id.
            long initialCounter = 0L;
            long updateCounter = 0L;

            if (count > 0) {
                long nowCounter = System.currentTimeMillis();

                // Greetings without timestamps are spaced 30 minutes apart
                initialCounter = nowCounter - (count *
                        (1000L * 60 * 30));

                // Each default update time is one minute after the matching default initial time.
                updateCounter = initialCounter + (1000 * 60);
                String prefix;
                for (int i = 1; i <= count; i++) {
                    prefix = "com.pelvatix.visualvoicemail.testdb.greeting." +
                        i;

                    id = PropsUtils.getInstance()
                                   .getString(dbDirectory, TESTDB,
                            prefix + ".id", null);
                    typeValue = PropsUtils.getInstance()
                                          .getString(dbDirectory, TESTDB,
                            prefix + ".type", null);
                    initialTimeMillis = PropsUtils.getInstance()
                                                  .getLong(dbDirectory, TESTDB,
                            prefix + ".initialTimeMillis", 0L);
                    updateTimeMillis = PropsUtils.getInstance()
                                                 .getLong(dbDirectory, TESTDB,
                            prefix + ".updateTimeMillis", 0L);
                    durationSecs = PropsUtils.getInstance()
                                             .getInt(dbDirectory, TESTDB,
                            prefix + ".durationSecs", 0);
                    activeFlag = PropsUtils.getInstance()
                                           .getBoolean(dbDirectory, TESTDB,
                            prefix + ".activeFlag", true);
                    attachmentId = PropsUtils.getInstance()
                                             .getString(dbDirectory, TESTDB,
                            prefix + ".attachmentId", null);

                    // Missing id or type rejects the entry. Its default time slot is still
                    // consumed by the counter step at the end of the loop.
                    if ((id == null) || (typeValue == null)) {
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::loadTestGreetings: " +
                                "Unable to load greeting, id = " + id +
                                ", type = " + typeValue +
                                ", initialTimeMillis = " + initialTimeMillis +
                                ", updateTimeMillis = " + updateTimeMillis +
                                ", durationSecs = " + durationSecs +
                                ", activeFlag = " + activeFlag +
                                ", attachmentId = " + attachmentId, nowCounter);
                    } else {
                        // If an id appears twice, the first entry wins.
                        if (!testGreetings.containsKey(id)) {
                            loadFlag1 = false;
                            type = GreetingType.create(typeValue);
                            if (type != null) {
                                // A PhoneNumber greeting has no recording, so it skips the
                                // duration and attachment checks.
                                if (type == GreetingType.PHONENUMBER) {
                                    loadFlag1 = true;
                                } else {
                                    if ((type == GreetingType.UNKNOWN) ||
                                            (durationSecs <= 0) ||
                                            (attachmentId == null)) {
                                        loadFlag1 = false;
                                    } else {
                                        loadFlag1 = true;
                                    }
                                }

                                if (loadFlag1) {
                                    // Inactive greetings are always taken. An active one is taken
                                    // only if no active greeting has been accepted yet. Example:
                                    // entries 1 and 3 both active means entry 1 loads and entry 3
                                    // is logged.
                                    if ((!activeFlag) || (!addActive)) {
                                        long tempInitialTime = initialTimeMillis;
                                        long tempUpdateTime = updateTimeMillis;
                                        // 0 in the file means no timestamp was given, so the
                                        // index's default slot is used.
                                        if (tempInitialTime == 0L) {
                                            tempInitialTime = initialCounter;
                                        }
                                        if (tempUpdateTime == 0L) {
                                            tempUpdateTime = updateCounter;
                                        }

                                        VzGreeting vg = new VzGreeting();
                                        vg.setId(id);
                                        vg.setType(type);
                                        vg.setInitialTimeMillis(tempInitialTime);
                                        vg.setUpdateTimeMillis(tempUpdateTime);
                                        if (activeFlag) {
                                            addActive = true;
                                        }
                                        vg.setActiveFlag(activeFlag);
                                        // PhoneNumber greetings keep no duration or attachment
                                        // even if the file lists them.
                                        if (type != GreetingType.PHONENUMBER) {
                                            vg.setDurationSecs(durationSecs);
                                            vg.setAttachmentId(attachmentId);
                                        } else {
                                            addPhoneNumberGreeting = true;
                                        }
                                        testGreetings.put(id, vg);
                                    } else {
                                        Logger.getInstance()
                                              .logStartup(LogLevel.WARN,
                                                "DbTestImpl::loadTestGreetings: " +
                                                "Unable to load greeting, id = " +
                                                id + ", only 1 active type allowed",
                                                nowCounter);
                                    }
                                } else {
                                    Logger.getInstance()
                                          .logStartup(LogLevel.WARN,
                                            "DbTestImpl::loadTestGreetings: " +
                                            "Unable to load greeting, id = " +
                                            id + ", type = " + typeValue +
                                            ", initialTimeMillis = " +
                                            initialTimeMillis +
                                            ", updateTimeMillis = " +
                                            updateTimeMillis +
                                            ", durationSecs = " + durationSecs +
                                            ", activeFlag = " + activeFlag +
                                            ", attachmentId = " + attachmentId,
                                            nowCounter);
                                }
                            } else {
                                Logger.getInstance()
                                      .logStartup(LogLevel.WARN,
                                        "DbTestImpl::loadTestGreetings: " +
                                        "Unable to load greeting, id = " + id +
                                        ", type not parsed = " + typeValue,
                                        nowCounter);
                            }
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestGreetings: " +
                                    "Unable to load greeting, id = " + id +
                                    ", id already present", nowCounter);
                        }
                    }

                    // The counters advance by 30 minutes for every index, accepted or not, so each
                    // index keeps a fixed slot. Example: count 3 and now N give initial slots
                    // N-5400000, N-3600000 and N-1800000, and the counter ends at N.
                    initialCounter = initialCounter + (1000 * 60 * 30);
                    updateCounter = updateCounter + (1000 * 60 * 30);
                }
            }

            // A phone number greeting always exists
            if (!addPhoneNumberGreeting) {
                // The generated PhoneNumber greeting takes the counters as they stand after the
                // loop. With count 3 that is initial N and update N+60000, so it comes after every
                // loaded greeting.
                VzGreeting vg = new VzGreeting();
                id = VisualVoicemailUtils.getInstance()
                                         .generateUniqueGreetingId(initialCounter);
                vg.setId(id);
                vg.setType(GreetingType.PHONENUMBER);
                vg.setInitialTimeMillis(initialCounter);
                vg.setUpdateTimeMillis(updateCounter);
                // It is active only when no loaded greeting is active, which leaves exactly one
                // active greeting after loading.
                vg.setActiveFlag(!addActive);
                testGreetings.put(id, vg);
            }
        }
    }

    /**
     * Fills testServerConfigs from com.pelvatix.visualvoicemail.testdb.server.config keys. Each
     * numeric limit is taken when positive and otherwise replaced by its class default. The
     * greeting type list is filtered down to types GreetingType.create recognises. Values are
     * stored as strings whichever source they came from.
     */
    private void loadTestServerConfigs() {
        Logger.getInstance()
              .logStartup(LogLevel.INFO,
                "DbTestImpl::loadTestServerConfigs:",
                System.currentTimeMillis());

        synchronized (testDbLock) {
            long nowCounter = System.currentTimeMillis();
            String greetingTypesAllowed = PropsUtils.getInstance()
                                                    .getString(dbDirectory, TESTDB,
                            "com.pelvatix.visualvoicemail.testdb.server.config" +
                            ".greetingTypesAllowed", null);
            String greetingTypesAllowedAdj = "";
            if ((greetingTypesAllowed != null) &&
                    !greetingTypesAllowed.equals("")) {
                // Splits on commas and rebuilds the list from tokens that parse and are not yet in
                // it. Example: Name,Custom,Name becomes Name,Custom, and the second Name is
                // logged. Tokens are not trimmed, so each is passed to GreetingType.create exactly
                // as written.
                String[] tokens = greetingTypesAllowed.split(",");
                if ((tokens != null) && (tokens.length > 0)) {
                    for (int i = 0; i < tokens.length; i++) {
                        String token = tokens[i];
                        if (GreetingType.create(token) != null) {
                            if ((greetingTypesAllowedAdj.equals("")) ||
                                    (!(greetingTypesAllowedAdj + ",").contains(token + ","))) {
                                if (!greetingTypesAllowedAdj.equals("")) {
                                    greetingTypesAllowedAdj = greetingTypesAllowedAdj +
                                        ",";
                                }
                                greetingTypesAllowedAdj = greetingTypesAllowedAdj +
                                    token;
                            } else {
                                Logger.getInstance()
                                      .logStartup(LogLevel.WARN,
                                        "DbTestImpl::loadTestServerConfigs: " +
                                        "Unable to use greetingTypesAllowed value, type already in list = " +
                                        token, nowCounter);
                            }
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestServerConfigs: " +
                                    "Unable to use greetingTypesAllowed value, type not parsed = " +
                                    token, nowCounter);
                        }
                    }
                }
            }

            // An empty filtered list, whether from a missing key or from all tokens failing to
            // parse, falls back to GREETING_TYPES_ALLOWED.
            if (!greetingTypesAllowedAdj.equals("")) {
                testServerConfigs.put(ServerConfigKey.GREETING_TYPES_ALLOWED,
                        greetingTypesAllowedAdj);
            } else {
                Logger.getInstance()
                      .logStartup(LogLevel.WARN,
                        "DbTestImpl::loadTestServerConfigs: " +
                        "Using default greetingTypesAllowed values = " +
                        GREETING_TYPES_ALLOWED, nowCounter);
                testServerConfigs.put(ServerConfigKey.GREETING_TYPES_ALLOWED,
                        GREETING_TYPES_ALLOWED);
            }

            // The default of -1 marks the key as absent. Any value of 0 or below is treated the
            // same way, and the class default is used.
            int maxGreetingRecordCustomSecs = PropsUtils.getInstance()
                                                        .getInt(dbDirectory,
                            TESTDB,
                            "com.pelvatix.visualvoicemail.testdb.server.config" +
                            ".maxGreetingRecordCustomSecs", -1);
            if (maxGreetingRecordCustomSecs > 0) {
                testServerConfigs.put(ServerConfigKey.MAX_GREETING_RECORD_CUSTOM_SECS,
                        "" + maxGreetingRecordCustomSecs);
            } else {
                Logger.getInstance()
                      .logStartup(LogLevel.WARN,
                        "DbTestImpl::loadTestServerConfigs: " +
                        "Using default maxGreetingRecordCustomSecs value = " +
                        MAX_GREETING_RECORD_CUSTOM_SECS, nowCounter);
                testServerConfigs.put(ServerConfigKey.MAX_GREETING_RECORD_CUSTOM_SECS,
                        "" + MAX_GREETING_RECORD_CUSTOM_SECS);
            }

            int maxGreetingRecordNameSecs = PropsUtils.getInstance()
                                                      .getInt(dbDirectory,
                            TESTDB,
                            "com.pelvatix.visualvoicemail.testdb.server.config" +
                            ".maxGreetingRecordNameSecs", -1);
            if (maxGreetingRecordNameSecs > 0) {
                testServerConfigs.put(ServerConfigKey.MAX_GREETING_RECORD_NAME_SECS,
                        "" + maxGreetingRecordNameSecs);
            } else {
                Logger.getInstance()
                      .logStartup(LogLevel.WARN,
                        "DbTestImpl::loadTestServerConfigs: " +
                        "Using default maxGreetingRecordNameSecs value = " +
                        MAX_GREETING_RECORD_NAME_SECS, nowCounter);
                testServerConfigs.put(ServerConfigKey.MAX_GREETING_RECORD_NAME_SECS,
                        "" + MAX_GREETING_RECORD_NAME_SECS);
            }

            int maxInboxStorageTotalKb = PropsUtils.getInstance()
                                                   .getInt(dbDirectory, TESTDB,
                            "com.pelvatix.visualvoicemail.testdb.server.config" +
                            ".maxInboxStorageTotalKb", -1);
            if (maxInboxStorageTotalKb > 0) {
                testServerConfigs.put(ServerConfigKey.MAX_INBOX_STORAGE_TOTAL_KB,
                        "" + maxInboxStorageTotalKb);
            } else {
                Logger.getInstance()
                      .logStartup(LogLevel.WARN,
                        "DbTestImpl::loadTestServerUsages: " +
                        "Using default maxInboxStorageTotalKb value = " +
                        MAX_INBOX_STORAGE_TOTAL_KB, nowCounter);
                testServerConfigs.put(ServerConfigKey.MAX_INBOX_STORAGE_TOTAL_KB,
                        "" + MAX_INBOX_STORAGE_TOTAL_KB);
            }

            int maxInboxMessageTotalNum = PropsUtils.getInstance()
                                                    .getInt(dbDirectory, TESTDB,
                            "com.pelvatix.visualvoicemail.testdb.server.config" +
                            ".maxInboxMessageTotalNum", -1);
            if (maxInboxMessageTotalNum > 0) {
                testServerConfigs.put(ServerConfigKey.MAX_INBOX_MESSAGE_TOTAL_NUM,
                        "" + maxInboxMessageTotalNum);
            } else {
                Logger.getInstance()
                      .logStartup(LogLevel.WARN,
                        "DbTestImpl::loadTestServerUsages: " +
                        "Using default maxInboxMessageTotalNum value = " +
                        MAX_INBOX_MESSAGE_TOTAL_NUM, nowCounter);
                testServerConfigs.put(ServerConfigKey.MAX_INBOX_MESSAGE_TOTAL_NUM,
                        "" + MAX_INBOX_MESSAGE_TOTAL_NUM);
            }

            int maxGreetingsMessageTotalNum = PropsUtils.getInstance()
                                                        .getInt(dbDirectory,
                            TESTDB,
                            "com.pelvatix.visualvoicemail.testdb.server.config" +
                            ".maxGreetingsMessageTotalNum", -1);
            if (maxGreetingsMessageTotalNum > 0) {
                testServerConfigs.put(ServerConfigKey.MAX_GREETINGS_MESSAGE_TOTAL_NUM,
                        "" + maxGreetingsMessageTotalNum);
            } else {
                Logger.getInstance()
                      .logStartup(LogLevel.WARN,
                        "DbTestImpl::loadTestServerUsages: " +
                        "Using default maxGreetingsMessageTotalNum value = " +
                        MAX_GREETINGS_MESSAGE_TOTAL_NUM, nowCounter);
                testServerConfigs.put(ServerConfigKey.MAX_GREETINGS_MESSAGE_TOTAL_NUM,
                        "" + MAX_GREETINGS_MESSAGE_TOTAL_NUM);
            }
        }
    }

    /**
     * Fills testServerUsages. A positive value in the properties is used as is; otherwise each
     * counter is derived from the loaded maps. createDb runs this after loading voicemails,
     * greetings and attachments because the derived values read all three.
     */
    private void loadTestServerUsages() {
        Logger.getInstance()
              .logStartup(LogLevel.INFO,
                "DbTestImpl::loadTestServerUsages:",
                System.currentTimeMillis());

        synchronized (testDbLock) {
            long nowCounter = System.currentTimeMillis();

            long inboxStorageUsedKb = PropsUtils.getInstance()
                                                .getLong(dbDirectory, TESTDB,
                            "com.pelvatix.visualvoicemail.testdb.server.usage" +
                            ".inboxStorageUsedKb", 0L);
            // A positive configured value overrides the computed sum. 0, the default, means
            // compute it from the attachments that voicemails and greetings reference.
            if (inboxStorageUsedKb > 0L) {
                testServerUsages.put(ServerUsageKey.INBOX_STORAGE_USED_KB,
                        inboxStorageUsedKb);
            } else {
                long usedKb = getInboxServerUsedKb();
                testServerUsages.put(ServerUsageKey.INBOX_STORAGE_USED_KB, usedKb);
            }

            long inboxMessageUsedNum = PropsUtils.getInstance()
                                                 .getLong(dbDirectory, TESTDB,
                            "com.pelvatix.visualvoicemail.testdb.server.usage" +
                            ".inboxMessageUsedNum", 0L);
            if (inboxMessageUsedNum > 0L) {
                testServerUsages.put(ServerUsageKey.INBOX_MESSAGE_USED_NUM,
                        inboxMessageUsedNum);
            } else {
                // Without a configured value, the counts are the current map sizes, here and for
                // greetings below.
                testServerUsages.put(ServerUsageKey.INBOX_MESSAGE_USED_NUM,
                        (long) testVoicemails.size());
            }

            long greetingsMessageUsedNum = PropsUtils.getInstance()
                                                     .getLong(dbDirectory,
                            TESTDB,
                            "com.pelvatix.visualvoicemail.testdb.server.usage" +
                            ".greetingsMessageUsedNum", 0L);
            if (greetingsMessageUsedNum > 0L) {
                testServerUsages.put(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM,
                        greetingsMessageUsedNum);
            } else {
                testServerUsages.put(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM,
                        (long) testGreetings.size());
            }
        }
    }

    /**
     * Loads present voicemails from com.pelvatix.visualvoicemail.testdb.voicemail.N keys.
     * Priority, sensitivity and transcription state and result default to their UNKNOWN values,
     * and the text defaults to empty. id, both endpoints, a positive duration and an attachmentId
     * are required. Missing timestamps are filled from one-hour slots that end an hour before now.
     */
    private void loadTestVoicemails() {
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbTestImpl::loadTestVoicemails:", System.currentTimeMillis());

        synchronized (testDbLock) {
            String id;
            String fromEndpoint;
            String toEndpoint;
            long initialTimeMillis;
            long updateTimeMillis;
            int durationSecs;
            String priority;
            String sensitivity;
            boolean unseenFlag;
            String attachmentId;
            String transcriptionState;
            String transcriptionResult;
            String transcriptionText;
            int count = PropsUtils.getInstance()
                               .getInt(dbDirectory, TESTDB,
                    "com.pelvatix.visualvoicemail.testdb.voicemail.count", 0);

            if (count > 0) {
                long nowCounter = System.currentTimeMillis();

                // Voicemails without timestamps are spaced one hour apart
                long initialCounter = nowCounter - ((count + 1) *
                        (1000L * 60 * 60));

                // Example: count 2 and now N give initial slots N-10800000 for index 1 and
                // N-7200000 for index 2. Each update slot is one minute later. Index 1 is the
                // oldest.
                long updateCounter = initialCounter + (1000 * 60);
                String prefix;
                for (int i = 1; i <= count; i++) {
                    prefix = "com.pelvatix.visualvoicemail.testdb.voicemail." +
                        i;

                    id = PropsUtils.getInstance()
                                   .getString(dbDirectory, TESTDB,
                            prefix + ".id", null);
                    fromEndpoint = PropsUtils.getInstance()
                                             .getString(dbDirectory, TESTDB,
                            prefix + ".fromEndpoint", null);
                    toEndpoint = PropsUtils.getInstance()
                                           .getString(dbDirectory, TESTDB,
                            prefix + ".toEndpoint", null);
                    initialTimeMillis = PropsUtils.getInstance()
                                                  .getLong(dbDirectory, TESTDB,
                            prefix + ".initialTimeMillis", 0L);
                    updateTimeMillis = PropsUtils.getInstance()
                                                 .getLong(dbDirectory, TESTDB,
                            prefix + ".updateTimeMillis", 0L);
                    durationSecs = PropsUtils.getInstance()
                                             .getInt(dbDirectory, TESTDB,
                            prefix + ".durationSecs", 0);
                    priority = PropsUtils.getInstance()
                                         .getString(dbDirectory, TESTDB,
                            prefix + ".priority", null);
                    // A missing priority becomes the UNKNOWN value string, which is parsed back
                    // below. Sensitivity does the same.
                    if (priority == null) {
                        priority = VoicemailPriority.UNKNOWN.getValue();
                    }
                    sensitivity = PropsUtils.getInstance()
                                            .getString(dbDirectory, TESTDB,
                            prefix + ".sensitivity", null);
                    if (sensitivity == null) {
                        sensitivity = VoicemailSensitivity.UNKNOWN.getValue();
                    }
                    unseenFlag = PropsUtils.getInstance()
                                           .getBoolean(dbDirectory, TESTDB,
                            prefix + ".unseenFlag", true);
                    attachmentId = PropsUtils.getInstance()
                                             .getString(dbDirectory, TESTDB,
                            prefix + ".attachmentId", null);

                    transcriptionState = PropsUtils.getInstance()
                                                   .getString(dbDirectory,
                            TESTDB, prefix + ".transcriptionState", null);
                    if ((transcriptionState == null) ||
                            transcriptionState.equals("")) {
                        transcriptionState = TranscriptionState.UNKNOWN.getValue();
                    }
                    transcriptionResult = PropsUtils.getInstance()
                                                    .getString(dbDirectory,
                            TESTDB, prefix + ".transcriptionResult", null);
                    if ((transcriptionResult == null) ||
                            transcriptionResult.equals("")) {
                        transcriptionResult = TranscriptionResult.UNKNOWN.getValue();
                    }
                    transcriptionText = PropsUtils.getInstance()
                                                  .getString(dbDirectory, TESTDB,
                            prefix + ".transcriptionText", "");

                    // The required fields are id, fromEndpoint, toEndpoint, durationSecs above 0
                    // and attachmentId. The defaults set above keep the other fields non-null.
                    if ((id == null) || (fromEndpoint == null) ||
                            (toEndpoint == null) || (durationSecs <= 0) ||
                            (priority == null) || (sensitivity == null) ||
                            (attachmentId == null) ||
                            (transcriptionState == null) ||
                            (transcriptionResult == null) ||
                            (transcriptionText == null)) {
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::loadTestVoicemails: " +
                                "Unable to load voicemail, id = " + id +
                                ", fromEndpoint = " + fromEndpoint +
                                ", toEndpoint = " + toEndpoint +
                                ", initialTimeMillis = " + initialTimeMillis +
                                ", updateTimeMillis = " + updateTimeMillis +
                                ", durationSecs = " + durationSecs +
                                ", priority = " + priority + ", sensitivity = " +
                                sensitivity + ", unseenFlag = " + unseenFlag +
                                ", attachmentId = " + attachmentId +
                                ", transcriptionState = " + transcriptionState +
                                ", transcriptionResult = " + transcriptionResult +
                                ", transcriptionText = " + transcriptionText,
                                nowCounter);
                    } else {
                        // A duplicate id is logged and skipped, so the first entry with that id is
                        // kept.
                        if (!testVoicemails.containsKey(id)) {
                            VoicemailPriority priorityEnum = VoicemailPriority.create(priority);
                            if (priorityEnum != null) {
                                VoicemailSensitivity sensitivityEnum = VoicemailSensitivity.create(sensitivity);
                                if (sensitivityEnum != null) {
                                    TranscriptionState transcriptionStateEnum = TranscriptionState.create(transcriptionState);
                                    if (transcriptionStateEnum != null) {
                                        TranscriptionResult transcriptionResultEnum = TranscriptionResult.create(transcriptionResult);
                                        if (transcriptionResultEnum != null) {
                                            long tempInitialTime = initialTimeMillis;
                                            long tempUpdateTime = updateTimeMillis;
                                            // A zero timestamp in the file means unset, so the
                                            // index's default slot is used. A nonzero one is kept
                                            // as is, even if it breaks the slot order.
                                            if (tempInitialTime == 0L) {
                                                tempInitialTime = initialCounter;
                                            }
                                            if (tempUpdateTime == 0L) {
                                                tempUpdateTime = updateCounter;
                                            }

                                            VzVoicemail vm = new VzVoicemail();
                                            vm.setId(id);
                                            vm.setFromEndpoint(fromEndpoint);
                                            vm.setToEndpoint(toEndpoint);
                                            vm.setInitialTimeMillis(tempInitialTime);
                                            vm.setUpdateTimeMillis(tempUpdateTime);
                                            vm.setDurationSecs(durationSecs);
                                            vm.setPriority(priorityEnum);
                                            vm.setSensitivity(sensitivityEnum);
                                            vm.setUnseenFlag(unseenFlag);
                                            vm.setAttachmentId(attachmentId);
                                            vm.setTranscriptionState(transcriptionStateEnum);
                                            vm.setTranscriptionResult(transcriptionResultEnum);
                                            vm.setTranscriptionText(transcriptionText);

                                            testVoicemails.put(id, vm);
                                        } else {
                                            Logger.getInstance()
                                                  .logStartup(LogLevel.WARN,
                                                    "DbTestImpl::loadTestVoicemails: " +
                                                    "Unable to load voicemail, id = " +
                                                    id +
                                                    ", transcriptionResult not parsed = " +
                                                    transcriptionResult, nowCounter);
                                        }
                                    } else {
                                        Logger.getInstance()
                                              .logStartup(LogLevel.WARN,
                                                "DbTestImpl::loadTestVoicemails: " +
                                                "Unable to load voicemail, id = " +
                                                id +
                                                ", transcriptionState not parsed = " +
                                                transcriptionState, nowCounter);
                                    }
                                } else {
                                    Logger.getInstance()
                                          .logStartup(LogLevel.WARN,
                                            "DbTestImpl::loadTestVoicemails: " +
                                            "Unable to load voicemail, id = " +
                                            id + ", sensitivity not parsed = " +
                                            sensitivity, nowCounter);
                                }
                            } else {
                                Logger.getInstance()
                                      .logStartup(LogLevel.WARN,
                                        "DbTestImpl::loadTestVoicemails: " +
                                        "Unable to load voicemail, id = " + id +
                                        ", priority not parsed = " + priority,
                                        nowCounter);
                            }
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::loadTestVoicemails: " +
                                    "Unable to load voicemail, id = " + id +
                                    ", id already present", nowCounter);
                        }
                    }

                    // Advances one hour for every index, including rejected ones, so each index
                    // keeps its fixed slot.
                    initialCounter = initialCounter + (1000 * 60 * 60);
                    updateCounter = updateCounter + (1000 * 60 * 60);
                }
            }
        }
    }

    /**
     * Logs every attachment at VERBOSE. The index shown follows HashMap iteration order, which is
     * not id or insertion order.
     */
    private void printTestAttachments() {
        synchronized (testDbLock) {
            long nowMillis = System.currentTimeMillis();
            Logger.getInstance()
                  .logStartup(LogLevel.VERBOSE,
                    "DbTestImpl::printTestAttachments: count = " +
                    testAttachments.size(), nowMillis);
            if (testAttachments.size() > 0) {
                int i = 1;
                for (String key : testAttachments.keySet()) {
                    VzAttachment va = testAttachments.get(key);
                    Logger.getInstance()
                          .logStartup(LogLevel.VERBOSE,
                            "DbTestImpl::printTestAttachments: [" + i + "] = " +
                            va.toDebugString(), nowMillis);
                    i++;
                }
            }
        }
    }

    /**
     * Logs every greeting at VERBOSE, numbered in HashMap iteration order.
     */
    private void printTestGreetings() {
        synchronized (testDbLock) {
            long nowMillis = System.currentTimeMillis();
            Logger.getInstance()
                  .logStartup(LogLevel.VERBOSE,
                    "DbTestImpl::printTestGreetings: count = " +
                    testGreetings.size(), nowMillis);
            if (testGreetings.size() > 0) {
                int i = 1;
                for (String key : testGreetings.keySet()) {
                    VzGreeting vg = testGreetings.get(key);
                    Logger.getInstance()
                          .logStartup(LogLevel.VERBOSE,
                            "DbTestImpl::printTestGreetings: [" + i + "] = " +
                            vg.toDebugString(), nowMillis);
                    i++;
                }
            }
        }
    }

    /**
     * Logs each config key and value at VERBOSE, with no numbering.
     */
    private void printTestServerConfigs() {
        synchronized (testDbLock) {
            long nowMillis = System.currentTimeMillis();
            Logger.getInstance()
                  .logStartup(LogLevel.VERBOSE,
                    "DbTestImpl::printTestServerConfigs: count = " +
                    testServerConfigs.size(), nowMillis);
            if (testServerConfigs.size() > 0) {
                for (ServerConfigKey key : testServerConfigs.keySet()) {
                    String value = testServerConfigs.get(key);
                    Logger.getInstance()
                          .logStartup(LogLevel.VERBOSE,
                            "DbTestImpl::printTestServerConfigs: [" + key +
                            "] = " + value, nowMillis);
                }
            }
        }
    }

    /**
     * Logs each usage counter at VERBOSE, with no numbering.
     */
    private void printTestServerUsages() {
        synchronized (testDbLock) {
            long nowMillis = System.currentTimeMillis();
            Logger.getInstance()
                  .logStartup(LogLevel.VERBOSE,
                    "DbTestImpl::printTestServerUsages: count = " +
                    testServerUsages.size(), nowMillis);
            if (testServerUsages.size() > 0) {
                for (ServerUsageKey key : testServerUsages.keySet()) {
                    Long value = testServerUsages.get(key);
                    Logger.getInstance()
                          .logStartup(LogLevel.VERBOSE,
                            "DbTestImpl::printTestServerUsages: [" + key +
                            "] = " + value, nowMillis);
                }
            }
        }
    }

    /**
     * Logs every voicemail at VERBOSE, numbered in HashMap iteration order.
     */
    private void printTestVoicemails() {
        synchronized (testDbLock) {
            long nowMillis = System.currentTimeMillis();
            Logger.getInstance()
                  .logStartup(LogLevel.VERBOSE,
                    "DbTestImpl::printTestVoicemails: count = " +
                    testVoicemails.size(), nowMillis);
            if (testVoicemails.size() > 0) {
                int i = 1;
                for (String key : testVoicemails.keySet()) {
                    VzVoicemail vm = testVoicemails.get(key);
                    Logger.getInstance()
                          .logStartup(LogLevel.VERBOSE,
                            "DbTestImpl::printTestVoicemails: [" + i + "] = " +
                            vm.toDebugString(), nowMillis);
                    i++;
                }
            }
        }
    }

    /**
     * Stores a new attachment record under id and always returns true. An existing attachment with
     * the same id is replaced. The usage counters are not recomputed here.
     */
    @Override
    public boolean addAttachment(String id, String path, String filename,
        String contentType, long size, String contentId) {
        boolean addFlag = false;

        synchronized (testDbLock) {
            VzAttachment va = new VzAttachment();
            va.setId(id);
            va.setPath(path);
            va.setFilename(filename);
            va.setContentType(contentType);
            va.setSize(size);
            va.setContentId(contentId);

            testAttachments.put(id, va);

            addFlag = true;
        }

        return addFlag;
    }

    /**
     * Stores the greeting, optionally removes other greetings of the same type together with the
     * attachment tied to a removed one, then switches off every other active greeting. The
     * returned list holds copies in this order: the added greeting, any deleted greetings, a
     * deleted attachment, then the greetings that were deactivated. Greeting count and storage
     * usage are refreshed before returning.
     */
    @Override
    public ArrayList<DataStatus> addVoicemailGreeting(String id,
        GreetingType type, long initialTimeMillis, long updateTimeMillis,
        int durationSecs, boolean activeFlag, String attachmentId, long uid,
        boolean deleteSameType) {
        ArrayList<DataStatus> changes = null;

        synchronized (testDbLock) {
            VzGreeting vg = new VzGreeting();
            vg.setId(id);
            vg.setType(type);
            vg.setInitialTimeMillis(initialTimeMillis);
            vg.setUpdateTimeMillis(updateTimeMillis);
            vg.setDurationSecs(durationSecs);
            vg.setActiveFlag(activeFlag);
            vg.setAttachmentId(attachmentId);
            vg.setUid(uid);

            // put replaces a greeting with the same id, so re-adding an id updates that record in
            // place instead of failing.
            testGreetings.put(id, vg);

            changes = new ArrayList();
            DataStatus dsAdd = new DataStatus();
            dsAdd.greetingAdded = true;
            // Each DataStatus holds a copy, so later changes to the stored object do not alter the
            // reported change.
            dsAdd.greeting = new VzGreeting(vg);
            changes.add(dsAdd);

            String contentId = null;

            // With deleteSameType, every other greeting of the same type is removed, and its
            // update time is set to the new greeting's update time before it is copied into the
            // change list.
            if (deleteSameType) {
                Iterator<String> iterator = testGreetings.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (!key.equals(id)) {
                        VzGreeting vgx = testGreetings.get(key);
                        if (vgx.getType() == type) {
                            DataStatus dsDelete = new DataStatus();
                            dsDelete.greetingDeleted = true;
                            vgx.setUpdateTimeMillis(updateTimeMillis);
                            dsDelete.greeting = new VzGreeting(vgx);
                            changes.add(dsDelete);

                            // iterator.remove is used because several greetings may be removed in
                            // one pass. Removing through the map while iterating its keySet would
                            // throw ConcurrentModificationException.
                            iterator.remove();

                            // The removed greeting's id becomes the contentId used to find its
                            // attachment, matching how deleteVoicemailGreeting links greetings to
                            // attachments.
                            contentId = key;
                        }
                    }
                }
            }

            if (contentId != null) {
                IVzAttachment ia = deleteAttachmentForContent(contentId);
                if (ia != null) {
                    DataStatus dsDeleteA = new DataStatus();
                    dsDeleteA.attachmentDeleted = true;
                    dsDeleteA.attachment = ia;
                    changes.add(dsDeleteA);
                }
            }

            // Runs whatever activeFlag the new greeting has, so after this call no other greeting
            // is active.
            for (String key : testGreetings.keySet()) {
                if (!key.equals(id)) {
                    VzGreeting vgx = testGreetings.get(key);
                    if (vgx.getActiveFlag()) {
                        vgx.setActiveFlag(false);
                        vgx.setUpdateTimeMillis(updateTimeMillis);
                        // Putting an existing key back does not change the map's structure, so
                        // this does not disturb the running keySet iteration.
                        testGreetings.put(key, vgx);

                        DataStatus dsUpdate = new DataStatus();
                        dsUpdate.greetingUpdated = true;
                        dsUpdate.greeting = new VzGreeting(vgx);
                        changes.add(dsUpdate);
                    }
                }
            }

            // Greeting count and storage usage are refreshed after the removals and the add.
            testServerUsages.put(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM,
                    (long) testGreetings.size());

            long usedKb = getInboxServerUsedKb();
            testServerUsages.put(ServerUsageKey.INBOX_STORAGE_USED_KB, usedKb);
        }

        return changes;
    }

    @Override
    public boolean addVoicemailGreetingInternal(String id, GreetingType type,
        long initialTimeMillis, long updateTimeMillis, int durationSecs,
        boolean activeFlag, String attachmentId, long uid) {
        return false;
    }

    /**
     * Adds a voicemail only when its id is new and returns whether it did; a duplicate id returns
     * false and changes nothing. On success, message count and storage usage are recomputed so the
     * counters include the new record.
     */
    @Override
    public boolean addVoicemailMessage(String id, String fromEndpoint,
        String toEndpoint, long initialTimeMillis, long updateTimeMillis,
        int durationSecs, VoicemailPriority priority,
        VoicemailSensitivity sensitivity, boolean unseenFlag,
        String attachmentId, TranscriptionState transcriptionState,
        TranscriptionResult transcriptionResult, String transcriptionText,
        long uid, long originalUid) {
        boolean addFlag = false;

        synchronized (testDbLock) {
            if (!testVoicemails.containsKey(id)) {
                VzVoicemail vm = new VzVoicemail();
                vm.setId(id);
                vm.setFromEndpoint(fromEndpoint);
                vm.setToEndpoint(toEndpoint);
                vm.setInitialTimeMillis(initialTimeMillis);
                vm.setUpdateTimeMillis(updateTimeMillis);
                vm.setDurationSecs(durationSecs);
                vm.setPriority(priority);
                vm.setSensitivity(sensitivity);
                vm.setUnseenFlag(unseenFlag);
                vm.setAttachmentId(attachmentId);
                vm.setTranscriptionState(transcriptionState);
                vm.setTranscriptionResult(transcriptionResult);
                vm.setTranscriptionText(transcriptionText);
                vm.setUid(uid);
                vm.setOriginalUid(originalUid);

                testVoicemails.put(id, vm);

                addFlag = true;
            }

            if (addFlag) {
                testServerUsages.put(ServerUsageKey.INBOX_MESSAGE_USED_NUM,
                        (long) testVoicemails.size());

                long usedKb = getInboxServerUsedKb();
                testServerUsages.put(ServerUsageKey.INBOX_STORAGE_USED_KB,
                        usedKb);
            }
        }

        return addFlag;
    }

    /**
     * Merges prebuilt data into the maps. Configs and usage are merged with putAll. Records are
     * keyed by their getId, and an existing entry with the same key is replaced. The record
     * objects themselves are stored, not copies. The load flags are left as they are.
     */
    @Override
    public void bootstrapDb(HashMap<ServerConfigKey, String> serverConfigs,
        HashMap<ServerUsageKey, Long> serverUsage,
        ArrayList<IVzVoicemail> voicemails, ArrayList<IVzGreeting> greetings,
        ArrayList<IVzAttachment> attachments) {
        long nowCounter = System.currentTimeMillis();
        Logger.getInstance()
              .logStartup(LogLevel.INFO,
                "DbTestImpl::bootstrapDb:", nowCounter);

        synchronized (testDbLock) {
            if ((serverConfigs != null) && (serverConfigs.size() > 0)) {
                testServerConfigs.putAll(serverConfigs);
            }
            if ((serverUsage != null) && (serverUsage.size() > 0)) {
                testServerUsages.putAll(serverUsage);
            }
            if ((voicemails != null) && (voicemails.size() > 0)) {
                for (IVzVoicemail vm : voicemails) {
                    // Only VzVoicemail instances fit the map's value type. Other IVzVoicemail
                    // implementations are skipped without notice, and the greeting and attachment
                    // loops below do the same.
                    if (vm instanceof VzVoicemail) {
                        testVoicemails.put(vm.getId(), (VzVoicemail) vm);
                    }
                }
            }
            if ((greetings != null) && (greetings.size() > 0)) {
                for (IVzGreeting vg : greetings) {
                    if (vg instanceof VzGreeting) {
                        testGreetings.put(vg.getId(), (VzGreeting) vg);
                    }
                }
            }
            if ((attachments != null) && (attachments.size() > 0)) {
                for (IVzAttachment va : attachments) {
                    if (va instanceof VzAttachment) {
                        testAttachments.put(va.getId(), (VzAttachment) va);
                    }
                }
            }
        }
    }

    /**
     * Replaces every map with an empty one and resets both load flags, so the next createDb and
     * initDb calls read testdb.properties again. With deleteAttachments, each attachment's file is
     * deleted first, and a failure is only logged. clearStatusTable is only logged. Always returns
     * true.
     */
    @Override
    public boolean clearDb(boolean clearStatusTable, boolean deleteAttachments) {
        long nowCounter = System.currentTimeMillis();
        Logger.getInstance()
              .logStartup(LogLevel.INFO,
                "DbTestImpl::clearDb: clearStatusTable = " + clearStatusTable +
                ", deleteAttachments = " + deleteAttachments, nowCounter);

        synchronized (testDbLock) {
            // New map instances are assigned rather than cleared. Only code that holds testDbLock
            // reads the fields, so no caller keeps working on the old maps through this class.
            testVoicemails = new HashMap();
            testGreetings = new HashMap();

            if (deleteAttachments && (testAttachments.size() > 0)) {
                String suffix = "";
                // When FileUtils has crypto enabled, the file on disk is taken to carry a .enc
                // suffix. Example: path/a.amr is deleted as path/a.amr.enc.
                if (FileUtils.getInstance().isCryptoEnabled()) {
                    suffix = ".enc";
                }
                for (String key : testAttachments.keySet()) {
                    VzAttachment va = testAttachments.get(key);
                    String filePathname = va.getPath() + File.separator +
                        va.getFilename() + suffix;
                    try {
                        // A false result and an exception both leave the record to be dropped with
                        // the map; only the log level and text differ.
                        if (FileUtils.getInstance().deleteFile(filePathname)) {
                            Logger.getInstance()
                                  .logStartup(LogLevel.INFO,
                                    "DbTestImpl::clearDb: " +
                                    "attachment file deleted, file = " +
                                    filePathname, nowCounter);
                        } else {
                            Logger.getInstance()
                                  .logStartup(LogLevel.WARN,
                                    "DbTestImpl::clearDb: " +
                                    "attachment file not deleted, file = " +
                                    filePathname, nowCounter);
                        }
                    } catch (VzVisualVoicemailException e) {
                        e.printStackTrace();
                        Logger.getInstance()
                              .logStartup(LogLevel.WARN,
                                "DbTestImpl::clearDb: " + "Exception caught: " +
                                "attachment file not deleted, file = " +
                                filePathname, nowCounter, e);
                    }
                }
            }
            testAttachments = new HashMap();

            testServerConfigs = new HashMap();
            testServerUsages = new HashMap();

            // Without this reset, createDb and initDb would treat the emptied database as already
            // loaded and return early.
            testDbLoaded = false;
            testDbFutureLoaded = false;
        }

        return true;
    }

    @Override
    public void closeDb() {
        Logger.getInstance().info("DbTestImpl::closeDb:");
    }

    /**
     * Only the first call since construction or since clearDb stores the arguments and loads
     * testdb.properties, and only that call returns true. Later calls just log and return false.
     * If initProperties fails, or a loader throws, the error is logged and the call still returns
     * true with whatever was loaded.
     */
    @Override
    public boolean createDb(String dbDirectory, int dbVersion,
        String encryptionKey, ClientType clientType,
        EnvironmentType environmentType) {
        Logger curLogger = Logger.getInstance();
        LogLevel logLevel = LogLevel.INFO;
        boolean createFlag = false;

        curLogger.logStartup(logLevel, "DbTestImpl::createDb: dbDirectory = " +
            dbDirectory + ", dbVersion = " + dbVersion +
            ", cryptoKey specified = " +
            ((encryptionKey != null) && !encryptionKey.equals("")) +
            ", clientType = " + clientType + ", environmentType = " +
            environmentType, System.currentTimeMillis());

        synchronized (testDbLock) {
            // testDbLoaded is set before loading, so a load that throws midway is not retried by a
            // later createDb call.
            if (!testDbLoaded) {
                testDbLoaded = true;
                this.dbDirectory = dbDirectory;
                this.dbVersion = dbVersion;
                cryptoKey = encryptionKey;

                try {
                    // When initProperties returns false, nothing is loaded and the maps stay
                    // empty, yet the database still counts as created.
                    if (PropsUtils.getInstance()
                                      .initProperties(dbDirectory, TESTDB)) {
                        // The order matters. Greetings and voicemails come before attachments, and
                        // configs and usages come last, because loadTestServerUsages derives
                        // storage usage by looking up attachments that voicemails and greetings
                        // reference.
                        loadTestVoicemails();
                        loadTestGreetings();
                        loadTestAttachments();

                        loadTestServerConfigs();
                        loadTestServerUsages();
                    }
                } catch (Exception e) {
                    Logger.getInstance()
                          .logStartup(LogLevel.ERROR,
                            "DbTestImpl::initTestDb: Unable to load " + TESTDB +
                            ": " + "Exception caught: " + e.getMessage(),
                            System.currentTimeMillis(), e);
                }

                createFlag = true;
            }
        }

        return createFlag;
    }

    @Override
    public boolean deleteAttachmentInternal(String id) {
        return false;
    }

    /**
     * Removes the greeting with this id, then the attachment whose contentId equals the same id.
     * If the removed greeting was active, a PhoneNumber greeting is switched on. Returns null when
     * the id is not found, and otherwise the change list of copies. Counters are refreshed only
     * when something was removed.
     */
    @Override
    public ArrayList<DataStatus> deleteVoicemailGreeting(String id) {
        ArrayList<DataStatus> changes = null;

        synchronized (testDbLock) {
            if (testGreetings.size() > 0) {
                long nowCounter = System.currentTimeMillis();

                boolean activeFlag = false;

                for (String key : testGreetings.keySet()) {
                    if (key.equals(id)) {
                        VzGreeting vg = testGreetings.get(key);

                        // Safe only because the loop breaks right after. Continuing to iterate the
                        // keySet after remove would throw ConcurrentModificationException.
                        testGreetings.remove(key);

                        DataStatus dsDelete = new DataStatus();
                        dsDelete.greetingDeleted = true;
                        // The removed greeting gets the current time as its update time, so the
                        // reported deletion carries when it happened.
                        vg.setUpdateTimeMillis(nowCounter);
                        dsDelete.greeting = new VzGreeting(vg);
                        changes = new ArrayList();
                        changes.add(dsDelete);

                        activeFlag = vg.getActiveFlag();

                        break;
                    }
                }

                if (changes != null) {
                    // The greeting id is used as the contentId, matching the link
                    // addVoicemailGreeting relies on.
                    IVzAttachment ia = deleteAttachmentForContent(id);
                    if (ia != null) {
                        DataStatus dsDeleteA = new DataStatus();
                        dsDeleteA.attachmentDeleted = true;
                        dsDeleteA.attachment = ia;
                        changes.add(dsDeleteA);
                    }

                    // The phone number greeting becomes active when the active one is deleted
                    if (activeFlag) {
                        // Only the first PhoneNumber greeting in HashMap order is switched on. If
                        // none is left, no greeting is active after the delete.
                        for (String key : testGreetings.keySet()) {
                            VzGreeting vgx = testGreetings.get(key);
                            if (vgx.getType() == GreetingType.PHONENUMBER) {
                                vgx.setActiveFlag(true);
                                vgx.setUpdateTimeMillis(nowCounter);
                                testGreetings.put(key, vgx);

                                DataStatus dsUpdate = new DataStatus();
                                dsUpdate.greetingUpdated = true;
                                dsUpdate.greeting = new VzGreeting(vgx);
                                changes.add(dsUpdate);

                                break;
                            }
                        }
                    }
                }
            }

            // Storage usage is recomputed after the attachment removal, and greeting count after
            // the greeting removal.
            if (changes != null) {
                testServerUsages.put(ServerUsageKey.GREETINGS_MESSAGE_USED_NUM,
                        (long) testGreetings.size());

                long usedKb = getInboxServerUsedKb();
                testServerUsages.put(ServerUsageKey.INBOX_STORAGE_USED_KB,
                        usedKb);
            }
        }

        return changes;
    }

    @Override
    public boolean deleteVoicemailGreetingInternal(long uid) {
        return false;
    }

    /**
     * Removes the voicemail with this id and the attachment whose contentId equals that id.
     * Returns null when the id is absent, and otherwise a list with a copy of the deleted
     * voicemail and, if found, the attachment. Message count and storage usage are refreshed only
     * when something was removed.
     */
    @Override
    public ArrayList<DataStatus> deleteVoicemailMessage(String id) {
        ArrayList<DataStatus> changes = null;

        synchronized (testDbLock) {
            if (testVoicemails.size() > 0) {
                for (String key : testVoicemails.keySet()) {
                    if (key.equals(id)) {
                        VzVoicemail vm = testVoicemails.get(key);

                        // Followed by break, which keeps the keySet iteration from continuing over
                        // a structurally modified map.
                        testVoicemails.remove(key);

                        DataStatus dsDelete = new DataStatus();
                        dsDelete.voicemailDeleted = true;
                        // The deletion time is set on the removed object before copying, so the
                        // DataStatus reports when it was deleted.
                        vm.setUpdateTimeMillis(System.currentTimeMillis());
                        dsDelete.voicemail = new VzVoicemail(vm);
                        changes = new ArrayList();
                        changes.add(dsDelete);

                        break;
                    }
                }

                if (changes != null) {
                    IVzAttachment ia = deleteAttachmentForContent(id);
                    if (ia != null) {
                        DataStatus dsDeleteA = new DataStatus();
                        dsDeleteA.attachmentDeleted = true;
                        dsDeleteA.attachment = ia;
                        changes.add(dsDeleteA);
                    }
                }
            }

            if (changes != null) {
                testServerUsages.put(ServerUsageKey.INBOX_MESSAGE_USED_NUM,
                        (long) testVoicemails.size());

                long usedKb = getInboxServerUsedKb();
                testServerUsages.put(ServerUsageKey.INBOX_STORAGE_USED_KB,
                        usedKb);
            }
        }

        return changes;
    }

    @Override
    public boolean deleteVoicemailMessageInternal(long uid) {
        return false;
    }

    /**
     * Each printer takes testDbLock on its own, so another thread can change the maps between two
     * sections of the dump.
     */
    @Override
    public void dumpDb() {
        Logger.getInstance().info("DbTestImpl::dumpDb:");

        printTestVoicemails();
        printTestGreetings();
        printTestAttachments();
        printTestServerConfigs();
        printTestServerUsages();
    }

    /**
     * Returns copies of all greetings, or null rather than an empty list when there are none.
     */
    @Override
    public ArrayList<VzGreeting> getAllVoicemailGreetingsInternal() {
        ArrayList<VzGreeting> greetings = null;

        synchronized (testDbLock) {
            if (testGreetings.size() > 0) {
                greetings = new ArrayList(testGreetings.size());
                for (String key : testGreetings.keySet()) {
                    greetings.add(new VzGreeting(testGreetings.get(key)));
                }
            }
        }

        return greetings;
    }

    /**
     * Returns copies of all voicemails, or null when the map is empty.
     */
    @Override
    public ArrayList<VzVoicemail> getAllVoicemailMessagesInternal() {
        ArrayList<VzVoicemail> voicemails = null;

        synchronized (testDbLock) {
            if (testVoicemails.size() > 0) {
                voicemails = new ArrayList(testVoicemails.size());
                for (String key : testVoicemails.keySet()) {
                    voicemails.add(new VzVoicemail(testVoicemails.get(key)));
                }
            }
        }

        return voicemails;
    }

    /**
     * Returns a copy, so callers cannot change the stored attachment. Returns null for an unknown
     * id.
     */
    @Override
    public IVzAttachment getAttachment(String id) {
        VzAttachment va = null;

        synchronized (testDbLock) {
            VzAttachment vax = testAttachments.get(id);
            if (vax != null) {
                va = new VzAttachment(vax);
            }
        }

        return va;
    }

    /**
     * Copies of every attachment in HashMap order, or null when there are none.
     */
    @Override
    public ArrayList<IVzAttachment> getAttachments() {
        ArrayList<IVzAttachment> attachments = null;

        synchronized (testDbLock) {
            if (testAttachments.size() > 0) {
                attachments = new ArrayList(testAttachments.size());
                for (String key : testAttachments.keySet()) {
                    attachments.add(new VzAttachment(testAttachments.get(key)));
                }
            }
        }

        return attachments;
    }

    @Override
    public StatusConfig getStatusConfig() {
        return null;
    }

    /**
     * Counts voicemails whose unseen flag is set. Unlike the list getters, an empty database gives
     * 0, not null.
     */
    @Override
    public Integer getUnseenVoicemailMessageCount() {
        Integer unseenCount = 0;

        synchronized (testDbLock) {
            if (testVoicemails.size() > 0) {
                for (String key : testVoicemails.keySet()) {
                    VzVoicemail vm = testVoicemails.get(key);
                    if (vm.getUnseenFlag()) {
                        unseenCount = unseenCount + 1;
                    }
                }
            }
        }

        return unseenCount;
    }

    /**
     * Returns a copy of the first greeting of that type in HashMap iteration order. When several
     * share the type, which one is returned is not defined by insertion or time. Returns null if
     * none matches.
     */
    @Override
    public IVzGreeting getVoicemailGreeting(GreetingType type) {
        synchronized (testDbLock) {
            if (testGreetings.size() > 0) {
                for (String key : testGreetings.keySet()) {
                    VzGreeting vg = testGreetings.get(key);
                    if (vg.getType() == type) {
                        return new VzGreeting(vg);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Direct key lookup; the copy keeps callers from changing the stored greeting.
     */
    @Override
    public IVzGreeting getVoicemailGreeting(String id) {
        synchronized (testDbLock) {
            VzGreeting vg = testGreetings.get(id);
            return vg != null ? new VzGreeting(vg) : null;
        }
    }

    @Override
    public VzGreeting getVoicemailGreetingInternal(long uid) {
        return null;
    }

    /**
     * Same lookup and copy as getVoicemailGreeting(String).
     */
    @Override
    public VzGreeting getVoicemailGreetingInternal(String id) {
        synchronized (testDbLock) {
            VzGreeting vg = testGreetings.get(id);
            return vg != null ? new VzGreeting(vg) : null;
        }
    }

    /**
     * Copies of every greeting, or null when the map is empty.
     */
    @Override
    public ArrayList<IVzGreeting> getVoicemailGreetings() {
        ArrayList<IVzGreeting> greetings = null;

        synchronized (testDbLock) {
            if (testGreetings.size() > 0) {
                greetings = new ArrayList(testGreetings.size());
                for (String key : testGreetings.keySet()) {
                    greetings.add(new VzGreeting(testGreetings.get(key)));
                }
            }
        }

        return greetings;
    }

    /**
     * Direct key lookup returning a copy, or null for an unknown id.
     */
    @Override
    public IVzVoicemail getVoicemailMessage(String id) {
        synchronized (testDbLock) {
            VzVoicemail vm = testVoicemails.get(id);
            return vm != null ? new VzVoicemail(vm) : null;
        }
    }

    @Override
    public VzVoicemail getVoicemailMessageInternal(long uid) {
        return null;
    }

    /**
     * Same lookup and copy as getVoicemailMessage(String).
     */
    @Override
    public VzVoicemail getVoicemailMessageInternal(String id) {
        synchronized (testDbLock) {
            VzVoicemail vm = testVoicemails.get(id);
            return vm != null ? new VzVoicemail(vm) : null;
        }
    }

    /**
     * Returns null if the database is empty. Otherwise it returns copies whose chosen timestamp
     * lies in the inclusive range from notBeforeTimestampMillis to notAfterTimestampMillis,
     * sorted by that timestamp. The result may be an empty list.
     */
    @Override
    public ArrayList<IVzVoicemail> getVoicemailMessages(
            final long notBeforeTimestampMillis, final long notAfterTimestampMillis,
            final TimestampType timeType, final OrderByType orderBy) {
        ArrayList<IVzVoicemail> messages = null;

        synchronized (testDbLock) {
            if (testVoicemails.size() > 0) {
                ArrayList<HashMap.Entry<String, VzVoicemail>> sortedHash = new ArrayList(testVoicemails.entrySet());

                // Descending order is produced by swapping the operands, so any orderBy other than
                // ASCENDING sorts newest first. Example: initial times 100, 300 and 200 sort as
                // 100, 200, 300 ascending and as 300, 200, 100 otherwise. Any timeType other than
                // INITIAL compares update times.
                Collections.sort(sortedHash,
                    new Comparator<HashMap.Entry<String, VzVoicemail>>() {
                        public int compare(
                            HashMap.Entry<String, VzVoicemail> e1,
                            HashMap.Entry<String, VzVoicemail> e2) {
                            VzVoicemail vm1 = e1.getValue();
                            VzVoicemail vm2 = e2.getValue();

                            long ts1;
                            long ts2;
                            if (orderBy == OrderByType.ASCENDING) {
                                if (timeType == TimestampType.INITIAL) {
                                    ts1 = vm1.getInitialTimeMillis();
                                    ts2 = vm2.getInitialTimeMillis();
                                } else {
                                    ts1 = vm1.getUpdateTimeMillis();
                                    ts2 = vm2.getUpdateTimeMillis();
                                }
                            } else if (timeType == TimestampType.INITIAL) {
                                ts1 = vm2.getInitialTimeMillis();
                                ts2 = vm1.getInitialTimeMillis();
                            } else {
                                ts1 = vm2.getUpdateTimeMillis();
                                ts2 = vm1.getUpdateTimeMillis();
                            }

                            return Long.compare(ts1, ts2);
                        }
                    });

                // Sorting the whole map before filtering keeps the filtered result in sorted order
                // without a second sort.
                messages = new ArrayList(testVoicemails.size());
                for (HashMap.Entry<String, VzVoicemail> e : sortedHash) {
                    VzVoicemail vm = new VzVoicemail(e.getValue());

                    // Filters on the same timestamp used for sorting. Example: a range of 150 to
                    // 300 over initial times 100, 200 and 300 keeps 200 and 300, since both bounds
                    // are inclusive.
                    long compareMillis = vm.getUpdateTimeMillis();
                    if (timeType == TimestampType.INITIAL) {
                        compareMillis = vm.getInitialTimeMillis();
                    }

                    if ((compareMillis >= notBeforeTimestampMillis) &&
                            (compareMillis <= notAfterTimestampMillis)) {
                        messages.add(vm);
                    }
                }
            }
        }

        return messages;
    }

    /**
     * Returns a new map with the same entries, or null when no config is loaded, so callers must
     * handle null.
     */
    @Override
    public HashMap<ServerConfigKey, String> getVoicemailServerConfig() {
        HashMap<ServerConfigKey, String> configs = null;

        synchronized (testDbLock) {
            if (testServerConfigs.size() > 0) {
                configs = new HashMap(testServerConfigs.size());
                configs.putAll(testServerConfigs);
            }
        }

        return configs;
    }

    /**
     * Returns a copied map of the usage counters, or null when none have been set.
     */
    @Override
    public HashMap<ServerUsageKey, Long> getVoicemailServerUsage() {
        HashMap<ServerUsageKey, Long> usages = null;

        synchronized (testDbLock) {
            if (testServerUsages.size() > 0) {
                usages = new HashMap(testServerUsages.size());
                usages.putAll(testServerUsages);
            }
        }

        return usages;
    }

    /**
     * Loads the scheduled add, update and delete entries once per load cycle. It reads the file
     * through dbDirectory, so createDb must have run first. clearDb re-enables it.
     */
    @Override
    public void initDb() {
        Logger.getInstance().logStartup(LogLevel.INFO,
                "DbTestImpl::initDb:", System.currentTimeMillis());

        synchronized (testDbLock) {
            // The flag is set before loading, so scheduled events are queued once even if a loader
            // fails partway.
            if (!testDbFutureLoaded) {
                testDbFutureLoaded = true;

                // Voicemails are handled first, then greetings, then attachments. Each loader
                // hands its entries straight to VzVisualVoicemailClientTest instead of storing
                // them.
                loadTestFutureVoicemails();
                loadTestFutureGreetings();
                loadTestFutureAttachments();
            }
        }
    }

    @Override
    public boolean updateStatusConfig(StatusConfig statusConfig) {
        return false;
    }

    /**
     * Sets the active flag and update time of the greeting with this id. If it is now active,
     * every other active greeting is switched off with the same update time. Returns null when the
     * id is not found. Otherwise the list holds the updated greeting first, then each greeting
     * that was deactivated, all as copies.
     */
    @Override
    public ArrayList<DataStatus> updateVoicemailGreeting(String id,
        boolean activeFlag, long updateTimeMillis) {
        ArrayList<DataStatus> changes = null;

        synchronized (testDbLock) {
            if (testGreetings.size() > 0) {
                for (String key : testGreetings.keySet()) {
                    if (key.equals(id)) {
                        VzGreeting vg = testGreetings.get(key);

                        vg.setActiveFlag(activeFlag);
                        vg.setUpdateTimeMillis(updateTimeMillis);
                        testGreetings.put(key, vg);

                        changes = new ArrayList();
                        DataStatus dsUpdate = new DataStatus();
                        dsUpdate.greetingUpdated = true;
                        dsUpdate.greeting = new VzGreeting(vg);
                        changes.add(dsUpdate);

                        break;
                    }
                }

                // Setting a greeting inactive never activates another one, so this call can leave
                // no greeting active.
                if ((changes != null) && (activeFlag)) {
                    for (String key : testGreetings.keySet()) {
                        if (!key.equals(id)) {
                            VzGreeting vgx = testGreetings.get(key);
                            if (vgx.getActiveFlag()) {
                                vgx.setActiveFlag(false);
                                vgx.setUpdateTimeMillis(updateTimeMillis);
                                testGreetings.put(key, vgx);

                                DataStatus dsUpdate = new DataStatus();
                                dsUpdate.greetingUpdated = true;
                                dsUpdate.greeting = new VzGreeting(vgx);
                                changes.add(dsUpdate);
                            }
                        }
                    }
                }
            }
        }

        return changes;
    }

    @Override
    public boolean updateVoicemailGreetingInternal(String id,
        boolean activeFlag, long updateTimeMillis) {
        return false;
    }

    /**
     * Changes only the transcription fields given as non-null and always stamps the new update
     * time. Returns false when the id is not found.
     */
    @Override
    public boolean updateVoicemailMessage(String id,
        TranscriptionState transcriptionState,
        TranscriptionResult transcriptionResult, String transcriptionText,
        long uid, long originalUid, long updateTimeMillis) {
        boolean updateFlag = false;

        synchronized (testDbLock) {
            if (testVoicemails.size() > 0) {
                for (String key : testVoicemails.keySet()) {
                    if (key.equals(id)) {
                        VzVoicemail vm = testVoicemails.get(key);

                        // A null argument keeps the stored value, so a caller can update the state
                        // alone without resending the result or text.
                        if (transcriptionState != null) {
                            vm.setTranscriptionState(transcriptionState);
                        }
                        if (transcriptionResult != null) {
                            vm.setTranscriptionResult(transcriptionResult);
                        }
                        if (transcriptionText != null) {
                            vm.setTranscriptionText(transcriptionText);
                        }
                        vm.setUpdateTimeMillis(updateTimeMillis);
                        testVoicemails.put(key, vm);

                        updateFlag = true;

                        break;
                    }
                }
            }
        }

        return updateFlag;
    }

    /**
     * Sets the unseen flag and update time of the voicemail with this id. Returns false when the
     * id is absent. The unseen count from getUnseenVoicemailMessageCount changes at once, since it
     * reads the same map.
     */
    @Override
    public boolean updateVoicemailMessage(String id, boolean unseenFlag,
        long updateTimeMillis) {
        boolean updateFlag = false;

        synchronized (testDbLock) {
            if (testVoicemails.size() > 0) {
                for (String key : testVoicemails.keySet()) {
                    if (key.equals(id)) {
                        VzVoicemail vm = testVoicemails.get(key);

                        vm.setUnseenFlag(unseenFlag);
                        vm.setUpdateTimeMillis(updateTimeMillis);
                        testVoicemails.put(key, vm);

                        updateFlag = true;

                        break;
                    }
                }
            }
        }

        return updateFlag;
    }

    /**
     * Replaces the voicemail's attachmentId, null included, and stamps the update time; returns
     * false for an unknown id. Storage usage is not recomputed here, so INBOX_STORAGE_USED_KB
     * reflects the new attachment only after a later change that recalculates it.
     */
    @Override
    public boolean updateVoicemailMessage(String id, String attachmentId,
        long updateTimeMillis) {
        boolean updateFlag = false;

        synchronized (testDbLock) {
            if (testVoicemails.size() > 0) {
                for (String key : testVoicemails.keySet()) {
                    if (key.equals(id)) {
                        VzVoicemail vm = testVoicemails.get(key);

                        vm.setAttachmentId(attachmentId);
                        vm.setUpdateTimeMillis(updateTimeMillis);
                        testVoicemails.put(key, vm);

                        updateFlag = true;

                        break;
                    }
                }
            }
        }

        return updateFlag;
    }
}
