/*
 * Tracks voice call-log entries that arrive as JSON and turns them into status codes and display
 * text. parseCallLog reads the call id, start time and raw status, maps the raw status to a
 * NEW..CANCELLED constant and to a text line, and either builds a new VoiceCallLogMessage or
 * updates the one cached for that call id. Two maps hold shared state: call id to entry, and
 * message id to status. put fills both, and getCallLogMessageStatus reads the status map, falling
 * back to matching the display text. One process-wide instance is used, and its maps are not
 * synchronized.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.VMAMessageResponse;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallLogHelper {

    /**
     * Created lazily by getInstance.
     */
    private static VoiceCallLogHelper instance;

    /**
     * Prefix that marks an SMS body as a call log; getCallLogSms strips it.
     */
    public static final String CALL_LOG_IDENTIFIER = "##CALL_LOG##";

    /**
     * Status values run from 1 to 7; getCallLogMessageStatus returns 0 when no status is known.
     */
    public static final int NEW = 1;
    public static final int RUNNING = 2;
    public static final int END = 3;
    public static final int BUSY = 4;
    public static final int HOLD = 5;
    public static final int FAILED = 6;
    public static final int CANCELLED = 7;

    /**
     * 12-hour clock with an AM/PM marker, e.g. "03:05 PM".
     */
    private final String CALL_LOG_TIME_FORMAT = "hh:mm a";

    /**
     * Keyed by call id and filled only by put.
     */
    private Map<String, VoiceCallLogMessage> mCallLogMap = new HashMap<String, VoiceCallLogMessage>(3);

    /**
     * Keyed by message id; it keeps statuses even after remove drops the call id.
     */
    private Map<Long, Integer> mCallLogStatusMap = new HashMap<Long, Integer>(5);

    private static final String TXT_CALL_STARTED = "Call started at ";

    private static final String TXT_CALL_INPROGRESS = "Call inprogress";

    private static final String TXT_CALL_IS_CANCELLED = "Call is Cancelled";

    private static final String TXT_CALL_IS_ON_HOLD = "Call is on Hold";

    private static final String TXT_DID_NOT_ASNWER_CALL = "Did not asnwer Call";

    private static final String TXT_OTHER_FAILURE = "Other failure";

    private static final String TXT_USER_IS_BUSY = "User is Busy";

    private static final String TXT_CALL_ENDED = "Call ended";

    private VoiceCallLogHelper() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; the maps themselves are
     * not guarded.
     */
    public static synchronized VoiceCallLogHelper getInstance() {
        if (instance == null) {
            instance = new VoiceCallLogHelper();
        }
        return instance;
    }

    /**
     * Stays true until put registers the id, and becomes true again after remove.
     */
    public boolean isNewCallLog(String callId) {
        return !mCallLogMap.containsKey(callId);
    }

    public VoiceCallLogMessage parseCallLog(String message) {
        // JSON String
        //
        // c - callID
        // s - start time of call
        // d - call status:
        // d = 0 - call started
        // d = -1 - user is busy
        // d = -2 - call is not answered
        // d = -3 - call is cancelled
        // d = -4 - call is put on hold
        // d = -99 - other failures
        // d = -100 - ongoing call
        // any other value - call ended

        VoiceCallLogMessage callLog = null;
        try {
            // Malformed JSON or a missing "c", "s" or "d" key is caught below, and null is
            // returned, so callers must handle null.
            JSONObject json = new JSONObject(message);
            String callId = json.getString("c");
            long startTime = json.getLong("s");

            int callStatus = json.getInt("d");
            // Example: {"c":"x1","s":0,"d":-4} gives status HOLD and the text "Call is on Hold".
            int status = getStatus(callStatus, callId);
            String text = getMessage(callStatus, getDate(startTime));

            // A new entry is returned but not cached; the caller must set msgId and call put to
            // register it.
            if (isNewCallLog(callId)) {
                callLog = new VoiceCallLogMessage(startTime, callId, status, text);
            } else {
                // TODO : Might have to create once again
                callLog = mCallLogMap.get(callId);
                if (callLog == null) {
                    mCallLogStatusMap.put(callLog.msgId, status);
                    callLog = new VoiceCallLogMessage(startTime, callId, status, text);
                } else {
                    // For a known call the cached object is changed in place, so every holder of
                    // it sees the new status and text, while startTime keeps its first value.
                    mCallLogStatusMap.put(callLog.msgId, status);
                    callLog.callStatus = status;
                    callLog.text = text;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return callLog;
    }

    public void createCallLog(SyncItem item, VMAMessageResponse mResponse, VMASyncMessageMapper mVMASyncMapper, PDUDao pduDao,
            VoiceCallLogMessage callLog) {

    }

    /**
     * Set msgId before calling put, because the status map is keyed on it and the value is 0
     * otherwise.
     */
    public void put(VoiceCallLogMessage callLog) {
        mCallLogMap.put(callLog.callId, callLog);
        mCallLogStatusMap.put(callLog.msgId, callLog.callStatus);
    }

    public void remove(String callID) {
        mCallLogMap.remove(callID);
    }

    public String getCallLogSms(String displaySms) {
        if (displaySms != null && displaySms.startsWith(CALL_LOG_IDENTIFIER)) {
            // replace removes every occurrence of the marker, not only the leading one; e.g.
            // "##CALL_LOG##Call ended" becomes "Call ended".
            return displaySms.replace(CALL_LOG_IDENTIFIER, "");
        }
        return displaySms;
    }

    public boolean isCallLogSms(String displaySms) {
        return displaySms != null && displaySms.startsWith(CALL_LOG_IDENTIFIER);
    }

    public int getCallLogMessageStatus(long msgID, String text) {
        Integer status = mCallLogStatusMap.get(msgID);
        if (status != null) {
            return status.intValue();
        }

        // Last attempt to get callItem is through text message
        if (text.startsWith(TXT_CALL_STARTED)) {
            return NEW;
        } else if (text.startsWith(TXT_CALL_INPROGRESS)) {
            return RUNNING;
        } else if (text.startsWith("Call for") || text.equalsIgnoreCase(TXT_CALL_ENDED)) {
            return END;
        } else if (text.equalsIgnoreCase(TXT_CALL_IS_CANCELLED)) {
            return CANCELLED;
        } else if (text.equalsIgnoreCase(TXT_CALL_IS_ON_HOLD)) {
            return HOLD;
        } else if (text.equalsIgnoreCase(TXT_DID_NOT_ASNWER_CALL)) {
            return FAILED;
        } else if (text.equalsIgnoreCase(TXT_OTHER_FAILURE)) {
            return FAILED;
        }

        // 0 means no status could be determined.
        return 0;
    }

    private String getMessage(int callStatus, String date) {
        String message;
        switch (callStatus) {
        case 0:
            // Only the started status carries a time, e.g. "Call started at 03:05 PM".
            message = TXT_CALL_STARTED + date;
            break;
        case -1:
            message = TXT_USER_IS_BUSY;
            break;
        case -2:
            message = TXT_DID_NOT_ASNWER_CALL;
            break;
        case -99:
            message = TXT_OTHER_FAILURE;
            break;
        case -3:
            message = TXT_CALL_IS_CANCELLED;
            break;
        case -4:
            message = TXT_CALL_IS_ON_HOLD;
            break;
        case -100:
            message = TXT_CALL_INPROGRESS;
            break;
        default:
            message = TXT_CALL_ENDED;
            break;
        }

        return message;
    }

    private String getDate(long startTime) {
        // The Calendar only converts the millis into a Date; the formatter uses the default locale
        // for the AM/PM marker and the device's default time zone.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(startTime);
        DateFormat timeFormat = new SimpleDateFormat(CALL_LOG_TIME_FORMAT);
        timeFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        return timeFormat.format(cal.getTime());
    }

    private int getStatus(int callStatus, String callId) {
        int status;
        switch (callStatus) {
        case 0:
            status = VoiceCallLogHelper.NEW;
            break;
        case -1:
            status = VoiceCallLogHelper.BUSY;
            break;
        case -99:
            status = VoiceCallLogHelper.FAILED;
            break;
        case -3:
            status = VoiceCallLogHelper.CANCELLED;
            break;
        case -4:
            status = VoiceCallLogHelper.HOLD;
            break;
        case -100:
            status = VoiceCallLogHelper.RUNNING;
            break;
        // Any code not listed, e.g. 5, maps to END.
        default:
            status = VoiceCallLogHelper.END;
            break;
        }
        return status;
    }
}
