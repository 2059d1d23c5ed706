/*
 * Extends JavaMail's IMAPProtocol with voicemail commands. Most commands go through selectMailbox,
 * which caches the current mailbox in selectedMailbox so that repeated commands on one mailbox
 * skip SELECT; logoutImap clears that cache. Each command sends its text through command(), takes
 * its own untagged answers out of the response array and nulls them, so that
 * notifyResponseHandlers sees only the rest. It then turns a failed tagged result into an
 * exception, with most ProtocolExceptions narrowed to BadCommandException, CommandFailedException
 * or ConnectionException. digestMd5Login runs the AUTHENTICATE exchange by hand and marks the
 * connection authenticated through saslAuthenticated.
 */
package com.pelvatix.visualvoicemail.internal.imap;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.Literal;
import com.sun.mail.iap.ParsingException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.AppendUID;
import com.sun.mail.imap.protocol.BODY;
import com.sun.mail.imap.protocol.FLAGS;
import com.sun.mail.imap.protocol.FetchResponse;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.imap.protocol.IMAPReferralException;
import com.sun.mail.imap.protocol.IMAPResponse;
import com.sun.mail.imap.protocol.UID;
import com.sun.mail.util.MailLogger;
import com.pelvatix.visualvoicemail.internal.data.ServerMessage;
import com.pelvatix.visualvoicemail.internal.enums.FetchCommand;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.enums.ServerQuota;
import com.pelvatix.visualvoicemail.internal.enums.ServerQuotaKey;
import com.pelvatix.visualvoicemail.internal.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Quota;

/**
 * The IMAP protocol of the voicemail server: the JavaMail IMAPProtocol with the commands the
 * tasks use, each selecting its mailbox first, and a DIGEST-MD5 login of its own (the Android
 * mail library carries no SASL client).
 */
public class VzVisualVoicemailImapProtocol extends IMAPProtocol {

    private static final String DIGEST_MD5 = "DIGEST-MD5";
    private static final String SERV_TYPE = "imap";
    /**
     * Ends each base64 answer line sent during AUTHENTICATE.
     */
    private static final byte[] CRLF = {(byte) '\r', (byte) '\n'};

    private final MessageDeviceType deviceType;
    private final String debugPrefix;
    private final boolean debug;
    private final PrintStream debugOut;
    /**
     * The mailbox the server currently has selected, or null when none is known; selectMailbox
     * compares against it to skip a redundant SELECT.
     */
    private MailboxType selectedMailbox = null;
    /**
     * Set only by digestMd5Login and cleared by logoutImap; the superclass does not see this
     * login, so isAuthenticated is overridden to include it.
     */
    private boolean saslAuthenticated = false;

    public VzVisualVoicemailImapProtocol(String name, String host, int port, boolean debug, PrintStream out,
                                         Properties props, boolean isSSL, String prefix, MessageDeviceType deviceType)
            throws IOException, ProtocolException {
        // The debug flag, stream and prefix are also kept in fields so that modifyLoggerPrefix can
        // build a new logger with the same settings.
        super(name, host, port, props, isSSL, new MailLogger(VzVisualVoicemailImapProtocol.class, prefix, debug, out));
        this.deviceType = deviceType;
        this.debugPrefix = prefix;
        this.debug = debug;
        this.debugOut = out;
    }

    @Override
    public boolean isAuthenticated() {
        // True after either this class's DIGEST-MD5 login or a login the superclass performed
        // itself.
        return saslAuthenticated || super.isAuthenticated();
    }

    /**
     * Once logged in, the debug lines of this connection carry the user's realm and host, so
     * lines of concurrent tasks can be told apart.
     */
    public void modifyLoggerPrefix() {
        // Example: prefix "IMAP" on host h after login gives "IMAP [h] authenticated"; before
        // login the suffix is left off.
        logger = new MailLogger(VzVisualVoicemailImapProtocol.class, debugPrefix + " [" + host + "]" +
                (isAuthenticated() ? " authenticated" : ""), debug, debugOut);
    }

    public void logoutImap() throws ProtocolException {
        // State is cleared before logout(), so even if logout throws, the next command will SELECT
        // again.
        saslAuthenticated = false;
        selectedMailbox = null;
        logout();
    }

