/*
 * Lists provisioning outcomes, each with a numeric code and a retryable flag. A SparseArray,
 * filled once in a static initializer, maps each code back to its constant.
 */
package oblafen;

import android.util.SparseArray;

public enum ProvisioningFault {
	PROV_NONE(0),
	PROV_PROTOCOL_ERROR(-1),
	PROV_INTERNAL_ERROR(-2),
	PROV_DISABLED(-3),
	PROV_NO_CREDENTIALS(-4),
	PROV_NO_SIMCARD(-5),
	/**
	 * Only four constants pass true: PROV_TIMEOUT, PROV_SPC_ERROR, PROV_INVALID_OTP and
	 * PROV_TOO_MANY_MDN_PROVISIONED. The one-argument constructor sets false for every other
	 * constant.
	 */
	PROV_TIMEOUT(-7, true),
	PROV_DNS_DOESNT_EXIST(-8),
	PROV_SSL_CERT_NOT_YET_VALID(-9),
	PROV_SSL_CERT_HAS_EXPIRED(-10),
	PROV_SSL_CERT_UNTRUSTED(-11),
	PROV_SIM_BLACKLISTED(-12),
	PROV_DEPROVISIONED(-13),
	PROV_CREDENTIAL_NEEDED(-21),
	PROV_SPC_ERROR(-23, true),
	PROV_SPG_ERROR(-24),
	PROV_SMS_OTP_TIMEOUT(-50),
	PROV_SMS_OTP_TIMEOUT_NATIVE(-51),
	PROV_INVALID_OTP(-52, true),
	OPEN_WEB_PAGE(-100),
	OPEN_EMERGENCY_ADDRESS_SELECTION(-18),
	PROV_TOO_MANY_MDN_PROVISIONED(-999, true),
	PROV_ERROR_UNKNOWN(-1000),
	PROV_NETWORK_DUAL_REGISTRATION_ERROR(20);
	public int code;
    public boolean isRetryable;

    ProvisioningFault(int code, boolean isRetryable) {
        this.code = code;
        this.isRetryable = isRetryable;
    }

    ProvisioningFault(int code) {
        this.code = code;
        this.isRetryable = false;
    }

	static private SparseArray<ProvisioningFault> map = new SparseArray<>();
    static {
		for (ProvisioningFault pf : ProvisioningFault.values()) {
            map.put(pf.code, pf);
        }
    }

    /**
     * Returns null for a code that has no constant, such as -6 or -14. The current codes are all
     * distinct; a duplicate code added later would replace the earlier entry in the map.
     */
    public static ProvisioningFault valueOf(int pf) {
        return map.get(pf);
    }
}
