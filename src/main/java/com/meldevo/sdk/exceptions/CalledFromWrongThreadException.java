package com.meldevo.sdk.exceptions;

/**
 * Unchecked, so the chat methods can reject main-thread calls without declaring it in their
 * signatures.
 */
public class CalledFromWrongThreadException extends RuntimeException {

    /**
     * Constructor
     *
     * @param reason The reason for the failure of the original operation
     */
    public CalledFromWrongThreadException(String reason) {
        super(reason);
    }
}
