/*
 * Checked IOException subtype that carries only a message, letting callers catch a timeout apart
 * from other I/O errors.
 */
package com.pelvatix.bvolte.mms;

import java.io.IOException;

/**
 * The MMSC did not answer in time. A send that times out is retried with its media made smaller.
 */
public class TimeOutException extends IOException {

    private static final long serialVersionUID = 2963381240567612254L;

    public TimeOutException(String message) {
        super(message);
    }
}
