package com.dravivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meldevo.nexosapi.R;
import com.oblafen.service.OblafenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** J1: the service control screen opens, and its buttons ask the service to start and to stop. */
@RunWith(RobolectricTestRunner.class)
public class ServiceControlActivityTest {

    @Test
    public void startsAndStopsTheService() {
        ServiceControlActivity control = Robolectric.buildActivity(ServiceControlActivity.class).setup().get();
        ShadowApplication application = shadowOf((Application) RuntimeEnvironment.getApplication());

        control.findViewById(R.id.start_service_button).performClick();
        Intent start = next(application, "com.oblafen.service.ACTION_START_SERVICE");
        assertEquals(OblafenService.class.getName(), start.getComponent().getClassName());

        control.findViewById(R.id.stop_service_button).performClick();
        next(application, "com.oblafen.service.ACTION_STOP_SERVICE");
    }

    /** The next service intent with that action; the screen also binds the service between them. */
    private static Intent next(ShadowApplication application, String action) {
        for (Intent intent = application.getNextStartedService(); intent != null; intent = application.getNextStartedService()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action);
    }
}
