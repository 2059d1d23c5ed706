/*
 * Orders the service lifecycle states and maps their codes back to constants.
 */
package oblafen;

import android.util.SparseArray;

import androidx.annotation.NonNull;

public enum ServiceState {
	STATE_NOT_READY(0),
	STATE_INITIALIZING(1),
	STATE_READY(2), // ready for requests
	;

	public int code;

    ServiceState(int code) {
        this.code = code;
    }

	static private SparseArray<ServiceState> map = new SparseArray<>();
    static {
        for (ServiceState pf : ServiceState.values()) {
            map.put(pf.code, pf);
        }
    }

    public static ServiceState valueOf(int ss) {
        return map.get(ss);
    }

    /**
     * Compares by declaration order through compareTo, not by code. For example,
     * STATE_INITIALIZING.isAtLeast(STATE_READY) compares 1 with 2 and returns false.
     */
    public boolean isAtLeast(@NonNull ServiceState state) {
    	return compareTo(state) >= 0;
	}

    public boolean isAtLeastInitializing() {
		return isAtLeast(STATE_INITIALIZING);
	}

	/**
	 * Looks the constant up again by its own code, so this is true only for STATE_READY.
	 */
	public boolean isReady() {
    	return ServiceState.STATE_READY == ServiceState.valueOf(this.code);
	}
}
