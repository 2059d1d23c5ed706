/*
 * Keeps contact-dependent caches and screens in step with the phone book. At construction and on
 * every change notification, it runs a task that reports recently updated and deleted contacts.
 * The task's callback evicts the affected avatars and initial caches at once and flags the
 * conversation and voicemail lists for reload. It then asks the history controllers to update
 * their caches and schedules one UI refresh on the shared Handler. Because this Handler also
 * delivers onChange, clearing it before each post collapses a burst of changes into a single
 * refresh 2000 ms after the last report.
 */
package com.meldevo.beam.database;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.controllers.VoicemailHistoryController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.ContactCardFragment;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.task.RecentlyUpdatedDeletedContactsTask;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.settings.PreferencesController;

public class ContactContentObserver extends ContentObserver {
    private static final String TAG = "ContactContentObserver";
    /**
     * Delay in milliseconds before the UI refresh runs; each new report restarts this wait.
     */
    private static final int DELAY_RUNNABLE = 2000;
    private CallHistoryController callHistoryController = CallHistoryController.getInstance();
    private MessageHistoryController messageHistoryController = MessageHistoryController.getInstance();
    private VoicemailHistoryController voicemailHistoryController = VoicemailHistoryController.getInstance();
    /**
     * The same Handler is given to the base class, so it both dispatches onChange and runs the
     * delayed UI refresh.
     */
    private Handler handler;
    private Context context;
    private HomeFragmentsController homeFragmentsController;
    private ContactsDBFacade contactsDBFacade;

    public ContactContentObserver(Context context, Handler handler) {
        super(handler);
        this.handler = handler;
        this.context = context;

        // A stored value of 0, which is also what a missing key reads as, is replaced with the
        // current time, so both timestamps hold a real time once an observer has been built;
        // existing values are left alone.
        if (PreferencesController.getLongPreference(context, "TIME_STAMP_LAST_UPDATED_CONTACT", 0) == 0) {
            PreferencesController.setPreference(context, "TIME_STAMP_LAST_UPDATED_CONTACT", System.currentTimeMillis());
        }

        if (PreferencesController.getLongPreference(context, "TIME_STAMP_LAST_DELETED_CONTACT", 0) == 0) {
            PreferencesController.setPreference(context, "TIME_STAMP_LAST_DELETED_CONTACT", System.currentTimeMillis());
        }

        homeFragmentsController = HomeFragmentsController.getInstance();
        contactsDBFacade = new ContactsDBFacade(context);

        // Runs a first scan at construction rather than waiting for the first change notification.
        startRefreshPartialPhoneBookRunnable();
    }

    /**
     * Starts a new task on every call; each task delivers its own callback, and each callback
     * cancels whatever refresh an earlier one left pending.
     */
    private void startRefreshPartialPhoneBookRunnable() {
        Log.add(TAG, ": startRefreshPartialPhoneBookRunnable");
        new RecentlyUpdatedDeletedContactsTask(context, new RecentlyUpdatedDeletedContactsTask.RecentlyUpdatedDeletedContactsTaskListener() {
            @Override
            public void onPreGetRecentlyUpdatedDeletedContacts() {
                Log.add(TAG + ": onPreGetRecentlyUpdatedDeletedContacts");
            }

            @Override
            public void onGetRecentlyUpdatedDeletedContacts(List<Integer> recentlyUpdatedContactsIds, ArrayList<DBContactPhoneEntry> recentlyUpdatedContacts, List<Integer> recentlyDeletedContactsIds) {
                Log.add(TAG + ": onGetRecentlyUpdatedDeletedContacts, recentlyUpdatedContactsIds.size=", recentlyUpdatedContactsIds.size(), "recentlyDeletedContactsIds.size=", recentlyDeletedContactsIds.size());

                // A null token matches everything, so every pending callback and message on this
                // Handler is dropped and only the refresh posted below stays queued.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    // getFragmentFromTag may return null or another fragment type; instanceof
                    // rejects both before the cast.
                    Fragment fragment = homeFragmentsController.getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name());
                    if (fragment instanceof ContactCardFragment) {
                        ((ContactCardFragment) fragment).refreshContactChanged(recentlyUpdatedContacts, recentlyDeletedContactsIds);
                    }

                    Fragment fragmentMessaging = homeFragmentsController.getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());
                    if (fragmentMessaging instanceof MessagingFragment) {
                        ((MessagingFragment) fragmentMessaging).updateFavoriteContactList();
                        ((MessagingFragment) fragmentMessaging).getMessagingTopBarView().updateTopBar();
                    }

                    MessageHistoryController.getInstance().reloadConversations(true);

                    ContactMainFragment contactsFragment = (ContactMainFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name());
                    if ((contactsFragment != null) && (contactsFragment.getController() != null)) {
                        contactsFragment.getController().refreshContactList();
                    }

                    // When HomeActivity is in front, the contact list is also refreshed through
                    // that activity's controller; any other visible activity is skipped.
                    AppCompatActivity visibleActivity = VerizonSDK.getInstance().getLifecycleManager().getCurrentActivity();
                    if (visibleActivity instanceof HomeActivity) {
                        HomeActivity homeActivity = (HomeActivity) visibleActivity;
                        if (homeActivity.getContactMainController() != null) {
                            homeActivity.getContactMainController().refreshContactList();
                        }
                    }

                }, DELAY_RUNNABLE);

