/*
 * Starts the whole app through AppStart.launchHome, builds a WorkingMessage and schedules it with
 * ScheduleMessageHelper. The first test advances the shadow main looper in 50 ms steps until the
 * loopback message store server holds a message with the text. It then checks that the clock had
 * reached the scheduled time and that a sync of the scheduled-messaging manager returns 9901 and
 * empties the schedule table. Last, it checks that the Messages tab shows the text. The second
 * test schedules two pictures and checks the attachment rows and the count column.
 */
package com.pelvatix.bvolte.vzmsgs.scheduledmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.meldevo.beam.R;
import com.meldevo.beam.views.activity.HomeActivity;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.Attachment;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.AppDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import host.AppStart;
import standin.phone.LoopbackMessageStoreServer;

/**
 * From the app's start, a message scheduled a few seconds ahead is sent when that time comes
 * (not before), and then leaves the schedule; it reaches the Messages tab as it was written.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledMessageTest {

    @Before
    public void forgetEarlierTestsSingletons() {
        // These four singletons are nulled so that launchHome builds them anew for this test's
        // application.
        ReflectionHelpers.setStaticField(ApplicationSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(VMASyncMessageMapper.class, "instance", null);
        ReflectionHelpers.setStaticField(VMAServiceManager.class, "instance", null);
    }

    @Test
    public void scheduledMessageIsSentWhenItsTimeComes() throws Exception {
        HomeActivity home = AppStart.launchHome();
        Application app = RuntimeEnvironment.getApplication();

        WorkingMessage message = WorkingMessage.createEmpty(app);
        message.setWorkingRecipients(Collections.singletonList("2125550123"));
        message.setText("running late");
        // a few seconds ahead by the phone's clock, which the app reads
        long at = ShadowSystem.currentTimeMillis() + 3000;
        // The helper must return 9901 here, the same value that sync() returns below.
        assertEquals(9901, ScheduleMessageHelper.createScheduledMessage(message, at));
        // Exactly one schedule row carries this datetime.
        assertEquals(1, SqliteWrapper.getCount(app, ScheduleMessage.CONTENT_URI, "datetime = " + at, null, null));
        // Nothing has reached the server before the time comes.
        assertEquals(null, sent("running late"));

        // Each idleFor moves the shadow clock 50 ms, so about 60 rounds bring it past at (3000 /
        // 50); 200 rounds allow 10 seconds of shadow time, and the real sleep gives background
        // threads time to run.
        for (int i = 0; i < 200 && sent("running late") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Confirms the send came only once the shadow clock had reached the scheduled time.
        assertTrue(ShadowSystem.currentTimeMillis() >= at);
        // The stored raw message must name the recipient in a "To:" header.
        assertTrue(sent("running late").contains("To: 2125550123"));
        // the client learns that the schedule is done
        assertEquals(9901, VMAServiceManager.getInstance().getScheduledMessagingManager().sync());
        // After the sync, the schedule table holds no rows at all.
        assertEquals(0, SqliteWrapper.getCount(app, ScheduleMessage.CONTENT_URI, null, null, null));
        // the sent text reaches the Messages tab as it was written
        AppStart.tap(((TabLayout) home.findViewById(R.id.tab_layout_inside)).getTabAt(1).view);
        RecyclerView rows = home.findViewById(R.id.message_history_list);
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The first row's subtitle must be the message text unchanged.
        assertEquals("running late", ((TextView) rows.getChildAt(0).findViewById(R.id.subtitle_text)).getText().toString());
    }

    @Test
    public void scheduledMessageWithTwoPicturesCountsBoth() throws Exception {
        AppStart.launchHome();
        Application app = RuntimeEnvironment.getApplication();
        // the user schedules a message with two pictures from the app's files: its row counts both
        WorkingMessage message = WorkingMessage.createEmpty(app);
        message.setWorkingRecipients(Collections.singletonList("2125550123"));
        message.setText("two pictures");
        // Each colour gives its own file name, so two distinct 64×48 JPEGs at quality 90 are
        // attached through the same setAttachment call.
        for (int color : new int[] { Color.RED, Color.GREEN }) {
            File picture = new File(app.getFilesDir(), "picture" + color + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            message.setAttachment(1, Uri.fromFile(picture), true);
        }
        // One hour (3,600,000 ms) ahead, so the message stays scheduled for the whole test.
        long at = ShadowSystem.currentTimeMillis() + 3_600_000;
        assertEquals(9901, ScheduleMessageHelper.createScheduledMessage(message, at));
        try (Cursor row = SqliteWrapper.query(app, ScheduleMessage.CONTENT_URI,
                new String[] { "_id", "attachment_count" }, "datetime = ?", new String[] { String.valueOf(at) }, null)) {
            assertTrue(row.moveToFirst());
            // Both pictures must appear as Attachment rows with msg_id equal to the scheduled
            // row's _id, and in its attachment_count column.
            assertEquals(2, SqliteWrapper.getCount(app, Attachment.CONTENT_URI, "msg_id = ?", new String[] { row.getString(0) }, null));
            assertEquals("attachment_count of the scheduled message", 2, row.getInt(1));
        }
    }

    /** The message of the message store of the start that holds the text, or null. */
    private static String sent(String text) {
        // Decodes each stored message's raw bytes as UTF-8 and returns the first that contains the
        // text as a substring; returns null when none matches.
        for (LoopbackMessageStoreServer.StoredMessage stored : AppStart.messageStore.getMessages()) {
            String raw = new String(stored.raw, StandardCharsets.UTF_8);
            if (raw.contains(text)) {
                return raw;
            }
        }
        return null;
    }
}
