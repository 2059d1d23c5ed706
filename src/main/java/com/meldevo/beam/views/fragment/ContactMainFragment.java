/*
 * Shows tabbed contact lists that either display contacts or act as a single or multiple picker of
 * contacts or phone numbers, then route the picked result to other screens. Static builders store
 * the selection type, mode, result mode, tab list types, pre-selected phones and a number to add
 * as enum-name strings in an argument bundle. onCreateView creates a ContactMainController, loads
 * those arguments and any saved state into it, binds the views and builds the tab pager, in that
 * order. The controller holds the shared state (modes, selected entries, current search) that the
 * click handlers, the debounced search and onSaveInstanceState read and write, while tab fragments
 * call back through the ContactListHandler methods.
 */
package com.meldevo.beam.views.fragment;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactsTabPagerAdapter;
import com.meldevo.beam.cache.AvatarCache;
import com.meldevo.beam.controllers.ContactListController;
import com.meldevo.beam.controllers.ContactMainController;
import com.meldevo.beam.controllers.NativeKeyboardController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsController;
import com.meldevo.beam.fragmentsmanager.VoiceFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.viewhelper.SelectiveOverlayView;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.activity.VoiceCallActivity;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import java.util.ArrayList;
import java.util.List;

import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactListEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.settings.PreferencesController;

/**
 * The fragment is its own listener for page changes, button clicks, search text and list-item
 * callbacks, so each of these events ends up acting on the one controller held in
 * contactMainController.
 */
public class ContactMainFragment extends OblafenFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        TextWatcher, ContactListController.ContactListHandler
{

    private static final String TAG = "ContactMainFragment";

    /**
     * These keys are shared by argument bundles and saved-state bundles, so initBundle reads the
     * same key from either source; values are enum names turned back into enums with valueOf,
     * which throws IllegalArgumentException for a name the enum does not contain.
     */
    private static final String EXTRA_CONTACT_SELECTION_TYPE = "EXTRA_CONTACT_SELECTION_TYPE";
    private static final String EXTRA_CONTACT_MAIN_MODE = "EXTRA_CONTACT_MAIN_MODE";
    private static final String EXTRA_CONTACT_MAIN_RESULT_MODE = "EXTRA_CONTACT_MAIN_RESULT_MODE";
    private static final String EXTRA_CONTACT_MAIN_LIST_TYPES = "EXTRA_CONTACT_MAIN_LIST_TYPES";
    private static final String EXTRA_PRE_SELECTED_CONTACTS = "EXTRA_PRE_SELECTED_CONTACTS";
    private static final String EXTRA_UPDATE_CONTACT_NUMBER_TO_ADD = "EXTRA_UPDATE_CONTACT_NUMBER_TO_ADD";

    /**
     * Keys written only by onSaveInstanceState: the selected entries and the current search text.
     */
    private static final String EXTRA_SAVED_INSTANCE_SELECTED_CONTACTS = "EXTRA_SAVED_INSTANCE_SELECTED_CONTACTS";
    private static final String EXTRA_CURRENT_SEARCH = "EXTRA_CURRENT_SEARCH";

    private TabLayout contactsTabLayout;
    private ViewPager contactsViewPager;
    private ContactMainController contactMainController;
    private ContactsTabPagerAdapter contactsTabPagerAdapter;
    private View topBar;
    private EditText searchEditText;
    private SelectiveOverlayView selectiveOverlayView;
    private TextView topBarDoneBtn;
    private ImageButton backBtn;
    private View topSearchBar;
    private View topSearchIcon;
    private View topSearchProgress;
    private View leftShadow;

    private TextView topBarTitle;

    /**
     * Created only by showImportingContactsProgress; changeProgressDialogText and
     * hideImportingContactsProgress call methods on it directly, so they must only run after it
     * has been shown.
     */
    private ProgressDialog importContactsProgressDialog;

    /**
     * Posted after a typing pause; it reads no text itself but reloads the search list from the
     * search string afterTextChanged already stored in the controller. Keeping one final instance
     * lets removeCallbacks cancel a pending run.
     */
    private final Runnable textChangedTimerRunnable = () ->
    {
        Log.add(TAG, ": textChangedTimerRunnable: reload list");

        contactMainController.fillSearchContactList();
    };

    /**
     * Not assigned or read by any method of this class.
     */
    private ObjectAnimator selectiveOverlayAnimation;

    /**
     * Created in onCreate; afterTextChanged does nothing while it is still null.
     */
    private Handler handler;

    /**
     * Set after the first pass over the arguments, so pre-selected phones from the arguments are
     * added to the selection at most once for this fragment instance, even if onCreateView runs
     * again.
     */
    private boolean preSelectedContactsApplied;

