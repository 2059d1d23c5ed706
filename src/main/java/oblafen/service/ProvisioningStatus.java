/*
 * Adds provisioning completion, error title and message, and a provisioning fault to the shared
 * fault fields, and flattens them into a Parcel. writeToParcel and CREATOR.createFromParcel rely
 * on one field order: fault code, fault info, completion flag as 1 or 0, title, message,
 * provisioning fault code. A field added to one must be added at the same spot in the other.
 */
package oblafen.service;

import android.os.Parcel;
import android.os.Parcelable;

import oblafen.ProvisioningFault;
import oblafen.ServiceFault;

public class ProvisioningStatus extends ServiceStatus implements Parcelable {
	
	public boolean isProvisioningComplete;
	public String provisioningErrorTitle;
	public String provisioningErrorMsg;
	public ProvisioningFault provisioningFault;

	public static final Parcelable.Creator<ProvisioningStatus> CREATOR =
			new Parcelable.Creator<ProvisioningStatus>() 
		{
			@Override
			public ProvisioningStatus createFromParcel(Parcel in) {
				ProvisioningStatus status = new ProvisioningStatus();
				
				status.serviceFault = ServiceFault.valueOf(in.readInt());
				status.serviceFaultInfo = in.readString();
				status.isProvisioningComplete = in.readInt() != 0;
				status.provisioningErrorTitle = in.readString();
				status.provisioningErrorMsg = in.readString();
				status.provisioningFault = ProvisioningFault.valueOf(in.readInt());
				
				return status;
			}

			@Override
			public ProvisioningStatus[] newArray(int size) {
				return new ProvisioningStatus[size];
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
		dest.writeInt(isProvisioningComplete ? 1 : 0);
		dest.writeString(provisioningErrorTitle);
		dest.writeString(provisioningErrorMsg);
		
		// A null provisioningFault is sent as PROV_NONE's code, so the reader always gets a valid
		// int at this slot.
		final ProvisioningFault fault = provisioningFault == null ? ProvisioningFault.PROV_NONE : provisioningFault;
		
		dest.writeInt(fault.code);
	}
}
