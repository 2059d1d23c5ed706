/*
 * Translates between single Android runtime permissions and the permission groups that contain
 * them, builds display items for those groups, checks whether they are held, and starts permission
 * requests. Callers pass either a single permission or an android.permission-group string. The
 * private arrays below set which single permissions each group expands to, while
 * getPermissionItemFromPermissionName folds any known name back to its group, and PermissionItem
 * equality compares only that group name. The mandatory set is the two built-in groups plus a
 * comma-separated preference, and the remaining ones are those whose group check fails. Listener
 * requests register a one-shot local receiver, then ask the system directly from a tagged Activity
 * or through PermissionRequestActivity, and handleOnRequestPermissionResult sends the
 * ACTION_PERMISSION_RESULT broadcast that carries the outcome.
 */
package com.meldevo.utils.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.nexosconfig.R;
import com.meldevo.utils.ApplicationUtils;
import com.meldevo.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblafen.permission.PermissionRequestListener;
import oblafen.settings.PreferencesController;

/**
 * All members are static and no field is reassigned after class load, so the state shared between
 * calls lives in the preference store and in receivers registered with LocalBroadcastManager.
 */
public class PermissionHelper {
    /**
     * Prefix shared by the Manifest.permission_group constants; a name starting with it is handled
     * as a group and expanded or matched as one, and any other name is handled as a single
     * permission.
     */
    private static final String permissionGroupPrefix = "android.permission-group.";

    /**
     * Action of the local broadcast that carries a request's outcome;
     * handleOnRequestPermissionResult sends it and the receiver registered in
     * requestPermissions(Context, ...) listens for it.
     */
    public static final String ACTION_PERMISSION_RESULT = "ACTION_PERMISSION_RESULT";
    /**
     * String-array extra with the permissions whose grant result was PERMISSION_GRANTED;
     * EXTRA_DENIED_PERMISSIONS holds every other permission of the same result.
     */
    public static final String EXTRA_GRANTED_PERMISSIONS = "EXTRA_GRANTED_PERMISSIONS";
    public static final String EXTRA_DENIED_PERMISSIONS = "EXTRA_DENIED_PERMISSIONS";

    /**
     * Request code used by activities tagged with OBLAFEN_ACTIVITY_TAG. Only results with this code
     * are turned into an ACTION_PERMISSION_RESULT broadcast.
     */
    public static final int REQUEST_CODE_ACTIVITY_PERMISSIONS = 9001;

    private static final String TAG = "PermissionHelper";

    /**
     * Groups that every startup check treats as mandatory; getAllMandatoryPermissions turns each
     * into a PermissionItem with isMandatory true before the preference-driven additions are
     * appended.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static final String[] mandatoryPermissionGroupList = new String[]{
            Manifest.permission_group.CONTACTS
            , Manifest.permission_group.PHONE
    };
    /**
     * Groups that getAllPermissions appends after the mandatory ones with isMandatory false; a
     * group already in the mandatory set is not added a second time.
     */
    private static final String[] optionalPermissionGroupList = new String[]{
            Manifest.permission_group.LOCATION
    };
    /**
     * Expansion tables: each array lists the single permissions requested for one group.
     * convertPermissionGroupToPermissionNames and getPermissions both read them, so adding a
     * permission here changes what is requested for that group. The group checks in
     * isPermissionGranted name their members separately and do not read these arrays.
     */
    private static final String[] permissionCalendarList = new String[]{
            Manifest.permission.READ_CALENDAR
            , Manifest.permission.WRITE_CALENDAR
    };
    private static final String[] permissionCallLogList = new String[]{
            Manifest.permission.READ_CALL_LOG
            , Manifest.permission.WRITE_CALL_LOG
            , Manifest.permission.PROCESS_OUTGOING_CALLS
    };
    private static final String[] permissionCameraList = new String[]{
            Manifest.permission.CAMERA
    };
    private static final String[] permissionContactsList = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
    private static final String[] permissionLocationList = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final String[] permissionMicrophoneList = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * The phone group requests both READ_PHONE_STATE and CALL_PHONE, while the phone case in
     * isPermissionGranted checks CALL_PHONE only when the FlavorConfig flag is set.
     */
    private static final String[] permissionPhoneList;
    static {
        permissionPhoneList = new String[]
                {
                    Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.CALL_PHONE
                };
    }

    private static final String[] permissionSensorsList = new String[]{
            Manifest.permission.BODY_SENSORS
    };
    private static final String[] permissionSmsMmsList = new String[]{
            Manifest.permission.SEND_SMS
            , Manifest.permission.RECEIVE_SMS
    };
    private static final String[] permissionStorageList = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Serves both as a request list and as a check list; hasAllAudioPermissions folds RECORD_AUDIO
     * into the microphone group before checking, so the check covers that whole group.
     */
    private static final String[] permissionAudioCallingList = new String[]
            {
                    Manifest.permission.RECORD_AUDIO,
            };
    /**
     * Video calls need microphone and camera together; hasAllVideoPermissions passes only when
     * both groups are granted, and the request methods ask for exactly these two permissions.
     */
    private static final String[] permissionVideoCallingList = new String[]
            {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
            };

