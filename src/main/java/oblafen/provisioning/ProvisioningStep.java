package oblafen.provisioning;

import android.util.SparseArray;

public enum ProvisioningStep {
    /** Provisioning state was not present in the intent. */
    STATE_UNKNOWN(-1),
    /** Initial state for the provisioning process. */
    STATE_INITIAL(0),
    /** Provisioning is ongoing. */
    STATE_IN_PROGRESS(1),
    /**
     * Provisioning server needs a new phone number,
     * admin UI needs to present for phone number entry.
     */
    STATE_PROMPT_PHONE_NUMBER(2),
    /**
     * Provisioning server needs user credentials.
     * Clients needs to present.
     */
    STATE_PROMPT_CREDENTIALS(3),
    /**
     * Possibly in a belly-to-belly SP model for emergency address
     * onboarding, need the end user to acknowledge, by receiving an OTP.
     */
    STATE_PROMPT_OTP(4),
    /** Provisioning timed out. */
    STATE_TIMEOUT(5),
    /**
     * Prior to initiate alerts-timer for initial registration or "Implicit MDN",
     */
    STATE_VERIFYING_MDN(6),

    /**
     * Device is the process of onboarding emergency address. Possibly in a
     * belly-to-belly SP model for emergency address onboarding, need the end
     * user to acknowledge, by receiving an OTP.
     *
     * <p>The recommended Oblafen client flow for this step is to wait for the SDK to
     * fire {@link ProvisioningListener#onAlternateEmergencyAddresses(String, EmergencyAddress[])} callback.
     * Clients displays the emergency addresses that were received from the API.
     * The user may accept, cancel or choose an emergency address from the list of
     * emergency addresses. The user input is then passed to the API using
     * {@link OblafenVoip#discardEmergencyAddress(String, boolean)} or
     * {@link OblafenVoip#changeEmergencyAddress(String, int, int)}.
     *
     * <p>Upon getting a {@link ProvisioningListener#onProvisioningFailed(String, ProvisioningFault, String, String)}
     * with {@link ProvisioningFault#FAULT_INFORMATION_MISSING} for the Emergency Address step, try the following:
     * <ol>
     * <li>Invoke {@link OblafenVoip#queryEmergencyAddress(String)}</li>
     * <li>Invoke {@link OblafenVoip#changeEmergencyAddress(String, int, int)}</li>
     * </ol>
     *
     * <p>The {@link ProvisioningListener#onAlternateEmergencyAddresses(String, EmergencyAddress[])} will provide the
     * alternate addresses and the user will be able to confirm an address from the list.
     */
    STATE_EMERGENCY_ADDRESS(7),
    /** Provisioning is successful. */
    STATE_SUCCESS(8),
    /** Provisioning failed. */
    STATE_FAILED(9);

    /**
     * Lookup from numeric code to step, filled once when the enum class loads.
     */
    private static SparseArray<ProvisioningStep> map = new SparseArray<>();

    static {
        // Codes are unique, so each step gets its own slot; a duplicated code would let the later
        // constant replace the earlier one.
        for (ProvisioningStep item : ProvisioningStep.values()) {
            map.put(item.code, item);
        }
    }

    ProvisioningStep(int code) {
        this.code = code;
    }

    public int code;

    /**
     * Overloads the generated valueOf(String). An unknown code such as 42 returns null, not
     * STATE_UNKNOWN; only -1 maps to STATE_UNKNOWN.
     */
    public static ProvisioningStep valueOf(int code) {
        return map.get(code);
    }
}
