/*
 * Supplies the persistent chatbot menu list with its suggestions and a header, and forwards item
 * clicks to the view. setSuggestions must be called before getCount or getItem, which throw
 * UninitializedPropertyAccessException while the list is unset. The count is capped at
 * Const.PERSISTENT_MENU_MAX_MENU_ITEMS. The header view and click handling come from the
 * ChatbotPersistentMenuViewable given at construction.
 */
package com.meldevo.ims.module.rcschatbots.presenter;

import android.os.Bundle;
import android.view.View;

import com.meldevo.ims.module.rcschatbots.adapter.ChatbotPersistentMenuAdapter;
import com.meldevo.ims.module.rcschatbots.common.Const;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.ims.mvplibrary.common.MvpDataSource;
import com.meldevo.ims.mvplibrary.common.MvpHeaderDataSource;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ChatbotPersistentMenuPresenter implements MvpHeaderDataSource.HeaderDataSource<Suggestion>, MvpDataSource.Presenter<Suggestion>,
        DataEvent<ChatbotPersistentMenuAdapter.EventType,Suggestion> {
    private final ChatbotPersistentMenuViewable viewable;
    private List<? extends Suggestion> suggestions;

    public ChatbotPersistentMenuPresenter(ChatbotPersistentMenuViewable viewable) {
        Intrinsics.checkNotNullParameter(viewable, "viewable");

        this.viewable = viewable;
    }

    @Override
    public int getCount() {
        // throwUninitializedPropertyAccessException always throws, so the following throw null is
        // never reached. With 7 suggestions the menu reports 5; with 3 it reports 3.
        if (suggestions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestions");
            throw null;
        }
        // Show at most Const.PERSISTENT_MENU_MAX_MENU_ITEMS items.
        return Integer.min(suggestions.size(), Const.PERSISTENT_MENU_MAX_MENU_ITEMS);
    }

    @Override
    public Suggestion getItem(int position) {
        if (suggestions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("suggestions");
            throw null;
        }
        // position is not checked against the item cap, and an index outside the list makes
        // List.get throw.
        return suggestions.get(position);
    }

    @Override
    public int getItemType(int position) {
        // Every item shares view type 0.
        return 0;
    }

    public final ChatbotPersistentMenuViewable getViewable(){
        return viewable;
    }

    @Override
    public boolean isHeaderVisible(int headerPosition) {
        // Hide the header if position is 0
        return headerPosition != 0;
    }

    /**
     * Every event type is handled the same way: the suggestion goes to
     * viewable.onSuggestionClicked, and position and views are ignored.
     */
    @Override
    public void onEvent(ChatbotPersistentMenuAdapter.EventType eventType, Suggestion item, int position, View... views) {
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(views, "views");

        this.viewable.onSuggestionClicked(item);
    }

    /**
     * Nothing is saved or restored; the check only rejects a null bundle.
     */
    @Override
    public void onSave(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
    }

    @Override
    public void onRestart(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
    }

    @Override
    public void onStart(Bundle bundle) {

    }

    @Override
    public View getHeaderView(int position) {
        // The same viewable header is returned for every position.
        return viewable.getHeaderView();
    }

    @Override
    public int getHeaderViewType(int position) {
        return 0;
    }

    @Override
    public void onStop() {

    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show up in getCount
     * and getItem.
     */
    public final void setSuggestions(List<? extends Suggestion> suggestions) {
        Intrinsics.checkNotNullParameter(suggestions, "suggestions");

        this.suggestions = suggestions;
    }
}
