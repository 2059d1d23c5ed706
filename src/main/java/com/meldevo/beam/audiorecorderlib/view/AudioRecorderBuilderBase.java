/*
 * Declares the fluent configuration contract that AudioRecorderView.Builder implements. The into
 * method sets the target view, and every other method sets one option and returns the builder so
 * calls chain. Colours, sizes and animation settings are ints, icons and backgrounds are
 * Drawables, labels are Strings, and visibility and notification switches are booleans. The
 * options line up by name with the fields of AudioRecorderConfig, whose defaults apply to anything
 * left unset.
 */
package com.meldevo.beam.audiorecorderlib.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 Specification & contract for {@link AudioRecorderView.Builder}.
 <p>
 - The {@link  AudioRecorderView.Builder} is supposed to be as much configurable as you can, and
 this is reached by putting all the main method to configure this view here.

 @see AudioRecorderView.Builder
 */
public interface AudioRecorderBuilderBase {

    /**
     * Sets the {@link AudioRecorderView} this builder configures.
     *
     * @param pTarget Targeting {@link AudioRecorderView}
     */
    AudioRecorderView.Builder into (AudioRecorderView pTarget);

    AudioRecorderView.Builder setThemeColor (int themeColor);

    AudioRecorderView.Builder setBackgroundColor (int mBackgroundColor);

    AudioRecorderView.Builder setTextTimerActiveColor(int pTextTimerActiveColor);

    AudioRecorderView.Builder setTextColor (int pTextColor);

    AudioRecorderView.Builder setWaveColor (int pWaveColor);

    AudioRecorderView.Builder setTextTimerNoChangeTextColor(int pTextTimerNoChangeTextColor);

    AudioRecorderView.Builder setTimerTextSize(int pTimerTextSize);

    AudioRecorderView.Builder setTextBubbleColor (int mTextBubbleColor);

    AudioRecorderView.Builder setIconBubbleBg (Drawable pIconBubbleBg);

    /**
     * The matching config field defaults to true, so the keyboard is hidden unless this is called
     * with false.
     */
    AudioRecorderView.Builder setHideKeyboardOnShow (boolean pHideKeyboardOnShow);

    AudioRecorderView.Builder setHideAfterSend(boolean pHideAfterSend);

    /**
     * The circle, wave and note-recording circle switches all default to true in the config.
     */
    AudioRecorderView.Builder setShowCircleView(boolean sahowCircleView);

    AudioRecorderView.Builder setShowWaveView(boolean showWaveView);

    AudioRecorderView.Builder setShowCircleNoteRec(boolean showCircleNoteRec);

    AudioRecorderView.Builder setFullScreen(boolean pFullScreen);

    /**
     * The request-permission button defaults to hidden; its label and colour come from the two
     * setters further down.
     */
    AudioRecorderView.Builder showRequestPermissionBtn(boolean pShowRequestPermissionBtn);

    AudioRecorderView.Builder setAnimatedPreviewIconCircle(Drawable pAnimatedPreviewIconCircle);

    AudioRecorderView.Builder setAnimatedRecordingIconCircle(Drawable pAnimatedRecordingIconCircle);

    AudioRecorderView.Builder setIconMicrophone(Drawable pIconMicrophone);

    AudioRecorderView.Builder setIconMicrophoneOver(Drawable pIconMicrophoneOverlay);

    AudioRecorderView.Builder setIconPlay(Drawable pIconPlay);

    AudioRecorderView.Builder setIconPlayOver(Drawable mIconPlayOverlay);

    AudioRecorderView.Builder setIconRecordAgain(Drawable pRecordAgain);

    AudioRecorderView.Builder setIconStop(Drawable pIconStopOverlay);

    AudioRecorderView.Builder setIconStopOver(Drawable mIconStopOverlay);

    AudioRecorderView.Builder setIconAttach(Drawable pIconAttach);

    /**
     * The only float option; the matching config value starts at 0.0f, meaning no extra height.
     */
    AudioRecorderView.Builder setWaveViewHeightAddition(float pHeightAddition);

    /**
     * Sets the bubble view together with both notification switches in one call; the only-flag
     * sits next to the enable flag and both default to false.
     */
    AudioRecorderView.Builder setVoiceNoteBubble(View pVoiceNoteBubbleView, boolean pBubbleNotification, boolean pBubbleNotificationOnly);

    AudioRecorderView.Builder setRecordingNotification(boolean pRecordingNotification);

    /**
     * Takes a double; in AudioRecorderProgressCircleView the time values used for the arc angle
     * are doubles too.
     */
    AudioRecorderView.Builder setMaxRecordTime(double pMaxRecordTime);

    /**
     * Countdown and note-text modes both default to true in the config.
     */
    AudioRecorderView.Builder setIsCountDown(boolean pIsCountdown);

    AudioRecorderView.Builder setNoteText(boolean pNoteText);

    AudioRecorderView.Builder setSaveFolderPath(String pFolderPath);

    AudioRecorderView.Builder setTextRecord(String pTextRecord);

    AudioRecorderView.Builder setTextStop(String pTextStop);

    AudioRecorderView.Builder setTextStopRecoding(String pTextStopRecoding);

    AudioRecorderView.Builder setTextPreview(String pTextPlay);

    AudioRecorderView.Builder setTextSending(String pTextSending);

    AudioRecorderView.Builder setTextRequestPermissionBtn(String pTextRequestPermissionBtn);

    AudioRecorderView.Builder setTextRequestPermissionBtnColor(int pTextRequestPermissionBtnColor);

    AudioRecorderView.Builder setTextRecordAgain(String pTextRecordAgain);

    AudioRecorderView.Builder setTextSend(String pTextSend);

    AudioRecorderView.Builder setTextMissingPermission(String pTextMissingPermission);

    AudioRecorderView.Builder setTextReleaseToSend(String pTextReleaseToSend);

    AudioRecorderView.Builder setAnimationBubbleIn(int pBubbleIn);

    AudioRecorderView.Builder setAnimationBubbleOut(int pBubbleOut);

    AudioRecorderView.Builder setAnimationIn(int animationIn);

    AudioRecorderView.Builder setAnimationOut(int animationOut);

    AudioRecorderView.Builder setAnimationRecIconIn(int pRecIconIn);

    AudioRecorderView.Builder setAnimationRecTextIn(int pRecTextIn);

    AudioRecorderView.Builder setAnimationRecTextOut(int pRecTextOut);

    /**
     * Sets start visibility and whether to animate it in one call; both default to false.
     */
    AudioRecorderView.Builder setStartVisible(boolean pStartVisible, boolean withAnimation);
}
