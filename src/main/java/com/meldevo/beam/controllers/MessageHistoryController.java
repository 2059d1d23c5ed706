/*
 * Keeps the message history (conversation list) screen in step with the SDK's messaging manager
 * through one shared instance that outlives any single screen. The screen hands in its activity,
 * fragment, adapter and views, held weakly, and reads rows from the in-memory list kept here.
 * Reloads and paging requests go to the messaging manager; results arrive through the query
 * listener registered in initConversationList and are handed to tasks on a one-thread pool, which
 * end in onAddChunkMessageHistoryListComplete or loadMoreMessageHistoryListComplete to refresh the
 * views. Call setActivity before reloadConversations, createConversationsThread before any chunk
 * arrives, and the view setters before notifyListChanged. Multi-delete selection is kept as
 * conversation ids, so it stays valid when rows shift.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.MessageHistoryAdapter;
import com.meldevo.beam.conversations.ConversationsThreadFactory;
import com.meldevo.beam.conversations.ConversationsThreadPool;
import com.meldevo.beam.conversations.task.AddChunkOfConversationsTask;
import com.meldevo.beam.conversations.task.LoadMoreConversationsTask;
import com.meldevo.beam.customlistener.EndlessScrollMessageHistoryListener;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.messaging.VerizonMessageHistoryQueryResultsListener;
import com.meldevo.beam.task.message.history.BitmapWorkerTask;
import com.meldevo.beam.utils.CallHelper;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.MessageHistoryFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.PreAddToContactFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import oblafen.contacts.ContactPhoneEntry;
import oblafen.messaging.model.MessageHistoryEntry;
import oblafen.vma.VmaConversation;

public class MessageHistoryController {
	private static final String TAG = "MessageHistoryController";
	/**
	 * Created on first use by getInstance and kept for the life of the process, together with all
	 * state below.
	 */
	private static MessageHistoryController instance;

	/**
	 * Weak so a destroyed screen can be collected; any get() may return null afterwards, and
	 * several methods call get() without checking, so the screen must stay registered while they
	 * can run.
	 */
	private WeakReference<Activity> activity;
	private WeakReference<MessageHistoryFragment> frag;
	private WeakReference<MessageHistoryAdapter> adapter;
	private WeakReference<RecyclerView> listView;
	private WeakReference<TextView> emptyListView;
	private WeakReference<TextView> multiDeleteTextView;
	/**
	 * Rows shown by the adapter. getMessageHistoryList returns this same list, so changes made
	 * through it act directly on the displayed data.
	 */
	private final ArrayList<MessageHistoryEntry> messageHistoryList = new ArrayList<>();
	private ConversationsThreadPool threadPool;
	private Handler handler;
	private EndlessScrollMessageHistoryListener endlessListener;
	/**
	 * Set by loadMore and showLoadingView; only hideLoadingView clears it, and notifyListChanged
	 * calls that on each refresh.
	 */
	private boolean isLoadingMessageHistory = false;
	private boolean isMessageSyncing = false;
	/**
	 * Sent with every reload request and used by notifyListChanged to choose the empty-list text.
	 */
	private MessageHistoryEntry.FILTER_TYPE currentFilter = MessageHistoryEntry.FILTER_TYPE.ALL;
	private String currentSearch = "";

	private boolean isMultiDeleteVisible = false;
	private boolean isMultiDeleteAllChecked = false;
	/**
	 * Conversation ids ticked in multi-delete mode. When it is non-empty, onConfirmDeleteClicked
	 * deletes these instead of a pending single row.
	 */
	private final ArrayList<Long> selectedMessageHistoryList =  new ArrayList<>();
	private boolean isConversationsQueryListenerInitialized = false;
	/**
	 * -1 means no single delete is pending.
	 */
	private int positionToDelete = -1;
	/**
	 * Row position can change while the dialog is open, so the id is kept to find the row again on
	 * confirm.
	 */
	private long conversationIdToDelete = -1;
	private boolean isFirstItemVisible = true;
	/**
	 * True once a manual provisioning retry has started; refreshMessagingDisabledBanner clears it.
	 */
	private boolean disableRetryClick;

	/**
	 * Set through setRefreshConversationsList and consumed once by updateMessageHistoryIfNeeded.
	 */
	boolean refreshConversationsList = false;

	protected MessageHistoryController() {
	}

	/**
	 * Posted with a delay by reloadConversations. It resets the endless-scroll paging state and
	 * requests the first chunk for the current filter and search, so setEndlessScrollListener must
	 * already have been called. Nothing runs if the fragment is gone by then.
	 */
	private Runnable reloadConversationsRunnable = new Runnable() {
		@Override
		public void run() {
			if(frag != null && frag.get() != null) {
				Log.add("MessageHistoryController: reloadConversationsRunnable: run()");
				endlessListener.resetScrollParam();
				VerizonSDK.getInstance().getVmaMessagingManager().loadChunkOfMessageHistory(currentFilter, currentSearch);
			}
		}
	};

	/**
	 * First call creates the instance; every later call returns that same object.
	 */
	public static MessageHistoryController getInstance() {
		if (instance == null) {
			instance = new MessageHistoryController();
		}
		return instance;
	}

	public void setActivity(Activity activity) {
		// The no-argument Handler binds to the calling thread's looper, so call this on the UI
		// thread. Each call makes a new Handler, and a reload still pending on the old one is not
		// cancelled by later removeCallbacks.
		handler = new Handler();
		this.activity = new WeakReference<>(activity);
	}

	public void setFragment(MessageHistoryFragment frag) {
		this.frag = new WeakReference<>(frag);
	}

	public void setAdapter(MessageHistoryAdapter adapter) {
		this.adapter = new WeakReference<>(adapter);
	}

	public void setListView(RecyclerView listView) {
		this.listView = new WeakReference<>(listView);
	}

	public void setEmptyListView(TextView emptyListView) {
		this.emptyListView = new WeakReference<>(emptyListView);
	}

	/**
	 * Conversion of a first chunk runs on the pool rather than the caller's thread; the pool must
	 * exist from createConversationsThread.
	 */
	public void addChunkOfMessageHistoryList(List<VmaConversation> messageHistories) {
		Log.add("MessageHistoryController: addChunkOfMessageHistoryList");
		AddChunkOfConversationsTask runnable = new AddChunkOfConversationsTask(activity.get(), messageHistories, this);
		threadPool.execute(runnable);
	}

	/**
	 * Same route as a first chunk, but for a page appended by loadMore.
	 */
	public void loadMoreMessageHistoryList(List<VmaConversation> messageHistories) {
		Log.add("MessageHistoryController: loadMoreMessageHistoryList");
		LoadMoreConversationsTask runnable = new LoadMoreConversationsTask(activity.get(), messageHistories, this);
		threadPool.execute(runnable);
	}

	public void setAvatar(ContactPhoneEntry conversation, ImageView ivAvatar, TextView tvInitials) {
		// The task is told whether the list is moving at the moment the row is bound.
		boolean isListScrolling = listView.get().getScrollState()!= RecyclerView.SCROLL_STATE_IDLE;
		BitmapWorkerTask task = new BitmapWorkerTask(activity.get(), conversation, ivAvatar, tvInitials,
				isListScrolling);
		task.execute();
	}

	/**
	 * Unlike notifyListChanged, this neither sets the empty-list text nor hides the loading view.
	 */
	public void clearMessageHistory() {
		Log.add("MessageHistoryController", ": clearMessageHistory");
		messageHistoryList.clear();
		if (adapter != null && adapter.get() != null) {
			adapter.get().notifyDataSetChanged();
		}
		emptyListView.get().setVisibility(View.VISIBLE);
		listView.get().setVisibility(View.GONE);
	}
	
	public void createConversationsThread() {
		ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(100);
		ConversationsThreadFactory threadFactory = new ConversationsThreadFactory(1);
		// Built from a 100-slot queue and a factory given 1. Calling this again replaces the
		// reference without stopping the earlier pool.
		threadPool = new ConversationsThreadPool(1,100, Long.MAX_VALUE, TimeUnit.NANOSECONDS, queue,threadFactory);
	}

	public void pauseThreadPool() {
		Log.addLog(TAG, ": pauseThreadPool");
		// Needs createConversationsThread to have run first; the same holds for resumeThreadPool.
		threadPool.pause();
	}

	public void resumeThreadPool() {
		Log.addLog(TAG, ": resumeThreadPool");
		threadPool.resume();
	}

	public void loadMore() {
		// An empty list has no last entry to page from, so nothing is requested and the loading
		// flag stays unchanged.
		if(frag != null && frag.get() != null && messageHistoryList.size() > 0) {
			Log.add("MessageHistoryController: loadMore: run()");
			isLoadingMessageHistory = true;
			// The date of the last row is the point from which the manager continues.
			VerizonSDK.getInstance().getVmaMessagingManager().loadMoreConversations(messageHistoryList.get(messageHistoryList.size()-1).date);
		}
	}

	public MessageHistoryEntry getMessageHistoryEntry(int position) {
		MessageHistoryEntry entry = null;
		// Returns null for a negative or out-of-range position, e.g. position 3 with 3 rows.
		// selectToDelete and deselectToDelete use the result without a null check.
		if(messageHistoryList.size() > 0 && position >= 0 && messageHistoryList.size() > position) {
			entry = messageHistoryList.get(position);
		}
		return entry;
	}

	public ArrayList<MessageHistoryEntry> getMessageHistoryList() {
		return messageHistoryList;
	}

	public boolean isLoadingMessageHistory() {
		return isLoadingMessageHistory;
	}

	public boolean isMessageSyncing() {
		return isMessageSyncing;
	}

	public void reloadConversations(boolean isloadingview) {
		Log.add("MessageHistoryController", ": reloadConversations: showLoadingView=" + isloadingview);
		if (frag != null && frag.get() != null) {
			// Debounce: every call cancels the pending run and starts a new 500 ms wait, so three
			// calls 100 ms apart give a single load 500 ms after the last one. The loading view,
			// if requested, appears at once.
			handler.removeCallbacks(reloadConversationsRunnable);
			handler.postDelayed(reloadConversationsRunnable, 500);
			if (isloadingview) {
				showLoadingView();
			}
		}
	}

	public void loadMoreMessageHistoryListComplete() {
		Log.addLog(TAG, ": loadMoreMessageHistoryListComplete");
		notifyListChanged(false);
		Log.addLog(TAG, ": loadMoreMessageHistoryListComplete: DONE");
	}

	/**
	 * Main refresh after any change to the rows. It touches views, so it must run on the UI
	 * thread.
	 */
	public void notifyListChanged(boolean scrollTop) {
		Log.add("MessageHistoryController: notifyListChanged scrollTop=", scrollTop, " messageHistoryList.size()=", messageHistoryList.size());
		if (activity.get() != null) {
			// A failure here is logged and swallowed, so the badge refresh below still runs.
			try {
				if (messageHistoryList.size() > 0) {
					emptyListView.get().setVisibility(View.GONE);
					listView.get().setVisibility(View.VISIBLE);
				} else {
					emptyListView.get().setVisibility(View.VISIBLE);
					listView.get().setVisibility(View.GONE);
					if(currentFilter != null) {
						// UNREAD gives "unread" and GROUPS gives "group"; other filters such as
						// ALL keep the empty label inside the same string.
						String filterLabel = "";
						switch (currentFilter) {
							case UNREAD:
								filterLabel = "unread";
								break;
							case GROUPS:
								filterLabel = "group";
								break;
						}
						emptyListView.get().setText(frag.get().getContext().getString(R.string.message_history_empty_type, filterLabel));
					} else {
						emptyListView.get().setText(frag.get().getContext().getString(R.string.message_history_empty));
					}
				}
				adapter.get().notifyDataSetChanged();
				// Clears isLoadingMessageHistory, which ends a loadMore or reload cycle.
				hideLoadingView();
				// Posting defers the scroll and the adapter reattach to a later pass of the
				// message loop, after notifyDataSetChanged has been processed. When scrolling to
				// the top, setAdapter makes the RecyclerView rebind all visible rows.
				new Handler().post(() -> {
					if (scrollTop) {
						listView.get().scrollToPosition(0);
						listView.get().setAdapter(adapter.get());
					}
				});
			} catch (Exception e) {
				Log.add("MessageHistoryController: notifyListChanged: Exception during notify view");
				Log.printStackTrace(e);
			}
			if (activity.get() instanceof HomeActivity) {
				((HomeActivity) activity.get()).refreshMessageHistoryBadge();
			}
		}
	}

	public void onMessageHistoryClick(final int position) {
		Log.add(TAG, ": onMessageHistoryClick: position=" + position);
		// Accepts only positions below the row count, e.g. 0 to 4 for 5 rows.
		if(messageHistoryList.size() >= position+1) {
			// Opens the conversation by its id in the messaging fragment.
			Bundle bundle = MessagingFragment.getMessagingDisplayModeBundle(messageHistoryList.get(position).conversationId);
			HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), bundle, true);
		}
	}

	public void onMessageHistoryCallActionClick(final int position) {
		Log.add(TAG, ": onMessageHistoryCallActionClick: position=" + position);
		if(messageHistoryList.size() >= position+1) {
			MessageHistoryEntry item = messageHistoryList.get(position);
			// A group has no single number to dial, so the click opens the thread instead.
			if(item.isGroupConversation()){
				onMessageHistoryClick(position);
			} else {
				// Calls the first participant of a one-to-one conversation.
				CallHelper.createNewVoiceCall(activity.get(), item.getContactPhoneEntryToList().get(0));
			}
		}
	}

	public void onMessageHistoryDeleteActionClick(Context context, final int position) {
		MessageHistoryEntry entry = getMessageHistoryEntry(position);
		// A null entry, for example position -1 from deleteMultipleMessageLog, shows no dialog and
		// leaves earlier pending values as they were.
		if(entry != null) {
			Bundle bundle = VerizonDialogFragment.getQuestionDialogBundle(context.getString(R.string.message_history_dialog_delete_single_title),
					context.getString(R.string.message_history_dialog_delete_single_message, entry.getMessageHistoryDisplayName(context)));
			VerizonDialogFragmentManager.show(bundle);
			// The fields remember the row and its conversation so onConfirmDeleteClicked can delete
			// it once the dialog is confirmed. They are stored only when an entry exists.
			positionToDelete = position;
			conversationIdToDelete = entry.conversationId;
		}
	}

	public void onMessageHistoryDisabledAlertBannerClick() {
		Log.addLog(TAG, ": onMessageHistoryDisabledAlertBannerClick: disableRetryClick=", disableRetryClick);
		// A second tap while a retry is already underway does nothing.
		if(disableRetryClick){
			return; // provisioning retry already started
		}

		// When the app is not the default messaging app, the user gets an explanatory dialog and
		// no provisioning retry starts.
		if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedNotDefaultMessagingApp()) {
			VerizonDialogFragmentManager.show(VerizonDialogFragment.getMessagingDisabledBundle());
		} else {
			if (getActivity() instanceof HomeActivity) {
				((HomeActivity) getActivity()).showMessagingStateDisabledBanner(true);
			}
			disableRetryClick = true;
			VerizonSDK.getInstance().getVmaMessagingManager().startProvisioningManually();
		}
	}

	public int getMultiDeleteSelectedCount() {
		return selectedMessageHistoryList.size();
	}

	/**
	 * Shows the number of selected ids in the multi-delete bar.
	 */
	private void updateMultideleteTextView(){
		TextView tv = multiDeleteTextView.get();
		if (tv != null) {
			String text = tv.getContext().getString(R.string.home_screen_multi_delete_count, selectedMessageHistoryList.size());
			tv.setText(text);
		} else {
			Log.w(TAG, ": updateMultideleteTextView: can't get reference to multi delete textview");
		}
	}

	public void initConversationList() {
		// The flag keeps the shared instance from registering more than one query listener, even
		// when the screen is created again.
		if(!isConversationsQueryListenerInitialized) {
			isConversationsQueryListenerInitialized = true;
			VerizonMessageHistoryQueryResultsListener queryListener = new VerizonMessageHistoryQueryResultsListener(this);
			VerizonSDK.getInstance().getVmaMessagingManager().addConversationQueryListener(queryListener);
		}
	}

	public void setMessageHistoryFilter() {
		if(listView != null && listView.get() != null) {
			// Stops any fling before the reload is scheduled with the loading view shown.
			listView.get().stopScroll();
			reloadConversations(true);
		}
	}

	/**
	 * The position must be valid, since a null entry is dereferenced.
	 */
	public void selectToDelete(int position) {
		long conversationId = getMessageHistoryEntry(position).conversationId;
		selectedMessageHistoryList.add(conversationId);
		// All-checked becomes true when the counts match, e.g. 4 selected of 4 rows.
		isMultiDeleteAllChecked = isSelectedAllItems();
		updateMultideleteTextView();
	}

	public void deselectToDelete(int position) {
		long conversationId = getMessageHistoryEntry(position).conversationId;
		// The argument is a long, so it boxes to Long and remove(Object) runs: the id value is
		// removed, not an index.
		selectedMessageHistoryList.remove(conversationId);
		isMultiDeleteAllChecked = false;
		updateMultideleteTextView();
	}

	/**
	 * Unlike selectToDelete, this leaves isMultiDeleteAllChecked unchanged.
	 */
	public void selectMessageHistory(MessageHistoryEntry entry) {
		selectedMessageHistoryList.add(entry.conversationId);
		updateMultideleteTextView();
	}

	public void deselectMessageHistory(MessageHistoryEntry entry) {
		selectedMessageHistoryList.remove(entry.conversationId);
		updateMultideleteTextView();
	}

	public void clearSelectedMessageHistoryList(){
		selectedMessageHistoryList.clear();
		isMultiDeleteAllChecked = false;
		updateMultideleteTextView();
	}

	public void closeAllSwipeItem() {
		// Uses frag without a null check, so setFragment must have been called.
		if (frag.get() != null) {
			frag.get().closeAllItems();
		}
	}

	public void onAddToContactClick(int position) {
		Log.add(TAG, ": onAddToContactClick: position=" + position);
		if(messageHistoryList.size() >= position+1) {
			MessageHistoryEntry item = messageHistoryList.get(position);
			// Only one-participant conversations can be added as a contact.
			if(item != null && item.getContactPhoneEntryToList() != null && item.getContactPhoneEntryToList().size() == 1) {
				// The enhanced dialer uses the system contacts insert-or-edit screen with the
				// unformatted number; otherwise the in-app pre-add fragment gets three forms of
				// the number.
				if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
					Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.getContactPhoneEntryToList().get(0).numberNotFormatted);
					activity.get().startActivity(intent);
				} else {
					Bundle bundle = PreAddToContactFragment.getCreateBundle(item.getContactPhoneEntryToList().get(0).numberNotFormatted,
							item.getContactPhoneEntryToList().get(0).numberFormatted, item.getContactPhoneEntryToList().get(0).normalizedNumber);
					HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), bundle, true);
				}
			}
		}
	}

	public void onScrollFirstItemVisibilityChange(boolean isVisible){
		isFirstItemVisible = isVisible;
		// The filter banner depends on whether the first row is on screen.
		if(activity != null && activity.get() instanceof HomeActivity) {
			((HomeActivity)activity.get()).updateFilterBanner();
		}
	}

	public void onCancelDeleteClicked() {
		if (frag.get() != null && frag.get().getActivity() != null) {
			Activity dfAct = frag.get().getActivity();
			if(dfAct instanceof HomeActivity) {
				// Re-enables the multi-delete button only in multi-delete mode.
				if (isMultiDeleteVisible) {
					((HomeActivity) dfAct).setMultiDeleteBtnEnabled(true);
				}
			}
		}
	}

	public void onConfirmDeleteClicked() {
		if(frag.get() != null && frag.get().getActivity() != null) {
			Activity dfAct = frag.get().getActivity();
			if(dfAct instanceof HomeActivity) {
				// A selection takes priority over a pending single-row delete.
				if(selectedMessageHistoryList.size() > 0) {
					deleteSelectedConversations();
				} else if (positionToDelete != -1){
					// Finds the row again by id because the list may have changed while the dialog
					// was open. For example, if the row was at 5 and an earlier row was removed,
					// it is now at 4. If it is gone (-1), nothing is deleted.
					int currentPosition = findConversationPosition(conversationIdToDelete);
					if (currentPosition != -1) {
						deleteSingleConversation(currentPosition);
					}
				}
			}
		}
	}

	/**
	 * Linear search by id; returns -1 when no row matches.
	 */
	private int findConversationPosition(long conversationId) {
		for (int i = 0; i < messageHistoryList.size(); i++) {
			if (messageHistoryList.get(i).conversationId == conversationId) {
				return i;
			}
		}
		return -1;
	}

	public void deleteMultipleMessageLog() {
		Log.add("MessageHistoryController: deleteMultipleMessageLog");
		if(selectedMessageHistoryList.size() > 0) {
			// One selected row goes through the single-delete dialog. On confirm, the selection is
			// still non-empty, so onConfirmDeleteClicked deletes it through
			// deleteSelectedConversations.
			if(selectedMessageHistoryList.size() == 1) {
				int positionToDelete = -1;
				long selectedMessageHistoryID = selectedMessageHistoryList.get(0);
				for (int i = 0; i < messageHistoryList.size(); i++) {
					if(messageHistoryList.get(i).conversationId == selectedMessageHistoryID) {
						positionToDelete = i;
						break;
					}
				}
				onMessageHistoryDeleteActionClick(activity.get(), positionToDelete);
			} else {
				// For several rows, the dialog states the count, e.g. 3 conversations.
				Bundle bundle = VerizonDialogFragment.getQuestionDialogBundle(activity.get().getString(R.string.message_history_dialog_delete_multiple_title),
						activity.get().getString(R.string.message_history_dialog_delete_multiple_message, selectedMessageHistoryList.size()));
				VerizonDialogFragmentManager.show(bundle);
			}
		} else {
			((HomeActivity)activity.get()).toggleMultiDelete();
		}
	}

	public void deleteSelectedConversations(){
		Log.addLog(TAG, ": deleteSelectedConversations");
		if(selectedMessageHistoryList.size() > 0) {
			// The deletion request is sent first; local rows are removed right after, without
			// waiting for a result.
			VerizonSDK.getInstance().getVmaMessagingManager().deleteConversations(selectedMessageHistoryList);
			for (MessageHistoryEntry entry : messageHistoryList.toArray(new MessageHistoryEntry[0])) { //prevent concurrent modification exception
				if (selectedMessageHistoryList.contains(entry.conversationId)) {
					messageHistoryList.remove(entry);
				}
			}
			// Selection is cleared before the refresh so no stale ids remain, then multi-delete
			// mode is toggled off.
			selectedMessageHistoryList.clear();
			notifyListChanged(false);
			((HomeActivity)activity.get()).toggleMultiDelete();
		}
	}

	public void deleteSingleConversation(int positionDelete) {
		Log.addLog(TAG, ": deleteSingleConversation");
		//skip positions that are no longer inside the list
		if (!messageHistoryList.isEmpty() && positionDelete <= messageHistoryList.size() - 1) {
            // Rows whose id is -1 are never sent for deletion and stay in the list.
            if (messageHistoryList.get(positionDelete).conversationId != -1) {
                VerizonSDK.getInstance().getVmaMessagingManager().deleteConversation(messageHistoryList.get(positionDelete).conversationId);
                messageHistoryList.remove(positionDelete);
                notifyListChanged(false);
            }
        }
	}

	public void showLoadingView() {
		if (frag != null && frag.get() != null) {
			// Both loading methods do nothing when the fragment is gone, leaving the flag
			// unchanged.
			isLoadingMessageHistory = true;
			frag.get().setLoadingViewVisibility(true);
		}
	}

	public void hideLoadingView() {
		if (frag != null && frag.get() != null) {
			isLoadingMessageHistory = false;
			frag.get().setLoadingViewVisibility(false);
		}
	}

	public void slideOut(View v, Animation.AnimationListener action) {
		Animation animation = AnimationUtils.loadAnimation(activity.get(), android.R.anim.slide_out_right);
		if (action != null) {
			animation.setAnimationListener(action);
		}
		// 300 ms replaces the duration from the platform's slide-out-right resource.
		animation.setDuration(300);
		v.startAnimation(animation);
	}

	/**
	 * Unlike clearSelectedMessageHistoryList, this does not update the count text.
	 */
	public void onDeselectAllClicked() {
		selectedMessageHistoryList.clear();
		adapter.get().notifyDataSetChanged();
		isMultiDeleteAllChecked = false;
	}

	/**
	 * Toggles: when the flag is false it selects every row id and the flag becomes true; the next
	 * call leaves the selection empty and sets the flag back to false.
	 */
	public void onSelectAllClicked() {
		selectedMessageHistoryList.clear();
		if (!isMultiDeleteAllChecked) {
			for (MessageHistoryEntry item : messageHistoryList) {
				selectedMessageHistoryList.add(item.conversationId);
			}
		}
		updateMultideleteTextView();
		adapter.get().notifyDataSetChanged();
		isMultiDeleteAllChecked ^= true;
	}

	public boolean isSelectedAllItems() {
		// Also true when both are empty.
		return selectedMessageHistoryList.size() == messageHistoryList.size();
	}

	public boolean isMessageHistoryEntrySelected(MessageHistoryEntry entry) {
		return selectedMessageHistoryList.contains(entry.conversationId);
	}

	public void refreshMessagingDisabledBanner(){
		Log.add(TAG, ": refreshMessagingDisabledBanner");
		// Acts only while the message history tab is current.
		if ((getActivity() instanceof HomeActivity) && (((HomeActivity)getActivity()).getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) ) {
			// A fresh state check allows a new retry tap.
			disableRetryClick = false;
			if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedNotDefaultMessagingApp()) {
				Log.add(TAG, ": refreshMessagingDisabledBanner: isEnhancedNotDefaultMessagingApp");
			} else {
				boolean isProvisioned = VerizonSDK.getInstance().getVmaMessagingManager().isProvisioned();
				// When provisioned, only the sync banner is updated and the disabled banner is
				// skipped.
				if (isProvisioned) { // provisioned, but no banner
					Log.add(TAG, ": refreshMessagingDisabledBanner: isVMASDKProvisioned=true, refresh SyncBanner");
					refreshFirstSyncBanner();
                    return;
                } else {
					Log.add(TAG, ": refreshMessagingDisabledBanner: isVMASDKProvisioned=false, show banner");
				}
			}
			((HomeActivity) getActivity()).showMessagingStateDisabledBanner(false);
		}
	}

	public void refreshFirstSyncBanner(){
		Log.add(TAG, ": refreshFirstSyncBanner");
		if(getActivity() instanceof HomeActivity) {
			boolean isFirstSyncCompleted = VerizonSDK.getInstance().getVmaMessagingManager().isFirstSyncCompleted();
			Log.add(TAG, ": refreshFirstSyncBanner: isMessageSyncing=", isMessageSyncing, ", isFirstSyncCompleted=", isFirstSyncCompleted, ", currentNavTab=",
					((HomeActivity) getActivity()).getCurrentNavTab());
			if( (((HomeActivity)getActivity()).getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_MESSAGE_HISTORY) ) {
				// The sync banner shows only while the first sync is unfinished and a sync is
				// running; otherwise any state banner is hidden.
				if(!isFirstSyncCompleted && isMessageSyncing) {
					// still sync
					((HomeActivity) getActivity()).showMessagingStateSyncBanner();
				} else { // already done
					((HomeActivity) getActivity()).hideMessagingStateBanner();
				}
			}
		}
	}

	public void setCurrentFilter(MessageHistoryEntry.FILTER_TYPE currentFilter) {
		this.currentFilter = currentFilter;
	}

	public MessageHistoryEntry.FILTER_TYPE getCurrentFilter() {
		return currentFilter;
	}

	public void setCurrentSearch(String currentSearch) {
		this.currentSearch = currentSearch;
	}

	public String getCurrentSearch() {
		return currentSearch;
	}

	public void setMultiDeleteTextView(TextView multiDeleteTextView) {
		this.multiDeleteTextView = new WeakReference<>(multiDeleteTextView);
	}

	public void setMultiDeleteVisible(boolean multiDeleteVisible) {
		isMultiDeleteVisible = multiDeleteVisible;
		if (adapter != null && adapter.get() != null) {
			adapter.get().notifyDataSetChanged();
		}
	}

	public Activity getActivity() {
		return (activity != null ? activity.get() : null);
	}

	public boolean isFragmentVisible() {
		return (frag != null) && (frag.get() != null);
	}

	public boolean isMultiDeleteVisible() {
		return isMultiDeleteVisible;
	}

	public void setEndlessScrollListener(EndlessScrollMessageHistoryListener endlessListener) {
		this.endlessListener = endlessListener;
	}

	public void scrollListToTop(boolean isSmoothScroller) {
		try {
			if (isSmoothScroller) {
				listView.get().smoothScrollToPosition(0);
			} else {
				listView.get().scrollToPosition(0);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	public void notifyThreadDeleted(long threadId) {
		Log.addLog(TAG, ": notifyThreadDeleted: threadId=", threadId);
		if (frag != null && frag.get() != null) {
			// Removes the first matching row and reports just that removal, so the adapter does
			// not rebind everything; the empty view is not updated here.
			for (int i = 0; i < messageHistoryList.size(); i++) {
				if(messageHistoryList.get(i).conversationId == threadId) {
					Log.addLog(TAG, ": notifyThreadDeleted: entry found");
					messageHistoryList.remove(i);
					adapter.get().notifyItemRemoved(i);
					break;
				}
			}
		}
	}

	public boolean isMultiDeleteAllChecked() {
		return isMultiDeleteAllChecked;
	}

	public void setMultiDeleteAllChecked(boolean multiDeleteAllChecked) {
		this.isMultiDeleteAllChecked = multiDeleteAllChecked;
	}

	public boolean isFirstItemVisible() {
		return isFirstItemVisible;
	}

	public void setMessageSyncing(boolean isMessageSyncing) {
		Log.add(TAG, ": setMessageSyncing: isMessageSyncing=", isMessageSyncing);
		this.isMessageSyncing = isMessageSyncing;
		// Each change is reflected in the banner at once.
		refreshFirstSyncBanner();
	}

	public MessageHistoryFragment getFragment() {
		return frag.get();
	}

	public void refreshReadThreadId(long threadId) {
		Log.addLog(TAG, ": refreshReadThreadId: threadId=", threadId);
		if (frag != null && frag.get() != null && frag.get().getActivity() != null) {
			// Runs on the UI thread because it changes the rows and views.
			frag.get().getActivity().runOnUiThread(() -> {
				if (getMessageHistoryList().size() > 0) {
					int idx = -1;
					for (int i = 0; i < getMessageHistoryList().size(); i++) {
						if (getMessageHistoryEntry(i).conversationId == threadId) {
							Log.addLog(TAG, ": refreshReadThreadId: entry found to refresh");
							idx = i;
							break;
						}
					}
					if (idx != -1) {
						// Under the UNREAD filter a read thread no longer belongs, so it is
						// removed; otherwise its unread count is set to 0.
						if (getCurrentFilter() == MessageHistoryEntry.FILTER_TYPE.UNREAD) {
							getMessageHistoryList().remove(idx);
						} else {
							getMessageHistoryEntry(idx).unreadCount = 0;
						}
						notifyListChanged(false);
					}
				}
			});
		}
	}

	public RecyclerView getListView(){
		return listView.get();
	}

	public MessageHistoryAdapter getAdapter(){
		return (adapter != null && adapter.get() != null ? adapter.get() : null);
	}

	/**
	 * Called after a first chunk is processed; scrollTop decides whether the list jumps to the
	 * top.
	 */
	public void onAddChunkMessageHistoryListComplete(boolean scrollTop) {
		Log.addLog(TAG, ": onAddChunkMessageHistoryListComplete");
		notifyListChanged(scrollTop);
		Log.addLog(TAG, ": onAddChunkMessageHistoryListComplete: DONE");
	}

	/**
	 * An empty result still goes through notifyListChanged so the empty text is shown and the
	 * loading view is hidden.
	 */
	public void onQueryNoResultsFound() {
		notifyListChanged(false);
	}

	public void setRefreshConversationsList(boolean refreshConversationsList) {
		this.refreshConversationsList = refreshConversationsList;
	}

	public void updateMessageHistoryIfNeeded() {
		Log.add(TAG, ": updateMessageHistoryIfNeeded: refreshConversationsList=", refreshConversationsList);
		// Reloads without the loading view, then clears the flag so later calls do nothing until
		// it is set again.
		if (refreshConversationsList) {
			reloadConversations(false);
			refreshConversationsList = false;
		}
	}
}
