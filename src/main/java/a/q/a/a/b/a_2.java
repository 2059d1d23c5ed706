package a.q.a.a.b;

/**
 * Static logger of the chatbot and messaging-store modules. Parts are joined into one line;
 * debug, i info, e error, d logs an exception, h logs under a tag of its own.
 */
public final class a_2 {
    private static final String TAG = "ImsModule";

    private a_2() {
    }

    /** Debug line. */
    public static void debug(Object... parts) {
        com.meldevo.utils.Log.d(TAG, join(parts));
    }

    /** Info line. */
    public static void i(Object... parts) {
        com.meldevo.utils.Log.i(TAG, join(parts));
    }

    /** Error line. */
    public static void e(Object... parts) {
        com.meldevo.utils.Log.e(TAG, join(parts));
    }

    /** An exception with its stack trace. */
    public static void d(Throwable t) {
        com.meldevo.utils.Log.printStackTrace(t);
    }

    /** Debug line under the given tag. */
    public static void h(String tag, String message) {
        com.meldevo.utils.Log.d(tag, message);
    }

    static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
