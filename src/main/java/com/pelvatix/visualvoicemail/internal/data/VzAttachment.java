/*
 * A mutable record of one stored attachment: its path, file name, MIME content type, byte size and
 * owning content id. isValid checks that a row can be written, and toDebugString prints all six
 * fields for logs.
 */
package com.pelvatix.visualvoicemail.internal.data;

import com.pelvatix.visualvoicemail.api.data.IVzAttachment;

/**
 * An attachment as stored in the VzAttachment table. The content id is the id of the voicemail
 * or greeting that owns it.
 */
public class VzAttachment implements IVzAttachment
{
    private String id = null;
    private String path = null;
    private String filename = null;
    private String contentType = null;
    private long size = 0L;
    /**
     * Starts as an empty string rather than null, so a new attachment passes the contentId part of
     * isValid without it ever being set.
     */
    private String contentId = "";

    public VzAttachment()
    {
    }

    /**
     * Field-by-field copy; the strings are shared, and since String is immutable the copy still
     * changes independently through its setters.
     */
    public VzAttachment(VzAttachment other)
    {
        this.id = other.id;
        this.path = other.path;
        this.filename = other.filename;
        this.contentType = other.contentType;
        this.size = other.size;
        this.contentId = other.contentId;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public String getContentId()
    {
        return contentId;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    /**
     * Valid when every column that the VzAttachment table declares NOT NULL has a value.
     */
    public boolean isValid()
    {
        // An empty id fails as well as a null one, while the other strings only need to be
        // non-null; size is not checked, so 0 passes.
        return (id != null) && !id.equals("") &&
                (path != null) &&
                (filename != null) &&
                (contentType != null) &&
                (contentId != null);
    }

    @Override
    public String toDebugString()
    {
        return "[id=" + id +
                "][path=" + path +
                "][filename=" + filename +
                "][contentType=" + contentType +
                "][size=" + size +
                "][contentId=" + contentId + "]";
    }
}
