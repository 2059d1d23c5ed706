package com.meldevo.videolibrary.listener;

/**
 * Tells the size the camera stream really runs at, once it is chosen among the supported sizes.
 */
public interface StreamSizeCallback {

    void onStreamGeometry(int width, int height);
}
