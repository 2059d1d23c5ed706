package com.meldevo.videolibrary;

/**
 * Test bench switch of the library: holds the filter period that bench logs use between two
 * outputs, from SummitCameraLib.init() until deinit().
 */
class TestBench {

    private static final String TAG = "TestBench";

    private static boolean isInitialized;
    private static long filterMs;

    static void init(long testBenchFilterMs) {
        filterMs = testBenchFilterMs;
        isInitialized = true;
        Log.Companion.i(TAG, "init: filterMs=" + filterMs);
    }

    static boolean isInitialized() {
        return isInitialized;
    }

    static long getFilterMs() {
        return filterMs;
    }

    static void release() {
        Log.Companion.i(TAG, "release");
        isInitialized = false;
        filterMs = 0;
    }
}
