/*
 * Stand-in for the android-otpview-pinview library's completion listener (not served here): told
 * the typed code once the OtpView holds all its digits.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
