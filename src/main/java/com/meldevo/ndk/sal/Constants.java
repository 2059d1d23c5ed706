package com.meldevo.ndk.sal;

import android.util.SparseArray;

/**
 * Integer codes shared with native code. Each enum's code must match the native value, and valueOf
 * maps a code back to the enum.
 */
public class Constants {

    /**
     * The enum Sample type.
     */
    public static enum SampleType {

        /**
         * The SAMPLE TYPE UNSPECIFIED
         */
        SAMPLE_TYPE_UNSPECIFIED(0),
        /**
         * The SAMPLE TYPE KEY FRAME
         */
        SAMPLE_TYPE_KEY_FRAME(1),
        /**
         * The SAMPLE TYPE NOT MARKER
         */
        SAMPLE_TYPE_NOT_MARKER(2),
        /**
         * The SAMPLE TYPE MARKER
         */
        SAMPLE_TYPE_MARKER(4),
        /**
         * The SAMPLE TYPE H 264 SPS
         */
        SAMPLE_TYPE_H264SPS(8),
        /**
         * The SAMPLE TYPE H 264 PPS
         */
        SAMPLE_TYPE_H264PPS(16),
        /**
         * The SAMPLE TYPE DISCONTINUITY
         */
        SAMPLE_TYPE_DISCONTINUITY(32), SAMPLE_TYPE_SENDFORCED(64),
        ;

        public final int code;

        /**
         * SparseArray.get returns null for an unknown code, so every valueOf here returns null
         * rather than throwing.
         */
        private static SparseArray<SampleType> map = new SparseArray<SampleType>();
        static {
            for (SampleType v : values()) {
                map.put(v.code, v);
            }
        }

        private SampleType(int code) {
            this.code = code;
        }

        /**
         * Value of sample type.
         *
         * @param code the code
         * @return the sample type
         */
        public static SampleType valueOf(int code) {
            return map.get(code);
        }
    }

    /**
     * The type Device type.
     */
    public static enum DeviceType {

        /**
         * The Smartphone.
         */
        DEVICE_TYPE_SMARTPHONE(0),
        /**
         * The Tablet.
         */
        DEVICE_TYPE_TABLET(10),
        /**
         * The Pc.
         */
        DEVICE_TYPE_PC(20),
        /**
         * The DEVICE TYPE M 2 M.
         */
        DEVICE_TYPE_M2M(100), ;

        public final int code;

        private static SparseArray<DeviceType> map = new SparseArray<DeviceType>();
        static {
            for (DeviceType v : values()) {
                map.put(v.code, v);
            }
        }

        private DeviceType(int code) {
            this.code = code;
        }

        /**
         * Value of device type.
         *
         * @param code the code
         * @return the device type
         */
        public static DeviceType valueOf(int code) {
            return map.get(code);
        }
    }


    /**
     * The constant TECHNOLOGY_NONE.
     */
    public static final int TECHNOLOGY_NONE = 0;

    /**
     * The constant TECHNOLOGY_2G.
     */
    public static final int TECHNOLOGY_2G = 20;

    /**
     * The constant TECHNOLOGY_2GEDGE.
     */
    public static final int TECHNOLOGY_2GEDGE = 25;

    /**
     * The constant TECHNOLOGY_3G.
     */
    public static final int TECHNOLOGY_3G = 30;

    /**
     * The constant TECHNOLOGY_3GPLUS.
     */
    public static final int TECHNOLOGY_3GPLUS = 35;

    /**
     * The constant Technology_4G.
     */
    public static final int TECHNOLOGY_4G = 40;

    /**
     * The constant TECHNOLOGY_WIFI.
     */
    public static final int TECHNOLOGY_WIFI = 100;

    /**
     * The enum NetHandle Usage
     */
    public static enum NetHandleUsage {

        /**
         * Codes run from 0 to 6 without gaps. A new entry needs the matching native value.
         */
        DEFAULT(0),
        DNS(1),
        IDENTITY(2),
        ACS(3),
        FTHTTP(4),
        CHAT(5),
        VOLTE(6),
        ;

        public final int code;

        private static android.util.SparseArray<NetHandleUsage> map = new android.util.SparseArray<NetHandleUsage>();
        static {
            for (NetHandleUsage v : values()) {
                map.put(v.code, v);
            }
        }

        private NetHandleUsage(int code) {
            this.code = code;
        }

        public static NetHandleUsage valueOf(int code) {
            return map.get(code);
        }
    }

    /**
     * The low two bits give the rotation, in steps of 90 degrees clockwise (0 to 3). MIRROR (4)
     * and BACK_CAM (8) are separate flags. For example a combined value of 0x09 has no enum of its
     * own, and valueOf returns null for it.
     */
    public enum DeviceOrientation {
        ORIENT_NONE         (0x00),
        ORIENT_CW90         (0x01),
        ORIENT_CW180        (0x02),
        ORIENT_CW270        (0x03),
        ORIENT_MIRROR       (0x04),
        ORIENT_BACK_CAM     (0x08);

        public final int code;

        private static SparseArray<DeviceOrientation> map = new SparseArray<DeviceOrientation>();
        static {
            for (DeviceOrientation v : values()) {
                map.put(v.code, v);
            }
        }
        private DeviceOrientation(int code) {
            this.code = code;
        }
        public static DeviceOrientation valueOf(int code) {
            return map.get(code);
        }
    };

}
