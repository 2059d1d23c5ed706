/*
 * Lifecycle contract for a presenter: save to a bundle, restart with one, start with optional
 * saved state, and stop.
 */
package com.meldevo.ims.mvplibrary.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Presenter {
    void onSave(@NonNull Bundle bundle);
    void onRestart(@NonNull Bundle bundle);
    void onStart(@Nullable Bundle bundle);
    void onStop();
}
