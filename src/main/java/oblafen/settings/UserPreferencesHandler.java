/*
 * Reads and writes named string settings kept as name/value rows behind
 * UserPreferencesTable.CONTENT_URI through the Context's ContentResolver. Every typed getter calls
 * getSetting with a null default, so it can tell a missing row from a stored value. It then
 * converts the text and falls back to the caller's default when the row is absent or the text
 * won't parse. setPreference is the write path: it asks hasSetting whether a row for the name
 * exists, then updates it or inserts a new one. Booleans are stored as the strings "0" and "1".
 */
package oblafen.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meldevo.utils.Log;

/**
 * Utility class that provides API to set and retrieve user preferences (aka settings).
 */
public class UserPreferencesHandler
{
    public static final String PREFERENCE_IMDN_ENABLED = "IMDN_ENABLED";

    /**
     * getBoolean counts only the exact text "1" as true, so a stored "0", "true" or "yes" reads as
     * false, and the default applies only when there is no row.
     */
    public static final String VALUE_FALSE = "0";
    public static final String VALUE_TRUE = "1";

    public static boolean getBoolean(Context context, String settingName, boolean defaultValue)
    {
        // A null default here means "no row", which is the only case where defaultValue is
        // returned.
        String settingValue = getSetting(context, settingName, null);
        if (settingValue == null)
        {
            return defaultValue;
        }
        return "1".equals(settingValue);
    }

    public static int getInt(Context context, String settingName, int defaultValue)
    {
        int intValue = defaultValue;

        String settingValue = getSetting(context, settingName, null);
        if (settingValue != null)
        {
            try
            {
                // Bad text falls back to the default, for example "12a", or "3000000000", which is
                // above Integer.MAX_VALUE 2147483647 and throws NumberFormatException.
                intValue = Integer.parseInt(settingValue);
            }
            catch (Exception e)
            {
                // The exception goes to Log.printStackTrace and intValue keeps defaultValue.
                Log.printStackTrace(e);
            }
        }
        return intValue;
    }

    public static long getLong(Context context, String settingName, long defaultValue)
    {
        long longValue = defaultValue;

        String settingValue = getSetting(context, settingName, null);
        if (settingValue != null)
        {
            try
            {
                // Text such as "1.5" does not parse as a long, so the default is kept.
                longValue = Long.parseLong(settingValue);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
            }
        }
        return longValue;
    }

    public static double getDouble(Context context, String settingName, double defaultValue)
    {
        String settingValue = getSetting(context, settingName, null);
        if (settingValue != null)
        {
            try
            {
                // Accepts forms such as "1e3", which gives 1000.0; unparseable text returns
                // defaultValue from the catch.
                return Double.parseDouble(settingValue);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static float getFloat(Context context, String settingName, float defaultValue)
    {
        String settingValue = getSetting(context, settingName, null);
        if (settingValue != null)
        {
            try
            {
                // Values beyond float range do not throw; "1e40" becomes Infinity rather than the
                // default.
                return Float.parseFloat(settingValue);
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static String getSetting(Context context, String name, String defaultValue)
    {
        // Only VALUE is projected, so column index 0 read below is the value.
        String[] projection = new String[] { UserPreferencesTable.VALUE };
        String[] args = new String[] { name };

        String settingValue = null;
        // The name is bound through the "?" placeholder rather than joined into the selection
        // text; the query may return null, which leaves settingValue null.
        Cursor c = context.getContentResolver().query(UserPreferencesTable.CONTENT_URI, projection,
                UserPreferencesTable.NAME + "=?", args, null);

        if (c != null) {
            try {
                // Only the first matching row is read, so any further rows with the same name are
                // ignored.
                if (c.moveToFirst() == true) {
                    settingValue = c.getString(0);
                }
            } finally {
                // Closing in finally releases the cursor even if getString throws.
                c.close();
            }
        }

        Log.addLog("UserPreferencesHandler: getSetting: name=", name, ", existingValue=", settingValue);

        // A row whose value column is SQL NULL also yields defaultValue.
        return (settingValue == null ? defaultValue : settingValue);
    }

    public static boolean hasSetting(ContentResolver cr, String name)
    {
        boolean hasSetting = false;

        String[] args = new String[] { name };
        // A null projection asks for all columns, though only the row count is used.
        Cursor cursor = cr.query(UserPreferencesTable.CONTENT_URI, null, UserPreferencesTable.NAME + "=?", args, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    hasSetting = true;
                }
            } finally {
                cursor.close();
            }
        }

        return hasSetting;
    }

    public static boolean insertSetting(Context context, String name, String value)
    {
        boolean success = false;
        ContentValues values = new ContentValues();
        values.put(UserPreferencesTable.NAME, name);
        values.put(UserPreferencesTable.VALUE, value);
        ContentResolver cr = context.getContentResolver();
        // insert returns the new row's URI or null, and null maps to false; it does not check for
        // an existing row with that name.
        Uri uri = cr.insert(UserPreferencesTable.CONTENT_URI, values);
        if (uri != null)
            success = true;
        return success;
    }

    public static void removeSetting(Context context, String name) {
        String[] args = new String[]{name};
        // Removes every row with that name; the deleted count is not returned.
        context.getContentResolver().delete(UserPreferencesTable.CONTENT_URI,
                UserPreferencesTable.NAME + "=?", args);
    }

    public static boolean updateSetting(ContentResolver cr, String name, String value)
    {
        boolean success = false;
        String[] args = new String[] { name };
        ContentValues values = new ContentValues();
        values.put(UserPreferencesTable.VALUE, value);
        // Updates every row matching the name; success means at least one row changed, so a
        // missing row gives false.
        int rows = cr.update(UserPreferencesTable.CONTENT_URI,
                values, UserPreferencesTable.NAME + "=?", args);
        if (rows > 0)
            success = true;
        return success;
    }

    public static boolean setPreference(Context context, String name, String value)
    {
        boolean success = false;

        // A null context returns false before any provider access.
        if (context == null) {
            Log.addLog("UserPreferencesHandler: setPreference: context is null");
            return false;
        }
        ContentResolver cr = context.getContentResolver();
        // The existence check picks update or insert, so repeated calls for one name rewrite its
        // row instead of adding rows.
        boolean exists = hasSetting(cr, name);
        if (exists == true)
        {
            success = updateSetting(cr, name, value);
        } else
        {
            success = insertSetting(context, name, value);
        }

        Log.addLog("UserPreferencesHandler: setPreference: name=", name, ", exists=", exists, ", success=", success, ", value=", value);

        return success;
    }

}
