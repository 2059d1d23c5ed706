/*
 * Checked exception that JSONParser throws, usually wrapping the reflection or org.json error as
 * its cause.
 */
package com.pelvatix.common.json;

public class JSONParserException extends Exception {

	public JSONParserException() {
	}

	public JSONParserException(String detailMessage) {
		super(detailMessage);
	}

	public JSONParserException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public JSONParserException(Throwable throwable) {
		super(throwable);
	}

}
