/*
 * Keeps a static map from queue id to a single-thread scheduled executor, created on first use by
 * getQueue and shared by the whole process. queueTaskDelayed wraps each task so that one which
 * throws is logged and the thread moves on to the next task. release shuts every executor down,
 * dropping waiting tasks, and empties the map. A later queueTask then creates fresh executors.
 */
package com.meldevo.utils.threads;

import com.meldevo.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide background queues. Each queue id is one worker thread, so the tasks queued on one id
 * run one after another in the order they were queued.
 */
public class ThreadManager
{
    private static final String TAG = "ThreadManager";

    /**
     * Only touched inside synchronized static methods, so access is guarded by the class lock.
     */
    private static final Map<Integer, ScheduledExecutorService> queues = new HashMap<>();
    private static boolean created;

    public static synchronized void create()
    {
        Log.add(TAG, ": create: created=", created);
        created = true;
    }

    public static void queueTask(Runnable task, int queueId)
    {
        queueTaskDelayed(task, queueId, 0);
    }

    public static void queueTaskDelayed(Runnable task, int queueId, int delayMs)
    {
        if (task == null)
            return;
        // Tasks with the same delay run in the order queued. A task with a longer delay runs after
        // tasks queued later with shorter delays.
        getQueue(queueId).schedule(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Log.add(t, TAG, ": run: queueId=" + queueId);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public static synchronized void release()
    {
        Log.add(TAG, ": release: queues=", queues.size());
        for (ScheduledExecutorService queue : queues.values())
            queue.shutdownNow();
        queues.clear();
        created = false;
    }

    private static synchronized ScheduledExecutorService getQueue(final int queueId)
    {
        ScheduledExecutorService queue = queues.get(queueId);
        if (queue == null) {
            // A core size of 1 gives one worker thread per id, which is what makes each queue run
            // its tasks one at a time.
            queue = new ScheduledThreadPoolExecutor(1, runnable -> {
                Thread thread = new Thread(runnable, TAG + "-" + queueId);
                // Daemon threads do not keep the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            });
            queues.put(queueId, queue);
        }
        return queue;
    }
}
