/*
 * Callbacks for message query results, keyed by query ID, and for deletions, reads, updates and
 * additions identified by thread ID and row ID.
 */
package oblafen.vma;

import java.util.List;

/**
 * Interface for query results and message events
 */
public interface VmaMessageListener {
    void onQueryResults(long queryId, List<VmaMessage> messages);
    void onMessagesDeleted(List<Long> rowIds, List<Long> threadIds);
    void onConversationRead(long threadId);
    void onConversationDeleted(long threadId);
    void onMessageUpdated(long threadId, long rowId);
    void onMessageAdded(long threadId, long rowId);
}
