package a.q.a.a.b;

/**
 * Static logger of the messaging contract helper: debug, i info, e error.
 */
public final class Log {
    private static final String TAG = "MessagingContract";

    private Log() {
    }

    public static void debug(Object... parts) {
        com.meldevo.utils.Log.d(TAG, a_2.join(parts));
    }

    public static void i(Object... parts) {
        com.meldevo.utils.Log.i(TAG, a_2.join(parts));
    }

    public static void e(Object... parts) {
        com.meldevo.utils.Log.e(TAG, a_2.join(parts));
    }
}
