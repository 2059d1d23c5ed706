/*
 * Pairs a content uri with an int media code. A mediaType that is never set keeps 0, which equals
 * VIDEO.
 */
package oblafen.messaging.model;

import android.net.Uri;

public class AttachmentItem {
    public static int IMAGE = 1;
    public static int LOCATION = 2;
    public static int VCARD = 3;
    public static int AUDIO = 4;
    public static int FILE = 5;
    public static int VIDEO = 0;

    public int mediaType;
    public Uri uri;
}
