/*
 * Handles media-button broadcasts by reading the attached key event and logging key-down presses
 * of the headset hook, play/pause and stop keys; it takes no call action itself.
 */
package com.meldevo.oblafen.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.meldevo.utils.Log;

public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.addLog("RemoteControlReceiver: onReceive: action=", intent.getAction());
            Log.logIntent(intent);
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only key-down events go on, so a press and its release are not both reported.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;
            int keyCode = event.getKeyCode();
            Log.addLog("RemoteControlReceiver: onReceive: keyCode=", keyCode);
            Log.addLog("RemoteControlReceiver: onReceive: keyCode=", keyCode);

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Log.addLog("RemoteControlReceiver: onReceive: answer ringing call");
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Log.addLog("RemoteControlReceiver: onReceive: stop clicked");
                    break;
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
}
