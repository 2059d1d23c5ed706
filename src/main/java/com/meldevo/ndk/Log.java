/*
 * Writes log lines to Android logcat under one fixed tag. The level methods, and the lowercase
 * aliases that forward to them, choose the logcat priority. Each line starts with the caller's
 * thread id padded to eight columns, followed by every argument joined with no separator.
 * getHexString turns bytes into uppercase hex text for logging.
 */
package com.meldevo.ndk;

import java.util.Locale;

public class Log {
    public static final String TAG = "Summit";

    private static final boolean isEnabled = true;

    public static void D(Object... params) {
        android.util.Log.d(TAG, generate("DEBUG", params));
    }

    public static void E(Object... params) {
        android.util.Log.e(TAG, generate("ERROR", params));
    }

    public static void I(Object... params) {
        android.util.Log.i(TAG, generate("INFO ", params));
    }

    public static void W(Object... params) {
        android.util.Log.w(TAG, generate("WARN ", params));
    }

    public static void addLog(Object... params) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("        [%8d] ", android.os.Process.myTid()));
        for (Object object : params) {
            if (object == null) {
                sb.append("null");
            } else {
                sb.append(object);
            }
        }
        android.util.Log.d(TAG, sb.toString());
    }

    public static void d(Object... params) {
        D(params);
    }

    public static void e(Object... params) {
        E(params);
    }

    private static String generate(String level, Object... params) {
        StringBuilder sb = new StringBuilder();
        // Locale.ENGLISH keeps the thread id in ASCII digits whatever the device locale, while
        // addLog formats with the default locale.
        sb.append(String.format(Locale.ENGLISH, "        [%8d] ", android.os.Process.myTid()));
        for (Object object : params)
            sb.append(object);
        return sb.toString();
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two characters per byte and stops after maxlength bytes, so {0x1F, 0xA0} with
     * maxlength 1 gives "1F". The first byte is written before the check, so maxlength 0 still
     * yields two characters. A negative maxlength throws when the StringBuilder is created, and an
     * empty array gives "".
     */
    public static String getHexString(byte[] bytes, int maxlength) {
        StringBuilder sb = new StringBuilder(maxlength);
        int i = 0;
        for (byte b : bytes) {
            int v = b & 0xFF;
            sb.append(hexArray[v >>> 4]);
            sb.append(hexArray[v & 0x0F]);
            if (++i >= maxlength)
                break;
        }
        return sb.toString();
    }

    public static void i(Object... params) {
        I(params);
    }

    public static void printStackTrace(Throwable e) {
        e.printStackTrace();
    }

    public static void w(Object... params) {
        W(params);
    }
}
