/*
 * Processes queued cancel-delivery rows on the looper it is given. Every message it receives
 * triggers one pass over all cancel rows whose retry count is within the limit. A row whose wait
 * time has not expired is postponed. Otherwise a gateway cancel is attempted: the row is deleted
 * on success and updated on failure, with the flag set only for non-network errors. The pass can
 * be stopped between rows with setCancelled.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.handset;

import app.platform.common.util.logging.Log2;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.provisioning.ProvisionManager;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.VMAProvision;
import com.pelvatix.messaging.vzmsgs.handset.model.CancelMessage;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

public class CancelEventHandler extends Handler {

	VMAProvision manager;

	SyncItemDao syncItemDao ;
	
	private boolean cancelled;
	
	AppSettings settings;

	public CancelEventHandler(Looper looper,AppSettings settings,VMAProvision mgr) {
		super(looper);
		this.syncItemDao = settings.getSyncItemDao();
		this.manager = mgr;
		this.settings = settings;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.what is only logged. Any message processes every matching row, not just the one with
		// that uid.
		Log2.d(CancelEventHandler.class, "CancelEventHandler awake uid=" + msg.what);
		Cursor cursor = null;
		try {
			// Rows with a retry count up to and including 3 are processed.
			String sel = "retry<= 3";
			cursor = SqliteWrapper.query(settings.getContext(), CancelMessage.CONTENT_URI,
					null, sel, null, null);
			if(cursor != null){
				while(cursor.moveToNext()){
					// Checked before each row, so rows already handled in this pass keep their
					// updates.
					if(isCancelled()){
						Log2.d(getClass(), "sendCancelEvent() cancelled");
						break;
					}
					CancelMessage item = CancelMessage.create(cursor);
					Log2.d(getClass(), "sendCancelEvent() item=" + item);
					
					// Wait time not yet expired: postpone the cancel.
					boolean bExpired =  item.isWaitTimeExpired();
					if(!bExpired){
						Log2.d(getClass(), "sendCancelEvent() delaying the cancel."+item);
						
						// Passes false, the same flag that is set to true only for non-network
						// failures below.
						syncItemDao.updateCancelMsg(item,false);
						continue;
					}
					
					int errorCode = manager.cancelGatewayMsgDelivery(item.from, item.msgId,item.isSMS());
					if (errorCode == ProvisionManager.VMA_PROVISION_OK){
						syncItemDao.deleteCancelMsgEvent(item.id);
					}else{
						
						// A network error passes false so the row is kept for retry. Any other
						// error code passes true.
						boolean bDeleteMaxRetry = errorCode != ProvisionManager.VMA_PROVISION_NETWORK_ERROR;
						syncItemDao.updateCancelMsg(item,bDeleteMaxRetry);
						Log2.d(getClass(), "sendCancelEvent() failed. error code="+errorCode);
					}
				}
			}

		} catch (Exception e) {
			// An exception ends the pass, and the remaining rows wait for the next message.
			Log2.error(getClass(), "sendCancelEvent() failed. msg=" + e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

}
