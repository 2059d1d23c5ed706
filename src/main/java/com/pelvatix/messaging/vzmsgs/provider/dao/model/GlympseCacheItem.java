package com.pelvatix.messaging.vzmsgs.provider.dao.model;

import android.net.Uri;

/**
 * Column names, type and flag values, and content URIs for the glympse tables. Both URIs share the
 * bvolte.v4b.vma authority used by the other provider tables.
 */
public interface GlympseCacheItem {

    /**
     * The ID of glympse.
     */
    public String CODE = "code";
    /**
     * The starttime.
     */
    public String START_TIME = "starttime";
    /**
     * The endtime.
     */
    public String END_TIME = "endtime";

    /**
     * Forwarded flag column. It is compared against YES or NO below.
     */
    public String FWDED = "forwarded";

    public String RESPONDED="responded";

    /**
     * The type of glympse glympse->0, request->1.
     */
    public String TYPE = "type";

    /** The glympse msgid. */
    public String MSG_ID = "msgid";

    /** The thread id. */
    public String THREAD_ID = "threadid";

    /** Glympse message associated with mms or sms. */
    public String IS_SMS = "issms";

    /** The MDN tied to the glympse message. */
    public String MDN = "mdn";

    /**
     * Values stored in the TYPE column. TYPE_UNKNOWN is -1, outside the stored 0 and 1 range.
     */
    public int TYPE_UNKNOWN = -1;
    public int TYPE_GLYMPSE = 0;
    public int TYPE_REQUEST = 1;

    /**
     * Integer flag values for the yes/no columns, since they are stored as integers and not as
     * booleans.
     */
    public int YES = 1;
    public int NO = 0;

    public String GLYMPSE_TABLE_NAME = "glympse_table";
    /**
     * This URI is built from the table name, so renaming GLYMPSE_TABLE_NAME also changes the URI.
     */
    public Uri GLYMPSE_URI = Uri.parse("content://bvolte.v4b.vma/"+GLYMPSE_TABLE_NAME);

    public String OUTGOING_GLYMPSE_TABLE_NAME = "outgoing_glympse";
    public Uri GLYMPSE_OUTGOING_URI = Uri.parse("content://bvolte.v4b.vma/"+OUTGOING_GLYMPSE_TABLE_NAME);

}
