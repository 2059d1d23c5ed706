package com.pelvatix.bvolte.mms.transaction;

import app.platform.common.util.logging.Log2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.DeviceConfig;
import com.pelvatix.bvolte.mms.data.Contact;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.DeleteThreadResults;
import com.pelvatix.bvolte.mms.db.MessageAddress;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageDb;
import com.pelvatix.bvolte.mms.db.MessageId;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageLoadData;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MessageStatusData;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreListener;
import com.pelvatix.bvolte.mms.db.MessageStoreListenerStub;
import com.pelvatix.bvolte.mms.db.MessageStoreLoadListener;
import com.pelvatix.bvolte.mms.db.MessageType;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.bvolte.mms.db.ThreadLoadData;
import com.pelvatix.bvolte.mms.db.ThreadQuery;
import com.pelvatix.bvolte.mms.db.ThreadType;
import com.pelvatix.bvolte.mms.util.DownloadManager;
import com.pelvatix.bvolte.mms.util.Util;
import com.pelvatix.bvolte.vmasmscore.R;
import com.pelvatix.bvolte.vzmsgs.drivemode.DrivingModeManager;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("UseSparseArrays") public class MessagingNotification {
	public static final String ANDROID_WEAR_OPTIONS = "android_wear_option";
	public static final int BLUE_LED = 0xFF0000FF;
	private static final String DELIVERY_TOAST_MESSAGE = "pref_key_delivery_status_toast";
	private static final String EMAIL_SCHEME = "mailto:";
	public static final String EXTRA_VOICE_REPLY = "extra_voice_reply";
	public static final int GREEN_LED = 0xFF00FF00;
	private static final String GROUP_KEY_MESSAGES = "group_key_msg";
	private static final int ID_FAILED_RECEIVE = 8;
	private static final int ID_FAILED_SEND = 4;
	public static final int ID_SMS_REJECTED = 64;
	public static final int ID_SYNC = 16;
	public static final int ID_SYNC_OVER_WIFI = 32;
	private static final int ID_UNREAD = 1;
	private static final int ID_UNSEEN = 2;
	public static final int INDIGO_LED = 0xFF7F00FF;
	private static final String INTENT_REPEAT_COUNT = "repeatCount";
	private static final String INTENT_UNDELIVERED = "undelivered_flag";
	static final int MAX_MESSAGES = 12;
	private static final int MAX_MESSAGES_TO_QUERY = 100;
	private static final int MAX_RECENT_MESSAGES = 24;
	private static final long MAX_RINGTONE_DURATION = 2500L;
	private static final int MAX_UNSEEN_QUEUE = 4;
	private static final long MIN_RINGTONE_DURATION = 1000L;
	private static final long MIN_UPDATE_DELAY = 1500L;
	private static final String MOTOROLA_BADGE_ACTION = "com.android.launcher2.dynamicicon.Action.setDynamicIcon";
	private static final String MOTOROLA_BADGE_ICON = "android.intent.extra.shortcut.ICON";
	private static final int MSG_FINAL = 3;
	private static final int MSG_INIT = 1;
	public static final String MSG_ROW_ID_ANDROID_WEAR = "rowId";
	private static final int MSG_UPDATE = 2;
	private static final String NOTIFICATION_DELETED_ACTION = "com.pelvatix.messaging.vzmsgs.NOTIFICATION_DELETED_ACTION";
	private static final String NOTIFICATION_DISABLE_DURING_PHONE_CALL = "pref_key_notifications_during_phone_call";
	private static final String NOTIFICATION_ENABLED = "pref_key_enable_notifications";
	private static final String NOTIFICATION_LED_COLOUR = "pref_key_led_colour";
	public static final int NOTIFICATION_OPTION_FOR_DELETE = 103;
	public static final int NOTIFICATION_OPTION_FOR_READ = 102;
	public static final int NOTIFICATION_OPTION_FOR_REPLY = 101;
	private static final String NOTIFICATION_REPEAT_TIMES = "pref_key_repeatTimes";
	private static final String NOTIFICATION_RINGTONE = "pref_key_ringtone";
	private static final String NOTIFICATION_VIBRATE_WHEN = "pref_key_vibrateWhen";
	public static final int ORANGE_LED = 0xFFFF7F00;
	private static final String POPUP_LOCKSCREEN_ENABLED = "pref_key_lock_screen";
	public static final int RED_LED = 0xFFFF0000;
	private static final int REMINDER_INTERVAL = 120000;
	private static final String TEL_SCHEME = "tel:";
	public static final String THREAD_ID_ANDROID_WEAR = "threadId";
	public static final int YELLOW_LED = 0xFFFFFF00;
	private static volatile MessagingNotification instance;
	private static final String[] monitoredPrefs = { NOTIFICATION_ENABLED, "pref_key_enable_popup", POPUP_LOCKSCREEN_ENABLED, NOTIFICATION_DISABLE_DURING_PHONE_CALL, NOTIFICATION_REPEAT_TIMES, NOTIFICATION_VIBRATE_WHEN, NOTIFICATION_RINGTONE, NOTIFICATION_LED_COLOUR, DELIVERY_TOAST_MESSAGE};
	public static final int DEFAULT_BADGE_WIDTH = DeviceConfig.OEM.isMotoQuantum ? 220 : 170;
	private static String MIMETYPE = "vnd.android.cursor.item/important_people";
	private static Field samsungExtras = null;
	private Bitmap appIcon;
	private volatile boolean disableIfOnCall;
	private int failedReceive;
	private int failedSend;
	private boolean ignoreBadge;
	private volatile List<NotificationInfo> lastDefaultInfos;
	private List<NotificationInfo> lastInfos;
	private long lastRingtoneDuration;
	private long lastUpdate;
	private volatile int ledColor;
	private boolean notificationFired;
	private volatile boolean notificationsEnabled;
	private volatile boolean popupEnabled;
	private volatile int repeatTimes;
	private volatile Uri ringtoneUri;
	private volatile boolean showDeliveryToast;
	private volatile boolean showPopupOverLock;
	private int unreadCount;
	private int unseenCount;
	private int unseenQueueLength;
	private volatile VibrateWhen vibrateWhen;
	private final BroadcastReceiver deleteReceiver;
	private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	private final BroadcastReceiver drivingModeReceiver;
	private final Comparator<MessageItem> messageComparator;
	private final MessageStoreListener msgListener;
	private final Context context;
	private final ApplicationSettings settings;
	private final MessageStore msgStore;
	private final DrivingModeManager drivingMgr;
	private final StringBuilder formatBuilder;
	private final Formatter formatter;
	private final NotificationManagerCompat nm;
	private final TelephonyManager tm;
	private final AudioManager audioManager;
	private final DownloadManager downloadMgr;
	private final Intent notificationOnDeleteIntent;
	private final Object lock;
	private final HashMap<Long, List<MessageItem>> unseenThreadMap;
	private final HashMap<Long, MessageItem> unseenMessageMap;
	private final ArrayList<MessageItem> unseenMessageList;
	private final HashMap<Uri, Long> ringtoneDurations;
	private final String[] vibratePrefs;
	private final SharedPreferences prefs;
	private final HandlerThread handlerThread;
	private final Handler handler;
	private boolean screenOff;

	private MessagingNotification() {
		deleteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log2.d(getClass(), "onReceive: marking all threads seen");
				msgStore.markThreadSeen(0L, MessageStoreListenerStub.getInstance(), context);
			}
		};
		prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
				try {
					Log2.d(getClass(), "onSharedPreferenceChanged: key = " + key + ", value = " + preferences.getAll().get(key));
				} catch (Exception e) {
				}

				if (NOTIFICATION_ENABLED.equals(key)) {
					notificationsEnabled = preferences.getBoolean(key, true);
					if (!notificationsEnabled) {
						clearNotifications();
					}
				} else if ("pref_key_enable_popup".equals(key))
					popupEnabled = preferences.getBoolean(key, false);
				else if (POPUP_LOCKSCREEN_ENABLED.equals(key))
					showPopupOverLock = preferences.getBoolean(key, false);
				else if (NOTIFICATION_DISABLE_DURING_PHONE_CALL.equals(key))
					disableIfOnCall = !preferences.getBoolean(key, true);
				else if (NOTIFICATION_REPEAT_TIMES.equals(key)) {
					setRepeatTimes(preferences.getString(key, null));
				} else if (NOTIFICATION_VIBRATE_WHEN.equals(key)) {
					setVibrateWhen(preferences.getString(key, null));
				} else if (NOTIFICATION_RINGTONE.equals(key)) {
					setRingtoneUri(preferences.getString(key, null));
				} else if (NOTIFICATION_LED_COLOUR.equals(key)) {
					setLedColor(preferences.getString(key, "0"));
				} else
					if (MessagingNotification.DELIVERY_TOAST_MESSAGE.equals(key)) {
						showDeliveryToast = preferences.getBoolean(key, false);
					}

				Log2.d(getClass(),
				    "onSharedPreferenceChanged: notificationsEnabled = " + notificationsEnabled + ", popupEnabled = " + popupEnabled + ", showPopupOverLock = "
				        + showPopupOverLock + ", disableIfOnCall = " + disableIfOnCall + ", repeatTimes = " + repeatTimes + ", vibrateWhen = " + vibrateWhen
				        + ", ringtoneUri = " + ringtoneUri + ", ledColor = " + ledColor + ", showDeliveryToast = " + showDeliveryToast);
			}
		};
		drivingModeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean enabled = drivingMgr.isDrivingModeEnabled();
				Log2.d(getClass(), "onReceive: enabled = " + enabled);
				if (!enabled) {
					asyncUpdate(MSG_UPDATE, true, false, null, false, null);
				}
			}
		};
		messageComparator = new Comparator<MessageItem>() {
			@Override
			public int compare(MessageItem a, MessageItem b) {
				long aTime = a.time;
				long bTime = b.time;

				return aTime == bTime ? 0 : aTime > bTime ? -1 : 1;
			}
		};
		msgListener = new MessageStoreListenerStub() {
			private void log(String s, int updated) {
				Log2.d(
				    getClass(),
				    s + ": updated = 0x" + Integer.toHexString(updated) + ", unreadCount = " + unreadCount + ", unseenCount = " + unseenCount + ", failedSend = "
				        + failedSend + ", failedReceive = " + failedReceive + ", unseen message size = " + unseenMessageMap.size() + ", unseen threads = "
				        + unseenThreadMap.keySet());
			}

			public void onAddMessage(MessageData data, Object source) {
				if ((data == null) || (data.messages.size() == 0))
					return;

				synchronized (lock) {
					// Inbound unread messages set ID_UNREAD. Call-log events and already-read
					// items are skipped.
					int updated = 0;
					boolean newMessages = true;

					for (MessageItem item : data.messages) {
						if (item.isInbound()) {
							if ((item.read) || (item.type == MessageType.EVENT_CALL_LOG)) {
								continue;
							}
							updated |= ID_UNREAD;

							MessageStatus status = item.status;
							if (status == MessageStatus.FAILED_RECEIVE) {
								updated |= ID_FAILED_RECEIVE;
							}

							else if (!item.seen) {
								// Messages still available for automatic download are not queued
								// as unseen yet, and newMessages is cleared so no new-message
								// alert fires for this batch.
								if ((status == MessageStatus.AVAILABLE) && (downloadMgr.isAuto())) {
									newMessages = false;
								} else {
									addUnseenMessage(item, true);
									updated |= ID_UNSEEN;
								}
							}
						} else if (item.status == MessageStatus.FAILED) {
							updated |= ID_FAILED_SEND;
						}

					}

					log("onAddMessage", updated);
					if (updated != 0) {
						List<NotificationInfo> defaultInfos = getNotificationInfo(null, null);
						// The default infos are computed under lock now, so a later unseen update
						// can still show content if the unseen list has emptied by the time it
						// runs. An empty list is passed as null.
						asyncUpdate(updated, false, newMessages, null, false, defaultInfos.size() != 0 ? defaultInfos : null);
					}
				}
			}

			public void onDeleteMessages(DeleteMessageResults result, Object source) {
				if (result == null)
					return;
				Log2.d(getClass(), "onDeleteMessages");

				synchronized (lock) {
					int updated = ID_UNREAD | ID_FAILED_SEND | ID_FAILED_RECEIVE;

					// Unread and failure counts are always re-queried after a delete. The unseen
					// notification is refreshed only if a tracked message was removed.
					if (removeMessages(result.deletedMsgs))
						updated |= ID_UNSEEN;
					log("onDeleteMessages", updated);
					asyncUpdate(updated, false, false, null, false, null);
				}
			}

			public void onDeleteThreads(Collection<DeleteThreadResults> result, boolean all, Object source) {
				Log2.d(getClass(), "onDeleteThreads");
				if (all) {
					synchronized (lock) {
						updateAll(true, true);
					}
				} else {
					if (result == null)
						return;
					synchronized (lock) {
						int updated = ID_UNREAD | ID_FAILED_SEND | ID_FAILED_RECEIVE;

						for (DeleteThreadResults r : result) {
							Collection<MessageId> msgs = r.deletedMsgs;
							// When the per-message list is missing, the whole thread is dropped
							// from the unseen maps.
							boolean rem = msgs != null ? removeMessages(msgs) : removeThread(r.threadId);

							if (rem) {
								updated |= ID_UNSEEN;
							}
						}

						log("onDeleteThreads", updated);
						asyncUpdate(updated, false, false, null, false, null);
					}
				}
			}

			public void onMarkMessageRead(long rowId, MessageType type, boolean read, Object source) {
				if (!read)
					return;
				Log2.d(getClass(), "onMarkMessageRead");

				synchronized (lock) {
					int updated = ID_UNREAD | ID_FAILED_SEND | ID_FAILED_RECEIVE;

					if (removeMessage(rowId)) {
						updated |= ID_UNSEEN;
						buildUnseenMessageList();
					}

					log("onMarkMessageRead", updated);
					asyncUpdate(updated, false, false, null, false, null);
				}
			}

			public void onMarkThreadRead(long threadId, ThreadType threadType, long[] messageTypes, boolean success, Object source) {
				if (!success)
					return;
				Log2.d(getClass(), "onMarkThreadRead");

				synchronized (lock) {
					int updated = ID_UNREAD | ID_FAILED_SEND | ID_FAILED_RECEIVE;

					// threadId 0 stands for all threads, so all cached state is rebuilt instead.
					if (threadId != 0L) {
						boolean removed = removeThread(threadId);

						if (removed) {
							updated |= ID_UNSEEN;
						}

						if ((updated & ID_UNSEEN) != 0) {
							buildUnseenMessageList();
						}

						log("onMarkThreadRead", updated);
						asyncUpdate(updated, false, false, null, false, null);
					} else {
						updateAll(true, true);
					}
				}
			}

			public void onMarkThreadSeen(long threadId, ThreadType threadType, boolean success, Object source) {
				if (!success)
					return;
				Log2.d(getClass(), "onMarkThreadSeen");

				synchronized (lock) {
					int updated = ID_UNREAD | ID_FAILED_SEND | ID_FAILED_RECEIVE;

					if (threadId != 0L) {
						boolean removed = removeThread(threadId);

						if (removed) {
							updated |= ID_UNSEEN;
						}

						log("onMarkThreadSeen", updated);
						asyncUpdate(updated, false, false, null, false, null);
					} else {
						updateAll(true, true);
					}
				}
			}

			public void onSetMessageStatus(long rowId, MessageType type, boolean success, MessageStatus oldStatus, MessageStatus newStatus, MessageAddress address,
			    MessageAddress[] addrs, Object userData) {
				if (!success)
					return;
				Log2.d(getClass(), "onSetMessageStatus");

				if (newStatus == MessageStatus.FAILED) {
					asyncUpdate(ID_FAILED_SEND, false, false, null, false, null);
				} else if (newStatus == MessageStatus.FAILED_RECEIVE) {
					asyncUpdate(ID_FAILED_RECEIVE, false, false, null, false, null);
				}
				if (address != null) {
					MessageStatus status = address.getStatus();
					if (status == MessageStatus.DELIVERED || status == MessageStatus.UNREAD || status == MessageStatus.READ
					    || status == MessageStatus.DELETED) {
						showDeliveryStatus(address.getAddr(), status);
					}
				}
			}

			public void onUpdateMessage(long rowId, int result, ContentValues values, ContentValues selections, Object userData) {
				if ((result <= 0) || (values == null))
					return;
				// Only a change to "time" matters here, because the unseen list is sorted by time.
				Long time = values.getAsLong("time");

				synchronized (lock) {
					if ((time != null) && (updateMessageTime(rowId, time.longValue()))) {
						log("onUpdateMessage", ID_UNSEEN);
						asyncUpdate(ID_UNSEEN, false, false, null, false, null);
					}
				}
			}
		};
		context = VMASDK.getApplicationContext();

		IntentFilter filter = new IntentFilter();
		filter.addAction(NOTIFICATION_DELETED_ACTION);
		context.registerReceiver(deleteReceiver, filter);

		settings = ApplicationSettings.getInstance(context);
		msgStore = settings.getMessageStore();
		drivingMgr = DrivingModeManager.getInstance(context);
		formatBuilder = new StringBuilder(256);
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		nm = NotificationManagerCompat.from(context);
		tm = ((TelephonyManager) context.getSystemService("phone"));
		audioManager = ((AudioManager) context.getSystemService("audio"));
		downloadMgr = DownloadManager.getInstance();
		notificationOnDeleteIntent = new Intent(NOTIFICATION_DELETED_ACTION);

		lock = new Object();
		unseenThreadMap = new HashMap();
		unseenMessageMap = new HashMap();
		unseenMessageList = new ArrayList(MAX_MESSAGES);
		ringtoneDurations = new HashMap();
		vibratePrefs = context.getResources().getStringArray(R.array.prefValues_vibrateWhen);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		// Replaying each monitored key loads the initial values through the same parsing used for
		// live changes.
		for (String key : monitoredPrefs) {
			prefsListener.onSharedPreferenceChanged(prefs, key);
		}
		handlerThread = new HandlerThread("MessagingNotifier", Process.THREAD_PRIORITY_DEFAULT);
		handlerThread.start();
		handler = new NotifierHandler(handlerThread.getLooper());

		MessageDb messageDb = MessageDb.getInstance();
		messageDb.addNotificationListener(msgListener);
		messageDb.addLoadListener(new LoadListener());
		// initData runs on the handler thread, queued behind thread start-up.
		postHandler(MSG_INIT, null);

		if (DeviceConfig.OEM.fireNotificationOnScreenOff) {
			screenOff = false;

			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// On devices flagged this way, a pending notification is re-posted when the
					// screen turns off.
					if (notificationFired) {
						asyncUpdate(MSG_UPDATE, false, false, null, false, null);
					}
					notificationFired = false;
					screenOff = true;
				}
			}, new IntentFilter("android.intent.action.SCREEN_OFF"));
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					screenOff = false;
				}
			}, new IntentFilter("android.intent.action.SCREEN_ON"));
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(drivingModeReceiver, new IntentFilter("com.vzw.intent.drivingmode.action"));

		// Samsung extras are used only when Notification exposes the public "extras" field.
		// Otherwise samsungExtras stays null and favorites are skipped.
		if ((DeviceConfig.OEM.isSAMSUNG) && (DeviceConfig.OEM.isLolyPop)) {
			try {
				samsungExtras = Notification.class.getField("extras");
				Log2.d(MessagingNotification.class, " samsung Extras field present ");
			} catch (NoSuchFieldException e) {
				Log2.e(e);
			}
		}
	}

	private static void addSamsungExtras(NotificationCompat.Builder nBuilder, LinkedHashMap<String, SamsungExtras> info) {
		ArrayList uris = new ArrayList();
		ArrayList titles = new ArrayList();
		ArrayList subtitles = new ArrayList();
		ArrayList pendingIntents = new ArrayList();

		long[] timestamps = new long[info.entrySet().size()];

		int i = 0;
		for (Map.Entry entry : info.entrySet()) {
			SamsungExtras extras = (SamsungExtras) entry.getValue();

			Contact contact = Contact.get(extras.number, false);
			String number = contact.isEmail() ? "mailto:" : "tel:";
			String uri = number + contact.getNumber();
			Log2.d(MessagingNotification.class, "Uri :" + uri);
			String desc = extras.description;
			String title = extras.subtitle;
			// For more than one message, the subtitle is replaced by a message count.
			if (extras.count > 1) {
				desc = extras.count + " New Messages";
			}
			timestamps[i] = extras.timestamps;
			uris.add(uri);
			titles.add(title);
			subtitles.add(desc);
			pendingIntents.add(extras.pendintIntent);
			i++;
		}

		if (titles.size() > 0) {
			Bundle b = new Bundle();
			b.putLongArray("samsung.people.timestamps", timestamps);
			b.putCharSequenceArrayList("samsung.people.titles", titles);
			b.putCharSequenceArrayList("samsung.people.uris", uris);
			b.putCharSequenceArrayList("samsung.people.subtitles", subtitles);
			b.putParcelableArrayList("samsung.people.pendingIntents", pendingIntents);

			Log2.d(MessagingNotification.class, "Added Samsung Extras :" + Util.dumpBundle(b));
			nBuilder.setExtras(b);
		}
	}

	/**
	 * Keeps unseenThreadMap and unseenMessageMap in step. Callers must hold lock. Pass
	 * rebuild=false when adding many items in a row, then call buildUnseenMessageList once at the
	 * end.
	 */
	private void addUnseenMessage(MessageItem item, boolean rebuild) {
		Long threadId = item.threadId;
		Long rowId = item.rowId;
		List items = (List) unseenThreadMap.get(threadId);

		if (items == null) {
			items = new ArrayList();
			unseenThreadMap.put(threadId, items);
		}

		items.add(item);
		unseenMessageMap.put(rowId, item);
		if (rebuild)
			buildUnseenMessageList();
	}

	private void asyncUpdate(int updated, boolean newMessages, boolean forceNewMessages, Intent alarmIntent, boolean forceUnreadUpdate, List<NotificationInfo> defaultInfos) {
		postHandler(MSG_UPDATE, new UpdateReq(updated, newMessages, forceNewMessages, alarmIntent, forceUnreadUpdate, defaultInfos));
	}

	private CharSequence buildTickerMessage(Context context, String address, String subject, String body) {
		StringBuilder buf = new StringBuilder(address == null ? "" : address);
		buf.append(':').append(' ');
		int offset = buf.length();
		if (!TextUtils.isEmpty(subject)) {
			subject = subject.replace('\n', ' ').replace('\r', ' ');
			buf.append(subject).append(' ');
		}

		if (!TextUtils.isEmpty(body)) {
			body = body.replace('\n', ' ').replace('\r', ' ');
			buf.append(body);
		}

		SpannableString ret = new SpannableString(buf.toString());
		// The sender prefix, including ": ", is set in bold (StyleSpan 1). Flag 33 is
		// SPAN_EXCLUSIVE_EXCLUSIVE. Newlines are flattened so the ticker stays on one line.
		ret.setSpan(new StyleSpan(1), 0, offset, 33);
		return ret;
	}

	/**
	 * Rebuilds the newest-first view, capped at MAX_RECENT_MESSAGES (24). unseenCount keeps the
	 * full total, so 30 unseen messages give unseenCount=30 with 24 listed.
	 */
	private void buildUnseenMessageList() {
		List sorted = new ArrayList(unseenMessageMap.values());

		Collections.sort(sorted, messageComparator);

		unseenMessageList.clear();
		int n = unseenMessageMap.size();
		unseenCount = n;
		if (n >= 24)
			n = 24;

		for (int i = 0; i < n; i++)
			unseenMessageList.add((MessageItem) sorted.get(i));
		dumpUnseenMessages();
	}

	/**
	 * Callers must hold lock, because the maps are shared with the notifier thread.
	 */
	private void clearData() {
		if (!Thread.holdsLock(lock)) {
			throw new IllegalStateException("clearData: not holding lock");
		}
		Log2.d(MessagingNotification.class, "clearData: caller = " + Log2.getCallers(5, true, true));
		unseenThreadMap.clear();
		unseenMessageList.clear();
		unseenMessageMap.clear();
		failedSend = (failedReceive = 0);
		unreadCount = (unseenCount = 0);
	}

	private void clearNotifications() {
		Log2.d(MessagingNotification.class, "clearNotifications: caller = " + Log2.getCallers(5, true, true));
		nm.cancel(ID_UNSEEN);
		nm.cancel(ID_FAILED_SEND);
		nm.cancel(ID_FAILED_RECEIVE);
		unseenQueueLength = 0;
	}

	private void dumpUnseenMessages() {
		List rowIds = new ArrayList(unseenMessageList.size());
		for (MessageItem item : unseenMessageList) {
			rowIds.add(Long.valueOf(item.rowId));
		}
		Log2.d(MessagingNotification.class, "unseen messages = " + rowIds + ", caller = " + Log2.getCallers(5, true, true));
	}

	private String dumpUnseenThreadMap() {
		StringBuilder buf = new StringBuilder(512);
		boolean first = true;

		buf.append('{');
		for (Map.Entry entry : unseenThreadMap.entrySet()) {
			if (!first)
				buf.append(',');
			else
				first = false;
			buf.append(entry.getKey()).append("={");
			boolean first2 = true;
			for (MessageItem item : (List<MessageItem>) entry.getValue()) {
				if (!first2)
					buf.append(',');
				else
					first2 = false;
				buf.append(item.rowId);
			}
			buf.append('}');
		}

		buf.append('}');
		return buf.toString();
	}

	/**
	 * Returns null when the count is unchanged, so the caller skips re-posting the failure
	 * notification.
	 */
	private MessageStatusData getFailedReceive() {
		int old = failedReceive;
		MessageStatusData data = msgStore.getMessageStatusData(MessageStatus.FAILED_RECEIVE, false);
		failedReceive = data.messageCount;
		Log2.d(MessagingNotification.class, "getFailedReceive: failedReceive = " + failedReceive + ", prev = " + old);
		return failedReceive == old ? null : data;
	}

	private MessageStatusData getFailedSend() {
		int old = failedSend;
		MessageStatusData data = msgStore.getMessageStatusData(MessageStatus.FAILED, false);
		failedSend = data.messageCount;
		Log2.d(MessagingNotification.class, "getFailedSend: failedSend = " + failedSend + ", prev = " + old);
		return failedSend == old ? null : data;
	}

	public static void getFavoriteEmail(Context context, HashSet<String> numbers) {
		Log2.d(MessagingNotification.class, "getFavoriteEmail()");
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "contact_id" }, "mimetype=?", new String[] { MIMETYPE },
			    null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					String contactId = cursor.getString(0);
					Log2.d(MessagingNotification.class, "getFavoriteEmail() , contactId :" + contactId);
					numbers.add(contactId);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Synchronized lazy creation, so only one instance registers its receivers and its handler
	 * thread.
	 */
	public static synchronized MessagingNotification getInstance() {
		if (instance == null) {
			instance = new MessagingNotification();
		}
		return instance;
	}

	private final NotificationInfo getNewMessageNotificationInfo(long rowId, String address, MessageAddress[] addrs, String body, String subject, long threadId,
	    long timeMillis, HashMap<Long, Boolean> groupThreads, LinkedHashMap<String, SamsungExtras> favoritesInfo, HashSet<String> favorites) {
		Contact contact = Contact.get(address, true);
		String from = contact.getName().replace('\n', ' ').replace('\r', ' ');
		long contactId = contact.getContactId();

		// A favorites map is passed only when Samsung extras are in use. Group threads are looked
		// up once per thread and cached in groupThreads, and they never count toward favorites.
		if (favoritesInfo != null) {
			if (!groupThreads.containsKey(Long.valueOf(threadId))) {
				Conversation conversation = Conversation.get(context, threadId, false);
				groupThreads.put(Long.valueOf(threadId), Boolean.valueOf(conversation.getRecipients().size() > 1));
			}

			if (contactId > 0L)
				if (groupThreads.get(Long.valueOf(threadId)).booleanValue()) {
					Log2.d(" group conversation ignore threadId: " + threadId);
				} else {
					String id = Long.toString(contactId);
					if (favorites.contains(id)) {
						SamsungExtras extras = favoritesInfo.get(id);
						if (extras == null) {
							extras = new SamsungExtras();
							favoritesInfo.put(id, extras);
							extras.number = address;
							extras.description = subject;
							extras.threadId = threadId;
							extras.timestamps = timeMillis;
							extras.subtitle = from;
						}
						// Repeat messages from the same favorite contact only increase the count.
						// The first message's text and time are kept.
						extras.count += 1;
						Log2.d(" aded extra " + extras.toString());
					}
				}
		}

		int nAddrs = addrs.length;
		if (nAddrs > 1) {
			String title = from + " +" + nAddrs;
		}

		buildTickerMessage(context, from, subject, body);
		ContactList.getByMessageAddrs(address, addrs, false, true);

		return null;
	}

	private List<NotificationInfo> getNotificationInfo(LinkedHashMap<String, SamsungExtras> favoritesInfo, HashSet<String> favorites) {
		int nUnseen = unseenMessageList.size();
		List infos = new ArrayList(nUnseen);

		HashMap groups = new HashMap();

		// At most MAX_MESSAGES (12) of the up-to-24 unseen items are turned into notification
		// entries.
		int nMax = nUnseen < MAX_MESSAGES ? nUnseen : MAX_MESSAGES;
		for (int i = 0; i < nMax; i++) {
			MessageItem item = unseenMessageList.get(i);
			infos.add(getNewMessageNotificationInfo(item.rowId, item.from, item.to, item.body, item.subject, item.threadId, item.time, groups,
			    favoritesInfo, favorites));
		}

		return infos;
	}

	private static void getPhoneNumber(Context context, HashSet<String> numbers) {
		Log2.d(MessagingNotification.class, "getPhoneNumber()");
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "contact_id" }, "mimetype=?", new String[] { MIMETYPE },
			    null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					String contactId = cursor.getString(0);
					Log2.d(MessagingNotification.class, "getPhoneNumber() , contactId :" + contactId);
					numbers.add(contactId);
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private Uri getRingtone(Context context, long threadId) {
		Uri uri = null;
		try {
			Conversation.get(context, threadId, false);

			String ringtone = "";
			if (TextUtils.isEmpty(ringtone)) {
				uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			}
			Log2.d(getClass(), "getRingtone: threadId = " + threadId + ", ringtone = " + ringtone + ", uri = " + uri);
		} catch (Exception e) {
			Log2.e(MessagingNotification.class, "getRingtone: threadId = " + threadId, e);
		}

		setRingtoneDuration(uri);
		return uri;
	}

	private boolean getUnreadCount() {
		if (!Thread.holdsLock(lock)) {
			throw new IllegalStateException("getUnreadCount: not holding lock");
		}
		int old = unreadCount;
		unreadCount = ThreadQuery.getUnreadMessageCount(context, 0L);
		Log2.d(MessagingNotification.class, "getUnreadCount: unreadCount = " + unreadCount + ", prev = " + old);
		return unreadCount != old;
	}

	private void initClickIntent(Intent intent) {
		// These flags are NEW_TASK | SINGLE_TOP | CLEAR_TOP.
		intent.setFlags(intent.getFlags() | 0x10000000 | 0x20000000 | 0x4000000);
	}

	private void initData() {
		synchronized (lock) {
			clearData();
			Cursor c = null;
			try {
				c = MsgThreadQuery.getUnseenMessages(context, 100);

				if (c != null)
					while (c.moveToNext()) {
						addUnseenMessage(MsgThreadQuery.getMessageItem(c), false);
					}
			} catch (Throwable e) {
				Log2.e(getClass(), "initData: count = " + (c == null ? -1 : c.getCount()), e);
			} finally {
				if (c != null)
					c.close();
			}
			buildUnseenMessageList();
			updateAll(false, false);
		}
	}

	public static boolean isFailedToDeliver(Intent intent) {
		return (intent != null) && (intent.getBooleanExtra(INTENT_UNDELIVERED, false));
	}

	private static HashSet<String> loadSamsungFavourites(Context context) {
		Log2.d(MessagingNotification.class, " addSamsungExtras() ");
		HashSet favorites = new HashSet();
		getPhoneNumber(context, favorites);
		getFavoriteEmail(context, favorites);
		Log2.d(MessagingNotification.class, " important contacts " + favorites);
		return favorites;
	}

	private void notify(int tag, Notification notification) {
		nm.notify(tag, notification);
	}

	private void postHandler(int what, UpdateReq req) {
		Log2.d(MessagingNotification.class, "postHandler: what = " + what + ", req = " + req + ", stack = " + Log2.getCallers(5, true, true));

		// Updates that carry ID_UNSEEN are spaced so each one fires no sooner than lastUpdate plus
		// the last ringtone duration. The gap is clamped to 1500..2500 ms. At most
		// MAX_UNSEEN_QUEUE (4) such updates are pending at once. Example: lastUpdate=10000,
		// lastRingtoneDuration=2000, now=10500 gives when=12000.
		long when = SystemClock.uptimeMillis();
		// Unseen updates are spaced apart by the last ringtone duration, and only a few are queued at once.
		if ((what == MSG_UPDATE) && ((req.updated & ID_UNSEEN) != 0))
			synchronized (lock) {
				if (unseenQueueLength < MAX_UNSEEN_QUEUE) {
					long now = when;
					long min = MIN_UPDATE_DELAY;
					if (lastRingtoneDuration >= MIN_UPDATE_DELAY) {
						min = lastRingtoneDuration;
					}
					if (min > MAX_RINGTONE_DURATION) {
						Log2.e(getClass(), "postHandler: bad lastRingtoneDuration " + lastRingtoneDuration);
						min = MAX_RINGTONE_DURATION;
					}
					long end = lastUpdate + min;
					when = end > when ? end : when;
					Log2.d(
					    getClass(),
					    "postHandler: lastRingtoneDuration = " + lastRingtoneDuration + ", lastUpdate = " + lastUpdate + ", lastEnd = " + end + ", when = " + when
					        + ", minDelay = " + min + ", delay = " + (when - now) + ", unseenQueueLength = " + unseenQueueLength);
					unseenQueueLength += 1;
					lastUpdate = when;
					lastDefaultInfos = null;
				} else {
					// Queue is full, so the unseen bit is dropped from this request and the
					// default infos are saved for the next unseen update to use. If no other bits
					// remain, the request is not posted at all.
					req.updated &= ~ID_UNSEEN;
					if (req.defaultInfos != null)
						lastDefaultInfos = req.defaultInfos;
					Log2.d(getClass(), "postHandler: full unseen queue at " + unseenQueueLength);
				}
			}
		// A null req is only valid for messages that take no UpdateReq (MSG_INIT). MSG_UPDATE
		// always passes a req, because the unseen check above dereferences it.
		if (req == null)
			handler.sendEmptyMessageAtTime(what, when);
		else if (req.updated != 0)
			handler.sendMessageAtTime(Message.obtain(handler, what, req), when);
	}

	/**
	 * Returns true only if the row was tracked. The thread entry is dropped once its last item
	 * goes. The caller rebuilds the sorted list.
	 */
	private boolean removeMessage(long rowId) {
		MessageItem item = unseenMessageMap.remove(rowId);
		if (item != null) {
			Long threadId = item.threadId;
			List items = (List) unseenThreadMap.get(threadId);

			if (items != null) {
				items.remove(item);
				if (items.size() == 0)
					unseenThreadMap.remove(threadId);
			}
			return true;
		}

		return false;
	}

	private boolean removeMessages(Collection<MessageId> msgs) {
		boolean ret = false;

		for (MessageId id : msgs) {
			ret |= removeMessage(id.rowId);
		}

		if (ret) {
			buildUnseenMessageList();
		}
		return ret;
	}

	private boolean removeThread(long threadId) {
		boolean ret = false;

		List<MessageItem> items = unseenThreadMap.remove(Long.valueOf(threadId));
		if (items != null) {
			for (MessageItem item : items) {
				ret |= unseenMessageMap.remove(Long.valueOf(item.rowId)) != null;
			}

			if (ret) {
				buildUnseenMessageList();
			}
		}

		return ret;
	}

	private void sendCoverUpdateBroadcast(int count) {
		Log2.d(MessagingNotification.class, "sendCoverUpdateBroadcast: count = " + count);

		Intent intent = new Intent("com.samsung.cover.REMOTEVIEWS_UPDATE");
		intent.putExtra("type", "new_message");
		intent.putExtra("visibility", true);
		intent.putExtra("count", count);
		context.sendBroadcast(intent);
	}

	/**
	 * Unknown or unparsable values fall back to green.
	 */
	private void setLedColor(String ledColourPref) {
		int colour = GREEN_LED;
		try {
			switch (Integer.parseInt(ledColourPref)) {
			case 1:
				colour = RED_LED;
				break;
			case 2:
				colour = ORANGE_LED;
				break;
			case 3:
				colour = YELLOW_LED;
				break;
			case 4:
				colour = BLUE_LED;
				break;
			case 5:
				colour = INDIGO_LED;
				break;
			}
		} catch (Exception e) {
		}
		ledColor = colour;
	}

	/**
	 * Null, "0", "Never" or an unparsable value all mean 0 repeats.
	 */
	private void setRepeatTimes(String prefString) {
		int times = 0;

		if ((prefString != null) && (!prefString.equalsIgnoreCase("0")) && (!prefString.equals("Never"))) {
			try {
				times = Integer.parseInt(prefString);
			} catch (Exception e) {
				Log2.e(MessagingNotification.class, "setRepeatTimes: error parsing pref " + prefString, e);
			}
		}
		repeatTimes = times;
	}

	/**
	 * Durations are cached per URI. A zero result becomes 1000 ms and values above 2500 ms are
	 * capped. A null URI sets the duration to 0, which postHandler treats as the 1500 ms minimum.
	 */
	private void setRingtoneDuration(Uri uri) {
		long dur = 0L;

		if (uri != null) {
			Long lDur = ringtoneDurations.get(uri);

			if (lDur != null) {
				dur = lDur.longValue();
			} else {
				dur = Util.getRingtoneDuration(uri);

				if (dur == 0L)
					dur = MIN_RINGTONE_DURATION;
				else if (dur > MAX_RINGTONE_DURATION)
					dur = MAX_RINGTONE_DURATION;
				ringtoneDurations.put(uri, Long.valueOf(dur));
			}
		}

		Log2.d(MessagingNotification.class, "setRingtoneDuration: uri = " + uri + ", dur = " + dur);
		lastRingtoneDuration = dur;
	}

	private void setRingtoneUri(String prefString) {
		ringtoneUri = (prefString != null && prefString.length() != 0) ? Uri.parse(prefString) : null;
	}

	/**
	 * Accepts an enum name in any case, or an entry of the vibrate preference array matched by
	 * index to the VibrateWhen order. Anything else becomes SILENT. A null value leaves the
	 * setting unchanged.
	 */
	private void setVibrateWhen(String prefString) {
		if (prefString != null) {
			VibrateWhen when = null;
			try {
				when = VibrateWhen.valueOf(prefString.toUpperCase(Locale.US));
			} catch (Exception e) {
				if (vibratePrefs != null)
					for (int i = 0; i < vibratePrefs.length; i++) {
						if (prefString.equalsIgnoreCase(vibratePrefs[i])) {
							VibrateWhen[] values = VibrateWhen.values();
							if (i >= values.length)
								break;
							when = values[i];

							break;
						}

					}

			}

			if (when == null) {
				Log2.e(MessagingNotification.class, "setVibrateWhen: bad pref " + prefString + ", vibratePrefs = " + Arrays.toString(vibratePrefs));
				when = VibrateWhen.SILENT;
			}

			vibrateWhen = when;
		}
	}

	private void showDeliveryStatus(String addr, MessageStatus status) {
		Log2.d(MessagingNotification.class, "showDeliveryStatus: addr = " + addr + ", status = " + status + ", showDeliveryToast = " + showDeliveryToast
		    + ", enabled = " + notificationsEnabled);
		// Delivered and unread receipts respect the toast preference. Read and deleted receipts
		// always pass this filter.
		if (!notificationsEnabled)
			return;
		switch (status) {
		case DELIVERED:
		case UNREAD:
			if (!showDeliveryToast) {
				return;
			}
			break;
		case READ:
		case DELETED:
			break;
		default:
			return;
		}
		Contact contact = Contact.get(addr, true, false);
		contact.getName();
		formatBuilder.setLength(0);
	}

	private void showPopup() {
	}

	private void update(int updated, boolean newMessages, boolean forceNewMessages, Intent alarmIntent, boolean forceUnreadUpdate, List<NotificationInfo> defaultInfos) {
		// update() touches notification state without further guards, so it must run only on the
		// notifier thread. Callers elsewhere go through asyncUpdate.
		if (Thread.currentThread() != handlerThread) {
			throw new IllegalStateException("update: not on handlerThread");
		}
		Log2.d(MessagingNotification.class,
		    "update: updated = 0x" + Integer.toHexString(updated) + ", newMessage = " + newMessages + ", forceNewMessage = " + forceNewMessages
		        + ", forceUnreadUpdate = " + forceUnreadUpdate + ", defaultInfos = " + defaultInfos + ", alarmIntent = " + Util.dumpIntent(alarmIntent, "  "));
		try {
			if (settings.isDefaultMessagingApp())
				synchronized (lock) {
					// getUnreadCount requires lock to be held. Its result says whether the unread
					// total changed since the last query.
					boolean statusChanged = (getUnreadCount()) || (forceUnreadUpdate);

					if (notificationsEnabled) {
						MessageStatusData data;
						if ((updated & ID_UNSEEN) != 0) {
							updateUnseen(newMessages, forceNewMessages, alarmIntent, defaultInfos);
						}
						if ((updated & ID_FAILED_SEND) != 0) {
							data = getFailedSend();
							if (data != null) {
								updateFailed(false, data, false);
							}
						}
						if ((updated & ID_FAILED_RECEIVE) != 0) {
							data = getFailedReceive();
							if (data != null)
								updateFailed(true, data, false);
						}
					} else {
						clearNotifications();
					}
					boolean messagesUpdated = (updated & ID_UNREAD) != 0;
					if ((messagesUpdated) || (statusChanged)) {
						updateBadge(unreadCount, forceUnreadUpdate);
						updateWidget(unreadCount);
					}
					if ((messagesUpdated) && ((newMessages) || ((forceNewMessages) && (unseenCount != 0))))
						showPopup();
				}
			else {
				clearNotifications();
				updateBadge(0, true);
				updateWidget(0);
			}
		} catch (Throwable e) {
			Log2.e(MessagingNotification.class, "update:", e);
		}
	}

	private void update(UpdateReq req) {
		update(req.updated, req.newMessage, req.forceNewMessage, req.alarmIntent, req.forceUnreadUpdate, req.defaultInfos);
	}

	/**
	 * The value 15 is ID_UNREAD|ID_UNSEEN|ID_FAILED_SEND|ID_FAILED_RECEIVE (1|2|4|8), so every
	 * category is refreshed. With init set, cached state is dropped first, and the caller must
	 * already hold lock for clearData.
	 */
	private void updateAll(boolean async, boolean init) {
		if (init) {
			clearData();
		}
		if (async)
			asyncUpdate(15, false, false, null, true, null);
		else
			update(15, false, false, null, true, null);
	}

	private void updateBadge(int count, boolean force) {
		Log2.d(MessagingNotification.class, "updateBadge: count = " + count + ", force = " + force);
		if (DeviceConfig.OEM.isSAMSUNG) {
			updateSamsungBadge(count, force);
			if (DeviceConfig.OEM.isSamsungZeroDevice) {
				sendCoverUpdateBroadcast(count);
			}
		} else if (DeviceConfig.OEM.isHTC) {
			if (DeviceConfig.OEM.isJellyBean17) {
				updateHtcBadge(count);
			}
		} else if (DeviceConfig.OEM.isLG) {
			if (DeviceConfig.OEM.isJellyBean17) {
				updateLGBadge(count);
			}
		} else if (DeviceConfig.OEM.isSONY) {
			if (DeviceConfig.OEM.isKitKat) {
				updateSonyBadge(count);
			}
		} else if ((DeviceConfig.OEM.isMOTOROLA) && (DeviceConfig.OEM.isKitKat))
			updateMotorolaBadge(count, DEFAULT_BADGE_WIDTH);
	}

	private void updateFailed(boolean recv, MessageStatusData data, boolean nobeep) {
		int id = recv ? ID_FAILED_RECEIVE : ID_FAILED_SEND;

		if (data.messageCount == 0) {
			cancelNotification(id);
		} else {
			long threadId = 0L;
			if (data.threadIds.size() == 1) {
				threadId = data.threadIds.iterator().next().longValue();
			}
		}
	}

	private void updateHtcBadge(int count) {
		Log2.d(MessagingNotification.class, "updateHtcBadge count: " + count);
		try {
			Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
			intent.putExtra("com.htc.launcher.extra.COMPONENT", context.getApplicationContext().getPackageName());
			intent.putExtra("com.htc.launcher.extra.COUNT", count);

			context.sendBroadcast(intent);
		} catch (Throwable e) {
			Log2.e(MessagingNotification.class, "updateHtcBadge:", e);
		}
	}

	private void updateLGBadge(int count) {
		Log2.d(MessagingNotification.class, "updateLGBadge count: " + count);
		try {
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			intent.putExtra("badge_count", count);
			intent.putExtra("badge_count_package_name", context.getApplicationContext().getPackageName());
			context.sendBroadcast(intent);
		} catch (Throwable e) {
			Log2.e(MessagingNotification.class, "updateLGBadge:", e);
		}
	}

	private boolean updateMessageTime(long rowId, long timeMillis) {
		MessageItem item = unseenMessageMap.get(Long.valueOf(rowId));
		boolean ret = false;
		if (item != null) {
			ret = item.time != timeMillis;
			if (ret) {
				item.setTime(timeMillis);
				buildUnseenMessageList();
			}
		}
		return ret;
	}

	private void updateSamsungBadge(int count, boolean force) {
		Log2.d(MessagingNotification.class, "updateSamsungBadge: count: " + count);
	}

	private void updateSonyBadge(int count) {
		Log2.d(MessagingNotification.class, "updateSonyBadge");
		try {
			context.getApplicationContext().getPackageName();
		} catch (Throwable e) {
			Log2.e(MessagingNotification.class, "updateSonyBadge:", e);
		}
	}

	private void updateUnseen(boolean newMessages, boolean forceNewMessages, Intent alarmIntent, List<NotificationInfo> defaultInfos) {
		Log2.d(MessagingNotification.class,
		    "updateUnseen: newMessage = " + newMessages + ", forceNewMessage = " + forceNewMessages + ", unreadCount = " + unreadCount + ", unseenCount = "
		        + unseenCount + ", unseenThreadMap = " + dumpUnseenThreadMap());

		// With no unseen messages and no forced display, the unseen notification is removed.
		// Forced requests fall through to the cached or default infos below.
		if ((unseenCount == 0) && (!forceNewMessages)) {
			cancelNotification(ID_UNSEEN);
			return;
		}
		HashSet favorites = null;
		LinkedHashMap favoritesInfo = null;
		if (samsungExtras != null) {
			favorites = loadSamsungFavourites(context);
			favoritesInfo = new LinkedHashMap();
		}

		List infos;
		// A fresh info list is stored in lastInfos only when something new triggered it or its
		// content differs. Otherwise infos is null and the method returns without re-posting.
		if (unseenCount != 0) {
			infos = getNotificationInfo(favoritesInfo, favorites);
			if ((forceNewMessages) || (newMessages) || (alarmIntent != null) || (!NotificationInfo.areEqual(infos, lastInfos))) {
				lastInfos = infos;
			} else
				infos = null;
		} else if (lastDefaultInfos != null)
			infos = lastDefaultInfos;
		else if (defaultInfos != null) {
			infos = defaultInfos;
		} else {
			infos = lastInfos;
		}

		if ((infos == null) || (infos.size() == 0)) {
			return;
		}

		boolean newInfo = (forceNewMessages) || (newMessages) || (alarmIntent != null);

		NotificationInfo info = (NotificationInfo) infos.get(0);
		CharSequence ticker = newInfo ? info.mTicker : null;

		int numInfos = unseenThreadMap.size();

		if (newInfo) {
			nm.cancel(ID_UNSEEN);
		}

		int repeat;
		// New messages start the repeat count at 0. Reminder alarms carry their own count, and
		// anything else uses MAX_VALUE, which means no further repeats.
		if ((forceNewMessages) || (newMessages))
			repeat = 0;
		else if (alarmIntent != null)
			repeat = alarmIntent.getIntExtra("repeatCount", Integer.MAX_VALUE);
		else {
			repeat = Integer.MAX_VALUE;
		}

		Log2.d(MessagingNotification.class, "updateUnseen: repeatTimes = " + repeatTimes + ", repeatCount = " + repeat + ", alarmIntent = "
		    + Util.dumpIntent(alarmIntent, "  "));
	}

	private void updateWidget(int count) {
		Log2.d(MessagingNotification.class, "updateWidget: count = " + count);
	}

	public void cancelNotification(int id) {
		Log2.d(MessagingNotification.class, "cancelNotification: id = " + id + ", caller = " + Log2.getCallers(5, true, true));
		nm.cancel(id);
	}

	public int getNotificationColour() {
		return ledColor;
	}

	public void nonBlockingUpdateAll() {
		updateAll(true, false);
	}

	public void reminderAlarm(Intent intent) {
		asyncUpdate(ID_UNSEEN, false, false, intent, false, null);
	}

	public void updateBadge(boolean force) {
		asyncUpdate(ID_UNREAD, false, false, null, force, null);
	}

	public void updateMotorolaBadge(int icon, int color) {
		Log2.d(MessagingNotification.class, "updateMotorolaBadge");
	}

	public void updateWidget() {
		asyncUpdate(ID_UNREAD, false, false, null, false, null);
	}

	protected static class SamsungExtras {
		int count;
		String description;
		String number;
		PendingIntent pendintIntent;
		String subtitle;
		long threadId;
		long timestamps;

		public String toString() {
			return "number: " + number + " threadId " + threadId + " pendingIntent " + pendintIntent + " count: " + count;
		}
	}

	private class LoadListener implements MessageStoreLoadListener {
		long lastNotify;
		int msgCount;

		private LoadListener() {
		}

		private void loadNotify(String s) {
		}

		@Override
		public void onLoadComplete() {
			loadNotify("Finished loading " + msgCount + " messages");
		}

		@Override
		public void onMessagesLoaded(Collection<MessageLoadData> threads, int total, int loaded) {
			msgCount = loaded;

			long now = System.currentTimeMillis();
			// Progress is logged at most once every 15 s.
			if (now - lastNotify > 15000L) {
				lastNotify = now;

				loadNotify("Loaded " + loaded + " of " + total + " messages");
			}
		}

		@Override
		public void onStarted(boolean update) {
			if (update) {
				loadNotify("Started loading");
			}
		}

		@Override
		public void onThreadsLoaded(Collection<ThreadLoadData> threads) {
			loadNotify("Loaded " + threads.size() + " threads");
		}

		@Override
		public void threadsLoadedProgress(int curThread, int totalThreads) {
		}
	}

	private class NotifierHandler extends Handler {
		public NotifierHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			Log2.d(MessagingNotification.NotifierHandler.class, "handleMessage: msg = " + msg);
			try {
				switch (msg.what) {
				case MSG_INIT:
					initData();
					break;
				case MSG_UPDATE:
					UpdateReq req = (UpdateReq) msg.obj;

					// Every posted request carrying ID_UNSEEN raised unseenQueueLength in
					// postHandler, so it is lowered here before the update runs. This keeps the
					// queue limit accurate.
					boolean decrement = (req.updated & ID_UNSEEN) != 0;

					if (decrement)
						synchronized (lock) {
							Log2.d(getClass(), "handleMessage: unseenQueueLength = " + unseenQueueLength);
							unseenQueueLength -= 1;
							if (unseenQueueLength < 0) {
								unseenQueueLength = 0;
								Log2.e(getClass(), "handleMessage: unseenQueueLength underflow");
							}
						}
					update(req);

					// MSG_FINAL is rescheduled 2500 ms after each unseen update, so only one
					// trailing refresh runs once the burst of updates settles.
					if (decrement) {
						removeMessages(MSG_FINAL);
						sendEmptyMessageDelayed(MSG_FINAL, MAX_RINGTONE_DURATION);
					}
					break;
				case MSG_FINAL:
					update(ID_UNSEEN, false, false, null, false, null);
					break;
				}
			} catch (Throwable e) {
				Log2.e(MessagingNotification.NotifierHandler.class, "handleMessage:", e);
			}
		}
	}

	private static final class NotificationInfo {
		public final Intent mClickIntent;
		public final String mDescription;
		public final Contact mFromContact;
		public final Spannable mNotifyDesc;
		public final CharSequence mTicker;
		public final long mThreadId;
		public final long mTimeMillis;
		public final String mTitle;

		public NotificationInfo(Intent clickIntent, String description, CharSequence ticker, long timeMillis, String title, Contact fromContact,
		    ContactList recipients, long threadId, long mmsId) {
			mClickIntent = clickIntent;
			mDescription = description;
			mTicker = ticker;
			mTimeMillis = timeMillis;
			mTitle = title;
			mFromContact = fromContact;

			// The title and description are combined into HTML, with the title in white.
			mNotifyDesc = ((Spannable) Html.fromHtml(" <font color='white'>" + mTitle + " </font> " + mDescription));
			mThreadId = threadId;
		}

		/**
		 * Two lists are equal when they have the same length and, position by position, the same
		 * description and time. Two nulls count as equal, but one null does not.
		 */
		public static boolean areEqual(List<MessagingNotification.NotificationInfo> a, List<MessagingNotification.NotificationInfo> b) {
			boolean ret = true;

			if (a != b) {
				if ((a == null) || (b == null)) {
					ret = false;
				} else {
					int len = a.size();
					if (len != b.size())
						ret = false;
					else {
						for (int i = 0; i < len; i++) {
							MessagingNotification.NotificationInfo infoa = a.get(i);
							MessagingNotification.NotificationInfo infob = b.get(i);

							if ((!infoa.mNotifyDesc.equals(infob.mNotifyDesc)) || (infoa.mTimeMillis != infob.mTimeMillis)) {
								ret = false;
								break;
							}
						}
					}
				}
			}
			Log2.d(MessagingNotification.NotificationInfo.class, "areEqual: a = " + a + ", b = " + b + ", equal = " + ret);
			return ret;
		}

		public String toString() {
			return "{" + new Date(mTimeMillis) + ": " + mTicker + "}";
		}
	}

	private static class UpdateReq {
		private final Intent alarmIntent;
		private final List<MessagingNotification.NotificationInfo> defaultInfos;
		private final boolean forceNewMessage;
		private final boolean forceUnreadUpdate;
		private final boolean newMessage;
		private int updated;

		private UpdateReq(int updated, boolean newMessage, boolean forceNewMessage, Intent alarmIntent, boolean forceUnreadUpdate,
		    List<MessagingNotification.NotificationInfo> defaultInfos) {
			this.updated = updated;
			this.newMessage = newMessage;
			this.forceNewMessage = forceNewMessage;
			this.alarmIntent = alarmIntent;
			this.forceUnreadUpdate = forceUnreadUpdate;
			this.defaultInfos = defaultInfos;
		}

		public String toString() {
			return "{updated = 0x" + Integer.toHexString(updated) + ", newMessage = " + newMessage + ", forceNewMessage = " + forceNewMessage
			    + ", forceUnreadUpdate = " + forceUnreadUpdate + ", alarmIntent = " + alarmIntent + ", defaultInfos = " + defaultInfos + "}";
		}
	}

	private static enum VibrateWhen {
		NEVER, SILENT, ALWAYS;
	}
}
