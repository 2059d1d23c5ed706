/*
 * Builds an RcsServicesImpl from a native handle, exactly as Factory.newRcsServices does.
 */
package com.meldevo.ndk.rcs.impl;

import com.meldevo.ndk.rcs.RcsServices;

public class FactoryCompat {

	public static RcsServices newRcsServices(long nativeRcsServices, int ringbackTone) {
		return new RcsServicesImpl(nativeRcsServices, ringbackTone);
	}

}
