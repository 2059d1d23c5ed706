/*
 * Implements the store interface over one IMAP connection, which login opens and on which it
 * selects INBOX. Every later call reaches that connection through protocol(), which fails with
 * "not connected" before login succeeds and after signout. Fetches send raw UID FETCH commands and
 * turn each fetch response into a VMAMessage by parsing the returned MIME bytes; a full fetch also
 * copies each non-text part into a file under the app's files directory. Conversation lists and
 * pages are built on the client from the address headers of every message. Uploads append a MIME
 * message built from a VMAMessage, and startXIDLE blocks its thread in IDLE until abortIdle,
 * called from another thread, or a mailbox change ends it.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.ChangedSinceMCR;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.DeliveryStatus;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAStore;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvFetchResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAXconvListResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VmaSelectResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.XIdle;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.Literal;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.iap.Response;
import com.sun.mail.imap.protocol.BODY;
import com.sun.mail.imap.protocol.FLAGS;
import com.sun.mail.imap.protocol.FetchResponse;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.imap.protocol.IMAPResponse;
import com.sun.mail.imap.protocol.MODSEQ;
import com.sun.mail.imap.protocol.MailboxInfo;
import com.sun.mail.imap.protocol.UID;
import com.sun.mail.util.MailLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import app.platform.common.util.logging.Log2;

/**
 * The message store over IMAP (JavaMail's protocol layer): the account's INBOX holds its SMS and MMS
 * as MIME messages. A message's type is its X-Message-Type header (SMS or MMS), its source the
 * X-Source header (a {@link Source} name), and a message sent by the account carries the $Sent
 * keyword. A conversation is the set of the other parties of a message, written as their addresses
 * sorted and joined by ';'. Changes are read with CONDSTORE (CHANGEDSINCE, MODSEQ), new messages
 * waited for with IDLE, and typing sent with the XTYPE command: XTYPE (recipients) ON|OFF.
 */
public class VMAStoreJavaMailImpl implements VMAStore {

    /**
     * Every command works on this mailbox, which login selects once; nothing selects another.
     */
    private static final String MAILBOX = "INBOX";
    private static final String SENT_FLAG = "$Sent";
    /**
     * 29 × 60 × 1000 = 1,740,000 ms; it serves as the socket read timeout and is the value
     * getIdleTimeout reports.
     */
    private static final long IDLE_TIMEOUT = 29 * 60 * 1000L;
    /**
     * find() takes the first bracketed group made only of digits, so "NO [ALERT] [450] x" gives
     * 450.
     */
    private static final Pattern STATUS_CODE = Pattern.compile("\\[(\\d+)\\]");

    /**
     * Used only to locate the app's files directory for copied parts.
     */
    private final Context context;
    private final String host;
    private final int port;
    private final boolean ssl;
    /**
     * The account's own address: it is the From of every appended message and the party dropped
     * when a conversation id is built.
     */
    private final String mdn;
    private final String userId;
    private final String password;
    private final boolean debug;
    private final String appType;
    /**
     * Built with empty properties and used only to parse fetched MIME bytes and to build messages
     * to append; it opens no connection itself.
     */
    private final Session session;

    /**
     * Null while signed out. Set only after login and select both succeed, and cleared by signout
     * or by a lost connection during IDLE.
     */
    private IMAPProtocol protocol;
    /**
     * True only while startXIDLE runs its loop; volatile so that abortIdle and isIdling, called on
     * other threads, see the change.
     */
    private volatile boolean idling;

