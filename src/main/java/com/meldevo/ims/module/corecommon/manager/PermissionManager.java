/*
 * Sends runtime permission results to registered listeners, and each listener sees only the
 * permissions it registered for. A lazily created singleton holds a WeakHashMap from each listener
 * to its permission names. The host passes the system callback to onPermissionChanged, which
 * groups the results per listener and calls each matching listener once. The static helpers check
 * permissions without touching this registry.
 */
package com.meldevo.ims.module.corecommon.manager;

import pub.devrel.easypermissions.EasyPermissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class PermissionManager {

    private static final String TAG = "PermissionManager";
    private static PermissionManager instance;
    /**
     * The keys are weak, so the map does not keep a listener alive. An entry disappears once its
     * listener is no longer strongly referenced elsewhere.
     */
    private final WeakHashMap<PermissionManagerListener, String[]> permissionManagerListeners = new WeakHashMap<>();

    private PermissionManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public static boolean checkPermissions(final Context context, @NonNull final String... permissions) {
        // True only if every listed permission is granted.
        return EasyPermissions.hasPermissions(context, permissions);
    }

    /**
     * The result runs parallel to the input, so hasPermissions[i] answers permissions[i].
     */
    public static boolean[] checkIndividualPermissions(Context context, String[] permissions) {
        boolean[] hasPermissions = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            hasPermissions[i] = ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED;
        }

        return hasPermissions;
    }

    private int[] toIntArray(List<Integer> grantResults) {
        final int[] intArray = new int[grantResults.size()];
        for (int i = 0; i < grantResults.size(); i++) {
            intArray[i] = grantResults.get(i);
        }
        return intArray;
    }

    public void addPermissionListener(PermissionManagerListener listener, String[] permissions) {
        a.q.a.a.b.Logger.debug("PermissionManager addPermissionListener: listener=" + listener);
        WeakReference weakReferencePermissionManagerListener = new WeakReference<>(listener);

        // Registering the same listener again replaces its permission list instead of merging the
        // two. The array must not be null, because onPermissionChanged wraps it with
        // Arrays.asList.
        permissionManagerListeners.put(listener, permissions);
    }

    /**
     * permissions and grantResults must be parallel, and grantResults must be at least as long.
     * Example: for [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED], a listener registered for
     * [RECORD_AUDIO] receives [RECORD_AUDIO] and [DENIED]. A listener registered only for LOCATION
     * is not called at all.
     */
    public void onPermissionChanged(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        a.q.a.a.b.Logger.debug("PermissionManager onPermissionChanged: requestCode=" + requestCode);

        Set<PermissionManagerListener> keys = permissionManagerListeners.keySet();
        // Results are collected per listener first, so each listener gets one call per request,
        // with its permissions in the order the system reported them.
        Map<PermissionManagerListener, PermissionResult> result = new HashMap<>();

        for (int i = 0; i < permissions.length; i++) {
            String currentPermission = permissions[i];
            int currentGrantResult = grantResults[i];
            a.q.a.a.b.Logger.debug("PermissionManager onPermissionChanged: currentPermission=" + currentPermission + " => " + (currentGrantResult == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
            for (PermissionManagerListener listener : keys) {
                String[] permissionsRequiredByListener = permissionManagerListeners.get(listener);
                if (Arrays.asList(permissionsRequiredByListener).contains(currentPermission)) {
                    if (!result.containsKey(listener))
                        result.put(listener, new PermissionResult());
                    result.get(listener).addPermissionResult(currentPermission, currentGrantResult);
                }
            }
        }


        // Callbacks run over this separate result map, so a listener that removes itself from the
        // registry during the call does not disturb the loop.
        for (PermissionManagerListener listener : result.keySet()) {
            String[] listenerPermissions = new String[result.get(listener).permissions.size()];
            result.get(listener).permissions.toArray(listenerPermissions);
            listener.onPermissionChanged(requestCode, listenerPermissions, toIntArray(result.get(listener).grantResults));
        }
    }

    public void removePermissionListener(PermissionManagerListener listener) {
        a.q.a.a.b.Logger.debug("PermissionManager removePermissionListener: listener=" + listener);
        permissionManagerListeners.remove(listener);
    }

    /**
     * Two parallel lists that addPermissionResult fills together, so index i in each refers to the
     * same permission.
     */
    private class PermissionResult {
        public List<String> permissions = new ArrayList<>();
        public List<Integer> grantResults = new ArrayList<>();

        public PermissionResult() {

        }

        public void addPermissionResult(String permission, int grantResult) {
            permissions.add(permission);
            grantResults.add(grantResult);
        }
    }

    public interface PermissionManagerListener {
        void onPermissionChanged(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
