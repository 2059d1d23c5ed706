/*
 * Device flags computed once, when OEM is first loaded, from Build. Maker flags test substrings of
 * the lowercased manufacturer, model flags also require their maker flag, and release flags
 * compare SDK_INT with a version code. Every value is a static final, so nothing changes while the
 * process runs.
 */
package com.pelvatix.bvolte.mms;

import android.os.Build;

/**
 * What the device is: maker and Android release, read once from {@link Build}.
 */
public class DeviceConfig {

    public static class OEM {
        /**
         * A null manufacturer or model becomes an empty string, so each contains or startsWith
         * test gives false instead of throwing.
         */
        private static final String MANUFACTURER = Build.MANUFACTURER != null ? Build.MANUFACTURER.toLowerCase() : "";
        private static final String MODEL = Build.MODEL != null ? Build.MODEL.toLowerCase() : "";

        public static final boolean isHTC = MANUFACTURER.contains("htc");
        /**
         * Needs both the maker and the model, so a non-HTC device whose model contains "m8" stays
         * false.
         */
        public static final boolean isHTCM8 = isHTC && MODEL.contains("m8");
        public static final boolean isSAMSUNG = MANUFACTURER.contains("samsung");
        /** Samsung Galaxy S6 family (models SM-G92x). */
        public static final boolean isSamsungZeroDevice = isSAMSUNG && MODEL.startsWith("sm-g92");
        public static final boolean isMOTOROLA = MANUFACTURER.contains("motorola");
        /** Motorola Droid Turbo (XT1254). */
        public static final boolean isMotoQuantum = isMOTOROLA && MODEL.contains("xt1254");
        /**
         * Matches "lge" anywhere in the lowercased name, or a name that is exactly "lg".
         */
        public static final boolean isLG = MANUFACTURER.contains("lge") || MANUFACTURER.equals("lg");
        public static final boolean isZTE = MANUFACTURER.contains("zte");
        public static final boolean isSONY = MANUFACTURER.contains("sony");

        /**
         * Each is an at-least test, so on a KitKat device isHoneycomb, isIceCreamSandwich,
         * isJellyBean17 and isKitKat are all true and isLolyPop is false.
         */
        public static final boolean isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        public static final boolean isIceCreamSandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        public static final boolean isJellyBean17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        public static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        public static final boolean isLolyPop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        /** Devices whose notifications are posted again when the screen turns off: none by default. */
        public static final boolean fireNotificationOnScreenOff = false;
    }
}
