/*
 * Fans each SDK callback out to the listeners stored for that callback's interface. Every
 * interface it implements has its own CopyOnWriteArrayList, filled through the matching
 * addListener overload and emptied by removeListener or removeAll. Each on... method walks its
 * list in the order the listeners were added and calls the same method with the same arguments on
 * the calling thread, so the caller waits until every listener has returned. Because the lists
 * copy on write, listeners can be added or removed from any thread, even from inside a callback,
 * without disturbing a dispatch that is already running.
 */
package oblafen.listenermanager;

import android.app.Activity;
import com.meldevo.beam.models.CallParkLine;
import com.meldevo.beam.models.PridDevice;
import com.meldevo.ndk.sal.opensl.AudioRoute;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.sharedsession.model.SessionState;
import com.meldevo.sharedsession.model.SketchDirective;
import com.oblafen.service.mobile.MobileTechnologyListener;
import oblafen.ClientState;
import oblafen.EmergencyAddress;
import oblafen.PridResponseListener;
import oblafen.ProvisioningFault;
import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.audio.AudioManagerListener;
import oblafen.chat.GroupChatListener;
import oblafen.chat.GroupChatUpdateFailure;
import oblafen.chat.MessageStoreListener;
import oblafen.chatbot.ChatbotDirectoryQueryResult;
import oblafen.chatbot.ChatbotInfoResult;
import oblafen.chatbot.ChatbotListener;
import oblafen.chatbot.SpamType;
import oblafen.ft.FileTransferListener;
import oblafen.im.IsComposingListener;
import oblafen.lifecycle.LifecycleListener;
import oblafen.lines.LinesAppearanceListener;
import oblafen.messaging.MessagingListener;
import oblafen.mmtel.CallProperties;
import oblafen.mmtel.CallSessionListener;
import oblafen.mmtel.VideoCallSessionListener;
import oblafen.multimdn.MDNEntry;
import oblafen.multimdn.MDNEntryListener;
import oblafen.notification.NotificationChannelStatus;
import oblafen.notification.NotificationChannelStatusListener;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.session.SharedSessionListener;
import oblafen.telephony.BroadworksAnywhereListener;
import oblafen.telephony.BroadworksAnywhereState;
import oblafen.telephony.BroadworksCallParkListener;
import oblafen.telephony.BroadworksCallsListener;
import oblafen.telephony.BroadworksScaListener;
import oblafen.telephony.CallHandoverListener;
import oblafen.telephony.CallParkListener;
import oblafen.telephony.CallTransferResult;
import oblafen.telephony.ConferenceCallTransitionType;
import oblafen.telephony.ConferenceParticipant;
import oblafen.telephony.DialogInfo;
import oblafen.telephony.DialogInfoListener;
import oblafen.telephony.ErrorInfo;
import oblafen.telephony.HandoverState;
import oblafen.telephony.ICallParkAppearance;
import oblafen.telephony.ISharedCallAppearance;
import oblafen.telephony.TelephonyServiceListener;
import oblafen.telephony.TelephonyState;
import oblafen.telephony.TelephonyStateListener;
import oblafen.telephony.XsiErrorCode;
import oblafen.uce.UCEListener;
import oblafen.voicemail.UnseenVoicemailListener;
import oblafen.voicemail.VisualVoicemailListener;
import oblafen.voicemail.VoicemailAttachment;
import oblafen.voicemail.VoicemailConnectionEventType;
import oblafen.voicemail.VoicemailEntry;
import oblafen.voicemail.VoicemailEventType;
import oblafen.voicemail.VoicemailGreeting;
import oblafen.voicemail.VoicemailProvisioningEventType;
import com.meldevo.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one listener of the SDK services: it is registered once on each service (see
 * OblafenController) and hands every event on to the listeners that the managers registered here.
 * A listener that throws is logged and skipped; it stays registered.
 */
