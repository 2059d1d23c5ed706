/*
 * Coordinates the messaging screen: it loads favorite and searched contacts into the lists that
 * the composer adapters read, shows or hides banners and views according to the messaging
 * provisioning state, and turns a send tap into text or media send tasks. Contact loads are
 * Runnables queued through ThreadManager. Each one builds its rows in local lists, posts the
 * refill of the shared list to handler, and then posts the view notification, so the Handler's
 * first-in-first-out order keeps the refill ahead of the notify. The currentFillTask and
 * currentFavoriteFillTask fields mark the newest load, so a superseded load drops its query
 * results. Sends go through a MessagingThreadPool that createMessagingThread must build first, and
 * the view setters must run before the notify and banner methods touch the views they store.
 */
package com.meldevo.beam.controllers;

import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.adapters.MessageComposerAdapter;
import com.meldevo.beam.adapters.MessageComposerFavoriteAdapter;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.messaging.MessagingThreadFactory;
import com.meldevo.beam.messaging.MessagingThreadPool;
import com.meldevo.beam.messaging.helper.ReceiverEntryParser;
import com.meldevo.beam.messaging.task.SendMediaMessageTask;
import com.meldevo.beam.messaging.task.SendTextMessageTask;
import com.meldevo.beam.model.ForwardableMessage;
import com.meldevo.beam.model.LocationShareAttachmentItem;
import com.meldevo.beam.task.contact.picker.BitmapWorkerTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.view.MessagingBottomBarView;
import com.meldevo.beam.views.view.MessagingContentView;
import com.meldevo.beam.views.view.MessagingTopBarView;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.threads.ThreadManager;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import oblafen.contacts.ContactFavoriteEntry;
import oblafen.contacts.ContactSearchEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.messaging.model.MediaType;
import oblafen.messaging.model.ReceiverEntry;
import oblafen.vma.VmaConversation;
import oblafen.vma.VmaMedia;

public class MessagingController
{
    private static final String TAG = "MessagingController";
    private MessageComposerAdapter adapter;
    /**
     * Both favorite adapters stay null until setPersonalFavoriteGridView and
     * setBusinessFavoriteGridView supply them, and notifyFavoriteListChanged dereferences them
     * without a check.
     */
    private MessageComposerFavoriteAdapter personalFavoriteAdapter=null;
    private MessageComposerFavoriteAdapter businessFavoriteAdapter=null;
    /**
     * The three lists are final and are handed out by their getters to the adapters. The fill
     * tasks change them only inside handler.post blocks, never directly on the thread that runs
     * the task.
     */
    private final ArrayList<ContactSearchEntry> searchList = new ArrayList<>();
    private final ArrayList<ContactFavoriteEntry> personalFavoriteList = new ArrayList<>();
    private final ArrayList<ContactFavoriteEntry> businessFavoriteList = new ArrayList<>();
    /**
     * Set to true by fillFavoriteContactList and cleared only at the end of the block that
     * notifyFavoriteListChanged posts, so it covers the whole load-and-display cycle.
     */
    private boolean isLoadingFavoriteContact=false;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the controller. Every list refill and view update in this class is posted
     * here.
     */
    private final Handler handler=new Handler();
    /**
     * Gates refreshFavoriteContactList: the reload and cache wipe happen only while this is true,
     * and that method resets it to false.
     */
    private boolean isContactListChanged=false;
    private View personalFavoritesHeader;
    private View personalFavoriteGridView;
    private View businessFavoritesHeader;
    private View businessFavoriteGridView;
    private View favoritesEmptyView;
    private View messagingDisabledAlertBanner;
    private View messagingDisabledAlertContainer;
    private View messagingDisabledAlertBannerProgress;
    private View messagingDisabledAlertBannerTapToRetry;
    /**
     * Blocks repeated taps on the disabled-messaging banner while a manual provisioning attempt is
     * running. refreshMessagingDisabledBanner is the only place that clears it.
     */
    private boolean disableRetryClick;
    private ContactsDBFacade contactsDBFacade;

    /**
     * Static, so it is shared by every controller. Both refreshMessageContentView overloads do
     * nothing while it is false.
     */
    public static boolean isMessagePreviewEnabled = true;

    private HomeFragmentsViewsController fragViewsController = HomeFragmentsViewsController.getInstance();
    private MessagingBottomBarView messagingBottomBarView;
    private MessagingTopBarView messagingTopBarView;
    private MessagingContentView messagingContentView;
    private MessagingFragment messagingFragment;
    