                // Deleted ids arrive without an entry, so whether each was a custom entry is
                // unknown and both the true and false variants are evicted. Example: ids [4, 9]
                // cause eight contact and favorite removals plus two main-tab removals.
                if (!recentlyDeletedContactsIds.isEmpty()) {
                    for (int deletedContactId : recentlyDeletedContactsIds) {
                        AvatarCache.getInstance().removeFromContactAvatarCache(deletedContactId, true);
                        AvatarCache.getInstance().removeFromContactAvatarCache(deletedContactId, false);
                        AvatarCache.getInstance().removeFromFavoriteAvatarCache(deletedContactId, true);
                        AvatarCache.getInstance().removeFromFavoriteAvatarCache(deletedContactId, false);
                        AvatarCache.getInstance().removeFromMainTabsAvatarCache(deletedContactId);
                    }
                    AvatarCache.getInstance().clearContactInitialCache();
                    AvatarCache.getInstance().clearMainTabsInitialCache();
                    messageHistoryController.setRefreshConversationsList(true);
                    // Voicemail lists are flagged only when visual voicemail is provisioned, while
                    // the conversation list is flagged regardless.
                    if (VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned()) {
                        voicemailHistoryController.setRefreshVoicemailsList(true);
                    }
                }

                // Updated entries carry isCustomContactEntry, so only the matching avatar variant
                // is evicted. These evictions run now, but the UI refresh runs only after the
                // delay, so screens redraw from emptied caches.
                if (!recentlyUpdatedContacts.isEmpty()) {
                    for (DBContactPhoneEntry updatedContact : recentlyUpdatedContacts) {
                        AvatarCache.getInstance().removeFromContactAvatarCache(updatedContact.contactId, updatedContact.isCustomContactEntry);
                        AvatarCache.getInstance().removeFromFavoriteAvatarCache(updatedContact.contactId, updatedContact.isCustomContactEntry);
                        AvatarCache.getInstance().removeFromMainTabsAvatarCache(updatedContact.contactId);
                    }
                    AvatarCache.getInstance().clearContactInitialCache();
                    AvatarCache.getInstance().clearMainTabsInitialCache();
                    messageHistoryController.setRefreshConversationsList(true);
                    if (VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned()) {
                        voicemailHistoryController.setRefreshVoicemailsList(true);
                    }
                }

                // Runs on every callback, even when both lists are empty.
                callHistoryController.updateCallLogDbCacheIfNeeded(context);
                messageHistoryController.updateMessageHistoryIfNeeded();
                if (VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned()) {
                    voicemailHistoryController.updateVoicemailHistoryIfNeeded();
                }

            }
        }).execute();
    }

    /**
     * Ignores selfChange and the changed URI; every notification triggers a full rescan through a
     * new task.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Log.add(TAG + ": onChange, selfChange=", selfChange);
        startRefreshPartialPhoneBookRunnable();
    }
}
