/*
 * Holds the draft's text, subject, recipients and attachment URIs, plus a bit set whose non-zero
 * value routes send to the MMS path. The subject, e-mail and attachment setters keep their bits in
 * step; the other bits change only through updateState. send takes a snapshot of recipients,
 * thread id and text on the caller's thread, then on a new thread either hands the text to the SMS
 * sender or builds an M-Send.req from the attachments and text, persists it in the MMS outbox,
 * records it in the message store and hands it to the MMS sender. Failures on that thread are only
 * logged.
 */
package com.pelvatix.bvolte.mms.data;

import app.platform.common.util.logging.Log2;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.android.mms.ContentType;
import com.google.android.mms.pdu.CharacterSets;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.dom.smil.parser.SmilXmlSerializer;
import com.pelvatix.bvolte.mms.model.ImageModel;
import com.pelvatix.bvolte.mms.model.MediaModel;
import com.pelvatix.bvolte.mms.model.SlideModel;
import com.pelvatix.bvolte.mms.model.SlideshowModel;
import com.pelvatix.bvolte.mms.model.SmilHelper;
import com.pelvatix.bvolte.mms.pdu.PduPersister;
import com.pelvatix.bvolte.vzmsgs.VZMessageSender;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The message being composed: text, subject, recipients and attachments, and the state bits that
 * decide whether it goes as SMS or MMS. send() hands it to the sender of its kind.
 */
public class WorkingMessage {
    // State bits; any of them set makes the message an MMS
    public static final int RECIPIENTS_REQUIRE_MMS = 1;
    /**
     * The bits are distinct powers of two, so they combine: a subject plus an attachment gives 2 |
     * 4 = 6.
     */
    public static final int HAS_SUBJECT = 2;
    public static final int HAS_ATTACHMENT = 4;
    public static final int LENGTH_REQUIRES_MMS = 8;
    public static final int FORCE_MMS = 16;
    public static final int MULTIPLE_RECIPIENTS = 32;


    private final Context mContext;
    private int mMmsState;
    private CharSequence mText;
    private CharSequence mSubject;
    private List<String> mWorkingRecipients;
    private Conversation mConversation;
    private boolean mHasEmail;
    private boolean mSendOverVMA;
    private final List<Uri> mAttachments = new ArrayList<Uri>();
    /**
     * Parallel to mAttachments: index i holds the type of attachment i. Every add and clear
     * touches both lists, so they always have the same length.
     */
    private final List<Integer> mAttachmentTypes = new ArrayList<Integer>();

    private WorkingMessage(Context context) {
        mContext = context != null ? context : VMASDK.getApplicationContext();
    }

    /** An empty message; with a null context the SDK's application context is used. */
    public static WorkingMessage createEmpty(Context context) {
        return new WorkingMessage(context);
    }

    /** Sets or clears one state bit; notify is for a listening compose screen (none here). */
    public void updateState(int state, boolean on, boolean notify) {
        int oldState = mMmsState;
        if (on) {
            // Starting from 2, turning on 4 gives 6; turning 2 off afterwards leaves 4.
            mMmsState |= state;
        } else {
            mMmsState &= ~state;
        }
        Log2.d(WorkingMessage.class, "updateState: " + oldState + " -> " + mMmsState);
    }

    public boolean requiresMms() {
        // Any set bit makes the value positive, which is what selects the MMS path in send.
        return mMmsState > 0;
    }

    public void setText(CharSequence s) {
        mText = s;
    }

    public CharSequence getText() {
        return mText;
    }

    public boolean hasText() {
        // Text made only of whitespace counts as no text.
        return mText != null && TextUtils.getTrimmedLength(mText) > 0;
    }

    public void setSubject(CharSequence s, boolean notify) {
        mSubject = s;
        // A null or empty subject clears HAS_SUBJECT, which returns the message to SMS when no
        // other bit is set.
        updateState(HAS_SUBJECT, !TextUtils.isEmpty(s), notify);
    }

    public CharSequence getSubject() {
        return mSubject;
    }

    public boolean hasSubject() {
        return !TextUtils.isEmpty(mSubject);
    }

    public void setWorkingRecipients(List<String> numbers) {
        mWorkingRecipients = numbers;
    }

    public List<String> getWorkingRecipients() {
        return mWorkingRecipients;
    }

    public boolean hasWorkingRecipients() {
        return mWorkingRecipients != null && !mWorkingRecipients.isEmpty();
    }

    public void setConversation(Conversation conv) {
        mConversation = conv;
    }

