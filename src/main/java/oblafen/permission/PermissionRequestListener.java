/*
 * Reports a finished permission request: done flag, requested and denied permissions.
 */
package oblafen.permission;

public interface PermissionRequestListener {
	void onRequestCompleted(boolean done, String[] permissions, String[] deniedPermissions);
}