    /**
     * Requests from the fragment every mandatory group that is not yet granted. The remaining list
     * holds group names, which requestPermissions expands into single permissions. When nothing
     * remains, or the device is below API 23 so the list is empty, no request is made and only a
     * log line is written. The fragment's context is used for the preference lookup and the
     * checks.
     */
    @SuppressWarnings("WeakerAccess")
    public static void checkAllStartupPermissions(final Fragment currentFragment, final int requestCode)
    {
        Log.add(TAG, ": checkAllStartupPermissions: currentFragment=" + currentFragment);
        final List<String> permissionsToRequest = getRemainingMandatoryStartupPermissionsNames(currentFragment.getContext());
        requestPermissions(currentFragment, permissionsToRequest, requestCode);
    }

    /**
     * Expands a group name into its single permissions, or returns the input as a one-element
     * list. For example android.permission-group.PHONE yields [READ_PHONE_STATE, CALL_PHONE],
     * android.permission.CAMERA yields [CAMERA], and a group string with no case here is passed
     * through unchanged. A list from Arrays.asList over a static array writes through to that
     * array, so callers must not set elements of the result.
     */
    private static List<String> convertPermissionGroupToPermissionNames(final String permission) {
        String[] permissionNames = new String[0];
        if(permission.startsWith(permissionGroupPrefix)){
            switch(permission) {
                case Manifest.permission_group.CALENDAR:
                    permissionNames = permissionCalendarList;
                    break;
                case Manifest.permission_group.CALL_LOG:
                    permissionNames = permissionCallLogList;
                    break;
                case Manifest.permission_group.CAMERA:
                    permissionNames = permissionCameraList;
                    break;
                case Manifest.permission_group.CONTACTS:
                    permissionNames = permissionContactsList;
                    break;
                case Manifest.permission_group.LOCATION:
                    permissionNames = permissionLocationList;
                    break;
                case Manifest.permission_group.MICROPHONE:
                    permissionNames = permissionMicrophoneList;
                    break;
                case Manifest.permission_group.PHONE:
                    permissionNames = permissionPhoneList;
                    break;
                case Manifest.permission_group.SENSORS:
                    permissionNames = permissionSensorsList;
                    break;
                case Manifest.permission_group.SMS:
                    permissionNames = permissionSmsMmsList;
                    break;
                case Manifest.permission_group.STORAGE:
                    permissionNames = permissionStorageList;
                    break;
            }
        }
        List<String> permissionNameList = null;
        // An empty table means either a non-group name or a group with no case above; both fall
        // back to the name itself.
        if(permissionNames.length > 0){
            permissionNameList = Arrays.asList(permissionNames);
        }
        else {
            permissionNameList = Arrays.asList( permission);
        }
        return permissionNameList;
    }

    /**
     * Reads the comma-separated preference of extra mandatory names and maps each entry to its
     * group item. An entry that matches no case in getPermissionItemFromPermissionName adds null,
     * so callers filter nulls. Entries are not trimmed: "A, B" gives a second entry with a leading
     * space, which matches no case.
     */
    private static List<PermissionItem> getAdditionalMandatoryPermissions(Context context) {
        Log.add(TAG, ": getAdditionalMandatoryPermissions");
        // A missing preference gives null here and an empty result; the preference is read again
        // through PreferencesController on each call.
        String allPermissions = PreferencesController.getPreference(context, "SETTING_ADDITIONAL_MANDATORY_PERMISSIONS", null);
        List<PermissionItem> permissionItems = new ArrayList<>();
        if(allPermissions != null){
            // An empty stored string splits into one empty entry, which
            // getPermissionItemFromPermissionName logs and turns into null.
            String[] permissionArray = allPermissions.split(",");
            for (String perm: permissionArray)
            {
                PermissionItem permissionItem = getPermissionItemFromPermissionName(context, perm, true);
                permissionItems.add(permissionItem);
            }
        }
        return permissionItems;
    }
    /**
     * Same set as getAllMandatoryPermissions, as group names instead of items and in the same
     * order: built-in groups first, then preference entries in stored order.
     */
    @SuppressWarnings("WeakerAccess")
    public static List<String> getAllMandatoryPermissionNames(final Context context) {
        final List<String> mandatoryPermissionList = new ArrayList<>();
        for (final String mandatoryPermission: mandatoryPermissionGroupList)
        {
            // Each built-in group maps to an item named after itself, so this adds the group
            // constants CONTACTS and then PHONE.
            final PermissionItem permissionItem = getPermissionItemFromPermissionName(context, mandatoryPermission, true);
            if(!mandatoryPermissionList.contains(permissionItem.permissionName)){
                mandatoryPermissionList.add(permissionItem.permissionName);
            }
        }

        // Additional entries that map to the same group as a built-in one are skipped, because
        // names are compared after mapping. A null item from an unknown entry is skipped.
        final List<PermissionItem> additionalPermissionList = getAdditionalMandatoryPermissions(context);
        for (final PermissionItem additionalPermission: additionalPermissionList)
        {
            if(additionalPermission != null && !mandatoryPermissionList.contains(additionalPermission.permissionName)){
                mandatoryPermissionList.add(additionalPermission.permissionName);
            }
        }
        return mandatoryPermissionList;
    }

