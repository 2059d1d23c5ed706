/*
 * Every field has a getter, but only the update time and the active flag have setters, so those
 * are the only fields a holder of this interface can change.
 */
package com.pelvatix.visualvoicemail.api.data;

import com.pelvatix.visualvoicemail.api.enums.GreetingType;

/**
 * A voicemail greeting as the client hands it to the application.
 */
public interface IVzGreeting
{
    public String getId();

    public GreetingType getType();

    public long getInitialTimeMillis();

    public long getUpdateTimeMillis();

    public void setUpdateTimeMillis(long updateTimeMillis);

    public int getDurationSecs();

    public boolean getActiveFlag();

    public void setActiveFlag(boolean activeFlag);

    public String getAttachmentId();

    public String toDebugString();
}
