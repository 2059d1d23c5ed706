/*
 * Holds one server message in either direction. On fetch, parseMessage splits the raw bytes into
 * message headers, a text transcription and one attachment, and toVzVoicemail, toVzGreeting and
 * toVzAttachment then build client objects from that state plus the uid and flags the caller sets.
 * On append, headers and file bytes are collected with parseHeaders, parseContentHeaders and
 * parseAttFile, and toMimeBytes serializes them. The attachment is held whole in memory, so uid,
 * flags and content must all be set before any conversion reads them.
 */
package com.pelvatix.visualvoicemail.internal.data;

import com.pelvatix.visualvoicemail.api.enums.GreetingType;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionResult;
import com.pelvatix.visualvoicemail.api.enums.TranscriptionState;
import com.pelvatix.visualvoicemail.api.enums.VoicemailPriority;
import com.pelvatix.visualvoicemail.api.enums.VoicemailSensitivity;
import com.pelvatix.visualvoicemail.api.exceptions.VzVisualVoicemailException;
import com.pelvatix.visualvoicemail.internal.enums.MailboxType;
import com.pelvatix.visualvoicemail.internal.enums.MessageDeviceType;
import com.pelvatix.visualvoicemail.internal.enums.ServerFlag;
import com.pelvatix.visualvoicemail.internal.enums.ServerGreetingType;
import com.pelvatix.visualvoicemail.internal.impl.MimeJavaImpl;
import com.pelvatix.visualvoicemail.internal.mime.IVzVisualVoicemailMime;
import com.pelvatix.visualvoicemail.internal.utils.FileUtils;
import com.pelvatix.visualvoicemail.internal.utils.Logger;
import com.pelvatix.visualvoicemail.internal.utils.VisualVoicemailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One message of the INBOX (a voicemail) or GREETINGS (a greeting) mailbox, as fetched from the
 * server or as built for an append: its uid, flags, message headers and the one audio attachment
 * part (its headers and bytes). Header names are matched without regard to case.
 */
public class ServerMessage {

    private static final String HEADER_FROM = "From";
    private static final String HEADER_TO = "To";
    private static final String HEADER_DATE = "Date";
    private static final String HEADER_IMPORTANCE = "Importance";
    private static final String HEADER_SENSITIVITY = "Sensitivity";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_DURATION = "Content-Duration";
    private static final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    private static final String HEADER_X_CNS_GREETING_TYPE = "X-CNS-Greeting-Type";
    private static final String HEADER_X_CNS_TRANSCRIPTION_RESULT = "X-CNS-Transcription-Result";
    private static final String HEADER_X_CNS_ORIGINAL_UID = "X-CNS-Original-UID";

    /**
     * Set only by the constructor; mailbox is only returned and printed, while deviceType chooses
     * the active-greeting flag in toVzGreeting.
     */
    private MailboxType mailbox = null;
    private MessageDeviceType deviceType = null;
    /**
     * Stays 0 until setUid; the conversions copy it as is.
     */
    private long uid = 0L;
    /**
     * getFlags returns this same list, so a caller's changes show here and can bypass the
     * duplicate check in addFlag.
     */
    private ArrayList<ServerFlag> flags = new ArrayList<ServerFlag>();
    /**
     * CASE_INSENSITIVE_ORDER makes names that differ only in case one key: putting "content-type"
     * after "Content-Type" replaces the value but keeps the first spelling, and toMimeBytes writes
     * headers in this sorted order.
     */
    private TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private TreeMap<String, String> attHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Null means no attachment; saveAttPart and toVzAttachment check for it, and toMimeBytes then
     * writes a part with headers only.
     */
    private byte[] attContent = null;
    /**
     * The first text part, or null when none was parsed; toVzVoicemail reads it for the
     * transcription.
     */
    private String textContent = null;

    public ServerMessage(MailboxType mailbox, MessageDeviceType deviceType) {
        this.mailbox = mailbox;
        this.deviceType = deviceType;
    }

