package oblafen.provisioning;

import oblafen.EmergencyAddress;
import oblafen.ProvisioningFault;

/**
 * Callbacks for provisioning and emergency-address flows; each one carries the reqId of the
 * request that triggered it, so callers can match events to requests.
 */
public interface ProvisioningListener {
    /**
     * Provisioning changed state event.
     *
     * @param reqId The request id associated with this event.
     * @param state The new ProvisioningStep state.
     */
    void onProvisioningStepChanged(String reqId, ProvisioningStep state);

    /**
     * Provisioning failed event.
     *
     * @param reqId The request id associated with this event.
     * @param fault A ProvisioningFault that contains the failure reason
     * @param spcErrorCode SPC error code
     * @param spcErrorDescription SPC error description
     */
    void onProvisioningFailed(String reqId, ProvisioningFault fault, String spcErrorCode, String spcErrorDescription);

    /**
     * Provisioning successful event.
     *
     * @param reqId The request id associated with this event.
     */
    void onProvisioningSucceeded(String reqId);

    /**
     * Query emergency address responded.
     *
     * @param reqId The request id associated with this event.
     * @param id An identifier for this Emergency Address assigned by the Service Provider.
     * @param house Legacy line1 andline2 address fields
     * @param prd A predirectional is the first part of a street name: 123 North Main St
     * @param sts The streetName is the name of the street: 123 North Main St
     * @param pod A postdirectional is the last part of a street name: 2271 Main Street Northwest
     * @param elin The ELIN is a registered Emergency Location Identification Number that can be used by PSAPs to return an Emergency call that has dropped.
     * @param callbackNumber The callbackNumber is the phone number associated the address
     */
    void onQueriedEmergencyAddress(String reqId, String id, String house, String prd, String sts, String pod, String elin, String callbackNumber);

    /**
     * Query emergency address failure.
     *
     * @param reqId The request id associated with this event.
     * @param errorCode code associated with the Failure event
     * @param errorString encapsulating the failure reason
     */
    void onQueryEmergencyAddressFailed(String reqId, int errorCode, String errorString);

    /**
     * Shows the new Emergency address as acknowledged by the system.
     *
     * @param reqId The request id associated with this event.
     * @param line1 Legacy line1 andline2 address fields
     * @param line2 Legacy line1 andline2 address fields
     * @param prd A predirectional is the first part of a street name: 123 North Main St
     * @param sts The streetName is the name of the street: 123 North Main St
     * @param pod A postdirectional is the last part of a street name: 2271 Main Street Northwest
     * @param elin The ELIN is a registered Emergency Location Identification Number that can be used by PSAPs to return an Emergency call that has dropped.
     * @param callbackNumber The callbackNumber is the phone number associated the address
     */
    void onChangedEmergencyAddress(String reqId, String line1, String line2, String prd, String sts, String pod, String elin, String callbackNumber);
    /**
     * Emergency address failed, as informed by the belly-to-belly SP.
     *
     * @param reqId The request id associated with this event.
     * @param errorCode code associated with the Failure event
     * @param errorString encapsulating the failure reason
     */
    void onChangeEmergencyAddressFailed(String reqId, int errorCode, String errorString);

    /**
     * Presents the alternate provisioned addresses to the client in an
     * array of EmergencyAddress, which the client iterates through, and
     * provides the index of the address selected via calling
     * {@link OblafenVoip#changeEmergencyAddress(String, int, int)} or
     * {@link OblafenVoip#discardEmergencyAddress(String, boolean)}.
     *
     * @param reqId The request id associated with this event.
     * @param emergencyAddresses array of EmergencyAddress. Each item
     * contain legacy fields like house, streets, elin, etc. In addition,
     * a pair of latitude and longitude is also included if available.
     */
    void onAlternateEmergencyAddresses(String reqId, EmergencyAddress[] emergencyAddresses);

    /**
     * New Emergency address is required, please provide the client
     * app appropriate UX around that being a mandate, since otherwise
     * initial registration will not happen let the user know about the
     * implications of not providing that (meaning can't make calls, can't
     * receive calls).
     *
     * @param reqId The request id associated with this event.
     * @param errorCode code associated with the Failure event
     * @param errorString encapsulating the failure reason
     */
    void onEmergencyAddressNeeded(String reqId, int errorCode, String errorString);
}
