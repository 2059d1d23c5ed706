package host;

import android.content.ContentProvider;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import standin.phone.PhoneSmsMmsProvider;

/**
 * Registers the stand-ins for the phone's own providers with Robolectric, as a phone has them
 * installed: contacts (com.android.contacts, {@link ContactsStandInProvider}), call log (call_log,
 * {@link CallLogStandInProvider}) and the SMS/MMS store (sms, mms, mms-sms, PhoneSmsMmsProvider).
 * They are the phone's, not the app's: each starts empty once for each test (Robolectric forgets
 * registered providers after each test), and what they hold outlives a new start of the app, a new
 * process of it, in the same test.
 */
public final class PhoneProviders {

    private static final String[] AUTHORITIES = {ContactsContract.AUTHORITY, CallLog.AUTHORITY};

    private PhoneProviders() {
    }

    /**
     * Registers the phone's providers under their authorities, each with an empty store, unless this
     * test's phone has them already: then they keep what they hold.
     */
    public static void register() {
        if (ShadowContentResolver.getProvider(CallLog.CONTENT_URI) == null) {
            create();
        }
    }

    private static void create() {
        Robolectric.buildContentProvider(ContactsStandInProvider.class).create(ContactsContract.AUTHORITY);
        Robolectric.buildContentProvider(CallLogStandInProvider.class).create(CallLog.AUTHORITY);
        // Its store outlives a test (one store for its three authorities): a new phone's starts empty too.
        PhoneSmsMmsProvider.reset();
        PhoneSmsMmsProvider.register();
    }

    /** Empties the phone's providers: closes the registered ones and registers them again. */
    public static void reset() {
        for (String authority : AUTHORITIES) {
            ContentProvider provider = ShadowContentResolver.getProvider(Uri.parse("content://" + authority));
            if (provider != null) {
                provider.shutdown();
            }
        }
        create();
    }
}
