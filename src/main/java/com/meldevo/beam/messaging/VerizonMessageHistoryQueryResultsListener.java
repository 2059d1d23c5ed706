/*
 * Receives conversation-list query results and passes them to the message history controller on
 * the UI thread. The query token decides whether the items are added as a chunk or loaded as more.
 * Results arriving while the controller reports its fragment as hidden are dropped.
 */
package com.meldevo.beam.messaging;

import com.meldevo.beam.controllers.MessageHistoryController;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.vma.ConversationListToken;
import oblafen.vma.ConversationsQueryListener;
import oblafen.vma.VmaConversation;

public class VerizonMessageHistoryQueryResultsListener implements ConversationsQueryListener {

  // For tagging the logcat entries
  private static final String TAG = "VerizonMessageHistoryQueryResultsListener";

  private MessageHistoryController messageHistoryController;

  public VerizonMessageHistoryQueryResultsListener(MessageHistoryController messageHistoryController) {
    this.messageHistoryController = messageHistoryController;
  }

  @Override
  public void onQueryResults(ConversationListToken id, List<VmaConversation> items) {
    Log.addLog(TAG, ": onQueryResults: conversation list size=", items.size());
    // When the fragment is visible, an empty result calls onQueryNoResultsFound, while a non-empty
    // one is handled by token. When it is hidden, nothing is done in either case.
    if (items.size() > 0 && messageHistoryController.isFragmentVisible()) {
      // Visibility is checked on the callback thread before posting and is not checked again
      // inside the posted block.
      messageHistoryController.getActivity().runOnUiThread(() -> {
        // Tokens are compared by reference. The top-20 and load-all queries both add a chunk, the
        // load-more query appends a section, and any other token is ignored.
        if (id == ConversationListToken.TOP_20_QUERY) {
          Log.addLog(TAG, ": onQueryResults: TOP_20_QUERY");
          messageHistoryController.addChunkOfMessageHistoryList(items);
        } else if (id == ConversationListToken.LOAD_ALL_QUERY) {
          Log.addLog(TAG, ": onQueryResults: LOAD_ALL_QUERY");
          messageHistoryController.addChunkOfMessageHistoryList(items);
        } else if (id == ConversationListToken.LOAD_MORE_SECTION_QUERY) {
          Log.addLog(TAG, ": onQueryResults: LOAD_MORE_SECTION_QUERY");
          messageHistoryController.loadMoreMessageHistoryList(items);
        }
      });
    } else if (messageHistoryController.isFragmentVisible()) {
      messageHistoryController.getActivity().runOnUiThread(() -> messageHistoryController.onQueryNoResultsFound());
    }
  }
}
