package com.pelvatix.os;

/**
 * Information about the industrial design and manufacturing of the device.
 */

public class Build extends android.os.Build {

    /**
     * Always null, so callers must handle a missing software version string.
     */
    public static final String SW_VERSION = null;

}
