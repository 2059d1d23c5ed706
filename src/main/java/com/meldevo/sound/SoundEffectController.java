package com.meldevo.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.meldevo.utils.AudioManagerUtils;
import com.meldevo.utils.Log;

/**
 * Singleton that owns at most one looping MediaPlayer at a time; one-shot sounds each get their
 * own SoundPlayer and are not tracked here.
 */
public class SoundEffectController {

    /**
     * Sentinel for stopSoundInLoop meaning "whatever is looping"; negative so it cannot collide
     * with an index into SummitSounds.RESOURCES.
     */
    public static final int ANY_SOUND = -100;
    private static SoundEffectController instance;
    private Context context;
    private Handler handler;
    private ToneGenerator toneGenerator;
    private static String TAG = SoundEffectController.class.getSimpleName();
    /**
     * Static, so a vibration started by any instance can still be cancelled after the instance is
     * released.
     */
    private static Vibrator vibrator;

    // need to attach MediaPlayer to the class to prevent it from being garbage collected
    // before it finishes playing a sound
    private MediaPlayer playerSoundInLoop;
    /**
     * Only meaningful while playerSoundInLoop is non-null; reset to -200 on stop so a later stop
     * request for a real ID does not match.
     */
    private int currentSoundInLoopId;

    /**
     * Called before every new vibration so pulses never overlap; the reference is dropped so a
     * second cancel is a no-op.
     */
    private void cancelVibration() {
        Log.addLog(TAG, ": cancelVibration");
        if (vibrator != null) {
            try {
                vibrator.cancel();
                vibrator = null;
            } catch (Throwable t) {
                Log.printStackTrace(t);
            }
        }
    }

    private SoundEffectController() {
        // prevent from being instantiated
    }

    /**
     * Lazy creation without synchronization, so getInstance and releaseInstance are expected to
     * run on one thread.
     */
    public static SoundEffectController getInstance() {
        if (instance == null) {
            instance = new SoundEffectController();
        }
        return instance;
    }

    /**
     * Actually manages the code that will play the audio file in a loop,
     * this method should be called on the UI Thread
     *
     * @param summitSoundId is the Summit Sound ID of the sound to play
     */
    private void internalPlaySoundInLoop(int summitSoundId, int audioStreamType) {
        // Any failure here is only logged, leaving playerSoundInLoop possibly non-null but not
        // playing, which blocks later loops until a stop.
        try {
            Log.add(TAG, ": internalPlaySoundInLoop: summitSoundId=", summitSoundId, " currentCoundInLoopId=", currentSoundInLoopId);

            // A second loop request while one is active is ignored rather than replacing it; the
            // caller must stop the current loop first.
            if (playerSoundInLoop == null) {
                // summitSoundId indexes RESOURCES directly, so it must be 0..10; an out-of-range
                // ID throws and is swallowed by the catch below.
                int resourceId = SummitSounds.RESOURCES[summitSoundId];
                playerSoundInLoop = new MediaPlayer();
                AssetFileDescriptor descriptor = context.getResources().openRawResourceFd(resourceId);
                // The stream type must be set before prepare, or the player keeps its default
                // stream.
                playerSoundInLoop.setAudioStreamType(audioStreamType);
                playerSoundInLoop.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor can be closed once setDataSource has taken the file descriptor
                // range.
                descriptor.close();
                // Synchronous prepare is acceptable for a short raw resource but blocks the main
                // thread for its duration.
                playerSoundInLoop.prepare();
                playerSoundInLoop.setLooping(true);
                playerSoundInLoop.start();
                // Recorded only after start succeeds, so a failed start never leaves a matching ID
                // behind.
                currentSoundInLoopId = summitSoundId;
            } else {
                Log.add(TAG, ": internalPlaySoundInLoop: is already playing sound, need to stop original one first");
            }
        } catch (Throwable t) {
            Log.add(t, TAG, ": internalPlaySoundInLoop: exception");
        }
    }

    /**
     * Actually manages the code that will stop the looping sound,
     * this method should be called on the UI Thread
     *
     * @param summitSoundId (Optional) is the Summit Sound ID of the sound to stop, or ANY_SOUND if we want to stop any running sound
     */
    private void internalStopSoundInLoop(int summitSoundId) {
        try {
            Log.add(TAG, ": internalStopSoundInLoop: soundId=", summitSoundId, " currentSoundInLoopId=", currentSoundInLoopId);
            // Rechecked on the main thread because the state may have changed between posting and
            // running.
            if (playerSoundInLoop != null && (summitSoundId == ANY_SOUND || summitSoundId == currentSoundInLoopId)) {
                playerSoundInLoop.stop();
                playerSoundInLoop.release();
                playerSoundInLoop = null;
                // -200 differs from ANY_SOUND (-100) and from every valid ID, so neither kind of
                // stop request matches it.
                currentSoundInLoopId = -200; //not a valid sound
            }
        } catch (Throwable t) {
            Log.add(t, TAG, ": internalStopSoundInLoop: exception");
        }
    }

