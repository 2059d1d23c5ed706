/*
 * Drives provisioning of the messaging account for the current Oblafen client's number, moving
 * work between the main thread and low-priority worker threads. startVMAProvisioning reads the
 * client's number. If the number is already provisioned it checks subscriber status; otherwise it
 * starts provisioning, either token-based in OTT mode or directly. Worker tasks call the facade
 * off the main thread and post their results to a main-looper Handler. That handler shows a toast,
 * re-checks subscriber status, schedules a delayed retry, or broadcasts an error and a view
 * refresh. The isProvisioning flag is shared across threads: it blocks overlapping runs and is
 * cleared when a run ends or is skipped.
 */
package com.meldevo.messaging.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.messaging.provisioning.VMAProvisioningFacade;
import com.meldevo.messaging.provisioning.VmaSdkInit;
import com.meldevo.nexosvmamessaging.R;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.PhoneUtils;
import com.meldevo.utils.threads.ExponentialDelay;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;

import oblafen.OblafenClient;
import oblafen.contacts.db.ContactsDBHelper;
import oblafen.settings.AppMode;

public class VmaProvisioningController
{
    private static final String TAG = "VmaProvisioningController";
    /**
     * Supplies the growing wait between retries after result code 9006; it is reset once
     * subscriber status resolves or the single retry has been used.
     */
    private ExponentialDelay exponentialDelayIsVMASubscriberTask;
    private VMAProvisioningFacade provisioningFacade;
    private VmaSdkInit vmaSdkInit;
    /**
     * Local number without a leading +1, set by setCurrentMdn and read by the facade's
     * provisioning and subscriber checks; it keeps its previous value if formatting throws.
     */
    private String mdn;

    /**
     * Set when the subscriber check returns 9006; while it is true, isVmaProvisioned reports false
     * so the retry provisions again. Each provisioning task clears it when it finishes, even if
     * the facade call threw.
     */
    private boolean isReProvisionNeeded;
    private OblafenClient currentOblafenClient;

    private boolean isOtt;
    private Context context;
    /**
     * Main-looper handler shared by the subscriber and not-subscriber tasks for posting results
     * and the delayed retry; removeCallbacks only cancels what was posted on this same handler.
     */
    Handler handler;
    /**
     * Guards against overlapping runs, since startVMAProvisioning returns early while it is true.
     * It is written from both worker and main threads.
     */
    private boolean isProvisioning;

    /**
     * Single-shot retry posted after result code 9006. It nulls itself when run, so a later 9006
     * refreshes views instead of retrying again.
     */
    private Runnable delayedProvRetryTask;

    public VmaProvisioningController(Context context, VmaSdkInit vmaSdkInit)
    {
        exponentialDelayIsVMASubscriberTask = new ExponentialDelay();
        handler = new Handler(Looper.getMainLooper());
        isProvisioning = false;
        delayedProvRetryTask = new Runnable()
        {
            @Override
            public void run()
            {
                // After a recoverable error for IsSubscriber,
                // a re-try needs to be done after retryPeriod.
                // So a provisioning call is done here to re-try.
                // The task clears itself, so it is only posted once.
                delayedProvRetryTask = null;
                startVMAProvisioning();
            }
        };

        this.context = context;
        // OTT mode decides both how the facade is built and whether provisioning waits for a
        // token.
        isOtt = EnhancedDialerModeHelper.getAppMode(context) == AppMode.OTT;
        provisioningFacade = new VMAProvisioningFacade(context, isOtt);
        this.vmaSdkInit = vmaSdkInit;
    }

    /**
     * Looks up a string resource by name at runtime. getIdentifier returns 0 for an unknown name,
     * so getString throws and null is returned, which handleError treats as an unknown error.
     */
    private String getStringResourceByName(String resName) {
        String text;

        try {
            String packageName = context.getPackageName();
            int resId = context.getResources().getIdentifier(resName, "string", packageName);
            text = context.getString(resId);
        } catch (Exception e) {
            Log.printStackTrace(e);
            text = null;
        }
        return text;
    }

    /**
     * Clears the facade settings on the calling worker thread, then resets the SDK, re-inits it
     * and re-inits settings on the main thread in that order, so init starts from the reset state.
     * Does nothing if the facade is null.
     */
    private void resetVmaSdkComponents(VmaSdkInit vmaSdkInit)
    {
        Log.add(TAG, ": resetVmaSdkComponents: provisioningFacade=", provisioningFacade);
        if (null != provisioningFacade)
        {
            provisioningFacade.resetSettings();
            new Handler(Looper.getMainLooper()).post(() -> {
                vmaSdkInit.reset();
                vmaSdkInit.init(context, this);
                provisioningFacade.initSettings();
            });
        }
    }

