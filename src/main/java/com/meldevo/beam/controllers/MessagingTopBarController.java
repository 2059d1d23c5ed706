/*
 * Keeps the recipient state for a messaging top bar. In composer mode it tracks the contacts
 * picked in a token-style completion view, and in display mode it fills in names, avatars and
 * add-to-contact actions for the receivers of an existing conversation. Picked contacts live in
 * two collections, the controller's own list and the view's token objects, and each add checks
 * both by normalized number so that neither holds the same number twice. The completion view must
 * be set through its setter before the add and clear paths run, and display-mode methods that read
 * the receiver map do nothing while it is null. Changes are reported to the top bar view's
 * listener whenever one is set.
 */
package com.meldevo.beam.controllers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.messaging.helper.ReceiverEntryParser;
import com.meldevo.beam.task.message.BitmapWorkerTask;
import com.meldevo.beam.task.parent.BitmapWorkerParentTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.ContactPickerTokenView;
import com.meldevo.beam.views.fragment.PreAddToContactFragment;
import com.meldevo.beam.views.view.MessagingTopBarView;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.AvatarUtils;
import com.meldevo.utils.Log;
import com.meldevo.utils.MessagingUtils;
import com.meldevo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.messaging.model.ReceiverEntry;

public class MessagingTopBarController {
    private static final String TAG = "MessagingTopBarController";

    /**
     * Contacts picked in composer mode. This same list also backs the completion view's adapter,
     * so the getter returns the live list and the setter swaps it in without copying.
     */
    private ArrayList<ContactPhoneEntry> addedContactPhoneEntryList = new ArrayList<ContactPhoneEntry>();

    /**
     * Receivers of the conversation being displayed. The order of its values sets which names are
     * shown and which two receivers get the avatar slots, and a size above one marks a group.
     */
    private SortedMap<String, ReceiverEntry> receiverEntrySortedMap;

    private MessagingTopBarView messagingTopBarView;

    private ContactPickerTokenView composerModeCompletionView;

    private ContactsDBFacade contactsDBFacade;

    /**
     * Button that clears every pick; its visibility is kept in step with the picked list and the
     * typed text.
     */
    private ImageView composerModeDeleteAllCompletionButton;

    /**
     * Only stored and returned here; it starts as an empty string.
     */
    private String currentCompletionViewSearch = "";

    /**
     * The contacts facade is built from the SDK singleton's application context, so the SDK must
     * be ready before this constructor runs.
     */
    public MessagingTopBarController(MessagingTopBarView messagingTopBarView) {
        this.messagingTopBarView = messagingTopBarView;
        this.contactsDBFacade = new ContactsDBFacade(VerizonSDK.getInstance().getApplicationContext());
    }

