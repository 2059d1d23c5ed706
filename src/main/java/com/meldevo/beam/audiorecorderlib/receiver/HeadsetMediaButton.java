/*
 * Turns headset media-button key events into app-wide broadcasts that tell a short press from a
 * long press. Both enable and disable go through the synchronized init, which lazily creates one
 * static MediaSession and installs a key callback, then either activates it or deactivates and
 * releases it. The press-tracking flags are static and shared by init and the callback, and init
 * clears them on every call. On devices below Lollipop both calls do nothing.
 */
package com.meldevo.beam.audiorecorderlib.receiver;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

public class HeadsetMediaButton
{
    private static final String TAG = HeadsetMediaButton.class.getName();

    /**
     * Sent on ACTION_UP when no long press has been reported for the current press; a bare
     * ACTION_UP right after init also triggers it, because the flags start cleared.
     */
    public static final String ACTION_MEDIA_BUTTON_SHORT_PRESS   = "ACTION_MEDIA_BUTTON_SHORT_PRESS";
    public static final String ACTION_MEDIA_BUTTON_LONG_PRESS  = "ACTION_MEDIA_BUTTON_LONG_PRESS";

    public static void enable(Context context) {
        Log.d(TAG, "enabling");
        init(context, true);
    }

    public static void disable(Context context) {
        Log.d(TAG, "disabling");
        init(context, false);
    }

    //  ======= implementation =======

    private static MediaSession mMediaSession;
    /**
     * Set by the first ACTION_DOWN of a press, so a long press is only reported for a press whose
     * start was seen.
     */
    private static boolean mVoiceButtonDown   = false;
    /**
     * Set once the long-press broadcast goes out, so the matching ACTION_UP does not also send a
     * short press.
     */
    private static boolean mVoiceButtonHandled= false;

    /**
     * Synchronized so overlapping enable and disable calls cannot both see a null session and
     * create two.
     */
    private static synchronized void init(Context context, boolean enable) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        mVoiceButtonDown = false;
        mVoiceButtonHandled = false;

        if (mMediaSession == null) {
            Log.d(TAG, "mMediaSession is null, creating it");
            mMediaSession = new MediaSession(context, TAG);
            mMediaSession.setActive(true);

            // The callback keeps the context from the first init call, so broadcasts use that
            // context until disable releases the session.
            mMediaSession.setCallback(new MediaSession.Callback() {
                        @Override
                        public boolean onMediaButtonEvent(Intent intent) {
                            Log.d(TAG, "onMediaButtonEvent");
                            final KeyEvent ke = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                            if (ke != null) {
                                int action = ke.getAction();
                                Log.d(TAG, "onMediaButtonEvent: action=" + action);

                                boolean isLongPress = (ke.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0;

                                if (action == KeyEvent.ACTION_DOWN) {
                                    // Repeat count 0 starts a new press. Holding the button gives
                                    // down(0), then down(repeat>0, FLAG_LONG_PRESS), which sends
                                    // one long-press broadcast; the later up is ignored. A tap
                                    // gives down(0) then up, which sends a short press.
                                    if (ke.getRepeatCount() == 0) {
                                        mVoiceButtonDown = true;
                                        mVoiceButtonHandled = false;
                                    } else if (mVoiceButtonDown && !mVoiceButtonHandled && isLongPress) {
                                        Log.d(TAG, "onMediaButtonEvent: isLongPress=" + isLongPress);
                                        mVoiceButtonHandled = true;
                                        context.sendBroadcast(new Intent(ACTION_MEDIA_BUTTON_LONG_PRESS));
                                    }
                                } else if (!mVoiceButtonHandled && ke.getAction() == KeyEvent.ACTION_UP) {
                                    Log.d(TAG, "onMediaButtonEvent: short press");
                                    context.sendBroadcast(new Intent(ACTION_MEDIA_BUTTON_SHORT_PRESS));
                                }
                                // Returning true consumes the event; returning false when there is
                                // no KeyEvent leaves it to default handling.
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
            );

            try {
                // If the flag set including the extra bit throws, the session still handles media
                // buttons, just without that extra flag.
                mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | FLAG_EXCLUSIVE_GLOBAL_PRIORITY);
            } catch (Exception e) {
                e.printStackTrace();
                // fall back to handling media buttons without exclusive priority
                mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
            }
        }

        mMediaSession.setActive(enable);

        // Disable releases the session and clears the field, so the next enable builds a new
        // session and callback.
        if (!enable) {
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    private static final int FLAG_EXCLUSIVE_GLOBAL_PRIORITY = 1 << 16;
}
