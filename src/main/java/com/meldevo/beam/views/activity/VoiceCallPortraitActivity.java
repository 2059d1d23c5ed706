/*
 * Unchanged voice-call screen subclass, chosen when the device restricts orientation.
 */
package com.meldevo.beam.views.activity;

public class VoiceCallPortraitActivity extends VoiceCallActivity {
}
