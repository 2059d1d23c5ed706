package com.meldevo.sdk.managers.version;

import android.content.Context;

/**
 * Manager to get version info about the current client.
 */
public class VersionManager extends VersionManagerAbstract {

    /**
     * Constructs a VersionManager.
     *
     * @param context Application context.
     */
    public VersionManager(final Context context) {
        // The context is only stored by the parent class, and neither class shown reads it.
        super(context);
    }

    /**
     * Gets the result of the version check.
     *
     * @return Result of the version check.
     */
    @Override
    public String getResult() {
        return super.getResult();
    }

    /**
     * Returns a flag indicating whether the version result is OK.
     *
     * @return True if the version result is OK, False otherwise.
     */
    @Override
    public boolean isVersionOK() {
        // False both when the version check failed and when no client version is available yet.
        return super.isVersionOK();
    }
}
