/*
 * Shows the state of a bound background service and gives buttons to start, stop or kill it, or to
 * open the settings and debug settings screens. onStart binds to the service. When the connection
 * arrives, the Monitoring proxy is stored, the buttons are enabled and a RefreshStatusTask is
 * handed to the shared Scheduler. That task posts refreshServiceStatus onto the handler so the
 * status text is rebuilt from the proxy. onStop unbinds and cancels the task. The restarting flag,
 * set when the settings screen asks for a restart, stops onStart and onResume from rebinding or
 * refreshing while the activity finishes.
 */
package com.dravivik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblafen.service.OblafenService;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.nexosapi.R;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.Scheduler;

import java.util.TimerTask;

import oblafen.ServiceFault;
import oblafen.ServiceState;
import oblafen.monitoring.Monitoring;
import oblafen.service.ProvisioningStatus;
import oblafen.service.RegistrationStatus;
import oblafen.settings.PreferencesController;
import oblafen.settings.Product;

public class ServiceControlActivity extends Activity implements View.OnClickListener {
    private final static String LOG_TAG = "ServiceControlActivity";
    /**
     * Created together with the activity, so it posts to that thread's looper; scheduled tasks use
     * it to reach the views from whatever thread runs them.
     */
    private final Handler handler = new Handler();
    /**
     * The refresh task that is currently scheduled, or null when none is; it is replaced on each
     * new connection and cleared by cancelRefreshTask.
     */
    private RefreshStatusTask refreshTask;
    private MonitoringServiceConnection serviceConnection;
    /**
     * Binder proxy to the service; it stays null until onServiceConnected and is reset to null by
     * onServiceDisconnected, and every use checks it first.
     */
    private Monitoring monitoring;
    private TextView statusView;
    private TextView productNameView;
    private ProgressDialog progressDialog;
    /**
     * Set only in onActivityResult when a restart is requested and never reset, because the
     * activity finishes right after.
     */
    private boolean restarting = false;

