/*
 * Plays one sound through a MediaPlayer on a chosen audio stream and releases the player when
 * playback completes. The summit sound ID constructor resolves a URI and prepares synchronously
 * before starting, while the URI constructor prepares asynchronously and starts from onPrepared;
 * both register this object as the completion listener.
 */
package com.meldevo.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.io.IOException;

public class SoundPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private MediaPlayer player;

    public SoundPlayer(Context context, int summitSoundId, int audioStreamType) throws IOException {

        Log.addLog("SoundEffectController: SoundPlayer: summitSoundId=", summitSoundId, ", audioStreamType=", audioStreamType);

        // get sound URI
        Uri res = FileUtils.getUriFromSummitSoundId(context, summitSoundId);

        // A null URI leaves player null, so no playback happens and onCompletion has nothing to
        // release.
        if (res != null) {
            player = new MediaPlayer();
            player.setDataSource(context, res);
            player.setAudioStreamType(audioStreamType);
            player.setOnCompletionListener(this);
            // prepare blocks the calling thread, and an IOException from it or setDataSource
            // propagates out of the constructor to the caller.
            player.prepare();
            player.start();
        }
    }

    public SoundPlayer(Context context, Uri soundURI, int audioStreamType) throws IOException {

        Log.addLog("SoundEffectController: SoundPlayer: soundURI=", soundURI, ", audioStreamType=", audioStreamType);

        // get sound URI
        Uri res = soundURI;

        if (res != null) {
            player = new MediaPlayer();
            player.setDataSource(context, res);
            player.setAudioStreamType(audioStreamType);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            // Returns at once; playback starts in onPrepared once the source is ready.
            player.prepareAsync();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        if (player.isPlaying() == false) {
            player.start();
        }
    }
}