    /**
     * Same as saslloginAndroid: both run digestMd5Login with the same arguments.
     */
    public void sasllogin(String[] allowed, String realm, String authzid, String username, String password)
            throws BadCommandException, CommandFailedException, ConnectionException, IMAPReferralException {
        digestMd5Login(allowed, realm, authzid, username, password);
    }

    public void saslloginAndroid(String[] allowed, String realm, String authzid, String username, String password)
            throws BadCommandException, CommandFailedException, ConnectionException, IMAPReferralException {
        digestMd5Login(allowed, realm, authzid, username, password);
    }

    public boolean expungeImap(MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
        selectMailbox(mailboxType);
        try {
            expunge();
        } catch (ProtocolException pe) {
            throw narrow(pe);
        }
        // Reached only when the expunge succeeded; any failure leaves as one of the narrowed
        // exceptions instead.
        return true;
    }

    /**
     * GETMETADATA of one entry (RFC 5464); null when the server has no value or the command
     * fails.
     */
    public String getMetaData(MailboxType mailboxType, String entry) {
        String ret = null;
        // Does not call selectMailbox: the mailbox name is sent inside the command, as GETMETADATA
        // <mailbox> (<entry>).
        Response[] r = command("GETMETADATA " + mailboxType.getValue() + " (" + entry + ")", null);
        // command() ends the array with the tagged result, so the last element decides success and
        // the earlier ones are untagged data.
        Response response = r[r.length - 1];
        if (response.isOK()) {
            for (int i = 0; i < r.length - 1; i++) {
                if (!(r[i] instanceof IMAPResponse)) {
                    continue;
                }
                IMAPResponse ir = (IMAPResponse) r[i];
                if (ir.keyEquals("METADATA")) {
                    // Expected form is * METADATA mailbox (name value); the mailbox name is read
                    // and discarded before the opening parenthesis.
                    ir.readAtomString();
                    ir.skipSpaces();
                    if (ir.readByte() == '(') {
                        String name = ir.readAtomString();
                        String value = ir.readString();
                        // Entry names are compared case-insensitively; a METADATA line for another
                        // entry is still consumed but ignored.
                        if (entry.equalsIgnoreCase(name)) {
                            ret = value;
                        }
                    }
                    r[i] = null;
                }
            }
        }
        // On a NO or BAD nothing is thrown: the unconsumed responses are dispatched and ret stays
        // null.
        notifyResponseHandlers(r);
        Logger.getInstance().debug("VzVisualVoicemailImapProtocol::getMetaData: entry = " + entry + ", ret = " + ret);
        return ret;
    }

    /**
     * GETQUOTAROOT of the mailbox; each resource gives its occupied and total value, the
     * resource names mapped through the device type's quota map.
     */
    public HashMap<ServerQuota, String> getImapQuotaRoot(MailboxType mailboxType)
            throws BadCommandException, CommandFailedException, ConnectionException, ParsingException {
        HashMap<ServerQuota, String> ret = new HashMap<ServerQuota, String>();
        Quota[] quotas;
        try {
            quotas = getQuotaRoot(mailboxType.getValue());
        } catch (ParsingException pe) {
            throw pe;
        } catch (ProtocolException pe) {
            throw narrow(pe);
        }
        if (quotas != null) {
            for (Quota quota : quotas) {
                if (quota.resources == null) {
                    continue;
                }
                for (Quota.Resource resource : quota.resources) {
                    ServerQuotaKey key = ServerQuotaKey.create(resource.name);
                    // When the device type's quota map has an entry for the key, the mapped key
                    // replaces it; otherwise the key is used as is. A key matching none of the
                    // three branches below, including null, is dropped.
                    if (key != null && deviceType != null && deviceType.getQuotaMap() != null
                            && deviceType.getQuotaMap().get(key) != null) {
                        key = deviceType.getQuotaMap().get(key);
                    }
                    if (key == ServerQuotaKey.STORAGE_KEY) {
                        // Each known resource fills both its occupied and total entries as decimal
                        // strings; e.g. usage 12 and limit 100 store "12" and "100".
                        ret.put(ServerQuota.STORAGE_OCCUPIED, String.valueOf(resource.usage));
                        ret.put(ServerQuota.STORAGE_TOTAL, String.valueOf(resource.limit));
                    } else if (key == ServerQuotaKey.VOICE_KEY) {
                        ret.put(ServerQuota.VOICE_OCCUPIED, String.valueOf(resource.usage));
                        ret.put(ServerQuota.VOICE_TOTAL, String.valueOf(resource.limit));
                    } else if (key == ServerQuotaKey.GREETING_KEY) {
                        ret.put(ServerQuota.GREETING_OCCUPIED, String.valueOf(resource.usage));
                        ret.put(ServerQuota.GREETING_TOTAL, String.valueOf(resource.limit));
                    }
                }
            }
        }
        // Empty, not null, when the server reports no quotas.
        return ret;
    }

