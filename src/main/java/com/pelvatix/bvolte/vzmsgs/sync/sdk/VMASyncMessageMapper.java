/*
 * Maintains the mapping table that links a local message row (luid and thread id) to its
 * server-side identity (uid and msgid) for SMS and MMS, and turns local read and delete actions
 * into queued sync events. Mappings come from both sides: the message store listener and
 * addMapping create or pair rows for local messages, while the create and find methods serve
 * server messages (VMAMessage); an SMS is matched by a checksum of normalized address plus body
 * and by closeness in time, an MMS by its message id. When a local action hits a mapping that has
 * no uid yet, the action is stored as a pending UI event on the mapping, and applyPendingUiFlags
 * turns it into a sync event. Mapping work runs under one shared lock, which checkTable watches
 * for queries, and local store writes made here carry vmaToken so the listener skips them. It also
 * decides once, after the database has loaded, whether to queue a restore confirmation or a full
 * sync.
 */
package com.pelvatix.bvolte.vzmsgs.sync.sdk;

import app.platform.common.util.logging.Log2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.DeleteThreadResults;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageId;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreListener;
import com.pelvatix.bvolte.mms.db.MessageStoreListenerStub;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.mms.util.SqliteWrapper;
import com.pelvatix.bvolte.mms.util.VZMReentrantLock;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.imap.store.common.VMAMessage;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.mapping.MessageMapperDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.mapping.MessageMapperDaoImpl;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.PDUDao;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.model.impl.SyncItemDaoImpl;
import com.pelvatix.bvolte.vzmsgs.sync.sdk.pdu.PDUDaoImpl;
import com.pelvatix.messaging.vzmsgs.AppSettings;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.messaging.vzmsgs.handset.model.CancelMessage;
import com.pelvatix.messaging.vzmsgs.provider.ApplicationProvider;
import com.pelvatix.messaging.vzmsgs.provider.SyncItem;
import com.pelvatix.messaging.vzmsgs.provider.VMAMapping;
import com.pelvatix.messaging.vzmsgs.provider.dao.SyncItemDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A single shared instance, created through getInstance, registers itself in the constructor as
 * the access checker for vma_sync_mapping, so checkTable sees accesses made under that name.
 */
public class VMASyncMessageMapper implements ApplicationProvider.AccessChecker {
	/**
	 * Created lazily under the class monitor by getInstance and never reset.
	 */
	private static VMASyncMessageMapper instance;
	// there are multiple tables where uid,luid modified from multiple threads. final caller has too worry about locking
	private VZMReentrantLock lock = new VZMReentrantLock(true,"VMAMapperLock");
	/**
	 * Matches by box and checksum alone, ignoring luid and uid; used by the three-argument
	 * findSmsMappingForTelephony.
	 */
	private static final String CHECKSUM_SMS_QUERY = "msgbox = ? AND smschecksum = ?";

	/**
	 * Finds an MMS mapping already bound to this luid or, in the same box, sharing the message id,
	 * which lets addMapping find a row created from the server side.
	 */
	private static final String MMSC_MMS_QUERY = "luid= ? OR ( msgbox = ? AND msgid = ?)";
	/**
	 * A row bound to this luid wins; otherwise only unpaired rows (luid = 0) in the same box with
	 * the same checksum qualify, so a message already bound to another local row is never taken.
	 */
	private static final String SMSC_SMS_QUERY = "luid = ? OR ( msgbox = ? AND luid = 0 AND smschecksum = ?)";
	/**
	 * Server-side SMS lookup: within the box, match uid or msgid, or fall back to a checksum match
	 * only on rows that have no uid yet.
	 */
	private static final String VMA_SMS_QUERY = "msgbox = ? AND (uid= ? OR msgid = ? OR (uid = 0 AND smschecksum = ?))";
	/**
	 * Server-side MMS lookup by uid or msgid within the box.
	 */
	private static final String VMA_MMS_QUERY = "msgbox=? AND (uid = ? OR msgid = ? )";
	/**
	 * Seconds per hour, used as the modulus when findByChecksum compares where two times fall
	 * within an hour.
	 */
	private static final long HOUR = 3600L;
	/**
	 * initiateSync treats a device holding at most this many messages as new and offers a restore
	 * instead of a full sync.
	 */
	private static final long LOCAL_MAX_MSG_COUNT = 20L;
	static private final boolean ACCESS_VIOLATION_FATAL = false;
    private static final String DB_LOADING_COMPLETE = "db.loading.status";
    /**
     * Codes are single bits, so several flags combine by OR into one vmaflags value; collapseFlags
     * builds that value and the READ and DELETE constants below test it.
     */
    public enum Flags {
		NONE(0, "NONE"), SENT(1, "SENT"), READ(2, "READ"), DELETE(4, "DELETE");
		private  int code ; private  String desc;
		Flags(int code,String desc) { this.code = code; this.desc=desc;}
		public int getCode() {return code;}
		public String getDesc() {return desc;}
		public void setDesc(String desc) { this.desc = desc;}
	};

	/**
	 * Strips carriage returns from message text before checksumming, so CRLF and LF line endings
	 * give the same checksum.
	 */
	private  static final Pattern crPat= Pattern.compile("\r");
	/**
	 * Cached integer codes for bit tests against vmaflags and against pending UI event values.
	 */
	private  static final int NONE= Flags.NONE.getCode();
	private  static final int READ= Flags.READ.getCode();
	private  static final int DELETE= Flags.DELETE.getCode();
	/**
	 * Passed as the token on every message store update this class makes; each listener callback
	 * drops calls carrying it, so those updates don't come back as read or delete events.
	 */
	private  final Object vmaToken = PDUDaoImpl.getToken();
    public static final String REGISTER_LOADLISTENER= "vma.register.loadlistener";
	/**
	 * Translates message store callbacks for telephony messages into read and delete sync work;
	 * every callback first drops anything tagged with vmaToken.
	 */
	private  final MessageStoreListener msgStoreListener = new MessageStoreListenerStub() {
		@Override
		public void onAddMessage(MessageData messageData, Object token) {
			Log2.debug(getClass(), "onAddMessage: token = " + token);

			if (token != vmaToken && messageData != null) {

				List<MessageItem> messages = messageData.messages;

				List<VMAMapping> mappings = messageData.mappings;

				// mappings, when not null, is read at the same index as messages, so the two lists
				// are taken to be in the same order and at least as long.
				int count = messages.size();

				for (int i = 0; i < count; i++) {

					MessageItem messageItem = messages.get(i);

					// We are only interested in received read messages (barring draft, push notification)
					if (messageItem.read && messageItem.isInbound() && messageItem.isTelephony() && messageItem.status != MessageStatus.AVAILABLE) {

						VMAMapping mapping = (mappings == null) ? null : mappings.get(i);

						boolean ignoreOurReads = (token == vmaToken);

						// Passing the mapping spares enqueueMessageRead a lookup; with null it
						// searches by luid or builds a row from the PDU.
						enqueueMessageRead(messageItem.rowId, ignoreOurReads, mapping);
					}
				}
			}
		}

		@Override
		public void onDeleteMessages(DeleteMessageResults results, Object token){

			Log2.debug(getClass(), "onDeleteMessages: results = " + results + ", token = " + token);

			if (token != vmaToken && results != null) {

				// Each deleted telephony row is handled by its rowId, which enqueueMessageDelete
				// looks up as the luid of a mapping.
				for (MessageId id : results.deletedMsgs) {

					if (id.type.isTelephony()) {

						enqueueMessageDelete(id.rowId);
					}
				}
			}
		}

		@Override
		public void onDeleteThreads(Collection<DeleteThreadResults> threadResults,
				boolean deleteMessages, Object token) {

			Log2.debug(getClass(), "onDeleteThreads: results = " + threadResults + ", allThreads = "
                    + deleteMessages + ", token = " + token);

			if (token != vmaToken && threadResults != null) {

			    // When deleteMessages is set the per-thread results are not examined; a single
			    // conversation delete for thread id 0 is queued instead.
			    if (deleteMessages) {

                    enqueueConversationDelete(0L);

                } else {

                    for (DeleteThreadResults results : threadResults) {

                        Log2.debug(getClass(), "onDeleteThreads: results = " + results);

                        if (results.type == ThreadType.TELEPHONY) {

                            // A null deletedMsgs list sends the whole thread through the
                            // conversation path, which walks every mapping of that thread; a
                            // non-null list deletes only the listed rows.
                            Collection<MessageId> messages = results.deletedMsgs;

                            if (messages == null) {

                                enqueueConversationDelete(results.threadId);

                            } else {

                                for (MessageId message : messages) {
                                    enqueueMessageDelete(message.rowId);
                                }
                            }
                        }
                    }
                }
			}
		}

		@Override
		public void onMarkMessageRead(long rowId, MessageType type, boolean undo, Object token) {
			Log2.debug(getClass(), "onMarkMessageRead: rowId = " + rowId + ", type = " + type
					+ ", success = " + undo + ", token = " + token);

			// Acts only when undo is true and the message is telephony; no mapping is passed, so
			// enqueueMessageRead looks it up by rowId.
			if (token != vmaToken && undo && type.isTelephony()) {

				enqueueMessageRead(rowId, false, null);
			}
		}

		@Override
		public void onMarkThreadRead(long threadId, ThreadType type, long[] updatedMsgs,
				boolean undo, Object token) {
			Log2.debug(getClass(), "onMarkThreadRead: threadId = " + threadId + ", type = " + type
					+ ", success = " + undo + ", updatedMsgs = " + Arrays.toString(updatedMsgs)
					+ ", token = " + token);

			// Each id in updatedMsgs gets its own read request; a null array queues nothing.
			if (token != vmaToken && undo && type == ThreadType.TELEPHONY && updatedMsgs != null) {

				for (long msgId : updatedMsgs) {
					enqueueMessageRead(msgId, false, null);
				}
			}
		}
	};
	private  final AppSettings settings = ApplicationSettings.getInstance();
	/**
	 * Queue of outgoing sync events (read, delete, conversation delete, restore confirmation and
	 * full sync) built from the mapping state.
	 */
	private  final SyncItemDao syncItemDao = new SyncItemDaoImpl(settings.getContext().getApplicationContext());
	/**
	 * Data access for the mapping table; every mapping read and write in this class goes through
	 * it.
	 */
	private  final MessageMapperDao mapperDao = new MessageMapperDaoImpl(settings.getContext());
	/**
	 * Reads and changes local message content: loading a message by luid, MMS time, read state and
	 * deletion.
	 */
	private final PDUDao pduDao = new PDUDaoImpl(settings.getContext());
	/**
	 * Local message store; each updateMessage call on it here carries vmaToken.
	 */
	private  MessageStore msgStore = settings.getMessageStore();