public class ListenerManager implements
        ClientStateListener,
        ProvisioningListener,
        PridResponseListener,
        MobileTechnologyListener,
        MDNEntryListener,
        LifecycleListener,
        NotificationChannelStatusListener,
        UCEListener,
        MessagingListener,
        IsComposingListener,
        GroupChatListener,
        ChatbotListener,
        FileTransferListener,
        MessageStoreListener,
        SharedSessionListener,
        VisualVoicemailListener,
        UnseenVoicemailListener,
        TelephonyServiceListener,
        TelephonyStateListener,
        DialogInfoListener,
        CallHandoverListener,
        CallSessionListener,
        VideoCallSessionListener,
        AudioManagerListener,
        BroadworksAnywhereListener,
        BroadworksCallsListener,
        BroadworksCallParkListener,
        BroadworksScaListener,
        CallParkListener,
        LinesAppearanceListener {
    /**
     * Prefix for every Log.add call in this class. It is static, so all instances share it.
     */
    public static String TAG = "ListenerManager";

    /**
     * One list per listener interface. An object that implements several of these interfaces lands
     * only in the lists whose addListener overload it was passed to.
     */
    private final List<ClientStateListener> clientStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves all nine provisioning and emergency-address callbacks, so one entry hears every one
     * of them.
     */
    private final List<ProvisioningListener> provisioningListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves onPridResponse, onPridResponseFail and onRemovePridResponse.
     */
    private final List<PridResponseListener> pridResponseListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves only onMobileTechnologyChanged.
     */
    private final List<MobileTechnologyListener> mobileTechnologyListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves both MDN entry callbacks.
     */
    private final List<MDNEntryListener> mDNEntryListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves onNewCurrentActivity and onApplicationStateChange.
     */
    private final List<LifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves only onNotificationChannelsStatus.
     */
    private final List<NotificationChannelStatusListener> notificationChannelStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the two service-caps callbacks.
     */
    private final List<UCEListener> uCEListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the six message and conversation callbacks.
     */
    private final List<MessagingListener> messagingListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves both the single and the group is-composing callbacks.
     */
    private final List<IsComposingListener> isComposingListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the six group chat change callbacks, including the failure callback.
     */
    private final List<GroupChatListener> groupChatListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the directory, info and spam-result callbacks.
     */
    private final List<ChatbotListener> chatbotListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the progress, download and thumbnail callbacks.
     */
    private final List<FileTransferListener> fileTransferListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the start, completion and failure of message store sync.
     */
    private final List<MessageStoreListener> messageStoreListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the directive, state-change and geolocation callbacks.
     */
    private final List<SharedSessionListener> sharedSessionListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the five visual voicemail event callbacks.
     */
    private final List<VisualVoicemailListener> visualVoicemailListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves only onVoicemailUnseenCount.
     */
    private final List<UnseenVoicemailListener> unseenVoicemailListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the transfer-result and the two conference callbacks.
     */
    private final List<TelephonyServiceListener> telephonyServiceListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the telephony state change and the local call count change.
     */
    private final List<TelephonyStateListener> telephonyStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves only onDialogSubscribeEvent.
     */
    private final List<DialogInfoListener> dialogInfoListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves only onCallHandover.
     */
    private final List<CallHandoverListener> callHandoverListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the session state change and the waiting dialing command.
     */
    private final List<CallSessionListener> callSessionListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the six video session callbacks.
     */
    private final List<VideoCallSessionListener> videoCallSessionListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the route, availability and Bluetooth SCO callbacks.
     */
    private final List<AudioManagerListener> audioManagerListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the state-change and failure callbacks for BroadworksAnywhere.
     */
    private final List<BroadworksAnywhereListener> broadworksAnywhereListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves the routing number allocation and failure callbacks.
     */
    private final List<BroadworksCallsListener> broadworksCallsListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves only onCallParkNotify; this list is separate from callParkListeners.
     */
    private final List<BroadworksCallParkListener> broadworksCallParkListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves only onScaChanged.
     */
    private final List<BroadworksScaListener> broadworksScaListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves only onCallParkLineReady; this list is separate from broadworksCallParkListeners.
     */
    private final List<CallParkListener> callParkListeners = new CopyOnWriteArrayList<>();
    /**
     * Serves only onLinesAppearanceUpdated.
     */
    private final List<LinesAppearanceListener> linesAppearanceListeners = new CopyOnWriteArrayList<>();

    /**
     * Skips null and any listener already in the list by equals, so a repeated add keeps one entry
     * and its original place in the call order.
     */
    public void addListener(ClientStateListener listener) {
        // Logged before the checks, so the log line also appears for adds that change nothing.
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !clientStateListeners.contains(listener)) {
            clientStateListeners.add(listener);
        }
    }

    /**
     * Removes the entry equal to the listener; null or a listener never added leaves the list
     * unchanged. A dispatch already running still calls the removed listener, because it iterates
     * a snapshot.
     */
    public void removeListener(ClientStateListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        clientStateListeners.remove(listener);
    }

    /**
     * The overload is chosen at compile time from the argument's static type. An argument whose
     * type implements two of these interfaces needs a cast to pick one, and registering it for
     * both takes two calls.
     */
    public void addListener(ProvisioningListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !provisioningListeners.contains(listener)) {
            provisioningListeners.add(listener);
        }
    }

    /**
     * Removing from this list leaves the same object in any other list it was added to; only
     * removeAll clears every list.
     */
    public void removeListener(ProvisioningListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        provisioningListeners.remove(listener);
    }

    /**
     * A listener added here receives all three PRID callbacks; registration is per interface, not
     * per method.
     */
    public void addListener(PridResponseListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !pridResponseListeners.contains(listener)) {
            pridResponseListeners.add(listener);
        }
    }

    /**
     * Returns nothing, so a caller cannot tell whether the listener was present.
     */
    public void removeListener(PridResponseListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        pridResponseListeners.remove(listener);
    }

    /**
     * Adding from inside a callback works: the new listener misses the event being dispatched and
     * is called from the next one on.
     */
    public void addListener(MobileTechnologyListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !mobileTechnologyListeners.contains(listener)) {
            mobileTechnologyListeners.add(listener);
        }
    }

    /**
     * Can be called from inside a callback; the copy-on-write list never throws
     * ConcurrentModificationException into the loop that is running.
     */
    public void removeListener(MobileTechnologyListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        mobileTechnologyListeners.remove(listener);
    }

    /**
     * One entry hears both onMdnEntryChanged and onCurrentMdnEntryChanged.
     */
    public void addListener(MDNEntryListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !mDNEntryListeners.contains(listener)) {
            mDNEntryListeners.add(listener);
        }
    }

    /**
     * Stops both MDN callbacks for this listener at once.
     */
    public void removeListener(MDNEntryListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        mDNEntryListeners.remove(listener);
    }

    /**
     * Each add or remove copies the backing array, while dispatch reads it without locking, which
     * suits lists that change rarely and fire often.
     */
    public void addListener(LifecycleListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    /**
     * After removal the listener gets neither lifecycle callback from this manager.
     */
    public void removeListener(LifecycleListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        lifecycleListeners.remove(listener);
    }

    /**
     * Duplicates are found with equals, so two distinct objects that compare equal count as one
     * listener here.
     */
    public void addListener(NotificationChannelStatusListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !notificationChannelStatusListeners.contains(listener)) {
            notificationChannelStatusListeners.add(listener);
        }
    }

    /**
     * Removes whichever entry equals the argument, which may be a different object from the one
     * added.
     */
    public void removeListener(NotificationChannelStatusListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        notificationChannelStatusListeners.remove(listener);
    }

    /**
     * Once added, the listener hears both received and changed caps.
     */
    public void addListener(UCEListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !uCEListeners.contains(listener)) {
            uCEListeners.add(listener);
        }
    }

    /**
     * Stops both caps callbacks for this listener.
     */
    public void removeListener(UCEListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        uCEListeners.remove(listener);
    }

    /**
     * The order of adds is the order in which listeners see each of the six messaging callbacks.
     */
    public void addListener(MessagingListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !messagingListeners.contains(listener)) {
            messagingListeners.add(listener);
        }
    }

    /**
     * Stops all six messaging callbacks for this listener.
     */
    public void removeListener(MessagingListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        messagingListeners.remove(listener);
    }

    /**
     * Covers single-chat and group-chat composing alike.
     */
    public void addListener(IsComposingListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !isComposingListeners.contains(listener)) {
            isComposingListeners.add(listener);
        }
    }

    /**
     * Stops both composing callbacks for this listener.
     */
    public void removeListener(IsComposingListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        isComposingListeners.remove(listener);
    }

    /**
     * The listener must handle all six group chat callbacks, since none are filtered per listener.
     */
    public void addListener(GroupChatListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !groupChatListeners.contains(listener)) {
            groupChatListeners.add(listener);
        }
    }

    /**
     * Stops all group chat callbacks for this listener.
     */
    public void removeListener(GroupChatListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        groupChatListeners.remove(listener);
    }

    /**
     * Covers directory fetch, info and spam results.
     */
    public void addListener(ChatbotListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !chatbotListeners.contains(listener)) {
            chatbotListeners.add(listener);
        }
    }

    /**
     * Stops all three chatbot callbacks.
     */
    public void removeListener(ChatbotListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        chatbotListeners.remove(listener);
    }

    /**
     * Progress, download and thumbnail events all reach a listener added here.
     */
    public void addListener(FileTransferListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !fileTransferListeners.contains(listener)) {
            fileTransferListeners.add(listener);
        }
    }

    /**
     * Stops all three file transfer callbacks.
     */
    public void removeListener(FileTransferListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        fileTransferListeners.remove(listener);
    }

    /**
     * Once added, the listener hears sync start, completion and failure.
     */
    public void addListener(MessageStoreListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !messageStoreListeners.contains(listener)) {
            messageStoreListeners.add(listener);
        }
    }

    /**
     * Stops all three sync callbacks for this listener.
     */
    public void removeListener(MessageStoreListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        messageStoreListeners.remove(listener);
    }

    /**
     * Covers directive, state and geolocation events for every session id.
     */
    public void addListener(SharedSessionListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !sharedSessionListeners.contains(listener)) {
            sharedSessionListeners.add(listener);
        }
    }

    /**
     * Stops all shared session callbacks for this listener.
     */
    public void removeListener(SharedSessionListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        sharedSessionListeners.remove(listener);
    }

    /**
     * Once added, the listener gets all five voicemail event kinds.
     */
    public void addListener(VisualVoicemailListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !visualVoicemailListeners.contains(listener)) {
            visualVoicemailListeners.add(listener);
        }
    }

    /**
     * Stops all five voicemail callbacks for this listener.
     */
    public void removeListener(VisualVoicemailListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        visualVoicemailListeners.remove(listener);
    }

    /**
     * Unseen counts use a list separate from the visual voicemail events, so they need their own
     * add.
     */
    public void addListener(UnseenVoicemailListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !unseenVoicemailListeners.contains(listener)) {
            unseenVoicemailListeners.add(listener);
        }
    }

    /**
     * Stops only the unseen count; visual voicemail events continue if the listener is registered
     * for them.
     */
    public void removeListener(UnseenVoicemailListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        unseenVoicemailListeners.remove(listener);
    }

    /**
     * Covers transfer results and both conference callbacks.
     */
    public void addListener(TelephonyServiceListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !telephonyServiceListeners.contains(listener)) {
            telephonyServiceListeners.add(listener);
        }
    }

    /**
     * Stops all three telephony service callbacks.
     */
    public void removeListener(TelephonyServiceListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        telephonyServiceListeners.remove(listener);
    }

    /**
     * Covers state changes and local call count changes.
     */
    public void addListener(TelephonyStateListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !telephonyStateListeners.contains(listener)) {
            telephonyStateListeners.add(listener);
        }
    }

    /**
     * Stops both telephony state callbacks.
     */
    public void removeListener(TelephonyStateListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        telephonyStateListeners.remove(listener);
    }

    /**
     * Only dialog subscribe events use this list.
     */
    public void addListener(DialogInfoListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !dialogInfoListeners.contains(listener)) {
            dialogInfoListeners.add(listener);
        }
    }

    /**
     * Stops dialog subscribe events for this listener.
     */
    public void removeListener(DialogInfoListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        dialogInfoListeners.remove(listener);
    }

    /**
     * Only handover events use this list.
     */
    public void addListener(CallHandoverListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !callHandoverListeners.contains(listener)) {
            callHandoverListeners.add(listener);
        }
    }

    /**
     * Stops handover events for this listener.
     */
    public void removeListener(CallHandoverListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        callHandoverListeners.remove(listener);
    }

    /**
     * Covers session state changes and waiting dialing commands.
     */
    public void addListener(CallSessionListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !callSessionListeners.contains(listener)) {
            callSessionListeners.add(listener);
        }
    }

    /**
     * Stops both call session callbacks.
     */
    public void removeListener(CallSessionListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        callSessionListeners.remove(listener);
    }

    /**
     * Video events have their own list, separate from call session events.
     */
    public void addListener(VideoCallSessionListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !videoCallSessionListeners.contains(listener)) {
            videoCallSessionListeners.add(listener);
        }
    }

    /**
     * Stops all six video callbacks; call session events are unaffected.
     */
    public void removeListener(VideoCallSessionListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        videoCallSessionListeners.remove(listener);
    }

    /**
     * Covers route, availability and SCO state changes.
     */
    public void addListener(AudioManagerListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !audioManagerListeners.contains(listener)) {
            audioManagerListeners.add(listener);
        }
    }

    /**
     * Stops all three audio callbacks.
     */
    public void removeListener(AudioManagerListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        audioManagerListeners.remove(listener);
    }

    /**
     * Covers both state changes and failures.
     */
    public void addListener(BroadworksAnywhereListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !broadworksAnywhereListeners.contains(listener)) {
            broadworksAnywhereListeners.add(listener);
        }
    }

    /**
     * Stops both callbacks for this listener.
     */
    public void removeListener(BroadworksAnywhereListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        broadworksAnywhereListeners.remove(listener);
    }

    /**
     * Covers routing number allocation and failure.
     */
    public void addListener(BroadworksCallsListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !broadworksCallsListeners.contains(listener)) {
            broadworksCallsListeners.add(listener);
        }
    }

    /**
     * Stops both routing number callbacks.
     */
    public void removeListener(BroadworksCallsListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        broadworksCallsListeners.remove(listener);
    }

    /**
     * A listener added here gets onCallParkNotify but never onCallParkLineReady, which goes to the
     * CallParkListener list.
     */
    public void addListener(BroadworksCallParkListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !broadworksCallParkListeners.contains(listener)) {
            broadworksCallParkListeners.add(listener);
        }
    }

    /**
     * Leaves the listener's CallParkListener registration, if any, in place.
     */
    public void removeListener(BroadworksCallParkListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        broadworksCallParkListeners.remove(listener);
    }

    /**
     * Only shared call appearance changes use this list.
     */
    public void addListener(BroadworksScaListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !broadworksScaListeners.contains(listener)) {
            broadworksScaListeners.add(listener);
        }
    }

    /**
     * Stops onScaChanged for this listener.
     */
    public void removeListener(BroadworksScaListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        broadworksScaListeners.remove(listener);
    }

    /**
     * A listener added here gets onCallParkLineReady but not onCallParkNotify.
     */
    public void addListener(CallParkListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !callParkListeners.contains(listener)) {
            callParkListeners.add(listener);
        }
    }

    /**
     * Leaves the listener's BroadworksCallParkListener registration, if any, in place.
     */
    public void removeListener(CallParkListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        callParkListeners.remove(listener);
    }

    /**
     * Only line appearance updates use this list.
     */
    public void addListener(LinesAppearanceListener listener) {
        Log.add(TAG, ": addListener: ", listener);
        if (listener != null && !linesAppearanceListeners.contains(listener)) {
            linesAppearanceListeners.add(listener);
        }
    }

    /**
     * Stops line appearance updates for this listener.
     */
    public void removeListener(LinesAppearanceListener listener) {
        Log.add(TAG, ": removeListener: ", listener);
        linesAppearanceListeners.remove(listener);
    }

    /**
     * Drops every listener; used when the manager is released.
     */
    public void removeAll() {
        Log.add(TAG, ": removeAll");
        // The lists are cleared one after another, not as a group, so a callback arriving
        // meanwhile may still reach listeners in lists not yet cleared.
        clientStateListeners.clear();
        provisioningListeners.clear();
        pridResponseListeners.clear();
        mobileTechnologyListeners.clear();
        mDNEntryListeners.clear();
        lifecycleListeners.clear();
        notificationChannelStatusListeners.clear();
        uCEListeners.clear();
        messagingListeners.clear();
        isComposingListeners.clear();
        groupChatListeners.clear();
        chatbotListeners.clear();
        fileTransferListeners.clear();
        messageStoreListeners.clear();
        sharedSessionListeners.clear();
        visualVoicemailListeners.clear();
        unseenVoicemailListeners.clear();
        telephonyServiceListeners.clear();
        telephonyStateListeners.clear();
        dialogInfoListeners.clear();
        callHandoverListeners.clear();
        callSessionListeners.clear();
        videoCallSessionListeners.clear();
        audioManagerListeners.clear();
        broadworksAnywhereListeners.clear();
        broadworksCallsListeners.clear();
        broadworksCallParkListeners.clear();
        broadworksScaListeners.clear();
        callParkListeners.clear();
        // After this every dispatch loop finds an empty list and returns at once; adds still work,
        // so the manager can be filled again.
        linesAppearanceListeners.clear();
    }

    /**
     * Calls each client-state listener in add order with the same clientId and state. state is not
     * checked for null, so listeners receive exactly what the caller passed.
     */
    @Override
    public void onClientStateChanged(String clientId, ClientState state) {
        for (ClientStateListener listener : clientStateListeners) {
            // The try sits inside the loop, so a failure ends only that listener's call and the
            // loop moves on; catching Throwable holds back Errors as well as exceptions.
            try {
                listener.onClientStateChanged(clientId, state);
            } catch (Throwable e) {
                // The caller never sees a listener's failure; it returns normally even when every
                // listener threw.
                Log.add(e, TAG, ": onClientStateChanged: listener failed");
            }
        }
    }

    /**
     * reqId and the step reach every provisioning listener untouched. Nothing here filters by
     * reqId, so a listener gets steps for every request.
     */
    @Override
    public void onProvisioningStepChanged(String reqId, ProvisioningStep state) {
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onProvisioningStepChanged(reqId, state);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onProvisioningStepChanged: listener failed");
            }
        }
    }

    /**
     * The fault and the two spc strings pass through without null or empty checks, and all
     * listeners receive the same objects.
     */
    @Override
    public void onProvisioningFailed(String reqId, ProvisioningFault fault, String spcErrorCode, String spcErrorDescription) {
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onProvisioningFailed(reqId, fault, spcErrorCode, spcErrorDescription);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onProvisioningFailed: listener failed");
            }
        }
    }

    /**
     * Every provisioning listener hears this; matching the reqId to a request is up to the
     * listener.
     */
    @Override
    public void onProvisioningSucceeded(String reqId) {
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onProvisioningSucceeded(reqId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onProvisioningSucceeded: listener failed");
            }
        }
    }

    /**
     * Forwards all eight strings in the order received; the address stays as separate strings and
     * no EmergencyAddress is built at this layer.
     */
    @Override
    public void onQueriedEmergencyAddress(String reqId, String id, String house, String prd, String sts, String pod, String elin, String callbackNumber) {
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onQueriedEmergencyAddress(reqId, id, house, prd, sts, pod, elin, callbackNumber);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onQueriedEmergencyAddress: listener failed");
            }
        }
    }

    /**
     * errorCode and errorString are passed as received, and one listener throwing does not keep
     * later listeners from hearing the failure.
     */
    @Override
    public void onQueryEmergencyAddressFailed(String reqId, int errorCode, String errorString) {
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onQueryEmergencyAddressFailed(reqId, errorCode, errorString);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onQueryEmergencyAddressFailed: listener failed");
            }
        }
    }

    /**
     * Same shape as the query result, except that the address comes as line1 and line2 instead of
     * id and house; both are forwarded untouched.
     */
    @Override
    public void onChangedEmergencyAddress(String reqId, String line1, String line2, String prd, String sts, String pod, String elin, String callbackNumber) {
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onChangedEmergencyAddress(reqId, line1, line2, prd, sts, pod, elin, callbackNumber);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onChangedEmergencyAddress: listener failed");
            }
        }
    }

    /**
     * Change failures go to the same list as query failures; only the method called tells a
     * listener which kind of request failed.
     */
    @Override
    public void onChangeEmergencyAddressFailed(String reqId, int errorCode, String errorString) {
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onChangeEmergencyAddressFailed(reqId, errorCode, errorString);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onChangeEmergencyAddressFailed: listener failed");
            }
        }
    }

    /**
     * The same array object is handed to each listener in turn. Because EmergencyAddress fields
     * are public, an edit one listener makes to an entry is seen by the listeners after it.
     */
    @Override
    public void onAlternateEmergencyAddresses(String reqId, EmergencyAddress[] emergencyAddresses) {
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onAlternateEmergencyAddresses(reqId, emergencyAddresses);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onAlternateEmergencyAddresses: listener failed");
            }
        }
    }

    /**
     * Passes the error pair on unchanged; this class takes no action of its own.
     */
    @Override
    public void onEmergencyAddressNeeded(String reqId, int errorCode, String errorString) {
        for (ProvisioningListener listener : provisioningListeners) {
            try {
                listener.onEmergencyAddressNeeded(reqId, errorCode, errorString);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onEmergencyAddressNeeded: listener failed");
            }
        }
    }

    /**
     * pridDevices is shared among the listeners, not copied, and is forwarded even if null or
     * empty.
     */
    @Override
    public void onPridResponse(String uId, PridDevice[] pridDevices) {
        for (PridResponseListener listener : pridResponseListeners) {
            try {
                listener.onPridResponse(uId, pridDevices);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onPridResponse: listener failed");
            }
        }
    }

    /**
     * All five failure values, including the raw xmlBlock string, are forwarded without parsing.
     */
    @Override
    public void onPridResponseFail(String uId, int requestType, int httpCode, String msg, String xmlBlock) {
        for (PridResponseListener listener : pridResponseListeners) {
            try {
                listener.onPridResponseFail(uId, requestType, httpCode, msg, xmlBlock);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onPridResponseFail: listener failed");
            }
        }
    }

    /**
     * pridMdn and the success flag go to the same list as the other two PRID callbacks.
     */
    @Override
    public void onRemovePridResponse(String pridMdn, boolean success) {
        for (PridResponseListener listener : pridResponseListeners) {
            try {
                listener.onRemovePridResponse(pridMdn, success);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onRemovePridResponse: listener failed");
            }
        }
    }

    /**
     * networkTechnology is passed as a raw int, with no mapping or range check here.
     */
    @Override
    public void onMobileTechnologyChanged(int networkTechnology) {
        for (MobileTechnologyListener listener : mobileTechnologyListeners) {
            try {
                listener.onMobileTechnologyChanged(networkTechnology);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onMobileTechnologyChanged: listener failed");
            }
        }
    }

    /**
     * normalizedNumber is forwarded as received; this class does no normalizing of its own.
     */
    @Override
    public void onMdnEntryChanged(String normalizedNumber) {
        for (MDNEntryListener listener : mDNEntryListeners) {
            try {
                listener.onMdnEntryChanged(normalizedNumber);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onMdnEntryChanged: listener failed");
            }
        }
    }

    /**
     * The single MDNEntry object reaches every listener, so they all share it rather than getting
     * copies.
     */
    @Override
    public void onCurrentMdnEntryChanged(MDNEntry mdnEntry) {
        for (MDNEntryListener listener : mDNEntryListeners) {
            try {
                listener.onCurrentMdnEntryChanged(mdnEntry);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onCurrentMdnEntryChanged: listener failed");
            }
        }
    }

    /**
     * The Activity exists here only as a parameter: the manager stores nothing, so it holds no
     * reference once the loop ends.
     */
    @Override
    public void onNewCurrentActivity(Activity activity) {
        for (LifecycleListener listener : lifecycleListeners) {
            try {
                listener.onNewCurrentActivity(activity);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onNewCurrentActivity: listener failed");
            }
        }
    }

    /**
     * isInRn goes unchanged to each lifecycle listener, in add order.
     */
    @Override
    public void onApplicationStateChange(boolean isInRn) {
        for (LifecycleListener listener : lifecycleListeners) {
            try {
                listener.onApplicationStateChange(isInRn);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onApplicationStateChange: listener failed");
            }
        }
    }

    /**
     * status and the shared channelStatusList go to every listener; a listener that changes the
     * list changes it for the listeners after it.
     */
    @Override
    public void onNotificationChannelsStatus(boolean status, List<NotificationChannelStatus> channelStatusList) {
        for (NotificationChannelStatusListener listener : notificationChannelStatusListeners) {
            try {
                listener.onNotificationChannelsStatus(status, channelStatusList);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onNotificationChannelsStatus: listener failed");
            }
        }
    }

    /**
     * result, caps and errors are forwarded together; the long errors value is not decoded here.
     */
    @Override
    public void onServiceCapsReceived(boolean result, UriCaps caps, long errors) {
        for (UCEListener listener : uCEListeners) {
            try {
                listener.onServiceCapsReceived(result, caps, errors);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onServiceCapsReceived: listener failed");
            }
        }
    }

    /**
     * Like onServiceCapsReceived with an added mask; all four values are forwarded as received.
     */
    @Override
    public void onServiceCapsChanged(boolean result, UriCaps uriCaps, long errors, long mask) {
        for (UCEListener listener : uCEListeners) {
            try {
                listener.onServiceCapsChanged(result, uriCaps, errors, mask);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onServiceCapsChanged: listener failed");
            }
        }
    }

    /**
     * Only conversationId and messageId are passed, not the message itself.
     */
    @Override
    public void onMessageAdded(long conversationId, String messageId) {
        for (MessagingListener listener : messagingListeners) {
            try {
                listener.onMessageAdded(conversationId, messageId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onMessageAdded: listener failed");
            }
        }
    }

    /**
     * Carries the same two ids as onMessageAdded; listeners fetch any new content themselves.
     */
    @Override
    public void onMessageUpdated(long conversationId, String messageId) {
        for (MessagingListener listener : messagingListeners) {
            try {
                listener.onMessageUpdated(conversationId, messageId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onMessageUpdated: listener failed");
            }
        }
    }

    /**
     * Passes only the two ids, as for added and updated messages.
     */
    @Override
    public void onMessageDeleted(long conversationId, String messageId) {
        for (MessagingListener listener : messagingListeners) {
            try {
                listener.onMessageDeleted(conversationId, messageId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onMessageDeleted: listener failed");
            }
        }
    }

    /**
     * Conversation-level events carry only the conversationId.
     */
    @Override
    public void onConversationAdded(long conversationId) {
        for (MessagingListener listener : messagingListeners) {
            try {
                listener.onConversationAdded(conversationId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onConversationAdded: listener failed");
            }
        }
    }

    /**
     * Forwards the conversationId alone; what changed is not passed along.
     */
    @Override
    public void onConversationUpdated(long conversationId) {
        for (MessagingListener listener : messagingListeners) {
            try {
                listener.onConversationUpdated(conversationId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onConversationUpdated: listener failed");
            }
        }
    }

    /**
     * Forwards the conversationId alone to every messaging listener.
     */
    @Override
    public void onConversationDeleted(long conversationId) {
        for (MessagingListener listener : messagingListeners) {
            try {
                listener.onConversationDeleted(conversationId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onConversationDeleted: listener failed");
            }
        }
    }

    /**
     * isTextEmpty is forwarded unchanged along with the conversationId.
     */
    @Override
    public void onIsComposing(long conversationId, boolean isTextEmpty) {
        for (IsComposingListener listener : isComposingListeners) {
            try {
                listener.onIsComposing(conversationId, isTextEmpty);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onIsComposing: listener failed");
            }
        }
    }

    /**
     * receivers is shared among the listeners, not copied.
     */
    @Override
    public void onGroupIsComposing(long conversationId, Uri[] receivers) {
        for (IsComposingListener listener : isComposingListeners) {
            try {
                listener.onGroupIsComposing(conversationId, receivers);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onGroupIsComposing: listener failed");
            }
        }
    }

    /**
     * Only the conversationId is passed; listeners fetch the new icon themselves.
     */
    @Override
    public void onGroupChatIconChanged(long conversationId) {
        for (GroupChatListener listener : groupChatListeners) {
            try {
                listener.onGroupChatIconChanged(conversationId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onGroupChatIconChanged: listener failed");
            }
        }
    }

    /**
     * Forwards the conversationId; the new roles are not part of the call.
     */
    @Override
    public void onGroupChatRolesChanged(long conversationId) {
        for (GroupChatListener listener : groupChatListeners) {
            try {
                listener.onGroupChatRolesChanged(conversationId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onGroupChatRolesChanged: listener failed");
            }
        }
    }

    /**
     * Forwards the conversationId; the status value is not passed.
     */
    @Override
    public void onGroupChatStatusChanged(long conversationId) {
        for (GroupChatListener listener : groupChatListeners) {
            try {
                listener.onGroupChatStatusChanged(conversationId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onGroupChatStatusChanged: listener failed");
            }
        }
    }

    /**
     * Forwards the conversationId; the new subject is not passed.
     */
    @Override
    public void onGroupChatSubjectChanged(long conversationId) {
        for (GroupChatListener listener : groupChatListeners) {
            try {
                listener.onGroupChatSubjectChanged(conversationId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onGroupChatSubjectChanged: listener failed");
            }
        }
    }

    /**
     * The failure object is the same for every listener in the loop.
     */
    @Override
    public void onGroupChatUpdateFailed(long conversationId, GroupChatUpdateFailure failure) {
        for (GroupChatListener listener : groupChatListeners) {
            try {
                listener.onGroupChatUpdateFailed(conversationId, failure);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onGroupChatUpdateFailed: listener failed");
            }
        }
    }

    /**
     * Forwards the conversationId; the updated participant list is not passed.
     */
    @Override
    public void onParticipantListUpdated(long conversationId) {
        for (GroupChatListener listener : groupChatListeners) {
            try {
                listener.onParticipantListUpdated(conversationId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onParticipantListUpdated: listener failed");
            }
        }
    }

    /**
     * One result object is shared by all chatbot listeners.
     */
    @Override
    public void onChatbotDirectoryFetch(ChatbotDirectoryQueryResult result) {
        for (ChatbotListener listener : chatbotListeners) {
            try {
                listener.onChatbotDirectoryFetch(result);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onChatbotDirectoryFetch: listener failed");
            }
        }
    }

    /**
     * One result object is shared by all chatbot listeners, in add order.
     */
    @Override
    public void onChatbotInfo(ChatbotInfoResult result) {
        for (ChatbotListener listener : chatbotListeners) {
            try {
                listener.onChatbotInfo(result);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onChatbotInfo: listener failed");
            }
        }
    }

    /**
     * All four values, including the nullable-typed description, are passed as received.
     */
    @Override
    public void onChatbotSpamResult(boolean success, String chatbotId, SpamType spamState, String description) {
        for (ChatbotListener listener : chatbotListeners) {
            try {
                listener.onChatbotSpamResult(success, chatbotId, spamState, description);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onChatbotSpamResult: listener failed");
            }
        }
    }

    /**
     * progress is a double passed through as is, with no range check or rounding here.
     */
    @Override
    public void onFileTransferProgress(String fileTransferItemId, double progress) {
        for (FileTransferListener listener : fileTransferListeners) {
            try {
                listener.onFileTransferProgress(fileTransferItemId, progress);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onFileTransferProgress: listener failed");
            }
        }
    }

    /**
     * Only the item id is forwarded.
     */
    @Override
    public void onFileTransferDownloaded(String fileTransferItemId) {
        for (FileTransferListener listener : fileTransferListeners) {
            try {
                listener.onFileTransferDownloaded(fileTransferItemId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onFileTransferDownloaded: listener failed");
            }
        }
    }

    /**
     * Only the item id is forwarded, separately from the full download event.
     */
    @Override
    public void onFileTransferThumbnailDownloaded(String fileTransferItemId) {
        for (FileTransferListener listener : fileTransferListeners) {
            try {
                listener.onFileTransferThumbnailDownloaded(fileTransferItemId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onFileTransferThumbnailDownloaded: listener failed");
            }
        }
    }

    /**
     * Takes no arguments; listeners learn only that the sync started.
     */
    @Override
    public void onSyncStarted() {
        for (MessageStoreListener listener : messageStoreListeners) {
            try {
                listener.onSyncStarted();
            } catch (Throwable e) {
                Log.add(e, TAG, ": onSyncStarted: listener failed");
            }
        }
    }

    /**
     * Takes no arguments, like onSyncStarted.
     */
    @Override
    public void onSyncCompleted() {
        for (MessageStoreListener listener : messageStoreListeners) {
            try {
                listener.onSyncCompleted();
            } catch (Throwable e) {
                Log.add(e, TAG, ": onSyncCompleted: listener failed");
            }
        }
    }

    /**
     * errorCode and reason are forwarded as received.
     */
    @Override
    public void onSyncFailed(int errorCode, String reason) {
        for (MessageStoreListener listener : messageStoreListeners) {
            try {
                listener.onSyncFailed(errorCode, reason);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onSyncFailed: listener failed");
            }
        }
    }

    /**
     * The directive object is shared by all listeners.
     */
    @Override
    public void onIncomingDirective(String sessionId, SketchDirective directive) {
        for (SharedSessionListener listener : sharedSessionListeners) {
            try {
                listener.onIncomingDirective(sessionId, directive);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onIncomingDirective: listener failed");
            }
        }
    }

    /**
     * sessionId and state are forwarded unchanged.
     */
    @Override
    public void onSharedSessionStateChange(String sessionId, SessionState state) {
        for (SharedSessionListener listener : sharedSessionListeners) {
            try {
                listener.onSharedSessionStateChange(sessionId, state);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onSharedSessionStateChange: listener failed");
            }
        }
    }

    /**
     * Only the sessionId is passed; supplying the location is up to the listeners.
     */
    @Override
    public void onSharedSessionGeoLocRequired(String sessionId) {
        for (SharedSessionListener listener : sharedSessionListeners) {
            try {
                listener.onSharedSessionGeoLocRequired(sessionId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onSharedSessionGeoLocRequired: listener failed");
            }
        }
    }

    /**
     * Only the event type is forwarded.
     */
    @Override
    public void onVisualVoicemailServerConnectionEvent(VoicemailConnectionEventType eventType) {
        for (VisualVoicemailListener listener : visualVoicemailListeners) {
            try {
                listener.onVisualVoicemailServerConnectionEvent(eventType);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVisualVoicemailServerConnectionEvent: listener failed");
            }
        }
    }

    /**
     * Only the event type is forwarded, to the same list as the connection events.
     */
    @Override
    public void onVisualVoicemailProvisioningEvent(VoicemailProvisioningEventType eventType) {
        for (VisualVoicemailListener listener : visualVoicemailListeners) {
            try {
                listener.onVisualVoicemailProvisioningEvent(eventType);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVisualVoicemailProvisioningEvent: listener failed");
            }
        }
    }

    /**
     * vmEntry is shared among listeners together with eventType.
     */
    @Override
    public void onVisualVoicemailEvent(VoicemailEntry vmEntry, VoicemailEventType eventType) {
        for (VisualVoicemailListener listener : visualVoicemailListeners) {
            try {
                listener.onVisualVoicemailEvent(vmEntry, eventType);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVisualVoicemailEvent: listener failed");
            }
        }
    }

    /**
     * The attachment object is shared among listeners.
     */
    @Override
    public void onVisualVoicemailAttachmentEvent(VoicemailAttachment attachment, VoicemailEventType eventType) {
        for (VisualVoicemailListener listener : visualVoicemailListeners) {
            try {
                listener.onVisualVoicemailAttachmentEvent(attachment, eventType);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVisualVoicemailAttachmentEvent: listener failed");
            }
        }
    }

    /**
     * The greeting object is shared among listeners.
     */
    @Override
    public void onVisualVoicemailGreetingEvent(VoicemailGreeting greeting, VoicemailEventType eventType) {
        for (VisualVoicemailListener listener : visualVoicemailListeners) {
            try {
                listener.onVisualVoicemailGreetingEvent(greeting, eventType);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVisualVoicemailGreetingEvent: listener failed");
            }
        }
    }

    /**
     * unseenCount is not clamped, so listeners see zero or any other value exactly as received.
     */
    @Override
    public void onVoicemailUnseenCount(int unseenCount) {
        for (UnseenVoicemailListener listener : unseenVoicemailListeners) {
            try {
                listener.onVoicemailUnseenCount(unseenCount);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVoicemailUnseenCount: listener failed");
            }
        }
    }

    /**
     * The String parameter is named Uri, like the imported oblafen.Uri type; inside this method,
     * Uri in an expression means the string.
     */
    @Override
    public void onCallTransferResult(CallTransferResult result, int transferId, String msg, String Uri) {
        for (TelephonyServiceListener listener : telephonyServiceListeners) {
            try {
                listener.onCallTransferResult(result, transferId, msg, Uri);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onCallTransferResult: listener failed");
            }
        }
    }

    /**
     * Only the transition type is forwarded.
     */
    @Override
    public void onConferenceCallTransition(ConferenceCallTransitionType transitionType) {
        for (TelephonyServiceListener listener : telephonyServiceListeners) {
            try {
                listener.onConferenceCallTransition(transitionType);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onConferenceCallTransition: listener failed");
            }
        }
    }

    /**
     * contact and participant are forwarded together, unchanged.
     */
    @Override
    public void onConferenceParticipantListUpdated(String contact, ConferenceParticipant participant) {
        for (TelephonyServiceListener listener : telephonyServiceListeners) {
            try {
                listener.onConferenceParticipantListUpdated(contact, participant);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onConferenceParticipantListUpdated: listener failed");
            }
        }
    }

    /**
     * The state object is forwarded as received.
     */
    @Override
    public void onTelephonyStateChanged(TelephonyState state) {
        for (TelephonyStateListener listener : telephonyStateListeners) {
            try {
                listener.onTelephonyStateChanged(state);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onTelephonyStateChanged: listener failed");
            }
        }
    }

    /**
     * count is forwarded without any check.
     */
    @Override
    public void onLocalCallCountChanged(int count) {
        for (TelephonyStateListener listener : telephonyStateListeners) {
            try {
                listener.onLocalCallCountChanged(count);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onLocalCallCountChanged: listener failed");
            }
        }
    }

    /**
     * dialogInfoArray is shared among listeners, not copied.
     */
    @Override
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfoArray) {
        for (DialogInfoListener listener : dialogInfoListeners) {
            try {
                listener.onDialogSubscribeEvent(dialogInfoArray);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onDialogSubscribeEvent: listener failed");
            }
        }
    }

    /**
     * callId and state are forwarded unchanged.
     */
    @Override
    public void onCallHandover(String callId, HandoverState state) {
        for (CallHandoverListener listener : callHandoverListeners) {
            try {
                listener.onCallHandover(callId, state);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onCallHandover: listener failed");
            }
        }
    }

    /**
     * Both CallProperties objects are forwarded; this class does not compare them.
     */
    @Override
    public void onSessionStateChanged(String sessionId, CallProperties oldCallProperties, CallProperties newCallProperties) {
        for (CallSessionListener listener : callSessionListeners) {
            try {
                listener.onSessionStateChanged(sessionId, oldCallProperties, newCallProperties);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onSessionStateChanged: listener failed");
            }
        }
    }

    /**
     * The dialingCommand string is passed through without change.
     */
    @Override
    public void onDialingCommandWaiting(String sessionId, String dialingCommand) {
        for (CallSessionListener listener : callSessionListeners) {
            try {
                listener.onDialingCommandWaiting(sessionId, dialingCommand);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onDialingCommandWaiting: listener failed");
            }
        }
    }

    /**
     * Only the sessionId is passed for each video event.
     */
    @Override
    public void onVideoOffered(String sessionId) {
        for (VideoCallSessionListener listener : videoCallSessionListeners) {
            try {
                listener.onVideoOffered(sessionId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVideoOffered: listener failed");
            }
        }
    }

    /**
     * Forwards the sessionId of the accepted video.
     */
    @Override
    public void onVideoAccepted(String sessionId) {
        for (VideoCallSessionListener listener : videoCallSessionListeners) {
            try {
                listener.onVideoAccepted(sessionId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVideoAccepted: listener failed");
            }
        }
    }

    /**
     * Forwards the sessionId of the added video.
     */
    @Override
    public void onVideoAdded(String sessionId) {
        for (VideoCallSessionListener listener : videoCallSessionListeners) {
            try {
                listener.onVideoAdded(sessionId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVideoAdded: listener failed");
            }
        }
    }

    /**
     * Forwards the sessionId of the rejected video.
     */
    @Override
    public void onVideoRejected(String sessionId) {
        for (VideoCallSessionListener listener : videoCallSessionListeners) {
            try {
                listener.onVideoRejected(sessionId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVideoRejected: listener failed");
            }
        }
    }

    /**
     * Forwards the sessionId of the removed video.
     */
    @Override
    public void onVideoRemoved(String sessionId) {
        for (VideoCallSessionListener listener : videoCallSessionListeners) {
            try {
                listener.onVideoRemoved(sessionId);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVideoRemoved: listener failed");
            }
        }
    }

    /**
     * healthCode is passed as a raw int, with no mapping here.
     */
    @Override
    public void onVideoCallHealthChanged(String sessionId, int healthCode) {
        for (VideoCallSessionListener listener : videoCallSessionListeners) {
            try {
                listener.onVideoCallHealthChanged(sessionId, healthCode);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onVideoCallHealthChanged: listener failed");
            }
        }
    }

    /**
     * The route object is forwarded unchanged.
     */
    @Override
    public void onAudioRouteChanged(AudioRoute route) {
        for (AudioManagerListener listener : audioManagerListeners) {
            try {
                listener.onAudioRouteChanged(route);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onAudioRouteChanged: listener failed");
            }
        }
    }

    /**
     * routes is a long passed as is, not decoded here.
     */
    @Override
    public void onAudioAvailabilityChanged(long routes) {
        for (AudioManagerListener listener : audioManagerListeners) {
            try {
                listener.onAudioAvailabilityChanged(routes);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onAudioAvailabilityChanged: listener failed");
            }
        }
    }

    /**
     * Passes the new and previous state ints in that order.
     */
    @Override
    public void onBluetoothScoStateChanged(int state, int prevState) {
        for (AudioManagerListener listener : audioManagerListeners) {
            try {
                listener.onBluetoothScoStateChanged(state, prevState);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onBluetoothScoStateChanged: listener failed");
            }
        }
    }

    /**
     * number and state are forwarded unchanged.
     */
    @Override
    public void onBroadworksAnywhereStateChanged(String number, BroadworksAnywhereState state) {
        for (BroadworksAnywhereListener listener : broadworksAnywhereListeners) {
            try {
                listener.onBroadworksAnywhereStateChanged(number, state);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onBroadworksAnywhereStateChanged: listener failed");
            }
        }
    }

    /**
     * All four values go to every listener, in add order.
     */
    @Override
    public void onBroadworksAnywhereFailure(String number, BroadworksAnywhereState state, XsiErrorCode code, ErrorInfo info) {
        for (BroadworksAnywhereListener listener : broadworksAnywhereListeners) {
            try {
                listener.onBroadworksAnywhereFailure(number, state, code, info);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onBroadworksAnywhereFailure: listener failed");
            }
        }
    }

    /**
     * The allocated number is forwarded as received.
     */
    @Override
    public void onRoutingNumberAllocated(String number) {
        for (BroadworksCallsListener listener : broadworksCallsListeners) {
            try {
                listener.onRoutingNumberAllocated(number);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onRoutingNumberAllocated: listener failed");
            }
        }
    }

    /**
     * reason and info are shared by all listeners.
     */
    @Override
    public void onRoutingNumberFailed(XsiErrorCode reason, ErrorInfo info) {
        for (BroadworksCallsListener listener : broadworksCallsListeners) {
            try {
                listener.onRoutingNumberFailed(reason, info);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onRoutingNumberFailed: listener failed");
            }
        }
    }

    /**
     * The appearance object is shared by all listeners.
     */
    @Override
    public void onCallParkNotify(ICallParkAppearance appearance) {
        for (BroadworksCallParkListener listener : broadworksCallParkListeners) {
            try {
                listener.onCallParkNotify(appearance);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onCallParkNotify: listener failed");
            }
        }
    }

    /**
     * The sca object is shared by all listeners.
     */
    @Override
    public void onScaChanged(ISharedCallAppearance sca) {
        for (BroadworksScaListener listener : broadworksScaListeners) {
            try {
                listener.onScaChanged(sca);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onScaChanged: listener failed");
            }
        }
    }

    /**
     * The result object is shared by all listeners.
     */
    @Override
    public void onCallParkLineReady(CallParkLine result) {
        for (CallParkListener listener : callParkListeners) {
            try {
                listener.onCallParkLineReady(result);
            } catch (Throwable e) {
                Log.add(e, TAG, ": onCallParkLineReady: listener failed");
            }
        }
    }

    /**
     * Takes no arguments; listeners read the current appearance state themselves.
     */
    @Override
    public void onLinesAppearanceUpdated() {
        for (LinesAppearanceListener listener : linesAppearanceListeners) {
            try {
                listener.onLinesAppearanceUpdated();
            } catch (Throwable e) {
                Log.add(e, TAG, ": onLinesAppearanceUpdated: listener failed");
            }
        }
    }

}
