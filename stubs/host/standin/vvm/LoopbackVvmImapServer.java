/*
 * Speaks a small IMAP subset for one account over loopback, with one daemon thread per connection;
 * mailbox state is shared under the server's lock.
 */
package standin.vvm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;

/**
 * Stand-in for the carrier's visual voicemail IMAP server, on loopback: IMAP4rev1 with
 * STARTTLS, AUTHENTICATE DIGEST-MD5 (checked by the JDK's SASL server), SELECT, UID SEARCH,
 * UID FETCH, UID STORE, EXPUNGE, APPEND with UIDPLUS, GETQUOTAROOT and GETMETADATA over the
 * INBOX (voicemails) and GREETINGS mailboxes. It holds one account, with the greeting types it
 * allows; what a client stores is kept in memory and can be read back by the host, which can
 * also add and remove messages.
 */
public class LoopbackVvmImapServer {

    private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)\\}$");

    /** One stored message: its uid, flags and raw RFC 822 bytes. */
    public static class StoredMessage {
        public final long uid;
        public final Set<String> flags = new LinkedHashSet<>();
        public final byte[] raw;

        StoredMessage(long uid, byte[] raw) {
            this.uid = uid;
            this.raw = raw;
        }
    }

    private final String user;
    private final String password;
    private final SSLContext sslContext;
    /**
     * Every mailbox name, not just INBOX, is matched case-insensitively here, whereas IMAP treats
     * only INBOX that way.
     */
    private final Map<String, List<StoredMessage>> mailboxes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> metadata = new HashMap<>();
    private long nextUid = 1;
    private ServerSocket serverSocket;
    private volatile boolean running;

    public LoopbackVvmImapServer(String user, String password, SSLContext sslContext) {
        this.user = user;
        this.password = password;
        this.sslContext = sslContext;
        mailboxes.put("INBOX", new ArrayList<>());
        mailboxes.put("GREETINGS", new ArrayList<>());
        // the account allows name (voice signature) and custom (personal) greetings
        metadata.put("/private/VVM/GreetingTypesAllowed", "voiceSignature,personal");
    }

    public String getHost() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized long addMessage(String mailbox, byte[] raw, String... flags) {
        StoredMessage message = new StoredMessage(nextUid++, raw);
        for (String flag : flags) {
            message.flags.add(flag);
        }
        mailboxes.get(mailbox).add(message);
        return message.uid;
    }

    /** Takes a message out of the mailbox, as the server does when it stores it again. */
    public synchronized void removeMessage(String mailbox, long uid) {
        mailboxes.get(mailbox).removeIf(message -> message.uid == uid);
    }

    public synchronized List<StoredMessage> messages(String mailbox) {
        return new ArrayList<>(mailboxes.get(mailbox));
    }

    public synchronized StoredMessage message(String mailbox, long uid) {
        for (StoredMessage message : mailboxes.get(mailbox)) {
            if (message.uid == uid) {
                return message;
            }
        }
        return null;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        running = true;
        Thread acceptThread = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread session = new Thread(() -> serve(socket), "LoopbackVvmImap-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "LoopbackVvmImap-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
    }

    /** One client connection. */
    private void serve(Socket socket) {
        Session session = new Session(socket);
        try {
            session.run();
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                session.socket.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private class Session {
        Socket socket;
        InputStream in;
        OutputStream out;
        boolean tls;
        boolean authenticated;
        String selected;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() throws Exception {
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            send("* OK IMAP4rev1 voicemail server ready");
            String line;
            while ((line = readLine()) != null) {
                int sp = line.indexOf(' ');
                if (sp < 0) {
                    send("* BAD missing command");
                    continue;
                }
                String tag = line.substring(0, sp);
                String rest = line.substring(sp + 1);
                int sp2 = rest.indexOf(' ');
                String command = (sp2 < 0 ? rest : rest.substring(0, sp2)).toUpperCase(Locale.ROOT);
                String args = sp2 < 0 ? "" : rest.substring(sp2 + 1);
                if (command.equals("UID")) {
                    int sp3 = args.indexOf(' ');
                    command = "UID " + args.substring(0, sp3).toUpperCase(Locale.ROOT);
                    args = args.substring(sp3 + 1);
                }
                if (!handle(tag, command, args)) {
                    return;
                }
            }
        }

        boolean handle(String tag, String command, String args) throws Exception {
            switch (command) {
                case "CAPABILITY":
                    send("* CAPABILITY " + capabilities());
                    send(tag + " OK CAPABILITY completed");
                    return true;
                case "NOOP":
                    send(tag + " OK NOOP completed");
                    return true;
                case "LOGOUT":
                    send("* BYE logging out");
                    send(tag + " OK LOGOUT completed");
                    return false;
                case "STARTTLS":
                    if (tls) {
                        send(tag + " BAD TLS already active");
                        return true;
                    }
                    send(tag + " OK Begin TLS negotiation now");
                    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(
                            socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                    sslSocket.setUseClientMode(false);
                    sslSocket.startHandshake();
                    socket = sslSocket;
                    in = new BufferedInputStream(sslSocket.getInputStream());
                    out = sslSocket.getOutputStream();
                    tls = true;
                    return true;
                case "LOGIN":
                    send(tag + " NO [PRIVACYREQUIRED] LOGIN is disabled");
                    return true;
                case "AUTHENTICATE":
                    authenticate(tag, args.trim());
                    return true;
                default:
                    break;
            }
            if (!authenticated) {
                send(tag + " NO not authenticated");
                return true;
            }
            synchronized (LoopbackVvmImapServer.this) {
                switch (command) {
                    case "SELECT":
                    case "EXAMINE":
                        select(tag, command, unquote(args.trim()));
                        break;
                    case "UID SEARCH":
                        uidSearch(tag, args);
                        break;
                    case "UID FETCH":
                        uidFetch(tag, args);
                        break;
                    case "UID STORE":
                        uidStore(tag, args);
                        break;
                    case "EXPUNGE":
                        expunge(tag);
                        break;
                    case "CLOSE":
                        selected = null;
                        send(tag + " OK CLOSE completed");
                        break;
                    case "APPEND":
                        append(tag, args);
                        break;
                    case "GETQUOTAROOT":
                        quotaRoot(tag, unquote(args.trim()));
                        break;
                    case "GETMETADATA":
                        getMetadata(tag, args);
                        break;
                    default:
                        send(tag + " BAD unknown command " + command);
                }
            }
            return true;
        }

        String capabilities() {
            return tls ? "IMAP4rev1 AUTH=DIGEST-MD5 UIDPLUS QUOTA METADATA"
                    : "IMAP4rev1 STARTTLS LOGINDISABLED";
        }

        void authenticate(String tag, String mechanism) throws Exception {
            if (!tls || !mechanism.equalsIgnoreCase("DIGEST-MD5")) {
                send(tag + " NO unsupported authentication mechanism");
                return;
            }
            Map<String, String> props = new HashMap<>();
            props.put(Sasl.QOP, "auth");
            SaslServer sasl = Sasl.createSaslServer("DIGEST-MD5", "imap", getHost(), props, callbacks -> {
                String name = null;
                for (Callback callback : callbacks) {
                    if (callback instanceof NameCallback) {
                        name = ((NameCallback) callback).getDefaultName();
                    } else if (callback instanceof PasswordCallback) {
                        // an unknown user gets a password no one knows
                        ((PasswordCallback) callback).setPassword(user.equals(name)
                                ? password.toCharArray() : new char[] {'\0'});
                    } else if (callback instanceof AuthorizeCallback) {
                        AuthorizeCallback authorize = (AuthorizeCallback) callback;
                        authorize.setAuthorized(authorize.getAuthenticationID().equals(authorize.getAuthorizationID()));
                    } else if (callback instanceof RealmCallback) {
                        RealmCallback realm = (RealmCallback) callback;
                        realm.setText(realm.getDefaultText());
                    }
                }
            });
            try {
                byte[] challenge = sasl.evaluateResponse(new byte[0]);
                while (true) {
                    send("+ " + Base64.getEncoder().encodeToString(challenge));
                    String line = readLine();
                    if (line == null) {
                        return;
                    }
                    if (line.equals("*")) {
                        send(tag + " BAD authentication cancelled");
                        return;
                    }
                    if (sasl.isComplete()) {
                        break;
                    }
                    challenge = sasl.evaluateResponse(Base64.getDecoder().decode(line.trim()));
                    if (sasl.isComplete() && (challenge == null || challenge.length == 0)) {
                        break;
                    }
                }
            } catch (SaslException e) {
                send(tag + " NO [AUTHENTICATIONFAILED] Authentication failed");
                return;
            }
            authenticated = true;
            send(tag + " OK [CAPABILITY " + capabilities() + "] AUTHENTICATE completed");
        }

        void select(String tag, String command, String mailbox) throws IOException {
            List<StoredMessage> messages = mailboxes.get(mailbox);
            if (messages == null) {
                send(tag + " NO no such mailbox");
                return;
            }
            selected = mailbox;
            send("* FLAGS (\\Seen \\Deleted $CNS-Greeting-On)");
            send("* " + messages.size() + " EXISTS");
            // RECENT is always 0 and UIDVALIDITY always 1 in this stub, whereas an IMAP server
            // reports the real recent count.
            send("* 0 RECENT");
            send("* OK [UIDVALIDITY 1] UIDs valid");
            send("* OK [UIDNEXT " + nextUid + "] next uid");
            send(tag + " OK [" + (command.equals("SELECT") ? "READ-WRITE" : "READ-ONLY") + "] " + command + " completed");
        }

        void uidSearch(String tag, String args) throws IOException {
            if (selected == null) {
                send(tag + " BAD no mailbox selected");
                return;
            }
            // Only the criterion UID n:* is understood here; any other search, such as UNSEEN,
            // returns every uid in the mailbox, whereas IMAP filters by the criteria. A start
            // above every uid in the mailbox matches nothing here, while IMAP still returns the
            // last message.
            Matcher m = Pattern.compile("(?i)UID (\\d+):\\*").matcher(args.trim());
            long from = m.matches() ? Long.parseLong(m.group(1)) : 1;
            StringBuilder sb = new StringBuilder("* SEARCH");
            List<StoredMessage> messages = mailboxes.get(selected);
            for (StoredMessage message : messages) {
                if (message.uid >= from) {
                    sb.append(' ').append(message.uid);
                }
            }
            send(sb.toString());
            send(tag + " OK SEARCH completed");
        }

        void uidFetch(String tag, String args) throws IOException {
            if (selected == null) {
                send(tag + " BAD no mailbox selected");
                return;
            }
            int sp = args.indexOf(' ');
            Set<Long> uids = parseUidSet(args.substring(0, sp));
            String items = args.substring(sp + 1).toUpperCase(Locale.ROOT);
            List<StoredMessage> messages = mailboxes.get(selected);
            for (int i = 0; i < messages.size(); i++) {
                StoredMessage message = messages.get(i);
                if (!uids.contains(message.uid)) {
                    continue;
                }
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                write(response, "* " + (i + 1) + " FETCH (UID " + message.uid);
                if (items.contains("FLAGS")) {
                    write(response, " FLAGS (" + String.join(" ", message.flags) + ")");
                }
                // Only BODY.PEEK sections are answered, at most one per FETCH. A plain BODY[...]
                // item gets no section and sets no \Seen flag here, whereas IMAP returns the
                // section and sets \Seen; items such as RFC822.SIZE are ignored.
                Matcher fields = Pattern.compile("BODY\\.PEEK\\[HEADER\\.FIELDS \\(([^)]*)\\)\\]").matcher(items);
                byte[] section = null;
                String sectionName = null;
                if (fields.find()) {
                    sectionName = "HEADER.FIELDS (" + fields.group(1) + ")";
                    section = headerFields(message.raw, fields.group(1).split(" "));
                } else if (items.contains("BODY.PEEK[HEADER]")) {
                    sectionName = "HEADER";
                    section = header(message.raw);
                } else if (items.contains("BODY.PEEK[]")) {
                    sectionName = "";
                    section = message.raw;
                } else if (items.contains("BODY.PEEK[TEXT]")) {
                    sectionName = "TEXT";
                    byte[] head = header(message.raw);
                    section = new byte[message.raw.length - head.length];
                    System.arraycopy(message.raw, head.length, section, 0, section.length);
                }
                if (section != null) {
                    write(response, " BODY[" + sectionName + "] {" + section.length + "}\r\n");
                    response.write(section);
                }
                write(response, ")\r\n");
                out.write(response.toByteArray());
            }
            out.flush();
            send(tag + " OK FETCH completed");
        }

        void uidStore(String tag, String args) throws IOException {
            if (selected == null) {
                send(tag + " BAD no mailbox selected");
                return;
            }
            Matcher m = Pattern.compile("(\\S+) ([+-]?)FLAGS(\\.SILENT)? \\(([^)]*)\\)", Pattern.CASE_INSENSITIVE).matcher(args.trim());
            if (!m.matches()) {
                send(tag + " BAD bad STORE arguments");
                return;
            }
            Set<Long> uids = parseUidSet(m.group(1));
            String[] flags = m.group(4).trim().isEmpty() ? new String[0] : m.group(4).trim().split(" ");
            List<StoredMessage> messages = mailboxes.get(selected);
            for (int i = 0; i < messages.size(); i++) {
                StoredMessage message = messages.get(i);
                if (!uids.contains(message.uid)) {
                    continue;
                }
                if (m.group(2).equals("+")) {
                    message.flags.addAll(java.util.Arrays.asList(flags));
                } else if (m.group(2).equals("-")) {
                    message.flags.removeAll(java.util.Arrays.asList(flags));
                } else {
                    message.flags.clear();
                    message.flags.addAll(java.util.Arrays.asList(flags));
                }
                if (m.group(3) == null) {
                    send("* " + (i + 1) + " FETCH (UID " + message.uid + " FLAGS (" + String.join(" ", message.flags) + "))");
                }
            }
            send(tag + " OK STORE completed");
        }

        void expunge(String tag) throws IOException {
            if (selected == null) {
                send(tag + " BAD no mailbox selected");
                return;
            }
            List<StoredMessage> messages = mailboxes.get(selected);
            int seq = 1;
            for (Iterator<StoredMessage> it = messages.iterator(); it.hasNext(); ) {
                StoredMessage message = it.next();
                if (message.flags.contains("\\Deleted")) {
                    it.remove();
                    send("* " + seq + " EXPUNGE");
                } else {
                    seq++;
                }
            }
            send(tag + " OK EXPUNGE completed");
        }

        void append(String tag, String args) throws IOException {
            Matcher literal = LITERAL.matcher(args);
            if (!literal.find()) {
                send(tag + " BAD APPEND needs a literal");
                return;
            }
            int size = Integer.parseInt(literal.group(1));
            String mailbox = unquote(args.substring(0, args.indexOf(' ')));
            List<StoredMessage> messages = mailboxes.get(mailbox);
            send("+ Ready for literal data");
            byte[] data = new byte[size];
            int read = 0;
            while (read < size) {
                int n = in.read(data, read, size - read);
                if (n < 0) {
                    throw new IOException("connection closed in literal");
                }
                read += n;
            }
            readLine();
            if (messages == null) {
                send(tag + " NO [TRYCREATE] no such mailbox");
                return;
            }
            StoredMessage message = new StoredMessage(nextUid++, data);
            Matcher flags = Pattern.compile("\\(([^)]*)\\)").matcher(args);
            if (flags.find() && !flags.group(1).trim().isEmpty()) {
                message.flags.addAll(java.util.Arrays.asList(flags.group(1).trim().split(" ")));
            }
            messages.add(message);
            send(tag + " OK [APPENDUID 1 " + message.uid + "] APPEND completed");
        }

        void quotaRoot(String tag, String mailbox) throws IOException {
            long storage = 0;
            for (StoredMessage message : mailboxes.get("INBOX")) {
                storage += message.raw.length;
            }
            send("* QUOTAROOT " + mailbox + " \"\"");
            send("* QUOTA \"\" (STORAGE " + (storage / 1024) + " 20480 voice " + mailboxes.get("INBOX").size()
                    + " 20 x-voice-greeting " + mailboxes.get("GREETINGS").size() + " 4)");
            send(tag + " OK GETQUOTAROOT completed");
        }

        void getMetadata(String tag, String args) throws IOException {
            Matcher m = Pattern.compile("(\\S+) \\(?([^) ]+)\\)?").matcher(args.trim());
            if (m.matches() && metadata.containsKey(m.group(2))) {
                send("* METADATA " + m.group(1) + " (" + m.group(2) + " \"" + metadata.get(m.group(2)) + "\")");
            }
            send(tag + " OK GETMETADATA completed");
        }

        Set<Long> parseUidSet(String set) {
            Set<Long> uids = new LinkedHashSet<>();
            for (String part : set.split(",")) {
                int colon = part.indexOf(':');
                if (colon < 0) {
                    uids.add(Long.parseLong(part));
                } else {
                    long from = Long.parseLong(part.substring(0, colon));
                    String toText = part.substring(colon + 1);
                    // Here * becomes the next uid across all mailboxes rather than this mailbox's
                    // largest uid. For example, with uid 3 in this mailbox and uid 4 elsewhere,
                    // 5:* matches nothing here, while IMAP would match uid 3.
                    long to = toText.equals("*") ? nextUid : Long.parseLong(toText);
                    for (long uid = Math.min(from, to); uid <= Math.max(from, to); uid++) {
                        uids.add(uid);
                    }
                }
            }
            return uids;
        }

        String readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == '\n') {
                    break;
                }
                if (b != '\r') {
                    line.write(b);
                }
            }
            if (b == -1 && line.size() == 0) {
                return null;
            }
            return line.toString(StandardCharsets.UTF_8.name());
        }

        void send(String line) throws IOException {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        void write(ByteArrayOutputStream response, String text) throws IOException {
            response.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    /** The header block of a message, with the empty line that ends it. */
    private static byte[] header(byte[] raw) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        int length = end < 0 ? raw.length : end + 4;
        byte[] head = new byte[length];
        System.arraycopy(raw, 0, head, 0, length);
        return head;
    }

    /** The named header fields of a message, then the empty line. */
    private static byte[] headerFields(byte[] raw, String[] names) {
        String head = new String(header(raw), StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder();
        boolean keep = false;
        for (String line : head.split("\r\n")) {
            if (line.isEmpty()) {
                break;
            }
            if (!line.startsWith(" ") && !line.startsWith("\t")) {
                keep = false;
                int colon = line.indexOf(':');
                String name = colon < 0 ? line : line.substring(0, colon);
                for (String wanted : names) {
                    if (wanted.equalsIgnoreCase(name)) {
                        keep = true;
                    }
                }
            }
            if (keep) {
                sb.append(line).append("\r\n");
            }
        }
        sb.append("\r\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
