/*
 * Cancels the record timers, then in mode 0 either finishes a voice note already started or
 * deletes the unused file and marks the recording discarded; finally it sets the started flag and
 * switches to mode 1.
 */
package com.meldevo.beam.audiorecorderlib.view;

class SwitchToVoiceNoteRunnable implements Runnable {

    final AudioRecorderView recorderView;

    SwitchToVoiceNoteRunnable(AudioRecorderView recorderView) {
        this.recorderView = recorderView;
    }

    @Override
    public void run() {
        try {
            recorderView.cancelRecordTimers();
            if (recorderView.VOICE_NOTE_MODE == 0) {
                if (recorderView.isVoiceNoteStarted()) {
                    recorderView.finishRecording();
                } else {
                    recorderView.deleteFileNotUsed();
                    recorderView.setRecordDiscarded(true);
                }
            }
            recorderView.setVoiceNoteStarted(true);
            recorderView.VOICE_NOTE_MODE = 1;
        } catch (Exception e) {
            // If any call throws, the started flag and VOICE_NOTE_MODE keep their previous values.
            e.printStackTrace();
        }
    }
}
