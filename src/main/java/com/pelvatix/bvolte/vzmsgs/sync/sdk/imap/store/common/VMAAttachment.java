/*
 * Holds one non-text part found while reading a fetched MIME message. The IMAP store sets both ids
 * to the part's section string, such as 2 or 1.2. It also sets the part's file name and its bare
 * MIME type, and points the part at the file its data was copied into.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common;

import android.net.Uri;

/**
 * One attachment of a message of the message store: its ids in the store, its name and type, and
 * the part it was fetched into.
 */
public class VMAAttachment {

    private String attachmentId;
    private String xSectionId;
    private String attachmentName;
    private String mimeType;
    private Uri tempPartUri;

    public VMAAttachment() {
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getXSectionId() {
        return xSectionId;
    }

    public void setXSectionId(String xSectionId) {
        this.xSectionId = xSectionId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Uri getTempPartUri() {
        return tempPartUri;
    }

    /**
     * Takes the URI as a string and keeps it parsed, so getTempPartUri returns a Uri; a null
     * string clears it.
     */
    public void setDataURI(String uri) {
        this.tempPartUri = uri != null ? Uri.parse(uri) : null;
    }

    @Override
    public String toString() {
        return "VMAAttachment [id=" + attachmentId + ", section=" + xSectionId + ", name=" + attachmentName
                + ", type=" + mimeType + ", part=" + tempPartUri + "]";
    }
}