	private VMASyncMessageMapper() {
		ApplicationProvider.addAccessChecker("vma_sync_mapping", this);
	}

	/**
	 * ORs the codes of the given flags; null or empty gives 0, duplicates don't change the result,
	 * and DELETE plus READ gives 4 | 2 = 6.
	 */
	private  int collapseFlags(List<Flags> flags) {
		Log2.debug("collapseFlags: flags=" + flags);
		int flag = 0;
		if (flags != null) {
			for (Flags f : flags) {
				flag = flag | f.getCode();
			}
		}
		Log2.debug(VMASyncMessageMapper.class, "collapseFlags: collapsed=" + flag);
		return flag;
	}

	private  Uri createMapping(VMAMapping mapping) {

		return mapperDao.createMapping(mapping);
	}

	/**
	 * Builds and inserts a mapping for a server message: source IMAP, sourceCreatedFrom 2, no
	 * pending UI events and no SMS checksum, with created and updated times set to now.
	 */
	private VMAMapping createMapping(long luid, long threadId, long time, int messageBox, long uid,
									 String messageId, int vmaflags, int messageType, int transportType) {
		int source = Source.IMAP.getCode();

		VMAMapping mappingRecord = new VMAMapping();
		mappingRecord.setLuid(luid);
		mappingRecord.setThreadId(threadId);
		mappingRecord.setSource(source);
		mappingRecord.setSourceCreatedFrom(2);
		long currentTime = System.currentTimeMillis();
		mappingRecord.setTimeCreated(currentTime);
		mappingRecord.setTimeofmessage(time);
		mappingRecord.setTimeUpdated(currentTime);
		mappingRecord.setMsgid(messageId);
		mappingRecord.setPendingUievents(0);
		mappingRecord.setType(messageType);
		mappingRecord.setUid(uid);
		mappingRecord.setVmaflags(vmaflags);
		mappingRecord.setMessageBox(messageBox);
		mappingRecord.setTransportType(transportType);
		// The DAO returns the row Uri; its trailing id becomes the mapping id that later updates
		// such as updateMappingWithLuid rely on.
		Uri uri = createMapping(mappingRecord);
		mappingRecord.setId(ContentUris.parseId(uri));

		Log2.debug(VMASyncMessageMapper.class, "created new  mappingUri:" + uri);
		Log2.debug(VMASyncMessageMapper.class, "created new  mappingRecord:" + mappingRecord.toString());
		return mappingRecord;

	}

	/**
	 * Like the overload above but with checksum, source, sourceCreatedFrom and transport supplied
	 * by the caller; createSmsMapping and createMmsMapping use it for rows created from local
	 * messages.
	 */
	private  VMAMapping createMapping(long luid, long threadId, long checksum, long time,
									  int sourceCreatedFrom, int source, int messageBox, int transportType, long uid,
									  String messageId, int vmaflags, int messageType) {
		VMAMapping mappingRecord = new VMAMapping();
		mappingRecord.setLuid(luid);
		mappingRecord.setThreadId(threadId);
		mappingRecord.setSmschecksum(checksum);
		mappingRecord.setSource(source);
		mappingRecord.setSourceCreatedFrom(sourceCreatedFrom);
		long currentTime = System.currentTimeMillis();
		mappingRecord.setTimeCreated(currentTime);
		mappingRecord.setTimeofmessage(time);
		mappingRecord.setTimeUpdated(currentTime);
		mappingRecord.setMsgid(messageId);
		mappingRecord.setPendingUievents(0);
		mappingRecord.setType(messageType);
		mappingRecord.setUid(uid);
		mappingRecord.setVmaflags(vmaflags);
		mappingRecord.setMessageBox(messageBox);
		mappingRecord.setTransportType(transportType);

		Uri uri = createMapping(mappingRecord);
		mappingRecord.setId(ContentUris.parseId(uri));

		Log2.debug(VMASyncMessageMapper.class, "created new  mappingUri:" + uri);
		Log2.debug(VMASyncMessageMapper.class, "created new  mappingRecord:" + mappingRecord.toString());

		return mappingRecord;
	}

	/**
	 * Used when a read arrives for a luid with no mapping; returns null when the PDU can't be
	 * loaded or is neither MMS nor SMS.
	 */
	private VMAMapping createNewMappingFromPdu(long luid) {
		// since pdu arrived first, create a new mapping and save and return it
		// this new mapping will be paired up when vma notification arrives.
		// can be an sms or mms.

		VMAMapping mapping = null;

		VMAMessage pdu = pduDao.getMessageForMapping(luid);

		if (pdu != null) {

			long threadId = pdu.getLocalThreadId();
			long timeofmessage = pdu.getMessageTime().getTime();

			if (pdu.isMMS()) {

				String mid = pdu.getMessageId();
				int messageBox = pdu.getLocalMessageBox();
				// An MMS may already have a row with the same message id; that row is returned as
				// found and is not bound to this luid here.
				mapping = findMmsMapping(mid, pdu.isFlagSent());

				Log2.debug(VMASyncMessageMapper.class,"Mapping Found. creating "+ luid);

				if (mapping == null) {
					mapping = createMmsMapping(luid, threadId, mid, timeofmessage, messageBox);
				}

			} else if (pdu.isSMS()) {
				// An SMS always gets a fresh phone-side row with uid 0, keyed by the address and
				// body checksum; no existing row is searched on this path.
				final long checksum = computeChecksum(pdu);
				final int messageBox = getMessageBox(pdu);

				mapping = createSmsMapping(luid, threadId, checksum, timeofmessage, messageBox);
			}
		} else {
			Log2.debug("Could not locate mms pdu for luid=" + luid);
		}
		return mapping;
	}

