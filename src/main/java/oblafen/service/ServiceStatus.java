/*
 * Shared fault fields of the status types, starting at FAULT_NONE.
 */
package oblafen.service;

import oblafen.ServiceFault;

public class ServiceStatus {
	public ServiceFault serviceFault;
	public String serviceFaultInfo;
	
	public ServiceStatus() {
		serviceFault = ServiceFault.FAULT_NONE;
	}

}
