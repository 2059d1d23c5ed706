/*
 * Connects to the Bluetooth headset profile, opens a voice audio link to the first connected
 * headset through a virtual voice call, and reports headset and audio state changes to registered
 * listeners. `init` registers `BtReceiver` for headset and SCO broadcasts, and `release`
 * unregisters it. `connectionToHeadset` asks the adapter for the HEADSET proxy; the proxy arrives
 * later in `BluetoothServiceListener`, which picks a device and starts the virtual call.
 * `disconnectFromHeadset` stops the call and closes the proxy, and both operations record a
 * timestamp the caller can read. When headset audio drops from connected to disconnected without a
 * preceding `setSpeakerMode` call, a delayed task broadcasts a media-button short-press intent.
 * The listener list is guarded by a lock that every instance shares.
 */
package com.meldevo.beam.audiorecorderlib.helper;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class BluetoothManager {

    public static final String TAG = "BluetoothManager";
    public static final int MINIMUM_BLUETOOTH_CONNECTION_DELAY = 2000;

    /**
     * Static, so every `BluetoothManager` instance serialises listener changes and notifications
     * on this single monitor.
     */
    private static final Object listenerLock = new Object();

    /**
     * Set by `setSpeakerMode` and cleared by the receiver on the next audio transition from
     * connected to disconnected. It stops a deliberate switch to the speaker from triggering the
     * media-button broadcast.
     */
    private boolean isSpeakerModeChanged;
    /**
     * The first device reported by the proxy. It stays null until the proxy connects with a device
     * present, and it is cleared again by `disconnectFromHeadset`.
     */
    private BluetoothDevice deviceInUse;
    /**
     * Set only in `onBluetoothHeadsetConnected`, even when no device is connected, and cleared
     * when the proxy is closed.
     */
    private BluetoothHeadset headsetProfile;
    /**
     * Holds at most one pending task: starting a new one cancels the previous one first.
     */
    private MediaButtonPressTask mediaButtonPressTask;

    private final BtReceiver btReceiver = new BtReceiver();
    /**
     * Wall-clock milliseconds of the last connect or disconnect call. It is 0 after a successful
     * `init` and before either of those calls.
     */
    private long previousConnectionOperationTimestamp;

    private final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

    private final BluetoothServiceListener btServiceListener = new BluetoothServiceListener();
    /**
     * Becomes true once the virtual call has been requested and false when the proxy is closed.
     * `disconnectFromHeadset` uses it to decide whether to stop the call.
     */
    private boolean isVoiceRecognitionStarted;
    private List<BluetoothManagerListener> listeners = new ArrayList<>();

    /**
     * Cancelling only sets the task's flag. The Handler still runs the task, but `run` then sends
     * nothing.
     */
    private void cancelMediaButtonPressTask() {
        if (mediaButtonPressTask != null) mediaButtonPressTask.cancel();
    }

    /**
     * The loop runs while holding `listenerLock`, so `addListener` or `removeListener` on another
     * thread waits until every listener has been called.
     */
    private void notifyOnBluetoothAudioConnected() {
        synchronized (listenerLock) {
            List<BluetoothManagerListener> listenersCopy = listeners;
            for (BluetoothManagerListener listener : listenersCopy) {
                listener.onBluetoothAudioConnected();
            }
        }
    }

    private void notifyOnBluetoothAudioConnecting() {
        synchronized (listenerLock) {
            List<BluetoothManagerListener> listenersCopy = listeners;
            for (BluetoothManagerListener listener : listenersCopy) {
                listener.onBluetoothAudioConnecting();
            }
        }
    }

    private void notifyOnBluetoothAudioDisconnected() {
        synchronized (listenerLock) {
            List<BluetoothManagerListener> listenersCopy = listeners;
            for (BluetoothManagerListener listener : listenersCopy) {
                listener.onBluetoothAudioDisconnected();
            }
        }
    }

    private void notifyOnBluetoothDeviceConnected() {
        synchronized (listenerLock) {
            List<BluetoothManagerListener> listenersCopy = listeners;
            for (BluetoothManagerListener listener : listenersCopy) {
                listener.onBluetoothDeviceConnected();
            }
        }
    }

    private void notifyOnBluetoothDeviceDisconnected() {
        synchronized (listenerLock) {
            List<BluetoothManagerListener> listenersCopy = listeners;
            for (BluetoothManagerListener listener : listenersCopy) {
                listener.onBluetoothDeviceDisconnected();
            }
        }
    }

    /**
     * Reached from `onServiceConnected` once the profile proxy is bound. When the proxy lists no
     * connected device, only the proxy is stored and no audio link is started. When it lists
     * several, only index 0 is used.
     */
    private void onBluetoothHeadsetConnected(BluetoothHeadset proxy) {
        headsetProfile = proxy;
        List<BluetoothDevice> devices = headsetProfile.getConnectedDevices();
        Log.d(TAG, "BluetoothManager: onBluetoothHeadsetConnected: devices.size=" + devices.size());
        if (devices.size() > 0) {
            deviceInUse = devices.get(0);
            String name = deviceInUse.getName();
            // The connection state and name are read only for the log line.
            int state = headsetProfile.getConnectionState(deviceInUse);
            Log.d(TAG, "BluetoothManager: onBluetoothHeadsetConnected: state=" + state + ", name=" + name);
            onBluetoothScoAudioConnected();
            return;
        }
    }

    /**
     * The flag is set even if the reflective call failed, because `startScoUsingVirtualVoiceCall`
     * prints and swallows any exception.
     */
    private void onBluetoothScoAudioConnected() {
        Log.d(TAG, "BluetoothManager: onBluetoothScoAudioConnected");
        Log.d(TAG, "BluetoothManager: onBluetoothHeadsetConnected: startVoiceRecognition...");
        startScoUsingVirtualVoiceCall(headsetProfile, deviceInUse);
        isVoiceRecognitionStarted = true;
        Log.d(TAG, "BluetoothManager: onBluetoothHeadsetConnected: isVoiceRecognitionStarted=" + isVoiceRecognitionStarted);
    }

    /**
     * Cancelling first leaves only the newest press pending. The Handler is bound to the calling
     * thread's looper and runs the task after 500 ms.
     */
    private void startMediaButtonPressTask(Context context) {
        cancelMediaButtonPressTask();
        mediaButtonPressTask = new MediaButtonPressTask(context);
        new Handler().postDelayed(mediaButtonPressTask, 500);
    }

    /**
     * The method is looked up by reflection at run time. Any failure is printed and ignored,
     * including a missing method or a null proxy, where `invoke` throws on a null target.
     */
    private void startScoUsingVirtualVoiceCall(BluetoothHeadset proxy, BluetoothDevice devices) {
        try {
            Class.forName("android.bluetooth.BluetoothHeadset")
                    .getMethod("startScoUsingVirtualVoiceCall",
                            BluetoothDevice.class)
                    .invoke(proxy, devices);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopScoUsingVirtualVoiceCall(BluetoothHeadset proxy, BluetoothDevice devices) {
        try {
            Class.forName("android.bluetooth.BluetoothHeadset")
                    .getMethod("stopScoUsingVirtualVoiceCall",
                            BluetoothDevice.class)
                    .invoke(proxy, devices);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicates, judged by `equals`, are ignored, so a listener is called once per event however
     * often it is added.
     */
    public void addListener(final BluetoothManagerListener listener) {
        Log.d(TAG, "BluetoothManager: addListener: listener=" + listener);
        synchronized (listenerLock) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    /**
     * The return value only says whether binding was started. The proxy itself arrives
     * asynchronously in `btServiceListener`, and the timestamp is updated whether or not the call
     * succeeded.
     */
    @TargetApi(11)
    public boolean connectionToHeadset(Context context) {
        boolean isSuccess = btAdapter.getProfileProxy(context, btServiceListener, BluetoothProfile.HEADSET);
        Log.d(TAG, "BluetoothManager: connectionToHeadset: result=" + isSuccess);
        previousConnectionOperationTimestamp = System.currentTimeMillis();
        return isSuccess;
    }

    /**
     * After the first call the flag and proxy are cleared, so a repeat call only refreshes the
     * timestamp and cancels the pending press task.
     */
    public void disconnectFromHeadset() {
        Log.d(TAG, "BluetoothManager: disconnectFromHeadset: isVoiceRecognitionStarted=" + isVoiceRecognitionStarted);
        if (isVoiceRecognitionStarted) {
            stopScoUsingVirtualVoiceCall(headsetProfile, deviceInUse);
            Log.d(TAG, "BluetoothManager: disconnectFromHeadset: stopVoiceRecognition");
        }

        if (headsetProfile != null) {
            // The fields are cleared after closing the proxy, so a later `connectionToHeadset`
            // starts again from a fresh proxy and device.
            btAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProfile);
            headsetProfile = null;
            deviceInUse = null;
            isVoiceRecognitionStarted = false;
            Log.d(TAG, "BluetoothManager: disconnectFromHeadset: closeProfileProxy done");
        }
        previousConnectionOperationTimestamp = System.currentTimeMillis();
        cancelMediaButtonPressTask();
    }

    /**
     * Updated by `connectionToHeadset` and `disconnectFromHeadset`, including the disconnect the
     * receiver triggers when the headset disconnects.
     */
    public long getPreviousConnectionOperationTimestamp() {
        return previousConnectionOperationTimestamp;
    }

    public void init(Context context) {
        try {
            Log.d(TAG, "BluetoothManager: init");
            // The one receiver is registered once per action. The timestamp is reset only if all
            // five registrations complete without throwing.
            context.registerReceiver(btReceiver, new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
            context.registerReceiver(btReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
            context.registerReceiver(btReceiver, new IntentFilter(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT));
            context.registerReceiver(btReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            context.registerReceiver(btReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
            previousConnectionOperationTimestamp = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the adapter-wide HEADSET profile connection, not the SCO audio link, so this is true
     * when a headset is connected even while no audio flows.
     */
    public boolean isBluetoothHeadsetAudioOn() {
        int headsetState = btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        Log.d(TAG, "BluetoothManager: isBluetoothHeadsetAudioOn: headsetState=" + headsetState);
        return headsetState == BluetoothProfile.STATE_CONNECTED;
    }

    public void release(Context context) {
        try {
            Log.d(TAG, "BluetoothManager: release");
            // A single `unregisterReceiver` call removes all five registrations made in `init`.
            context.unregisterReceiver(btReceiver);
            cancelMediaButtonPressTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeListener(final BluetoothManagerListener listener) {
        Log.d(TAG, "BluetoothManager: removeListener: listener=" + listener);
        synchronized (listenerLock) {
            listeners.remove(listener);
        }
    }

    /**
     * The flag is set before acting so that the audio drop this call causes does not trigger the
     * media-button broadcast. Speaker on closes the headset link; speaker off reconnects it.
     */
    public void setSpeakerMode(Context context, boolean isSpeakerOn) {
        Log.d(TAG, "BluetoothManager: setSpeakerMode: isSpeakerOn="+ isSpeakerOn + " context="+context);
        isSpeakerModeChanged = true;
        if (isSpeakerOn) {
            disconnectFromHeadset();
        } else {
            connectionToHeadset(context);
        }
    }

    /**
     * Callbacks run on the thread that delivers the broadcast, while `listenerLock` is held.
     */
    public static interface BluetoothManagerListener {
        public void onBluetoothAudioConnected();
        public void onBluetoothAudioConnecting();
        public void onBluetoothAudioDisconnected();
        public void onBluetoothDeviceConnected();
        public void onBluetoothDeviceDisconnected();
    }

    /**
     * `onServiceDisconnected` only logs, so `headsetProfile` keeps its value until
     * `disconnectFromHeadset` runs.
     */
    private class BluetoothServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        @TargetApi(11)
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(TAG, "BluetoothManager: onServiceConnected: profile=" + profile + ", proxy=" + proxy);
            if (proxy instanceof BluetoothHeadset) {
                onBluetoothHeadsetConnected((BluetoothHeadset) proxy);
            }
        }

        @Override
        @TargetApi(11)
        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "BluetoothManager: onServiceDisconnected: profile=" + profile);
        }
    }

    /**
     * Audio-state broadcasts drive the audio callbacks and the media-button task, and
     * connection-state broadcasts drive the device callbacks. The other three registered actions
     * reach only the log line.
     */
    private class BtReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Log.d(TAG, "BluetoothManager: BtReceiver: onReceive: action=" + action);
                if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    // The previous state defaults to the current state, so an intent without it
                    // can never match the connected-to-disconnected test below.
                    int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, state);
                    Log.d(TAG, "BluetoothManager: BtReceiver: onReceive: action=" + action + " state=" + state + " prevState=" + prevState);

                    if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        notifyOnBluetoothAudioConnected();
                    } else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                        notifyOnBluetoothAudioConnecting();
                    } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                        notifyOnBluetoothAudioDisconnected();
                    }

                    // Only the exact transition from connected to disconnected counts, and the
                    // speaker flag is reset on every such transition, whether it was set or not.
                    if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED && prevState == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                        if (!isSpeakerModeChanged) {
                            startMediaButtonPressTask(context);
                        }
                        isSpeakerModeChanged = false;
                    }
                } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    int prevState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, state);
                    Log.d(TAG, "BluetoothManager: BtReceiver: onReceive: action=" + action + " state=" + state + " prevState=" + prevState);
                    if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                        // Closing the proxy here also clears `deviceInUse` and the voice-call flag
                        // before listeners hear about the disconnect.
                        disconnectFromHeadset();
                        notifyOnBluetoothDeviceDisconnected();
                        cancelMediaButtonPressTask();
                    } else if (state == BluetoothHeadset.STATE_CONNECTED) {
                        // Listeners hear of a newly connected device after 1.5 s. This posted
                        // runnable is not tracked, so `cancelMediaButtonPressTask` does not affect
                        // it.
                        new Handler().postDelayed(new TimerTask() {
                            public void run() {
                                notifyOnBluetoothDeviceConnected();
                            }
                        }, 1500);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Although it extends TimerTask, it is only run through Handler.postDelayed. Its cancel() sets
     * a flag that run() checks, so a cancelled task sends nothing.
     */
    private class MediaButtonPressTask extends TimerTask {
        private Context context;
        /**
         * Volatile, so a `cancel` made on one thread is seen by `run` on the Handler's thread.
         */
        private volatile boolean isCancelled;

        @Override
        public boolean cancel() {
            isCancelled = true;
            // The return value comes from `TimerTask` and is not used here.
            return super.cancel();
        }

        public MediaButtonPressTask(Context context) {
            this.context = context;
        }

        public void run() {
            try {
                Log.d(TAG, "BluetoothManager: MediaButtonPressTask: run: context=" + context);
                if (context != null && !isCancelled) {
                    // The intent carries only the action string; whichever receivers listen for it
                    // decide what a short press does.
                    context.sendBroadcast(new Intent("ACTION_MEDIA_BUTTON_SHORT_PRESS"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
