package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stands in for the phone's web browser: it takes the http and https links that an app opens
 * (ACTION_VIEW, as a browser's manifest declares it) and shows the address it was given.
 * install() puts it on the phone.
 */
public class Browser extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView address = new TextView(this);
        // This shows the link's address as text and loads nothing, where a real browser opens the
        // page.
        address.setText(getIntent().getDataString());
        setContentView(address);
    }

    /** The phone has the browser, for http and https links. */
    public static void install(Context context) {
        ComponentName browser = new ComponentName(Browser.class.getPackage().getName(), Browser.class.getName());
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("http");
        links.addDataScheme("https");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, links);
    }
}
