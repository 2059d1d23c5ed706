package oblafen.vma;

import android.util.SparseArray;

/**
 * Tokens indicating the intent of a Summit SDK database query to return a list of VmaConversations
 */
public enum ConversationListToken {
    TOP_20_QUERY(1001),
    LOAD_ALL_QUERY(1002),
    DELETE_SINGLE_CONVERSATION_QUERY(1003),
    LOAD_MORE_SECTION_QUERY(1004),
    DELETE_MULTIPLE_CONVERSATIONS_QUERY(1005);

    private static SparseArray<ConversationListToken> map = new SparseArray<>();
    public int code;

    static {
        for (ConversationListToken token : ConversationListToken.values()) {
            map.put(token.code, token);
        }
    }

    private ConversationListToken(int code) {
        this.code = code;
    }

    /**
     * Lookup by numeric code; an unknown code returns null rather than throwing, unlike the
     * name-based Enum.valueOf.
     */
    public static ConversationListToken valueOf(int code) {
        return map.get(code);
    }
}
