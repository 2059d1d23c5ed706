/*
 * Declares a callback for a retrieved PIN string and a static method that takes a context and that
 * callback.
 */
package com.meldevo.beam.utils;

import android.content.Context;

public class PINRetriever {

    public interface Listener {
        public void onPinRetrieved(String pin);
    }

    public static void retrievePin(Context context, Listener pinReceivedListener) {
    }

}
