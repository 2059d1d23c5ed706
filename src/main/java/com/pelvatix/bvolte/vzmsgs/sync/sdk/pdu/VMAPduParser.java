/*
 * Saves one MMS read from the remote store into the phone's message store. The constructor takes
 * the message and its message id. savePdu then collects the from and to addresses, picks the
 * thread from the other parties, fills the MMS header columns and passes them, with the body from
 * getBody, to MessageStore.addMessage. getThreadId only holds the thread of the last savePdu call,
 * so it is meaningful only after that call. getBody links attachments by their temporary part
 * URIs, so they must be fetched before saving.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu;

import app.platform.common.util.logging.Log2;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Turns an MMS of the message store into an MMS of the phone's message store: its headers, its
 * addresses and a body of the text and the attachments already fetched into temporary parts.
 */
public class VMAPduParser {

    private final Context context;
    private final VMAMessage message;
    private final String mid;
    /**
     * Zero until savePdu sets it from the store's thread lookup.
     */
    private long threadId;

    public VMAPduParser(Context context, VMAMessage message, String mid) {
        this.context = context;
        this.message = message;
        this.mid = mid;
    }

    public long getThreadId() {
        return threadId;
    }

    private PduBody getBody() {
        PduBody body = new PduBody();
        // Any text becomes the first part, a UTF-8 text/plain part named text.txt. An empty or
        // null text adds no part.
        String text = message.getMessageText();
        if (!TextUtils.isEmpty(text)) {
            PduPart part = new PduPart();
            part.setContentType(ContentType.TEXT_PLAIN.getBytes());
            part.setCharset(CharacterSets.UTF_8);
            part.setContentLocation("text.txt".getBytes());
            part.setData(text.getBytes());
            body.addPart(part);
        }
        List<VMAAttachment> attachments = message.getAttachments();
        if (attachments != null) {
            for (VMAAttachment attachment : attachments) {
                // Attachments without a temporary part are left out, so a partly fetched message
                // is saved with only the parts it has.
                if (attachment.getTempPartUri() == null) {
                    continue;
                }
                PduPart part = new PduPart();
                // A missing MIME type is stored as application/octet-stream.
                part.setContentType((attachment.getMimeType() != null ? attachment.getMimeType()
                        : "application/octet-stream").getBytes());
                // The part name and content location come from the attachment name, or else the
                // section id. When both are null, the part has neither.
                String name = attachment.getAttachmentName() != null ? attachment.getAttachmentName()
                        : attachment.getXSectionId();
                if (name != null) {
                    part.setName(name.getBytes());
                    part.setContentLocation(name.getBytes());
                }
                // The part holds only the URI of the fetched data, not its bytes.
                part.setDataUri(attachment.getTempPartUri());
                body.addPart(part);
            }
        }
        return body;
    }

    /**
     * Adds the MMS to the phone's message store and returns its URI, or null when it was not added.
     * A sent message goes to the sent box with its recipients; a received one to the inbox with its
     * sender.
     */
    public Uri savePdu(boolean notify) {
        MessageStore store = ApplicationSettings.getInstance(context).getMessageStore();
        boolean sent = message.isFlagSent();
        List<MessageAddress> addresses = new ArrayList<MessageAddress>();
        // The parties pick the thread: the senders of a received message, the recipients of a sent
        // one. Either way the thread is the one with the other side.
        HashSet<String> parties = new HashSet<String>();
        if (message.getFromList() != null) {
            for (String from : message.getFromList()) {
                // From addresses pass through AppUtils.parseAndRemoveVZUrl before they are stored
                // or used for the thread. To addresses are used as given.
                String addr = AppUtils.parseAndRemoveVZUrl(from);
                // Every address is marked SENT or RECEIVED by the message direction, whichever
                // list it came from.
                addresses.add(new MessageAddress(addr, PduHeaders.FROM, sent ? MessageStatus.SENT : MessageStatus.RECEIVED));
                if (!sent) {
                    parties.add(addr);
                }
            }
        }
        if (message.getToAddrs() != null) {
            for (String to : message.getToAddrs()) {
                addresses.add(new MessageAddress(to, PduHeaders.TO, sent ? MessageStatus.SENT : MessageStatus.RECEIVED));
                if (sent) {
                    parties.add(to);
                }
            }
        }
        // Stored in the field before the insert, so getThreadId returns it even when addMessage
        // returns no data.
        threadId = store.getThreadId(ThreadType.TELEPHONY, null, parties, true);

        ContentValues values = new ContentValues();
        values.put(Telephony.BaseMmsColumns.THREAD_ID, threadId);
        // MMS dates are kept in seconds, so milliseconds are divided by 1000 and the remainder is
        // dropped; for example, 5999 ms gives 5.
        values.put(Telephony.BaseMmsColumns.DATE, message.getMessageTime().getTime() / 1000);
        values.put(Telephony.BaseMmsColumns.MESSAGE_BOX, sent ? Telephony.BaseMmsColumns.MESSAGE_BOX_SENT
                : Telephony.BaseMmsColumns.MESSAGE_BOX_INBOX);
        // A sent message is stored as a send request and a received one as a retrieve
        // confirmation, matching the box chosen above.
        values.put(Telephony.BaseMmsColumns.MESSAGE_TYPE, sent ? PduHeaders.MESSAGE_TYPE_SEND_REQ
                : PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF);
        values.put(Telephony.BaseMmsColumns.MESSAGE_ID, mid);
        values.put(Telephony.BaseMmsColumns.CONTENT_TYPE, ContentType.MULTIPART_RELATED);
        // Both read and seen follow the seen flag.
        values.put(Telephony.BaseMmsColumns.READ, message.isFlagSeen() ? 1 : 0);
        values.put(Telephony.BaseMmsColumns.SEEN, message.isFlagSeen() ? 1 : 0);
        // The subject column is set only when there is a subject.
        if (message.getMessageSubject() != null) {
            values.put(Telephony.BaseMmsColumns.SUBJECT, message.getMessageSubject());
        }

        MessageData md = store.addMessage(MessageType.MMS, values, true, addresses, null, getBody(), notify, null,
                PDUDaoImpl.getToken());
        Log2.d(VMAPduParser.class, "savePdu: mid = " + mid + ", data = " + md);
        // Null when the store returned no data for the insert.
        return md != null ? md.uri : null;
    }
}
