/*
 * Checks Android runtime permissions, treating all of them as granted below API 23 (M).
 * `isAllPermissionGranted` combines the result array from a permission request with a fresh
 * `checkSelfPermission` pass over the same permissions.
 */
package com.meldevo.beam.audiorecorderlib.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class PermissionUtil {


    private static String TAG = "PermissionUtil";
    private static String PERMISSION = "permission";

    /**
     * On M and above, a null array yields false, while an empty array yields true because the loop
     * never runs.
     */
    public static boolean checkSelfPermission(Context context, String... permission) {
        boolean selfPermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean result = false;
            if (permission != null) {
                result = true;
                for (String onePermission : permission) {
                    // The short-circuit `&&` skips the remaining system checks once one permission
                    // is denied.
                    result = result && context.checkSelfPermission(onePermission) == PackageManager.PERMISSION_GRANTED;
                }
            }
            selfPermission = result;
        } else {
            selfPermission = true;
        }
        return selfPermission;
    }

    public static boolean isAllPermissionGranted(Context context, int[] grantResults, String[] permissions) {

        // An empty result array counts as not granted. Otherwise the first non-granted entry ends
        // the scan.
        boolean allPermissionGrant = grantResults.length != 0;
        for (int onePermissionResult : grantResults) {
            if (onePermissionResult != PackageManager.PERMISSION_GRANTED) {
                allPermissionGrant = false;
                break;
            }
        }
        if (allPermissionGrant) {
            // The per-request results are confirmed with a fresh check, so both sources must agree
            // before true is returned.
            allPermissionGrant = isPermissionsReallyGranted(context, permissions);
        }
        Log.d(TAG, "isAllPermissionGranted: allPermissionGrant=" + allPermissionGrant);
        return allPermissionGrant;
    }

    public static boolean isPermissionsReallyGranted(Context context, String[] permission) {
        boolean result = checkSelfPermission(context, permission);
        Log.d(TAG, "isPermissionsReallyGranted: permissions=" + (permission == null ? null : permission.length) + " result=" + result);
        return result;
    }
}
