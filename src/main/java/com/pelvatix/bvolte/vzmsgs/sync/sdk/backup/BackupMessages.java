/*
 * Backs up local messages that have no sync record yet by turning them into backup sync items.
 * startBackup first pages through SMS rows in the mapping provider that match SMSBACKUP_SELECTION,
 * one query per batch. It then scans the MMS store and checks each message against the mapping
 * table by its local id. Both groups are added through the same SyncItemDao, and a backup event is
 * recorded when anything was added. The thread hooks execute and destory are empty, so the work
 * runs only when startBackup is called directly.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk.backup;

import app.platform.common.util.logging.Log2;

import android.content.Context;
import android.database.Cursor;

import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.impl.SyncItemDaoImpl;
import com.pelvatix.common.VZUris;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.common.AbstractAsyncThread;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.util.ArrayList;
import java.util.List;

public class BackupMessages extends AbstractAsyncThread {

	/**
	 * Sets how many rows each SMS query returns. With a value of 1, n pending rows take n+1
	 * queries, and the last query comes back empty and ends the loop.
	 */
	private static final int MAX_SQL_BATCH_SIZE = 1;

	/**
	 * SMS mappings which are not yet backed up.
	 */
	private static final String SMSBACKUP_SELECTION = "type=1 AND uid <= 0 AND source_created_from=3";

	private AppSettings settings;

	private Context context;

	private SyncItemDao loaclSyncItemDao ;

	public BackupMessages(Context context){
		super("RESTORE");
		this.context = context;
		settings = ApplicationSettings.getInstance(context);
		loaclSyncItemDao = new SyncItemDaoImpl(context);
	}

	@Override
	protected void execute() {
	}

	@Override
	protected void destory() {
	}

	public boolean startBackup(){
		Log2.d(BackupMessages.class,"startBackup()");
		int actualSmsItems = getBackupSmsCount();
		int totalProcessed = 0;
		int totalBackups = 0;
		// The inherited cancelled flag is checked only between batches. A cancel stops the SMS
		// paging, but the MMS scan below still runs.
		while(!cancelled){
			List<SyncItem> lstEvents = getBackupSmsSyncItem(totalProcessed, MAX_SQL_BATCH_SIZE);
			if(lstEvents.isEmpty()){
				break;
			}
			// Counts the value that addEventInBatch returns, which can differ from the number of
			// items passed in.
			totalBackups += loaclSyncItemDao.addEventInBatch(lstEvents);
			totalProcessed += lstEvents.size();
		}

		List<SyncItem> lstEvents = findUnmappedMmsSyncItems();
		int actualMmsItems = lstEvents.size();
		totalBackups += loaclSyncItemDao.addEventInBatch(lstEvents);
		Log2.d("Backup message count="+totalBackups+" sms="+actualSmsItems+",mms="+actualMmsItems);

		// Records the backup event only when at least one item was added. The method returns true
		// whether or not anything was added or the loop was cancelled.
		if(totalBackups > 0){
			settings.getSyncItemDao().addBackupEvent();
		}
		return true;
	}

	private int getBackupSmsCount(){
		return SqliteWrapper.getCount(context, VMAMapping.CONTENT_URI, SMSBACKUP_SELECTION, null, null);
	}

	private List<SyncItem> getBackupSmsSyncItem(int count,int limit){
		String[] PROJECTION = new String[]{"luid"};
		// The LIMIT clause is appended to the sort string so that it follows ORDER BY. For
		// example, count=2 and limit=1 skip the two highest luids and return the third row.
		String sortOrder = "luid DESC LIMIT " + count + "," + limit;

		Cursor cursor = SqliteWrapper.query(context, VMAMapping.CONTENT_URI, PROJECTION,
				SMSBACKUP_SELECTION, null, sortOrder);

		List<SyncItem> items = new ArrayList<SyncItem>(limit);
		if(cursor != null){
			while(cursor.moveToNext()){
				long luid = cursor.getLong(0);
				items.add(SyncItem.createSmsBackupItem(luid));
			}
			cursor.close();
		}
		Log2.d("getBackupSmsSyncItem(): items="+items.size());
		return items;
	}

	/**
	 * Finds the Mms items which are unmapped, and add an backup sync item to it.
	 */
	private List<SyncItem> findUnmappedMmsSyncItems(){
		String[] proj = {"_id","m_id"};
		// Only MMS rows with one of these two m_type values are considered for backup.
		String sel = "m_type=128 OR m_type=132";
		Cursor cur = SqliteWrapper.query(context, VZUris.getMmsUri(), proj, sel, null, null);
		
		List<SyncItem> lstSyncItem = new ArrayList<SyncItem>();
		long lId = -1;
		if(null != cur){
			while(cur.moveToNext()){
				lId = cur.getLong(0);
				// Runs one extra mapping query for each MMS row.
				boolean bMappedMms =isVMAMappedMms(lId);
				if(!bMappedMms){
					lstSyncItem.add(SyncItem.createMmsBackupItem(lId));
				}
			}
			cur.close();
		}
		Log2.d("findUnmappedMmsSyncItems() return="+lstSyncItem.size());
		return lstSyncItem;
		
		
	}
	
	/**
	 * Check by local id
	 */
	private boolean isVMAMappedMms(long id){
		boolean bPresent=false;
		// A mapping row with this luid and type=2 counts as mapped. If the cursor is null,
		// bPresent stays false, so the MMS is treated as unmapped and gets a backup item.
		String sel = "luid= "+id+" AND type=2";
		Cursor cur = SqliteWrapper.query(context, VMAMapping.CONTENT_URI, null, sel, null, null);
		if(cur != null){
			bPresent=cur.getCount() > 0;
			cur.close();
		}
		
		Log2.d("isVMAMappedMms: return="+bPresent);
		return bPresent;
		
	}

}
