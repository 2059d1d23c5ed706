package com.dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.nexosapi.R;
import com.oblafen.service.OblafenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import host.AppStart;

/**
 * J1: from the app's start, the service control screen, opened by its component as a debug tool
 * is, shows the service's status from its monitoring binder; its settings screen lists the
 * service's settings; the log screen opens; its buttons ask the service to start and to stop.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceControlActivityTest {

    @Test
    public void showsStatusAndSettingsAndStartsAndStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.launch();
        Activity control = AppStart.follow(new Intent().setClassName(app, ServiceControlActivity.class.getName()));
        TextView status = control.findViewById(R.id.service_status);
        AppStart.await(() -> control.findViewById(R.id.settings_btn).isEnabled() && !"Status: unknown".equals(status.getText().toString()));
        // a fresh start lacks the app's permissions: the service says so
        assertTrue(status.getText().toString(), status.getText().toString().contains("required permissions are missing"));

        AppStart.tap(control.findViewById(R.id.settings_btn));
        Activity settings = AppStart.follow(shadowOf(control).getNextStartedActivity());
        ListView list = settings.findViewById(R.id.list);
        AppStart.await(() -> list.getAdapter().getCount() > 0);
        settings.finish();
        AppStart.settle();

        // the log screen, opened by its component as the debug settings open it
        Activity log = AppStart.follow(new Intent().setClassName(app, SubmitLogCatActivity.class.getName()));
        assertTrue(AppStart.describe(log), log.findViewById(R.id.submit_button).isShown());
        log.finish();
        AppStart.settle();

        ShadowApplication application = shadowOf(app);
        AppStart.tap(control.findViewById(R.id.start_service_button));
        Intent start = next(application, "com.oblafen.service.ACTION_START_SERVICE");
        assertEquals(OblafenService.class.getName(), start.getComponent().getClassName());

        AppStart.tap(control.findViewById(R.id.stop_service_button));
        next(application, "com.oblafen.service.ACTION_STOP_SERVICE");
    }

    /** The next service intent with that action. */
    private static Intent next(ShadowApplication application, String action) {
        for (Intent intent = application.getNextStartedService(); intent != null; intent = application.getNextStartedService()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action);
    }
}
