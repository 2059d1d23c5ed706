package oblafen.im;

import oblafen.Uri;

/**
 * handles is-composing messages
 */
public interface IsComposingListener {
    /**
     * invoked when an is-composing message is received
     *
     * @param conversationId the conversation id from which the message is received
     * @param isTextEmpty    true if nothing was typed, false if a character was typed or inputbox is not empty
     */
    void onIsComposing(long conversationId, boolean isTextEmpty);

    /**
     * invoked when an is-composing message is received
     *
     * @param conversationId the conversation id from which the message is received
     * @param receivers      the participants involved in the conversation
     */
    void onGroupIsComposing(long conversationId, Uri[] receivers);
}
