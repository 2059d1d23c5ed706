/*
 * Sends log lines from these modules under one fixed tag, joining the given parts into one message
 * before each call, whatever level is active.
 */
package a.q.a.a.b;

/**
 * Static logger of the chatbot and messaging-store modules. Parts are joined into one line;
 * debug, info, error and warn log at their levels; debug with an exception logs it after the
 * message, error with an exception logs its stack trace.
 */
public final class Logger {
    /**
     * Changing this value moves every line from these modules to a different filter key.
     */
    private static final String TAG = "MessagingStore";

    private Logger() {
    }

    public static void debug(Object... parts) {
        com.meldevo.utils.Log.d(TAG, join(parts));
    }

    public static void info(Object... parts) {
        com.meldevo.utils.Log.i(TAG, join(parts));
    }

    public static void error(String message) {
        com.meldevo.utils.Log.e(TAG, message);
    }

    public static void error(Throwable t) {
        com.meldevo.utils.Log.printStackTrace(t);
    }

    /**
     * The only method that calls android.util.Log directly instead of the wrapper.
     */
    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void debug(Throwable t, String message) {
        com.meldevo.utils.Log.d(TAG, message);
        com.meldevo.utils.Log.printStackTrace(t);
    }

    /**
     * Parts are appended with no separator, so callers add their own spaces; a null part prints as
     * null.
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
