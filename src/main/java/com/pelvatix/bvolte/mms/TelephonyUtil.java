/*
 * Classifies an address as e-mail by matching its trimmed text against the platform's e-mail
 * pattern; null counts as not e-mail.
 */
package com.pelvatix.bvolte.mms;

import android.util.Patterns;

/**
 * Address helpers of the SMS/MMS code.
 */
public class TelephonyUtil {

    /** True when the address is an e-mail address rather than a phone number. */
    public static boolean isEmailAddress(String address) {
        return address != null && Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
    }
}
