/*
 * Holds every option the builder can set as package-visible fields, with no accessors or checks.
 * Ints left unset read as 0 and objects as null. Booleans default to true for keyboard hiding, the
 * circle, wave and note-recording views, countdown and note text; every other boolean defaults to
 * false.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.graphics.drawable.Drawable;
import android.view.View;

class AudioRecorderConfig
{
    int circleColor;
    int backgroundColor;
    int textTimerActiveColor;
    int textColor;
    int waveColor;
    int timerTextSize;
    int textTimerNoChangeTextColor;
    int textBubbleColor;
    Drawable iconBubbleBg;

    int animationBubbleIn;
    int animationBubbleOut;
    int animationIn;
    int animationOut;
    int animationRecIconIn;
    int animationRecTextIn;
    int animationRecTextOut;
    Drawable animatedPreviewIconCircle;
    Drawable animatedRecordingIconCircle;
    Drawable iconMicrophone;
    Drawable iconMicrophoneOverlay;
    Drawable iconPlay;

    Drawable iconRecordAgain;
    Drawable iconPlayOverlay;
    Drawable iconAttach;
    Drawable iconStop;
    Drawable iconStopOverlay;

    /**
     * Stays 0.0f unless the builder sets it.
     */
    float   heightAddition = 0.0f;
    View    anchorBubble;
    boolean isBubbleNotificationEnabled = false;
    boolean isBubbleNotificationOnly = false;
    boolean isRecordingNotificationEnabled = false;
    boolean isStartVisible = false;
    boolean withStartAnimation = false;
    boolean isHideKeyboardOnShow = true;
    boolean isHideAfterSend = false;
    boolean showCircleView = true;
    boolean showWaveView = true;
    boolean showCircleNoteRec = true;
    boolean isFullScreen = false;

    String  saveFolderPath;
    /**
     * Stays 0 unless the builder sets it, since it has no initializer.
     */
    double  maxRecordTime;

    boolean isCountDown = true;
    boolean isNoteText = true;

    String textRecord;
    String textStop;
    String textStopRecording;
    String textPreview;
    String textSending;
    String textRecordAgain;
    String textSend;

    String textReleaseToSend;
    String textMissingPermission;

    boolean showRequestPermissionBtn = false;
    String textRequestPermissionBtn;
    int textRequestPermissionBtnColor;
}
