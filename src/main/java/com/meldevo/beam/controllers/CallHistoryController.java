/*
 * Keeps the in-memory call history list behind the call history screen and drives its loading,
 * paging, filtering, selection and deletion. One shared instance holds weak references to the
 * fragment, activity, RecyclerView, empty-state label, scroll listener and adapter, and these need
 * to be set before the loading and delete paths run. A full load goes from fillCallHistoryList,
 * which maps the filter to type codes and posts a FillCallHistoryListTask and a row-id fetch 500
 * ms later, to a database query, then to updateCallHistoryList, which swaps the list and notifies
 * the adapter on the UI thread. Paging, new-call insertion, read marking and deletes all edit the
 * same callHistoryList the adapter shows. Multi-delete selection is kept as row ids and checked
 * against a map of every row id to its type code.
 */
package com.meldevo.beam.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.beam.R;
import com.meldevo.beam.adapters.CallHistoryAdapter;
import com.meldevo.beam.app.OneTalkApp;
import com.meldevo.beam.customlistener.EndlessScrollCallHistoryListener;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.fragmentsmanager.VerizonDialogFragmentManager;
import com.meldevo.beam.task.call.history.BitmapWorkerTask;
import com.meldevo.beam.task.call.history.GetAllCallHistoryRowIdTask;
import com.meldevo.beam.task.call.history.ReadAllCallLogsStateTask;
import com.meldevo.beam.task.call.history.ReadCallLogStateTask;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.beam.viewhelper.VerizonDialogFragment;
import com.meldevo.beam.views.activity.HomeActivity;
import com.meldevo.beam.views.fragment.CallHistoryFragment;
import com.meldevo.beam.views.fragment.MessagingFragment;
import com.meldevo.beam.views.fragment.PreAddToContactFragment;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.task.RecentlyUpdatedDeletedContactsTask;
import com.meldevo.task.UpdateCallLogsTask;
import com.meldevo.utils.Log;
import com.meldevo.utils.NumberUtils;
import com.meldevo.utils.threads.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import oblafen.callhistory.CallHistoryEntry;
import oblafen.callhistory.DBCallHistoryEntry;
import oblafen.callhistory.db.CallHistoryDBFacade;
import oblafen.contacts.DBContactPhoneEntry;
import oblafen.contacts.db.ContactsDBFacade;
import oblafen.settings.PreferencesController;

import org.joda.time.DateTime;

/**
 * Acts as listener for three tasks: the row-id fetch reports to onCallHistoryRowIdsFetched, the
 * bulk read task to onAllCallHistoryRead, and the single read task to onCallHistoryRead.
 */
