/*
 * Receives SMS broadcasts, logs the runtime class name and hands each intent to the inherited
 * onReceiveWithPrivilege with the privilege flag set to true.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.content.Intent;

public class PrivilegedSmsReceiver  extends SmsReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d(this.getClass() + " onReceive()");
        onReceiveWithPrivilege(context, intent, true);
    }
}
