/*
 * Shows one contact's card as a pull-to-zoom list, with a zoomable avatar view and a header (name,
 * favorite and share buttons) above the contact's fields. The static getBundle overloads pack a
 * ContactCardEntry into the arguments. onCreateView then inflates the views, builds the
 * ContactCardController and fills the content, either from those arguments or, after recreation,
 * by reloading the contact from the database using the id and custom flag saved in
 * onSaveInstanceState. From onStart to onStop the fragment listens for capability changes and
 * refreshes the list when one matches a shown number; from onResume to onPause a second handler
 * repeats capability discovery.
 */
package com.meldevo.beam.views.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.ContactCardAdapter;
import com.meldevo.beam.controllers.ContactCardController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.messaging.helper.AttachmentHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.PullToZoomRecyclerView;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

import oblafen.Uri;
import oblafen.UriCaps;
import oblafen.callhistory.CallHistoryEntry;
import oblafen.contacts.ContactCardEntry;
import oblafen.contacts.ContactPhoneEntry;
import oblafen.contacts.ContactRootEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.FieldEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.contacts.db.ContactsDBHelper;
import oblafen.uce.UCEListener;
import oblafen.vma.VmaMedia;

/**
 * Acts as the capability listener for the SDK's contact manager and as the single click listener
 * for every button, telling them apart by view id in onClick.
 */
public class ContactCardFragment extends OblafenFragment implements UCEListener, View.OnClickListener {

    private static final String TAG = "ContactCardFragment";

    /**
     * Argument key for the serialized ContactCardEntry, read by initContent on a fresh start and
     * by updateBundle.
     */
    private static final String BUNDLE_EXTRA_CONTACT_CARD_ENTRY = "BUNDLE_EXTRA_CONTACT_CARD_ENTRY";

    /**
     * Only the contact id and this custom flag survive recreation; the full card is read from the
     * database again rather than kept in the saved state.
     */
    private static final String SAVED_INSTANCE_EXTRA_CONTACT_CARD_IS_CUSTOM = "SAVED_INSTANCE_EXTRA_CONTACT_CARD_IS_CUSTOM";

    private static final String SAVED_INSTANCE_EXTRA_CONTACT_CARD_CONTACT_ID = "SAVED_INSTANCE_EXTRA_CONTACT_CARD_CONTACT_ID";

    /**
     * Share of fragmentHeight given to the list header; a fragmentHeight of 1000 px gives a 360 px
     * header.
     */
    public static final float HEADER_HEIGHT_RATIO = 0.36f;

    private View parentView;

    /**
     * Inflated on its own and handed to the recycler view as its header, so its buttons are looked
     * up here and not in parentView.
     */
    private View headerParentView;

    private RelativeLayout blackFadeBackground;

    private PullToZoomRecyclerView contactCardRecyclerView;

    private ImageButton addToFavorite;

    private TextView nameTextView;

    private TextView contactTypeTextView;

    private ImageButton shareButton;

    private View closeButton;

    private ImageView avatarImageView;

    /**
     * Zoom area holding the avatar and initials images; it is also clickable and routed to the
     * controller.
     */
    private View zoomParentView;

    private View editButton;

    private ImageView initialsImageView;

    /**
     * Shown only when the controller has no card items; see refreshNoInformationViewVisibility.
     */
    private View contactCardNoInformation;

    private ContactCardAdapter contactCardAdapter;

    /**
     * Screen height minus the pane bottom margin and shadow, set in initViews and passed to the
     * controller in initContent.
     */
    private int fragmentHeight;

    private ObjectAnimator blackFadeAnimator;

    private ContactCardController contactCardController;

    /**
     * Dismissed on pause when set.
     */
    private ListPopupWindow favoriteContextMenu;

    /**
     * Delays the list refresh after a capability change; kept apart from handlerPolling so that
     * stopping the polling does not drop a pending refresh.
     */
    private Handler handler = new Handler();

    /**
     * Carries only the presence polling runnable, so removeCallbacksAndMessages(null) on it
     * cancels just the polling loop.
     */
    private Handler handlerPolling = new Handler();

