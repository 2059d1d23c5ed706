/*
 * Contract for listening to permission changes, listing required and missing permissions, checking
 * an array of them or running an overall check, and handling them.
 */
package com.meldevo.ims.mvplibrary.common;

public interface PermissionHandler {

    void registerPermissionChangedListener();
    void unregisterPermissionChangedListener();

    String[] getRequiredPermissions();
    String[] getMissingPermissions();
    boolean[] checkPermissions(String[] permissions);
    boolean checkPermission();

    void handlePermission();
}