    /**
     * The uids of the mailbox from the given uid on, in the server's order.
     */
    public ArrayList<Long> getUidsSince(long sinceUid, MailboxType mailboxType)
            throws BadCommandException, CommandFailedException, ConnectionException {
        selectMailbox(mailboxType);
        ArrayList<Long> ret = new ArrayList<Long>();
        // Example: sinceUid 100 sends UID SEARCH UID 100:*.
        Response[] r = command("UID SEARCH UID " + sinceUid + ":*", null);
        Response response = r[r.length - 1];
        if (response.isOK()) {
            for (int i = 0; i < r.length - 1; i++) {
                if (!(r[i] instanceof IMAPResponse)) {
                    continue;
                }
                IMAPResponse ir = (IMAPResponse) r[i];
                if (ir.keyEquals("SEARCH")) {
                    long uid;
                    // readLong returns -1 once no further number is on the line, which ends the
                    // loop.
                    while ((uid = ir.readLong()) != -1) {
                        // "n:*" also matches the last message when every uid is below n
                        if (uid >= sinceUid && !ret.contains(uid)) {
                            // contains keeps each uid once, and the list keeps the server's order.
                            ret.add(uid);
                        }
                    }
                    r[i] = null;
                }
            }
        }
        notifyResponseHandlers(r);
        // Runs after the handlers, so a failing search still dispatches its untagged responses
        // before throwing.
        handleNarrow(response);
        return ret;
    }

    /**
     * UID FETCH of the given uids; each answer becomes a ServerMessage with its uid, flags and,
     * when the command asks for it, its parsed header or whole message.
     */
    public ArrayList<ServerMessage> fetchUids(ArrayList<Long> uids, FetchCommand fetchCommand,
                                              ArrayList<String> headerNames, MailboxType mailboxType)
            throws BadCommandException, CommandFailedException, ConnectionException {
        selectMailbox(mailboxType);
        ArrayList<ServerMessage> ret = new ArrayList<ServerMessage>();
        String items = fetchCommand.getValue();
        // The item template may hold the REPLACE_HEADERS placeholder, which is replaced by the
        // header names joined with spaces; e.g. From and Date give "From Date", and a null list
        // gives an empty string.
        if (fetchCommand.getReplaceValue() != null && fetchCommand.getReplaceValue().equals(FetchCommand.REPLACE_HEADERS)) {
            StringBuilder names = new StringBuilder();
            if (headerNames != null) {
                for (String headerName : headerNames) {
                    if (names.length() > 0) {
                        names.append(' ');
                    }
                    names.append(headerName);
                }
            }
            items = items.replace(FetchCommand.REPLACE_HEADERS, names.toString());
        }
        // UID is always requested so that each FetchResponse can be matched to its message; e.g.
        // uids 5 and 9 send UID FETCH 5,9 (UID ...).
        Response[] r = command("UID FETCH " + toUidSet(uids) + " (UID " + items + ")", null);
        Response response = r[r.length - 1];
        if (response.isOK()) {
            for (int i = 0; i < r.length - 1; i++) {
                if (!(r[i] instanceof FetchResponse)) {
                    continue;
                }
                FetchResponse fr = (FetchResponse) r[i];
                UID uid = fr.getItem(UID.class);
                // A response without a UID item is skipped and left in the array for the handlers.
                if (uid == null) {
                    continue;
                }
                ServerMessage serverMessage = new ServerMessage(mailboxType, deviceType);
                serverMessage.setUid(uid.uid);
                FLAGS flags = fr.getItem(FLAGS.class);
                if (flags != null) {
                    // System flags map to SEEN and DELETED; user keywords go through
                    // ServerFlag.create, and those it returns null for are dropped.
                    if (flags.contains(Flags.Flag.SEEN)) {
                        serverMessage.addFlag(ServerFlag.SEEN);
                    }
                    if (flags.contains(Flags.Flag.DELETED)) {
                        serverMessage.addFlag(ServerFlag.DELETED);
                    }
                    for (String userFlag : flags.getUserFlags()) {
                        ServerFlag serverFlag = ServerFlag.create(userFlag);
                        if (serverFlag != null) {
                            serverMessage.addFlag(serverFlag);
                        }
                    }
                }
                BODY body = fr.getItem(BODY.class);
                if (body != null && body.getByteArray() != null) {
                    // getNewBytes gives the parser its own copy of the body bytes.
                    serverMessage.parseMessage(body.getByteArray().getNewBytes());
                }
                ret.add(serverMessage);
                r[i] = null;
            }
        }
        notifyResponseHandlers(r);
        handleNarrow(response);
        return ret;
    }

