/*
 * Builds the REAL IVzVisualVoicemailClient through the factory from a configuration map, against a
 * LoopbackVvmImapServer that serves a certificate made by keytool. That certificate's SHA-256
 * becomes CERT_PINS, and JVM trust store properties point at a store that holds it. A status text
 * naming the server provisions the client; the test then syncs, reads audio, marks a voicemail
 * seen, deletes one and activates a greeting, checking both the client's lists and the server's
 * state. It also checks a voicemail with an extra html part, and a refused login reported as a
 * connection event. Helpers build the status text and the MIME bodies.
 */
package com.pelvatix.visualvoicemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.pelvatix.visualvoicemail.api.IVzVisualVoicemailClient;
import com.pelvatix.visualvoicemail.api.VzVisualVoicemailClientFactory;
import com.pelvatix.visualvoicemail.api.data.IVzGreeting;
import com.pelvatix.visualvoicemail.api.data.IVzVoicemail;
import com.pelvatix.visualvoicemail.api.enums.ClientType;
import com.pelvatix.visualvoicemail.api.enums.ConfigKey;
import com.pelvatix.visualvoicemail.api.enums.DefaultDbImplType;
import com.pelvatix.visualvoicemail.api.enums.DefaultImplType;
import com.pelvatix.visualvoicemail.api.enums.EnvironmentType;
import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.OrderByType;
import com.pelvatix.visualvoicemail.api.enums.ProvisioningState;
import com.pelvatix.visualvoicemail.api.enums.SynchType;
import com.pelvatix.visualvoicemail.api.enums.TimestampType;
import com.pelvatix.visualvoicemail.api.enums.VoicemailServerConnectionEvent;
import com.pelvatix.visualvoicemail.api.events.IVoicemailServerConnection;
import com.pelvatix.visualvoicemail.api.events.VoicemailServerConnectionEventArgs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.sqlcipher.ShadowSQLCipherDatabase;
import standin.sqlcipher.ShadowSQLCipherOpenHelper;
import standin.vvm.LoopbackVvmImapServer;

