/*
 * Base for startup tasks: it records a task type for logging and offers start2 and finish2, which
 * pause and resume the service thread pool when the service controller instance exists.
 */
package com.oblafen.service.startup;

import com.oblafen.service.OblafenServiceController;
import com.meldevo.utils.Log;

public abstract class StartupParentTask implements Runnable {
    private TaskType taskType;

    public enum TaskType {
        STARTUP,
        PROVISION,
        REGISTRATION,
        PRID_OBSERVER
    }

    public StartupParentTask(TaskType taskType) {
        Log.addLog("StartupParentTask", ": StartupParentTask(): type=", taskType.name());
        this.taskType = taskType;
    }

    /**
     * Empty default; the subclasses override it and bracket their work with start2 and finish2.
     */
    @Override
    public void run() {
    }

    public void finish2() {
        Log.addLog("StartupParentTask", ": finish(): type=", this.taskType);

        if (OblafenServiceController.getInstance() != null) {
            OblafenServiceController.getInstance().resumeThreadPool();
        }
    }

    public void start2() {
        Log.addLog("StartupParentTask", ": start(): type=", taskType);

        if (OblafenServiceController.getInstance() != null) {
            OblafenServiceController.getInstance().pauseThreadPool();
        }
    }
}
