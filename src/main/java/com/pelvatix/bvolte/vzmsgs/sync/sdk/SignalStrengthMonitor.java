/*
 * Listens for cellular signal updates and decides whether messaging should prefer Wi-Fi. On each
 * update while Wi-Fi data is connected, it turns the CDMA or GSM reading into a level from 0 to 4
 * and compares it with the Wi-Fi RSSI level on the same scale. The result goes into the static
 * flag that preferWiFi() returns. Without Wi-Fi data, or when the setting disables Wi-Fi
 * messaging, the flag is false. Updates arrive only between startListentingNetworkSignalChanges
 * and stopListentingNetworkSignalChanges.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

/*
 * Gets the signal Strength of the cellular data connection and wifi Signal
 * strengths. based on the signal strength the Messaging code chooses either
 * WIFI or to Telephony network to sync and send Messages.
 */

public class SignalStrengthMonitor extends PhoneStateListener {

    /**
     * Names indexed by the SIGNAL_STRENGTH_* levels 0 to 4.
     */
    public static final String[] SIGNAL_STRENGTH_NAMES = { "NONE", "POOR", "MODERATE", "GOOD",
            "GREAT"
    };

    public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
    public static final int SIGNAL_STRENGTH_POOR = 1;
    public static final int SIGNAL_STRENGTH_MODERATE = 2;
    public static final int SIGNAL_STRENGTH_GOOD = 3;
    public static final int SIGNAL_STRENGTH_GREAT = 4;

    private static final int WIFI_NUMBER_OF_LEVELS = 5;
    public static final int RSSI_LEVELS = 5;
    private static final int MIN_RSSI = -100;
    private static final int MAX_RSSI = -55;
    private static boolean supportBackwardCompat = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private static final String NETWORK_EXTENDER = "Network Extender";
    /**
     * Static, so the latest decision of any instance is what preferWiFi() reports.
     */
    private static boolean preferWiFi = false;

    public static boolean preferWiFi() {
        return preferWiFi;
    }

    /**
     * Keeps its last value when the phone type is neither CDMA nor GSM.
     */
    private int cellularSignalLevel;

    public SignalStrengthMonitor(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Get signal level as an int from 0..4
     */
    public int getCdmaLevel(int cdmaDbm, int cdmaEcio) {
        int level;
        int signalLevelDbm = 0;
        int signalLevelEcio = 0;

        // Each reading maps to a level on its own and the weaker level wins. For example, -80 dBm
        // gives GOOD (3) and an Ec/Io of -140 gives POOR (1), so 1 is returned.
        if (cdmaDbm >= -75) {
            signalLevelDbm = SignalStrengthMonitor.SIGNAL_STRENGTH_GREAT;
        } else if (cdmaDbm >= -85) {
            signalLevelDbm = SignalStrengthMonitor.SIGNAL_STRENGTH_GOOD;
        } else if (cdmaDbm >= -95) {
            signalLevelDbm = SignalStrengthMonitor.SIGNAL_STRENGTH_MODERATE;
        } else if (cdmaDbm >= -100) {
            signalLevelDbm = SignalStrengthMonitor.SIGNAL_STRENGTH_POOR;
        } else {
            signalLevelDbm = SignalStrengthMonitor.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }

        // Ec/Io are in dB*10
        if (cdmaEcio >= -90) {
            signalLevelEcio = SignalStrengthMonitor.SIGNAL_STRENGTH_GREAT;
        } else if (cdmaEcio >= -110) {
            signalLevelEcio = SignalStrengthMonitor.SIGNAL_STRENGTH_GOOD;
        } else if (cdmaEcio >= -130) {
            signalLevelEcio = SignalStrengthMonitor.SIGNAL_STRENGTH_MODERATE;
        } else if (cdmaEcio >= -150) {
            signalLevelEcio = SignalStrengthMonitor.SIGNAL_STRENGTH_POOR;
        } else {
            signalLevelEcio = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }

        level = (signalLevelDbm < signalLevelEcio) ? signalLevelDbm : signalLevelEcio;
        return level;
    }

    public int getCellularNetworkStrength() {
        return cellularSignalLevel;
    }

    /**
     * Get signal level as an int from 0..4
     */
    public int getGsmLevel(int gsmSignalStrength) {
        int level;

        // Raw values of 2 or less, or 99 (unknown), count as no signal. For example, 9 maps to GOOD.
        if (gsmSignalStrength <= 2 || gsmSignalStrength == 99)
            level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        else if (gsmSignalStrength >= 12)
            level = SIGNAL_STRENGTH_GREAT;
        else if (gsmSignalStrength >= 8)
            level = SIGNAL_STRENGTH_GOOD;
        else if (gsmSignalStrength >= 5)
            level = SIGNAL_STRENGTH_MODERATE;
        else
            level = SIGNAL_STRENGTH_POOR;

        return level;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signal) {

        // Cellular strength is compared only while a Wi-Fi data connection exists; otherwise Wi-Fi
        // is never preferred.
        if (ApplicationSettings.getInstance().getConnectionManager().hasWiFiDataConnectivity()) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                cellularSignalLevel = getCdmaLevel(signal.getCdmaDbm(), signal.getCdmaEcio());
            } else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                cellularSignalLevel = getGsmLevel(signal.getGsmSignalStrength());
            }

            int wifiSignalLevel = 0;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // Maps the RSSI onto RSSI_LEVELS (5) buckets, 0 to 4, the same range as the
                // cellular levels. With no connection info, the Wi-Fi level stays 0.
                wifiSignalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), RSSI_LEVELS);
            }

            // Wi-Fi is preferred when cellular is below MODERATE and Wi-Fi is stronger, for
            // example cellular 1 with Wi-Fi 3. It is also preferred, whatever the levels, when the
            // operator name matches NETWORK_EXTENDER ignoring case.
            if ((cellularSignalLevel < SIGNAL_STRENGTH_MODERATE && wifiSignalLevel > cellularSignalLevel)
                    || NETWORK_EXTENDER.equalsIgnoreCase(telephonyManager
                            .getNetworkOperatorName())) {

                // The vma.disableWifiMessaging setting, false by default, overrides both
                // conditions.
                if (ApplicationSettings.getInstance().getBooleanSetting(
                        "vma.disableWifiMessaging", false)) {
                    Log2.d(SignalStrengthMonitor.class,
                            "WIfi messaging is not enabled, disable comparing signal strength");
                    preferWiFi = false;
                } else {
                    preferWiFi = true;
                }

            } else {
                preferWiFi = false;
            }

        } else {
            preferWiFi = false;
        }

    }

    /**
     * Signal updates reach onSignalStrengthsChanged only between this call and the stop call.
     */
    public void startListentingNetworkSignalChanges() {
        telephonyManager.listen(this, SignalStrengthMonitor.LISTEN_SIGNAL_STRENGTHS);
        Log2.d(SignalStrengthMonitor.class, "SIGNAL: startListentingNetworkSignalChanges().");
    }

    public void stopListentingNetworkSignalChanges() {
        telephonyManager.listen(this, SignalStrengthMonitor.LISTEN_NONE);
        Log2.d(SignalStrengthMonitor.class, "SIGNAL: stopListentingNetworkSignalChanges().");
    }

}