    private void bindOblafenService() {
        final Intent intent = new Intent(getApplicationContext(),
                OblafenService.class);
        intent.setAction("com.oblafen.service.ACTION_BIND_SETTINGS_OBLAFEN_SERVICE");
        // A new connection object is made for each bind; unbindMonitoringService unbinds this same
        // instance and then nulls the field.
        serviceConnection = new MonitoringServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends the stop request, drops the binding, and then ends this process, so nothing after
     * killProcess runs.
     */
    public void shutdownService() {
        Log.add(LOG_TAG, ": stopService");
        // request service stop service by action
        final Intent intent = new Intent(getApplicationContext(),
                OblafenService.class);
        intent.setAction("com.oblafen.service.ACTION_STOP_SERVICE");
        // startService returns at once; the stop action is handed to the system before the unbind
        // and the process kill that follow.
        startService(intent);

        // disconnect service from this app
        unbindMonitoringService();
        // kill this process
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns null for FAULT_NONE, fixed text for four known faults, and for any other fault the
     * enum name followed by faultInfo; a null faultInfo is concatenated as the text "null".
     */
    private String faultMessage(final ServiceFault fault, final String faultInfo) {
        switch (fault) {
            case FAULT_NONE:
                return null;

            case FAULT_FAILED_TO_SIGN_IN:
                // For example FAULT_FAILED_TO_SIGN_IN yields "(FAULT_FAILED_TO_SIGN_IN) Failed to
                // sign in".
                return "(" + fault + ") Failed to sign in";
            case FAULT_INVALID_VERSION:
                return "(" + fault + ") Invalid version";
            case FAULT_LOAD_NETWORK_CONFIG:
                return "(" + fault + ") Failed to load network settings";
            case FAULT_ERROR_CHECKING_VERSION:
                return "(" + fault + ") Failed to check version";
            default:
                return "(" + fault + ") " + faultInfo;
        }
    }

    /**
     * Picks a single message by priority: fault, then registration complete, then provisioning
     * complete, then service state. A RemoteException from any proxy call propagates to the
     * caller.
     */
    private void refreshServiceStatus() throws RemoteException {
        Log.add(LOG_TAG, ": refreshServiceStatus");
        if (monitoring == null) {
            statusView.setText("Status: unknown");
            statusView.setTextColor(getResources().getColor(R.color.white));
        } else {
            // The client id is fetched once and reused, so all four per-client queries below refer
            // to the same client.
            final String xnsClientId = monitoring.getCurrentOblafenClientId();
            final ServiceState state = ServiceState.valueOf(monitoring
                    .getServiceState());
            final ProvisioningStatus provisioningStatus = monitoring
                    .getProvisioningStatus(xnsClientId);
            final RegistrationStatus registrationStatus = monitoring
                    .getRegistrationStatus(xnsClientId);
            final ServiceFault fault = ServiceFault.valueOf(monitoring
                    .getServiceFault(xnsClientId));
            final String faultInfo = monitoring
                    .getServiceFaultInfo(xnsClientId);
            // The colour is reset on every refresh so that the green from an earlier signed-in
            // state does not stay after that state ends.
            statusView.setTextColor(getResources().getColor(R.color.white));
            // A fault wins even when registration is complete; if none of the branches match, the
            // text from the previous refresh is left unchanged.
            if (fault != ServiceFault.FAULT_NONE) {
                statusView.setText(faultMessage(fault, faultInfo));
            } else if (registrationStatus != null
                    && registrationStatus.isRegistrationComplete) {
                statusView.setText("Status: signed in");
                statusView
                        .setTextColor(getResources().getColor(R.color.green_connected_service_setting));
            } else if (provisioningStatus != null
                    && provisioningStatus.isProvisioningComplete) {
                statusView.setText("Status: provisioned");
            } else if (state == ServiceState.STATE_READY) {
                statusView.setText("Status: ready");
            } else if (state == ServiceState.STATE_INITIALIZING) {
                statusView.setText("Status: initializing");
            } else if (state == ServiceState.STATE_NOT_READY) {
                statusView.setText("Status: not ready");
            }
        }
    }

    /**
     * Does nothing until the proxy is set; it is called from onServiceConnected and from onResume,
     * and it is the only place that closes the non-cancelable progress dialog.
     */
    private void enableServiceButtons() throws RemoteException {
        if (monitoring != null) {
            // dismiss the progress dialog
            progressDialog.cancel();
            // enable the service control buttons
            findViewById(R.id.start_service_button).setEnabled(true);
            findViewById(R.id.stop_service_button).setEnabled(true);
            findViewById(R.id.kill_service_button).setEnabled(true);
            findViewById(R.id.settings_btn).setEnabled(true);
            // The debug settings button is disabled here even though populateVersionInfo made it
            // visible.
            findViewById(R.id.debug_settings_btn).setEnabled(false);
        }
    }

    /**
     * The version shown is the stored preference, falling back to the package's version name; any
     * Throwable is logged, so a failure leaves the views partly filled instead of ending onCreate.
     */
    private void populateVersionInfo() {
        try {
            final Product product = FlavorConfig.getProduct();
            final String versionName = PreferencesController.getPreference(
                    this, "USER_PREF_APPLICATION_VERSION",
                    ApplicationUtils.getVersionName(this));
            final TextView appVersion = (TextView) findViewById(R.id.version_number);
            final TextView code = (TextView) findViewById(R.id.version_code_text);
            code.setText(String.valueOf(ApplicationUtils.getVersionCode(
                    getApplicationContext(), getApplicationContext()
                            .getPackageName())));
            appVersion.setText("version " + versionName);
            if (product != null) {
                productNameView.setText(product.name);
            }
            // This is reached only if every step above succeeded, so an earlier failure leaves the
            // debug button with its layout visibility.
            findViewById(R.id.debug_settings_btn).setVisibility(View.VISIBLE);
        } catch (final Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Can be called repeatedly; nulling the field lets onServiceConnected and the refresh runnable
     * see that no task is active.
     */
    private void cancelRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * If unbindService throws, for example because nothing is bound, the error is logged and
     * serviceConnection keeps its value. The refresh task is cancelled either way, and monitoring
     * is left unchanged.
     */
    private void unbindMonitoringService() {
        Log.add(LOG_TAG, ": unbindMonitoringService");
        // disconnect service from this app
        if (serviceConnection != null) {
            try {
                unbindService(serviceConnection);
                serviceConnection = null;
            } catch (final Exception e) {
                Log.printStackTrace(e);
            }
        }
        cancelRefreshTask();
    }

    /**
     * The broadcast is limited to this package by setPackage. The task is then removed from
     * recents and the process is killed.
     */
    public void killAllAppProcess() {
        Log.add(LOG_TAG, ": killAllAppProcess");
        final Intent intent = new Intent();
        intent.setAction("com.oblafen.service.ACTION_KILL_SERVICE");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == R.id.start_service_button) {
            launchService();
        } else if (id == R.id.stop_service_button) {
            shutdownService();
        } else if (id == R.id.kill_service_button) {
            killAllAppProcess();
        } else if (id == R.id.settings_btn) {
            // Request code 0; onActivityResult does not check the request code, only the result
            // and its extra.
            startActivityForResult(new Intent(this,
                    ServiceSettingsActivity.class), 0);
        } else if (id == R.id.debug_settings_btn) {
            startActivity(new Intent(this, SettingsDebugActivity.class));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    Intent data) {
        Log.add(LOG_TAG, ": onActivityResult");
        // A restart happens only when the result is OK, data is present and the restart extra is
        // true; any other result is ignored.
        if (resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("com.dravivik.RESULT_EXTRA_RESTART_ACTIVITY", false)) {
            // service settings activity needs to restart
            restarting = true;
            unbindMonitoringService();
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.aa_service_control);
        findViewById(R.id.start_service_button).setOnClickListener(this);
        findViewById(R.id.stop_service_button).setOnClickListener(this);
        findViewById(R.id.kill_service_button).setOnClickListener(this);
        findViewById(R.id.settings_btn).setOnClickListener(this);
        findViewById(R.id.debug_settings_btn).setOnClickListener(this);

        // The service buttons stay disabled until the binding delivers a proxy; the debug button
        // is not disabled here.
        findViewById(R.id.start_service_button).setEnabled(false);
        findViewById(R.id.stop_service_button).setEnabled(false);
        findViewById(R.id.kill_service_button).setEnabled(false);
        findViewById(R.id.settings_btn).setEnabled(false);
        productNameView = (TextView) findViewById(R.id.product_name);
        statusView = (TextView) findViewById(R.id.service_status);

        populateVersionInfo();
        // start progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading ...");
        // Non-cancelable, so the user cannot dismiss it; only enableServiceButtons closes it once
        // a proxy exists.
        progressDialog.setCancelable(false);
        progressDialog.show();

        final Intent intent = getIntent();
        // The restart extra is checked after the layout, the listeners and the dialog are set up.
        if (intent.getBooleanExtra("com.dravivik.EXTRA_RESTART_APP_ON_START", false)) {
            Log.add(LOG_TAG, ": onCreate: restarting app");
            ApplicationUtils.restartApplication(this);
        }
    }

    @Override
    public void onDestroy() {
        Log.add(LOG_TAG, ": onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.add(LOG_TAG, ": onResume");
        super.onResume();
        // With no proxy yet, this shows "Status: unknown" and leaves the buttons disabled; a
        // failure in either call is only logged.
        if (!restarting) {
            try {
                refreshServiceStatus();
                enableServiceButtons();
            } catch (final Exception e) {
                Log.printStackTrace(e);
            }
        } else {
            Log.add(LOG_TAG, ": onResume: activity is restarting");
        }
    }

    @Override
    public void onStart() {
        Log.addLog(LOG_TAG, ": onStart");
        super.onStart();
        // Binding is repeated on every start because onStop unbinds. Binding completes
        // asynchronously, so the refresh right after it uses whatever monitoring holds now, which
        // is null on the first start.
        if (!restarting) {
            // re-bind to the monitoring service
            bindOblafenService();
            try {
                refreshServiceStatus();
            } catch (final RemoteException e) {
                Log.printStackTrace(e);
            }
        } else {
            Log.add(LOG_TAG, ": onStart: activity is restarting");
        }
    }

    @Override
    public void onStop() {
        Log.add(LOG_TAG, ": onStop");
        super.onStop();
        // Pairs with the bind in onStart and stops the refresh task while the activity is not
        // visible.
        unbindMonitoringService();
    }

    public void launchService() {
        Log.add(LOG_TAG, ": startService");
        // Binds first when there is no connection, so the status display is wired to the service
        // before the start request is sent.
        if (serviceConnection == null) {
            bindOblafenService();
        }
        // request service start service by action
        final Intent intent = new Intent(getApplicationContext(),
                OblafenService.class);
        intent.setAction("com.oblafen.service.ACTION_START_SERVICE");
        startService(intent);
    }

    /**
     * Receives binding callbacks on the activity's behalf and drives the refresh cycle.
     */
    private class MonitoringServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName name,
                                       final IBinder service) {
            Log.add(LOG_TAG, ": onServiceConnected: name=" + name);
            // Converts the raw binder into the Monitoring interface that the status and button
            // methods query.
            monitoring = Monitoring.Stub.asInterface(service);
            try {
                enableServiceButtons();
            } catch (final RemoteException e) {
                Toast.makeText(
                        ServiceControlActivity.this,
                        getString(R.string.service_control_failure),
                        Toast.LENGTH_LONG
                ).show();
                Log.printStackTrace(e);
                // A RemoteException while enabling the buttons shows a toast and then ends the
                // whole app.
                killAllAppProcess();
            }
            // Cancels the task from any earlier connection so that two refresh tasks never run at
            // the same time after a reconnect.
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTask = new RefreshStatusTask();
            // Passed with a delay of 0L and a period of 1000L.
            Scheduler.getInstance().schedule(refreshTask, 0L, 1000L);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Cancels the refresh and clears the proxy, so the next refresh shows "Status:
            // unknown".
            Log.add(LOG_TAG, ": onServiceDisconnected: name=" + name);
            cancelRefreshTask();
            monitoring = null;
        }
    }

    /**
     * run only posts work to the handler, so refreshServiceStatus and its view updates run on the
     * handler's thread rather than the scheduler's.
     */
    private class RefreshStatusTask extends TimerTask {
        @Override
        public void run() {
            handler.post(() -> {
                Log.addLog(LOG_TAG, ": RefreshServiceStatusTask: run");
                try {
                    refreshServiceStatus();
                } catch (final RemoteException e) {
                    // This reads the field when the runnable executes, so a RemoteException
                    // cancels whichever task is current at that moment and stops further
                    // refreshes.
                    if (refreshTask != null) {
                        refreshTask.cancel();
                        refreshTask = null;
                    }
                }
            });
        }
    }
}