public class CallHistoryController implements GetAllCallHistoryRowIdTask.GetAllCallHistoryRowIdsListener, ReadAllCallLogsStateTask.ReadAllCallLogsStateTaskListener,
        ReadCallLogStateTask.ReadCallLogStateTaskListener{

    private static final String TAG = "CallHistoryController";

    /**
     * Created lazily on the first getInstance call and then reused for as long as the class stays
     * loaded.
     */
    private static CallHistoryController instance = null;

    /**
     * Together they size each fill: the row cap is INITIAL_DISPLAY_LIMIT plus factor times
     * INITIAL_LOAD_LIMIT, so factor 0 gives 100 rows and factor 2 gives 200, while each load-more
     * page asks for INITIAL_LOAD_LIMIT rows.
     */
    public static final int INITIAL_DISPLAY_LIMIT = 100;
    public static final int INITIAL_LOAD_LIMIT = 50;

    /**
     * View-side collaborators are held weakly so this long-lived singleton does not keep the
     * screen alive; get() can return null once the screen is gone.
     */
    private WeakReference<CallHistoryFragment> frag;
    private WeakReference<Activity> activity;
    /**
     * The fill task most recently posted to the handler. fillCallHistoryList removes it before
     * posting a new one, so several filter or search changes within 500 ms collapse into a single
     * query.
     */
    private FillCallHistoryListTask currentFillTask = null;
    private GetAllCallHistoryRowIdTask getAllCallHistoryRowIdTask = null;

    /**
     * Only the task stored here may apply its results; a load-more task that finds another
     * instance here discards what it fetched.
     */
    private LoadMoreCallHistoryListTask currentLoadMoreTask = null;
    private WeakReference<RecyclerView> listView;
    private WeakReference<TextView> emptyListView;
    private WeakReference<EndlessScrollCallHistoryListener> listViewListener;
    private WeakReference<CallHistoryAdapter> adapter;
    /**
     * True between showLoadingView and hideLoadingView, and changed only while the fragment
     * reference is live.
     */
    private boolean isLoadingCallHistory = false;
    /**
     * Null means no type filter; otherwise MISSED, CALLED or RECEIVED, which are turned into
     * database type codes in fillCallHistoryList, loadMoreCallHistoryList and
     * getFilteredCallHistoryListIds.
     */
    private CallHistoryEntry.CALL_TYPE currentFilter = null;
    /**
     * Empty means no search; a non-empty value keeps the voicemail placeholder row out of the
     * list.
     */
    private String currentSearch = "";
    private boolean lastCallWasVideoCall;
    private VerizonCallStatusController.CALL_STATUS_STATE lastStatusChange = VerizonCallStatusController.CALL_STATUS_STATE.NONE;
    private String lastTempEntryDisplayName;
    /**
     * Synthetic placeholder row shown at index 0 while unseen voicemail exists and visual
     * voicemail is not provisioned; null when there is none.
     */
    private CallHistoryEntry voicemailCallHistory = null;
    /**
     * Backing list the adapter displays; index 0 may hold the voicemail placeholder, and the call
     * rows are kept newest first.
     */
    private final ArrayList<CallHistoryEntry> callHistoryList = new ArrayList<>();
    /**
     * Maps every call log row id to its type code, not just the rows paged into callHistoryList,
     * so select-all can cover rows the user has not scrolled to.
     */
    private HashMap<Long, Integer> allCallHistoryRowIdList = new HashMap<>();
    private ContactsDBFacade contactsDBFacade;
    /**
     * Bound to the looper of the thread that first builds the instance; fill tasks, row-id fetches
     * and delayed read requests are posted here.
     */
    private final Handler handler = new Handler();
    //Start : Multi-Delete
    private boolean isMultiDeleteVisible = false;
    private boolean isMultiDeleteAllChecked = false;
    /**
     * Holds row ids rather than positions, so selections survive reloads and paging.
     */
    private final ArrayList<Long> selectedCallHistoryList = new ArrayList<>();
    private WeakReference<TextView> multiDeleteTextView;
    /**
     * Set by onCallHistoryDeleteActionClick while the single-delete confirmation is open;
     * onConfirmDeleteClicked uses positionToDelete only as a flag and searches for rowIdToDelete
     * to find the live index.
     */
    private Integer positionToDelete = null;
    private Long rowIdToDelete = null;
    //End : Multi-Delete

    // Flag indicating whether to display new call log immediately or not
    // True - User in Call Histor screen (first item in recyclerView visible)
    // False - User in other screen or scrolled down, hence the new read logs will be update but not show
    private boolean isFirstItemVisible = true;

    //flag indicating that currently Call Logs in DB are being updated
    private boolean isUpdatingCallLogsDb = false;

    protected CallHistoryController() {

    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static CallHistoryController getInstance() {
        if (instance == null) {
            instance = new CallHistoryController();
        }
        return instance;
    }

    /**
     * Each setter replaces the weak reference; loading, paging and delete paths call get() on
     * several of these without checking, so they need to be set first.
     */
    public void setFragment(CallHistoryFragment fragment) {
        this.frag = new WeakReference<>(fragment);
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setListView(RecyclerView listview) {
        this.listView = new WeakReference<>(listview);
    }

    public void setEmptyListView(TextView emptyListView) {
        this.emptyListView = new WeakReference<>(emptyListView);
    }

    public void setListViewListener(EndlessScrollCallHistoryListener listViewListener) {
        this.listViewListener = new WeakReference<>(listViewListener);
    }

    public void setAdapter(CallHistoryAdapter adapter) {
        this.adapter = new WeakReference<>(adapter);
    }

    public boolean isLoadingCallHistory() {
        return this.isLoadingCallHistory;
    }

    public CallHistoryEntry.CALL_TYPE getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Only stores the filter; the list is not reloaded until a fill runs, as setCallHistoryFilter
     * does.
     */
    public void setCurrentFilter(CallHistoryEntry.CALL_TYPE currentFilter) {
        this.currentFilter = currentFilter;
    }

    public String getCurrentSearch() {
        return currentSearch;
    }

    public void setCurrentSearch(String currentSearch) {
        this.currentSearch = currentSearch;
    }

    public VerizonCallStatusController.CALL_STATUS_STATE getLastStatusChange() {
        return lastStatusChange;
    }

    public void setLastStatusChange(VerizonCallStatusController.CALL_STATUS_STATE lastStatusChange) {
        this.lastStatusChange = lastStatusChange;
    }

    public void setLastCallWasVideoCall(boolean lastCallWasVideoCall) {
        this.lastCallWasVideoCall = lastCallWasVideoCall;
    }

    public boolean getLastCallWasVideoCall() {
        return this.lastCallWasVideoCall;
    }

    public String getLastTempEntryDisplayName() {
        return lastTempEntryDisplayName;
    }

    public void setLastTempEntryDisplayName(String lastTempEntryDisplayName) {
        this.lastTempEntryDisplayName = lastTempEntryDisplayName;
    }

    /**
     * Returns the live list itself, so callers see every later change and any change they make
     * reaches the adapter's data.
     */
    public ArrayList<CallHistoryEntry> getCallHistoryList() {
        return this.callHistoryList;
    }

    public boolean isMultiDeleteVisible() {
        return this.isMultiDeleteVisible;
    }

    public boolean isMultiDeleteAllChecked() {
        return this.isMultiDeleteAllChecked;
    }

    public void setMultiDeleteAllChecked(boolean result) {
        this.isMultiDeleteAllChecked = result;
    }

    /**
     * Starts true, so new and deleted rows scroll the list to the top until scroll handling
     * reports otherwise.
     */
    public boolean isFirstItemVisible() {
        return isFirstItemVisible;
    }


    /**
     * Any failure, including an unset or cleared list view reference, is logged and swallowed.
     */
    public void scrollListToTop(boolean smooth) {
        try {
            if (smooth) {
                listView.get().smoothScrollToPosition(0);
            }
            else {
                listView.get().scrollToPosition(0);
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Collapses expanded rows and redraws every row after the mode flips.
     */
    public void setMultiDeleteVisible(boolean result) {
        this.isMultiDeleteVisible = result;

        if (adapter != null && adapter.get() != null) {
            adapter.get().collapseExpandedViews();
            adapter.get().notifyDataSetChanged();
        }
    }

    public int getMultiDeleteSelectedCount() {
        return this.selectedCallHistoryList.size();
    }

    /**
     * Lookup is a linear scan of the selected ids.
     */
    public boolean isCallHistoryEntrySelected(Long rowId) {
        return this.selectedCallHistoryList.contains(rowId);
    }

    /**
     * Appends without a duplicate check and refreshes the label, which shows the list size.
     */
    public void selectCallHistory(Long rowId) {
        this.selectedCallHistoryList.add(rowId);

        this.updateMultideleteTextView();
    }

    /**
     * rowId is a Long, so the remove(Object) overload runs and deletes the first equal id instead
     * of treating the value as an index.
     */
    public void deselectCallHistory(Long rowId) {
        this.selectedCallHistoryList.remove(rowId);

        this.updateMultideleteTextView();
    }

    /**
     * Clears the selection, unchecks select-all, redraws rows and resets the label to zero.
     */
    public void clearSelectedCallHistoryList() {
        this.selectedCallHistoryList.clear();
        this.isMultiDeleteAllChecked = false;
        this.notifyDataSetChanged();
        this.updateMultideleteTextView();
    }

    /**
     * True only when the filtered id list is non-empty and every id in it is selected; an empty
     * result gives false.
     */
    public boolean isSelectedAllItems(){
        ArrayList<Long> filteredCallHistoryList = getFilteredCallHistoryListIds();
        if (!filteredCallHistoryList.isEmpty()) {
            return selectedCallHistoryList.containsAll(filteredCallHistoryList);
        }
        return false;
    }

    /**
     * Builds the ids that select-all covers from allCallHistoryRowIdList rather than the paged
     * list. Example: with the CALLED filter, filterType is 2, and a map {10:2, 11:4, 12:3} yields
     * ids 10 and 11 in map order.
     */
    private ArrayList<Long> getFilteredCallHistoryListIds() {
        ArrayList<Long> filteredCallHistoryList = new ArrayList<>();
        // These type codes match the slots built in fillCallHistoryList. Placed calls here
        // match both code 2 and code 4.
        int filterType = -1;
        if (currentFilter == null) {
            filteredCallHistoryList = new ArrayList<Long>(allCallHistoryRowIdList.keySet());
        } else {
            if (currentFilter == CallHistoryEntry.CALL_TYPE.MISSED) {
                filterType = 3;
            } else if (currentFilter == CallHistoryEntry.CALL_TYPE.CALLED) {
                filterType = 2;
            } else if (currentFilter == CallHistoryEntry.CALL_TYPE.RECEIVED) {
                filterType = 1;
            }

            // A filter outside the three known types leaves filterType at -1 and returns an empty
            // list.
            if (filterType != -1) {
                for (Long currentEntryId : allCallHistoryRowIdList.keySet()) {
                    // Null type values are skipped before unboxing.
                    if (allCallHistoryRowIdList.get(currentEntryId) != null && (allCallHistoryRowIdList.get(currentEntryId).intValue() == filterType
                            || (filterType == 2 && allCallHistoryRowIdList.get(currentEntryId).intValue() == 4)))
                        filteredCallHistoryList.add(currentEntryId);
                }
            }
        }//close else
        return filteredCallHistoryList;
    }

    /**
     * Queues the database delete with ThreadManager, then edits the list and adapter on the UI
     * thread only if the delete reported success. The position is captured at call time, so it has
     * to still point at the same row when the task runs.
     */
    public void deleteSingleCallLog(Context context, int position) {
        Log.add(TAG + ": deleteSingleCallLog");
        ThreadManager.queueTask(() -> {
            Log.add(TAG + ": deleteSingleCallLog start");
            // A negative position does nothing; onConfirmDeleteClicked passes -1 when the row id
            // is no longer in the list.
            if (position >= 0) {
                boolean status = new CallHistoryDBFacade(context).deleteSingleCallLogFromRowId(callHistoryList.get(position).rowId);

                activity.get().runOnUiThread(() -> {
                    if (status) {
                        // The row leaves the backing list before notifyItemRemoved, so the
                        // adapter's count already matches when it lays out.
                        callHistoryList.remove(position);
                        adapter.get().notifyItemRemoved(position);
                        // An empty list swaps in the empty-state label; otherwise the list returns
                        // to the top only if the user was already there.
                        if (callHistoryList.isEmpty()) {
                        listView.get().setVisibility(View.GONE);
                        emptyListView.get().setVisibility(View.VISIBLE);
                    } else if(isFirstItemVisible){
                        listView.get().scrollToPosition(0);
                    }
                    ((HomeActivity) activity.get()).refreshCallHistoryBadge();
                    frag.get().dismissListItemContextMenu();
                }
                });
            }
        }, 0);
    }

    /**
     * Routes by selection size: zero exits multi-delete mode, one reuses the single-delete
     * confirmation for the matching loaded row, and two or more show a question dialog carrying
     * the count.
     */
    public void deleteMultipleCallLog() {
        Log.add(TAG + ": deleteMultipleCallLog: selectedCallHistoryList.size()=", selectedCallHistoryList.size());

        if (selectedCallHistoryList.size() > 0) {
            if(selectedCallHistoryList.size() == 1){//call single delete for single entry selected
                for(int position = 0; position < callHistoryList.size();position++){
                    // If the one selected row is not among the loaded rows, the loop ends without
                    // showing any dialog.
                    if(callHistoryList.get(position).rowId == selectedCallHistoryList.get(0)){
                        onCallHistoryDeleteActionClick(activity.get(),position);
                        break;
                    }
                }
            }else {//Show multi-delete Dialog for more the one entry selected
                Bundle args = VerizonDialogFragment.getQuestionDialogBundle(activity.get().getString(R.string.call_history_dialog_delete_multiple_title),
                        activity.get().getString(R.string.call_history_dialog_delete_multiple_message, selectedCallHistoryList.size()));
                VerizonDialogFragmentManager.show(args);
            }
        } else {

            // There are no multiple items selected for deletion so just turn off multi-delete...
            ((HomeActivity) activity.get()).toggleMultiDelete();
        }
    }

    /**
     * Reads the reference set by setMultiDeleteTextView; when it yields null the label is left as
     * it is and a warning is logged.
     */
    private void updateMultideleteTextView(){
        TextView textview = multiDeleteTextView.get();
        if (textview != null) {
            textview.setText(textview.getContext().getString(R.string.home_screen_multi_delete_count, selectedCallHistoryList.size()));
        } else {
            Log.w(TAG, ": updateMultideleteTextView: can't get reference to multi delete textview");
        }

    }

    //change the 'isFirstItemVisible' based on it's visibility
    public void onScrollFirstItemVisibilityChange(boolean isFirstItemVisible){
        // The flag decides whether new or deleted rows scroll the list back to the top; the
        // activity's filter banner is refreshed whenever it is reported.
        this.isFirstItemVisible = isFirstItemVisible;
        if(activity != null && activity.get() instanceof HomeActivity){
            ((HomeActivity)activity.get()).updateFilterBanner();
        }
    }

    public void setMultiDeleteTextView(TextView textView){
        this.multiDeleteTextView = new WeakReference<>(textView);
    }

    /**
     * Needs the activity set first; onCallHistoryMessageActionClick uses this facade to look up a
     * contact by number.
     */
    public void setContactDBFacade(){
        contactsDBFacade = new ContactsDBFacade(activity.get());
    }

    /**
     * refresh the call history list with the current search and filter
     * @param factor load limit factor
     */
    public void refreshCallHistoryList(int factor){
        // Factor 0 reloads the first 100 rows; each higher factor widens the window by another 50.
        Log.add(TAG, ": refreshCallHistoryList: factor=" + factor);
        fillCallHistoryList(getCurrentSearch(), getCurrentFilter(), factor,false);
    }

    /**
     * The placeholder is built only when visual voicemail is not provisioned and the unseen count
     * is non-zero; otherwise null is passed on, which removes an existing placeholder.
     */
    public void refreshVoicemailCallHistory() {
        Log.add(TAG, ": refreshVoicemailCallHistory");
        CallHistoryEntry voicemailEntry = null;
        if (!VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned()) {
            int count = VerizonSDK.getInstance().getVoicemailManager().getUnseenVoicemailCount();
            if (count != 0){
                voicemailEntry = new CallHistoryEntry();
                voicemailEntry.isLegacyVoicemailEntry = true;
                voicemailEntry.voicemailCount = count;
                voicemailEntry.date = System.currentTimeMillis();
                //in case the user has missed calls and voicemail, missed call list should be on top
                //so we must give the Legacy Voicemail entry a timestamp from the beginning of the day...
                DateTime nowDateTime = new DateTime(voicemailEntry.date);
                // Example: a placeholder created at 15:30 gets millisStartOfDay for 00:00 of that
                // day in the default time zone.
                nowDateTime = nowDateTime.withTimeAtStartOfDay();
                voicemailEntry.millisStartOfDay = nowDateTime.getMillis();
            }
        }
        setVoicemailCallHistory(voicemailEntry);
    }

    /**
     * Keeps index 0 in step with the placeholder: null removes one at index 0, a new one is
     * inserted at 0 only when no search is active, and an existing one is replaced in place so its
     * count updates. Without an attached adapter only the field changes, and the next fill picks
     * it up.
     */
    private void setVoicemailCallHistory(CallHistoryEntry voicemailCallHistory) {
        Log.add(TAG, ": setVoicemailCallHistory: voicemailCallHistory=" + voicemailCallHistory);

        this.voicemailCallHistory = voicemailCallHistory;

        if (adapter != null && adapter.get() != null) {
            if (voicemailCallHistory == null) {
                if (callHistoryList.size() > 0 && callHistoryList.get(0).isLegacyVoicemailEntry) {
                    callHistoryList.remove(0);
                    adapter.get().notifyItemRemoved(0);
                    // Visibility is recomputed because removing the placeholder may leave the list
                    // empty.
                    emptyListView.get().setVisibility(callHistoryList.size() == 0 ? View.VISIBLE : View.GONE);
                    listView.get().setVisibility(callHistoryList.size() <= 0 ? View.GONE : View.VISIBLE);
                }
            } else if (callHistoryList.size() == 0 || !callHistoryList.get(0).isLegacyVoicemailEntry) {
                if (TextUtils.isEmpty(currentSearch)) {
                    callHistoryList.add(0, voicemailCallHistory);
                    adapter.get().notifyItemInserted(0);
                    listView.get().setVisibility(View.VISIBLE);
                    emptyListView.get().setVisibility(View.GONE);
                }
            } else if (callHistoryList.get(0).isLegacyVoicemailEntry) {
                callHistoryList.set(0, voicemailCallHistory);
                adapter.get().notifyItemChanged(0);
            }
        }
    }

    /**
     * Forwards to the fragment only while it is still reachable.
     */
    public void refreshOneXBannerView(boolean isShown) {
        Log.add(TAG, ": refreshOneXBannerView: refresh="+isShown);
        if (frag != null && frag.get() != null) {
            frag.get().refreshOneXBannerView(isShown);
        }
    }

    /**
     * Scans newest first and returns the first CALLED entry's formatted number, falling back to
     * its normalized number; only rows already loaded are searched, and an empty string comes back
     * if none match.
     */
    public String getLastPlacedCallNumber() {
        if (!callHistoryList.isEmpty()) {
            for (CallHistoryEntry item : callHistoryList) {
                if (item.type == CallHistoryEntry.CALL_TYPE.CALLED) {
                    if(item.formattedNumber != null)
                        return item.formattedNumber;
                    else
                        return item.normalizedNumber;
                }
            }
        }
        return "";
    }

    public RecyclerView getListView() {
        return listView.get();
    }

    /**
     * Returns null for an empty list or a negative position; a position past the end still throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public CallHistoryEntry getCallHistoryEntry(int position) {
        if (callHistoryList.size() > 0 && position >= 0) {
            return callHistoryList.get(position);
        }
        return null;
    }

    /**
     * task to load history in background
     */
    private class FillCallHistoryListTask implements Runnable {
        /**
         * Fields hold a snapshot of search, filter codes, page factor and scroll flag, so changing
         * the controller's current search or filter later does not alter a task already posted.
         */
        private final String search;
        /**
         * Two type codes; -1 in both slots means no type filter.
         */
        private final int[] filter;
        private final int factor;
        private final boolean scrollTop;
        private final Context context;

        public FillCallHistoryListTask(Context context, String search, int[] filter, int factor, boolean scrollTop) {
            this.context = context;
            this.search = search;
            this.filter = filter;
            this.factor = factor;
            this.scrollTop = scrollTop;
        }

        @Override
        public void run() {
            Log.add(TAG + ": FillCallHistoryListTask start");
            ArrayList<CallHistoryEntry> allCsCallHistory;
            // Queries up to 100 plus 50 times factor rows, sorted newest first.
            allCsCallHistory = getAllCallHistory(context, search, filter, factor);
            int voicemailCount = 0;
            if(VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()){
                voicemailCount = VerizonSDK.getInstance().getEnhancedDialerManager().getVoicemailMessageCountWithReflection();
            } else if (VerizonSDK.getInstance().getVoicemailManager().isVisualVoicemailProvisioned()) {
                voicemailCount = VerizonSDK.getInstance().getVoicemailManager().getUnseenVoicemailCount();
            }
            Log.add(TAG + ": FillCallHistoryListTask: voicemail count=", voicemailCount);

            // The placeholder goes first and only when there is no search, matching the rule in
            // setVoicemailCallHistory.
            if (voicemailCallHistory != null && TextUtils.isEmpty(search)) {
                allCsCallHistory.add(0,voicemailCallHistory);
            }
            if (allCsCallHistory != null && allCsCallHistory.size() > 0) {
                ArrayList<CallHistoryEntry> callHistoryEntryList = new ArrayList<>();
                int count=0;
                int size=allCsCallHistory.size();
                for (int i=0;i<size;i++) {
                    CallHistoryEntry callHistoryEntry =allCsCallHistory.get(i);
                    // Rows dated in the future are dropped and do not count toward the cap.
                    if(callHistoryEntry.date > System.currentTimeMillis())
                        continue;

                    count++;
                    // Example: factor 1 keeps at most 150 rows, and a placeholder at index 0
                    // counts as one of them.
                    if (count > (factor * INITIAL_LOAD_LIMIT) + INITIAL_DISPLAY_LIMIT) {
                        break;
                    }
                    callHistoryEntryList.add(callHistoryEntry);
                }
                // Replaces the whole list and clears expanded rows, scrolling to the top only when
                // the caller asked.
                updateCallHistoryList(callHistoryEntryList, scrollTop, true);

                // A fresh first-page load (factor 0) resets the endless-scroll listener's state so
                // paging starts again from the new first page.
                if ((factor == 0) && listView != null && listView.get() != null) {
                    listViewListener.get().resetScrollParam();
                }

                currentFillTask = null;
                Log.add(TAG + ": FillCallHistoryListTask: callHistoryList.size()=", callHistoryList.size(), ", INITIAL_DISPLAY_LIMIT=", INITIAL_DISPLAY_LIMIT);
            } else {
                // An empty result still clears the list, so the empty-state text appears and the
                // loading view is hidden.
                updateCallHistoryList(null, false, true);

                if ((factor == 0) && listView != null && listView.get() != null) {
                    listViewListener.get().resetScrollParam();
                }

                currentFillTask = null;
                Log.add(TAG + ": FillCallHistoryListTask: allCsCallHistory is empty or null");
            }
        }

        /**
         * Picks one of four queries from whether a search is set and whether either filter slot is
         * set. Rows come back in a HashMap, whose iteration order is unspecified, so the list is
         * sorted by date afterward.
         */
        private ArrayList<CallHistoryEntry> getAllCallHistory(Context context, String search, int[] filter, int factor) {
            Log.add(TAG + ": getAllCallHistory");
            String clientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
            CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(context);
            HashMap<Long, DBCallHistoryEntry> callLogs;
            // Example: search "ann" with RECEIVED gives filter {1, -1} and takes this branch,
            // while no search with {-1, -1} runs the plain query.
            if (!TextUtils.isEmpty(search) && (filter[0] != -1 || filter[1] != -1)) {//Search + Filter
                callLogs = callHistoryDBFacade.getCallLogsHashTableWithSearchFilter(clientId, INITIAL_DISPLAY_LIMIT + (INITIAL_LOAD_LIMIT * factor), Long.MAX_VALUE, search, filter);
            }
            //Search by name or number
            else if (!TextUtils.isEmpty(search) && filter[0] == -1 && filter[1] == -1) {
                callLogs = callHistoryDBFacade.getCallLogsHashTableWithSearch(clientId, INITIAL_DISPLAY_LIMIT + (INITIAL_LOAD_LIMIT * factor), Long.MAX_VALUE, search);
            } else if ((filter[0] == -1 && filter[1] == -1) || !TextUtils.isEmpty(search)) {
                //no filter
                callLogs = callHistoryDBFacade.getCallLogsHashTable(clientId, INITIAL_DISPLAY_LIMIT + (INITIAL_LOAD_LIMIT * factor), Long.MAX_VALUE);
            } else {
                //only filter, no search
                callLogs = callHistoryDBFacade.getCallLogsHashTableWithFilter(clientId, INITIAL_DISPLAY_LIMIT + (INITIAL_LOAD_LIMIT * factor), Long.MAX_VALUE, filter);
            }

            ArrayList<CallHistoryEntry> callHistoryEntryList = new ArrayList<>();
            Log.add(TAG + ": getAllCallHistory: callLogs.size() =", callLogs.size());
            if (callLogs != null && callLogs.size() > 0) {
                for (Long id : callLogs.keySet()) {
                    /**Convert DBCallHistoryEntry into CallHistoryEntry**/
                    CallHistoryEntry callHistoryEntry = callLogs.get(id).toCallHistoryEntry(search);
                    if (callHistoryEntry != null) {
                        callHistoryEntryList.add(callHistoryEntry);
                    }
                }
            }
            Log.add(TAG + ": getAllCallHistory: callHistoryEntryList.size() =", callHistoryEntryList.size());

            // Sort the array list
            Collections.sort(callHistoryEntryList, new CallLogSortComparator());
            return callHistoryEntryList;
        }

        private boolean stringSafeEquals(String string1, String string2) {
            return string1 != null && string2 != null && string1.equals(string2);
        }
    }

    /**
     * Maps the filter type to codes, then debounces: a fill or row-id task still waiting is
     * cancelled and new ones run 500 ms later, so only the last call in a burst queries the
     * database. Example: MISSED gives {3, -1}, CALLED gives {2, 4}, RECEIVED gives {1, -1}, and
     * null gives {-1, -1}. With no application context it only logs.
     */
    public void fillCallHistoryList(String search, CallHistoryEntry.CALL_TYPE filterType, int factor, boolean scrollTop) {
        Log.add(TAG + ": fillCallHistoryList: size=" + callHistoryList.size());

        Context appContext = OneTalkApp.getInstance().getApplicationContext();

        if (appContext != null) {
            int[] filter = new int[]{-1, -1};
            if (filterType == CallHistoryEntry.CALL_TYPE.MISSED) {
                filter[0] = 3;
            } else if (filterType == CallHistoryEntry.CALL_TYPE.CALLED) {
                filter[0] = 2;
                filter[1] = 4;
            } else if (filterType == CallHistoryEntry.CALL_TYPE.RECEIVED) {
                filter[0] = 1;
            }

            // Cancel the current fillTask...
            handler.removeCallbacks(currentFillTask);

            // Run it again...
            currentFillTask = new FillCallHistoryListTask(appContext, search, filter, factor, scrollTop);
            // removeCallbacks matches the stored Runnable instance, so it drops only a pending
            // post; a task that has already started still finishes.
            handler.postDelayed(currentFillTask, 500);

            // Cancel the get call history task
            handler.removeCallbacks(getAllCallHistoryRowIdTask);

            // Run get all history again...
            getAllCallHistoryRowIdTask = new GetAllCallHistoryRowIdTask(appContext, this);
            // The row-id map is refetched with every fill, so select-all and multi-delete see the
            // current database contents.
            handler.postDelayed(getAllCallHistoryRowIdTask, 500);
        } else {
            Log.add(TAG + ": fillCallHistoryList: context is null");
        }
    }

    /**
     * After all logs are marked read, reloads the first page with the current search and filter,
     * without scrolling.
     */
    @Override
    public void onAllCallHistoryRead() {
        Log.add(TAG, ": onAllCallHistoryRead");
        fillCallHistoryList(getCurrentSearch(), getCurrentFilter(), 0,false);
    }

    /* Handle New Call log */
    public void addNewCallHistory(long rowId){
        // Inserts one newly written row into the loaded list in date order instead of reloading; a
        // negative row id, an unset activity or a missing database row does nothing.
        Log.add(TAG + ": addNewCallHistory: rowId=", rowId);
        if(activity != null && rowId >= 0 ) {
            CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(activity.get());
            DBCallHistoryEntry dbCallHistoryEntry = callHistoryDBFacade.getCallLog(VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId(), rowId);
            Log.add(TAG + ": addNewCallHistory: dbCallHistoryEntry=", dbCallHistoryEntry);
            if (dbCallHistoryEntry != null) {
                //Add the rowId to the rowidlist that have all the call logs rowId
                allCallHistoryRowIdList.put(dbCallHistoryEntry.rowId, dbCallHistoryEntry.type);

                /**Convert DBCallHistoryEntry into CallHistoryEntry**/
                CallHistoryEntry callHistoryEntry = dbCallHistoryEntry.toCallHistoryEntry(getCurrentSearch());
                Log.add(TAG + ": addNewCallHistory: callHistoryEntry=", callHistoryEntry.toString());

                // Rows that do not match an active filter still enter the row-id map but are not
                // shown; this check compares enum types, while the fill queries use database
                // codes.
                if (getCurrentFilter() == null || getCurrentFilter() == callHistoryEntry.type) {
                    int position = getPositionToInsert(callHistoryEntry.date);
                    // Insert the item into the desired position in the list...
                    callHistoryList.add(position, callHistoryEntry);
                    adapter.get().notifyItemInserted(position);

                    // If we added the new call history at the very end (which means it became 2nd to last after the 'Read' entries...
                    // then we also need to make sure that 2nd to last downlight is turned OFF.
                    if(position>0 && position==callHistoryList.size()-1) {
                        adapter.get().notifyItemChanged(position-1);
                    }
                    listView.get().setVisibility(View.VISIBLE);
                    emptyListView.get().setVisibility(View.GONE);
                    if(isFirstItemVisible)
                        // Scroll to first position i.e. item "0"
                        listView.get().scrollToPosition(0);

                    ((HomeActivity) activity.get()).refreshCallHistoryBadge();
                }
            }
        }
    }


    /**
     * add call history entry to its appropriate positon
     * call log that has been read at recent date will be added to the
     * top of the read call log list(viceversa)
     * @param date date of the call log
     * @return position to insert the call log
     */
    private int getPositionToInsert(long date) {
        // Returns the first index whose entry is not newer than date, so equal dates go before the
        // existing row; it returns the size if every row is newer and 0 for an empty list.
        // Example: dates [900, 700, 500] with date 800 give 1, and date 400 gives 3. If the
        // placeholder is set and the match is index 0, 1 is returned so the placeholder stays
        // first.
        int position;
        if (!callHistoryList.isEmpty()) {
            position = callHistoryList.size();
            for (int index = 0; index < callHistoryList.size(); index++) {
                if (date >= callHistoryList.get(index).date) {
                    position = index;
                    //this is cover by read action, if the new added is the latest date
                    //voicemail must be on top
                    if(voicemailCallHistory != null && index == 0)
                        position = 1;
                    break;
                }
            }
        } else
            position = 0;

        return position;
    }


    /**
     * Fetches the next page of up to 50 rows older than the last loaded row and appends them; it
     * is queued through ThreadManager with no delay, not through the handler.
     */
    private class LoadMoreCallHistoryListTask implements Runnable {
        private final String search;
        private final int[] filter;
        private final Context context;

        public LoadMoreCallHistoryListTask(Context context, String search, int[] filter) {
            this.context = context;
            this.search = search;
            this.filter = filter;
        }

        @Override
        public void run() {
            Log.add(TAG + ": LoadMoreCallHistoryListTask start");

            // calculate last log time
            long lastLogTime = Long.MAX_VALUE;
            if (!callHistoryList.isEmpty()) {
                // The last row is the oldest loaded, so its date is the cursor for the next page;
                // an empty list starts from Long.MAX_VALUE, the newest rows.
                lastLogTime = callHistoryList.get(callHistoryList.size() - 1).date;
            }
            // get call logs
            ArrayList<CallHistoryEntry> allCsCallHistory = getLoadMoreCallHistory(context, lastLogTime, search, filter);

            if (allCsCallHistory != null && allCsCallHistory.size() > 0) {
                ArrayList<CallHistoryEntry> callHistoryEntryList = new ArrayList<>();
                int size=allCsCallHistory.size();
                for (int i=0; i<size; i++){
                    callHistoryEntryList.add(allCsCallHistory.get(i));
                }
                // A newer loadMoreCallHistoryList call replaces currentLoadMoreTask, so a stale
                // task drops its page rather than appending it after a different one.
                if (this == currentLoadMoreTask) {
                    updateCallHistoryList(callHistoryEntryList, false, false);
                    currentLoadMoreTask = null;
                    Log.add(TAG + ": LoadMoreCallHistoryListTask: callHistoryList.size()=", callHistoryList.size());
                } else {
                    Log.add(TAG + ": LoadMoreCallHistoryListTask: task not more valid");
                }
            } else {
                if (this == currentLoadMoreTask) {
                    // An empty page still goes through updateCallHistoryList so the loading view
                    // is hidden and the empty state is refreshed.
                    updateCallHistoryList(null, false, false);
                    currentLoadMoreTask = null;
                    Log.add(TAG + ": LoadMoreCallHistoryListTask: no more to load");
                } else {
                    Log.add(TAG + ": LoadMoreCallHistoryListTask: task not more valid");
                }
            }
        }

        /**
         * Same four-way query choice as getAllCallHistory, but capped at 50 rows and bounded by
         * lastLogTime instead of Long.MAX_VALUE.
         */
        private ArrayList<CallHistoryEntry> getLoadMoreCallHistory(Context context, long lastLogTime, String search, int[] filter) {
            Log.add(TAG + ": getLoadMoreCallHistory");
            String clientId = VerizonSDK.getInstance().getClientManager().getCurrentOblafenClientId();
            CallHistoryDBFacade callHistoryDBFacade = new CallHistoryDBFacade(context);
            HashMap<Long, DBCallHistoryEntry> callLogs;
            if (!TextUtils.isEmpty(search) && (filter[0] != -1 || filter[1] != -1)) {//Search + Filter
                callLogs = callHistoryDBFacade.getCallLogsHashTableWithSearchFilter(clientId,INITIAL_LOAD_LIMIT,lastLogTime,search,filter);
            }
            //Search by name or number
            else if (!TextUtils.isEmpty(search) && filter[0] == -1 && filter[1] == -1) {
                callLogs = callHistoryDBFacade.getCallLogsHashTableWithSearch(clientId,INITIAL_LOAD_LIMIT,lastLogTime,search);
            }
            else if ((filter[0] == -1 && filter[1] == -1) || !TextUtils.isEmpty(search)) {
                //no filter
                callLogs = callHistoryDBFacade.getCallLogsHashTable(clientId,INITIAL_LOAD_LIMIT,lastLogTime);
            } else {
                //only filter, no search
                callLogs = callHistoryDBFacade.getCallLogsHashTableWithFilter(clientId,INITIAL_LOAD_LIMIT,lastLogTime,filter);
            }

            ArrayList<CallHistoryEntry> callHistoryEntryList = new ArrayList<>();
            Log.add(TAG + ": getLoadMoreCallHistory: callLogs.size() =", callLogs.size());
            if (callLogs != null && callLogs.size() > 0) {

                for (Long id : callLogs.keySet()) {
                    CallHistoryEntry callHistoryEntry = callLogs.get(id).toCallHistoryEntry(search);

                    if (callHistoryEntry != null) {
                        callHistoryEntryList.add(callHistoryEntry);
                    }
                }
            }
            Log.add(TAG + ": getLoadMoreCallHistory: callHistoryEntryList.size() =", callHistoryEntryList.size());


            // Sort the array list
            Collections.sort(callHistoryEntryList, new CallLogSortComparator());
            return callHistoryEntryList;
        }
    } // End of class LoadMoreCallHistoryListTask

    /**
     * update the adapter when task have done fetching history items
     * @param newList new list of history item to be displayed
     * @param scrollTop True when scroll list to top after fetch entries
     * @param clearList True to clear the current list before adding the new items
     */
    private void updateCallHistoryList(List<CallHistoryEntry> newList, boolean scrollTop, boolean clearList) {
        // All list and view changes run on the UI thread; if the activity reference is unset or
        // cleared nothing happens, not even hiding the loading view. With clearList the list is
        // replaced and fully redrawn; otherwise new rows are appended and announced as one
        // inserted range.
        Log.add(TAG, ": updateCallHistoryList: newList=" + (newList != null ? newList.size() : 0) + ", scrollTop=" + scrollTop + ", clearList=" + clearList);

        if(activity != null && activity.get() != null) {
            activity.get().runOnUiThread(() -> {
                if (clearList) {
                    callHistoryList.clear();
                }

                if (newList != null) {
                    callHistoryList.addAll(newList);
                }
                try {
                    if (callHistoryList.size() > 0) {
                        emptyListView.get().setVisibility(View.GONE);
                        listView.get().setVisibility(View.VISIBLE);
                    } else {
                        emptyListView.get().setVisibility(View.VISIBLE);
                        listView.get().setVisibility(View.GONE);

                        if (currentFilter != null) {
                            String name = "";
                            // A fixed English word for the type is passed into the empty-state
                            // string.
                            switch (currentFilter) {
                                case CALLED:
                                    name = "placed";
                                    break;
                                case MISSED:
                                    name = "missed";
                                    break;
                                case RECEIVED:
                                    name = "received";
                                    break;
                            }
                            emptyListView.get().setText(OneTalkApp.getInstance().getApplicationContext().getString(R.string.call_history_empty_type, name));
                        } else {
                            emptyListView.get().setText(OneTalkApp.getInstance().getApplicationContext().getString(R.string.call_history_empty));
                        }
                    }

                    if (adapter != null && adapter.get() != null) {
                        if (clearList) {
                            adapter.get().clearExpandedViews();
                            adapter.get().notifyDataSetChanged();
                        } else {
                            // Example: appending 50 rows that bring the list to 150 gives
                            // notifyItemRangeInserted(100, 50).
                            if (newList != null && newList.size() > 0) {
                                // Because we want to animate the new items...
                                adapter.get().notifyItemRangeInserted(callHistoryList.size() - newList.size(), newList.size());
                            }
                        }
                    }

                    if (scrollTop) {
                        // The scroll is posted to the handler instead of run inline, and any
                        // failure in it is ignored.
                        handler.post(() -> {
                            try {
                                listView.get().scrollToPosition(0);
                            } catch (Exception ignored) {
                            }
                        });
                    }

                    hideLoadingView();

                    // Hides the spinner that onConfirmDeleteClicked shows, once the reload after a
                    // multi-delete arrives.
                    if (selectedCallHistoryList.size() > 0) {
                        // Check if items have to be hide from the loading view...
                        if (((HomeActivity) activity.get()).isMultiDeleteLoading()) {
                            ((HomeActivity) activity.get()).hideMultiSelectLoading();
                        }
                    }
                } catch (Exception e) {
                    Log.add(TAG + ": notifyListChanged: Exception during notify view");
                    Log.printStackTrace(e);
                }

                // The badge is refreshed after every update, even when the view work above threw.
                if (activity.get() instanceof HomeActivity) {
                    ((HomeActivity) activity.get()).refreshCallHistoryBadge();
                }
            });
        }

    }

    /**
     * Snapshots the current search and filter into a new task, which becomes the only one allowed
     * to append its results.
     */
    public void loadMoreCallHistoryList(Context context) {
        Log.add(TAG + ": loadMoreCallHistoryList");
        String search = currentSearch;
        CallHistoryEntry.CALL_TYPE filter = currentFilter;
        int[] filterType = new int[]{-1, -1};
        if (filter == CallHistoryEntry.CALL_TYPE.MISSED) {
            filterType[0] = 3;
        } else if (filter == CallHistoryEntry.CALL_TYPE.CALLED) {
            filterType[0] = 2;
            filterType[1] = 4;
        } else if (filter == CallHistoryEntry.CALL_TYPE.RECEIVED) {
            filterType[0] = 1;
        }

        currentLoadMoreTask = new LoadMoreCallHistoryListTask(context, search, filterType);

        // Queued directly, without delay
        ThreadManager.queueTask(currentLoadMoreTask, 0);
    }

    /**
     * The flag changes only while the fragment is reachable, so it matches what the fragment was
     * last told.
     */
    public void showLoadingView() {
        if (frag != null && frag.get() != null) {
            isLoadingCallHistory = true;
            frag.get().setLoadingViewVisibility(true);
        }
    }

    public void hideLoadingView() {
        if (frag != null && frag.get() != null) {
            isLoadingCallHistory = false;
            frag.get().setLoadingViewVisibility(false);
        }
    }

    /**
     * Handles confirmation for both dialogs. A non-empty selection deletes every selected id in
     * one database call on a ThreadManager task, shows the activity's multi-select spinner at
     * once, and on success reloads the first page, scrolling to the top only if the user was
     * there. Otherwise a pending single delete looks up its stored row id again, since the list
     * may have changed while the dialog was open.
     */
    public void onConfirmDeleteClicked() {
        if (selectedCallHistoryList.size() > 0) {

            // isMultiDeleteLoading to false when succefully delete all call log
            ThreadManager.queueTask(() -> {
                Log.add(TAG + ": onConfirmDeleteClicked start");
                boolean result = new CallHistoryDBFacade(frag.get().getContext()).deleteMultipleCallLog(selectedCallHistoryList);

                activity.get().runOnUiThread(() -> {
                    if (result) {
                        // Update the change...
                        fillCallHistoryList(getCurrentSearch(), getCurrentFilter(), 0, isFirstItemVisible);
                    }
                });
            }, 0);

            ((HomeActivity) frag.get().getActivity()).showMultiSelectLoading();
        }else if(positionToDelete !=null) {//Single entry selected
            int currentPosition = -1;
            for (int i = 0; i < callHistoryList.size(); i++) {
                if (rowIdToDelete != null && rowIdToDelete.equals(callHistoryList.get(i).rowId)) {
                    currentPosition = i;
                    break;
                }
            }
            // Both pending fields are cleared after the delete is queued, so a second confirmation
            // does nothing.
            deleteSingleCallLog(activity.get(),currentPosition);
            positionToDelete = null;
            rowIdToDelete = null;
        }
    }

    /**
     * Re-enables the activity's multi-delete button when the user backs out of the dialog while
     * multi-delete mode is on.
     */
    public void onCancelDeleteClicked() {
        if (frag.get() != null && frag.get().getActivity() != null && frag.get().getActivity() instanceof HomeActivity) {
            if (isMultiDeleteVisible) {
                ((HomeActivity) frag.get().getActivity()).setMultiDeleteBtnEnabled(true);
            }
        }
    }

    /**
     * Toggles select-all: it always clears first and refills with every filtered id only if not
     * already checked, so a second call deselects everything.
     */
    public void onSelectAllClicked() {
        // First clearing up the selected list
        selectedCallHistoryList.clear();

        if (!isMultiDeleteAllChecked) {
            // Selecting all...
            selectedCallHistoryList.addAll(getFilteredCallHistoryListIds());
        }

        updateMultideleteTextView();

        notifyDataSetChanged();

        // The flag flips only after the label and rows are redrawn.
        isMultiDeleteAllChecked = !isMultiDeleteAllChecked;
    }

    /**
     * Shows the single-delete confirmation; nothing is deleted until onConfirmDeleteClicked runs.
     */
    public void onCallHistoryDeleteActionClick(Context context, int position) {
        CallHistoryEntry callHistoryEntry = getCallHistoryEntry(position);

        Bundle args = VerizonDialogFragment.getQuestionDialogBundle(context.getString(R.string.call_history_dialog_delete_single_title),
                context.getString(R.string.call_history_dialog_delete_single_message, callHistoryEntry.getDisplayNameToShow()));
        VerizonDialogFragmentManager.show(args);

        // The position and row id are kept until the dialog is confirmed. The row id is used to
        // find the entry's current index when the user confirms.
        positionToDelete = position;
        rowIdToDelete = callHistoryEntry.rowId;
    }

    /**
     * With the enhanced dialer the raw number goes to the platform's insert-or-edit contact
     * screen; otherwise the app's own pre-add fragment gets the raw, formatted and normalized
     * numbers.
     */
    public void onAddToContactClick(int position) {
        Log.add(TAG, ": onAddToContactClick: position=" + position);
        CallHistoryEntry callHistoryEntry = callHistoryList.get(position);
        if (VerizonSDK.getInstance().getEnhancedDialerManager().isEnhancedDialer()) {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, callHistoryEntry.number);
            activity.get().startActivity(intent);
        } else {
            Bundle preAddFragmentBundle = PreAddToContactFragment.getCreateBundle(callHistoryEntry.number, callHistoryEntry.formattedNumber, callHistoryEntry.normalizedNumber);
            HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.PRE_ADD_TO_CONTACT.name(), preAddFragmentBundle, true);
        }
    }

    /**
     * Rows whose display name counts as an unknown number do nothing. Otherwise the first saved
     * contact with the normalized number is used, or a default contact entry built from the call
     * row, which needs setContactDBFacade to have run.
     */
    public void onCallHistoryMessageActionClick(int position) {
        CallHistoryEntry callHistoryEntry = callHistoryList.get(position);

        if (NumberUtils.isUnknownNumber(callHistoryEntry.getDisplayNameToShow())) {
            return;
        }

        DBContactPhoneEntry dbContactPhoneEntry = contactsDBFacade.getFirstContactFoundWithNumber(callHistoryEntry.normalizedNumber);

        Bundle messagingFragmentBundle = MessagingFragment.getMessagingDisplayModeBundle(dbContactPhoneEntry != null
                ? dbContactPhoneEntry.toContactPhoneEntry() : callHistoryEntry.toDefaultContactPhoneEntry());
        HomeFragmentsViewsController.getInstance().showFragmentView(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), messagingFragmentBundle, true);
    }

    /**
     * Ignored while the list view or fragment is gone; any fling is stopped before the first-page
     * reload, which scrolls to the top.
     */
    public void setCallHistoryFilter(CallHistoryEntry.CALL_TYPE callFilter, String searchText) {
        Log.add(TAG, ": setCallHistoryFilter: callFilter=", callFilter, " searchText=", searchText);
        if (listView == null || listView.get() == null || frag == null || frag.get() == null) {
            return;
        }
        listView.get().stopScroll();
        fillCallHistoryList(searchText, callFilter, 0, true);
        // The loading view appears right away; the fill runs 500 ms later and hides it.
        showLoadingView();
    }

    public void notifyDataSetChanged() {
        if (adapter != null && adapter.get() != null) {
            adapter.get().notifyDataSetChanged();
        }
    }

    /**
     * Each call starts its own BitmapWorkerTask for the row's avatar and name views.
     */
    public void setAvatar(final CallHistoryEntry callHistoryEntry, final ImageView avatarView, final TextView nameView) {
        BitmapWorkerTask task = new BitmapWorkerTask(activity.get(), callHistoryEntry, avatarView, nameView);
        task.execute();
    }


    /**
     * Acts only while the call history tab is current and at least one log is unread, and that
     * count is queried on the calling thread. After callDelay milliseconds it queues the bulk read
     * task and clears the missed-call notification; completion returns through
     * onAllCallHistoryRead, which reloads the first page.
     */
    public void readAllCallLogs(Context context, int callDelay) {
        if (frag != null && frag.get() != null
                && frag.get().getActivity() != null && frag.get().getActivity() instanceof HomeActivity
                && ((HomeActivity) frag.get().getActivity()).getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
            if (new CallHistoryDBFacade(context).getAllUnreadCallLogCount() > 0) {
                handler.postDelayed(() -> {
                    ThreadManager.queueTask(new ReadAllCallLogsStateTask(context, this), 0);
                    VerizonSDK.getInstance().getNotificationManager().clearMissedCallNotification(context);
                }, callDelay);
            }
        }
    }

    /**
     * Same tab check as readAllCallLogs, for one row and with no unread check; completion arrives
     * in onCallHistoryRead.
     */
    public void readNewCallLog(Context context, long rowId, int callDelay) {
        if (frag != null && frag.get() != null
                && frag.get().getActivity() != null && frag.get().getActivity() instanceof HomeActivity
                && ((HomeActivity) frag.get().getActivity()).getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY) {
            handler.postDelayed(() -> ThreadManager.queueTask(new ReadCallLogStateTask(context, rowId, this), 0), callDelay);
        }
    }

    /**
     * Negative row ids are ignored; the adapter marks the matching row read and the badge is
     * refreshed, both only while an adapter is attached.
     */
    @Override
    public void onCallHistoryRead(long rowId) {
        if (rowId >= 0) {
            if (adapter != null && adapter.get() != null) {
                adapter.get().notifyReadCallHistoryEntry(rowId);

                if (activity != null && activity.get() instanceof HomeActivity) {
                    ((HomeActivity) activity.get()).refreshCallHistoryBadge();
                }
            }
        }
    }

    @Override
    public void onCallHistoryRowIdsFetched(HashMap<Long, Integer> callHistoryRowIds) {
        Log.add(TAG, ": onCallHistoryRowIdsFetched: callHistoryRowIds=" + callHistoryRowIds);
        // Replaces the whole map, so it holds the latest fetch plus any rows addNewCallHistory
        // added since.
        this.allCallHistoryRowIdList = callHistoryRowIds;
    }

    /********Updating Call Logs DB Facade************/

    public void updateCallLogDbCacheIfNeeded(Context context){
        // Brings call log rows in line with contact edits and deletions. It runs only on the call
        // history tab and only while no sync is in progress; the flag is raised when the contacts
        // task starts and lowered when nothing changed or after the call logs are rewritten.
        Log.add(TAG, ": updateCallLogDbCacheIfNeeded");
        if(activity != null && activity.get() instanceof HomeActivity
                && !isUpdatingCallLogsDb
                && ((HomeActivity) activity.get()).getCurrentNavTab() == HomeActivityController.UI_NAVIGATION_TAB.TAB_CALL_HISTORY){

            RecentlyUpdatedDeletedContactsTask.RecentlyUpdatedDeletedContactsTaskListener dataListener = new RecentlyUpdatedDeletedContactsTask.RecentlyUpdatedDeletedContactsTaskListener() {

                @Override
                public void onGetRecentlyUpdatedDeletedContacts(List<Integer> recentlyUpdatedContactsIds, ArrayList<DBContactPhoneEntry> listContactsUpdated, List<Integer> recentlyDeletedContactsIds) {
                    Log.add(TAG, ": onGetRecentlyUpdatedDeletedContacts: recentlyUpdatedContactsIds.size=" + recentlyUpdatedContactsIds.size(),
                            "recentlyDeletedContactsIds.size=", recentlyDeletedContactsIds.size());
                    
                    // Call logs are rewritten only when at least one contact was updated or
                    // deleted.
                    if(!recentlyDeletedContactsIds.isEmpty() || !listContactsUpdated.isEmpty()) {
                        UpdateCallLogsTask.UpdateCallLogsListener callLogsUpdatingListener = new UpdateCallLogsTask.UpdateCallLogsListener() {
                            @Override
                            public void onPreUpdateCallLogs() {
                                Log.add(TAG, ": onPreUpdateCallLogs");
                            }

                            @Override
                            public void onCallLogsUpdated(int count) {
                                Log.add(TAG, ": onCallLogsUpdated: count=" + count);
                                // Both timestamps record the time of this update.
                                PreferencesController.setPreference(context,"TIME_STAMP_LAST_UPDATED_CONTACT", System.currentTimeMillis());
                                PreferencesController.setPreference(context,"TIME_STAMP_LAST_DELETED_CONTACT", System.currentTimeMillis());
                                // Reloads the first page so the rows show the rewritten call log
                                // data.
                                refreshCallHistoryList(0);

                                // Cleared last, so an overlapping call still finds a sync in
                                // progress until the reload has been requested.
                                isUpdatingCallLogsDb = false;
                            }
                        };

                        UpdateCallLogsTask updateCallLogsTask = new UpdateCallLogsTask(context, listContactsUpdated, recentlyDeletedContactsIds, callLogsUpdatingListener);
                        updateCallLogsTask.execute();
                    }else {
                        isUpdatingCallLogsDb = false;}
                }

                @Override
                public void onPreGetRecentlyUpdatedDeletedContacts() {
                    Log.add(TAG, ": onPreGetRecentlyUpdatedDeletedContacts");
                    // The guard tested in the outer condition is raised here, when the contacts
                    // task begins.
                    isUpdatingCallLogsDb = true;
                }
            };

            RecentlyUpdatedDeletedContactsTask task = new RecentlyUpdatedDeletedContactsTask(context,dataListener);
            task.execute();
        }
    }

    /**
     * Orders entries newest first by date; equal dates compare as 0, and Collections.sort is
     * stable, so they keep their input order. Example: dates 500, 900, 700 sort to 900, 700, 500.
     */
    public static class CallLogSortComparator implements Comparator<CallHistoryEntry> {
        @Override
        public int compare(CallHistoryEntry c1, CallHistoryEntry c2) {
            // Compares explicitly rather than subtracting, so large millisecond differences cannot
            // overflow an int.
            if(c1.date == c2.date)
                return 0;
            else
                return (c1.date > c2.date) ? -1 : 1;
        }
    }
}