    public VMAStoreJavaMailImpl(Context context, String host, int port, boolean ssl, String mdn, String userId,
            String password, boolean debug, String appType) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.ssl = ssl;
        this.mdn = mdn;
        this.userId = userId;
        this.password = password;
        this.debug = debug;
        this.appType = appType;
        this.session = Session.getInstance(new Properties());
    }

    /**
     * Every command goes through this guard, so a call before login or after signout fails with a
     * ProtocolException rather than a null pointer.
     */
    private IMAPProtocol protocol() throws ProtocolException {
        if (protocol == null) {
            throw new ProtocolException("not connected");
        }
        return protocol;
    }

    /**
     * Opens a fresh connection, logs in and selects INBOX; the new connection becomes the current
     * one only when both steps pass.
     */
    @Override
    public VmaSelectResponse login() throws ProtocolException, IOException {
        Log2.d(VMAStoreJavaMailImpl.class, "login: " + host + ":" + port + " ssl=" + ssl + " user=" + userId
                + " app=" + appType);
        Properties props = new Properties();
        // The TCP connect must finish within 30 s.
        props.put("mail.imap.connectiontimeout", "30000");
        // a client in IDLE may hear nothing from the server until its own refresh, 5 s before the idle timeout
        props.put("mail.imap.timeout", String.valueOf(IDLE_TIMEOUT));
        String name = ssl ? "imaps" : "imap";
        // JavaMail's protocol trace goes to standard output when debug is set.
        IMAPProtocol p = new IMAPProtocol(name, host, port, props, ssl,
                new MailLogger(VMAStoreJavaMailImpl.class, "DEBUG IMAP", debug, System.out));
        try {
            p.login(userId, password);
            MailboxInfo info = p.select(MAILBOX);
            protocol = p;
            // uidnext - 1 is the highest uid the mailbox can have assigned so far: uidnext 101
            // gives 100. The other three values are always 0.
            return new VmaSelectResponse(info.uidnext - 1, info.highestmodseq, 0, 0, 0);
        } catch (ProtocolException e) {
            // A failed login or select closes only the new connection and leaves the protocol
            // field as it was.
            p.disconnect();
            throw e;
        }
    }

    @Override
    public void signout() {
        // The field is cleared before LOGOUT, so isConnected reads false even if logout fails; the
        // socket is closed in every case.
        IMAPProtocol p = protocol;
        protocol = null;
        if (p != null) {
            try {
                p.logout();
            } catch (ProtocolException e) {
                Log2.d(VMAStoreJavaMailImpl.class, "signout", e);
            } finally {
                p.disconnect();
            }
        }
    }

    @Override
    public boolean isConnected() {
        return protocol != null;
    }

    @Override
    public void capability() throws ProtocolException, IOException {
        protocol().capability();
    }

    /** The code of a response text such as "NO [450] Subscriber not found", or -1. */
    @Override
    public int getStatusCode(String responseText) {
        // Null text, or text with no all-digit bracket, gives -1.
        if (responseText != null) {
            Matcher m = STATUS_CODE.matcher(responseText);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return -1;
    }

    /**
     * Joins uids with commas and no ranges: {5, 7, 9} gives "5,7,9". An empty input gives "", so
     * callers check for empty first.
     */
    private static String uidSet(long[] uids) {
        StringBuilder sb = new StringBuilder();
        for (long uid : uids) {
            sb.append(sb.length() > 0 ? "," : "").append(uid);
        }
        return sb.toString();
    }

    private static String uidSet(List<Long> uids) {
        return TextUtils.join(",", uids);
    }

    /** Runs a UID FETCH and returns its fetch responses. */
    private List<FetchResponse> uidFetch(String set, String items) throws ProtocolException {
        IMAPProtocol p = protocol();
        // The last response is the tagged reply, and handleResult throws on a NO or BAD reply. Of
        // the untagged responses before it, only FETCH data is kept; EXISTS and the like are
        // dropped.
        Response[] r = p.command("UID FETCH " + set + " " + items, null);
        p.handleResult(r[r.length - 1]);
        List<FetchResponse> ret = new ArrayList<FetchResponse>();
        for (int i = 0; i < r.length - 1; i++) {
            if (r[i] instanceof FetchResponse) {
                ret.add((FetchResponse) r[i]);
            }
        }
        return ret;
    }

    private static ArrayList<String> addresses(Address[] addrs) {
        ArrayList<String> ret = new ArrayList<String>();
        if (addrs != null) {
            for (Address a : addrs) {
                // An InternetAddress yields its bare address without display name; any other
                // Address type falls back to toString().
                ret.add(a instanceof InternetAddress ? ((InternetAddress) a).getAddress() : a.toString());
            }
        }
        return ret;
    }

    /**
     * Builds a VMAMessage from one fetch response; which fields get set depends on the items the
     * FETCH asked for.
     */
    private VMAMessage toMessage(FetchResponse fr, boolean withBody) throws IOException, MessagingException {
        UID uid = fr.getItem(UID.class);
        FLAGS flags = fr.getItem(FLAGS.class);
        BODY body = fr.getItem(BODY.class);
        VMAMessage msg = new VMAMessage();
        // A response without UID gives uid 0; without FLAGS, all three flags stay false.
        msg.setUid(uid != null ? uid.uid : 0);
        if (flags != null) {
            msg.setFlagSeen(flags.contains(Flags.Flag.SEEN));
            msg.setFlagDeleted(flags.contains(Flags.Flag.DELETED));
            msg.setFlagSent(flags.contains(SENT_FLAG));
        }
        // A response without BODY yields only uid and flags, and the address lists stay null.
        if (body == null) {
            return msg;
        }
        // The bytes may be the header alone, as in getUidsHeaders and listConversations;
        // MimeMessage parses their headers all the same.
        MimeMessage mime = new MimeMessage(session, body.getByteArrayInputStream());
        msg.setMessageId(mime.getMessageID());
        msg.setFromList(addresses(mime.getFrom()));
        msg.setToAddrs(addresses(mime.getRecipients(Message.RecipientType.TO)));
        msg.setCcAddrs(addresses(mime.getRecipients(Message.RecipientType.CC)));
        msg.setBccAddrs(addresses(mime.getRecipients(Message.RecipientType.BCC)));
        // A message without a Date header is stamped with the time of parsing.
        msg.setMessageTime(mime.getSentDate() != null ? mime.getSentDate() : new Date());
        msg.setMessageSubject(mime.getSubject());
        String[] type = mime.getHeader("X-Message-Type");
        // The first X-Message-Type value decides when that header is present: "MMS" in any case
        // means MMS and anything else means SMS. Without the header, a multipart message counts as
        // MMS and any other as SMS.
        boolean mms = type != null ? "MMS".equalsIgnoreCase(type[0]) : mime.isMimeType("multipart/*");
        msg.setMessageType(mms ? VMAMessage.TYPE_MMS : VMAMessage.TYPE_SMS);
        String[] source = mime.getHeader("X-Source");
        if (source != null) {
            try {
                // An X-Source value that names no Source constant is logged, and the source stays
                // null.
                msg.setMessageSource(Source.valueOf(source[0].trim()));
            } catch (IllegalArgumentException e) {
                Log2.d(VMAStoreJavaMailImpl.class, "unknown source " + source[0]);
            }
        }
        if (!msg.getFromList().isEmpty()) {
            msg.setSourceAddr(msg.getFromList().get(0));
        }
        // Text and attachments are read only on a full-body fetch; header fetches leave both null.
        if (withBody) {
            ArrayList<VMAAttachment> attachments = new ArrayList<VMAAttachment>();
            // each fetch keeps its parts apart: a later fetch of the message deletes its own
            msg.setMessageText(readText(mime, attachments, "1", new File(context.getFilesDir(), "parts/" + msg.getUid()
                    + "-" + System.nanoTime())));
            msg.setAttachments(attachments);
        }
        return msg;
    }

    /**
     * Returns the text of the part; the other parts are listed as attachments by section, their
     * data fetched into a temporary part (a file of the message's folder, by section and name).
     */
    private static String readText(Part part, List<VMAAttachment> attachments, String section, File dir)
            throws IOException, MessagingException {
        // A text/plain part is text unless its disposition says attachment; an inline part or one
        // with no disposition counts as text.
        if (part.isMimeType("text/plain") && !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
            Object content = part.getContent();
            return content != null ? content.toString() : null;
        }
        if (part.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) part.getContent();
            StringBuilder text = null;
            // Section numbers follow IMAP: the top message's children are 1, 2, 3, and deeper
            // parts add .n to their parent, so the second child of part 2 is 2.2. The texts of
            // several text parts are joined with no separator, and the result is null when no part
            // was text.
            for (int i = 0; i < mp.getCount(); i++) {
                String t = readText(mp.getBodyPart(i), attachments, section.equals("1") && part instanceof Message
                        ? Integer.toString(i + 1) : section + "." + (i + 1), dir);
                if (t != null) {
                    text = text == null ? new StringBuilder(t) : text.append(t);
                }
            }
            return text != null ? text.toString() : null;
        }
        // Any other part becomes an attachment, and its id and section id are both its section
        // string.
        VMAAttachment attachment = new VMAAttachment();
        attachment.setAttachmentId(section);
        attachment.setXSectionId(section);
        attachment.setAttachmentName(part.getFileName());
        // Parameters are cut off: "image/jpeg; name=a.jpg" gives "image/jpeg".
        attachment.setMimeType(part.getContentType() != null ? part.getContentType().split(";")[0].trim() : null);
        // The file is dir/section/name, using only the last path segment of the part's file name;
        // a part with no name uses its section instead. Part 2 named x.jpg lands in dir/2/x.jpg.
        File file = new File(dir, section + "/" + (part.getFileName() != null ? new File(part.getFileName()).getName() : section));
        // mkdirs also creates dir itself for the first attachment of a fetch.
        file.getParentFile().mkdirs();
        InputStream in = part.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            // Copies the decoded part data in 8 KB chunks; the finally block closes both streams
            // even when the copy fails.
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        // The attachment points at the copied file through a file URI, not at the store.
        attachment.setDataURI(Uri.fromFile(file).toString());
        attachments.add(attachment);
        return null;
    }

    private List<VMAMessage> fetchMessages(long[] uids, String items, boolean withBody)
            throws ProtocolException, IOException, MessagingException {
        List<VMAMessage> ret = new ArrayList<VMAMessage>();
        // Null or empty uids send no command and return an empty list.
        if (uids == null || uids.length == 0) {
            return ret;
        }
        for (FetchResponse fr : uidFetch(uidSet(uids), items)) {
            ret.add(toMessage(fr, withBody));
        }
        return ret;
    }

    @Override
    public List<VMAMessage> getUids(long[] uids) throws ProtocolException, IOException, MessagingException {
        // BODY.PEEK fetches the whole message without setting \Seen on the server.
        return fetchMessages(uids, "(UID FLAGS BODY.PEEK[])", true);
    }

    @Override
    public List<VMAMessage> getUidsHeaders(long[] uids) throws ProtocolException, IOException, MessagingException {
        // A header-only fetch sets addresses, subject, type and source, while text and attachments
        // stay null.
        return fetchMessages(uids, "(UID FLAGS BODY.PEEK[HEADER])", false);
    }

    /** The messages with their text; the store keeps no thumbnails apart. */
    @Override
    public List<VMAMessage> getUidsNoThumbnail(long[] uids) throws ProtocolException, IOException,
            MessagingException {
        // Fetches exactly as getUids does, whole bodies and attachment files included.
        return getUids(uids);
    }

    @Override
    public Map<Long, List<VMAAttachment>> getAttachments(long[] uids) throws ProtocolException, MessagingException {
        // Keyed by uid in fetch order. Each full fetch also writes attachment files, and an
        // IOException from that is wrapped in a MessagingException.
        Map<Long, List<VMAAttachment>> ret = new LinkedHashMap<Long, List<VMAAttachment>>();
        try {
            for (VMAMessage msg : getUids(uids)) {
                ret.put(msg.getUid(), msg.getAttachments());
            }
        } catch (IOException e) {
            throw new MessagingException("getAttachments", e);
        }
        return ret;
    }

    /** The conversation of a message: its parties other than the account, sorted, joined by ';'. */
    private String conversationId(VMAMessage msg) {
        // The TreeSet sorts and drops duplicates, so the id is the same whatever the header order;
        // CC addresses are not counted.
        TreeSet<String> parties = new TreeSet<String>();
        parties.addAll(msg.getFromList());
        if (msg.getToAddrs() != null) {
            parties.addAll(msg.getToAddrs());
        }
        // A message whose only party is the account is filed under the account's own address. A
        // message from a to the account and b gives "a;b".
        parties.remove(mdn);
        if (parties.isEmpty() && mdn != null) {
            parties.add(mdn);
        }
        return TextUtils.join(";", parties);
    }

    /** Every message's uid and conversation, the newest first. */
    private List<Object[]> listConversations() throws ProtocolException {
        List<Object[]> ret = new ArrayList<Object[]>();
        try {
            // Each call fetches the address headers of every message in the mailbox, so its cost
            // grows with the mailbox.
            for (FetchResponse fr : uidFetch("1:*", "(UID FLAGS BODY.PEEK[HEADER.FIELDS (FROM TO CC)])")) {
                VMAMessage msg = toMessage(fr, false);
                ret.add(new Object[] { msg.getUid(), conversationId(msg) });
            }
        } catch (IOException e) {
            // Parse failures become ProtocolException, so callers see one exception type.
            throw new ProtocolException(e.toString());
        } catch (MessagingException e) {
            throw new ProtocolException(e.toString());
        }
        // Reversing puts later fetch responses first. When the server answers 1:* in ascending uid
        // order, the highest uid comes first, and both conversation methods depend on that order.
        Collections.reverse(ret);
        return ret;
    }

    @Override
    public List<VMAXconvListResponse> getConversationLists(long lastUid, int count) throws ProtocolException {
        // Keeps, for each conversation, the first uid met at or below lastUid, in the order
        // listConversations gives; lastUid below 0 sets no bound. Pairs (12, a), (10, b), (8, a)
        // with lastUid 11 give b → 10 and then a → 8, and count 1 keeps only b.
        Map<String, Long> highest = new LinkedHashMap<String, Long>();
        for (Object[] m : listConversations()) {
            long uid = (Long) m[0];
            if ((lastUid < 0 || uid <= lastUid) && !highest.containsKey(m[1])) {
                highest.put((String) m[1], uid);
            }
        }
        List<VMAXconvListResponse> ret = new ArrayList<VMAXconvListResponse>();
        for (Map.Entry<String, Long> e : highest.entrySet()) {
            // A count of 0 or less returns an empty list.
            if (ret.size() >= count) {
                break;
            }
            ret.add(new VMAXconvListResponse(e.getKey(), e.getValue()));
        }
        return ret;
    }

    @Override
    public List<VMAXconvFetchResponse> getConversation(String conversationId, long leastUid, int count)
            throws ProtocolException {
        List<VMAXconvFetchResponse> ret = new ArrayList<VMAXconvFetchResponse>();
        for (Object[] m : listConversations()) {
            long uid = (Long) m[0];
            // Collects up to count uids of the conversation at or below leastUid, in listing
            // order; leastUid below 0 sets no bound. Uids 9, 7, 4 with leastUid 8 and count 1 give
            // 7. The whole list is still walked after count is reached.
            if (ret.size() < count && conversationId.equals(m[1]) && (leastUid < 0 || uid <= leastUid)) {
                ret.add(new VMAXconvFetchResponse(uid));
            }
        }
        return ret;
    }

    @Override
    public List<ChangedSinceMCR> getChangedSinceMCR(long primaryMCR, long secondaryMCR) throws ProtocolException {
        List<ChangedSinceMCR> ret = new ArrayList<ChangedSinceMCR>();
        // CHANGEDSINCE (CONDSTORE) returns only messages whose mod-sequence is above the given
        // value; a negative primaryMCR is sent as 0.
        for (FetchResponse fr : uidFetch("1:*", "(UID FLAGS MODSEQ) (CHANGEDSINCE " + Math.max(primaryMCR, 0) + ")")) {
                UID uid = fr.getItem(UID.class);
                FLAGS flags = fr.getItem(FLAGS.class);
                MODSEQ modseq = fr.getItem(MODSEQ.class);
                // A response without MODSEQ reuses primaryMCR. secondaryMCR passes through
                // unchanged, the fourth value is always null and the report list is empty.
                ret.add(new ChangedSinceMCR(modseq != null ? modseq.modseq : primaryMCR, secondaryMCR,
                        uid != null ? uid.uid : 0, null, flags != null && flags.contains(Flags.Flag.SEEN),
                        flags != null && flags.contains(Flags.Flag.DELETED), flags != null && flags.contains(SENT_FLAG),
                        new ArrayList<DeliveryStatus>()));
        }
        return ret;
    }

    private Object storeFlag(List<Long> uids, String flag) throws IOException {
        // A null or empty list succeeds without sending a command.
        if (uids == null || uids.isEmpty()) {
            return Boolean.TRUE;
        }
        try {
            IMAPProtocol p = protocol();
            // +FLAGS.SILENT adds the flag and asks the server not to echo the new flags back.
            Response[] r = p.command("UID STORE " + uidSet(uids) + " +FLAGS.SILENT (" + flag + ")", null);
            p.handleResult(r[r.length - 1]);
            return Boolean.TRUE;
        } catch (ProtocolException e) {
            Log2.error(VMAStoreJavaMailImpl.class, "storeFlag " + flag, e);
            return null;
        }
    }

    /** Returns null when the flags could not be set. */
    @Override
    public Object markMessageRead(List<Long> uids) throws IOException {
        return storeFlag(uids, "\\Seen");
    }

    @Override
    public Object markMessageDeleted(List<Long> uids) throws IOException {
        // EXPUNGE runs only after the flag was stored. It removes every message marked \Deleted in
        // the mailbox, not only these uids.
        Object ret = storeFlag(uids, "\\Deleted");
        if (ret != null) {
            try {
                protocol().simpleCommand("EXPUNGE", null);
            } catch (ProtocolException e) {
                Log2.error(VMAStoreJavaMailImpl.class, "markMessageDeleted: expunge", e);
                return null;
            }
        }
        return ret;
    }

    /** Appends the message as sent by the account and returns its Message-ID. */
    private String append(VMAMessage msg, String type) throws ProtocolException, IOException {
        try {
            MimeMessage mime = new MimeMessage(session);
            // The account's address is always the sender, whatever msg's From list holds, and only
            // the To recipients are copied.
            mime.setFrom(new InternetAddress(mdn));
            if (msg.getToAddrs() != null) {
                for (String to : msg.getToAddrs()) {
                    mime.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
                }
            }
            mime.setSentDate(msg.getMessageTime() != null ? msg.getMessageTime() : new Date());
            if (msg.getMessageSubject() != null) {
                mime.setSubject(msg.getMessageSubject());
            }
            mime.setHeader("X-Message-Type", type);
            // A message with no source is tagged PHONE, so isSentFromSecondaryDevice reads false
            // for it once it is fetched back.
            mime.setHeader("X-Source", (msg.getMessageSource() != null ? msg.getMessageSource() : Source.PHONE).name());
            // A null text becomes an empty UTF-8 text/plain body.
            mime.setText(msg.getMessageText() != null ? msg.getMessageText() : "", "UTF-8");
            // saveChanges fills in the MIME headers, including the Message-ID that is returned
            // below.
            mime.saveChanges();
            // The message is written out once to a buffer, so the APPEND literal can state its
            // exact size before sending.
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            mime.writeTo(bos);
            // The message is stored as already read and as sent by the account.
            Flags flags = new Flags(Flags.Flag.SEEN);
            flags.add(SENT_FLAG);
            // The value appenduid returns is not used; the caller receives only the Message-ID.
            protocol().appenduid(MAILBOX, flags, mime.getSentDate(), new Literal() {
                @Override
                public int size() {
                    return bos.size();
                }

                @Override
                public void writeTo(OutputStream os) throws IOException {
                    bos.writeTo(os);
                }
            });
            return mime.getMessageID();
        } catch (MessagingException e) {
            // MIME build errors reach the caller as IOException.
            throw new IOException(e);
        }
    }

    @Override
    public String sendSMS(VMAMessage sms) throws ProtocolException, IOException {
        return append(sms, "SMS");
    }

    @Override
    public String sendMMS(VMAMessage mms) throws ProtocolException, IOException {
        return append(mms, "MMS");
    }

    @Override
    public void sendTypingEvent(ArrayList<String> recipients, boolean typingOff) throws ProtocolException, IOException {
        // Recipients a and b with typingOff false send XTYPE (a b) ON; a NO or BAD reply throws.
        protocol().simpleCommand("XTYPE (" + TextUtils.join(" ", recipients) + ") " + (typingOff ? "OFF" : "ON"),
                null);
    }

    /**
     * Waits in IDLE until the mailbox changes (EXISTS, EXPUNGE or FETCH) or {@link #abortIdle()}.
     * An XTYPE response met on the way goes to the listener.
     */
    @Override
    public XIdle startXIDLE(long primaryMCR, long secondaryMCR, boolean ignoreOurs,
            XIdle.XIDLEStatusListener listener) throws ProtocolException {
        IMAPProtocol p = protocol();
        // A one-element array, because the anonymous XIdle below can read only a final variable.
        final boolean[] update = { false };
        // Stays true for the whole wait, including while the loop drains responses after DONE.
        idling = true;
        try {
            p.idleStart();
            Response r;
            while ((r = p.readIdleResponse()) != null) {
                if (r instanceof IMAPResponse) {
                    IMAPResponse ir = (IMAPResponse) r;
                    // A mailbox change marks the result as an update, tells the listener and sends
                    // DONE. The loop keeps reading until the server's tagged reply ends IDLE.
                    if (ir.keyEquals("EXISTS") || ir.keyEquals("EXPUNGE") || ir.keyEquals("FETCH")) {
                        update[0] = true;
                        listener.onUpdate(r);
                        p.idleAbort();
                    } else if (ir.keyEquals("XTYPE")) {
                        // The text is split on spaces: the last word is ON or OFF and the first is
                        // the sender. "a b c ON" gives sender a as the first argument, recipients
                        // [b, c] and typing true; any last word other than ON means not typing.
                        String[] words = ir.getRest().trim().split("\\s+");
                        boolean typing = words.length > 0 && "ON".equalsIgnoreCase(words[words.length - 1]);
                        ArrayList<String> recipients = new ArrayList<String>(Arrays.asList(words));
                        if (!recipients.isEmpty()) {
                            recipients.remove(recipients.size() - 1);
                        }
                        String from = recipients.isEmpty() ? null : recipients.remove(0);
                        listener.onXTypeEvent(from, recipients, typing, r);
                    }
                }
                // Every response, XTYPE included, also goes through JavaMail, which returns false
                // once the tagged reply to IDLE arrives.
                if (!p.processIdleResponse(r)) {
                    break;
                }
            }
        } catch (ConnectionException e) {
            // the connection is gone (JavaMail has closed it): it reads as gone, and the failure
            // leaves the IDLE loop, so that the connection logs in again after its back-off
            protocol = null;
            // An unchecked exception, so callers that catch only ProtocolException do not catch
            // it.
            throw new IllegalStateException("connection gone", e);
        } finally {
            // Cleared on every exit, normal or failed.
            idling = false;
        }
        // The result says whether a mailbox change ended the wait; false means it ended another
        // way, for example through abortIdle.
        return new XIdle() {
            @Override
            public boolean isXUpdate() {
                return update[0];
            }
        };
    }

    @Override
    public boolean isIdling() {
        return idling;
    }

    @Override
    public void abortIdle() {
        // Works on a local copy, so a concurrent signout cannot null the field between the check
        // and the call; does nothing when no IDLE is running.
        IMAPProtocol p = protocol;
        if (p != null && idling) {
            p.idleAbort();
        }
    }

    @Override
    public long getIdleTimeout() {
        // The same 29 minutes that login sets as the read timeout.
        return IDLE_TIMEOUT;
    }
}
