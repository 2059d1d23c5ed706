/*
 * Writes a PDU into the MMS store that VZUris points to and reads one back. persist turns the
 * headers into one message row, then inserts each address under the message's addr path and each
 * part under its part path. A part's data is kept either as row text or in the part's file. load
 * reverses this, rebuilding the headers, then the body, then the addresses. Header bytes cross the
 * store as ISO-8859-1 text through toIsoString and getBytes, which map each byte to one char and
 * back, and one instance per application context is shared through getPduPersister.
 */
package com.pelvatix.bvolte.mms.pdu;

import app.platform.common.util.logging.Log2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;

import com.google.android.mms.ContentType;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;
import com.pelvatix.bvolte.mms.ui.MessageUtils;
import com.pelvatix.common.VZUris;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stores a PDU (an M-Send.req to send, an M-Retrieve.conf received, an M-Notification.ind) in the
 * MMS store that VZUris names, the phone's in enhanced mode and the engine's own in over-the-top
 * mode, and loads an M-Send.req or an M-Notification.ind back: its headers in the message's row,
 * its addresses at .../&lt;id&gt;/addr and its parts at .../&lt;id&gt;/part, a part's data in its text or
 * in its file (.../part/&lt;id&gt;). The framework's PduPersister knows only the phone's store; the PDU
 * classes are the framework's.
 */
public class PduPersister {
    private static PduPersister sPersister;

    private final Context mContext;
    private final ContentResolver mResolver;

