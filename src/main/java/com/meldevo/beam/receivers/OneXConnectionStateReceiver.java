/*
 * Keeps the call-history banner in step with connectivity. Once registered, it listens for a
 * connection-state broadcast and for telephony cell-info and call-state changes, and each of these
 * triggers a banner refresh through the CallHistoryController singleton. The owning activity is
 * held only weakly. registerReceiver and unregisterReceiver are meant to be paired, and the
 * isRegistered flag makes repeated calls to either one do nothing. unregisterReceiver clears the
 * activity reference for good, so a later registerReceiver on the same instance registers nothing.
 */
package com.meldevo.beam.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public class OneXConnectionStateReceiver extends BroadcastReceiver {
    private static final String TAG = "OneXConnectionStateReceiver";
    private static final String ACTION_CONNECTION_STATE_CHANGED = "com.oblafen.service.CONNECTION_STATE_CHANGED" ;

    /**
     * Weak, so a receiver left registered does not keep the activity alive. It is nulled in
     * unregisterReceiver, and after that refreshOneXBannerValue becomes a no-op.
     */
    private WeakReference<OblafenActivity> contextRef;
    private MyPhoneStateListener phoneStateListener;
    /**
     * Guards both directions, because Context.unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, and registering twice would deliver each broadcast
     * twice.
     */
    private boolean isRegistered;

    public OneXConnectionStateReceiver (OblafenActivity context) {
        this.contextRef = new WeakReference<OblafenActivity>(context);
        this.phoneStateListener  = new MyPhoneStateListener();
        this.isRegistered = false;
    }

    private IntentFilter connectionStateReceiverIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTION_STATE_CHANGED);
        return filter;
    }

    private void refreshOneXBannerValue () {
       Log.add("OneXConnectionStateReceiver: refreshOneXBannerValue");
       // The activity is only checked for liveness and is not passed on. The controller does the
       // actual refresh, and it is skipped once the activity is collected or the receiver has been
       // torn down.
       if (contextRef != null && contextRef.get() != null) {
           CallHistoryController.getInstance().refreshOneXBannerView(false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions are caught and logged so that a failing refresh cannot escape the platform's
        // broadcast dispatch.
        try {
            if (ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // The state is only logged, and it is -1 when the extra is absent. Every state
                // value leads to the same refresh.
                int state = intent.getIntExtra("state", -1);
                Log.add(TAG + ": ACTION_CONNECTION_STATE_CHANGED: state=" + state);
                refreshOneXBannerValue();
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public void registerReceiver()
    {
        Log.add(TAG + ": registerReceiver:");

        if (!this.isRegistered) {
            try {
                Context context = null;

                if (this.contextRef != null) {
                    context = this.contextRef.get();
                }

                if (context != null) {
                    // The broadcast receiver and the telephony listener are registered together,
                    // and unregisterReceiver undoes both with the same context.
                    context.registerReceiver(this, this.connectionStateReceiverIntentFilter());
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    tm.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_CALL_STATE);
                }

                // Refreshes at once so the banner reflects the current state without waiting for
                // the first event.
                refreshOneXBannerValue();
                // The flag is set even when the context was already gone and nothing was
                // registered. In that case unregisterReceiver just skips the platform calls.
                this.isRegistered = true;
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    public void unregisterReceiver()
    {
        try {
            Log.add(TAG + ": unregisterReceiver:");

            if (this.isRegistered) {
                try {
                    if (this.contextRef != null) {
                        Context context = this.contextRef.get();
                        if (context != null) {
                            context.unregisterReceiver(this);
                            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                            // LISTEN_NONE stops every callback for this listener, covering both
                            // the cell-info and call-state masks.
                            tm.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                        }
                    }
                    this.isRegistered = false;
                } catch (Exception e) {
                    Log.add(TAG + ": unregisterReceiver:  exception");
                    Log.printStackTrace(e);
                }
            }
        } finally {
            // Runs even if unregistering threw, so the activity reference is dropped in every
            // case.
            this.contextRef = null;
        }
    }

    /**
     * Non-static inner class, so its callbacks can reach the outer refreshOneXBannerValue. Both
     * telephony events lead to the same refresh as the broadcast.
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.add(TAG + ": onCallStateChanged");
            super.onCallStateChanged(state, incomingNumber);
            refreshOneXBannerValue();
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo) {
            Log.add(TAG + ": onCellInfoChanged");
            super.onCellInfoChanged(cellInfo);
            refreshOneXBannerValue();
        }
    }
}
