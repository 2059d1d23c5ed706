/*
 * Shows the message conversation list in a RecyclerView and passes taps, swipes and long presses
 * on its rows to the shared MessageHistoryController singleton. onCreateView builds the views,
 * then the adapter, then hands views, adapter and this fragment to the controller before loading
 * conversations, so each controller setter receives an object that already exists. A long press
 * builds a ListPopupWindow menu whose rows depend on the conversation type. The CALL_ITEM,
 * ADD_TO_CONTACT and DELETE_CONV fields record which row index means which action, and onItemClick
 * reads them back. Scrolling, item actions and onPause close the popup and any swiped-open rows.
 */
package com.meldevo.beam.views.fragment;

import sticky.header.recycler.StickyHeaderItemDecoration;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MessageHistoryAdapter;
import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.beam.customlistener.EndlessScrollMessageHistoryListener;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.messaging.helper.ReceiverEntryParser;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.utils.UICommons;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.view.MessageHistoryItemDivider;
import com.meldevo.portal.android.OblafenFragment;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.messaging.model.MessageHistoryEntry;

public class MessageHistoryFragment extends OblafenFragment implements MessageHistoryAdapter.MessageItemClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
     private static final String TAG = "MessageHistoryFragment";
     private TextView emptyListView;
     private RecyclerView messageHistoryList;
     private EndlessScrollMessageHistoryListener endlessScrollMessageHistoryListener;
     private MessageHistoryAdapter messageHistoryAdapter;
     private LinearLayoutManager layoutManager;
     /**
      * Popup row index of the call action, or -1 when the current menu has no such row; together
      * with the next two fields it is rewritten by onLongClickItem and read by onItemClick, and
      * the defaults match the three-row menu.
      */
     private int CALL_ITEM = 0;
     private int ADD_TO_CONTACT = 1;
     private int DELETE_CONV = 2;
     /**
      * Process-wide controller; initController points its activity, adapter and views at this
      * fragment each time the view is created.
      */
     final MessageHistoryController messageHistoryController = MessageHistoryController.getInstance();
     private View currentListItemLongClick;
     /**
      * List position of the last long-pressed row; onItemClick needs it because the position it
      * receives is the popup row, not the list row.
      */
     private int currentListItemLongClickPos = 0;
     /**
      * Menu currently open, or null; while it is non-null onLongClickItem builds no second menu,
      * and both dismissListItemContextMenu and the popup's dismiss listener reset it.
      */
     private ListPopupWindow listItemContextMenu = null;
     private Handler handler = new Handler();


     public static MessageHistoryFragment newInstance() {
          return new MessageHistoryFragment();
     }

     /**
      * Null check covers calls made before initAdapter has created the adapter.
      */
     public void closeAllItems() {
          if (messageHistoryAdapter != null) {
               (messageHistoryAdapter).closeAllItems();
          }
     }

     /**
      * Resetting the field lets the next long press build a fresh menu; a menu that exists but is
      * not showing is left alone.
      */
     public void dismissListItemContextMenu() {
          if (listItemContextMenu != null && listItemContextMenu.isShowing()) {
               listItemContextMenu.dismiss();
               listItemContextMenu = null;
          }
     }

     /**
      * Requires initViews to have run so messageHistoryList exists; the adapter is built over the
      * controller's own conversation list.
      */
     public void initAdapter() {
          messageHistoryAdapter = new MessageHistoryAdapter(getActivity(), messageHistoryController.getMessageHistoryList(), this);
          messageHistoryList.setAdapter(messageHistoryAdapter);
          StickyHeaderItemDecoration headersDecoration = new StickyHeaderItemDecoration(messageHistoryAdapter);
          MessageHistoryItemDivider divider = new MessageHistoryItemDivider(getActivity(), LinearLayoutManager.VERTICAL, messageHistoryAdapter);

          // RecyclerView draws decorations in the order they are added, so the sticky headers are
          // painted after the dividers.
          messageHistoryList.addItemDecoration(divider);

          messageHistoryList.addItemDecoration(headersDecoration);

          // Only a full onChanged notification invalidates the cached headers; ranged
          // notifications such as single inserts do not reach this observer.
          messageHistoryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
               @Override
               public void onChanged() {
                    headersDecoration.invalidateHeaders();
               }
          });
     }

     /**
      * Must follow initViews and initAdapter, otherwise the controller would be handed null views
      * and a null adapter.
      */
     public void initController() {
          messageHistoryController.setActivity(getActivity());
          messageHistoryController.setAdapter(messageHistoryAdapter);
          messageHistoryController.setListView(messageHistoryList);
          messageHistoryController.setEmptyListView(emptyListView);
          messageHistoryController.setFragment(this);
          messageHistoryController.createConversationsThread();
          messageHistoryController.setEndlessScrollListener(endlessScrollMessageHistoryListener);
     }

     /**
      * Builds the list and then reloads with true, whereas onResume reloads with false.
      */
     public void initMessageHistory() {
          Log.add(TAG, ": initMessageHistory");
          messageHistoryController.initConversationList();
          messageHistoryController.reloadConversations(true);
     }

     public void initViews(View view) {
          emptyListView = (TextView) view.findViewById(R.id.empty_list_view);
          messageHistoryList = (RecyclerView) view.findViewById(R.id.message_history_list);
          // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
          // a full relayout on updates.
          messageHistoryList.setHasFixedSize(true);
          layoutManager = new LinearLayoutManager(getActivity());
          messageHistoryList.setLayoutManager(layoutManager);
          endlessScrollMessageHistoryListener = new EndlessScrollMessageHistoryListener(MessageHistoryFragment.this, layoutManager);
          messageHistoryList.addOnScrollListener(endlessScrollMessageHistoryListener);
          // Any scroll state other than idle, whether dragging or settling, closes the popup and
          // swiped rows so they do not stay over rows that have moved.
          messageHistoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
               @Override
               public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                         dismissListItemContextMenu();
                         messageHistoryAdapter.closeAllItems();
                    }
               }
          });
     }

     @Override
     public void onClick(View v) {
          switch (v.getId()) {
               default: {
                    break;
               }
          }
     }

     /**
      * Has three outcomes: a group opens the members screen built from its recipients; a single
      * conversation whose display name is a real number but not a saved contact starts the
      * add-to-contact flow without navigating; anything else opens the contact card.
      */
     @Override
     public void onClickAvatar(int position) {
          Bundle bundle;
          Log.add(TAG, ": onClickAvatar position=", position);
          MessageHistoryEntry messageHistoryEntry = messageHistoryController.getMessageHistoryEntry(position);
          FragmentTag.MAIN_FRAGMENT_TAG fragmentTag = null;

          if (messageHistoryEntry.isGroupConversation()) {
               bundle = GroupMessageMembersFragment.getBundle(ReceiverEntryParser.createReceiverEntryList(messageHistoryEntry.getContactPhoneEntryToList()));
               fragmentTag = FragmentTag.MAIN_FRAGMENT_TAG.GROUP_MESSAGE_MEMBERS;
          }
          else {
               if (NumberUtils.isUnknownNumber(messageHistoryEntry.getMessageHistoryDisplayName(getContext()))==false&&
                               messageHistoryEntry.hasKnownContact()==false) {
                    messageHistoryController.onAddToContactClick(position);
                    dismissListItemContextMenu();
                    messageHistoryAdapter.closeAllItems();

                    return;
               }

               // Single conversations are taken to hold at least one recipient, since the first
               // entry is read without a size check.
               ContactPhoneEntry contactPhoneEntry = messageHistoryEntry.getContactPhoneEntryToList().get(0);

               bundle = ContactCardFragment.getBundle(contactPhoneEntry);

               ContactCardFragment fragment = (ContactCardFragment) HomeFragmentsController.getInstance().getFragmentFromTag(FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD.name());

               // A contact card that is already open is refilled in place, and the method returns
               // before showFragmentView.
               if (fragment != null) {
                    fragment.updateBundle(bundle);
                    return;
               }

               fragmentTag = FragmentTag.MAIN_FRAGMENT_TAG.CONTACT_CARD;
          }
          // fragmentTag is non-null here because both branches that fall through set it.
          HomeFragmentsViewsController.getInstance().showFragmentView(fragmentTag.name(), bundle, true);
     }

     @Override
     public void onClickDelete(int position) {
          Log.add(TAG, ": onClickDelete position=", position);
          messageHistoryController.onMessageHistoryDeleteActionClick(getContext(), position);
          // Collapses swiped rows after the controller has handled the deletion.
          closeAllItems();
     }

     @Override
     public void onClickMessageItem(int position) {
          Log.add(TAG, ": onClickMessageItem position=", position);
          messageHistoryController.onMessageHistoryClick(position);
          messageHistoryAdapter.closeAllItems();
          dismissListItemContextMenu();
     }

     @Override
     public void onClickPlaceCall(int position) {
          Log.add(TAG, ": onClickPlaceCall: position=", position);
          messageHistoryController.onMessageHistoryCallActionClick(position);
          messageHistoryAdapter.closeAllItems();
          dismissListItemContextMenu();
     }

     @Override
     public void onCreate(Bundle savedInstanceState) {
          Log.add(TAG, ": onCreate");
          super.onCreate(savedInstanceState);
     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
          Log.add(TAG, ": onCreateView");

          View view = inflater.inflate(R.layout.aa_message_history_fragment, container, false);

          // Order matters: views, then adapter, then controller wiring, then the first load.
          initViews(view);
          initAdapter();
          initController();
          initMessageHistory();

          return view;
     }

     @Override
     public void onDeselectToDelete(int position) {
          Log.add(TAG, ": onDeselectToDelete position=", position);
          messageHistoryController.deselectToDelete(position);
     }

     @Override
     public void onDestroy() {
          Log.add(TAG, ": onDestroy");
          super.onDestroy();
     }

     /**
      * position is the popup row index. Group menu [Delete] has DELETE_CONV=0 and CALL_ITEM=-1, so
      * row 0 skips the call test and deletes. Saved-contact menu [Call, Delete] has CALL_ITEM=0
      * and DELETE_CONV=1, so row 0 calls, and row 1 skips the add test (ADD_TO_CONTACT=-1) and
      * deletes.
      */
     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Log.add(TAG, ": onItemClick : position=", position);
          if (position == 0 && CALL_ITEM == 0) {
               messageHistoryController.onMessageHistoryCallActionClick(currentListItemLongClickPos);
          }
          else if (position == 1 && ADD_TO_CONTACT == 1) {
               messageHistoryController.onAddToContactClick(currentListItemLongClickPos);
          }
          else if ((position == 0 && DELETE_CONV == 0)||
                          (position == 1 && DELETE_CONV == 1)||
                          (position == 2 && DELETE_CONV == 2)) {
               // The delete path returns early because onClickDelete has already collapsed the
               // swiped rows.
               onClickDelete(currentListItemLongClickPos);
               dismissListItemContextMenu();
               return;
          }
          else {
               // A row that matches no action leaves the popup open.
               return;
          }
          dismissListItemContextMenu();
          messageHistoryAdapter.closeAllItems();
     }

     @Override
     public boolean onLongClickItem(View itemView, int position, float x, float y) {
          Log.add(TAG, ": onLongClickItem: position=", position, ", x=", x, ", y=", y);
          currentListItemLongClickPos = position;
          currentListItemLongClick = itemView;
          if (listItemContextMenu == null) {
               MessageHistoryEntry messageHistoryEntry = messageHistoryController.getMessageHistoryEntry(position);

               if (messageHistoryEntry != null) {
                    ListPopupWindow contextMenu = new ListPopupWindow(getActivity());
                    ArrayAdapter<String> contextMenuAdapter;

                    contextMenu.setAnchorView(itemView);
                    itemView.setSelected(true);
                    boolean isLeft = false;
                    // The menu is 180dp wide and placed 20dp from the touch point. A press in the
                    // left half puts its left edge 20dp to the right of x; otherwise its right
                    // edge sits 20dp to the left of x. Example at density 1 on a 360-wide row with
                    // x=300: offset is 300-20-180=100, so the menu spans 100 to 280.
                    int offsetX = UICommons.convertToPX(getActivity(), 20);
                    if (x <= itemView.getWidth() / 2) {
                         isLeft = true;
                         contextMenu.setHorizontalOffset((int) (x + offsetX));
                    }
                    else {
                         isLeft = false;
                         contextMenu.setHorizontalOffset(((int) (x - offsetX) - UICommons.convertToPX(getActivity(), 180)));
                    }
                    // The popup drops below its anchor, so y minus the row height lifts its top to
                    // the press point; each branch then subtracts about half the menu height (22
                    // of 49, 44 of 90, 65 of 130) to centre it on the press.
                    int offsetY = (int) y - itemView.getHeight();

                    if (messageHistoryEntry.isGroupConversation()) {
                         String[] conversationMenuItems = new String[]{getString(R.string.message_history_menu_delete_conversation)};
                         contextMenuAdapter = new ArrayAdapter<>(getActivity(), R.layout.aa_message_history_context_menu_item, conversationMenuItems);
                         contextMenu.setWidth(UICommons.convertToPX(getActivity(), 180));
                         contextMenu.setHeight(UICommons.convertToPX(getActivity(), 49));
                         contextMenu.setVerticalOffset(offsetY - UICommons.convertToPX(getActivity(), 22));
                         DELETE_CONV = 0;
                         CALL_ITEM = -1;
                         ADD_TO_CONTACT = -1;
                    }
                    else if (messageHistoryEntry.getContactPhoneEntryToList() != null && messageHistoryEntry.getContactPhoneEntryToList().size() == 1 && messageHistoryEntry.getContactPhoneEntryToList().get(0).contactId > 0) {
                         String[] conversationMenuItems = new String[]{getString(R.string.message_history_menu_call), getString(R.string.message_history_menu_delete_conversation)};
                         contextMenuAdapter = new ArrayAdapter<>(getActivity(), R.layout.aa_message_history_context_menu_item, conversationMenuItems);
                         contextMenu.setWidth(UICommons.convertToPX(getActivity(), 180));
                         contextMenu.setHeight(UICommons.convertToPX(getActivity(), 90));
                         contextMenu.setVerticalOffset(offsetY - UICommons.convertToPX(getActivity(), 44));
                         CALL_ITEM = 0;
                         DELETE_CONV = 1;
                         ADD_TO_CONTACT = -1;
                    }
                    else {
                         String[] unknownNumberItems = new String[]{getString(R.string.message_history_menu_call), getString(R.string.message_history_menu_add_to_contacts), getString(R.string.message_history_menu_delete_conversation)};
                         contextMenuAdapter = new ArrayAdapter<>(getActivity(), R.layout.aa_message_history_context_menu_item, unknownNumberItems);
                         contextMenu.setWidth(UICommons.convertToPX(getActivity(), 180));
                         contextMenu.setHeight(UICommons.convertToPX(getActivity(), 130));
                         contextMenu.setVerticalOffset(offsetY - UICommons.convertToPX(getActivity(), 65));
                         CALL_ITEM = 0;
                         ADD_TO_CONTACT = 1;
                         DELETE_CONV = 2;
                    }

                    // In multi-delete mode the menu is built but never shown, and
                    // listItemContextMenu stays null, although the index fields have already been
                    // rewritten.
                    if (messageHistoryController.isMultiDeleteVisible() == false) {
                         contextMenu.setAdapter(contextMenuAdapter);
                         contextMenu.setOnItemClickListener(this);
                         contextMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                         contextMenu.show();

                         final Activity activity = getActivity();

                         // Runs on every dismissal path (outside touch,
                         // dismissListItemContextMenu, onPause), removing the overlay, resetting
                         // the field and clearing the row's selected state.
                         contextMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                              @Override
                              public void onDismiss() {
                                   if (activity instanceof HomeActivity) {
                                        ((HomeActivity) activity).hideSelectiveOverlay();
                                   }
                                   listItemContextMenu = null;
                                   itemView.setSelected(false);
                              }
                         });

                         // The background drawable is chosen by which half of the row was pressed,
                         // matching the horizontal placement above.
                         if (isLeft) {
                              contextMenu.getListView().setBackground(getResources().getDrawable(R.drawable.aa_call_history_context_background_right));
                         }
                         else {
                              contextMenu.getListView().setBackground(getResources().getDrawable(R.drawable.aa_call_history_context_background_left));
                         }

                         ColorDrawable mDivider = new ColorDrawable(getResources().getColor(R.color.home_popup_divider_color));

                         contextMenu.getListView().setDivider(mDivider);
                         contextMenu.getListView().setDividerHeight(2);

                         // Stored only once the menu is showing, so the null check in this method
                         // tracks a visible menu.
                         listItemContextMenu = contextMenu;

                         if (activity instanceof HomeActivity) {
                              ((HomeActivity)activity).showSelectiveOverlay(itemView);
                         }
                    }
               }
          }
          return true;
     }

     @Override
     public void onPause() {
          Log.add(TAG, ": onPause");
          super.onPause();
          // Dismissing here triggers the dismiss listener, which resets listItemContextMenu and
          // the overlay.
          if ((listItemContextMenu != null) && listItemContextMenu.isShowing()) {
               listItemContextMenu.dismiss();
          }
     }

     @Override
     public void onResume() {
          Log.add(TAG, ": onResume");
          super.onResume();
          // Banners are refreshed and the list reloaded on each return to the foreground.
          messageHistoryController.refreshFirstSyncBanner();
          messageHistoryController.refreshMessagingDisabledBanner();
          messageHistoryController.reloadConversations(false);
     }

     @Override
     public void onSelectToDelete(int position) {
          Log.add(TAG, ": onSelectToDelete position=", position);
          messageHistoryController.selectToDelete(position);
     }

     @Override
     public void onStart() {
          Log.add(TAG, ": onStart");
          super.onStart();
     }

     @Override
     public void onStop() {
          Log.add(TAG, ": onStop");
          super.onStop();
     }


     /**
      * Casts the activity to HomeActivity; any exception, such as a failed cast, is logged and
      * swallowed. Hiding the loading view also removes the selective overlay.
      */
     public void setLoadingViewVisibility(boolean isVisible) {
          try {
               Log.add(TAG, ": setLoadingViewVisibility: isVisible=", (isVisible) ? "VISIBLE" : "NOT VISIBLE");
               if (getActivity() != null) {
                    if (isVisible) {
                         ((HomeActivity) getActivity()).showSearchLoadingView();
                    }
                    else {
                         ((HomeActivity) getActivity()).hideSearchLoadingView();
                         ((HomeActivity) getActivity()).hideSelectiveOverlay();
                    }
               }
          }
          catch (Exception e) {
               Log.printStackTrace(e);
          }
     }
}
