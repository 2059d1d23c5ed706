/*
 * Handles SMS broadcasts delivered through the dynamically registered high-priority filter by
 * logging the arrival and passing the intent to the inherited privileged handling with the flag
 * true.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.content.Intent;

public class PriorityPrivilegedSmsReceiver extends PrivilegedSmsReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d(PriorityPrivilegedSmsReceiver.class + " onReceive()");
        onReceiveWithPrivilege(context, intent, true);
    }
}
