/*
 * A call history row as read from the database, passed between components as a Parcelable.
 * toCallHistoryEntry copies its fields into a CallHistoryEntry and maps the numeric type onto
 * CALL_TYPE. It also sets boolean flags by substring matches on extraContent and, when given a
 * search string, computes match indexes in the name or the number.
 */
package oblafen.callhistory;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CallLog;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meldevo.utils.NumberUtils;

import java.util.Date;

public class DBCallHistoryEntry implements Parcelable {

	public static final String TAG = "DBCallHistoryEntry";

	/**
	 * Flags are matched with contains, so an extraContent holding groupcallpark also sets
	 * isCallParkCall.
	 */
	public static final String EXTRA_CONTENT_CALL_PARK = "callpark";
	public static final String EXTRA_CONTENT_VOICEMAIL_NATIVE = "voicemail";
	public static final String EXTRA_CONTENT_CALL_PARK_RETRIEVE = "call_park_retrieve";
	public static final String EXTRA_CONTENT_CONFERENCE_CALL = "extra_conference_call";
	public static final String EXTRA_CONTENT_TRANSFER = "transfer";
	public static final String EXTRA_CALL_ID = "call_id"; // Common key for call id
	public static final String EXTRA_CONTENT_GROUP_CALL_PARK = "groupcallpark";
	public static final String EXTRA_CONTENT_EMERGENCY = "emergency";
	public static final String EXTRA_CONTENT =  "extra_content";
	public static final String EXTRA_IS_CUSTOM_CONTACT = "extra_is_custom_contact";

	public long  rowId;
	public String number;
	public String displayName;
	public int		  type;
	public long   date;
	public int 	  duration;
	/**
	 * Stored as an int; any nonzero value becomes isNew true.
	 */
	public int 	  isNew;
	public String numberLabel;
	public String lookupUri;
	public int numberType;
	public String normalizedNumber;
	public String formattedNumber;
	public String extraContent;
	public boolean extraIsCustomContact;


	public DBCallHistoryEntry() {
	}

	public CallHistoryEntry toCallHistoryEntry() {
    		return  toCallHistoryEntry(null);
	}

