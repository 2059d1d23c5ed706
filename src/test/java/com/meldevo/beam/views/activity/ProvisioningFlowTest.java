/*
 * Drives first-time provisioning on the startup screen under Robolectric. Setup grants contact and
 * phone permissions, launches, waits until both the navigation tab and the SDK's provisioning step
 * for the current client ask for a number, then types a device name. The main test sends a number
 * and a code and waits for each tab change. It checks the profile step is drawn by sampling a
 * screenshot, saves a name and address, waits for registration and an error broadcast, follows the
 * started activity to home, and reads the values back through settings. The other test checks that
 * a tap with no number changes nothing.
 */
package com.meldevo.beam.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.controllers.StartupActivityController.UI_NAVIGATION_TAB;
import com.meldevo.beam.models.SettingsRowItem;
import com.meldevo.sdk.VerizonSDK;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import oblafen.provisioning.ProvisioningStep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.AppStart;
import standin.engine.BeamMeToEngine;

/**
 * Provisioning by phone number and one-time code, answered by the stand-in engine, reaches the
 * profile step and then home; an empty number is refused as the provisioning controller checks.
 * The profile's name and emergency address are saved and handed to the SDK; the settings
 * screen shows them again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningFlowTest {

    /**
     * Set in setup and read by the type, click and state helpers; it never follows the move to
     * home, so home is passed to the helpers that need it.
     */
    private StartupActivity startup;

    /** Permissions granted: the start stops where the engine asks for the number to verify. */
    @Before
    public void startOnNumberStep() {
        // Reset before the launch, so this test's start runs against a freshly reset engine rather
        // than one another test used.
        BeamMeToEngine.reset();
        // Granted on the application's shadow before any activity exists, so permission checks
        // made during launch already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        // AppStart.launch returns an Activity; the cast holds because an unprovisioned start opens
        // the startup screen.
        startup = (StartupActivity) AppStart.launch();
        // Both are awaited: the tab and the SDK's own step for the current client must agree
        // before the tests type anything.
        AppStart.await(() -> startup.getCurrentNavTab() == UI_NAVIGATION_TAB.TAB_PROVISIONING
                && VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(VerizonSDK.getInstance()
                        .getClientManager().getCurrentOblafenClientId()) == ProvisioningStep.STATE_PROMPT_PHONE_NUMBER);
        // Typed once for both tests; the registration test later checks the SDK reports this same
        // device name.
        type(R.id.provisioning_device_name_edit, "Work phone");
    }

    /**
     * NATIVE graphics mode renders real pixels, which the screenshot check below needs to tell the
     * button from its background.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void numberCodeAndProfileReachHome() throws Exception {
        // Digits only; the profile step then shows them as 202-555-0123, so the app formats the
        // number between the two steps.
        type(R.id.provisioning_phone_number_edit, "2025550123");
        click(R.id.provisioning_submit_btn);
        AppStart.await(() -> startup.getCurrentNavTab() == UI_NAVIGATION_TAB.TAB_OTP);
        type(R.id.otp_pin_edit, "123456");
        click(R.id.otp_submit_btn);
        AppStart.await(() -> startup.getCurrentNavTab() == UI_NAVIGATION_TAB.TAB_PROFILE);
        assertEquals("202-555-0123", text(startup, R.id.phone_number_edit_text));
        // the step's Done fades in as the phone draws its frames, once the logo has moved up (about
        // 2 s); its screenshot shows it
        AppStart.drawFrames(startup);
        // A second pass of frames; the check below relies on the Done button having faded in
        // before the screenshot is taken.
        AppStart.drawFrames(startup);
        // The screenshot is written to target/profile-step.png and decoded back into a Bitmap, so
        // pixels can be read from it and the file stays for inspection.
        Bitmap shot = BitmapFactory.decodeFile(AppStart.screenshot(startup, new File("target/profile-step.png")).getPath());
        // shows() is true only when the button's visible rectangle holds at least two colours, so
        // a button still fully transparent over a flat background fails.
        assertTrue(shows(shot, startup.findViewById(R.id.profile_setup_bottom_done_btn)));

        // Name and emergency address, then done
        type(R.id.contact_edit_full_name, "Ada Lovelace");
        // The first address line gets only the house number; it is read back from address_one in
        // settings.
        type(R.id.address_1_edit_text, "12");
        type(R.id.address_2_edit_text, "Main Street");
        type(R.id.city_edit_text, "Springfield");
        ((Spinner) startup.findViewById(R.id.state_view)).setSelection(state("NY"));
        type(R.id.zip_code_edit_text, "10001");
        // The tap goes to the Done button's container, not the button itself.
        click(R.id.profile_setup_bottom_done_btn_container);
        // Registration finishes asynchronously, so the device name is only checked once
        // isRegistered holds.
        AppStart.await(OneTalkApp::isRegistered);
        assertEquals("Work phone", VerizonSDK.getInstance().getClientManager().getDeviceName());
        // this start has no carrier messaging service: the messaging setup that registration starts
        // fails, and its error comes before home does (told by the startup screen, or by none once
        // that screen is closing), so no dialog covers home
        AppStart.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.meldevo.sdk.ACTION_VMA_PROV_ERROR".equals(sent.getAction())));

        // Two seconds of main-looper time let the startup screen's delayed move to home run before
        // its next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The intent Robolectric recorded is not started on its own; follow turns it into the
        // activity it names.
        Activity home = AppStart.follow(shadowOf(startup).getNextStartedActivity());
        assertTrue(AppStart.describe(home), home instanceof HomeActivity);

        // the settings drawer shows the name; its emergency address screen shows the address again
        AppStart.tap(home.findViewById(R.id.top_bar_menu_button));
        // Awaited because the drawer fills in after the tap; text() returns null while the view is
        // absent, so the equals is false rather than throwing.
        AppStart.await(() -> "Ada Lovelace".equals(text(home, R.id.name_view)));
        // Two levels: the features settings list first, then its emergency address row.
        openSetting(home, R.string.main_menu_features_settings);
        openSetting(home, R.string.aa_settings_emergency_address);
        // Once the first field shows "12" the screen is filled, so the other fields are asserted
        // directly.
        AppStart.await(() -> "12".equals(text(home, R.id.address_one)));
        assertEquals("Main Street", text(home, R.id.address_two));
        assertEquals("Springfield", text(home, R.id.city));
        // The state spinner's items are the strings of the array, so the selected item compares
        // equal to "NY".
        assertEquals("NY", ((Spinner) home.findViewById(R.id.state)).getSelectedItem());
        assertEquals("10001", text(home, R.id.zip_code));
    }

    /**
     * Runs straight after setup, with the device name typed and the number field left empty.
     */
    @Test
    public void emptyNumberIsRefused() {
        // a finger on the disabled Send code button does nothing
        click(R.id.provisioning_submit_btn);

        // The tap above reached a disabled button, which is why the step and tab below stay
        // unchanged.
        assertTrue(!startup.findViewById(R.id.provisioning_submit_btn).isEnabled());
        // The SDK is asked for the current client's step, so the refusal is checked in the engine
        // as well as on screen.
        String clientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
        assertEquals(ProvisioningStep.STATE_PROMPT_PHONE_NUMBER,
                VerizonSDK.getInstance().getProvisioningManager().getProvisioningStep(clientId));
        assertEquals(UI_NAVIGATION_TAB.TAB_PROVISIONING, startup.getCurrentNavTab());
    }

    /**
     * Sets the text directly, without key events; listeners on text changes still see the new
     * value.
     */
    private void type(int id, String text) {
        ((EditText) startup.findViewById(id)).setText(text);
    }

    /**
     * Every tap in this class goes through here; the view is looked up on the startup screen only.
     */
    private void click(int id) {
        AppStart.tap(startup.findViewById(id));
        // An await whose condition is already true, so each tap gets the same AppStart.await pass
        // the other waits get before callers assert.
        AppStart.await(() -> true);
    }

    /** Whether the view's place in the screenshot holds more than one colour (the text on its ground). */
    private static boolean shows(Bitmap shot, android.view.View view) {
        // Filled with the view's visible part in window coordinates, which match the screenshot's
        // pixels.
        Rect place = new Rect();
        view.getGlobalVisibleRect(place);
        // Every pixel is compared with the top-left one; for a 100×40 button in one colour all
        // 4000 match and the result is false.
        int first = shot.getPixel(place.left, place.top);
        for (int x = place.left; x < place.right; x++) {
            for (int y = place.top; y < place.bottom; y++) {
                if (shot.getPixel(x, y) != first) {
                    // Stops at the first differing pixel, so drawn text usually ends the scan
                    // early.
                    return true;
                }
            }
        }
        // No second colour anywhere in the rectangle, or the rectangle is empty and the loops
        // never ran.
        return false;
    }

    /** The text a view shows; null while the view is not there. */
    private static String text(Activity activity, int id) {
        // findViewById is generic, so the result is typed as TextView here; an EditText or Spinner
        // text view fits.
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private int state(String state) {
        // The spinner is set by position, so the state's name becomes its index in the
        // emergency_address_states array the spinner lists.
        return Arrays.asList(startup.getResources().getStringArray(R.array.emergency_address_states)).indexOf(state);
    }

    /** Taps the row of the settings shown that has the given title, once it is there (the drawer, then its lists). */
    private static void openSetting(Activity home, int title) {
        // Rows are matched by their shown text, so the resource id is resolved to a string first.
        String name = home.getString(title);
        // The tap happens inside the await condition, so it is retried until a matching row is
        // shown and then tapped exactly once.
        AppStart.await(() -> clickRow(home.getWindow().getDecorView(), name));
        // One second of main-looper time lets the tapped row open its list before the next lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search from the window's root view; returns true once it has tapped a row titled
     * name.
     */
    private static boolean clickRow(android.view.View view, String name) {
        // Hidden subtrees are skipped, so rows of a closed drawer or an off-screen page are never
        // tapped.
        if (!view.isShown()) {
            return false;
        }
        // Lists are searched through their adapter items, matching a SettingsRowItem's
        // settingName, not through their child views.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof SettingsRowItem && name.equals(((SettingsRowItem) item).settingName)) {
                    // Children exist only for visible rows, so the item position is offset by the
                    // first visible one: item 7 with row 5 first visible is child 2.
                    AppStart.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
                    return true;
                }
            }
        } else if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            // Walks up from the matching text to the first ancestor with a click listener, since
            // the label itself is often not clickable.
            for (android.view.View v = view; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    AppStart.tap(v);
                    return true;
                }
            }
        } else if (view instanceof android.view.ViewGroup) {
            // Other groups are searched child by child in order; the first match wins.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickRow(((android.view.ViewGroup) view).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        // No match in this subtree, so the await tries again.
        return false;
    }
}
