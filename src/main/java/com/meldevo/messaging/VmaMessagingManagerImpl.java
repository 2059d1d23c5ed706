/*
 * Routes a VMA messaging API onto an SDK initializer and four controllers, and reacts to
 * client-state, lifecycle, provisioning and device-removal events. The constructor registers this
 * object four times with the OblafenController listener manager, then builds VmaSdkInit with
 * itself as the init callback, followed by the provisioning, sync, conversation-list and
 * message-store controllers. initManager starts SDK init. On completion, onVmaInitCompleted sets
 * up the SDK components and controllers and runs any provisioning deferred through
 * provisionOnInit. Every read that queries MsgThreadQuery directly refuses the main thread. Other
 * calls delegate to a controller and convert MessageItem results to VmaMessage.
 */
package com.meldevo.messaging;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.meldevo.beam.models.PridDevice;
import com.meldevo.helper.EnhancedDialerModeHelper;
import com.meldevo.messaging.controller.VmaConversationListController;
import com.meldevo.messaging.controller.VmaMessageStoreController;
import com.meldevo.messaging.controller.VmaProvisioningController;
import com.meldevo.messaging.controller.VmaSyncController;
import com.meldevo.messaging.helper.VmaMessagingUtils;
import com.meldevo.messaging.listeners.VmaInitListener;
import com.meldevo.messaging.provisioning.VmaSdkInit;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.sdk.exceptions.SDKException;
import com.meldevo.sdk.listeners.ClientStateListener;
import com.meldevo.utils.Log;
import com.pelvatix.VMASDK;
import com.pelvatix.bvolte.mms.db.DeleteMessageResults;
import com.pelvatix.bvolte.mms.db.MessageItem;
import com.pelvatix.bvolte.mms.db.MessageStatus;
import com.pelvatix.bvolte.mms.db.MsgThreadQuery;
import com.pelvatix.bvolte.mms.ui.MessageDisplayItem;
import com.pelvatix.messaging.vzmsgs.ApplicationSettings;
import com.pelvatix.sync.SyncClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oblafen.ClientState;
import oblafen.EmergencyAddress;
import oblafen.PridResponseListener;
import oblafen.ProvisioningFault;
import oblafen.lifecycle.LifecycleListener;
import oblafen.messaging.model.MessageHistoryEntry;
import oblafen.provisioning.ProvisioningListener;
import oblafen.provisioning.ProvisioningStep;
import oblafen.settings.AppMode;
import oblafen.utils.EmergencyCallbackMode;
import oblafen.vma.ConversationsQueryListener;
import oblafen.vma.VmaConversation;
import oblafen.vma.VmaMedia;
import oblafen.vma.VmaMessage;
import oblafen.vma.VmaMessageListener;
import oblafen.vma.VmaMessageStatus;
import oblafen.vma.VmaMessagingManagerInternal;
import oblafen.vma.VmaSyncListener;

/**
 * Orchestration class for VMA functionality.
 */
