/*
 * Keeps the engine's string settings in a map loaded once from the settings table of the provider
 * at bvolte.v4b.vma, answers typed reads from that map, and writes each change to both the map and
 * the table. Boolean and long values are stored as their String.valueOf text and parsed back, with
 * the caller's default for missing or unparsable text. The same singleton holds the connection
 * manager, the message store, the sync item DAO and the foreground state. It also tracks the init
 * phases of each component so other threads can block in waitForInit until setInited records them.
 * Static helpers normalize addresses and phone numbers and compute CRC32 checksums.
 */
package com.pelvatix.messaging.vzmsgs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.text.TextUtils;

import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;
import com.pelvatix.sync.SyncClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import app.platform.common.util.logging.Log2;

/**
 * Settings of the messaging engine, kept in the settings table of the engine's provider (one value a
 * key) with a copy in memory, and the engine's shared state: the message store, the sync queue and
 * the init phases reached.
 */
public class ApplicationSettings implements AppSettings {

    /**
     * Keys are the stored text of the key column, so renaming one orphans its saved value;
     * resetVMASettings removes every key that begins with "vma", which covers all of these except
     * KEY_FORCE_TABLET.
     */
    public static final String KEY_MDN = "vma.mdn";
    public static final String KEY_LOGIN_TOKEN = "vma.login.token";
    public static final String KEY_PROVISIONED = "vma.provisioned";
    public static final String KEY_EXISTING_SUBSCRIBER = "vma.existing.subscriber";
    public static final String KEY_IMAP_HOST = "vma.imap.host";
    public static final String KEY_IMAP_PORT = "vma.imap.port";
    public static final String KEY_SSL = "vma.imap.ssl";
    public static final String KEY_SM_HOST = "vma.sm.host";
    public static final String KEY_PRODUCTION = "vma.production.server";
    public static final String KEY_FORCE_TABLET = "force.tablet";
    public static final String KEY_TABLET_OFFLINE = "vma.tablet.offline";
    public static final String KEY_PUSH_ENABLED = "vma.push.enabled";
    public static final String KEY_WIFI_MESSAGING = "vma.wifi.msging";
    public static final String KEY_SYNC_OVER_WIFI = "vma.sync.over.wifi";
    public static final String KEY_FORCE_UPGRADE = "vma.force.upgrade";
    public static final String KEY_ULTRA_POWER_SAVING = "vma.ultra.power.saving";
    public static final String KEY_NETWORK_NOTIFICATION = "vma.network.notification";
    public static final String KEY_AUTO_MARK_READ = "vma.auto.mark.read";
    public static final String KEY_AUTO_REPLY = "vma.auto.reply";
    public static final String KEY_AUTO_REPLY_MSG = "vma.auto.reply.msg";
    public static final String KEY_AUTO_REPLY_END = "vma.auto.reply.end";
    public static final String KEY_SIGNATURE_ENABLED = "vma.signature.enabled";
    public static final String KEY_SIGNATURE = "vma.signature";
    public static final String KEY_REQUEST_READ_REPORT = "vma.request.read.report";
    public static final String KEY_SEND_READ_REPORT = "vma.send.read.report";
    public static final String KEY_PIN_INTERCEPTOR = "vma.pin.interceptor";
    public static final String KEY_WELCOME_SMS = "vma.welcome.sms";

    /**
     * Port used when vma.imap.port is missing or not a number.
     */
    private static final int DEFAULT_IMAP_PORT = 993;

    /**
     * Set once under the class lock by getInstance(Context); the no-argument getInstance reads it
     * without taking that lock.
     */
    private static ApplicationSettings instance;

    private final Context context;
    /**
     * In-memory copy of the settings table, filled by load and kept in step by put and
     * removeSettings; every access locks on the map itself.
     */
    private final Map<String, String> values = new HashMap<String, String>();
    /**
     * Phases reached by each component, guarded by the map's own monitor, which waitForInit waits
     * on and setInited notifies.
     */
    private final Map<AppInitComponent, EnumSet<AppInitPhase>> inited =
            new HashMap<AppInitComponent, EnumSet<AppInitPhase>>();
    private final AppConnectionManager connectionManager;
    private MessageStore messageStore;
    private SyncItemDao syncItemDao;
    /**
     * Last running state given to appStatusChanged, replayed by put(KEY_PROVISIONED, true) when
     * provisioning arrives while the app runs; false until the first call.
     */
    private boolean running;
    /**
     * Stays true until appStatusChanged reports an app that is running and in the foreground.
     */
    private boolean background = true;

