package com.meldevo.videolibrary.listener;

import com.meldevo.videolibrary.util.FrameSize;

/**
 * Events of a camera producer thread (Camera2Thread, CameraLegacyThread).
 */
public interface CameraProducerListener {

    void onProducerOpened(FrameSize[] supportedSizes);

    void onProducerStarted(FrameSize frameSize);

    void onProducerStopped();

    void onProducerClosed();

    void onProducerDisconnected();
}
