package com.pelvatix.bvolte.mms.util;

import android.os.Process;

/**
 * A thread that runs its work at background priority.
 */
public class LowPriThread extends Thread {

    public LowPriThread(final Runnable runnable) {
        super(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        });
    }
}
