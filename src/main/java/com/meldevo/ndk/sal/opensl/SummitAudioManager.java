package com.meldevo.ndk.sal.opensl;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import com.meldevo.ndk.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Class to manage the audio focus and audio route during calls.
 * Depending on the call type, this class will handle the audio routing between the Speaker, the Headset/Earpiece
 * and Bluetooth.
 * Main Audio features: Audio Focus, Audio Route.
 */
public class SummitAudioManager {

    /** Constants */
    private static final String TAG = "SummitAudioManager";

    private static final int WAVE_OUT_HEADSET_EARPIECE_AVAILABLE = 0x01;    // 0b00000000000000000000000000000001
    private static final int WAVE_OUT_SPEAKER_AVAILABLE = 0x02;             // 0b00000000000000000000000000000010
    private static final int WAVE_OUT_BT_AVAILABLE = 0x04;

    /** Active SummitAudioManager instance preventing GC */
    private static SummitAudioManager instance;
    private Context context = null;

    private AudioManager audioManager;
    private BluetoothAudioManager mBluetoothAudioManager;

    /** A reference to PowerManager's ProximityWakeLock */
    private PowerManager.WakeLock proximityWakeLock = null;

    /** The OnAudioFocusChangeListener to handle audio focus events */
    private static AudioFocusChangeListener audioFocusChangeListener;

    private HeadsetPlugReceiver headsetPlugReceiver = null;

    /** Boolean that stores the initialization status of the manager */
    private static boolean isInitialized = false;

    private AudioRoute currentAudioRoute = AudioRoute.DEFAULT;
    private AudioRoute previousAudioRoute = AudioRoute.DEFAULT;

    private long currentAudioRouteAvailabilityMask = 0;
    private long lastNotifiedAudioRouteAvailabilityMask = 0;

    // Cached earpiece capability to avoid repeated system checks during route recalculations.
    private Boolean hasEarpiece = null;
    private AudioRoute lastCallAudioRoute = AudioRoute.DEFAULT;

    /** Global handler to process and execute listener events */
    private Handler handler;

    private HandlerThread handlerThread;

    private CallManagerState oldCallManagerState = CallManagerState.UNDEFINED;
    private CallManagerState currentCallManagerState = CallManagerState.UNDEFINED;

    /** Boolean that says if current call has video or not */
    private boolean hasVideo = false;

    /** Boolean that says if current call has ever had video */
    private boolean hadVideo = false;

    /** Boolean for video status */
    private boolean isVideoOutgoingOffer = false;
    private AudioRoute audioRouteBeforeOutgoingOffer = null;

    /** The global AudioRouteListener list */
    private ArrayList<AudioRouteListener> audioRouteListeners = new ArrayList<>();

    /** Application custom audio configuration handler */
    private ClientAudioConfigHandler clientAudioConfigHandler = null;