    /**
     * Builds the mandatory items: built-in groups first, then each preference entry in stored
     * order. Duplicates are dropped through PermissionItem.equals, which compares group names, so
     * a stored READ_CONTACTS entry folds into the built-in CONTACTS item and is not added again.
     */
    @SuppressWarnings("WeakerAccess")
    public static List<PermissionItem> getAllMandatoryPermissions(final Context context) {
        final List<PermissionItem> mandatoryPermissionList = new ArrayList<>();
        for (final String mandatoryPermission: mandatoryPermissionGroupList)
        {
            final PermissionItem permissionItem = getPermissionItemFromPermissionName(context, mandatoryPermission, true);
            if(permissionItem != null && !mandatoryPermissionList.contains(permissionItem)){
                mandatoryPermissionList.add(permissionItem);
            }
        }

        final List<PermissionItem> additionalPermissionList = getAdditionalMandatoryPermissions(context);
        for (final PermissionItem additionalPermission: additionalPermissionList)
        {
            if(additionalPermission != null && !mandatoryPermissionList.contains(additionalPermission)){
                mandatoryPermissionList.add(additionalPermission);
            }
        }
        return mandatoryPermissionList;
    }

    /**
     * Lists mandatory items followed by optional ones, deduplicated by group name. The mandatory
     * pass runs first, so a group present in both keeps its mandatory item; for example, a stored
     * ACCESS_FINE_LOCATION entry makes LOCATION mandatory here and the optional LOCATION item is
     * skipped.
     */
    public static List<PermissionItem> getAllPermissions(final Context context) {
        final List<PermissionItem> allPermissionList = new ArrayList<>();
        for (final String mandatoryPermission: mandatoryPermissionGroupList)
        {
            final PermissionItem permission = getPermissionItemFromPermissionName(context, mandatoryPermission, true);
            if(!allPermissionList.contains(permission)){
                allPermissionList.add(permission);
            }
        }

        final List<PermissionItem> additionalPermissionList = getAdditionalMandatoryPermissions(context);
        for (final PermissionItem additionalPermission: additionalPermissionList)
        {
            // There is no null filter in this loop: an unmatched preference entry adds one null
            // element, and later nulls are dropped because contains(null) finds the first.
            if(!allPermissionList.contains(additionalPermission)){
                allPermissionList.add(additionalPermission);
            }
        }

        for (final String optionalPermission: optionalPermissionGroupList)
        {
            // Passing false marks these items optional for display; isMandatory does not change
            // how isGranted checks the group.
            final PermissionItem permissionItem = getPermissionItemFromPermissionName(context, optionalPermission, false);
            if(!allPermissionList.contains(permissionItem)){
                allPermissionList.add(permissionItem);
            }
        }

        return allPermissionList;
    }

