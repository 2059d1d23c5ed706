/*
 * Checks that ShortcutsManager publishes dynamic shortcuts once it hears that the client has
 * registered. The SDK is initialised and the shortcuts preference switched on. A manager then gets
 * a generator for the call and compose intents and is told of the registered state directly.
 * Finally the dynamic list of the system ShortcutManager is counted.
 */
package com.meldevo.sdk.managers.shortcut;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.meldevo.sdk.SDKConfiguration;
import com.meldevo.sdk.VerizonSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import oblafen.ClientState;
import oblafen.settings.PreferencesController;
import oblafen.shortcut.ShortcutsIntentGenerator;

/** Once the client is registered the SDK publishes the shortcuts the generator gives intents for. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsManagerTest {

    @Test
    public void registeredClientPublishesShortcuts() {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's other managers (the client manager) as the Application sets them up; then the
        // preference as SDKConfiguration.setShortcutsSdkEnabled(true) leaves it.
        VerizonSDK.init(app, new SDKConfiguration(app));
        PreferencesController.setPreference(app, "SETTING_SHORTCUTS_SDK_ENABLED", true);
        // The manager is created only after init and the preference write, so both are in place
        // when it reacts to the state change.
        ShortcutsManager manager = new ShortcutsManager(app);
        manager.setShortcutsIntentGenerator(new ShortcutsIntentGenerator() {
            @Override
            public Intent generateCallShortcutIntent(Context context) {
                return new Intent(Intent.ACTION_DIAL).setPackage(context.getPackageName());
            }

            @Override
            public Intent generateComposeShortcutIntent(Context context) {
                return new Intent(Intent.ACTION_SENDTO).setPackage(context.getPackageName());
            }
        });

        // The state change is delivered by calling the listener method directly. Publishing must
        // finish within this call, because the list is read right after it with no waiting.
        manager.onClientStateChanged("client", ClientState.STATE_REGISTERED);

        List<String> ids = new ArrayList<>();
        // Collects the ids of the shortcuts now published; only their number is checked, not which
        // ids they are.
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            ids.add(shortcut.getId());
        }
        // Two shortcuts are expected, one for each intent the generator returns: dial for calling
        // and send-to for composing.
        assertEquals(2, ids.size());
    }
}
