package com.meldevo.videolibrary.util;

/**
 * A callback that will be called after an asynchronous operation.
 *
 * @param <P> A parameter to be used by the callback. Can be {@link Void}.
 */
public interface Callback<P> {

    /**
     * Called once the asynchronous operation completes. When P is Void, params can only be null.
     */
    void onResult(P params);

}