    /**
     * Folds a single permission or a group name into the item for its group, with localized title,
     * description and icon from resources. For example READ_CONTACTS, WRITE_CONTACTS and
     * android.permission-group.CONTACTS all give an item named android.permission-group.CONTACTS.
     * Null, empty or unmatched names give null.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static PermissionItem getPermissionItemFromPermissionName(final Context context, final String permission, boolean isMandatory ){
        PermissionItem permissionItem = null;
        if(!TextUtils.isEmpty(permission))
        {
            switch(permission){
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                case Manifest.permission_group.CALENDAR:
                    // Each case builds an item named after the group, not after the single
                    // permission passed in, so any list of these items holds names at group level.
                    permissionItem = new PermissionItem(Manifest.permission_group.CALENDAR
                            , context.getString(R.string.permission_calendar_title)
                            , context.getString(R.string.permission_calendar_description)
                            , R.drawable.permission_calendar_ic
                            , isMandatory);
                    break;
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                case Manifest.permission.WRITE_CALL_LOG:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission_group.CALL_LOG:
                    permissionItem = new PermissionItem(Manifest.permission_group.CALL_LOG
                            , context.getString(R.string.permission_call_logs_title)
                            , context.getString(R.string.permission_call_logs_description)
                            , R.drawable.permission_call_logs_ic
                            , isMandatory);
                    break;
                case Manifest.permission.CAMERA:
                case Manifest.permission_group.CAMERA:
                    permissionItem = new PermissionItem(Manifest.permission_group.CAMERA
                            , context.getString(R.string.permission_camera_title)
                            , context.getString(R.string.permission_camera_description)
                            , R.drawable.permission_camera_ic
                            , isMandatory);
                    break;
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission_group.CONTACTS:
                    permissionItem = new PermissionItem(Manifest.permission_group.CONTACTS
                            , context.getString(R.string.permission_contacts_title)
                            , context.getString(R.string.permission_contacts_description)
                            , R.drawable.permission_contacts_ic
                            , isMandatory);
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission_group.LOCATION:
                    permissionItem = new PermissionItem(Manifest.permission_group.LOCATION
                            , context.getString(R.string.permission_location_title)
                            , context.getString(R.string.permission_location_description)
                            , R.drawable.permission_location_ic
                            , isMandatory);
                    break;
                case Manifest.permission.RECORD_AUDIO:
                case Manifest.permission_group.MICROPHONE:
                    permissionItem = new PermissionItem(Manifest.permission_group.MICROPHONE
                            , context.getString(R.string.permission_microphone_title)
                            , context.getString(R.string.permission_microphone_description)
                            , R.drawable.permission_microphone_ic
                            , isMandatory);
                    break;
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission_group.PHONE:
                    permissionItem = new PermissionItem(Manifest.permission_group.PHONE
                            , context.getString(R.string.permission_phone_title)
                            , context.getString(R.string.permission_phone_description)
                            , R.drawable.permission_phone_ic
                            , isMandatory);
                    break;
                case Manifest.permission.BODY_SENSORS:
                case Manifest.permission_group.SENSORS:
                    permissionItem = new PermissionItem(Manifest.permission_group.SENSORS
                            , context.getString(R.string.permission_sensors_title)
                            , context.getString(R.string.permission_sensors_description)
                            , R.drawable.permission_bodysensor_ic
                            , isMandatory);
                    break;
                // READ_SMS and RECEIVE_MMS fold into the SMS item although the SMS expansion array
                // requests only SEND_SMS and RECEIVE_SMS, and the SMS group check tests only those
                // two.
                case Manifest.permission.RECEIVE_MMS:
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.READ_SMS:
                case Manifest.permission.SEND_SMS:
                case Manifest.permission_group.SMS:
                    permissionItem = new PermissionItem(Manifest.permission_group.SMS
                            , context.getString(R.string.permission_sms_title)
                            , context.getString(R.string.permission_sms_description)
                            , R.drawable.permission_sms_ic
                            , isMandatory);
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                case Manifest.permission_group.STORAGE:
                    permissionItem = new PermissionItem(Manifest.permission_group.STORAGE
                            , context.getString(R.string.permission_storage_title)
                            , context.getString(R.string.permission_storage_description)
                            , R.drawable.permission_storage_ic
                            , isMandatory);
                    break;
                // Unmatched names leave permissionItem null; callers that use the result without a
                // null check must pass only names covered above.
                default:
            }
        }
        else
            Log.add(TAG, ": getPermissionItemFromPermissionName: permissionName is null or empty");

        return permissionItem;
    }

    /**
     * Expands a mixed list of group and single names into single permissions for one request,
     * keeping input order. For example [android.permission-group.CONTACTS,
     * android.permission.CAMERA] becomes [READ_CONTACTS, WRITE_CONTACTS, CAMERA]. A null or empty
     * input gives an empty list, and duplicates are kept. Unlike
     * convertPermissionGroupToPermissionNames, a group with no case here is left out of the
     * result.
     */
    private static List<String> getPermissions(List<String> permissionNames) {
        List<String> permissionsToRequest = new ArrayList<>();
        if((permissionNames != null) && !permissionNames.isEmpty()){
            for (final String permission: permissionNames)
            {
                if(permission.startsWith(permissionGroupPrefix)){
                    List<String> permissionArray = null;
                    switch(permission) {
                        case Manifest.permission_group.CALENDAR:
                            permissionArray = Arrays.asList(permissionCalendarList);
                            break;
                        case Manifest.permission_group.CALL_LOG:
                            permissionArray = Arrays.asList(permissionCallLogList);
                            break;
                        case Manifest.permission_group.CAMERA:
                            permissionArray = Arrays.asList(permissionCameraList);
                            break;
                        case Manifest.permission_group.CONTACTS:
                            permissionArray = Arrays.asList(permissionContactsList);
                            break;
                        case Manifest.permission_group.LOCATION:
                            permissionArray = Arrays.asList(permissionLocationList);
                            break;
                        case Manifest.permission_group.MICROPHONE:
                            permissionArray = Arrays.asList(permissionMicrophoneList);
                            break;
                        case Manifest.permission_group.PHONE:
                            permissionArray = Arrays.asList(permissionPhoneList);
                            break;
                        case Manifest.permission_group.SENSORS:
                            permissionArray = Arrays.asList(permissionSensorsList);
                            break;
                        case Manifest.permission_group.SMS:
                            permissionArray = Arrays.asList(permissionSmsMmsList);
                            break;
                        case Manifest.permission_group.STORAGE:
                            permissionArray = Arrays.asList(permissionStorageList);
                            break;
                        default:
                            // unknown groups are skipped
                            continue;
                    }
                    // addAll copies the entries into the new list, so the static arrays are not
                    // reachable through the returned list.
                    permissionsToRequest.addAll(permissionArray);
                }
                else
                    permissionsToRequest.add(permission);
            }
        }
        return permissionsToRequest;
    }
    /**
     * Returns the mandatory items whose group check fails, in the order of
     * getAllMandatoryPermissions. Each item's isGranted checks the members that
     * isPermissionGranted lists for its group, so a group stays in the result while any of them is
     * missing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<PermissionItem> getRemainingMandatoryStartupPermissions(final Context context)
    {
        // Below API 23 the loop is skipped and the empty list is returned, which reads as nothing
        // remaining.
        final boolean isVersion23orHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        final List<PermissionItem> mandatoryPermissionList = new ArrayList<>();
        Log.add(TAG, ": getRemainingMandatoryStartupPermissions: isVersion23orHigher=", isVersion23orHigher);
        if(isVersion23orHigher)
        {
            final List<PermissionItem> allPermissions = getAllMandatoryPermissions(context);
            for (final PermissionItem permission: allPermissions)
            {
                // The items come from getAllMandatoryPermissions, which already dropped nulls, so
                // isGranted is called without a check.
                final boolean permissionGranted = permission.isGranted(context);
                if(!permissionGranted){
                    Log.add(TAG, ": getRemainingMandatoryStartupPermissions: missing additional group permissionItem=", permission.permissionName);
                    if(!mandatoryPermissionList.contains(permission)) {
                        mandatoryPermissionList.add(permission);
                    }
                }
            }
        }
        return mandatoryPermissionList;
    }

    /**
     * Names-only counterpart of getRemainingMandatoryStartupPermissions;
     * checkAllStartupPermissions passes its result to requestPermissions, which expands each group
     * name into single permissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> getRemainingMandatoryStartupPermissionsNames(final Context context)
    {
        final boolean isVersion23orHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        final List<String> mandatoryPermissionList = new ArrayList<>();
        Log.add(TAG, ": getRemainingMandatoryStartupPermissionsNames: isVersion23orHigher=", isVersion23orHigher);
        if(isVersion23orHigher)
        {
            final List<PermissionItem> allPermissions = getAllMandatoryPermissions(context);
            for (final PermissionItem permission: allPermissions)
            {
                final boolean permissionGranted = permission.isGranted(context);

                if(!permissionGranted){
                    Log.add(TAG, ": getRemainingMandatoryStartupPermissionsNames: missing additional group permissionItem=", permission.permissionName);
                    if(!mandatoryPermissionList.contains(permission.permissionName)) {
                        mandatoryPermissionList.add(permission.permissionName);
                    }
                }
            }
        }
        return mandatoryPermissionList;
    }
    
    /**
     * Splits a system permission result into granted and denied names and broadcasts them locally,
     * where the receiver registered by requestPermissions(Context, ...) picks them up.
     */
    @SuppressWarnings("WeakerAccess")
    public static void handleOnRequestPermissionResult(final Context context, final int requestCode, final String[] permissions,  final int[] grantResults)
    {
        Log.add(TAG, ": handleOnRequestPermissionResult: context=" + context + ", requestCode=" + requestCode + ", permissions=" + permissions + ", grantResults=" + grantResults);
        if(requestCode == REQUEST_CODE_ACTIVITY_PERMISSIONS){
            final List<String> grantedPermissionList = new ArrayList<>();
            final List<String> deniedPermissionList = new ArrayList<>();
            // permissions and grantResults are parallel arrays of equal length; for [CAMERA,
            // RECORD_AUDIO] with [PERMISSION_GRANTED, PERMISSION_DENIED], CAMERA goes to the
            // granted list and RECORD_AUDIO to the denied one. Any value other than
            // PERMISSION_GRANTED counts as denied, and an empty pair of arrays broadcasts two
            // empty arrays.
            for(int idx=0; idx < permissions.length; idx++){
                final int grantResult = grantResults[idx];
                if(grantResult == PackageManager.PERMISSION_GRANTED){
                    grantedPermissionList.add(permissions[idx]);
                }
                else{
                    deniedPermissionList.add(permissions[idx]);
                }
            }
            // toArray with a zero-length array lets the list size the result, so both extras are
            // non-null even when empty; the receiver in requestPermissions reads
            // grantedPermissions.length without a null check.
            final String[] grantedPermissions = grantedPermissionList.toArray(new String[0]);
            final String[] deniedPermissions = deniedPermissionList.toArray(new String[0]);
            Log.add(TAG, ": handleOnRequestPermissionResult: grantedPermissions=" + Arrays.toString(grantedPermissions) + ", deniedPermissions=" + Arrays.toString(deniedPermissions));
            Intent intent = new Intent(ACTION_PERMISSION_RESULT);
            intent.putExtra(EXTRA_GRANTED_PERMISSIONS, grantedPermissions);
            intent.putExtra(EXTRA_DENIED_PERMISSIONS, deniedPermissions);

            // The broadcast is local to this process, and every receiver waiting for
            // ACTION_PERMISSION_RESULT at that moment gets the same result.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.sendBroadcast(intent);
        }
    }
    /**
     * True only when the microphone group is granted; the list entry is folded to its group before
     * the check.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean hasAllAudioPermissions(final Context context){
        Log.add(TAG, ": hasAllAudioPermissions: context=" + context);
        return hasAllOfPermissions(context, permissionAudioCallingList);
    }
    /**
     * Checks the location group as a whole, so both fine and coarse location must be granted.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean hasAllLocationPermissions(final Context context)
    {
        Log.add(TAG, ": hasAllLocationPermissions: context=" + context);
        return hasAllOfPermissions(context, permissionLocationList);
    }
    /**
     * True when no mandatory group remains ungranted, or on devices below API 23.
     */
    @SuppressWarnings("WeakerAccess")
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasAllMandatoryStartupPermissions(final Context context)
    {
        final boolean isVersion23orHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        Log.add(TAG, ": hasAllStartupPermissions: isVersion23orHigher=", isVersion23orHigher);
        if(isVersion23orHigher)
        {
            final List<PermissionItem> permissionsToRequest = getRemainingMandatoryStartupPermissions(context);
            return permissionsToRequest.isEmpty();
        }
        return true;
    }
    /**
     * Maps each name to its group item and requires every group check to pass, stopping at the
     * first failure. A null context gives false; below API 23 or for an empty array the result is
     * true. Each name must be one that getPermissionItemFromPermissionName knows, as the item is
     * used without a null check. Checks are group-wide, so asking for READ_CONTACTS alone also
     * requires WRITE_CONTACTS.
     */
    public static boolean hasAllOfPermissions(final Context context, final String[] permissions){
        Log.add(TAG, ": hasAllOfPermissions: context=" + context);
        if(context == null)
            return false;
        final boolean isVersion23orHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if(isVersion23orHigher)
        {
            //handle specific permission names
            for(final String permission: permissions){
                final PermissionItem permissionItem = getPermissionItemFromPermissionName(context, permission, true);
                if(!permissionItem.isGranted(context)){
                    Log.add(TAG, ": hasAllOfPermissions: false for permission=", permissionItem.permissionName);
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean hasAllStoragePermissions(final Context context)
    {
        Log.add(TAG, ": hasAllStoragePermissions: context=" + context);
        return hasAllOfPermissions(context, permissionStorageList);
    }
    @SuppressWarnings("WeakerAccess")
    public static boolean hasAllVideoPermissions(final Context context){
        Log.add(TAG, ": hasAllVideoPermissions: context=" + context);
        return hasAllOfPermissions(context, permissionVideoCallingList);
    }

    /**
     * Counterpart of hasAllOfPermissions that returns true at the first group found granted. A
     * null context, an empty array or an API level below 23 gives false, the opposite of the
     * all-of default. Names must map to a known group for the same reason as there.
     */
    public static boolean hasAnyOfPermissions(final Context context, final String[] permissions){
        Log.add(TAG, ": hasAnyOfPermissions: context=" + context);
        if(context == null)
            return false;
        final boolean isVersion23orHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if(isVersion23orHigher)
        {
            //handle specific permission names
            for(final String permission: permissions){
                final PermissionItem permissionItem = getPermissionItemFromPermissionName(context, permission, true);
                if(permissionItem.isGranted(context)){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Asks ApplicationUtils for the overlay state and only logs the answer;
     * isSystemAlertPermissionGranted further down queries Settings directly.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean hasDrawOverPermission(final Context context){
        final boolean result = ApplicationUtils.isSystemAlertPermissionGranted(context);
        Log.add(TAG, ": hasDrawOverPermission=", result);
        return result;
    }
    /**
     * Checks one name through hasAllOfPermissions, so the answer covers the whole group:
     * hasPermission(context, READ_CALENDAR) is true only when WRITE_CALENDAR is also granted.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean hasPermission(Context context, String permission) {
        final boolean result = hasAllOfPermissions(context, new String[]{permission});
        Log.add(TAG, ": hasPermission: result=" + result + ", permission=" + permission);
        return result;
    }
    /**
     * Checks a group or a single permission for the running app. Below API 23 it returns true
     * without checking. A group name is true only if every member listed in its case is granted; a
     * single name is checked as given. Empty names and unmatched group names give false.
     */
    @SuppressWarnings("WeakerAccess")
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPermissionGranted(final Context context, final String permissionName)
    {
        Log.add(TAG, ": isPermissionGranted: permissionName=", permissionName);
        final boolean isVersion23orHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // Starts true so each case can AND its checks into it; && short-circuits, so later members
        // are not queried once one fails.
        boolean result = true;
        if(isVersion23orHigher) {
            if (!TextUtils.isEmpty(permissionName)) {
                if(permissionName.startsWith(permissionGroupPrefix)){
                    switch(permissionName) {
                        case Manifest.permission_group.CALENDAR:
                            result &= isPermissionItemGranted(context, Manifest.permission.READ_CALENDAR) && isPermissionItemGranted(context, Manifest.permission.WRITE_CALENDAR);
                            break;
                        case Manifest.permission_group.CALL_LOG:
                            result &= isPermissionItemGranted(context, Manifest.permission.READ_CALL_LOG) && isPermissionItemGranted(context, Manifest.permission.PROCESS_OUTGOING_CALLS) && isPermissionItemGranted(context, Manifest.permission.WRITE_CALL_LOG);
                            break;
                        case Manifest.permission_group.CAMERA:
                            result &= isPermissionItemGranted(context, Manifest.permission.CAMERA);
                            break;
                        case Manifest.permission_group.CONTACTS:
                            result &= isPermissionItemGranted(context, Manifest.permission.READ_CONTACTS) && isPermissionItemGranted(context, Manifest.permission.WRITE_CONTACTS);
                            break;
                        case Manifest.permission_group.LOCATION:
                            result &= isPermissionItemGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) && isPermissionItemGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                            break;
                        case Manifest.permission_group.MICROPHONE:
                            result &= isPermissionItemGranted(context, Manifest.permission.RECORD_AUDIO);
                            break;
                        case Manifest.permission_group.PHONE:
                            // READ_PHONE_STATE is needed in every case; CALL_PHONE is needed as
                            // well only when the FlavorConfig flag read here is true.
                            result &= isPermissionItemGranted(context, Manifest.permission.READ_PHONE_STATE) && (!FlavorConfig.isVerizonBD || isPermissionItemGranted(context, Manifest.permission.CALL_PHONE));
                            break;
                        case Manifest.permission_group.SENSORS:
                            result &= isPermissionItemGranted(context, Manifest.permission.BODY_SENSORS);
                            break;
                        case Manifest.permission_group.SMS:
                            result &= isPermissionItemGranted(context, Manifest.permission.SEND_SMS) && isPermissionItemGranted(context, Manifest.permission.RECEIVE_SMS);
                            break;
                        case Manifest.permission_group.STORAGE:
                            result &= isPermissionItemGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && isPermissionItemGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                            break;
                        default:
                            result = false;
                            break;
                    }
                }
                else{
                    result &= isPermissionItemGranted(context, permissionName);
                }
            }
            else {
                result = false;
                Log.add(TAG, ": isPermissionGranted: permissionName is null or empty");
            }
        }
        return result;
    }
    /**
     * Checks one permission against the app's own grants. Context.checkSelfPermission exists from
     * API 23, and its only caller, isPermissionGranted, calls it inside the API 23 branch.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isPermissionItemGranted(final Context context, final String permissionName){
        final boolean result = context.checkSelfPermission( permissionName ) == PackageManager.PERMISSION_GRANTED;
        if(!result)
            Log.add(TAG, ": isPermissionItemGranted: permissionItem=", permissionName, " not granted");
        return result;
    }
   
    /**
     * Returns false only on API 23 or higher when Settings.canDrawOverlays reports no overlay
     * grant; below API 23 it returns true, as Settings.canDrawOverlays does not exist there.
     */
    @SuppressWarnings("WeakerAccess")
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isSystemAlertPermissionGranted(final Context context){
        boolean result = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(!Settings.canDrawOverlays(context)) {
                result = false;
            }
        }
        Log.add(TAG, ": isSystemAlertPermissionGranted: result=", result);
        return result;
    }
    /**
     * Asks the Activity for RECORD_AUDIO with the caller's request code; the result goes to that
     * Activity's onRequestPermissionsResult and reaches the local broadcast only if the code is
     * REQUEST_CODE_ACTIVITY_PERMISSIONS and the Activity forwards it.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestAudioPermissions(final Activity activity, final int requestCode)
    {
        Log.add(TAG, ": requestAudioPermissions: requestCode=", requestCode);
        if(activity == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(permissionAudioCallingList, requestCode);
    }
    /**
     * Listener variant: goes through requestPermissions(Context, ...), so the listener hears the
     * outcome through the local broadcast.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestAudioPermissions(final Context context, final PermissionRequestListener listener)
    {
        Log.add(TAG, ": requestAudioPermissions: listener=", listener);
        requestPermissions(context, listener, permissionAudioCallingList);
    }
    /**
     * Fragment variant; the result goes to the fragment's own onRequestPermissionsResult.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestAudioPermissions(final Fragment fragment, final int requestCode)
    {
        Log.add(TAG, ": requestAudioPermissions: requestCode=", requestCode);
        if(fragment==null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            fragment.requestPermissions(permissionAudioCallingList, requestCode);
    }
    /**
     * Opens the system overlay settings screen for this package. The user's choice does not come
     * back as a permission result, so the state has to be read again, for example with
     * isSystemAlertPermissionGranted, once requestCode returns. No API level check is made here
     * and the fragment is used directly.
     */
    @SuppressWarnings("WeakerAccess")
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestDrawOverAppPermission(final Context context, final Fragment fragment, final int requestCode)
    {
        Log.add(TAG, ": requestDrawOverAppPermission");
        // The package: URI points the settings screen at this app rather than at the list of all
        // apps.
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        fragment.startActivityForResult(intent, requestCode);

    }
    /**
     * Single-name convenience over requestPermissions(Context, ...), where a group name is
     * expanded.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestPermission(final Context context, final PermissionRequestListener listener, final String permissionToRequest)
    {
        Log.add(TAG, ": requestPermission: context=" + context + ", listener=" + listener + ", permissionToRequest=" + permissionToRequest);
        requestPermissions(context, listener, new String[]{permissionToRequest});
    }
    /**
     * Requests one group or single permission from a fragment, expanding a group through
     * convertPermissionGroupToPermissionNames; an empty name only logs. No API level check is made
     * here.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestPermission(final Fragment fragment, final String permissionName, final int requestCode)
    {
        Log.add(TAG, ": requestPermission: permissionName=", permissionName, ", requestCode=", requestCode);
        if(!TextUtils.isEmpty(permissionName))
        {
            final List<String> permissions = convertPermissionGroupToPermissionNames(permissionName);
            fragment.requestPermissions(permissions.toArray(new String[0]), requestCode);
        }
        else
            Log.add(TAG, ": requestPermission: permissionName is null or empty");
    }
    /**
     * Requests permissions and reports the outcome to listener once. Group names are expanded
     * first, e.g. [android.permission-group.STORAGE] becomes [WRITE_EXTERNAL_STORAGE,
     * READ_EXTERNAL_STORAGE]. The receiver is registered before the request starts, so a result
     * that arrives at once is not missed. Below API 23, or with a null context, nothing is
     * registered and the listener is not called.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestPermissions(final Context context, final PermissionRequestListener listener, final String[] permissionsToRequest)
    {
        Log.add(TAG, ": requestPermissions: context=" + context + ", listener=" + listener + ", permissions=" + Arrays.toString(permissionsToRequest) );
        if(context==null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            final List<String> permissions = new ArrayList<>();
            for(final String permission: permissionsToRequest){
                List<String> derivedPermissions = convertPermissionGroupToPermissionNames(permission);
                permissions.addAll(derivedPermissions);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_PERMISSION_RESULT);
            // The receiver removes itself on the first ACTION_PERMISSION_RESULT it sees, whichever
            // request produced it. The listener's first argument is true when the granted count
            // equals the expanded request size, e.g. 2 granted out of [RECORD_AUDIO, CAMERA].
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.add(TAG, ": onReceive: context=" + context + ", intent=" + intent);
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    final String[] grantedPermissions = intent.getStringArrayExtra(EXTRA_GRANTED_PERMISSIONS);
                    final String[] deniedPermissions = intent.getStringArrayExtra(EXTRA_DENIED_PERMISSIONS);
                    if(listener != null)
                        listener.onRequestCompleted(grantedPermissions.length==permissions.size(), grantedPermissions, deniedPermissions);
                }
            };
            // Registration uses the caller's context and unregistering uses the context passed to
            // onReceive; LocalBroadcastManager.getInstance returns one instance per process, so
            // both reach the same registry.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

            // An Activity whose intent carries the OBLAFEN_ACTIVITY_TAG extra is asked directly,
            // with REQUEST_CODE_ACTIVITY_PERMISSIONS. That Activity must then forward its result
            // to handleOnRequestPermissionResult, or the receiver above never fires. Every other
            // context goes through PermissionRequestActivity.
            if (context instanceof Activity && ((Activity)context).getIntent().hasExtra("OBLAFEN_ACTIVITY_TAG")) {
                ActivityCompat.requestPermissions((Activity)context, permissions.toArray(new String[0]), PermissionHelper.REQUEST_CODE_ACTIVITY_PERMISSIONS);
            } else {
                PermissionRequestActivity.show(context, permissions.toArray(new String[0]));
            }
        }
    }

    /**
     * Fragment request with the caller's request code: group names are expanded by getPermissions,
     * and nothing is requested if the expansion is empty. permissionNames must be non-null here,
     * since its size is logged before getPermissions runs.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestPermissions(final Fragment fragment, List<String> permissionNames, final int requestCode)
    {
        Log.add(TAG, ": requestPermissions: permissionNames=", permissionNames.size());
        List<String> permissionsToRequest = getPermissions(permissionNames);
        if((permissionsToRequest != null) && !permissionsToRequest.isEmpty())
            fragment.requestPermissions(permissionsToRequest.toArray(new String[0]), requestCode);
        else
            Log.add(TAG, ": requestPermissions: permissionNames is null or empty");
    }
    /**
     * Asks the Activity for both storage permissions under the caller's request code; the result
     * reaches that Activity directly.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestStoragePermissions(final Activity activity, final int requestCode)
    {
        Log.add(TAG, ": requestStoragePermissions: requestCode=", requestCode);
        if(activity == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(permissionStorageList, requestCode);
    }
    /**
     * Listener variant for the storage group through requestPermissions(Context, ...).
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestStoragePermissions(final Context context, PermissionRequestListener listener)
    {
        Log.add(TAG, ": requestStoragePermissions: listener=", listener);
        requestPermissions(context, listener, permissionStorageList);
    }
    /**
     * Activity variant that asks for microphone and camera together under the caller's request
     * code.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestVideoPermissions(final Activity activity, final int requestCode)
    {
        Log.add(TAG, ": requestVideoPermissions: requestCode=", requestCode);
        if(activity == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(permissionVideoCallingList, requestCode);
    }
    /**
     * Listener variant; the listener's first argument is true only when both RECORD_AUDIO and
     * CAMERA are granted.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestVideoPermissions(final Context context, final PermissionRequestListener listener)
    {
        Log.add(TAG, ": requestVideoPermissions: listener=", listener);
        requestPermissions(context, listener, permissionVideoCallingList);
    }
    /**
     * Fragment variant of the video request; below API 23 nothing is requested.
     */
    @SuppressWarnings("WeakerAccess")
    public static void requestVideoPermissions(final Fragment fragment, final int requestCode)
    {
        Log.add(TAG, ": requestVideoPermissions: requestCode=", requestCode);
        if(fragment == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            fragment.requestPermissions(permissionVideoCallingList, requestCode);
    }

    /**
     * Display and check record for one permission group. Items built by
     * getPermissionItemFromPermissionName hold a group constant as permissionName, and equality
     * uses only that name.
     */
    public static class PermissionItem implements Parcelable, Serializable {
        private String permissionName;
        private boolean isMandatory;
        private int permissionIcon;
        private String permissionTitle;
        private String permissionDescription;

        public PermissionItem(final String permissionName, final String permissionTitle, final String permissionDescription, final int permissionIcon, boolean isMandatory) {
            this.permissionName = permissionName;
            this.isMandatory = isMandatory;
            this.permissionTitle = permissionTitle;
            this.permissionDescription = permissionDescription;
            this.permissionIcon = permissionIcon;
        }

        protected PermissionItem(Parcel in) {
            permissionName = in.readString();
            permissionTitle = in.readString();
            permissionDescription = in.readString();
            permissionIcon = in.readInt();
        }

        /**
         * Two items are equal when their group names match, whatever their titles, icons or
         * mandatory flags, which lets List.contains deduplicate items by group. TextUtils.equals
         * treats two null names as equal.
         */
        @Override
        public boolean equals(@Nullable Object other) {
            return other instanceof PermissionItem && TextUtils.equals(((PermissionItem)other).permissionName, this.permissionName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fields go in the order name, title, description, icon, and PermissionItem(Parcel) must
         * read them back in that same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(permissionName);
            dest.writeString(permissionTitle);
            dest.writeString(permissionDescription);
            dest.writeInt(permissionIcon);
        }

        /**
         * This CREATOR is static, as the Parcelable machinery looks for a static CREATOR.
         */
        public static final Parcelable.Creator<PermissionItem> CREATOR = new Parcelable.Creator<PermissionItem>() {
            @Override
            public PermissionItem createFromParcel(Parcel in) {
                return new PermissionItem(in);
            }

            @Override
            public PermissionItem[] newArray(int size) {
                return new PermissionItem[size];
            }
        };

        public String getPermissionName() {
            return permissionName;
        }

        public String getPermissionTitle() {
            return permissionTitle;
        }

        public String getPermissionDescription() {
            return permissionDescription;
        }

        public boolean isMandatory(){ return isMandatory; }

        /**
         * Checks the whole group through isPermissionGranted, so the answer depends on the API
         * level and, for the phone group, on the FlavorConfig flag.
         */
        @TargetApi(Build.VERSION_CODES.M)
        public boolean isGranted(final Context context){
            return isPermissionGranted(context, this.permissionName);
        }

        public int getPermissionIcon() {
            return permissionIcon;
        }

        /**
         * The only setter here; the other fields are set only by the constructors.
         */
        public void setPermissionIcon(int permissionIcon) {
            this.permissionIcon = permissionIcon;
        }
    }
}
