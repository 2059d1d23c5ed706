/*
 * Runs scheduled tasks from exact wake-up alarms instead of from a timer thread. schedule turns a
 * delay into an absolute timestamp, adds the task to a shared list and asks setAlarm to arm a
 * single alarm for the earliest time. The alarm's broadcast comes back to onReceive on this
 * registered instance, which takes a partial wake lock and starts a worker thread. The worker runs
 * each non-canceled task due within 30 seconds, earliest first, then re-arms the alarm for the
 * earliest remaining task and drops the wake lock. nextWakeUpTimestamp, the pending intent, the
 * wake lock and the worker reference carry state between these steps.
 */
package com.meldevo.android.verizon.ims.api.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.meldevo.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Works like the Timer class, but schedules its tasks with exact wake-up alarms.
 * Tasks due within 30 seconds of an alarm are executed together.
 */
public class EnhancedDialerTimer extends BroadcastReceiver {
    /**
     * Used both in the alarm's broadcast intent and in the filter the constructor registers.
     */
    private static final String ACTION_ENHANCED_DIALER_TIMER_EVENT =
            "com.meldevo.oblafen.ACTION_ENHANCED_DIALER_TIMER_EVENT";
    /**
     * Fixed request code: with FLAG_CANCEL_CURRENT each new pending intent replaces the previous
     * one, so this timer has at most one alarm pending.
     */
    private static final int REQUEST_CODE_TIMER_EVENT = 99100;
    /**
     * Created lazily by getInstance and dropped by reset; the Context passed first is the one
     * kept.
     */
    private static EnhancedDialerTimer instance = null;
    private static String TAG = "EnhancedDialerTimer";
    private final AlarmManager am;
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
    /**
     * Vector methods lock the list itself, the same monitor getFirstTask holds while scanning.
     */
    private final Vector<EnhancedDialerTimerTask> timerTaskList = new Vector<>();
    private Context context;
    private PendingIntent pendingIntent;
    private ExecuteTaskRunnable executeTaskRunnable;
    /**
     * Long.MAX_VALUE means no alarm is armed; any other value is the time the current alarm fires.
     */
    private long nextWakeUpTimestamp = Long.MAX_VALUE;
    private PowerManager.WakeLock powerWakeLock;

    private EnhancedDialerTimer(Context context) {
        this.context = context;
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        context.registerReceiver(EnhancedDialerTimer.this, new IntentFilter(ACTION_ENHANCED_DIALER_TIMER_EVENT));
        Log.add(TAG, ": <init> action=", ACTION_ENHANCED_DIALER_TIMER_EVENT);
    }

    /**
     * Not synchronized; a later call with another Context returns the instance built from the
     * first one.
     */
    public static EnhancedDialerTimer getInstance(Context context) {
        if (instance == null) {
            instance = new EnhancedDialerTimer(context);
        }
        return instance;
    }

