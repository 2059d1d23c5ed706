/*
 * Storage locations, each with a label used by create and toString and a directory name on disk;
 * DbUtils looks up database files under DATABASES.
 */
package com.pelvatix.messaging.internal.enums;

public enum FileStorageLocation {
    FILES("Files", "files"),
    DATABASES("Databases", "databases"),
    APP_PARTS("AppParts", "app_parts");

    private String value;
    private String directoryName;

    FileStorageLocation(String val, String directoryName) {
        value = val;
        this.directoryName = directoryName;
    }

    /**
     * Matches only the label, not the directory name: create("AppParts") gives APP_PARTS, but
     * "app_parts" or null gives null.
     */
    public static FileStorageLocation create(String s) {
        if (s != null) {
            if (s.equals(FILES.value)) {
                return FILES;
            } else if (s.equals(DATABASES.value)) {
                return DATABASES;
            } else if (s.equals(APP_PARTS.value)) {
                return APP_PARTS;
            }
        }

        return null;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public String getValue(){
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
