package com.meldevo.ims.module.rcschatbots.presenter;

import android.view.View;

import com.meldevo.ims.mvplibrary.common.MvpDataSource;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

/**
 * Implemented by the view that shows the persistent menu and passed to the
 * ChatbotPersistentMenuPresenter, which calls these methods.
 */
public interface ChatbotPersistentMenuViewable extends MvpDataSource.Viewable {
    /**
     * Called for any event on a menu item, with the suggestion at that position.
     */
    void onSuggestionClicked(Suggestion suggestion);
    View getHeaderView();
}