    private GridView searchGridView;
    /**
     * Identity token for the newest favorite load. A FillFavoriteListTask compares itself with
     * this field to decide whether its results still count.
     */
    private FillFavoriteListTask currentFavoriteFillTask = null;
    /**
     * Identity token for the newest search load. fillSearchContactList overwrites it, so any
     * earlier task still running finds itself superseded and discards its contact matches.
     */
    private FillContactSearchListTask currentFillTask = null;

    /**
     * Null until createMessagingThread runs. sendMessageText and sendMediaMessage execute their
     * tasks on it.
     */
    private MessagingThreadPool threadPool;

    /**
     * Stores the fragment and the three bars and builds the contacts database facade from the
     * SDK's application context. The favorite grids, the empty view and the banner views arrive
     * later through the setters.
     */
    public MessagingController(MessagingFragment messagingFragment, GridView gridViewSearch, MessagingTopBarView topBarView, MessagingContentView contentView, MessagingBottomBarView bottomBarView) {
        Log.add(TAG, ": <CREATE>");
        this.contactsDBFacade = new ContactsDBFacade(VerizonSDK.getInstance().getApplicationContext());
        this.messagingFragment = messagingFragment;
        this.searchGridView = gridViewSearch;
        this.messagingBottomBarView = bottomBarView;
        this.messagingTopBarView = topBarView;
        this.messagingContentView = contentView;
    }

