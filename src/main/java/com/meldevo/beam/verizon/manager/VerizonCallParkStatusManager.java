/*
 * Debounces requests to refresh the call park status bar, then on the main looper pushes the SDK's
 * current parked line, or null to hide the bar, to the home activity when it is the current
 * activity.
 */
package com.meldevo.beam.verizon.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

public class VerizonCallParkStatusManager {
    private static final String TAG = "VerizonCallParkStatusManager";

    private Context context;
    /**
     * Bound to the context's main looper, so the refresh runnable runs on the main thread.
     */
    private Handler handler;

    public VerizonCallParkStatusManager(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper());
    }

    public void refreshCallParkStatusInApp(int delay) {
        Log.add(TAG, ": refreshCallParkStatusInApp: delay=", delay);

        try {
            // Removing the pending runnable first collapses repeated calls so only the latest
            // delay counts: a call with 500 followed quickly by one with 200 leaves a single run
            // 200 ms after the second call.
            handler.removeCallbacks(updateCallParkStatusInAppRunnable);
            handler.postDelayed(updateCallParkStatusInAppRunnable, delay);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    private Runnable updateCallParkStatusInAppRunnable = () -> {
        Log.add(TAG, ": updateCallParkStatusInAppRunnable: doRun");

        CallParkLine currentCallParkLine = VerizonSDK.getInstance().getCallParkManager().getCallParkLine();
        Activity verizonHomeActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();

        // A line is shown only when the SDK reports a parked call and returns a line; any other
        // case passes null so the bar is hidden. Nothing happens if the current activity is not
        // the home activity.
        if (VerizonSDK.getInstance().getCallParkManager().hasCallParked() && currentCallParkLine != null) {
            Log.add(TAG, ": updateCallParkStatusInAppRunnable: currentCallParkLine.uri=", currentCallParkLine.getUri(),
                    " currentCallParkLine.networkDisplayName=", currentCallParkLine.getNetworkDisplayName(),
                    " currentCallParkLine.lineCallerEntry=", currentCallParkLine.getVerizonLineCallerEntry());

            if (verizonHomeActivity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) verizonHomeActivity;
                verizonHomeActivity.runOnUiThread(() -> homeActivity.refreshCallParkStatusBarView(currentCallParkLine));
            }
        } else {
            Log.add(TAG, ": updateCallParkStatusInAppRunnable: hide");

            if (verizonHomeActivity instanceof HomeActivity) {
                HomeActivity homeActivity = (HomeActivity) verizonHomeActivity;
                verizonHomeActivity.runOnUiThread(() -> homeActivity.refreshCallParkStatusBarView(null));
            }
        }
    };
}
