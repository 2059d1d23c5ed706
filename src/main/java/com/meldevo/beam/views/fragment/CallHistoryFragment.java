/*
 * onCreateView inflates the layout and sets up the list: an endless scroll listener, dividers and
 * sticky headers. It then hands the views, adapter and listener to the CallHistoryController
 * singleton, which owns the call list and its loading. Each row callback reads the entry at the
 * given position from the controller's list, acts on it, and usually closes open rows and the
 * menu. A long press opens a ListPopupWindow anchored to the row, with an overlay on HomeActivity.
 * listItemContextMenu is non-null only while that popup is open, and currentListItemLongClickPos
 * tells onItemClick which row the picked action applies to.
 */
package com.meldevo.beam.views.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.CallHistoryAdapter;
import com.meldevo.beam.controllers.CallHistoryController;
import com.meldevo.beam.customlistener.EndlessScrollCallHistoryListener;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.task.contact.card.ContactNumberStarTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.view.CallHistoryItemDivider;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;

import oblafen.callhistory.CallHistoryEntry;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import sticky.header.recycler.StickyHeaderItemDecoration;

/**
 * The Calls tab: the call history list of the shared CallHistoryController singleton, with its row
 * actions (call, video call, message, contact actions, delete) and a context menu on long press.
 */
public class CallHistoryFragment extends OblafenFragment implements CallHistoryAdapter.CallItemClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "CallHistoryFragment";

    /**
     * Positions in the popup's string array. They must follow the order of menuItems in
     * onLongClickItem: call, message, delete.
     */
    private static final int MENU_CALL = 0;
    private static final int MENU_MESSAGE = 1;
    private static final int MENU_DELETE = 2;

    /**
     * A singleton that outlives this fragment, so initController points it at this instance's
     * views each time they are created.
     */
    private final CallHistoryController callHistoryController = CallHistoryController.getInstance();

    private RecyclerView callHistoryList;
    private TextView emptyListView;
    private View loadingView;
    private View oneXBannerView;
    private CallHistoryAdapter callHistoryAdapter;
    private EndlessScrollCallHistoryListener endlessScrollCallHistoryListener;
    /**
     * Non-null only while a popup is shown. onLongClickItem uses it to refuse a second popup.
     */
    private ListPopupWindow listItemContextMenu = null;
    /**
     * Row the open popup acts on, read by onItemClick.
     */
    private int currentListItemLongClickPos = 0;

    public static CallHistoryFragment newInstance() {
        return new CallHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.add(TAG, ": onCreateView");
        View view = inflater.inflate(R.layout.aa_call_history_fragment, container, false);

        // The order matters: views, then adapter (needs the list), then controller (needs both),
        // then the first load.
        initViews(view);
        initAdapter();
        initController();
        // Reuses the search and filter the controller already holds, so a recreated view starts
        // with the same list.
        callHistoryController.fillCallHistoryList(callHistoryController.getCurrentSearch(),
                callHistoryController.getCurrentFilter(), 0, true);
        return view;
    }

    private void initViews(View view) {
        callHistoryList = view.findViewById(R.id.call_history_list);
        emptyListView = view.findViewById(R.id.empty_list_view);
        loadingView = view.findViewById(R.id.call_history_loading_view);
        oneXBannerView = view.findViewById(R.id.call_history_onex_banner);

        // Adapter changes do not change the RecyclerView's own size.
        callHistoryList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        callHistoryList.setLayoutManager(layoutManager);
        endlessScrollCallHistoryListener = new EndlessScrollCallHistoryListener(getContext(), this, layoutManager);
        callHistoryList.addOnScrollListener(endlessScrollCallHistoryListener);
        // A drag or fling closes the open menu and rows: the menu is anchored to a moving row.
        callHistoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both count, so even a fling that starts without a drag
                // closes the menu and rows.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    closeAllItems();
                }
            }
        });
    }

    private void initAdapter() {
        callHistoryAdapter = new CallHistoryAdapter(getActivity(), callHistoryController.getCallHistoryList(), this);
        callHistoryList.setAdapter(callHistoryAdapter);
        StickyHeaderItemDecoration headersDecoration = new StickyHeaderItemDecoration(callHistoryAdapter);
        // The divider is added before the sticky headers, so the headers are drawn after it.
        callHistoryList.addItemDecoration(new CallHistoryItemDivider(getActivity(), DividerItemDecoration.VERTICAL, callHistoryAdapter));
        callHistoryList.addItemDecoration(headersDecoration);
        // Only onChanged is overridden, so only a full data-set change resets the sticky headers.
        // Item-range notifications do not.
        callHistoryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
    }

    private void initController() {
        // The controller keeps references to these views and this fragment. Without this call it
        // would still point at views from an earlier onCreateView.
        callHistoryController.setActivity(getActivity());
        callHistoryController.setFragment(this);
        callHistoryController.setListView(callHistoryList);
        callHistoryController.setEmptyListView(emptyListView);
        callHistoryController.setListViewListener(endlessScrollCallHistoryListener);
        callHistoryController.setAdapter(callHistoryAdapter);
        callHistoryController.setContactDBFacade();
    }

    public void closeAllItems() {
        // The popup is closed first, then any opened rows. A null adapter is skipped.
        dismissListItemContextMenu();
        if (callHistoryAdapter != null) {
            callHistoryAdapter.closeAllItems();
        }
    }

    public void dismissListItemContextMenu() {
        if (listItemContextMenu != null && listItemContextMenu.isShowing()) {
            listItemContextMenu.dismiss();
        }
        // Cleared even when the popup was not showing, so the next long press can open one.
        listItemContextMenu = null;
    }

    public void refreshOneXBannerView(boolean isShown) {
        // Does nothing before initViews has found the view.
        if (oneXBannerView != null) {
            oneXBannerView.setVisibility(isShown ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoadingViewVisibility(boolean isVisible) {
        if (loadingView != null) {
            loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        Log.add(TAG, ": onResume");
        super.onResume();
        // Rereads the call logs each time the fragment resumes, not only at creation.
        callHistoryController.readAllCallLogs(getContext(), 0);
        callHistoryController.updateCallLogDbCacheIfNeeded(getContext());
    }

    @Override
    public void onPause() {
        Log.add(TAG, ": onPause");
        super.onPause();
        // Closes the popup so it does not stay over a paused screen.
        dismissListItemContextMenu();
    }

    // --- CallItemClickListener ---

    @Override
    public void onClickCreateNewContact(int position) {
        Log.add(TAG, ": onClickCreateNewContact: position=", position);
        callHistoryController.onAddToContactClick(position);
        closeAllItems();
    }

    @Override
    public void onClickAddToExistingContact(int position) {
        Log.add(TAG, ": onClickAddToExistingContact: position=", position);
        // The position indexes the controller's list directly, so it must equal the adapter
        // position of the row.
        CallHistoryEntry entry = callHistoryController.getCallHistoryList().get(position);
        HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_MAIN.name(),
                ContactMainFragment.getUpdateContactBundle(entry.number), true);
        closeAllItems();
    }

    @Override
    public void onClickAddToFavorites(int position) {
        Log.add(TAG, ": onClickAddToFavorites: position=", position);
        CallHistoryEntry entry = callHistoryController.getCallHistoryList().get(position);
        ContactsDBFacade contactsDBFacade = new ContactsDBFacade(getContext());
        // The lookup uses the normalized number, and only the first contact found is starred. With
        // no contact nothing happens, and unlike the other actions the rows stay open.
        DBContactPhoneEntry contact = contactsDBFacade.getFirstContactFoundWithNumber(entry.normalizedNumber);
        if (contact != null) {
            // When the task finishes, it calls the controller's notifyDataSetChanged to redraw the
            // rows.
            new ContactNumberStarTask(contact.contactId, entry.number, true, contact.isCustomContactEntry,
                    contactsDBFacade, callHistoryController::notifyDataSetChanged).execute();
        }
    }

    @Override
    public void onClickShareContact(int position) {
        Log.add(TAG, ": onClickShareContact: position=", position);
        CallHistoryEntry entry = callHistoryController.getCallHistoryList().get(position);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the name on one line and the number on the next.
        intent.putExtra(Intent.EXTRA_TEXT, entry.getDisplayNameToShow() + "\n" + entry.getPhoneNumberToShow());
        // The chooser opens only if some app handles the intent. The rows close either way.
        if (UICommons.isIntentAvailable(getContext(), intent)) {
            startActivity(Intent.createChooser(intent, entry.getDisplayNameToShow()));
        }
        closeAllItems();
    }

    @Override
    public void onClickAvatar(int position) {
        Log.add(TAG, ": onClickAvatar: position=", position);
        CallHistoryEntry entry = callHistoryController.getCallHistoryList().get(position);
        DBContactPhoneEntry contact = new ContactsDBFacade(getContext()).getFirstContactFoundWithNumber(entry.normalizedNumber);
        // A number with no contact goes to the add-to-contact flow instead of a card, and the rows
        // are not closed.
        if (contact == null) {
            callHistoryController.onAddToContactClick(position);
            return;
        }
        Bundle bundle = ContactCardFragment.getBundle(contact.toContactRootEntry());
        // A contact card already shown is updated in place.
        ContactCardFragment contactCardFragment = (ContactCardFragment) HomeFragmentsController.getInstance()
                .getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name());
        if (contactCardFragment != null) {
            contactCardFragment.updateBundle(bundle);
        } else {
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name(), bundle, true);
        }
    }

    @Override
    public void onClickDelete(int position) {
        Log.add(TAG, ": onClickDelete: position=", position);
        callHistoryController.onCallHistoryDeleteActionClick(getContext(), position);
        closeAllItems();
    }

    @Override
    public void onClickPlaceCall(int position) {
        Log.add(TAG, ": onClickPlaceCall: position=", position);
        CallHelper.createNewVoiceCall(getContext(), callHistoryController.getCallHistoryList().get(position));
        closeAllItems();
    }

    @Override
    public void onClickPrePlaceCall(int position) {
        Log.add(TAG, ": onClickPrePlaceCall: position=", position);
        onClickPlaceCall(position);
    }

    @Override
    public void onClickPlaceVideoCall(int position) {
        Log.add(TAG, ": onClickPlaceVideoCall: position=", position);
        CallHelper.createNewVideoCall(getContext(), callHistoryController.getCallHistoryList().get(position));
        closeAllItems();
    }

    @Override
    public void onClickSendMessage(int position) {
        Log.add(TAG, ": onClickSendMessage: position=", position);
        callHistoryController.onCallHistoryMessageActionClick(position);
        closeAllItems();
    }

    @Override
    public void onDeselectToDelete(int position) {
        // Selection is kept by rowId, not by position, so it stays with the entry.
        callHistoryController.deselectCallHistory(callHistoryController.getCallHistoryList().get(position).rowId);
    }

    @Override
    public void onSelectToDelete(int position) {
        callHistoryController.selectCallHistory(callHistoryController.getCallHistoryList().get(position).rowId);
    }

    /**
     * Opens the row's menu (call, message, delete) at the touch, unless the multi-delete mode is
     * on or a menu is already open.
     */
    @Override
    public boolean onLongClickItem(View itemView, int position, float x, float y) {
        Log.add(TAG, ": onLongClickItem: position=", position);
        currentListItemLongClickPos = position;
        // The long press is consumed even when no popup opens.
        if (listItemContextMenu != null || callHistoryController.isMultiDeleteVisible()) {
            return true;
        }
        String[] menuItems = new String[]{getString(R.string.call_history_menu_call),
                getString(R.string.call_history_menu_message), getString(R.string.call_history_menu_delete)};
        ListPopupWindow contextMenu = new ListPopupWindow(getActivity());
        contextMenu.setAnchorView(itemView);
        contextMenu.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.aa_message_history_context_menu_item, menuItems));
        // 180 dp converted to pixels.
        contextMenu.setWidth(UICommons.convertToPX(getActivity(), 180));
        // The offsets move the popup to the touch point. A ListPopupWindow drops below its anchor,
        // so subtracting the row height lifts it back to the touch y. For example, with row height
        // 120 and y 80, the offset is -40, which puts the popup's top 80 px into the row.
        contextMenu.setHorizontalOffset((int) x);
        contextMenu.setVerticalOffset((int) y - itemView.getHeight());
        // Transparent, so the popup's look comes from its item layout.
        contextMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contextMenu.setOnItemClickListener(this);
        itemView.setSelected(true);
        final Activity activity = getActivity();
        // Runs on every kind of dismissal, including a tap outside or a picked item. It clears the
        // overlay, the row's selected state and the field.
        contextMenu.setOnDismissListener(() -> {
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).hideSelectiveOverlay();
            }
            listItemContextMenu = null;
            itemView.setSelected(false);
        });
        contextMenu.show();
        // Stored after show, which is what blocks a second popup.
        listItemContextMenu = contextMenu;
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).showSelectiveOverlay(itemView);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case MENU_CALL:
                onClickPlaceCall(currentListItemLongClickPos);
                break;
            case MENU_MESSAGE:
                onClickSendMessage(currentListItemLongClickPos);
                break;
            case MENU_DELETE:
                onClickDelete(currentListItemLongClickPos);
                break;
            default:
                break;
        }
        // The popup is dismissed after any pick, even one with no matching action.
        dismissListItemContextMenu();
    }
}
