package oblafen.vma;

import java.util.List;

/**
 * Interface for conversation (thread) list responses
 */

public interface ConversationsQueryListener {
    /**
     * The token tells which kind of query produced this list, so one listener can serve several
     * query types.
     */
    void onQueryResults(ConversationListToken token, List<VmaConversation> conversations);
}