    public boolean hasEarpiece() {
        // The answer is cached for the lifetime of the instance, including the fallback guess of
        // true; it is never recomputed even if the device list changes.
        if(this.hasEarpiece!=null){
            return this.hasEarpiece;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.I(TAG, ": hasEarpiece: using the new method");
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            if (devices != null) {
                for (AudioDeviceInfo device : devices) {
                    if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                        this.hasEarpiece = true;
                        Log.I(TAG, ": hasEarpiece: found using the new method");
                    }
                }
            }
        }
        // On API 23+ the loop sets the cache only to true, so a device list without a built-in
        // earpiece still falls through to the reflective check below instead of caching false.
        if (this.hasEarpiece == null) {
            Log.I(TAG, ": hasEarpiece: using the old method");
            try {
                Method deprecatedGetDevicesMethod = AudioManager.class.getMethod("getDevicesForStream", int.class);
                Field deviceOutEarpiece = AudioManager.class.getField("DEVICE_OUT_EARPIECE");
                int deviceout_earpiece = deviceOutEarpiece.getInt(null);
                int getdevices_stream = (int) deprecatedGetDevicesMethod.invoke(audioManager, AudioManager.STREAM_VOICE_CALL);
                // The mask test is true only when every bit of DEVICE_OUT_EARPIECE is set in the
                // stream's device mask; the double negation reads as (devices & earpiece) ==
                // earpiece.
                this.hasEarpiece = !((getdevices_stream & deviceout_earpiece) != deviceout_earpiece) ? Boolean.TRUE : Boolean.FALSE;
            } catch (Throwable e) {
                // Any reflection failure (method or field absent, access denied, invoke error)
                // assumes an earpiece exists, so the handset route stays offered rather than
                // silently disappearing.
                this.hasEarpiece = Boolean.TRUE;
            }
        }
        Log.I(TAG, ": hasEarpiece=", this.hasEarpiece);
        return this.hasEarpiece;
    }

    /**
     * Constructor
     */
    private SummitAudioManager() {
        Log.I(TAG,": <INIT>");
    }

    /**
     * Requests the abandoning of the audio focus.
     * A listener can be used to receive notification when the audio focus changes.
     */
    private void abandonAudioFocus() {
        Log.I(TAG,": abandonAudioFocus");
        final int result = audioManager.abandonAudioFocus(audioFocusChangeListener);
        Log.I(TAG,": abandonAudioFocus: result=", result);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.I(TAG,": abandonAudioFocus: GRANTED");
        }
        else {
            Log.I(TAG,": abandonAudioFocus: FAILED or DELAYED");
        }
    }

    /**
     * Precondition is that call is active and earpiece is selected as the current audio route.
     * Acquire the ProximityWakeLock of the PowerManager if is not already held.
     * This allows the screen to turn off automatically when the device is held to the ear.
     */
    private void acquireProximityWakeLock() {
        Log.I(TAG,": acquireProximityWakeLock");
        final PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // The wake lock is created lazily once and reused; the isHeld check keeps acquire from
        // nesting, as it is not reference-counted here.
        if (proximityWakeLock == null) {
            proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "OpenSLWaveAudioLock:");
        }
        if (proximityWakeLock.isHeld() == false) {
            Log.I(TAG,": acquireProximityWakeLock: Acquire proximity wake lock");
            proximityWakeLock.acquire();
        }
    }

    /**
     * Creates, initializes and returns the single instance of SummitAudioManager
     * @return the SummitAudioManager instance
     */
    static SummitAudioManager createInstance(Context context) {
        // Creates the instance only once; later calls return it, initialized again with the given
        // context after a release.
        if (instance == null) {
            Log.I(TAG,": createInstance");
            instance = new SummitAudioManager();
        }
        if (!isInitialized) {
            // initialize SAM and register the receiver to detect plugged headset
            instance.init(context);
        }
        return instance;
    }

    /**
     * Notifies all AudioRouteListener objects in the global list about an audio route change.
     * Afterwards it calls OpenSLWaveAudio.notifyAudioRouteChanged to keep the audio route value
     * in the OpenSLWaveAudio class synchronized with the one reported to the listeners.
     */
    private void fireAudioRouteChanged() {
        Log.I(TAG,": fireAudioRouteChanged");
        if (!isInitialized) {
            Log.I(TAG,": fireAudioRouteChanged: not initialized, ignore");
            return;
        }
        Log.I(TAG,": fireAudioRouteChanged: currentAudioRoute=" + currentAudioRoute);

        // all external notifications are done through the Handler to guaranty sequential execution
        // in the internal Handler Thread
        handler.post(() -> {
            // The list is copied first, so a listener that throws can be removed inside the loop
            // without breaking the iteration.
            for(AudioRouteListener audioRouteListener : audioRouteListeners.toArray(new AudioRouteListener[0])) {
                try {
                    // The route is read when the posted task runs on the handler thread, so
                    // listeners get the latest route, which may be newer than the one at post
                    // time.
                    audioRouteListener.onAudioRouteChanged(currentAudioRoute);
                }catch (Exception e){
                    Log.printStackTrace(e);
                    // remove listener from the list otherwise it will always throw errors
                    removeListener(audioRouteListener);
                }
            }
        });

        // OpenSLWaveAudio is notified directly on the calling thread, so it may see the new route
        // before the posted listener callbacks have run.
        OpenSLWaveAudio.notifyAudioRouteChanged(currentAudioRoute, currentAudioRouteAvailabilityMask);
    }

    /**
     * Notifies all AudioRouteListener objects in the global list about an audio route availability change.
     */
    private void fireOnAudioRouteAvailabilityChanged() {
        Log.I(TAG,": fireOnAudioRouteAvailabilityChanged");
        if (!isInitialized) {
            Log.I(TAG,": fireOnAudioRouteAvailabilityChanged: not initialized, ignore");
            return;
        }

        // all external notifications are done through the Handler to guaranty sequential execution
        // in the internal Handler Thread
        handler.post(() -> {
            for(AudioRouteListener audioRouteListener : audioRouteListeners.toArray(new AudioRouteListener[0])) {
                try {
                    audioRouteListener.onAudioRouteAvailabilityChanged(currentAudioRouteAvailabilityMask);
                }catch (Exception e){
                    Log.printStackTrace(e);
                    // remove listener from the list otherwise it will always throw errors
                    removeListener(audioRouteListener);
                }
            }
        });
    }

    /**
     * Returns the single instance of SummitAudioManager
     * @return the SummitAudioManager instance
     */
    public static SummitAudioManager getInstance() {
        return instance;
    }

    /**
     * Method to determine if audio focus should be requested (or abandoned) depending on the
     * currentCallManagerState.
     * If audio focus needs to be requested then the requestAudioFocus method is called with the
     * correct pack of parameters depending on the value of the current call's type.
     * @see SummitAudioManager#requestAudioFocus(boolean, boolean) requestAudioFocus
     */
    private void refreshAudioFocus() {
        Log.I(TAG, ": refreshAudioFocus");
        // The incoming branch applies only to a call that arrives from idle (old state NO_CALL or
        // UNDEFINED); a state that returns to INCOMING from inside a call takes the in-call or
        // no-call branch instead.
        if ((oldCallManagerState != CallManagerState.NO_CALL && oldCallManagerState != CallManagerState.UNDEFINED) || currentCallManagerState != CallManagerState.INCOMING) {
            if (currentCallManagerState.isAtLeast(CallManagerState.OUTGOING)) {
                // in call, both audio and video
                Log.I(TAG, ": refreshAudioFocus: in call");
                requestAudioFocus(false, true);
            } else {
                // no call
                Log.I(TAG, ": refreshAudioFocus: no call");
                abandonAudioFocus();
            }
        } else {
            Log.I(TAG, ": refreshAudioFocus: incoming call");
            requestAudioFocus(true, true);
        }
    }

    /**
     * Method to set the correct audio manager mode depending on the
     * currentCallManagerState.
     */
    private void refreshAudioManagerMode() {
        Log.I(TAG, ": refreshAudioManagerMode");
        // Uses the same state test as refreshAudioFocus so the AudioManager mode and the focus
        // request always describe the same phase: ringtone, communication or normal.
        if ((oldCallManagerState != CallManagerState.NO_CALL && oldCallManagerState != CallManagerState.UNDEFINED) || currentCallManagerState != CallManagerState.INCOMING) {
            if (currentCallManagerState.isAtLeast(CallManagerState.OUTGOING)) {
                // in call, both audio and video
                Log.I(TAG, ": refreshAudioManagerMode: communication case");
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                // no call
                Log.I(TAG, ": refreshAudioManagerMode: idle case");
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            Log.I(TAG, ": refreshAudioManagerMode: ringtone case");
            audioManager.setMode(AudioManager.MODE_RINGTONE);
        }
    }

    /**
     * Refresh the proximity wake lock. This lock allows the screen to turn off automatically
     * when the device is held to the ear.
     */
    private void refreshProximityWakeLock(){
        Log.I(TAG,": refreshProximityWakeLock: currentAudioRoute=" + currentAudioRoute + ", currentCallManagerState=" + currentCallManagerState);
        // precondition is that call is active and headset is selected as the current audio device
        // and that no wired headset is plugged in.
        if (currentCallManagerState.isAtLeast(CallManagerState.OUTGOING) &&
                (currentAudioRoute == AudioRoute.HEADSET_EARPIECE) &&
                isWiredHeadsetConnected() == false) {
            acquireProximityWakeLock();
        } else {
            releaseProximityWakeLock();
        }
    }

    /**
     * Releases the ProximityWakeLock if it is active.
     * @see SummitAudioManager#requestAudioRoute(AudioRoute) requestAudioRoute
     */
    private void releaseProximityWakeLock() {
        Log.I(TAG,": releaseProximityWakeLock");
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            Log.I(TAG,": releaseProximityWakeLock: proximity wake lock released");
            // RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY keeps the screen off until the object moves away
            // from the sensor, so the display does not light up against the ear.
            proximityWakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
        }
    }

    /**
     * Requests the audio focus from the AudioManager. On API 26 and above an AudioFocusRequest is
     * used, otherwise the legacy stream based method.
     * A listener can be used to receive notification when the audio focus changes.
     * @param isIncomingCall If it is true the ringtone usage / ring stream is used,
     *                       if it is not, the voice communication usage / voice call stream is used instead.
     * @param isTransient If this boolean param value is true, AUDIOFOCUS_GAIN_TRANSIENT will be requested.
     *                    If false AUDIOFOCUS_GAIN will be requested.
     */
    private void requestAudioFocus(boolean isIncomingCall, boolean isTransient) {
        Log.I(TAG,": requestAudioFocus: apiVersion=", Build.VERSION.SDK_INT, " isIncomingCall=", isIncomingCall, " isTransient=", isTransient);
        int audioFocusType = (isTransient) ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT : AudioManager.AUDIOFOCUS_GAIN;
        Log.I(TAG,": requestAudioFocus: type=", audioFocusType, " audioFocusChangeListener=", audioFocusChangeListener);
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.I(TAG,": requestAudioFocus: api >= 26");
            AudioAttributes playbackAttributes;
            if (isIncomingCall) {
                playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
            } else {
                playbackAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
            }
            AudioFocusRequest mAudioFocusRequest = new AudioFocusRequest.Builder(audioFocusType)
                    .setAudioAttributes(playbackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(audioFocusChangeListener)
                    .build();

            result = audioManager.requestAudioFocus(mAudioFocusRequest);
        } else {
            // This branch runs below API 26 and uses the stream-based focus request.
            Log.I(TAG,": requestAudioFocus: api < 21");
            if (isIncomingCall) {
                result = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_RING, audioFocusType);
            } else {
                result = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, audioFocusType);
            }
        }
        Log.I(TAG,": requestAudioFocus: result=", result);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.I(TAG,": requestAudioFocus: GRANTED");
        } else {
            Log.I(TAG,": requestAudioFocus: FAILED or DELAYED");
        }
    }

    /**
     * Method to clear the internal members of the SummitAudioManager class.
     * It should be called when the active call is terminated, meaning that all the internal state
     * must be reset.
     * See also {@link SummitAudioManager#requestAudioRoute(AudioRoute) requestAudioRoute}.
     */
    private void reset() {
        Log.I(TAG,": reset");
        currentAudioRoute = AudioRoute.DEFAULT;
        previousAudioRoute = AudioRoute.DEFAULT;
        currentCallManagerState = CallManagerState.UNDEFINED;
        oldCallManagerState = CallManagerState.UNDEFINED;
        hadVideo = false;
        hasVideo = false;
        isVideoOutgoingOffer = false;
        audioRouteBeforeOutgoingOffer = null;
        // if there's still BT audio, stop it
        mBluetoothAudioManager.stopBluetoothSco();
    }

    /**
     * Configures the audio manager to use the headset / earpiece
     */
    private void setEarpiece() {
        Log.I(TAG,": setEarpiece");
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(false);
        // if there's still BT audio, stop it
        mBluetoothAudioManager.stopBluetoothSco();
    }

    /**
     * Configures the audio manager to use the device speaker.
     */
    private void setSpeaker() {
        Log.I(TAG,": setSpeaker");
        audioManager.setBluetoothScoOn(false);
        audioManager.setSpeakerphoneOn(true);
        // if there's still BT audio, stop it
        mBluetoothAudioManager.stopBluetoothSco();
    }

    /**
     * Adds audioRouteListener to the global listeners list.
     * If the listener already exists in the list it is removed before adding it again to stay on the
     * bottom. This means that the last added listener is the last one to be notified later whenever
     * an audio route change occurs.
     *
     * @param audioRouteListener the new audio route listener
     * @see SummitAudioManager#audioRouteListeners audioRouteListeners
     */
    public void addListener(AudioRouteListener audioRouteListener) {
        Log.I(TAG,": addListener: listener=", audioRouteListener);
        if (audioRouteListener != null) {
            // Removing first keeps one entry per listener and moves a re-added listener to the end
            // of the notification order.
            audioRouteListeners.remove(audioRouteListener);
            audioRouteListeners.add(audioRouteListener);
        }
    }

    /**
     * Notifies the listeners about the connection failure of a BT device.
     *
     * @param btDeviceName the name of the BT device with Sco connection problems
     */
    void fireOnBluetoothScoFailure(String btDeviceName) {
        Log.I(TAG,": fireOnBluetoothScoFailure: btDeviceName=", btDeviceName);
        if (!isInitialized) {
            Log.I(TAG,": fireOnBluetoothScoFailure: not initialized, ignore");
            return;
        }

        // all external notifications are done through the Handler to guaranty sequential execution
        // in the internal Handler Thread
        handler.post(() -> {
            for(AudioRouteListener audioRouteListener : audioRouteListeners.toArray(new AudioRouteListener[0])) {
                try {
                    audioRouteListener.onBluetoothScoFailure(btDeviceName);
                }catch (Exception e){
                    Log.printStackTrace(e);
                    // remove listener from the list otherwise it will always throw errors
                    removeListener(audioRouteListener);
                }
            }
        });
    }

    /**
     * Notifies the listeners about a BT Sco state change.
     *
     * @param previousState the previous BT state code
     * @param newState the new BT state code
     */
    void fireOnBluetoothScoStateChanged(int previousState, int newState) {
        Log.I(TAG,": fireOnBluetoothScoStateChanged: previousState=" + previousState + ", newState=" + newState);
        if (!isInitialized) {
            Log.I(TAG,": fireOnBluetoothScoStateChanged: not initialized, ignore");
            return;
        }

        // all external notifications are done through the Handler to guaranty sequential execution
        // in the internal Handler Thread
        handler.post(() -> {
            for(AudioRouteListener audioRouteListener : audioRouteListeners.toArray(new AudioRouteListener[0])) {
                try {
                    audioRouteListener.onBluetoothScoStateChanged(previousState, newState);
                }catch (Exception e){
                    Log.printStackTrace(e);
                    // remove listener from the list otherwise it will always throw errors
                    removeListener(audioRouteListener);
                }
            }
        });
    }

    public AudioRoute getCurrentAudioRoute(){
        return currentAudioRoute;
    }

    public AudioRoute getLastCallAudioRoute(){
        return lastCallAudioRoute;
    }

    /**
     * Initializes the SummitAudioManager instance.
     * It starts the internal handler thread, gets a reference to the global AudioManager object,
     * initializes the BluetoothAudioManager and registers the HeadsetPlugReceiver.
     * Afterwards it refreshes the audio route availability mask.
     * Method is called under SummitAudioManager createInstance.
     * @see SummitAudioManager#createInstance(Context) createInstance
     */
    void init(Context context) {
        Log.I(TAG,": init");
        this.context = context;

        try {
            handlerThread = new HandlerThread("SummitAudioManager-HandlerThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());

            audioManager = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // The focus listener is static and created once, so requests and abandons across
            // instances refer to the same listener object.
            if (audioFocusChangeListener == null) {
                audioFocusChangeListener = new AudioFocusChangeListener();
            }

            mBluetoothAudioManager = new BluetoothAudioManager(context, this.audioManager);
            mBluetoothAudioManager.init();

            if (headsetPlugReceiver == null) {
                headsetPlugReceiver = new HeadsetPlugReceiver();
                context.registerReceiver(headsetPlugReceiver, headsetPlugReceiver.getIntentFilter());
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        // The flag is set even when setup above threw, so later calls may run with a null handler
        // or Bluetooth manager.
        isInitialized = true;

        // refresh audio availability mask
        refreshAudioRouteAvailabilityMask(false);
    }

    /**
     * Method used to check whether the provided audio route is available in the current configuration.
     * @param audioRoute := AudioRoute to check
     * @return true if the audio route is available or false otherwise
     */
    public boolean isAudioRouteAvailable(final AudioRoute audioRoute) {
        Log.I(TAG,": isAudioRouteAvailable: audioRoute=" + audioRoute);
        final boolean result;
        if (audioRoute == null) {
            Log.I(TAG,": isAudioRouteAvailable: audioRoute is null, returning false");
            return false;
        } else {
            if (audioRoute == AudioRoute.DEFAULT) {
                Log.I(TAG,": isAudioRouteAvailable: audioRoute default is always available");
                return true;
            }
            if (audioRoute == AudioRoute.HEADSET_EARPIECE) {
                result = (currentAudioRouteAvailabilityMask & WAVE_OUT_HEADSET_EARPIECE_AVAILABLE) > 0;
            } else if (audioRoute == AudioRoute.SPEAKER) {
                result = (currentAudioRouteAvailabilityMask & WAVE_OUT_SPEAKER_AVAILABLE) > 0;
            } else if (audioRoute == AudioRoute.BLUETOOTH) {
                result = (currentAudioRouteAvailabilityMask & WAVE_OUT_BT_AVAILABLE) > 0;
            } else {
                result = false;
            }
        }
        Log.I(TAG,": isAudioRouteAvailable: result=" + result);
        return result;
    }

    /**
     * Check if there is no current call
     * @return true if currentCallManagerState is NO_CALL or UNDEFINED
     */
    boolean isIdle() {
        return (currentCallManagerState == CallManagerState.NO_CALL || currentCallManagerState == CallManagerState.UNDEFINED);
    }

    /**
     * Check if wired headset is connected.
     * Use the old AudioManager API for now
     * @return true is a wired headset is plugged in
     */
    public boolean isWiredHeadsetConnected() {
        boolean isConnected = false;
        if (audioManager != null) {
            isConnected = audioManager.isWiredHeadsetOn();
            Log.I(TAG,": isWiredHeadsetConnected: isConnected=", isConnected);
            return isConnected;
        }
        return false;
    }

    /**
     * Listener for the OpenSLWaveAudio class whenever the CallManagerState changes.
     * This is where AudioFocus, AudioManager.mode, SCO and AudioRoute must be managed
     * @param oldCallManagerState    The CallManager old state
     * @param currentCallManagerState The CallManager current state
     * @see SummitAudioManager#refreshAudioManagerMode() refreshAudioManagerMode
     * @see SummitAudioManager#refreshAudioFocus() refreshAudioFocus
     * @see SummitAudioManager#requestAudioRoute(AudioRoute) requestAudioRoute
     * @see SummitAudioManager#reset() reset
     */
    public void onCallManagerStateChanged(CallManagerState oldCallManagerState, CallManagerState currentCallManagerState) {
        Log.I(TAG,": onCallManagerStateChanged: oldCallManagerState=", oldCallManagerState, " currentCallManagerState=", currentCallManagerState);
        this.oldCallManagerState = oldCallManagerState;
        this.currentCallManagerState = currentCallManagerState;

        // While Do Not Disturb is on, the new states are still stored but no mode, focus or route
        // work is done during the call; a call ending in this mode still gets the final reset.
        if(clientAudioConfigHandler != null && clientAudioConfigHandler.isDoNotDisturbEnabled() && !isIdle()){
            // 1st, verify if Do Not Disturb mode is enabled by app, in that case do nothing unless is reversed to false
            Log.I(TAG,": onCallManagerStateChanged: Do not disturb is enabled, ignore call manager state changes");
            return;
        }

        // 2nd, refresh AudioRouteAvailabilityMask
        refreshAudioRouteAvailabilityMask(true);

        // 3rd, refresh AudioManager.mode
        refreshAudioManagerMode();

        // refresh AudioFocus
        refreshAudioFocus();

        // acquire ProximityLock when connected and the header or earpiece is turned off
        refreshProximityWakeLock();

        // 3rd, check if should do automatic setAudioRoute
        if ((currentCallManagerState == CallManagerState.INCOMING || currentCallManagerState == CallManagerState.OUTGOING)
                && (oldCallManagerState == CallManagerState.NO_CALL || oldCallManagerState == CallManagerState.UNDEFINED)) {
            final boolean isBluetoothHeadsetConnected = mBluetoothAudioManager.isBluetoothHeadsetConnected();
            final boolean hasBluetoothConnectedDevices = mBluetoothAudioManager.hasBluetoothConnectedDevices();

            Log.I(TAG,": onCallManagerStateChanged: isBluetoothHeadsetConnected=", isBluetoothHeadsetConnected, " hasBluetoothConnectedDevices=", hasBluetoothConnectedDevices);

            AudioRoute refreshedAudioRoute = AudioRoute.DEFAULT;

            boolean autoStartBluetoothSco = false;
            // Both conditions are required because the availability mask uses the same pair;
            // otherwise BLUETOOTH could be requested while its bit is clear and the request would
            // be refused.
            if (isBluetoothHeadsetConnected && hasBluetoothConnectedDevices) {
                autoStartBluetoothSco = true;
            }

            if (autoStartBluetoothSco) {
                // autoStart sco depending on headphones connected and whether there are bluetooth connected
                Log.I(TAG,": onCallManagerStateChanged: autoStartBluetoothSco");
                refreshedAudioRoute = AudioRoute.BLUETOOTH;
            }

            // DEFAULT is resolved inside requestAudioRoute to Bluetooth, wired headset, earpiece
            // or speaker from the current devices.
            requestAudioRoute(refreshedAudioRoute);
        }

        // 4th, check before call ends to reset internal state
        if (currentCallManagerState == CallManagerState.NO_CALL || currentCallManagerState == CallManagerState.UNDEFINED) {
            // set last call audio route before restoring its state
            lastCallAudioRoute = currentAudioRoute;
            // always reset the audio manager state here immediately after the current call is terminated
            reset();
        }
    }

    /**
     * Listener for the HeadsetPlugReceiver when a headset is plugged or unplugged.
     * If the SummitAudioManager is not initialized the method is ignored.
     * If the headset is pulled out while in the speaker mode the speaker remains on.
     *
     * See also {@link SummitAudioManager#requestAudioRoute(AudioRoute) requestAudioRoute}.
     *
     * @param headsetPlugged true if a wired headset has been plugged in
     *
     */
    void onWiredHeadsetStateChanged(boolean headsetPlugged) {
        Log.I(TAG, ": onWiredHeadsetStateChanged: headsetPlugged=", headsetPlugged, " currentAudioRoute=", currentAudioRoute);
        if (!isInitialized) {
            Log.I(TAG,": onWiredHeadsetStateChanged: not initialized, ignore");
            return;
        }

        if (currentCallManagerState == CallManagerState.NO_CALL || currentCallManagerState == CallManagerState.UNDEFINED) {
            // no active call, do nothing here
            Log.I(TAG,": onWiredHeadsetStateChanged: no call, ignore");
            return;
        } else {
            // update the available audio route mask and notify
            refreshAudioRouteAvailabilityMask(true);

            AudioRoute newRoute = AudioRoute.DEFAULT;
            // Plugging a headset in moves audio to the wired headset unless Bluetooth is in use;
            // unplugging leaves speaker alone, and any other case requests DEFAULT so the route is
            // chosen again from the remaining devices.
            if (headsetPlugged && currentAudioRoute != AudioRoute.BLUETOOTH) {
                // headset plugged in and bluetooth not in use, change route to HANDSET
                newRoute = AudioRoute.HEADSET_EARPIECE;
            } else if (!headsetPlugged && currentAudioRoute == AudioRoute.SPEAKER) {
                // headset unplugged but was in speaker mode, keep speaker on
                return; // does not communicate with anyone and does not change the audio route
            }
            requestAudioRoute(newRoute);
        }
    }

    /**
     * Refresh the audio route mask based on the available devices.
     *
     * @param notify if true notify the available audio routes
     */
    public void refreshAudioRouteAvailabilityMask(boolean notify) {
        Log.I(TAG,": refreshAudioRouteAvailabilityMask: notifyClient=", notify);
        if (!isInitialized) {
            Log.I(TAG,": refreshAudioRouteAvailabilityMask: not initialized, ignore");
            return;
        }

        long refreshedWavePlayerAudioRouteMask = 0;

        if (isWiredHeadsetConnected() || hasEarpiece()) {
            // there is a headset or earpiece available
            refreshedWavePlayerAudioRouteMask = refreshedWavePlayerAudioRouteMask | WAVE_OUT_HEADSET_EARPIECE_AVAILABLE;
        } else {
            Log.I(TAG,": refreshAudioRouteAvailabilityMask: no EARPIECE");
        }

        // speaker is always enabled
        refreshedWavePlayerAudioRouteMask = refreshedWavePlayerAudioRouteMask | WAVE_OUT_SPEAKER_AVAILABLE;

        // Example: earpiece present and Bluetooth headset with a connected device gives 0x01 |
        // 0x02 | 0x04 = 0x07; without Bluetooth it is 0x03; speaker bit 0x02 is always set.
        if (mBluetoothAudioManager.isBluetoothHeadsetConnected() && mBluetoothAudioManager.hasBluetoothConnectedDevices()) {
            refreshedWavePlayerAudioRouteMask = refreshedWavePlayerAudioRouteMask | WAVE_OUT_BT_AVAILABLE;
        }else{
            Log.I(TAG,": refreshAudioRouteAvailabilityMask: no BT");
        }

        currentAudioRouteAvailabilityMask = refreshedWavePlayerAudioRouteMask;

        Log.I(TAG,": refreshAudioRouteAvailabilityMask: currentAudioRouteAvailabilityMask=", refreshedWavePlayerAudioRouteMask);

        // only notify when the mask changed since the last notification
        if(notify && refreshedWavePlayerAudioRouteMask != lastNotifiedAudioRouteAvailabilityMask){
            lastNotifiedAudioRouteAvailabilityMask = refreshedWavePlayerAudioRouteMask;
            fireOnAudioRouteAvailabilityChanged();
        }
    }

    /**
     * Refresh Video Media Status:
     * - The parameter isVideoOutgoingOffer is true when a video offer is courrently being sent, and false everything else
     *
     * @param hadVideo := boolean to check if the call had video before this update
     * @param hasVideo := boolean to check if this is a video call
     * @param wasVideoOutgoingOffer := boolean to check if an outgoing video offer was being sent before this update, used to detect video offer canceled
     * @param isVideoOutgoingOffer := boolean to check if an outgoing video offer is being sent
     */
    public void refreshVideoMediaStatus(boolean hadVideo, boolean hasVideo, boolean wasVideoOutgoingOffer, boolean isVideoOutgoingOffer){
        Log.I(TAG,": refreshVideoMediaStatus: hadVideo=" + hadVideo + ", hasVideo=" + hasVideo + ", wasVideoOutgoingOffer=" +wasVideoOutgoingOffer +", isVideoOutgoingOffer=" + isVideoOutgoingOffer);
        this.hadVideo = hadVideo;
        this.hasVideo = hasVideo;
        this.isVideoOutgoingOffer = isVideoOutgoingOffer;

        // The route is saved only on the rising edge of the offer, so repeated updates while the
        // offer is pending do not overwrite it with the speaker route set by the video upgrade.
        if(isVideoOutgoingOffer && !wasVideoOutgoingOffer) {
            // outgoing video offer is being sent, check for old audio mode / route and save it
            Log.I(TAG,"refreshVideoMediaStatus: audioRouteBeforeOutgoingOffer=", currentAudioRoute);
            audioRouteBeforeOutgoingOffer = currentAudioRoute;
        }

        // On the falling edge without video the offer was rejected and the route before the offer
        // is restored; a null saved route is refused by isAudioRouteAvailable and changes nothing.
        if(!isVideoOutgoingOffer && wasVideoOutgoingOffer){
            // outgoing video offer is not being sent and was being sent before, check if we have video or not, if not, means offer was already rejected
            if(!hasVideo){
                // means offer was already rejected, going back to old audio route
                Log.I(TAG,"refreshVideoMediaStatus: video offer was rejected, going back to old type. audioRouteBeforeOutgoingOffer=", audioRouteBeforeOutgoingOffer);
                requestAudioRoute(audioRouteBeforeOutgoingOffer);
            }
            audioRouteBeforeOutgoingOffer = null;
        }

        // Only the switch into video moves audio to speaker, and only off the bare earpiece; a
        // wired headset, Bluetooth or speaker route is kept.
        if(!hadVideo /* currently not in video */ && hasVideo /* now we have video */) {
            // video added
            if(currentCallManagerState.isAtLeast(CallManagerState.OUTGOING)){
                // we were participating in an audio call or video request, change to SPEAKER
                if(currentAudioRoute == AudioRoute.HEADSET_EARPIECE && !isWiredHeadsetConnected()) {
                    // only when on HANDSET without wired headset
                    Log.I(TAG, ": refreshVideoMediaStatus: was in audio session, offering or receiving video request, change to SPEAKER");
                    requestAudioRoute(AudioRoute.SPEAKER);
                }
            }
        }
    }

    /**
     * Release the SummitAudioManager by releasing the BluetoothAudioManager, unregistering the
     * internal HeadsetPlugReceiver and quitting the internal handler thread.
     */
    public void release(Context context) {
        Log.I(TAG,": release");
        try {
            if (mBluetoothAudioManager != null) {
                mBluetoothAudioManager.release();
            }

            if (headsetPlugReceiver != null) {
                context.unregisterReceiver(headsetPlugReceiver);
                headsetPlugReceiver = null;
            }

            if(handlerThread != null) {
                // quitSafely lets already posted listener notifications run before the thread
                // stops; the handler itself is kept, so later posts are dropped.
                handlerThread.quitSafely();
                handlerThread = null;
            }
        }catch (Exception e){
            Log.printStackTrace(e);
        }
        isInitialized = false;
    }

    /**
     * Removes audioRouteListener from the global listeners list.
     * @param audioRouteListener the audioRouteListener to remove
     */
    public void removeListener(AudioRouteListener audioRouteListener) {
        Log.I(TAG,": removeListener: listener=", audioRouteListener);
        if (audioRouteListener != null) {
            audioRouteListeners.remove(audioRouteListener);
        }
    }

    /**
     * Requests setting the audio route to a certain value.
     * This method is synchronized, thread safe and does the following things:
     * - verify the initialization status
     * - verify the call status
     * - verify availability
     * - determine the new audio route
     * - arrange the call type and the new audio route, override if needed
     * - configure the new audio route
     * - update route's status
     * - update the proximity lock
     *
     * @param audioRouteRequest the new audioRoute selected by the user
     * @return true if there is an active call and the audioRouteRequest is available
     *
     * NOTE: as this is a synchronized method there shall not be direct or indirect calls
     * to other synchronized code to prevent deadlock.
     *
     * @see SummitAudioManager#setEarpiece() setEarpiece
     * @see SummitAudioManager#setSpeaker() setSpeaker
     * @see SummitAudioManager#setBluetooth() setBluetooth
     * @see SummitAudioManager#fireAudioRouteChanged() fireAudioRouteChanged
     */
    public synchronized boolean requestAudioRoute(AudioRoute audioRouteRequest) {
        Log.I(TAG, ": requestAudioRoute: audioRouteRequest=" + audioRouteRequest);

        // Returns and does nothing if the AudioManager is not initialized
        if (!isInitialized) {
            Log.I(TAG,": requestAudioRoute: not initialized, ignore");
            return false;
        }

        // Routing is ignored outside a call; reset() at call end restores DEFAULT, so a route
        // chosen while idle would be lost anyway.
        if (currentCallManagerState == CallManagerState.NO_CALL || currentCallManagerState == CallManagerState.UNDEFINED) {
            // if no active call, do nothing here
            Log.I(TAG,": requestAudioRoute: no call, ignore");
            return false;
        }

        // refresh internal availability mask prior to check the requested AudioRoute
        refreshAudioRouteAvailabilityMask(false);
        // if the requested AudioRoute is not available within the current audio routing mask
        // the method ends and does nothing.
        if (!isAudioRouteAvailable(audioRouteRequest)) {
            Log.I(TAG, ": requestAudioRoute: Requested Audio Route Not Available, ignore");
            return false;
        }

        AudioRoute refreshedAudioRoute = AudioRoute.DEFAULT;

        Log.I(TAG, ": requestAudioRoute: currentCallManagerState=", currentCallManagerState);
        Log.I(TAG, ": requestAudioRoute: currentAudioRoute=", currentAudioRoute);
        Log.I(TAG, ": requestAudioRoute: hasVideo=", hasVideo);
        Log.I(TAG, ": requestAudioRoute: isVideoOutgoingOffer=", isVideoOutgoingOffer);

        // expect to be active
        if (currentCallManagerState.isAtLeast(CallManagerState.INCOMING)) {
            // override route depending on call type and input parameters
            boolean isDeviceOnBluetooth = mBluetoothAudioManager.isBluetoothDeviceScoOn(mBluetoothAudioManager.getBluetoothDeviceWithSco());
            boolean isBluetoothHeadsetConnected = mBluetoothAudioManager.isBluetoothHeadsetConnected();
            boolean hasBluetoothConnectedDevices = mBluetoothAudioManager.hasBluetoothConnectedDevices();
            boolean isBluetoothEnabled = mBluetoothAudioManager.isBluetoothEnabled();
            boolean isWiredHeadsetConnected = isWiredHeadsetConnected();
            boolean hasEarpiece = hasEarpiece();
            Log.I(TAG, ": requestAudioRoute: isBluetoothEnabled=", isBluetoothEnabled, " isBluetoothHeadsetConnected=", isBluetoothHeadsetConnected, " hasBluetoothConnectedDevices=", hasBluetoothConnectedDevices, " isBluetoothDeviceScoOn=", isDeviceOnBluetooth, " isWiredHeadsetConnected=", isWiredHeadsetConnected, " hasEarpiece=", hasEarpiece);
            // In a video call the earpiece is only honoured with a wired headset plugged in;
            // otherwise the request is turned into DEFAULT and resolved below, which lands on
            // speaker or Bluetooth.
            if (hasVideo && (audioRouteRequest == AudioRoute.HEADSET_EARPIECE) && !isWiredHeadsetConnected) {
                // handset requested in video or video upgrade without connected wired headset
                Log.I(TAG, ": requestAudioRoute: HANDSET requested in video call but does not have connected wired headset, change to DEFAULT");
                refreshedAudioRoute = AudioRoute.DEFAULT;
            } else if ((audioRouteRequest == AudioRoute.BLUETOOTH) && (isBluetoothHeadsetConnected == false || hasBluetoothConnectedDevices == false)) {
                // BT requested but BT headset disconnected or no device connected
                Log.I(TAG, ": requestAudioRoute: BLUETOOTH requested but BT headset connected or no device connected, change to default");
                refreshedAudioRoute = AudioRoute.DEFAULT;
            } else {
                // do not change - assume handset/speaker
                refreshedAudioRoute = audioRouteRequest;
            }

            // DEFAULT never reaches the hardware: it is always resolved here to BLUETOOTH,
            // HEADSET_EARPIECE or SPEAKER, and every branch below assigns one of them.
            if (refreshedAudioRoute == AudioRoute.DEFAULT) {
                // regardless what app asked AM should decide DEFAULT route to avoid wrong cases:
                // - pulling out wired headset in Earpiece / DEFAULT
                // - switching from BT to DEFAULT
                if (isBluetoothHeadsetConnected && hasBluetoothConnectedDevices && isDeviceOnBluetooth) {
                    // if DEFAULT requested we prefer BT if it is on
                    Log.I(TAG, ": requestAudioRoute: DEFAULT requested and BT sco is on, change to BT");
                    refreshedAudioRoute = AudioRoute.BLUETOOTH;
                } else {
                    // use handset or speaker otherwise
                    if (!isWiredHeadsetConnected) {
                        // Earpiece is preferred only for an audio-only call; after video was ever
                        // present, a call sitting on speaker keeps speaker instead of dropping
                        // back to the earpiece when DEFAULT is requested.
                        if (hasEarpiece && !hasVideo && (!hadVideo || currentAudioRoute != AudioRoute.SPEAKER)) {
                            if (currentAudioRoute != AudioRoute.SPEAKER) {
                                Log.I(TAG, ": requestAudioRoute: DEFAULT requested and no BT or wired, change to HANDSET");
                                refreshedAudioRoute = AudioRoute.HEADSET_EARPIECE;
                            } else {
                                // already on speaker, keep it
                                Log.I(TAG, ": requestAudioRoute: DEFAULT requested and no BT or wired, change to SPEAKER");
                                refreshedAudioRoute = AudioRoute.SPEAKER;
                            }
                        } else {
                            // during video or without earpiece
                            // - if no wired headset and no BT then set to SPEAKER
                            Log.I(TAG, ": requestAudioRoute: DEFAULT requested in video and no BT or wired headset, change to SPEAKER");
                            refreshedAudioRoute = AudioRoute.SPEAKER;
                        }
                    } else {
                        // if wired headset is there, always regardless current audio route
                        // - set audio route to HANDSET
                        Log.I(TAG, ": requestAudioRoute: DEFAULT requested and wired headset is available, change to HANDSET");
                        refreshedAudioRoute = AudioRoute.HEADSET_EARPIECE;
                    }
                }
            }

            // overriding new audio route because of conditions
            AudioRoute newAudioRoute = refreshedAudioRoute;
            Log.I(TAG, ": requestAudioRoute: newAudioRoute=", newAudioRoute, " currentAudioRoute=", currentAudioRoute);

            // the resulting audio route must be available
            boolean isAudioRouteAvailable = isAudioRouteAvailable(newAudioRoute);
            if (!isAudioRouteAvailable) {
                Log.I(TAG, ": requestAudioRoute: New Audio Route Not Available, ignore");
                return false;
            }
            // depending on the resulting audio route the setEarpiece / Speaker and Bluetooth methods.
            if (newAudioRoute == AudioRoute.SPEAKER) {
                setSpeaker();
            } else if (newAudioRoute == AudioRoute.HEADSET_EARPIECE) {
                setEarpiece();
            } else if (newAudioRoute == AudioRoute.BLUETOOTH) {
                setBluetooth();
            } else {
                // should not happen
                Log.E(TAG, ": requestAudioRoute: ERROR, refreshedAudioRoute should not be DEFAULT");
            }
            // The previous route is stored, the current route is updated with the new
            // and finally, if both routes are different, fireAudioRouteChanged() is called
            previousAudioRoute = AudioRoute.valueOf(currentAudioRoute.code);
            currentAudioRoute = newAudioRoute;
            Log.I(TAG, ": requestAudioRoute: currentAudioRoute=", newAudioRoute, " previousAudioRoute=", previousAudioRoute);
            // Listeners and OpenSLWaveAudio are only told when the route actually changes;
            // re-requesting the current route still reconfigures the hardware but stays silent.
            if (previousAudioRoute != currentAudioRoute) {
                fireAudioRouteChanged();
            }
        } else {
            // ignore
            Log.I(TAG, ": requestAudioRoute: ignore, no audio focus");
        }
        // refreshed audio route mask according to new states
        refreshAudioRouteAvailabilityMask(true);
        // acquire ProximityLock when connected and the header or earpiece is turned off
        refreshProximityWakeLock();
        Log.I(TAG, ": requestAudioRoute: DONE");

        // Returns true even when the call state was below INCOMING and no route was applied; false
        // is returned only on the early exits above.
        return true;
    }

    /**
     * Configures the audio manager to use the Bluetooth headset.
     */
    void setBluetooth() {
        Log.I(TAG, ": setBluetooth");
        audioManager.setSpeakerphoneOn(false);
        // Speaker is turned off before SCO is started so audio is not routed to the loudspeaker
        // while the Bluetooth link comes up.
        audioManager.setBluetoothScoOn(true); // always set
        mBluetoothAudioManager.startBluetoothSco();
    }

    /**
     * Method to set the custom audio configuration handler from the app.
     * @param clientAudioConfigHandler := the handler
     */
    public void setClientAudioConfigHandler(ClientAudioConfigHandler clientAudioConfigHandler) {
        this.clientAudioConfigHandler = clientAudioConfigHandler;
    }

    /**
     * Inner class for handling the audio focus change events.
     * This OnAudioFocusChangeListener will be used by the requestAudioFocus and abandonAudioFocus
     * methods of the global AudioManager object.
     */
    private class AudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            Log.I(TAG,": onAudioFocusChange: i=", focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.I(TAG,": nAudioFocusChange: AUDIOFOCUS_GAIN");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                Log.I(TAG,": onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                Log.I(TAG,": onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE) {
                Log.I(TAG,": onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.I(TAG,": onAudioFocusChange: AUDIOFOCUS_LOSS");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.I(TAG,": onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Log.I(TAG,": onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            }
        }
    }
}
