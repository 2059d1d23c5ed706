/*
 * Runs SMS work on a background HandlerThread: onStartCommand passes each start intent and its
 * startId to ServiceHandler, which dispatches by action to the receive, sent-result, boot,
 * service-state, Wi-Fi and send handlers, and then reports the startId back to SmsReceiver.
 * Incoming messages become ContentValues, are checked against the VMA mapper while its write lock
 * is held, and are stored through the MessageStore. Outgoing messages go one at a time:
 * sendFirstQueuedMessage hands the next queued row to SmsSingleRecipientSender, and the sent
 * broadcast for that message's last part starts the next one. The mSending flag stops a Wi-Fi or
 * explicit send request from starting a second send while one is in flight.
 */
package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Inbox;
import android.provider.Telephony.Sms.Intents;
import android.speech.tts.TextToSpeech;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.google.android.mms.MmsException;
import com.pelvatix.bvolte.mms.data.Contact;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.bvolte.mms.util.Util;
import com.pelvatix.bvolte.sync.service.ProvisioningService;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.VMASyncMessageMapper;
import com.pelvatix.bvolte.vzmsgs.vma.VMAServiceManager;
import com.pelvatix.messaging.vzmsgs.AppInitPhase;
import com.pelvatix.messaging.vzmsgs.AppUtils;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.sync.SyncClient;

import java.util.Date;

/**
 * Worker service that stores incoming SMS and sends queued messages on a
 * background thread instead of the main thread.
 */
public class SmsReceiverService extends Service {
	
    /**
     * Action carried by the sent PendingIntents that SmsSingleRecipientSender builds;
     * handleMessage routes it to handleSmsSent.
     */
    public static final String MESSAGE_SENT_ACTION = "com.android.mms.transaction.MESSAGE_SENT";
    /**
     * Boolean extra that the sender sets to true only on the last part's intent, so the next
     * queued message starts only after the whole multipart message has reported back.
     */
    public static final String EXTRA_MESSAGE_SENT_SEND_NEXT ="SendNextMsg";
    /**
     * Action that asks the handler to start sending queued messages if no send is already in
     * flight.
     */
    public static final String ACTION_SEND_MESSAGE = "com.pelvatix.sms.transaction.SEND_MESSAGE";

    private static final String TAG = "SmsReceiverService";
    /**
     * Extra key holding the MessageStore row id of an outgoing message, used by both sent and
     * delivery-report intents; a missing value reads as 0.
     */
    public static final String INTENT_ROW_ID = "rowId";

    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    /**
     * Set after sendMessage succeeds and cleared when a sent result with a row id arrives or when
     * sending throws; handleSendMessage does nothing while it is set.
     */
    private boolean mSending;
    private int mResultCode;

    /**
     * May be null after onCreate if the SDK is not initialized; the handlers use it only after
     * waitForInit(INIT_START) has returned.
     */
    private MessageStore store;
    private VMASyncMessageMapper mapper;
    private ApplicationSettings settings;

    private MediaPlayer mp;
    private TextToSpeech  tts;
   
    private String textToSend;
    private String sender;
    /**
     * Set to true by insertMessage and to false in onCreate; the playback waits in handleMessage
     * poll it before they check tts or mp.
     */
    private boolean isIniting;
    private final Handler mToastHandler = new Handler(Looper.getMainLooper());

    public SmsReceiverService() {}

    /**
     * Builds the inbox columns shared by new and replacing messages. DATE is the local receive
     * time in ms, not the SMSC timestamp, READ and SEEN start at 0, and SUBJECT is set only when
     * the pseudo-subject is non-empty. Callers add BODY, TYPE and ERROR_CODE themselves.
     */
    private ContentValues extractContentValues(SmsMessage sms) {
        ContentValues values = new ContentValues();

        String address = sms.getDisplayOriginatingAddress();
        Log2.d(SmsReceiverService.class, "Address from SMS: " + address);
        values.put(Inbox.ADDRESS, address);

        values.put(Inbox.DATE, Long.valueOf(System.currentTimeMillis()));
        values.put(Inbox.PROTOCOL, sms.getProtocolIdentifier());
        values.put(Inbox.READ, 0);
        values.put(Inbox.SEEN, 0);
        if (sms.getPseudoSubject().length() > 0) {
            values.put(Inbox.SUBJECT, sms.getPseudoSubject());
        }
        values.put(Inbox.REPLY_PATH_PRESENT, sms.isReplyPathPresent() ? 1 : 0);
        values.put(Inbox.SERVICE_CENTER, sms.getServiceCenterAddress());
        return values;
    }

