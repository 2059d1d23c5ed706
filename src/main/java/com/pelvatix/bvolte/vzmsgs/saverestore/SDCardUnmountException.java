/*
 * Checked exception for an unmounted SD card, carrying either a fixed default message or one the
 * caller supplies.
 */
package com.pelvatix.bvolte.vzmsgs.saverestore;

/**
 * SD Card Unmount Exception
 */
public class SDCardUnmountException extends Exception {

	private static final long serialVersionUID = 7897629575469020615L;

	private static String exceptionMsg = "sd card unmounted exception";

    public SDCardUnmountException() {
    super(exceptionMsg);
    }

    public SDCardUnmountException(String s) {
    super(s);
    }
}
