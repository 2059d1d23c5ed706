package oblafen.chatbot;

import com.oblafen.service.OblafenClientListener;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotResponse;

import oblafen.ClientState;
import oblafen.OblafenClient;
import oblafen.messaging.MessagingListener;

/**
 * The Interface ChatbotService.
 */
public interface ChatbotService extends OblafenClientListener {

	/**
	 * The Chatbot service name.
	 */
	String SERVICE_NAME = "chatbot";

	/**
	 * The overrides restate the client listener callbacks so that the chatbot service contract
	 * lists them in one place.
	 */
	@Override
	String getName();

	@Override
	void onClientStateChanged(ClientState state);

	@Override
	void onInit(OblafenClient client);

	@Override
	void onProvisioned();

	@Override
	void onSignIn();

	@Override
	void onSignOut();

	@Override
	void release();

	/**
	 * Query chatbot directory.
	 *
	 * @param chatbotDirectoryQuery the query
	 * @param forceRefresh          forces a refresh of the directory contents
	 */
	ChatbotDirectoryQueryResult queryChatbotDirectory(ChatbotDirectoryQuery chatbotDirectoryQuery, boolean forceRefresh);

	/**
	 * Request the specific information of a chatbot.
	 *
	 * @param chatbotId the chatbot id
	 * @return the chatbot info result
	 */
	ChatbotInfoResult requestChatbotInfo(String chatbotId);

	/**
	 * Retrieve the specific information of a chatbot.
	 *
	 * @param chatbotId the chatbot id
	 * @return the chatbot info result
	 */
	ChatbotInfoResult getChatbotInfo(String chatbotId);

	/**
	 * @param chatbotId chatbot Id
	 * @return rich card type
	 */
	ChatbotRichCardType getRichCardType(String chatbotId);

	/**
	 * Adds a messaging listener.
	 *
	 * @param listener the listener
	 */
	void addListener(MessagingListener listener);

	/**
	 * Removes a messaging listener.
	 *
	 * @param listener the listener
	 */
	void removeListener(MessagingListener listener);

	/**
	 * Adds the listener.
	 *
	 * @param listener the listener
	 */
	void addListener(ChatbotListener listener);

	/**
	 * Removes the listener.
	 *
	 * @param listener the listener
	 */
	void removeListener(ChatbotListener listener);

	/**
	 * Send a message object.
	 *
	 * @param channelId        The channel (conversation) id
	 * @param chatbotResponse The outgoing response object
	 * @return The message id.
	 */
	String sendMessage(long channelId, ChatbotResponse chatbotResponse);

	/**
	 * Try to resend a failed message item.
	 *
	 * @param messageId The message id.
	 * @return true, if operation successful
	 */
	boolean retrySendMessage(String messageId);

	/**
	 * Reports the conversation on the given channel, with the chosen reasons, a category and a
	 * free-text comment.
	 */
	void reportSpam(long channelId, String[] reasons, SpamType type, String comment);

	/**
	 * @return current state of Chatbot service
	 */
	int getState();
}