    /** hasEmail: a recipient is an email address, which an SMS cannot reach. */
    public void setHasEmail(boolean hasEmail, boolean notify) {
        mHasEmail = hasEmail;
        updateState(RECIPIENTS_REQUIRE_MMS, hasEmail, notify);
    }

    /**
     * A message to an email address goes as MMS; the recipients are checked again here because
     * they may have been set after setHasEmail.
     */
    public void updateContainsEmailToMms(List<String> numbers, CharSequence text) {
        // Starts from the current flag, so this method can set the e-mail state but never clears
        // it.
        boolean hasEmail = mHasEmail;
        if (numbers != null) {
            for (String number : numbers) {
                // An index above 0 needs at least one character before '@', so "@x" does not count
                // while "a@x" does; this is a looser test than TelephonyUtil.isEmailAddress.
                if (number != null && number.indexOf('@') > 0) {
                    hasEmail = true;
                    break;
                }
            }
        }
        setHasEmail(hasEmail, false);
    }

    public void setSendOverVMA(boolean sendOverVMA) {
        mSendOverVMA = sendOverVMA;
    }

    /** Adds (append) or replaces the attachments with one of the given type. */
    public int setAttachment(int type, Uri dataUri, boolean append) {
        if (!append) {
            removeAllAttachments();
        }
        if (dataUri != null) {
            mAttachments.add(dataUri);
            mAttachmentTypes.add(type);
        }
        // Recomputed from the list: a null uri in append mode leaves the bit as it was, and in
        // replace mode it leaves the bit cleared.
        updateState(HAS_ATTACHMENT, hasAttachment(), false);
        // Always 0 here, so setAttachments also always returns 0.
        return 0;
    }

    public int setAttachments(int type, Uri[] dataUris, boolean append) {
        if (!append) {
            removeAllAttachments();
        }
        int result = 0;
        // Each uri goes through setAttachment in append mode, so the list is cleared at most once,
        // above.
        for (Uri uri : dataUris) {
            result = setAttachment(type, uri, true);
        }
        return result;
    }

    public void removeAllAttachments() {
        mAttachments.clear();
        mAttachmentTypes.clear();
        updateState(HAS_ATTACHMENT, false, false);
    }

    public boolean hasAttachment() {
        return !mAttachments.isEmpty();
    }

