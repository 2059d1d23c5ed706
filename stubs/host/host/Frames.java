/*
 * A vsync request goes to Robolectric's shadow and, while its Choreographer is paused, parks an
 * empty main-looper message at the next frame time.
 */
package host;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayEventReceiver;

/**
 * The phone's display as it gives the app its frames: a frame asked for comes 16 ms of the clock
 * later and drawing it does not move the clock (AppStart.launch() sets that pace on Robolectric's
 * Choreographer). Robolectric draws such a frame only when its clock passes that time, and its
 * looper moves the clock from message to message: the frame's time is held on the main looper (by
 * an asynchronous message, as a frame's are, which a pending layout does not hold back), so that
 * the clock stops there and frames come one by one as the clock goes on.
 */
@Implements(className = "android.view.DisplayEventReceiver", isInAndroidSdk = false)
public class Frames extends ShadowDisplayEventReceiver {

    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
        if (ShadowChoreographer.isPaused()) {
            Handler.createAsync(Looper.getMainLooper()).postAtTime(() -> { }, ShadowChoreographer.getNextVsyncTime());
        }
    }
}
