package com.meldevo.beam.views.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.mms.pdu.PduPart;
import com.meldevo.beam.R;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.utils.FragmentTag.MAIN_FRAGMENT_TAG;
import com.meldevo.beam.views.activity.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import oblafen.messaging.model.MediaType;
import oblafen.vma.VmaMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import host.AppStart;
import standin.maps.ShadowMapsInitializer;
import standin.phone.LoopbackMmsc;

/**
 * E5 (audio note): in a conversation, the audio attachment button opens the recorder; holding its
 * record button records from the microphone, releasing it ends the recording, which is attached as
 * audio and goes with the message on send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMapsInitializer.class)
public class RecordAudioAttachmentFragmentTest {

    @Before
    public void setUp() {
        MessageHistoryFragmentTest.newProcess();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", null);
    }

    @Test
    public void heldRecordingIsAttachedAsAudioAndSent() throws Exception {
        // the device's media layer knows the recorder's sounds and the recording
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(800, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        HomeActivity home = AppStart.launchHome();
        MessagingFragmentTest.provisionedMessagingOnPhone();
        MessageHistoryFragmentTest.receiveSms(MessageHistoryFragmentTest.FROM_0123);
        MessagingFragment conversation = MessagingFragmentTest.openFirstConversation(home);

        conversation.getView().findViewById(R.id.record_audio_attachment_button).performClick();
        ContactMainFragmentTest.settle();
        RecordAudioAttachmentFragment recorder = (RecordAudioAttachmentFragment) HomeFragmentsController.getInstance()
                .getFragmentFromTag(MAIN_FRAGMENT_TAG.RECORD_AUDIO.name());
        View record = recorder.getView().findViewById(R.id.voice_note_circle_icon);

        // press and hold the record button: the recorder starts on the microphone
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the recorder starts 400 ms into the hold (task by task: its clock then ticks every ms)
        for (int task = 0; task < 2000 && !recorder.audioRecorderView.isRecording(); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(recorder.audioRecorderView.isRecording());
        File[] recordings = new File(home.getFilesDir(), "audiorecorderlib").listFiles();
        assertEquals(1, recordings.length);
        // what the microphone gave the recorder (AAC in ADTS frames)
        byte[] microphone = { (byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, 0x7F, (byte) 0xFC, 0x21, 0x10, 0x04 };
        try (FileOutputStream out = new FileOutputStream(recordings[0])) {
            out.write(microphone);
        }
        // release: the recording ends and is attached
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ContactMainFragmentTest.settle();

        List<VmaMedia> attached = conversation.getMessagingBottomBarView().getController().getAttachmentsList();
        assertEquals(1, attached.size());
        assertEquals(MediaType.AUDIO, attached.get(0).mediaType);
        assertEquals(recordings[0].getPath(), attached.get(0).uri.getPath());

        // send: the recording goes out as the audio part of an MMS
        LoopbackMmsc mmsc = MessagingFragmentTest.mmscOnTheApn();
        conversation.getView().findViewById(R.id.composer_send_button).performClick();
        PduPart audio = MessagingFragmentTest.mmsSent(mmsc, conversation, "audio/aac");
        mmsc.stop();
        assertArrayEquals(microphone, audio.getData());
        assertTrue(conversation.getMessagingBottomBarView().getController().getAttachmentsList().isEmpty());
    }
}