    public static void reset() {
        Log.add(TAG, ": reset");
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    public boolean removeTask(EnhancedDialerTimerTask timerTask) {
        Log.add(TAG, ": removeTask");
        boolean result = timerTaskList.remove(timerTask);
        logTasks();
        return result;
    }

    public synchronized TimerTask schedule(EnhancedDialerTimerTask dialerTimerTask, long delay, String event) {
        Log.add(TAG, ": schedule: task="
                , dialerTimerTask.getClass().getSimpleName()
                , " event=", event
                , " interval=", delay);
        // Absolute wall-clock time, matching the RTC_WAKEUP alarm type; for example, a delay of
        // 5000 at 12:00:00.000 gives 12:00:05.000.
        long timestampToExecute = System.currentTimeMillis() + delay;
        Log.add(TAG, ": schedule: timestampToExecute=", sdf.format(new Date(timestampToExecute)));
        dialerTimerTask.init(this, timestampToExecute, delay, event);
        timerTaskList.add(dialerTimerTask);
        logTasks();
        // Tasks due in under 30 s get no alarm of their own while another alarm is armed, and run
        // when that alarm or the runner picks them up.
        setAlarm(timestampToExecute);
        return dialerTimerTask;
    }

    private void logTasks() {
        try {
            Log.add(TAG, ": logTasks: -----");
            Log.add(TAG, ": logTasks: size: ", timerTaskList.size());
            for (EnhancedDialerTimerTask task : timerTaskList) {
                Log.add(TAG, ": logTasks: task: ", task.getClass().getSimpleName(), " event=", task.event, " executionTime: ", sdf.format(new Date(task.timestampToExecute)));
            }
            Log.add(TAG, ": logTasks: -----");
        } catch (Throwable ex) {
            Log.printStackTrace(ex);
        }
    }

    /**
     * Keeps one alarm armed at the earliest accepted time, and ignores a wake-up at or after the
     * armed one, since the worker re-arms for the remaining tasks after it runs. Example: with an
     * alarm armed for now + 60 s, a task for now + 45 s moves the alarm to 45 s, while a task for
     * now + 90 s is left for the worker to arm.
     */
    private void setAlarm(long wakeupTime) {
        Log.add(TAG, ": setAlarm: timestamp=", wakeupTime);

        // With a 30 s batching window, an alarm closer than that is skipped while another alarm is
        // armed; for example a task due in 20 s waits for the next run.
        if (nextWakeUpTimestamp != Long.MAX_VALUE && wakeupTime < System.currentTimeMillis() + 30000) {
            Log.add(TAG, ": setAlarm: alarm time to close from now or invalid");
            return;
        }

        if (nextWakeUpTimestamp != Long.MAX_VALUE && wakeupTime >= nextWakeUpTimestamp) {
            Log.add(TAG, ": setAlarm: alarm already set, ignore");
            return;
        }
        if (nextWakeUpTimestamp == Long.MAX_VALUE) {
            nextWakeUpTimestamp = wakeupTime;
            Log.add(TAG, ": setAlarm: NEW nextWakeUpTimestamp =", sdf.format(new Date(nextWakeUpTimestamp)));
        } else if (wakeupTime < nextWakeUpTimestamp) {
            Log.add(TAG, ": setAlarm: OLD nextWakeUpTimestamp =", sdf.format(new Date(nextWakeUpTimestamp)));
            nextWakeUpTimestamp = wakeupTime;
            Log.add(TAG, ": setAlarm: NEW nextWakeUpTimestamp =", sdf.format(new Date(nextWakeUpTimestamp)));
        }
        if (pendingIntent != null) {
            am.cancel(pendingIntent);
            pendingIntent = null;
        }
        Intent intent = new Intent(ACTION_ENHANCED_DIALER_TIMER_EVENT);
        pendingIntent = PendingIntent.getBroadcast(this.context, REQUEST_CODE_TIMER_EVENT, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Log.addLog(TAG, ": setAlarm: requestCode=", REQUEST_CODE_TIMER_EVENT);
        // On M and later, setExactAndAllowWhileIdle lets the alarm fire during Doze idle; older
        // versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextWakeUpTimestamp, pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, nextWakeUpTimestamp, pendingIntent);
        }
    }

    /**
     * Holds at most one wake lock; an alarm that arrives while the lock is held only logs. The
     * worker's finally block releases it.
     */
    private void acquireLock() {
        try {
            if (powerWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                powerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BusinessDialerTimer:");
                powerWakeLock.acquire();
                Log.addLog(TAG, ": acquireLock: PARTIAL_WAKE_LOCK acquired -- ", sdf.format(new Date()));
            } else {
                Log.addLog(TAG, ": acquireLock: PARTIAL_WAKE_LOCK already acquired -- ", sdf.format(new Date()));
            }
        } catch (Throwable ex) {
            Log.printStackTrace(ex);
            Log.addLog(TAG, ": acquireLock: EXCEPTION");
        }
    }

    private void releasePowerLock() {
        try {
            if (powerWakeLock != null) {
                powerWakeLock.release();
                powerWakeLock = null;
                Log.addLog(TAG, ": releasePowerLock: PARTIAL_WAKE_LOCK released -- ", sdf.format(new Date()));
            }
        } catch (Throwable ex) {
            Log.printStackTrace(ex);
            Log.addLog(TAG, ": releasePowerLock: EXCEPTION");
        }
    }

    /**
     * Starts at most one worker thread; an alarm that arrives while a worker is active only logs.
     */
    private synchronized void startExecuteTaskRunnable() {
        try {
            if (executeTaskRunnable == null) {
                executeTaskRunnable = new ExecuteTaskRunnable();
                Thread t = new Thread(executeTaskRunnable);
                t.start();
                Log.addLog(TAG, ": startExecuteTaskRunnable started");
            } else {
                Log.addLog(TAG, ": startExecuteTaskRunnable: already active");
            }
        } catch (Throwable ex) {
            Log.printStackTrace(ex);
            Log.addLog(TAG, ": startExecuteTaskRunnable: EXCEPTION");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.addLog(TAG, ": onReceive: action=", intent.getAction());
        if (ACTION_ENHANCED_DIALER_TIMER_EVENT.equals(intent.getAction())) {
            Log.addLog(TAG, ": onReceive: ", sdf.format(new Date()));
            acquireLock();
            startExecuteTaskRunnable();
        }
    }

    /**
     * Clears the tasks, asks a running worker to stop at its next loop check, then unregisters the
     * receiver and cancels the pending alarm, so the instance no longer receives alarms.
     */
    public void release() {
        Log.add(TAG, ": release");
        timerTaskList.clear();
        releasePowerLock();
        if (executeTaskRunnable != null) {
            // The worker is not interrupted; it finishes the task it is running before it sees the
            // flag.
            executeTaskRunnable.abort = true;
            executeTaskRunnable = null;
        }
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent = null;
        }
    }

    private class ExecuteTaskRunnable implements Runnable {
        boolean abort = false;

        /**
         * Returns the non-canceled task with the smallest timestamp, or null when none remain; on
         * equal timestamps the one earlier in the list wins, because the comparison is strict.
         */
        private EnhancedDialerTimerTask getFirstTask() {
            long minTimestamp = Long.MAX_VALUE;
            EnhancedDialerTimerTask task = null;
            // Holding the vector's own lock keeps schedule and removeTask from changing the list
            // during the scan.
            synchronized (timerTaskList) {
                for (EnhancedDialerTimerTask t : timerTaskList) {
                    if (t.isCanceled) {
                        continue;
                    }
                    if (t.timestampToExecute < minTimestamp) {
                        minTimestamp = t.timestampToExecute;
                        task = t;
                    }
                }
            }
            return task;
        }

        @Override
        public void run() {
            try {
                logTasks();
                EnhancedDialerTimerTask task = null;
                do {
                    task = getFirstTask();
                    Log.add(TAG, ": ExecuteTaskRunnable: firstTask=", task);
                    if (task != null) {
                        long now = System.currentTimeMillis();
                        // Tasks due before now + 30 s run in this pass even if slightly early;
                        // this is the batching window that setAlarm relies on.
                        long threshold = now + 30000;

                        if (task.timestampToExecute < threshold) {
                            Log.add(TAG, ": ExecuteTaskRunnable: execute task");
                            task.execute();
                        } else {
                            Log.add(TAG, ": ExecuteTaskRunnable: task is too far ahead, ignore");
                            // Clearing task ends the loop; the task stays in the list and gets the
                            // alarm armed below.
                            task = null;
                        }
                    }
                } while (task != null && abort == false);
                if (abort == false) {
                    logTasks();
                    // Marks no alarm as armed before re-arming, so setAlarm's checks against an
                    // armed alarm cannot reject the next task's time.
                    nextWakeUpTimestamp = Long.MAX_VALUE;
                    task = getFirstTask();
                    if (task != null) {
                        Log.add(TAG, ": ExecuteTaskRunnable: next alarm execution time="
                                , sdf.format(new Date(task.timestampToExecute)), ")");
                        setAlarm(task.timestampToExecute);
                    }
                }
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            } finally {
                // Runs even after an exception, so the wake lock is dropped and a later alarm can
                // start a new worker.
                releasePowerLock();
                executeTaskRunnable = null;
                Log.addLog(TAG, ": ExecuteTaskRunnable: terminated");
            }
        }
    }


}
