package com.pelvatix.visualvoicemail.api.events;

import com.pelvatix.visualvoicemail.api.enums.ProvisioningState;

/**
 * Communicate provisioning events to the client when the client is checking provisioning.
 * 
 * @see VzVisualVoicemailClient
 * 
 */
public class ProvisioningEventArgs extends EventArgsBase {

  /**
   * UNKNOWN until the state is set, so toString never prints a null state for an untouched
   * instance.
   */
  private ProvisioningState provisioningState = ProvisioningState.UNKNOWN;

  /**
   * Public constructor
   */
  public ProvisioningEventArgs() {

  }

  /**
   * Get provisioning state.
   * 
   * @return {@link ProvisioningState}
   */
  public ProvisioningState getProvisioningState() {
    return provisioningState;
  }

  /**
   * Set provisioning state
   * 
   * @param provisioningState
   *          {@link ProvisioningState}
   */
  public void setProvisioningState(ProvisioningState provisioningState) {
    this.provisioningState = provisioningState;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();

    stringBuilder.append("[provisioningState=");
    stringBuilder.append(provisioningState);

    // The error fields inherited from EventArgsBase are printed only in the ERROR state; in any
    // other state they are left out even when set.
    if (provisioningState == ProvisioningState.ERROR) {
      stringBuilder.append("][errorText=");
      stringBuilder.append(errorText);
      stringBuilder.append("][errorDescription=");
      stringBuilder.append(errorDescription);
    }

    // Closes the last bracket, whether or not the error fields were added.
    stringBuilder.append("]");

    return stringBuilder.toString();
  }
}
