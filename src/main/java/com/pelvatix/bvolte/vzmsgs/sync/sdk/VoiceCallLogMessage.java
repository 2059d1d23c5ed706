/*
 * Holds one call-log entry: the call id, start time, status and text passed to the constructor,
 * plus thread, message and map ids set afterwards through the setters. Fields are public and
 * mutable, and VoiceCallLogHelper updates callStatus and text in place on cached entries.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

public class VoiceCallLogMessage {

    public long tid;

    /**
     * Key for VoiceCallLogHelper's status map; it stays 0 until setMsgId is called.
     */
    public long msgId;

    public long mapId;

    public long startTime;

    public long endTime;

    public long duration;

    public int callStatus;

    public int isIncomingCall;

    public String text;

    public String callId;

    public VoiceCallLogMessage(long startTime, String callId, int callStatus, String text) {
        this.startTime = startTime;
        this.callId = callId;
        this.callStatus = callStatus;
        this.text = text;
    }

    public void setMapId(long id) {
        mapId = id;
    }

    public void setMsgId(long id) {
        msgId = id;
    }

    public void setThreadId(long id) {
        tid = id;
    }

    @Override
    public String toString() {
        return "VoiceCallLogMessage [tid=" + tid + ", msgId=" + msgId + ", mapId=" + mapId + ", startTime=" + startTime + ", endTime="
                + endTime + ", duration=" + duration + ", callStatus=" + callStatus + ", isIncomingCall=" + isIncomingCall + ", text="
                + text + ", callId=" + callId + "]";
    }

}
