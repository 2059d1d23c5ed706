package com.meldevo.videorenderlibrary.constant;

/**
 * How a frame is fitted into the renderer's surface: covering it and cropping the overflow, keeping
 * the whole frame visible, or stretched to the surface.
 */
public enum FrameFittingStyle {
    SCALE_TO_FIll,
    FIT_TO_SIDE,
    FIT_XY
}
