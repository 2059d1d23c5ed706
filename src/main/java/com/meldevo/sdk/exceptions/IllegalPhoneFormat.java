/*
 * Checked exception that pairs a type tag with the phone number, which becomes the exception
 * message.
 */
package com.meldevo.sdk.exceptions;

public class IllegalPhoneFormat extends Exception {

	public ILLEGAL_PHONE_FORMAT_TYPE type;

	public IllegalPhoneFormat(ILLEGAL_PHONE_FORMAT_TYPE type, String variablePhoneNumber) {
		super(variablePhoneNumber);
		this.type = type;
	}

	public enum ILLEGAL_PHONE_FORMAT_TYPE {
		NUMBER, SIM
	}
}