    /**
     * Returns the settings, or null until getInstance(Context) has been called once.
     */
    public static ApplicationSettings getInstance() {
        return instance;
    }

    /**
     * Creates the singleton on the first call; later calls ignore their context and return the
     * same object.
     */
    public static synchronized ApplicationSettings getInstance(Context context) {
        if (instance == null) {
            // The application context is kept when there is one, because the singleton outlives
            // the caller; a context without one is kept as given.
            instance = new ApplicationSettings(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private ApplicationSettings(Context context) {
        this.context = context;
        this.connectionManager = new AppConnectionManager(context);
        // The settings are loaded before the component is marked, so a thread woken by waitForInit
        // on these phases sees the loaded values.
        load();
        setInited(AppInitComponent.SETTINGS, AppInitPhase.INIT_START);
        setInited(AppInitComponent.SETTINGS, AppInitPhase.INIT_COMPLETE);
    }

    private void load() {
        Cursor c = SqliteWrapper.query(context, Settings.CONTENT_URI,
                new String[] { Settings._KEY, Settings._VALUE }, null, null, null);
        // A null cursor, such as the provider answers before createDb has opened its database,
        // leaves the map empty so every getter falls back to its default; load runs only from the
        // constructor, so it is not tried again.
        if (c == null) {
            Log2.warn(ApplicationSettings.class, "load: no settings table");
            return;
        }
        try {
            synchronized (values) {
                while (c.moveToNext()) {
                    // Rows go in table order, and a key that appears twice keeps the later value.
                    values.put(c.getString(0), c.getString(1));
                }
            }
        } finally {
            c.close();
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    // settings

    @Override
    public String getStringSettings(String key) {
        return getStringSettings(key, null);
    }

    @Override
    public String getStringSettings(String key, String defaultValue) {
        synchronized (values) {
            String value = values.get(key);
            // A key stored with a null value reads the same as a missing one.
            return value != null ? value : defaultValue;
        }
    }

    @Override
    public boolean getBooleanSetting(String key) {
        return getBooleanSetting(key, false);
    }

    @Override
    public boolean getBooleanSetting(String key, boolean defaultValue) {
        String value = getStringSettings(key);
        // Boolean.parseBoolean is true only for "true" in any letter case, so a stored "yes" or
        // "1" reads as false rather than as the default; the default applies only when the key is
        // absent.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    @Override
    public long getLongSetting(String key) {
        return getLongSetting(key, 0);
    }

    @Override
    public long getLongSetting(String key, long defaultValue) {
        String value = getStringSettings(key);
        if (value != null) {
            try {
                // A value that is not a whole number in long range, for example "993x", is logged
                // and the default is returned.
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                Log2.warn(ApplicationSettings.class, "getLongSetting: " + key + " = " + value);
            }
        }
        return defaultValue;
    }

    @Override
    public void put(String key, String value) {
        // The map changes first and is not rolled back if the provider write fails, so the next
        // read sees the new value either way.
        synchronized (values) {
            values.put(key, value);
        }
        ContentValues cv = new ContentValues();
        cv.put(Settings._KEY, key);
        cv.put(Settings._VALUE, value);
        SqliteWrapper.insert(context, Settings.CONTENT_URI, cv);
    }

    @Override
    public void put(String key, boolean value) {
        // Stored as "true" or "false", which is the text getBooleanSetting parses back.
        put(key, String.valueOf(value));
        // Only a switch to provisioned while the app is running replays the last status; putting
        // false, or putting true before any running status has been reported, does nothing more.
        if (KEY_PROVISIONED.equals(key) && value && running) {
            // the app's foreground event came before messaging was provisioned: the sync starts now
            appStatusChanged(running, background);
        }
    }

    @Override
    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    @Override
    public void removeSettings(String key) {
        synchronized (values) {
            values.remove(key);
        }
        // Deletes the row by exact key match; the map entry is dropped first, so reads give the
        // default even if the delete fails.
        SqliteWrapper.delete(context, Settings.CONTENT_URI, Settings._KEY + " = ?", new String[] { key });
    }

    /**
     * Forgets the account: provisioning, login and the sync state kept in the settings.
     */
    public void resetVMASettings() {
        Log2.d(ApplicationSettings.class, "resetVMASettings");
        String[] keys;
        synchronized (values) {
            // The keys are copied under the lock and removed afterwards, because removeSettings
            // takes the same lock and changes the map, which would break iteration over the live
            // key set.
            keys = values.keySet().toArray(new String[0]);
        }
        for (String key : keys) {
            // This is a plain prefix test: "vma.mdn" and "vma-initialsync-completed" are removed,
            // "force.tablet" stays, so tablet mode survives the reset.
            if (key.startsWith("vma")) {
                removeSettings(key);
            }
        }
    }

    /**
     * Drops the sync anchors and cached counts so the next sync starts anew.
     */
    public void clearDateAndCache() {
        // Only these four keys are removed; the account and server settings stay.
        Log2.d(ApplicationSettings.class, "clearDateAndCache");
        removeSettings("vma.ourmax.xmcr");
        removeSettings("vma.ourmax.smcr");
        removeSettings("vma.fullsync.last.uid");
        removeSettings("vma-initialsync-completed");
    }

    /**
     * Selects the production or the test message store; the hosts themselves are settings.
     */
    public void switchServer(boolean production) {
        put(KEY_PRODUCTION, production);
    }

    public boolean isProductionBuild() {
        // A missing key counts as production.
        return getBooleanSetting(KEY_PRODUCTION, true);
    }

    // account

    @Override
    public String getMDN() {
        return getStringSettings(KEY_MDN);
    }

    /** This phone's own number: its SIM's line on a handset, the provisioned number over the top. */
    public String getLocalPhoneNumber() {
        // On a handset the SIM's line number is normalized, so "+1 (555) 123-4567" becomes
        // "5551234567" and a null line number gives null; a tablet returns the stored MDN as it
        // was provisioned.
        return isHandset() ? standardizePhoneNumber(connectionManager.getTelephonyManager().getLine1Number()) : getMDN();
    }

    @Override
    public String getDecryptedLoginToken() {
        return getStringSettings(KEY_LOGIN_TOKEN);
    }

    @Override
    public String getImapHost() {
        return getStringSettings(KEY_IMAP_HOST);
    }

    @Override
    public int getImapPort() {
        // The stored long is cast to int; a missing or unparsable value gives 993.
        return (int) getLongSetting(KEY_IMAP_PORT, DEFAULT_IMAP_PORT);
    }

    @Override
    public boolean isSSLEnabled() {
        return getBooleanSetting(KEY_SSL, true);
    }

    @Override
    public String getScheduledMessagingHost() {
        return getStringSettings(KEY_SM_HOST);
    }

    @Override
    public boolean isVmaProvisioned() {
        return getBooleanSetting(KEY_PROVISIONED, false);
    }

    @Override
    public boolean isExistingVMASubscriber() {
        return getBooleanSetting(KEY_EXISTING_SUBSCRIBER, false);
    }

    /** True when the engine runs over the top (tablet mode) rather than as the phone's SMS app. */
    @Override
    public boolean getVmaOttType() {
        return getBooleanSetting(KEY_FORCE_TABLET, false);
    }

    @Override
    public boolean isHandset() {
        // Handset and tablet both come from the one force.tablet flag, so exactly one of isHandset
        // and isTablet is true, and getVmaOttType always equals isTablet.
        return !getBooleanSetting(KEY_FORCE_TABLET, false);
    }

    @Override
    public boolean isTablet() {
        return !isHandset();
    }

    public boolean isTabletInOfflineMode() {
        // Offline mode is ignored on a handset even when its key is set.
        return isTablet() && getBooleanSetting(KEY_TABLET_OFFLINE, false);
    }

    @Override
    public boolean isDefaultMessagingApp() {
        // True only when the system's default SMS package is this app's package; a null default
        // package gives false.
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    @Override
    public boolean isPushNotificationEnabled() {
        return getBooleanSetting(KEY_PUSH_ENABLED, false);
    }

    @Override
    public boolean isWiFiMessagingEnabled() {
        return getBooleanSetting(KEY_WIFI_MESSAGING, false);
    }

    @Override
    public boolean isSyncOverWifiEnabled() {
        return getBooleanSetting(KEY_SYNC_OVER_WIFI, false);
    }

    @Override
    public boolean isForceUpgradeEnabled() {
        return getBooleanSetting(KEY_FORCE_UPGRADE, false);
    }

    @Override
    public boolean isUltraPowerSavingmode() {
        return getBooleanSetting(KEY_ULTRA_POWER_SAVING, false);
    }

    public boolean isNetworkNotificationEnabled() {
        return getBooleanSetting(KEY_NETWORK_NOTIFICATION, true);
    }

    public boolean getAutoMarkMessagesRead() {
        return getBooleanSetting(KEY_AUTO_MARK_READ, false);
    }

    public boolean isPinInterceptorRegistered() {
        return getBooleanSetting(KEY_PIN_INTERCEPTOR, false);
    }

    // auto reply and signature

    public boolean isAutoReplyEnabled() {
        return getBooleanSetting(KEY_AUTO_REPLY, false);
    }

    @Override
    public String getAutoReplyMessage() {
        return getStringSettings(KEY_AUTO_REPLY_MSG);
    }

    @Override
    public void setAutoReplyMessage(String message) {
        // A null message clears the text and turns auto reply off; any other text, an empty one
        // included, is stored and turns auto reply on.
        if (message == null) {
            removeSettings(KEY_AUTO_REPLY_MSG);
            put(KEY_AUTO_REPLY, false);
        } else {
            put(KEY_AUTO_REPLY_MSG, message);
            put(KEY_AUTO_REPLY, true);
        }
    }

    @Override
    public Date getAutoReplyEndDate() {
        // The end date is kept as milliseconds since the epoch, as written from Date.getTime; 0, a
        // negative value or a missing key means no end date and gives null.
        long end = getLongSetting(KEY_AUTO_REPLY_END, 0);
        return end > 0 ? new Date(end) : null;
    }

    @Override
    public void setAutoReplyEndDate(Date date) {
        if (date == null) {
            removeSettings(KEY_AUTO_REPLY_END);
        } else {
            put(KEY_AUTO_REPLY_END, date.getTime());
        }
    }

    public String getAutoSignature() {
        // The stored text is returned only while the enabled flag is true, so turning the
        // signature off keeps its text for later.
        return getBooleanSetting(KEY_SIGNATURE_ENABLED, false) ? getStringSettings(KEY_SIGNATURE) : null;
    }

    public void setAutoSignatureEnabled(boolean enabled) {
        put(KEY_SIGNATURE_ENABLED, enabled);
    }

    public void setAutoSignatureText(String text) {
        put(KEY_SIGNATURE, text);
    }

    /** Returns the message with the signature on a new line when the signature is on. */
    public String appendSignature(String message) {
        String signature = getAutoSignature();
        // A null or empty signature leaves the message untouched, a null message included.
        if (TextUtils.isEmpty(signature)) {
            return message;
        }
        // For "Hi" and the signature "Sent from tablet" the result is "Hi\nSent from tablet"; a
        // null message gives the signature alone.
        return (message == null ? "" : message + "\n") + signature;
    }

    public void setRequestReadReciept(boolean request) {
        put(KEY_REQUEST_READ_REPORT, request);
    }

    public void setSendMMSReadReport(boolean send) {
        put(KEY_SEND_READ_REPORT, send);
    }

    // messages

    /** Service messages come from short codes rather than phone numbers. */
    public boolean isVZServiceMessage(String address) {
        // The whole address must be three to six digits: "12345" matches, while "+12345" and a
        // ten-digit number do not.
        return address != null && address.matches("\\d{3,6}");
    }

    /** The welcome text the service sends on provisioning is kept as a setting. */
    public boolean isVMAWelcomeSMS(String body) {
        String welcome = getStringSettings(KEY_WELCOME_SMS);
        // This is a prefix match, so a welcome text followed by more text still counts; with no
        // stored welcome text nothing matches.
        return welcome != null && body != null && body.startsWith(welcome);
    }

    /** Number of messages in the phone's SMS and MMS store. */
    @Override
    public long getMessageCount() {
        // Counts every row of both stores, with no selection.
        return SqliteWrapper.getCount(context, VZUris.getSmsUri(), null, null, null)
                + SqliteWrapper.getCount(context, VZUris.getMmsUri(), null, null, null);
    }

    /**
     * Returns the address in the form the checksums use: an e-mail address in lower case, a phone
     * number as its last ten digits.
     */
    public static String parseAdddressForChecksum(String address) {
        if (address == null) {
            return null;
        }
        // Anything containing '@' is treated as an e-mail address and is only trimmed and
        // lower-cased; its digits are left as they are.
        if (address.indexOf('@') >= 0) {
            return address.trim().toLowerCase();
        }
        // Otherwise only the digits count: "+1 (555) 123-4567" gives "15551234567", which is cut
        // to its last ten digits, "5551234567"; a shorter number such as "12345" stays whole.
        String digits = address.replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            // An address with no digits at all, such as an alphanumeric sender name, comes back
            // trimmed.
            return address.trim();
        }
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** Returns a phone number as its ten digits, without the country code 1. */
    public static String standardizePhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        // Only an eleven-digit number with a leading 1 loses that digit; twelve digits, or eleven
        // digits starting with another digit, come back as digits unchanged.
        if (digits.length() == 11 && digits.startsWith("1")) {
            return digits.substring(1);
        }
        // With no digits at all the original text is returned, not an empty string.
        return digits.length() > 0 ? digits : number;
    }

    /** Area code of the account's number, or null. */
    public static String getAreaCode() {
        // Static but read from the singleton: null before getInstance(Context) has run, or when
        // the standardized MDN is not ten digits; an MDN of "15551234567" gives "555".
        String mdn = instance != null ? standardizePhoneNumber(instance.getMDN()) : null;
        return mdn != null && mdn.length() == 10 ? mdn.substring(0, 3) : null;
    }

    public static long computeCheckSum(byte[] data) throws IOException {
        // CheckedInputStream feeds each byte read into the CRC32, so the loop must run to the end
        // of the stream; a null array fails here.
        CheckedInputStream in = new CheckedInputStream(new ByteArrayInputStream(data), new CRC32());
        try {
            byte[] buf = new byte[256];
            while (in.read(buf) >= 0) {
            }
            // The CRC32 value is unsigned 32-bit, so it lies between 0 and 4294967295 inside the
            // long.
            return in.getChecksum().getValue();
        } finally {
            in.close();
        }
    }

    // state

    @Override
    public AppConnectionManager getConnectionManager() {
        return connectionManager;
    }

    @Override
    public MessageStore getMessageStore() {
        // Null until setMessageStore is called; this class never creates the store.
        return messageStore;
    }

    public void setMessageStore(MessageStore store) {
        this.messageStore = store;
    }

    @Override
    public SyncItemDao getSyncItemDao() {
        return syncItemDao;
    }

    @Override
    public void setSyncItemDao(SyncItemDao dao) {
        this.syncItemDao = dao;
    }

    @Override
    public boolean isApplicationInBackground() {
        return background;
    }

    /**
     * The app came to the foreground or went to the background: the sync service follows it.
     */
    public void appStatusChanged(boolean running, boolean background) {
        Log2.d(ApplicationSettings.class, "appStatusChanged: running = " + running + ", background = " + background);
        this.running = running;
        // Not running counts as background whatever the second flag says, so (false, false) stores
        // true.
        this.background = !running || background;
        // The sync client is told only once provisioned, and it receives both arguments as they
        // were passed; before provisioning the state is only kept in the fields, for
        // put(KEY_PROVISIONED, true) to replay.
        if (isVmaProvisioned()) {
            SyncClient.getInstance(this).onAppStatusChanged(running, background);
        }
    }

    /**
     * Marks the phase (and the earlier ones) reached by the component and wakes the waiters.
     */
    @Override
    public void setInited(AppInitComponent component, AppInitPhase phase) {
        Log2.d(ApplicationSettings.class, "setInited: " + component + " " + phase);
        synchronized (inited) {
            EnumSet<AppInitPhase> phases = inited.get(component);
            // Each component gets its set the first time it reports a phase.
            if (phases == null) {
                phases = EnumSet.noneOf(AppInitPhase.class);
                inited.put(component, phases);
            }
            // EnumSet.range follows declaration order: every phase declared from MDB_AVAILABLE
            // through the given one is added, so reporting a later phase also marks the earlier
            // ones, and a phase declared before MDB_AVAILABLE makes range throw
            // IllegalArgumentException.
            phases.addAll(EnumSet.range(AppInitPhase.MDB_AVAILABLE, phase));
            // All waiters are woken so that each rechecks its own phase, since they may be waiting
            // on different ones.
            inited.notifyAll();
        }
    }

    /**
     * Called only with the inited lock held. A phase is reached when every component whose phases
     * list contains it has it marked; components not listing it are ignored, so a phase that no
     * component lists counts as reached at once.
     */
    private boolean hasReached(AppInitPhase phase) {
        for (AppInitComponent component : AppInitComponent.values()) {
            for (AppInitPhase p : component.phases) {
                if (p == phase) {
                    EnumSet<AppInitPhase> phases = inited.get(component);
                    if (phases == null || !phases.contains(phase)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Blocks until every component that takes part in the phase has reached it. */
    @Override
    public void waitForInit(AppInitPhase phase) {
        synchronized (inited) {
            // The check is repeated after each wake, because notifyAll also wakes waiters when
            // some other phase is reported.
            while (!hasReached(phase)) {
                try {
                    inited.wait();
                } catch (InterruptedException e) {
                    Log2.warn(ApplicationSettings.class, "waitForInit: interrupted", e);
                    return;
                }
            }
        }
    }

    public boolean hasInitCompleted() {
        synchronized (inited) {
            // Read under the same lock that setInited writes with, so the answer reflects every
            // phase recorded so far.
            return hasReached(AppInitPhase.INIT_COMPLETE);
        }
    }
}
