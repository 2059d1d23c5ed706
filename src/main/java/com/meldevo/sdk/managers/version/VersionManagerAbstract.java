package com.meldevo.sdk.managers.version;

import android.content.Context;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.utils.ClientVersion;

/**
 * Manager to get version info about the current client.
 */
class VersionManagerAbstract {

    private static final String TAG = "VersionManager";

    /**
     * The {@link Context} of the application.
     */
    private final Context context;

    /**
     * Constructs a VersionManager.
     *
     * @param context Application context.
     */
    VersionManagerAbstract(final Context context) {
        this.context = context;
    }

    /**
     * Gets the result of the version check.
     *
     * @return Result of the version check, or null if no client version is available.
     */
    String getResult() {

        // The client version is read fresh on each call, so results change once the service
        // reports a version.
        final ClientVersion clientVersion = OblafenController.getInstance().getOblafenServiceBinder().getClientVersion();
        Log.addLog(TAG, ": getResult: clientVersion=", clientVersion);

        // A missing client version is reported as null rather than an empty string.
        if (clientVersion != null) {
            // The log tag says isVersionOK even though this is getResult, so searches by method
            // name find both.
            Log.addLog(TAG, ": isVersionOK: result=", clientVersion.result);
            return clientVersion.result;
        }

        return null;
    }

    /**
     * Returns a flag indicating whether the version result is OK.
     *
     * @return True if the version result is OK, False otherwise.
     */
    boolean isVersionOK() {

        // This repeats the lookup in getResult, so the two calls may see different client
        // versions.
        final ClientVersion clientVersion = OblafenController.getInstance().getOblafenServiceBinder().getClientVersion();
        Log.addLog(TAG, ": isVersionOK: clientVersion=", clientVersion);

        if (clientVersion != null) {
            Log.addLog(TAG, ": isVersionOK: isOk=", clientVersion.isOk());
            return clientVersion.isOk();
        }

        // A missing client version counts as not OK, so callers cannot tell "unknown" from
        // "failed" here.
        return false;
    }
}
