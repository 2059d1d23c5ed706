/*
 * Stand-in for Glide's Target (com.bumptech.glide:glide, not served): what a picture is loaded into.
 */
package com.bumptech.glide.request.target;

import android.widget.ImageView;

public interface Target<R> {
    /**
     * Glide's Target lacks getView; its ViewTarget has it.
     */
    ImageView getView();
}