    /**
     * The attachments as slides, one part a slide; an image part (type 1) also knows its pixel
     * size. The content type is the resolver's, else the file name's.
     */
    public SlideshowModel getSlideshow() {
        SlideshowModel slides = new SlideshowModel();
        for (int i = 0; i < mAttachments.size(); i++) {
            Uri uri = mAttachments.get(i);
            // When the resolver knows no type, the type is guessed from the extension in the URI
            // text.
            String contentType = mContext.getContentResolver().getType(uri);
            if (contentType == null) {
                String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                contentType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            // The last path segment becomes the part's name, so ".../images/42" gives "42".
            String src = uri.getLastPathSegment();
            MediaModel part = mAttachmentTypes.get(i) == 1
                    ? new ImageModel(mContext, contentType, src, uri)
                    : new MediaModel(mContext, contentType, src, uri);
            slides.add(new SlideModel(part));
        }
        return slides;
    }

    /**
     * The M-Send.req of the message: its recipients and subject, and a body of the attachments,
     * then the text, with the SMIL that lays them out as its first part.
     */
    private SendReq makeSendReq(String[] dests, String text) {
        SendReq req = new SendReq();
        req.setTo(EncodedStringValue.encodeStrings(dests));
        if (hasSubject()) {
            req.setSubject(new EncodedStringValue(mSubject.toString()));
        }
        PduBody body = new PduBody();
        // getSlideshow resolves the attachments again on each call, so the body reflects the
        // attachment lists at send time.
        for (SlideModel slide : getSlideshow()) {
            for (MediaModel media : slide.getMedia()) {
                PduPart part = new PduPart();
                part.setContentType(media.getContentType().getBytes());
                part.setContentLocation(media.getSrc().getBytes());
                part.setDataUri(media.getUri());
                body.addPart(part);
            }
        }
        // The text part comes after all attachments; empty text adds no part.
        if (!TextUtils.isEmpty(text)) {
            PduPart part = new PduPart();
            part.setContentType(ContentType.TEXT_PLAIN.getBytes());
            part.setContentLocation("text_0.txt".getBytes());
            part.setCharset(CharacterSets.UTF_8);
            part.setData(text.getBytes(StandardCharsets.UTF_8));
            body.addPart(part);
        }
        ByteArrayOutputStream smil = new ByteArrayOutputStream();
        // The SMIL is built from the body as it stands, with the attachments and text but before
        // the SMIL part itself exists.
        SmilXmlSerializer.serialize(SmilHelper.getDocument(mContext, body, false), smil);
        PduPart smilPart = new PduPart();
        smilPart.setContentId("smil".getBytes());
        smilPart.setContentLocation("smil.xml".getBytes());
        smilPart.setContentType(ContentType.APP_SMIL.getBytes());
        smilPart.setData(smil.toByteArray());
        // Inserted at index 0 so the SMIL becomes the first part of the body.
        body.addPart(0, smilPart);
        req.setBody(body);
        return req;
    }

    /**
     * Stores the M-Send.req in the outbox of the MMS store that VZUris names and records it,
     * queued, in the message store (its parts where the phone keeps them), then hands it to the
     * MMS sender of the channel chosen for it.
     */
    private void sendMms(String[] dests, String text, long threadId) throws Exception {
        SendReq req = makeSendReq(dests, text);
        Uri uri = PduPersister.getPduPersister(mContext).persist(req, VZUris.getMmsOutboxUri(), true, true, null);
        ContentValues values = new ContentValues(6);
        // A new conversation has thread id 0, so THREAD_ID is left out of the values.
        if (threadId > 0) {
            values.put(Telephony.BaseMmsColumns.THREAD_ID, threadId);
        }
        // DATE is stored in seconds: 12345678 ms becomes 12345.
        values.put(Telephony.BaseMmsColumns.DATE, System.currentTimeMillis() / 1000);
        values.put(Telephony.BaseMmsColumns.MESSAGE_BOX, Telephony.BaseMmsColumns.MESSAGE_BOX_OUTBOX);
        // The outgoing message is marked read and seen at once.
        values.put(Telephony.BaseMmsColumns.READ, 1);
        values.put(Telephony.BaseMmsColumns.SEEN, 1);
        List<MessageAddress> addresses = new ArrayList<MessageAddress>();
        for (String dest : dests) {
            // Each recipient is recorded as a TO address with QUEUED status.
            addresses.add(new MessageAddress(dest, PduHeaders.TO, MessageStatus.QUEUED));
        }
        MessageData md = ApplicationSettings.getInstance(mContext).getMessageStore().addMessage(MessageType.MMS,
                values, false, addresses, null, req.getBody(), false, null, null);
        Log2.d(WorkingMessage.class, "sendMms: stored " + uri + " as " + md.rowId);
        // The thread id passed on is the one captured when send began, which is 0 for a new
        // conversation.
        VZMessageSender.getInstance(mContext).sendMms(uri, md.rowId, mSendOverVMA).sendMessage(threadId);
    }

    /**
     * Sends on a background thread. A text message goes to the SMS sender of its channel (over
     * VMA or the phone, as mSendOverVMA says), which writes it to the store and sends it; an MMS is
     * stored and goes to the MMS sender (over VMA or the phone, as mSendOverVMA says).
     */
    public void send() {
        // Working recipients win; otherwise the conversation's recipients are used; with neither,
        // dests is null.
        final String[] dests = hasWorkingRecipients()
                ? mWorkingRecipients.toArray(new String[mWorkingRecipients.size()])
                : (mConversation != null && mConversation.getRecipients() != null
                        ? mConversation.getRecipients().getNumbersList().toArray(new String[0]) : null);
        // 0 when there is no conversation.
        final long threadId = mConversation != null ? mConversation.getThreadId() : 0;
        // Null text becomes "", so the senders always get a string.
        final String text = mText != null ? mText.toString() : "";
        // Read once on the caller's thread, so state changes made after send returns do not change
        // which path this send takes.
        final boolean mms = requiresMms();
        Log2.d(WorkingMessage.class, "send: mms = " + mms + ", overVMA = " + mSendOverVMA
                + ", threadId = " + threadId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mms) {
                        sendMms(dests, text, threadId);
                    } else {
                        // dests, text and threadId are the snapshots taken above, not the live
                        // fields.
                        VZMessageSender.getInstance(mContext).sendSms(dests, text, threadId, mSendOverVMA).sendMessage(threadId);
                    }
                } catch (Exception e) {
                    // Errors are only logged; the caller of send is not told that sending failed.
                    Log2.error(WorkingMessage.class, "send: failed", e);
                }
            }
        }, "WorkingMessage.send").start();
    }

    @Override
    public String toString() {
        return "WorkingMessage: state = " + mMmsState + ", recipients = " + mWorkingRecipients
                + ", attachments = " + mAttachments.size();
    }
}
