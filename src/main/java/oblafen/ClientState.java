/*
 * Maps each state to a fixed int code and back. The constructor stores the code, and a SparseArray
 * that is filled after all the constants exist serves valueOf(int). The predicates test single
 * states, except isProvisioned, which compares codes.
 */
package oblafen;

import android.util.SparseArray;

/**
 * Connection state of a client, as the native side reports it. Codes cross the AIDL layer as
 * ints, so lookup goes through valueOf(int).
 */
public enum ClientState
{
	// IDLE
	STATE_UNDEFINED(-1),
	STATE_UNREGISTERED(0),
	STATE_PROVISIONING(10),
	STATE_PROVISIONED(20),
	STATE_UNREGISTERED_CLEANUP(30),
	STATE_UNREGISTERING_ENABLERS(40),
	STATE_UNREGISTERING(50),
	// SIGN IN IN PROGRESS
	STATE_REGISTERING(100),
	STATE_REGISTERING_RCSE_CHECKAUTOCONFIG(105),
	STATE_REGISTERING_NET_CONFIG(110),
	STATE_REGISTERING_DNS(120),
	STATE_REGISTERING_DNS_A(121),
	STATE_REGISTERING_UNBINDING(130),
	STATE_REGISTERING_WEBSOCKET(135),
	STATE_REGISTERING_TRANSPORT(140),
	STATE_REGISTERING_CONNECTED(141),
	// CONNECTED
	STATE_REGISTERED(256),
	STATE_RECONNECTING(512),
	/**
	 * Reported by isProvisioning, and excluded from isProvisioned even though its code is above
	 * 20.
	 */
	STATE_REPROVISIONING(1024),
	STATE_HANDLING_PNS(1050);

	/**
	 * Codes rise along sign-in. For example, isProvisioned is true for STATE_UNREGISTERED_CLEANUP
	 * (30 >= 20) and false for STATE_PROVISIONING (10).
	 */
	public final int code;
	final private static SparseArray<ClientState> map = new SparseArray<ClientState>();
	static
	{
		// Codes must stay unique: a repeated code would be overwritten by the later constant, and
		// valueOf would return that constant for both.
		for (ClientState e : values()) map.put(e.code, e);
	}
	/**
	 * The constructor cannot fill map itself, because enum constants are created before the enum's
	 * other static fields are initialised; that is why the static block does it.
	 */
	ClientState(int c) {code = c;}
	/**
	 * Returns null for any code with no constant, so callers must null-check. This overloads
	 * Enum.valueOf(String) and does not replace it.
	 */
	public static ClientState valueOf(int c) {return map.get(c);}

	/** Signed in: registered with the network. */
	public boolean isConnected() {return this == STATE_REGISTERED;}

	/** Lost the connection while signed in and is getting it back. */
	public boolean isReconnecting() {return this == STATE_RECONNECTING;}

	/** Provisioning (or reprovisioning) is in progress. */
	public boolean isProvisioning() {return this == STATE_PROVISIONING || this == STATE_REPROVISIONING;}

	/** Provisioning is done: the client is provisioned or any later state, signed in or not. */
	public boolean isProvisioned() {return code >= STATE_PROVISIONED.code && this != STATE_REPROVISIONING;}
}