    private void setCurrentMdn(OblafenClient oblafenClient, String myselfUri)
    {
        try
        {
            Log.add(TAG, ": setCurrentMdn: myselfUri=", myselfUri);
            mdn = ContactsDBHelper.formatToLocalPhoneNumber(oblafenClient, myselfUri);
            if (null != mdn)
            {
                // Strips the country prefix: for example, +15551234567 becomes 5551234567.
                mdn = mdn.replace("+1", "");
            }
            Log.add(TAG, ": setCurrentMdn: mdn=", mdn);
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * token is null for direct provisioning and carries the ASP token in OTT mode.
     */
    private void startProvisioning(String token)
    {
        Log.add(TAG, ": startProvisioning: token=", token);
        boolean isHasInitCompleted = hasInitCompleted();
        boolean isVmaProvisioned = isVmaProvisioned();
        Log.add(TAG, ": startProvisioning: hasInitCompleted=", isHasInitCompleted, " isVmaProvisioned=", isVmaProvisioned);
        // Provisioning only starts when the SDK has finished init and the number is not already
        // provisioned. Otherwise isProvisioning is cleared, so a later start can try again.
        if (!isVmaProvisioned && isHasInitCompleted)
        {
            // Provisioning runs on a minimum-priority thread and reports its result back through
            // the main looper.
            Thread provisioningTask = new Thread(new ProvisioningTask(token));
            provisioningTask.setPriority(Thread.MIN_PRIORITY);
            provisioningTask.start();
        }
        else
        {
            isProvisioning = false;
        }
    }

    /**
     * Starts the subscriber-status check on a background thread; IsVMASubscriberTask handles the
     * result on the main thread.
     */
    public void checkVmaSubscriber()
    {
        Log.add(TAG, ": checkVmaSubscriber: mdn=", mdn);
        Thread isSubscriberTask = new Thread(new IsVMASubscriberTask());
        isSubscriberTask.setPriority(Thread.MIN_PRIORITY);
        isSubscriberTask.start();
    }

    public String getCurrentMdn()
    {
        Log.add(TAG, ": getCurrentMdn: mdn=", mdn);
        // Falls back to the number stored in the facade's settings when none was set from the
        // client, and caches it in mdn.
        if (null == mdn && null != provisioningFacade)
        {
            Log.add( TAG, ": getCurrentMdn: mdn was null, take it from vma settings");
            mdn = provisioningFacade.getMdnFromSettings();
        }
        return mdn;
    }

    /**
     * Maps the code to a string resource named vma_error_code_<code>; for example, code 42 gives
     * vma_error_code_42, and a missing resource falls back to a generic message. Both broadcasts
     * are limited to this app's package.
     */
    public void handleError(int vmaError)
    {
        Log.add(TAG, ": handleError: code=", vmaError);
        String resName = "vma_error_code_" + vmaError;
        String errorMsg = getStringResourceByName(resName);
        if (errorMsg == null)
        {
            errorMsg = context.getString(R.string.vma_unknown_error);
        }
        Intent intent = new Intent();
        intent.setAction("com.meldevo.sdk.ACTION_VMA_PROV_ERROR");
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_MSG", errorMsg);
        intent.putExtra("EXTRA_CODE", vmaError);
        context.sendBroadcast(intent);

        Intent refreshIntent = new Intent();
        refreshIntent.setAction("com.meldevo.sdk.ACTION_MESSAGE_VMA_PROV_REFRESH_VIEWS");
        refreshIntent.setPackage(context.getPackageName());
        context.sendBroadcast(refreshIntent);
    }

    public boolean hasInitCompleted()
    {
        Log.add(TAG, ": hasInitCompleted: provisioningFacade=", provisioningFacade);
        if(null != provisioningFacade)
        {
            return provisioningFacade.hasInitCompleted();
        }
        return false;
    }

    public void initVmaSdkComponents()
    {
        Log.add(TAG, ": initVmaSdkComponents");
        provisioningFacade.initSettings();
        provisioningFacade.initManagers();
        
    }

    public boolean isVmaProvisioned()
    {
        Log.add(TAG, ": isVmaProvisioned: mdn=", mdn);
        boolean isProvisioned = false;
        // Reports false while a re-provision is pending or before init completes, without asking
        // the facade.
        if (!isReProvisionNeeded &&
            null != provisioningFacade && provisioningFacade.hasInitCompleted())
        {
            isProvisioned = provisioningFacade.isVmaProvisioned(mdn);
        }
        Log.add(TAG, ": isVmaProvisioned: isProv=", isProvisioned, ", isReProvisionNeeded=", isReProvisionNeeded);
        return isProvisioned;
    }

    public void resetVmaSdkComponents()
    {
        Log.add(TAG, ": resetVmaSdkComponents");
        // The reset runs off the calling thread, and the SDK re-init it schedules comes back to
        // the main thread.
        new Thread(() -> resetVmaSdkComponents(vmaSdkInit)).start();
    }

    public void setAppStatusChanged(boolean isForeground)
    {
        Log.add(TAG, ": setAppStatusChanged: isForeground=", isForeground);
        if (null != provisioningFacade)
        {
            provisioningFacade.setAppStatusChanged(isForeground);
        }
    }

    /**
     * Entry point for provisioning. It returns early without a Oblafen client or while a run is
     * active. Otherwise it either checks subscriber status or starts provisioning: token-based in
     * OTT mode, or direct only when this app is the default SMS app.
     */
    public void startVMAProvisioning()
    {
        Log.add(TAG, ": startVMAProvisioning: currentOblafenClient=", OblafenController.getInstance().getCurrentOblafenClient(),
                ", currentOblafenClient=", currentOblafenClient);
        try
        {
            // Re-reads the client on every call so a changed client is picked up; the task threads
            // read this field.
            currentOblafenClient = OblafenController.getInstance().getCurrentOblafenClient();
            if (currentOblafenClient == null)
            {
                Log.add(TAG, ": startVMAProvisioning: Error, oblafenClient needed, current value is null");
                return;
            }

            Log.add(TAG, ": startVMAProvisioning: isProvisioning=", isProvisioning);
            if (isProvisioning) return;

            // The number is refreshed only after the isProvisioning check, so it is not changed
            // while a run is in flight.
            setCurrentMdn(currentOblafenClient, currentOblafenClient.getLocalUserUri());

            boolean isVMAProvisioned = isVmaProvisioned();
            Log.add(TAG, ": startVMAProvisioning: isVMAProvisioned=", isVMAProvisioned);
            if (isVMAProvisioned)
            {
                checkVmaSubscriber();
            }
            else
            {
                Log.add(TAG, ": startVMAProvisioning: isOtt=", isOtt);
                if (isOtt && currentOblafenClient != null)
                {
                    // The flag stays set until startVMATokenProvisioning or a provisioning task
                    // clears it.
                    isProvisioning = true;
                    currentOblafenClient.getVMAAspToken();
                }
                else
                {
                    if (PhoneUtils.isDefaultSMSApp(context))
                    {
                        Log.add(TAG, ": startVMAProvisioning: isDefaultMessagingApp=true");
                        isProvisioning = true;
                        startProvisioning(null);
                    }
                    else
                    {
                        isProvisioning = false;
                        Log.add(TAG, ": startVMAProvisioning: isDefaultMessagingApp=false, ignore provisioning");
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.printStackTrace(e);
        }
    }

    /**
     * Continues an OTT run with the received token. An empty or null token ends the run by
     * clearing isProvisioning.
     */
    public void startVMATokenProvisioning(String token)
    {
        Log.add(TAG, ": startVMATokenProvisioning: token=", token);
        if (TextUtils.isEmpty(token))
        {
            Log.add(TAG, ": startProvisioning: token is empty");
            isProvisioning = false;
        }
        else
        {
            startProvisioning(token);
        }
    }

    public void waitForVMAInit()
    {
        Log.add(TAG, ": waitForVMAInit: provisioningFacade=", provisioningFacade);
        if (null != provisioningFacade)
        {
            provisioningFacade.waitForVMAInit();
        }
    }

    /**
     * Runs the facade's provisioning on a worker thread and handles its result on the main thread.
     */
    private class ProvisioningTask implements Runnable
    {
        private Handler handler;
        private String token;
        private int resultCode;

        public ProvisioningTask(String token)
        {
            this.handler = new Handler(Looper.getMainLooper());
            this.token = token;
        }

        @Override
        public void run()
        {
            try
            {
                // If provision throws, resultCode keeps its default of 0, which the posted handler
                // ignores.
                resultCode = provisioningFacade.provision(VmaProvisioningController.this, currentOblafenClient, token);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
            }
            finally
            {
                // Cleared even on failure, so the next isVmaProvisioned call asks the facade
                // again.
                isReProvisionNeeded = false;
            }
            // Cleared on the worker thread before posting, so a new startVMAProvisioning may
            // proceed as soon as the facade call returns.
            isProvisioning = false;
            handler.post(() ->
            {
                Log.add(TAG, ": ProvisioningTask: resultCode=", resultCode);
                if (resultCode == ProvisionManager.VMA_PROVISION_OK)
                {
                    // On success the subscriber status is checked next, and that check may in turn
                    // post a retry or refresh views.
                    Toast.makeText(context,"Provisioning successful.",Toast.LENGTH_LONG).show();
                    checkVmaSubscriber();
                }
                else if (resultCode != 0)
                {
                    handleError(resultCode);
                }
            });
        }
    }

    /**
     * Provisioning path used when the subscriber check reports not subscribed or a network error;
     * its result handling matches ProvisioningTask.
     */
    private class ProvisioningNotSubscriberTask implements Runnable
    {
        private int resultCode;

        public ProvisioningNotSubscriberTask()
        {
        }

        @Override
        public void run()
        {
            try
            {
                resultCode = provisioningFacade.provisionNotSubscriber();
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
            }
            finally
            {
                isReProvisionNeeded = false;
            }
            isProvisioning = false;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.add(TAG, ": ProvisioningNotSubscriberTask: resultCode=", resultCode);
                    if (resultCode == ProvisionManager.VMA_PROVISION_OK)
                    {
                        Toast.makeText(context,"Provisioning successful.",Toast.LENGTH_LONG).show();
                        checkVmaSubscriber();
                    }
                    else if (resultCode != 0)
                    {
                        handleError(resultCode);
                    }
                }
            });
        }
    }

    private class IsVMASubscriberTask implements Runnable
    {
        private int resultCode;

        public IsVMASubscriberTask()
        {
        }

        @Override
        public void run()
        {
            try
            {
                // mdn is read when the task runs, so it reflects the latest setCurrentMdn; if the
                // call throws, resultCode keeps its default of 0.
                resultCode = provisioningFacade.isVMASubscriber(mdn);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
            }
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.add(TAG, ": IsVMASubscriberTask: resultCode=", resultCode);
                    // Any pending retry is cancelled first, so at most one delayed retry is queued
                    // once this result has been handled.
                    if (delayedProvRetryTask != null)
                    {
                        Log.add(TAG, ": IsVMASubscriberTask: cancel existing delayedProvRetryTask");
                        handler.removeCallbacks(delayedProvRetryTask);
                    }
                    if (resultCode == ProvisionManager.VMA_PROVISION_NOT_VMA_SUBSCRIBER)
                    {
                        Log.add(TAG, ": IsVMASubscriberTask: VMA_PROVISION_NOT_VMA_SUBCRIBER");
                        // Both this case and the network-error case provision as not subscribed,
                        // marking a run active so that startVMAProvisioning waits.
                        isProvisioning = true;
                        Thread provisioningNotSubscriberTask = new Thread(new ProvisioningNotSubscriberTask());
                        provisioningNotSubscriberTask.setPriority(Thread.MIN_PRIORITY);
                        provisioningNotSubscriberTask.start();
                    }
                    else if (resultCode == ProvisionManager.VMA_PROVISION_NETWORK_ERROR)
                    {
                        Log.add(TAG, ": IsVMASubscriberTask: VMA_PROVISION_NETWORK_ERROR");
                        isProvisioning = true;
                        Thread provisioningNotSubscriberTask = new Thread(new ProvisioningNotSubscriberTask());
                        provisioningNotSubscriberTask.setPriority(Thread.MIN_PRIORITY);
                        provisioningNotSubscriberTask.start();
                    }
                    else if (resultCode == 9006)
                    {
                        // For result 9006, provisioning is marked stale. If the retry task has not
                        // been used, it is posted after the next exponential delay; once used, the
                        // delay is reset and views are only refreshed.
                        isReProvisionNeeded = true;
                        long retryPeriod = exponentialDelayIsVMASubscriberTask.increment();
                        if (delayedProvRetryTask != null) {
                            handler.postDelayed(delayedProvRetryTask, retryPeriod);
                            Log.add(TAG, ": IsVMASubscriberTask: Re-provisioning is needed, delay=", retryPeriod);
                        } else {
                            Log.add(TAG, ": IsVMASubscriberTask: not vma subscriber, refresh views");
                            exponentialDelayIsVMASubscriberTask.reset();
                            Intent intent = new Intent();
                            intent.setAction("com.meldevo.sdk.ACTION_MESSAGE_VMA_PROV_REFRESH_VIEWS");
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                        }
                    }
                    else if (resultCode == ProvisionManager.VMA_PROVISION_OK
                            || resultCode == ProvisionManager.VMA_PROVISION_VMA_SUBSCRIBER)
                    {
                        Log.add(TAG, ": IsVMASubscriberTask: VMA_PROVISION_OK or VMA_PROVISION_VMA_SUBCRIBER");
                        // Confirmed subscriber: the facade finishes setup, the backoff is reset
                        // and views are asked to refresh.
                        provisioningFacade.onVmaProvisioned();
                        exponentialDelayIsVMASubscriberTask.reset();
                        Intent intent = new Intent();
                        intent.setAction("com.meldevo.sdk.ACTION_MESSAGE_VMA_PROV_REFRESH_VIEWS");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                    else
                    {
                        handleError(resultCode);
                    }
                }
            });
        }
    }
}
