/*
 * Adds a startup-complete flag to the shared fault fields, with a bracketed toString and
 * Parcelable support. The parcel holds three values: fault code, fault info, then the flag as 1 or
 * 0. createFromParcel reads them in that order and treats any nonzero flag as true.
 */
package oblafen.service;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import oblafen.ServiceFault;

public class StartupStatus extends ServiceStatus implements Parcelable {
	
	public boolean isStartupComplete;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@NonNull
	@Override
	public String toString() {
		return "[isStartupComplete=" + isStartupComplete 
				+ ", serviceFault="  + serviceFault
				+ ", serviceFaultInfo=" + serviceFaultInfo + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR below reads these three values back in exactly this order.
		dest.writeInt(serviceFault.code);
		dest.writeString(serviceFaultInfo);
		dest.writeInt(isStartupComplete ? 1 : 0);
	}

	public static final Parcelable.Creator<StartupStatus> CREATOR =
		new Parcelable.Creator<StartupStatus>() {
			@Override
			public StartupStatus createFromParcel(Parcel in) {
				final StartupStatus status = new StartupStatus();
				
				status.serviceFault = ServiceFault.valueOf(in.readInt());
				status.serviceFaultInfo = in.readString();
				status.isStartupComplete = in.readInt() == 0 ? false : true;
				
				return status;
			}

			@Override
			public StartupStatus[] newArray(int size) {
				return new StartupStatus[size];
			}
		};

}
