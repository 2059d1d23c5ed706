/*
 * A single callback without arguments; readiness is all it reports.
 */
package com.meldevo.media;

/**
 * Told by VideoDecoder when the first decoded frame has been rendered to its surface.
 */
public interface VideoDecoderListener {

    void onVideoPlaybackReady();
}
