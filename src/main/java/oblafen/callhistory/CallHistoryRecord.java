/*
 * Builds one call history row from a finished call. One constructor takes a ScaCallLog and the
 * other an MMtelSession. Both work out the remote number, the numeric call type, the duration in
 * seconds up to the moment of construction, and cached contact fields. The contact fields come
 * from a DBContactPhoneEntry, or else from the network display name.
 */
package oblafen.callhistory;

import android.content.Context;
import android.text.TextUtils;

import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.VerizonFACHelper;

import oblafen.Uri;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.mmtel.MMtelSession;

public class CallHistoryRecord {

    public static final String TAG = "CallHistoryRecord";
    public Context context;

    public String number;
    public String sessionId;
    /**
     * Set from a caller flag in the ScaCallLog constructor and from the session in the
     * MMtelSession constructor.
     */
    public boolean isEmergencyCall;

    /**
     * Numeric type codes: 1 incoming, 2 called, 3 missed, 4 voicemail.
     */
    public int type;
    public long date;
	public long rowId;
    public int duration;
    public String cachedName;
    public int cachedPhotoId;
    public String cachedPhotoUri;
    public int cacheNumberType;
    public String cachedLookupUri;
    public boolean isConferenceCall;
    public int cachedCustomContact;


    /**
     * Records call history record through a ScaCallLog entry
     *
     * @param context
     * @param callLog
     * @param dbContactPhoneEntry
     * @param isMissedCall
     * @param createCacheWithDisplayName   flag use to checked cachedName is added to call history db or not
     */
    public CallHistoryRecord(Context context, ScaCallLog callLog,
                             DBContactPhoneEntry dbContactPhoneEntry,
                             boolean isMissedCall, boolean createCacheWithDisplayName,
                             boolean isEmergencyNumber, String userId) {

        this.context = context;
        // The flag that suppresses the cached contact fields also marks the record as a conference
        // call.
        this.isConferenceCall = createCacheWithDisplayName;
        this.isEmergencyCall = isEmergencyNumber;
        Uri callParty = new Uri(callLog.uri, callLog.networkDisplayName);

        date = callLog.createdTs;
        sessionId = callLog.sessionId;
        if(sessionId == null){
            // A log without a session id gets a synthetic id built from its creation time, e.g.
            // sca-call-12345.
            sessionId = "sca-call-"+ callLog.createdTs;
        } else {
            sessionId = callLog.sessionId;
        }
        number = NumberUtils.getFormattedNumberStripped(callParty.getUsername());
	    boolean isIncoming = callLog.direction == ScaCallLog.ScaCallDirection.INCOMING;
	    String ourNumber = NumberUtils.getFormattedNumberStripped(new Uri(userId).getUsername());
        // The voicemail test runs first, so a missed call from the voicemail short code or from
        // the user's own number is stored as type 4, not 3.
        if (number.equals(VerizonFACHelper.getVoiceMailShortCode()) || ourNumber.equals(number)) {
            type = 4; // voicemail
        } else if (isMissedCall && isIncoming) {
            type = 3; // missed
        } else if (!isIncoming) {
            type = 2; // called
        } else {
            type = 1; // incoming
        }

        // The duration is measured up to the moment this record is built, not up to endTs.
        long endTime = System.currentTimeMillis();
        long duration = 0;
        long startTime = callLog.startTs;
        long createdTime = callLog.createdTs;
        // A startTs of 0 or less (call never started) leaves the duration at 0.
        if (startTime > 0) {
            duration = (endTime - startTime);
        }
        Log.add(TAG, ": createdTime=", createdTime,
                " endTime=", endTime, " startTime=", callLog.startTs, " duration=", duration, " sessionId=", callLog.sessionId);

        this.duration = 0;
        try {
            // Integer division drops milliseconds, e.g. 61500 ms becomes 61 s. A value beyond int
            // range makes Integer.valueOf throw NumberFormatException, which is caught, leaving 0.
            this.duration = Integer.valueOf(duration > 0 ? String.valueOf(duration/1000) : "0");
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        Log.add(TAG, ": callDuration=", this.duration);

        // With the flag set, every cached field stays at its default: cachedName null and
        // cachedCustomContact 0.
        if (!createCacheWithDisplayName) {
            if(dbContactPhoneEntry != null) {
                // This writes into the caller's DBContactPhoneEntry, so the network name is also
                // visible on that object afterwards.
                if (TextUtils.isEmpty(dbContactPhoneEntry.displayName) && !TextUtils.isEmpty(callParty.displayName)) {
                    dbContactPhoneEntry.displayName = callParty.displayName;
                }
                cachedName = dbContactPhoneEntry.displayName;
                cacheNumberType = dbContactPhoneEntry.type;
                cachedLookupUri = dbContactPhoneEntry.lookupUri;
                cachedPhotoId = dbContactPhoneEntry.photoId;
                cachedPhotoUri = dbContactPhoneEntry.photoUri;
                // A matched contact's own number replaces the number taken from the call URI.
                number = NumberUtils.getFormattedNumberStripped(dbContactPhoneEntry.number);
            } else if(!TextUtils.isEmpty(callParty.displayName) && !NumberUtils.isPhoneNumber(callParty.displayName)){
                cachedName = callParty.displayName;
            }
            if (dbContactPhoneEntry != null && dbContactPhoneEntry.isCustomContactEntry) {
                cachedCustomContact = 1;
            } else {
                cachedCustomContact = 0;
            }
        }
    }


    /**
     * Records call history record through direct call MMtelSession entry
     *
     * @param context
     * @param mMtelSession
     * @param dbContactPhoneEntry
     * @param isMissedCall
     * @param createCacheWithDisplayName   flag use to checked cachedName is added to call history db or not
     */
    public CallHistoryRecord(Context context, MMtelSession mMtelSession,
                             DBContactPhoneEntry dbContactPhoneEntry,
                             boolean isMissedCall, boolean createCacheWithDisplayName, String userId) {

        this.context = context;
        this.isConferenceCall = createCacheWithDisplayName;
        Uri callParty = new Uri(mMtelSession.getRemoteURI(), mMtelSession.getRemoteDisplayName());

        // The call date and the start of the duration both come from the session's start
        // timestamp.
        date = mMtelSession.getStartCallTimestamp();
        sessionId = mMtelSession.getSessionId();
        this.isEmergencyCall = mMtelSession.isEmergencyCall();

        number = NumberUtils.getFormattedNumberStripped(callParty.getUsername());

	    String ourNumber = NumberUtils.getFormattedNumberStripped(new Uri(userId).getUsername());
        if (number.equals(VerizonFACHelper.getVoiceMailShortCode()) || ourNumber.equals(number)) {
            type = 4; // voicemail
        } else if (isMissedCall && mMtelSession.isIncoming()) {
            type = 3; // missed
        } else if (!mMtelSession.isIncoming()) {
            type = 2; // called
        } else {
            type = 1; // incoming
        }

        long endTime = System.currentTimeMillis();
        // There is no startTs > 0 guard here; any non-positive difference still yields a duration
        // of 0 below.
        long duration = (endTime - mMtelSession.getStartCallTimestamp());
        Log.add(TAG, ": endTime=", endTime,
                " startTime=", mMtelSession.getStartCallTimestamp(),
                " duration=", duration, ", localUri=", mMtelSession.getLocalURI(), ", sessionId=", sessionId);
        this.duration = 0;
        try {
            this.duration = Integer.valueOf(duration > 0 ? String.valueOf(duration/1000) : "0");
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // Same contact-cache rules as the ScaCallLog constructor, including the write into
        // dbContactPhoneEntry.
        if (!createCacheWithDisplayName) {
            if(dbContactPhoneEntry != null) {
                if (TextUtils.isEmpty(dbContactPhoneEntry.displayName) && !TextUtils.isEmpty(callParty.displayName)) {
                    dbContactPhoneEntry.displayName = callParty.displayName;
                }
                cachedName = dbContactPhoneEntry.displayName;
                cacheNumberType = dbContactPhoneEntry.type;
                cachedLookupUri = dbContactPhoneEntry.lookupUri;
                cachedPhotoId = dbContactPhoneEntry.photoId;
                cachedPhotoUri = dbContactPhoneEntry.photoUri;
	            number = NumberUtils.getFormattedNumberStripped(dbContactPhoneEntry.number);
            } else if(!TextUtils.isEmpty(callParty.displayName) && !NumberUtils.isPhoneNumber(callParty.displayName)) {
                cachedName = callParty.displayName;
            }
            if (dbContactPhoneEntry != null && dbContactPhoneEntry.isCustomContactEntry) {
                cachedCustomContact = 1;
            } else {
                cachedCustomContact = 0;
            }
        }
    }

    /**
     * Labels and values are joined with no separator between fields.
     */
    @Override
    public String toString() {
        return "CallHistoryRecord : " +
                "type : " + type +
                "phone : " + number +
                "duration : " + duration +
                "date : " + date +
                "name : " + cachedName +
                "sessionId : " + sessionId;
    }
}
