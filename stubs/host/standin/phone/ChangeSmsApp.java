package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.shadows.ShadowTelephony;

/**
 * Stands in for the phone's "Change SMS app?" screen, which an app asks for with the package it
 * names (Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, EXTRA_PACKAGE_NAME), for a result: it asks
 * the user whether that app, named by its label, is to be the SMS app instead of the current one.
 * Yes makes it the phone's default SMS app (Telephony.Sms.getDefaultSmsPackage answers it) and the
 * result is RESULT_OK; No leaves the phone's choice and the result is RESULT_CANCELED. install()
 * puts it on the phone.
 */
public class ChangeSmsApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        String asking = getIntent().getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME);
        String current = Telephony.Sms.getDefaultSmsPackage(this);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("Change SMS app?");
        title.setTextSize(20);
        screen.addView(title);
        TextView question = new TextView(this);
        question.setText(current == null ? "Use " + label(asking) + " as your SMS app?"
                : "Use " + label(asking) + " instead of " + label(current) + " as your SMS app?");
        question.setPadding(0, padding / 2, 0, padding / 2);
        screen.addView(question);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button no = new Button(this);
        no.setId(android.R.id.button2);
        no.setText("No");
        no.setOnClickListener(view -> finish());
        buttons.addView(no);
        Button yes = new Button(this);
        yes.setId(android.R.id.button1);
        yes.setText("Yes");
        yes.setOnClickListener(view -> {
            // This makes any named package the default, whether it is installed or can handle SMS
            // or not; Android's own screen closes without asking when the package is not a valid
            // SMS app.
            ShadowTelephony.ShadowSms.setDefaultSmsPackage(asking);
            setResult(RESULT_OK);
            finish();
        });
        buttons.addView(yes);
        screen.addView(buttons);
        setContentView(screen);
    }

    /** The app's name as the phone shows it (its package name when the phone has no such app). */
    private CharSequence label(String packageName) {
        try {
            return getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /** The phone has the screen, for an app's package. */
    public static void install(Context context) {
        ComponentName screen = new ComponentName(ChangeSmsApp.class.getPackage().getName(), ChangeSmsApp.class.getName());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(screen);
        IntentFilter change = new IntentFilter(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        change.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(screen, change);
    }
}
