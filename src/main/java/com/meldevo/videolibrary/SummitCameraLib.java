package com.meldevo.videolibrary;

import android.os.Build;

import com.meldevo.videolibrary.constants.CameraAPI;

/**
 * SummitCameraLib is the main class for this library.
 *
 * <p><b>The <tt>init(Params)</tt> method <i>MUST</i> be called first before accessing
 * any of the other classes.</b></p>
 *
 */
public class SummitCameraLib {

    /**
     * This class holds SummitCameraLib initialization parameters.
     */
    public static class Params {

        CameraAPI cameraAPI;
        public int logLevelMask;
        public long logSpamCheckFilterMS;

        private boolean enableTestBench;
        private long testBenchFilterMs;

        public Params() {
            // API 22 and up default to Camera 2; API 21 itself uses the legacy API.
            this.cameraAPI = (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)?
                    CameraAPI.CAMERA_2 : CameraAPI.CAMERA_LEGACY;
            this.logLevelMask = LogLevel.LOG_NONE.getValue();
            this.enableTestBench = false;
        }

        /**
         * Adds a level to the log level mask. By default, the mask is {@link LogLevel#LOG_NONE}.
         *
         * @param logLevel The new level to include.
         */
        public void addLogLevel(LogLevel logLevel) {
            this.logLevelMask |= logLevel.getValue();
        }

        /**
         * Enables test benchmarking.
         *
         * @param enableTestBench <b>true</b> to enable test benches, <b>false</b> to disable them.
         * @param testBenchFilterMs Gets the filter value to use for test benchmarking in milliseconds.
         */
        public void enableTestBench(boolean enableTestBench, long testBenchFilterMs) {
            this.enableTestBench = enableTestBench;
            this.testBenchFilterMs = testBenchFilterMs;
        }

        /**
         * Sets the camera API to use. By default, the camera API is Camera 2 above API level 21;
         * otherwise, the Legacy Camera API is used.
         *
         * @param cameraAPI The camera API to use.
         */
        public void setCameraAPI(CameraAPI cameraAPI) {
            this.cameraAPI = cameraAPI;
        }

        /**
         * Sets the log spam filter level.
         *
         * @param spamFilterLevel The filter level to use.
         * @see SpamFilterLevel
         */
        public void setSpamFilterLevel(SpamFilterLevel spamFilterLevel) {
            this.logSpamCheckFilterMS = spamFilterLevel.getValue();
        }
    }

    /**
     * This class is used to set the log level of the library.
     */
    public enum LogLevel {
        /**
         * Each level is a separate bit so levels can be OR'd into one mask; LOG_ALL is 1|2|4|8 =
         * 15.
         */
        LOG_NONE(0), LOG_INFO(1 << 0), LOG_DEBUG(1 << 1), LOG_WARN(1 << 2), LOG_ERROR(1 << 3),
        LOG_ALL(LOG_INFO.getValue() | LOG_DEBUG.getValue() | LOG_WARN.getValue() |
                LOG_ERROR.getValue());

        private int value;

        LogLevel(int value) {
            this.value = value;
        }

        /**
         * Gets the value for this level.
         * @return The value for this level.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * This class is used to set the log spam filter level of the library.
     */
    public enum SpamFilterLevel {
        /**
         * NO_SPAM is -1, apart from NONE at 0; these values are passed straight to the log init as
         * the spam filter in milliseconds.
         */
        NO_SPAM(-1), HIGH(5000), LOW(1500), NONE(0);

        private long value;

        /**
         * Creates a new SpamFilterLevel.
         * @param value The SpamFilterLevel.
         */
        SpamFilterLevel(long value) {
            this.value = value;
        }

        /**
         * Gets the offset filter value.
         * @return The offset filter value.
         */
        public long getValue() {
            return value;
        }
    }

    private static final String TAG = "SummitCameraLib";
    private static boolean hasTestBench;

    private static SummitCameraLib instance;

    private CameraAPI cameraAPI;

    /**
     * The test bench flag is static, so it stays set after deinit until another init replaces it.
     */
    public SummitCameraLib(Params params) {
        this.cameraAPI = params.cameraAPI;
        hasTestBench = params.enableTestBench;
    }

    private static void checkInit() {
        if (instance == null) {
            throw new IllegalStateException("SummitCameraLib.init() should be called before any " +
                    "other operation on this class.");
        }
    }

    /**
     * Clears the library resources.
     */
    public static void deinit() {
        if (instance != null) {
            Log.Companion.i(TAG, ": deinit: library is de-initialized");
        }
        // Released on deinit only if the last init turned it on.
        if (hasTestBench)  {
            TestBench.release();
        }
        instance = null;
    }

    /**
     * Gets the camera API used.
     *
     * @return The camera API used.
     * @throws IllegalStateException if {@link #init(Params)} is not called first.
     *                               or {@link #deinit()} is called.
     */
    public static CameraAPI getCameraAPI() {
        checkInit();
        Log.Companion.i(TAG, "getCameraAPI");
        return instance.cameraAPI;
    }

    /**
     * Checks if test bench is enabled for this lib. See {@link Params#enableTestBench(boolean, long)}.
     *
     * @return <b>true</b> if test benches are enabled, <b>false</b> otherwise.
     * @see Params#enableTestBench(boolean, long)
     */
    public static boolean hasTestBench() {
        return hasTestBench;
    }

    /**
     * Initializes the library.
     *
     * <p>This method <b>MUST</b> be called before any other method of this library
     * can be called.
     *
     * @param initParams The library initialization parameters.
     * @throws IllegalStateException if the library has already been initialized.
     */
    public static void init(Params initParams) {

        // check if library is already initialized.
        if (instance != null) {
            // A second init without deinit throws, so parameters can only change through deinit
            // then init.
            throw new IllegalStateException("SummitCameraLib is already initialized.");
        } else {
            instance = new SummitCameraLib(initParams);
        }

        // init logs
        Log.Companion.init(initParams.logSpamCheckFilterMS, initParams.logLevelMask);

        // create the test bench if it is enabled.
        if (initParams.enableTestBench) {
            TestBench.init(initParams.testBenchFilterMs);
        }

        // confirm library params
        StringBuilder builder = new StringBuilder("init: library is initialized with the following params:");
        builder.append("\ncameraAPI=");
        builder.append(initParams.cameraAPI);
        builder.append("\nlogSpamCheckFilterMS=");
        builder.append(initParams.logSpamCheckFilterMS);
        builder.append("\nlogLevelMask=");
        builder.append(initParams.logLevelMask);
        builder.append("\nenableTestBench=");
        builder.append(initParams.enableTestBench);
        if (initParams.enableTestBench) {
            builder.append("\ntestBenchFilterMs=");
            builder.append(initParams.testBenchFilterMs);
        }
        Log.Companion.i(TAG, builder.toString());

    }

    /**
     * Checks if the library is initialized.
     * @return <b>true</b> if the library is initialized, <b>false</b> otherwise.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

}
