/*
 * show starts this activity with the permission names in an intent extra. onCreate asks the system
 * for them once. When the answer arrives, the request code, permissions and results go to
 * PermissionHelper and the activity finishes. Each show call therefore yields one request and one
 * hand-off.
 */
package com.meldevo.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.meldevo.utils.Log;

/**
 * A screen without views that asks for permissions on behalf of a context that is not an activity,
 * and hands the answer to PermissionHelper, which broadcasts it to the waiting listener.
 */
public class PermissionRequestActivity extends Activity
{
    private static final String TAG = "PermissionRequestActivity";
    private static final String EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS";

    public static void show(Context context, String[] permissions)
    {
        Log.add(TAG, ": show: permissions=", permissions.length);
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK. From an activity, the new screen joins that activity's task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation such as a rotation, the request already shown
        // is not made again. Its result still arrives in onRequestPermissionsResult.
        if (savedInstanceState == null) {
            String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            // A missing extra becomes an empty array rather than null.
            ActivityCompat.requestPermissions(this, permissions != null ? permissions : new String[0], PermissionHelper.REQUEST_CODE_ACTIVITY_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.add(TAG, ": onRequestPermissionsResult: requestCode=", requestCode);
        PermissionHelper.handleOnRequestPermissionResult(this, requestCode, permissions, grantResults);
        // Finishes right after the hand-off so the empty screen does not stay on top.
        finish();
    }
}