	/**
	 * findByChecksum
	 *
	 * sorting guarantees that for same message checksum , the most recent message is the first match.
	 * Among the candidates the one closest in time to the given timestamp is chosen.
	 *
	 * @param timeInMillis
	 * @param selection
	 * @param selectionArgs
	 * @param given_empty_uid
	 * @param messageBox
	 * @param luid
	 * @return
	 */
	private  VMAMapping findByChecksum(long timeInMillis, String selection, String[] selectionArgs,
									   final boolean given_empty_uid, int messageBox ,long luid) {

		VMAMapping matchRec = null;
		// Rows come in the DAO's order; only the first is checked for an exact luid hit before the
		// time-based pass re-sorts them.
		List<VMAMapping> mappings = mapperDao.findMappingsByChecksum(selection, selectionArgs);

		int matchingCnt = mappings.size();

		if (matchingCnt > 0) {

        	// An exact luid hit on the first row is taken without any time check; more than one
        	// row in that case is logged as an error, but the first still wins.
        	if(luid!=0){
				// there is a luid, check if there in a exact match
				VMAMapping exactMatch = mappings.get(0);
				long luid_to_match = exactMatch.getLuid();

				if(luid == luid_to_match) {

					Log2.debug(VMASyncMessageMapper.class, "FINDBYCHECKSUM: found match for"
							+ " luid " + luid );

					if(matchingCnt!=1) {

                        Log2.error(VMASyncMessageMapper.class,
                                "findByChecksum: multiple mappings for luid query: luid = " + luid +
                                        ", mappings = " + mappings);
                    }
					matchRec=exactMatch;
                }
        	}

			if (matchRec == null) {

				// sorting puts the most recent message first for the same message checksum.
				Collections.sort(mappings, new Comparator<VMAMapping>() {
					@Override
					public int compare(VMAMapping lhs, VMAMapping rhs) {
						long lmillis = lhs.getTimeofmessage();
						long rmillis = rhs.getTimeofmessage();
						// Equal times compare as 0, and Collections.sort is stable, so ties keep
						// the DAO's order.
						return (lmillis == rmillis) ? 0 : (lmillis > rmillis) ? -1 : 1;
					}
				});

				Calendar src_cal = Calendar.getInstance();
				src_cal.setTimeInMillis(timeInMillis);
				int src_hour = src_cal.get(Calendar.HOUR);
				int src_days = src_cal.get(Calendar.DAY_OF_MONTH);
				int src_mins = src_cal.get(Calendar.MINUTE);
				int src_secs = src_cal.get(Calendar.SECOND);
				// Only minute and second enter this value, so it is the position within the hour:
				// 10:15:30 gives 15*60 + 30 = 930.
				int src_totsecs = src_mins * 60 + src_secs;
				int i = 0;

				// choose the closest time
				int leastTimeDiff = Integer.MAX_VALUE;

				for (VMAMapping mapping : mappings) {

					Log2.debug(VMASyncMessageMapper.class, "FINDYCHECKSUM:" + i
							+ " of " + matchingCnt + ", mapping " + mapping);
					i++;

					Calendar calMatch = Calendar.getInstance();
					calMatch.setTimeInMillis(mapping.getTimeofmessage());

					int match_hour = calMatch.get(Calendar.HOUR);
					int match_hour2 = calMatch.get(Calendar.HOUR);
					int match_days = calMatch.get(Calendar.DAY_OF_MONTH);
					int match_mins = calMatch.get(Calendar.MINUTE);
					int match_secs = calMatch.get(Calendar.SECOND);
					int match_totsecs = match_mins * 60 + match_secs;

					// Example: source 10:15:30 (930) against candidate 11:15:35 (935) gives 5; the
					// hours differ, so neither exact branch fires, but the closest-time branch
					// takes it because 5 is within DIFFERENCE_DELTA.
					int secondsDifference = Math
							.abs(src_totsecs - match_totsecs);

					Log2.debug(VMASyncMessageMapper.class,
							"FINDBYCHECKSUM: Matching " + ".src="
									+ src_cal.getTime().toString() + ",matched="
									+ calMatch.getTime().toString());

					// messages more than a day apart are never matched
					if (isOlderMessage(src_cal,calMatch)) {
						Log2.debug(VMASyncMessageMapper.class,"FINDBYCHECKSUM: Older Message" + ".src="
									+ src_cal.getTime() + ",matched=" + calMatch.getTime());
						// A candidate skipped here does not lower leastTimeDiff either.
						continue;
					} else if ((match_days == src_days) && (match_hour == src_hour) && (secondsDifference<= DIFFERENCE_DELTA)) {
						// closest match on same day, same hour
						matchRec = mapping;
						Log2.debug(VMASyncMessageMapper.class, "FINDBYCHECKSUM: Exact Mathch"
										+ " src=" + src_cal.getTime() + ",matched="
										+ calMatch.getTime() + ",secondsDifference="+ secondsDifference);
						break;
					} else if ((match_hour2 == src_hour) && (secondsDifference == 0)) {
						// same hour, same minute and second
						matchRec = mapping;
						Log2.debug(VMASyncMessageMapper.class,
								"FINDBYCHECKSUM: Exact Hour Mathch"
										+ " src=" + src_cal.getTime() + ",matched="
										+ calMatch.getTime() + ",secondsDifference="+ secondsDifference);
						break;
					} else if (secondsDifference < leastTimeDiff) {
						// choose closest time match as matchRec
						if (secondsDifference <= DIFFERENCE_DELTA) matchRec = mapping;
						// leastTimeDiff drops on every closer candidate, but matchRec only moves
						// when that candidate is within DIFFERENCE_DELTA: with differences 30 then
						// 8 the second row is taken, with 8 then 5 the row at 5 replaces it, and
						// with only 30 nothing is chosen.
						leastTimeDiff = secondsDifference;
						Log2.debug(VMASyncMessageMapper.class,
								"FINDBYCHECKSUM: leastDifference=" + leastTimeDiff +
										",secondsDifference="+ secondsDifference);
					}
				}
			}
		}
		else {
			Log2.debug(VMASyncMessageMapper.class, "FINDBYCHECKSUM: findByChecksum() NO Mapping Found.");
		}

		Log2.debug(VMASyncMessageMapper.class, "FINDBYCHECKSUM: findByChecksum() return=" + matchRec);
		// Only for box 2: when the match's second within the hour differs from the source's, the
		// two times are not a whole number of hours apart, and up to five such cases are reported.
		if (null != matchRec && messageBox == 2) {
			long timeOfMessage = matchRec.getTimeofmessage();
			// Both times are rounded to whole seconds first: 7,200,400 ms and 3,600,000 ms give
			// 7200 and 3600, both 0 modulo 3600, so no report is made.
			if (Math.round(timeOfMessage / 1000.0) % HOUR != (Math.round(timeInMillis / 1000.0) % HOUR)) {
				// report a limited number of matches whose time is not on an hour offset
				try {
					Context context = ApplicationSettings.getInstance().getContext();
					final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					// The count lives in the default shared preferences under
					// PREF_KEY_CHECKSUM_LOG and is raised before reporting, so at most five
					// reports are made until those preferences are cleared.
					final int checksumLogCnt = preferences.getInt(PREF_KEY_CHECKSUM_LOG, 0);

					if(checksumLogCnt < 5) {
						preferences.edit().putInt(PREF_KEY_CHECKSUM_LOG, checksumLogCnt + 1).commit();

						TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

						String simCountry = mgr.getSimCountryIso();
						String netCountry = mgr.getNetworkCountryIso();

						TimeZone timezone = TimeZone.getDefault();
						// Offset in whole hours, truncated toward zero by integer division; a zone
						// 5.5 hours ahead shows as +5.
						long offsetHours = timezone.getOffset(System.currentTimeMillis()) / 1000 / 3600;
						String timezoneStr = timezone.getID() + " (" + (offsetHours > 0 ? "+": "") + offsetHours + ")";

						Log2.report("findByChecksum: mapping time not on hour offset: srcTime = " + timeInMillis +
								", resultTime = " + timeOfMessage + ", area code = " + ApplicationSettings.getAreaCode() +
								", sim country = " + simCountry + ", net country = " + netCountry +
								", timezone = " + timezoneStr);
					}
				} catch (Exception e) {
					Log2.error(VMASyncMessageMapper.class, e);
				}
			}
		}
		return matchRec;
	}

	/**
	 * Preference key for the count of hour-offset reports from findByChecksum.
	 */
	private static final String PREF_KEY_CHECKSUM_LOG = "checksumLog";
	/**
	 * Seconds of slack within the hour that findByChecksum accepts between a source time and a
	 * candidate.
	 */
	private static final int DIFFERENCE_DELTA = 10;
	/**
	 * Seconds two times must differ by before isVMATimeUpdateRequired asks for the local time to
	 * be rewritten.
	 */
	public static final int TIME_UPDATE_DIFFERENCE = 60;

