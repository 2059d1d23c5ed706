/*
 * Keeps one shared, in-memory contact list for whichever list type is active (personal, business
 * or favorite) and rebuilds it on background runnables queued through ThreadManager. Each runnable
 * reads rows from ContactsDBFacade, converts them to ContactListEntry objects, assigns section
 * headers and then posts the adapter refresh, the empty-view state and the loading callback to the
 * UI thread. All changes to the list happen while holding the list's own lock. For each kind of
 * task, only the most recently queued instance does any work. Callers must set the activity,
 * database facade, fragment, adapters, handler and list type before queuing a fill.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactBusinessAdapter;
import com.meldevo.beam.adapters.ContactFavoriteAdapter;
import com.meldevo.beam.adapters.ContactPersonalAdapter;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.customlistener.EndlessScrollContactListener;
import com.meldevo.beam.task.contact.list.BitmapWorkerTask;
import com.meldevo.beam.task.contact.list.ContactNumberStarTask;
import com.meldevo.beam.views.fragment.ContactListFragment;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.threads.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oblafen.contacts.ContactListEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;

public class ContactListController {

    /**
     * Callback the list UI gives the controller. Here it is only used to report, on the UI thread,
     * that a fill or search has finished.
     */
    public interface ContactListHandler {
        void onContactClicked(int position, ContactListEntry entry);

        boolean isContactSelected(ContactListEntry entry);

        void onLoadingFinished();
    }

    private static final String TAG = "ContactListController";

    /**
     * Selects which database query the fill tasks run, which adapter receives refreshes, and how
     * initHeaders labels sections.
     */
    public enum CONTACT_LIST_TYPE {
        BUSINESS, PERSONAL, FAVORITE
    }

    /**
     * Single list shared by every task and every adapter refresh. It is also the lock the three
     * task types synchronize on, so it is final and only cleared or edited in place.
     */
    private final ArrayList<ContactListEntry> contactList = new ArrayList<>();
    /**
     * Starred contacts tracked by UpdateContactListTask; it persists between updates and decides
     * whether favorite row placeholders are added to or removed from contactList.
     */
    private ArrayList<ContactRootEntry> favoriteList = new ArrayList<>();

    private CONTACT_LIST_TYPE contactListType;

    /**
     * UI objects are held through weak references so the controller does not keep them reachable;
     * callers check get() for null before use.
     */
    private WeakReference<ContactPersonalAdapter> contactPersonalAdapter;
    private WeakReference<ContactBusinessAdapter> contactBusinessAdapter;
    private WeakReference<ContactFavoriteAdapter> contactFavoriteAdapter;

    private WeakReference<EndlessScrollContactListener> endlessScrollContactListener;
    private WeakReference<ContactListFragment> fragment;
    private WeakReference<Activity> activity;

    /**
     * Search text handed to every entry conversion; it starts empty and is replaced through
     * setCurrentSearch.
     */
    private String currentSearch = "";

    private ContactListHandler contactListHandler;

    private ContactMainFragment.CONTACT_MAIN_MODE contactMainMode = ContactMainFragment.CONTACT_MAIN_MODE.DISPLAY_MODE;
    private ContactMainFragment.SELECTION_TYPE contactMainSelectionType = ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION;

    private ContactsDBFacade contactsDBFacade;
    private Handler handler;

    /**
     * Latest queued task of each kind; a queued task compares itself with its field and does
     * nothing once a newer task has replaced it.
     */
    private FillContactSearchListTask currentContactSearchTask = null;
    private FillContactListTask currentContactFillTask = null;
    private UpdateContactListTask currentContactUpdateTask = null;

    /**
     * Requires setContactListHandler to have been called, because the posted lambda calls the
     * handler without a null check.
     */
    private void hideLoadingView() {
        if (activity != null && activity.get() != null) {
            activity.get().runOnUiThread(() -> contactListHandler.onLoadingFinished());
        }
    }

    /**
     * Sets a section header on each entry. For favorites the header depends on whether the entry
     * is custom or native. For other lists it is the upper-cased first letter, or "#" for a
     * non-letter: "anna" gives "A", "3com" gives "#".
     */
    private void initHeaders(ArrayList<ContactListEntry> list) {
        Log.add(TAG, ": initHeaders");
        for (ContactListEntry entry : list) {
            String headerSection;
            // Favorite headers need a Context for the string resources. If the fragment or its
            // context is gone, the entry is skipped and keeps its old header.
            if (getContactListType() == CONTACT_LIST_TYPE.FAVORITE) {
                ContactListFragment listFragment = fragment.get();
                if (listFragment == null || listFragment.getContext() == null) {
                    continue;
                }
                headerSection = entry.isCustomContactEntry ? listFragment.getContext().getString(R.string.contact_list_custom_favorite_header) :
                        listFragment.getContext().getString(R.string.contact_list_native_favorite_header);
            } else {
                // A null or empty display name leaves that entry's header unchanged rather than
                // setting one.
                if (entry.displayName != null && entry.displayName.length() > 0) {
                    char firstChar = entry.displayName.charAt(0);
                    headerSection = Character.isLetter(firstChar) ? "" + Character.toUpperCase(firstChar) : "#";
                } else {
                    continue;
                }
            }
            entry.headerSection = headerSection;
        }
    }

    /**
     * Hands the whole shared list to the adapter matching the current type, on the UI thread.
     * Adapters that were never set or have been collected are skipped.
     */
    private void refreshList() {
        if (activity.get() != null) {
            activity.get().runOnUiThread(() -> {
                if (getContactListType() == CONTACT_LIST_TYPE.PERSONAL) {
                    if (contactPersonalAdapter != null && contactPersonalAdapter.get() != null) {
                        contactPersonalAdapter.get().refreshList(contactList);
                    }
                } else if (getContactListType() == CONTACT_LIST_TYPE.BUSINESS) {
                    if (contactBusinessAdapter != null && contactBusinessAdapter.get() != null) {
                        contactBusinessAdapter.get().refreshList(contactList);
                    }
                } else if (getContactListType() == CONTACT_LIST_TYPE.FAVORITE) {
                    if (contactFavoriteAdapter != null && contactFavoriteAdapter.get() != null) {
                        contactFavoriteAdapter.get().refreshList(contactList);
                    }
                } else {
                    Log.add(TAG + ": FillContactListTask: task not more valid");
                }
            });
        }
    }

    /**
     * Runs on the UI thread so the scroll listener's state is reset from the thread that owns the
     * views; used when a fill starts over at offset zero.
     */
    private void resetScrolling() {
        if (activity != null && activity.get() != null) {
            activity.get().runOnUiThread(() -> endlessScrollContactListener.get().resetScrolling());
        }
    }

    /**
     * Queues a page load. Storing the new task in currentContactFillTask before it runs makes any
     * older, still-queued fill task skip its work.
     */
    public void fillContactList(int offset) {
        Log.add(TAG + ": fillContactList: offset=", offset, ", contactListType=", contactListType);
        ThreadManager.queueTask(currentContactFillTask = new FillContactListTask(offset), 0);
    }

    /**
     * Queues a full reload filtered by currentSearch, replacing any search task that has not yet
     * started.
     */
    public void fillSearchContactList() {
        Log.add(TAG + ": fillSearchContactList: type=" + contactListType);
        ThreadManager.queueTask(currentContactSearchTask = new FillContactSearchListTask(), 0);
    }

    /**
     * Returns the live shared list, not a copy; background tasks modify it under its own lock.
     */
    public ArrayList<ContactListEntry> getContactList() {
        return contactList;
    }

    public ContactListHandler getContactListHandler() {
        return contactListHandler;
    }

    public CONTACT_LIST_TYPE getContactListType() {
        return contactListType;
    }

    public ContactMainFragment.CONTACT_MAIN_MODE getContactMainMode() {
        return contactMainMode;
    }

    public ContactMainFragment.SELECTION_TYPE getContactMainSelectionType() {
        return contactMainSelectionType;
    }

    public String getCurrentSearch() {
        return currentSearch;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Must run before any fill, search, update or starring, since all of them query through this
     * facade.
     */
    public void initContactDbFacade(Activity activity) {
        contactsDBFacade = new ContactsDBFacade(activity);
    }

    public boolean isContactDisplayMode() {
        return contactMainMode == ContactMainFragment.CONTACT_MAIN_MODE.DISPLAY_MODE;
    }

    public boolean isContactMultiPicker() {
        return contactMainMode == ContactMainFragment.CONTACT_MAIN_MODE.MULTIPLE_PICKER_MODE;
    }

    public boolean isContactSinglePicker() {
        return contactMainMode == ContactMainFragment.CONTACT_MAIN_MODE.SINGLE_PICKER_MODE;
    }

    /**
     * The index is passed straight to the adapter of the current type, so it must refer to a
     * position in the list that adapter last received.
     */
    public void notifyContactItemChanged(int index) {
        Log.add(TAG, ": notifyContactItemChanged: position=" + index);
        if (activity.get() != null) {
            activity.get().runOnUiThread(() -> {
                if (getContactListType() == CONTACT_LIST_TYPE.PERSONAL) {
                    if (contactPersonalAdapter != null && contactPersonalAdapter.get() != null) {
                        contactPersonalAdapter.get().notifyItemChanged(index);
                    }
                } else if (getContactListType() == CONTACT_LIST_TYPE.BUSINESS) {
                    if (contactBusinessAdapter != null && contactBusinessAdapter.get() != null) {
                        contactBusinessAdapter.get().notifyItemChanged(index);
                    }
                } else if (getContactListType() == CONTACT_LIST_TYPE.FAVORITE) {
                    if (contactFavoriteAdapter != null && contactFavoriteAdapter.get() != null) {
                        contactFavoriteAdapter.get().notifyItemChanged(index);
                    }
                }
            });
        }
    }

    /**
     * Shows the empty-list view when the shared list has no entries and hides it otherwise.
     */
    public void refreshEmptyContactListView() {
        Log.add(TAG + ": refreshEmptyContactListView: ");
        if (activity.get() != null) {
            activity.get().runOnUiThread(() -> {
                if (fragment.get() != null) {
                    fragment.get().updateEmptyContactListView(contactList == null || contactList.size() == 0);
                }
            });
        }
    }

    /**
     * Also creates the Handler, which binds to the Looper of the calling thread, so this is called
     * from a thread that has one, normally the UI thread.
     */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        this.handler = new Handler();
    }

    /**
     * Loads the avatar asynchronously with the entry's id, custom flag and name; the image and
     * text views are filled by the task.
     */
    public void setAvatar(ContactListEntry entry, ImageView imageView, TextView textView) {
        new BitmapWorkerTask(activity.get(), entry.contactId, entry.isCustomContactEntry, entry.displayName, imageView, textView).execute();
    }

    public void setContactListAdapter(ContactBusinessAdapter adapter) {
        contactBusinessAdapter = new WeakReference<>(adapter);
    }

    public void setContactListAdapter(ContactFavoriteAdapter adapter) {
        contactFavoriteAdapter = new WeakReference<>(adapter);
    }

    public void setContactListAdapter(ContactPersonalAdapter adapter) {
        contactPersonalAdapter = new WeakReference<>(adapter);
    }

    public void setContactListHandler(ContactListHandler contactListHandler) {
        Log.add(TAG, ": setContactListHandler=", contactListHandler);
        this.contactListHandler = contactListHandler;
    }

    public void setContactListType(CONTACT_LIST_TYPE contactListType) {
        this.contactListType = contactListType;
        Log.add(TAG, ": setContactListType: contactListType=", contactListType);
    }

    public void setContactMainMode(ContactMainFragment.CONTACT_MAIN_MODE contactMainMode) {
        this.contactMainMode = contactMainMode;
    }

    public void setContactMainSelectionType(ContactMainFragment.SELECTION_TYPE contactMainSelectionType) {
        this.contactMainSelectionType = contactMainSelectionType;
    }

    /**
     * Star changes are written by a separate task through the shared facade, so
     * initContactDbFacade must have run first.
     */
    public void setContactStarNumberFavorite(ContactListEntry entry, String phoneNumber, boolean isFavorite) {
        new ContactNumberStarTask(entry, phoneNumber, isFavorite, contactsDBFacade).execute();
    }

    public void setCurrentSearch(String currentSearch) {
        this.currentSearch = currentSearch;
    }

    public void setEndlessScrollContactListener(EndlessScrollContactListener endlessScrollContactListener) {
        this.endlessScrollContactListener = new WeakReference<>(endlessScrollContactListener);
    }

    public void setFragment(ContactListFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }

    /**
     * Queues an in-place update for the changed database rows; a newer call makes an unstarted
     * older update skip its work.
     */
    public void updateContactList(List<DBContactPhoneEntry> contactsChanged) {
        Log.add(TAG + ": updateContactList: contactsChanged=", contactsChanged);
        ThreadManager.queueTask(currentContactUpdateTask = new UpdateContactListTask(contactsChanged), 0);
    }

    /**
     * Rebuilds the whole list from a filtered query, replacing everything instead of paging.
     */
    private class FillContactSearchListTask implements Runnable {
        public FillContactSearchListTask() {
        }

        /**
         * The query uses the trimmed search, but each entry is converted with currentSearch
         * exactly as stored. Unless the selection type is contact or phone selection, no rows are
         * loaded and the list stays empty.
         */
        private void loadContactList(ArrayList<ContactListEntry> contactEntryList, String search) {
            Log.add(TAG + ": loadContactList: search=", search, ", contactListType=", contactListType);
            if (search != null) search = search.trim();
            ArrayList<DBContactPhoneEntry> dbContactList = new ArrayList<>();
            // The switch needs contactListType to be set first. Personal and business call the
            // same query with false and true respectively.
            switch (contactListType) {
                case PERSONAL: {
                    if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION) {
                        dbContactList.addAll(contactsDBFacade.getContactListWithSearch(search, false));
                    } else if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION) {
                        dbContactList.addAll(contactsDBFacade.getCallableContactListWithSearch(search, false, false));
                    }
                    break;
                }
                case BUSINESS: {
                    if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION) {
                        dbContactList.addAll(contactsDBFacade.getContactListWithSearch(search, true));
                    } else if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION) {
                        dbContactList.addAll(contactsDBFacade.getCallableContactListWithSearch(search, false, true));
                    }
                    break;
                }
                case FAVORITE: {
                    if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION) {
                        dbContactList.addAll(contactsDBFacade.getFavoriteContactListWithSearch(search));
                    } else if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION) {
                        dbContactList.addAll(contactsDBFacade.getCallableFavoriteContactListWithSearch(search, false));
                    }
                    break;
                }
            }
            Log.add(TAG + ": loadContactList: dbContactList.size() =", dbContactList.size());
            try {
                // Phone selection means picker mode for the conversion; contact selection shows
                // contacts without that mode.
                final boolean isPickerMode = contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION;
                if (dbContactList.size() > 0) {
                    for (DBContactPhoneEntry entry : dbContactList) {
                        contactEntryList.add(entry.toContactListEntry(currentSearch, isPickerMode));
                    }
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            Log.add(TAG + ": loadContactList contactEntryList.size() =", contactEntryList.size(),
                    ", contactListType=", getContactListType());
        }

        @Override
        public void run() {
            Log.add(TAG + ": FillContactSearchListTask start");

            // Skips all work when a newer search was queued after this one.
            if (this == currentContactSearchTask) {
                synchronized (contactList) {
                    contactList.clear();
                    loadContactList(contactList, currentSearch);

                    initHeaders(contactList);
                    refreshList();
                    refreshEmptyContactListView();
                    hideLoadingView();
                    // Clears the field only if no newer search was queued in the meantime, so that
                    // newer task still passes its own check.
                    if (currentContactSearchTask == this) {
                        currentContactSearchTask = null;
                    }
                }
            }
        }
    }

    /**
     * Loads one page of contacts from the given offset and appends it; offset zero starts a fresh
     * list.
     */
    private class FillContactListTask implements Runnable {

        private final int offset;

        public FillContactListTask(int offset) {
            this.offset = offset;
        }

        /**
         * Personal and business lists read pages of 300 rows from the offset. Favorites read the
         * full favorite list in one call and ignore the offset. The facade may return null, which
         * counts as no rows.
         */
        private void loadContactList(ArrayList<ContactListEntry> contactList, int offset) {
            Log.add(TAG + ": loadContactList: offset=", offset);
            ArrayList<DBContactPhoneEntry> dbContactList = new ArrayList<>();

            if (getContactListType() == CONTACT_LIST_TYPE.PERSONAL) {
                if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION) {
                    dbContactList = contactsDBFacade.getContactRootEntryList(offset, 300, false);
                } else if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION) {
                    dbContactList = contactsDBFacade.getCallableContactList(offset, 300, false);
                }
            } else if (getContactListType() == CONTACT_LIST_TYPE.BUSINESS) {
                if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION) {
                    dbContactList = contactsDBFacade.getContactRootEntryList(offset, 300, true);
                } else if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION) {
                    dbContactList = contactsDBFacade.getCallableContactList(offset, 300, true);
                }
            } else if (getContactListType() == CONTACT_LIST_TYPE.FAVORITE) {
                if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION) {
                    dbContactList.addAll(contactsDBFacade.getFavoriteContactRootEntryList());
                } else if (contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION) {
                    dbContactList.addAll(contactsDBFacade.getCallableFavoriteContactList());
                }
            }
            Log.add(TAG + ": loadContactList: dbContactList.size() =", dbContactList != null ? dbContactList.size() : 0);
            try {
                final boolean isPickerMode = contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION;
                // Entries are appended, so after offsets 0 and 300 the list holds up to 600
                // entries in query order.
                if (dbContactList != null && dbContactList.size() > 0) {
                    for (DBContactPhoneEntry entry : dbContactList) {
                        contactList.add(entry.toContactListEntry(currentSearch, isPickerMode));
                    }
                }
            } catch (Exception e) {
                Log.printStackTrace(e);
            }
            Log.add(TAG + ": loadContactList contactList.size() =", contactList.size());
        }

        @Override
        public void run() {
            Log.add(TAG + ": FillContactListTask start");

            if (this == currentContactFillTask) {
                synchronized (contactList) {
                    // Only a load from offset zero clears the list and resets the scroll listener;
                    // later pages are added to what earlier pages loaded.
                    if (offset == 0) {
                        contactList.clear();
                        resetScrolling();
                    }
                    loadContactList(contactList, offset);

                    initHeaders(contactList);
                    refreshList();
                    refreshEmptyContactListView();
                    hideLoadingView();
                    if (currentContactFillTask == this) {
                        currentContactFillTask = null;
                    }
                }
            }
        }
    }

    /**
     * Applies changed database rows to the favorite tracking and to matching entries already in
     * the shared list, without reloading from the database.
     */
    private class UpdateContactListTask implements Runnable {

        private final List<DBContactPhoneEntry> updatedContactList;

        public UpdateContactListTask(List<DBContactPhoneEntry> contactsChanged) {
            this.updatedContactList = contactsChanged;
        }

        @Override
        public void run() {
            Log.add(TAG + ": UpdateContactListTask start");

            if (this == currentContactUpdateTask) {
                synchronized (contactList) {
                    final boolean isPickerMode = contactMainSelectionType == ContactMainFragment.SELECTION_TYPE.PHONE_SELECTION;
                    boolean favoriteChanged = false;
                    // Captured before any change, so the code below can tell whether favorites
                    // went from none to some or from some to none.
                    boolean isFavoriteEmpty = favoriteList.isEmpty();
                    // Snapshot used for matching. Because favoriteList only gains entries at its
                    // end during the loop, an index j in the snapshot still points at the same
                    // entry in favoriteList.
                    ContactRootEntry[] oldFavoriteList = favoriteList.toArray(new ContactRootEntry[0]);
                    // Unstarred favorites are removed only after the loop; removing them inside it
                    // would shift indexes and make the set call below hit the wrong entry.
                    List<ContactRootEntry> favoriteListRemovalSet = new ArrayList<>();
                    for (DBContactPhoneEntry dbContactPhoneEntry : updatedContactList) {
                        // Only native contacts are applied to the personal list and only custom
                        // contacts to the business list; any other row, and every row when the
                        // favorite list is shown, leaves the favorites unchanged.
                        if ((getContactListType() == CONTACT_LIST_TYPE.PERSONAL && !dbContactPhoneEntry.isCustomContactEntry) ||
                                (getContactListType() == CONTACT_LIST_TYPE.BUSINESS && dbContactPhoneEntry.isCustomContactEntry)) {
                            boolean found = false;
                            for (int j = 0; j < oldFavoriteList.length; j++) {
                                // A contact is identified by its custom flag plus its contact id,
                                // because the id alone can occur in both native and custom
                                // contacts.
                                if (oldFavoriteList[j].isCustomContactEntry == dbContactPhoneEntry.isCustomContactEntry &&
                                        oldFavoriteList[j].contactId == dbContactPhoneEntry.contactId) {
                                    if (dbContactPhoneEntry.isStarred) {
                                        favoriteList.set(j, dbContactPhoneEntry.toContactRootEntry());
                                    } else {
                                        favoriteListRemovalSet.add(oldFavoriteList[j]);
                                    }
                                    favoriteChanged = true;
                                    found = true;
                                }
                            }
                            // Example: with favorites [A, B], an update unstarring B and starring
                            // C gives [A, B, C] here and [A, C] after the removals.
                            if (dbContactPhoneEntry.isStarred && !found) {
                                favoriteList.add(dbContactPhoneEntry.toContactRootEntry());
                                favoriteChanged = true;
                            }
                        }
                    }

                    for (ContactRootEntry entry : favoriteListRemovalSet) {
                        favoriteList.remove(entry);
                    }

                    // Example: going from no favorites to 5 inserts ceil(5 / 4) = 2 placeholder
                    // rows at index 0. The placeholder count is not adjusted on later updates that
                    // keep the favorite list non-empty.
                    if (isFavoriteEmpty && !favoriteList.isEmpty()) {
                        // one favorite row item is inserted at the top for every four favorites
                        for (double i = Math.ceil(favoriteList.size() / 4d); i > 0; i--) {
                            ContactListEntry favoriteListItem = new ContactListEntry();
                            favoriteListItem.isFavoriteListItem = true;
                            contactList.add(0, favoriteListItem);
                        }
                    } else if (!isFavoriteEmpty && favoriteList.isEmpty()) {
                        ContactListEntry[] contactListArray = contactList.toArray(new ContactListEntry[0]);
                        for (ContactListEntry entry : contactListArray) {
                            if (entry.isFavoriteListItem) {
                                contactList.remove(entry);
                            }
                        }
                    }

                    // Sorts by display name with null names first and two nulls equal, then clears
                    // the favorite avatar caches for both flag values and the initials cache.
                    if (favoriteChanged) {
                        Collections.sort(favoriteList, (o1, o2) -> o1.displayName == null ? (o2.displayName == null ? 0 : -1)
                                : (o2.displayName == null ? 1 : o1.displayName.compareTo(o2.displayName)));
                        AvatarCache.getInstance().clearFavoriteAvatarCache(true);
                        AvatarCache.getInstance().clearFavoriteAvatarCache(false);
                        AvatarCache.getInstance().clearFavoriteInitialCache();
                    }

                    // Replaces each already-listed contact with a fresh entry built from its
                    // changed row. set keeps the list size, so snapshot indexes stay valid. Only
                    // the first match per row is replaced, and rows not in the list are not added.
                    ContactRootEntry[] contactListArray = contactList.toArray(new ContactRootEntry[0]);
                    for (DBContactPhoneEntry dbContactPhoneEntry : updatedContactList) {
                        for (int i = 0; i < contactListArray.length; i++) {
                            if (contactListArray[i].isCustomContactEntry == dbContactPhoneEntry.isCustomContactEntry &&
                                    contactListArray[i].contactId == dbContactPhoneEntry.contactId) {
                                contactList.set(i, dbContactPhoneEntry.toContactListEntry(currentSearch, isPickerMode));
                                break;
                            }
                        }
                    }

                    // The current-task field is cleared and the empty view refreshed only when the
                    // list holds entries. No adapter refresh is posted here.
                    if (contactList != null && contactList.size() > 0) {
                        currentContactUpdateTask = null;
                        Log.add(TAG + ": UpdateContactListTask: contactList.size()=", contactList.size());
                        refreshEmptyContactListView();
                    }
                }
            } else {
                Log.add(TAG + ": UpdateContactListTask: task not more valid");
            }
        }
    }
}
