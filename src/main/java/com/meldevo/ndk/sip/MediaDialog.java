/*
 * A read-only view of one call: its id, direction, remote party, which media types it carries,
 * spam flag, end reason, and its creation, establishment and end times and duration.
 */
package com.meldevo.ndk.sip;

public interface MediaDialog
{
    static final String MEDIASESSIONTYPE_AUDIO = "audio";
    static final String MEDIASESSIONTYPE_VIDEO = "video";
    static final String MEDIASESSIONTYPE_TEXT = "text";
    static final String MEDIASESSIONTYPE_MSRP = "msrp";
    String getCallId(); // unique id for this call
    boolean isIncoming(); // call direction inbound/outbound
    SipUri getRemote(); // caller/callee id info
    boolean hasMedia(String mediaTypeName);
    boolean isPotentialSpam();
    Constants.EndReason getEndReason();
    long getTimeCreated();
    long getTimeEstablished();
    long getTimeEnded();
    long getCallDurationMs();
}
