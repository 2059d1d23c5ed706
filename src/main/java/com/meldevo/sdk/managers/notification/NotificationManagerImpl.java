/*
 * Posts, updates and cancels the SDK's Android notifications for incoming calls, shared sessions,
 * missed calls, voicemail, call park, line appearances and conversation messages. It also drives
 * the incoming-call ringtone and vibration, the status bar color during calls and the app's
 * foreground service. The constructor reads one enable flag per feature, deletes legacy channels,
 * creates channels only for enabled features, then registers for telephony, lifecycle, audio,
 * shared session and ringer-mode events. Public refresh methods check the feature flag and the
 * matching intent generator, then hand off to a task object; the show...FromTask methods build and
 * post each notification under a fixed or derived id. Listener callbacks re-enter those refresh
 * paths whenever call, session or audio state changes.
 */
package com.meldevo.sdk.managers.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;

import com.meldevo.sdk.managers.notification.channels.NotificationChannelIds;
import com.oblafen.service.notification.NotificationHandler;
import com.oblafen.service.telephony.CallParkController;
import com.oblafen.service.telephony.LinesAppearanceController;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.configs.FlavorConfig;
import com.meldevo.beam.configs.SoundsConfig;
import com.meldevo.beam.models.VerizonLine;
import com.meldevo.managers.InternalSDKManagers;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.R;
import com.meldevo.sdk.managers.lifecycle.LifecycleManager;
import com.meldevo.sdk.managers.sharedsession.SharedSessionManager;
import com.meldevo.sdk.managers.telephony.TelephonyManager;
import com.meldevo.sdk.receivers.SdkReceiver;
import com.meldevo.sharedsession.model.SessionInfo;
import com.meldevo.sharedsession.model.SessionState;
import com.meldevo.sharedsession.model.SketchDirective;
import com.meldevo.sound.SoundEffectController;
import com.meldevo.utils.AudioManagerUtils;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.BitmapUtils;
import com.meldevo.utils.FileUtils;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oblafen.audio.AudioManagerListener;
import oblafen.callhistory.CallHistoryEntry;
import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.lifecycle.LifecycleListener;
import oblafen.mmtel.CallState;
import oblafen.mmtel.MMtelSession;
import oblafen.notification.ConversationNotificationBundle;
import oblafen.notification.IncomingCallNotificationIntentGenerator;
import oblafen.notification.MessageNotificationIntentGenerator;
import oblafen.notification.MissCallNotificationIntentGenerator;
import oblafen.notification.NewMessageNotificationBundle;
import oblafen.notification.NotificationChannelStatus;
import oblafen.notification.NotificationChannelStatusListener;
import oblafen.notification.NotificationChannelType;
import oblafen.notification.SharedSessionNotificationIntentGenerator;
import oblafen.notification.VerizonLineNotificationIntentGenerator;
import oblafen.notification.VoicemailNotificationIntentGenerator;
import oblafen.session.SharedSessionListener;
import oblafen.settings.PreferencesController;
import oblafen.telephony.IBroadworksScaLine;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;
import com.meldevo.sdk.managers.notification.statusbar.StatusBarColorState;

/**
 * Registers itself with the listener manager under four listener interfaces in the constructor, so
 * a single instance receives telephony, lifecycle, audio and shared session callbacks for as long
 * as the controller keeps it.
 */
public class NotificationManagerImpl extends NotificationHandler implements LifecycleListener, TelephonyStateListener, AudioManagerListener, SharedSessionListener {

    private static final String TAG = "NotificationManagerImpl";

    /**
     * Notification ids are spaced 1000 apart so derived ids stay in separate ranges: line
     * notifications use 4000 plus the line index 0..2, incoming-call action request codes count up
     * from 5001 and shared-session action request codes count up from 7001. Posting again under
     * the same id replaces the notification, and cancel removes it.
     */
    private static int VOICEMAIL_NOTIFICATION_ID = 1000;
    private static int MISSED_CALL_NOTIFICATION_ID = 2000;
    private static int CALL_PARK_NOTIFICATION_ID = 3000;
    private static int LINE_NOTIFICATION_ID = 4000;
    private static int INCOMING_CALL_NOTIFICATION_ID = 5000;
    private static int INCOMING_SHARED_SESSION_NOTIFICATION_ID = 7000;
    /**
     * Id of the message group summary; clearNewMessagesNotification looks for this id among the
     * active notifications to find the group key.
     */
    private static int MESSAGE_SUMMARY_NOTIFICATION_ID = 6000;
    /**
     * Group keys bundle related notifications: every conversation notification and its summary
     * share MESSAGE_NOTIFICATION_GROUP_ID, missed call and voicemail share
     * GENERAL_NOTIFICATION_GROUP_ID, and call park uses EXTRA_NOTIFICATION_GROUP_ID.
     */
    private static String MESSAGE_NOTIFICATION_GROUP_ID = "com.meldevo.sdk.MESSAGE_GROUP_ID";
    private static String EXTRA_NOTIFICATION_GROUP_ID = "com.meldevo.sdk.EXTRA_NOTIFICATION_GROUP_ID";
    private static String GENERAL_NOTIFICATION_GROUP_ID = "com.meldevo.sdk.GENERAL_NOTIFICATION_GROUP_ID";
    /**
     * All line notifications share this group so that up to three ongoing line entries are shown
     * together.
     */
    private static String LINE_NOTIFICATION_GROUP_ID = "com.meldevo.sdk.LINE_NOTIFICATION_GROUP_ID";

    /**
     * Waveform timings in milliseconds: no delay, vibrate 1500, pause 1000, vibrate 1500, pause
     * 1000. Because it is passed with repeat index 0, the whole pattern loops from the start until
     * cancel() is called in the silent path of refreshIncomingCallRingMode.
     */
    private static long[] INCOMING_CALL_VIBRATION_PATTERN = new long[]{0, 1500, 1000, 1500, 1000};

    /**
     * Kept for callbacks that carry no context of their own, such as onTelephonyStateChanged,
     * verifyNotificationChannelStatus and the status bar color lookup.
     */
    private final Context context;

    /**
     * The ringtone and vibrator are non-null only while a primary incoming call is ringing.
     * refreshIncomingCallRingMode creates them only when called with createIfNeeded true, and its
     * silent path stops both and sets them back to null.
     */
    private Ringtone ringtone = null;
    /**
     * Obtained lazily from the system vibrator service; being non-null means a looping
     * incoming-call vibration may be running.
     */
    private Vibrator ringVibrator;

    /* notification intent generators */
    private IncomingCallNotificationIntentGenerator incomingCallNotificationIntentGenerator;
    /**
     * Intent generators are supplied by the host through the setters below; each refresh method
     * returns early while its generator is null, so nothing is posted until the matching one is
     * set.
     */
    private MissCallNotificationIntentGenerator missCallNotificationIntentGenerator;
    private VoicemailNotificationIntentGenerator voicemailNotificationIntentGenerator;
    private VerizonLineNotificationIntentGenerator verizonLineNotificationIntentGenerator;
    private SharedSessionNotificationIntentGenerator sharedSessionNotificationIntentGenerator;
    private MessageNotificationIntentGenerator messageNotificationIntentGenerator;

    /* status bar color */
    private int defaultStatusBarColor;
    /**
     * When false, refreshCallStatusBarColor is never reached from onNewCurrentActivity or
     * refreshVerizonLineNotifications, so the app's status bar stays under the host's control.
     */
    private boolean enableCallStatusBarColor = false;

    /* states of notification components */
    private boolean isCallingNotificationSdkEnabled;
    /**
     * Feature flags are read once in the constructor. Most show, refresh, clear and cancel methods
     * check their flag first and return without doing anything when it is false; they also decide
     * which channels initNotificationChannels creates.
     */
    private boolean isMissCallNotificationSdkEnabled;
    private boolean isVoicemailNotificationSdkEnabled;
    private boolean isMessagingNotificationSdkEnabled;
    private boolean isSharedSessionNotificationSdkEnabled;

    /**
     * Order matters: the flags must be read before initNotificationChannels, which creates
     * channels from them, and legacy channels are deleted before the current ones are created.
     * Listener and receiver registration come last, after the default status bar color is set, so
     * callbacks never see uninitialised fields.
     */
    public NotificationManagerImpl(Context context) {
        this.context = context;
        // Every preference defaults to false, so a feature's notifications stay off unless the
        // host app has stored true under its key before this manager is built.
        this.isCallingNotificationSdkEnabled = PreferencesController.getBooleanPreference(context, "SETTING_CALLING_NOTIFICATION_SDK_ENABLED", false);
        this.isMissCallNotificationSdkEnabled = PreferencesController.getBooleanPreference(context, "SETTING_MISS_CALL_NOTIFICATION_SDK_ENABLED", false);
        this.isVoicemailNotificationSdkEnabled = PreferencesController.getBooleanPreference(context, "SETTING_VOICEMAIL_NOTIFICATION_SDK_ENABLED", false);
        this.isMessagingNotificationSdkEnabled = PreferencesController.getBooleanPreference(context, "SETTING_MESSAGING_NOTIFICATION_SDK_ENABLED", false);
        this.isSharedSessionNotificationSdkEnabled = PreferencesController.getBooleanPreference(context, "SETTING_SHARED_SESSION_NOTIFICATION_SDK_ENABLED", false);

        Log.add(TAG, "<INIT> : isCallingNotificationSdkEnabled=", isCallingNotificationSdkEnabled,
                ", isMissCallNotificationSdkEnabled=", isMissCallNotificationSdkEnabled,
                ", isVoicemailNotificationSdkEnabled=", isVoicemailNotificationSdkEnabled,
                ", isMessagingNotificationSdkEnabled=", isMessagingNotificationSdkEnabled,
                ", isSharedSessionNotificationSdkEnabled=", isSharedSessionNotificationSdkEnabled);

        // Deleting first means a legacy channel and its replacement are never present at the same
        // time.
        this.cleanUpOldNotificationChannels(context);
        this.initNotificationChannels(context);

        // The isVerizonBD flavor takes a different default color resource; getColor also returns
        // that business color in this flavor whatever the call state.
        this.defaultStatusBarColor = this.context.getResources().getColor(FlavorConfig.isVerizonBD ? R.color.status_bar_default_business_dialer : R.color.status_bar_default);

        // The casts select the addListener overload for each interface, since this class
        // implements all four and a bare this would be ambiguous.
        OblafenController.getInstance().getListenerManager().addListener((TelephonyStateListener) this);
        OblafenController.getInstance().getListenerManager().addListener((LifecycleListener) this);
        OblafenController.getInstance().getListenerManager().addListener((AudioManagerListener) this);
        OblafenController.getInstance().getListenerManager().addListener((SharedSessionListener) this);

        // ringerModeReceiver is a field initialiser, so it already exists when the constructor
        // body runs. Each ringer-mode change re-applies the ring mode to the players that already
        // exist.
        context.registerReceiver(this.ringerModeReceiver, new IntentFilter(android.media.AudioManager.RINGER_MODE_CHANGED_ACTION));
    }

