/*
 * Turning the switch sets Robolectric's single global canDrawOverlays answer, so it holds for
 * every package and not only the app named on the screen; the phone's settings app records the
 * grant for that one app.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.shadows.ShadowSettings;

/**
 * Stands in for the phone's "Display over other apps" screen of its settings app, which an app
 * opens for its own package (Settings.ACTION_MANAGE_OVERLAY_PERMISSION): the user turns the
 * switch on or off, the phone records the choice (Settings.canDrawOverlays answers it) and the
 * user goes back, the screen giving no result of its own. install() puts it on the phone.
 */
public class OverlaySettings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Display over other apps");
        screen.addView(title);
        TextView app = new TextView(this);
        app.setText(getApplicationInfo().loadLabel(getPackageManager()));
        screen.addView(app);
        Switch allow = new Switch(this);
        allow.setId(android.R.id.switch_widget);
        allow.setText("Allow display over other apps");
        allow.setChecked(Settings.canDrawOverlays(this));
        allow.setOnCheckedChangeListener((button, checked) -> ShadowSettings.setCanDrawOverlays(checked));
        screen.addView(allow);
        setContentView(screen);
    }

    /** The phone's settings app has the screen, for an app's package. */
    public static void install(Context context) {
        ComponentName screen = new ComponentName(OverlaySettings.class.getPackage().getName(), OverlaySettings.class.getName());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(screen);
        IntentFilter overlay = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        overlay.addCategory(Intent.CATEGORY_DEFAULT);
        overlay.addDataScheme("package");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(screen, overlay);
    }
}
