/*
 * A single callback whose argument carries the provisioning result.
 */
package com.pelvatix.visualvoicemail.api.events;

/**
 * Receives the provisioning state whenever the client checks it.
 */
public interface IProvisioning {

  void onProvisioningEvent(ProvisioningEventArgs eventArgs);
}
