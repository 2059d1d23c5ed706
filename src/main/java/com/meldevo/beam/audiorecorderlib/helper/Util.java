/*
 * Static helpers for views and audio: dp-to-pixel conversion, pressed-state drawables, colours,
 * readable durations, hiding the keyboard, animations, toasts posted to the main thread, and a
 * microphone probe. Most helpers catch exceptions themselves and fall back to a default value or
 * do nothing.
 */
package com.meldevo.beam.audiorecorderlib.helper;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class Util {

    private static final String TAG = "Util";

    /**
     * Adding 0.5 before truncating rounds to nearest. For example, 10.3 dp at density 2.0 gives
     * 20.6 + 0.5 = 21.1, which becomes 21. Without a context the dp value is just truncated.
     */
    public static int convertToPX(Context context, float dpValue) {
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } else {
            return (int) dpValue;
        }
    }

    /**
     * The pressed state must be added before the empty state set: `StateListDrawable` uses the
     * first matching entry, and an empty set matches every state.
     */
    public static StateListDrawable generateSelector(Drawable normalStateDrawable, Drawable selectedStateDrawable) {
        if (normalStateDrawable == null && selectedStateDrawable == null) {
            return null;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (selectedStateDrawable != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedStateDrawable);
        }
        if (normalStateDrawable != null) {
            stateListDrawable.addState(new int[]{}, normalStateDrawable);
        }
        return stateListDrawable;
    }

    /**
     * Returns 0 both for resource id 0 and for a failed lookup, so callers cannot tell either case
     * from a real colour of 0.
     */
    public static int getColorFromResId(Context context, int colorResId) {
        int colorface = 0;
        try {
            if (colorResId != 0) {
                colorface = context.getResources().getColor(colorResId);
            }
        } catch (Exception ignored) {
        }
        Log.d(TAG, "getColorFromResId: resultColor=" + colorface);
        return colorface;
    }

    /**
     * Durations of zero or less return the given placeholder. Otherwise 3,725,000 ms gives 1 h, 2
     * min and 5 s, shown as "1:02:05"; 65,000 ms gives "1:05"; and 5,000 ms gives "05".
     */
    public static String getReadableDuration( final long durationMills, final String onEmptyDurationValue)
    {
        final String result;
        if (durationMills<=0)
        {
            result = onEmptyDurationValue;
        }
        else
        {
            final long hours = TimeUnit.MILLISECONDS.toHours(durationMills);
            // This subtracts whole hours expressed as minutes. For example, with
            // 3,725,000 ms: 62 minus 60 gives 2.
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMills) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMills));
            // Seconds remain after whole minutes are removed. Anything under 1000 ms is dropped,
            // so 500 ms shows as "00".
            final long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMills) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMills));
            if (hours>0)
            {
                result = String.format("%d:%02d:%02d", hours, minutes, seconds);
            }
            else if (minutes>0)
            {
                result = String.format("%d:%02d", minutes, seconds);
            }
            else
            {
                result = String.format("%02d", seconds);
            }
        }
        return result;
    }


    /**
     * The keyboard is hidden for the window the view belongs to, so the view must be attached to
     * get a usable token.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        Log.d(TAG, " hideKeyboardFrom: view=" + view);
        try {
            if (context != null && view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids of zero or less are skipped, and load failures are swallowed, so the caller sees null in
     * either case.
     */
    private static Animation loadAnimation(Context context, int animationId) {
        Animation animation = null;
        if (animationId > 0) {
            try {
                animation = AnimationUtils.loadAnimation(context, animationId);
            } catch (Exception ignored) {
            }
        }
        return animation;
    }


    /**
     * `sizeResource` is passed straight through as a number of sp units and is not resolved as a
     * resource.
     */
    public static void setAllCountersTextSize(int sizeResource, TextView... views) {
        for (TextView textView : views) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeResource);
        }
    }



    /**
     * The fallback is tried only when the primary animation fails to load. If neither loads, no
     * view animates and the listener is never attached. One Animation instance is started on every
     * non-null view.
     */
    public static void setAnimation(Context context, int animationId, int fallbackAnimationId, Animation.AnimationListener listener, View... views) {

        Animation animation = loadAnimation(context, animationId);
        if (animation == null && fallbackAnimationId > 0) {
            animation = loadAnimation(context, fallbackAnimationId);
        }
        if (animation == null) {
            return;
        }
        if (listener != null) {
            animation.setAnimationListener(listener);
        }

        for (View view : views) {
            if (view != null) {
                view.startAnimation(animation);
            }
        }
    }

    /**
     * The colour is resolved once and applied to each non-null view; `colorface` serves only the
     * log line.
     */
    public static void setColorFromResIdIntoBackground(Context context, int colorResId, View... views) {
        int colorface = 0;
        try {
            if (colorResId != 0 && views != null) {
                int color = context.getResources().getColor(colorResId);
                for (View view : views) {
                    if (view != null) {
                        view.setBackgroundColor(color);
                    }
                }
                colorface = color;
            }
        } catch (Exception ignored) {
        }
        Log.d(TAG, "setColorFromResIdIntoBackground: resultColor=" + colorface);
    }

    public static void setColorFromResIdIntoTextView(Context context, int colorResId, TextView... views) {
        int colorface = 0;
        try {
            if (colorResId != 0 && views != null) {
                int color = context.getResources().getColor(colorResId);
                for (TextView view : views) {
                    if (view != null) {
                        view.setTextColor(color);
                    }
                }
                colorface = color;
            }
        } catch (Exception ignored) {
        }
        Log.d(TAG, "setColorFromResIdIntoTextView: resultColor=" + colorface);
    }

    /**
     * The fallback resource is used only when both drawables are null.
     */
    public static void setImageViewSelector(ImageView imageView, Drawable normalStateDrawable, Drawable selectedStateDrawable, int fallbackImageDrawable) {
        if (imageView != null) {
            StateListDrawable stateListDrawable = generateSelector(normalStateDrawable, selectedStateDrawable);
            if (stateListDrawable == null) {
                imageView.setImageResource(fallbackImageDrawable);
            } else {
                imageView.setImageDrawable(stateListDrawable);
            }
        }
    }

    /**
     * Works only on a `ViewGroup` that already has a `LayoutTransition`. Otherwise the cast or the
     * null transition throws and is caught. `CHANGING` animates child layout changes that are not
     * additions or removals.
     */
    public static void setLayoutTransitionType(View view) {
        try {
            if (view != null) {
                ViewGroup vg = (ViewGroup) view;
                if (vg != null) {
                    LayoutTransition lt = vg.getLayoutTransition();
                    lt.enableTransitionType(LayoutTransition.CHANGING);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * `position` is used as the toast gravity. The custom-style flag is passed as false, so the
     * background and colour arguments of 0 are not applied. If posting throws, a plain toast is
     * shown directly on the calling thread without the gravity.
     */
    public static void showToast(final Context context,final String text,final boolean isLongDuration,final int position)
    {
        try {
            // Toasts must be shown on the main thread
            new Handler(Looper.getMainLooper()).post(new ShowToastTask(context, false, text, isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT,0, 0, position));
        }catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context,text,isLongDuration? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(final Context context,final String text,final boolean isLongDuration,final boolean isPositionCenter)
    {
        showToast(context,text,isLongDuration,isPositionCenter ? Gravity.CENTER : Gravity.BOTTOM);
    }

    /**
     * Probes the microphone by opening a 44.1 kHz mono recorder with a 44,100-byte buffer and
     * trying to record. The result is false if the recorder is not idle, does not reach the
     * recording state, or throws `IllegalStateException`. The recorder is always released, but an
     * exception from the constructor falls outside the try and reaches the caller.
     */
    public static boolean validateMicAvailability() {
        Boolean available = true;
        AudioRecord recorder =
                new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);
        try {
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ) {
                available = false;

            }
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                available = false;

            }
            recorder.stop();
        } catch (IllegalStateException e) {
            available = false;
        } finally {
            recorder.release();
        }

        return available;
    }

    /**
     * Carries every toast setting to the main thread. The style fields are applied only when
     * `isShowCustomToast` is true.
     */
    private static final class ShowToastTask implements Runnable
    {
        String text;
        int duration;
        Context context;
        boolean isShowCustomToast;
        int backgroundRes;
        int textColor;
        int gravity;

        public ShowToastTask(Context context,boolean isShowCustomToast,String text,int duration,int backgroundRes,int textColor,int gravity)
        {
            this.backgroundRes = backgroundRes;
            this.textColor = textColor;
            this.isShowCustomToast = isShowCustomToast;
            this.text = text;
            this.duration = duration;
            this.context = context;
            this.gravity = gravity;
        }

        public void run() {

            Toast toast = Toast.makeText(context,text,duration);
            if (isShowCustomToast)
            {
                // Restyles the toast's default view: the background resource and message colour
                // are replaced, and the text shadow is removed.
                View view = toast.getView();
                view.setBackgroundResource(backgroundRes);
                TextView text = (TextView) view.findViewById(android.R.id.message);
                text.setTextColor(textColor);
                text.setShadowLayer(0, 0, 0, 0);
            }
            // The toast sits 200 pixels from the edge set by the gravity, with no horizontal
            // offset.
            toast.setGravity(gravity, 0, 200);
            toast.show();
        }
    }
}
