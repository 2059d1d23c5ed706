package com.meldevo.videolibrary

import android.os.Handler
import android.os.HandlerThread
import android.os.Process

/*
 * LOGGING INFORMATION
 *
 *  This is a common logging config designed for two things.
 *
 *  1. Allow logging signals that will not overwhelm the log.  This is done by adding a
 *  spamCheckId in the log calls.
 *
 *  2. Allow dynamic adjusting of log message type to be enabled or disabled by updating a bitfield.
 *
 *  Some of the terminology can be a little bit confusing.
 *
 *  isInitialized -
 *      This flag tells if the logger is initialized.  init(long, int) must be called before any log call in order to make it work.
 *      Once initialized the settings can be updated through the init(long, int) method.
 *
 *  shouldLog -
 *      calculates whether a log message of the given level should come out or not.
 *
 *  Spam Check Id -
 *      A spam checkpoint identifier to help mitigate spamming logs.  A spamCheckId can be any string value, and a log entry containing
 *      that spamCheckId will not log out again until after the specified milliseconds parameter in the init(long, int) method.
 *
 *  Spam Check Filter MS -
 *      When a filter is added to a log output and the configured spam check filter (defined in init(long, int) will
 *      not allow the same spamCheckId to be logged again until the milliseconds in that field have expired.
 *
 *  Working Log Level Mask-
 *      A compound value made up of related flags that will determine whether a desired log message should
 *      be allowed to continue to be set to LogCat.
 *
 *  Primary Log Filter-
 *      A fixed prefix with the process and thread ids that prefaces every log output.
 */

@SuppressWarnings("ALL")
class Log{
    companion object {
        private var isInitialized = false
        private var logLevelMask = SummitCameraLib.LogLevel.LOG_ALL.value
        private var spamCheckFilterMS : Long = 0 // Once there is an ID, if the specified ID is found then that ID will not continue to log until this time period elapses.
        private var handlerThread: HandlerThread? = null
        private var handler: Handler? = null
        private val spamCheckIds = HashSet<String>() // Keep track of spamCheckIds and remove them upon spamCheckFilterMS expiration..

        /**
         * Rebuilt on every call, so the pid and tid are those of the thread doing the logging.
         */
        private val libTag: String
            get() = String.format("SummitCameraLib: [%8d, %8d] ", Process.myPid(), Process.myTid())

        private fun setInitialized(state: Boolean) {
            isInitialized = state
        }

        private fun shouldLog(tag: String, spamCheckId : String?, level : Int) : Boolean {
            var shouldLog = false

            // Every log method passes through here, so any log call before init() throws instead
            // of silently doing nothing.
            if (!isInitialized) {
                throw IllegalStateException("Logger is not initialized. init() must be called before any call to this method.")
            }

            // The level's bit must overlap the mask. A mask of 0 silences every level, even for
            // calls without a spamCheckId.
            if ((level and logLevelMask) > 0) {
                // A call with no spamCheckId, or a filter of 0, is never throttled.
                if (null == spamCheckId || 0L == spamCheckFilterMS ) {
                    shouldLog = true
                } else if (-1L == spamCheckFilterMS) {
                    shouldLog = false
                } else synchronized(spamCheckIds) {
                    // The key is tag + spamCheckId, so the same id used under different tags is
                    // throttled separately.
                    if (spamCheckIds.contains(tag + spamCheckId)) {
                        shouldLog = false
                    } else {
                        spamCheckIds.add(tag + spamCheckId)
                        shouldLog = true

                        // The key stays in the set until the log thread removes it filterMS later.
                        // Until then, repeats of that tag + id are dropped.
                        handler?.postDelayed({
                            synchronized(spamCheckIds) { spamCheckIds.remove(tag + spamCheckId) }
                        }, spamCheckFilterMS)
                    }
                }
            }

            return shouldLog
        }

        fun d(tag: String, message: String) {
            d(tag, message, null)
        }

        fun d(tag: String, message: String, spamCheckingId: String?) {
            if (shouldLog(tag, spamCheckingId, SummitCameraLib.LogLevel.LOG_DEBUG.value))
                android.util.Log.d(libTag, "$tag: $message")
        }

        fun dw(tag: String, message: String) {
            dw(tag, message, null)
        }

        fun dw(tag: String, message: String, tr: Throwable? = null) {
            dw(tag, message, tr, null)
        }

        /**
         * Logs at warning priority but is gated by the debug bit, so turning off LOG_DEBUG hides
         * these too.
         */
        fun dw(tag: String, message: String, tr: Throwable? = null, spamCheckingId: String? = null) {
            if (shouldLog(tag, spamCheckingId, SummitCameraLib.LogLevel.LOG_DEBUG.value)) {
                if(null != tr) {
                    android.util.Log.w(libTag, "$tag: $message", tr)
                } else {
                    android.util.Log.w(libTag, "$tag: $message")
                }
            }
        }

        fun e(tag: String, message: String) {
            e(tag, message, null)
        }

        fun e(tag: String, message: String, tr: Throwable? = null) {
            e(tag, message, tr, null)
        }

        fun e(tag: String, message: String, tr: Throwable? = null, spamCheckingId: String? = null) {
            if (shouldLog(tag, spamCheckingId, SummitCameraLib.LogLevel.LOG_ERROR.value)) {
                if(null != tr) {
                    android.util.Log.e(libTag, "$tag: $message", tr)
                } else {
                    android.util.Log.e(libTag, "$tag: $message")
                }
            }
        }

        fun i(tag: String, message: String) {
            i(tag, message, null)
        }

        fun i(tag: String, message: String, spamCheckingId: String?) {
            if (shouldLog(tag, spamCheckingId, SummitCameraLib.LogLevel.LOG_INFO.value))
                android.util.Log.i(libTag, "$tag: $message")
        }

        /**
         * Initialize logging paramters
         *
         * This can be called at any time to change logging parameters.
         *
         * @param filterMS milliseconds before a duplicate logging filter may happen again. Set to -1 to turn off all spam checked log statements.
         * @param logMask The logging mask bitfield.  This can be changed at any time to modify allowed logging levels.
         * */
        fun init(filterMS: Long, logMask : Int) { // filterMS: How often the same message ID uniquely identified can be logged again.
            spamCheckFilterMS = filterMS
            logLevelMask = logMask

            // Quit the previous log thread before creating a new one, so calling init() again does
            // not leave old threads running.
            handlerThread?.quitSafely()
            handlerThread = HandlerThread("Log thread")
            handlerThread?.start()
            handler = Handler(handlerThread?.looper)
            // Removals still queued on the old thread are gone, so drop their keys here.
            synchronized(spamCheckIds) { spamCheckIds.clear() }

            // Set last, so the handler already exists by the time the first spam-checked call can
            // get through.
            setInitialized(true)
        }

        fun isInitialized() : Boolean {
            return isInitialized
        }

        fun w(tag: String, message: String) {
            w(tag, message, null)
        }

        fun w(tag: String, message: String, tr: Throwable? = null) {
            w(tag, message, tr, null)
        }

        fun w(tag: String, message: String, tr: Throwable? = null, spamCheckingId: String? = null) {
            if (shouldLog(tag, spamCheckingId, SummitCameraLib.LogLevel.LOG_WARN.value)) {
                if(null != tr) {
                    android.util.Log.w(libTag, "$tag: $message", tr)
                } else {
                    android.util.Log.w(libTag, "$tag: $message")
                }
            }
        }
    }
}
