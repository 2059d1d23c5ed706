/*
 * Static helpers for the message UI. The date, time and file-copy helpers rely on the context
 * stored by init(), so init() must run first; the address checks and getFilePathFromUri() need no
 * state.
 */
package com.pelvatix.bvolte.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.pelvatix.bvolte.mms.TelephonyUtil;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import app.platform.common.util.logging.Log2;

/**
 * Message helpers: time stamps, addresses and attachment files.
 */
public class MessageUtils {

    /**
     * Shared by every caller, and null until init() runs.
     */
    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept when there is one, so this static field holds no
        // activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Date and time of the message; the full format also gives the time of an older message. */
    public static String formatTimeStampString(long when, boolean fullFormat) {
        int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_CAP_AMPM;
        // Example: a message from today shows only its time; one from an earlier day shows its
        // date, plus the time when fullFormat is true.
        if (DateUtils.isToday(when)) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags |= DateUtils.FORMAT_SHOW_DATE;
            if (fullFormat) {
                flags |= DateUtils.FORMAT_SHOW_TIME;
            }
        }
        return DateUtils.formatDateTime(context, when, flags);
    }

    /** Time of day of the message. */
    public static String getTimeStamp(long when) {
        return DateFormat.getTimeFormat(context).format(new Date(when));
    }

    /** The account's own number. */
    public static String getLocalNumber() {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // Null when the settings instance is not available.
        return settings != null ? settings.getMDN() : null;
    }

    /** Key two forms of one address share: an e-mail address in lower case, a number as its ten digits. */
    public static String getParsedKey(String address) {
        return ApplicationSettings.parseAdddressForChecksum(address);
    }

    /** An alias: 2 to 48 characters, a letter first, then letters, digits, '.', '_' or '-'. */
    public static boolean isAlias(String address) {
        // Example: "ab" and "j.doe-2" match, "a" is too short, and "2ab" starts with a digit.
        return address != null && address.matches("[A-Za-z][A-Za-z0-9._-]{1,47}");
    }

    public static boolean isValidMmsAddress(String address) {
        // The null check comes before PhoneNumberUtils, so a null address that is not taken as
        // e-mail gives false.
        return TelephonyUtil.isEmailAddress(address)
                || (address != null && PhoneNumberUtils.isWellFormedSmsAddress(address));
    }

    /** Path of the file behind a content URI (its _data column), or null. */
    public static String getFilePathFromUri(Context ctx, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A file uri is answered from its path without any query.
            return uri.getPath();
        }
        Cursor c = ctx.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            // Only the first row counts; no row gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Copies the content of the URI into the file. */
    public static boolean moveFile(Uri uri, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            // Any existing file at the path is overwritten from its start.
            out = new FileOutputStream(path);
            byte[] buf = new byte[8192];
            int n;
            // read() returns -1 at the end and never 0 for a non-empty buffer, so the loop stops
            // only at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log2.error(MessageUtils.class, "moveFile: " + uri + " to " + path, e);
            return false;
        } finally {
            // Both streams are closed on every path; after a failure, a partly written file stays
            // at the path.
            close(in);
            close(out);
        }
    }

    public static boolean writeToFile(String path, byte[] data) {
        if (data == null) {
            // An empty array still creates an empty file.
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            Log2.error(MessageUtils.class, "writeToFile: " + path, e);
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close failures are dropped so they cannot change a result already decided.
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
