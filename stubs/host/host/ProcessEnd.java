package host;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.meldevo.utils.Scheduler;

import java.util.ArrayDeque;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * The end of a test's app process, as a killed process ends, before the next test of this JVM sets
 * up: Robolectric calls this first in each test's set-up (META-INF/services names it), before it
 * resets the main looper and runs it. Robolectric keeps one main looper for the JVM, and the threads
 * of the earlier process that hand their work to the main thread ran on: an AsyncTask still in
 * doInBackground handed its result there, and the next test's set-up ran its onPostExecute before
 * the new Application was there; the debug screen's status refresh went on each second in the next
 * test. A killed process runs no more code, and those threads end with it here; AppStart.newProcess
 * drops the rest of what the earlier process held.
 */
public class ProcessEnd implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        asyncTasks();
        timer();
    }

    /**
     * The earlier process's AsyncTasks not yet started never run, and what those still running hand
     * the main thread (onPostExecute, onProgressUpdate) goes to its main looper, which has quit with
     * it; the next process's tasks get a main handler and a serial queue of their own, not waiting
     * behind the earlier process's.
     */
    private static void asyncTasks() {
        Handler results = ReflectionHelpers.getStaticField(AsyncTask.class, "sHandler");
        if (results == null) {
            return;
        }
        // the earlier process's main looper, gone with it: each of its tasks holds this handler
        HandlerThread main = new HandlerThread("ended process");
        main.start();
        Looper gone = main.getLooper();
        gone.quit();
        ReflectionHelpers.setField(results, "mLooper", gone);
        ReflectionHelpers.setField(results, "mQueue", gone.getQueue());
        ReflectionHelpers.setStaticField(AsyncTask.class, "sHandler", null);
        Executor serial = ReflectionHelpers.getStaticField(AsyncTask.class, "sDefaultExecutor");
        synchronized (serial) {
            ReflectionHelpers.<ArrayDeque<?>>getField(serial, "mTasks").clear();
        }
        ReflectionHelpers.setStaticField(AsyncTask.class, "sDefaultExecutor",
                ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(AsyncTask.class.getClassLoader(),
                        "android.os.AsyncTask$SerialExecutor")));
    }

    /**
     * The app's timer (com.meldevo.utils.Scheduler), whose tasks post to the main thread: it ends
     * once the task that it runs now, if any, has posted, before the set-up clears the main looper.
     */
    private static void timer() {
        Timer timer = ReflectionHelpers.getStaticField(Scheduler.class, "instance");
        if (timer == null) {
            return;
        }
        CountDownLatch ended = new CountDownLatch(1);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                ended.countDown();
            }
        }, 0);
        try {
            ended.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ReflectionHelpers.setStaticField(Scheduler.class, "instance", null);
    }
}
