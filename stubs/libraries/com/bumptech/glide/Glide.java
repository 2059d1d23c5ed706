/*
 * Stand-in for Glide (com.bumptech.glide:glide 4.x, not served): only the members this app calls.
 * Loads a picture on a background thread and shows it in an ImageView on the main thread.
 */
package com.bumptech.glide;

import android.content.Context;
import android.view.View;

public class Glide {

    /**
     * Unlike Glide, requests made here never follow an activity or fragment lifecycle.
     */
    public static RequestManager with(Context context) {
        return new RequestManager(context.getApplicationContext());
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }
}