/**
 * The real client, made by the factory as the voicemail service makes it, against the
 * loopback voicemail IMAP server that the provisioning status message points it at. SQLCipher's
 * native part is the stand-in of standin.sqlcipher.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(instrumentedPackages = "net.sqlcipher.", shadows = {ShadowSQLCipherDatabase.class, ShadowSQLCipherOpenHelper.class})
public class VzVisualVoicemailClientFactoryTest {

    // The server is built with USER and PASSWORD, and the status text carries them, so a different
    // pw value makes the server refuse the login.
    private static final String USER = "5559870000";
    private static final String PASSWORD = "vvm-secret";

    private LoopbackVvmImapServer server;
    private IVzVisualVoicemailClient client;

    // The client is deleted before the server stops; the trust store properties are JVM-wide, so
    // they are cleared to keep them out of later tests.
    @After
    public void tearDown() throws Exception {
        if (client != null) {
            new VzVisualVoicemailClientFactory().deleteVzVisualVoicemailClient(client);
        }
        if (server != null) {
            server.stop();
        }
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    @Test
    public void realClientSyncsReadsDeletesAndSetsGreetingOnLoopbackServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File work = new File(context.getFilesDir(), "vvm-test");
        File dbDir = new File(work, "db");
        File attDir = new File(work, "att");
        // mkdirs returns true only when it creates a directory, so both must not exist yet.
        assertTrue(dbDir.mkdirs() && attDir.mkdirs());

        // The server must be running before messages are added to its folders.
        String pin = startServer(work);
        byte[] audio1 = "first voicemail audio".getBytes(StandardCharsets.US_ASCII);
        byte[] audio2 = "second voicemail audio".getBytes(StandardCharsets.US_ASCII);
        server.addMessage("INBOX", voicemail("+15551230001", "Mon, 14 Dec 2026 06:00:00 +0000", audio1));
        // The uids are kept to check the server's own copies after the delete and the greeting
        // change.
        long uid2 = server.addMessage("INBOX", voicemail("+15551230002", "Mon, 14 Dec 2026 06:05:00 +0000", audio2));
        long greetingUid = server.addMessage("GREETINGS", greeting("my greeting".getBytes(StandardCharsets.US_ASCII)));

        // the configuration the voicemail service builds
        HashMap<ConfigKey, Object> configuration = new HashMap<>();
        configuration.put(ConfigKey.ATTACHMENT_DIRECTORY, attDir.getAbsolutePath());
        configuration.put(ConfigKey.DB_DIRECTORY, dbDir.getAbsolutePath());
        configuration.put(ConfigKey.DB_IMPL, DefaultDbImplType.ANDROID);
        configuration.put(ConfigKey.LOGGING_IMPL, DefaultImplType.ANDROID);
        configuration.put(ConfigKey.IMPL_CONTEXT, context);
        configuration.put(ConfigKey.CRYPTO_KEY, "db-password");
        // The pin string from startServer, which ties the client to the loopback server's
        // certificate.
        configuration.put(ConfigKey.CERT_PINS, pin);
        configuration.put(ConfigKey.ENVIRONMENT_TYPE, EnvironmentType.TEST);
        client = new VzVisualVoicemailClientFactory().createVzVisualVoicemailClient(ClientType.REAL, configuration);
        LinkedBlockingQueue<VoicemailServerConnectionEventArgs> connectionEvents = new LinkedBlockingQueue<>();
        // Every connection event is put on the queue; the cast picks the listener interface the
        // method reference implements.
        client.registerVoicemailServerConnectionEvents((IVoicemailServerConnection) connectionEvents::add);

        // the status message names the server: here the loopback host and port
        assertTrue(client.submitSetIncomingMessageAsync(status(PASSWORD)).get(10, TimeUnit.SECONDS).isConsumed());
        assertEquals(ProvisioningState.PROVISIONED, client.getProvisioningState());

        assertTrue(client.submitBeginVoicemailServerSynchronizationAsync(SynchType.ALL).get(10, TimeUnit.SECONDS));
        // Waits up to 30 seconds for both voicemails and for a greeting of a type other than
        // PHONENUMBER.
        waitFor(() -> voicemails().size() == 2 && serverGreeting() != null);
        ArrayList<IVzVoicemail> voicemails = voicemails();
        // The list is ordered ascending by initial timestamp, so first is the voicemail with the
        // earlier Date header.
        IVzVoicemail first = voicemails.get(0);
        IVzVoicemail second = voicemails.get(1);
        assertEquals("5551230001", first.getFromEndpoint());
        assertTrue(first.getUnseenFlag());

        assertArrayEquals(audio1, client.getAttachmentContentAsync(first.getAttachmentId()).get(10, TimeUnit.SECONDS).toByteArray());

        assertTrue(client.markVoicemailMessageSeenAsync(first.getId()).get(20, TimeUnit.SECONDS));
        // Marking seen is checked on the server too: its first INBOX message must now carry the
        // \Seen flag.
        assertTrue(server.messages("INBOX").get(0).flags.contains("\\Seen"));
        assertFalse(voicemails().get(0).getUnseenFlag());

        assertTrue(client.deleteVoicemailMessageAsync(second.getId()).get(20, TimeUnit.SECONDS));
        // After the delete, the server holds no message with that uid.
        assertNull(server.message("INBOX", uid2));
        assertEquals(1, voicemails().size());

        IVzGreeting greeting = serverGreeting();
        assertEquals(GreetingType.CUSTOM, greeting.getType());
        // The greeting starts inactive, and activating it must put the $CNS-Greeting-On flag on
        // the server's copy.
        assertFalse(greeting.getActiveFlag());
        assertTrue(client.setVoicemailGreetingActiveAsync(greeting.getId()).get(20, TimeUnit.SECONDS));
        assertTrue(server.message("GREETINGS", greetingUid).flags.contains("$CNS-Greeting-On"));
        assertTrue(serverGreeting().getActiveFlag());

        // a voicemail whose audio part is followed by an html part: after a sync it is listed and its audio plays
        byte[] audio3 = "third voicemail audio".getBytes(StandardCharsets.US_ASCII);
        // The closing boundary is replaced by an html part followed by the same closing boundary,
        // so the audio part is no longer the last part.
        server.addMessage("INBOX", new String(voicemail("+15551230003", "Mon, 14 Dec 2026 06:10:00 +0000", audio3),
                StandardCharsets.US_ASCII).replace("--part-boundary--", "--part-boundary\r\nContent-Type: text/html\r\n"
                + "\r\n<p>voice mail</p>\r\n--part-boundary--").getBytes(StandardCharsets.US_ASCII));
        assertTrue(client.submitBeginVoicemailServerSynchronizationAsync(SynchType.VOICEMAILS).get(10, TimeUnit.SECONDS));
        IVzVoicemail third = null;
        // Polls for up to 30 seconds, every 200 ms, keeping the last voicemail listed from
        // 5551230003.
        for (long end = System.currentTimeMillis() + 30000L; third == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
            for (IVzVoicemail voicemail : voicemails()) {
                third = "5551230003".equals(voicemail.getFromEndpoint()) ? voicemail : third;
            }
        }
        assertNotNull("the voicemail with an html part after its audio is not listed", third);
        assertFalse("the voicemail with an html part after its audio has no audio attachment",
                third.getAttachmentId() == null || third.getAttachmentId().isEmpty());
        assertArrayEquals(audio3, client.getAttachmentContentAsync(third.getAttachmentId()).get(10, TimeUnit.SECONDS).toByteArray());

        // a wrong password: the sync reports that it could not connect, with the server's refusal
        connectionEvents.clear();
        assertTrue(client.submitSetIncomingMessageAsync(status("wrong")).get(10, TimeUnit.SECONDS).isConsumed());
        // The sync's future is not awaited; the failure arrives as a connection event within 30
        // seconds.
        client.submitBeginVoicemailServerSynchronizationAsync(SynchType.VOICEMAILS);
        VoicemailServerConnectionEventArgs error = connectionEvents.poll(30, TimeUnit.SECONDS);
        assertNotNull(error);
        assertEquals(VoicemailServerConnectionEvent.ERROR, error.getVoicemailServerConnectionEvent());
        assertEquals("Unable to connect", error.getErrorText());
        // The error description is the assert message, so a failure shows the server's actual
        // reply.
        assertTrue(error.getErrorDescription(), error.getErrorDescription().contains("AUTHENTICATIONFAILED"));
    }

    // The window runs from 0 to one day (86,400,000 ms) past now, so every test voicemail falls
    // inside it; a null result becomes an empty list.
    private ArrayList<IVzVoicemail> voicemails() throws Exception {
        ArrayList<IVzVoicemail> voicemails = client.getVoicemailMessagesAsync(0L, System.currentTimeMillis() + 86400000L,
                TimestampType.INITIAL, OrderByType.ASCENDING).get(10, TimeUnit.SECONDS);
        return voicemails != null ? voicemails : new ArrayList<>();
    }

    // Returns the first greeting whose type is not PHONENUMBER, or null when the list is null,
    // empty or holds only that type.
    private IVzGreeting serverGreeting() throws Exception {
        ArrayList<IVzGreeting> greetings = client.getVoicemailGreetingsAsync().get(10, TimeUnit.SECONDS);
        for (IVzGreeting greeting : greetings != null ? greetings : new ArrayList<IVzGreeting>()) {
            if (greeting.getType() != GreetingType.PHONENUMBER) {
                return greeting;
            }
        }
        return null;
    }

    // Unlike the SMS test's waitFor, this checks every 200 ms against a 30-second wall-clock
    // deadline and idles no looper.
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000L;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    private String status(String password) {
        return "//VZWVVM:STATUS:st=R;rc=0;srv=" + server.getHost() + ";ipt=" + server.getPort() + ";u=" + USER
                + ";pw=" + password + ";g_len=60;vs_len=10;dev_t=6";
    }

    // The pin builder is filled by selfSignedSslContext before the server is built, and returned
    // only after the server has started.
    private String startServer(File work) throws Exception {
        StringBuilder pin = new StringBuilder();
        server = new LoopbackVvmImapServer(USER, PASSWORD, selfSignedSslContext(work, pin));
        server.start();
        return pin.toString();
    }

    /**
     * A self-signed server certificate made by keytool; the JVM's trust store holds it, and pin
     * gets its SHA-256 pin, which the client pins as the app pins the carrier's root.
     */
    public static SSLContext selfSignedSslContext(File work, StringBuilder pin) throws Exception {
        File keyStoreFile = new File(work, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "vvm", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStoreFile.getAbsolutePath(),
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        // keytool must exit with 0, or the keystore file would be missing or incomplete.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and a null random source select the
        // defaults, since the server only presents its own certificate.
        sslContext.init(kmf.getKeyManagers(), null, null);

        Certificate certificate = keyStore.getCertificate("vvm");
        // A new PKCS12 store holding only this certificate is written to trust.p12 and named in
        // the JVM's trust store properties.
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("vvm", certificate);
        File trustStoreFile = new File(work, "trust.p12");
        try (FileOutputStream out = new FileOutputStream(trustStoreFile)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // The pin is the upper-case hex of the SHA-256 of the certificate's DER encoding, two
        // digits per byte, so 64 characters; b & 0xff gives 0 to 255, so 0x0a prints "0A".
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())) {
            pin.append(String.format("%02X", b & 0xff));
        }
        return sslContext;
    }

    // Builds a voicemail with CRLF line ends, a voice-message Message-Context and a From at the
    // example domain, followed by the multipart body carrying the audio, all as US-ASCII bytes.
    public static byte[] voicemail(String from, String date, byte[] audio) {
        return ("From: " + from + "@vvm.example\r\n"
                + "To: +15559870000@vvm.example\r\n"
                + "Date: " + date + "\r\n"
                + "Subject: voice mail\r\n"
                + "Message-Context: voice-message\r\n"
                + "Content-Duration: 7\r\n"
                + "MIME-Version: 1.0\r\n"
                + multipart(audio)).getBytes(StandardCharsets.US_ASCII);
    }

    // A greeting marked normal-greeting in its X-CNS-Greeting-Type header, which the client lists
    // as a CUSTOM greeting, with the same multipart audio body.
    private static byte[] greeting(byte[] audio) {
        return ("X-CNS-Greeting-Type: normal-greeting\r\n"
                + "Subject: normal greeting\r\n"
                + "Date: Mon, 14 Dec 2026 05:00:00 +0000\r\n"
                + "Content-Duration: 5\r\n"
                + "MIME-Version: 1.0\r\n"
                + multipart(audio)).getBytes(StandardCharsets.US_ASCII);
    }

    // One audio/amr part in base64 from the MIME encoder, ended by the closing boundary
    // "--part-boundary--" that the html-part case rewrites.
    private static String multipart(byte[] audio) {
        return "Content-Type: multipart/mixed; boundary=\"part-boundary\"\r\n"
                + "\r\n"
                + "--part-boundary\r\n"
                + "Content-Type: audio/amr\r\n"
                + "Content-Transfer-Encoding: base64\r\n"
                + "\r\n"
                + Base64.getMimeEncoder().encodeToString(audio) + "\r\n"
                + "--part-boundary--\r\n";
    }
}
