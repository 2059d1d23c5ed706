/*
 * Lists service faults by numeric code, grouped as 0–7, 20–28 and 40–46. A SparseArray, filled in
 * a static initializer, maps each code back to its constant.
 */
package oblafen;

import android.util.SparseArray;

public enum ServiceFault {
	FAULT_NONE(0),
	FAULT_STARTUP_TASK_FAILED(1),
	FAULT_STARTUP_PERMISSION_MISSING(2),
	FAULT_FAILED_TO_INIT_STACK(3),
	FAULT_LOAD_NETWORK_CONFIG(4),
	FAULT_INVALID_VERSION(5),
	FAULT_ERROR_CHECKING_VERSION(6),
	FAULT_SERVICE_NOT_BOUND(7),
	FAULT_PROVISIONING_ACCOUNT_DISABLED(20),
	FAULT_UNPROVISIONED(21),
	FAULT_PROVISIONING_FAILED(22),
	FAULT_SPC_FAILURE(23),
	FAULT_CANT_REACH_SPG_SERVER(24),
	FAULT_PROVISIONING_SMS_TIMEOUT(25),
	FAULT_VZW_PROVISIONING_REQUIRED(26),
	FAULT_OPEN_EMERGENCY_ADDRESS(27),
	FAULT_PROV_CERT_NOT_YET_VALID(28),
	FAULT_UNREGISTER_BY_USER(40),
	FAULT_INVALID_CREDENTIALS(41),
	FAULT_VERSION_TOO_LOW(42),
	FAULT_INVALID_CREDENTIALS_FORBIDDEN(43),
	FAULT_FAILED_TO_SIGN_IN(44),
	FAULT_PROV_CERT_EXPIRED(45),
	FAULT_DEVICE_NOT_SUPPORTED(46);

    ServiceFault(int code) {
        this.code = code;
    }

    public int code;

	static private SparseArray<ServiceFault> map = new SparseArray<>();
    static {
        for (ServiceFault pf : ServiceFault.values()) {
            map.put(pf.code, pf);
        }
    }

    /**
     * Returns null for codes outside those groups, such as 8 or 19. FAULT_NONE has code 0, so a
     * zero code gives a constant and not null.
     */
    public static ServiceFault valueOf(int rf) {
        return map.get(rf);
    }
}