    /**
     * Sets or clears one flag on the given uids.
     */
    public boolean storeFlag(ArrayList<Long> uids, ServerFlag flag, boolean set, MailboxType mailboxType) throws ProtocolException {
        selectMailbox(mailboxType);
        // .SILENT asks the server not to answer with a FETCH for each message, so only the tagged
        // result matters; e.g. setting a flag on uids 3 and 4 sends UID STORE 3,4 +FLAGS.SILENT
        // (flag).
        Response[] r = command("UID STORE " + toUidSet(uids) + (set ? " +FLAGS.SILENT (" : " -FLAGS.SILENT (") + flag.getValue() + ")", null);
        Response response = r[r.length - 1];
        notifyResponseHandlers(r);
        // handleResult throws on NO, BAD or BYE, so a normal return yields true.
        handleResult(response);
        return response.isOK();
    }

    /**
     * APPENDs the message with the given flags; returns the uid the server gave it (UIDPLUS), or
     * null when the server did not say.
     */
    public Long appendToServerNew(ServerMessage serverMessage, ArrayList<ServerFlag> serverFlags, MailboxType mailboxType)
            throws BadCommandException, CommandFailedException, ConnectionException {
        final byte[] data = serverMessage.toMimeBytes();
        // SEEN and DELETED become system flags; every other ServerFlag is sent as a user keyword
        // by its value.
        Flags flags = new Flags();
        if (serverFlags != null) {
            for (ServerFlag serverFlag : serverFlags) {
                if (serverFlag == ServerFlag.SEEN) {
                    flags.add(Flags.Flag.SEEN);
                } else if (serverFlag == ServerFlag.DELETED) {
                    flags.add(Flags.Flag.DELETED);
                } else {
                    flags.add(serverFlag.getValue());
                }
            }
        }
        // The literal announces data.length and then writes the MIME bytes unchanged, so the
        // declared size matches what is sent.
        Literal literal = new Literal() {
            @Override
            public int size() {
                return data.length;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                os.write(data);
            }
        };
        AppendUID appendUID;
        try {
            // APPEND names the mailbox itself, so no SELECT is needed and selectedMailbox stays as
            // it was; the internal date is the current time.
            appendUID = appenduid(mailboxType.getValue(), flags, new Date(), literal);
        } catch (ProtocolException pe) {
            throw narrow(pe);
        }
        Logger.getInstance().debug("VzVisualVoicemailImapProtocol::appendToServerNew: mailbox = " + mailboxType +
                ", uid = " + (appendUID != null ? appendUID.uid : null));
        // appenduid gives null when the server's OK carries no APPENDUID code.
        return (appendUID != null) ? Long.valueOf(appendUID.uid) : null;
    }

    private void selectMailbox(MailboxType mailboxType) throws BadCommandException, CommandFailedException, ConnectionException {
        // Identity check on the enum; the cache is only correct as long as every SELECT on this
        // connection goes through here.
        if (mailboxType != selectedMailbox) {
            // Cleared before SELECT, so a failed SELECT leaves no stale mailbox and the next call
            // selects again.
            selectedMailbox = null;
            try {
                select(mailboxType.getValue());
            } catch (ProtocolException pe) {
                throw narrow(pe);
            }
            selectedMailbox = mailboxType;
        }
    }

    private void handleNarrow(Response response) throws BadCommandException, CommandFailedException, ConnectionException {
        try {
            handleResult(response);
        } catch (ProtocolException pe) {
            throw narrow(pe);
        }
    }

