/*
 * Declares device and SIM queries: identifiers, MCC/MNC codes, LTE capability, device name and
 * type, plus a native object handle.
 */
package com.meldevo.ndk.sal;

public interface AndroidDevice {
    String getAndroidId();

    String getImei();

    String getImsi();

    String getMsisdn();
    String getOperatorMCCMNC();
    boolean isCapableLte();
    String getDeviceName();
    int getDeviceType();
    String getSimMCCMNC();

    String formatMccMnc(String mccMnc);

    long getNativeObject();
}
