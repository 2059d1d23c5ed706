/*
 * Turns the device's dialing activities off and back on through the package manager, and keeps a
 * private preference store of what it turned off. For each of four call and dial intent actions,
 * the disable path resolves the first matching activity, disables it and saves its
 * "package,activity" pair under the action string as key. The enable path reads those keys back,
 * re-enables each pair and then blanks the key. When no key held anything, enabling falls back to
 * two fixed contacts and dialer components. The other helpers check permissions, component state
 * and whether this package is a system app.
 */
package com.meldevo.android.verizon.ims.api.controllers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meldevo.utils.Log;

import java.util.List;

public class StubHelper {

    /**
     * Preference file shared by getSharedPref and setSharedPref; its keys used here are intent
     * action strings whose values are "package,activity" pairs.
     */
    private static final String SHARED_PREF_NAME = "V4B-Stub-Preferences";

    private static final String PREF_DISABLED_ACTIVITIES = "disabled-activities";


    /**
     * Disables the resolved activity while leaving its app process running and returns the pair in
     * the "package,activity" form that enableActivitiesFromSharedPref splits. Any exception from
     * the package manager, such as a SecurityException when this app may not change component
     * state, is logged and turned into null.
     */
    private static String disableActivity(Context context, ResolveInfo info) {
        try {
            PackageManager pm = context.getPackageManager();

            Log.add("StubHelper: disablePhoneApp: disableActivity: " + info.activityInfo.packageName + "/" + info.activityInfo.name);

            String disabled = info.activityInfo.packageName + "," + info.activityInfo.name;

            pm.setComponentEnabledSetting(new ComponentName(info.activityInfo.packageName, info.activityInfo.name),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            Log.add("StubHelper: disablePhoneApp: disableActivity: DONE");

            return disabled;
        } catch (Exception ex) {
            Log.printStackTrace(ex);
            Log.add("StubHelper: disablePhoneApp: disableActivity: EXCEPTION");
            return null;
        }
    }

    /**
     * Same disable call for an explicitly named component, used for the fixed components; success
     * is reported as a boolean instead of a stored pair.
     */
    private static boolean disableActivity(Context context, String packageName, String activityName) {
        try {
            Log.add("StubHelper: disableActivity: " + packageName + "/" + activityName);

            context.getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, activityName),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            Log.add("StubHelper: disableActivity: DONE");

            return true;
        } catch (Exception ex) {
            Log.printStackTrace(ex);
            Log.add("StubHelper: disableActivity: EXCEPTION");
            return false;
        }
    }

    private static boolean disableAllActivitiesForIntent(Context context, String action) {
        try {

            // Check if activity is already disabled
            String entry = getSharedPref(context, action);
            // A non-empty entry means an earlier call already disabled and recorded an activity
            // for this action. The method then does nothing and returns false, so the saved pair
            // is not overwritten before enablePhoneApp restores it.
            if (TextUtils.isEmpty(entry)) {

                Log.add("StubHelper: disableAllActivitiesForIntent: action=", action);

                Intent intent = new Intent(action);
                // With no matching activity the list is empty, the loop body never runs and the
                // method falls through to return false.
                List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);

                Log.add("StubHelper: disableAllActivitiesForIntent: resolveInfoList.size=" + resolveInfoList.size());

                for (ResolveInfo info : resolveInfoList) {
                    Log.add("StubHelper: disablePhoneApp: info=" + info);
                    Log.add("StubHelper: disablePhoneApp: info.activityInfo.packageName=" + info.activityInfo.packageName);
                    Log.add("StubHelper: disablePhoneApp: info.activityInfo.name=" + info.activityInfo.name);
                    Log.add("StubHelper: disablePhoneApp: info: " + info.resolvePackageName + "/" + info.activityInfo);

                    // Disable and save
                    String disabled = disableActivity(context, info);
                    // When disabling failed the value is null, and putting null removes the key,
                    // so the next disablePhoneApp call sees an empty entry and tries this action
                    // again.
                    setSharedPref(context, action, disabled != null ? disabled : null);

                    // Only the first matching activity is handled
                    return disabled != null;
                }
            } else {
                return false;
            }

        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }

