/*
 * Decides whether the app can use the verizon.net.sip calling API on the current phone, and
 * supplies some related checks. isVerizonImsApiAvailableAndAVSNotReady first calls
 * isVerizonImsApiAvailableOnThisDevice. That method checks Build.DEVICE against a fixed allow-list
 * in isDeviceAllowed, then probes by reflection for the SIP classes and methods. The caller then
 * checks the SIM state and operator code, and finally creates a SipManager and queries it. A
 * failure at that last step is reported as true. The other helpers map raw hold codes to an enum
 * and test whether this app is a system app by install flag or by platform signature.
 */
package com.meldevo.android.verizon.ims.api.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.lang.reflect.Method;
import java.util.List;

import verizon.net.sip.SipManager;

public class EnhancedDialerUtils {

    private static final boolean IS_ENHANCED_DIALER_WHITE_LIST_ENABLED = true;

    /**
     * List of devices which are part of the White List (matched against Build.DEVICE)
     */
    private static final String[] ENHANCED_DEVICE_WHITE_LIST = new String[]{
        "zerofltevzw",
        "zeroltevzw",
        "heroqltecctvzw",
        "heroqltetfnvzw",
        "heroqltevzw",
        "hero2qltecctvzw",
        "hero2qltevzw"
    };

    /**
     * Declared in the order of the raw codes 0 to 3 that getSipMediaHoldState maps onto it.
     */
    public enum SIP_MEDIA_CALL_HOLD_STATE {
        SIP_MEDIA_CALL_NOT_HOLD,
        SIP_MEDIA_CALL_HOLD_LOCALLY,
        SIP_MEDIA_CALL_HOLD_REMOTLY,
        SIP_MEDIA_CALL_HOLD_BOTH,

    }


    /**
     * @param mediaHoldState - raw hold state of the call; unknown values map to SIP_MEDIA_CALL_NOT_HOLD
     */
    public static SIP_MEDIA_CALL_HOLD_STATE getSipMediaHoldState(int mediaHoldState) {

        // Each raw code is matched by explicit comparison rather than by ordinal, so for example 2
        // gives SIP_MEDIA_CALL_HOLD_REMOTLY.
        if (mediaHoldState == 0) {

            return SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_NOT_HOLD;

        } else if (mediaHoldState == 1) {

            return SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_LOCALLY;

        } else if (mediaHoldState == 2) {

            return SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_REMOTLY;

        } else if (mediaHoldState == 3) {

            return SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_HOLD_BOTH;
        }

        // Any other value, such as -1 or 4, lands here, so an unknown code reads the same as a
        // call that is not held.
        return SIP_MEDIA_CALL_HOLD_STATE.SIP_MEDIA_CALL_NOT_HOLD;
    }


    /**
     * White List
     */
    private static boolean isDeviceAllowed() {

        Log.add("EnhancedDialerUtils: isDeviceAllowed: IS_ENHANCED_DIALER_WHITE_LIST_ENABLED=", IS_ENHANCED_DIALER_WHITE_LIST_ENABLED);

        // Compares by exact, case-sensitive equality with Build.DEVICE and returns on the first
        // match.
        for (String whiteListedDevice : ENHANCED_DEVICE_WHITE_LIST) {

            Log.add("EnhancedDialerUtils: isDeviceWhiteListedForBusinessDialer: whiteListedDevice=", whiteListedDevice, ", localDeviceId=", Build.DEVICE);

            if (Build.DEVICE.equals(whiteListedDevice)) {

                return true;
            }
        }

        // When no entry matches, isVerizonImsApiAvailableOnThisDevice skips its reflection probe
        // and reports the API as unavailable.
        return false;
    }


    public static boolean isSystemAppFlag(Context context) {
        //this function checks if the caller app is installed with the system flag

        try {
            final PackageManager packageManager = context.getPackageManager();

            // Flags of 0 request only basic info for each installed package, so the loop below
            // looks each one up again for its ApplicationInfo.
            final List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            boolean isSystemFlag = false;
            String myPackageName = context.getPackageName();
            // This app's own public APK path is read once and compared against every package's
            // path in the loop.
            final PackageInfo myAppPackageInfo = packageManager.getPackageInfo(myPackageName, 0);
            Log.add("BusinessDialerUtils: isSystemApp: My Source dir is " + myAppPackageInfo.applicationInfo.publicSourceDir);
            Log.add("BusinessDialerUtils: isSystemApp: My Package name is " + myPackageName);

            for (final PackageInfo pi : packages) {

                // A failed lookup here throws out of the loop, and the outer catch turns it into
                // false for the whole check.
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pi.packageName, 0);

                Log.add("BusinessDialerUtils: isSystemApp: Source dir is " + applicationInfo.publicSourceDir);
                Log.add("BusinessDialerUtils: isSystemApp: Packages is " + pi.packageName);

                // A package counts only if it has FLAG_SYSTEM and its public APK path equals this
                // app's, so a system package installed at another path does not match.
                if (((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) && (applicationInfo.publicSourceDir.equals(myAppPackageInfo.applicationInfo.publicSourceDir))) {
                    Log.add("BusinessDialerUtils: isSystemApp: My Application is System");
                    // The loop keeps scanning after a match, and once set the result stays true.
                    isSystemFlag = true;
                }
            }
            return isSystemFlag;
        } catch (Exception e) {
            Log.printStackTrace(e);
            return false;
        }
    }

