/*
 * Stand-in for Glide's BitmapTransitionOptions (com.bumptech.glide:glide, not served).
 */
package com.bumptech.glide.load.resource.bitmap;

import com.bumptech.glide.TransitionOptions;

public class BitmapTransitionOptions extends TransitionOptions {

    /**
     * Glide fades the picture in from the placeholder; here it simply appears.
     */
    public static BitmapTransitionOptions withCrossFade() {
        return new BitmapTransitionOptions();
    }
}