public class VmaMessagingManagerImpl implements VmaMessagingManagerInternal, VmaInitListener, ClientStateListener,
        PridResponseListener, LifecycleListener, ProvisioningListener {

    /**
     * Prefix passed as the first argument of every Log.add and Log.addLog call in this class.
     */
    private static String TAG = "VmaMessagingManagerImpl";

    private Context context;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this manager. It is handed to deleteSelectedConversations when several
     * conversations are deleted.
     */
    private Handler handler;
    /**
     * Its isInit result is what isInitialized reports. It was built with this object as the
     * VmaInitListener, so its completion arrives in onVmaInitCompleted.
     */
    private VmaSdkInit vmaSdkInit;
    private VmaProvisioningController vmaProvisioningController;
    private VmaSyncController vmaSyncController;
    private VmaConversationListController vmaConversationListController;
    private VmaMessageStoreController vmaMessageStoreController;
    /**
     * Set when provisioning is requested before the provisioning controller reports init
     * completed. It is read and cleared in onVmaInitCompleted, so a deferred request starts
     * provisioning at most once per set.
     */
    private boolean provisionOnInit;
    /**
     * While true, isProvisioned returns false without asking the provisioning controller.
     * startProvisioningManually resets it to false only on its non-deferred path.
     */
    private boolean isProvisioningTest = false;

    public VmaMessagingManagerImpl(Context context) {
        Log.add(TAG, ": init");
        this.context = context;
        this.handler = new Handler();

        // The casts pick which listener interface each addListener call registers under. This
        // object implements all four, so it is added once per interface: client state, PRID
        // response, lifecycle and provisioning.
        OblafenController.getInstance().getListenerManager().addListener((ClientStateListener) this);
        OblafenController.getInstance().getListenerManager().addListener((PridResponseListener) this);
        OblafenController.getInstance().getListenerManager().addListener((LifecycleListener) this);
        OblafenController.getInstance().getListenerManager().addListener((ProvisioningListener) this);

        // Passing this as the init listener ties SDK init completion to onVmaInitCompleted. The
        // controllers below are only constructed here; initVmaControllers initializes them later.
        // The provisioning controller receives vmaSdkInit, and the sync controller receives the
        // provisioning controller, so this construction order is required.
        vmaSdkInit = new VmaSdkInit(this);
        vmaProvisioningController = new VmaProvisioningController(context, vmaSdkInit);
        vmaSyncController = new VmaSyncController(context, vmaProvisioningController);
        vmaConversationListController = new VmaConversationListController(context);
        vmaMessageStoreController = new VmaMessageStoreController(context);
    }

    /**
     * Runs from onVmaInitCompleted in the order sync, conversation list, message store. Each
     * isInit guard skips a controller already initialized, so a repeated completion callback does
     * not initialize it twice.
     */
    private void initVmaControllers() {
        Log.add(TAG, ": initVmaControllers");
        if (!vmaSyncController.isInit()) {
            vmaSyncController.init();
        }
        if (!vmaConversationListController.isInit()) {
            vmaConversationListController.init();
        }
        if (!vmaMessageStoreController.isInit()) {
            vmaMessageStoreController.init();
        }
    }

    @Override
    public void addConversationQueryListener(ConversationsQueryListener listener) {
        Log.add(TAG, ": addConversationQueryListener: listener=" + listener);
        vmaConversationListController.addConversationQueryListener(listener);
    }

    @Override
    public void addMessageListener(VmaMessageListener listener) {
        Log.add(TAG, ": addMessageListener: listener=" + listener);
        vmaMessageStoreController.addMessageListener(listener);
    }

    @Override
    public void addSyncListener(VmaSyncListener listener) {
        Log.add(TAG, ": addSyncListener: listener=" + listener);
        vmaSyncController.addSyncListener(listener);
    }

    @Override
    public void deleteConversation(long threadId) {
        Log.add(TAG, ": deleteConversation: threadId=" + threadId);
        if (vmaConversationListController != null) {
            // The false argument is passed through unchanged. The multi-thread variant below
            // passes the same flag plus the handler.
            vmaConversationListController.deleteConversation(threadId, false);
        }
    }

    @Override
    public void deleteConversations(List<Long> threadIds) {
        Log.add(TAG, ": deleteConversations: threadIds=" + threadIds);
        if (vmaConversationListController != null) {
            vmaConversationListController.deleteSelectedConversations(handler, threadIds, false);
        }
    }

    @Override
    public boolean deleteMessage(long rowId) {
        Log.add(TAG, ": deleteMessage: rowId=" + rowId);
        // Wraps the single row id in a one-element array so it can share the bulk delete path. The
        // result is true only when deletedMsgs is non-null and holds at least one entry. A null
        // result or a null list gives false.
        DeleteMessageResults deleteMessageResults = vmaMessageStoreController.deleteMessagesByRowIds(new Long[]{rowId});
        boolean isDeleted = false;
        if (deleteMessageResults != null && deleteMessageResults.deletedMsgs != null) {
            isDeleted = deleteMessageResults.deletedMsgs.size() > 0;
        }
        return isDeleted;
    }

    @Override
    public int deleteMessages(@NonNull List<Long> rowIds) {
        Log.add(TAG, ": deleteMessages: rowIds=" + rowIds);
        // toArray(new Long[0]) sizes a new array to the list. The returned count is the size of
        // deletedMsgs, or 0 when the result or its list is null. For example, rowIds [5, 7, 9]
        // with two of them removed returns 2.
        DeleteMessageResults deleteMessageResults = vmaMessageStoreController.deleteMessagesByRowIds(rowIds.toArray(new Long[0]));
        int count = 0;
        if (deleteMessageResults != null && deleteMessageResults.deletedMsgs != null) {
            count = deleteMessageResults.deletedMsgs.size();
        }
        return count;
    }

    @Override
    public String getAutoSignatureText() {
        Log.add(TAG, ": getAutoSignatureText");
        return ApplicationSettings.getInstance().getAutoSignature();
    }

    @Override
    public VmaConversation getConversation(long threadId) {
        Log.add(TAG, ": getConversation: threadId=" + threadId);
        // Resolves the conversation by thread id through the store controller's thread-id overload
        // of getOrCreateConversation.
        return vmaMessageStoreController.getOrCreateConversation(threadId);
    }

    @Override
    public VmaMessage getMessage(long rowId) {
        Log.add(TAG, ": getMessage: rowId=" + rowId);
        MessageItem messageItem = vmaMessageStoreController.getMessageItemFromRowId(rowId);
        // Returns null when the store has no item for this row id. Otherwise it converts the
        // single item to a VmaMessage.
        if (messageItem != null) {
            return VmaMessagingUtils.convertToVmaMessage(messageItem);
        }
        return null;
    }

    @Override
    public List<VmaMessage> getMessages(long conversationId, long firstUnreadTimestamp) throws SDKException {
        Log.add(TAG, ": getMessages: conversationId=" + conversationId + ", firstUnreadTimestamp=" + firstUnreadTimestamp);
        // Looper.myLooper() is null on threads without a looper, so only the main thread fails
        // this check. Background threads with or without a looper pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.add(TAG, ": getMessages: called on the UI thread, throw SDKException");
            throw new SDKException("Cannot get VMA data from UI thread");
        }
        // Queries MsgThreadQuery directly rather than through the message-store controller. Every
        // returned item is converted one by one. A null or empty result gives a new empty list,
        // never null.
        List<MessageItem> messageItems = MsgThreadQuery.getMessages(context, conversationId,
                null, null, firstUnreadTimestamp, 0L, null, 0);
        if (messageItems != null && messageItems.size() > 0) {
            List<VmaMessage> vmaMessages = new ArrayList<>();
            for (MessageItem messageItem : messageItems) {
                vmaMessages.add(VmaMessagingUtils.convertToVmaMessage(messageItem));
            }
            return vmaMessages;
        }
        return new ArrayList<>();
    }

    @Override
    public List<VmaMessage> getMessagesByRowIdOffset(long threadId, long rowIdOffset, int limit) {
        Log.add(TAG, ": getMessagesByRowIdOffset: threadId=" + threadId + ", rowId=" + rowIdOffset + ", limit=" + limit);
        // A null controller result becomes an empty list. Otherwise the whole list is converted in
        // one convertToVmaMessageList call.
        List<MessageItem> messageItems = vmaMessageStoreController.getMessagesByRowIdOffset(threadId, rowIdOffset, limit);
        if (messageItems != null) {
            return VmaMessagingUtils.convertToVmaMessageList(messageItems);
        }
        return new ArrayList<>();
    }

    @Override
    public List<VmaMessage> getMessagesByTimestamp(long threadId, long timestamp, int limit) {
        Log.add(TAG, ": getMessagesByTimestamp: threadId=" + threadId + ", timeStamp=" + timestamp + ", limit=" + limit);
        // Mirrors getMessagesByRowIdOffset but pages by timestamp. A null result also becomes an
        // empty list.
        List<MessageItem> messageItems = vmaMessageStoreController.getMessagesByTimestamp(threadId, timestamp, limit);
        if (messageItems != null) {
            return VmaMessagingUtils.convertToVmaMessageList(messageItems);
        }
        return new ArrayList<>();
    }

    @Override
    public VmaConversation getOrCreateConversation(ArrayList<String> recipients) {
        Log.add(TAG, ": getOrCreateConversation: recipients=" + recipients);
        return vmaMessageStoreController.getOrCreateConversation(recipients);
    }

    @Override
    public VmaConversation getOrCreateConversation(String recipient) {
        Log.add(TAG, ": getOrCreateConversation: recipients=" + recipient);
        // Wraps the single recipient in Collections.singletonList, an immutable one-element list,
        // and calls the list overload of the store controller. The ArrayList overload above passes
        // its list unchanged.
        return vmaMessageStoreController.getOrCreateConversation(Collections.singletonList(recipient));
    }

    @Override
    public String getStatusText(VmaMessageStatus vmaMessageStatus) {
        Log.add(TAG, ": getStatusText: vmaMessageStatus=" + vmaMessageStatus);
        // Maps the status by enum constant name, so both enums must share constant names.
        // MessageStatus.valueOf throws IllegalArgumentException for a name it lacks. A null
        // argument fails with NullPointerException at name().
        MessageStatus messageStatus = MessageStatus.valueOf(vmaMessageStatus.name());
        return context.getString(messageStatus.getStringId());
    }

    @Override
    public int getUnreadConversationsCount() throws SDKException {
        Log.add(TAG, ": getUnreadConversationsCount");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.add(TAG, ": getUnreadConversationsCount: called on the UI thread, throw SDKException");
            throw new SDKException("Cannot get VMA data from UI thread");
        }
        int unreadCount = 0;
        // Counts distinct thread ids among unread messages, not messages. For example, unread
        // messages in threads 4, 4 and 9 give threadIds [4, 9] and a count of 2. The contains
        // check on an ArrayList makes this quadratic in the number of unread messages.
        List<MessageDisplayItem> messageItems = MsgThreadQuery.getUnreadMessages(context, -1);
        if (messageItems != null && messageItems.size() > 0) {
            List<Long> threadIds = new ArrayList<>();
            for (MessageDisplayItem messageItem : messageItems) {
                if (!threadIds.contains(messageItem.threadId)) {
                    threadIds.add(messageItem.threadId);
                }
            }
            unreadCount = threadIds.size();
        }
        Log.add(TAG, ": getUnreadConversationsCount: unreadCount=", unreadCount);
        return unreadCount;
    }

    @Override
    public List<VmaMessage> getUnreadMessages() throws SDKException {
        Log.add(TAG, ": getUnreadMessages");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.add(TAG, ": getUnreadMessages: called on the UI thread, throw SDKException");
            throw new SDKException("Cannot get VMA data from UI thread");
        }
        // Uses the same unread query as the two count methods and converts each
        // MessageDisplayItem. A null or empty result gives a new empty list.
        List<MessageDisplayItem> messageItems = MsgThreadQuery.getUnreadMessages(context, -1);
        if (messageItems != null && messageItems.size() > 0) {
            List<VmaMessage> vmaMessages = new ArrayList<>();
            for (MessageDisplayItem messageItem : messageItems) {
                vmaMessages.add(VmaMessagingUtils.convertToVmaMessage(messageItem));
            }
            return vmaMessages;
        }
        return new ArrayList<>();
    }

    @Override
    public int getUnreadMessagesCount() throws SDKException {
        Log.add(TAG, ": getUnreadMessagesCount");
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.add(TAG, ": getUnreadMessagesCount: called on the UI thread, throw SDKException");
            throw new SDKException("Cannot get VMA data from UI thread");
        }
        int unreadCount = 0;
        List<MessageDisplayItem> messageItems = MsgThreadQuery.getUnreadMessages(context, -1);
        // Counts unread messages rather than conversations. Three unread messages spread over two
        // threads return 3 here but 2 from getUnreadConversationsCount. A null query result gives
        // 0.
        if (messageItems != null) {
            unreadCount = messageItems.size();
        }
        Log.add(TAG, ": getUnreadMessagesCount: unreadCount=", unreadCount);
        return unreadCount;
    }

    @Override
    public void handlePushFromVma() {
        Log.add(TAG, ": handlePushFromVma");
        // A push is handled only by starting an on-demand sync. It does not check whether init or
        // provisioning has completed.
        startSync();
    }

    @Override
    public void initManager() {
        Log.add(TAG, ": initManager");
        boolean vmaSdkInitInProgress = false;
        // Only ExceptionInInitializerError is caught; any other throwable propagates to the
        // caller. vmaSdkInitInProgress becomes true when init returns without that error, and it
        // is only logged, never returned.
        try {
            vmaSdkInit.init(context, vmaProvisioningController);
            vmaSdkInitInProgress = true;
        } catch (ExceptionInInitializerError ex) {
            Log.printStackTrace(ex);
        }
        Log.add(TAG, ": initManager: vmaSdkInitInProgress=", vmaSdkInitInProgress);
    }

    @Override
    public boolean isFirstSyncCompleted() {
        // Before SDK init completes this returns false without asking the sync controller.
        if (isInitialized()) {
            Log.add(TAG, ": isFirstSyncCompleted=", vmaSyncController.isFirstSyncCompleted());
            return vmaSyncController.isFirstSyncCompleted();
        }
        Log.add(TAG, ": isFirstSyncCompleted=false, init not completed");
        return false;
    }

    @Override
    public boolean isInitialized() {
        return vmaSdkInit.isInit();
    }

    @Override
    public boolean isProvisioned() {
        if(isProvisioningTest) {
            return false;
        }
        boolean result = vmaProvisioningController.isVmaProvisioned();
        Log.add(TAG, ": isProvisioned: result=" + result);
        return result;
    }

    @Override
    public void loadChunkOfMessageHistory(int offset, int limit, boolean ascending) {
        Log.add(TAG, ": loadChunkOfMessageHistory: offset=" + offset +
                ", limit=" + limit + ", loadFullHistory=" + ascending);
        if (vmaConversationListController != null) {
            vmaConversationListController.loadChunkOfMessageHistory(offset, limit, ascending);
        }
    }

    @Override
    public void loadChunkOfMessageHistory(long startAfterId, int max, boolean ascending) {
        Log.add(TAG, ": loadChunkOfMessageHistory: timeStamp=" + startAfterId +
                ", limit=" + max + ", loadFullHistory=" + ascending);
        if (vmaConversationListController != null) {
            vmaConversationListController.loadChunkOfMessageHistory(startAfterId, max, ascending);
        }
    }

    @Override
    public void loadChunkOfMessageHistory(MessageHistoryEntry.FILTER_TYPE filterType, String startQuery) {
        Log.add(TAG, ": loadChunkOfMessageHistory: filterType=" + filterType +
                ", currentSearch=" + startQuery);
        // Passes the filter type and search text unchanged to the conversation-list controller.
        if (vmaConversationListController != null) {
            vmaConversationListController.loadChunkOfMessageHistory(filterType, startQuery);
        }
    }

    @Override
    public void loadChunkOfMessages(long threadId, int offset, int limit) {
        Log.add(TAG, ": loadChunkOfMessages: threadId=" + threadId + ", offset=" + offset + ", limit=" + limit);
        // Starts a chunked load through the store controller and returns nothing. Results reach
        // callers only through whatever the store controller reports.
        vmaMessageStoreController.loadChunkOfMessages(threadId, offset, limit);
    }

    @Override
    public void loadChunkOfMessagesByTimestamp(long threadId, long timestamp, int limit) {
        Log.add(TAG, ": loadChunkOfMessagesByTimestamp: threadId=" + threadId +
                ", timeStamp=" + timestamp + ", limit=" + limit);
        vmaMessageStoreController.loadChunkOfMessagesByTimestamp(threadId, timestamp, limit);
    }

    @Override
    public void loadMoreConversations(long lastTimeStamp) {
        Log.add(TAG, ": loadMoreConversations: lastTimeStamp=" + lastTimeStamp);
        if (vmaConversationListController != null) {
            // Pages conversations older or newer relative to lastTimeStamp, as the
            // conversation-list controller interprets it. The value is passed unchanged.
            vmaConversationListController.loadMore(lastTimeStamp);
        }
    }

    @Override
    public void markConversationRead(long threadId) {
        Log.add(TAG, ": markConversationRead: threadId=" + threadId);
        if (vmaConversationListController != null) {
            // Passes this manager's context along with the thread id, because the controller's
            // read-marking call takes one.
            vmaConversationListController.markConversationRead(context, threadId);
        }
    }

    /**
     * Emergency-address, PRID and activity callbacks here and below are received but not acted on.
     */
    @Override
    public void onAlternateEmergencyAddresses(String oblafenClientId, EmergencyAddress[] emergencyAddresses) {

    }

    @Override
    public void onApplicationStateChange(boolean isForeground) {
        Log.add(TAG, ": onApplicationStateChange: isForeground=" + isForeground);
        // Foreground and background changes are forwarded to the provisioning controller via
        // setAppStatusChanged.
        setAppStatusChanged(isForeground);
    }

    @Override
    public void onChangeEmergencyAddressFailed(String oblafenClientId, int statusCode, String message) {

    }

    @Override
    public void onChangedEmergencyAddress(String oblafenClientId, String houseNumber, String streetNamePreModifier, String streetName, String streetNamePostModifier, String city, String state, String zip) {

    }

    @Override
    public void onClientStateChanged(String oblafenClientId, ClientState newState) {
        Log.add(TAG, ": onClientStateChanged: oblafenClientId=" +
                oblafenClientId + ", newState=" + newState);
        // Before init completes, provisioning is deferred for any new state, connected or not.
        // After init, only a connected state starts provisioning; other states are only logged.
        boolean hasInitCompleted = vmaProvisioningController.hasInitCompleted();
        Log.add(TAG, ": onClientStateChanged: hasInitCompleted=" + hasInitCompleted);
        if (!hasInitCompleted) {//provision after VMA init done
            provisionOnInit = true;
            Log.add(TAG, ": onClientStateChanged: provisionOnInit");
        } else if (newState.isConnected()) {
            vmaProvisioningController.startVMAProvisioning();
        }
    }

    @Override
    public void onEmergencyAddressNeeded(String oblafenClientId, int errorCode, String errorText) {

    }

    @Override
    public void onNewCurrentActivity(Activity newActivity) {

    }

    @Override
    public void onPridResponse(String oblafenClientId, PridDevice[] pridDevices) {

    }

    @Override
    public void onPridResponseFail(String oblafenClientId, int reason, int primaryStatusCode, String oblafenPridResponse, String s) {

    }

    @Override
    public void onProvisioningFailed(String oblafenClientId, ProvisioningFault faultCode, String eventId, String message) {

    }

    @Override
    public void onProvisioningStepChanged(String oblafenClientId, ProvisioningStep step) {
        // Acts only on the OTP prompt step and only in OTT app mode; every other step or mode is
        // ignored. The reset runs on a new thread, so the listener callback returns without
        // waiting for VMASDK.Reset.
        if(step == ProvisioningStep.STATE_PROMPT_OTP) {//reset the VMA SDK in OTT mode
            if(EnhancedDialerModeHelper.getAppMode(context) == AppMode.OTT) {
                Log.addLog(TAG, ": onProvisioningStepChanged: reset VMA SDK");
                new Thread(() -> {
                    Log.add(TAG, ": onProvisioningStepChanged: resetThread");
                    VMASDK.Reset(context, true);
                }).start();
            }
        }
    }

    @Override
    public void onProvisioningSucceeded(String oblafenClientId) {

    }

    @Override
    public void onQueriedEmergencyAddress(String oblafenClientId, String houseNumber, String streetNamePreModifier, String streetName, String streetNamePostModifier, String city, String state, String zip) {

    }

    @Override
    public void onQueryEmergencyAddressFailed(String oblafenClientId, int errorCode, String errorText) {

    }

    @Override
    public void onRemovePridResponse(String oblafenClientId, boolean isItMe) {
        Log.add(TAG, ": onRemovePridResponse: oblafenClientId=" + oblafenClientId + ", isItMe=" + isItMe);
        // Resets VMA SDK components only when the removed PRID is this device. Removals of other
        // devices are only logged.
        if (isItMe) {
            vmaProvisioningController.resetVmaSdkComponents();
        }
    }

    @Override
    public void onVmaInitCompleted() {
        Log.add(TAG, ": onVmaInitCompleted");
        // SDK components are set up before the controllers are initialized, and deferred
        // provisioning runs last. The flag is cleared before provisioning starts, so a later
        // completion does not provision again unless a new request sets it.
        vmaProvisioningController.initVmaSdkComponents();
        initVmaControllers();
        Log.add(TAG, ": onVmaInitCompleted: provisionOnInit=", provisionOnInit);
        if (provisionOnInit) {
            provisionOnInit = false;
            vmaProvisioningController.startVMAProvisioning();
        }
    }

    @Override
    public void removeConversationQueryListener(ConversationsQueryListener listener) {
        Log.add(TAG, ": removeConversationQueryListener: listener=" + listener);
        // Unlike the delete and load calls, the remove-listener calls use the controllers without
        // a null check.
        vmaConversationListController.removeConversationQueryListener(listener);
    }

    @Override
    public void removeMessageListener(VmaMessageListener listener) {
        Log.add(TAG, ": removeMessageListener: listener=" + listener);
        vmaMessageStoreController.removeMessageListener(listener);
    }

    @Override
    public void removeSyncListener(VmaSyncListener listener) {
        Log.add(TAG, ": removeSyncListener: listener=" + listener);
        vmaSyncController.removeSyncListener(listener);
    }

    @Override
    public void sendMediaMessage(long threadId, ArrayList<VmaMedia> itemsList, String deliveryTimeStamp) {
        Log.add(TAG, ": sendMediaMessage: threadId=" + threadId +
                ", attachmentItemsList=" + itemsList + ", msg=" + deliveryTimeStamp);
        // Hands the media to the store controller first, then leaves emergency callback mode, and
        // does the same for text. The third parameter is logged as msg but passed on as the
        // delivery timestamp.
        vmaMessageStoreController.sendMediaMessage(threadId, itemsList, deliveryTimeStamp);
        EmergencyCallbackMode.removeEmergencyCallbackMode(context);
    }

    @Override
    public void sendTextMessage(long threadId, String msgText) {
        Log.add(TAG, ": sendTextMessage: threadId=" + threadId + ", text=" + msgText);
        vmaMessageStoreController.sendTextMessage(threadId, msgText);
        EmergencyCallbackMode.removeEmergencyCallbackMode(context);
    }

    /**
     * Public entry point also used by onApplicationStateChange. Both paths end in the provisioning
     * controller's setAppStatusChanged.
     */
    public void setAppStatusChanged(boolean isForeground) {
        Log.add(TAG, ": setAppStatusChanged: isForeground=", isForeground);
        vmaProvisioningController.setAppStatusChanged(isForeground);
    }

    @Override
    public void setAutoSignatureEnabled(boolean isEnabled) {
        Log.add(TAG, ": setAutoSignatureEnabled: isEnabled=" + isEnabled);
        // Auto-signature, read-report and read-receipt settings are written straight to the
        // ApplicationSettings singleton. None of them goes through a controller.
        ApplicationSettings.getInstance().setAutoSignatureEnabled(isEnabled);
    }

    @Override
    public void setAutoSignatureText(String autoSignatureText) {
        Log.add(TAG, ": setAutoSignatureText: text=" + autoSignatureText);
        ApplicationSettings.getInstance().setAutoSignatureText(autoSignatureText);
    }

    @Override
    public void setRequestReadReceipt(boolean requestReport) {
        Log.add(TAG, ": setRequestReadReceipt: isEnabled=" + requestReport);
        // setRequestReadReciept is the ApplicationSettings method name as spelled there; the
        // boolean is forwarded unchanged.
        ApplicationSettings.getInstance().setRequestReadReciept(requestReport);
    }

    @Override
    public void setSendReadReport(boolean sendReport) {
        Log.add(TAG, ": setSendReadReport: isEnabled=" + sendReport);
        ApplicationSettings.getInstance().setSendMMSReadReport(sendReport);
    }

    @Override
    public void startProvisioningManually() {
        Log.add(TAG, ": startProvisioningManually");
        boolean hasInitCompleted = vmaProvisioningController.hasInitCompleted();
        Log.add(TAG, ": startProvisioningManually: hasInitCompleted=" + hasInitCompleted);
        // Same deferral rule as onClientStateChanged, but with no connection check once init is
        // done. On the deferred path isProvisioningTest is left unchanged. It is cleared only when
        // provisioning starts immediately.
        if (!hasInitCompleted) {//provision after VMA init done
            provisionOnInit = true;
        } else {
            isProvisioningTest = false;
            vmaProvisioningController.startVMAProvisioning();
        }
    }

    @Override
    public void startProvisioningWithToken(String aspToken) {
        Log.add(TAG, ": startProvisioningWithToken");
        // Token provisioning is never deferred. It goes to the controller whether or not init has
        // completed, and ignores provisionOnInit.
        vmaProvisioningController.startVMATokenProvisioning(aspToken);
    }

    @Override
    public void startSync() {
        Log.add(TAG, ": startSync");
        // startOnDemnadSync is the SyncClient method name as spelled there. This on-demand sync is
        // also the path push notifications take.
        SyncClient.getInstance().startOnDemnadSync();
    }
}
