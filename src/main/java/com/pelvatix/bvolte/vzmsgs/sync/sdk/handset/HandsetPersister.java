package com.pelvatix.bvolte.vzmsgs.sync.sdk.handset;

import app.platform.common.util.logging.Log2;

import android.text.TextUtils;

import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.AbstractVMAMessagePersister;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.SyncManager;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.IMAPConnectionListener;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.Arrays;

public class HandsetPersister extends AbstractVMAMessagePersister {

	public static final int STATE_UNSTARTED = 128;

	/**
	 * Read once here, so it stays fixed for this persister's lifetime even if the setting changes
	 * later.
	 */
	private final long priorUID;
	
	private final SyncManager syncManager;

	public HandsetPersister(AppSettings settings, IMAPConnectionListener listener,SyncManager syncManager) {
		super(settings, listener);
		/*
		 * priorUID is set by FullSync earlier.
		 * no matter how many times we access priorUID, we will get same value.
		 */
		this.priorUID = settings.getLongSetting("vma.fullsync.last.uid", 0);
		this.syncManager = syncManager;
	}

	/**
	 * Adding message to table for cancel. real job happens in the cancel
	 * handler
	 * 
	 * @param from
	 * @param msgId
	 */
	private void cancelGatewayDelivery(String from, String msgId, boolean isMessageSMS,long uid) {
		Log2.d(HandsetPersister.class, "cancelGatewayDelivery() enqueued .msgId="+msgId+",uid="+uid);
		syncItemDao.addCancelFlagEvent(from, msgId,isMessageSMS ? SyncItem.ItemType.SMS : SyncItem.ItemType.MMS,uid);

		/**
		 * Add this event to parallel queue of cancel handler
		 */
		if(syncManager.getCancelEventHandler() != null){
			// The row is stored first and the handler is only woken 60 seconds later; with no
			// handler the row stays queued until the next wake-up.
			syncManager.getCancelEventHandler().sendEmptyMessageDelayed((int)uid, 60000L);
		}else{
			Log2.d(HandsetPersister.class,"syncManager.getCancelEventHandler() is null");
		}
		
	}

	/**
	 * Uses the text after the first "-" as the checksum, so "abc-42" gives 42; with no "-" it
	 * returns -1, and a non-numeric suffix throws NumberFormatException.
	 */
	private long getChecksumFromMsgId(String msgId) {
		long checkSum = -1;
		if (msgId.contains("-")) {
			String arr[] = msgId.split("-",2);
			Log2.info(HandsetPersister.class, "msgid checksum=" + Arrays.toString(arr));
			checkSum = Long.valueOf(arr[1]);
		}
		Log2.d(HandsetPersister.class, "RETURNING CHECKSUM = " + checkSum + " from msgid=" + msgId);
		return checkSum;
	}

	/**
	 * This function will send cancel flag for Wi-Fi delivered messages.
	 * @param item
	 * @param msg
	 * @return
	 */
	private boolean sendCancelFlag(SyncItem item,VMAMessage msg){
		// A message with the flag already set gets no cancel, and neither does one without an MT
		// message id.
		if(!msg.isFlagSent()){
			Log2.d(HandsetPersister.class,"RECEIVED OVER WI-FI.sending cancel. MT="+msg.getMTMessageId());
			if(!TextUtils.isEmpty(msg.getMTMessageId())){
				// Sender is taken from the first from-list entry, so an empty from-list throws.
				cancelGatewayDelivery(msg.getFromList().get(0), msg.getMTMessageId(),msg.isSMS(),msg.getUid());
				return true;
			}else{
				Log2.error(HandsetPersister.class,"RECEIVED OVER WI-FI.SENDING CANCEL FAILED "
														+" MT Msg id is null : msg"+msg);
			}
		}
		return false;
	}
	@Override
	protected boolean cancelMessageDelivery(SyncItem item, VMAMessage msg) {
		boolean bCancelSent=false;
		//If the message is already DR, then no need to cancel
		if(!msg.isFlagSent()){
			bCancelSent=sendCancelFlag(item, msg);
			//if received from secondary mdn, pdu may already be downloaded. clear the pending notification table.
			if(msg.isMMS()){
				Log2.d(HandsetPersister.class,"Clearing pending NotificationInd."+msg.getMessageId());
				pduDao.clearPendingDownloadNotification(msg.getMessageId());
			}
		}
		return bCancelSent;
	}

