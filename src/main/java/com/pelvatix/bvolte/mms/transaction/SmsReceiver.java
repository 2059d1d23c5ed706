/*
 * Filters incoming SMS broadcasts and hands accepted ones to SmsReceiverService while a partial
 * wake lock keeps the device awake. onReceive sends every broadcast down the unprivileged path,
 * where SMS actions are dropped, so SMS handling needs a caller that passes privileged as true. A
 * registered PIN interceptor can consume a matching PIN message before it is stored. The wake lock
 * is shared through a static field: beginStartingService acquires it, and the started service must
 * call finishStartingService with its start id to release it.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Telephony.Sms.Intents;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvatix.bvolte.mms.DeviceConfig;
import com.pelvatix.bvolte.mms.MmsConfig;
import com.pelvatix.bvolte.mms.util.Util;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

public class SmsReceiver extends BroadcastReceiver {
    private static SmsReceiver sInstance=null;

    /**
     * Guards both the lazy creation of the wake lock and each acquire and release, so a release
     * cannot fall between another caller's acquire and startService.
     */
    private static final Object mStartingServiceSync = new Object();
    private static PowerManager.WakeLock mStartingService;

    public static final String SMS_DELIVER_ACTION =
            "android.provider.Telephony.SMS_DELIVER";

    public static void beginStartingService(Context context, Intent intent) {
        synchronized (mStartingServiceSync) {
            if (mStartingService == null) {
                PowerManager pm =
                    (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                mStartingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "StartingAlertService");
                // The lock is not reference counted, so one release frees it however many times it
                // was acquired.
                mStartingService.setReferenceCounted(false);
            }
            mStartingService.acquire();
            Log2.d(SmsReceiver.class, "onReceiveWithPrivilege - start service");
            context.startService(intent);
        }
    }

    public static void finishStartingService(Service service, int startId) {
        synchronized (mStartingServiceSync) {
            if (mStartingService != null) {
                // stopSelfResult returns true only when startId is the latest start request, so
                // the lock stays held while newer intents are still queued for the service.
                if (service.stopSelfResult(startId)) {
                    mStartingService.release();
                }
            }
        }
    }

    public static synchronized SmsReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SmsReceiver();
        }
        return sInstance;
    }

    /**
     * Classifies a message by sender length: five- and four-digit senders must match fixed short
     * codes, and longer senders are checked by the prefix of their last twelve characters. Any
     * other length is never app-directed.
     */
    private boolean isAppDirectedMessages(String senderNumFull,String message){

        int senderNumLen = senderNumFull.length();

        Log2.d(getClass(), "isAppDirectedMessages sender: "+senderNumFull +" message: "+message);

        boolean isAppDirectedMessage = false;
        if(senderNumLen == 5){
            if( senderNumFull.equals("47205") || senderNumFull.equals("10801") ){
                isAppDirectedMessage = true;
            }
        } else if( senderNumLen == 4) {
            if( senderNumFull.equals("2635") || senderNumFull.equals("6250")){
                isAppDirectedMessage = true;
            }
            else if( senderNumFull.equals("5555")){
                // For this sender, a non-empty body counts as app-directed unless it has both the
                // fixed prefix and the fixed phrase.
                if( !TextUtils.isEmpty(message) ){
                    if( !(message.startsWith("VZW Free Msg: Verizon Messages") &&
                          message.contains("Integrated Messaging")) ){
                        isAppDirectedMessage = true;
                    }
                }
            }
        } else if( senderNumLen >= 12 ) {
            // For example, a 14-character sender "+1900012345678" gives "900012345678", which
            // starts with "9000" and so returns true.
            String appendix = senderNumFull.substring(senderNumLen -12);
            if( appendix.startsWith("9000") ||
                appendix.startsWith("9100") ||
                appendix.startsWith("8000") ||
                appendix.startsWith("118012222")){
                isAppDirectedMessage = true;
            }
        }
        Log2.d(getClass(), "isAppDirectedMessages isAppDirectedMessage: "
                + isAppDirectedMessage);
        return isAppDirectedMessage;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        onReceiveWithPrivilege(context, intent, false);
    }

    protected void onReceiveWithPrivilege(Context context, Intent intent,
            boolean privileged) {

        Log2.d(getClass(), "onReceiveWithPrivilege: privileged = " + privileged +
                                            ", intent = " + Util.dumpIntent(intent, "  "));

        try {
            ApplicationSettings settings2 = ApplicationSettings.getInstance();
            if (settings2 == null || !settings2.hasInitCompleted()) {
                Log2.d(getClass(), "onReceiveWithPrivilege: VMASDK is not initialized, ignoring SMS.");
                return;
            }
        } catch (IllegalStateException ex) {
            Log2.d(getClass(), "onReceiveWithPrivilege: VMASDK is not initialized, ignoring SMS.");
            return;
        }

        // The lookup is repeated because the guard's settings are local to the try block.
        ApplicationSettings settings = ApplicationSettings.getInstance();

        if (MmsConfig.isTabletDevice()) {
            Log2.d(getClass(), "Received incoming SMS on tablet - don't handle it");
            return;
        } else if (settings != null && !settings.isDefaultMessagingApp()) {
            Log2.d(getClass(), "Received incoming SMS without being default SMS app - don't handle it");
            return;
        }

        String action = intent.getAction();
        // SMS actions are only handled when delivered through the privileged path
        if (!privileged && (Intents.SMS_RECEIVED_ACTION.equals(action) ||
                Intents.SMS_DELIVER_ACTION.equals(action))) {
            return;
        } else if(Intents.SMS_RECEIVED_ACTION.equals(action) ||
                Intents.SMS_DELIVER_ACTION.equals(action) ){

            // Only the first message in the intent supplies the sender and body for the checks
            // below.
            SmsMessage[] messages = Intents.getMessagesFromIntent(intent);
            String senderNum = messages[0].getDisplayOriginatingAddress();
            String message = messages[0].getDisplayMessageBody();

            if (ApplicationSettings.getInstance(context.getApplicationContext()).isPinInterceptorRegistered()){

                if(senderNum.startsWith("+1")){
                    // Dropping the "+1" lets the twelve-character comparison below match senders
                    // in either form.
                    senderNum = senderNum.substring(2);
                    Log2.d(SmsReceiver.class,"sender address changed to "+senderNum);
                }

                if("900080004102".equalsIgnoreCase(senderNum)){
                    Log2.d(SmsReceiver.class,"Service Messaage ");
                    if(message.startsWith("VZ Messages PIN:") || message.startsWith(":") ){
                        Log2.d(getClass()," Got the pin donot write to db ");
                        Intent pinIntent = new Intent("smsreceiver.pin");
                        pinIntent.putExtra("pin",message);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(pinIntent);
                        // The PIN goes only to in-process listeners, and the broadcast is aborted
                        // so lower-priority receivers do not get it.
                        abortBroadcast();
                        return;
                    }
                }

            } else if(!DeviceConfig.OEM.isKitKat){

                // Only the high-priority subclass skips app-directed messages, which leaves them
                // to other receivers.
                if( (this instanceof PriorityPrivilegedSmsReceiver) && isAppDirectedMessages(senderNum,message) ){
                    Log2.d(" the message is directed for another app so donot handle it in HighPriorityReceiver");
                    return;
                }

            }
        }

        intent.setClass(context, SmsReceiverService.class);
        // The broadcast's current result code goes to the service with the intent.
        intent.putExtra("result", getResultCode());
        beginStartingService(context, intent);

        // Only an ordered SMS broadcast is aborted, so the message is not delivered again to
        // lower-priority receivers after the service has it.
        if (isOrderedBroadcast() && (Intents.SMS_RECEIVED_ACTION.equals(action) ||
                Intents.SMS_DELIVER_ACTION.equals(action))) {
            Log2.d(getClass(), "onReceiveWithPrivilege - abort broadcast");
            abortBroadcast();
        }
    }
}
