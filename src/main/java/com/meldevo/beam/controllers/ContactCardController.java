/*
 * Backs the contact card screen: it holds the ContactCardEntry being shown, turns its visible
 * fields into adapter items, and starts background tasks that load the full entry, refresh the
 * card, load the avatar and mark numbers as favorites. A change notification for the shown contact
 * only sets a dirty flag, which refreshContactCardIfNeeded later acts on, while deleting the shown
 * contact closes the card at once. Editing opens the app's own edit screen for custom contacts,
 * and otherwise hands off to the system contacts editor after clearing cached avatars and
 * initials. The pull-to-zoom header is driven through a weakly held recycler view and a height
 * that the fragment supplies.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.adapters.ContactCardAdapter;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.task.contact.card.BitmapWorkerTask;
import com.meldevo.beam.task.contact.card.ContactCardRefreshTask;
import com.meldevo.beam.task.contact.card.ContactNumberStarTask;
import com.meldevo.beam.task.contact.card.FillContactEntryTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.PullToZoomRecyclerView;
import com.meldevo.beam.views.fragment.ContactCardFragment;
import com.meldevo.beam.views.fragment.ContactEditFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.FieldEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class ContactCardController {

    private static final String TAG = "ContactCardController";
    private final WeakReference<Activity> activity;
    private final WeakReference<ContactCardFragment> frag;
    /**
     * Created once per controller from the activity and shared with the background tasks through
     * getContactsDBFacade.
     */
    private final ContactsDBFacade contactsDBFacade;
    private ContactCardEntry contactCardEntry;
    /**
     * Set by refreshContactChanged and cleared only through setContactChanged;
     * refreshContactCardIfNeeded reads it to decide whether to reload.
     */
    private boolean isContactChanged;
    private WeakReference<PullToZoomRecyclerView> contactCardRecyclerView;
    /**
     * Stays 0 until setFragmentHeight is called, and onZoomViewClicked scales its pull from it.
     */
    private int fragmentHeight;

    public ContactCardController(Activity activity, ContactCardFragment frag) {
        this.activity = new WeakReference<>(activity);
        this.frag = new WeakReference<>(frag);

        contactsDBFacade = new ContactsDBFacade(activity);

    }

    private void pullHeaderToZoom(float pullContactCardZoomView, float headerZoomViewHeight) {
        if (contactCardRecyclerView.get() != null) {
            // Math.min caps the result at 0, so the value is never positive; for example, a height
            // of 1000 pulled from onZoomViewClicked gives (360 - 1000) / 2 = -320.
            int zoomHeightDifference = Math.round(Math.min(pullContactCardZoomView - headerZoomViewHeight, 0.0F) / 2.0F);
            contactCardRecyclerView.get().onClickPullHeaderToZoom(zoomHeightDifference);
        }
    }

    public void discoverCaps() {
        Log.add(TAG, ": discoverCaps");
        if (frag.get() != null) {
            // Each phone number on the card is sent, in normalized form, for capability discovery;
            // nothing is sent when the fragment is gone or the contact has no phone entries.
            if (contactCardEntry != null && contactCardEntry.getPhoneEntries() != null && contactCardEntry.getPhoneEntries().size() > 0) {
                for (ContactPhoneEntry phoneEntry : contactCardEntry.getPhoneEntries()) {
                    VerizonSDK.getInstance().getContactManager().discoverCaps(phoneEntry.normalizedNumber, true);
                }
            }
        }
    }

    public void editButtonClicked() {
        // Needs contactCardEntry to have been set first; only custom contacts are edited inside
        // the app.
        if (contactCardEntry.getRootEntry().isCustomContactEntry) {
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), ContactEditFragment.getEditBundle(contactCardEntry), true);
        } else {
            // The cached avatar, initials and favorite avatar are dropped before the external
            // editor opens, so a changed picture or name is loaded again afterwards rather than
            // shown from cache.
            AvatarCache.getInstance().removeFromContactAvatarCache(contactCardEntry.getRootEntry().contactId, contactCardEntry.getRootEntry().isCustomContactEntry);
            AvatarCache.getInstance().removeFromContactInitialCache(contactCardEntry.getRootEntry().displayName);
            AvatarCache.getInstance().removeFromFavoriteAvatarCache(contactCardEntry.getRootEntry().contactId, contactCardEntry.getRootEntry().isCustomContactEntry);
            Intent intent = new Intent(Intent.ACTION_EDIT);
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactCardEntry.getRootEntry().contactId);
            intent.setDataAndType(uri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            // Asks the system contacts editor to close itself once the contact is saved.
            intent.putExtra("finishActivityOnSaveCompleted", true);
            frag.get().startActivity(intent);
        }
    }

    public ContactCardEntry getContactCardEntry() {
        return contactCardEntry;
    }

    public ArrayList<ContactCardAdapter.ContactCardItem> getContactCardItems() {
        Log.d(TAG, " getContactCardItems: ");

        ArrayList<ContactCardAdapter.ContactCardItem> currentItems = new ArrayList<>();
        Map<FieldEntry.HEADER_TYPE, Integer> headerTypeCount = new HashMap<>();
        for (FieldEntry.HEADER_TYPE type : FieldEntry.HEADER_TYPE.values()) {
            headerTypeCount.put(type, 0);
        }
        // One item is made for each visible field, in the order the entry returns them, except
        // organization fields; a contact with no visible fields yields an empty list.
        for (FieldEntry entry : contactCardEntry.getAllVisibleFieldEntries()) {
            if (entry.fieldType != FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ORG_TYPE) {
                ContactCardAdapter.ContactCardItem tempContactCardItem = new ContactCardAdapter.ContactCardItem();
                tempContactCardItem.fieldEntry = entry;
                currentItems.add(tempContactCardItem);
                headerTypeCount.put(FieldEntry.HEADER_TYPE.HEADER_WORK, headerTypeCount.get(FieldEntry.HEADER_TYPE.HEADER_WORK) + 1);
            }
        }
        return currentItems;
    }

    public ContactsDBFacade getContactsDBFacade() {
        return contactsDBFacade;
    }

    public void onZoomViewClicked() {
        if (contactCardRecyclerView.get() != null) {
            // Works as a toggle: a header already pulled by a click scrolls back to the top, and
            // otherwise it is pulled down to zoom. Needs setContactCardRecyclerView to have been
            // called first.
            if (contactCardRecyclerView.get().isPulledByClick()) {
                contactCardRecyclerView.get().onClickSmoothScrollToTop();
            } else {
                //pull to zoom
                pullHeaderToZoom(fragmentHeight * 0.36F, fragmentHeight);
            }
        }
    }

    public void refreshContactCard(ContactCardAdapter contactCardAdapter, ImageView imgBackground, TextView txtSummary, ImageButton starButton, ImageView pictureOnFeedField) {
        Log.add(TAG, ": refreshContactCard");
        new ContactCardRefreshTask(this, contactCardAdapter, imgBackground, txtSummary, starButton, pictureOnFeedField).execute();
    }

    public void refreshContactCardIfNeeded(ContactCardAdapter contactCardAdapter, ImageView imgBackground, TextView txtSummary, ImageButton starButton, ImageView pictureOnFeedField) {
        // Does nothing unless a change notification matched this contact since the flag was last
        // cleared.
        if (isContactChanged) {
            refreshContactCard(contactCardAdapter, imgBackground, txtSummary, starButton, pictureOnFeedField);
        }
    }

    public void refreshContactChanged(ArrayList<DBContactPhoneEntry> dbContactPhoneEntries, List<Integer> deletedIds) {
        if (contactCardEntry != null && contactCardEntry.getRootEntry() != null) {
            // CHECKING IF THE CURRENT CONTACT NEEDS TO BE DELETED
            for (Integer deletedId : deletedIds) {
                if (deletedId.intValue() == contactCardEntry.getRootEntry().contactId) {
                    // SOMEONE DELETED CURRENT CONTACT, NOT EXISTS ANYMORE SO CLOSING THE CONTACT CARD
                    HomeFragmentsViewsController
                            .getInstance().
                            hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), false);
                    return;
                }
            }
            // CHECKING IF NEED TO REFRESH THIS CARD
            for (DBContactPhoneEntry phoneEntry : dbContactPhoneEntries) {
                // Null entries are skipped. The flag is only ever set here, never cleared, so it
                // stays true until setContactChanged(false).
                if (phoneEntry != null && phoneEntry.contactId == contactCardEntry.getRootEntry().contactId) {
                    isContactChanged = true;
                }
            }
        }
        Log.add(TAG, ": refreshContactChanged: isChanged=" + isContactChanged);
    }

    public void refreshNoInformationViewVisibility() {
        if (frag.get() != null) {
            frag.get().refreshNoInformationViewVisibility();
        }
    }

    public void setAvatar(ImageView avatarImageView, ImageView imgBackground) {
        new BitmapWorkerTask(activity.get(), avatarImageView, imgBackground, contactCardEntry).execute();
    }

    public void setContactCardEntry(ContactCardEntry contactCardEntry) {
        this.contactCardEntry = contactCardEntry;
    }

    public void setContactCardRecyclerView(PullToZoomRecyclerView contactCardRecyclerView) {
        this.contactCardRecyclerView = new WeakReference<>(contactCardRecyclerView);
    }

    public void setContactChanged(boolean contactChanged) {
        isContactChanged = contactChanged;
    }

    public void setContactStarNumberFavorite(String number, boolean isFavorite) {
        // The task marks or unmarks the number for the root contact, and once it is done the
        // callback asks the call history list to redraw, so the change shows there as well.
        ContactNumberStarTask contactStarTask = new ContactNumberStarTask(
                contactCardEntry.getRootEntry().contactId,
                number,
                isFavorite,
                contactCardEntry.getRootEntry().isCustomContactEntry,
                contactsDBFacade, () -> CallHistoryController.getInstance().notifyDataSetChanged());
        contactStarTask.execute();
    }

    public void setFieldEntries(ArrayList<ContactCardAdapter.ContactCardItem> tempFieldEntries, ContactCardAdapter contactCardAdapter) {
        // A null list keeps the adapter's current items, but the no-information view is still
        // updated either way.
        if (tempFieldEntries != null) {
            contactCardAdapter.setFieldEntryList(tempFieldEntries);
        }
        refreshNoInformationViewVisibility();
    }

    public void setFragmentHeight(int fragmentHeight) {
        this.fragmentHeight = fragmentHeight;
    }

    public void setFullContactCardEntry(ContactCardAdapter contactCardAdapter, TextView imgBackground) {
        Log.add(TAG, ": setFullContactCardEntry");
        new FillContactEntryTask(this, contactCardAdapter, imgBackground).execute();
    }

    public void startDiscoveryPolling() {
        // Polling is started only while the fragment is still alive.
        if (frag.get() != null) {
            Log.add(TAG, ": startDiscoveryPolling");
            frag.get().startDiscoveryPolling();
        }
    }
}
