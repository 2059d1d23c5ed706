/*
 * A Runnable that posts one Report twice: first through ReportController, then through
 * CapUtilities.postDebugLog. Each post sits in its own try block, so a failure in the first does
 * not stop the second.
 */
package com.oblafen.service.report;

import android.content.Context;

import com.meldevo.utils.Log;

import oblafen.report.Report;

public class SubmitReportTask implements Runnable {
    private Report report;
    private SubmitCallback callback;
    private Context context;

    public SubmitReportTask(Context context, SubmitCallback callback, final Report report) {
        this.report = report;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        boolean hasCapFailed = false;
        boolean hasMantisFailed = false;

        try {
            // upload to mantis
            try {
                final ReportController c = new ReportController(this.context);
                c.postBugReport(report);

                Log.addLog("SubmitReportTask: uploaded to Mantis");
            } catch (Throwable t) {
                hasMantisFailed = true;
                Log.printStackTrace(t);
            }

            // upload to CAP
            try {
                CapUtilities.postDebugLog(this.context, report);

                Log.addLog("SubmitReportTask: uploaded to CAP");
            } catch (Throwable t) {
                hasCapFailed = true;
                Log.printStackTrace(t);
            }

        } finally {
            Log.addLog("SubmitReportTask: uploaded: hasCapFailed=", hasCapFailed, ", hasMantisFailed=", hasMantisFailed);

            // Only the CAP result picks the callback: a failed ReportController post is logged,
            // but the task still ends in onSuccess. A null callback is simply not notified.
            if (callback != null) {
                if (hasCapFailed) {
                    callback.onFailure();
                } else {
                    callback.onSuccess();
                }
            }
        }
    }

    public interface SubmitCallback {
        public void onSuccess();

        public void onFailure();
    }
}
