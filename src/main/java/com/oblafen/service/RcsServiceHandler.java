/*
 * Abstract base for code that must act once RCS services are ready; it passes null for both
 * base-class constructor arguments.
 */
package com.oblafen.service;

import com.meldevo.ndk.rcs.RcsServices;

public abstract class RcsServiceHandler extends ClientBaseService {

	protected RcsServiceHandler() {
		super(null, null);
	}

	/**
	 * Is called when the RCS services are ready.
	 *
	 * @param rcsService (the {@link RcsServices} instance)
	 */
	public abstract void onRcsServicesReady(RcsServices rcsService);
}