    /**
     * Reads the signatures of this app and of the platform package named android, and compares
     * only the first of each. A missing package gives false, while other exceptions are not caught
     * here.
     */
    public static boolean isSystemAppSignature(Context context) {
        //this function checking if the caller app is signed as system app

        try {
            // Application signature

            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            PackageInfo system = context.getPackageManager().getPackageInfo("android",PackageManager.GET_SIGNATURES);

            // A null PackageInfo or signature array on this app's side gives false instead of a
            // comparison.
            if (pi != null && pi.signatures != null && system.signatures[0].equals(pi.signatures[0]))
                return true;
        } catch (PackageManager.NameNotFoundException e) {


        }
        return false;

    }

    /**
     * Check if the Verizon IMS API exists on a Verizon SIM while the Sip Manager cannot be used
     *
     * @return true if creating the Sip Manager or reading its register response fails, false otherwise
     */
    public static boolean isVerizonImsApiAvailableAndAVSNotReady(Context context) {

        // Gates run in order: API present, then SIM ready, then operator code. Each failing gate
        // returns false before any SipManager is created.
        try {
            Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableAndAVSNotReady");

            if (!isVerizonImsApiAvailableOnThisDevice()) {
                Log.add("BusinessDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: FALSE (no api)");
                return false;
            }

            Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: isVerizonImsApiAvailableOnThisDevice");

            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                Log.add("BusinessDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: FALSE (no sim)");
                return false;
            }

            Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: simState=ready");

            // TelephonyManager reports the SIM's MCC and MNC as one digit string, which the check
            // below matches.
            final String simOperator = telephonyManager.getSimOperator();

            Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: simOperator MCCMNC=", simOperator);

            // This is a substring match on that digit string. An empty or null operator fails at
            // once, and lowercasing leaves the digits unchanged.
            if (TextUtils.isEmpty(simOperator) || !simOperator.toLowerCase().contains("311480")) {
                Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: FALSE (sim operator name)");
                return false;
            }

            final SipManager verizonSipManager;
            try {
                // Only here can the method return true. On a phone that passed every gate, an
                // exception from creating or querying SipManager is taken as the sign that the
                // service cannot be used.
                verizonSipManager = SipManager.newInstance(context);
            } catch (Exception e) {
                Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: TRUE (security-SipManager.newInstance exception)");
                Log.printStackTrace(e);
                return true;
            }

            try {
                // The response is discarded, and only whether the call throws decides the result.
                verizonSipManager.getRegisterResponse();
            } catch (Exception e) {
                Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: TRUE (security-getRegisterResponse exception)");
                Log.printStackTrace(e);
                return true;
            }

            Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: FALSE (no problem)");
            return false;
        } catch (Exception e) {
            // Exceptions from the gates above, outside the two inner tries, report false.
            Log.add("BusinessDialerUtils: isVerizonImsApiAvailableAndAVSNotReady: FALSE exception(not security)");
            Log.printStackTrace(e);
            return false;
        }
    }

    /**
     * Check if it is Sip API available
     *
     * @return true if the device is white listed and the Verizon SIP classes and methods exist, false if not
     */
    public static boolean isVerizonImsApiAvailableOnThisDevice() {


        // Stays false for devices not on the allow-list, with no reflection attempted.
        boolean isVerizonImsApiAvailable = false;


        if (isDeviceAllowed()) {
            try {
                // The classes and methods are looked up by name at runtime. On a phone without
                // them, ClassNotFoundException or NoSuchMethodException is thrown and caught below
                // as unavailable.
                final Class<?> sipRegistrationClass = Class.forName("verizon.net.sip.SipManager");
                Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableOnThisDevice: SipManager Exists");
                final Method getRegisterResponse = sipRegistrationClass.getMethod("getRegisterResponse");
                final Class<?> sipMediaCallClass = Class.forName("verizon.net.sip.SipMediaCall");
                Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableOnThisDevice: SipMediaCall Exists");
                final Method getCallId = sipMediaCallClass.getMethod("getCallId");

                // getMethod throws instead of returning null, so reaching this line means both
                // methods exist and the result is true.
                isVerizonImsApiAvailable = getRegisterResponse != null && getCallId != null;
            } catch (Exception e) {
                isVerizonImsApiAvailable = false;
            }
        }

        Log.add("EnhancedDialerUtils: isVerizonImsApiAvailableOnThisDevice=", isVerizonImsApiAvailable);

        return isVerizonImsApiAvailable;
    }
}