    /**
     * Adds the contact to whichever of the two collections lacks its normalized number; if both
     * already have it, nothing is looked up or reported. An entry with contactId <= 0 is first
     * resolved against the contacts database. isInteractionManually false moves focus to the
     * completion view, and notifyEventListener decides whether the listener hears about the add.
     */
    public void addContactToCompletionViewSelectBox(ContactPhoneEntry contactPhoneEntry,
            boolean isInteractionManually, boolean notifyEventListener) {
        Log.add("MessagingTopBarController: addContactToCompletionViewSelectBox: isManuallyAdded=",
                isInteractionManually, " entry=", contactPhoneEntry);

        // TextUtils.equals treats two null normalized numbers as equal, so an entry with no number
        // matches any other entry with no number.
        boolean addToAddedList = true;
        for (ContactPhoneEntry addedEntry : this.addedContactPhoneEntryList) {
            if (TextUtils.equals(contactPhoneEntry.normalizedNumber, addedEntry.normalizedNumber)) {
                addToAddedList = false;
                break;
            }
        }

        boolean addToSearchTokensList = true;
        for (ContactPhoneEntry tokenEntry : this.composerModeCompletionView.getObjects()) {
            if (TextUtils.equals(contactPhoneEntry.normalizedNumber, tokenEntry.normalizedNumber)) {
                addToSearchTokensList = false;
                break;
            }
        }

        Log.add("MessagingTopBarController: addContactToCompletionViewSelectBox: addToAddedList=", addToAddedList,
                ", addToSearchTokensList=", addToSearchTokensList);

        // Example: a contact already in the picked list but not yet a token gives addToAddedList
        // false and addToSearchTokensList true, so it is only added as a token.
        if (addToAddedList || addToSearchTokensList) {
            DBContactPhoneEntry entry = null;
            // A number lookup that finds nothing keeps the original entry. A name lookup that
            // finds nothing sets it to null, so an unknown entry that has no unformatted number
            // never reaches the view or the listener.
            if (contactPhoneEntry.contactId <= 0) {
                if (!TextUtils.isEmpty(contactPhoneEntry.numberNotFormatted)) {
                    entry = this.contactsDBFacade.getFirstContactFoundWithNumber(contactPhoneEntry.normalizedNumber);
                    if (entry != null) {
                        contactPhoneEntry = entry.toContactPhoneEntry();
                    }
                } else {
                    entry = this.contactsDBFacade.getFirstContactFoundWithName(contactPhoneEntry.displayName);
                    if (entry != null) {
                        contactPhoneEntry = entry.toContactPhoneEntry();
                    } else {
                        contactPhoneEntry = null;
                    }
                }
            }

            Log.add("MessagingTopBarController: addContactSelectBox: entry=", contactPhoneEntry);

            if (contactPhoneEntry != null) {
                // An entry with no display name that is the voicemail number of the local line is
                // shown with the localized voicemail label.
                if (TextUtils.isEmpty(contactPhoneEntry.displayName)
                        && contactPhoneEntry.isVoiceMail(VerizonSDK.getInstance().getApplicationContext(),
                                VerizonSDK.getInstance().getClientManager().getLocalNormalizedPhoneNumber())) {
                    contactPhoneEntry.displayName =
                            VerizonSDK.getInstance().getApplicationContext().getString(R.string.dialer_in_call_voice_mail);
                }

                if (!isInteractionManually) {
                    this.composerModeCompletionView.requestFocus();
                }

                // The list is extended before the new adapter is built so the adapter already
                // includes this contact.
                if (addToAddedList) {
                    this.addedContactPhoneEntryList.add(contactPhoneEntry);
                }

                // A fresh adapter over the picked list is set on every successful add, and
                // completion is then run against it.
                this.composerModeCompletionView.setAdapter(new ArrayAdapter<>(
                        VerizonSDK.getInstance().getApplicationContext(),
                        android.R.layout.simple_list_item_1, this.addedContactPhoneEntryList));
                this.composerModeCompletionView.performCompletion();

                if (addToSearchTokensList) {
                    this.composerModeCompletionView.addObject(contactPhoneEntry);
                }
            }

            // This runs only when an entry was kept, so the listener gets a one-element list
            // holding that entry.
            if (contactPhoneEntry != null && this.messagingTopBarView != null && this.messagingTopBarView.getListener() != null && notifyEventListener) {
                this.messagingTopBarView.getListener().onContactAddedToCompletionViewSelectBox(
                        new ArrayList<>(Arrays.asList(contactPhoneEntry)), isInteractionManually);
            }
        }

        // Runs on every path, including duplicates and entries that were dropped, so the button
        // always matches the current state.
        refreshCompletionViewDeleteAllButton();
    }

