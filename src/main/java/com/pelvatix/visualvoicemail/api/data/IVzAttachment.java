/*
 * A read-only view: getters only, plus toDebugString for log output.
 */
package com.pelvatix.visualvoicemail.api.data;

/**
 * The audio file of a voicemail or greeting: the file is path + filename.
 */
public interface IVzAttachment
{
    public String getId();

    public String getPath();

    public String getFilename();

    public String getContentType();

    public long getSize();

    public String getContentId();

    public String toDebugString();
}
