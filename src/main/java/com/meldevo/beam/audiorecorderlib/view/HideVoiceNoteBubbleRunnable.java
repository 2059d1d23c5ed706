/*
 * Hides the voice-note bubble only while VOICE_NOTE_MODE is still 0; once
 * SwitchToVoiceNoteRunnable has set it to 1, a pending run does nothing.
 */
package com.meldevo.beam.audiorecorderlib.view;

class HideVoiceNoteBubbleRunnable implements Runnable {

    final AudioRecorderView recorderView;

    HideVoiceNoteBubbleRunnable(AudioRecorderView recorderView) {
        this.recorderView = recorderView;
    }

    @Override
    public void run() {
        if (recorderView.VOICE_NOTE_MODE == 0) {
            recorderView.hideVoiceNoteBubble();
        }
    }
}
