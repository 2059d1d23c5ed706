package com.pelvatix.bvolte.mms.transaction;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that handles SMS intents with privilege.
 */
public class KitKatPrivilegedSmsReceiver extends SmsReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Passing true marks this broadcast as arriving with privilege; the base SmsReceiver
        // decides how that changes handling.
        onReceiveWithPrivilege(context, intent, true);
    }
}
