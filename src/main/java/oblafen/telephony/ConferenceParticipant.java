/*
 * Pairs a participant URI string with a ConferenceStatus and can travel as a Parcelable or be
 * Serialized. The parcel holds the URI and then the status code, and the Parcel constructor reads
 * them back in that order through ConferenceStatus.valueOf. equals compares only the user names
 * parsed from both URIs, so status and other URI parts are ignored.
 */
package oblafen.telephony;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import oblafen.Uri;

public class ConferenceParticipant implements Parcelable, Serializable {

	public String uri;
	public ConferenceStatus status;

	public ConferenceParticipant(String uri, ConferenceStatus status){
		this.uri = uri;
		this.status = status;		
	}

	protected ConferenceParticipant(Parcel in) {
		uri = in.readString();
		// A code with no matching constant leaves status null.
		status = ConferenceStatus.valueOf(in.readInt());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<ConferenceParticipant> CREATOR = new Creator<ConferenceParticipant>() {

		@Override
		public ConferenceParticipant createFromParcel(Parcel source)
		{
			return new ConferenceParticipant(source);
		}

		@Override
		public ConferenceParticipant[] newArray(int size)
		{
			return new ConferenceParticipant[size];
		}
	};

	@Override
	public boolean equals(Object o1){
		if(o1 instanceof ConferenceParticipant){

			Uri uriFromParticipantList =new Uri(this.uri);
			Uri uriFromMessageEventParticipant =new Uri(((ConferenceParticipant) o1).uri);
			// For example, two participants whose URIs have the same user name but different hosts
			// or statuses are equal.
			return TextUtils.equals(uriFromParticipantList.getUsername(),uriFromMessageEventParticipant.getUsername());
		}
		else{
			return false;
		}
	}

	@Override
	public String toString()
	{

		StringBuilder sb = new StringBuilder();
		final String separator = ", ";
		sb.append("[").append("uri=").append(uri).append(separator)
		.append("status=").append(status).append("]");
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(uri);
		// Requires a non-null status, since its code is read here.
		dest.writeInt(status.code);

	}
}