    /**
     * Does not null toneGenerator, so release must not be followed by use of this instance;
     * releaseInstance drops the instance for that reason.
     */
    private void release() {
        Log.addLog(TAG, ": release");
        if (playerSoundInLoop != null) {
            playerSoundInLoop.release();
            playerSoundInLoop = null;
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        context = null;
    }

    public static void releaseInstance() {
        Log.addLog(TAG, ": releaseInstance");
        if (instance != null) {
            try {
                // If release throws, instance stays set and the exception is ignored, so the next
                // getInstance returns the partly released object.
                instance.release();
                instance = null;
            } catch (Exception e) {
            }
        }
    }

    /***************************************************************************
     * Initialization
     **************************************************************************/
    public void init(Context context) {
        Log.addLog(TAG, ": init: context=", context);
        // Must be called before any play or vibrate method; they dereference context and handler
        // without null checks.
        this.context = context;

        // create handler
        handler = new Handler(Looper.getMainLooper());

        // create tone generator
        try {
            // Half of MAX_VOLUME (100 / 2 = 50). Failure is only logged, leaving toneGenerator
            // null, which release already tolerates.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME / 2);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Plays a call sound on the voice call stream
     *
     * @param summitSoundId is the Summit Sound ID of the sound to play
     */
    public void playCallSound(int summitSoundId) {
        Log.addLog(TAG, ": playCallSound: summitSoundId=", summitSoundId);
        try {
            // Unlike the other play methods, call sounds ignore shouldPlaySound so they play even
            // when the device would otherwise stay silent.
            new SoundPlayer(context, summitSoundId, AudioManager.STREAM_VOICE_CALL);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Plays the incoming IM sound, or vibrates if sounds should not be played
     */
    public void playIncomingIMSoundVibration() {
        Log.addLog(TAG, ": playIncomingIMSoundVibration");
        if (AudioManagerUtils.shouldPlaySound(context)) {
            try {
                new SoundPlayer(context, SummitSounds.SOUND_INCOMING_IM_IN_THREAD, AudioManager.STREAM_RING);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        } else {
            // vibrate
            vibrate(500);
        }
    }

    /**
     * Plays the Outgoing IM Bubble sound when sending a message in the chat thread
     */
    public void playOutgoingIMSound() {
        Log.addLog(TAG, ": playOutgoingIMSound");
        if (AudioManagerUtils.shouldPlaySound(context)) {
            try {
                new SoundPlayer(context, SummitSounds.SOUND_OUTGOING_IM_IN_THREAD, AudioManager.STREAM_RING);
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Plays a sound which is associated with the given <code>summitSoundId</code>,
     * and play it using the audio stream <code>streamType</code>
     *
     * @param summitSoundId is the Summit Sound ID of the sound to play
     * @param streamType    is the target audio stream where the sound should be played into
     */
    public void playSound(int summitSoundId, int streamType) {
        Log.add(TAG, ": playSound: summitSoundId=" + summitSoundId + ", streamType=" + streamType);
        try {

            if (AudioManagerUtils.shouldPlaySound(context)) {
                new SoundPlayer(context, summitSoundId, streamType);
            }

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * URI variant; SoundPlayer prepares it asynchronously, so it returns before playback starts.
     */
    public void playSound(Uri soundURI, int streamType) {
        Log.add(TAG, ": playSound: uri=" + soundURI + ", streamType=" + streamType);
        try {
            if (AudioManagerUtils.shouldPlaySound(context)) {
                new SoundPlayer(context, soundURI, streamType);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Plays the sound which is located in the resource matching the given
     * <code>SummitSounds</code> ID, which will play in loop until the method <code>stopSoundInLoop</code>
     * is called
     *
     * @param soundId is the Summit Sound ID of the sound to play
     */
    public void playSoundInLoop(final int soundId, final int audioStreamType) {

        Log.addLog(TAG, ": playSoundInLoop: soundId=", soundId, " audioStreamType=", audioStreamType);

        // sanity check
        if (soundId < 0) {
            // no sound type associated
            return;
        } else {
            // create and play runnable on UI Thread, which checks for a loop already playing
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    internalPlaySoundInLoop(soundId, audioStreamType);
                }
            };

            handler.post(r);
        }
    }

    /**
     * Stops the sound which is playing in loop which is associated with the given
     * <code>soundId</code>
     * <p/>
     * If <code>soundId</code> is <code>ANY_SOUND</code> then this method will stop
     * any sound which is playing in loop
     *
     * @param soundId is the Summit Sound ID of the sound to stop
     */
    public void stopSoundInLoop(final int soundId) {
        Log.addLog(TAG, ": stopSoundInLoop: soundId=", soundId);
        // Checked on the main thread, where the state is written, after any loop posted before
        // this call has started.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                internalStopSoundInLoop(soundId);
            }
        };

        handler.post(r);
    }

    public void vibrate(int time) {
        Log.addLog(TAG, ": vibrate: time=", time);
        cancelVibration();
        if (AudioManagerUtils.shouldVibrate(context)) {
            // If shouldVibrate is false the vibrator stays null after cancelVibration, so there is
            // nothing to cancel later.
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
        }
    }
}
