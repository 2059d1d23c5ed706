package oblafen.chatbot;

/**
 * An interface to notify the client of chatbot specific events.
 */
public interface ChatbotListener {

  /**
   * Notifies that a Directory Query has been processed, and the corresponding
   * results are available.
   *
   * @param result the returned result, in the form of a ChatbotDirectoryQueryResult.
   */
  void onChatbotDirectoryFetch(ChatbotDirectoryQueryResult result);

  /**
   * Notifies that a Chatbot info request has been processed, and the corresponding
   * results are available.
   *
   * @param result the returned result, in the form of a ChatbotInfoResult.
   */
  void onChatbotInfo(ChatbotInfoResult result);

  /**
   * API to notify chatbot spam result status
   *
   * @param success the request chatbot result success
   * @param chatbotId the chatbot identifier or the request error
   * @param spamState Spam state code
   * @param description description of the result
   */
  void onChatbotSpamResult(boolean success, String chatbotId, SpamType spamState, String description);
}
