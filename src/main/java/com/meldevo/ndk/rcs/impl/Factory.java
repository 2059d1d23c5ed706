/*
 * Static entry points that wrap native RCS and UCE service handles; each call constructs a new
 * Java implementation object around the given handle.
 */
package com.meldevo.ndk.rcs.impl;

import android.content.Context;

import com.meldevo.ndk.rcs.RcsServices;
import com.meldevo.ndk.rcs.UceService;

public class Factory {

	public static RcsServices newRcsServices(long nativeRcsServices, int ringbackTone) {
		return new RcsServicesImpl(nativeRcsServices, ringbackTone);
	}

	public static UceService newUceService(long nativeUceService, Context context) {
		return new UceServiceImpl(nativeUceService, context);
	}

}
