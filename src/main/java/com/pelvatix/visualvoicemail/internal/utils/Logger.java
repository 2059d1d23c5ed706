/*
 * Bridges log output for the visual voicemail module to one pluggable event handler. The singleton
 * registers itself with the common Logger under MODULE_NAME, and receives that logger's entries
 * through the onXxxEntry callbacks. Entries are filtered by a minimum level in validLevel and
 * stamped with a time before reaching the handler. Entries that arrive through logStartup before
 * any handler exists are kept in memory. They are replayed when registerLoggingEvents installs the
 * first handler. Handler registration and the startup buffer share loggingLock, and the direct
 * level methods drop entries silently while no handler is set.
 */
package com.pelvatix.visualvoicemail.internal.utils;

import com.pelvatix.common.events.ILogging;
import com.pelvatix.visualvoicemail.api.enums.DefaultImplType;
import com.pelvatix.visualvoicemail.api.enums.LogLevel;
import com.pelvatix.visualvoicemail.api.events.LoggingEventArgs;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.impl.BuildConfig;
import com.pelvatix.visualvoicemail.internal.impl.LoggingJavaImpl;

import java.util.ArrayList;
import java.util.Iterator;

public class Logger implements ILogging {
    /**
     * Serves both as the key for registration with the common Logger and as the module name
     * FileUtils passes to CryptoUtils.
     */
    public static String MODULE_NAME = "VisualVoicemail";
    private static Logger instance = null;
    /**
     * Holds the handler created by registerDefaultLoggingEvents, so unregisterDefaultLoggingEvents
     * can remove exactly that object.
     */
    private com.pelvatix.visualvoicemail.api.events.ILogging defaultLogging = null;
    protected com.pelvatix.visualvoicemail.api.events.ILogging loggingEventHandler = null;
    /**
     * Minimum level passed to the handler; the constructor lowers it to VERBOSE in debug builds.
     */
    private LogLevel loggingLevel = LogLevel.INFO;
    private Object loggingLock = new Object();
    /**
     * Null whenever nothing is buffered; it is created on the first buffered entry and reset to
     * null after replay.
     */
    private ArrayList startupLogEntries = null;

    private Logger() {
        if (BuildConfig.DEBUG) {
            this.loggingLevel = LogLevel.VERBOSE;
        }

    }

    /**
     * Unregistering first stops the common Logger from calling back into the discarded instance.
     */
    public static void deleteInstance() {
        if (instance != null) {
            com.pelvatix.common.utils.Logger.getInstance().unregisterLoggingEvents(MODULE_NAME);
            instance = null;
        }

    }

