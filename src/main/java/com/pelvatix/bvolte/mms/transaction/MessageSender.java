/*
 * Defines the contract for sending a queued message identified by a token.
 */
package com.pelvatix.bvolte.mms.transaction;

import com.google.android.mms.MmsException;

public interface MessageSender {
    public static final String RECIPIENTS_SEPARATOR = ";";

	  long[] sendMessage(long token) throws MmsException;
}