    /**
     * Loads the complete card from the database here, using the id parsed from the call's lookup
     * URI and its custom flag, so the arguments already hold every field.
     */
    public static Bundle getBundle(Context context, CallHistoryEntry callHistory) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_EXTRA_CONTACT_CARD_ENTRY, new ContactsDBFacade(context).getContactCardEntry(ContactsDBHelper.getContactIdFromLookupUri(callHistory.lookupUri),
                callHistory.extraIsCustomContact));
        return bundle;
    }

    /**
     * Builds a card that holds only a root field copied from the phone entry; the remaining fields
     * are filled in later through setFullContactCardEntry in initContent.
     */
    public static Bundle getBundle(ContactPhoneEntry entry) {
        Bundle bundle = new Bundle();
        ContactRootEntry contactRootEntry = new ContactRootEntry();

        contactRootEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE;
        contactRootEntry.contactId = entry.contactId;
        contactRootEntry.displayName = entry.displayName;
        contactRootEntry.photoId = entry.photoId;
        contactRootEntry.isStarred = entry.isStarred;
        contactRootEntry.isCustomContactEntry = entry.isCustomContactEntry;

        ContactCardEntry contactCardEntry = new ContactCardEntry();
        contactCardEntry.addField(contactRootEntry);

        bundle.putSerializable(BUNDLE_EXTRA_CONTACT_CARD_ENTRY, contactCardEntry);
        return bundle;
    }

    public static Bundle getBundle(ContactRootEntry contactRootEntry) {
        Bundle bundle = new Bundle();
        // Changes the caller's entry in place so that it is typed as the root field before it is
        // wrapped.
        contactRootEntry.fieldType = FieldEntry.FIELD_ENTRY_TYPE.CONTACT_ROOT_TYPE;
        ContactCardEntry contactCardEntry = new ContactCardEntry();
        contactCardEntry.addField(contactRootEntry);
        bundle.putSerializable(BUNDLE_EXTRA_CONTACT_CARD_ENTRY, contactCardEntry);
        return bundle;
    }

    /**
     * Has to run after initViews and initControllers, because both paths write into the adapter,
     * views and controller those create.
     */
    private void initContent(Bundle args, Bundle savedInstanceState) {
        Log.add(TAG, ": initContent");

        if (savedInstanceState != null) {
            int contactId = savedInstanceState.getInt(SAVED_INSTANCE_EXTRA_CONTACT_CARD_CONTACT_ID);
            boolean isCustomContact = savedInstanceState.getBoolean(SAVED_INSTANCE_EXTRA_CONTACT_CARD_IS_CUSTOM);
            // getInt returns 0 when the key is absent, which happens when onSaveInstanceState
            // caught an exception, so a missing id closes the card instead of loading it.
            if (contactId > 0) {
                initWithContactCardEntry(new ContactsDBFacade(getContext()).getContactCardEntry(contactId, isCustomContact));
                contactCardAdapter.setFieldEntryList(contactCardController.getContactCardItems());
                contactCardController.setAvatar(avatarImageView, initialsImageView);
                refreshNoInformationViewVisibility();
            } else {
                HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), false);
                // Returning early skips wiring the recycler view and height into the controller,
                // since the card is being hidden.
                return;
            }
        } else {
            // The fresh-start path sets the entry from the arguments, then lets the controller
            // load the full card into the adapter and name view.
            initWithContactCardEntry((ContactCardEntry) args.getSerializable(BUNDLE_EXTRA_CONTACT_CARD_ENTRY));
            contactCardController.setAvatar(avatarImageView, initialsImageView);
            contactCardController.setFullContactCardEntry(contactCardAdapter, nameTextView);
        }

        // Reached by both paths that have a contact.
        contactCardController.setContactCardRecyclerView(contactCardRecyclerView);
        contactCardController.setFragmentHeight(fragmentHeight);
    }

    private void initControllers() {
        Log.add(TAG, ": initControllers");

        // The controller gets the fragment itself as well as the activity.
        contactCardController = new ContactCardController(getActivity(), this);
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        Log.add(TAG, ": initViews");

        // All three layouts are inflated without attaching to the container; the header and zoom
        // views are attached by PullToZoomRecyclerView instead.
        parentView = inflater.inflate(R.layout.aa_contact_card_fragment, container, false);

        headerParentView = inflater.inflate(R.layout.aa_contact_card_fragment_header_view, container, false);
        zoomParentView = inflater.inflate(R.layout.aa_contact_card_fragment_zoom_view, container, false);

        blackFadeBackground = parentView.findViewById(R.id.contact_card_background);
        contactCardNoInformation = parentView.findViewById(R.id.contact_card_no_information);

        addToFavorite = headerParentView.findViewById(R.id.contact_card_favorite_button);
        shareButton = headerParentView.findViewById(R.id.contact_card_share_button);
        nameTextView = headerParentView.findViewById(R.id.name_view);
        contactTypeTextView = headerParentView.findViewById(R.id.contact_type_text_view);
        avatarImageView = zoomParentView.findViewById(R.id.contact_avatar);
        closeButton = parentView.findViewById(R.id.contact_card_close_button);
        editButton = parentView.findViewById(R.id.contact_card_edit_button);
        contactCardRecyclerView = parentView.findViewById(R.id.contact_card_list);
        initialsImageView = zoomParentView.findViewById(R.id.initials_avatar);

        contactCardRecyclerView.setHasFixedSize(true);
        contactCardAdapter = new ContactCardAdapter(getActivity());
        // A grid with a span count of 1 and vertical orientation lays the fields out as a
        // single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactCardRecyclerView.setAdapterAndLayoutManager(contactCardAdapter, layoutManager);
        contactCardRecyclerView.setHeaderView(headerParentView);
        contactCardRecyclerView.setZoomView(zoomParentView);

        // For a 2000 px display with 100 px of padding, fragmentHeight is 1900 and the header is
        // 1900 × 0.36 = 684 px tall.
        int panePadding = getResources().getDimensionPixelSize(R.dimen.pane_bottom_margin) + getResources().getDimensionPixelSize(R.dimen.pane_shadow_height);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        fragmentHeight = displayMetrics.heightPixels - panePadding;
        AbsListView.LayoutParams listViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (fragmentHeight * HEADER_HEIGHT_RATIO));
        contactCardRecyclerView.setHeaderLayoutParams(listViewLayoutParams);

        addToFavorite.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // The zoom view has no fixed id check in onClick; it is matched against
        // zoomParentView.getId().
        zoomParentView.setOnClickListener(this);
    }

    public static ContactCardFragment newInstance(Bundle bundle) {
        ContactCardFragment fragment = new ContactCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Matches the changed URI's username against each displayed phone number with a substring
     * test, so a username of 15551230000 matches an entry whose normalized number is 5551230000.
     */
    private void notifyDataSetChangeOnCapUpdate(Uri uri) {
        Log.add(TAG, ": notifyDataSetChangeOnCapUpdate: uri=", uri);

        String type = null;
        if (uri != null && !TextUtils.isEmpty(uri.getUsername())) {
            type = uri.getUsername();
            Log.add(TAG, ": notifyDataSetChangeOnCapUpdate: uriToUpdate=", type);
        }

        if (type != null && contactCardController != null
                && contactCardController.getContactCardEntry() != null && contactCardController.getContactCardEntry().getPhoneEntries() != null
                && contactCardController.getContactCardEntry().getPhoneEntries().size() > 0 && handler != null) {
            for (ContactPhoneEntry entry : contactCardController.getContactCardEntry().getPhoneEntries()) {
                Log.add(TAG, ": notifyDataSetChangeOnCapUpdate: contact card number=", entry.normalizedNumber);

                // An empty number has to be skipped, because contains("") is true for any username
                // and would match every update.
                if (TextUtils.isEmpty(entry.normalizedNumber)) {
                    Log.add(TAG, ": notifyDataSetChangeOnCapUpdate: contact card number not set properly");
                    continue;
                }

                if (type.contains(entry.normalizedNumber)) {
                    Log.add(TAG, ": notifyDataSetChangeOnCapUpdate: update contact card");
                    if (handler != null) {
                        // The adapter redraw is delayed by 1500 ms and not run at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contactCardAdapter.notifyDataSetChanged();
                            }
                        }, 1500);
                    }
                    // The first match is enough; at most one refresh is queued per callback.
                    break;
                }
            }
        }
    }

    private void showFavoritePopupWindow() {
        // Opens a number chooser dialog built from the card's phone entries; it is used only when
        // there is more than one number.
        VerizonDialogFragmentManager.show(VerizonDialogFragment.getDefaultNumberChooserBundle(contactCardController.getContactCardEntry().getPhoneEntries()));
    }

    private void stopDiscoveryPolling() {
        Log.add(TAG, ": stopDiscoveryPolling");
        handlerPolling.removeCallbacksAndMessages(null);
    }

    /**
     * A null entry is ignored and the previous contents stay. Otherwise the same entry goes to the
     * controller and the adapter, the custom-contact label shows only for custom entries, and the
     * favorite icon follows isStarred.
     */
    public void initWithContactCardEntry(ContactCardEntry contactCardEntry) {
        if (contactCardEntry != null) {
            contactCardController.setContactCardEntry(contactCardEntry);
            contactCardAdapter.setContactCardEntry(contactCardEntry);
            nameTextView.setText(contactCardEntry.getRootEntry().displayName);
            contactTypeTextView.setVisibility(contactCardEntry.getRootEntry().isCustomContactEntry ? View.VISIBLE : View.GONE);
            if (contactCardEntry.getRootEntry().isStarred) {
                addToFavorite.setImageResource(R.drawable.aa_contact_card_favorite_on);
            } else {
                addToFavorite.setImageResource(R.drawable.aa_contact_card_favorite_off);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int selected = v.getId();

        if (selected == R.id.contact_card_close_button) {
            HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), true);
        } else if (selected == R.id.contact_card_edit_button) {
            contactCardController.editButtonClicked();
        } else if (selected == R.id.contact_card_favorite_button) {
            if (contactCardController.getContactCardEntry().getRootEntry().isStarred) {
                contactCardController.setContactStarNumberFavorite("", false);
                contactCardController.getContactCardEntry().getRootEntry().isStarred = false;
                addToFavorite.setImageResource(R.drawable.aa_contact_card_favorite_off);
            } else {
                ArrayList<ContactPhoneEntry> phoneEntries = contactCardController.getContactCardEntry().getPhoneEntries();

                if (phoneEntries != null && phoneEntries.size() > 1) {
                    showFavoritePopupWindow();
                } else if (phoneEntries != null && phoneEntries.size() == 1) {
                    onFavoriteNumberConfirmClicked(phoneEntries.get(0));
                } else {
                    // With no numbers, the star flag and icon are set here before the controller
                    // call; the other star paths go through onFavoriteNumberConfirmClicked.
                    contactCardController.getContactCardEntry().getRootEntry().isStarred = true;
                    addToFavorite.setImageResource(R.drawable.aa_contact_card_favorite_on);
                    contactCardController.setContactStarNumberFavorite(null, true);
                }
            }
        } else if (selected == zoomParentView.getId()) {
            contactCardController.onZoomViewClicked();
        } else if (selected == shareButton.getId()) {
            // Turns the contact into a vCard from the database and then into a messaging
            // attachment; if no attachment can be made, the click does nothing, otherwise the
            // messaging fragment opens with it attached.
            VCard vCard = new ContactsDBFacade(getActivity()).getVCard(contactCardController.getContactCardEntry().getRootEntry());
            VmaMedia attachment = AttachmentHelper.getVmaAttachmentFromVcard(getActivity(), vCard);
            if (attachment != null) {
                HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), MessagingFragment.getPreAddedAttachmentBundle(attachment), true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.add(TAG, ": onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");

        Bundle args = getArguments();

        // Views come first, then the controller, then content, because initContent needs both of
        // them.
        initViews(inflater, container);
        initControllers();
        initContent(args, savedInstanceState);

        return parentView;
    }

    @Override
    public void onDestroy() {
        Log.add(TAG, ": onDestroy");
        super.onDestroy();
    }

    /**
     * Stars the contact using the number's unformatted form; numberSelected must not be null.
     */
    public void onFavoriteNumberConfirmClicked(ContactPhoneEntry numberSelected) {
        if (contactCardController != null) {
            contactCardController.setContactStarNumberFavorite(numberSelected.numberNotFormatted, true);
        }
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
        // Polling stops on pause, so no discovery runs while the card is not in the foreground.
        if (favoriteContextMenu != null) {
            favoriteContextMenu.dismiss();
        }
        stopDiscoveryPolling();
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();

        if (contactCardController != null) {
            // Reloads the card views if the controller finds that a refresh is needed, then
            // restarts polling; the first discovery query runs at once.
            contactCardController.refreshContactCardIfNeeded(contactCardAdapter, avatarImageView, nameTextView, addToFavorite, initialsImageView);
        }

        startDiscoveryPolling();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Log.add(TAG, ": onSaveInstanceState");

        // Any exception here, such as a missing entry, is only logged and the keys are left out,
        // which makes initContent close the card on restore.
        try {
            bundle.putInt(SAVED_INSTANCE_EXTRA_CONTACT_CARD_CONTACT_ID, contactCardController.getContactCardEntry().getRootEntry().contactId);
            bundle.putBoolean(SAVED_INSTANCE_EXTRA_CONTACT_CARD_IS_CUSTOM, contactCardController.getContactCardEntry().getRootEntry().isCustomContactEntry);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onServiceCapsChanged(boolean status, UriCaps uri, long caps, long oldCaps) {
        Log.add(TAG, ": onServiceCapsChanged: uri=", uri, ", oldCaps=" + oldCaps);

        // Only changed capabilities refresh the list; onServiceCapsReceived just logs.
        if (uri != null) {
            notifyDataSetChangeOnCapUpdate(uri);
        }
    }

    @Override
    public void onServiceCapsReceived(boolean status, UriCaps uri, long caps) {
        Log.add(TAG, ": onServiceCapsReceived: uri=", uri, " caps=", caps);
    }

    @Override
    public void onStart() {
        Log.add(TAG, ": onStart");
        super.onStart();
        // The listener is added in onStart and removed in onStop, so capability callbacks arrive
        // only while the fragment is started.
        VerizonSDK.getInstance().getContactManager().addListener(this);
    }

    @Override
    public void onStop() {
        Log.add(TAG, ": onStop");
        super.onStop();
        VerizonSDK.getInstance().getContactManager().removeListener(this);
    }

    /**
     * Lets the controller apply the changed and deleted contacts first, then updates the views
     * from the result.
     */
    public void refreshContactChanged(ArrayList<DBContactPhoneEntry> contactPhoneEntries, final List<Integer> deletedContactsCursor) {
        if (contactCardController != null) {
            contactCardController.refreshContactChanged(contactPhoneEntries, deletedContactsCursor);
            contactCardController.refreshContactCardIfNeeded(contactCardAdapter, avatarImageView, nameTextView, addToFavorite, initialsImageView);
        }
    }

    public void refreshNoInformationViewVisibility() {
        if (contactCardAdapter != null && getActivity() != null) {
            // Posted to the UI thread so it can be called from other threads. With items the list
            // fills its parent; with none it wraps its content so the no-information view shows.
            getActivity().runOnUiThread(() -> {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contactCardRecyclerView.getLayoutParams();

                if (!contactCardController.getContactCardItems().isEmpty()) {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contactCardNoInformation.setVisibility(View.GONE);
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    contactCardNoInformation.setVisibility(View.VISIBLE);
                }

                contactCardRecyclerView.setLayoutParams(params);
                contactCardRecyclerView.requestLayout();
            });
        }
    }

    public void startDiscoveryPolling() {
        Log.add(TAG, ": startDiscoveryPolling");
        // Removing pending posts first keeps repeated calls from starting several parallel loops;
        // the first run is posted without delay.
        handlerPolling.removeCallbacksAndMessages(null);
        handlerPolling.post(presencePollingRunnable);
    }

    public void updateBundle(@NonNull Bundle args) {
        // Clears the adapter and redraws it before the new entry loads, so the previous contact's
        // fields do not stay on screen.
        contactCardAdapter.clearFieldEntryList();
        contactCardAdapter.notifyDataSetChanged();

        // Same steps as the argument path of initContent; the recycler view and height set on the
        // controller are kept.
        initWithContactCardEntry((ContactCardEntry) args.getSerializable(BUNDLE_EXTRA_CONTACT_CARD_ENTRY));
        contactCardController.setAvatar(avatarImageView, initialsImageView);
        contactCardController.setFullContactCardEntry(contactCardAdapter, nameTextView);
    }

    // Re-queries capabilities every 15 seconds while the contact has phone numbers
    private Runnable presencePollingRunnable = new Runnable() {
        @Override
        public void run() {
            // When a run finds no entry or no numbers, it does not repost itself, and the loop
            // stays stopped until startDiscoveryPolling is called again; stopDiscoveryPolling
            // cancels the pending repost.
            if (contactCardController != null && contactCardController.getContactCardEntry() != null && contactCardController.getContactCardEntry().getPhoneEntries() != null
                    && contactCardController.getContactCardEntry().getPhoneEntries().size() > 0) {
                Log.add(TAG, ": presencePollingRunnable: query at: ", System.currentTimeMillis());
                contactCardController.discoverCaps();
                handlerPolling.postDelayed(this, 15000L);
            }
        }
    };
}
