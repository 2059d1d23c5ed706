/*
 * Tracks driving mode, which is turned on either from a conversation or automatically when a
 * user-selected Bluetooth device is connected, and while it is on sends one automatic text reply
 * per sender. Connected devices are learned from the HEADSET and A2DP profile proxies and through
 * addConnectedDevice/removeConnectedDevice. Those two methods schedule a delayed check on the
 * main-thread handler that turns Bluetooth driving mode on or off. The singleton keeps sets of
 * selected, prompted, connected and ignored devices and of replied addresses in memory, and writes
 * each set to shared preferences after it changes, mostly as strings joined by SEPERATOR. Turning
 * the mode on registers a message store listener that sends the replies; turning it off
 * unregisters it and clears the replied set and both mode flags.
 */
package com.pelvatix.bvolte.vzmsgs.drivemode;

import app.platform.common.util.logging.Log2;

import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.data.ContactList;
import com.pelvatix.bvolte.mms.data.Conversation;
import com.pelvatix.bvolte.mms.data.WorkingMessage;
import com.pelvatix.bvolte.mms.db.MessageData;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStore;
import com.pelvatix.bvolte.mms.db.MessageStoreListenerStub;
import com.pelvatix.bvolte.mms.ui.MessageSendingChannel;
import com.pelvatix.bvolte.mms.util.Prefs;
import com.pelvatix.bvolte.vmasmscore.R;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class DrivingModeManager {
	private static final Class<?> cls = DrivingModeManager.class;
	public static final String DRIVE_AUTO_REPLY_MSG = "pref_set_autoreply_msg";
	public static final String DRIVE_REPLY_SETTING = "pref_key_set_auto-reply";
	public static final int BLUETOOTH_DRIVING_NOT_ID = 33;

	public static final String INTENT_DRVINGMODE_ACTION = "com.vzw.intent.drivingmode.action";

	/**
	 * Preference key for the addresses already auto-replied to in the current driving-mode
	 * session, saved as one string joined by SEPERATOR.
	 */
	private static final String DRIVING_MODE_REPLIED_RECIPS = "autoreply_recipient_nos";
	public static final String REVERT_AUTOREPLY_MSG = "pref_revert_to_default";
	private static final String PROMPTED_BLUETOOTH_DEVICE = "prompted_bt_device";
    private static final String SELECTED_BLUETOOTH_DEVICE = "selected_bt_device";
    private static final String CONNECTED_BLUETOOTH_DEVICE = "connected_bt_device";
    private static final String IGNORE_BLUETOOTH_DEVICE = "ignore_bt_device";
    /**
     * Preference key for a single timestamp in milliseconds shared by every ignored device;
     * isIgnoredDevice treats a listed device as ignored until one hour after it.
     */
    private static final String IGNORE_BLUETOOTH_DEVICE_TIME = "ignore_bt_device-time";
	
    public static final String DEVICE_NAME_PREF = "pref_key_hands_free_link";
	
	public static final String BLUETOOTH_DETECTION_SETUP = "pref_key_driving_mode_settings";
	public static final String BLUETOOTH_ENABLE_KEY = "pref_key_driving_bluetooth";
	public static final String DRIVE_POPUP_PREF = "pref_key_stop_vibrate_mode";
	public static final String DRIVE_SILENT_PREF = "pref_key_mute_audio_notify";
	public static final String ACCELEROMETER_ENABLE_KEY = "pref_key_accelerometer";

	public static final String AUTO_GLYMPSE_CONTACT = "pref_key_manage_auto_glympse_contact";

	public static final String ADD_DEVICE_KEY = "pref_key_add_device"; 
	
	/**
	 * The two flags whose OR is isDrivingModeEnabled; only the mode set through the Bluetooth flag
	 * is turned off automatically when selected devices go away.
	 */
	private static final String DRIVING_MODE_FROM_BLUETOOTH = "bluetooth_drivng_mode";
	private static final String DRIVING_MODE_FROM_CONVERSATION = "conv_drivng_mode";

	/**
	 * Appended after every entry when a set is saved as one string, e.g. {A, B} becomes "A-;B-;"
	 * in set order; when loading, String.split drops the trailing empty piece.
	 */
	public static final String SEPERATOR = "-;";
	/**
	 * Handler message codes; MSG_REFRESH_BT_DM runs checkBtAndConnectorDisconnect, and MSG_RETRY
	 * is accepted and does nothing.
	 */
	public static final int MSG_RETRY = 0x1;
    public static final int MSG_SEND_GLYMPSE = 0x2;
    public static final int MSG_REFRESH_BT_DM = 0x3;

    private static final long HOUR = 60 * 60 * 1000;

    /**
     * Inbound messages whose time differs from now by this much or more, in either direction, get
     * no auto-reply.
     */
    private static final long MAX_TIME_DIFFERENCE = 2 * 60 * 1000; // 2 minutes

    public static final String PAIRED_DEVICE_TITLE = "pref_key_paired_device";
	public static final String PAIRED_DEVICE_NAME = "device_name";
	
	public static final String ADD_PAIRED_DEVICE = "Add a device";

	public static final String TARGET_TITLE_DEVICES = "Paired devices:";
	
	/**
	 * Receives the HEADSET and A2DP proxies requested in the constructor, copies the addresses of
	 * their connected devices into connectedDevice and closes each proxy straight after.
	 */
	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

		BluetoothHeadset bluetoothHeadset;
		BluetoothA2dp bluetoothA2dp;
		// Lives as long as this listener, so only the first profile connection in the manager's
		// lifetime clears the set.
		private boolean connectedDevicesCleared;

		private void clearConnectedDevicesOnce() {
			if (!connectedDevicesCleared) {
				connectedDevicesCleared = true;
				// removeAllConnectedDevice also turns off driving mode that Bluetooth turned on
				// before it empties the set.
				removeAllConnectedDevice();
			}
		}

		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			Log2.d(getClass(), "mProfile Listener :: onServiceConnected State" + profile);
			List<BluetoothDevice> devices = null;

			// The first profile connection clears every known connected device; each profile then
			// adds the devices it reports. Because HEADSET and A2DP connect one after the other,
			// the second one keeps the devices added by the first.
			if (profile == BluetoothHeadset.HEADSET) {
                clearConnectedDevicesOnce();
				bluetoothHeadset = (BluetoothHeadset) proxy;
				if (bluetoothHeadset != null) {
					devices = bluetoothHeadset.getConnectedDevices();
				}
			}  else if (profile == BluetoothA2dp.A2DP) {
                clearConnectedDevicesOnce();
				bluetoothA2dp = (BluetoothA2dp) proxy;
				if (bluetoothA2dp != null) {
					devices = bluetoothA2dp.getConnectedDevices();
				}
			}

			if (devices != null) {
				for (BluetoothDevice bt : devices) {
					Log2.d(getClass(), "mProfile Listener  :: " + bt.toString() + "size ::" + devices.size());
					// Each add saves the set and schedules the delayed refresh, so a connected
					// selected device can turn Bluetooth driving mode on about 4 seconds later.
					addConnectedDevice(bt.getAddress());
				}
			}
			
			// The proxy is only needed for this one read, so it is released right away.
			if (btAdapter != null)
				btAdapter.closeProfileProxy(profile, proxy);
		}

		public void onServiceDisconnected(int profile) {

			if (profile == BluetoothHeadset.HEADSET) {
				bluetoothHeadset = null;
			} else if (profile == BluetoothA2dp.A2DP) {
				bluetoothA2dp = null;
			}
			Log2.d(getClass(), "mProfile Listener  ::  onServiceDisconnected State");
		}
	};
	
	private ApplicationSettings settings;
	private final String defaultAutoReply;
	
	/**
	 * Addresses replied to in the current session; isReplySent checks it, and it is emptied when
	 * driving mode turns off.
	 */
	private Set<String> autoReplyNumbers;
	/**
	 * Devices the user has already been asked about; hasUnprmptdDevConnected compares it with
	 * connectedDevice.
	 */
	private Set<String> promptedDevice;
	/**
	 * Devices the user chose as triggers for Bluetooth driving mode.
	 */
	private Set<String> selectedDevice;
	/**
	 * Addresses of the devices currently reported connected on HEADSET or A2DP.
	 */
	private Set<String> connectedDevice;
	/**
	 * Devices for which the user turned driving mode off; isIgnoredDevice holds them back for one
	 * hour.
	 */
	private Set<String> ignoredDevices;
	

	private static DrivingModeManager mManager;

	private BluetoothAdapter btAdapter;
	
	private List<String> mTempUnselectedList;
	private NotificationManager mNMgr;

	private SharedPreferences prefrences;
	/**
	 * One editor shared by every write; each put is committed at once.
	 */
	private final SharedPreferences.Editor editor;

	private final MessageStore msgStore;

	/**
	 * Only one listener is kept; getInstance(DrivingModeListener) replaces it.
	 */
	private DrivingModeListener mListener;

	/**
	 * Main-looper handler; every listener callback is posted here, and the delayed Bluetooth
	 * refresh runs here.
	 */
	private Handler uiHandler;

	private Context mContext;
	/**
	 * Device recorded by checkBtAndConnectorDisconnect or addSelectedDevice when they consider
	 * turning Bluetooth driving mode on; disableDrivingMode puts it on the ignore list.
	 */
	private String currentDevice;

	/**
	 * Loads every saved set before anything reads it, and registers the message listener again
	 * when a saved flag says driving mode is on, so auto-replies carry on in a new process. The
	 * profile proxies arrive later through mProfileListener.
	 */
	private DrivingModeManager(Context context) {
		
		Log2.d(cls, "DrivingModeManager()");

		mContext = context;
		settings = ApplicationSettings.getInstance();

		msgStore = settings.getMessageStore();
		mNMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		prefrences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefrences.edit();
		defaultAutoReply = context.getString(R.string.driving_mode_reply_msg);
		loadIgnoredDevices();
		loadPromptedDevices();
		loadSelectedDevices();
		loadConnectedDevices();
		loadAutoRepliedIds();
		// The handler must exist before the profile proxies are requested, because
		// addConnectedDevice uses it without a null check.
		initHandler();

		if (isDrivingModeEnabled())
			msgStore.addListener(dataChangeListener);
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		
        if (btAdapter != null) {
            btAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
            btAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.A2DP);
        } else {
            Log2.d(DrivingModeManager.class, "Bluetooth NOT supported. Aborting ");
        }
	}

	/**
	 * Also replaces the single listener with the given one, so the most recent caller receives all
	 * later callbacks.
	 */
	public static DrivingModeManager getInstance(DrivingModeListener drivingModeContext) {
		DrivingModeManager self = getInstance(VMASDK.getApplicationContext());
		self.mListener = drivingModeContext;
		return self;
	}

	public static DrivingModeManager getInstance() {
		return getInstance(VMASDK.getApplicationContext());
	}

	/**
	 * Stores the application context, so the singleton does not keep whichever context is passed
	 * first.
	 */
	public static DrivingModeManager getInstance(Context context) {
		if (mManager == null) {
			// thread safe initialisation with a second check inside the lock
			synchronized (DrivingModeManager.class) {
				if (mManager == null) {
					mManager = new DrivingModeManager(context.getApplicationContext());
				}
			}
		}
		return mManager;
	}
	
	private void initHandler() {
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case MSG_RETRY:
					break;
				// No break is needed because this is the last case.
				case MSG_REFRESH_BT_DM:
					
					checkBtAndConnectorDisconnect();
					
				}
				super.handleMessage(message);
			}

		};
	}
	
	

	private void sendLocalBroadCast(Context mContext2) {
		Intent intent = new Intent(INTENT_DRVINGMODE_ACTION);
		LocalBroadcastManager.getInstance(mContext2).sendBroadcast(intent);
	}


    /**
     * Runs on the main thread after the 4-second delay. With driving mode off, it takes the first
     * connected device that is also selected, records it as currentDevice and turns Bluetooth mode
     * on unless that device is still ignored. For example, connected {A, B} with selected {B}
     * skips A and stops at B. With the mode on, only the Bluetooth flag matters: if no connected
     * device is still selected, the mode is turned off.
     */
    private void checkBtAndConnectorDisconnect() {
    	
        Log2.d(cls, "connected device " + connectedDevice + " seleted device "+ selectedDevice);

        if (!isDrivingModeEnabled()) {

            boolean bbtEnable = false;
            
            for (String device : connectedDevice) {
                
                if (!selectedDevice.contains(device)) {
                    continue;
                }
                
                if (isIgnoredDevice(device)) {
                    Log2.d(cls, " selected bluetooth was diconnected " + "'ignored by user' turned OFF bluetoothDrivingMode for 1 hour");
                    bbtEnable = false;
                }else{
                    bbtEnable = true;
                }
                
                currentDevice = device;
                break;
            }

            if (bbtEnable) {
                Log2.d(cls, " selected bluetooth was connected turn on bluetoothDrivingMode");
                enableBlutoothDrivingMode();
            }

        } else {

            boolean disablebt = Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false);

            if (disablebt) {
    
        
                boolean disablec = true;
                
                for (String device : connectedDevice) {
                    
                    if (selectedDevice.contains(device)) {
                        disablec = false;
                        break;
                    }
                }
                if (disablec) {
                    Log2.d(cls, " bluetooth connected device was disconnected turn off bluetoothDrivingMode");
                    disableBluetoothDrivingMode();
                }
            }
        }
    }

	/**
	 * True if either flag is set; each call reads both preferences.
	 */
	public boolean isDrivingModeEnabled() {
		boolean isEnabled = Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false) || Prefs.getBoolean(DRIVING_MODE_FROM_CONVERSATION, false);
		Log2.d(cls, "isDrivingModeEnabled() " + isEnabled);
        return isEnabled;

	}

	public boolean isAutoReplyEnabled() {
		
		return settings.isAutoReplyEnabled();
	}

	/**
	 * Needs the app to be the default messaging app, and does nothing while conversation mode is
	 * on, so the Bluetooth flag is set only when Bluetooth alone turns the mode on. The listener
	 * gets 0x00 and true.
	 */
	private void enableBlutoothDrivingMode() {

        if (!settings.isDefaultMessagingApp()) {
            Log2.d(cls, "Example Texting is not a default messaging App, enableBluetoothDrivingMode() = false ");
            return;
        }
        

        Log2.d(cls, "enableBluetoothDrivingMode() ");

        if (Prefs.getBoolean(DRIVING_MODE_FROM_CONVERSATION, false))
            return;

		Log2.d(cls, "enabling driving mode ");

		editor.putBoolean(DRIVING_MODE_FROM_BLUETOOTH, true).commit();

		setDrivingMode(true);

		if (mListener != null && uiHandler != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					mListener.onDriveModeStateChanged(0x00, true);
				}

			});

		}

		sendLocalBroadCast(mContext);

	}

	/**
	 * Sets the conversation flag without looking at the Bluetooth flag, so both flags can end up
	 * set; the listener gets 0x01 and true.
	 */
	public void enableConvDrivingMode() {

        if (!settings.isDefaultMessagingApp()) {
            Log2.d(cls, "Example Texting is not a default messaging App, enbaleConvDrivingMode() = false ");
            return;
        }
        
        
		Log2.d(cls, "enbaleConvDrivingMode() ");

		editor.putBoolean(DRIVING_MODE_FROM_CONVERSATION, true).commit();

		setDrivingMode(true);

		sendLocalBroadCast(mContext);
		
		if (mListener != null && uiHandler != null) {

			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					mListener.onDriveModeStateChanged(0x01, true);
				}

			});
		}

	}

	/**
	 * Null or empty text is ignored and the previous message stays; the listener receives the new
	 * text on the main thread.
	 */
	public void setAutoReplyMessage(final String txt) {
		if (txt == null || txt.isEmpty() || editor == null)
			return;
		editor.putString(DRIVE_AUTO_REPLY_MSG, txt).commit();

		if (mListener != null && uiHandler != null) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					mListener.onDriveAutoReplyMessageChanged(txt);
				}

			});
		}
	}

	/**
	 * Falls back to the default string resource until a message has been saved.
	 */
	public String getAutoReplyMessage() {
		return Prefs.getString(DRIVE_AUTO_REPLY_MSG, defaultAutoReply);
	}

	/**
	 * Saves the default text as the message rather than removing the stored value.
	 */
	public void resetToDefaultAutoReplyMessage() {
		setAutoReplyMessage(mContext.getString(R.string.driving_mode_reply_msg));
	}

	/**
	 * Does nothing unless the Bluetooth flag is set. Because setDrivingMode(false) clears both
	 * flags, a conversation flag set at the same time is cleared too. The listener gets 0x00 and
	 * false.
	 */
	public void disableBluetoothDrivingMode() {
		Log2.d(cls, "disableBluetoothDrivingMode() ");
		
		if (Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false)) {
			
			Log2.d(cls, " driving mode set from bluetooth disable it ");

			setDrivingMode(false);

			sendLocalBroadCast(mContext);

			if (mListener != null && uiHandler != null) {

				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onDriveModeStateChanged(0x00, false);
					}

				});

			}
		}
		
	}

	/**
	 * Turns driving mode off whichever flag set it. When Bluetooth had turned it on, the current
	 * time is saved as the ignore timestamp and currentDevice is ignored, so the still-connected
	 * device does not turn the mode back on at the next refresh. For example, if the mode is
	 * turned off at time T, that device can turn it on again only from T plus one hour. The
	 * listener gets 0x01 and false.
	 */
	public void disableDrivingMode() {

		Log2.d(cls, " disableDrivingMode() force disabling driving mode");
		if (Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false)) {

		    editor.putLong(IGNORE_BLUETOOTH_DEVICE_TIME, System.currentTimeMillis()).commit();
		    
		    ignoreBluetoothDevice(currentDevice);
		}

        setDrivingMode(false);
        sendLocalBroadCast(mContext);

        if (mListener != null && uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onDriveModeStateChanged(0x01, false);
                }
            });
        }
    }

	/**
	 * Enabling only adds the message listener, because callers set the flags. Disabling ends the
	 * session: it removes the listener, empties the replied set so that senders get a fresh reply
	 * in the next session, and clears both flags.
	 */
	private void setDrivingMode(boolean enabled) {
		if (enabled) {
			msgStore.addListener(dataChangeListener);
		} else {
			msgStore.removeListener(dataChangeListener);

			resetAutoRepliedRecipients();
			editor.putString(DRIVING_MODE_REPLIED_RECIPS, null).commit();

			editor.putBoolean(DRIVING_MODE_FROM_BLUETOOTH, false).commit();
			editor.putBoolean(DRIVING_MODE_FROM_CONVERSATION, false).commit();

		}
	}

	private void resetAutoRepliedRecipients() {
		autoReplyNumbers.clear();
		editor.putString(DRIVING_MODE_REPLIED_RECIPS, "").commit();
	}

	/**
	 * Message store listener registered only while driving mode is on; for each new inbound text
	 * it sends at most one auto-reply per sender per session.
	 */
	private final MessageStoreListenerStub dataChangeListener = new MessageStoreListenerStub() {

		@Override
		public void onAddMessage(MessageData item, Object txnTag) {

			Log2.d(cls, "onMessageAdded: data = " + item);
			if (item == null)
				return;
			// The auto-reply switch defaults to on, matching getAutoReplySetting.
			if (!Prefs.getBoolean(DRIVE_REPLY_SETTING, true))
				return;
			
			 // Losing default messaging app status forces driving mode off, which can also put the
			 // current Bluetooth device on the one-hour ignore list.
			 if (!ApplicationSettings.getInstance().isDefaultMessagingApp()) {
	                Log2.d(cls, "onMessageAdded: not default messaging app");
	                disableDrivingMode();
	                return;
	            }
			
			for (MessageItem msgItem : item.messages) {
				// Only inbound telephony messages that are not call log entries are answered.
				if (!(msgItem.isTelephony() && msgItem.status.isInbound() && !msgItem.isCallLog()))
					continue;
				String address = msgItem.from;
				
				
				// For example, a message stamped three minutes before now differs by 180000 ms,
				// which is above the 120000 ms limit.
				boolean sentWithinMaxDiffTime = (Math.abs(System.currentTimeMillis() - msgItem.time) < MAX_TIME_DIFFERENCE);

                // Returning here, rather than continuing, also skips the remaining items of this
                // batch.
                if (!sentWithinMaxDiffTime) {
                    Log2.d(cls, "can not send Auto Reply for 2 min old Message, msgItem"+ msgItem.toString() + "MsgTime" + msgItem.time);
                    return;
                }
				
				// addresses shorter than 7 characters are skipped like already replied ones
				if (address.length() < 7 || isReplySent(address)) {
					Log2.d(cls, "onMessageAdded already sent an auto-reply in this session of driving mode");
					continue;
				}

				// Recorded before the contact lookup, so a sender whose lookup finds no contact
				// still counts as replied to and is not tried again.
				addAutoRepliedAddress(address);

				ContactList list = ContactList.getByNumbers(address, true, false);
				// An empty lookup also ends processing for the rest of the batch.
				if (list.size() < 1) {
					Log2.d(cls, " address list size less than 1 ");
					return;
				}
				String parsedNumber = ApplicationSettings.parseAdddressForChecksum(list.get(0).getNumber());

				String actualNumber = parsedNumber;

				// For example, a 12-character parsed number keeps its last 9 characters; numbers
				// of 10 or fewer characters stay whole.
				if (parsedNumber.length() > 10)
					actualNumber = parsedNumber.substring(parsedNumber.length() - 9);

				Log2.d(cls, "parsedNumber  == " + parsedNumber + "  actualNumber == " + actualNumber);
				String txt = Prefs.getString(DRIVE_AUTO_REPLY_MSG, defaultAutoReply);
				// The reply is the pre-indication resource string followed by the saved or default
				// message, with the signature added after both.
				String txtWithSignature = mContext.getString(R.string.driving_mode_preIndication) + txt;
				
				String msgContent = settings.appendSignature(txtWithSignature);
				sendMessage(list, msgContent);

			}
		}

	};

	/**
	 * Treats the preference key as a device name and reports whether that device is selected.
	 */
	public boolean isDrivingSetttingsEnabled(String prefKey) {
		return isDeviceSelected(prefKey);

	}


	/**
	 * Returns the manager's own set rather than a copy; changes made through it are not saved to
	 * preferences.
	 */
	public Set<String> getConnectedDevice() {
		return connectedDevice;
	}

	public boolean isDeviceSelected(String device) {

	    Log2.d(cls, "selectedDevice " + selectedDevice);

		return selectedDevice.contains(device);
	}

	/**
	 * Saves the whole set again after an addition; adding a device that is already present changes
	 * nothing.
	 */
	public void addPromptedDevice(String device) {

	    Log2.d(cls, "addPromptedDevice " + device);
	    
	    if (!promptedDevice.contains(device)) {
	        promptedDevice.add(device);
	        
	        StringBuilder value = new StringBuilder();
            for (String dev : promptedDevice) {
                value.append(dev + SEPERATOR);
            }
            editor.putString(PROMPTED_BLUETOOTH_DEVICE, value.toString()).commit();
        }
	    
	}

    /**
     * True when at least one connected device is not in the prompted set, and false when nothing
     * is connected. For example, connected {A, B} with prompted {A} counts 1, not 2, so the result
     * is true.
     */
    public boolean hasUnprmptdDevConnected() {
	    
	    Log2.d(cls, "hasUnpromptedDeviceConnected " + connectedDevice +" promptedDevice " + promptedDevice);
	    
	    boolean result =false;
	    
        if (connectedDevice.size() > 0) {
            int prompted = 0;
            for (String dev : connectedDevice) {
                if (promptedDevice.contains(dev)) {
                    prompted++;
                }
            }
            if (prompted != connectedDevice.size()) {
                result = true;
            }
        }
	    
        return result;
	}
	
	
	 /**
	  * Marks every currently connected device as prompted and saves the set; with nothing
	  * connected, nothing is written.
	  */
	 public void markDevicePrompted() {
	        
	        Log2.d(cls +".markDevicePrompted() ");
	        
	        if (connectedDevice != null && connectedDevice.size() > 0) {
	            
	            for(String device :connectedDevice) {
	                promptedDevice.add(device);
	            }
	            
	            StringBuilder value = new StringBuilder();
	            for (String dev : promptedDevice) {
	                value.append(dev + SEPERATOR);
	            }
	            editor.putString(PROMPTED_BLUETOOTH_DEVICE,value.toString()).commit();
	        }
	        
	    }
	
	
	/**
	 * Saves the selection and takes the device off the ignore list, so choosing it again lifts an
	 * earlier one-hour ignore. If driving mode is off and any connected device is selected,
	 * currentDevice becomes the added device and Bluetooth driving mode turns on at once, without
	 * waiting for the handler refresh.
	 */
	public void addSelectedDevice(String device) {

	    Log2.d(cls, "addSelectedDevice " + device);
		
		HashMap<String, String> adobeHashTrackCount = new HashMap<String, String>();
		adobeHashTrackCount.put("AddSeclectedDevice", "AddSeclectedDevice");
	    
	    if (!selectedDevice.contains(device)) {
	        selectedDevice.add(device);
	        
	        StringBuilder value = new StringBuilder();
            for (String dev : selectedDevice) {
                value.append(dev + SEPERATOR);
            }
            editor.putString(SELECTED_BLUETOOTH_DEVICE, value.toString()).commit();
            
            if (isIgnoredDevice(device)) {
                ignoredDevices.remove(device);
                editor.putStringSet(IGNORE_BLUETOOTH_DEVICE, ignoredDevices).commit();
            }
	    }
	    

        if (!isDrivingModeEnabled()) {

            boolean bbtEnable = false;
            for (String d : connectedDevice) {
                if (selectedDevice.contains(d)) {
                    bbtEnable = true;
                }
            }

            if (bbtEnable) {
                Log2.d(cls, " selected bluetooth was connected turn on bluetoothDrivingMode");
                currentDevice = device;
                enableBlutoothDrivingMode();
            }

        }
    }

    /**
     * One shared timestamp plus one hour decides for every listed device; unlisted devices are
     * never ignored. For example, with timestamp T, a check at T plus 30 minutes returns true,
     * while at T plus 61 minutes the device is removed, the set is saved and false is returned.
     */
    private boolean isIgnoredDevice(String device) {

       Log2.d(cls, "ignoredDevices" + ignoredDevices+ " device " + device);
        
        boolean ignored = false;

        if (ignoredDevices != null && !ignoredDevices.isEmpty()) {
            
            long ignoredTime = 1 * HOUR + prefrences.getLong(IGNORE_BLUETOOTH_DEVICE_TIME, 0);

            long currentTime = System.currentTimeMillis();

            Log2.d(cls, "currentTime" + currentTime + " totalTime " + ignoredTime);
            
            
            if (ignoredDevices.contains(device)) {

                if (currentTime < ignoredTime) {
                    ignored = true;
                } else {
                    ignoredDevices.remove(device);
                    editor.putStringSet(IGNORE_BLUETOOTH_DEVICE, ignoredDevices).commit();
                    ignored = false;
                }
            }
        }

        Log2.d(cls, "isIgnoredDevice " + ignored + " ignoredDevices :" + ignoredDevices);
        
        return ignored;
    }

	/**
	 * Removing a selection ends Bluetooth driving mode at once if no connected device is still
	 * selected; mode set only by the conversation flag is left alone.
	 */
	public void removeSelectedDevice(String device) {
	    Log2.d(cls, "removeSelectedDevice " + device);
	    
		if (selectedDevice.contains(device)) {
	        selectedDevice.remove(device);
	        StringBuilder value = new StringBuilder();
            for (String str : selectedDevice) {
                value.append(str + SEPERATOR);
            }
            editor.putString(SELECTED_BLUETOOTH_DEVICE, value.toString()).commit();
	    }
	    
		if(isDrivingModeEnabled()){
		    
		    if(Prefs.getBoolean(DRIVING_MODE_FROM_BLUETOOTH, false)){

		        boolean disablec = true;
		        for (String d : connectedDevice) {
		            if (selectedDevice.contains(d)) {
		                disablec = false;
		            }
		        }
		        if (disablec) {
		            Log2.d(cls, " bluetooth connected device was disconnected turn off bluetoothDrivingMode");
		            disableBluetoothDrivingMode();
		        }
		    }
		}
	}

	/**
	 * Builds a fresh WorkingMessage for the contacts' conversation, passes on whether the contacts
	 * include an email address, and hands the message to a MessageSendingChannel to send.
	 */
	protected void sendMessage(ContactList dests, String txt) {
		WorkingMessage mWorkingMessage = WorkingMessage.createEmpty(null);

		Conversation conv = Conversation.get(mContext, dests, false);
		Log2.d(cls, "sendMessage txtWithSignature=" + txt + " Address=" + dests);

		mWorkingMessage.setText(txt);
		mWorkingMessage.setHasEmail(dests.containsEmail(), true);
		mWorkingMessage.updateContainsEmailToMms(dests.getNumbersList(), mWorkingMessage.getText());

		mWorkingMessage.setConversation(conv);

		MessageSendingChannel sendingChannel = new MessageSendingChannel(mWorkingMessage, -1, mContext, null);
		sendingChannel.sendMessage();

	}

	/*
	 * Private methods
	 */

	private boolean isReplySent(String address) {

		// Every saved address is compared, and the result is true if any one of them matches.
		String[] recipiList = autoReplyNumbers.toArray(new String[0]);

		// Only an address made of an optional leading plus, digits, parentheses, commas and dashes
		// once spaces are gone is compared with PhoneNumberUtils.compare, which tolerates formatting
		// differences; any other address, such as an email, must match ignoring case.
		boolean numberRemovedSpace = Pattern.matches("\\+?[0-9,),(,-]+", address.replaceAll("\\s+", ""));

		boolean gotMatch = false;

		for (String previous : recipiList) {

			if (numberRemovedSpace) {
				if (PhoneNumberUtils.compare(address, previous)) {
					Log2.d(cls, "isReplySent matched numbers " + address + " and " + previous);
					gotMatch = true;
				}
			} else {
				if (address.equalsIgnoreCase(previous)) {
					Log2.d(cls, "isReplySent matched numbers " + address + " and " + previous);
					gotMatch = true;
				}
			}
		}
		Log2.d(cls, "isReplySent for number" + address + " returned " + gotMatch);
		return gotMatch;
	}

	/**
	 * Keeps the in-memory set and the saved string in step; an address already present leaves both
	 * untouched.
	 */
	private void addAutoRepliedAddress(String address) {

		Log2.d(cls, "adding auto reply number " + address);

		if (!autoReplyNumbers.contains(address)) {
			autoReplyNumbers.add(address);

			StringBuilder ids = new StringBuilder();
			for (String thisAddress : autoReplyNumbers) {
				ids.append(thisAddress + SEPERATOR);
			}

			editor.putString(DRIVING_MODE_REPLIED_RECIPS, ids.toString()).commit();
		}

	}

	/**
	 * Counterpart of addAutoRepliedAddress for removal, saving the remaining set the same way.
	 */
	private void removeAutoReplyRecips(String address) {

		Log2.d(cls, "removeAutoReply auto reply recipient " + address);

		if (autoReplyNumbers.contains(address)) {

			autoReplyNumbers.remove(address);

			StringBuilder ids = new StringBuilder();
			for (String thisAddress : autoReplyNumbers) {
				ids.append(thisAddress + SEPERATOR);
			}

			editor.putString(DRIVING_MODE_REPLIED_RECIPS, ids.toString()).commit();
		}

	}

	/**
	 * Points the intent at SpeakService and starts it; the caller picks its log line by whether
	 * startService returned a component name.
	 */
	private ComponentName startSpeakService(Context context, Intent intent) {
		intent.setClass(context, SpeakService.class);
		return context.startService(intent);
	}

	private void startTextToSpeechService(Context context, Intent intent) {
		if (startSpeakService(context, intent) != null) {
			Log2.d("broadcastNotification :: already service is running");
		} else {
			Log2.d("broadcastNotification :: Threre is no service running, starting service");
		}
	}
	
	/**
	 * Defaults to on when never set.
	 */
	public boolean getAutoReplySetting()
	{
		return Prefs.getBoolean(DRIVE_REPLY_SETTING, true);
	}
	/**
	 * Saves the switch and reports it to the listener on the main thread; the message store
	 * listener reads the saved value on each new message.
	 */
	public void setAutoReplySetting(final boolean enabled)
	{
		Prefs.setBoolean(DRIVE_REPLY_SETTING, enabled);
		if (mListener != null && uiHandler != null) {
			uiHandler.post(new Runnable() {			
				@Override
				public void run() {
					mListener.onDriveModeAutoReplyStateChanged(enabled);
				}
			});
		}
	}
	
	/**
	 * Loads only once, because a set that already exists is kept. For example, a saved "A-;B-;"
	 * splits into A and B, and an empty string gives an empty set.
	 */
	private void loadConnectedDevices() {
	    if (connectedDevice == null) {
            String values = Prefs.getString(CONNECTED_BLUETOOTH_DEVICE, "");
            connectedDevice = new HashSet<String>();
            if (!TextUtils.isEmpty(values)) {
                String[] devices = values.split(SEPERATOR);
                for (String dev : devices) {
                    connectedDevice.add(dev);
                }
            }
        }
        Log2.d(cls, "connected Device " + connectedDevice);
        
    }

    /**
     * Reads the string-set preference used for ignored devices; with nothing saved, the set starts
     * empty.
     */
    private void loadIgnoredDevices() {
        if (ignoredDevices == null) {
            Set<String> values = prefrences.getStringSet(IGNORE_BLUETOOTH_DEVICE, null);
            ignoredDevices = new HashSet<String>();
            if(values != null)
                ignoredDevices = values ;
        }
        Log2.d(cls, "ignoredDevices " + ignoredDevices);
        
    }

    /**
     * Restores the replies already made, so a session carried across a restart does not reply
     * twice to the same sender.
     */
    private void loadAutoRepliedIds() {
        if (autoReplyNumbers == null) {
            String values = Prefs.getString(DRIVING_MODE_REPLIED_RECIPS, "");
            autoReplyNumbers = new HashSet<String>();
            if (!TextUtils.isEmpty(values)) {
                String[] devices = values.split(SEPERATOR);
                for (String dev : devices) {
                    autoReplyNumbers.add(dev);
                }
            }
        }
        Log2.d(cls, "autoReplyRecipients " + autoReplyNumbers);

    }

    private void loadPromptedDevices() {
        if (promptedDevice == null) {
            String values = Prefs.getString(PROMPTED_BLUETOOTH_DEVICE, "");
            promptedDevice = new HashSet<String>();
            if (!TextUtils.isEmpty(values)) {
                String[] devices = values.split(SEPERATOR);
                for (String dev : devices) {
                    promptedDevice.add(dev);
                }
            }

        }

        Log2.d(cls, "loadedPrompted Device " + promptedDevice);
        
    }

    private void loadSelectedDevices() {
        if (selectedDevice == null) {
            String values = Prefs.getString(SELECTED_BLUETOOTH_DEVICE, "");
            selectedDevice = new HashSet<String>();
            if (!TextUtils.isEmpty(values)) {
                String[] devices = values.split(SEPERATOR);
                for (String dev : devices) {
                    selectedDevice.add(dev);
                }
            }
        }
        Log2.d(cls, "selectedDevice " + selectedDevice);

    }

	/**
	 * Turns off driving mode that Bluetooth turned on before it empties the set and its saved
	 * string.
	 */
	public void removeAllConnectedDevice() {

	    Log2.d(cls, "removeAllConnectedDevice ");

        if(isDrivingModeEnabled()){
            disableBluetoothDrivingMode();
        }
        
        connectedDevice.clear();
        editor.putString(CONNECTED_BLUETOOTH_DEVICE,"").commit();
	}
	
	/**
	 * Saves the smaller set and schedules one refresh 4 seconds ahead unless one is already
	 * pending, so a burst of disconnects leads to a single check.
	 */
	public void removeConnectedDevice(String device) {
        
	    Log2.d(cls, "removeConnectedDevice " + device);
	    
        if (connectedDevice.contains(device)) {
            connectedDevice.remove(device);
            
            StringBuilder value = new StringBuilder();
            for (String str : connectedDevice) {
                value.append(str + SEPERATOR);
            }
            Log2.d(cls, " connected devices "+ value.toString());
            editor.putString(CONNECTED_BLUETOOTH_DEVICE, value.toString()).commit();
        }

        if (!uiHandler.hasMessages(MSG_REFRESH_BT_DM)) {
            uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_BT_DM,  4000);
        }
	}

	/**
	 * Uses the same delayed refresh as removeConnectedDevice; the refresh is scheduled even when
	 * the device was already known.
	 */
	public void addConnectedDevice(String device) {
	    Log2.d(cls, "addConnectedDevice " + device);

        if (!connectedDevice.contains(device)) {
            connectedDevice.add(device);

            StringBuilder value = new StringBuilder();
            for (String str : connectedDevice) {
                value.append(str + SEPERATOR);
            }
            
            Log2.d(cls, " connected devices "+ value.toString());
            editor.putString(CONNECTED_BLUETOOTH_DEVICE, value.toString()).commit();
        }

        
        if (!uiHandler.hasMessages(MSG_REFRESH_BT_DM)) {
            uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_BT_DM,  4000);
        }
    }

    /**
     * Null or already-ignored devices are skipped; this method does not set the timestamp, which
     * disableDrivingMode writes.
     */
    public void ignoreBluetoothDevice(String device) {

       Log2.d(cls, "notSelectedDevice " + device);
        if (device == null || ignoredDevices.contains(device))
            return;

        ignoredDevices.add(device);

        Log2.d(cls, "ignored devices " + ignoredDevices);

        editor.putStringSet(IGNORE_BLUETOOTH_DEVICE, ignoredDevices).commit();
    }
	
}