    @Override
    public void onCreate() {
    	this.isIniting=false;
    	// Settings must be loaded before the store is taken from them below.
    	this.settings=ApplicationSettings.getInstance(this);

        // Start up the thread running the service, so the main thread is not blocked.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
        // Because the handler is bound to the background looper, all intents are processed one
        // after another in arrival order, off the main thread.
        mServiceHandler = new ServiceHandler(mServiceLooper);
        
        mapper = VMASyncMessageMapper.getInstance();
        store=settings.getMessageStore();
        if(null==store){
        	Log2.warn("SMSReceiver:onCreate(), null == store, VMASDK is not initialized.");
        }
    }

    @Override
    public void onDestroy() {
        // Stop and release the TextToSpeech object if there is one.
        if (tts!=null){
        	tts.stop();
        	tts.shutdown();
        	tts=null;
        }
        // Looper.quit drops messages still waiting in the queue, so start intents that have not
        // been handled are not processed after destroy.
        mServiceLooper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log2.d(SmsReceiverService.class,
                "onStartCommand: #" + startId + ": " + Util.dumpIntent(intent, "  "));

        mResultCode = intent != null ? intent.getIntExtra("result", 0) : 0;

        // Carries the intent and startId to the background thread. START_NOT_STICKY means the
        // system does not recreate the service just to redeliver a null intent after it is killed.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
        return Service.START_NOT_STICKY;
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The startId is handed to SmsReceiver.finishStartingService at the end on every path,
            // including a null intent or an unrecognized action.
            int serviceId = msg.arg1;
            Intent intent = (Intent)msg.obj;

            if (intent != null) {
                String action = intent.getAction();
                Log2.d(ServiceHandler.class, "handleMessage: " + "intent = " + Util.dumpIntent(intent, "  "));
                // Blocks until app initialization reaches INIT_START, so that the settings and
                // store used by every branch below are ready.
                settings.waitForInit(AppInitPhase.INIT_START);
                if (MESSAGE_SENT_ACTION.equals(intent.getAction())) {
                    // The errorCode extra is only recorded with the status; the send outcome
                    // itself is read from the "result" extra inside handleSmsSent.
                    int resultCode = intent.getIntExtra("errorCode", 0);
                    handleSmsSent(intent, resultCode);
                } else if (Intents.SMS_RECEIVED_ACTION.equals(action)
                        || Intents.SMS_DELIVER_ACTION.equals(action)) {
                    int resultCode = intent.getIntExtra("errorCode", 0);
                    handleSmsReceived(intent, resultCode);
                } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                    handleBootCompleted();
                } else if ("android.intent.action.SERVICE_STATE".equals(action)) {
                    handleServiceStateChanged(intent);
                }else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
                	// Only a connected network state leads to a send attempt. A null or
                	// disconnected NetworkInfo is logged and otherwise ignored.
                	NetworkInfo info= (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                	if(info!= null && info.isConnected()){
                		//we received a wifi connection info
                		Log2.d(ServiceHandler.class, "WiFi Connection Found." + "info=" + info.getState());
                		handleSendMessage();
                	}else{
                		Log2.d(ServiceHandler.class, "No WiFi Connection Found." + "info=" + (info != null ? info.getState() : null));
                	}
                }
                else if(ACTION_SEND_MESSAGE.endsWith(action)){
                	handleSendMessage();
                }
            }
            