	/**
	 * Stores the message in the local storage.
	 */
	@Override
	protected long createMessage(SyncItem item, VMAMessage msg, boolean shouldNotify) {
		long luid = -1;
		
		//Received over Wi-Fi
		if(item.isWiFiMessagingItem() && msg.getTransportType() != 1){
			msg.setTransportType(1);
		}

		if (msg.isSMS()) {
			luid = pduDao.createNewSms(msg, shouldNotify);
			Log2.d(HandsetPersister.class, "Added New SMS luid=." + luid+",showNotification="+shouldNotify);
		} else {
			luid = pduDao.createNewMms(msg, settings.getMDN(), shouldNotify);
			Log2.d(HandsetPersister.class, "Added New MMS luid=." + luid+",showNotification="+shouldNotify);
		}
		return luid;
	}

	@Override
	public VMAMapping findMapping(VMAMessage msg) {
		//Searching the mapping table by uid and msgid
		long uid = msg.getUid();
		String msgId = msg.getMessageId();
		boolean bCheckBefore = msg.isFlagSent();
		// The flag picks the state searched: 1 when set, 2 otherwise.
		VMAMapping mapping = mapper.findBy(uid, msgId,
				bCheckBefore ? 1 : 2);
		Log2.d(HandsetPersister.class,"VMAMapping: SEARCHED BY UID OR MESSAGE ID. mappign="+mapping);

		if (mapping == null && msg.isSMS()) {
			/*
			 * No mapping found for the SMS: search by checksum.
			 */
			
				int msgState = msg.isFlagSent() ? 1 : 2;
				long timeInMillis = msg.getMessageTime().getTime();
				long checkSum = getChecksumFromMsgId(msg.getMessageId());
				if (checkSum < 0) {
					checkSum = mapper.computeChecksum(msg);
				}
				mapping = mapper.findSmsMappingForVMA(msgState,msg.getUid(), msg.getMessageId(), checkSum, timeInMillis);
				Log2.d(HandsetPersister.class,"VMAMapping: SEARCHED BY checksum="+mapping);
		}

		return mapping;
	}

	@Override
	public void moveFailedItemtoTelephony(VMAMessage msg, SyncItem item) {
		// Only MMS fallback items that have failed at least 3 times are handed to telephony.
		if (msg.isMMS() && item.isWifiFetchingFallbackItem()
				&& item.retryCount >= 3) {

			// The trailing "%" makes this a prefix match on the message id.
			MessageItem msgItem = msgStore.getMessage(msg.getMessageId() + "%", false, true);
			Log2.d(HandsetPersister.class,
					"moveFailedItemtoTelephony:and msg:" + msg.toString() + " and msgItem:" + msgItem);

			if (msgItem != null) {
				long luid = msgItem.rowId;
				long result = msgStore.addPendingMessage(luid);

				// update the message status in MessageStore
				msgStore.setMessageStatus(luid, MessageType.MMS, null, MessageStatus.AVAILABLE, true,
						128, 0, null, false, true, null, null);
				Log2.d(HandsetPersister.class, "moveFailedItemtoTelephony: pending entry is:" + result);
			}
		}
	}

	@Override
	protected boolean shouldPersist(SyncItem item,VMAMapping mapping, VMAMessage msg) {
		boolean shouldPersist = false;
		/**
		 * Without a mapping (or with a mapping that has no local id),
		 * the message needs to be stored in the database.
		 */
		if (mapping != null && (mapping != null && mapping.getLuid() != 0)) {
			shouldPersist = false;
			Log2.d(HandsetPersister.class, "Default else mapping=" + mapping);
		} else if (item.isRestore()) {

			/**
			 * A restore is always expected to have the message restored in
			 * the database.
			 */
			Log2.d(HandsetPersister.class, "RESTORE Item. shouldPersist=true");
			shouldPersist = true;
		} else if(item.isWiFiMessagingItem()){
			Log2.d(HandsetPersister.class, "WiFi Messaging Item shouldPersist=true.");
			shouldPersist = true;
		} else if(item.isWifiFetchingFallbackItem()){
			Log2.d(HandsetPersister.class, "FALLBACK Item shouldPersist=true.");
			shouldPersist = true;
		}else if (msg.isSMS()) {
			/**
			 * It is possible that an inbound SMS message is received before
			 * telephony DB population, but we should persist this message in our
			 * database.
			 */
			Log2.d(HandsetPersister.class, "NO MAPPING. SMS Arrived before Telephony. shouldPersist=true");
			shouldPersist = true;
		} else if (msg.isSentFromSecondaryDevice() && msg.getUid() > priorUID) {
			/**
			 * MMS sent from a secondary device
			 */
			Log2.d(HandsetPersister.class, "Messabe sent from secondary device and mapping is null");
			shouldPersist = true;
		}
		Log2.d(HandsetPersister.class, "shouldPersist return="+shouldPersist);
		return shouldPersist;
	}
}