        return false;
    }

    /**
     * Each result is ignored; a component that is missing or cannot be changed only produces a
     * logged exception.
     */
    public static void disableHardcodedPhoneApps(Context context) {
        Log.add("StubHelper: disableHardcodedPhoneApps");

        // Disable hard coded version
        disableActivity(context, "com.android.contacts", "com.android.dialer.DialtactsActivity");
        disableActivity(context, "com.android.contacts", "com.android.contacts.NonPhoneActivity");
    }

    public static boolean disablePhoneApp(Context context) {

        // The result is only logged by hasSystemPrivileges; the disable steps run whether or not
        // both permissions are granted.
        hasSystemPrivileges(context);

        // Disable all "CALL" and "DIAL" activities
        boolean success = false;
        // The |= operator evaluates every call, so all four actions are attempted even after one
        // succeeds. Example: DIAL already recorded gives false, CALL newly disabled gives true,
        // and the overall result is true.
        success |= disableAllActivitiesForIntent(context, Intent.ACTION_DIAL);
        success |= disableAllActivitiesForIntent(context, Intent.ACTION_CALL);
        success |= disableAllActivitiesForIntent(context, "android.intent.action.CALL_PRIVILEGED");
        success |= disableAllActivitiesForIntent(context, Intent.ACTION_CALL_BUTTON);

        Log.add("StubHelper: disablePhoneApp: done, result=", success);

        return success;

    }

    /**
     * Restores the activities recorded for one action. It returns false when no non-empty entry
     * exists, and true once an entry was processed, even if some pairs in it were malformed or
     * failed to enable.
     */
    private static boolean enableActivitiesFromSharedPref(Context context, String action) {
        try {

            String disabledPref = getSharedPref(context, action);
            Log.add("StubHelper: enableActivitiesFromSharedPref: ", action, "=", disabledPref);

            if (TextUtils.isEmpty(disabledPref)) {
                Log.add("StubHelper: enableActivitiesFromFile: shared pref is null, ignore");
                return false;
            } else {
                // Split
                String[] disabledArray = disabledPref.split(";");
                for (String activity : disabledArray) {
                    String[] value = activity.split(",");
                    if (value.length == 2) {
                        enableActivity(context, value[0], value[1]);
                    } else {
                        Log.add("StubHelper: enableActivitiesFromFile: unexpected values: ", TextUtils.join(", ", value));
                    }
                }

                // The empty string marks the action as restored. Both this method and
                // disableAllActivitiesForIntent treat empty like missing, so a later disable can
                // record again and a repeated enable returns false.
                setSharedPref(context, action, "");

                return true;
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
            Log.add("StubHelper: enablePhoneApp: enableActivity: EXCEPTION");
            return false;
        }
    }

    /**
     * Mirror of the disable overload for a resolved activity: it returns the same
     * "package,activity" pair on success and null when the package manager throws.
     */
    private static String enableActivity(Context context, ResolveInfo info) {
        try {
            PackageManager pm = context.getPackageManager();

            Log.add("StubHelper: enableActivity: " + info.activityInfo.packageName + "/" + info.activityInfo.name);

            String disabled = info.activityInfo.packageName + "," + info.activityInfo.name;

            pm.setComponentEnabledSetting(new ComponentName(info.activityInfo.packageName, info.activityInfo.name),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            Log.add("StubHelper: enableActivity: DONE");

            return disabled;
        } catch (Exception ex) {
            Log.printStackTrace(ex);
            Log.add("StubHelper: enableActivity: EXCEPTION");
            return null;
        }
    }

    /**
     * Enables a named component and returns false instead of throwing when the package manager
     * call fails.
     */
    private static boolean enableActivity(Context context, String packageName, String activityName) {
        try {
            Log.add("StubHelper: enablePhoneApp: enableActivity: " + packageName + "/" + activityName);

            context.getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, activityName),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            Log.add("StubHelper: enablePhoneApp: enableActivity: DONE");

            return true;
        } catch (Exception ex) {
            Log.printStackTrace(ex);
            Log.add("StubHelper: enablePhoneApp: enableActivity: EXCEPTION");
            return false;
        }
    }

    /**
     * Returns true as soon as one activity resolves for the action. The inner enableActivity
     * catches its own exceptions, so true means an attempt was made, not that the state changed.
     */
    private static boolean enableAllActivitiesForIntent(Context context, String action) {
        try {
            Log.add("StubHelper: enableAllActivitiesForIntent: action=", action);

            Intent intent = new Intent(action);
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);

            Log.add("StubHelper: enableAllActivitiesForIntent: resolveInfoList.size=" + resolveInfoList.size());

            for (ResolveInfo info : resolveInfoList) {
                Log.add("StubHelper: enableAllActivitiesForIntent: info=" + info);
                Log.add("StubHelper: enableAllActivitiesForIntent: info.activityInfo.packageName=" + info.activityInfo.packageName);
                Log.add("StubHelper: enableAllActivitiesForIntent: info.activityInfo.name=" + info.activityInfo.name);
                Log.add("StubHelper: enableAllActivitiesForIntent: info: " + info.resolvePackageName + "/" + info.activityInfo);

                // Enable
                enableActivity(context, info);

                // Only the first matching activity is handled
                return true;
            }

        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }

        return false;
    }

    /**
     * Works from the current intent resolution and ignores the preference store. The fixed
     * components are enabled only when none of the four actions resolved any activity.
     */
    public static void enableAllPhoneApps(Context context) {
        Log.add("StubHelper: enableAllPhoneApps: enter");

        hasSystemPrivileges(context);

        // Enable all "CALL" and "DIAL" activities
        boolean isEnabled = false;
        isEnabled |= enableAllActivitiesForIntent(context, Intent.ACTION_DIAL);
        isEnabled |= enableAllActivitiesForIntent(context, Intent.ACTION_CALL);
        isEnabled |= enableAllActivitiesForIntent(context, "android.intent.action.CALL_PRIVILEGED");
        isEnabled |= enableAllActivitiesForIntent(context, Intent.ACTION_CALL_BUTTON);

        Log.add("StubHelper: enableAllPhoneApps: isEnabled=", isEnabled);

        if (!isEnabled) {
            // Hard coded version
            enableHardcodedPhoneApps(context);
        }

    }

    /**
     * Counterpart of disableHardcodedPhoneApps for the same two components; each result is
     * ignored.
     */
    public static void enableHardcodedPhoneApps(Context context) {
        Log.add("StubHelper: enableHardcodedPhoneApps: enter");

        enableActivity(context, "com.android.contacts", "com.android.dialer.DialtactsActivity");
        enableActivity(context, "com.android.contacts", "com.android.contacts.NonPhoneActivity");
    }

    /**
     * Restores from the preference store. Example: right after disablePhoneApp recorded DIAL, the
     * first call re-enables it and returns through that path. A second call finds all four keys
     * blank and falls back to the fixed components.
     */
    public static void enablePhoneApp(Context context) {
        Log.add("StubHelper: enablePhoneApp: enter");

        hasSystemPrivileges(context);

        // Enable all "CALL" and "DIAL" activities
        boolean isEnabled = false;
        isEnabled |= enableActivitiesFromSharedPref(context, Intent.ACTION_DIAL);
        isEnabled |= enableActivitiesFromSharedPref(context, Intent.ACTION_CALL);
        isEnabled |= enableActivitiesFromSharedPref(context, "android.intent.action.CALL_PRIVILEGED");
        isEnabled |= enableActivitiesFromSharedPref(context, Intent.ACTION_CALL_BUTTON);

        Log.add("StubHelper: enablePhoneApp: isEnabled=", isEnabled);

        if (!isEnabled) {
            // Hard coded version
            enableHardcodedPhoneApps(context);
        }
    }

    /**
     * Returns the fixed string "1.0"; the context is not read.
     */
    public static String getPackageVersionName(Context context) {
        return "1.0";
    }

    /**
     * Returns null when the key was never written or was removed, and the empty string once
     * enableActivitiesFromSharedPref has blanked it.
     */
    private static String getSharedPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String val = prefs.getString(key, null);
        Log.add("StubHelper: getSharedPref: ", key, "=", val);
        return val;
    }

    /**
     * Parses a stored decimal value, for example "42" gives 42. Missing, empty or non-numeric
     * values such as "abc" give 0, the last after the parse exception is logged.
     */
    public static long getSharedPrefAsLong(Context context, String key) {
        String value = getSharedPref(context, key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }

        return 0;
    }

    /**
     * Checks whether the permission is granted to this app's own package, not to the caller.
     */
    public static boolean hasPermission(Context context, String name) {
        int perm = context.getPackageManager().checkPermission(name, context.getPackageName());
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when both the privileged call permission and the component-state permission are
     * granted; any exception while checking counts as false.
     */
    public static boolean hasSystemPrivileges(Context context) {
        try {
            String name = "android.permission.CALL_PRIVILEGED";
            boolean hasPermission = hasPermission(context, name);

            String nameChangeCompState = "android.permission.CHANGE_COMPONENT_ENABLED_STATE";
            boolean hasChangeCompState = hasPermission(context, nameChangeCompState);

            Log.add("StubHelper: verifySystemPrivileges: name=" + name + ", hasPermission=" + hasPermission);
            Log.add("StubHelper: verifySystemPrivileges: name=" + nameChangeCompState + ", hasComponentPriv=" + hasChangeCompState);

            return hasPermission && hasChangeCompState;
        } catch (Exception ex) {
            Log.printStackTrace(ex);

            return false;
        }
    }

    /**
     * A component whose state was never changed at runtime (default) counts as enabled, as does an
     * explicit enabled state. Every disabled state counts as not enabled.
     */
    private static boolean isComponentEnabled(Context context, String packageName, String activityName) {

        PackageManager pm = context.getPackageManager();
        Log.add("StubHelper: isComponentEnabled: pm=" + pm);
        Log.add("StubHelper: isComponentEnabled: activityName=" + activityName);

        ComponentName cn = new ComponentName(packageName, activityName);
        Log.add("StubHelper: isComponentEnabled: component=" + cn);

        int enabled = pm.getComponentEnabledSetting(cn);
        Log.add("StubHelper: isComponentEnabled: " + packageName + "/" + activityName + ", enabled: ", enabled);

        // Enabled
        return enabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * The native dialer counts as enabled only when both fixed components are enabled.
     */
    public static boolean isNativePhoneAppEnabled(Context context) {
        boolean isDialtactsEnabled = isComponentEnabled(context, "com.android.contacts", "com.android.dialer.DialtactsActivity");
        boolean isNonPhoneEnabled = isComponentEnabled(context, "com.android.contacts", "com.android.contacts.NonPhoneActivity");
        return isDialtactsEnabled && isNonPhoneEnabled;
    }

    /**
     * Walks every installed package and marks this app as system when a package with the system
     * flag has the same public source path. Any exception, for example a package that disappears
     * between listing and lookup, makes the result false.
     */
    public static boolean isSystemApp(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packList = pm.getInstalledPackages(0);

            String packName = context.getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packName, 0);
            Log.add("StubHelper: isSystemApp: My Source dir is " + packageInfo.applicationInfo.publicSourceDir);
            Log.add("StubHelper: isSystemApp: My Package name is " + packName);

            boolean isSystem = false;
            for (PackageInfo packInfo : packList) {
                ApplicationInfo application = pm.getApplicationInfo(packInfo.packageName, 0);
                Log.add("StubHelper: isSystemApp: Source dir is " + application.publicSourceDir);
                Log.add("StubHelper: isSystemApp: Packages is " + packInfo.packageName);

                // Packages are matched by source path rather than by name, so the loop finds this
                // app's own entry in the installed list.
                if ((application.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && application.publicSourceDir.equals(packageInfo.applicationInfo.publicSourceDir)) {
                    Log.add("StubHelper: isSystemApp: My Application is System");
                    isSystem = true;
                }
            }

            return isSystem;
        } catch (Exception ex) {
            Log.printStackTrace(ex);
            return false;
        }
    }

    /**
     * commit() writes synchronously and returns whether the value was stored; a null value removes
     * the key.
     */
    public static boolean setSharedPref(Context context, String key, String value) {
        Log.add("StubHelper: setSharedPref: ", key, "=", value);
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }
}
