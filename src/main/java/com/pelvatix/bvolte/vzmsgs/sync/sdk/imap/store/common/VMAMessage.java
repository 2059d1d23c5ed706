/*
 * Carries one message between the IMAP store and its callers as plain mutable state with no
 * checks. Every field starts at zero, false or null except the delivery report list, and each step
 * fills only the fields it needs. A store fetch sets uid, flags, ids, addresses, time, subject,
 * type and source, and adds text and attachments only on a full-body fetch. An upload reads
 * recipients, time, subject, source and text back out. The list getters hand out the stored lists
 * themselves, so changes made through them change the message.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.Source;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.DeliveryStatus;

import java.util.ArrayList;
import java.util.Date;

/**
 * A message of the message store as fetched over IMAP or built from the phone's store for an upload:
 * its store ids (uid, message id), its local ids once persisted (luid, thread, box), addresses, text,
 * attachments, flags and delivery reports. The message type is 1 for SMS and 2 for MMS.
 */
public class VMAMessage {

    /**
     * Values of messageType; a message whose type was never set holds 0 and so is neither SMS nor
     * MMS.
     */
    public static final int TYPE_SMS = 1;
    public static final int TYPE_MMS = 2;

    /**
     * Uid in the store's mailbox; a fetch response that carries no UID leaves it at 0.
     */
    private long uid;
    /**
     * The IMAP store leaves luid, localThreadId and localMessageBox at 0; only callers set them.
     */
    private long luid;
    private long localThreadId;
    private int localMessageBox;
    /**
     * Holds the MIME Message-ID header after a fetch; an upload returns the new id to its caller
     * without storing it here.
     */
    private String messageId;
    private String MTMessageId;
    private int messageType;
    private int transportType;
    private String messageText;
    private String messageSubject;
    private Date messageTime;
    private Source messageSource;
    /**
     * After a fetch with headers this is the first From address, or null when there is none.
     */
    private String sourceAddr;
    /**
     * The address lists hold bare addresses without display names; after a fetch with headers each
     * is an empty list, not null, when its header is absent.
     */
    private ArrayList<String> fromList;
    private ArrayList<String> toAddrs;
    private ArrayList<String> ccAddrs;
    private ArrayList<String> bccAddrs;
    /**
     * Stays null unless a full-body fetch set it; a message that has only text then gets an empty
     * list.
     */
    private ArrayList<VMAAttachment> attachments;
    /**
     * Starts as an empty list, so it is non-null unless a caller sets null.
     */
    private ArrayList<DeliveryStatus> deliveryReports = new ArrayList<DeliveryStatus>();
    /**
     * The three flags mirror the \Seen, $Sent and \Deleted markers of the stored message.
     */
    private boolean flagSeen;
    private boolean flagSent;
    private boolean flagDeleted;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getLuid() {
        return luid;
    }

    public void setLuid(long luid) {
        this.luid = luid;
    }

    public long getLocalThreadId() {
        return localThreadId;
    }

    public void setLocalThreadId(long localThreadId) {
        this.localThreadId = localThreadId;
    }

    public int getLocalMessageBox() {
        return localMessageBox;
    }

    public void setLocalMessageBox(int localMessageBox) {
        this.localMessageBox = localMessageBox;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMTMessageId() {
        return MTMessageId;
    }

    public void setMTMessageId(String MTMessageId) {
        this.MTMessageId = MTMessageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getTransportType() {
        return transportType;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageSubject() {
        return messageSubject;
    }

    public void setMessageSubject(String messageSubject) {
        this.messageSubject = messageSubject;
    }

    public Date getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
    }

    public Source getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(Source messageSource) {
        this.messageSource = messageSource;
    }

    public String getSourceAddr() {
        return sourceAddr;
    }

    public void setSourceAddr(String sourceAddr) {
        this.sourceAddr = sourceAddr;
    }

    public ArrayList<String> getFromList() {
        return fromList;
    }

    public void setFromList(ArrayList<String> fromList) {
        this.fromList = fromList;
    }

    public ArrayList<String> getToAddrs() {
        return toAddrs;
    }

    public void setToAddrs(ArrayList<String> toAddrs) {
        this.toAddrs = toAddrs;
    }

    public ArrayList<String> getCcAddrs() {
        return ccAddrs;
    }

    public void setCcAddrs(ArrayList<String> ccAddrs) {
        this.ccAddrs = ccAddrs;
    }

    public ArrayList<String> getBccAddrs() {
        return bccAddrs;
    }

    public void setBccAddrs(ArrayList<String> bccAddrs) {
        this.bccAddrs = bccAddrs;
    }

    public ArrayList<VMAAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<VMAAttachment> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<DeliveryStatus> getDeliveryReports() {
        return deliveryReports;
    }

    public void setDeliveryReports(ArrayList<DeliveryStatus> deliveryReports) {
        this.deliveryReports = deliveryReports;
    }

    public boolean isFlagSeen() {
        return flagSeen;
    }

    public void setFlagSeen(boolean flagSeen) {
        this.flagSeen = flagSeen;
    }

    public boolean isFlagSent() {
        return flagSent;
    }

    public void setFlagSent(boolean flagSent) {
        this.flagSent = flagSent;
    }

    public boolean isFlagDeleted() {
        return flagDeleted;
    }

    public void setFlagDeleted(boolean flagDeleted) {
        this.flagDeleted = flagDeleted;
    }

    /**
     * isSMS and isMMS compare against the type constants, so both are false for any other value.
     */
    public boolean isSMS() {
        return messageType == TYPE_SMS;
    }

    public boolean isMMS() {
        return messageType == TYPE_MMS;
    }

    /** A message sent from the web or another device of the account rather than from this phone. */
    public boolean isSentFromSecondaryDevice() {
        // True only when flagSent is set and the source is neither PHONE nor PHONE_WIFI. A null
        // source counts as secondary, so a sent message fetched without an X-Source header gives
        // true. One uploaded through the store with no source was tagged PHONE and gives false.
        return flagSent && messageSource != Source.PHONE && messageSource != Source.PHONE_WIFI;
    }

    @Override
    public String toString() {
        // messageText is left out, so logging a message does not print its text.
        return "VMAMessage [" + "uid=" + uid + ", luid=" + luid + ", localThreadId=" + localThreadId + ", localMessageBox=" + localMessageBox + ", messageId=" + messageId + ", MTMessageId=" + MTMessageId + ", messageType=" + messageType + ", transportType=" + transportType + ", messageSubject=" + messageSubject + ", messageTime=" + messageTime + ", messageSource=" + messageSource + ", sourceAddr=" + sourceAddr + ", fromList=" + fromList + ", toAddrs=" + toAddrs + ", ccAddrs=" + ccAddrs + ", bccAddrs=" + bccAddrs + ", attachments=" + attachments + ", deliveryReports=" + deliveryReports + ", flagSeen=" + flagSeen + ", flagSent=" + flagSent + ", flagDeleted=" + flagDeleted + "]";
    }
}
