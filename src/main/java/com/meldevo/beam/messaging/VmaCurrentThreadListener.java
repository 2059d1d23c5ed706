/*
 * Receives message-store change callbacks and applies only those that touch the conversation the
 * messaging content controller currently shows. Deleting that conversation hides the messaging
 * fragment. A new message is fetched by row and appended, and the thread is marked read. Updates
 * refresh status text and media, deletions remove rows, and query results fill the list. Read
 * events are only logged.
 */
package com.meldevo.beam.messaging;

import com.meldevo.beam.controllers.MessagingContentController;
import com.meldevo.beam.fragmentsmanager.HomeFragmentsViewsController;
import com.meldevo.beam.utils.FragmentTag;
import com.meldevo.sdk.VerizonSDK;
import com.meldevo.utils.Log;

import java.util.List;

import oblafen.vma.VmaMessage;
import oblafen.vma.VmaMessageListener;

public class VmaCurrentThreadListener implements VmaMessageListener {

  // For tagging the logcat entries
  private static final String TAG = "VmaCurrentThreadListener";

  private MessagingContentController messagingContentController;

  public VmaCurrentThreadListener(MessagingContentController messagingContentController) {
    this.messagingContentController = messagingContentController;
  }

  @Override
  public void onConversationDeleted(long threadId) {
    Log.add(TAG, ": onConversationDeleted: threadId=" + threadId);
    // The callback's thread ID is compared with the one currently on screen; events for other
    // conversations are ignored.
    boolean isCurrentThread = threadId == messagingContentController.getCurrentConversationThreadId();
    Log.addLog(TAG, ": onConversationDeleted: isCurrentThread=" + isCurrentThread);
    if (isCurrentThread) {
      HomeFragmentsViewsController.getInstance().hideFragmentViewIfVisible(FragmentTag.MAIN_FRAGMENT_TAG.MESSAGING.name(), true);
    }
  }

  @Override
  public void onConversationRead(long threadId) {
    Log.add(TAG, ": onConversationRead: threadId=" + threadId);
  }

  @Override
  public void onMessageAdded(long threadId, long rowId) {
    Log.add(TAG, ": onMessageAdded: threadId=" + threadId + ", rowId=" + rowId);
    boolean isCurrentThread = threadId == messagingContentController.getCurrentConversationThreadId();
    Log.addLog(TAG, ": onMessageAdded: isCurrentThread=" + isCurrentThread);
    if (isCurrentThread) {
      // The message is fetched by its row ID. If the row is not found, nothing is added and the
      // thread is not marked read.
      final VmaMessage itemAdded = VerizonSDK.getInstance().getVmaMessagingManager().getMessage(rowId);
      if (itemAdded != null) {
        Log.addLog(TAG, ": onMessageAdded: addNewMessageInList");
        // With no adapter or a non-empty list the delay stays 0, but the add is still posted to
        // the handler. An empty list gives 300 ms.
        int delay = 0;
        if (messagingContentController.getMessageContentAdapter() != null &&
            messagingContentController.getMessageContentAdapter().getItemCount() == 0) {
          // the first message of an empty conversation is added with a short delay
          delay = 300;
        }
        messagingContentController.getHandler().postDelayed(() -> {
          // read again: a status set during the delay found no row in the list to update
          VmaMessage itemNow = VerizonSDK.getInstance().getVmaMessagingManager().getMessage(rowId);
          // If the second read finds no row, the copy fetched when the callback arrived is used
          // instead.
          messagingContentController.addNewMessagesInList(itemNow != null ? itemNow : itemAdded);
          // The conversation is marked read only while the app is in the foreground, so a message
          // arriving in the background stays unread.
          if (VerizonSDK.getInstance().getLifecycleManager().isAppForeground()) {
            VerizonSDK.getInstance().getVmaMessagingManager().markConversationRead(threadId);
          }
        }, delay);
      }
    }
  }

  @Override
  public void onMessageUpdated(long threadId, long rowId) {
    Log.addLog(TAG, ": onMessageUpdated: threadId=" + threadId + ", rowId=" + rowId);
    final VmaMessage itemUpdated = VerizonSDK.getInstance().getVmaMessagingManager().getMessage(rowId);
    // The thread is taken from the fetched message, not from the callback's threadId argument; a
    // missing row counts as not current.
    boolean isCurrentThread = itemUpdated != null && itemUpdated.threadId == messagingContentController.getCurrentConversationThreadId();
    Log.addLog(TAG, ": onMessageUpdated: isCurrentThread=" + isCurrentThread);
    if (itemUpdated != null && isCurrentThread) {
      // The display text comes from the messaging manager's mapping of the numeric status.
      String newStatusString = VerizonSDK.getInstance().getVmaMessagingManager().getStatusText(itemUpdated.status);
      Log.addLog(TAG, ": onMessageUpdated: newStatusString=", newStatusString);
      messagingContentController.updateStatusMessage(itemUpdated, newStatusString);
      final boolean itemHasAttachment = itemUpdated.hasMedia();
      Log.addLog(TAG, ": onMessageUpdated: itemUpdated.hasMedia()=", itemHasAttachment);
      // Media is refreshed only for messages that carry media; the status text is updated for
      // every current-thread message.
      if (itemHasAttachment) {
        messagingContentController.updateMediaMessage(itemUpdated);
      }
    }
  }

  @Override
  public void onMessagesDeleted(List<Long> affectedThreadIds, List<Long> rowIds) {
    Log.add(TAG, ": onMessagesDeleted: affectedThreadIds=" + affectedThreadIds.size() + ", rowIds=" + rowIds.size());
    // Deletions can span several threads; they are applied if the current thread is among them.
    boolean isInAffectedThreadIds = affectedThreadIds.contains(messagingContentController.getCurrentConversationThreadId());
    Log.addLog(TAG, ": onMessageUpdated: isInAffectedThreadIds=" + isInAffectedThreadIds);
    if (isInAffectedThreadIds) {
      // The full rowIds list is passed, including rows that belonged to other affected threads.
      messagingContentController.deleteMessagesFromList(rowIds);
    }
  }

  @Override
  public void onQueryResults(long threadId, List<VmaMessage> messageItems) {
    Log.add(TAG, ": onQueryResults: threadId=" + threadId + ", messageItems=" + messageItems.size());
    boolean isCurrentThread = threadId == messagingContentController.getCurrentConversationThreadId();
    Log.addLog(TAG, ": onQueryResults: isCurrentThread=" + isCurrentThread);
    if (isCurrentThread) {
      // Results are handed over only when they belong to the conversation shown now, so a late
      // reply for a thread the user has left is dropped.
      messagingContentController.addMessageList(messageItems);
    }
  }
}