    /**
     * Shared by the ringer receiver, the Bluetooth SCO callback,
     * showIncomingCallNotificationFromTask and cancelIncomingCallNotification, so it is
     * synchronized to serialise access to ringtone and ringVibrator. isSilent true stops and drops
     * both players. isSilent false plays or stops them according to the current call and audio
     * settings. createIfNeeded false only re-drives players that already exist, so event callbacks
     * cannot start ringing for a call whose notification has not been posted.
     */
    public synchronized void refreshIncomingCallRingMode(boolean isSilent, boolean createIfNeeded) {
        Log.add(TAG, ": refreshIncomingCallRingMode: isSilent=" + isSilent + ", createIfNeeded=" + createIfNeeded);

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": refreshIncomingCallRingMode: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        // In the isVerizonBD flavor the method returns before touching any player, so this manager
        // neither starts nor stops ringing there.
        if (FlavorConfig.isVerizonBD) {
            Log.add(TAG, ": refreshIncomingCallRingMode: ignore BD, native handle");
            return;
        }

        // Silent path: stopping and clearing both fields means the next non-silent call with
        // createIfNeeded true builds fresh players from the current ringtone URI.
        if (isSilent) {
            if (this.ringtone != null) {
                this.ringtone.stop();
                this.ringtone = null;
            }

            if (this.ringVibrator != null) {
                this.ringVibrator.cancel();
                this.ringVibrator = null;
            }
            Log.add(TAG, ": refreshIncomingCallRingMode: silence");
        } else {
            // When no call is ringing the non-silent path does nothing at all, leaving any
            // existing player as it is.
            boolean hasCallRinging = this.getTelephonyManager().hasCallRinging();
            Log.add(TAG, ": refreshIncomingCallRingMode: hasCallRinging=", hasCallRinging);

            if (hasCallRinging) {
                boolean isSecondaryCall = this.isSecondaryCall();
                Log.add(TAG, ": refreshIncomingCallRingMode: isSecondaryCall=", isSecondaryCall);

                // Both decisions come from AudioManagerUtils using the current context, and they
                // are made independently, so sound and vibration can each be on or off.
                boolean vibrate = AudioManagerUtils.shouldVibrate(context);
                boolean playSound =  AudioManagerUtils.shouldPlaySound(context);
                Log.addLog(TAG, ": refreshIncomingCallRingMode: shouldPlaySound=", playSound, " shouldVibrate=", vibrate);

                // A secondary call only gets a one-shot call sound (id 6) and a 500 ms vibration
                // instead of the looping ringtone, so an active call is not drowned out by a full
                // ring.
                if (isSecondaryCall) {
                    if (playSound) {
                        SoundEffectController.getInstance().playCallSound(6);
                    }

                    if (vibrate) {
                        SoundEffectController.getInstance().vibrate(500);
                    }
                } else {

                    /* retrieve, create ringtone */
                    if (this.ringtone == null) {
                        // With createIfNeeded false a missing ringtone stays missing; only
                        // showIncomingCallNotificationFromTask passes true.
                        if (createIfNeeded) {
                            // The ringtone URI comes from SoundsConfig on every creation, so a
                            // changed ringtone setting applies to the next call once the silent
                            // path has cleared the old player.
                            this.ringtone = RingtoneManager.getRingtone(context, SoundsConfig.getRingToneUri(context));
                            Log.add(TAG, ": refreshIncomingCallRingMode: ringtone created");
                        } else {
                            Log.add(TAG, ": refreshIncomingCallRingMode: ignore creation of ringtone");
                        }
                    } else {
                        Log.add(TAG, ": refreshIncomingCallRingMode: ringtone already created");
                    }

                    // When sound is allowed, play() is called even when the ringtone already
                    // existed, so a refresh restarts the existing one.
                    if (this.ringtone != null) {
                        if (playSound) {
                            this.ringtone.play();
                        } else {
                            // The ringtone is stopped but kept when sound is not allowed, so a
                            // later refresh after the ringer mode changes can call play() on the
                            // same object again.
                            this.ringtone.stop();
                        }
                    } else {
                        Log.add(TAG, ": refreshIncomingCallRingMode: no ringtone");
                    }

                    if (vibrate) {
                        // The vibrator service handle is fetched only the first time vibration is
                        // wanted while createIfNeeded is true.
                        if (this.ringVibrator == null) {
                            if (createIfNeeded) {
                                this.ringVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                Log.add(TAG, ": refreshIncomingCallRingMode: ringVibrator created");
                            } else {
                                Log.add(TAG, ": refreshIncomingCallRingMode: ignore creation of ringVibrator");
                            }
                        } else {
                            Log.add(TAG, ": refreshIncomingCallRingMode: ringVibrator already created");
                        }

                        if (this.ringVibrator != null) {
                            // On devices without vibration hardware the handle is kept but no
                            // pattern is started.
                            if (this.ringVibrator.hasVibrator()) {
                                // From API 26 the waveform is sent as a VibrationEffect with
                                // ringtone usage attributes; repeat index 0 makes it loop until
                                // cancel().
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    VibrationEffect vibe = VibrationEffect.createWaveform(INCOMING_CALL_VIBRATION_PATTERN, 0);
                                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .build();
                                    this.ringVibrator.vibrate(vibe, audioAttributes);
                                } else {
                                    // Older devices use the deprecated pattern API with the same
                                    // timings and the same repeat index 0.
                                    this.ringVibrator.vibrate(INCOMING_CALL_VIBRATION_PATTERN, 0);
                                }
                                Log.addLog(TAG, ": refreshIncomingCallRingMode: vibrating");
                            } else {
                                Log.addLog(TAG, ": refreshIncomingCallRingMode: hardware missing vibrator");
                            }
                        } else {
                            Log.add(TAG, ": refreshIncomingCallRingMode: no ringVibrator");
                        }
                    }
                }
            }
        }
    }

    /**
     * A ringing call counts as secondary when any call is in the background, or when a different
     * call is in the foreground (&& binds tighter than ||). Example: ringing A with foreground B
     * gives true; ringing A with foreground A and no background gives false; ringing A with
     * nothing else gives false.
     */
    private boolean isSecondaryCall() {
        MMtelSession ringingSession = this.getTelephonyManager().getRingingCall();
        MMtelSession backgroundSession = this.getTelephonyManager().getBackgroundCall();
        MMtelSession foregroundSession = this.getTelephonyManager().getForegroundCall();

        boolean isSecondaryCall = backgroundSession != null ||
                ringingSession != null && foregroundSession != null && !ringingSession.getSessionId().equals(foregroundSession.getSessionId());
        return isSecondaryCall;
    }

    /**
     * Looked up from the controller's manager registry on every call rather than cached, so it
     * follows whatever TELEPHONY manager the registry currently holds.
     */
    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.TELEPHONY);
    }

    /**
     * Builds one ongoing, non-clearable notification for a line and posts it under 4000 plus the
     * line's index; line index 0 also drives the foreground service. The remote views, icons and
     * intents are supplied by the caller.
     */
    public void showVerizonLineNotificationFromTask(Context context, final VerizonLine verizonLine, final RemoteViews remoteViews, int smallIcon, Bitmap largeBitmap, Intent defaultClickIntent, final ArrayList<Intent> intentList) {
        Log.add(TAG, ": showVerizonLineNotificationFromTask");

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": showVerizonLineNotificationFromTask: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        Log.add(TAG, ": showVerizonLineNotificationFromTask: verizonLine.verizonLineIndex=", verizonLine.getVerizonLineIndex());
        // The caller's RemoteViews are used as the custom content inside the decorated style, and
        // the category marks it as a call notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelIds.VERIZON_LINE_CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViews)
                .setGroup(LINE_NOTIFICATION_GROUP_ID)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_CALL);

        /* set large icon if below Android 7 */
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            builder.setLargeIcon(largeBitmap);
        }

        if (defaultClickIntent != null) {
            int requestCode = verizonLine.getVerizonLineIndex();
            PendingIntent defaultPendingIntent = PendingIntent.getActivity(context, requestCode, defaultClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(defaultPendingIntent);
            // The same PendingIntent is attached to the R.id.item view of the custom layout, so a
            // tap on that view and a tap on the notification do the same thing.
            remoteViews.setOnClickPendingIntent(R.id.item, defaultPendingIntent);
        }

        if (intentList != null) {
            int count = 0;
            for (Intent iterIntent : intentList) {
                if (iterIntent != null) {
                    int requestCode = verizonLine.getVerizonLineIndex() * 100 + count++;
                    // Only the presence of EXTRA_IS_ACTIVITY_INTENT matters, not its value:
                    // present means an activity PendingIntent, absent means a broadcast. The
                    // action label comes from EXTRA_ACTION_NAME, and the empty-pixel icon makes
                    // the button text-only.
                    PendingIntent pendingIntent = iterIntent.hasExtra("EXTRA_IS_ACTIVITY_INTENT") ?
                            PendingIntent.getActivity(context, requestCode, iterIntent, PendingIntent.FLAG_CANCEL_CURRENT) :
                            PendingIntent.getBroadcast(context, requestCode, iterIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.addAction(R.drawable.empty_pixel, iterIntent.getStringExtra("EXTRA_ACTION_NAME"), pendingIntent);
                }
            }
        }

        Notification notification = builder.build();

        /* include the Google defined FLAG_ONGOING_EVENT and FLAG_NO_CLEAR flags for the notification mode */
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        // Only line index 0 is handed to the foreground service, and this happens before notify so
        // the same notification object backs both.
        if (verizonLine.getVerizonLineIndex() == 0) {
            this.refreshForegroundService(notification);
        }

        // The id is derived from the line index, so reposting a line replaces its previous
        // notification instead of adding another one.
        getNotificationManager(context).notify(LINE_NOTIFICATION_ID + verizonLine.getVerizonLineIndex(), notification);
        Log.add(TAG, ": showVerizonLineNotificationFromTask: notified notification id=", LINE_NOTIFICATION_ID + verizonLine.getVerizonLineIndex());
    }

    @Override
    public void onTelephonyStateChanged(TelephonyState newState) {
        // Any telephony change re-evaluates the incoming call notification; this either starts the
        // task that shows it or cancels it and silences ringing.
        Log.add(TAG, ": onTelephonyStateChanged: newState=" + newState);
        this.refreshIncomingCallNotification(this.context);
    }

    @Override
    public void onSharedSessionStateChange(String sessionId, SessionState sessionState) {
        Log.add(TAG, ": onSharedSessionStateChange: sessionId=", sessionId, ", sessionState=", sessionState);
        // Any shared session state change re-evaluates the incoming session notification in the
        // same show-or-cancel way.
        this.refreshIncomingSharedSessionNotification(this.context);
    }

    @Override
    public void onSharedSessionGeoLocRequired(String sessionId) {
        // ignore
    }

    @Override
    public void onIncomingDirective(String sessionId, SketchDirective sketchDirective) {
        // ignore
    }

    @Override
    public void onLocalCallCountChanged(int telephonyCallCount) {
        // ignore
    }

    @Override
    public void onBluetoothScoStateChanged(int previousState, int newState) {
        // Reacts only to the transition into CONNECTED from CONNECTING or DISCONNECTED. It
        // re-applies the ring mode without creating players, so an existing ringtone is played
        // again and vibration is re-evaluated once SCO audio is up.
        Log.add(TAG, ": onBluetoothScoStateChanged: previousState=" + previousState + ", newState=" + newState);

        /* refresh ring incoming call mode on connection */
        if ((previousState == android.media.AudioManager.SCO_AUDIO_STATE_CONNECTING ||
                previousState == android.media.AudioManager.SCO_AUDIO_STATE_DISCONNECTED) &&
                newState == android.media.AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            this.refreshIncomingCallRingMode(false, false);
        }
    }

    @Override
    public void onApplicationStateChange(boolean isInForeground) {
        Log.add(TAG, ": onApplicationStateChange: isAppForeground=" + isInForeground);
        // The channel and permission status is reported again each time the app comes to the
        // foreground, so changes the user made in system settings while away reach the listeners.
        if (isInForeground) {
            verifyNotificationChannelStatus();
        }
    }

    @Override
    public void onNewCurrentActivity(Activity activity) {
        Log.add(TAG, ": onNewCurrentActivity: activity=" + activity);
        // The status bar color is set on a window, so each new current activity needs it
        // re-applied.
        if (this.enableCallStatusBarColor) {
            this.refreshCallStatusBarColor();
        }
    }

    @Override
    public void onAudioAvailabilityChanged(long audioManagerDevices) {
        Log.add(TAG, ": onAudioAvailabilityChanged: availability=" + audioManagerDevices);
    }

    @Override
    public void onAudioRouteChanged(final AudioRoute audioRoute) {
        Log.add(TAG, ": onAudioRouteChanged: audioRoute=" + audioRoute);
    }

    /**
     * Set notification intent generators
     */

    @Override
    public void setIncomingCallNotificationIntentGenerator(IncomingCallNotificationIntentGenerator incomingCallNotificationIntentGenerator) {
        // The setters only store the generator; a refresh that ran before the setter was called
        // posted nothing, and nothing here re-runs it automatically.
        this.incomingCallNotificationIntentGenerator = incomingCallNotificationIntentGenerator;
    }

    @Override
    public void setMissCallNotificationIntentGenerator(MissCallNotificationIntentGenerator missCallNotificationIntentGenerator) {
        this.missCallNotificationIntentGenerator = missCallNotificationIntentGenerator;
    }

    @Override
    public void setVoicemailNotificationIntentGenerator(VoicemailNotificationIntentGenerator voicemailNotificationIntentGenerator) {
        this.voicemailNotificationIntentGenerator = voicemailNotificationIntentGenerator;
    }

    @Override
    public void setVerizonLineNotificationIntentGenerator(VerizonLineNotificationIntentGenerator verizonLineNotificationIntentGenerator) {
        this.verizonLineNotificationIntentGenerator = verizonLineNotificationIntentGenerator;
    }

    @Override
    public void setSharedSessionNotificationIntentGenerator(SharedSessionNotificationIntentGenerator sharedSessionNotificationIntentGenerator) {
        this.sharedSessionNotificationIntentGenerator = sharedSessionNotificationIntentGenerator;
    }

    @Override
    public void setMessageNotificationIntentGenerator(MessageNotificationIntentGenerator messageNotificationIntentGenerator) {
        Log.add(TAG, ": setMessageNotificationIntentGenerator: messageNotificationIntentGenerator=", messageNotificationIntentGenerator);
        this.messageNotificationIntentGenerator = messageNotificationIntentGenerator;
    }

    /**
     * Decides between showing and cancelling the incoming call notification. Both early returns
     * leave any existing notification and ringing untouched.
     */
    @Override
    public void refreshIncomingCallNotification(Context context) {
        Log.add(TAG, ": refreshIncomingCallNotification");

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": refreshIncomingCallNotification: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        if (this.incomingCallNotificationIntentGenerator == null) {
            Log.add(TAG, ": refreshIncomingCallNotification: incomingCallNotificationIntentGenerator null, ignore");
            return;
        }

        // Defaults to cancelling; only a ringing call with a non-null session clears this, so
        // every other path ends in cancelIncomingCallNotification, which also silences ringing.
        boolean cancelIncomingCallNotification = true;

        boolean hasCallRinging = this.getTelephonyManager().hasCallRinging();
        Log.add(TAG, ": refreshIncomingCallNotification: hasCallRinging=", hasCallRinging);

        if (hasCallRinging) {
            MMtelSession ringingSession = this.getTelephonyManager().getRingingCall();
            Log.add(TAG, ": refreshIncomingCallNotification: ringingSession=", ringingSession);

            if (ringingSession != null) {
                Log.add(TAG, ": refreshIncomingCallNotification: ringingSession.sessionId=", ringingSession.getSessionId(), " ringingSession.uri=", ringingSession.getRemoteURI());
                // setPriority and start show that the task is a thread; it is given this manager
                // and the generator so it can build the content off the caller's thread.
                IncomingCallNotificationTask incomingCallNotificationTask = new IncomingCallNotificationTask(context, this, this.incomingCallNotificationIntentGenerator);
                incomingCallNotificationTask.setPriority(Thread.MAX_PRIORITY);
                // Several refreshes in a row can start several tasks, which is why
                // showIncomingCallNotificationFromTask checks the ringing call again before
                // posting.
                incomingCallNotificationTask.start();

                cancelIncomingCallNotification = false;
            }
        }

        Log.add(TAG, ": refreshIncomingCallNotification: cancelIncomingCallNotification=", cancelIncomingCallNotification);

        if (cancelIncomingCallNotification) {
            this.cancelIncomingCallNotification(context);
        }
    }

    /**
     * Same show-or-cancel decision as for incoming calls, keyed on the shared session manager's
     * incoming session.
     */
    private void refreshIncomingSharedSessionNotification(Context context) {
        Log.add(TAG, ": refreshIncomingSharedSessionNotification: context=", context);

        if (!this.isSharedSessionNotificationSdkEnabled) {
            Log.add(TAG, ": refreshIncomingSharedSessionNotification: isSharedSessionNotificationSdkEnabled=", this.isSharedSessionNotificationSdkEnabled);
            return;
        }

        if (this.sharedSessionNotificationIntentGenerator == null) {
            Log.add(TAG, ": refreshIncomingSharedSessionNotification: sharedSessionNotificationIntentGenerator null, ignore");
            return;
        }

        // Cancelling is the default; only a non-null incoming session starts the task instead.
        boolean cancelIncomingSharedSessionNotification = true;
        SessionInfo incomingSession = this.getSharedSessionManager().getIncomingSession();
        Log.add(TAG, ": refreshIncomingSharedSessionNotification: incomingSession=", incomingSession);

        if (incomingSession != null) {
            Log.add(TAG, ": refreshIncomingSharedSessionNotification: incomingSession.uri=", incomingSession.remoteUri);
            IncomingSharedSessionNotificationTask incomingSharedSessionNotificationTask = new IncomingSharedSessionNotificationTask(context, this, this.sharedSessionNotificationIntentGenerator);
            incomingSharedSessionNotificationTask.setPriority(Thread.MAX_PRIORITY);
            incomingSharedSessionNotificationTask.start();

            cancelIncomingSharedSessionNotification = false;
        }

        Log.add(TAG, ": refreshIncomingSharedSessionNotification: cancelIncomingSharedSessionNotification=", cancelIncomingSharedSessionNotification);

        if (cancelIncomingSharedSessionNotification) {
            this.cancelIncomingSharedSessionNotification(context);
        }
    }

    /**
     * The generator is logged before the flag check, so the log shows it even when the feature is
     * disabled. The task runs through execute() and receives only the context and this manager.
     */
    @Override
    public void refreshMissedCallNotification(Context context) {
        Log.add(TAG, ": refreshMissedCallNotification: missCallNotificationIntentGenerator=" + this.missCallNotificationIntentGenerator);

        if (!this.isMissCallNotificationSdkEnabled) {
            Log.add(TAG, ": refreshMissedCallNotification: isMissCallNotificationSdkEnabled=", this.isMissCallNotificationSdkEnabled);
            return;
        }

        if (this.missCallNotificationIntentGenerator == null) {
            Log.add(TAG, ": refreshMissedCallNotification: missCallNotificationIntentGenerator null, ignore");
            return;
        }

        MissedCallNotificationTask missedCallNotificationTask = new MissedCallNotificationTask(context, this);
        missedCallNotificationTask.execute();
    }

    @Override
    public void refreshVoicemailNotification(Context context, int oldUnreadVoiceMailCount, int unreadVoiceMailCount) {
        Log.add(TAG, ": refreshVoicemailNotification: oldMessageCount=" + oldUnreadVoiceMailCount + ", voicemailCount=" + unreadVoiceMailCount);

        if (!this.isVoicemailNotificationSdkEnabled) {
            Log.add(TAG, ": refreshVoicemailNotification: isVoicemailNotificationSdkEnabled=", this.isVoicemailNotificationSdkEnabled);
            return;
        }

        if (this.voicemailNotificationIntentGenerator == null) {
            Log.add(TAG, ": refreshVoicemailNotification: voicemailNotificationIntentGenerator null, ignore");
            return;
        }

        // PREF_IS_VOICEMAIL_NOTIFICATION_DISMISSED suppresses re-showing while the unread count
        // stays the same. Example: dismissed, then 3 to 3 returns early; dismissed, then 3 to 4
        // resets the flag and the notification is shown again.
        if (PreferencesController.getBooleanPreference(context, "PREF_IS_VOICEMAIL_NOTIFICATION_DISMISSED", false)) {
            if (oldUnreadVoiceMailCount == unreadVoiceMailCount) {
                Log.add(TAG, ": refreshVoicemailNotification: voicemail notification was dismissed and count didn't change, ignore");
                return;
            } else {
                Log.add(TAG, ": refreshVoicemailNotification: voicemail notification was dismissed and count changed, reset preference");
                PreferencesController.setPreference(context, "PREF_IS_VOICEMAIL_NOTIFICATION_DISMISSED", false);
            }
        }

        // Both counts go to the task, so it can tell a new voicemail from a plain refresh.
        VoicemailNotificationTask voicemailNotificationTask = new VoicemailNotificationTask(context, this, oldUnreadVoiceMailCount, unreadVoiceMailCount);
        voicemailNotificationTask.execute();

    }

    /**
     * Call park uses the line intent generator because the retrieve action comes from
     * generateRetrieveCallParkedIntent.
     */
    @Override
    public void refreshCallParkStatusNotification(Context context) {
        Log.add(TAG, ": refreshCallParkStatusNotification: callParkLine=" + this.getCallParkManager().getCallParkLine());

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": refreshCallParkStatusNotification: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        if (this.verizonLineNotificationIntentGenerator == null) {
            Log.add(TAG, ": refreshCallParkStatusNotification: verizonLineNotificationIntentGenerator null, ignore");
            return;
        }

        CallParkNotificationTask callParkNotificationTask = new CallParkNotificationTask(context, this);
        callParkNotificationTask.execute();
    }

    /**
     * Posts a notification for each non-ringing line among indices 0..2, in three passes: remote
     * lines first, then lines that are neither remote nor current, then the current local line.
     * Posting order decides which notification is newest in the shared line group. Afterwards it
     * cancels leftover line ids and refreshes the status bar color.
     */
    @Override
    public void refreshVerizonLineNotifications(Context context) {
        Log.add(TAG, ": refreshVerizonLineNotifications");

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": refreshVerizonLineNotifications: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        if (this.verizonLineNotificationIntentGenerator == null) {
            Log.add(TAG, ": refreshVerizonLineNotifications: verizonLineNotificationIntentGenerator null, ignore");
            return;
        }

        // Counts the lines handed to a task; the switch below uses this count to cancel leftovers.
        int numberOfLineShown = 0;

        /* show remote lines first */
        for (int verizonLineIndex = 0; verizonLineIndex <= 2; verizonLineIndex++) {
            VerizonLine verizonLine = this.getLineAppearanceManager().getLineFromVerizonLineIndex(verizonLineIndex);
            if (verizonLine != null) {
                if (verizonLine.isRemoteLine() && !verizonLine.isRinging()) {
                    this.refreshVerizonLineNotifications(context, this.verizonLineNotificationIntentGenerator, verizonLine);
                    numberOfLineShown++;
                }
            }
        }

        /* then show lines that are neither remote nor the current local line */
        for (int verizonLineIndex = 0; verizonLineIndex <= 2; verizonLineIndex++) {
            VerizonLine verizonLine = this.getLineAppearanceManager().getLineFromVerizonLineIndex(verizonLineIndex);
            if (verizonLine != null) {
                if (!verizonLine.isCurrentLocalLine() && !verizonLine.isRemoteLine() && !verizonLine.isRinging()) {
                    this.refreshVerizonLineNotifications(context, this.verizonLineNotificationIntentGenerator, verizonLine);
                    numberOfLineShown++;
                }
            }
        }

        /* then show the current local line */
        for (int verizonLineIndex = 0; verizonLineIndex <= 2; verizonLineIndex++) {
            VerizonLine verizonLine = this.getLineAppearanceManager().getLineFromVerizonLineIndex(verizonLineIndex);
            if (verizonLine!= null) {
                if (verizonLine.isCurrentLocalLine() && !verizonLine.isRinging()) {
                    this.refreshVerizonLineNotifications(context, this.verizonLineNotificationIntentGenerator, verizonLine);
                    numberOfLineShown++;
                }
            }
        }

        Log.add(TAG, ": refreshVerizonLineNotifications: numberOfLineShown=", numberOfLineShown);

        // Cancels line ids from numberOfLineShown up to index 2: two shown cancels 4002, one
        // cancels 4001 and 4002, none cancels all three. A count of 3 matches no case and cancels
        // nothing. Cancelling index 0 also lets refreshForegroundService stop the foreground
        // service.
        switch (numberOfLineShown) {
            case 2:
                this.cancelVerizonLineNotification(context, 2);
                break;
            case 1:
                this.cancelVerizonLineNotification(context, 1);
                this.cancelVerizonLineNotification(context, 2);
                break;
            case 0:
                this.cancelVerizonLineNotification(context, 0);
                this.cancelVerizonLineNotification(context, 1);
                this.cancelVerizonLineNotification(context, 2);
                break;
        }

        if (this.enableCallStatusBarColor) {
            this.refreshCallStatusBarColor();
        }
    }

    /**
     * Starts one asynchronous task per line through execute(); the task receives the line and the
     * generator it needs to build the custom view and intents.
     */
    private void refreshVerizonLineNotifications(Context context, VerizonLineNotificationIntentGenerator verizonLineNotificationIntentGenerator, final VerizonLine verizonLine) {
        Log.add(TAG, ": refreshVerizonLineNotifications: verizonLine.verizonLineIndex=", verizonLine.getVerizonLineIndex());

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": refreshVerizonLineNotifications: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        VerizonLineNotificationTask verizonLineNotificationTask = new VerizonLineNotificationTask(context, this, verizonLineNotificationIntentGenerator, verizonLine);
        verizonLineNotificationTask.execute();
    }

    /**
     * Builds the heads-up incoming call notification from the task's views and intents; the
     * fullScreenPendingIntent parameter is a plain Intent that is wrapped here. Ringing starts
     * before the post, and a final check of the ringing call decides between notify and cancel.
     */
    public void showIncomingCallNotificationFromTask(Context context, RemoteViews remoteViews, int smallIcon, Bitmap largeIcon, Intent fullScreenPendingIntent, ArrayList<Intent> intentList) {
        Log.add(TAG, ": showIncomingCallNotificationFromTask");

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": showIncomingCallNotificationFromTask: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        // The same RemoteViews serve as collapsed and heads-up content; PRIORITY_HIGH affects
        // ordering only on versions without channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelIds.INCOMING_CALL_CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViews)
                .setCustomHeadsUpContentView(remoteViews)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true);

        /* set large icon if below Android 7 */
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            builder.setLargeIcon(largeIcon);
        }

        if (fullScreenPendingIntent != null) {
            Log.add(TAG, ": showIncomingCallNotificationFromTask: setting fullScreenPendingIntent");

            // The full-screen PendingIntent uses request code 5000 with FLAG_UPDATE_CURRENT, so
            // repeated posts reuse it and refresh its extras.
            PendingIntent fullScreenPI =
                    PendingIntent.getActivity(context, INCOMING_CALL_NOTIFICATION_ID, fullScreenPendingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setFullScreenIntent(fullScreenPI, true);

            /* set full screen PI as content PI for below Android 7 */
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                builder.setContentIntent(fullScreenPI);
            }
        }

        if (intentList != null) {
            // The counter starts at 1 so action request codes are 5001, 5002 and so on, never
            // colliding with the full-screen code 5000.
            int count = 1;
            for (Intent iterIntent : intentList) {
                if (iterIntent != null) {
                    int requestCode = INCOMING_CALL_NOTIFICATION_ID + count++;

                    Log.add(TAG, ": showIncomingCallNotificationFromTask: action=", iterIntent.getAction());
                    PendingIntent pendingIntent;
                    // Same routing rule as the line actions: the presence of
                    // EXTRA_IS_ACTIVITY_INTENT selects an activity PendingIntent, otherwise a
                    // broadcast.
                    if (iterIntent.hasExtra("EXTRA_IS_ACTIVITY_INTENT")) {
                        Log.add(TAG, ": showIncomingCallNotificationFromTask: intent for activity");
                        pendingIntent = PendingIntent.getActivity(context, requestCode, iterIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    } else {
                        Log.add(TAG, ": showIncomingCallNotificationFromTask: intent for broadcast");
                        pendingIntent = PendingIntent.getBroadcast(context, requestCode, iterIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    builder.addAction(R.drawable.empty_pixel, iterIntent.getStringExtra("EXTRA_ACTION_NAME"),
                            pendingIntent);
                }
            }
        }

        // Ringing is started here, with players created, because the incoming call channel is
        // created silent and without vibration; sound and vibration come only from this manager.
        this.refreshIncomingCallRingMode(false, true);

        // Call state can change while the task builds the content, so it is checked again. If no
        // call is ringing any more, cancelling also undoes the ringing just started.
        if (this.getTelephonyManager().getRingingCall() != null) {
            // Only in the isVerizonBD flavor on API 26+: if notifications are disabled or the
            // incoming channel's importance is below HIGH, the current channel status is reported
            // so listeners learn why no heads-up may appear.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && FlavorConfig.isVerizonBD) {
                boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
                NotificationChannel notificationChannel = this.getNotificationManager(context).getNotificationChannel(NotificationChannelIds.INCOMING_CALL_CHANNEL_ID);
                Log.add(TAG, ": showIncomingCallNotificationFromTask: areNotificationsEnabled=", areNotificationsEnabled);
                Log.add(TAG, ": showIncomingCallNotificationFromTask: importance=", notificationChannel != null ? notificationChannel.getImportance() : "Undefined");
                if (!areNotificationsEnabled || (notificationChannel != null && notificationChannel.getImportance() < android.app.NotificationManager.IMPORTANCE_HIGH)) {
                    this.verifyNotificationChannelStatus();
                }
            }

            Notification notification = builder.build();

            /* include the Google defined FLAG_NO_CLEAR and FLAG_ONGOING_EVENT flags for incoming call notification mode */
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            this.getNotificationManager(context).notify(INCOMING_CALL_NOTIFICATION_ID, notification);
            Log.add(TAG, ": showIncomingCallNotificationFromTask: notified notification id=", INCOMING_CALL_NOTIFICATION_ID);
        } else {
            Log.add(TAG, ": showIncomingCallNotificationFromTask: no incoming call, cancel");
            this.cancelIncomingCallNotification(context);
        }
    }

    /**
     * Same structure as the incoming call method, but for shared sessions: it uses the shared
     * session channel and ids from 7000, and it does not touch the ringtone.
     */
    public void showIncomingSharedSessionNotificationFromTask(Context context, RemoteViews remoteViews, int smallIcon, Bitmap largeIcon, Intent fullScreenPendingIntent, ArrayList<Intent> intentList) {
        Log.add(TAG, ": showIncomingSharedSessionNotificationFromTask");

        if (!this.isSharedSessionNotificationSdkEnabled) {
            Log.add(TAG, ": showIncomingSharedSessionNotificationFromTask: isSharedSessionNotificationSdkEnabled=", this.isSharedSessionNotificationSdkEnabled);
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannelIds.SHARED_SESSION_CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViews)
                .setCustomHeadsUpContentView(remoteViews)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true);

        /* set large icon if below Android 7 */
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            builder.setLargeIcon(largeIcon);
        }

        if (fullScreenPendingIntent != null) {
            Log.add(TAG, ": showIncomingSharedSessionNotificationFromTask: setting fullScreenPendingIntent");

            PendingIntent fullScreenPI =
                    PendingIntent.getActivity(context, INCOMING_SHARED_SESSION_NOTIFICATION_ID, fullScreenPendingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setFullScreenIntent(fullScreenPI, true);

            /* set full screen PI as content PI for below Android 7 */
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                builder.setContentIntent(fullScreenPI);
            }
        }

        if (intentList != null) {
            // Action request codes start at 7001, leaving 7000 for the full-screen PendingIntent.
            int count = 1;
            for (Intent iterIntent : intentList) {
                if (iterIntent != null) {
                    int requestCode = INCOMING_SHARED_SESSION_NOTIFICATION_ID + count++;

                    Log.add(TAG, ": showIncomingSharedSessionNotificationFromTask: action=", iterIntent.getAction());
                    PendingIntent pendingIntent;
                    if (iterIntent.hasExtra("EXTRA_IS_ACTIVITY_INTENT")) {
                        Log.add(TAG, ": showIncomingSharedSessionNotificationFromTask: intent for activity");
                        pendingIntent = PendingIntent.getActivity(context, requestCode, iterIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    } else {
                        Log.add(TAG, ": showIncomingSharedSessionNotificationFromTask: intent for broadcast");
                        pendingIntent = PendingIntent.getBroadcast(context, requestCode, iterIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    builder.addAction(R.drawable.empty_pixel, iterIntent.getStringExtra("EXTRA_ACTION_NAME"),
                            pendingIntent);
                }
            }
        }

        // The incoming session is checked again right before posting, since the session may have
        // ended while the task ran; with none left the notification is cancelled instead.
        SessionInfo incomingSession = ((SharedSessionManager) OblafenController.getInstance()
                .getInternalSDKManagers().getManager(InternalSDKManagers.Manager.SHARED_SESSION)).getIncomingSession();
        if (incomingSession != null) {
            Notification notification = builder.build();

            /* include the Google defined FLAG_NO_CLEAR and FLAG_ONGOING_EVENT flags for incoming session notification mode */
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            this.getNotificationManager(context).notify(INCOMING_SHARED_SESSION_NOTIFICATION_ID, notification);
            Log.add(TAG, ": showIncomingSharedSessionNotificationFromTask: notified notification id=", INCOMING_SHARED_SESSION_NOTIFICATION_ID);
        } else {
            Log.add(TAG, ": showIncomingSharedSessionNotificationFromTask: no incoming session, cancel");
            this.cancelIncomingSharedSessionNotification(context);
        }
    }

    /**
     * Posts the single missed call notification under id 2000, replacing any earlier one. A null
     * text returns without posting or cancelling, so an existing notification stays as it was.
     */
    public void showMissedCallNotificationFromTask(Context context, ArrayList<DBCallHistoryEntry> missedCallDbCallHistoryEntries, final Bitmap largeIcon, final String title, final String text, final int numberCalledToShow) {
        Log.add(TAG, ": showMissedCallNotificationFromTask: avatar=" + largeIcon + " contentText=" + text, " title=", title,
                " badgeCount=", numberCalledToShow);

        if (!this.isMissCallNotificationSdkEnabled) {
            Log.add(TAG, ": showMissedCallNotificationFromTask: isMissCallNotificationSdkEnabled=", this.isMissCallNotificationSdkEnabled);
            return;
        }

        if (text == null) {
            return;
        }

        // The isVerizonBD flavor opens call history through a broadcast, other flavors through an
        // activity; both use the same fixed request code with FLAG_UPDATE_CURRENT.
        PendingIntent pendingMainIntent = FlavorConfig.isVerizonBD ?
                PendingIntent.getBroadcast(context, -794945420,
                        this.missCallNotificationIntentGenerator.generateOpenCallHistoryIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT) :
                PendingIntent.getActivity(context, -794945420,
                        this.missCallNotificationIntentGenerator.generateOpenCallHistoryIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // The app's own DO_NOT_DISTURB_ENABLED preference, not the system setting, moves the
        // notification to the low priority channel; before API 26 the same choice is made through
        // setPriority.
        boolean isDndEtherEnabled = PreferencesController.getBooleanPreference(context, "DO_NOT_DISTURB_ENABLED", false);
        Log.add(TAG, ": showMissedCallNotificationFromTask: isDndEnabled=", isDndEtherEnabled);

        NotificationCompat.Builder builder = isDndEtherEnabled ?
                new NotificationCompat.Builder(context, NotificationChannelIds.LOW_PRIORITY_CHANNEL_ID) :
                new NotificationCompat.Builder(context, NotificationChannelIds.HIGH_PRIORITY_CHANNEL_ID);

        /* set priority if below Android 8 */
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            if (isDndEtherEnabled) {
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
        }

        builder.setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingMainIntent)
                .setSmallIcon(R.drawable.aa_missed_call_notif_icon)
                .setContentText(text)
                .setAutoCancel(true)
                .setGroup(GENERAL_NOTIFICATION_GROUP_ID);

        // A call back action is added only when exactly one missed call entry exists, using that
        // entry's number; with several entries there is no single number to call.
        if (missedCallDbCallHistoryEntries.size() == 1) {
            final PendingIntent pendingCallbackIntent = PendingIntent.getBroadcast(context,
                    -2118650126,
                    this.missCallNotificationIntentGenerator.generateCallBackIntent(context, missedCallDbCallHistoryEntries.get(0).number),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.empty_pixel,
                    context.getString(R.string.notification_call_back), pendingCallbackIntent);
        }

        final Notification notification = builder.build();
        getNotificationManager(context).notify(MISSED_CALL_NOTIFICATION_ID, notification);
    }

    /**
     * shouldHonourDnd (logged as isHighPriority) together with the app's DND preference selects
     * the channel and whether the voicemail sound plays. numberCalledToShow is the count shown in
     * the text, and badgeCount is only logged.
     */
    public void showVoicemailNotificationFromTask(Context context, boolean shouldHonourDnd, int numberCalledToShow, int badgeCount) {
        Log.add(TAG, ": showVoicemailNotificationFromTask: isHighPriority=" + shouldHonourDnd +
                ", voicemailCount=" + numberCalledToShow + ", badgeCount=" + badgeCount);

        if (!this.isVoicemailNotificationSdkEnabled) {
            Log.add(TAG, ": showVoicemailNotificationFromTask: isVoicemailNotificationSdkEnabled=", this.isVoicemailNotificationSdkEnabled);
            return;
        }

        if (this.voicemailNotificationIntentGenerator == null) {
            Log.add(TAG, ": showVoicemailNotificationFromTask: voicemailNotificationIntentGenerator null, ignore");
            return;
        }

        int contentTitle = R.string.notification_voicemail_title;
        int contentText = R.string.notification_voicemail_content;

        // A count of zero or below clears the notification instead, so an unread count dropping to
        // 0 removes it.
        if (numberCalledToShow <= 0) {
            clearVoicemailNotification(context);
            return;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, -484179637,
                this.voicemailNotificationIntentGenerator.generateClickVoicemailIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);

        boolean isDndEtherEnabled = PreferencesController.getBooleanPreference(context, "DO_NOT_DISTURB_ENABLED", false);
        Log.add(TAG, ": showVoicemailNotificationFromTask: isDndEnabled=", isDndEtherEnabled);

        // Only DND off with shouldHonourDnd true uses the voicemail channel with auto-cancel;
        // every other combination uses the low priority channel.
        NotificationCompat.Builder builder = (!isDndEtherEnabled && shouldHonourDnd) ?
                new NotificationCompat.Builder(context, NotificationChannelIds.VOICEMAIL_CHANNEL_ID).setAutoCancel(true) :
                new NotificationCompat.Builder(context, NotificationChannelIds.LOW_PRIORITY_CHANNEL_ID);

        // The sound is played by this manager because the voicemail channel is created without
        // sound. It plays when DND is off and either the post is high priority or no voicemail
        // notification is showing yet, so low priority updates to a visible notification stay
        // quiet.
        if (!isDndEtherEnabled && (shouldHonourDnd || !this.isVoicemailNotificationShown(context))) {
            SoundEffectController.getInstance().playSound(SoundsConfig.getVoiceMailUri(context), android.media.AudioManager.STREAM_RING);
        }

        /* set priority if below Android 8 */
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            if (!isDndEtherEnabled && shouldHonourDnd) {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                // The settings_voice_mail_vibrate preference is read only before API 26; from API
                // 26 the voicemail channel's own vibration pattern applies.
                boolean shouldVibrate = PreferencesController.getBooleanPreference(context, "settings_voice_mail_vibrate", false);
                Log.add(TAG, ": showVoicemailNotificationFromTask : vibrateOnVoiceMail=", shouldVibrate);
                if (shouldVibrate) {
                    builder.setVibrate(new long[]{0, 500});
                }
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
            }
        }

        // The delete intent fires when the user clears the notification and goes explicitly to
        // SdkReceiver within this package.
        Intent deleteIntent = new Intent(context, SdkReceiver.class);
        deleteIntent.setAction("com.oblafen.sdk.ACTION_VOICEMAIL_DISMISSED");
        deleteIntent.setPackage(context.getPackageName());
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, 1483914324,
                deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The "s" argument pluralises the title and content strings. Example: a count of 3 fills
        // content with "3" and "s", while a count of 1 gives "1" and "".
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.aa_avatar_voicemail))
                .setContentIntent(pendingIntent)
                .setContentTitle(context.getString(contentTitle, (numberCalledToShow > 1) ? "s" : ""))
                .setSmallIcon(R.drawable.aa_notif_voicemail)
                .setContentText(context.getString(contentText, Integer.toString(numberCalledToShow), (numberCalledToShow > 1) ? "s" : ""))
                .setGroup(GENERAL_NOTIFICATION_GROUP_ID)
                .setDeleteIntent(pendingDeleteIntent);

        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL is added after build, so the low priority branch, which never called
        // setAutoCancel, is also cleared on tap.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        getNotificationManager(context).notify(VOICEMAIL_NOTIFICATION_ID, notification);
    }

    /**
     * Shows or clears the single call park notification, id 3000. It clears when there is no park
     * line or the line has no caller entry.
     */
    public void showCallParkNotificationFromTask(final Context context, final int numberCalledToShow) {
        Log.add(TAG, ": showCallParkNotificationFromTask: badgeCount=", numberCalledToShow);

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": showCallParkNotificationFromTask: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        if (this.getCallParkManager().getCallParkLine() == null) {
            this.clearCallParkStatusNotification(context);
            return;
        }

        if (this.getCallParkManager().getCallParkLine().getVerizonLineCallerEntry() == null) {
            Log.add(TAG, ": showCallParkNotificationFromTask: no caller entry, clear notification");
            this.clearCallParkStatusNotification(context);
            return;
        }

        // Falls back to the generic description when the caller's display name is empty, and
        // otherwise formats the name into the description string.
        String callerText = context.getString(R.string.call_park_notification_desc_empty);
        String callerDisplayName = this.getCallParkManager().getCallParkLine().getVerizonLineCallerEntry().getDisplayNameToShow();
        if (!TextUtils.isEmpty(callerDisplayName)) {
            callerText = context.getString(R.string.call_park_notification_desc, callerDisplayName);
        }

        Intent retrieveIntent = this.verizonLineNotificationIntentGenerator != null ? this.verizonLineNotificationIntentGenerator.generateRetrieveCallParkedIntent(context) : null;
        // Same activity-or-broadcast routing by EXTRA_IS_ACTIVITY_INTENT; this one PendingIntent
        // is used both as the content intent and as the Retrieve action.
        PendingIntent retrievePendingIntent = retrieveIntent.hasExtra("EXTRA_IS_ACTIVITY_INTENT") ?
                PendingIntent.getActivity(context, 1178820985,
                        retrieveIntent, PendingIntent.FLAG_CANCEL_CURRENT) :
                PendingIntent.getBroadcast(context, 1178820985,
                        retrieveIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The dismiss intent is an implicit action restricted to this app's package, so only
        // receivers inside the app can get it.
        Intent dismissIntent = new Intent();
        dismissIntent.setAction("com.oblafen.sdk.ACTION_CALL_PARK_DISMISS");
        dismissIntent.setPackage(context.getPackageName());
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context,
                -1610417577, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        boolean isDndEtherEnabled = PreferencesController.getBooleanPreference(context, "DO_NOT_DISTURB_ENABLED", false);
        Log.add(TAG, ": showCallParkNotificationFromTask: isDndEnabled=", isDndEtherEnabled);

        NotificationCompat.Builder builder = isDndEtherEnabled ?
                new NotificationCompat.Builder(context, NotificationChannelIds.LOW_PRIORITY_CHANNEL_ID) :
                new NotificationCompat.Builder(context, NotificationChannelIds.HIGH_PRIORITY_CHANNEL_ID);

        /* set priority if below Android 8 */
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            if (isDndEtherEnabled) {
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
            } else {
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
        }

        // setOnlyAlertOnce keeps repeated refreshes under id 3000 from alerting again while the
        // notification is still showing.
        builder.setContentIntent(retrievePendingIntent)
                .setOnlyAlertOnce(true)
                .setContentTitle(context.getString(R.string.call_park_notification_title))
                .setSmallIcon(R.drawable.aa_notif_call_park)
                .setContentText(callerText)
                .setAutoCancel(true)
                .setGroup(EXTRA_NOTIFICATION_GROUP_ID);
        // Actions appear in insertion order: Dismiss first, then Retrieve.
        builder.addAction(R.drawable.empty_pixel, context.getString(R.string.call_park_notification_dismiss), dismissPendingIntent);
        builder.addAction(R.drawable.empty_pixel, context.getString(R.string.call_park_notification_retrieve), retrievePendingIntent);

        final Notification notification = builder.build();
        getNotificationManager(context).notify(CALL_PARK_NOTIFICATION_ID, notification);
    }

    /**
     * Checks the messaging flag and generator, then runs a task that loads the conversation's new
     * messages and hands the result to showNewMessagesNotificationFromTask.
     */
    @Override
    public void showNewMessagesNotification(final Context context, final long conversationId,
                                                   final boolean isHighPriority) {
        Log.add(TAG, ": showNewMessagesNotification: conversationId=", conversationId, " isHighPriority=", isHighPriority);

        if (!this.isMessagingNotificationSdkEnabled) {
            Log.add(TAG, ": showNewMessagesNotification: isMessagingNotificationSdkEnabled=", isMessagingNotificationSdkEnabled);
            return;
        }

        if (this.messageNotificationIntentGenerator == null) {
            Log.add(TAG, ": showNewMessagesNotification: messageNotificationIntentGenerator null, ignore");
            return;
        }

        ShowNewMessagesNotificationTask showNewMessagesNotificationTask = new ShowNewMessagesNotificationTask(context, this, conversationId, isHighPriority);
        showNewMessagesNotificationTask.execute();
    }

    /**
     * Builds the MessagingStyle notification for one conversation, with call, mark-as-read and, on
     * API 24+, reply actions, and posts it under the bundle's notificationId. On API 24+ it also
     * posts the group summary, whose InboxStyle lines are built in the same loop.
     */
    public void showNewMessagesNotificationFromTask(final Context context,
                                                    final ConversationNotificationBundle conversationNotificationBundle,
                                                    final boolean isHighPriority) {
        Log.add(TAG, ": showNewMessagesNotificationFromTask: conversationNotificationBundle=", conversationNotificationBundle,
                ", isHighPriority=", isHighPriority);

        if (!this.isMessagingNotificationSdkEnabled) {
            Log.add(TAG, ": showNewMessagesNotificationFromTask: isMessagingNotificationSdkEnabled=", isMessagingNotificationSdkEnabled);
            return;
        }

        if (this.messageNotificationIntentGenerator == null) {
            Log.add(TAG, ": showNewMessagesNotificationFromTask: messageNotificationIntentGenerator null, ignore");
            return;
        }

        boolean isDndEtherEnabled = PreferencesController.getBooleanPreference(context, "DO_NOT_DISTURB_ENABLED", false);
        Log.add(TAG, ": showNewMessagesNotificationFromTask: isDndEnabled=", isDndEtherEnabled);

        // Create an intent when the Notification is pressed on
        Intent openInboxIntent = this.messageNotificationIntentGenerator.generateOpenSingleConversationIntent(context, conversationNotificationBundle.conversationId);
        // The request code is the current time in milliseconds truncated to int, so each post gets
        // its own code and one conversation's PendingIntent does not replace another's.
        PendingIntent pendingOpenSingleConversationIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                openInboxIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Log.add(TAG, ": showNewMessagesNotificationFromTask: conversationTitle=", conversationNotificationBundle.conversationTitle);

        // The "me" person is the style's user and the sender of the user's own messages in the
        // thread.
        Person me = new Person.Builder().setName(context.getString(R.string.notification_conversation_reply_me)).build();

        NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(me);
        messagingStyle.setConversationTitle(conversationNotificationBundle.conversationTitle);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Fills both styles in one pass: MessagingStyle messages for the conversation notification
        // and InboxStyle lines, written as name, four spaces, then content, for the summary.
        for (NewMessageNotificationBundle newMessageBundle : conversationNotificationBundle.newMessages) {
            if (newMessageBundle.isMyself) {
                messagingStyle.addMessage(newMessageBundle.content, newMessageBundle.timestamp, me);
                inboxStyle.addLine(context.getString(R.string.notification_conversation_reply_me) + "    " + newMessageBundle.content);
            } else {
                // The sender Person is looked up by the unformatted number in the bundle's
                // recipient map; a number missing from the map yields null.
                Person friend = conversationNotificationBundle.recipientPersonMap.get(newMessageBundle.contactPhoneEntry.numberNotFormatted);
                messagingStyle.addMessage(newMessageBundle.content, newMessageBundle.timestamp, friend);
                inboxStyle.addLine(newMessageBundle.contactPhoneEntry.getDisplayNameToShow() + "    " + newMessageBundle.content);
            }
        }

        final NotificationCompat.Builder builder;
        // Channel choice: high priority with DND off uses the messaging channel, high priority
        // with DND on and all normal priority posts use the low priority channel. Before API 26
        // the same choice is made with setPriority, sound and vibration.
        if (isHighPriority) {
            builder = isDndEtherEnabled ?
                    new NotificationCompat.Builder(context, NotificationChannelIds.LOW_PRIORITY_CHANNEL_ID) :
                    new NotificationCompat.Builder(context, NotificationChannelIds.MESSAGING_CHANNEL_ID);

            /* set priority if below Android 8 */
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                if (isDndEtherEnabled) {
                    builder.setPriority(NotificationCompat.PRIORITY_LOW);
                } else {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    // Uses the same sound URI that initNotificationChannels gives the messaging
                    // channel, so pre-channel devices sound the same as newer ones.
                    builder.setSound(FileUtils.getUriFromSummitSoundId(context, 0), android.media.AudioManager.STREAM_RING);

                    boolean shouldVibrate = PreferencesController.getBooleanPreference(context,
                            "vibrate_enabled", false);
                    Log.add(TAG, ": showNewMessagesNotificationFromTask: vibrateOnMessage=", shouldVibrate);
                    if (shouldVibrate) {
                        builder.setVibrate(new long[]{0, 500});
                    }
                }
            }
        } else {
            builder = new NotificationCompat.Builder(context, NotificationChannelIds.LOW_PRIORITY_CHANNEL_ID);

            /* set priority if below Android 8 */
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                builder.setPriority(NotificationCompat.PRIORITY_LOW);
            }
        }

        builder.setContentIntent(pendingOpenSingleConversationIntent)
                .setSmallIcon(R.drawable.aa_notif_new_message)
                .setStyle(messagingStyle)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setGroup(MESSAGE_NOTIFICATION_GROUP_ID);

        // The quick replies are copied and reversed so that the last element of the list becomes
        // the first entry of the remote input history, which Android treats as the most recent.
        if (!conversationNotificationBundle.quickReplies.isEmpty()) {
            Log.add(TAG, ": showNewMessagesNotificationFromTask: adding quick reply");
            List<CharSequence> reverseList = new ArrayList<>(conversationNotificationBundle.quickReplies);
            Collections.reverse(reverseList);
            builder.setRemoteInputHistory(reverseList.toArray(new CharSequence[]{}));
        }

        // A call action is added only when the bundle has a callback entry and the generator
        // returns an intent for its normalized number.
        if (conversationNotificationBundle.callbackContactPhoneEntry != null) {
            Intent callbackButtonIntent = this.messageNotificationIntentGenerator.generateCallIntent(context, conversationNotificationBundle.callbackContactPhoneEntry.normalizedNumber);
            if (callbackButtonIntent != null) {
                PendingIntent pendingCallbackIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                        callbackButtonIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.addAction(R.drawable.aa_notification_call_back, context.getString(R.string.notification_call), pendingCallbackIntent);
            }
        }

        Intent markAsReadIntent = this.messageNotificationIntentGenerator.generateMarkAsReadIntent(context, conversationNotificationBundle.conversationId);
        // The generator may return null, and then the mark-as-read action is left out.
        if (markAsReadIntent != null) {
            PendingIntent markAsReadPendingIntent = PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis(), markAsReadIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.addAction(R.drawable.aa_notif_mark_read, context.getString(R.string.notification_mark_as_read_str),
                    markAsReadPendingIntent);
        }

        /* register remote input only on Android 7 and above */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent quickReplyIntent = this.messageNotificationIntentGenerator.generateQuickReplyIntent(context, conversationNotificationBundle.conversationId);
            if (quickReplyIntent != null) {
                // The whole bundle travels as an extra on the reply broadcast, so the reply
                // handler receives the conversation state along with the typed text.
                quickReplyIntent.putExtra("EXTRA_CONVERSATION_BUNDLE", conversationNotificationBundle);
                // Unlike the other actions, the reply PendingIntent uses the conversation id as
                // its request code with FLAG_UPDATE_CURRENT, giving one stable reply target per
                // conversation. The int cast keeps the low 32 bits, so 4294967297 becomes 1.
                PendingIntent pendingQuickReplyIntent = PendingIntent.getBroadcast(context,
                        (int) conversationNotificationBundle.conversationId, quickReplyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                String quickReplyLabel = context.getResources().getString(R.string.notification_reply);
                // QUICK_REPLY_NOTIF_KEY is the key under which the typed text arrives in the reply
                // broadcast's RemoteInput results.
                RemoteInput remoteInput = new RemoteInput.Builder("QUICK_REPLY_NOTIF_KEY").setLabel(quickReplyLabel).build();
                NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(
                        R.drawable.aa_notif_new_message, quickReplyLabel, pendingQuickReplyIntent)
                        .addRemoteInput(remoteInput)
                        .setAllowGeneratedReplies(true)
                        .build();

                builder.addAction(replyAction);
            }
        }

        final Notification notification = builder.build();

        /* auto cancel and show the LED */
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The LED settings (100 ms on, 100 ms off, red) act only on devices without channels; from
        // API 26 the channel's own light settings apply.
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
        notification.ledOnMS = 100;
        notification.ledOffMS = 100;
        notification.ledARGB = 0xFFFF0000;

        Log.add(TAG, ": showNewMessagesNotification: show new messages notification, notificationId=", conversationNotificationBundle.notificationId);
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The id is per conversation and comes from the bundle; clearNewMessagesNotification
        // recomputes the same id through
        // ShowNewMessagesNotificationTask.getConversationNotificationUniqueId.
        notificationManagerCompat.notify(conversationNotificationBundle.notificationId, notification);

        /* add a group summary only on Android 7 and above */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Log.add(TAG, ": showNewMessagesNotification: show new messages summary notification");

            Intent openConversationHistoryIntent =
                    this.messageNotificationIntentGenerator.generateOpenConversationHistoryIntent(context);
            PendingIntent openConversationHistoryPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    openConversationHistoryIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The summary is posted on the low priority channel under id 6000, so the summary
            // itself does not alert; the conversation notification carries any sound.
            NotificationCompat.Builder groupBuilder =
                    new NotificationCompat.Builder(context, NotificationChannelIds.LOW_PRIORITY_CHANNEL_ID);

            groupBuilder.setContentTitle(context.getString(R.string.notification_conversation_new_message_title))
                    .setSmallIcon(R.drawable.aa_notif_new_message)
                    .setStyle(inboxStyle)
                    .setGroup(MESSAGE_NOTIFICATION_GROUP_ID)
                    .setGroupSummary(true)
                    .setContentIntent(openConversationHistoryPendingIntent)
                    .build();

            final Notification groupNotification = groupBuilder.build();

            /* auto cancel the summary */
            groupNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManagerCompat.notify(MESSAGE_SUMMARY_NOTIFICATION_ID, groupNotification);
        }
    }

    /**
     * Cancels id 2000 only when the missed call feature is enabled; the call is harmless when
     * nothing is showing.
     */
    @Override
    public void clearMissedCallNotification(Context context) {
        Log.add(TAG, ": clearMissedCallNotification");

        if (!this.isMissCallNotificationSdkEnabled) {
            Log.add(TAG, ": clearMissedCallNotification: isMissCallNotificationSdkEnabled=", this.isMissCallNotificationSdkEnabled);
            return;
        }

        getNotificationManager(context).cancel(MISSED_CALL_NOTIFICATION_ID);
    }

    public void clearVoicemailNotification(Context context) {
        Log.add(TAG, ": clearVoicemailNotification");

        if (!this.isVoicemailNotificationSdkEnabled) {
            Log.add(TAG, ": clearVoicemailNotification: isVoicemailNotificationSdkEnabled=", this.isVoicemailNotificationSdkEnabled);
            return;
        }

        getNotificationManager(context).cancel(VOICEMAIL_NOTIFICATION_ID);
    }

    public void clearCallParkStatusNotification(Context context) {
        Log.add(TAG, ": clearCallParkStatusNotification");

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": clearCallParkStatusNotification: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        getNotificationManager(context).cancel(CALL_PARK_NOTIFICATION_ID);
    }

    /**
     * Clear the new messages notification of a conversation
     */
    @Override
    public void clearNewMessagesNotification(Context context, long conversationId) {
        Log.add(TAG, ": clearNewMessagesNotification: conversationId=", conversationId);

        int conversationNotificationUniqueId = ShowNewMessagesNotificationTask.getConversationNotificationUniqueId(context, conversationId);
        Log.add(TAG, ": clearNewMessagesNotification: notificationUniqueId=", conversationNotificationUniqueId);

        final android.app.NotificationManager notificationManager = getNotificationManager(context);

        // -1 means no id is known for this conversation, so only the summary check runs.
        if (conversationNotificationUniqueId != -1) {
            notificationManager.cancel(conversationNotificationUniqueId);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

            // get group key of the group notification
            String groupNoticationKey = null;
            for (StatusBarNotification notification : activeNotifications) {
                if (MESSAGE_SUMMARY_NOTIFICATION_ID == notification.getId()) {
                    groupNoticationKey = notification.getGroupKey();
                    break;
                }
            }

            Log.add(TAG, ": clearNewMessagesNotification: groupSummaryKey=", groupNoticationKey);

            // cancel the group summary when at most one notification remains in its group
            int numberOfMessagePushNotifications = 0;
            for (StatusBarNotification notification : activeNotifications) {
                if (notification.getGroupKey().equals(groupNoticationKey)) {
                    numberOfMessagePushNotifications++;
                }
            }

            Log.add(TAG, ": clearNewMessagesNotification: notification with group key=", numberOfMessagePushNotifications);
            if (numberOfMessagePushNotifications <= 1) {
                // cancel group notification
                notificationManager.cancel(MESSAGE_SUMMARY_NOTIFICATION_ID);
            }
        }
    }

    /* report notification channels status and notification allowance */

    @Override
    public void verifyNotificationChannelStatus() {
        Log.add(TAG, ": verifyNotificationChannelStatus");

        boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        Log.add(TAG, ": verifyNotificationChannelStatus: areNotificationsEnabled=", areNotificationsEnabled);

        final ArrayList<NotificationChannelStatus> notificationChannelStatusList = new ArrayList<>();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final android.app.NotificationManager notificationManager = getNotificationManager(this.context);

            NotificationChannel verizonLineNotificationChannel = notificationManager.getNotificationChannel(NotificationChannelIds.VERIZON_LINE_CHANNEL_ID);
            if (verizonLineNotificationChannel != null) {
                int importance = verizonLineNotificationChannel.getImportance();
                int lockScreenVisibility = verizonLineNotificationChannel.getLockscreenVisibility();
                boolean canBypassDnd = verizonLineNotificationChannel.canBypassDnd();
                Log.add(TAG, ": verifyNotificationChannelStatus: VERIZON_LINE: importance=", importance,
                        " lockScreenVisibility=", lockScreenVisibility, " canBypassDnd=", canBypassDnd);
                NotificationChannelStatus notificationChannelStatus = new NotificationChannelStatus();
                notificationChannelStatus.type = NotificationChannelType.VERIZON_LINE;
                notificationChannelStatus.notificationChannelId = verizonLineNotificationChannel.getId();
                notificationChannelStatus.importance = importance;
                notificationChannelStatus.lockScreenVisibility = lockScreenVisibility;
                notificationChannelStatus.canBypassDnd = canBypassDnd;
                notificationChannelStatusList.add(notificationChannelStatus);
            }

            NotificationChannel incomingNotificationChannel = notificationManager.getNotificationChannel(NotificationChannelIds.INCOMING_CALL_CHANNEL_ID);
            if (incomingNotificationChannel != null) {
                int importance = incomingNotificationChannel.getImportance();
                int lockScreenVisibility = incomingNotificationChannel.getLockscreenVisibility();
                boolean canBypassDnd = incomingNotificationChannel.canBypassDnd();
                Log.add(TAG, ": verifyNotificationChannelStatus: INCOMING_CALL: importance=", importance,
                        " lockScreenVisibility=", lockScreenVisibility, " canBypassDnd=", canBypassDnd);
                NotificationChannelStatus notificationChannelStatus = new NotificationChannelStatus();
                notificationChannelStatus.type = NotificationChannelType.INCOMING_CALL;
                notificationChannelStatus.notificationChannelId = incomingNotificationChannel.getId();
                notificationChannelStatus.importance = importance;
                notificationChannelStatus.lockScreenVisibility = lockScreenVisibility;
                notificationChannelStatus.canBypassDnd = canBypassDnd;
                notificationChannelStatusList.add(notificationChannelStatus);
            }

            NotificationChannel messagingNotificationChannel = notificationManager.getNotificationChannel(NotificationChannelIds.MESSAGING_CHANNEL_ID);
            if (messagingNotificationChannel != null) {
                int importance = messagingNotificationChannel.getImportance();
                int lockScreenVisibility = messagingNotificationChannel.getLockscreenVisibility();
                boolean canBypassDnd = messagingNotificationChannel.canBypassDnd();
                Log.add(TAG, ": verifyNotificationChannelStatus: MESSAGING: importance=", importance,
                        " lockScreenVisibility=", lockScreenVisibility, " canBypassDnd=", canBypassDnd);
                NotificationChannelStatus notificationChannelStatus = new NotificationChannelStatus();
                notificationChannelStatus.type = NotificationChannelType.MESSAGING;
                notificationChannelStatus.notificationChannelId = messagingNotificationChannel.getId();
                notificationChannelStatus.importance = importance;
                notificationChannelStatus.lockScreenVisibility = lockScreenVisibility;
                notificationChannelStatus.canBypassDnd = canBypassDnd;
                notificationChannelStatusList.add(notificationChannelStatus);
            }

            NotificationChannel highPriorityNotificationChannel = notificationManager.getNotificationChannel(NotificationChannelIds.HIGH_PRIORITY_CHANNEL_ID);
            if (highPriorityNotificationChannel != null) {
                int importance = highPriorityNotificationChannel.getImportance();
                int lockScreenVisibility = highPriorityNotificationChannel.getLockscreenVisibility();
                boolean canBypassDnd = highPriorityNotificationChannel.canBypassDnd();
                Log.add(TAG, ": verifyNotificationChannelStatus: HIGH_PRIORITY: importance=", importance,
                        " lockScreenVisibility=", lockScreenVisibility, " canBypassDnd=", canBypassDnd);
                NotificationChannelStatus notificationChannelStatus = new NotificationChannelStatus();
                notificationChannelStatus.type = NotificationChannelType.HIGH_PRIORITY;
                notificationChannelStatus.notificationChannelId = highPriorityNotificationChannel.getId();
                notificationChannelStatus.importance = importance;
                notificationChannelStatus.lockScreenVisibility = lockScreenVisibility;
                notificationChannelStatus.canBypassDnd = canBypassDnd;
                notificationChannelStatusList.add(notificationChannelStatus);
            }

            NotificationChannel lowPriorityNotificationChannel = notificationManager.getNotificationChannel(NotificationChannelIds.LOW_PRIORITY_CHANNEL_ID);
            if (lowPriorityNotificationChannel != null) {
                int importance = lowPriorityNotificationChannel.getImportance();
                int lockScreenVisibility = lowPriorityNotificationChannel.getLockscreenVisibility();
                boolean canBypassDnd = lowPriorityNotificationChannel.canBypassDnd();
                Log.add(TAG, ": verifyNotificationChannelStatus: LOW_PRIORITY: importance=", importance,
                        " lockScreenVisibility=", lockScreenVisibility, " canBypassDnd=", canBypassDnd);
                NotificationChannelStatus notificationChannelStatus = new NotificationChannelStatus();
                notificationChannelStatus.type = NotificationChannelType.LOW_PRIORITY;
                notificationChannelStatus.notificationChannelId = lowPriorityNotificationChannel.getId();
                notificationChannelStatus.importance = importance;
                notificationChannelStatus.lockScreenVisibility = lockScreenVisibility;
                notificationChannelStatus.canBypassDnd = canBypassDnd;
                notificationChannelStatusList.add(notificationChannelStatus);
            }
        }

        Log.add(TAG, ": verifyNotificationChannelStatus: notificationChannelStatusList.size=", notificationChannelStatusList.size());
        // Delivered through the same listener manager that addNotificationChannelStatusListener
        // registers listeners with.
        OblafenController.getInstance().getListenerManager().onNotificationChannelsStatus(areNotificationsEnabled, notificationChannelStatusList);
    }

    /**
     * Before API 23 there is no way to list active notifications, so false is returned;
     * showVoicemailNotificationFromTask then plays the voicemail sound on every post when DND is
     * off.
     */
    private boolean isVoicemailNotificationShown(Context context) {
        Log.add(TAG, ": isVoicemailNotificationShown: context=" + context);

        boolean isShown = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            final android.app.NotificationManager notificationManager = getNotificationManager(context);
            for (android.service.notification.StatusBarNotification statusBarNotification : notificationManager.getActiveNotifications()) {
                if (statusBarNotification.getId() == VOICEMAIL_NOTIFICATION_ID) {
                    isShown = true;
                    break;
                }
            }
        } else {
            Log.add(TAG, ": isVoicemailNotificationShown: Android below 6 doesn't support retrieving active notifications. Assume it is not shown");
        }

        Log.add(TAG, ": isVoicemailNotificationShown: isShown=" + isShown);
        return isShown;
    }

    /**
     * Silences ringing before removing the notification, so a cancelled call never keeps ringing.
     */
    private void cancelIncomingCallNotification(Context context) {
        Log.add(TAG, ": cancelIncomingCallNotification");

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": cancelIncomingCallNotification: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        this.refreshIncomingCallRingMode(true, false);
        getNotificationManager(context).cancel(INCOMING_CALL_NOTIFICATION_ID);
        Log.add(TAG, ": cancelIncomingCallNotification: cancel notification id=", INCOMING_CALL_NOTIFICATION_ID);
    }

    /**
     * Only removes id 7000; no sound is played for shared sessions here, so there is nothing to
     * silence.
     */
    private void cancelIncomingSharedSessionNotification(Context context) {
        Log.add(TAG, ": cancelIncomingSharedSessionNotification");

        if (!this.isSharedSessionNotificationSdkEnabled) {
            Log.add(TAG, ": cancelIncomingSharedSessionNotification: isSharedSessionNotificationSdkEnabled=", this.isSharedSessionNotificationSdkEnabled);
            return;
        }

        getNotificationManager(context).cancel(INCOMING_SHARED_SESSION_NOTIFICATION_ID);
        Log.add(TAG, ": cancelIncomingSharedSessionNotification: cancel notification id=", INCOMING_SHARED_SESSION_NOTIFICATION_ID);
    }

    /**
     * Ignores a non-positive id or a null notification, and does nothing unless the service binder
     * exists and is bound. It starts foreground only when the service is not already in
     * foreground, so the first notification used stays the foreground one. Exceptions are logged
     * and swallowed.
     */
    @Override
    public void startForegroundService(int notificationId, Notification notification) {
        Log.add(TAG, ": startForegroundService: notificationId=", notificationId);
        try {
            if (notificationId <= 0) {
                Log.add(TAG, ": startForegroundService: bad notification id, ignore");
                return;
            }

            if (notification == null) {
                Log.add(TAG, ": startForegroundService: invalid notification, ignore");
                return;
            }

            if (OblafenController.getInstance().getOblafenServiceBinder() != null &&
                    OblafenController.getInstance().getOblafenServiceBinder().isServiceBound()) {

                Log.add(TAG, ": startForegroundService: checking to start service in foreground");

                boolean isServiceForeground = OblafenController.getInstance().getOblafenServiceBinder().isServiceForeground();
                Log.add(TAG, ": startForegroundService: isServiceRunningForeground=", isServiceForeground);

                if (!isServiceForeground) {
                    Log.add(TAG, ": startForegroundService: starting foreground");
                    OblafenController.getInstance().getOblafenServiceBinder().startAppForeground(notificationId, notification);
                    Log.add(TAG, ": startForegroundService: foreground service STARTED for notificationId=", notificationId);
                } else {
                    Log.add(TAG, ": startForegroundService: service already in foreground");
                }
            } else {
                Log.add(TAG, ": startForegroundService: invalid state of the SDK, service is not connected");
            }
        } catch (Exception e) {
            Log.add(TAG, ": startForegroundService: Exception trying to start service in foreground");
            Log.printStackTrace(e);
        }
    }

    /**
     * notificationId is only checked to be positive; it does not select which foreground
     * notification is stopped. Exceptions are logged and swallowed.
     */
    @Override
    public void stopForegroundService(int notificationId) {
        Log.add(TAG, ": stopForegroundService: notificationId=", notificationId);
        try {
            if (notificationId <= 0) {
                Log.add(TAG, ": stopForegroundService: bad notification id, ignore");
                return;
            }

            if (OblafenController.getInstance().getOblafenServiceBinder() != null &&
                    OblafenController.getInstance().getOblafenServiceBinder().isServiceBound()) {

                Log.add(TAG, ": stopForegroundService: stop service in foreground");
                OblafenController.getInstance().getOblafenServiceBinder().stopAppForeground();
            } else {
                Log.add(TAG, ": stopForegroundService: invalid state of the SDK, service is not connected");
            }
        } catch (Exception e) {
            Log.add(TAG, ": stopForegroundService: Exception trying to stop service in foreground");
            Log.printStackTrace(e);
        }
    }

    /**
     * Returns a rounded avatar sized avatarLength. The cache keyed by contactId is tried first,
     * then the thumbnail, then the large avatar. Only system contacts are stored in the cache, and
     * the result is null when no bitmap exists.
     */
    public Bitmap getNotificationAvatarFromContactPhoneEntry(ContactsDBFacade contactsDBFacade,
                                                  final ContactPhoneEntry contactPhoneEntry, boolean isSystemContact,
                                                  int avatarLength) {
        Bitmap croppedAvatar;

        /* first check the avatar cache */
        if ((croppedAvatar = AvatarCache.getInstance().getMainTabsAvatar(contactPhoneEntry.contactId)) != null) {
            return croppedAvatar;
        }

        Bitmap largeAvatarBitmap;
        // The large avatar is loaded only when no thumbnail exists, so the smaller image is
        // preferred when both are available.
        if ((largeAvatarBitmap = contactsDBFacade.getThumbnailAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry)) == null) {
            largeAvatarBitmap = contactsDBFacade.getLargeAvatarFromContactId(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
        }

        if (largeAvatarBitmap != null) {
            croppedAvatar = BitmapUtils.getCroppedRoundedBitmap(largeAvatarBitmap, null, avatarLength);

            /* cache only if system contact */
            if (isSystemContact) {
                AvatarCache.getInstance().storeMainTabsAvatar(contactPhoneEntry.contactId, croppedAvatar);
            }
        }

        return croppedAvatar;
    }

    /**
     * A null entry passes a null display name on, leaving the initials and circle color to
     * AvatarUtils.
     */
    public Bitmap getSimpleNotificationInitialBitmap(Context context, ContactPhoneEntry contactPhoneEntry) {
        return this.getSimpleNotificationInitialBitmap(context, contactPhoneEntry != null ? contactPhoneEntry.getDisplayNameToShow() : null);
    }

    public Bitmap getSimpleNotificationInitialBitmap(Context context, CallHistoryEntry callHistoryEntry) {
        return this.getSimpleNotificationInitialBitmap(context, callHistoryEntry != null ? callHistoryEntry.getDisplayNameToShow() : null);
    }

    /**
     * Renders a square TextView the size of notification_avatar_size into a bitmap, never attached
     * to a window: bold black 24sp initials centered on a circle tinted with a color derived from
     * the display name.
     */
    private Bitmap getSimpleNotificationInitialBitmap(Context context, String displayName) {
        final int avatarLength = (int) context.getResources().getDimension(R.dimen.notification_avatar_size);
        TextView initialTextView = new TextView(context);
        initialTextView.setLayoutParams(new LinearLayout.LayoutParams(avatarLength, avatarLength));
        initialTextView.setTextColor(Color.BLACK);
        initialTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        initialTextView.setTypeface(Typeface.DEFAULT_BOLD);
        initialTextView.setGravity(Gravity.CENTER);

        String defaultInitials = AvatarUtils.getContactInitialsFromDisplayName(displayName);
        Drawable bg = context.getResources().getDrawable(R.drawable.aa_avatar_circle, null);
        // SRC_ATOP tints only the circle's opaque pixels, so the transparent corners of the bitmap
        // stay transparent.
        bg.setColorFilter(AvatarUtils.getContactCircleColor(context, displayName, false), PorterDuff.Mode.SRC_ATOP);
        initialTextView.setBackground(bg);
        initialTextView.setText(defaultInitials);
        return BitmapUtils.getBitmapFromView(initialTextView, avatarLength, avatarLength);
    }

    /* Verizon Line */

    private LinesAppearanceController getLineAppearanceManager() {
        return (LinesAppearanceController) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.LINE_APPEARANCE);
    }

    /**
     * Takes effect on the next refresh; changing it does not repaint the current status bar.
     */
    @Override
    public void setEnableCallStatusBarColor(boolean enableCallStatusBarColor) {
        this.enableCallStatusBarColor = enableCallStatusBarColor;
    }

    @Override
    public void setDefaultStatusBarColor(int defaultStatusBarColor) {
        this.defaultStatusBarColor = defaultStatusBarColor;
    }

    @Override
    public void addNotificationChannelStatusListener(NotificationChannelStatusListener notificationChannelStatusListener) {
        Log.add(TAG, ": addNotificationChannelStatusListener: notificationChannelStatusListener=" + notificationChannelStatusListener);
        OblafenController.getInstance().getListenerManager().addListener(notificationChannelStatusListener);
    }

    @Override
    public void removeNotificationChannelStatusListener(NotificationChannelStatusListener notificationChannelStatusListener) {
        Log.add(TAG, ": removeNotificationChannelStatusListener: notificationChannelStatusListener=" + notificationChannelStatusListener);
        OblafenController.getInstance().getListenerManager().removeListener(notificationChannelStatusListener);
    }

    /**
     * Brings the incoming call, line and call park notifications in line with the current state,
     * for example after a restart; missed call, voicemail and message notifications are not
     * refreshed here.
     */
    public void initManager() {
        Log.add(TAG, ": initManager");
        this.refreshIncomingCallNotification(this.context);
        this.refreshVerizonLineNotifications(context);
        this.refreshCallParkStatusNotification(context);
    }

    /**
     * Helper methods
     */

    private LifecycleManager getLifecycleManager() {
        return (LifecycleManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.LIFECYCLE);
    }

    private SharedSessionManager getSharedSessionManager() {
        return (SharedSessionManager) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.SHARED_SESSION);
    }

    /**
     * Fetched from the given context on every use instead of being cached.
     */
    private android.app.NotificationManager getNotificationManager(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Computes the status bar state from the current local line and applies it on the activity's
     * UI thread, since window changes must run there. Does nothing before Lollipop or without a
     * current activity.
     */
    private void refreshCallStatusBarColor() {
        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": refreshCallStatusBarColor: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        final AppCompatActivity activity = this.getLifecycleManager().getCurrentActivity();
        Log.add(TAG, ": refreshCallStatusBarColor: activity=", activity);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && activity != null) {
            activity.runOnUiThread(() -> {
                Window window = activity.getWindow();
                // setStatusBarColor has an effect only when the window draws system bar
                // backgrounds and the status bar is not translucent, hence these two flag changes
                // first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                StatusBarColorState statusBarColorState;

                VerizonLine currentLocalLine = NotificationManagerImpl.this.getLineAppearanceManager().getCurrentLocalLine();
                Log.add(TAG, ": refreshCallStatusBarColor: currentLocalLine=", currentLocalLine);

                if (currentLocalLine != null) {
                    // A set line appearance state wins: held gives HOLD and anything else gives
                    // IN_CALL. Otherwise the MMTel state decides: NONE or TERMINATED gives HIDDEN,
                    // and an active call gives HOLD when it is on hold or IN_CALL when it is not.
                    if (currentLocalLine.getBroadworksState() != IBroadworksScaLine.APPEARANCE_NOT_SET) {
                        Log.add(TAG, ": refreshCallStatusBarColor: currentLocalLine.getBroadworksState()=", currentLocalLine.getBroadworksState());
                        statusBarColorState = (currentLocalLine.getBroadworksState() == IBroadworksScaLine.APPEARANCE_HELD) ? StatusBarColorState.HOLD : StatusBarColorState.IN_CALL;
                    } else {
                        if (currentLocalLine.getMMTelState() == CallState.STATE_NONE) {
                            statusBarColorState = StatusBarColorState.HIDDEN;
                        } else {
                            boolean isCallOnHold = NotificationManagerImpl.this.getTelephonyManager().isCallOnHold(currentLocalLine.getCallId());
                            CallState callState = currentLocalLine.getMMTelState();
                            Log.add(TAG, ": refreshCallStatusBarColor: callState=", callState, " isCallOnHold=", isCallOnHold);
                            if (callState == CallState.STATE_TERMINATED) {
                                statusBarColorState = StatusBarColorState.HIDDEN;
                            } else {
                                statusBarColorState = isCallOnHold ? StatusBarColorState.HOLD : StatusBarColorState.IN_CALL;
                            }
                        }
                    }
                } else {
                    statusBarColorState = StatusBarColorState.HIDDEN;
                }

                window.setStatusBarColor(getColor(statusBarColorState));
            });
        }
    }

    /**
     * In the isVerizonBD flavor the business default color is returned for every state. Otherwise
     * IN_CALL, INCOMING, DELEGATED and CALLING share the ongoing-call color, HOLD has its own, and
     * any other state uses defaultStatusBarColor.
     */
    private int getColor(StatusBarColorState statusBarColorState) {
        if (FlavorConfig.isVerizonBD) {
            return this.context.getResources().getColor(R.color.status_bar_default_business_dialer);
        }

        switch (statusBarColorState) {
            case IN_CALL:
            case INCOMING:
            case DELEGATED:
            case CALLING:
                return this.context.getResources().getColor(R.color.status_bar_ongoing_call);
            case HOLD:
                return this.context.getResources().getColor(R.color.status_bar_hold);
            default: // HIDDEN
                return this.defaultStatusBarColor;
        }
    }

    private CallParkController getCallParkManager() {
        return (CallParkController) OblafenController.getInstance().getInternalSDKManagers().getManager(InternalSDKManagers.Manager.CALL_PARK);
    }

    /**
     * A non-null notification means try to start foreground, null means try to stop. Both are
     * skipped while the current local line is ringing. Starting needs a current local line with
     * index 0 and a service not yet in foreground, and uses id 4000. Stopping happens only when
     * there is no current local line at all.
     */
    private void refreshForegroundService(Notification notification) {
        boolean trySetForeground = notification != null;
        Log.add(TAG, ": refreshForegroundService: trySettingForeground=", trySetForeground);

        VerizonLine currentVerizonLine = this.getLineAppearanceManager().getCurrentLocalLine();
        Log.add(TAG, ": refreshForegroundService: currentLocalLine=", currentVerizonLine);

        if (currentVerizonLine != null && currentVerizonLine.isRinging()) {
            Log.add(TAG, ": refreshForegroundService: ignore incoming call");
            return;
        }

        if (OblafenController.getInstance().getOblafenServiceBinder() != null &&
                OblafenController.getInstance().getOblafenServiceBinder().isServiceBound()) {
            if (trySetForeground) {
                Log.add(TAG, ": refreshForegroundService: checking to start service in foreground");
                if (currentVerizonLine != null) {

                    int verizonLineIndex = currentVerizonLine.getVerizonLineIndex();
                    Log.add(TAG, ": refreshForegroundService: verizonLineIndex=", verizonLineIndex);

                    if (verizonLineIndex == 0) {
                        boolean isServiceForeground = OblafenController.getInstance().getOblafenServiceBinder().isServiceForeground();
                        Log.add(TAG, ": refreshForegroundService: isServiceRunningForeground=", isServiceForeground);

                        if (!isServiceForeground) {
                            Log.add(TAG, ": refreshForegroundService: start foreground line=", verizonLineIndex);
                            OblafenController.getInstance().getOblafenServiceBinder().startAppForeground(LINE_NOTIFICATION_ID + verizonLineIndex, notification);
                            Log.add(TAG, ": refreshForegroundService: foreground notificationId=", LINE_NOTIFICATION_ID + verizonLineIndex);
                        } else {
                            Log.add(TAG, ": refreshForegroundService: ignore, foreground service already running");
                        }
                    } else {
                        Log.add(TAG, ": refreshForegroundService: ignore foreground service adding");
                    }
                } else {
                    Log.add(TAG, ": refreshForegroundService: no current line to show");
                }
            } else {
                if (currentVerizonLine == null) {
                    Log.add(TAG, ": refreshForegroundService: stop service in foreground");
                    OblafenController.getInstance().getOblafenServiceBinder().stopAppForeground();
                } else {
                    Log.add(TAG, ": refreshForegroundService: ignore foreground service removal");
                }
            }
        } else {
            Log.add(TAG, ": refreshForegroundService: service not bound");
        }
    }

    private void cancelVerizonLineNotification(Context context, int lineId) {
        Log.add(TAG, ": cancelVerizonLineNotification: verizonLine.verizonLineIndex=", lineId);

        if (!this.isCallingNotificationSdkEnabled) {
            Log.add(TAG, ": cancelVerizonLineNotification: isCallingNotificationSdkEnabled=", this.isCallingNotificationSdkEnabled);
            return;
        }

        if (lineId == 0) {
            this.refreshForegroundService(null);
        }

        getNotificationManager(context).cancel(LINE_NOTIFICATION_ID + lineId);
        Log.add(TAG, ": cancelVerizonLineNotification: cancel notification id=", LINE_NOTIFICATION_ID + lineId);
    }

    /**
     * channel management
     */

    private void initNotificationChannels(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Log.add(TAG, ": initNotificationChannels");
            final android.app.NotificationManager notificationManager = getNotificationManager(context);

            Log.add(TAG,  ": initNotificationChannels: creating channels");

            boolean isCreateVerizonLineChannel = this.isCallingNotificationSdkEnabled;
            boolean isCreateIncomingCallChannel = this.isCallingNotificationSdkEnabled;
            boolean isCreateMessagingChannel = this.isMessagingNotificationSdkEnabled;
            boolean isCreateVoicemailChannel = this.isVoicemailNotificationSdkEnabled;
            boolean isCreateSharedSessionChannel = this.isSharedSessionNotificationSdkEnabled;
            boolean isCreateHighPriorityChannel = this.isCallingNotificationSdkEnabled || this.isMissCallNotificationSdkEnabled;
            boolean isCreateLowPriorityChannel = this.isCallingNotificationSdkEnabled || this.isMissCallNotificationSdkEnabled || this.isMessagingNotificationSdkEnabled || this.isSharedSessionNotificationSdkEnabled || this.isVoicemailNotificationSdkEnabled;

            Log.add(TAG,  ": initNotificationChannels: createVerizonLineChannel=", isCreateVerizonLineChannel, " createIncomingCallChannel=",
                    isCreateIncomingCallChannel, " createMessagingChannel=", isCreateMessagingChannel, " createHighPriorityChannel=",
                    isCreateHighPriorityChannel, " createLowPriorityChannel=", isCreateLowPriorityChannel);

            if (isCreateVerizonLineChannel) {
                // Line notifications are ongoing status entries, so their channel has low
                // importance, no sound, no vibration and no badge.
                NotificationChannel verizonLineNotificationChannel = new NotificationChannel(NotificationChannelIds.VERIZON_LINE_CHANNEL_ID, NotificationChannelIds.VERIZON_LINE_CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_LOW);
                verizonLineNotificationChannel.enableVibration(false);
                verizonLineNotificationChannel.setSound(null, null);
                verizonLineNotificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(verizonLineNotificationChannel);
            }

            if (isCreateIncomingCallChannel) {
                // High importance allows heads-up and full-screen display, while sound and
                // vibration are switched off because refreshIncomingCallRingMode plays the
                // ringtone and vibration itself.
                NotificationChannel incomingCallNotificationChannel = new NotificationChannel(NotificationChannelIds.INCOMING_CALL_CHANNEL_ID, NotificationChannelIds.INCOMING_CALL_CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
                incomingCallNotificationChannel.enableVibration(false);
                incomingCallNotificationChannel.setSound(null, null);
                incomingCallNotificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(incomingCallNotificationChannel);
            }

            if (isCreateMessagingChannel) {
                // The messaging channel carries its own alert: a vibration pattern of {0, 500},
                // red lights, a badge, and the sound URI for id 0 with ringtone usage attributes.
                NotificationChannel messagingNotificationChannel = new NotificationChannel(NotificationChannelIds.MESSAGING_CHANNEL_ID, NotificationChannelIds.MESSAGING_CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
                messagingNotificationChannel.enableVibration(true);
                messagingNotificationChannel.enableLights(true);
                messagingNotificationChannel.setShowBadge(true);
                messagingNotificationChannel.setVibrationPattern(new long[]{0, 500});
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                messagingNotificationChannel.setSound(FileUtils.getUriFromSummitSoundId(context, 0), audioAttributes);
                messagingNotificationChannel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(messagingNotificationChannel);
            }

            if (isCreateVoicemailChannel) {
                NotificationChannel voicemailNotificationChannel = new NotificationChannel(NotificationChannelIds.VOICEMAIL_CHANNEL_ID, NotificationChannelIds.VOICEMAIL_CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
                voicemailNotificationChannel.enableVibration(true);
                voicemailNotificationChannel.setVibrationPattern(new long[]{0, 500});
                // Voicemail is silent at channel level because showVoicemailNotificationFromTask
                // plays the voicemail sound through SoundEffectController.
                voicemailNotificationChannel.setSound(null, null);
                voicemailNotificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(voicemailNotificationChannel);
            }

            if (isCreateSharedSessionChannel) {
                NotificationChannel sharedSessionNotificationChannel = new NotificationChannel(NotificationChannelIds.SHARED_SESSION_CHANNEL_ID, NotificationChannelIds.SHARED_SESSION_CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
                sharedSessionNotificationChannel.enableVibration(true);
                sharedSessionNotificationChannel.enableLights(true);
                sharedSessionNotificationChannel.setShowBadge(false);
                sharedSessionNotificationChannel.setVibrationPattern(new long[]{0, 500});
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                // Shared sessions use the same sound, lights and vibration settings as messaging,
                // but without a badge.
                sharedSessionNotificationChannel.setSound(FileUtils.getUriFromSummitSoundId(context, 0), audioAttributes);
                sharedSessionNotificationChannel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(sharedSessionNotificationChannel);
            }

            if (isCreateHighPriorityChannel) {
                NotificationChannel highPriorityNotificationChannel = new NotificationChannel(NotificationChannelIds.HIGH_PRIORITY_CHANNEL_ID, NotificationChannelIds.HIGH_PRIORITY_CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_HIGH);
                highPriorityNotificationChannel.enableVibration(true);
                highPriorityNotificationChannel.setVibrationPattern(new long[]{0, 500});
                // Vibrates with {0, 500} but has no sound; used by missed call and call park when
                // DND is off.
                highPriorityNotificationChannel.setSound(null, null);
                highPriorityNotificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(highPriorityNotificationChannel);
            }

            if (isCreateLowPriorityChannel) {
                // Silent, no vibration and low importance; the fallback channel for DND and for
                // the message group summary.
                NotificationChannel lowPriorityNotificationChannel = new NotificationChannel(NotificationChannelIds.LOW_PRIORITY_CHANNEL_ID, NotificationChannelIds.LOW_PRIORITY_CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_LOW);
                lowPriorityNotificationChannel.enableVibration(false);
                lowPriorityNotificationChannel.setSound(null, null);
                lowPriorityNotificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(lowPriorityNotificationChannel);
            }
        }
    }

    /**
     * Deletes legacy channel ids on API 26 and above before the current ones are created, so older
     * channels do not stay visible in system settings.
     */
    private void cleanUpOldNotificationChannels(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Log.add(TAG, ": cleanUpOldNotificationChannels");
            final android.app.NotificationManager notificationManager = getNotificationManager(context);

            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_P);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_Q);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_R);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_S);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_T);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_O);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_U);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_V);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_W);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_X);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_Y);
            notificationManager.deleteNotificationChannel(NotificationChannelIds.LEGACY_CHANNEL_Z);
        }
    }

    /** receivers */

    private final BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.addLog(TAG, ": onReceive: RINGER_MODE_CHANGED_ACTION");
            // Re-applies the ring mode without creating players. Example: switching the phone to
            // silent makes shouldPlaySound false, so the existing ringtone is stopped; switching
            // back calls play() on the same ringtone.
            NotificationManagerImpl.this.refreshIncomingCallRingMode(false, false);
        }
    };
}