    /**
     * For the first receiver in map order, and only in display mode: with the enhanced dialer the
     * system insert-or-edit contact screen opens with the normalized number; otherwise the in-app
     * pre-add fragment is shown with the unformatted, formatted and normalized numbers. Any
     * exception is logged and swallowed.
     */
    public void addToContact() {
        Log.add(TAG, ": addToContact");

        try {
            if (this.receiverEntrySortedMap != null && messagingTopBarView.isDisplayMode()) {

                ArrayList<ReceiverEntry> list = new ArrayList<>(this.receiverEntrySortedMap.values());
                if (list.size() > 0) {
                    ReceiverEntry entry = list.get(0);

                    if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, entry.normalizedNumber);
                        this.messagingTopBarView.getFragment().startActivity(intent);
                    } else {
                        Bundle bundle = PreAddToContactFragment.getCreateBundle(entry.numberNotFormatted, entry.numberFormatted, entry.normalizedNumber);
                        HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), bundle, true);
                    }
                }
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Empties only the picked list and leaves the view's tokens in place; clearCompletionView
     * pairs it with clearKeyboardEditText to clear both.
     */
    public void clearAddedList() {
        Log.add("MessagingTopBarController: clearAddedList");
        this.addedContactPhoneEntryList.clear();
        refreshCompletionViewDeleteAllButton();
    }

    public void clearCompletionView(boolean isInteractionManually) {
        Log.add("MessagingTopBarController: clearCompletionView: requestFocus=", isInteractionManually);

        clearAddedList();
        clearKeyboardEditText(isInteractionManually);
    }

    /**
     * Full reset: the picked list, all tokens (treated as a manual interaction) and any leftover
     * typed text are cleared, then the listener is told. messagingTopBarView itself is not
     * null-checked here.
     */
    public void clearCompletionViewEditText() {
        Log.add(TAG, ": clearCompletionViewEditText");

        clearAddedList();
        clearKeyboardEditText(true);
        clearExtraText();

        if (this.messagingTopBarView.getListener() != null) {
            this.messagingTopBarView.getListener().onCompletionViewCleared();
        }
    }

    public void clearExtraText() {
        Log.add("MessagingTopBarController: clearExtraText");
        if (this.composerModeCompletionView != null) {
            this.composerModeCompletionView.clearRemainingText();
        }
    }

    public void clearKeyboardEditText(boolean isInteractionManually) {
        Log.add("MessagingTopBarController: clearKeyboardEditText");
        if (this.composerModeCompletionView != null) {
            this.composerModeCompletionView.removeAllObject(isInteractionManually);
        }
    }

    public ArrayList<ContactPhoneEntry> getAddedContactPhoneEntryList() {
        return this.addedContactPhoneEntryList;
    }

    public ContactsDBFacade getContactsDBFacade() {
        return this.contactsDBFacade;
    }

    public String getCurrentCompletionViewSearch() {
        return this.currentCompletionViewSearch;
    }

    /**
     * Returns a new list in map order, or null (not an empty list) when no map has been set.
     */
    public ArrayList<ReceiverEntry> getReceiverEntryList() {
        if (this.receiverEntrySortedMap != null) {
            return (new ArrayList<>(this.receiverEntrySortedMap.values()));
        }
        return null;
    }

    public SortedMap<String, ReceiverEntry> getReceiverEntrySortedMap() {
        return this.receiverEntrySortedMap;
    }

    /**
     * A single receiver or an empty map is not a group.
     */
    public boolean isGroupConversation() {
        return ((this.receiverEntrySortedMap != null) && (this.receiverEntrySortedMap.size() > 1));
    }

    /**
     * Normalizes the given number first, then compares it with equals against each picked entry's
     * normalized number and stops at the first match; the endless loop exits only through its two
     * breaks.
     */
    public boolean isInTheAddedContactPhoneEntryList(String number) {
        boolean isInTheList = false;
        Log.add("MessagingTopBarController: isInTheAddedContactPhoneEntryList: number=", number);
        String normalizeNumber = NumberUtils.normalizeNumber(number);
        Iterator<ContactPhoneEntry> entryIterator = this.addedContactPhoneEntryList.iterator();
        while (true) {
            if (entryIterator.hasNext()) {
                if (normalizeNumber.equals(entryIterator.next().normalizedNumber)) {
                    isInTheList = true;
                    break;
                }
            } else {
                break;
            }
        }
        Log.add("MessagingTopBarController: isInTheAddedContactPhoneEntryList=", isInTheList);
        return isInTheList;
    }

    /**
     * Same routing as addToContact, but for the receiver passed in; it only acts in display mode
     * and does not catch exceptions, and entry must not be null because its fields are read.
     */
    public void onAddToContactClick(ReceiverEntry entry) {
        Log.add(TAG, ": onAddToContactClick: entry=" + entry);

        if(this.messagingTopBarView.isDisplayMode()) {
            if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, entry.normalizedNumber);
                this.messagingTopBarView.getFragment().startActivity(intent);
            } else {
                Bundle bundle = PreAddToContactFragment.getCreateBundle(entry.numberNotFormatted, entry.numberNotFormatted, entry.normalizedNumber);
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), bundle, true);
            }
        }
    }

    public void onCompletionViewDeleteAllButtonClicked() {
        Log.add("MessagingTopBarController: onCompletionViewDeleteAllButtonClicked");
        clearCompletionView(true);
    }

    /**
     * Acts only while the completion view is unfocused and both views are set, so while it is
     * focused the button keeps its last visibility. It is hidden only when nothing is picked and
     * no text is typed; for example, an empty list with "55" typed leaves it visible.
     */
    public void refreshCompletionViewDeleteAllButton() {
        if (this.composerModeCompletionView != null && !this.composerModeCompletionView.hasFocus() &&
                this.composerModeDeleteAllCompletionButton != null) {

            if (this.addedContactPhoneEntryList.size() == 0 && TextUtils.isEmpty(this.composerModeCompletionView.getText())) {
                this.composerModeDeleteAllCompletionButton.setVisibility(View.GONE);
            } else {
                this.composerModeDeleteAllCompletionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * List.remove drops the first entry equal to the one given and leaves the view's token
     * untouched. The listener is told even when the entry was not in the list.
     */
    public void removeContactFromAddedList(ContactPhoneEntry entry) {
        Log.add("MessagingTopBarController: removeContactFromAddedList: entry=", entry);
        this.addedContactPhoneEntryList.remove(entry);

        refreshCompletionViewDeleteAllButton();

        if (this.messagingTopBarView != null && this.messagingTopBarView.getListener() != null) {
            this.messagingTopBarView.getListener().onContactRemovedFromCompletionViewSelectBox(entry);
        }
    }

    public void setAddedContactPhoneEntryList(ArrayList<ContactPhoneEntry> addedContactPhoneEntryList) {
        this.addedContactPhoneEntryList = addedContactPhoneEntryList;
    }

    /**
     * Fills at most two slots, left from the first receiver in map order and right from the
     * second; with a single receiver the right slot is left as it was. For each slot a cached
     * photo wins over a cached initials drawable, and when neither is cached a background task is
     * started to load into both views of that slot.
     */
    public void setAvatarInTopBar(ImageView topLeftPhoto, TextView topLeftInitial,
                                  ImageView topRightPhoto, TextView topRightInitial) {

        if (messagingTopBarView.isDisplayMode() && this.receiverEntrySortedMap != null) {
            ImageView[] avatars = {topLeftPhoto, topRightPhoto};
            TextView[] initials = {topLeftInitial, topRightInitial};

            final List<ReceiverEntry> receiverEntriesList = new ArrayList<>(this.receiverEntrySortedMap.values());

            for (int i = 0; i < Math.min(2, receiverEntriesList.size()); i++) {
                ReceiverEntry entry = receiverEntriesList.get(i);
                final ContactPhoneEntry contactPhoneEntry = ReceiverEntryParser.createContactPhoneEntryOrFindContact(this.contactsDBFacade, entry);

                // The cache is looked up by the resolved contact's id and its custom-entry flag,
                // so a receiver that matches a saved contact can show that contact's photo.
                Bitmap avatar = AvatarCache.getInstance().getContactAvatar(contactPhoneEntry.contactId, contactPhoneEntry.isCustomContactEntry);
                Drawable avatarInitial = AvatarCache.getInstance().getContactInitial(contactPhoneEntry.getDisplayNameToShow());

                if (avatar != null || avatarInitial != null) {
                    if (avatar != null) {
                        initials[i].setVisibility(View.GONE);
                        avatars[i].setVisibility(View.VISIBLE);
                        avatars[i].setImageBitmap(avatar);
                    } else if (avatarInitial != null) {
                        avatars[i].setVisibility(View.GONE);
                        initials[i].setVisibility(View.VISIBLE);
                        initials[i].setBackground(avatarInitial);
                        // The text comes from the receiver's own displayName, while the initials
                        // drawable was looked up by the resolved contact's display name.
                        initials[i].setText(AvatarUtils.getContactInitialsFromDisplayName(entry.displayName));
                    }
                } else {
                    new BitmapWorkerTask(VerizonSDK.getInstance().getApplicationContext(), contactPhoneEntry, avatars[i], initials[i],
                            BitmapWorkerParentTask.CACHE_TYPE.CONTACT).execute();
                }
            }
        }
    }

    public void setComposerModeCompletionView(ContactPickerTokenView contactPickerTokenViewTextView) {
        this.composerModeCompletionView = contactPickerTokenViewTextView;
    }

    public void setComposerModeDeleteAllCompletionButton(ImageView imageViewDeleteAllCompletionButton) {
        this.composerModeDeleteAllCompletionButton = imageViewDeleteAllCompletionButton;
    }

    public void setCurrentCompletionViewSearch(String currentCompletionViewSearch) {
        this.currentCompletionViewSearch = currentCompletionViewSearch;
    }

    /**
     * Chooses the title by receiver count. One receiver shows its resolved name, two are combined
     * by the dual-name helper, and three or more show the count followed by the localized member
     * label. For example, four receivers give "4 " plus that label, and an empty map gives empty
     * text.
     */
    public void setDisplayNamesInTopBar(TextView topCenterText) {
        if (messagingTopBarView.isDisplayMode() && this.receiverEntrySortedMap != null) {
            final List<ReceiverEntry> receiverEntriesList = new ArrayList<>(this.receiverEntrySortedMap.values());

            String displayNames;
            if (receiverEntriesList.size() == 1) {
                ContactPhoneEntry firstContactPhoneEntry = ReceiverEntryParser.createContactPhoneEntryOrFindContact(this.contactsDBFacade, receiverEntriesList.get(0));
                displayNames = firstContactPhoneEntry.getDisplayNameToShow();
            } else if (receiverEntriesList.size() == 2) {
                ContactPhoneEntry firstContactPhoneEntry = ReceiverEntryParser.createContactPhoneEntryOrFindContact(this.contactsDBFacade, receiverEntriesList.get(0));
                ContactPhoneEntry secondContactPhoneEntry = ReceiverEntryParser.createContactPhoneEntryOrFindContact(this.contactsDBFacade, receiverEntriesList.get(1));

                String name1 = firstContactPhoneEntry.getDisplayNameToShow();
                String name2 = secondContactPhoneEntry.getDisplayNameToShow();
                displayNames = MessagingUtils.getGroupTopBarDualName(name1, name2);
            } else if (receiverEntriesList.size() >= 3) {
                String groupSizeString = receiverEntriesList.size() + " " + VerizonSDK.getInstance().getApplicationContext().getString(R.string.messaging_member_group);
                displayNames = groupSizeString;
            } else {
                displayNames = "";
            }

            topCenterText.setText(displayNames);
        }
    }

    public void setReceiverEntrySortedMap(SortedMap<String, ReceiverEntry> receiverEntrySortedMap) {
        this.receiverEntrySortedMap = receiverEntrySortedMap;
    }
}
