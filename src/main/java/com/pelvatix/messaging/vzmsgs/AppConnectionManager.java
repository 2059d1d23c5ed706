/*
 * Wraps the connectivity, Wi-Fi and telephony system services, looked up once from a Context, and
 * answers questions about current network state and signal quality. The connectivity checks query
 * ConnectivityManager on each call and treat a missing NetworkInfo as not connected. The level
 * methods map raw GSM asu and CDMA/EVDO dBm readings onto the shared 0 to 4 scale of the
 * SIGNAL_STRENGTH_* constants. Wi-Fi uses the platform's calculateSignalLevel with five levels,
 * giving the same range.
 */
package com.pelvatix.messaging.vzmsgs;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class AppConnectionManager {

	public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
	public static final int SIGNAL_STRENGTH_POOR = 1;
	public static final int SIGNAL_STRENGTH_MODERATE = 2;
	public static final int SIGNAL_STRENGTH_GOOD = 3;
	public static final int SIGNAL_STRENGTH_GREAT = 4;

	/**
	 * Indexed by the SIGNAL_STRENGTH_* values, so SIGNAL_STRENGTH_NAMES[level] gives a label for
	 * any level from 0 to 4 returned by the mapping methods.
	 */
	public static final String[] SIGNAL_STRENGTH_NAMES = {
		"NONE", "POOR", "MODERATE", "GOOD", "GREAT"
	};

	private ConnectivityManager connectivityManager;
	private WifiManager wifiManager;
	private TelephonyManager telephonyManager;

	/**
	 * The three service fields are set only here and are reused by every later query.
	 */
	public AppConnectionManager(Context con) {
		connectivityManager = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager)con.getSystemService(Context.WIFI_SERVICE);
		telephonyManager = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public ConnectivityManager getConncectionManager() {
		return connectivityManager;
	}

	public TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	public boolean hasDataConnectivity() {
		// getActiveNetworkInfo returns null when there is no default network; that case falls
		// through to false.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			Log2.d(AppConnectionManager.class,"hasDataConnectivity() return=true, info=" + info.getType());
			return true;
		}
		Log2.d(AppConnectionManager.class,"hasDataConnectivity() return=false, info=" + info);
		return false;
	}

	public boolean hasMobileDataConnectivity() {
		// Only the mobile network type is checked, so a device connected over Wi-Fi alone returns
		// false here.
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null) {
			return info.isConnected();
		}
		return false;
	}

	public boolean hasWiFiDataConnectivity() {
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info == null ? false : info.isConnected();
	}

	public boolean isWifiAvailable() {
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// isAvailable differs from isConnected: Wi-Fi can be available without an established
		// connection, so this can be true while hasWiFiDataConnectivity is false.
		return info == null ? false : info.isAvailable();
	}

	//Maps GSM asu to a signal level:
	//4	12 <= asu
	//3	8 <= asu <= 11
	//2	5 <= asu <= 7
	//1	3 <= asu <= 4
	//0	asu <= 2, or 99 (unknown)
	public int getGsmLevel(int asu) {
	    // Example: asu 10 fails the first two tests and passes asu >= 8, giving GOOD (3); asu 4
	    // falls through every band to POOR (1).
	    int level;
	    // Checked first, so any asu of 2 or less, including negative values, or 99 (unknown), maps
	    // to NONE_OR_UNKNOWN before the upper bands are tested.
	    if (asu <= 2 || asu == 99) {
	        level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
	    } else if (asu >= 12) {
	        level = SIGNAL_STRENGTH_GREAT;
	    } else if (asu >= 8) {
	        level = SIGNAL_STRENGTH_GOOD;
	    } else if (asu >= 5) {
	        level = SIGNAL_STRENGTH_MODERATE;
	    } else {
	        level = SIGNAL_STRENGTH_POOR;
	    }
	    Log2.d(AppConnectionManager.class,"SIGNAL: getGsmLevel=" + asu + "," + level);
	    return level;
	}

	//Maps CDMA and EVDO RSSI (dBm) to signal levels:
	//Signal strength level	CDMA RSSI	EVDO RSSI
	//4	            -75 <= RSSI	        -90 <= RSSI
	//3	        -85 <= RSSI < -75	-110 <= RSSI < -90
	//2	        -95 <= RSSI < -85	-130 <= RSSI < -110
	//1	        -100 <= RSSI < -95	-150 <= RSSI < -130
	// 0 else
	public int getCdmaLevel(int cdmaLevel, int evodoLevel ) {
	    // Each reading is banded on its own scale and the weaker band wins. Example: CDMA -80
	    // gives GOOD (3), EVDO -120 gives MODERATE (2), so the result is 2.
	    int cdmalevel;
	    int evdolevel;
	    int finalLevel;

	    //IN CDMA level is always -ve
	    if (cdmaLevel >= -75) {
	        cdmalevel = SIGNAL_STRENGTH_GREAT;
	    } else if (cdmaLevel >= -85) {
	        cdmalevel = SIGNAL_STRENGTH_GOOD;
	    } else if (cdmaLevel >= -95) {
	        cdmalevel = SIGNAL_STRENGTH_MODERATE;
	    } else if (cdmaLevel >= -100) {
	        cdmalevel = SIGNAL_STRENGTH_POOR;
	    } else {
	        cdmalevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
	    }

	    //In evdo level always -ve
	    if (evodoLevel >= -90) {
	        evdolevel = SIGNAL_STRENGTH_GREAT;
	    } else if (evodoLevel >= -110) {
	        evdolevel = SIGNAL_STRENGTH_GOOD;
	    } else if (evodoLevel >= -130) {
	        evdolevel = SIGNAL_STRENGTH_MODERATE;
	    } else if (evodoLevel >= -150) {
	        evdolevel = SIGNAL_STRENGTH_POOR;
	    } else {
	        evdolevel = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
	    }

	    //return lowest level
	    if (cdmalevel < evdolevel) {
	        finalLevel = cdmalevel;
	    } else {
	        finalLevel = evdolevel;
	    }

	    Log2.d(AppConnectionManager.class,"SIGNAL: getCdmaLevel=" + cdmalevel + "," + evdolevel + "," + finalLevel);

	    return finalLevel;
	}

	// Cell signal strength is not measured; always reports -1
	public final int getCellSignalStrenght() {
	    int strenght = -1;
	    // The phone type is read only for logging; it never changes the returned value.
	    int phoneType = telephonyManager.getPhoneType();
	    Log2.d(AppConnectionManager.class,"SIGNAL: PHONE TYPE =" + phoneType);
	    Log2.d(AppConnectionManager.class,"SIGNAL: GSM/CDMA/LTE STRENGHT=" + strenght);
	    return strenght;
	}

    /**
     * Passed to calculateSignalLevel, which then yields levels 0 to 4, matching the
     * SIGNAL_STRENGTH_* range.
     */
    private static final int WIFI_NUMBER_OF_LEVELS = 5;

    public final int getWiFiSignalStrength() {
        // Stays 0 (NONE_OR_UNKNOWN) when getConnectionInfo returns null.
        int signal = 0;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            int db = info.getRssi();
            signal = WifiManager.calculateSignalLevel(
                    db, WIFI_NUMBER_OF_LEVELS);
        }
        return signal;
    }

}
