/*
 * Checked exception for SDK failures, with or without a message.
 */
package com.meldevo.sdk.exceptions;

public class SDKException extends Exception {
	public SDKException() {
	}

	public SDKException(String detailMessage) {
		super(detailMessage);
	}
}
