/*
 * Callback that reports an event of type E on an item, with optional views.
 */
package com.meldevo.ims.mvplibrary.common;

import android.view.View;

import androidx.annotation.Nullable;

public interface DataEvent<E extends GenericEventType, T> {
    void onEvent(E eventType, T data, int position, @Nullable View... views);
}
