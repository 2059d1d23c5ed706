/*
 * Extends android.os.Environment with three static storage queries. The two directory methods
 * return null and the removable check returns false, whatever the argument.
 */
package com.pelvatix.os;

import java.io.File;

/**
 * Provides access to environment variables.
 */

public class Environment extends android.os.Environment {

    public static File getExternalStorageDirectory(String arg) {
        return null;
    }

    public static boolean isExternalStorageRemovable(String arg) {
        return false;
    }

    public static File[] getExternalStorage() {
        return null;
    }
}