    /**
     * The callers declare only these three kinds: any other protocol failure is a failed
     * command.
     */
    private CommandFailedException narrow(ProtocolException pe) throws BadCommandException, ConnectionException {
        // Bad-command and connection failures are thrown from here, a command failure is returned
        // as is, and anything else is wrapped. Callers write throw narrow(pe) so the compiler sees
        // that path end. Example: a plain ProtocolException "x" becomes a CommandFailedException
        // "x" whose cause is the original.
        if (pe instanceof BadCommandException) {
            throw (BadCommandException) pe;
        }
        if (pe instanceof ConnectionException) {
            throw (ConnectionException) pe;
        }
        if (pe instanceof CommandFailedException) {
            return (CommandFailedException) pe;
        }
        CommandFailedException cfe = new CommandFailedException(pe.getMessage());
        cfe.initCause(pe);
        return cfe;
    }

    private String toUidSet(ArrayList<Long> uids) {
        StringBuilder sb = new StringBuilder();
        // Comma-joined uid list, e.g. [5, 7, 9] gives "5,7,9".
        for (Long uid : uids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(uid);
        }
        return sb.toString();
    }

    /**
     * AUTHENTICATE DIGEST-MD5 (RFC 2831): answers the server's challenge with the digest of the
     * credentials, then acknowledges the server's rspauth.
     */
    private void digestMd5Login(String[] allowed, String realm, String authzid, String username, String password)
            throws BadCommandException, CommandFailedException, ConnectionException, IMAPReferralException {
        boolean mechanismAllowed = false;
        if (allowed != null) {
            for (String mechanism : allowed) {
                // Matching is case-insensitive; when DIGEST-MD5 is not in allowed, nothing is sent
                // to the server.
                if (DIGEST_MD5.equalsIgnoreCase(mechanism)) {
                    mechanismAllowed = true;
                }
            }
        }
        // The capabilities read before STARTTLS are stale, so the server's answer to AUTHENTICATE
        // decides whether it supports the mechanism.
        if (!mechanismAllowed) {
            throw new BadCommandException(DIGEST_MD5 + " not supported");
        }

        ArrayList<Response> untagged = new ArrayList<Response>();
        String tag = null;
        Response r = null;
        boolean done = false;
        int step = 0;
        try {
            tag = writeCommand("AUTHENTICATE " + DIGEST_MD5, null);
        } catch (Exception ex) {
            // A failed write becomes a synthetic BYE, so the loop is skipped and handleLoginResult
            // raises the failure.
            r = Response.byeResponse(ex);
            done = true;
        }
        OutputStream os = getOutputStream();
        while (!done) {
            try {
                // Each continuation gets one base64 line, and step counts them so that only the
                // first receives the digest.
                r = readResponse();
                if (r.isContinuation()) {
                    String answer = "";
                    if (step == 0) {
                        // The challenge arrives base64-encoded after the +, and is decoded into
                        // the directive list.
                        String challenge = new String(Base64.getDecoder().decode(r.getRest().trim()), StandardCharsets.UTF_8);
                        answer = digestResponse(challenge, realm, authzid, username, password);
                    }
                    // the second challenge carries the server's rspauth and takes an empty answer
                    step++;
                    os.write(Base64.getEncoder().encode(answer.getBytes(StandardCharsets.UTF_8)));
                    os.write(CRLF);
                    os.flush();
                } else if (r.isTagged() && r.getTag().equals(tag)) {
                    done = true;
                } else if (r.isBYE()) {
                    done = true;
                } else {
                    untagged.add(r);
                }
            } catch (Exception ex) {
                // Any read, write or digest failure, including NoSuchAlgorithmException from
                // digestResponse, ends the exchange as a BYE.
                r = Response.byeResponse(ex);
                done = true;
            }
        }
        notifyResponseHandlers(untagged.toArray(new Response[0]));
        try {
            // handleLoginResult throws for anything but OK. IMAPReferralException is a
            // ProtocolException, so it is caught first and passed on unchanged.
            handleLoginResult(r);
        } catch (IMAPReferralException re) {
            throw re;
        } catch (ProtocolException pe) {
            throw narrow(pe);
        }
        // Picks up a CAPABILITY code the server may send in its tagged OK, replacing the
        // capabilities known before login.
        setCapabilities(r);
        saslAuthenticated = true;
    }