    /**
     * Builds arguments for picking whole contacts with the given modes; no list-type key is
     * written, so initBundle leaves the controller's list types as they are.
     */
    public static Bundle getContactPickerBundle(@NonNull CONTACT_MAIN_MODE contactMainMode, @NonNull CONTACT_MAIN_RESULT_MODE contactMainResultMode)
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTACT_SELECTION_TYPE, SELECTION_TYPE.CONTACT_SELECTION.name());
        bundle.putString(EXTRA_CONTACT_MAIN_MODE, contactMainMode.name());
        bundle.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, contactMainResultMode.name());

        return bundle;
    }

    /**
     * Contact-selection arguments plus the tabs to show: each list type is stored by name, e.g.
     * varargs (PERSONAL, BUSINESS) becomes the array {"PERSONAL", "BUSINESS"}, and a null or empty
     * varargs leaves the key out.
     */
    public static Bundle getContactPickerBundle(@NonNull SELECTION_TYPE selectionType, @NonNull CONTACT_MAIN_MODE contactMainMode, @NonNull CONTACT_MAIN_RESULT_MODE contactMainResultMode, ContactListController.CONTACT_LIST_TYPE... contactListTypes)
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTACT_SELECTION_TYPE, SELECTION_TYPE.CONTACT_SELECTION.name());
        bundle.putString(EXTRA_CONTACT_MAIN_MODE, contactMainMode.name());
        bundle.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, contactMainResultMode.name());

        if (contactListTypes != null && contactListTypes.length > 0)
        {
            List<String> contactListTypesValue = new ArrayList<>();
            for (ContactListController.CONTACT_LIST_TYPE contactListType : contactListTypes)
            {
                contactListTypesValue.add(contactListType.name());
            }

            bundle.putStringArray(EXTRA_CONTACT_MAIN_LIST_TYPES, contactListTypesValue.toArray(new String[0]));
        }

        return bundle;
    }

    /**
     * Import arguments: a multiple picker of contacts over the PERSONAL tab only, with IMPORT_MODE
     * so the Done button calls onImportContactsDone on the controller.
     */
    public static Bundle getImportContactsBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTACT_SELECTION_TYPE, SELECTION_TYPE.CONTACT_SELECTION.name());
        bundle.putString(EXTRA_CONTACT_MAIN_MODE, CONTACT_MAIN_MODE.MULTIPLE_PICKER_MODE.name());
        bundle.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, CONTACT_MAIN_RESULT_MODE.IMPORT_MODE.name());
        bundle.putStringArray(EXTRA_CONTACT_MAIN_LIST_TYPES, new String[]
        {
            ContactListController.CONTACT_LIST_TYPE.PERSONAL.name()
        });

        return bundle;
    }

    /**
     * Builds arguments for picking phone numbers with the given modes and no list-type key.
     */
    public static Bundle getPhonePickerBundle(@NonNull CONTACT_MAIN_MODE contactMainMode, @NonNull CONTACT_MAIN_RESULT_MODE contactMainResultMode)
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTACT_SELECTION_TYPE, SELECTION_TYPE.PHONE_SELECTION.name());
        bundle.putString(EXTRA_CONTACT_MAIN_MODE, contactMainMode.name());
        bundle.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, contactMainResultMode.name());

        return bundle;
    }

    /**
     * Phone-selection arguments plus the tabs to show, stored by enum name the same way as the
     * contact variant; a null or empty varargs writes no list-type key.
     */
    public static Bundle getPhonePickerBundle(@NonNull SELECTION_TYPE selectionType, @NonNull CONTACT_MAIN_MODE contactMainMode, @NonNull CONTACT_MAIN_RESULT_MODE contactMainResultMode, ContactListController.CONTACT_LIST_TYPE... contactListTypes)
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTACT_SELECTION_TYPE, SELECTION_TYPE.PHONE_SELECTION.name());
        bundle.putString(EXTRA_CONTACT_MAIN_MODE, contactMainMode.name());
        bundle.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, contactMainResultMode.name());

        if (contactListTypes != null && contactListTypes.length > 0)
        {
            List<String> contactListTypesValue = new ArrayList<>();
            for (ContactListController.CONTACT_LIST_TYPE contactListType : contactListTypes)
            {
                contactListTypesValue.add(contactListType.name());
            }

            bundle.putStringArray(EXTRA_CONTACT_MAIN_LIST_TYPES, contactListTypesValue.toArray(new String[0]));
        }

        return bundle;
    }

    /**
     * Unlike the contact and phone builders, this one writes the given selection type as passed.
     */
    public static Bundle getPickerBundle(@NonNull SELECTION_TYPE selectionType, @NonNull CONTACT_MAIN_MODE contactMainMode, @NonNull CONTACT_MAIN_RESULT_MODE contactMainResultMode)
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTACT_SELECTION_TYPE, selectionType.name());
        bundle.putString(EXTRA_CONTACT_MAIN_MODE, contactMainMode.name());
        bundle.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, contactMainResultMode.name());

        return bundle;
    }

    /**
     * Pre-selected phone entries are stored as a parcelable list only when there is at least one;
     * initBundle turns them into list entries on the first creation of the view.
     */
    public static Bundle getPickerBundle(@NonNull SELECTION_TYPE selectionType, @NonNull CONTACT_MAIN_MODE contactMainMode, @NonNull CONTACT_MAIN_RESULT_MODE contactMainResultMode, ArrayList<ContactPhoneEntry> preSelectedContactsPhone)
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTACT_SELECTION_TYPE, selectionType.name());
        bundle.putString(EXTRA_CONTACT_MAIN_MODE, contactMainMode.name());
        bundle.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, contactMainResultMode.name());

        if (preSelectedContactsPhone != null && !preSelectedContactsPhone.isEmpty())
        {
            bundle.putParcelableArrayList(EXTRA_PRE_SELECTED_CONTACTS, preSelectedContactsPhone);
        }

        return bundle;
    }

    /**
     * Caller-chosen selection type plus the tabs to show, each stored by enum name; a null or
     * empty varargs writes no list-type key.
     */
    public static Bundle getPickerBundle(@NonNull SELECTION_TYPE selectionType, @NonNull CONTACT_MAIN_MODE contactMainMode, @NonNull CONTACT_MAIN_RESULT_MODE contactMainResultMode, ContactListController.CONTACT_LIST_TYPE... contactListTypes)
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTACT_SELECTION_TYPE, selectionType.name());
        bundle.putString(EXTRA_CONTACT_MAIN_MODE, contactMainMode.name());
        bundle.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, contactMainResultMode.name());

        if (contactListTypes != null && contactListTypes.length > 0)
        {
            List<String> contactListTypesValue = new ArrayList<>();
            for (ContactListController.CONTACT_LIST_TYPE contactListType : contactListTypes)
            {
                contactListTypesValue.add(contactListType.name());
            }

            bundle.putStringArray(EXTRA_CONTACT_MAIN_LIST_TYPES, contactListTypesValue.toArray(new String[0]));
        }

        return bundle;
    }

    /**
     * Arguments for choosing a business contact that should receive numberToAdd: a single picker
     * over the BUSINESS tab only, so a click loads that contact's card and hands it to
     * updateContactWithNumber.
     */
    public static Bundle getUpdateContactBundle(@NonNull String numberToAdd)
    {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTACT_SELECTION_TYPE, SELECTION_TYPE.CONTACT_SELECTION.name());
        bundle.putString(EXTRA_CONTACT_MAIN_MODE, CONTACT_MAIN_MODE.SINGLE_PICKER_MODE.name());
        bundle.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, CONTACT_MAIN_RESULT_MODE.UPDATE_BUSINESS_CONTACT_MODE.name());
        bundle.putString(EXTRA_UPDATE_CONTACT_NUMBER_TO_ADD, numberToAdd);
        bundle.putStringArray(EXTRA_CONTACT_MAIN_LIST_TYPES, new String[]
        {
            ContactListController.CONTACT_LIST_TYPE.BUSINESS.name()
        });

        return bundle;
    }

    /**
     * Reads the list types and modes from the controller and the pager and tab views from
     * initViews, so it must run after initController, initBundle and initViews.
     */
    private void initAdapters()
    {
        Log.add(TAG, ": initAdapters");

        contactsTabPagerAdapter = new ContactsTabPagerAdapter(getActivity(), getChildFragmentManager(), contactsViewPager.getId(), contactMainController.getContactListTypes(), contactMainController.getContactMainSelectionType(), contactMainController.getContactMainMode());

        contactsViewPager.setAdapter(contactsTabPagerAdapter);

        // ViewPager keeps this many pages on each side of the current one, so with n tabs a limit
        // of n keeps every tab's page created instead of destroying off-screen ones.
        contactsViewPager.setOffscreenPageLimit(contactMainController.getContactListTypes().length);

        // Show last selected tab
        if (contactMainController != null && contactMainController.isContactDisplayMode())
        {
            // In display mode the tab saved by setLastOpenedTab in onStop is restored, defaulting
            // to tab 0; calling onPageSelected directly makes the controller record the restored
            // tab.
            int lastTabIndex = PreferencesController.getIntPreference(getActivity(), "CONTACT_LAST_OPENED_TAB", 0);
            contactsViewPager.setCurrentItem(lastTabIndex);
            onPageSelected(lastTabIndex);
        }

        // Linked after the adapter is set so the tabs are built from the adapter's pages.
        contactsTabLayout.setupWithViewPager(contactsViewPager);

        contactMainController.setContactTabPagerAdapter(contactsTabPagerAdapter);

        // A single list type, as in the import and update-contact bundles, needs no tab strip, so
        // it is hidden.
        if (contactsTabPagerAdapter.getCount() == 1)
        {
            contactsTabLayout.setVisibility(View.GONE);
        }

        // Updates the Done label so a selection restored by initBundle shows its count at once.
        refreshDoneBtnText();
    }

    /**
     * Loads the arguments first and the saved state second; because the setters run again for
     * saved keys, saved values win, e.g. arguments with SINGLE_PICKER_MODE and a saved
     * MULTIPLE_PICKER_MODE leave the controller in MULTIPLE_PICKER_MODE.
     */
    private void initBundle(Bundle savedInstanceState)
    {
        if (getArguments() != null)
        {
            if (getArguments().containsKey(EXTRA_UPDATE_CONTACT_NUMBER_TO_ADD))
            {
                contactMainController.setUpdateContactNumberToAdd(getArguments().getString(EXTRA_UPDATE_CONTACT_NUMBER_TO_ADD));
            }

            if (getArguments().containsKey(EXTRA_CONTACT_SELECTION_TYPE))
            {
                SELECTION_TYPE selectionType = SELECTION_TYPE.valueOf(getArguments().getString(EXTRA_CONTACT_SELECTION_TYPE));
                contactMainController.setContactMainSelectionType(selectionType);
            }

            if (getArguments().containsKey(EXTRA_CONTACT_MAIN_MODE))
            {
                CONTACT_MAIN_MODE contactMainMode = CONTACT_MAIN_MODE.valueOf(getArguments().getString(EXTRA_CONTACT_MAIN_MODE));
                contactMainController.setContactMainMode(contactMainMode);
            }

            if (getArguments().containsKey(EXTRA_CONTACT_MAIN_RESULT_MODE))
            {
                CONTACT_MAIN_RESULT_MODE contactMainResultMode = CONTACT_MAIN_RESULT_MODE.valueOf(getArguments().getString(EXTRA_CONTACT_MAIN_RESULT_MODE));
                contactMainController.setContactMainResultMode(contactMainResultMode);
            }

            // Pre-selection from the arguments is applied only on a fresh creation: never once
            // this instance has already applied it, and never when a saved state exists, since the
            // saved selection already contains those entries.
            if (!preSelectedContactsApplied && savedInstanceState == null && getArguments().containsKey(EXTRA_PRE_SELECTED_CONTACTS))
            {
                ArrayList<ContactPhoneEntry> preSelectedContacts = getArguments().getParcelableArrayList(EXTRA_PRE_SELECTED_CONTACTS);
                List<ContactListEntry> preSelectedContactsToAdd = new ArrayList<>();

                if (preSelectedContacts != null && !preSelectedContacts.isEmpty())
                {
                    for (ContactPhoneEntry contactPhoneEntry : preSelectedContacts)
                    {
                        if (contactPhoneEntry != null)
                        {
                            // Each non-null phone entry is converted with an empty first argument
                            // and a flag that is true only under phone selection; null entries in
                            // the list are dropped.
                            preSelectedContactsToAdd.add(contactPhoneEntry.toContactListEntry("", contactMainController.getContactMainSelectionType() == SELECTION_TYPE.PHONE_SELECTION));
                        }
                    }

                    // Entries are appended, not replacing the selection; they are applied once
                    // per fragment and not when a saved state carries the selection.
                    contactMainController.getSelectedContactList().addAll(preSelectedContactsToAdd);
                }
            }

            // Set even when the arguments held no pre-selected contacts, so the check above passes
            // only on the first call.
            preSelectedContactsApplied = true;

            if (getArguments().containsKey(EXTRA_CONTACT_MAIN_LIST_TYPES))
            {
                String[] contactListTypesValue = getArguments().getStringArray(EXTRA_CONTACT_MAIN_LIST_TYPES);
                if (contactListTypesValue != null && contactListTypesValue.length > 0)
                {
                    List<ContactListController.CONTACT_LIST_TYPE> contactListTypes = new ArrayList<>();

                    for (String contactListTypeValue : contactListTypesValue)
                    {
                        // Empty names are skipped, e.g. {"PERSONAL", ""} yields only PERSONAL; a
                        // non-empty unknown name makes valueOf throw.
                        if (!TextUtils.isEmpty(contactListTypeValue)) contactListTypes.add(ContactListController.CONTACT_LIST_TYPE.valueOf(contactListTypeValue));
                    }

                    // The controller's list types are replaced only when the array holds at least
                    // one entry.
                    contactMainController.setContactListTypes(contactListTypes.toArray(new ContactListController.CONTACT_LIST_TYPE[0]));
                }
            }
        }

        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(EXTRA_UPDATE_CONTACT_NUMBER_TO_ADD))
            {
                contactMainController.setUpdateContactNumberToAdd(savedInstanceState.getString(EXTRA_UPDATE_CONTACT_NUMBER_TO_ADD));
            }

            // The saved list already holds any pre-selected entries, which the arguments did
            // not add again above.
            if (savedInstanceState.containsKey(EXTRA_SAVED_INSTANCE_SELECTED_CONTACTS))
            {
                // The list was written by onSaveInstanceState only when the selection was not
                // empty, so the key is absent for an empty selection.
                List<ContactListEntry> savedSelectedContacts = (ArrayList<ContactListEntry>) savedInstanceState.getSerializable(EXTRA_SAVED_INSTANCE_SELECTED_CONTACTS);

                // Saved entries are appended to whatever the controller's selection already holds.
                contactMainController.getSelectedContactList().addAll(savedSelectedContacts);
            }

            if (savedInstanceState.containsKey(EXTRA_CONTACT_SELECTION_TYPE))
            {
                SELECTION_TYPE selectionType = SELECTION_TYPE.valueOf(savedInstanceState.getString(EXTRA_CONTACT_SELECTION_TYPE));
                contactMainController.setContactMainSelectionType(selectionType);
            }

            if (savedInstanceState.containsKey(EXTRA_CONTACT_MAIN_MODE))
            {
                CONTACT_MAIN_MODE contactMainMode = CONTACT_MAIN_MODE.valueOf(savedInstanceState.getString(EXTRA_CONTACT_MAIN_MODE));
                contactMainController.setContactMainMode(contactMainMode);
            }

            if (savedInstanceState.containsKey(EXTRA_CONTACT_MAIN_RESULT_MODE))
            {
                CONTACT_MAIN_RESULT_MODE contactMainResultMode = CONTACT_MAIN_RESULT_MODE.valueOf(savedInstanceState.getString(EXTRA_CONTACT_MAIN_RESULT_MODE));
                contactMainController.setContactMainResultMode(contactMainResultMode);
            }

            if (savedInstanceState.containsKey(EXTRA_CURRENT_SEARCH))
            {
                contactMainController.setCurrentSearch(savedInstanceState.getString(EXTRA_CURRENT_SEARCH));
            }

            if (savedInstanceState.containsKey(EXTRA_CONTACT_MAIN_LIST_TYPES))
            {
                String[] contactListTypesValue = savedInstanceState.getStringArray(EXTRA_CONTACT_MAIN_LIST_TYPES);
                if (contactListTypesValue != null && contactListTypesValue.length > 0)
                {
                    List<ContactListController.CONTACT_LIST_TYPE> contactListTypes = new ArrayList<>();

                    for (String contactListTypeValue : contactListTypesValue)
                    {
                        if (!TextUtils.isEmpty(contactListTypeValue)) contactListTypes.add(ContactListController.CONTACT_LIST_TYPE.valueOf(contactListTypeValue));
                    }

                    contactMainController.setContactListTypes(contactListTypes.toArray(new ContactListController.CONTACT_LIST_TYPE[0]));
                }
            }
        }
    }

    /**
     * The controller is created once per fragment instance and bound back to this fragment; a
     * second onCreateView on the same instance reuses it with its selection and modes.
     */
    private void initController()
    {
        Log.add(TAG, ": initController");

        if (contactMainController == null)
        {
            contactMainController = new ContactMainController();
            contactMainController.setFragment(this);
        }
    }

    /**
     * Visibility and titles come from controller state, so this must run after initBundle has set
     * the modes.
     */
    private void initViews(View view)
    {
        contactsTabLayout = view.findViewById(R.id.contacts_tab_layout);
        contactsViewPager = view.findViewById(R.id.contacts_view_pager);
        selectiveOverlayView = view.findViewById(R.id.overlay_view);
        leftShadow = view.findViewById(R.id.left_shadow);

        topBar = view.findViewById(R.id.top_bar);
        topBarTitle = view.findViewById(R.id.contact_main_title);
        topBarDoneBtn = view.findViewById(R.id.contact_main_done_btn);
        backBtn = view.findViewById(R.id.back_button);
        topSearchBar = view.findViewById(R.id.top_bar_search);
        searchEditText = view.findViewById(R.id.top_bar_search_field);

        // The top bar and search bar appear only in picker modes; in display mode both are hidden.
        topBar.setVisibility(contactMainController.isContactPicker() ? View.VISIBLE : View.GONE);
        topSearchBar.setVisibility(contactMainController.isContactPicker() ? View.VISIBLE : View.GONE);

        String titleText = "Contacts";

        switch (contactMainController.getContactMainResultMode())
        {
            case SELECT_MODE:
            {
                titleText = getString(contactMainController.isContactMultiPicker() ? R.string.select_multiple_contacts_title : R.string.select_single_contact_title);
            } break;

            case SHARE_MODE:
            {
                titleText = getString(contactMainController.isContactMultiPicker() ? R.string.share_multiple_contacts_title : R.string.share_single_contact_title);
            } break;

            case IMPORT_MODE:
            {
                titleText = getString(R.string.import_contacts_title);
                // The left shadow is shown only when importing in multi-pane layout.
                leftShadow.setVisibility(UICommons.isMultiPaneMode(getContext()) ? View.VISIBLE : View.GONE);
            } break;

            case UPDATE_BUSINESS_CONTACT_MODE:
            {
                titleText = getString(R.string.update_business_contact_title);
            } break;
        }

        topBarTitle.setText(titleText);
        // Done is shown only for multiple pickers, since a single pick is finished by the click
        // itself.
        topBarDoneBtn.setVisibility(contactMainController.isContactMultiPicker() ? View.VISIBLE : View.GONE);
        topBarDoneBtn.setText(getString(R.string.done));

        backBtn.setOnClickListener(this);
        topBarDoneBtn.setOnClickListener(this);
        // Search changes reach afterTextChanged, which debounces them.
        searchEditText.addTextChangedListener(this);

        contactsViewPager.addOnPageChangeListener(this);

        topSearchIcon = view.findViewById(R.id.top_bar_search_button);
        topSearchProgress = view.findViewById(R.id.top_bar_search_progress);

        // The controller receives the search progress and icon views so it can switch between them
        // while results load.
        contactMainController.setProgress(topSearchProgress);
        contactMainController.setSearchIcon(topSearchIcon);
    }

    /**
     * Arguments should come from one of the bundle builders above; initBundle reads them when the
     * view is created.
     */
    public static ContactMainFragment newInstance(Bundle args)
    {
        ContactMainFragment fragment = new ContactMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the multi-pick result for whole contacts: in import mode the controller finishes the
     * import; in share mode every selected entry is added as a vCard attachment to the messaging
     * screen, but only if a MessagingFragment is currently registered under the messaging tag.
     */
    private void onContactSelectionDoneClicked()
    {
        if (contactMainController.getContactMainResultMode() == CONTACT_MAIN_RESULT_MODE.IMPORT_MODE)
        {
            contactMainController.onImportContactsDone();
        }
        else
        {
            List<ContactListEntry> selectedContacts = contactMainController.getSelectedContactList();

            if (contactMainController.getContactMainResultMode() == CONTACT_MAIN_RESULT_MODE.SELECT_MODE)
            {
            }
            else if (contactMainController.getContactMainResultMode() == CONTACT_MAIN_RESULT_MODE.SHARE_MODE)
            {
                Fragment messagingFragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());

                if (messagingFragment instanceof MessagingFragment)
                {
                    ((MessagingFragment) messagingFragment).getMessagingBottomBarView().getController().addMultipleVCardToAttachments(selectedContacts);
                }
            }
        }
    }

    /**
     * In select mode, looks up database phone entries for the selected list entries, drops null
     * results, converts the rest and passes them with false to the messaging top bar's selection
     * box; nothing happens without a registered MessagingFragment.
     */
    private void onPhoneSelectionDoneClicked()
    {
        List<ContactListEntry> selectedContacts = contactMainController.getSelectedContactList();

        if (contactMainController.getContactMainResultMode() == CONTACT_MAIN_RESULT_MODE.SELECT_MODE)
        {
            Fragment messagingFragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());

            if (messagingFragment instanceof MessagingFragment)
            {
                List<DBContactPhoneEntry> selectedContactDbEntries = new ContactsDBFacade(getActivity()).getPhoneContactFromContactEntryList(selectedContacts);

                List<ContactPhoneEntry> contactEntries = new ArrayList<>();

                for (DBContactPhoneEntry contactDbEntry : selectedContactDbEntries)
                {
                    if (contactDbEntry != null)
                    {
                        contactEntries.add(contactDbEntry.toContactPhoneEntry());
                    }
                }

                ((MessagingFragment) messagingFragment).getMessagingTopBarView().setCompletionViewSelectBoxContacts(contactEntries, false);
            }
        }
    }

    /**
     * The tab is remembered only in display mode; initAdapters reads the same preference key back.
     */
    private void setLastOpenedTab()
    {
        if (contactMainController != null && contactMainController.isContactDisplayMode())
        {
            PreferencesController.setPreference(getActivity(), "CONTACT_LAST_OPENED_TAB", contactsViewPager.getCurrentItem());
        }
    }

    /**
     * Debounces search typing: each change cancels any pending reload, shows the loading view,
     * stores the text and reposts the reload for 300 ms later. E.g. typing "a" then "n" 100 ms
     * apart runs one reload about 300 ms after the "n", with "an" stored.
     */
    @Override
    public void afterTextChanged(Editable editable)
    {
        if (contactMainController != null && contactMainController.isContactPicker() && handler != null)
        {
            handler.removeCallbacks(textChangedTimerRunnable);
            contactMainController.showLoadingView();
            contactMainController.setCurrentSearch(editable.toString());
            handler.postDelayed(textChangedTimerRunnable, 300);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Only valid after showImportingContactsProgress has created the dialog.
     */
    public void changeProgressDialogText(String text)
    {
        importContactsProgressDialog.setMessage(text);
    }

    public ViewPager getContactsViewPager()
    {
        return contactsViewPager;
    }

    public ContactMainController getController()
    {
        return contactMainController;
    }

    /**
     * Read from the tab layout, which is still linked to the pager when it is hidden for a single
     * tab.
     */
    public int getCurrentPosition()
    {
        return contactsTabLayout.getSelectedTabPosition();
    }

    /**
     * Only valid after showImportingContactsProgress has created the dialog.
     */
    public void hideImportingContactsProgress()
    {
        importContactsProgressDialog.dismiss();
    }

    /**
     * Answers for a list item: under contact selection it checks the contact, under phone
     * selection the specific phone entry; without a controller it returns false.
     */
    @Override
    public boolean isContactSelected(ContactListEntry contact)
    {
        if (contactMainController != null)
        {
            if (contactMainController.getContactMainSelectionType() == SELECTION_TYPE.CONTACT_SELECTION)
            {
                return contactMainController.isContactSelected(contact);
            }
            else if (contactMainController.getContactMainSelectionType() == SELECTION_TYPE.PHONE_SELECTION)
            {
                return contactMainController.isContactPhoneSelected(contact);
            }
        }

        return false;
    }

    /**
     * Back hides the keyboard, then closes the picker through whichever host activity's view
     * controller applies; Done first applies the result for the selection type and then closes the
     * picker the same way. In other host activities nothing is closed.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.back_button)
        {
            NativeKeyboardController.getInstance().hideKeyboard(getActivity(), searchEditText);

            if (getActivity() instanceof HomeActivity)
            {
                HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
            }
            else if (getActivity() instanceof VoiceCallActivity)
            {
                VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
            }
        }
        else if (v.getId() == topBarDoneBtn.getId())
        {
            if (contactMainController != null)
            {
                if (contactMainController.getContactMainSelectionType() == SELECTION_TYPE.CONTACT_SELECTION)
                {
                    onContactSelectionDoneClicked();
                }
                else if (contactMainController.getContactMainSelectionType() == SELECTION_TYPE.PHONE_SELECTION)
                {
                    onPhoneSelectionDoneClicked();
                }
            }

            if (getActivity() instanceof HomeActivity)
            {
                HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
            }
            else if (getActivity() instanceof VoiceCallActivity)
            {
                VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
            }
        }
    }

    /**
     * Branches first on selection type, then on mode: single pickers finish at once, multiple
     * pickers toggle the entry, and display mode under contact selection opens the contact card.
     */
    @Override
    public void onContactClicked(int position, ContactListEntry contact)
    {
        if (contactMainController != null && contactMainController.getContactMainSelectionType() == SELECTION_TYPE.PHONE_SELECTION)
        {
            // A single phone pick fills the keypad search entry in the host activity, when a
            // keypad fragment is registered, and closes the picker.
            if (contactMainController.isContactSinglePicker())
            {
                if (getActivity() instanceof VoiceCallActivity)
                {
                    KeypadFragment keypadFragment = (KeypadFragment) VoiceFragmentsController.getInstance().getFragmentFromTag(FragmentTag.VOICE_FRAGMENT_TAG.KEYPAD.name());

                    if (keypadFragment != null) keypadFragment.setKeypadSearchEntry(contact);

                    VoiceFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.VOICE_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
                }
                else if (getActivity() instanceof HomeActivity)
                {
                    KeypadFragment keypadFragment = (KeypadFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.KEYPAD.name());

                    if (keypadFragment != null) keypadFragment.setKeypadSearchEntry(contact);

                    HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
                }
            }
            else if (contactMainController.isContactMultiPicker())
            {
                // Toggles the phone entry in the selection, then refreshes the same position index
                // in every tab's list so each shows the new state.
                if (contactMainController.isContactPhoneSelected(contact))
                {
                    contactMainController.removeFromSelectedContactPhoneList(contact);
                }
                else
                {
                    contactMainController.addToSelectedContactPhoneList(contact);
                }

                for (int i = 0; i < contactsTabPagerAdapter.getCount(); i++)
                {
                    contactsTabPagerAdapter.getFragment(i).getController().notifyContactItemChanged(position);
                }
            }
            else if (contactMainController.isContactDisplayMode())
            {
                // Do nothing
            }
        }
        else if (contactMainController != null && contactMainController.getContactMainSelectionType() == SELECTION_TYPE.CONTACT_SELECTION)
        {
            if (contactMainController.isContactSinglePicker())
            {
                // Loads the full card for the clicked contact, closes the picker and the pre-add
                // screen with different boolean flags, then lets the controller add the stored
                // number to that card.
                if (contactMainController.getContactMainResultMode() == CONTACT_MAIN_RESULT_MODE.UPDATE_BUSINESS_CONTACT_MODE)
                {
                    ContactsDBFacade contactsDBFacade = new ContactsDBFacade(getActivity());
                    ContactCardEntry contactCardEntry = contactsDBFacade.getContactCardEntry(contact.contactId, contact.isCustomContactEntry);

                    HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), false);
                    HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), true);
                    contactMainController.updateContactWithNumber(contactCardEntry);
                }
                else
                {
                    // Any other single contact pick is added as one vCard attachment when a
                    // MessagingFragment is registered, and the picker is closed either way.
                    Fragment messagingFragment = HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name());

                    if (messagingFragment instanceof MessagingFragment)
                    {
                        Log.add(TAG, ": onContactClicked: MESSAGING");

                        ((MessagingFragment) messagingFragment).getMessagingBottomBarView().getController().addVCardToAttachments(contact);
                    }

                    HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_PICKER.name(), true);
                }
            }
            else if (contactMainController.isContactMultiPicker())
            {
                // Toggles the contact in the selection, then refreshes the same position index in
                // every tab's list.
                if (contactMainController.isContactSelected(contact))
                {
                    contactMainController.removeFromSelectedContactList(contact);
                }
                else
                {
                    contactMainController.addToSelectedContactList(contact);
                }

                for (int i = 0; i < contactsTabPagerAdapter.getCount(); i++)
                {
                    contactsTabPagerAdapter.getFragment(i).getController().notifyContactItemChanged(position);
                }
            }
            else
            {
                // Display mode reuses an existing contact card fragment by giving it the new
                // bundle; only when none is registered is a new card view shown.
                Bundle bundle = ContactCardFragment.getBundle(contact);

                ContactCardFragment fragment = (ContactCardFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name());

                if (fragment != null)
                {
                    fragment.updateBundle(bundle);
                }
                else
                {
                    HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), bundle, true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        Log.add(TAG, ": onCreate");

        super.onCreate(bundle);

        // Created here so it exists before onCreateView attaches the search listener; it posts on
        // the thread that runs onCreate.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.add(TAG, ": onCreateView");

        // The controller and arguments are loaded before the views because initViews and
        // initAdapters read controller state.
        View view = inflater.inflate(R.layout.aa_contact_main_fragment, container, false);

        initController();
        initBundle(savedInstanceState);
        initViews(view);
        initAdapters();

        return view;
    }

    @Override
    public void onDestroy()
    {
        Log.add(TAG, ": onDestroy");

        super.onDestroy();

        // Both contact avatar caches are cleared, once with true and once with false, when the
        // fragment is destroyed.
        AvatarCache.getInstance().clearContactAvatarCache(true);
        AvatarCache.getInstance().clearContactAvatarCache(false);
    }

    @Override
    public void onLoadingFinished()
    {
        Log.add(TAG, ": onLoadingFinished");

        // Hides the loading view that afterTextChanged showed before scheduling the reload.
        contactMainController.hideLoadingView();
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the controller's current tab in step with the pager.
        contactMainController.setCurrentContactNavigationTab(position);
    }

    @Override
    public void onPause()
    {
        Log.add(TAG, ": onPause");

        super.onPause();
    }

    @Override
    public void onResume()
    {
        Log.add(TAG, ": onResume");

        super.onResume();
    }

    /**
     * Writes the state initBundle reads back on re-creation; the selection is copied into an
     * ArrayList for putSerializable and skipped when empty.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.add(TAG, ": onSaveInstanceState: outState=" + outState);

        super.onSaveInstanceState(outState);

        if (!contactMainController.getSelectedContactList().isEmpty())
        {
            ArrayList<ContactListEntry> selectedContactList = new ArrayList<>();

            selectedContactList.addAll(contactMainController.getSelectedContactList());

            outState.putSerializable(EXTRA_SAVED_INSTANCE_SELECTED_CONTACTS, selectedContactList);
        }

        // Modes and list types are written every time, so a re-created picker keeps the same
        // behaviour and tabs even when it started without those arguments.
        outState.putString(EXTRA_CONTACT_SELECTION_TYPE, contactMainController.getContactMainSelectionType().name());
        outState.putString(EXTRA_CONTACT_MAIN_MODE, contactMainController.getContactMainMode().name());
        outState.putString(EXTRA_CONTACT_MAIN_RESULT_MODE, contactMainController.getContactMainResultMode().name());
        outState.putString(EXTRA_CURRENT_SEARCH, contactMainController.getCurrentSearch());

        ContactListController.CONTACT_LIST_TYPE[] contactListTypesRecv = contactMainController.getContactListTypes();
        List<String> contactListTypesToSent = new ArrayList<>();
        for (ContactListController.CONTACT_LIST_TYPE contactListType : contactListTypesRecv)
        {
            contactListTypesToSent.add(contactListType.name());
        }
        outState.putStringArray(EXTRA_CONTACT_MAIN_LIST_TYPES, contactListTypesToSent.toArray(new String[0]));

        // The number to add is written only when it is not empty, so initBundle keeps any value
        // from the arguments otherwise.
        if (!TextUtils.isEmpty(contactMainController.getUpdateContactNumberToAdd()))
        {
            outState.putString(EXTRA_UPDATE_CONTACT_NUMBER_TO_ADD, contactMainController.getUpdateContactNumberToAdd());
        }
    }

    @Override
    public void onStart()
    {
        Log.add(TAG, ": onStart");

        super.onStart();
    }

    @Override
    public void onStop()
    {
        Log.add(TAG, ": onStop");

        super.onStop();

        // Saving the tab on stop lets the next display-mode instance reopen on it.
        setLastOpenedTab();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Shows the selection count in the Done label, e.g. three selected entries give the done
     * string followed by " (3)", and an empty selection shows the done string alone.
     */
    public void refreshDoneBtnText()
    {
        if (topBarDoneBtn != null && contactMainController != null && contactMainController.getSelectedContactList() != null)
        {
            if (contactMainController.getSelectedContactList().isEmpty())
            {
                topBarDoneBtn.setText(R.string.done);
            }
            else
            {
                String doneText = getString(R.string.done);
                doneText += " (" + contactMainController.getSelectedContactList().size() + ")";

                topBarDoneBtn.setText(doneText);
            }
        }
    }

    public void showImportingContactsProgress()
    {
        // Shows a modal, non-cancelable dialog with an empty message that changeProgressDialogText
        // fills in.
        importContactsProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.import_contacts_progress_dialog_title), "", true);
        importContactsProgressDialog.setCancelable(false);
    }

    /**
     * Chooses whether the selection is tracked per contact or per phone entry, which decides the
     * check in isContactSelected and the branches in the click handlers.
     */
    public enum SELECTION_TYPE
    {
        CONTACT_SELECTION,
        PHONE_SELECTION
    }

    /**
     * Display mode shows a contact card on click, single picker finishes on the first click, and
     * multiple picker toggles entries until Done.
     */
    public enum CONTACT_MAIN_MODE
    {
        DISPLAY_MODE,
        SINGLE_PICKER_MODE,
        MULTIPLE_PICKER_MODE
    }

    /**
     * Decides where the result goes: import finishes the import, share and select feed the
     * messaging screen, and update-business-contact adds the stored number to the chosen contact.
     */
    public enum CONTACT_MAIN_RESULT_MODE
    {
        IMPORT_MODE,
        SHARE_MODE,
        SELECT_MODE,
        UPDATE_BUSINESS_CONTACT_MODE
    }
}
