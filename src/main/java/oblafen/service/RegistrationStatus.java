/*
 * Adds registration completion, a failure warning text and a registration fault to the shared
 * fault fields, and flattens them into a Parcel. The write order is fault code, fault info,
 * completion flag as 1 or 0, warning, then registration fault code. createFromParcel reads in that
 * same order, so both must change together.
 */
package oblafen.service;

import android.os.Parcel;
import android.os.Parcelable;

import oblafen.RegistrationFault;
import oblafen.ServiceFault;

public class RegistrationStatus extends ServiceStatus implements Parcelable {
	
	public boolean isRegistrationComplete;
	public String registrationFailedWarning;
	public RegistrationFault registrationFault;

	public static final Parcelable.Creator<RegistrationStatus> CREATOR =
			new Parcelable.Creator<RegistrationStatus>() 
		{
			@Override
			public RegistrationStatus createFromParcel(Parcel in) {
				RegistrationStatus status = new RegistrationStatus();
				
				status.serviceFault = ServiceFault.valueOf(in.readInt());
				status.serviceFaultInfo = in.readString();
				status.isRegistrationComplete = in.readInt() != 0;
				status.registrationFailedWarning = in.readString();
				status.registrationFault = RegistrationFault.valueOf(in.readInt());
				
				return status;
			}

			@Override
			public RegistrationStatus[] newArray(int size) {
				return new RegistrationStatus[size];
			}
		};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(serviceFault.code);
		dest.writeString(serviceFaultInfo);
		dest.writeInt(isRegistrationComplete ? 1 : 0);
		dest.writeString(registrationFailedWarning);
		
		// A null registrationFault is sent as REASON_REGISTER_UNKNOWN's code; after a round trip
		// the field holds what RegistrationFault.valueOf returns for that code.
		final RegistrationFault fault = registrationFault == null
				? RegistrationFault.REASON_REGISTER_UNKNOWN : registrationFault;
		
		dest.writeInt(fault.code);
	}
}