    /**
     * Registration with the common Logger happens only on first creation, so entries from it reach
     * this instance from then on.
     */
    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
            com.pelvatix.common.utils.Logger.getInstance().registerLoggingEvents(MODULE_NAME, instance);
        }

        return instance;
    }

    /**
     * Returns null for a null throwable; each frame is preceded by the two characters backslash
     * and n, not a newline character.
     */
    private StringBuilder getStackTrace(Throwable throwable) {
        StringBuilder sb = null;
        if (throwable != null) {
            sb = new StringBuilder();
            StackTraceElement[] stes = throwable.getStackTrace();

            for (StackTraceElement ste : stes) {
                sb.append("\\n");
                sb.append(ste.toString());
            }
        }

        return sb;
    }

    public void debug(String msg) {
        this.log(LogLevel.DEBUG, msg, 0L);
    }

    public void error(String msg) {
        this.error(msg, (Throwable)null);
    }

    /**
     * The stack trace text is appended directly to the message, so a handler receives one combined
     * string.
     */
    public void error(String msg, Throwable throwable) {
        StringBuilder sb = this.getStackTrace(throwable);
        String stackTrace = "";
        if (sb != null) {
            stackTrace = sb.toString();
        }

        this.log(LogLevel.ERROR, msg + stackTrace, 0L);
    }

    public void fatal(String msg) {
        this.log(LogLevel.FATAL, msg, 0L);
    }

    public LogLevel getLoggingLevel() {
        return this.loggingLevel;
    }

    public void info(String msg) {
        this.log(LogLevel.INFO, msg, 0L);
    }

    /**
     * A timestamp of 0 means "now"; runtime exceptions from the handler are swallowed, so a faulty
     * handler never breaks the caller. Entries below the threshold, or logged with no handler set,
     * are lost.
     */
    public void log(LogLevel level, String msg, long timestamp) {
        if (this.loggingEventHandler != null && this.validLevel(level)) {
            long theTimestamp = timestamp == 0L ? System.currentTimeMillis() : timestamp;
            LoggingEventArgs args = new LoggingEventArgs(theTimestamp, level, msg);

            try {
                this.loggingEventHandler.onLoggingEntry(args);
            } catch (RuntimeException e) {
            }
        }

    }

    public void logStartup(LogLevel level, String msg, long timestamp) {
        this.logStartup(level, msg, timestamp, (Throwable)null);
    }

    /**
     * Unlike log, this keeps entries that arrive before a handler exists, so early output from the
     * common Logger is not lost.
     */
    public void logStartup(LogLevel level, String msg, long timestamp, Throwable throwable) {
        StringBuilder sb = this.getStackTrace(throwable);
        String stackTrace = "";
        if (sb != null) {
            stackTrace = sb.toString();
        }

        // The lock keeps an entry from being added to the buffer while registerLoggingEvents is
        // draining it.
        synchronized(this.loggingLock) {
            if (this.loggingEventHandler != null) {
                this.log(level, msg + stackTrace, timestamp);
            } else {
                // Keep entries until an event handler is registered
                if (this.startupLogEntries == null) {
                    this.startupLogEntries = new ArrayList();
                }

                this.startupLogEntries.add(new Logger.StartupLogEntry(level, msg + stackTrace, timestamp));
            }

        }
    }

    /**
     * Each callback stamps the entry with the time it arrives, so a buffered entry keeps that time
     * when it is replayed later.
     */
    @Override
    public void onDebugEntry(String msg) {
        this.logStartup(LogLevel.DEBUG, msg, System.currentTimeMillis());
    }

    @Override
    public void onErrorEntry(String msg) {
        this.logStartup(LogLevel.ERROR, msg, System.currentTimeMillis());
    }

    @Override
    public void onInfoEntry(String msg) {
        this.logStartup(LogLevel.INFO, msg, System.currentTimeMillis());
    }

    @Override
    public void onVerboseEntry(String msg) {
        this.logStartup(LogLevel.VERBOSE, msg, System.currentTimeMillis());
    }

    /**
     * Returns null on success, and otherwise throws. The nested registerLoggingEvents call takes
     * loggingLock again, which is allowed because Java monitors are reentrant.
     */
    public String registerDefaultLoggingEvents(DefaultImplType implType) throws VzVisualVoicemailException {
        synchronized(this.loggingLock) {
            this.defaultLogging = null;
            boolean defaultUsed = false;
            if (implType == DefaultImplType.JAVA) {
                this.defaultLogging = new LoggingJavaImpl();
            } else if (implType == DefaultImplType.ANDROID) {
                this.defaultLogging = (com.pelvatix.visualvoicemail.api.events.ILogging)VisualVoicemailUtils.getInstance().createObject("com.pelvatix.visualvoicemail.android.internal.impl.LoggingAndroidImpl", (Object)null);
                // When the Android class cannot be created, the Java handler is still registered
                // before the exception is thrown below.
                if (this.defaultLogging == null) {
                    defaultUsed = true;
                    this.defaultLogging = new LoggingJavaImpl();
                }
            }

            String status = this.registerLoggingEvents(this.defaultLogging);
            if (defaultUsed) {
                throw new VzVisualVoicemailException("Cannot create implementation class, defaulting to Java");
            } else if (status != null) {
                throw new VzVisualVoicemailException("Unable to register for logging events");
            } else {
                return null;
            }
        }
    }

    /**
     * Only the first handler is accepted; a second call returns a status message instead of
     * replacing it. Buffered entries are replayed in arrival order with their original times, but
     * filtered by the level in force at replay time.
     */
    public String registerLoggingEvents(com.pelvatix.visualvoicemail.api.events.ILogging eventHandler) {
        synchronized(this.loggingLock) {
            String status = null;
            if (this.loggingEventHandler == null) {
                this.loggingEventHandler = eventHandler;
                if (this.startupLogEntries != null) {
                    Iterator iterator = this.startupLogEntries.iterator();

                    while(iterator.hasNext()) {
                        Logger.StartupLogEntry entry = (Logger.StartupLogEntry)iterator.next();
                        this.log(entry.level, entry.text, entry.time);
                    }

                    this.startupLogEntries = null;
                }
            } else {
                status = "Event handler already registered";
            }

            return status;
        }
    }

    public void setLoggingLevel(LogLevel level) {
        this.loggingLevel = level;
    }

    /**
     * defaultLogging is cleared even when unregistering fails, for example when a different
     * handler was registered in the meantime.
     */
    public String unregisterDefaultLoggingEvents() {
        String status = null;
        if (this.defaultLogging != null) {
            status = this.unregisterLoggingEvents(this.defaultLogging);
            this.defaultLogging = null;
        }

        return status;
    }

    /**
     * Handlers are compared by identity, so an equal but distinct object is refused.
     */
    public String unregisterLoggingEvents(com.pelvatix.visualvoicemail.api.events.ILogging eventHandler) {
        synchronized(this.loggingLock) {
            String status = null;
            if (this.loggingEventHandler != null) {
                if (this.loggingEventHandler == eventHandler) {
                    this.loggingEventHandler = null;
                } else {
                    status = "Event handler not the same as registered";
                }
            } else {
                status = "Event handler not already registered";
            }

            return status;
        }
    }

    /**
     * A level passes when it is at least as severe as loggingLevel; with INFO set, VERBOSE and
     * DEBUG fail while INFO, WARN, ERROR and FATAL pass, and with ERROR set, WARN fails.
     */
    public boolean validLevel(LogLevel level) {
        boolean isValid = true;
        switch(level) {
            case VERBOSE:
                if (this.loggingLevel != LogLevel.VERBOSE) {
                    isValid = false;
                }
                break;
            case DEBUG:
                if (this.loggingLevel != LogLevel.VERBOSE && this.loggingLevel != LogLevel.DEBUG) {
                    isValid = false;
                }
                break;
            case INFO:
                if (this.loggingLevel != LogLevel.VERBOSE && this.loggingLevel != LogLevel.DEBUG && this.loggingLevel != LogLevel.INFO) {
                    isValid = false;
                }
                break;
            case WARN:
                if (this.loggingLevel == LogLevel.ERROR || this.loggingLevel == LogLevel.FATAL) {
                    isValid = false;
                }
                break;
            // There is no break here, so ERROR falls through to the FATAL case, which leaves
            // isValid unchanged.
            case ERROR:
                if (this.loggingLevel == LogLevel.FATAL) {
                    isValid = false;
                }
            case FATAL:
                break;
            // Any enum constant not listed above is rejected.
            default:
                isValid = false;
        }

        return isValid;
    }

    public void verbose(String msg) {
        this.log(LogLevel.VERBOSE, msg, 0L);
    }

    public void warn(String msg) {
        this.log(LogLevel.WARN, msg, 0L);
    }

    /**
     * An immutable-in-practice record of one buffered logStartup call, with the stack trace
     * already merged into text.
     */
    private static class StartupLogEntry {
        public LogLevel level = null;
        public String text = null;
        public long time = 0L;

        public StartupLogEntry(LogLevel level, String text, long time) {
            this.level = level;
            this.text = text;
            this.time = time;
        }
    }
}
