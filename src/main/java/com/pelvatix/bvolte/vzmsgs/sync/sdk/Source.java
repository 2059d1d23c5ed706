/*
 * Lists the origins a message can come from, each with a numeric code, a text name and a string
 * resource id for display.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import com.pelvatix.messaging.vzmsgs.common.R;

public enum Source {
    WEB(0, "WEB", R.string.source_web), 
    IMAP(1, "IMAP", R.string.source_connected_device), 
    PHONE(2, "PHONE",
            R.string.source_phone), 
    PHONE_WIFI(3, "PHONE_WIFI", R.string.source_phone_over_wifi), 
   GIFTING(4, "GIFTING", R.string.source_gifting);

    private final int code;
    private final int resid;
    private final String desc;

    Source(int code, String desc, int resid) {
        this.code = code;
        this.desc = desc;
        this.resid = resid;
    }

    /**
     * Linear scan by code; an unknown code returns null, which callers must handle.
     */
    public static Source get(int code) {
        for (Source src : Source.values()) {
            if (src.code == code)
                return src;
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public int getResid() {
        return resid;
    }

}