    private PduPersister(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    public static PduPersister getPduPersister(Context context) {
        // The context is compared by identity, so every component of one app reuses the instance,
        // and only the application context is kept, never a shorter-lived one.
        if (sPersister == null || sPersister.mContext != context.getApplicationContext()) {
            sPersister = new PduPersister(context.getApplicationContext());
        }
        return sPersister;
    }

    /** The bytes as ISO-8859-1 text, as the framework's PduPersister reads them. */
    public static String toIsoString(byte[] bytes) {
        return com.google.android.mms.pdu.PduPersister.toIsoString(bytes);
    }

    /** The ISO-8859-1 bytes of the text, as the framework's PduPersister writes them. */
    public static byte[] getBytes(String data) {
        return com.google.android.mms.pdu.PduPersister.getBytes(data);
    }

    /** The part types whose data is kept as text in the part's row, as the phone's store keeps them. */
    private static boolean isText(String type) {
        // Case-sensitive exact matches; these types keep their data in the part row's text column,
        // and all others keep it in the part's file.
        return ContentType.TEXT_PLAIN.equals(type) || ContentType.APP_SMIL.equals(type) || ContentType.TEXT_HTML.equals(type);
    }

    /**
     * A null value leaves the column out of the row instead of writing null.
     */
    private static void put(ContentValues v, String column, byte[] value) {
        if (value != null) {
            v.put(column, toIsoString(value));
        }
    }

    /**
     * The column is left out when the value equals the PDU's unset mark, e.g. -1 for a date or 0
     * for a part charset.
     */
    private static void put(ContentValues v, String column, long value, long unset) {
        if (value != unset) {
            v.put(column, value);
        }
    }

    /**
     * Each non-null address becomes a row of text, charset and header type; a null array or null
     * entries add nothing.
     */
    private static void putAddresses(List<ContentValues> list, int type, EncodedStringValue... values) {
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i] != null) {
                ContentValues v = new ContentValues(3);
                v.put(Mms.Addr.ADDRESS, toIsoString(values[i].getTextString()));
                v.put(Mms.Addr.CHARSET, values[i].getCharacterSet());
                v.put(Mms.Addr.TYPE, type);
                list.add(v);
            }
        }
    }

    /** The numbers of the addresses of these types. */
    private static List<String> numbers(List<ContentValues> addresses, int... types) {
        // Rows keep the order of the address list; every row comes from putAddresses, so its TYPE
        // is always set.
        List<String> numbers = new ArrayList<String>();
        for (ContentValues v : addresses) {
            for (int type : types) {
                if (v.getAsInteger(Mms.Addr.TYPE) == type) {
                    numbers.add(v.getAsString(Mms.Addr.ADDRESS));
                }
            }
        }
        return numbers;
    }

    /**
     * Stores the PDU in the box that uri names (VZUris.getMmsUri()'s inbox, sent, drafts or outbox)
     * and returns the message's uri. With createThreadId the message goes to the thread of its
     * recipients (a received one: of its sender, and with groupMmsEnabled of the others it was sent
     * to too); preOpenedFiles holds streams of parts' data uris already opened.
     */
    public Uri persist(GenericPdu pdu, Uri uri, boolean createThreadId, boolean groupMmsEnabled,
            HashMap<Uri, InputStream> preOpenedFiles) throws MmsException {
        // Headers collect here and address rows go in the list, and nothing is written until the
        // message row is inserted, because the addr and part rows need its id.
        ContentValues v = new ContentValues();
        List<ContentValues> addresses = new ArrayList<ContentValues>();
        v.put(Mms.MESSAGE_TYPE, pdu.getMessageType());
        v.put(Mms.MMS_VERSION, pdu.getMmsVersion());
        putAddresses(addresses, PduHeaders.FROM, pdu.getFrom());
        PduBody body = null;
        if (pdu instanceof MultimediaMessagePdu) {
            MultimediaMessagePdu m = (MultimediaMessagePdu) pdu;
            body = m.getBody();
            if (m.getSubject() != null) {
                put(v, Mms.SUBJECT, m.getSubject().getTextString());
                v.put(Mms.SUBJECT_CHARSET, m.getSubject().getCharacterSet());
            }
            // -1 means no date; the fallback below then stamps the current time.
            put(v, Mms.DATE, m.getDate(), -1);
            putAddresses(addresses, PduHeaders.TO, m.getTo());
        }
        if (pdu instanceof SendReq) {
            SendReq r = (SendReq) pdu;
            put(v, Mms.TRANSACTION_ID, r.getTransactionId());
            put(v, Mms.CONTENT_TYPE, r.getContentType());
            putAddresses(addresses, PduHeaders.CC, r.getCc());
            putAddresses(addresses, PduHeaders.BCC, r.getBcc());
        } else if (pdu instanceof RetrieveConf) {
            RetrieveConf r = (RetrieveConf) pdu;
            put(v, Mms.TRANSACTION_ID, r.getTransactionId());
            put(v, Mms.CONTENT_TYPE, r.getContentType());
            put(v, Mms.MESSAGE_ID, r.getMessageId());
            putAddresses(addresses, PduHeaders.CC, r.getCc());
        } else if (pdu instanceof NotificationInd) {
            NotificationInd n = (NotificationInd) pdu;
            put(v, Mms.TRANSACTION_ID, n.getTransactionId());
            put(v, Mms.CONTENT_LOCATION, n.getContentLocation());
        } else {
            throw new MmsException("Unsupported PDU type: " + pdu.getMessageType());
        }
        if (!v.containsKey(Mms.DATE)) {
            // The store keeps seconds, so milliseconds are divided by 1000, e.g. 5999 ms becomes
            // 5.
            v.put(Mms.DATE, System.currentTimeMillis() / 1000);
        }
        if (createThreadId) {
            List<String> recipients = numbers(addresses, PduHeaders.TO);
            // Any type but a send request, a notification included, threads by its sender; e.g. a
            // message from A to the local number and B gives [B, A] with group MMS and [A] without
            // it.
            if (pdu.getMessageType() != PduHeaders.MESSAGE_TYPE_SEND_REQ) {
                recipients = groupMmsEnabled ? numbers(addresses, PduHeaders.TO, PduHeaders.CC) : new ArrayList<String>();
                // Only the first entry whose text equals the local number exactly is removed.
                recipients.remove(MessageUtils.getLocalNumber());
                recipients.addAll(numbers(addresses, PduHeaders.FROM));
            }
            // With no recipients, e.g. a notification with no sender, THREAD_ID stays unset
            // instead of asking for a thread of nobody.
            if (!recipients.isEmpty()) {
                v.put(Mms.THREAD_ID, getOrCreateThreadId(recipients));
            }
        }

        Uri res = mResolver.insert(uri, v);
        if (res == null) {
            throw new MmsException("persist: failed to insert at " + uri);
        }
        // Only the returned row id is kept and re-based onto VZUris.getMmsUri(), so addr and part
        // rows hang off the generic message uri whatever box was given.
        Uri message = ContentUris.withAppendedId(VZUris.getMmsUri(), ContentUris.parseId(res));
        for (ContentValues a : addresses) {
            mResolver.insert(Uri.withAppendedPath(message, "addr"), a);
        }
        for (int i = 0; body != null && i < body.getPartsNum(); i++) {
            // The part's index in the body is stored as its seq.
            persistPart(body.getPart(i), i, message, preOpenedFiles);
        }
        Log2.d(PduPersister.class, "persist: " + message + ", parts = " + (body != null ? body.getPartsNum() : 0)
                + ", addresses = " + addresses.size());
        return message;
    }

    /** The thread of these recipients in the store that VZUris names (its threadID address). */
    private long getOrCreateThreadId(List<String> recipients) throws MmsException {
        Uri.Builder uri = VZUris.getMmsSmsThreadIdUri().buildUpon();
        for (String recipient : recipients) {
            // Each recipient becomes one more recipient query parameter; the store answers with a
            // row whose _ID is the thread.
            uri.appendQueryParameter("recipient", recipient);
        }
        // try-with-resources accepts a null cursor, so the check inside is enough; a missing row
        // ends in the MmsException below.
        try (Cursor c = mResolver.query(uri.build(), new String[] { Mms._ID }, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        throw new MmsException("persist: no thread for " + recipients);
    }

    private void persistPart(PduPart part, int seq, Uri message, HashMap<Uri, InputStream> preOpenedFiles)
            throws MmsException {
        // The type string also decides below whether the data goes to the text column or to the
        // part's file.
        String type = toIsoString(part.getContentType());
        ContentValues v = new ContentValues(9);
        v.put(Mms.Part.SEQ, seq);
        v.put(Mms.Part.CONTENT_TYPE, type);
        put(v, Mms.Part.NAME, part.getName());
        put(v, Mms.Part.CONTENT_DISPOSITION, part.getContentDisposition());
        put(v, Mms.Part.FILENAME, part.getFilename());
        put(v, Mms.Part.CONTENT_ID, part.getContentId());
        put(v, Mms.Part.CONTENT_LOCATION, part.getContentLocation());
        put(v, Mms.Part.CHARSET, part.getCharset(), 0);
        byte[] data = part.getData();
        if (isText(type) && data != null) {
            // The bytes are decoded with the part's charset, or with UTF-8 when it is 0, and
            // stored as a string.
            v.put(Mms.Part.TEXT, new EncodedStringValue(part.getCharset() != 0 ? part.getCharset() : CharacterSets.UTF_8, data).getString());
        }
        Uri uri = mResolver.insert(Uri.withAppendedPath(message, "part"), v);
        if (uri == null) {
            throw new MmsException("persistPart: failed to insert at " + message);
        }
        // A text part with data is complete after the row insert; any other part, a text one
        // without data included, has its bytes written to the part's file.
        if (v.containsKey(Mms.Part.TEXT)) {
            return;
        }
        try (OutputStream out = mResolver.openOutputStream(uri)) {
            // With neither data nor a data uri, the file is opened and closed empty.
            if (data != null) {
                out.write(data);
            } else if (part.getDataUri() != null) {
                // A stream already opened for this data uri is used instead of opening it again;
                // either way this try closes it after the copy.
                try (InputStream in = preOpenedFiles != null && preOpenedFiles.containsKey(part.getDataUri())
                        ? preOpenedFiles.get(part.getDataUri()) : mResolver.openInputStream(part.getDataUri())) {
                    copy(in, out);
                }
            }
        } catch (IOException e) {
            throw new MmsException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies to the end of the stream in chunks of up to 8192 bytes; neither stream is closed
        // here.
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
    }

    /** The bytes of a column's string, null when absent. */
    private static byte[] bytes(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A missing column (index -1) and an SQL NULL both give null; otherwise the string maps
        // back to bytes one char per byte.
        return i >= 0 && !c.isNull(i) ? getBytes(c.getString(i)) : null;
    }

    /** Hands a column's bytes to the setter of a header or part field, when the column has a value. */
    private static void set(Cursor c, String column, Consumer<byte[]> setter) {
        byte[] value = bytes(c, column);
        if (value != null) {
            setter.accept(value);
        }
    }

    private static long number(Cursor c, String column, long unset) {
        int i = c.getColumnIndex(column);
        // An absent column and a NULL one both give unset, so the caller's sentinel stands for
        // both.
        return i >= 0 && !c.isNull(i) ? c.getLong(i) : unset;
    }

    /**
     * Loads the message at uri (VZUris.getMmsUri()/&lt;id&gt;, or a box's) as its PDU: an M-Send.req
     * with its headers, addresses and parts, or an M-Notification.ind.
     */
    public GenericPdu load(Uri uri) throws MmsException {
        // Only the uri's id is kept, so a box uri such as the inbox's is read through the generic
        // message uri.
        Uri message = ContentUris.withAppendedId(VZUris.getMmsUri(), ContentUris.parseId(uri));
        try (Cursor c = mResolver.query(message, null, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                throw new MmsException("Bad uri: " + uri);
            }
            // A missing type reads as 0, which matches no supported type and is refused below.
            int type = (int) number(c, Mms.MESSAGE_TYPE, 0);
            GenericPdu pdu;
            if (type == PduHeaders.MESSAGE_TYPE_SEND_REQ) {
                SendReq r = new SendReq();
                set(c, Mms.TRANSACTION_ID, r::setTransactionId);
                set(c, Mms.CONTENT_TYPE, r::setContentType);
                pdu = r;
            } else if (type == PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND) {
                NotificationInd n = new NotificationInd();
                set(c, Mms.TRANSACTION_ID, n::setTransactionId);
                set(c, Mms.CONTENT_LOCATION, n::setContentLocation);
                pdu = n;
            } else {
                throw new MmsException("Unsupported PDU type " + type + ": " + uri);
            }
            // Version 0 counts as unset and is not copied, leaving the PDU's own value.
            if (number(c, Mms.MMS_VERSION, 0) != 0) {
                pdu.setMmsVersion((int) number(c, Mms.MMS_VERSION, 0));
            }
            // Of the loaded types only SendReq is multimedia; a NotificationInd gets no subject,
            // date or body.
            if (pdu instanceof MultimediaMessagePdu) {
                MultimediaMessagePdu m = (MultimediaMessagePdu) pdu;
                if (bytes(c, Mms.SUBJECT) != null) {
                    // A missing subject charset falls back to UTF-8.
                    m.setSubject(new EncodedStringValue((int) number(c, Mms.SUBJECT_CHARSET, CharacterSets.UTF_8),
                            bytes(c, Mms.SUBJECT)));
                }
                // A missing date is passed on as -1.
                m.setDate(number(c, Mms.DATE, -1));
                m.setBody(loadBody(message));
            }
            loadAddresses(pdu, message);
            return pdu;
        }
    }

    private void loadAddresses(GenericPdu pdu, Uri message) {
        try (Cursor c = mResolver.query(Uri.withAppendedPath(message, "addr"), null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                byte[] address = bytes(c, Mms.Addr.ADDRESS);
                if (address == null) {
                    continue;
                }
                // A row without address text has been skipped above; a missing charset defaults to
                // UTF-8.
                EncodedStringValue value = new EncodedStringValue((int) number(c, Mms.Addr.CHARSET, CharacterSets.UTF_8),
                        address);
                int type = (int) number(c, Mms.Addr.TYPE, 0);
                // FROM overwrites, so the last FROM row read wins; TO, CC and BCC append, and a
                // type the PDU cannot hold is dropped.
                if (type == PduHeaders.FROM) {
                    pdu.setFrom(value);
                } else if (type == PduHeaders.TO && pdu instanceof MultimediaMessagePdu) {
                    ((MultimediaMessagePdu) pdu).addTo(value);
                } else if (type == PduHeaders.CC && pdu instanceof SendReq) {
                    ((SendReq) pdu).addCc(value);
                } else if (type == PduHeaders.BCC && pdu instanceof SendReq) {
                    ((SendReq) pdu).addBcc(value);
                }
            }
        }
    }

    /** The parts in their order; a part's data is its text, else that of its file (.../part/&lt;id&gt;). */
    private PduBody loadBody(Uri message) throws MmsException {
        PduBody body = new PduBody();
        try (Cursor c = mResolver.query(Uri.withAppendedPath(message, "part"), null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                PduPart part = new PduPart();
                set(c, Mms.Part.CONTENT_TYPE, part::setContentType);
                set(c, Mms.Part.NAME, part::setName);
                set(c, Mms.Part.CONTENT_DISPOSITION, part::setContentDisposition);
                set(c, Mms.Part.FILENAME, part::setFilename);
                set(c, Mms.Part.CONTENT_ID, part::setContentId);
                set(c, Mms.Part.CONTENT_LOCATION, part::setContentLocation);
                part.setCharset((int) number(c, Mms.Part.CHARSET, 0));
                // The data uri comes from the part's row id under VZUris.getMmsPartUri(), so media
                // left unread here can be opened later.
                Uri uri = Uri.withAppendedPath(VZUris.getMmsPartUri(), c.getString(c.getColumnIndex(Mms.Part._ID)));
                part.setDataUri(uri);
                int text = c.getColumnIndex(Mms.Part.TEXT);
                // A part with no content type gets an empty type, which matches no media kind, so
                // its file is read in full.
                String type = part.getContentType() != null ? toIsoString(part.getContentType()) : "";
                // Text from the row becomes the data; image, audio and video stay behind the data
                // uri unread, and any other type is read in full now.
                if (!c.isNull(text)) {
                    part.setData(new EncodedStringValue(c.getString(text)).getTextString());
                } else if (!ContentType.isImageType(type) && !ContentType.isAudioType(type) && !ContentType.isVideoType(type)) {
                    part.setData(read(uri));
                }
                body.addPart(part);
            }
        }
        return body;
    }

    private byte[] read(Uri uri) throws MmsException {
        // Reads the whole file into memory; an IOException from opening or reading becomes an
        // MmsException.
        try (InputStream in = mResolver.openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new MmsException(e);
        }
    }
}
