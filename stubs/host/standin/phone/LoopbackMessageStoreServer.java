package standin.phone;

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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the carrier's message store server (IMAP), on loopback, for the host under
 * Robolectric. One account and its INBOX, held in memory: LOGIN (the account's user or its
 * send-only user, user + "_SEND-ONLY"; any other user or password is answered "NO LOGIN
 * failed."), CAPABILITY, NOOP, SELECT (UIDNEXT, HIGHESTMODSEQ), UID FETCH of
 * UID, FLAGS, MODSEQ, BODY.PEEK[], BODY.PEEK[HEADER] and BODY.PEEK[HEADER.FIELDS (...)], with
 * (CHANGEDSINCE n), UID STORE +FLAGS(.SILENT), EXPUNGE, APPEND (answers APPENDUID), IDLE (an
 * EXISTS is sent when the host adds a message), XTYPE and LOGOUT. Each change of a message raises
 * its MODSEQ. The host adds messages with {@link #addMessage} and reads back what the client
 * appended with {@link #getMessages} and how many IDLE commands it sent with {@link #getIdleCommands}.
 */
public class LoopbackMessageStoreServer {

    private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)\\+?\\}$");

    /** One stored message: uid, flags, modification sequence and raw RFC 822 bytes. */
    public static class StoredMessage {
        public final long uid;
        public final Set<String> flags = new LinkedHashSet<>();
        public final byte[] raw;
        public long modseq;

        StoredMessage(long uid, byte[] raw, long modseq) {
            this.uid = uid;
            this.raw = raw;
            this.modseq = modseq;
        }
    }

    private final String user;
    private final String password;
    private final List<StoredMessage> inbox = new ArrayList<>();
    private final List<OutputStream> idlers = new ArrayList<>();
    private long nextUid = 1;
    private long modseq = 1;
    private int idleCommands;
    private ServerSocket serverSocket;
    private volatile boolean running;

    public LoopbackMessageStoreServer(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Adds a message as if it arrived at the store; a client in IDLE is told. */
    public synchronized long addMessage(String rfc822, String... flags) {
        StoredMessage m = new StoredMessage(nextUid++, rfc822.replace("\r\n", "\n").replace("\n", "\r\n")
                .getBytes(StandardCharsets.UTF_8), ++modseq);
        for (String f : flags) {
            m.flags.add(f);
        }
        inbox.add(m);
        for (OutputStream out : idlers) {
            try {
                out.write(("* " + inbox.size() + " EXISTS\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                // the client is gone
            }
        }
        return m.uid;
    }

    public synchronized List<StoredMessage> getMessages() {
        return new ArrayList<>(inbox);
    }

    public synchronized int getIdleCommands() {
        return idleCommands;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        running = true;
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = serverSocket.accept();
                    Thread c = new Thread(() -> serve(s), "message-store-client");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "message-store-server");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            write(out, "* OK [CAPABILITY IMAP4rev1 UIDPLUS CONDSTORE IDLE] message store ready");
            boolean authenticated = false;
            String line;
            while ((line = readLine(in)) != null) {
                // a command with a literal (APPEND) carries its bytes after the line
                byte[] literal = null;
                Matcher lit = LITERAL.matcher(line);
                if (lit.find()) {
                    int size = Integer.parseInt(lit.group(1));
                    if (!line.endsWith("+}")) {
                        write(out, "+ Ready");
                    }
                    literal = in.readNBytes(size);
                    line = line.substring(0, lit.start()) + readLine(in);
                }
                String[] parts = line.split(" ", 3);
                if (parts.length < 2) {
                    continue;
                }
                String tag = parts[0];
                String cmd = parts[1].toUpperCase(Locale.ROOT);
                String args = parts.length > 2 ? parts[2] : "";
                if ("UID".equals(cmd)) {
                    String[] p = args.split(" ", 2);
                    cmd = "UID " + p[0].toUpperCase(Locale.ROOT);
                    args = p.length > 1 ? p[1] : "";
                }
                switch (cmd) {
                    case "CAPABILITY":
                        write(out, "* CAPABILITY IMAP4rev1 UIDPLUS CONDSTORE IDLE");
                        write(out, tag + " OK CAPABILITY completed");
                        break;
                    case "NOOP":
                        write(out, tag + " OK NOOP completed");
                        break;
                    case "LOGIN": {
                        String[] a = args.split(" ");
                        // the account's own user, or its send-only session (APPEND of messages sent through the store)
                        authenticated = a.length == 2 && (user.equals(unquote(a[0])) || (user + "_SEND-ONLY").equals(unquote(a[0])))
                                && password.equals(unquote(a[1]));
                        write(out, tag + (authenticated ? " OK LOGIN completed" : " NO LOGIN failed."));
                        break;
                    }
                    case "LOGOUT":
                        write(out, "* BYE logging out");
                        write(out, tag + " OK LOGOUT completed");
                        return;
                    default:
                        if (!authenticated) {
                            write(out, tag + " NO [400] not logged in");
                        } else {
                            command(tag, cmd, args, literal, in, out);
                        }
                }
            }
        } catch (IOException e) {
            // connection closed
        }
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static void write(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private synchronized boolean inSet(long uid, String set) {
        long max = inbox.isEmpty() ? 0 : inbox.get(inbox.size() - 1).uid;
        for (String range : set.split(",")) {
            String[] r = range.split(":");
            long lo = "*".equals(r[0]) ? max : Long.parseLong(r[0]);
            long hi = r.length > 1 ? ("*".equals(r[1]) ? max : Long.parseLong(r[1])) : lo;
            if (uid >= Math.min(lo, hi) && uid <= Math.max(lo, hi)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] header(byte[] raw) {
        String s = new String(raw, StandardCharsets.UTF_8);
        int end = s.indexOf("\r\n\r\n");
        return (end < 0 ? s : s.substring(0, end + 4)).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] headerFields(byte[] raw, String fields) {
        Set<String> wanted = new LinkedHashSet<>();
        for (String f : fields.split(" ")) {
            wanted.add(f.toLowerCase(Locale.ROOT));
        }
        StringBuilder sb = new StringBuilder();
        boolean keep = false;
        for (String l : new String(header(raw), StandardCharsets.UTF_8).split("\r\n")) {
            if (l.isEmpty()) {
                break;
            }
            if (!l.startsWith(" ") && !l.startsWith("\t")) {
                int colon = l.indexOf(':');
                keep = colon > 0 && wanted.contains(l.substring(0, colon).toLowerCase(Locale.ROOT));
            }
            if (keep) {
                sb.append(l).append("\r\n");
            }
        }
        return sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private void command(String tag, String cmd, String args, byte[] literal, InputStream in, OutputStream out)
            throws IOException {
        // These commands run in any logged-in state, with no mailbox selected first, where IMAP
        // answers FETCH, STORE and EXPUNGE only once a mailbox is selected.
        switch (cmd) {
            case "SELECT":
            // EXAMINE gets the same answer as SELECT, READ-WRITE included, where IMAP opens an
            // examined mailbox read-only; UIDVALIDITY is always 1 and RECENT always 0.
            case "EXAMINE":
                synchronized (this) {
                    write(out, "* " + inbox.size() + " EXISTS");
                    write(out, "* 0 RECENT");
                    write(out, "* OK [UIDVALIDITY 1] UIDs valid");
                    write(out, "* OK [UIDNEXT " + nextUid + "] next uid");
                    write(out, "* OK [HIGHESTMODSEQ " + modseq + "] highest");
                    write(out, "* FLAGS (\\Seen \\Deleted $Sent)");
                }
                write(out, tag + " OK [READ-WRITE] SELECT completed");
                break;
            case "UID FETCH": {
                long changedSince = -1;
                Matcher cs = Pattern.compile("\\(CHANGEDSINCE (\\d+)\\)").matcher(args);
                if (cs.find()) {
                    changedSince = Long.parseLong(cs.group(1));
                }
                String set = args.split(" ", 2)[0];
                String items = args.toUpperCase(Locale.ROOT);
                Matcher hf = Pattern.compile("HEADER\\.FIELDS \\(([^)]*)\\)").matcher(items);
                List<StoredMessage> messages = getMessages();
                for (int i = 0; i < messages.size(); i++) {
                    StoredMessage m = messages.get(i);
                    if (!inSet(m.uid, set) || (changedSince >= 0 && m.modseq <= changedSince)) {
                        continue;
                    }
                    StringBuilder sb = new StringBuilder("* " + (i + 1) + " FETCH (UID " + m.uid + " FLAGS ("
                            + String.join(" ", m.flags) + ")");
                    if (items.contains("MODSEQ") || changedSince >= 0) {
                        sb.append(" MODSEQ (").append(m.modseq).append(")");
                    }
                    byte[] body = null;
                    String section = null;
                    if (hf.find(0)) {
                        body = headerFields(m.raw, hf.group(1));
                        section = "HEADER.FIELDS (" + hf.group(1) + ")";
                    } else if (items.contains("BODY.PEEK[HEADER]")) {
                        body = header(m.raw);
                        section = "HEADER";
                    } else if (items.contains("BODY.PEEK[]") || items.contains("BODY[]")) {
                        body = m.raw;
                        section = "";
                    }
                    if (body != null) {
                        sb.append(" BODY[").append(section).append("] {").append(body.length).append("}\r\n");
                        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                        out.write(body);
                        write(out, ")");
                    } else {
                        write(out, sb.append(")").toString());
                    }
                }
                write(out, tag + " OK UID FETCH completed");
                break;
            }
            case "UID STORE": {
                String[] a = args.split(" ", 3);
                String flagList = a.length > 2 ? a[2].replace("(", "").replace(")", "").trim() : "";
                // Anything but a leading minus adds flags, so FLAGS, which IMAP takes as replacing
                // the whole set, only adds here. With .SILENT or without it, no untagged FETCH of
                // the new flags is sent.
                boolean add = !a[1].startsWith("-");
                synchronized (this) {
                    for (StoredMessage m : inbox) {
                        if (inSet(m.uid, a[0])) {
                            for (String f : flagList.split(" ")) {
                                if (!f.isEmpty() && (add ? m.flags.add(f) : m.flags.remove(f))) {
                                    m.modseq = ++modseq;
                                }
                            }
                        }
                    }
                }
                write(out, tag + " OK UID STORE completed");
                break;
            }
            case "EXPUNGE":
                synchronized (this) {
                    for (int i = inbox.size() - 1; i >= 0; i--) {
                        if (inbox.get(i).flags.contains("\\Deleted")) {
                            inbox.remove(i);
                            write(out, "* " + (i + 1) + " EXPUNGE");
                        }
                    }
                }
                write(out, tag + " OK EXPUNGE completed");
                break;
            case "APPEND": {
                StoredMessage m;
                synchronized (this) {
                    // The mailbox name and date given to APPEND are ignored, so the message always
                    // goes into the one inbox, where IMAP stores it in the mailbox named.
                    m = new StoredMessage(nextUid++, literal != null ? literal : new byte[0], ++modseq);
                    Matcher f = Pattern.compile("\\(([^)]*)\\)").matcher(args);
                    if (f.find()) {
                        for (String flag : f.group(1).split(" ")) {
                            if (!flag.isEmpty()) {
                                m.flags.add(flag);
                            }
                        }
                    }
                    inbox.add(m);
                }
                write(out, tag + " OK [APPENDUID 1 " + m.uid + "] APPEND completed");
                break;
            }
            case "IDLE": {
                write(out, "+ idling");
                synchronized (this) {
                    idlers.add(out);
                    idleCommands++;
                }
                String done = readLine(in);
                synchronized (this) {
                    idlers.remove(out);
                }
                write(out, tag + ("DONE".equalsIgnoreCase(done) ? " OK IDLE terminated" : " BAD expected DONE"));
                break;
            }
            case "XTYPE":
                write(out, tag + " OK XTYPE completed");
                break;
            default:
                write(out, tag + " BAD unknown command " + cmd);
        }
    }
}
