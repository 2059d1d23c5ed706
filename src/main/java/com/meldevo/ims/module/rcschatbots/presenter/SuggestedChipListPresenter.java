package com.meldevo.ims.module.rcschatbots.presenter;

import a.q.a.a.b.Logger;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.ims.module.rcschatbots.adapter.SuggestedChipListAdapter;
import com.meldevo.ims.module.rcschatbots.common.SuggestionListenerHelper;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.ims.mvplibrary.common.MvpDataSource;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class SuggestedChipListPresenter implements MvpDataSource.Presenter<Suggestion>,
                                                   DataEvent<SuggestedChipListAdapter.EventType, Suggestion> {
    /**
     * Trims the class name to 23 characters, the log tag length limit on older Android versions;
     * the name must stay at least that long or substring throws.
     */
    private static final String TAG = SuggestedChipListPresenter.class.getSimpleName().substring(0, 23);

    public static final int DISPLAY_MODE_WRAP_CONTENT = 0;
    public static final int DISPLAY_MODE_MATCH_PARENT = 1;

    // Maximum number of suggestions shown when the list is integrated in a chat message
    // instead of taking the whole screen.
    private static final int INTEGRATED_COUNT_LIMIT = 4;

    // Time in milliseconds after a chip selection during which further selections are ignored.
    private static final int MULTI_SELECTION_DELAY = 500;

    private SuggestionListener listener;
    private List<Suggestion> suggestions;
    private String postbackTrackingId;
    private int displayMode;

    // Records the timestamp when a chip has been selected to allow or not the capturing of a new selection.
    private long selectionTimestamp = -1; // Initialized at a value which allows the first chip selection
                                          // to be captured.

    // Whether the SuggestedChipListPresenter is integrated in the chat message or if it takes the whole screen
    private boolean isIntegrated;

    /**
     * Uses DISPLAY_MODE_WRAP_CONTENT by default.
     */
    public SuggestedChipListPresenter(SuggestionListener listener,
                                      List<Suggestion> suggestions,
                                      String postbackTrackingId,
                                      boolean isIntegrated) {
        this(listener, suggestions, postbackTrackingId, DISPLAY_MODE_WRAP_CONTENT, isIntegrated);
    }

    /**
     * The suggestions list is sorted in place, so the caller's list is reordered and must be
     * mutable and non-null here.
     */
    public SuggestedChipListPresenter(SuggestionListener listener, List<Suggestion> suggestions, String postbackTrackingId, int displayMode, boolean isIntegrated) {
        Logger.debug(TAG + " SuggestedChipListPresenter: listener=" + listener + " suggestions=" + suggestions + " postbackTrackingId=" + postbackTrackingId + " displayMode=" + displayMode + " isIntegrated=" + isIntegrated);

        this.listener = listener;
        this.suggestions = suggestions;
        this.postbackTrackingId = postbackTrackingId;
        this.displayMode = displayMode;
        this.isIntegrated = isIntegrated;

        // Move the suggestions with reply to the top of the suggestions list
        Collections.sort(suggestions, new SuggestionComparator());
    }

    /**
     * E.g. a selection at t=1000 blocks any further selection until t=1500; the initial -1 lets
     * the first selection through.
     */
    private boolean isTemporarilyDisabled(){
        return System.currentTimeMillis() - selectionTimestamp < MULTI_SELECTION_DELAY ? true : false;
    }

    @Override
    public int getCount() {
        // Only INTEGRATED_COUNT_LIMIT items are shown when integrated into the chat message.
        int size = suggestions != null ? suggestions.size() : 0;

        // E.g. 7 suggestions show 4 when integrated and all 7 otherwise.
        return isIntegrated ? Math.min(size, INTEGRATED_COUNT_LIMIT) : size;

    }

    /**
     * Positions refer to the sorted order, with reply suggestions first.
     */
    @Override
    public Suggestion getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public int getItemType(int position) {
        // 1: match parent size, 0: wrap content size
        return displayMode == DISPLAY_MODE_MATCH_PARENT ? 1 : 0;
    }

    /*
     * Synchronized so that events arriving in quick succession are handled one at a time.
     */
    @Override
    public synchronized void onEvent(SuggestedChipListAdapter.EventType eventType, Suggestion data, int position, @Nullable View... views) {
        Logger.debug(TAG + " onEvent: eventType=" + eventType + " data=" + data + " position=" + position + " listener=" + listener);
        switch (eventType){
            // A click notifies the listener and then runs the suggestion's actions; a long click
            // only notifies.
            case SUGGESTION_CLICKED:
                if(!isTemporarilyDisabled()){
                    listener.onSuggestionClicked(data, postbackTrackingId);
                    SuggestionListenerHelper.Companion.handleSuggestionAction(listener, data);

                    // Timestamp is set after the callbacks so the 500 ms window starts once they
                    // return.
                    selectionTimestamp = System.currentTimeMillis();
                }
                break;
            case SUGGESTION_LONG_CLICKED:
                if(!isTemporarilyDisabled()){
                    listener.onSuggestionLongClicked(data, postbackTrackingId);

                    selectionTimestamp = System.currentTimeMillis();
                }
                break;
            default:
        }
    }

    @Override
    public void onSave(@NonNull Bundle bundle) {

    }

    @Override
    public void onStart(@Nullable Bundle bundle) {

    }

    @Override
    public void onRestart(@NonNull Bundle bundle) {

    }

    @Override
    public void onStop() {

    }

    /**
     * Orders suggestions that have a reply before those without; suggestions of the same kind
     * compare as 0, so the stable sort keeps their original relative order.
     */
    private class SuggestionComparator implements Comparator<Suggestion> {

        @Override
        public int compare(Suggestion suggestion, Suggestion comparedSuggestion) {

            if (suggestion.reply != null && comparedSuggestion.reply == null) return -1;
            if ((suggestion.reply != null) == (comparedSuggestion.reply != null)) return 0;

            return 1;
        }
    }
}
