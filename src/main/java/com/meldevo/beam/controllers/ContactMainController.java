/*
 * Holds the state of the contacts screen: the picker mode, the tab list chosen at construction
 * from the app mode, the current search text and the set of selected entries. It forwards search
 * and refresh requests to the list controller of every page in the tab pager. The main fragment,
 * pager adapter and search widgets are held through weak references, so callers must register them
 * through the setters before the methods that use them run. Selection changes refresh the
 * fragment's done button, and when picking ends with a non-empty selection a background task
 * imports the chosen native contacts and reports back on the UI thread.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactsTabPagerAdapter;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.ContactEditFragment;
import com.meldevo.beam.views.fragment.ContactListFragment;
import com.meldevo.beam.views.fragment.ContactMainFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;
import com.meldevo.utils.threads.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactImportEntry;
import oblafen.contacts.ContactListEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.settings.AppMode;

public class ContactMainController
{
    /**
     * Navigation tab the user is on; setCurrentContactNavigationTab derives it from a pager
     * position through contactListTypes.
     */
    public enum UI_CONTACT_NAVIGATION_TAB
    {
        TAB_BUSINESS_CONTACTS,
        TAB_FAVORITES_CONTACTS,
        TAB_PERSONAL_CONTACTS,
    }

    private static final String TAG = "ContactMainController";

    private WeakReference<ContactMainFragment> fragment;
    /**
     * Starts as the business tab and changes only when setCurrentContactNavigationTab maps a pager
     * position.
     */
    private UI_CONTACT_NAVIGATION_TAB currentContactNavigationTab = UI_CONTACT_NAVIGATION_TAB.TAB_BUSINESS_CONTACTS;
    /**
     * Search text shared with every page; an empty string means no filter, so refresh and fill
     * reload the plain list.
     */
    private String currentSearch = "";

    /**
     * Returns the live list, not a copy, so changes made by callers are seen by the selection
     * checks in this class.
     */
    public List<ContactListEntry> getSelectedContactList()
    {
        return selectedContactList;
    }

    private ContactMainFragment.CONTACT_MAIN_MODE contactMainMode = ContactMainFragment.CONTACT_MAIN_MODE.DISPLAY_MODE;
    private ContactMainFragment.CONTACT_MAIN_RESULT_MODE contactMainResultMode = ContactMainFragment.CONTACT_MAIN_RESULT_MODE.SHARE_MODE;
    private ContactMainFragment.SELECTION_TYPE contactMainSelectionType = ContactMainFragment.SELECTION_TYPE.CONTACT_SELECTION;

    /**
     * Number to add to an existing contact; it is read when the delayed action in
     * updateContactWithNumber runs, not when that method is called.
     */
    private String updateContactNumberToAdd = null;

    /**
     * Held weakly so this controller does not keep the adapter, and with it its page fragments,
     * from being collected; most uses check it for null first.
     */
    private WeakReference<ContactsTabPagerAdapter> contactsTabPagerAdapter;

    /**
     * Spinner of the picker's own search bar; showLoadingView and hideLoadingView swap it with
     * searchIcon only when both are still alive.
     */
    private WeakReference<View> topSearchProgress;

    private WeakReference<View> searchIcon;

    /**
     * Pages still loading: showLoadingView sets it to the page count and each hideLoadingView call
     * takes one away.
     */
    private int loadingsTriggered;

    /**
     * Entries the user has picked; the entry-level and the per-phone add and remove methods below
     * decide differently what counts as a duplicate.
     */
    private List<ContactListEntry> selectedContactList = new ArrayList<>();

    /**
     * Background job that turns the picked list entries into imported contacts in stages, changing
     * the progress dialog text between stages. It records either one error message or a success
     * flag, which the final UI-thread block reads.
     */
    private class ImportContactListTask implements Runnable
    {
        public List<ContactListEntry> importListEntries;
        private String errorToastMsg = null;
        private boolean showSuccessDialog = false;

        public ImportContactListTask(List<ContactListEntry> importListEntries)
        {
            this.importListEntries = importListEntries;
        }

        @Override
        public void run()
        {
            Log.add("ContactMainController: ImportContactListTask start");
            // The weak fragment is checked before its activity is read, so the task ends quietly
            // if either is gone when it starts. If the activity is gone, the
            // task ends without hiding the progress dialog.
            ContactMainFragment mainFragment = (fragment == null) ? null : fragment.get();
            Activity activity = (mainFragment == null) ? null : mainFragment.getActivity();
            if (activity == null)
                return;

            try
            {
                // A missing or empty selection gets its own message; every later failure uses the
                // second error string.
                if ((importListEntries == null) || (importListEntries.size() == 0))
                {
                    errorToastMsg = activity.getString(R.string.import_contacts_progress_dialog_msg_error1);
                }
                else if ((fragment == null) || (fragment.get() == null))
                {
                    errorToastMsg = activity.getString(R.string.import_contacts_progress_dialog_msg_error2);
                }
                else
                {
                    ContactsDBFacade contactsDBFacade = new ContactsDBFacade(activity);

                    //update progress msg
                    activity.runOnUiThread(() -> fragment.get().changeProgressDialogText(activity.getString(R.string.import_contacts_progress_dialog_msg_1)));

                    // The cursor covers all device contacts; the finally block below closes it
                    // whatever path is taken.
                    Cursor contactCursor = contactsDBFacade.getAllNativeContactCursor();
                    try
                    {
                        if ((contactCursor == null) || (contactCursor.getCount() == 0))
                        {
                            errorToastMsg = activity.getString(R.string.import_contacts_progress_dialog_msg_error2);
                        }
                        else if ((fragment == null) || (fragment.get() == null))
                        {
                            errorToastMsg = activity.getString(R.string.import_contacts_progress_dialog_msg_error2);
                        }
                        else
                        {
                            //update progress msg
                            activity.runOnUiThread(() -> fragment.get().changeProgressDialogText(activity.getString(R.string.import_contacts_progress_dialog_msg_2)));

                            // Collects the ids of the picked entries so that only those rows of
                            // the full cursor become import entries; an entry picked once per
                            // number adds its id once per pick.
                            ArrayList<Integer> selectedContactIds = new ArrayList<>();
                            for (ContactListEntry listEntry : importListEntries)
                                selectedContactIds.add(Integer.valueOf(listEntry.contactId));

                            ArrayList<ContactImportEntry> importEntries = new ArrayList<>();
                            contactsDBFacade.populateContactImportEntryListFromCursor(importEntries, selectedContactIds, contactCursor);
                            if (importEntries.size() == 0)
                            {
                                errorToastMsg = activity.getString(R.string.import_contacts_progress_dialog_msg_error2);
                            }
                            else if ((fragment == null) || (fragment.get() == null))
                            {
                                errorToastMsg = activity.getString(R.string.import_contacts_progress_dialog_msg_error2);
                            }
                            else
                            {
                                //update progress msg
                                activity.runOnUiThread(() -> fragment.get().changeProgressDialogText(activity.getString(R.string.import_contacts_progress_dialog_msg_3)));

                                // Success is judged by the copy returning a non-empty collection;
                                // an empty result is reported as the generic error.
                                if (!contactsDBFacade.copyContactImportEntryListToCustomDB(importEntries).isEmpty())
                                {
                                    showSuccessDialog = true;
                                }
                                else
                                {
                                    errorToastMsg = activity.getString(R.string.import_contacts_progress_dialog_msg_error2);
                                }
                            }
                        }
                    }
                    finally
                    {
                        if (contactCursor != null)
                            contactCursor.close();
                    }
                }
            }
            catch (Exception e)
            {
                Log.printStackTrace(e);
                errorToastMsg = activity.getString(R.string.import_contacts_progress_dialog_msg_error2);
            }

            // The outcome is shown only if the fragment still exists: the progress dialog is
            // hidden, then either an error toast appears or, on success, the contact picker view
            // is closed.
            if ((fragment != null) && (fragment.get() != null))
            {
                activity.runOnUiThread(() -> {
                    fragment.get().hideImportingContactsProgress();
                    if (errorToastMsg != null)
                    {
                        //display error msg
                        Toast.makeText(activity, errorToastMsg, Toast.LENGTH_LONG).show();
                    }
                    else if (showSuccessDialog)
                    {
                        HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
                    }
                });
            }
        }
    }

    /**
     * Reloads every page that exists: with no search text each list is filled from 0, otherwise
     * each runs its own search; pages whose fragment or controller is not created yet are skipped.
     */
    public void fillSearchContactList()
    {
        Log.add("ContactMainController: fillSearchContactList");

        if ((contactsTabPagerAdapter == null) || (contactsTabPagerAdapter.get() == null))
            return;

        for (int i = 0; i < contactsTabPagerAdapter.get().getCount(); i++)
        {
            ContactListFragment fragment = contactsTabPagerAdapter.get().getFragment(i);
            if (fragment == null)
                continue;

            ContactListController controller = fragment.getController();
            if (controller == null)
                continue;

            if (TextUtils.isEmpty(currentSearch))
                controller.fillContactList(0);
            else
                controller.fillSearchContactList();
        }
    }

    /**
     * Tab types in pager order; index i is the list type of page i.
     */
    public ContactListController.CONTACT_LIST_TYPE[] getContactListTypes()
    {
        return contactListTypes;
    }

    /**
     * Set in the constructor from the app mode and replaceable through setContactListTypes.
     */
    private ContactListController.CONTACT_LIST_TYPE[] contactListTypes;


    public ContactMainFragment.CONTACT_MAIN_MODE getContactMainMode()
    {
        return contactMainMode;
    }

    public ContactMainFragment.CONTACT_MAIN_RESULT_MODE getContactMainResultMode()
    {
        return contactMainResultMode;
    }

    public ContactMainFragment.SELECTION_TYPE getContactMainSelectionType()
    {
        return contactMainSelectionType;
    }

    public UI_CONTACT_NAVIGATION_TAB getCurrentContactNavigationTab()
    {
        return currentContactNavigationTab;
    }

    public String getCurrentSearch()
    {
        return currentSearch;
    }

    public String getUpdateContactNumberToAdd()
    {
        return updateContactNumberToAdd;
    }

    /**
     * Called once per finished page load; the indicator is restored only when the counter reaches
     * zero. Example: with three tabs showLoadingView sets 3, and the third call here drops it to 0
     * and restores it. In picker mode the local spinner is swapped back to the search icon,
     * otherwise HomeActivity is asked to hide its own indicator.
     */
    public void hideLoadingView()
    {
        loadingsTriggered--;
        if (loadingsTriggered <= 0)
        {
            if (isContactPicker())
            {
                if ((topSearchProgress != null) && (topSearchProgress.get() != null)
                    && (searchIcon != null) && (searchIcon.get() != null))
                {
                    topSearchProgress.get().setVisibility(View.GONE);
                    searchIcon.get().setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (fragment.get().getActivity() instanceof HomeActivity)
                    ((HomeActivity) fragment.get().getActivity()).hideSearchLoadingView();
            }
        }
    }

    public boolean isContactDisplayMode()
    {
        return contactMainMode == ContactMainFragment.CONTACT_MAIN_MODE.DISPLAY_MODE;
    }

    public boolean isContactMultiPicker()
    {
        return contactMainMode == ContactMainFragment.CONTACT_MAIN_MODE.MULTIPLE_PICKER_MODE;
    }


    /**
     * Matches by contactId and formatted number rather than by entry equality, so one contact can
     * be selected once per phone number.
     */
    public boolean isContactPhoneSelected(ContactListEntry contactListEntry)
    {
        for (ContactListEntry selectedEntry : selectedContactList)
        {
            if ((contactListEntry.contactId == selectedEntry.contactId)
                && (contactListEntry.numberFormatted.equals(selectedEntry.numberFormatted)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * True for both the single and the multiple picker modes, that is any mode but display.
     */
    public boolean isContactPicker()
    {
        return contactMainMode != ContactMainFragment.CONTACT_MAIN_MODE.DISPLAY_MODE;
    }


    /**
     * Relies on ContactListEntry's equals, unlike the per-phone check above.
     */
    public boolean isContactSelected(ContactListEntry contactListEntry)
    {
        return selectedContactList.contains(contactListEntry);
    }


    public boolean isContactSinglePicker()
    {
        return contactMainMode == ContactMainFragment.CONTACT_MAIN_MODE.SINGLE_PICKER_MODE;
    }

    /**
     * Starts the import only when the fragment is alive and something is selected; the task is
     * given the selection list object itself and is queued through ThreadManager.
     */
    public void onImportContactsDone()
    {
        if ((fragment != null) && (fragment.get() != null))
        {
            if (!selectedContactList.isEmpty())
            {
                fragment.get().showImportingContactsProgress();

                ImportContactListTask updateTask = new ImportContactListTask(selectedContactList);
                ThreadManager.queueTask(updateTask, 0);
            }
        }
    }

    public void refreshContactList()
    {
        Log.add(TAG, ": refreshContactList");

        if ((contactsTabPagerAdapter == null) || (contactsTabPagerAdapter.get() == null))
            return;

        // Like fillSearchContactList, this skips pager slots that have no fragment yet.
        for (int i = 0; i < contactsTabPagerAdapter.get().getCount(); i++)
        {
            ContactListFragment fragment = contactsTabPagerAdapter.get().getFragment(i);
            if (fragment == null)
                continue;

            ContactListController controller = fragment.getController();
            Log.add(TAG, ": refreshContactList: fragment.tag=", fragment.getTag(), ", controller=", controller);

            if (controller == null)
                continue;

            // Non-empty search text runs each page's search; otherwise the page refills its whole
            // list from 0.
            if (!currentSearch.isEmpty())
                controller.fillSearchContactList();
            else
                controller.fillContactList(0);
        }
    }

    /**
     * Acts only in the update-business-contact result mode. After 400 ms it reads
     * updateContactNumberToAdd as it is then, does nothing if it is empty, closes the pre-add view
     * and opens the edit view with a bundle that adds that number to cardEntry.
     */
    public void updateContactWithNumber(ContactCardEntry cardEntry)
    {
        if (contactMainResultMode == ContactMainFragment.CONTACT_MAIN_RESULT_MODE.UPDATE_BUSINESS_CONTACT_MODE)
        {
            //update the contact
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if (TextUtils.isEmpty(updateContactNumberToAdd))
                    return;

                HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), false);

                Bundle bundle = ContactEditFragment.getAddNumberBundle(updateContactNumberToAdd, cardEntry);
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_EDIT.name(), bundle, true);

            }, 400);
        }
    }

    /**
     * Removes the first equal entry, if any, and refreshes the done button text even when nothing
     * was removed.
     */
    public void removeFromSelectedContactList(ContactListEntry contactListEntry)
    {
        if (contactListEntry != null)
        {
            selectedContactList.remove(contactListEntry);
            if ((fragment != null) && (fragment.get() != null))
                fragment.get().refreshDoneBtnText();
        }
    }

    /**
     * Adds only entries not already present by equals; a null entry is ignored.
     */
    public void addToSelectedContactList(ContactListEntry contactListEntry)
    {
        if ((contactListEntry != null) && (!selectedContactList.contains(contactListEntry)))
        {
            selectedContactList.add(contactListEntry);
            if ((fragment != null) && (fragment.get() != null))
                fragment.get().refreshDoneBtnText();
        }
    }

    /**
     * Phone-level add: the same contact may be added again with a different formatted number.
     */
    public void addToSelectedContactPhoneList(ContactListEntry contactListEntry)
    {
        if ((contactListEntry != null) && (!isContactPhoneSelected(contactListEntry)))
        {
            selectedContactList.add(contactListEntry);
            if ((fragment != null) && (fragment.get() != null))
                fragment.get().refreshDoneBtnText();
        }
    }

    /**
     * Removes only the first entry with the same contactId and formatted number, then stops; the
     * button text is refreshed either way.
     */
    public void removeFromSelectedContactPhoneList(ContactListEntry contactListEntry)
    {
        if (contactListEntry != null)
        {
            Iterator<ContactListEntry> selectedIterator = selectedContactList.iterator();
            while (selectedIterator.hasNext())
            {
                ContactListEntry selectedEntry = selectedIterator.next();
                if ((contactListEntry.contactId == selectedEntry.contactId)
                    && (contactListEntry.numberFormatted.equals(selectedEntry.numberFormatted)))
                {
                    selectedIterator.remove();
                    break;
                }
            }

            if ((fragment != null) && (fragment.get() != null))
                fragment.get().refreshDoneBtnText();
        }
    }

    /**
     * Changing the types changes which tab each pager position maps to in
     * setCurrentContactNavigationTab.
     */
    public void setContactListTypes(ContactListController.CONTACT_LIST_TYPE[] contactListTypes)
    {
        this.contactListTypes = contactListTypes;
    }

    public void setContactMainMode(ContactMainFragment.CONTACT_MAIN_MODE contactMainMode)
    {
        this.contactMainMode = contactMainMode;
    }

    public void setContactMainResultMode(ContactMainFragment.CONTACT_MAIN_RESULT_MODE contactMainResultMode)
    {
        this.contactMainResultMode = contactMainResultMode;
    }

    public void setContactMainSelectionType(ContactMainFragment.SELECTION_TYPE contactMainSelectionType)
    {
        this.contactMainSelectionType = contactMainSelectionType;
    }

    public void setContactTabPagerAdapter(ContactsTabPagerAdapter tabPagerAdapter)
    {
        this.contactsTabPagerAdapter = new WeakReference<>(tabPagerAdapter);

    }

    /**
     * Maps a pager position to a navigation tab through contactListTypes; the position must lie
     * within that array. Example: in the three-tab layout position 2 is BUSINESS and gives
     * TAB_BUSINESS_CONTACTS, while in the enhanced layout position 1 is FAVORITE and gives
     * TAB_FAVORITES_CONTACTS.
     */
    public void setCurrentContactNavigationTab(int position)
    {
        ContactListController.CONTACT_LIST_TYPE tabType = contactListTypes[position];
        switch (tabType)
        {
            case PERSONAL:
                currentContactNavigationTab = UI_CONTACT_NAVIGATION_TAB.TAB_PERSONAL_CONTACTS;
                break;
            case FAVORITE:
                currentContactNavigationTab = UI_CONTACT_NAVIGATION_TAB.TAB_FAVORITES_CONTACTS;
                break;
            case BUSINESS:
            default:
                currentContactNavigationTab = UI_CONTACT_NAVIGATION_TAB.TAB_BUSINESS_CONTACTS;
                break;
        }
    }

    /**
     * Needs the main fragment registered; it moves the pager first, then records the matching tab.
     */
    public void setCurrentItemPage(int position)
    {
        fragment.get().getContactsViewPager().setCurrentItem(position);
        setCurrentContactNavigationTab(position);
    }

    /**
     * The text is stored even when the adapter is gone, and pushed only to the page controllers
     * that exist at this moment.
     */
    public void setCurrentSearch(String currentSearch)
    {
        this.currentSearch = currentSearch;

        if ((contactsTabPagerAdapter == null) || (contactsTabPagerAdapter.get() == null))
            return;

        for (int i = 0; i < contactsTabPagerAdapter.get().getCount(); i++)
        {
            ContactListFragment fragment = contactsTabPagerAdapter.get().getFragment(i);

            if ((fragment != null) && (fragment.getController() != null))
                fragment.getController().setCurrentSearch(currentSearch);
        }
    }

    public void setFragment(ContactMainFragment frag)
    {
        this.fragment = new WeakReference<>(frag);
    }

    public void setProgress(View loadingWidget)
    {
        this.topSearchProgress = new WeakReference<>(loadingWidget);
    }

    public void setSearchIcon(View unselectWidget)
    {
        this.searchIcon = new WeakReference<>(unselectWidget);
    }

    public void setUpdateContactNumberToAdd(String updateContactNumberToAdd)
    {
        this.updateContactNumberToAdd = updateContactNumberToAdd;
    }

    /**
     * In picker mode it swaps the search icon for the local spinner, otherwise it asks
     * HomeActivity to show its indicator; it then arms the counter with the page count, so
     * hideLoadingView is expected once per page.
     */
    public void showLoadingView()
    {
        if (isContactPicker())
        {
            if ((topSearchProgress != null) && (topSearchProgress.get() != null)
                && (searchIcon != null) && (searchIcon.get() != null))
            {
                topSearchProgress.get().setVisibility(View.VISIBLE);
                searchIcon.get().setVisibility(View.GONE);
            }
        }
        else
        {
            if (fragment.get().getActivity() instanceof HomeActivity)
                ((HomeActivity) fragment.get().getActivity()).showSearchLoadingView();
        }
        loadingsTriggered = contactsTabPagerAdapter.get().getCount();
    }

    /**
     * Chooses the tab list once: the enhanced app mode shows personal and favorites only, and any
     * other mode adds business as the third page.
     */
    public ContactMainController()
    {
        if (VerizonSDK.getInstance().getEnhancedDialerManager().getAppMode() == AppMode.ENHANCED)
        {
            contactListTypes = new ContactListController.CONTACT_LIST_TYPE[]{ContactListController.CONTACT_LIST_TYPE.PERSONAL,
                ContactListController.CONTACT_LIST_TYPE.FAVORITE};
        }
        else
        {
            contactListTypes = new ContactListController.CONTACT_LIST_TYPE[]{ContactListController.CONTACT_LIST_TYPE.PERSONAL,
                ContactListController.CONTACT_LIST_TYPE.FAVORITE, ContactListController.CONTACT_LIST_TYPE.BUSINESS};
        }
    }
}
