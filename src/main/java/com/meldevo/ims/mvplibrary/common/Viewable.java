package com.meldevo.ims.mvplibrary.common;

/**
 * The Viewable simply mean that the view can be interact through presenter.
 */
public interface Viewable {
}