    public MailboxType getMailbox() {
        return mailbox;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public ArrayList<ServerFlag> getFlags() {
        return flags;
    }

    public void addFlag(ServerFlag flag) {
        // A null flag or one already present is ignored, so the list keeps insertion order without
        // repeats.
        if (flag != null && !flags.contains(flag)) {
            flags.add(flag);
        }
    }

    public boolean hasFlag(ServerFlag flag) {
        return flags.contains(flag);
    }

    /**
     * Adds the given message headers; a name already present takes the new value.
     */
    public void parseHeaders(HashMap<String, String> headerMap) {
        if (headerMap != null) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                // Null entries are skipped: the comparator would throw on a null key, and a null
                // value is simply not stored.
                if (entry.getKey() != null && entry.getValue() != null) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Adds the given headers of the attachment part.
     */
    public void parseContentHeaders(HashMap<String, String> contentHeaderMap) {
        if (contentHeaderMap != null) {
            for (Map.Entry<String, String> entry : contentHeaderMap.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    attHeaders.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Reads the attachment file, decrypted when the files are encrypted, as the attachment part's
     * content. Returns its size, or 0 when it cannot be read.
     */
    public long parseAttFile(String path, String filename) {
        long size = 0L;
        try {
            // On a null result or an exception attContent keeps any earlier bytes while the method
            // returns 0.
            ByteArrayOutputStream content = FileUtils.getInstance().getFileContent(path, filename, true);
            if (content != null) {
                attContent = content.toByteArray();
                size = attContent.length;
            }
        } catch (VzVisualVoicemailException e) {
            Logger.getInstance().error("ServerMessage::parseAttFile: Exception caught: " + e.getMessage(), e);
        }
        Logger.getInstance().debug("ServerMessage::parseAttFile: path = " + path + ", filename = " + filename + ", size = " + size);
        return size;
    }

    /**
     * Parses a whole message or its header as the server returned it. The first part that is
     * not text is the attachment; a text part holds the transcription.
     */
    public boolean parseMessage(byte[] rawMessage) {
        boolean ret = false;
        // Creates the MIME parser by class name and falls back to MimeJavaImpl when that yields
        // null, so parsing proceeds either way.
        IVzVisualVoicemailMime mime = (IVzVisualVoicemailMime) VisualVoicemailUtils.getInstance().createObject(
                "com.pelvatix.visualvoicemail.android.internal.impl.MimeAndroidImpl", null);
        if (mime == null) {
            mime = new MimeJavaImpl();
        }
        try {
            mime.parseImpl(new ByteArrayInputStream(rawMessage));
            HashMap<String, String> allHeaders = mime.getAllHeadersImpl();
            // Headers go in before the parts are read, overwriting any earlier value under the
            // same name.
            parseHeaders(allHeaders);
            ArrayList<IVzVisualVoicemailMime.VzVisualVoicemailMimePart> parts = mime.getContentPartsImpl();
            if (parts != null) {
                for (IVzVisualVoicemailMime.VzVisualVoicemailMimePart part : parts) {
                    // String content marks a text part, of which only the first is kept; a part
                    // with a stream is the attachment, and once attContent is set later stream
                    // parts are skipped, so a message with two audio parts keeps the first.
                    if (part.content != null) {
                        if (textContent == null) {
                            textContent = part.content;
                        }
                    } else if (part.contentInputStream != null && attContent == null) {
                        parseContentHeaders(part.headers);
                        // The part's own content type fills in only when its headers lack one.
                        if (attHeaders.get(HEADER_CONTENT_TYPE) == null && part.contentType != null) {
                            attHeaders.put(HEADER_CONTENT_TYPE, part.contentType);
                        }
                        // readAll can throw IOException, which the catch turns into false after
                        // headers and text may already be stored.
                        attContent = readAll(part.contentInputStream);
                    }
                }
            }
            // True means the parse finished, not that text or an attachment was found; a
            // header-only fetch also returns true.
            ret = true;
        } catch (Exception e) {
            Logger.getInstance().error("ServerMessage::parseMessage: Exception caught: " + e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Writes the attachment part's content to path/filename, encrypted when the files are.
     * Returns the size written, 0 when there is no attachment or it cannot be written.
     */
    public long saveAttPart(String path, String filename) {
        long size = 0L;
        // Without an attachment no file is touched and 0 is returned.
        if (attContent != null) {
            try {
                size = FileUtils.getInstance().storeFileContent(new ByteArrayInputStream(attContent), path, filename, true);
            } catch (VzVisualVoicemailException e) {
                Logger.getInstance().error("ServerMessage::saveAttPart: Exception caught: " + e.getMessage(), e);
            }
        }
        Logger.getInstance().debug("ServerMessage::saveAttPart: path = " + path + ", filename = " + filename + ", size = " + size);
        return size;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public String getAttContentTypeHeader() {
        return attHeaders.get(HEADER_CONTENT_TYPE);
    }

    /**
     * The duration is a message header on appended greetings, and may be a part header on
     * voicemails.
     */
    public String getContentDurationHeader() {
        // The message header takes precedence when both are present.
        String duration = headers.get(HEADER_CONTENT_DURATION);
        if (duration == null) {
            duration = attHeaders.get(HEADER_CONTENT_DURATION);
        }
        return duration;
    }

    public String getxCnsGreetingTypeHeader() {
        return headers.get(HEADER_X_CNS_GREETING_TYPE);
    }

    /**
     * The uid this message had before the server stored it again (for example once its
     * transcription was added), 0 when it has none.
     */
    public long getOriginalUid() {
        String originalUid = headers.get(HEADER_X_CNS_ORIGINAL_UID);
        // A missing header gives 0 without parsing; otherwise the trimmed value is converted with
        // 0L as the fallback argument.
        return (originalUid != null) ? VisualVoicemailUtils.getInstance().convertToLong(originalUid.trim(), 0L) : 0L;
    }

    /**
     * The voicemail this INBOX message holds, with a new id. The attachment id is set by the
     * caller once the attachment is known.
     */
    public VzVoicemail toVzVoicemail() {
        VzVoicemail vm = new VzVoicemail();
        // One timestamp serves as the update time and, without a Date header, as the initial time
        // too, so the two are equal then.
        long now = System.currentTimeMillis();
        String date = headers.get(HEADER_DATE);
        long initialTimeMillis = (date != null) ? VisualVoicemailUtils.getInstance().getHeaderDate(date).getTime() : now;
        // The id is derived from the message time, not from the uid.
        vm.setId(VisualVoicemailUtils.getInstance().generateUniqueVoicemailId(initialTimeMillis));
        vm.setFromEndpoint(normalize(headers.get(HEADER_FROM)));
        vm.setToEndpoint(normalize(headers.get(HEADER_TO)));
        vm.setInitialTimeMillis(initialTimeMillis);
        vm.setUpdateTimeMillis(now);
        // Passes 0 as the fallback for the duration header, which may be null here.
        vm.setDurationSecs(VisualVoicemailUtils.getInstance().convertToInteger(getContentDurationHeader(), 0));
        // A missing Importance gives NORMAL but an unrecognized one gives UNKNOWN, whereas a
        // missing Sensitivity already gives UNKNOWN.
        vm.setPriority(toPriority(headers.get(HEADER_IMPORTANCE)));
        vm.setSensitivity(toSensitivity(headers.get(HEADER_SENSITIVITY)));
        // Unseen is the inverse of the SEEN flag, so flags must be added before this call; with
        // none added every voicemail comes out unseen.
        vm.setUnseenFlag(!hasFlag(ServerFlag.SEEN));
        TranscriptionResult transcriptionResult = TranscriptionResult.createFromHeaderValue(headers.get(HEADER_X_CNS_TRANSCRIPTION_RESULT));
        if (transcriptionResult == null) {
            transcriptionResult = TranscriptionResult.UNKNOWN;
        }
        vm.setTranscriptionResult(transcriptionResult);
        // READY when the result header names a known result or a text part exists: a message with
        // a text part but no result header is READY with result UNKNOWN, and with neither the
        // state is UNKNOWN.
        vm.setTranscriptionState((transcriptionResult != TranscriptionResult.UNKNOWN || textContent != null) ? TranscriptionState.READY : TranscriptionState.UNKNOWN);
        // The text is trimmed and never null; an empty string stands for no text.
        vm.setTranscriptionText(textContent != null ? textContent.trim() : "");
        vm.setUid(uid);
        vm.setOriginalUid(getOriginalUid());
        return vm;
    }

    /**
     * The greeting this GREETINGS message holds, with a new id; it is active when the message
     * carries the device type's greeting flag.
     */
    public VzGreeting toVzGreeting() {
        VzGreeting greeting = new VzGreeting();
        long now = System.currentTimeMillis();
        String date = headers.get(HEADER_DATE);
        long initialTimeMillis = (date != null) ? VisualVoicemailUtils.getInstance().getHeaderDate(date).getTime() : now;
        greeting.setId(VisualVoicemailUtils.getInstance().generateUniqueGreetingId(initialTimeMillis));
        ServerGreetingType serverGreetingType = ServerGreetingType.createFromHeaderValue(getxCnsGreetingTypeHeader());
        // When the header value maps to no ServerGreetingType, the type is UNKNOWN.
        greeting.setType(serverGreetingType != null ? serverGreetingType.toGreetingType() : GreetingType.UNKNOWN);
        greeting.setInitialTimeMillis(initialTimeMillis);
        greeting.setUpdateTimeMillis(now);
        greeting.setDurationSecs(VisualVoicemailUtils.getInstance().convertToInteger(getContentDurationHeader(), 0));
        // Each device type names its own active flag; without a device type, GREETING_ACTIVE is
        // checked.
        ServerFlag greetingFlag = (deviceType != null) ? deviceType.getGreetingFlag() : ServerFlag.GREETING_ACTIVE;
        greeting.setActiveFlag(hasFlag(greetingFlag));
        greeting.setUid(uid);
        return greeting;
    }

    /**
     * The attachment part with a new id, or null when the message has none. Path and filename
     * are set by the caller when the part is saved.
     */
    public VzAttachment toVzAttachment() {
        if (attContent == null) {
            return null;
        }
        VzAttachment attachment = new VzAttachment();
        attachment.setId(VisualVoicemailUtils.getInstance().generateUniqueAttachmentId());
        // The part's Content-Type, or application/octet-stream when it has none.
        attachment.setContentType(getAttContentTypeHeader() != null ? getAttContentTypeHeader() : "application/octet-stream");
        // The size is the in-memory byte count.
        attachment.setSize(attContent.length);
        return attachment;
    }

    /**
     * The message as sent by APPEND: the message headers, then a multipart/mixed body whose one
     * part is the attachment in base64.
     */
    public byte[] toMimeBytes() {
        // The boundary is requested anew on every call.
        String boundary = VisualVoicemailUtils.getInstance().generateUniqueBoundaryId();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Any Content-Type among the message headers is left out because the multipart/mixed
            // one written below replaces it.
            if (!entry.getKey().equalsIgnoreCase(HEADER_CONTENT_TYPE)) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
            }
        }
        // A Date with the current time is added only when none was set, so every appended message
        // carries one.
        if (headers.get(HEADER_DATE) == null) {
            sb.append(HEADER_DATE).append(": ").append(VisualVoicemailUtils.getInstance().getHeaderDateStr(new java.util.Date())).append("\r\n");
        }
        sb.append(HEADER_CONTENT_TYPE).append(": multipart/mixed; boundary=\"").append(boundary).append("\"\r\n");
        sb.append("\r\n");
        sb.append("--").append(boundary).append("\r\n");
        // Part headers are copied as stored, in the map's sorted order; a part without a
        // Content-Type header gets none.
        for (Map.Entry<String, String> entry : attHeaders.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
        }
        // A part header naming an encoding is kept; otherwise base64 is declared, matching the
        // content written next.
        if (attHeaders.get(HEADER_CONTENT_TRANSFER_ENCODING) == null) {
            sb.append(HEADER_CONTENT_TRANSFER_ENCODING).append(": base64\r\n");
        }
        sb.append("\r\n");
        if (attContent != null) {
            // The MIME encoder splits the base64 text into lines of 76 characters separated by
            // CRLF; without an attachment the part has headers only.
            sb.append(Base64.getMimeEncoder().encodeToString(attContent)).append("\r\n");
        }
        // The closing delimiter ends with two extra hyphens, unlike the opening one.
        sb.append("--").append(boundary).append("--\r\n");
        // US_ASCII turns any non-ASCII character in a header into '?'.
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public String toString() {
        return "[mailbox=" + mailbox + "][uid=" + uid + "][flags=" + flags + "][headers=" + headers +
                "][attHeaders=" + attHeaders + "][attSize=" + (attContent != null ? attContent.length : 0) + "]";
    }

    private String normalize(String fromTo) {
        // A missing address becomes an empty string, never null.
        if (fromTo == null) {
            return "";
        }
        // Drops a display name: "Alice <+15551230000@host>" keeps the address only.
        int lt = fromTo.indexOf('<');
        int gt = fromTo.indexOf('>');
        // Uses the first '<' and the first '>'; when they are absent or out of order, the whole
        // text is kept, so an address without brackets passes through trimmed.
        if (lt != -1 && gt > lt) {
            fromTo = fromTo.substring(lt + 1, gt);
        }
        return VisualVoicemailUtils.getInstance().normalizeFromTo(fromTo.trim());
    }

    private VoicemailPriority toPriority(String importance) {
        if (importance == null) {
            return VoicemailPriority.NORMAL;
        }
        // Matching happens after capitalizing: " HIGH " trims to "HIGH" and becomes "High"; a
        // value that create does not recognize gives UNKNOWN.
        VoicemailPriority priority = VoicemailPriority.create(capitalize(importance.trim()));
        return priority != null ? priority : VoicemailPriority.UNKNOWN;
    }

    private VoicemailSensitivity toSensitivity(String sensitivity) {
        if (sensitivity == null) {
            return VoicemailSensitivity.UNKNOWN;
        }
        VoicemailSensitivity ret = VoicemailSensitivity.create(capitalize(sensitivity.trim()));
        return ret != null ? ret : VoicemailSensitivity.UNKNOWN;
    }

    private String capitalize(String value) {
        // An empty string, such as a header of only spaces after trimming, comes back unchanged
        // instead of failing in substring(0, 1).
        if (value.length() == 0) {
            return value;
        }
        // Example: "nORMAL" becomes "Normal".
        return value.substring(0, 1).toUpperCase() + value.substring(1).toLowerCase();
    }

    private byte[] readAll(InputStream inputStream) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads 4096-byte chunks until read returns -1; the stream is left open for its owner to
        // close.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
