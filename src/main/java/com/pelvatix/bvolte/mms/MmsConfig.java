/*
 * Flattens two XML resources into one name-to-string map and serves typed lookups from it. init
 * must run first: it clears the map, loads the general resource, then the device resource, so a
 * name present in both keeps the device value because put overwrites. Getters parse the stored
 * string on every call and fall back to a default when the name is missing or malformed. The map
 * is guarded by synchronizing on the map itself.
 */
package com.pelvatix.bvolte.mms;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import app.platform.common.util.logging.Log2;

/**
 * MMS settings read from the XML resources: the general one, then the device maker's one, whose
 * values win. Each entry is &lt;int|bool|string name="..."&gt;value&lt;/...&gt;.
 */
public class MmsConfig {

    /**
     * 300 * 1024 = 307200 bytes, returned when maxMessageSize is absent or is not an integer.
     */
    private static final int DEFAULT_MAX_MESSAGE_SIZE = 300 * 1024;

    private static final Map<String, String> values = new HashMap<String, String>();
    private static boolean tabletDevice;

    public static void init(Context context, int deviceConfigResId, int mmsConfigResId, int isTabletResId) {
        synchronized (values) {
            // Clearing first lets init run again without names left over from a previous pair of
            // resources.
            values.clear();
            load(context, mmsConfigResId);
            // Loaded second so its entries replace same-named ones from the general resource.
            load(context, deviceConfigResId);
        }
        // Set outside the lock, after both loads.
        tabletDevice = context.getResources().getBoolean(isTabletResId);
        Log2.d(MmsConfig.class, "init: " + values + ", tablet = " + tabletDevice);
    }

    private static void load(Context context, int resId) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // A depth above 1 skips the root element, so only its children count as entries;
                // the tag name (int, bool, string) is not checked and every value is stored as a
                // string.
                if (event == XmlPullParser.START_TAG && parser.getDepth() > 1) {
                    String name = parser.getAttributeValue(null, "name");
                    // nextText reads through the matching end tag, so the loop continues from
                    // there.
                    String text = parser.nextText();
                    if (name != null) {
                        values.put(name, text != null ? text.trim() : null);
                    }
                }
            }
        } catch (Exception e) {
            // A parse error ends this resource only; entries already put stay in the map and init
            // goes on with the next resource.
            Log2.error(MmsConfig.class, "load: error parsing " + resId, e);
        } finally {
            parser.close();
        }
    }

    private static String get(String name) {
        synchronized (values) {
            return values.get(name);
        }
    }

    private static int getInt(String name, int defaultValue) {
        String value = get(name);
        try {
            // A value such as "abc" or "" throws NumberFormatException and yields the default.
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean isTabletDevice() {
        return tabletDevice;
    }

    public static int getMaxMessageSize() {
        return getInt("maxMessageSize", DEFAULT_MAX_MESSAGE_SIZE);
    }

    /** Largest message retried after a send timed out. */
    public static int getMaxTimedOutMessageSize() {
        // Falls back to the current maximum message size, so with neither name set the result is
        // 307200.
        return getInt("maxTimedOutMessageSize", getMaxMessageSize());
    }

    /** Number that texts to e-mail addresses are sent to, or null when they go directly. */
    public static String getEmailGateway() {
        String value = get("emailGatewayNumber");
        return value != null && value.length() > 0 ? value : null;
    }

    public static boolean getNotifyWapMMSC() {
        // parseBoolean is true only for "true" in any case; a missing name gives null and so
        // false.
        return Boolean.parseBoolean(get("enabledNotifyWapMMSC"));
    }

    /** Network type MMS is carried on. */
    public static int getNetworkConnectivityMode() {
        return getInt("networkConnectivityMode", ConnectivityManager.TYPE_MOBILE_MMS);
    }
}
