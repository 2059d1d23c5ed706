/*
 * Holds the MMSC url and optional proxy for MMS traffic, either read from the current APN rows or
 * given directly from a bundle override. Transaction reads these values to build each HTTP
 * request. Null means unset for the url and proxy, and -1 means unset for the port.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

/**
 * Where the PDUs of a transaction go: the MMSC url and, when the network needs one, the proxy in
 * front of it.
 */
public class TransactionSettings {
    private String mServiceCenter;
    private String mProxyAddress;
    private int mProxyPort = -1;

    /**
     * Reads the MMSC and proxy of the current APN that carries MMS. The APN table may be closed to
     * the app; the settings then stay empty and sending fails.
     */
    public TransactionSettings(Context context) {
        Cursor cursor = null;
        try {
            // The "current" path limits the rows to the current network's APNs, and only the type,
            // MMSC, proxy and port columns are read.
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current"),
                    new String[] { Telephony.Carriers.TYPE, Telephony.Carriers.MMSC,
                            Telephony.Carriers.MMSPROXY, Telephony.Carriers.MMSPORT },
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                // an APN without a type carries every kind of traffic
                String type = cursor.getString(0);
                // A type such as "default,mms" matches through contains(), and so does "*".
                if (TextUtils.isEmpty(type) || type.contains("mms") || type.contains("*")) {
                    mServiceCenter = trim(cursor.getString(1));
                    mProxyAddress = trim(cursor.getString(2));
                    // The port is read only when a proxy address is present, so without a proxy it
                    // stays -1.
                    if (mProxyAddress != null) {
                        try {
                            // A null or non-numeric port throws NumberFormatException and falls to
                            // the catch below.
                            mProxyPort = Integer.parseInt(cursor.getString(3));
                        } catch (NumberFormatException e) {
                            // 80 is the default proxy port
                            mProxyPort = 80;
                        }
                    }
                    // The first matching row wins; later rows are never looked at.
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as being denied the APN table, leaves the fields at their defaults
            // and is only logged.
            Log2.w(TransactionSettings.class, "TransactionSettings: cannot read the APN: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log2.d(TransactionSettings.class, "TransactionSettings: " + this);
    }

    public TransactionSettings(String mmscUrl, String proxyAddr, int proxyPort) {
        mServiceCenter = trim(mmscUrl);
        mProxyAddress = trim(proxyAddr);
        // The port is kept as given, including -1 from a bundle without one.
        mProxyPort = proxyPort;
    }

    private static String trim(String s) {
        // Null and empty both become null, so isProxySet() is false for an empty address; other
        // values lose their surrounding spaces.
        return TextUtils.isEmpty(s) ? null : s.trim();
    }

    public String getMmscUrl() {
        return mServiceCenter;
    }

    public String getProxyAddress() {
        return mProxyAddress;
    }

    public int getProxyPort() {
        return mProxyPort;
    }

    public boolean isProxySet() {
        return mProxyAddress != null;
    }

    @Override
    public String toString() {
        return "mmsc = " + mServiceCenter + ", proxy = " + mProxyAddress + ":" + mProxyPort;
    }
}
