package host;

import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystem;

/**
 * The phone's clock as the app's code reads it off the main thread (System.currentTimeMillis,
 * which Robolectric answers from its own clock in every class of the app, ShadowSystem, as the
 * stand-ins read it too). Robolectric's clock moves only as the main looper is moved on, so on a
 * worker thread it stood still while code ran: two pictures copied one after the other got one
 * name. On a phone it runs on while code runs (copying, decoding and compressing a picture takes
 * milliseconds): each such reading off the main thread is a millisecond later than the one before
 * at least, and never earlier than the clock itself. The main thread reads the clock as it is, and
 * what runs by SystemClock (messages due, frames, idleFor, the microphone) keeps Robolectric's
 * clock; so do the platform's own readings (SQLite stamps each statement twice).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class Clock extends ShadowPausedSystemClock {

    /** The platform's packages (android-all). */
    private static final List<String> PLATFORM = List.of("android.", "com.android.", "libcore.", "dalvik.");

    /** The last time read off the main thread, and Robolectric's clock then. */
    private static long read;
    private static long clock;

    @Implementation
    protected static long uptimeMillis() {
        long now = ShadowPausedSystemClock.uptimeMillis();
        if (Looper.getMainLooper() == null || Looper.getMainLooper().isCurrentThread() || !appReading()) {
            return now;
        }
        synchronized (Clock.class) {
            if (now < clock) {
                // Robolectric set its clock back for the next test: the readings start over
                read = 0;
            }
            clock = now;
            // On a phone, two quick uptimeMillis readings can give the same millisecond. Here each
            // such reading is at least 1 ms after the last, so it can run ahead of Robolectric's
            // clock: readings of 500, 500, 500 give 500, 501, 502.
            read = Math.max(now, read + 1);
            return read;
        }
    }

    /**
     * Whether the reading is System.currentTimeMillis's (ShadowSystem reads it here) in the app's
     * code or a stand-in's, not SystemClock's own or the platform's.
     */
    private static boolean appReading() {
        List<String> callers = StackWalker.getInstance().walk(frames -> frames.map(StackWalker.StackFrame::getClassName)
                .filter(name -> !name.equals(Clock.class.getName()) && !name.equals(SystemClock.class.getName()))
                .limit(2).collect(Collectors.toList()));
        return callers.size() == 2 && callers.get(0).equals(ShadowSystem.class.getName())
                && PLATFORM.stream().noneMatch(callers.get(1)::startsWith);
    }
}
