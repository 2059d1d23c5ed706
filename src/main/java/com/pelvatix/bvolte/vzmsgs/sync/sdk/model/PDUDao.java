/*
 * Declares the storage operations for locally held SMS and MMS messages: creating them from
 * VMAMessage data, saving attachment parts, moving messages between outbox, sent and failed
 * states, applying delivery reports and statuses, marking them read or delivered, deleting, and
 * reading them back. The interface holds no state beyond two string key constants.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.model;

import android.net.Uri;

import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.DeliveryStatus;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAAttachment;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface PDUDao {

	/**
	 * The minimum and maximum dummy part id keys form a pair; no method here takes them.
	 */
	public static final String MIN_DUMMY_PART_ID = "min_dummy_part_id";
	public static final String MAX_DUMMY_PART_ID = "max_dummy_part_id";

	public boolean isExistingMms(String messageId, boolean isData);
	
	public DeleteMessageResults clearPendingDownloadNotification(String msgID);

	/**
	 * Overloaded below: this form finds the MMS by content Uri, the other by its numeric id.
	 */
	boolean mmsHasAttachement(Uri mmsUri);

	public void persistParts(List<VMAAttachment> mediaParts, long parentId,
			String msgBox, long threadId, long timeStamp, boolean isSelf);

	public boolean mmsHasAttachement(long id);

	public long createNewSms(VMAMessage pdu, boolean isMssgSelf);

	public long createNewMms(VMAMessage pdu, String msgBox, boolean isMssgSelf);

	public void updateMMSTime(long dbId, long dateTime, long contentCreatedTime);
	
	public void updateSMSTime(long dbId, long dateTime, long contentCreatedTime);

	/**
	 * Delivery reports arrive as a string-to-string map, with the message's database and thread
	 * ids.
	 */
	ArrayList<String> applyDeliveryReports(Map<String, String> deliveryRep,
			String service_id, long dbId, long threadId, boolean deliveryReport,
			long date);

	public int deleteMessage(long messageId);

	/**
	 * Unlike the SMS move, moving an MMS to sent also takes a service id.
	 */
	public int moveMMStoSent(long messageId, String serviceId,
			int result);

	public int moveSMStoSent(long messageId, int result);

	public int moveSMStoSendFailed(long messageId,int result);

	/**
	 * Outbox moves return a boolean, while the sent and failed moves return an int.
	 */
	public boolean moveSMStoOutbox(long messageId);

	public boolean moveMMStoOutbox(long messageId);

	public int moveMMStoSendFailed(long messageId,int result);

    public int markSMSAsDelivered(long dbId);



	public int deletePart(Uri partUri);

	public VMAMessage getSMS(long messageId);

	public VMAMessage getMms(long messageId);

	public  VMAMessage getMessageForMapping(long messageId);

	public int applyDeliveryStatus(VMAMapping vmaDbItem, DeliveryStatus readStatusItem);

	public boolean markMessageAsRead(long dbId);



}
