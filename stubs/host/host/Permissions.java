package host;

import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The phone's answer to whether the app holds a permission (PackageManager.checkPermission), which
 * also decides whether a broadcast that requires one reaches the app's receivers. Robolectric counts
 * each permission that the app declares as held; a phone holds the platform's ones
 * (android.permission.*) that the app declares only as the user allows them (those the app declares
 * are runtime ones, or system ones that it never gets), which the permissions granted record. The
 * app's own permissions are held as declared.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class Permissions extends ShadowApplicationPackageManager {

    @Override
    @Implementation
    protected int checkPermission(String permName, String pkgName) {
        int declared = super.checkPermission(permName, pkgName);
        Context app = RuntimeEnvironment.getApplication();
        if (declared == PackageManager.PERMISSION_GRANTED && permName.startsWith("android.permission.")
                && app.getPackageName().equals(pkgName)) {
            return app.checkSelfPermission(permName);
        }
        return declared;
    }
}
