/*
 * Gives only SUCCESS, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED, from
 * the package manager alone. It never gives the library's SERVICE_INVALID, which the library
 * returns for a package that fails its signature check.
 */
package standin.playservices;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the device's Google Play services as the Play services library checks them
 * (GoogleApiAvailability and the maps library both ask here): the services' package is looked up on
 * the phone, and is missing, too old, disabled or there, as on a phone. The phone's part is the
 * package itself (install() puts it there); the check of Google's signature on it is the device's
 * trust in its own package and is left out, as no package made on this host carries that signature.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        PackageInfo services;
        try {
            services = context.getPackageManager().getPackageInfo(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
        // versions compare without their last three digits, as the library does
        if (services.versionCode / 1000 < minApkVersion / 1000) {
            return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
        if (services.applicationInfo != null && !services.applicationInfo.enabled) {
            return ConnectionResult.SERVICE_DISABLED;
        }
        return ConnectionResult.SUCCESS;
    }

    /** The phone has Google Play services, at the version the app's library asks for. */
    public static void install(Context context) {
        PackageInfo services = new PackageInfo();
        services.packageName = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE;
        services.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        services.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(services);
    }
}