    /**
     * Ignores a null message. Otherwise it hides the viewer and messaging fragments, then shows
     * messaging again with the forward bundle, so the messaging screen is opened anew with that
     * message instead of keeping its earlier state.
     */
    public static void forwardMessage(ForwardableMessage forwardMessage) {
        Log.add("MessagingController: forwardMessage: forwardMessage=", forwardMessage);
        if (forwardMessage != null) {
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.VIEWER.name(), false);
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), false);
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(),
                    MessagingFragment.getForwardMessageBundle(forwardMessage), true);
        }
    }

    /**
     * Converts each favorite database row of the requested kind (business when true, personal when
     * false) into a favorite entry. A null database result yields an empty list rather than null.
     */
    private ArrayList<ContactFavoriteEntry> getAllCallableFavoriteContact(boolean isBusiness) {
        Log.add("MessagingController: getAllCallableFavoriteContact");
        ArrayList<DBContactPhoneEntry> dbContactList = this.contactsDBFacade.getCallableFavoriteContactList(isBusiness);
        ArrayList<ContactFavoriteEntry> contactSearchEntryList = new ArrayList<ContactFavoriteEntry>();
        Log.add("MessagingController: getAllCallableFavoriteContact: dbContactList.size() =", dbContactList != null ? dbContactList.size() : null);
        if (dbContactList != null) {
            // If a conversion throws part way through, the exception is only logged and the
            // entries converted before it are still returned.
            try {
                if (dbContactList.size() > 0){
                    for(DBContactPhoneEntry dbContactPhoneEntry : dbContactList){
                        contactSearchEntryList.add(dbContactPhoneEntry.toCallableFavoriteContactEntry());
                    }
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
        Log.add("MessagingController: getAllCallableFavoriteContact contactSearchEntryList.size() =", contactSearchEntryList.size());
        return contactSearchEntryList;
    }

    /**
     * Runs the query against the callable-contact table and keeps the rows that
     * toContactPhoneSearchEntry turns into non-null entries. Exceptions are logged and leave a
     * partial result.
     */
    private ArrayList<ContactSearchEntry> getAllContactWithSearch(String query) {
        Log.add("MessagingController: getAllContactWithSearch");
        ArrayList<DBContactPhoneEntry> dbContactList = this.contactsDBFacade.getCallableContactListWithSearch(query, false);
        ArrayList<ContactSearchEntry> contactSearchEntryList = new ArrayList<ContactSearchEntry>();
        Log.add("MessagingController: getAllContactWithSearch: dbContactList.size() =", dbContactList != null ? dbContactList.size() : null);
        if (dbContactList != null) {
            try {
                if(dbContactList.size() > 0){
                    // The T9 pattern is compiled once per query and shared by every row. When
                    // getT9RegexSearch returns an empty string, the pattern stays null and is
                    // passed to each row as null.
                    Pattern p = null;
                    String t9QueryRegex = NumberUtils.getT9RegexSearch(query);
                    if (!TextUtils.isEmpty(t9QueryRegex)) {
                        p = Pattern.compile(t9QueryRegex);
                    }
                    for(DBContactPhoneEntry dbContactPhoneEntry : dbContactList){
                        ContactSearchEntry contactSearchEntry = dbContactPhoneEntry.toContactPhoneSearchEntry(query, p);
                        if(contactSearchEntry != null){
                            contactSearchEntryList.add(contactSearchEntry);
                        }
                    }
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
        }
        Log.add("MessagingController: getAllContactWithSearch contactSearchEntryList.size() =", contactSearchEntryList.size());
        return contactSearchEntryList;
    }



    /*****************************************************************************************************
     Public helper method
     *****************************************************************************************************/

    public void clear(boolean fullClear) {
        // Resetting the bottom bar is optional, but the content controller is cleared on every
        // call.
        Log.add(TAG, ": clear");
        if (fullClear) {
            this.messagingBottomBarView.clear();
        }
        this.messagingContentView.getMessagingContentController().clear();
    }

    /**
     * The message text is reset only when the bottom bar has an edit text. The top bar's
     * completion text is cleared unconditionally.
     */
    public void clearEditTextOnFinish(){
        this.messagingTopBarView.getMessagingTopBarController().clearCompletionViewEditText();
        if (this.messagingBottomBarView.getMessageEditText() != null) {
            this.messagingBottomBarView.setComposedMessageText("");
        }
    }

    /**
     * Must run before any send. With a null threadPool, sendMessageText and sendMediaMessage throw
     * inside their try blocks and the send is only logged.
     */
    public void createMessagingThread(){
        Log.add(TAG, ": createMessagingThread");
        MessagingThreadFactory threadFactory = new MessagingThreadFactory(1);
        // An ArrayBlockingQueue has a fixed capacity, so at most 100 send tasks can wait here at
        // once.
        BlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(100);
        this.threadPool = new MessagingThreadPool(1, 100, Long.MAX_VALUE, TimeUnit.NANOSECONDS, blockingQueue, threadFactory);
    }

    public void fillFavoriteContactList() {
        Log.add("MessagingController: fillFavoriteContactList");
        // The flag is raised before the task is queued, so isLoadingFavoriteSearch reports true
        // from this call until the posted notify block finishes.
        this.isLoadingFavoriteContact = true;
        currentFavoriteFillTask = new FillFavoriteListTask();
        ThreadManager.queueTask(currentFavoriteFillTask, 0);
    }
    
    public void fillSearchContactList(boolean scrollTop) {
        Log.add("MessagingController: fillSearchContactList");
        // The search text is read now, on the calling thread, and frozen into the task. Assigning
        // currentFillTask marks every earlier search task as stale.
        currentFillTask = new FillContactSearchListTask(messagingTopBarView.getCurrentCompletionViewSearch(), scrollTop);
        ThreadManager.queueTask(currentFillTask, 0);
    }

    public MessageComposerAdapter getAdapter() {
        return adapter;
    }

    public ArrayList<ContactFavoriteEntry> getBusinessFavoriteList() {
        return businessFavoriteList;
    }

    /**
     * Returns null when the content view is missing. Otherwise it delegates to the content
     * controller, which may itself return null.
     */
    public VmaConversation getCurrentConversation() {
        return (this.messagingContentView != null)?this.messagingContentView.getMessagingContentController().getCurrentConversation():null;
    }

    public MessagingFragment getFragment() {
        return this.messagingFragment;
    }

    public ArrayList<ContactFavoriteEntry> getPersonalFavoriteList() {
        return personalFavoriteList;
    }

    public ArrayList<ContactSearchEntry> getSearchList() {
        return searchList;
    }

    public MessagingTopBarView getMessagingTopBarView() {
        return this.messagingTopBarView;
    }
    
    public MessagingThreadPool getThreadPool() {
        return this.threadPool;
    }

    public void hideLoadingView() {
        this.messagingFragment.setMessagingLoadingViewVisibility(false);
    }

    public boolean isAbleToSendMessage() {
        // Sending is allowed when either condition holds: the app is the enhanced default
        // messaging app, or the messaging manager reports it is provisioned.
        boolean isAbleToSendMsg = VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDefaultMessagingApp() ||
                VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned();
        Log.add(TAG, ": isAbleToSendMessage=", isAbleToSendMsg);
        return isAbleToSendMsg;
    }
    
    public boolean isLoadingFavoriteSearch() {
        return this.isLoadingFavoriteContact;
    }
    
    /**
     * Requires setPersonalFavoriteGridView, setBusinessFavoriteGridView and setFavoritesEmptyView
     * to have been called, because the posted block uses those views and adapters directly.
     */
    public void notifyFavoriteListChanged(){
        Log.add("MessagingController: notifyFavoriteListChanged");


        if (VerizonSDK.getInstance().getApplicationContext() != null) {
            // Posted after the refill that FillFavoriteListTask queues, so the adapters are
            // notified only after the lists hold the new entries.
            this.handler.post(() -> {
                this.personalFavoriteAdapter.notifyDataSetChanged();
                this.businessFavoriteAdapter.notifyDataSetChanged();
                // Each section's header and grid are hidden together when that section's list is
                // empty. For example, three personal and zero business favorites show only the
                // personal section.
                boolean isPersonalFavoriteEmpty = this.personalFavoriteList.size()==0;
                this.personalFavoritesHeader.setVisibility(isPersonalFavoriteEmpty ? View.GONE : View.VISIBLE);
                personalFavoriteGridView.setVisibility(isPersonalFavoriteEmpty ? View.GONE : View.VISIBLE);
                boolean isBusinessFavoriteEmpty = this.businessFavoriteList.size()==0;
                this.businessFavoritesHeader.setVisibility(isBusinessFavoriteEmpty ? View.GONE : View.VISIBLE);
                businessFavoriteGridView.setVisibility(isBusinessFavoriteEmpty ? View.GONE : View.VISIBLE);

                // The shared empty view appears only when both lists are empty, and it is hidden
                // as soon as either list has an entry.
                this.favoritesEmptyView.setVisibility(isPersonalFavoriteEmpty && isBusinessFavoriteEmpty ? View.VISIBLE : View.GONE);
                this.isLoadingFavoriteContact = false;

            });
        }
    }

    /**
     * Posts a refresh of the search grid and the surrounding state. The caller decides whether the
     * grid jumps back to its first row.
     */
    public void notifyListChanged(boolean scrollToBeginning) {
        Log.add("MessagingController: notifyListChanged");
        if (VerizonSDK.getInstance().getApplicationContext() != null) {
            this.handler.post(() -> {
                try {
                    // Favorites are shown only while the top bar's search text is empty. Any typed
                    // text swaps them out for the search grid.
                    if (!TextUtils.isEmpty(messagingTopBarView.getCurrentCompletionViewSearch())) {
                        messagingFragment.showFavoriteView(false);
                    } else {
                        messagingFragment.showFavoriteView(true);
                    }
                    adapter.notifyDataSetChanged();
                    hideLoadingView();
                    getMessagingTopBarView().hideLoadingView();
                    if (getFragment() != null) {
                        // The send button is refreshed only while a fragment is attached. The
                        // loading views above are hidden either way.
                        messagingBottomBarView.updateSendButton();
                    }
                    if (scrollToBeginning) {
                        // A second post puts the scroll behind everything already queued,
                        // including this block, so it runs after the adapter notification. A
                        // failure inside setSelection is swallowed.
                        handler.post(() -> {
                            try {
                                searchGridView.setSelection(0);
                            } catch (Exception e) {

                            }
                        });
                    }
                } catch (Exception e) {//Exception during notifyView(Adapter)
                    Log.add("MessagingController: notifyListChanged: Exception during notify view");
                    Log.printStackTrace(e);
                }
            });
        }

    }

    /**
     * In composer mode the chosen contacts become receivers and the screen switches to display
     * mode before the message is sent. Media goes out when attachments exist, and text otherwise.
     */
    public void onHandleSendClicked(String messageToSend, ArrayList<VmaMedia> attachmentList) {
        Log.add(TAG, ": onHandleSendClicked");
        this.messagingTopBarView.getComposerModeCompletionView().allowCollapse(false);
        
        try {
            final MessagingFragment.MESSAGING_MODE messagingMode = this.messagingFragment.getMessagingMode();
            if (messagingMode == MessagingFragment.MESSAGING_MODE.COMPOSER_MODE) {
                ArrayList<ReceiverEntry> receiverList = ReceiverEntryParser.createReceiverEntryList(this.messagingTopBarView.getAddedContactPhoneEntryList());

                // Nothing is sent when no receiver could be parsed, and the screen stays in
                // composer mode.
                if (receiverList.size() == 0) {
                    return;
                }
                // Keyed by normalized number, so duplicate receivers collapse to the last one
                // seen, and the map's iteration order follows the number strings rather than the
                // order they were entered.
                SortedMap<String, ReceiverEntry> receiverSortedMap = new TreeMap<String, ReceiverEntry>();
                for (ReceiverEntry receiverEntry : receiverList) {
                    if (receiverEntry != null) {
                        receiverSortedMap.put(receiverEntry.normalizedNumber, receiverEntry);
                    }
                }
                this.messagingTopBarView.setReceiverEntrySortedMap(receiverSortedMap, true, true);
                this.messagingFragment.showConversationContentView();
                this.messagingFragment.setMessagingMode(MessagingFragment.MESSAGING_MODE.DISPLAY_MODE);
            }

            // A null or empty attachment list sends plain text. Even when the message text is
            // empty, sendMessageText falls back to the composed text.
            if (attachmentList != null && !attachmentList.isEmpty()) {
                sendMediaMessage(messageToSend, attachmentList);
            } else {
                sendMessageText(messageToSend);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
    
    /**
     * Taps are ignored while a retry is already pending, that is, while disableRetryClick is true.
     */
    public void onMessageHistoryDisabledAlertBannerClick() {
        Log.addLog(TAG, ": onMessageHistoryDisabledAlertBannerClick: disableRetryClick=", disableRetryClick);
        if(disableRetryClick) {
            return;
        }

        // When the app is enhanced but not the default messaging app, a tap only shows the dialog.
        // It neither sets disableRetryClick nor starts provisioning.
        if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedNotDefaultMessagingApp()) {
            //Show Messaging Disabled alert
            VerizonDialogFragmentManager.show(VerizonDialogFragment.getMessagingDisabledBundle());
        }
        else{
            // The progress indicator replaces the tap-to-retry label only when both views have
            // been supplied. Otherwise the retry still starts, just without that feedback.
            if(messagingDisabledAlertBannerProgress!=null && messagingDisabledAlertBannerTapToRetry!=null) {
                messagingDisabledAlertBannerProgress.setVisibility(View.VISIBLE);
                messagingDisabledAlertBannerTapToRetry.setVisibility(View.GONE);
            }
            // The flag is set before provisioning starts, so a second tap during the attempt
            // returns early. refreshMessagingDisabledBanner re-enables taps.
            disableRetryClick = true;
            VerizonSDK.getInstance().getVmaMessagingManager().startProvisioningManually();
        }
    }

    /**
     * Resets the composer after a media send: it clears the attachments, closes the attachment
     * list if it is visible, and empties the message text.
     */
    public void onSendMediaMessageComplete() {
        Log.addLog(TAG, ": onSendMediaMessageComplete");
        this.messagingBottomBarView.getController().clearAttachmentsList();
        // toggleAttachmentList is called only when the list is visible, so that toggling closes it
        // instead of opening a hidden list.
        if (this.messagingBottomBarView.getAttachmentsRecyclerView() != null && this.messagingBottomBarView.getAttachmentsRecyclerView().getVisibility() == View.VISIBLE) {
            this.messagingBottomBarView.toggleAttachmentList();
        }
        this.messagingBottomBarView.setComposedMessageText("");
        Log.addLog(TAG, ": onSendMediaMessageComplete: DONE");
    }

    public void refreshFavoriteContactList() {
        Log.add(TAG, ": refreshFavoriteContactList");
        // The favorite avatar caches are wiped for both favorite kinds (true and false) and the
        // initials cache is wiped as well, so that reloaded favorites do not show avatars from
        // before the change.
        if (this.isContactListChanged) {
            AvatarCache.getInstance().clearFavoriteAvatarCache(true);
            AvatarCache.getInstance().clearFavoriteAvatarCache(false);
            AvatarCache.getInstance().clearFavoriteInitialCache();
            this.fillFavoriteContactList();
            this.isContactListChanged=false;
        }
    }

    /**
     * Rebuilds the receivers from the top bar's contacts and reloads the conversation, then shows
     * the conversation area only when it already holds messages. The method does nothing unless
     * provisioned and preview is enabled.
     */
    public void refreshMessageContentView() {
        boolean isVMAProvisioned = VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned();
        Log.add(TAG, ": refreshMessageContentView:  isVMAProvisioned=", isVMAProvisioned);
        if (isVMAProvisioned && isMessagePreviewEnabled) {
            ArrayList<ReceiverEntry> receiverList = ReceiverEntryParser.createReceiverEntryList(this.messagingTopBarView.getAddedContactPhoneEntryList());

            SortedMap<String, ReceiverEntry> receiverSortedMap = new TreeMap<String, ReceiverEntry>();
            for (ReceiverEntry receiverEntry : receiverList) {
                // The same normalized-number key as in onHandleSendClicked applies, so duplicate
                // receivers collapse to one.
                receiverSortedMap.put(receiverEntry.normalizedNumber, receiverEntry);
            }
            this.messagingContentView.getMessagingContentController().setReceiverEntryList(receiverSortedMap);
            this.messagingContentView.updateConversation();
            if (this.getCurrentConversation() != null && this.getCurrentConversation().messageCount > 0) {
                this.messagingFragment.showConversationContentView();
            } else {
                this.messagingFragment.hideConversationContentView();
            }
        }
    }

    /**
     * Uses receivers that the caller has already built. The conversation is reloaded only when
     * isCreateNewConversation is true; otherwise the controller keeps its current conversation
     * with the new receiver map.
     */
    public void refreshMessageContentView(SortedMap<String, ReceiverEntry> receiverEntrySortedMap, boolean isCreateNewConversation) {

        boolean isVMAProvisioned = VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned();
        Log.add(TAG, ": refreshMessageContentView:  isVMAProvisioned=", isVMAProvisioned);
        if (isVMAProvisioned && isMessagePreviewEnabled) {
            this.messagingContentView.getMessagingContentController().setReceiverEntryList(receiverEntrySortedMap);

            if(isCreateNewConversation){
                this.messagingContentView.updateConversation();
            }

            // Display mode always shows the conversation area, even when it is empty. In other
            // modes the area is shown only when the current conversation has at least one message.
            if (this.messagingFragment.getMessagingMode() == MessagingFragment.MESSAGING_MODE.DISPLAY_MODE || (this.getCurrentConversation() != null && this.getCurrentConversation().messageCount > 0)) {
                this.messagingFragment.showConversationContentView();
            } else {
                this.messagingFragment.hideConversationContentView();
            }
        }
    }

    public void refreshMessagingDisabledBanner()
    {
        Log.add(TAG, ": refreshMessagingDisabledBanner");
        // Re-enables banner taps on every refresh, including when the banner view is missing.
        disableRetryClick=false;
        if(this.messagingDisabledAlertBanner !=null) {
            // Not being the default messaging app wins over provisioning: the banner stays visible
            // with tap-to-retry even if provisioning succeeded.
            if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedNotDefaultMessagingApp()){
                Log.add(TAG, ": refreshMessagingDisabledBanner: isEnhancedNotDefaultMessagingApp");
                messagingDisabledAlertBanner.setVisibility(View.VISIBLE);
                if(messagingDisabledAlertBannerProgress!=null && messagingDisabledAlertBannerTapToRetry!=null) {
                    messagingDisabledAlertBannerProgress.setVisibility(View.GONE);
                    messagingDisabledAlertBannerTapToRetry.setVisibility(View.VISIBLE);
                }
            }
            else {
                // When the app is not in that state, provisioning alone decides. Provisioned hides
                // the banner; not provisioned shows it with tap-to-retry and hides the progress
                // indicator.
                boolean isVMASDKProvisioned = VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned();
                if (isVMASDKProvisioned) {
                    Log.add(TAG, ": refreshMessagingDisabledBanner: isVMASDKProvisioned=true, hide banner");
                    this.messagingDisabledAlertBanner.setVisibility(View.GONE);
                } else {
                    Log.add(TAG, ": refreshMessagingDisabledBanner: isVMASDKProvisioned=false, show banner");
                    this.messagingDisabledAlertBanner.setVisibility(View.VISIBLE);
                    if(messagingDisabledAlertBannerProgress!=null && messagingDisabledAlertBannerTapToRetry!=null) {
                        messagingDisabledAlertBannerProgress.setVisibility(View.GONE);
                        messagingDisabledAlertBannerTapToRetry.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public void refreshViewsVMAProvisioning() {
        if (VerizonSDK.getInstance().getApplicationContext() != null) {
            // Unlike refreshMessagingDisabledBanner, this uses isAbleToSendMessage, so being the
            // default messaging app alone is enough to hide the alert container.
            boolean isVMASDKProvisioned = isAbleToSendMessage();
            Log.add(TAG, ": refreshViewsVMAProvisioning: isAbleToSendMsg=", isVMASDKProvisioned);
            this.messagingBottomBarView.refreshViewsVMAProvisioning();
            this.messagingTopBarView.refreshViewsVMAProvisioning(isVMASDKProvisioned);
            if(this.messagingDisabledAlertContainer !=null) {
                this.messagingDisabledAlertContainer.setVisibility(isVMASDKProvisioned ? View.GONE : View.VISIBLE);
            }
        }
    }
    
    /**
     * Sends each location attachment as its own text message and queues the remaining attachments
     * as a single media task. The method does nothing without a current conversation whose
     * threadId differs from -1.
     */
    public void sendMediaMessage(String messageToSend, ArrayList<VmaMedia> attachmentList) {
        try {
            Log.addLog(TAG, ": sendMediaMessage: messageToSend=", messageToSend);
            VmaConversation currentConversation = this.getCurrentConversation();
            if (currentConversation != null && currentConversation.threadId != -1L) {
                // Empty or null text falls back to whatever is currently typed in the bottom bar.
                String text = TextUtils.isEmpty(messageToSend) ? this.messagingBottomBarView.getComposedMessageText() : messageToSend;

                // Attachments passed in take precedence, and the bottom bar's attachment list is
                // used only when the argument is null.
                if(attachmentList==null){
                    attachmentList = this.messagingBottomBarView.getController().getAttachmentsList();
                }

                Log.addLog(TAG, ": sendMediaMessage: attachmentList.size()=", attachmentList.size());
                // Removals go to this copy because removing from attachmentList while the loop
                // iterates over it would throw ConcurrentModificationException.
                ArrayList<VmaMedia> tmpAttachmentList = new ArrayList<>(attachmentList);
                for (VmaMedia vmaMedia : attachmentList) {
                    if (vmaMedia instanceof LocationShareAttachmentItem) {
                        Log.addLog(TAG, ": sendMediaMessage: LocationShareAttachmentItem=", vmaMedia);
                        if (!TextUtils.isEmpty(text)) {
                            text += "\n";
                        }
                        // Example: with text "Hi" and one location whose address is A and map URL
                        // is U, the message sent is "Hi\nA\nU". With empty text it is "A\nU".
                        String addressMessage = text + ((LocationShareAttachmentItem) vmaMedia).address;
                        addressMessage += "\n";
                        addressMessage += ((LocationShareAttachmentItem) vmaMedia).mapsUrl;
                        ((LocationShareAttachmentItem) vmaMedia).mediaType = MediaType.TEXT;
                        sendMessageText(addressMessage);
                        tmpAttachmentList.remove(vmaMedia);
                        // The typed text rides only with the first location message, and the media
                        // task that follows then gets empty text.
                        text = "";
                    }
                }

                // When every attachment was a location, no media task is queued and the composer
                // is reset here directly.
                if (!tmpAttachmentList.isEmpty()) {
                    Log.addLog(TAG, ": sendMediaMessage: tmpAttachmentList is not empty sending the attachments");
                    SendMediaMessageTask sendMediaMessageTask = new SendMediaMessageTask(this.messagingContentView.getMessagingContentController(), tmpAttachmentList, text);
                    this.threadPool.execute(sendMediaMessageTask);
                } else {
                    this.onSendMediaMessageComplete();
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public void sendMessageText(String messageToSend) {
        Log.addLog(TAG, ": sendMessageText: messageToSend=", messageToSend);
        try {
            // Empty or null input is replaced by the bottom bar's composed text before the task is
            // created.
            messageToSend = TextUtils.isEmpty(messageToSend) ? this.messagingBottomBarView.getComposedMessageText() : messageToSend;
            SendTextMessageTask sendMessageTextTask = new SendTextMessageTask(this.messagingContentView.getMessagingContentController(), messageToSend);
            // The task is only queued on threadPool. The send itself happens later on that pool.
            this.threadPool.execute(sendMessageTextTask);

        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    public void setAdapter(MessageComposerAdapter messageComposerAdapter) {
        this.adapter = messageComposerAdapter;
    }

    /**
     * Starts a new BitmapWorkerTask on every call to fill the two avatar views for the entry.
     * isFromCache is passed through unchanged.
     */
    public void setAvatar(ContactFavoriteEntry entry, ImageView imgAvatar, TextView txtAvatar, boolean isFromCache)
    {

        BitmapWorkerTask task = new BitmapWorkerTask(
                VerizonSDK.getInstance().getApplicationContext(), entry, imgAvatar, txtAvatar, isFromCache);

        task.execute();
    }
    
    /**
     * Supplies the business section's views and adapter that notifyFavoriteListChanged needs. The
     * personal setter below does the same for the personal section.
     */
    public void setBusinessFavoriteGridView(View businessFavoriteGridView, MessageComposerFavoriteAdapter businessFavoriteAdapter, View businessFavoritesHeader) {
        this.businessFavoriteGridView = businessFavoriteGridView;
        this.businessFavoriteAdapter = businessFavoriteAdapter;
        this.businessFavoritesHeader=businessFavoritesHeader;
    }

    public void setFavoritesEmptyView(View favoritesEmptyView){
        this.favoritesEmptyView = favoritesEmptyView;
    }

    public void setMessagingDisabledAlertBanner(View alertBanner){
        this.messagingDisabledAlertBanner = alertBanner;
    }

    public void setMessagingDisabledAlertBannerProgress(View bannerProgress){
        this.messagingDisabledAlertBannerProgress = bannerProgress;
    }

    public void setMessagingDisabledAlertBannerTapToRetry(View bannerTapToRetry){
        this.messagingDisabledAlertBannerTapToRetry = bannerTapToRetry;
    }

    public void setMessagingDisabledAlertContainer(View alertContainer){
        this.messagingDisabledAlertContainer = alertContainer;
    }

    public void setPersonalFavoriteGridView(View personalFavoriteGridView, MessageComposerFavoriteAdapter personalFavoriteAdapter, View personalFavoritesHeader) {
        this.personalFavoriteGridView = personalFavoriteGridView;
        this.personalFavoriteAdapter = personalFavoriteAdapter;
        this.personalFavoritesHeader=personalFavoritesHeader;
    }

    public void showLoadingView() {
        this.messagingFragment.setMessagingLoadingViewVisibility(true);
    }

    /*****************************************************************************************************
     Private Task
     *****************************************************************************************************/
    
    private class FillContactSearchListTask implements Runnable {

        /**
         * The search text is fixed when the task is created, so later typing leaves this task
         * unchanged and only makes it stale.
         */
        private final String search;
        private final boolean scrollTop;

        public FillContactSearchListTask(String search, boolean top) {
            this.search = search;
            this.scrollTop = top;
        }

        @Override
        public void run() {
            Log.add("MessagingController: FillContactSearchListTask start");
            // The rows are gathered here on the worker thread; searchList, which the adapter reads,
            // is refilled with them on the handler's thread, just before the views are notified.
            ArrayList<ContactSearchEntry> rows = new ArrayList<>();

            // An empty search skips both the heading and the query, which leaves rows empty.
            if (!TextUtils.isEmpty(this.search)) {

                //heading
                ContactSearchEntry headingEntry = new ContactSearchEntry();
                headingEntry.isTopRow = true;

                // At most one heading row is added. An emergency number and the single digit "1"
                // get flagged headings; any other text gets a plain heading only if
                // isGlobalPhoneNumber accepts it.
                if (NumberUtils.isEmergencyCall(search)) {
                    headingEntry.isEmergency = true;
                    headingEntry.displayName = search;
                    rows.add(headingEntry);
                } else if (search.equals("1")) {
                    headingEntry.isVoiceMail = true;
                    headingEntry.displayName = search;
                    rows.add(headingEntry);
                } else {
                    headingEntry.displayName = search;
                    if (PhoneNumberUtils.isGlobalPhoneNumber(headingEntry.displayName)) {
                        rows.add(headingEntry);
                    }
                }

                /*
                 get contact search result
                 */
                ArrayList<ContactSearchEntry> searchResultList = getAllContactWithSearch(this.search);

                if (searchResultList != null && searchResultList.size() > 0) {
                    // Results are kept only while this task is still the newest one. Clearing the
                    // token afterwards makes a second check by this same task fail, and an empty
                    // result leaves the token as it is.
                    if (this == currentFillTask) {
                        rows.addAll(searchResultList);
                        currentFillTask = null;
                        Log.add("MessagingController: FillContactSearchListTask: searchList.size()=", rows.size());
                    } else {
                        Log.add("MessagingController: FillContactSearchListTask: task not more valid");
                    }
                }
            }

            // The grid is refilled and notified only while the composer's completion view holds
            // extra text. Otherwise searchList is emptied and no notification is posted.
            if (messagingTopBarView.getComposerModeCompletionView() != null && messagingTopBarView.getComposerModeCompletionView().hasExtraText()) {
                handler.post(() -> {
                    searchList.clear();
                    searchList.addAll(rows);
                });
                // Called after the refill post, and because notifyListChanged posts to the same
                // handler, the grid is notified after searchList holds the new rows.
                notifyListChanged(this.scrollTop);
            } else {
                //Reset
                handler.post(searchList::clear);
            }

        }
    }

    /**
     * Loads the business and then the personal favorites, then posts them into the shared lists
     * ahead of the visibility update.
     */
    private class FillFavoriteListTask implements Runnable {

        public FillFavoriteListTask() {
        }

        @Override
        public void run() {
            Log.add("MessagingController: FillFavoriteListTask start");
            // As for the search rows, the grids' lists are refilled on the handler's thread.
            ArrayList<ContactFavoriteEntry> personal = new ArrayList<>();
            ArrayList<ContactFavoriteEntry> business = new ArrayList<>();
            ArrayList<ContactFavoriteEntry> businessList = getAllCallableFavoriteContact(true);
            ArrayList<ContactFavoriteEntry> personalList = getAllCallableFavoriteContact(false);
            // Only the task that is still currentFavoriteFillTask copies the loaded lists into the
            // local buffers, and the null checks keep a missing result from throwing.
            if (this == currentFavoriteFillTask) {
                if (businessList != null) {
                    business.addAll(businessList);
                }
                if (personalList != null) {
                    personal.addAll(personalList);
                }
                currentFavoriteFillTask = null;
                Log.add("MessagingController: FillFavoriteListTask: personalFavoriteList.size()=", personal.size(), ", businessFavoriteList.size()=", business.size());
            } else {
                Log.add("MessagingController: FillFavoriteListTask: task not valid anymore");
            }

            // The refill is posted before notifyFavoriteListChanged posts its own block, so the
            // adapters see the new contents and the loading flag is cleared last.
            handler.post(() -> {
                personalFavoriteList.clear();
                personalFavoriteList.addAll(personal);
                businessFavoriteList.clear();
                businessFavoriteList.addAll(business);
            });
            notifyFavoriteListChanged();
        }
    }
}
