/*
 * A plain data holder for one mapping row: every column has a getter and setter that store and
 * return the value without checks, and two helpers classify the row by comparing its type and
 * message box with the class constants. CONTENT_URI is the content provider address of the table
 * the rows belong to, and nothing in this class reads or writes through it.
 */
package com.pelvatix.messaging.vzmsgs.provider;

import android.net.Uri;

/**
 * One row of the vma_sync_mapping table: pairs a message of the phone's store (luid, thread) with
 * its copy in the message store (uid, msgid). The type is 1 for SMS and 2 for MMS; the message box
 * is 1 for a sent message and 2 for a received one.
 */
public class VMAMapping {

    public static final Uri CONTENT_URI = Uri.parse("content://bvolte.v4b.vma/vma_sync_mapping");

    public static final int TYPE_SMS = 1;
    public static final int TYPE_MMS = 2;
    /**
     * Only the sent box has a constant, so a received message is recognized only by isSentMessage
     * returning false, not by a value of its own.
     */
    public static final int BOX_SENT = 1;

    /**
     * All fields start at Java's defaults, 0 for the numbers and null for msgid, so a row whose
     * type or message box was never set matches none of the constants.
     */
    private long id;
    private long timeCreated;
    private long timeUpdated;
    private int sourceCreatedFrom;
    private int type;
    private long luid;
    private long threadId;
    /**
     * The only reference field; its setter accepts null, and toString prints it as null when
     * unset.
     */
    private String msgid;
    private long uid;
    private long timeofmessage;
    private long smschecksum;
    private int vmaflags;
    private int pendingUievents;
    private int source;
    private int messageBox;
    private long oldLuid;
    private int transportType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public long getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(long timeUpdated) {
        this.timeUpdated = timeUpdated;
    }

    public int getSourceCreatedFrom() {
        return sourceCreatedFrom;
    }

    public void setSourceCreatedFrom(int sourceCreatedFrom) {
        this.sourceCreatedFrom = sourceCreatedFrom;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLuid() {
        return luid;
    }

    public void setLuid(long luid) {
        this.luid = luid;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTimeofmessage() {
        return timeofmessage;
    }

    public void setTimeofmessage(long timeofmessage) {
        this.timeofmessage = timeofmessage;
    }

    public long getSmschecksum() {
        return smschecksum;
    }

    public void setSmschecksum(long smschecksum) {
        this.smschecksum = smschecksum;
    }

    public int getVmaflags() {
        return vmaflags;
    }

    public void setVmaflags(int vmaflags) {
        this.vmaflags = vmaflags;
    }

    public int getPendingUievents() {
        return pendingUievents;
    }

    public void setPendingUievents(int pendingUievents) {
        this.pendingUievents = pendingUievents;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getMessageBox() {
        return messageBox;
    }

    public void setMessageBox(int messageBox) {
        this.messageBox = messageBox;
    }

    public long getOldLuid() {
        return oldLuid;
    }

    public void setOldLuid(long oldLuid) {
        this.oldLuid = oldLuid;
    }

    public int getTransportType() {
        return transportType;
    }

    public void setTransportType(int transportType) {
        this.transportType = transportType;
    }

    /**
     * True only when type is exactly TYPE_SMS: an MMS row gives false, and so does a row whose
     * type is still 0, so false does not prove the row is MMS.
     */
    public boolean isSMS() {
        return type == TYPE_SMS;
    }

    /**
     * True only for BOX_SENT; a received row (box 2) and an unset row (box 0) both give false, so
     * this method cannot tell them apart.
     */
    public boolean isSentMessage() {
        return messageBox == BOX_SENT;
    }

    @Override
    public String toString() {
        // Lists every field by name in declaration order, for log output.
        return "VMAMapping [" + "id=" + id + ", timeCreated=" + timeCreated + ", timeUpdated=" + timeUpdated + ", sourceCreatedFrom=" + sourceCreatedFrom + ", type=" + type + ", luid=" + luid + ", threadId=" + threadId + ", msgid=" + msgid + ", uid=" + uid + ", timeofmessage=" + timeofmessage + ", smschecksum=" + smschecksum + ", vmaflags=" + vmaflags + ", pendingUievents=" + pendingUievents + ", source=" + source + ", messageBox=" + messageBox + ", oldLuid=" + oldLuid + ", transportType=" + transportType + "]";
    }
}
