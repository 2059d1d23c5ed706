package a.q.a.a.b;

/**
 * Static logger of the chatbot card carousel: debug lines, under the same tag as Logger.
 */
public final class Logs {
    private static final String TAG = "MessagingStore";

    private Logs() {
    }

    public static void debug(String message) {
        com.meldevo.utils.Log.d(TAG, message);
    }
}
