/*
 * Turns service faults reported by the SDK into what the user sees: a failure dialog, the exit-app
 * dialog fragment, a redraw of the startup screen, or only a log line. onServiceFailed sorts each
 * fault into a startup, provisioning or registration group and hands it to that group's handler,
 * which picks the dialog title, text and second button. Strings come from the SDK's application
 * context, and every dialog attaches to the SDK's current activity, so nothing is shown while no
 * activity is current. ServiceFailureDialog builds the AlertDialog itself: its positive button
 * exits the app, and its negative button depends on a button code.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.StartupActivity;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NetworkUtils;

import oblafen.ServiceFault;
import oblafen.service.ProvisioningStatus;

public class ServiceFaultHelper {
    private static final String TAG = "ServiceFaultHelper";

    /**
     * Resolves a string resource through the SDK's application context and returns null while that
     * context is unavailable, so callers can pass a null title or button label onward.
     */
    private static String getString(int resid) {
        Context context = VerizonSDK.getInstance().getLifecycleManager().getApplicationContext();
        if (context != null) {
            return context.getString(resid);
        }
        return null;
    }

    /**
     * Shows the exit-app dialog with the given message only when the SDK's version manager reports
     * the version is not OK and an activity is in front. Any exception is logged and swallowed so
     * that a fault handler cannot crash its caller.
     */
    private static void handleInvalidVersion(String message) {
        try {
            Log.add(TAG, ": handleInvalidVersion");
            if (!VerizonSDK.getInstance().getVersionManager().isVersionOK()) {
                Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
                if (activity != null) {
                    VerizonDialogFragmentManager.show(VerizonDialogFragment.getExitAppDialogBundle(activity.getString(R.string.dialog_error), message));
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Builds the provisioning failure text from the status stored by the SDK, not from the fault's
     * own info: the message is serviceFaultInfo, and the status title follows it after a blank
     * line. For example, "Account locked" with the title "Call support" gives "Account
     * locked\n\nCall support". With no status and no title, the message stays null.
     */
    private static void handleProvisioningFailed(String title, boolean displaySettingsButton) {
        Log.add(TAG, ": handleProvisioningFailed: title=" + title + ", allowRetry=" + displaySettingsButton);
        String provisioningErrorMessage = null;
        String provisioningErrorTitle = null;
        ProvisioningStatus provisioningStatus = VerizonSDK.getInstance().getServiceStatusManager().getProvisioningStatus();
        if (provisioningStatus != null) {
            provisioningErrorMessage = provisioningStatus.serviceFaultInfo;
            provisioningErrorTitle = provisioningStatus.provisioningErrorTitle;
        }
        // The status title is appended to the body; the dialog's title stays the one passed in.
        if (!TextUtils.isEmpty(provisioningErrorTitle)) {
            provisioningErrorMessage = provisioningErrorMessage + "\n\n" + provisioningErrorTitle;
        }
        Log.add(TAG, ": handleProvisioningFailed: provisioningErrorTitle=", provisioningErrorTitle, ", provisioningErrorMessage=", provisioningErrorMessage);
        // The button code is a literal here: 3 is BUTTON_RETRY and 0 is BUTTON_NONE, so
        // displaySettingsButton=true actually yields a Retry button that calls retryProvisioning.
        ServiceFailureDialog serviceFailureDialog = new ServiceFailureDialog(title, provisioningErrorMessage, displaySettingsButton ? 3 : 0);
        serviceFailureDialog.run();
    }

	/**
	 * Account, certificate, SMS-timeout and generic provisioning failures go straight to the retry
	 * dialog. The two server-reach faults check connectivity first. The VZW-required and
	 * emergency-address faults show no dialog and only redraw the startup screen.
	 */
	private static void handleProvisioningFault(Context context, ServiceFault serviceFault, String faultInfo) {
		Log.add(TAG, ": handleProvisioningFault: serviceFault=" + serviceFault + ", faultInfo=" + faultInfo);
		if (serviceFault == ServiceFault.FAULT_PROVISIONING_ACCOUNT_DISABLED ||
			serviceFault == ServiceFault.FAULT_UNPROVISIONED ||
			serviceFault == ServiceFault.FAULT_PROVISIONING_FAILED ||
			serviceFault == ServiceFault.FAULT_PROV_CERT_NOT_YET_VALID ||
			serviceFault == ServiceFault.FAULT_PROV_CERT_EXPIRED) {
			String titleDialog = getString(R.string.dialog_info);
			handleProvisioningFailed(titleDialog, true);
		}else if (serviceFault == ServiceFault.FAULT_SPC_FAILURE) {
			// With no connectivity, the no-connection exit dialog replaces the retry dialog, so an
			// offline device is told about the network rather than shown the server's fault text.
			if (!NetworkUtils.isConnectivityAvailable(context)) {
				ServiceFaultHelper.showNoConnectivityDialog();
			} else {
				String titleDialog = getString(R.string.dialog_info);
				handleProvisioningFailed(titleDialog, true);
			}
		} else if (serviceFault == ServiceFault.FAULT_CANT_REACH_SPG_SERVER) {
			if (!NetworkUtils.isConnectivityAvailable(context)) {
				ServiceFaultHelper.showNoConnectivityDialog();
			} else {
				String titleDialog = getString(R.string.dialog_info);
				handleProvisioningFailed(titleDialog, true);
			}
		} else if (serviceFault == ServiceFault.FAULT_PROVISIONING_SMS_TIMEOUT) {
			String titleDialog = getString(R.string.dialog_info);
			handleProvisioningFailed(titleDialog, true);
		} else if (serviceFault == ServiceFault.FAULT_VZW_PROVISIONING_REQUIRED) {
			// Only StartupActivity reacts, redrawing from the current provisioning state; if any
			// other activity is in front, this fault has no visible effect.
			AppCompatActivity appCompatActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
			if (appCompatActivity instanceof StartupActivity) {
				StartupActivity startupActivity = (StartupActivity) appCompatActivity;
				startupActivity.refreshStartupView();
			}
		} else if (serviceFault == ServiceFault.FAULT_OPEN_EMERGENCY_ADDRESS) {
			AppCompatActivity appCompatActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
			if (appCompatActivity instanceof StartupActivity) {
				StartupActivity startupActivity = (StartupActivity) appCompatActivity;
				startupActivity.refreshStartupView();
			}
		} else {
			// onServiceFailed routes exactly the ten faults matched above, so this log marks a
			// fault added to one of the two lists but not the other.
			Log.add(TAG, ": handleProvisioningFault: UNHANDLED CASE, verify to display message to user");
		}
    }

    /**
     * User unregistration and sign-in failure are deliberately silent. Both credential faults show
     * an error dialog, and a too-low version shows an info dialog; these three dialogs end up with
     * the exit button alone.
     */
    private static void handleRegistrationFault(Context context, ServiceFault serviceFault, String faultInfo) {
        Log.add(TAG, ": handleRegistrationFault: serviceFault=" + serviceFault + ", faultInfo=" + faultInfo);
        if (serviceFault == ServiceFault.FAULT_UNREGISTER_BY_USER) {
            // no dialog for this fault
        } else if (serviceFault == ServiceFault.FAULT_FAILED_TO_SIGN_IN) {
            // no dialog for this fault
        } else if (serviceFault == ServiceFault.FAULT_INVALID_CREDENTIALS) {
            String error = getString(R.string.dialog_error);
            // For BUTTON_SERVICE_SETTINGS, run() only writes a log line and adds no negative
            // button.
            new ServiceFailureDialog(error, faultInfo, ServiceFailureDialog.BUTTON_SERVICE_SETTINGS).run();
        } else if (serviceFault == ServiceFault.FAULT_VERSION_TOO_LOW) {
            String title = getString(R.string.dialog_info);
            new ServiceFailureDialog(title, faultInfo, ServiceFailureDialog.BUTTON_NONE).run();
        } else if (serviceFault == ServiceFault.FAULT_INVALID_CREDENTIALS_FORBIDDEN) {
            String error = getString(R.string.dialog_error);
            new ServiceFailureDialog(error, faultInfo, ServiceFailureDialog.BUTTON_SERVICE_SETTINGS).run();
        } else {
            Log.add(TAG, ": handleRegistrationFault: UNHANDLED CASE, verify to display message to user");
        }
    }

    /**
     * A missing permission redraws the startup screen. Stack, config, task and unsupported-device
     * faults show an exit-only error dialog. An unbound service gets an info dialog with Retry.
     * The two version faults go through handleInvalidVersion.
     */
    private static void handleStartupFault(Context context, ServiceFault serviceFault, String faultInfo) {
        Log.add(TAG, ": handleStartupFault: serviceFault=" + serviceFault + ", faultInfo=" + faultInfo);
        if (serviceFault == ServiceFault.FAULT_STARTUP_PERMISSION_MISSING) {
            AppCompatActivity appCompatActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
            if (appCompatActivity instanceof StartupActivity) {
                StartupActivity startupActivity = (StartupActivity) appCompatActivity;
                startupActivity.refreshStartupView();
            }
        } else if (serviceFault == ServiceFault.FAULT_FAILED_TO_INIT_STACK) {
            String error = getString(R.string.dialog_error);
            new ServiceFailureDialog(error, faultInfo, ServiceFailureDialog.BUTTON_NONE).run();
        } else if (serviceFault == ServiceFault.FAULT_LOAD_NETWORK_CONFIG) {
            String error = getString(R.string.dialog_error);
            new ServiceFailureDialog(error, faultInfo, ServiceFailureDialog.BUTTON_NONE).run();
        } else if (serviceFault == ServiceFault.FAULT_STARTUP_TASK_FAILED) {
            String error = getString(R.string.dialog_error);
            new ServiceFailureDialog(error, faultInfo, ServiceFailureDialog.BUTTON_NONE).run();
        } else if (serviceFault == ServiceFault.FAULT_DEVICE_NOT_SUPPORTED) {
            String error = getString(R.string.dialog_error);
            new ServiceFailureDialog(error, faultInfo, ServiceFailureDialog.BUTTON_NONE).run();
        } else if (serviceFault == ServiceFault.FAULT_SERVICE_NOT_BOUND) {
            String info = getString(R.string.dialog_info);
            // The Retry button here calls the provisioning manager's retryProvisioning and
            // dismisses the dialog without exiting.
            new ServiceFailureDialog(info, faultInfo, ServiceFailureDialog.BUTTON_RETRY).run();
        } else if (serviceFault == ServiceFault.FAULT_INVALID_VERSION) {
            handleInvalidVersion(faultInfo);
        } else if (serviceFault == ServiceFault.FAULT_ERROR_CHECKING_VERSION) {
            // Offline, the no-connection dialog is shown. Online, handleInvalidVersion shows
            // faultInfo only if the version manager still reports the version as not OK, so a
            // check error with a valid version shows nothing.
            if (!NetworkUtils.isConnectivityAvailable(context)) {
                ServiceFaultHelper.showNoConnectivityDialog();
            } else {
                handleInvalidVersion(faultInfo);
            }
        } else {
            Log.add(TAG, ": handleStartupFault: UNHANDLED CASE, verify to display message to user");
        }
    }

    /**
     * Public entry point, for example from StartupActivityController.onServiceFailed. It
     * dispatches by fault group; a fault in none of the three groups is only logged.
     */
    public static void onServiceFailed(ServiceFault serviceFault, String faultInfo) {
        Log.add(TAG, ": onServiceFailed : serviceFault=", serviceFault, ", faultInfo=", faultInfo);
        // The context is used only by the handlers' NetworkUtils connectivity checks.
        Context context = VerizonSDK.getInstance().getLifecycleManager().getApplicationContext();

        if (serviceFault == ServiceFault.FAULT_STARTUP_PERMISSION_MISSING ||
                serviceFault == ServiceFault.FAULT_FAILED_TO_INIT_STACK ||
                serviceFault == ServiceFault.FAULT_LOAD_NETWORK_CONFIG ||
                serviceFault == ServiceFault.FAULT_STARTUP_TASK_FAILED ||
                serviceFault == ServiceFault.FAULT_SERVICE_NOT_BOUND ||
                serviceFault == ServiceFault.FAULT_INVALID_VERSION ||
                serviceFault == ServiceFault.FAULT_DEVICE_NOT_SUPPORTED ||
                serviceFault == ServiceFault.FAULT_ERROR_CHECKING_VERSION) {
            handleStartupFault(context, serviceFault, faultInfo);
        } else if (serviceFault == ServiceFault.FAULT_PROVISIONING_ACCOUNT_DISABLED ||
                serviceFault == ServiceFault.FAULT_UNPROVISIONED ||
                serviceFault == ServiceFault.FAULT_SPC_FAILURE ||
                serviceFault == ServiceFault.FAULT_CANT_REACH_SPG_SERVER ||
                serviceFault == ServiceFault.FAULT_PROVISIONING_SMS_TIMEOUT ||
                serviceFault == ServiceFault.FAULT_VZW_PROVISIONING_REQUIRED ||
                serviceFault == ServiceFault.FAULT_OPEN_EMERGENCY_ADDRESS ||
                serviceFault == ServiceFault.FAULT_PROV_CERT_NOT_YET_VALID ||
				serviceFault == ServiceFault.FAULT_PROV_CERT_EXPIRED ||
                serviceFault == ServiceFault.FAULT_PROVISIONING_FAILED) {
            handleProvisioningFault(context, serviceFault, faultInfo);
        } else if (serviceFault == ServiceFault.FAULT_UNREGISTER_BY_USER ||
                serviceFault == ServiceFault.FAULT_INVALID_CREDENTIALS ||
                serviceFault == ServiceFault.FAULT_INVALID_CREDENTIALS_FORBIDDEN ||
                serviceFault == ServiceFault.FAULT_FAILED_TO_SIGN_IN ||
                serviceFault == ServiceFault.FAULT_VERSION_TOO_LOW) {
            handleRegistrationFault(context, serviceFault, faultInfo);
        } else {
            Log.add(TAG, ": onServiceFailed: UNHANDLED CASE, verify to display message to user");
        }

    }

    /**
     * Substitutes the app name into the no-connection format string and shows the result in the
     * exit-app dialog fragment rather than a ServiceFailureDialog. Nothing is shown without a
     * current activity.
     */
    private static void showNoConnectivityDialog() {
        Log.add(TAG, ": showNoConnectivityDialog");
        String msgFormat = getString(R.string.signin_provisioning_no_connection);
        String appName = getString(R.string.app_name);
        String msg = String.format(msgFormat, appName);

		Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
		if (activity != null) {
			VerizonDialogFragmentManager.show(
					VerizonDialogFragment.getExitAppDialogBundle(activity.getString(R.string.dialog_error), msg));
		}
    }

    /**
     * A Runnable that shows one failure AlertDialog on the activity current at run time. Its
     * private constructor means only this helper creates it. Callers invoke run() directly on
     * their own thread, and only show() is posted to the UI thread.
     */
    public static class ServiceFailureDialog implements Runnable {
        public static final int BUTTON_NONE = 0;
        public static final int BUTTON_SETTINGS = 1;
        public static final int BUTTON_SERVICE_SETTINGS = 2;
        public static final int BUTTON_RETRY = 3;
        /**
         * When true, the positive button uses exitButtonText and also kills all app processes
         * after exitApp; when false, it reads OK and only calls exitApp. It starts as true.
         */
        boolean showExitButton = true;
        /**
         * When true, the text goes into a TextView with tappable web links instead of the plain
         * dialog message.
         */
        public boolean useLinkTextView;
        String title;
        private final String text;
        /**
         * One of the BUTTON_* codes; run() uses it to choose the negative button, and BUTTON_NONE
         * matches no branch.
         */
        private int secondaryButton;
        private int exitButtonText = R.string.dialog_exit;

        private ServiceFailureDialog(String title, String text, int secondaryButton) {
            this.title = title;
            this.text = text;
            this.secondaryButton = secondaryButton;
        }

        /**
         * Cancels the dialog and exits the app first. It then starts the service settings screen
         * by its action string in a new task, passing KILL_SERVER=true.
         */
        private static void openServiceSettings(final Activity activity, final DialogInterface dialog, @SuppressWarnings("unused") final int which) {
            dialog.cancel();

            if (activity != null) {
                OneTalkApp.exitApp(activity);
                Intent intent = new Intent("com.meldevo.beam.IMS_SERVICE_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("KILL_SERVER", true);
                activity.startActivity(intent);
            }
        }

        @Override
        public void run() {
            // The activity is looked up when run() executes, not when the dialog was created; if
            // there is none, only the log line below happens.
            final Activity activity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
            Log.add(TAG, ": doRun: showExitButton=", this.showExitButton);
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                // Linkify turns web URLs in the text into URL spans, and LinkMovementMethod makes
                // them tappable; setPadding is in pixels.
                if (useLinkTextView == true) {
                    builder.setTitle(title);
                    builder.setCancelable(false);
                    builder.setIcon(R.drawable.aa_alert_orange_icon);
                    TextView tv = new TextView(activity);
                    SpannableString ss = new SpannableString(text);
                    Linkify.addLinks(ss, Linkify.WEB_URLS);
                    tv.setText(ss);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setPadding(10, 10, 10, 10);
                    tv.setTextColor(activity.getResources().getColor(R.color.black));
                    builder.setView(tv);
                } else {
                    builder.setMessage(text);
                }
                // A non-cancelable dialog ignores Back and outside taps, so the user must press a
                // button.
                builder.setCancelable(false);
                // The positive button always ends the app through exitApp; with showExitButton
                // set, it also kills every app process.
                builder.setPositiveButton(getString(showExitButton ? exitButtonText : R.string.dialog_ok), (dialog, which) -> {
                    dialog.cancel();
                    if (activity != null) {
                        OneTalkApp.exitApp(activity);
                    }
                    if (showExitButton) {
                        OneTalkApp.getInstance().killAllAppProcess();
                    }
                });
                // This code gets no negative button, only a log line, so the dialog keeps the
                // positive button alone.
                if (secondaryButton == ServiceFailureDialog.BUTTON_SERVICE_SETTINGS) {
                    Log.add(TAG, ": isServiceUiEnabled=", Boolean.FALSE);
                } else if (secondaryButton == ServiceFailureDialog.BUTTON_SETTINGS) {
                    // The Settings button only closes the dialog.
                    String buttonTxt = getString(R.string.dialog_settings);
                    builder.setNegativeButton(buttonTxt, (dialog, which) -> dialog.cancel());
                } else if (secondaryButton == ServiceFailureDialog.BUTTON_RETRY) {
                    String buttonTxt = getString(R.string.dialog_retry);
                    builder.setNegativeButton(buttonTxt, (dialog, which) -> {
                        // Retry asks the provisioning manager to provision again and dismisses the
                        // dialog while the app keeps running.
                        VerizonSDK.getInstance().getProvisioningManager().retryProvisioning();
                        dialog.dismiss();
                    });
                }
                // Dialogs must be shown on the UI thread; runOnUiThread posts show() there, or
                // runs it at once if already on that thread.
                activity.runOnUiThread(() -> builder.show());
            }
        }
    }
}
