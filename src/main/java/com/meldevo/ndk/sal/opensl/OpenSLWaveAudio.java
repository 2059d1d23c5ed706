package com.meldevo.ndk.sal.opensl;

import android.content.Context;
import android.media.AudioManager;

import com.meldevo.media.AudioDecoder;
import com.meldevo.media.AudioEncoder;
import com.meldevo.ndk.Log;

import java.util.ArrayList;

/**
 * Interface used to Initialize and interact with the audio devices
 * Abstract the audio devices to the routes the user wants the audio to flow
 */
public class OpenSLWaveAudio {

    // Constants
    private static final String TAG = "OpenSLWaveAudio";

    // Members
    private static AudioManager audioManager;
    private static SummitAudioManager summitAudioManager;
    private static OpenSLWaveAudioState currentWaveOutState;
    /**
     * Each registered native waveOut pointer is listed once; zero is never stored.
     */
    private static ArrayList<Long> nativePointers = new ArrayList<Long>();

    static {
        // The native layers are set up when the class loads, before any static method can run.
        nativeInit();
        AudioEncoder.nativeInit();
        AudioDecoder.nativeInit();
    }

    /**
     * Adds a native pointer to the list of active pointers if it is not zero and not already present.
     *
     * @param pointer the native pointer of a waveOut returned from the openSL layer
     */
    private static void addPointer(long pointer) {
        Log.I(TAG, ": addPointer: add nativePtr=", pointer);
        if (pointer != 0 && nativePointers.indexOf(pointer) == -1) {
            Log.I(TAG, ": addPointer: not found, adding");
            nativePointers.add(pointer);
        }
    }

    /**
     * Native call: Notify native layer that waveOut has changed
     *
     * @param nativePtr      pointer that identifies this caller object
     * @param audioRouteCode identifier for the audio route
     * @param availabilityMask mask for the audio routes available
     */
    private static native void nativeWaveOutChanged(long nativePtr, int audioRouteCode, long availabilityMask);

    /**
     * Method used to fetch the playback buffer size from the AudioManager
     *
     * @return playback buffer size in samples
     */
    private static int getNativePlaybackBuffer() {
        String strNativeOutputBufSize = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        // Throws NumberFormatException if the property is missing or not a number.
        return Integer.parseInt(strNativeOutputBufSize);
    }

    /**
     * Method used to fetch the playback rate from the AudioManager
     *
     * @return playback rate in Hz
     */
    private static int getNativePlaybackRate() {
        String strNativeOutputSampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        return Integer.parseInt(strNativeOutputSampleRate);
    }

    /**
     * Method used to initialize the AudioManager and create and register the
     * default SummitAudioManager
     *
     * @param context the context used to get the audio service
     */
    public static void initialize(Context context) {
        Log.I(TAG + ": initialize");
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The instance is created only once; later calls re-initialise it with the new context.
        if (summitAudioManager == null) {
            summitAudioManager = SummitAudioManager.createInstance(context);
        } else {
            summitAudioManager.init(context);
        }

    }

    /**
     * Native call: Initialize native components in the media layer
     */
    private static native void nativeInit();

    /**
     * Method used to notify the native wave outs of audio route changes
     *
     * @param audioRoute               new route code
     * @param availableAudioRouteMask the route code mask for audio routes available
     */
    static void notifyAudioRouteChanged(AudioRoute audioRoute, long availableAudioRouteMask) {
        Log.I(TAG, ": notifyAudioRouteChanged: currentAudioRoute=" + audioRoute + ", currentAudioRouteAvailabilityMask=" + availableAudioRouteMask);

        // Every registered waveOut is told of the change, with the same route code and mask.
        for (Long nativePointer : nativePointers) {
            nativeWaveOutChanged(nativePointer, audioRoute.code, availableAudioRouteMask);
        }
    }

    /**
     * Method that when called will update {@link SummitAudioManager} call state.
     *
     * @param oldCallManagerState the past call manager state
     * @param newCallManagerState the new call manager state
     */
    private static void onCallManagerStateChanged(int oldCallManagerState, int newCallManagerState) {
        Log.I(TAG, ": onCallManagerStateChanged: oldCallManagerState=", oldCallManagerState, " newCallManagerState=", newCallManagerState);
        // Codes with no matching enum constant reach the manager as null.
        summitAudioManager.onCallManagerStateChanged(CallManagerState.valueOf(oldCallManagerState), CallManagerState.valueOf(newCallManagerState));
    }

    /**
     * Method used to remove a pointer from our active list if it exists in the list
     *
     * @param nativePtr the waveOut's nativePtr returned from the native layer
     */
    private static void removePointer(long nativePtr) {
        Log.I(TAG, ": removePointer: remove nativePtr=", nativePtr);

        if (nativePtr != 0) {
            int pointerIdx = nativePointers.indexOf(nativePtr);
            if (pointerIdx > -1) {
                Log.I(TAG, ": removePointer: found, removing");
                nativePointers.remove(pointerIdx);
            }
        }

    }

    /**
     * Method used to update the AudioManager when a SLAL wave in has a state change
     *
     * @param newWaveInState the new waveIn state
     * @note Not used for now
     */
    private static void setWaveInState(int newWaveInState) {
        Log.I(TAG + ": setWaveInState(", newWaveInState, ")");
    }

    /**
     * Method used to update the AudioManager when a SLAL waveOut has a state change
     *
     * @param newWaveOutState the new waveOut state
     * @param nativePtr       the waveOut's nativePtr returned from the native layer
     */
    private static void setWaveOutState(int newWaveOutState, long nativePtr) {
        Log.I(TAG, ": setWaveOutState: newWaveOutState=" + newWaveOutState + ", nativePtr=" + nativePtr);

        // Keep track of the current indicator
        currentWaveOutState = OpenSLWaveAudioState.valueOf(newWaveOutState);
        Log.I(TAG + ": setWaveOutState: currentWaveOutState=", currentWaveOutState);

        // OPENING, OPENED and RECORDING keep the pointer registered; CLOSED and CLOSING remove it.
        if (currentWaveOutState.isAtLeast(OpenSLWaveAudioState.STATE_OPENING)) {
            if (nativePtr != 0 && !nativePointers.contains(nativePtr)) {
                nativePointers.add(nativePtr);
            }

            // The list never holds duplicates or zero, whichever of the two adds stores the
            // pointer.
            addPointer(nativePtr);
        } else {
            removePointer(nativePtr);
        }
    }
}
