/*
 * Gathers fault state in one place: one startup status, plus provisioning and registration
 * statuses looked up by client id in two maps. The two getters resolve a fault or its info text by
 * a fixed order: startup first, then provisioning, then registration for the given id. They return
 * null when no level holds one. clear resets all three by assigning fresh maps instead of emptying
 * the old ones.
 */
package oblafen.service;

import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.HashMap;

import oblafen.ServiceFault;

/**
 * Aggregated fault state: one startup status plus provisioning and registration status kept per
 * oblafen client id.
 */
public class GlobalServiceStatus {

	private static String TAG = "GlobalServiceStatus";
	
	public StartupStatus startupStatus;
	/**
	 * The maps are public and are replaced in clear, so code holding a reference to an old map
	 * keeps its entries after clear.
	 */
	public HashMap<String, ProvisioningStatus> provisioningStatusMap = new HashMap<String, ProvisioningStatus>();
	public HashMap<String, RegistrationStatus> registrationStatusMap = new HashMap<String, RegistrationStatus>();

	public void clear() {
		Log.add(TAG, ": clear");
		
		startupStatus = null;
		provisioningStatusMap = new HashMap<String, ProvisioningStatus>();
		registrationStatusMap = new HashMap<String, RegistrationStatus>();
	}

	/**
	 * Returns the first non-null fault in the order startup, provisioning, registration. A null or
	 * empty client id skips both maps, so then only a startup fault can be returned.
	 */
	public ServiceFault getServiceFault(String oblafenClientId) {
		Log.add(TAG, ": getServiceFault: oblafenClientId=", oblafenClientId);
		
		if (startupStatus != null && startupStatus.serviceFault != null) {
			Log.add(TAG, ": getServiceFault: startup fault");
			
			return startupStatus.serviceFault;
		} else if (!TextUtils.isEmpty(oblafenClientId) && provisioningStatusMap.get(oblafenClientId) != null
				&& provisioningStatusMap.get(oblafenClientId).serviceFault != null) {
			Log.add(TAG, ": getServiceFault: provisioning fault");
			
			return provisioningStatusMap.get(oblafenClientId).serviceFault;
		} else if (!TextUtils.isEmpty(oblafenClientId) && registrationStatusMap.get(oblafenClientId) != null
				&& registrationStatusMap.get(oblafenClientId).serviceFault != null) {
			Log.add(TAG, ": getServiceFault: registration fault");
			
			return registrationStatusMap.get(oblafenClientId).serviceFault;
		} else {
			Log.add(TAG, ": getServiceFault: no fault");
			
			return null;
		}
	}
	
	/**
	 * Walks the same order but tests each info string on its own, so the text can come from a
	 * different level than getServiceFault's result. For example, a startup status with a fault
	 * but null info, plus provisioning info for the id, yields the provisioning text.
	 */
	public String getServiceFaultInfo(String oblafenClientId) {
		Log.add(TAG, ": getServiceFaultInfo: oblafenClientId=", oblafenClientId);
		
		if (startupStatus != null && startupStatus.serviceFaultInfo != null) {
			Log.add(TAG, ": getServiceFaultInfo: startup fault");
			
			return startupStatus.serviceFaultInfo;
		} else if (!TextUtils.isEmpty(oblafenClientId) &&  provisioningStatusMap.get(oblafenClientId) != null
				&& provisioningStatusMap.get(oblafenClientId).serviceFaultInfo != null) {
			Log.add(TAG, ": getServiceFaultInfo: provisioning fault");
			
			return provisioningStatusMap.get(oblafenClientId).serviceFaultInfo;
		} else if (!TextUtils.isEmpty(oblafenClientId) && registrationStatusMap.get(oblafenClientId) != null
				&& registrationStatusMap.get(oblafenClientId).serviceFaultInfo != null) {
			Log.add(TAG, ": getServiceFaultInfo: registration fault");
			
			return registrationStatusMap.get(oblafenClientId).serviceFaultInfo;
		} else {
			Log.add(TAG, ": getServiceFaultInfo: no fault");
			
			return null;
		}
	}
	
}