	public CallHistoryEntry toCallHistoryEntry(String searchParam) {

		CallHistoryEntry historyEntry 	= new CallHistoryEntry();
		historyEntry.date				= date;


		// Separating Dates
		Date dt = new Date(historyEntry.date);
		// Subtracts the milliseconds past midnight UTC. Example: date 90,000,000 gives 90,000,000
		// % 86,400,000 = 3,600,000, so the start of day is 86,400,000; the Date wrapping returns
		// the same millis.
		long startOfDay = dt.getTime() - (historyEntry.date % 86400000);
		historyEntry.millisStartOfDay 	= new Date(startOfDay).getTime();

		historyEntry.duration			= duration;
		historyEntry.number			    = number;
		historyEntry.normalizedNumber	= normalizedNumber;
		historyEntry.formattedNumber	= formattedNumber;
		historyEntry.rowId			    = rowId;
		historyEntry.numberType		    = numberType;
		historyEntry.lookupUri			= lookupUri;
		historyEntry.numberLabel	    = numberLabel;
		historyEntry.displayName	    = displayName;
		historyEntry.isNew				= (isNew != 0);
		// 3 = missed, 2 = called, 1 = incoming, anything else = voicemail
		historyEntry.type			    = type == CallLog.Calls.MISSED_TYPE ? CallHistoryEntry.CALL_TYPE.MISSED :
											  type == CallLog.Calls.OUTGOING_TYPE ? CallHistoryEntry.CALL_TYPE.CALLED :
											  type == CallLog.Calls.INCOMING_TYPE ? CallHistoryEntry.CALL_TYPE.RECEIVED : CallHistoryEntry.CALL_TYPE.VOICEMAIL;
		historyEntry.extraContent = extraContent;
		historyEntry.extraIsCustomContact = extraIsCustomContact;

		// && binds tighter than ||, so a normalizedNumber of Conference alone marks a conference
		// call even when extraContent is empty.
		if(!TextUtils.isEmpty(historyEntry.extraContent) && historyEntry.extraContent.contains(EXTRA_CONTENT_CONFERENCE_CALL)
				|| TextUtils.equals(historyEntry.normalizedNumber, "Conference")) {
			historyEntry.isConferenceCall = true;
		}
		if(!TextUtils.isEmpty(historyEntry.extraContent) && historyEntry.extraContent.contains(EXTRA_CONTENT_TRANSFER)) {
			historyEntry.isTransferCall = true;
		}
		if(!TextUtils.isEmpty(historyEntry.extraContent) && historyEntry.extraContent.contains(EXTRA_CONTENT_CALL_PARK)) {
			historyEntry.isCallParkCall = true;
		}
		if(!TextUtils.isEmpty(historyEntry.extraContent) && historyEntry.extraContent.contains(EXTRA_CONTENT_CALL_PARK_RETRIEVE)) {
			historyEntry.isCallParkRetrieveCall = true;
		}

		if((!TextUtils.isEmpty(historyEntry.extraContent) && historyEntry.extraContent.contains(EXTRA_CONTENT_EMERGENCY))
			|| NumberUtils.isEmergencyCall(historyEntry.normalizedNumber)) {
			historyEntry.isEmergencyCall = true;
		}

		// Checked against historyEntry's getDisplayNameToShow, which uses the same fallback fields
		// copied above.
		if(NumberUtils.isUnknownNumber(historyEntry.getDisplayNameToShow())) {
			historyEntry.isUnknownNumberCall = true;
		}

		// Index search runs only for a non-empty query on an entry that has something to show.
		if(!TextUtils.isEmpty(searchParam) && !TextUtils.isEmpty(getDisplayNameToShow())) {
			// Calculate the position of  the search string in name
			if(!TextUtils.isEmpty(displayName) && getDisplayNameToShow().equals(displayName)){
				historyEntry.startIndexInName = displayName.toLowerCase().indexOf(searchParam.toLowerCase());
				historyEntry.endIndexInName = historyEntry.startIndexInName + searchParam.toLowerCase().length();
			}
			if(!TextUtils.isEmpty(number)) {
				// These fill this entry's own fields, which historyEntry had already copied above;
				// only the index search below uses the filled values.
				if(TextUtils.isEmpty(normalizedNumber)) {
					normalizedNumber = NumberUtils.normalizeNumber(number);

				}
				if(TextUtils.isEmpty(formattedNumber)) {
					formattedNumber = NumberUtils.getFormattedPhoneNumberForUx(number);
				}
				// Elements 0 and 1 of the returned array are taken as the start and end of the
				// match in normalizedNumber.
				int[] indexes = NumberUtils.findSearchIndexesInNumber(searchParam, normalizedNumber);
				historyEntry.startIndexInNumber = indexes[0];
				historyEntry.endIndexInNumber = indexes[1];
			}

			// Since the query is non-empty, the end index is negative only when the name search
			// above was skipped, so only then are the number indexes copied.
			if(historyEntry.startIndexInName < 0 && historyEntry.endIndexInName < 0) {
				historyEntry.startIndexInName = historyEntry.startIndexInNumber;
				historyEntry.endIndexInName = historyEntry.endIndexInNumber;
			}
		}
		return historyEntry;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
	 * requires the same change in both.
	 */
	private DBCallHistoryEntry(Parcel in) {
		rowId        	= in.readLong();
		type            = in.readInt();
		numberType      = in.readInt();
		lookupUri    	= in.readString();
		displayName   	= in.readString();
		number   		= in.readString();
		normalizedNumber= in.readString();
		formattedNumber = in.readString();
		date            = in.readLong();
		duration 		= in.readInt();
		numberLabel     = in.readString();
		isNew			= in.readInt();
		extraContent 	= in.readString();
		// The boolean travels as an int, with 1 for true and 0 for false.
		extraIsCustomContact = in.readInt() != 0;
	}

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
	 * Returns 0: no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(rowId);
		dest.writeInt(type);
		dest.writeInt(numberType);
		dest.writeString(lookupUri);
		dest.writeString(displayName);
		dest.writeString(number);
		dest.writeString(normalizedNumber);
		dest.writeString(formattedNumber);
		dest.writeLong(date);
		dest.writeInt(duration);
		dest.writeString(numberLabel);
		dest.writeInt(isNew);
		dest.writeString(extraContent);
		dest.writeInt(extraIsCustomContact ? 1 : 0);
	}

	/**
	 * Parcelable uses this to rebuild entries and arrays on the receiving side.
	 */
	public static final Creator<DBCallHistoryEntry> CREATOR = new Creator<DBCallHistoryEntry>() {
		@Override
		public DBCallHistoryEntry createFromParcel(Parcel in) {
			return new DBCallHistoryEntry(in);
		}

		@Override
		public DBCallHistoryEntry[] newArray(int size) {
			return new DBCallHistoryEntry[size];
		}
	};

	/**
	 * Equality looks only at rowId, so two entries built with the no-arg constructor both have
	 * rowId 0 and compare equal.
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof DBCallHistoryEntry && ((DBCallHistoryEntry) obj).rowId == rowId;
	}

	@Override
	public String toString() {
		return "DBCallHistoryEntry : " +
				"date : " + date +
				"duration : " + duration +
				"number : " + number +
				"normalizedNumber : " + normalizedNumber +
				"formattedNumber : " + formattedNumber +
				"rowId : " + rowId +
				"numberType : " + numberType +
				"lookupUri : " + lookupUri +
				"numberLabel : " + numberLabel +
				"displayName : " + displayName +
				"isNew : " + isNew +
				"extraContent : " + extraContent +
				"extraIsCustomContact : " + extraIsCustomContact;
	}
}
