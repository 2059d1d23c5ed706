/*
 * A serializable, display-ready call history row, with public fields filled by
 * DBCallHistoryEntry.toCallHistoryEntry. Its name and number getters fall back through several
 * fields and never return null.
 */
package oblafen.callhistory;

import android.text.TextUtils;

import java.io.Serializable;

import oblafen.contacts.ContactPhoneEntry;

public class CallHistoryEntry implements Serializable {

	public enum CALL_TYPE {MISSED, RECEIVED, CALLED, VOICEMAIL}
	public enum TEMP_GROUP {ONGOING, OUTGOING, INCOMING, HOLD, DELEGATED}

	public CALL_TYPE type;
	public String number;
	/**
	 * DBCallHistoryEntry sets this to date minus date % 86400000, which is a UTC day boundary.
	 */
	public long millisStartOfDay;
	public long date;
	public int duration;
	public String displayName;
	public String formattedNumber;
	public String normalizedNumber;
	public String sipUri;

	// This is the row id of the call history db
	public long rowId = -1l;
	public String lookupUri;
	public int numberType;
	public String numberLabel;
	public boolean isCallParkCall;
	public boolean isCallParkRetrieveCall;
	public boolean isConferenceCall;
	public boolean isTransferCall;
	public boolean isEmergencyCall;
	public boolean isNew;
	public boolean isTemp;
	public boolean isVideoCall;
	public boolean isUnknownNumberCall;

	// Voicemail count
	public int voicemailCount = 0;
	public boolean isLegacyVoicemailEntry;

	// Start index of number that matches the query string
	public int startIndexInNumber = -1;
	/**
	 * Set to the start index plus the query length; both stay -1 when no search was run.
	 */
	public int endIndexInNumber = -1;

	// Start index of Name that matches the query string
	public int startIndexInName = -1;
	public int endIndexInName = -1;
	public String extraContent;
	public boolean extraIsCustomContact;
	public TEMP_GROUP tempGroup;



	public CallHistoryEntry() {
		isTemp = false;
	}

	/**
	 * Falls back from displayName to formattedNumber, then number, then normalizedNumber; if all
	 * are null or empty, returns an empty string.
	 */
	public String getDisplayNameToShow() {

		if (!TextUtils.isEmpty(displayName)) {
			return displayName;
		} else if (!TextUtils.isEmpty(formattedNumber)) {
			return formattedNumber;
		} else if (!TextUtils.isEmpty(number)) {
			return number;
		} else if (!TextUtils.isEmpty(normalizedNumber)) {
			return normalizedNumber;

		}  else {
			return "";
		}
	}


	/**
	 * Same fallback as getDisplayNameToShow but skips displayName, so it always yields a number
	 * form or an empty string.
	 */
	public String getPhoneNumberToShow(){

		if (!TextUtils.isEmpty(formattedNumber)) {
			return formattedNumber;
		} else if (!TextUtils.isEmpty(number)) {
			return number;
		} else if (!TextUtils.isEmpty(normalizedNumber)) {
			return normalizedNumber;

		}  else {
			return "";
		}
	}



    /**
     * Copies only the name, the three number forms and sipUri into a new ContactPhoneEntry; all
     * other fields keep their defaults.
     */
    public ContactPhoneEntry toDefaultContactPhoneEntry(){
		ContactPhoneEntry contactPhoneEntry = new ContactPhoneEntry();
		contactPhoneEntry.numberNotFormatted	 = this.number;
		contactPhoneEntry.numberFormatted 		= this.formattedNumber;
		contactPhoneEntry.normalizedNumber 	= this.normalizedNumber;
		contactPhoneEntry.displayName 			= this.displayName;
		contactPhoneEntry.remoteUri				= this.sipUri;
		return  contactPhoneEntry;
	}

}