	/**
	 * Builds the flag list from the server message in DELETE, READ, SENT order; collapseFlags
	 * turns it into vmaflags.
	 */
	private List<Flags> getFlagsFromMessage(final VMAMessage message) {
		List<Flags> list = new ArrayList<>();
		if (message.isFlagDeleted()) {
			list.add(Flags.DELETE);
		}

		if (message.isFlagSeen()) {
			list.add(Flags.READ);
		}

		if (message.isFlagSent()) {
			list.add(Flags.SENT);
		}
		return list;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized VMASyncMessageMapper getInstance() {
		if (instance == null) {
			instance = new VMASyncMessageMapper();
		}
		return instance;
	}

	/**
	 * 1 for sent, 2 otherwise; addMapping uses the same numbering, with 2 for inbound.
	 */
	private static int getMessageBox(final VMAMessage message) {
		return message.isFlagSent() ? 1 : 2;
	}

    /**
     * Set once by setDbLoadCompleted; initiateSync waits for it.
     */
    private boolean isDbLoadingCompleted(){
        return settings.getBooleanSetting(DB_LOADING_COMPLETE,false);
    }

	/**
	 * True when the two times are at most DAY_DIFF_DELTA whole days apart, the opposite of
	 * isOlderMessage.
	 */
	private boolean isFiveDaysOldMsg(Calendar src_cal, Calendar calMatch) {

		long differenceInMillis = Math.abs(calMatch.getTimeInMillis() - src_cal.getTimeInMillis());
		long differenceInDays = TimeUnit.MILLISECONDS.toDays(differenceInMillis);
		return differenceInDays <= DAY_DIFF_DELTA;
	}
    private boolean isInitialSyncTriggerCompleted(){
        return settings.getBooleanSetting("vma-initialsync-completed",false);
    }

	/**
	 * TimeUnit truncates to whole days, so with DAY_DIFF_DELTA at 1 a gap of 47 hours is not older
	 * but a gap of 48 hours is.
	 */
	private boolean isOlderMessage(Calendar src_cal, Calendar calMatch) {

		long differenceInMillis = Math.abs(calMatch.getTimeInMillis() - src_cal.getTimeInMillis());
		long differenceInDays = TimeUnit.MILLISECONDS.toDays(differenceInMillis);
		return differenceInDays > DAY_DIFF_DELTA;
	}

    private static final int DAY_DIFF_DELTA = 1;

    /**
     * Both times are truncated to whole seconds before comparing: 1,000,000 and 1,059,999 ms give
     * 1000 and 1059, a gap of 59, so no update; 1,060,000 ms gives a gap of 60 and does need one.
     */
    private boolean isVMATimeUpdateRequired(long device_timestamp, long server_timestamp) {
		long currentTime = TimeUnit.MILLISECONDS.toSeconds(server_timestamp);
		long difference = Math.abs(currentTime - TimeUnit.MILLISECONDS.toSeconds(device_timestamp));
		boolean result = difference >= TIME_UPDATE_DIFFERENCE;

		Log2.debug(VMASyncMessageMapper.class, "isVMATimeUpdateRequired(): msgTime = " + device_timestamp + ", vmaTime = " + server_timestamp + ", difference = " + difference +
				", smsOrMms time = " + new Date(device_timestamp) + ", vmaservertime = " + new Date(server_timestamp) + ", return = "
				+ result);
		return result;
	}

	/**
	 * Binds an unpaired server mapping to a local row, then, if the mapping's time differs from
	 * the local time by at least TIME_UPDATE_DIFFERENCE seconds, rewrites the local message time
	 * to the mapping's time. Returns the DAO's updated-row count; with 0 nothing else happens.
	 */
	private int pairWithExistingVMAMapping(final VMAMapping mapping, final long luid, final MessageType type, final long threadId, final long msgTime,
										   boolean asyncDatabaseUpdate) {
		int updated = mapperDao.updateMappingWithLuid(mapping.getId(), luid, threadId);

		if (updated > 0) {

			long timeofmessage = mapping.getTimeofmessage();

			boolean differenceInTimeOfMessage = isVMATimeUpdateRequired(msgTime,timeofmessage);

			if (differenceInTimeOfMessage) {

				// The async path hands the time rewrite to a new thread that must take the shared
				// lock; when called from addMapping it waits until that method's finally releases
				// the lock.
				if (asyncDatabaseUpdate) {

					new Thread("VMA-DB-UPDATE") {
						@Override
						public void run() {
							acquireWriteLock();
							try {
								// Mapping and message are read again under the lock and the
								// difference is checked again, so a row removed or already
								// adjusted in the meantime is left alone.
								VMAMapping mapping = findMappingByLuid(luid);

								if (mapping != null) {

									MessageItem msg = msgStore.getMessage(luid);

									if (msg != null) {

										Log2.debug(getClass(), "pairWithExistingVMAMapping: mapping = " + mapping + ", msg = " + msg);

										long timeofmessage = mapping.getTimeofmessage();

										boolean differenceInTimeofmessage = isVMATimeUpdateRequired(msg.time, timeofmessage);

										if (differenceInTimeofmessage) {
											msgStore.updateMessage(luid, type, timeofmessage, null, null, 0L, null, null, null, true, null, vmaToken);
										}
									}
								}
							} finally {
								releaseWriteLock();
							}
						}
					}.start();

				} else {
					// Synchronous path: the rewrite runs on the caller's thread, under whatever
					// lock the caller holds.
					msgStore.updateMessage(luid, type, timeofmessage, null, null, 0L, null, null, null, true, null, vmaToken);
				}
			}
		}
		return updated;
	}

	/**
	 * MMS counterpart of pairWithExistingVMAMapping: after binding the luid it also applies a
	 * DELETE or READ bit already set in the mapping's vmaflags, all on a background thread.
	 */
	private void pairWithVMAMms(final VMAMapping mapping, final long luid, final long threadId, final long msgTime, boolean read) {
		int updated = mapperDao.updateMappingWithLuid(mapping.getId(), luid, threadId);

		if (updated > 0) {

			boolean needsTimeUpdate = isVMATimeUpdateRequired(msgTime,mapping.getTimeofmessage());

			int vmaflags = mapping.getVmaflags();
			// Precedence makes this DELETE || (READ && !read): a READ bit only needs work when the
			// local MMS is still unread.
			boolean needsFlagUpdate = ((vmaflags & DELETE) == DELETE) ||
									  ((vmaflags & READ) == READ) && !read;

			Log2.debug(VMASyncMessageMapper.class, "pairWithVMAMms: mapping = " + mapping + ", needsFlagUpdate = " +
					needsFlagUpdate + ", needsTimeUpdate = " + needsTimeUpdate);

			if (needsTimeUpdate || needsFlagUpdate) {

				new Thread("VMA-DB-UPDATE") {
					@Override
					public void run() {

						acquireWriteLock();

						try {
							// Re-read under the lock so the decisions below use the current
							// vmaflags and read state rather than those seen before the thread
							// started.
							VMAMapping mapping = VMASyncMessageMapper.this.findMappingByLuid(luid);

							if (mapping != null) {

								MessageItem msg = msgStore.getMessage(luid);

								if (msg != null) {
                                    Log2.debug(getClass(), "pairWithVMAMms: mapping = " + mapping + ", msg = " + msg);

                                    long timeofmessage = mapping.getTimeofmessage();

                                    if (isVMATimeUpdateRequired(msg.time, timeofmessage)) {
										// The MMS time is written with the thread id captured when
										// the pairing was requested.
										pduDao.updateMMSTime(luid, timeofmessage,threadId);
                                    }

                                    int vmaflags = mapping.getVmaflags();
                                    // DELETE wins over READ; the mapping row is removed only if
                                    // the PDU delete reported at least one row.
                                    if ((vmaflags & DELETE) == DELETE) {
                                        int deleteCount = pduDao.deleteMessage(luid);
                                        Log2.debug(getClass(), "pairWithVMAMms: MMS DELETE from VMA Channel, delete count=" + deleteCount);
                                        if (deleteCount > 0) {
                                            mapperDao.deleteMapping(mapping.getId());
                                        }
                                    } else if ((vmaflags & READ) == READ) {

                                        if (!msg.read) {
                                            boolean mmsRead = pduDao.markMessageAsRead(luid);
                                            Log2.debug(getClass(), "pairWithVMAMms: MMS READ from VMA Channel, updated =" + mmsRead);
                                        }
                                        // vmaflags is cleared once the READ is applied, or found
                                        // already applied, so the same bit isn't acted on again.
                                        mapperDao.updateFields("vmaflags", 0L, mapping.getId());
                                    }
                                }
							}

						} finally {
							releaseWriteLock();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Errors from locking are logged, not thrown, so callers continue even when the lock was not
	 * taken.
	 */
	public void acquireWriteLock() {
		try {
			lock.lock();
		} catch (final Exception e) {
			Log2.error(VMASyncMessageMapper.class, "acquireWriteLock: error acquiring lock:", e);
		}
	}

	/**
	 * Creates or pairs a mapping for a message just added to the local store and returns it;
	 * returns null for our own token, for non-telephony messages, for MMS in the AVAILABLE status
	 * and for MMS without a message id.
	 */
	public VMAMapping addMapping(MessageItem msg, Object token) {
		Log2.debug(VMASyncMessageMapper.class, "addMapping: token = " + token + ", msg = " + msg);

		VMAMapping mapping = null;

		// ignore our own updates
		if (token != vmaToken && msg.isTelephony()) {

			try {
				acquireWriteLock();

				// Box numbering matches getMessageBox: 2 for inbound, 1 for outbound.
				int messageBox = (msg.isInbound()) ? 2 : 1;

				if (msg.isSms()) {

					long checksum = computeChecksum(msg);

					// The SMS search prefers a row bound to this luid, then an unpaired row with
					// the same checksum close to msg.serverTime.
					mapping = findSmsMappingForTelephony(msg.rowId, messageBox, checksum, msg.serverTime);

					if (mapping != null) {

						// Pairing happens only for a row that has a uid but no luid yet; any other
						// match is returned as found.
						if (mapping.getLuid() == 0 && mapping.getUid() > 0) {

							pairWithExistingVMAMapping(mapping, msg.rowId, MessageType.SMS, msg.threadId, msg.time, true);

							Log2.debug(getClass(), "addMapping: updated the existing SMS mapping for luid " +
									msg.rowId + ": " + mapping);
						} else {
							Log2.debug(getClass(), "addMapping: SMS mapping for luid " +
									msg.rowId + " already exists: " + mapping);
						}
					} else {

						// No match: a phone-side row with uid 0 and msg.serverTime as its time;
						// reads and deletes against it are recorded as pending while its uid is 0.
						mapping = createSmsMapping(msg.rowId, msg.threadId, checksum, msg.serverTime, messageBox);

						Log2.debug(getClass(), "addMapping: new SMS mapping for luid " +
								msg.rowId + ": " + mapping);
					}

				} else if (msg.isMms()) {

					// An MMS in the AVAILABLE status gets no mapping.
					if (msg.status == MessageStatus.AVAILABLE) {

						Log2.debug(getClass(), "addMapping: PUSH notification: not adding a mapping for luid " +
								msg.rowId );

					} else {

						String mid = msg.mid;

						if (mid != null && mid.length() != 0) {

							// Looks up by this luid or by box plus message id; unlike SMS, no time
							// matching is done.
							mapping = findMmsMappingForTelephony(msg.rowId, messageBox, msg.mid);

							if (mapping != null) {

								if (mapping.getLuid() == 0 && mapping.getUid() > 0) {

									pairWithVMAMms(mapping, msg.rowId, msg.threadId, msg.time, msg.read);

									Log2.debug(getClass(), "addMapping: updated the existing MMS mapping for luid " +
											msg.rowId + ": " + mapping);
								} else {
									Log2.debug(getClass(), "addMapping: MMS mapping for luid " +
											msg.rowId + " already exists: " + mapping);

								}
							} else {

								// New MMS rows use msg.time, while new SMS rows above use
								// msg.serverTime.
								mapping = createMmsMapping(msg.rowId, msg.threadId, msg.mid, msg.time, messageBox);

								Log2.debug(getClass(), "addMapping: new MMS mapping for luid " +
										msg.rowId + ": " + mapping);
							}

						}
					}
				}
			} finally {
				releaseWriteLock();
			}

		}
		return mapping;
	}

	/**
	 * Writes event into the vmaflags column through the same DAO call as updateField, with luid in
	 * the id position.
	 */
	public void addVMAPendingEvent(long luid, int event) {
		mapperDao.updateFields("vmaflags", event, luid);
	}

	/**
	 * Turns a mapping's stored pending UI event into a sync event and then clears it. Only the
	 * exact values DELETE (4) and READ (2) queue anything; any other non-zero value, such as 6, is
	 * cleared without queueing.
	 */
	public void applyPendingUiFlags(VMAMapping mapping) {

		int pendingUiEvent = mapperDao.getPendingEvents(mapping.getId());
		Log2.debug(VMASyncMessageMapper.class, "applyPendingUiFlags: mapping = " + mapping + ", pendingEvent = " + pendingUiEvent);

        // For a delete, sync events already queued for this uid are dropped before the delete
        // event is added.
        if(pendingUiEvent == DELETE){
            ArrayList<Long> uids = new ArrayList<>();
            uids.add(mapping.getUid());
            syncItemDao.deleteEventsWithUids(uids);
            syncItemDao.addDeleteEvent(mapping.getUid(), SyncItem.ItemPriority.ONDEMAND_CRITICAL);
        } else if (pendingUiEvent == READ) {
            Log2.debug(VMASyncMessageMapper.class, "READEVENT:applyPendingUiFlags UID=" + mapping.getUid() + ",LUID=" + mapping.getLuid());
            syncItemDao.addReadEvent(mapping.getUid(),SyncItem.ItemPriority.ONDEMAND_CRITICAL);
        }

		if (pendingUiEvent != NONE) {

			Log2.debug(VMASyncMessageMapper.class, "applyPendingUiFlags: clearing pending events for mapping: " + mapping.getId());
			Log2.debug(VMASyncMessageMapper.class, "READEVENT:PENDING:applyPendingUiFlags UID=" + mapping.getUid() + ",LUID=" + mapping.getLuid());
			mapping.setPendingUievents(NONE);
			// Cleared both on the passed object and in the stored row.
			mapperDao.addPendingUiReadEvent(mapping.getId(), NONE);
		}
	}

	// remove the message of this mapping from the delivery queue
	public void cancelDeliveryQueue(VMAMapping mapping) {
		// The returned count is only logged; a uid with no queued entry deletes nothing.
		String where = "uid= " + mapping.getUid();
		int count = SqliteWrapper.delete(settings.getContext(), CancelMessage.CONTENT_URI, where, null);
		Log2.debug(VMASyncMessageMapper.class, "cancelDeliveryQueue() count=" + count + ",mapping=" + mapping);
	}

	/**
	 * Called by ApplicationProvider for accesses under the name registered in the constructor; a
	 * QUERY from a thread that doesn't hold the lock is logged with its stack trace and still
	 * allowed, and other access types pass without checks.
	 */
	@Override
	public void checkTable(String tableName, ApplicationProvider.AccessType accessType, String where, String[] args,
                           ContentValues values) {

		if (accessType == ApplicationProvider.AccessType.QUERY) {
			if ( lock.isHeldByCurrentThread() == false) {
				Log2.error(VMASyncMessageMapper.class, "checkTable: caller accessing " + tableName + " while not holding lock:" + Log2.getStackTrace());
			}
		} else if (accessType != ApplicationProvider.AccessType.INSERT) {

		}
	}

	/**
	 * Local side of the checksum: remote address and body of the stored message.
	 */
	public long computeChecksum(MessageItem msg) {

		return computeChecksum(msg.getRemoteAddress(), msg.body);
	}

	// if msg is sent, get recipient address otherwise get sender's address
	public long computeChecksum(final VMAMessage msg){
		// Sent messages use the first recipient, others the first sender, so the list must hold at
		// least one address; only element 0 counts when there are several.
		List<String> fromList = msg.isFlagSent() ? msg.getToAddrs()  : msg.getFromList() ;

		String address = fromList.get(0);

		String messageText = msg.getMessageText();

		return computeChecksum(address, messageText);
	}

	/**
	 * Both sides must produce the same value for the same message, so the address is normalized
	 * first: email addresses are lowercased, and a 7-character result gets the area code in front,
	 * so 5551234 becomes the area code followed by 5551234.
	 */
	public long computeChecksum(String addr, String messageText) {
		String formattedAddress = ApplicationSettings.parseAdddressForChecksum(addr);

		if (formattedAddress.indexOf("@") != -1) {
			formattedAddress = formattedAddress.toLowerCase();

			Log2.debug(VMASyncMessageMapper.class, "computeChecksum: converted lowercase email=" + formattedAddress);

		} else
		{
			/*
			 * a 7 digit address gets the area code prepended before computing the checksum
			 */
			 if (formattedAddress.length() == 7) {

				String areaCode = ApplicationSettings.getAreaCode();

				formattedAddress = areaCode + formattedAddress;

				Log2.debug(VMASyncMessageMapper.class, "computeChecksum: only 7 digits found, appending area code: "
						+ areaCode + ", new address=" + formattedAddress);

			}
		}

		Log2.debug(VMASyncMessageMapper.class, "computeChecksum: address=" + addr + ", formated address=" + formattedAddress);
		// A null or empty text adds nothing, so the checksum then depends on the address alone.
		String checksumSource = formattedAddress
				+ (!TextUtils.isEmpty(messageText) ?
						crPat.matcher(messageText).replaceAll("") : "");
		long checksum = 0;
		// The string is encoded with the platform default charset; if the computation throws
		// IOException the method returns 0.
		try {
			checksum = ApplicationSettings
					.computeCheckSum(checksumSource.getBytes());

		} catch (IOException e) {
			Log2.debug(VMASyncMessageMapper.class, "Exception in building checksum source:", e);
		}
		Log2.debug("computeChecksum: return checksum=" + checksum
				+ ", checksumSource=<" + checksumSource + ">");

		return checksum;
	}

	/**
	 * Server MMS row through the IMAP createMapping: type 2, vmaflags 0, box 1 when sent and 2
	 * otherwise.
	 */
	public VMAMapping createMMSMapping(final VMAMessage msg) {

		int messageBox = (msg.isFlagSent()) ? 1 : 2;

		return createMapping(msg.getLuid(),
				msg.getLocalThreadId(),
				msg.getMessageTime().getTime(),
				messageBox,
				msg.getUid(),
				msg.getMessageId(),
				0,
				2,
				msg.getTransportType());
	}

	/**
	 * Inserts all mappings in one DAO batch and returns the DAO's count.
	 */
	public int createMappings(List<VMAMapping> mappings) {

		return mapperDao.addInBatch(mappings);
	}

	/**
	 * Phone-side MMS row: sourceCreatedFrom 1, source PHONE, uid 0, no checksum, type 2, transport
	 * 0.
	 */
	public VMAMapping createMmsMapping(long luid, long threadId, String messageId, long msgtime, int messageBox) {

		return createMapping(
				luid,
				threadId,
				0,
				msgtime,
				1,
				Source.PHONE.getCode() ,
				messageBox, 0,
				0,
				messageId, 0,
				2);
	}

	/**
	 * Server SMS row through the IMAP createMapping with type 1; no checksum is set on this path.
	 */
	public VMAMapping createSMSMapping(VMAMessage msg) {

		int messageBox = (msg.isFlagSent()) ? 1 : 2;

		return createMapping(msg.getLuid(), msg.getLocalThreadId(),
				msg.getMessageTime().getTime(), messageBox, msg.getUid(),
				msg.getMessageId(), 0, 1, msg.getTransportType());
	}

	/**
	 * Mapping for a message sent from this client: box 1, sourceCreatedFrom 2, source taken from
	 * the message, no uid. For an SMS it changes the caller's message in place: its from list
	 * becomes the single source address and its sent and seen flags are set before the checksum is
	 * computed.
	 */
	public VMAMapping createSentMapping(VMAMessage msg) {

		VMAMapping mappingRecord = new VMAMapping();
		mappingRecord.setLuid(msg.getLuid());
		mappingRecord.setThreadId(msg.getLocalThreadId());
		mappingRecord.setMsgid(msg.getMessageId());

		mappingRecord.setMessageBox(1);//Sent msg
		mappingRecord.setType(msg.getMessageType());
		mappingRecord.setTimeofmessage(msg.getMessageTime().getTime());
		mappingRecord.setTransportType(msg.getTransportType());
		mappingRecord.setSourceCreatedFrom(2);
		mappingRecord.setSource(msg.getMessageSource().getCode());

		long currentTime = System.currentTimeMillis();
		if(msg.isSMS()) {
			ArrayList<String> toAdrs = new ArrayList<>();
			toAdrs.add(msg.getSourceAddr());
			msg.setFromList(toAdrs);//checksum is computed using from adress
			msg.setFlagSent(true);
			msg.setFlagSeen(true);
			mappingRecord.setSmschecksum(computeChecksum(msg));
		}
		mappingRecord.setTimeCreated(System.currentTimeMillis());
		mappingRecord.setTimeUpdated(currentTime);

		Uri uri = createMapping(mappingRecord);
		mappingRecord.setId(ContentUris.parseId(uri));
		Log2.debug(VMASyncMessageMapper.class,"NEW Mapping created :" + mappingRecord);


		return mappingRecord;
	}

	public VMAMapping createSmsMapping(long luid, long threadId, long checksum,
									   long timeofmessage, int messageBox) {
		return createMapping(luid, threadId, checksum, timeofmessage,
				1, Source.PHONE.getCode() , messageBox, 0, 0, "", 0, 1);
	}

	/**
	 * Sent row of type 2 in box 1 with source IMAP; transport is 0 on a handset and 2 otherwise,
	 * and timeUpdated takes the message time rather than now.
	 */
	public VMAMapping createStarbuckSentMapping(long luid, long threadId,
                                                String messageId, long timeofmessage) {
		VMAMapping mappingRecord = new VMAMapping();
		mappingRecord.setLuid(luid);
		mappingRecord.setThreadId(threadId);
		mappingRecord.setMsgid(messageId);
		mappingRecord.setMessageBox(1);
		mappingRecord.setType(2);
		mappingRecord.setTimeofmessage(timeofmessage);
		mappingRecord.setTransportType(settings.isHandset() ? 0 : 2);
		mappingRecord.setSourceCreatedFrom(2);
		mappingRecord.setSource(Source.IMAP.getCode());
		mappingRecord.setTimeCreated(System.currentTimeMillis());
		mappingRecord.setTimeUpdated(timeofmessage);

		Uri uri = createMapping(mappingRecord);
		mappingRecord.setId(ContentUris.parseId(uri));
		Log2.debug(VMASyncMessageMapper.class,"NEW Mapping created :" + mappingRecord);

		return mappingRecord;
	}


	/**
	 * Full server mapping: vmaflags come from the message's deleted, seen and sent flags, so a
	 * deleted and seen message stores 6, and only SMS rows get a checksum.
	 */
	public VMAMapping createVMAMapping(VMAMessage msg) {
		VMAMapping mapping = new VMAMapping();

		mapping.setLuid(msg.getLuid());
		mapping.setMsgid(msg.getMessageId());
		mapping.setPendingUievents(0);

		if (msg.isSMS()) {
			mapping.setSmschecksum(computeChecksum(msg));
		}

		// The source is looked up by the message source's description as a constant name;
		// Enum.valueOf throws IllegalArgumentException if no Source constant has that name.
		Source source = Source.valueOf(msg.getMessageSource().getDesc());
        mapping.setSource(source.getCode());
		mapping.setSourceCreatedFrom(2);
		mapping.setThreadId(msg.getLocalThreadId());
		long currentTime = System.currentTimeMillis();
		mapping.setTimeCreated(currentTime);
		mapping.setTimeofmessage(msg.getMessageTime().getTime());
		mapping.setTimeUpdated(currentTime);
		mapping.setType(msg.isSMS() ? 1 : 2);
		mapping.setUid(msg.getUid());
		mapping.setVmaflags(collapseFlags(getFlagsFromMessage(msg)));
		mapping.setMessageBox(getMessageBox(msg));
		mapping.setTransportType(msg.getTransportType());

		Uri uri = createMapping(mapping);

		mapping.setId(ContentUris.parseId(uri));

		Log2.debug(VMASyncMessageMapper.class, "created new  mappingUri:" + uri);
		Log2.debug(VMASyncMessageMapper.class, "created new  mappingRecord:" + mapping.toString());

		return mapping;
	}

	public int deleteMapping(long id) {

		return mapperDao.deleteMapping(id);
	}

	/**
	 * Handles every mapping of the thread under the lock: a row with a uid gets a delete event and
	 * is removed at once; a row without one keeps a pending DELETE and moves to a negative luid.
	 * Returns true if at least one delete event was queued.
	 */
	public boolean enqueueConversationDelete(long threadId) {
		boolean queued = false;
		int itemsQueued = 0;
		try {
			acquireWriteLock();
			List<VMAMapping> mappings = mapperDao.findMappingByThreadId(threadId);
			for (VMAMapping mapping : mappings) {
				final long uidToDelete = mapping.getUid();

				if (uidToDelete > 0) {
					Log2.debug("uiDeleteCommon:  deleting mapping entry & adding deleted event for uid=" + uidToDelete);
					syncItemDao.addDeleteEvent(uidToDelete, SyncItem.ItemPriority.ONDEMAND_CRITICAL);
					deleteMapping(mapping.getId());
					itemsQueued++;
					queued = true;
				} else {
					Log2.debug("uiDeleteCommon: adding pending delete ui event for luid which does not have a uid");
					final long oldLuidToDelete = mapping.getLuid();
                    // The new luid is minus the current time in ms; the old luid goes to the DAO
                    // alongside it and is also kept as oldLuid on the object.
                    long newLuidToDelete = -System.currentTimeMillis();
					mapperDao.addPendingUiDeleteEventCode(mapping.getId(), newLuidToDelete, oldLuidToDelete, DELETE);
					mapping.setPendingUievents(mapping.getPendingUievents() | DELETE);
					mapping.setLuid(newLuidToDelete);
					mapping.setOldLuid(oldLuidToDelete);
					Log2.debug("uiDeleteCommon: marking luid to negative number to avoid conflict" + mapping);
				}
			}
		} finally {
			releaseWriteLock();
		}

		return queued;
	}

	/**
	 * called when some one deletes one/more conversations
	 * @param deleteThreadResults
	 * @return
     */
	public boolean enqueueConversationDelete(DeleteThreadResults deleteThreadResults) {

		// With a list of deleted messages the per-mapping path runs; without one, a single
		// conversation delete is queued for the recipients, keyed by the highest uid mapped in the
		// thread, and nothing is queued if none has a uid. The result is always false.
		if(deleteThreadResults.deletedMsgs!=null) {

			enqueueConversationDelete(deleteThreadResults.threadId);

		}else {
			long maxUid = mapperDao.findMaxUidMapping(deleteThreadResults.threadId);
			if (maxUid > 0) {
				syncItemDao.addConversationDelete(deleteThreadResults.recipients, maxUid);
			} else {
				Log2.debug(VMASyncMessageMapper.class, "No Mapped UID found");
			}
		}
		return false;
	}

	/**
	 * Queues a read for each mapping of the thread that has a uid and marks the rest pending READ;
	 * the result is always false.
	 */
	public boolean enqueueConversationRead(long threadId, String timeStamp) {

		try {
			acquireWriteLock();
			List<VMAMapping> mappings = mapperDao.findMappingByThreadId(threadId);
			for (VMAMapping mapping : mappings) {
				final long uid = mapping.getUid();
				if (uid > 0) {
					Log2.debug(getClass(), "READEVENT:uiSMSReadCommon() uid=" + uid + ",LUID=" + mapping.getLuid());
					syncItemDao.addReadEvent(uid, SyncItem.ItemPriority.ONDEMAND_CRITICAL);
				} else {
					Log2.debug(getClass(), "READEVENT:PENDING:uiSMSReadCommon() uid=0,LUID=" + mapping.getLuid());
					mapperDao.addPendingUiReadEvent(mapping.getId(), READ);
					//cache in maping
					mapping.setPendingUievents(mapping.getPendingUievents() | READ);
				}
			}
		} finally {
			releaseWriteLock();
		}
		return false;
	}

	/**
	 * Unlike the conversation path, a mapping with a uid is kept here after its delete event is
	 * queued; returns true only in that case.
	 */
	public boolean enqueueMessageDelete(long luid) {
		Log2.debug(VMASyncMessageMapper.class, "enqueueMessageDelete: called luid=" + luid);
		boolean queueuedMessage = false;
		try {
			acquireWriteLock();
			VMAMapping mapping = mapperDao.findMappingByLuid(luid);
			if (mapping != null) {
				final long uidToDelete = mapping.getUid();
				if (uidToDelete > 0) {
					Log2.debug(getClass(), "enqueueMessageDelete:  deleting mapping entry & adding deleted event for uid=" + uidToDelete);
					syncItemDao.addDeleteEvent(uidToDelete, SyncItem.ItemPriority.ONDEMAND_CRITICAL);
					queueuedMessage = true;
				} else {
					Log2.debug(getClass(), "enqueueMessageDelete: adding pending delete ui event for luid which does not have a uid");
                    // Without a uid the delete becomes pending and the mapping moves to a negative
                    // luid, minus the current time in ms, with the original luid passed as the old
                    // one.
                    final long newLuidToDelete = -System.currentTimeMillis();
					mapperDao.addPendingUiDeleteEventCode(mapping.getId(), newLuidToDelete, luid, DELETE);
					//cache in mapping
					mapping.setPendingUievents(mapping.getPendingUievents() | DELETE);
					mapping.setLuid(newLuidToDelete);
					mapping.setOldLuid(luid);
					Log2.debug(getClass(), "enqueueMessageDelete: marking luid to negative number to avoid conflict" + mapping);
				}
			} else {
				Log2.debug(getClass(), "enqueueMessageDelete: no mapping found.mapping=" + mapping);
			}
		} finally {
			releaseWriteLock();
		}
		return queueuedMessage;
	}

	/**
	 * Queues a read for the mapping given, or found by luid, or newly built from the PDU. Returns
	 * true when a read event is queued for a found mapping or skipped as already ours; a pending
	 * read, a missing PDU or the PDU fallback path give false.
	 */
	public boolean enqueueMessageRead(long syncKey, boolean ignoreOurReads, VMAMapping mapping) {
		Log2.debug(VMASyncMessageMapper.class, "enqueueMessageRead: called luid="+syncKey+" ignoreourreads= " + ignoreOurReads);
		boolean reads = false;
		try {
			acquireWriteLock();
			// A mapping supplied by onAddMessage is used as given, without re-reading it from the
			// table.
			if (mapping == null) {
				mapping = mapperDao.findMappingByLuid(syncKey);
			}

			if (mapping != null) {
				final long uid = mapping.getUid();
				if (uid > 0) {
					Log2.debug(getClass(), "enqueueMessageRead: found mapping = " + mapping + ", ignoreOurReads = " + ignoreOurReads);
					// it was already marked read by us
					if (ignoreOurReads && mapping.getSourceCreatedFrom() == 2 && (mapping.getVmaflags() & READ) != 0) {
						// A server-created mapping (sourceCreatedFrom 2) with its READ bit set
						// needs no new event when ignoreOurReads is true; the early return still
						// passes through the finally, so the lock is released.
						return true;
					} else {
						Log2.debug(getClass(), "READEVENT:enqueueMessageRead UID=" + uid + ",LUID=" + mapping.getLuid());
						syncItemDao.addReadEvent(uid, SyncItem.ItemPriority.ONDEMAND_CRITICAL);
						reads = true;
					}
				} else {
					// if uid is not available then we consider this as a pending event
					Log2.debug(getClass(), "READEVENT:PENDING:enqueueMessageRead UID=" + uid + ",LUID=" + mapping.getLuid());
					// The pending READ is written to the table and ORed into the object's cached
					// pending events.
					mapperDao.addPendingUiReadEvent(mapping.getId(), READ);
					mapping.setPendingUievents(mapping.getPendingUievents() | READ);
				}
			} else {
				Log2.debug(getClass(), "enqueueMessageRead: no mapping found, add notification from db probably " +
                        "came before telephony created mapping");

				// The fallback creates a row first and then treats it like a found one; a fresh
				// SMS or MMS row has uid 0, so the read is stored as pending, while an existing
				// MMS row returned by createNewMappingFromPdu may carry a uid.
				mapping = createNewMappingFromPdu(syncKey);

				if (mapping != null) {
					final long uid = mapping.getUid();
					if (uid > 0) {
						Log2.debug(getClass(), "READEVENT:enqueueMessageRead 1 UID=" + uid + ",LUID=" + mapping.getLuid());
						syncItemDao.addReadEvent(uid, SyncItem.ItemPriority.ONDEMAND_CRITICAL);
					} else {
						Log2.debug(getClass(), "READEVENT:PENDING:enqueueMessageRead 1 UID=" + uid + ",LUID=" + mapping.getLuid());
						mapperDao.addPendingUiReadEvent(mapping.getId(), READ);
						mapping.setPendingUievents(mapping.getPendingUievents() | READ);
					}
				}
			}
		} finally {
			releaseWriteLock();
		}
		return reads;
	}

	/**
	 * Throws IllegalArgumentException for a null or empty message id or a uid of 0 or less;
	 * otherwise matches uid or msgid within the box.
	 */
	public VMAMapping findBy(final long uid, final String messageId, int messageBox) {

		if (TextUtils.isEmpty(messageId) || uid <=0  ) {
			throw new IllegalArgumentException("Invalid uid or message. uid="+uid+",msgid="+messageId);
		}

		String where = "(uid = ? OR msgid = ?) AND ( msgbox = ? ) ";
		String[] args = { Long.valueOf(uid).toString(), messageId,
				Integer.valueOf(messageBox).toString() };

		return mapperDao.findMapping(where, args, null);
	}

	public VMAMapping findMMSMappingByUidOrMsgId(long uid, String messageId) {
		return mapperDao.findMappingByUidOrMsgId(uid, messageId, 2);
	}

	public VMAMapping findMappingByLuid(long luid) {
		return mapperDao.findMappingByLuid(luid);
	}

	public VMAMapping findMappingByUid(long uid){

		return mapperDao.findMappingByUid(uid);
	}

	/**
	 * Delegates the message id and sent-box choice to the DAO; createNewMappingFromPdu calls it
	 * before creating a new MMS row.
	 */
	public VMAMapping findMmsMapping(String messageId, boolean sentbox) {
		VMAMapping mapping = mapperDao.findMmsMapping(messageId, sentbox);

		Log2.debug("findMmsMapping: msgId = " + messageId + ", mapping = " + mapping);

		return mapping;
	}

	/**
	 * Arguments follow the placeholder order of MMSC_MMS_QUERY: luid, box, message id.
	 */
	public VMAMapping findMmsMappingForTelephony(long luid, int messageBox,
                                                 String mid) {
		String[] args = { Long.valueOf(luid).toString(),
				Integer.valueOf(messageBox).toString(), mid };
		VMAMapping rec = mapperDao.findMapping(MMSC_MMS_QUERY,
				args, null);
		return rec;
	}

	/**
	 * Arguments follow the placeholder order of VMA_MMS_QUERY: box, uid, message id.
	 */
	public VMAMapping findMmsMappingForVMA(int messageBox, long uid,
                                           String messageId) {
		String[] args = { Integer.valueOf(messageBox).toString(),
				Long.valueOf(uid).toString(), messageId };
		VMAMapping rec = mapperDao.findMapping(VMA_MMS_QUERY, args,
				null);
		return rec;
	}

	/**
	 * The SMS and MMS variants differ only in passing 1 or 2 as the DAO's third argument.
	 */
	public VMAMapping findSMSMappingByUidOrMsgId(long uid, String messageId) {
		return mapperDao.findMappingByUidOrMsgId(uid, messageId, 1);
	}

	public VMAMapping findSmsMappingByMsgid(String messageId) {
		return mapperDao.findMappingByMessageId(messageId, 1);
	}

	/**
	 * Checksum-only search: luid 0 is passed, so the exact-luid shortcut in findByChecksum is
	 * skipped and the result rests on time matching alone.
	 */
	public VMAMapping findSmsMappingForTelephony(int messageBox, long checksum,
                                                 long timeInMillis) {
		VMAMapping rec = findByChecksum(timeInMillis, CHECKSUM_SMS_QUERY,
				new String[] { Integer.valueOf(messageBox).toString(),
						Long.valueOf(checksum).toString() }, false, messageBox, 0);

		return rec;
	}

	/**
	 * Local-message search used by addMapping; the luid both selects the bound row in SQL and
	 * enables the exact-luid shortcut.
	 */
	public VMAMapping findSmsMappingForTelephony(long luid, int messageBox,
                                                 long checksum, final long timeInMillis) {

		VMAMapping rec = findByChecksum(timeInMillis, SMSC_SMS_QUERY,
				new String[] { Long.valueOf(luid).toString(),
						Integer.valueOf(messageBox).toString(),
						Long.valueOf(checksum).toString() }, false, messageBox,luid);

		return rec;
	}

	/**
	 * Server-message search; with luid 0, even a uid or msgid hit has to pass the time matching in
	 * findByChecksum to be returned.
	 */
	public VMAMapping findSmsMappingForVMA(int messageBox, long uid,
                                           String messageId, long checksum, long timeInMillis) {
		VMAMapping rec = findByChecksum(timeInMillis, VMA_SMS_QUERY,
				new String[] { Integer.valueOf(messageBox).toString(),
						Long.valueOf(uid).toString(), messageId,
						Long.valueOf(checksum).toString() }, true, messageBox,0);

		return rec;
	}

	/**
	 * Reads under the lock and turns an empty stored message id into null, so callers need only
	 * test for null.
	 */
	public String getMessageId(long luid) {
		acquireWriteLock();
		String msgId = null;
		try {
			msgId = mapperDao.getMessageId(luid);
		} finally {
			releaseWriteLock();
		}

		if (msgId != null && msgId.length() == 0) {
			msgId = null;
		}
		return msgId;
	}

	public MessageStoreListener getMsgStoreListener() {
		return msgStoreListener;
	}

	public PDUDao getPduDao() {
		return pduDao;
	}

	public SyncItemDao getSyncItemDao() {
		return syncItemDao;
	}

	public Object getVmaToken() {
		return vmaToken;
	}

	/**
	 * True when any mapping matches by uid or message id; the DAO's third argument is 0 here.
	 */
	public boolean hasMapping(final long uid,final String messageId) {
		VMAMapping mapping = mapperDao.findMappingByUidOrMsgId(uid, messageId ,0);
		return mapping != null;
	}

	/**
	 * Exact test on luid, checksum and box among SMS rows (type 1), with no time matching.
	 */
	public boolean hasSmsMapping(long luid, long checksum, int messageBox) {
		String where = "luid=" + luid + 
				 " AND smschecksum=" + checksum + 
				 " AND msgbox=" + messageBox + 
				 " AND type=" + 1;

		return mapperDao.hasMapping(where);
	}

	// initial sync trigger check
	public void initiateSync() {
        // Runs only when provisioned, after the database has loaded, and only if it hasn't run
        // before.
        if(settings.isVmaProvisioned() && !isInitialSyncTriggerCompleted() && isDbLoadingCompleted()) {
            // use this as a flag if initial sync initiated by vzmsgs.
            long msgCount = settings.getMessageCount();
            Log2.debug(VMASyncMessageMapper.class, "initiateSync(): msg count=" + msgCount);
            // The flag is stored before any event is chosen, so the check runs at most once even
            // when it ends up queueing nothing.
            settings.put("vma-initialsync-completed", true);
            // At most 20 local messages counts as a new device: a count of 20 takes the restore
            // branch, 21 the full-sync branch.
            if(msgCount<=LOCAL_MAX_MSG_COUNT){
                Log2.debug(VMASyncMessageMapper.class,"initiateSync(): NEW DEVICE CONFIRMING RESTORE ?");
                // The confirm-restore event is added unless both a CONFIRM_RESTORE_ONLINE and a
                // RESTORE_ONLINE item are already pending, and only for an existing subscriber.
                if(!syncItemDao.hasAnyPendingItem(SyncItem.ItemAction.CONFIRM_RESTORE_ONLINE) || !syncItemDao.hasAnyPendingItem(SyncItem.ItemAction.RESTORE_ONLINE)){
                    if(settings.isExistingVMASubscriber()) { // first explicitly check whether existing VMA subscriber or not
                        syncItemDao.addEventConfirmRestoreOnline();
                    } else {
                        Log2.debug(VMASyncMessageMapper.class,"initiateSync():New VMA User.No need to start restore.");
                    }
                }
            } else {
                Log2.debug(VMASyncMessageMapper.class,"initiateSync():OLD DEVICE , STARTING FULLSYNC");
                if(settings.isExistingVMASubscriber()) { // first explicitly check whether existing VMA subscriber or not
                    Log2.debug(VMASyncMessageMapper.class,"initiateSync():Existing user. adding initial sync event.");
                    syncItemDao.addEventFullSync();
                } else {
                    Log2.debug(VMASyncMessageMapper.class,"initiateSync():New VMA User.No need to start initial sync.");
                }
            }

        }else{
            Log2.debug(VMASyncMessageMapper.class,"initiateSync():Dbload="+isDbLoadingCompleted()+",initiateSync="+isInitialSyncTriggerCompleted() + ",vmaProvision="+settings.isVmaProvisioned());
		}
	}
	
	public boolean isExistingMms(String messageId, boolean sentbox) {
		return pduDao.isExistingMms(messageId, sentbox);
	}
	
	/**
	 * The public form keeps the time rewrite on the caller's thread.
	 */
	public int pairWithExistingVMAMapping(VMAMapping mapping, long luid, MessageType type, long threadId, long msgTime) {
		return pairWithExistingVMAMapping(mapping, luid, type, threadId, msgTime, false);
	}

	/**
	 * Unlock errors are logged and swallowed, so a finally block calling this never throws from
	 * here.
	 */
	public void releaseWriteLock() {
		try {
			lock.unlock();
		} catch (final Exception e) {
			Log2.error(VMASyncMessageMapper.class, "releaseWriteLock: error releasing lock:", e);
		}
	}



	// trigger for initial sync ,
    public void setDbLoadCompleted(boolean state){
        // Only the first transition counts: once the stored flag is true, later calls change
        // nothing. A false argument is stored but starts nothing.
        if(!isDbLoadingCompleted()) {
            // will initiate initial sync only for 1st time
            settings.put(DB_LOADING_COMPLETE,state);
            if(state == true){
                Log2.debug(VMASyncMessageMapper.class,"DBLoad Completed Triggering Initial Sync");
                initiateSync();
            }
        }
    }

	public void updateFallBackMMS(long luid, long threadId, long uid, long timeofmessage) {
		mapperDao.updateFallBackMMS(luid, threadId, uid, timeofmessage);
	}

    public int updateField(String field, long value,long id) {
        return mapperDao.updateFields(field, value,id);
    }

	/**
	 * Binds a mapping row to a luid and thread without the time check that
	 * pairWithExistingVMAMapping adds.
	 */
	public int updateLuid(long mappingId, long luid, long threadId) {
		return mapperDao.updateMappingWithLuid(mappingId, luid, threadId);
	}

	public void updateSentMessage(long luid, String messagId, int source) {
		mapperDao.updateSentMessage(luid, messagId, source);
	}

	public int updateUID(long mappingId, long uid) {

		return mapperDao.updateUID(mappingId, uid);
	}

	public void updateUidAndMessageId(final long uid, final long id,final String messageId) {

		mapperDao.updateFields(uid, id, messageId);
	}

	/**
	 * Applies the server time to the local message only for mappings with sourceCreatedFrom 1 or
	 * 3, and only when the two differ by TIME_UPDATE_DIFFERENCE seconds or more. Returns true for
	 * any such mapping, whether or not the time changed, and false for a null mapping or another
	 * source.
	 */
	public boolean updateVMATime(final VMAMapping mapping, final VMAMessage message) {
		boolean handled = false;

		if (mapping != null) {

			int src = mapping.getSourceCreatedFrom();
			if (src == 1 || src == 3) {

				long serverTime = message.getMessageTime().getTime();//Get time from VMA message
                long timeofmessage = mapping.getTimeofmessage();
                // The argument order is reversed compared with the pairing methods, which changes
                // nothing because the difference is absolute.
                if(isVMATimeUpdateRequired(timeofmessage,serverTime)){
                    boolean isSms = message.isSMS();
					msgStore.updateMessage(mapping.getLuid(),
							isSms ? MessageType.SMS : MessageType.MMS,
							serverTime, null, null, 0, null,
							null, null, true, null, vmaToken);
				}
				handled = true;
			}
		}
		return handled;
	}
}
