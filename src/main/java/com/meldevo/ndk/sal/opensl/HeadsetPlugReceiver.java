package com.meldevo.ndk.sal.opensl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meldevo.ndk.Log;

/**
 * Receiver listening for headset plug and unplug events.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    private String TAG = "HeadsetPlugReceiver";

    /**
     * Constructor.
     */
    public HeadsetPlugReceiver() {
        Log.I(TAG, ": <INIT>");
    }

    /**
     * Builds the intent filter used to listen to the events that this receiver needs to handle.
     *
     * @return the event filtered intent filter
     */
    public IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            Log.I(TAG, ": onReceive: action=", action);
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Only state 1 counts as plugged; a missing extra defaults to 0, unplugged.
                final boolean isPlugged = (intent.getIntExtra("state", 0) == 1);
                String name = intent.getStringExtra("name");
                int hasMicrophone = intent.getIntExtra("microphone", 0);

                Log.I(TAG, ": onReceive: ACTION_HEADSET_PLUG: isPlugged=", isPlugged, ", name=", name, ", hasMicrophone=", hasMicrophone);

                // Only the plug state is passed on; name and microphone are just logged.
                SummitAudioManager.getInstance().onWiredHeadsetStateChanged(isPlugged);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
