/*
 * Carries the result of an IDLE wait, and the callback through which the store reports mailbox
 * changes and XTYPE typing events while that wait runs.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common;

import com.sun.mail.iap.Response;

import java.util.ArrayList;

/**
 * Outcome of an XIDLE wait on the message store: whether it ended on a mailbox update.
 */
public interface XIdle {

    /**
     * Told of the untagged responses that arrive during the XIDLE wait.
     */
    public interface XIDLEStatusListener {
        void onUpdate(Response data);

        void onXTypeEvent(String type, ArrayList<String> recipients, boolean typing, Response data);
    }

    boolean isXUpdate();
}
