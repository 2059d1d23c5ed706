package standin.engine;

import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Part of the engine stand-in ({@link BeamMeToEngine}) for libBeamMeTo: the network's voicemail
 * system as the client reaches it through the voicemail manager. A status query sent to it
 * (nativeSendVoicemailStatusMessage) is answered, as the voicemail system answers by SMS, with a
 * STATUS message naming the visual voicemail server of the account (host, port, user, password)
 * that a test has placed on the network with {@link #setServer}; with none, no answer comes. It is
 * the network's configuration, kept across a new app process (BeamMeToEngine.reset): the test that
 * sets it clears it with {@link #reset}. (h11)
 */
public final class VoicemailSystem {

    private static String host;
    private static int port;
    private static String user;
    private static String password;
    private static volatile String pin;
    private static final java.util.List<String> queries = new java.util.ArrayList<>();

    private VoicemailSystem() {
    }

    public static synchronized void reset() {
        host = null;
        port = 0;
        user = null;
        password = null;
        pin = null;
        queries.clear();
    }

    /** The root certificate pin of the server, in the engine's settings. */
    static void keepNetworkSettings() {
        String kept = pin;
        if (kept != null) {
            BeamMeToEngine.setConfig("Security.PinnedRootCertificateHash", kept);
        }
    }

    /**
     * The account's visual voicemail server; certPin is the hash of its root certificate, which the
     * network settings give the client (Security.PinnedRootCertificateHash).
     */
    public static void setServer(String serverHost, int serverPort, String serverUser, String serverPassword,
            String certPin) {
        synchronized (VoicemailSystem.class) {
            pin = certPin;
            host = serverHost;
            port = serverPort;
            user = serverUser;
            password = serverPassword;
        }
        BeamMeToEngine.setConfig("Security.PinnedRootCertificateHash", certPin);
    }

    /** The status queries received, as sent (destination, then payload). */
    public static synchronized java.util.List<String> queries() {
        return new java.util.ArrayList<>(queries);
    }

    static synchronized boolean statusQuery(final Object voicemailManager, String destination, String payload) {
        queries.add(destination + " " + payload);
        if (host == null) {
            return true;
        }
        final String status = "//VZWVVM:STATUS:st=R;rc=0;srv=" + host + ";ipt=" + port + ";u=" + user + ";pw=" + password
                + ";g_len=60;vs_len=10;dev_t=6";
        BeamMeToEngine.post(() -> BeamMeToEngine.callback(voicemailManager, "onVoicemailMessage",
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, status)));
        return true;
    }
}
