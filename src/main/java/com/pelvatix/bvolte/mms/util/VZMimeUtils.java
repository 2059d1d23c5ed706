/*
 * Looks up video file extensions from MIME types and back, using two static maps filled once when
 * the class loads. Null or empty input returns null from the getters and false from the has
 * checks.
 */
package com.pelvatix.bvolte.mms.util;

import java.util.HashMap;
import java.util.Map;

public class VZMimeUtils {
    /**
     * Holds the first extension added for each MIME type, so video/3gpp2 maps to 3gpp2, not 3g2.
     */
    private static final Map<String, String> mimeTypeToExtensionMap = new HashMap<String, String>();
    /**
     * Every extension maps back to its MIME type, so both 3gpp2 and 3g2 give video/3gpp2.
     */
    private static final Map<String, String> extensionToMimeTypeMap = new HashMap<String, String>();

    static {
        add("video/3gpp", "3gpp");
        add("video/3gp", "3gp");
        add("video/3gpp2", "3gpp2");
        add("video/3gpp2", "3g2");
    }

    private VZMimeUtils() {
    }

    private static void add(String mimeType, String extension) {
        if (!mimeTypeToExtensionMap.containsKey(mimeType)) {
            mimeTypeToExtensionMap.put(mimeType, extension);
        }
        extensionToMimeTypeMap.put(extension, mimeType);
    }

    public static String getExtensionFromMimeType(String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            return null;
        }

        // The map key must match exactly, case included, so "Video/3gpp" returns null.
        return mimeTypeToExtensionMap.get(mimeType);
    }

    public static String getMimeTypeFromExtension(String extension) {
        if (extension == null || extension.isEmpty()) {
            return null;
        }

        return extensionToMimeTypeMap.get(extension);
    }

    public static boolean hasExtension(String extension) {
        if (extension == null || extension.isEmpty()) {
            return false;
        }

        return extensionToMimeTypeMap.containsKey(extension);
    }

    public static boolean hasMimeType(String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            return false;
        }

        return mimeTypeToExtensionMap.containsKey(mimeType);
    }
}
