/*
 * Answers yes/no questions about the device's current network using the ConnectivityManager and
 * TelephonyManager services fetched from the caller's Context. Most checks combine the active
 * network's type with the radio technology or roaming flag. isVolteCallAvailable builds on
 * isOnCDMA1x. No state is kept between calls, and several methods catch exceptions and fall back
 * to a fixed answer.
 */
package com.meldevo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    /**
     * Checks whether the active network is mobile data on LTE or NR.
     * @param _context The Context
     * @return true if connected to mobile data on LTE or NR, false otherwise
     */
    public static boolean isConnectedToLTEOrNdr(Context _context) {
        // Any exception from the service lookups or queries, including one from a null Context, is
        // caught below, and the answer is then false.
        try {
            Log.add(TAG, ": isConnectedToLTEOrNdr");
            TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The radio technology can read LTE while traffic goes over Wi-Fi, which is why it is
            // paired with the active network's type below.
            int telephonyNetworkType = telephonyManager.getNetworkType();
            Log.add(TAG, ": isConnectedToLTEOrNdr: telephonyNetworkType=", telephonyNetworkType);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // -1 marks "no active network"; it equals neither TYPE_MOBILE nor TYPE_WIFI, so every
            // comparison below fails.
            int connectivityNetworkType = networkInfo != null? networkInfo.getType():-1;
            Log.add(TAG, ": isConnectedToLTEOrNdr: connectivityNetworkType=", connectivityNetworkType);

            // Both parts must hold. Wi-Fi active with the radio on LTE gives false, and so does
            // mobile data on a 3G radio type.
            if (connectivityNetworkType == ConnectivityManager.TYPE_MOBILE &&
                    (telephonyNetworkType == TelephonyManager.NETWORK_TYPE_LTE ||
                            telephonyNetworkType == TelephonyManager.NETWORK_TYPE_NR)) {
                Log.add(TAG, ": isConnectedToLTEOrNdr: is NOT in LTE/5G");
                return true;
            } else {
                Log.add(TAG, ": isConnectedToLTEOrNdr: is in LTE/5G");
                return false;
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }

        return false;
    }

    /**
     * Only an active network of type TYPE_WIFI gives true. No active network, any other type, or
     * any Throwable gives false, and the connection state is not consulted.
     */
    public static boolean isConnectedToWiFi(Context _context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return false;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Throwable ex) {
            Log.printStackTrace(ex);
        }
        return false;
    }

    /**
     * An active network that is still connecting counts as unavailable. There is no try/catch, so
     * exceptions from the service calls reach the caller.
     */
    public static boolean isConnectivityAvailable(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        boolean result = activeInfo != null && activeInfo.isConnected();
        Log.add(TAG, ": isConnectivityAvailable: result=" + result);
        return result;
    }

    public static boolean isConnectivityBlocked(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = cm.getActiveNetworkInfo();
        // A missing active network counts as blocked, so this is not the negation of
        // isConnectivityAvailable: a CONNECTING network is neither available nor blocked.
        boolean result = activeInfo == null  ||  (activeInfo.getDetailedState()==NetworkInfo.DetailedState.BLOCKED);
        Log.add(TAG, ": isConnectivityBlocked: result=" + result);
        return result;
    }

    /**
     * Looks up getMobileDataEnabled by name at runtime. If it is absent or inaccessible, or if it
     * throws, the initial false is returned.
     */
    public static  boolean isMobileDataEnabled(ConnectivityManager connectivityManager) {
        Log.add(TAG, ": isMobileDataEnabled");
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) ConnectivityManager.class.getMethod("getMobileDataEnabled").invoke(connectivityManager);
            Log.add(TAG, ": isMobileDataEnabled=", mobileDataEnabled);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ex) {
            Log.add(TAG, ": isMobileDataEnabled: error with reflection method");
        }
        return mobileDataEnabled;
    }

    /**
     * Decides by exclusion, without reading CDMA cell data. It answers false only on Wi-Fi or on
     * non-roaming mobile data over LTE/NR. Every other case answers true, such as no active
     * network, 3G, or LTE while roaming.
     */
    public static boolean isOnCDMA1x(Context _context) {

        try {
        Log.add(TAG, ": isOnCDMA1x");
        TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        int telephonyNetworkType = telephonyManager.getNetworkType();
        Log.add(TAG, ": isOnCDMA1x: telephonyNetworkType=", telephonyNetworkType);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int connectivityNetworkType = networkInfo != null? networkInfo.getType():-1;
        Log.add(TAG, ": isOnCDMA1x: connectivityNetworkType=", connectivityNetworkType);

        boolean  isRoaming = telephonyManager.isNetworkRoaming();
        Log.add(TAG, ": isOnCDMA1x: isRoaming=", isRoaming);

        if (connectivityNetworkType == ConnectivityManager.TYPE_WIFI ||
                (connectivityNetworkType == ConnectivityManager.TYPE_MOBILE &&
                        (telephonyNetworkType == TelephonyManager.NETWORK_TYPE_LTE ||
                                telephonyNetworkType == TelephonyManager.NETWORK_TYPE_NR) &&
                        !isRoaming )) {
            Log.add(TAG, ": isOnCDMA1x: is NOT in 1x");
            return false;
        } else {
            Log.add(TAG, ": isOnCDMA1x: is in 1x");
            return true;
        }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
        // Reached only after an exception, which answers true like the non-Wi-Fi, non-home-LTE
        // case.
        return true;
    }

    /**
     * Returns true as soon as a registered cell is a CellInfoCdma. A null list, no registered CDMA
     * cell, or an exception gives false; one such exception is a SecurityException when the
     * location permission is not granted.
     */
    public static boolean isOnCDMA1xLegacy(Context _context) {
        TelephonyManager telephonyManager = null;

        try {
            telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();

            CellInfo cell;
            if (cellInfoList != null) {
                for (CellInfo _cell : cellInfoList) {
                    cell = _cell;
					Log.add(TAG, ": isOnCDMA1x: cell:", cell);
                    // The list can include neighbouring cells, and isRegistered() excludes them,
                    // so an unregistered CDMA neighbour does not count.
                    if (cell != null && cell.isRegistered()) {
                        Log.add(TAG, ": isOnCDMA1x: primary cell: ", cell.getClass().getSimpleName());
                        if (cell instanceof CellInfoCdma) {
                            Log.add(TAG, ": isOnCDMA1x: true");

                            return true;
                        }
                    }
                }
            }
            Log.add(TAG, ": isOnCDMA1x: false");
        } catch (Exception _exception) {
            Log.printStackTrace(_exception);
            Log.add(TAG, ": isOnCDMA1x: permission missing");
        }

        return false;
    }

    /**
     * Either source suffices: TelephonyManager's flag is checked first, then the mobile
     * NetworkInfo, and a null NetworkInfo gives false. No exceptions are caught.
     */
    public static boolean isRoaming(Context _context) {
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.isNetworkRoaming()) {
            return true;
        }

        NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobNetInfo != null) {
            return mobNetInfo.isRoaming();
        }

        return false;
    }

    /**
     * Denies only when isOnCDMA1x is true and the call state is ringing or off-hook. On home LTE
     * with a call in progress the answer stays true.
     */
    public static boolean isVolteCallAvailable(Context context) {
        if (isOnCDMA1x(context)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                Log.add(TAG, ": isVolteCallAvailable: false, 1xCDMA with CS call active");
                return false;
            }
        }
        Log.add(TAG, ": isVolteCallAvailable: true");
        return true;
    }
}
