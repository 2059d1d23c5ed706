/*
 * A typed view over a Bundle: the getters read fixed keys. When an MMSC url is present,
 * Transaction uses the MMSC and proxy values in place of its default settings.
 */
package com.pelvatix.bvolte.mms.transaction;

import android.os.Bundle;

/**
 * The parameters a transaction is made with, kept in a Bundle so they can travel in an intent: the
 * values of one transaction type (e.g. sender, status and message id of a read report, the uri of a
 * stored notification) and, optionally, the MMSC and proxy to use instead of the default ones.
 */
public class TransactionBundle {
    /** Uri of the stored message the transaction works on. */
    public static final String URI = "uri";
    public static final String MMSC_URL = "mmsc-url";
    public static final String PROXY_ADDRESS = "proxy-address";
    public static final String PROXY_PORT = "proxy-port";

    private final Bundle mBundle;

    public TransactionBundle(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * The same Bundle instance that was passed in, so changes made through it show in these
     * getters.
     */
    public Bundle getBundle() {
        return mBundle;
    }

    public String getUri() {
        return mBundle.getString(URI);
    }

    public String getMmscUrl() {
        // Null when absent, which makes Transaction keep the settings it was given.
        return mBundle.getString(MMSC_URL);
    }

    public String getProxyAddress() {
        return mBundle.getString(PROXY_ADDRESS);
    }

    public int getProxyPort() {
        // -1 when the key is missing, the same value TransactionSettings uses for no port.
        return mBundle.getInt(PROXY_PORT, -1);
    }

    @Override
    public String toString() {
        return "TransactionBundle: " + mBundle;
    }
}
