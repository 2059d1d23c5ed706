/*
 * Holds the provider authority, MIME types, content URI and column names for the preference rows.
 * AUTHORITY is read once from FlavorConfig when the interface initializes, and CONTENT_URI appends
 * "/preference" to it.
 */
package oblafen.settings;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldevo.beam.configs.FlavorConfig;

public interface UserPreferencesTable extends BaseColumns {
    static final String AUTHORITY = FlavorConfig.getUserPreferenceContentProviderAuthority();
    static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + AUTHORITY;
    static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + AUTHORITY;
    Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/preference");

    // All classes that implement this interface get these
    String TABLE_NAME = "preferences";

    String NAME = "name";
    String VALUE = "value";
}
