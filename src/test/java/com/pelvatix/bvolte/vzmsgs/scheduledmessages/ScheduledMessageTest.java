package com.pelvatix.bvolte.vzmsgs.scheduledmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.schedulemessage.ScheduleMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.AppDatabaseHelper;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.phone.LoopbackMessageStoreServer;
import standin.phone.LoopbackScheduledMessagingServer;

/** E4: a message scheduled for a time is sent when that time comes, and then leaves the schedule. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledMessageTest {

    @Before
    public void forgetEarlierTestsSingletons() {
        ReflectionHelpers.setStaticField(ApplicationSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(VMASyncMessageMapper.class, "instance", null);
        ReflectionHelpers.setStaticField(VMAServiceManager.class, "instance", null);
    }

    @Test
    public void scheduledMessageIsSentWhenItsTimeComes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoopbackMessageStoreServer store = new LoopbackMessageStoreServer("2125550100", "token");
        LoopbackScheduledMessagingServer scheduler = new LoopbackScheduledMessagingServer("2125550100", "token", store);
        scheduler.start();
        assertTrue(ApplicationProvider.createDb(app, "h3-key"));
        ApplicationSettings settings = ApplicationSettings.getInstance(app);
        settings.put(ApplicationSettings.KEY_MDN, "2125550100");
        settings.put(ApplicationSettings.KEY_LOGIN_TOKEN, "token");
        settings.put(ApplicationSettings.KEY_SM_HOST, scheduler.getUrl());

        WorkingMessage message = WorkingMessage.createEmpty(app);
        message.setWorkingRecipients(Collections.singletonList("2125550123"));
        message.setText("running late");
        long at = System.currentTimeMillis() + 2000;
        assertEquals(9901, ScheduleMessageHelper.createScheduledMessage(message, at));
        assertEquals(1, SqliteWrapper.getCount(app, ScheduleMessage.CONTENT_URI, "datetime = " + at, null, null));
        assertEquals(0, store.getMessages().size());

        for (int i = 0; i < 100 && store.getMessages().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(System.currentTimeMillis() >= at);
        String sent = new String(store.getMessages().get(0).raw, StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("To: 2125550123") && sent.contains("running late"));
        // the client learns that the schedule is done
        assertEquals(9901, VMAServiceManager.getInstance().getScheduledMessagingManager().sync());
        assertEquals(0, SqliteWrapper.getCount(app, ScheduleMessage.CONTENT_URI, null, null, null));
        scheduler.stop();
    }
}