            // Wait until any text-to-speech output has finished.
            if (tts!=null){
            	
            	// Polls every 500 ms. An interruption is printed and the polling goes on.
            	while(isIniting){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            	}
            	// Holds the handler thread, and with it the finish call below, until speech output
            	// has ended.
            	while(tts.isSpeaking()){
	                try {
	                    Thread.sleep(500);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	                
	                Log2.d("Not finished speaking yet");
            	}
            }
            
            if (mp!=null){
            	
	            while(isIniting){
	                try {
	                    Thread.sleep(500);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	            
	            while(mp.isPlaying()){
	                try {
	                    Thread.sleep(500);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	                Log2.d("mp not null");
	            }	
	            // The player is released and cleared here, so it is reused by no later message.
	            mp.release();
	            mp=null;
            }
            
            // Runs last, so the startId is reported only after the work and any playback are done.
            SmsReceiver.finishStartingService(SmsReceiverService.this, serviceId);
        }
    }

    private void handleSendMessage() {
        // While a send is in flight, its own sent result calls sendFirstQueuedMessage, so no
        // second send is started here.
        if (!mSending) {
            sendFirstQueuedMessage();
        }
    }

    private void handleSmsSent(Intent intent, int resultCode) {
        long rowId = intent.getLongExtra(INTENT_ROW_ID, 0L);
        // With no row id the intent is logged and dropped, and mSending stays unchanged.
        if (rowId == 0L) {
            Log2.warn(SmsReceiverService.class, "handleSmsSent: no rowId in intent: " + Util.dumpIntent(intent, "  "));
            return;
        }

        // Cleared before the outcome is examined, so that every branch below may start the next
        // send.
        mSending = false;
        boolean sendNextMsg = intent.getBooleanExtra(EXTRA_MESSAGE_SENT_SEND_NEXT, false);

        switch (intent.getIntExtra("result", 0)) {
            case Activity.RESULT_OK:
                Log2.d(SmsReceiverService.class, "handleSmsSent: sent rowId: " + rowId);
                store.setMessageStatus(rowId, MessageType.SMS, null, MessageStatus.SENT,
                        false, 0, resultCode, null, true, true, null, null);
                // sendFirstQueuedMessage() checks the database to get the oldest
                // QUEUED message, so we don't have to do anything specific here
                // like searching for that
                // message and saving the uri.
                if (sendNextMsg) {
                    sendFirstQueuedMessage();
                }
                break;
            // When the radio is off or there is no service, the message is first handed to VMA.
            // Only when the VMA channel is off does the row go back to QUEUED. In that case
            // service-state and Wi-Fi broadcasts are registered so that handleServiceStateChanged
            // or the Wi-Fi branch resends it later, and sendNextMsg is not acted on.
            case SmsManager.RESULT_ERROR_RADIO_OFF:
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                // No service: try sending over wifi, otherwise queue the message
                if (sendSmsOverVMA(rowId, resultCode)) {
                    Log2.d(SmsReceiverService.class, "MMSOVERWIFI handleSmsSent: no service, trying wifi: " + rowId);
                    if (sendNextMsg) {
                        sendFirstQueuedMessage();
                    }
                } else {
                    // We got an error with no service or no radio. Register for state
                    // changes so when the status of the connection/radio changes, we can try
                    // to send the queued up messages.
                    Log2.d(SmsReceiverService.class, "handleSmsSent: no service, queuing message " + rowId);
                    registerForServiceStateChanges();

                    // We couldn't send the message, put in the queue to retry later.
                    store.setMessageStatus(rowId, MessageType.SMS, null, MessageStatus.QUEUED,
                            true, 0, resultCode, null, false, true, null, null);
                }
                break;
            // Any other result is handed to VMA if the channel is enabled and otherwise marked
            // FAILED. In both cases the queue moves on when this was the last part.
            default:
                if (!sendSmsOverVMA(rowId, resultCode)) {
                    messageFailedToSend(rowId, resultCode);
                }
                if (sendNextMsg) {
                    sendFirstQueuedMessage();
                }
                break;
        }
    }

    private void handleSmsReceived(Intent intent, int error) {
        // Each element is one PDU part of the message. msgs[0] supplies the header fields used for
        // logging and for the replace check.
        SmsMessage[] msgs = Intents.getMessagesFromIntent(intent);
        SmsMessage sms = msgs[0];
        Log2.d(SmsReceiverService.class, "WHITEBOXTESTING: "+"SMSC: "+" address: "+msgs[0].getOriginatingAddress()+", timestamp: "+msgs[0].getTimestampMillis() + ", and GMT:" + new Date(msgs[0].getTimestampMillis())+", body: "+msgs[0].getMessageBody() );

        MessageData message = insertMessage(this, msgs, error);

        if (message != null) {
            Log2.d(SmsReceiverService.class, "INCOMING:SMS: "+
                            "luid: " + message.rowId + ", replace: " + sms.isReplace() + ", threadId: " + message.threadId +
                            ", address: "+sms.getOriginatingAddress()+", body: "+sms.getMessageBody()+", timestamp: "+sms.getTimestampMillis());
        }

        // When provisioned, an on-demand sync starts after every receive, whether or not the
        // message was stored.
        if (settings.isVmaProvisioned()) {
            SyncClient.getInstance().startOnDemnadSync();
        }
    }

    /**
     * A replace-flagged PDU goes to replaceMessage, everything else to storeMessage. The result is
     * null when storeMessage finds a duplicate.
     */
    private MessageData insertMessage(Context context, SmsMessage[] msgs, int error) {
        SmsMessage sms = msgs[0];
        isIniting=true;
        Log2.d(SmsReceiverService.class, "insertMessage: " + Util.dumpSms(sms));

        if (sms.isReplace()) {
            return replaceMessage(context, msgs, error);
        } else {
            return storeMessage(context, msgs, error);
        }
    }

    private void messageFailedToSend(long rowId, int error) {
        Log2.d(SmsReceiverService.class, "messageFailedToSend: rowId = " + rowId + ", error = " + error);
        // Marks the row FAILED and records the error code, for example 1 when the sender threw.
        store.setMessageStatus(rowId, MessageType.SMS, null, MessageStatus.FAILED,
                true, 0, error, null, true, true, null, null);
    }

    /**
     * Returns without sending, and without changing mSending, when the device is in airplane mode
     * and the VMA channel is off, or when nothing is queued. If sendMessage throws, the row is
     * marked FAILED with error 1 and no further queued message is tried on this call.
     */
    public synchronized void sendFirstQueuedMessage() {
    	boolean airplanemode = VMAServiceManager.getInstance().isDeviceOnAirplaneMode();
    	boolean vmaChannelEnabled = VMAServiceManager.getInstance().isVMAChannelEnabled(); 
    	Log2.d(this.getClass(),"sendFirstQueuedMessage airplaneMode : " + airplanemode);
    	Log2.d(this.getClass(),"sendFirstQueuedMessage isVMAChannelEnabled : " + vmaChannelEnabled);
    	if (airplanemode && !vmaChannelEnabled) {
    		// Skip sending in airplane mode when the VMA channel is unavailable
    		Log2.d(this.getClass(),"sendFirstQueuedMessage skip send sms  ");
    		return;
    	}
        // get the next queued message from the database

        SmsSingleRecipientSender sender;

        MessageItem item = MsgThreadQuery.getNextQueuedSmsMessage(this);
        if (item == null) {
            return;
        }

        // Only the first recipient address of the queued item is used.
        sender = new SmsSingleRecipientSender(this, item.to[0].getAddr(), item.body, item.threadId, item.rowId);

        Log2.d(getClass(), "sendFirstQueuedMessage: " + item);
        try {
            sender.sendMessage(-1L);
            mSending = true;
        } catch (MmsException e) {
            Log2.warn(getClass(), "sendFirstQueuedMessage: failed to send message: " + item, e);
            mSending = false;
            messageFailedToSend(item.rowId, 1);
        }
    }

    private void registerForServiceStateChanges() {
        Context context = getApplicationContext();
        // Unregistering first keeps repeated calls from registering the same receiver instance
        // more than once.
        unRegisterForServiceStateChanges();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SERVICE_STATE");
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        Log2.d(SmsReceiverService.class, "registerForServiceStateChanges");

        context.registerReceiver(SmsReceiver.getInstance(), intentFilter);
    }

    private void unRegisterForServiceStateChanges() {
        // Unregister first in case it went unregistered
        Log2.d(SmsReceiverService.class, "unRegisterForServiceStateChanges");
        Context context = getApplicationContext();
        try{
	        // An IllegalArgumentException from a receiver that is not registered is swallowed, so
	        // this is safe to call either way.
	        context.unregisterReceiver(SmsReceiver.getInstance());
        } catch(IllegalArgumentException e){
        	//SmsReceiver already unregistered
        }
    }

    private void handleServiceStateChanged(Intent intent) {
        // If service just returned, start sending out the queued messages
        ServiceState serviceState = ServiceState.newFromBundle(intent.getExtras());

        // Only STATE_IN_SERVICE starts the queue; every other state is ignored.
        if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            sendFirstQueuedMessage();
        }
    }

    private void handleBootCompleted() {
        // Clear any outgoing sms messages in the VMAService sending queue
        VMAServiceManager.getInstance().clearVMASmsSendingQueue();
        // Rows left in SENDING are moved back to QUEUED so that the sendFirstQueuedMessage call
        // below picks them up again.
        store.setMessagesStatus(MessageStatus.SENDING, MessageStatus.QUEUED,
                MessageType.SMS, false, null, null);
        // Sending queued messages
        sendFirstQueuedMessage();
    }

    /**
     * Stores an incoming message unless the mapper already knows it, and
     * starts provisioning when a welcome message from the service arrives.
     */
    private MessageData storeMessage(Context context, SmsMessage[] msgs, int error) {
        SmsMessage sms = msgs[0];
        ContentValues values = extractContentValues(sms);
        values.put(Sms.TYPE, Sms.MESSAGE_TYPE_INBOX);
        values.put(Sms.ERROR_CODE, error);
        // Part bodies are appended in array order. Note that after the loop sms refers to the last
        // part, so the timestamp used further down comes from that part.
        int msgCount = msgs.length;

        StringBuilder body = new StringBuilder();
        // Concatenate the bodies of all message parts
        if (msgCount==1) {
        	Log2.d(SmsReceiverService.class, "storeMessage: single part sms:"+sms.getDisplayMessageBody()+"\ncomplete part:"+sms.toString());
        	body.append(sms.getDisplayMessageBody());
        }else{
	        for (int i = 0; i < msgCount; i++) {
	        	sms=msgs[i];
	        	Log2.d(SmsReceiverService.class, "storeMessage: sms part"+i+":"+sms.getDisplayMessageBody()+"\ncomplete part:"+sms.toString());
	            body.append(sms.getDisplayMessageBody());
	        }
        }
        
        String bodyText = body.toString();
        String address = values.getAsString(Inbox.ADDRESS);
        // Example: "+12345" has a leading plus and fewer than 10 chars, so it becomes "12345".
        // "+15551234567" starts with "+1" and has 12 chars, so it becomes "5551234567". Any other
        // "+" number is kept as received.
        if (address.startsWith("+") && address.length() < 10) {
            Log2.d(SmsReceiverService.class, "storeMessage: received a message from shortcode with + appended to it " + address);
            address = address.substring(1);
            values.put(Inbox.ADDRESS, address);
        } else if (address.startsWith("+1") && address.length() == 12) {
            Log2.d(SmsReceiverService.class, "storeMessage: received a message with +1 appended to it " + address);
            address = address.substring(2, address.length());
            values.put(Inbox.ADDRESS, address);
        }
        
        // For this address the first space-separated word of the body becomes the address and the
        // rest becomes the body. For example, "5551234567 hello there" gives address "5551234567"
        // and body "hello there". A body with no space is left unchanged.
        if("6245".equalsIgnoreCase(address)) {
            Log2.d(SmsReceiverService.class, "storeMessage: recognized as unverified sender - address = " + address + " body = " + bodyText);
        	String[] parts = bodyText.split(" ", 2);
        	if(parts.length > 1) {
        		address = parts[0];
        		bodyText = parts[1];
        	}          
            Log2.d(SmsReceiverService.class, "storeMessage: unverified sender modified - address = " + address + " body = " + bodyText);
            values.put(Inbox.ADDRESS, address);
        }
        values.put(Inbox.BODY, bodyText);

        Contact person = Contact.get(AppUtils.parseAndRemoveVZUrl(address), true);
        if (person != null) {
            person.getNumber();
        }
        
        long timestampMs=sms.getTimestampMillis();
        // Hold the mapper write lock while checking for and storing the message.
        MessageData t = null;
        try{
        	// The lock covers the checksum, the lookup and the insert or update, so no other
        	// writer can store the same message between the check and the write. The finally block
        	// releases it even when the store throws.
        	mapper.acquireWriteLock();
        	long systemCheckSum = mapper.computeChecksum(address, bodyText);
            // get mapping using when Pager is provisioned
        	VMAMapping mapping = null;
        	// The lookup runs only when provisioned. Otherwise mapping stays null and the message
        	// is always stored.
        	if (settings.isVmaProvisioned()) {
        		mapping = mapper.findSmsMappingForTelephony(2, systemCheckSum, timestampMs);
        	}
        	// A mapping with a luid of 0 is not stored yet, so it is persisted too
        	boolean shouldPersist = ((mapping == null) || (mapping.getLuid() == 0));
        	Log2.d(getClass(),"storeMessage: shouldPersist = "+shouldPersist+", mapping = "+mapping);

        	// A stored message takes DATE from the mapping when one exists and DATE_SENT from the
        	// SMSC timestamp.
        	if(shouldPersist) {
        		// add date field for storage
        		if (mapping!=null) 
        		    values.put(Sms.DATE, mapping.getTimeofmessage());

        		// Store the SMSC timestamp as the sent date
        		values.put(Sms.DATE_SENT, timestampMs);
        		t = store.addMessage(MessageType.SMS, values, true, null, null, null, true, null, null);
        	}else{
        		// In the duplicate case t stays null, so the caller gets null and logs nothing
        		// about the message.
        		Log2.d(getClass(), "storeMessage: duplicate, mapping ="+mapping);
        		//update time only
        		mapper.updateField("time_updated", timestampMs, mapping.getId());
        		//cancel the Queue
        		mapper.cancelDeliveryQueue(mapping);
        	}
        }finally{
        	mapper.releaseWriteLock();
        }

        // Only when not provisioned: a welcome message from a service address starts
        // ProvisioningService with x-action 1004.
        if (!settings.isVmaProvisioned()) {
        	String addr=ApplicationSettings.parseAdddressForChecksum(address);
        	boolean isVerizonServiceMessage = settings.isVZServiceMessage(addr);
        	if(isVerizonServiceMessage&&settings.isVMAWelcomeSMS(bodyText)){
        		// Start the ProvisioningService
        		Intent serviceIntent = new Intent("vzm.provisioning.START");
        		serviceIntent.putExtra("x-action", 1004);
        		serviceIntent.setClass(context, ProvisioningService.class);
        		startService(serviceIntent);
        		Log2.d(SmsReceiverService.class, "storeMessage: VZM service message, triggered provisioning service.");
        	}
        }
        return t;
    }

    /**
     * Finds the earlier row by originating address and protocol identifier. It reuses that row's
     * id and maps its status to a box type, taking the body from the first part only. When no row
     * is found it falls back to storeMessage.
     */
    private MessageData replaceMessage(Context context, SmsMessage[] msgs, int error) {
        SmsMessage sms = msgs[0];

        MessageItem oldMsg = MsgThreadQuery.getSmsMessage(
                context, sms.getOriginatingAddress(), sms.getProtocolIdentifier());

        if (oldMsg != null) {
            ContentValues values = extractContentValues(sms);
            values.put(Sms.BODY, sms.getMessageBody());
            values.put(Sms.ERROR_CODE, error);
            values.put(Sms.TYPE, MessageStatus.getSmsBox(oldMsg.status));
            long rowId = oldMsg.rowId;
            values.put(Sms._ID, rowId);
            return store.addMessage(MessageType.SMS, values, true, null, null, null, true, null, null);
        } else {
            return storeMessage(context, msgs, error);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }
    
    /**
     * A true result means VMA has taken over the row, so the caller must neither queue it nor mark
     * it failed. errorCode is only logged.
     */
    private boolean sendSmsOverVMA(long rowId, long errorCode) {
        boolean result = false;
        if (VMAServiceManager.getInstance().isVMAChannelEnabled()){
            // Only switch to wifi when the VMA channel is enabled
            Log2.d(SmsReceiverService.class, "MMSOVERWIFI sendSmsOverVMA: error="+errorCode+", trying wifi: " + rowId);
            VMAServiceManager.getInstance().sendSmsOverVma(rowId);
            result = true;
        }
        return result;
    }
        
 
}
