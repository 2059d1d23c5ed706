/*
 * Connects sync-layer message objects (VMAMessage, VMAAttachment, DeliveryStatus) with the app's
 * MessageStore. It reads stored SMS and MMS items into VMAMessage objects, creates new SMS and MMS
 * rows from them, applies delivery, read and failure reports, and moves messages between sending
 * states. All store access goes through the single MessageStore taken from ApplicationSettings in
 * the constructor, and every store call here passes the one static token. Most status changes go
 * through the private setMessageStatus, which turns the store's boolean into 1 or 0 so callers can
 * count updated recipients. Attachments convert both ways: getPart turns a VMAAttachment into a
 * PduPart for persistParts, and populateAttachments turns stored media into VMAAttachments for
 * getMms.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu;

import app.platform.common.util.logging.Log2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.Media;
import com.pelvatix.bvolte.mms.db.MediaType;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.mms.pdu.PduContentTypes;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.DeliveryStatus;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@Deprecated
@SuppressLint("InlinedApi")
public class PDUDaoImpl implements PDUDao {
    /**
     * One static object shared by every instance, passed as the last argument of every
     * MessageStore call in this class and also handed out by getToken.
     */
    private static final Object token = new Object();
    /**
     * Boxed constants used as ContentValues values for the seen, read and error-code columns in
     * createNewSms.
     */
    private static final Integer zero = 0;
    private static final Integer one = 1;
    private final Context context;
    private final ApplicationSettings settings;
    private final MessageStore msgStore;
    /**
     * Report strings are matched case-insensitively, so "delivered" and "Delivered" both count;
     * any other value leaves the message unchanged and keeps that recipient out of the result.
     */
    private static final String DELIVERED = "DELIVERED";
    private static final String FAILED = "FAILED";
    private static final String READ = "READ";

    /**
     * The settings and store are looked up once here, and every later method works on that same
     * store.
     */
    public PDUDaoImpl(final Context context) {
        this.context = context;
        settings = ApplicationSettings.getInstance(context);
        msgStore = settings.getMessageStore();
    }

    /**
     * Walks each recipient's report string and updates that recipient's status on MMS row luid;
     * returns only the recipients whose update the store accepted. For example, {"a": "read", "b":
     * "pending"} can update only "a", giving ["a"] if the store returns true.
     */
    private ArrayList<String> applyMMSDelivery(final long luid, final Map<String, String> recipients,
                                                final String mid, final long threadId, final long timestampSecs) {
        Log2.d(PDUDaoImpl.class, "applyMMSDelivery: " + "messageId=" + mid + ", threadId=" + threadId + ", reports="
                + recipients);

        final ArrayList<String> results = new ArrayList<>(recipients.size());

        for (final String recipient : recipients.keySet()) {
            final String status = recipients.get(recipient);

            Log2.d(PDUDaoImpl.class, "MMS Delivery: " + "recipient=" + recipient + ", status=" + status);

            int count = 0;

            if (DELIVERED.equalsIgnoreCase(status)) {
                count = setMessageStatus(luid, MessageType.MMS, recipient, MessageStatus.DELIVERED, 0, 0, true);
            } else if (FAILED.equalsIgnoreCase(status)) {
                // Failures carry error code 224 and status code 10, the same pair used in
                // applyDeliveryStatus and createNewMms.
                count = setMessageStatus(luid, MessageType.MMS, recipient, MessageStatus.FAILED, 224, 10, true);
            } else if (READ.equalsIgnoreCase(status)) {
                count = setMessageStatus(luid, MessageType.MMS, recipient, MessageStatus.READ, 0, 0, true);
            }

            if (count != 0) {
                results.add(recipient);
            }
        }
        return results;
    }

    /**
     * The recipient is never passed to the store, so each matching entry updates the whole SMS row
     * luid. Two "delivered" recipients mark the row delivered twice, and both names are returned
     * if both calls succeed. READ reports are not applied to SMS.
     */
    private ArrayList<String> applySMSDelivery(final Map<String, String> recipients, final long luid) {

        Log2.d(PDUDaoImpl.class, "applySMSDelivery: luid=" + luid);
        final ArrayList<String> results = new ArrayList<>(recipients.size());

        for (final String recipient : recipients.keySet()) {
            final String status = recipients.get(recipient);

            Log2.d(PDUDaoImpl.class, "SMS Delivery: recipient=" + recipient + ", status=" + status);

            int count = 0;

            if (DELIVERED.equalsIgnoreCase(status)) {
                count = markSMSAsDelivered(luid);
            } else if (FAILED.equalsIgnoreCase(status)) {
                count = setMessageStatus(luid, MessageType.SMS, null, MessageStatus.FAILED, 64, 4, true);
            }

            if (count != 0) {
                results.add(recipient);
            }
        }
        return results;
    }

    /**
     * Keeps only the addresses in item.to whose type equals addressType (one of the PduHeaders TO,
     * CC or BCC constants) and passes each through parseAdddressForChecksum.
     */
    private ArrayList<String> getMmsRecipients(final MessageItem item, final int addressType) {
        final ArrayList<String> toRecipients = new ArrayList<>();

        for (final MessageAddress address : item.to) {
            if (address.getType() == addressType) {
                toRecipients.add(ApplicationSettings.parseAdddressForChecksum(address.getAddr()));
            }
        }

        return toRecipients;
    }

    /**
     * Builds a PduPart that points at the attachment's temporary data URI through setDataUri, so
     * the part holds a reference to the data rather than the bytes themselves.
     */
    private PduPart getPart(final VMAAttachment attachment, final long luid, final long threadId) {
        Log2.d(PDUDaoImpl.class, "persistPart: luid = " + luid + ", attachment = " + attachment);

        final PduPart part = new PduPart();

        String contentType = attachment.getMimeType();

        // keep only the bare mime type
        if (contentType != null && contentType.contains("\n")) {
            // Example: "image/jpeg; name=a.jpg\nX" becomes "image/jpeg; name=a.jpg" here and
            // "image/jpeg" after the ';' split. Surrounding spaces are not trimmed, so "image/jpeg
            // ;x" keeps a trailing space.
            contentType = contentType.split("\n", 2)[0];
        }
        if (contentType != null && contentType.contains(";")) {
            contentType = contentType.split(";", 2)[0];
        }

        if (contentType != null) {
            part.setContentType(contentType.getBytes());
        } else {
            // A null mime type falls back to the first entry of PduContentTypes.contentTypes.
            part.setContentType(PduContentTypes.contentTypes[0].getBytes());
        }

        final String name = attachment.getAttachmentName();
        if (name != null) {
            part.setName(name.getBytes());
        }
        // getAttachmentId and getXSectionId are dereferenced without a null check, so both must be
        // non-null or a NullPointerException is thrown. The X section id is stored as the content
        // disposition.
        part.setContentId(attachment.getAttachmentId().getBytes());
        part.setContentDisposition(attachment.getXSectionId().getBytes());
        // Like setName above, the filename is set only when the attachment name is present.
        if (name != null) {
            part.setFilename(name.getBytes());
        }
        part.setContentTransferEncoding("binary".getBytes());

        // Every part needs some identifier. A time-based octal content location is used only if
        // none of location, name, filename or content id is set. Content id is
        // always set just above, so in practice this branch is not reached.
        if (part.getContentLocation() == null && part.getName() == null && part.getFilename() == null
                && part.getContentId() == null) {
            part.setContentLocation(Long.toOctalString(System.currentTimeMillis()).getBytes());
        }

        part.setDataUri(attachment.getTempPartUri());

        return part;
    }

    /**
     * Unlike getMmsRecipients, this takes every address in item.to regardless of type and
     * normalizes it only when doChecksum is true.
     */
    private ArrayList<String> getRecipients(final MessageItem item, final boolean doChecksum) {
        final ArrayList<String> results = new ArrayList<>();

        for (final MessageAddress address : item.to) {
            final String recipient = address.getAddr();
            results.add((doChecksum) ? ApplicationSettings.parseAdddressForChecksum(recipient) : recipient);
        }

        return results;
    }

    /**
     * Exposes the shared token so code outside this class can pass the same object.
     */
    public static Object getToken() {
        return token;
    }

    /**
     * Makes three passes over item.to, one for each address type, and sets the To, Cc and Bcc
     * lists on the message. Each list may be empty.
     */
    private void populateAdr(final MessageItem item, final VMAMessage message) {
        final ArrayList<String> to = getMmsRecipients(item, PduHeaders.TO);
        message.setToAddrs(to);
        Log2.d(PDUDaoImpl.class, "populateAdr():TO Address:" + to);
        final ArrayList<String> cc = getMmsRecipients(item, PduHeaders.CC);
        message.setCcAddrs(cc);
        Log2.d(PDUDaoImpl.class, "populateAdr():CC Address:" + cc);
        final ArrayList<String> bcc = getMmsRecipients(item, PduHeaders.BCC);
        message.setBccAddrs(bcc);
        Log2.d(PDUDaoImpl.class, "populateAdr():BCC Address:" + bcc);
    }

    /**
     * Skips TEXT and SMIL media and turns every other media entry into an attachment whose name is
     * the source with one leading dot and everything from the next dot onward removed. For
     * example, ".photo.tar.jpg" becomes "photo.tar.jpg" and then "photo". media.uri must be
     * non-null.
     */
    private void populateAttachments(final MessageItem item, final VMAMessage message) {
        final ArrayList<VMAAttachment> attachments = new ArrayList<>();
        for (final Media media : item.media.getMedia()) {
            if (media.type == MediaType.TEXT || media.type == MediaType.SMIL) {
                continue;
            }

            final VMAAttachment attachment = new VMAAttachment();
            String fname = media.source;
            if (TextUtils.isEmpty(fname)) {
                Log2.warn(PDUDaoImpl.class, "populateAttachments: no filename in " + media);
                // A missing source gets a time-based placeholder, which contains no dot and passes
                // through the trimming below unchanged.
                fname = "NoFname" + System.currentTimeMillis();
            }
            // Only one leading dot is removed, so "..x.jpg" becomes ".x.jpg", the dot is then
            // found at index 0 and the name becomes empty.
            if (fname.startsWith(".")) {
                fname = fname.substring(1);
            }
            final int dot = fname.indexOf(".");
            if (dot >= 0) {
                fname = fname.substring(0, dot);
            }
            attachment.setAttachmentName(fname);

            attachment.setMimeType(media.contentType);
            attachment.setDataURI(media.uri.toString());
            attachments.add(attachment);
        }

        Log2.d(PDUDaoImpl.class, "populateAttachments: attachments = " + attachments);

        // When every media entry was text or SMIL, setAttachments is not called and the message
        // keeps whatever attachment list it already had.
        if (!attachments.isEmpty()) {
            message.setAttachments(attachments);
        }
    }

    /**
     * Copies the header fields of a stored MMS. Type 2 marks MMS here and in getMessageForMapping,
     * where SMS uses 1. item.time is taken as milliseconds by Date.
     */
    private void populateMmsData(final MessageItem item, final VMAMessage message) {
        message.setMessageType(2);
        message.setLuid(item.rowId);
        message.setMessageText(item.body);
        message.setLocalThreadId(item.threadId);
        message.setMessageSubject(item.subject);
        message.setFlagSent(item.isOutbound());
        message.setMessageTime(new Date(item.time));
    }

    /**
     * Wraps MessageStore.setMessageStatus. The failed flag is derived from status == FAILED, and
     * the store's boolean result becomes 1 or 0. status may be null, as it is from
     * moveMMStoSendFailed for codes below 224.
     */
    private int setMessageStatus(final long luid, final MessageType mType, final String recip, final MessageStatus status,
                                 final int errorCode, final int statusCode, final boolean updateThread) {
        Log2.d(PDUDaoImpl.class, "setMessageStatus: " + "luid = " + luid + ", type = " + mType + ", recip = "
                + recip + ", status = " + status);

        return msgStore.setMessageStatus(luid, mType, recip, status, status == MessageStatus.FAILED, errorCode,
                statusCode, null, true, updateThread, null, token) ? 1 : 0;
    }

    /**
     * Sends SMS reports to applySMSDelivery and MMS reports to applyMMSDelivery. The MMS path gets
     * the timestamp in whole seconds by integer division, so 5500 ms becomes 5.
     */
    @Override
    public ArrayList<String> applyDeliveryReports(final Map<String, String> recipients, String messageId,
                                                         final long threadId, final long luid,
                                                         final boolean isSMS, final long timestampMillis) {

        if (isSMS) {
            return applySMSDelivery(recipients, luid);
        } else {
            return applyMMSDelivery(luid, recipients, messageId, threadId, timestampMillis / 1000);
        }
    }

    /**
     * For SMS, a failure is checked before delivery and read reports are ignored. For MMS,
     * delivered wins over read, read wins over failed, and a status that is none of the three
     * returns early without touching the store. The result of each store call is not checked.
     */
    @Override
    public int applyDeliveryStatus(VMAMapping mapping, DeliveryStatus deliveryStatus) {
        int result = 0;
        if (mapping.isSMS()) {
            if (deliveryStatus.isFailed()) {
                setMessageStatus(mapping.getLuid(), MessageType.SMS, null, MessageStatus.FAILED, 64, 4, true);
            } else if (deliveryStatus.isDelivered()) {
                markSMSAsDelivered(mapping.getLuid());
            }
        } else // MMS
        {
            MessageType type = MessageType.MMS;
            MessageStatus status;
            int ec = 0;
            int sc = 0;

            long luid = mapping.getLuid();
            String recipient = deliveryStatus.getRecipient();

            if (deliveryStatus.isDelivered()) {
                status = MessageStatus.DELIVERED;
            } else if (deliveryStatus.isRead()) {
                status = MessageStatus.READ;
            } else if (deliveryStatus.isFailed()) {
                status = MessageStatus.FAILED;
                ec = 224;
                sc = 10;
            } else {
                return 0;
            }

            setMessageStatus(luid, type, recipient, status, ec, sc, true);
        }

        return result;
    }

    /**
     * Removes the messages with this id that are in AVAILABLE or DOWNLOADING status. Only the
     * DOWNLOADING deletion's results are returned.
     */
    @Override
    public DeleteMessageResults clearPendingDownloadNotification(final String messageId) {
        msgStore.deleteMessages(messageId, MessageStatus.AVAILABLE, null, token);
        return msgStore.deleteMessages(messageId, MessageStatus.DOWNLOADING, null, token);
    }

    /**
     * VMAPduParser saves the PDU and supplies the thread id, and both luid and thread id are
     * written back to the message even when saving failed and luid is 0. Delivery reports are
     * applied only when a row exists. notifyMediaScanner is passed as setMessageStatus's
     * updateThread argument.
     */
    @Override
    public long createNewMms(final VMAMessage message, final String mid, final boolean notifyMediaScanner) {
        Log2.d(PDUDaoImpl.class, "createNewMms called");
        final VMAPduParser parser = new VMAPduParser(context, message, mid);
        final Uri uri = parser.savePdu(notifyMediaScanner);
        // ContentUris.parseId reads the row id from the last path segment of the inserted URI.
        long luid = (uri == null) ? 0 : ContentUris.parseId(uri);
        message.setLuid(luid);
        message.setLocalThreadId(parser.getThreadId());

        if (luid != 0) {
            // apply delivery
            for (final DeliveryStatus ds : message.getDeliveryReports()) {
                Log2.d(PDUDaoImpl.class, "MMS Delivery: status=" + ds);
                if (ds.isDelivered()) {
                    setMessageStatus(luid, MessageType.MMS, ds.getRecipient(), MessageStatus.DELIVERED, 0, 0,
                            notifyMediaScanner);
                } else if (ds.isFailed()) {
                    setMessageStatus(luid, MessageType.MMS, ds.getRecipient(), MessageStatus.FAILED, 224, 10,
                            notifyMediaScanner);
                } else if (ds.isRead()) {
                    setMessageStatus(luid, MessageType.MMS, ds.getRecipient(), MessageStatus.READ, 0, 0,
                            notifyMediaScanner);
                }
            }
        }

        Log2.d(PDUDaoImpl.class, "createNewMms returning " + luid);
        return luid;
    }

    @Override
    public long createNewSms(final VMAMessage message, final boolean notifyMediaScanner) {
        Log2.d(PDUDaoImpl.class, "VMAMesgDAO.addSMS called");
        final ContentValues values = new ContentValues();
        boolean failed = false;

        // Reports are applied in list order, and ContentValues.put replaces earlier values. A
        // later delivered report therefore overwrites STATUS after a failure, but the failed TYPE
        // and error code 4 stay because nothing clears them.
        for (final DeliveryStatus ds : message.getDeliveryReports()) {
            if (ds.isDelivered()) {
                values.put(Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.STATUS_COMPLETE);
            } else if (ds.isFailed()) {
                values.put(Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.STATUS_FAILED);
                values.put(Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.MESSAGE_TYPE_FAILED);
                values.put(Telephony.TextBasedSmsColumns.ERROR_CODE, 4);
                failed = true;
            } else if (ds.isRead()) {
                values.put(Telephony.TextBasedSmsColumns.READ, PDUDaoImpl.one);
            }
        }

        // Error code 0 is written only when no report was a failure, so it never overwrites the
        // failure code.
        if (!failed) {
            values.put(Telephony.TextBasedSmsColumns.ERROR_CODE, zero);
        }

        final HashSet<String> addrs = new HashSet<>();

        // A sent message yields one entry, all To addresses joined with ";". A received message
        // yields one entry per distinct From address after parseAndRemoveVZUrl, and the HashSet
        // drops duplicates.
        if (message.isFlagSent()) {
            addrs.add(TextUtils.join(";", message.getToAddrs()));
        } else {
            for (final String addr : message.getFromList()) {
                addrs.add(AppUtils.parseAndRemoveVZUrl(addr));
            }
        }

        // The thread id comes from the store for this address set and is written to the message
        // before the insert, so it is set even if the insert then fails.
        final long threadId = msgStore.getThreadId(ThreadType.TELEPHONY, null, addrs, true);
        message.setLocalThreadId(threadId);

        values.put(Telephony.TextBasedSmsColumns.DATE, message.getMessageTime().getTime());
        // The seen flag is written to both SEEN and READ, which replaces any READ = 1 set from a
        // read report. A read report on a message whose seen flag is false ends with READ 0.
        final Integer seen = (message.isFlagSeen()) ? PDUDaoImpl.one : PDUDaoImpl.zero;
        values.put(Telephony.TextBasedSmsColumns.SEEN, seen);
        values.put(Telephony.TextBasedSmsColumns.READ, seen);
        values.put(Telephony.TextBasedSmsColumns.DATE, message.getMessageTime().getTime());
        values.put(Telephony.TextBasedSmsColumns.BODY, message.getMessageText());

        // Only the first address the HashSet yields is stored. With several distinct From
        // addresses, which one is used depends on set iteration order.
        for (final String addr : addrs) {
            values.put(Telephony.TextBasedSmsColumns.ADDRESS, addr);
            break;
        }

        // Sent or inbox type is set only when no failure was recorded, so a failed message keeps
        // MESSAGE_TYPE_FAILED.
        if (!failed) {
            int type = Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT;
            if (!message.isFlagSent()) {
                type = Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX;
            }
            values.put(Telephony.TextBasedSmsColumns.TYPE, type);
        }

        long luid = 0;
        // A null MessageData means the insert did not succeed, so the method returns 0 and leaves
        // the message's luid unchanged.
        final MessageData md = msgStore.addMessage(MessageType.SMS, values, true, null, null, null,
                notifyMediaScanner, null, token);
        if (md != null) {
            luid = md.rowId;
            message.setLuid(luid);
            message.setLocalThreadId(threadId);
        }

        Log2.d(PDUDaoImpl.class, "VMAMesgDAO.addSMS returning " + luid);

        return luid;
    }

    @Override
    public int deleteMessage(final long luid) {
        final DeleteMessageResults results = msgStore.deleteMessages(new Long[]{luid}, false, null, token);

        Log2.d(PDUDaoImpl.class, "deleteMessage: luid = " + luid + ", results = " + results);

        return (results != null) ? results.deletedMsgs.size() : 0;
    }

    @Override
    public int deletePart(final Uri uri) {
        Log2.d(PDUDaoImpl.class, "thumbnail uri deleted is: " + uri);
        // a part fetched from the message store is kept in a file
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).delete() ? 1 : 0;
        }
        return SqliteWrapper.delete(context, uri, null, null);
    }

    @Override
    public VMAMessage getMessageForMapping(final long luid) {
        VMAMessage result = null;
        final MessageItem item = msgStore.getMessage(luid);

        if (item != null) {
            result = new VMAMessage();

            result.setLuid(luid);
            result.setLocalThreadId(item.threadId);
            result.setMessageTime(new Date(item.time));
            result.setLocalMessageBox((item.isOutbound()) ? 1 : 2);
            result.setFlagSeen(item.isOutbound());
            final ArrayList<String> from = new ArrayList<>(1);
            from.add(ApplicationSettings.parseAdddressForChecksum(item.from));
            result.setFromList(from);

            final ArrayList<String> to = getRecipients(item, true);
            result.setToAddrs(to);

            if (item.isSms()) {
                result.setMessageType(1);
                result.setMessageText(item.body);
            } else if (item.isMms()) {
                result.setMessageType(2);
                result.setMessageId(item.mid);
            }
        }

        return result;
    }

    @Override
    public VMAMessage getMms(final long luid) {
        final MessageItem item = msgStore.getMessage(luid);
        VMAMessage message = null;

        if (item != null) {
            message = new VMAMessage();

            populateMmsData(item, message);
            populateAdr(item, message);
            populateAttachments(item, message);
        }

        return message;
    }

    @Override
    public VMAMessage getSMS(final long luid) {
        final MessageItem item = msgStore.getMessage(luid);
        VMAMessage message = null;

        if (item != null) {
            message = new VMAMessage();

            message.setMessageType(1);
            message.setMessageText(item.body);

            final ArrayList<String> addrs = new ArrayList<>();
            addrs.add(ApplicationSettings.parseAdddressForChecksum(item.getRemoteAddress()));

            message.setToAddrs(addrs);
            message.setLocalMessageBox((item.isOutbound()) ? 1 : 2);

            message.setLocalThreadId(item.threadId);
            message.setMessageTime(new Date(item.time));
            message.setLuid(luid);
        }

        return message;
    }

    @Override
    public boolean isExistingMms(final String mid, final boolean sent) {
        final boolean result = (msgStore.getMessage(mid, sent, false) != null);

        Log2.d(PDUDaoImpl.class, "isExistingMms: mid = " + mid + ", result = " + result);

        return result;
    }

    @Override
    public boolean markMessageAsRead(final long luid) {
        return msgStore.markMessageRead(luid, null, token);
    }

    @Override
    public int markSMSAsDelivered(final long luid) {
        return setMessageStatus(luid, MessageType.SMS, null, MessageStatus.DELIVERED, 0, 0, true);
    }

    @Override
    public boolean mmsHasAttachement(final long luid) {
        final MessageItem item = msgStore.getMessage(luid);
        return ((item != null) && item.hasMedia());
    }

    @Override
    public boolean mmsHasAttachement(final Uri uri) {

        return mmsHasAttachement(ContentUris.parseId(uri));
    }

    @Override
    public boolean moveMMStoOutbox(final long workLuid) {
        return msgStore.setMessageStatus(workLuid, MessageType.MMS, null, MessageStatus.SENDING, false, 0, 0, null,
                false, true, null, token);
    }

    @Override
    public int moveMMStoSendFailed(final long workLuid, final int statusCode) {
        final MessageStatus status = (statusCode >= 224) ? MessageStatus.FAILED : null;

        return setMessageStatus(workLuid, MessageType.MMS, null, status, statusCode, 10, true);
    }

    @Override
    public int moveMMStoSent(final long workLuid, final String newMid, final int result) {
        return msgStore.setMessageStatus(workLuid, MessageType.MMS, null, MessageStatus.SENT, false, result, 0,
                newMid, true, true, null, token) ? 1 : 0;
    }

    @Override
    public boolean moveSMStoOutbox(final long workLuid) {
        // Like moveMMStoOutbox, this calls the store directly and returns its boolean.
        return msgStore.setMessageStatus(workLuid, MessageType.SMS, null, MessageStatus.SENDING, false, 0, 0, null,
                false, true, null, token);
    }

    @Override
    public int moveSMStoSendFailed(final long workLuid, final int updateMessageStatus) {
        // Marks the SMS FAILED with zero codes, unlike the 64 and 4 used by the delivery-report
        // paths.
        return setMessageStatus(workLuid, MessageType.SMS, null, MessageStatus.FAILED, 0, 0, true);
    }

    @Override
    public int moveSMStoSent(final long workLuid, final int updateMessageStatus) {
        // Marks the SMS SENT through setMessageStatus with zero codes, returning 1 or 0.
        return setMessageStatus(workLuid, MessageType.SMS, null, MessageStatus.SENT, 0, 0, true);
    }

    @Override
    public void persistParts(final List<VMAAttachment> vmaAttachments, final long luid, final String mid, final long threadId,
                             final long partId, final boolean notifyMediaScanner) {
        Log2.d(PDUDaoImpl.class, "persistParts: luid = " + luid + ", threadId = " + threadId + ", attachments = "
                + vmaAttachments);
        final ArrayList<PduPart> parts = new ArrayList<>(vmaAttachments.size());

        for (final VMAAttachment attachment : vmaAttachments) {
            parts.add(getPart(attachment, luid, threadId));
        }

        msgStore.updateMedia(luid, parts, false, null);
    }

    @Override
    public void updateMMSTime(final long luid, final long time, final long threadid) {

        // Check the time, sometime its in milliseconds, sometime in seconds. It should be in millis.
        long tempTime = time;
        // Values below Integer.MAX_VALUE (2147483647) are taken as seconds, so 1500000000 becomes
        // 1500000000000. Larger values are kept as milliseconds.
        if (time < Integer.MAX_VALUE) {
            tempTime = time * 1000L;
        }

        msgStore.updateMessage(luid, MessageType.MMS, tempTime, null, null, 0L, null, null, null, true, null, token);
        Log2.d(PDUDaoImpl.class,
                "updateMMSTime luid=" + luid + ",new timeStamp=" + time + ",threadId=" + threadid
                        + ", updated time: " + tempTime);
    }

    @Override
    public void updateSMSTime(final long luid, final long time, final long threadid) {
        msgStore.updateMessage(luid, MessageType.SMS, time, null, null, 0L, null, null, null, true, null, token);
        Log2.d(PDUDaoImpl.class, "updateSMSTime luid=" + luid + ",new timeStamp=" + time + ",threadId=" + threadid);
    }

}
