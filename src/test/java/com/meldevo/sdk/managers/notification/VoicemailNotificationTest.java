/*
 * Checks that NotificationManagerImpl, when refreshed with new voicemail, posts a notification
 * whose tap action is the intent the app's generator builds. The SDK preference is written first,
 * then a manager gets a generator and is refreshed. The system notification list is then polled
 * until something appears, and the posted notification's intent is checked.
 */
package com.meldevo.sdk.managers.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblafen.notification.VoicemailNotificationIntentGenerator;
import oblafen.settings.PreferencesController;

/** A new voicemail count posts the voicemail notification with the generator's intent. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailNotificationTest {

    @Test
    public void newVoicemailPostsNotificationWithGeneratorIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As SDKConfiguration.setVoicemailNotificationSdkEnabled(true) leaves it at SDK init.
        PreferencesController.setPreference(app, "SETTING_VOICEMAIL_NOTIFICATION_SDK_ENABLED", true);
        // The preference is written before the manager is built or refreshed, so anything the
        // refresh reads already finds the feature switched on.
        NotificationManagerImpl manager = new NotificationManagerImpl(app);
        manager.setVoicemailNotificationIntentGenerator(new VoicemailNotificationIntentGenerator() {
            @Override
            public Intent generateClickVoicemailIntent(Context context) {
                return new Intent("com.meldevo.beam.ACTION_OPEN_VOICEMAIL").setPackage(context.getPackageName());
            }
        });

        // Refreshes with the arguments 0 and 2. The notification may be posted after this call
        // returns rather than inside it, hence the polling below.
        manager.refreshVoicemailNotification(app, 0, 2);

        android.app.NotificationManager system = app.getSystemService(android.app.NotificationManager.class);
        // Runs at most 300 rounds of a main-looper idle plus a 10 ms sleep, about 3 seconds, and
        // stops as soon as any notification exists. Idling runs work queued on the main thread,
        // and the sleep gives other threads time to finish.
        for (int i = 0; i < 300 && shadowOf(system).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Looks up the notification posted under id 1000. Its content intent is a PendingIntent,
        // and the shadow returns the Intent saved in it, whose action must be the generator's.
        Notification notification = shadowOf(system).getNotification(1000);
        assertEquals("com.meldevo.beam.ACTION_OPEN_VOICEMAIL", shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }
}