    private String digestResponse(String challenge, String realm, String authzid, String username, String password)
            throws NoSuchAlgorithmException {
        HashMap<String, String> directives = parseDirectives(challenge);
        String nonce = directives.get("nonce");
        String qop = "auth";
        // UTF-8 is used only when the challenge offers charset=utf-8, and only then is charset
        // echoed in the reply; otherwise strings are encoded as ISO-8859-1.
        Charset charset = "utf-8".equalsIgnoreCase(directives.get("charset")) ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        // A realm in the challenge wins over the caller's realm.
        String useRealm = directives.containsKey("realm") ? directives.get("realm") : realm;
        byte[] cnonceBytes = new byte[16];
        new SecureRandom().nextBytes(cnonceBytes);
        // 16 random bytes, base64-encoded, give a 24-character client nonce.
        String cnonce = Base64.getEncoder().encodeToString(cnonceBytes);
        // One response is sent per challenge, so the nonce count is always the first.
        String nc = "00000001";
        String digestUri = SERV_TYPE + "/" + host;

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] secret = md5.digest((username + ":" + useRealm + ":" + password).getBytes(charset));
        md5.reset();
        // HA1 is hex(MD5(secret + ":nonce:cnonce" [+ ":authzid"])), where secret is the raw
        // 16-byte MD5 of user:realm:password, not its hex.
        md5.update(secret);
        md5.update((":" + nonce + ":" + cnonce).getBytes(charset));
        if (authzid != null) {
            md5.update((":" + authzid).getBytes(charset));
        }
        String ha1 = toHex(md5.digest());
        // md5.digest resets the instance, so each later digest starts fresh; A2 is
        // "AUTHENTICATE:imap/" plus the host, with no integrity part because qop is auth.
        String ha2 = toHex(md5.digest(("AUTHENTICATE:" + digestUri).getBytes(charset)));
        // response is hex(MD5(HA1:nonce:00000001:cnonce:auth:HA2)), 32 lowercase hex digits.
        String response = toHex(md5.digest((ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2).getBytes(charset)));

        // charset, nc, maxbuf, response and qop go unquoted; the other directives are quoted
        // strings.
        StringBuilder sb = new StringBuilder();
        if (charset == StandardCharsets.UTF_8) {
            sb.append("charset=utf-8,");
        }
        sb.append("username=\"").append(username).append("\"");
        sb.append(",realm=\"").append(useRealm).append("\"");
        sb.append(",nonce=\"").append(nonce).append("\"");
        sb.append(",nc=").append(nc);
        sb.append(",cnonce=\"").append(cnonce).append("\"");
        sb.append(",digest-uri=\"").append(digestUri).append("\"");
        sb.append(",maxbuf=65536");
        sb.append(",response=").append(response);
        sb.append(",qop=").append(qop);
        if (authzid != null) {
            sb.append(",authzid=\"").append(authzid).append("\"");
        }
        return sb.toString();
    }

    private HashMap<String, String> parseDirectives(String challenge) {
        HashMap<String, String> directives = new HashMap<String, String>();
        int i = 0;
        int n = challenge.length();
        while (i < n) {
            // Separators between directives are skipped, and a trailing part without = ends
            // parsing.
            while (i < n && (challenge.charAt(i) == ',' || challenge.charAt(i) == ' ')) {
                i++;
            }
            int eq = challenge.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            // Names are lowercased, so Nonce and nonce are the same key.
            String name = challenge.substring(i, eq).trim().toLowerCase();
            i = eq + 1;
            StringBuilder value = new StringBuilder();
            if (i < n && challenge.charAt(i) == '"') {
                i++;
                // Inside quotes a backslash escapes the next character, e.g. nonce="a\"b" yields
                // a"b; an unterminated quote runs to the end of the challenge.
                while (i < n && challenge.charAt(i) != '"') {
                    if (challenge.charAt(i) == '\\' && i + 1 < n) {
                        i++;
                    }
                    value.append(challenge.charAt(i));
                    i++;
                }
                i++;
            } else {
                // Unquoted values run to the next comma, e.g. qop=auth,algorithm=md5-sess gives
                // auth for qop.
                while (i < n && challenge.charAt(i) != ',') {
                    value.append(challenge.charAt(i));
                    i++;
                }
            }
            // the first realm offered is used
            if (!directives.containsKey(name)) {
                directives.put(name, value.toString().trim());
            }
        }
        return directives;
    }

    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking stops negative bytes from sign-extending, and %02x pads to two digits; e.g.
            // byte -1 gives ff and byte 10 gives 0a, so 16 bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
