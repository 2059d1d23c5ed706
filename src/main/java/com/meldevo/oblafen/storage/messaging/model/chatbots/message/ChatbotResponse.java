/*
 * Top-level chatbot response: a Suggestion, optional shared data, its own message ID, the ID of
 * the message it answers and the bot URI. JSON goes through one shared default Gson with no naming
 * policy, so JSON keys are the Java field names unchanged, such as requestMessageId. Parcelling
 * writes the two nested Parcelables first, then the three strings, and the Parcel constructor
 * reads them back in that same order.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Objects;

/**
 * ChatbotResponse
 * The top level class of a chatbot response message.
 * <p>
 * use {@link #fromJson(String)} to create instance from json
 *
 */

public class ChatbotResponse implements Parcelable {
    /**
     * Gson instances are thread-safe, so this single default instance serves every fromJson and
     * toJson call.
     */
    private static final Gson GSON = new Gson();
    public static final Creator<ChatbotResponse> CREATOR = new Creator<ChatbotResponse>() {
        @Override
        public ChatbotResponse createFromParcel(Parcel in) {
            return new ChatbotResponse(in);
        }

        @Override
        public ChatbotResponse[] newArray(int size) {
            return new ChatbotResponse[size];
        }
    };
    public Suggestion response;
    public SharedData sharedData;
    public String messageId;
    public String requestMessageId;
    public String botUri;

    public ChatbotResponse() {
    }

    /**
     * Reads response, sharedData, messageId, requestMessageId, botUri, the order writeToParcel
     * writes them.
     */
    protected ChatbotResponse(Parcel in) {
        response = in.readParcelable(Suggestion.class.getClassLoader());
        sharedData = in.readParcelable(SharedData.class.getClassLoader());
        messageId = in.readString();
        requestMessageId = in.readString();
        botUri = in.readString();
    }

    /**
     * create chatbot response from [JSON] string
     *
     * @param jsonStr input json string
     * @return instance of ChatbotResponse
     */
    public static ChatbotResponse fromJson(String jsonStr) {
        // Unlike ChatbotInfo.fromJson nothing is caught here: malformed JSON throws a Gson
        // exception to the caller, and null input yields null.
        return GSON.fromJson(jsonStr, ChatbotResponse.class);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ChatbotResponse.class != o.getClass()) {
            return false;
        }
        ChatbotResponse that = (ChatbotResponse) o;
        // Every field takes part, so two responses to the same request with different message IDs
        // are not equal.
        return Objects.equals(response, that.response) &&
                Objects.equals(sharedData, that.sharedData) &&
                Objects.equals(messageId, that.messageId) &&
                Objects.equals(requestMessageId, that.requestMessageId) &&
                Objects.equals(botUri, that.botUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(response, sharedData, messageId, requestMessageId, botUri);
    }


    public String toJson() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return "ChatbotResponse{" +
                "response=" + response +
                ", sharedData=" + sharedData +
                ", messageId='" + messageId + '\'' +
                ", requestMessageId='" + requestMessageId + '\'' +
                ", botUri=" + botUri +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: response, sharedData, messageId,
        // requestMessageId, botUri.
        dest.writeParcelable(response, flags);
        dest.writeParcelable(sharedData, flags);
        dest.writeString(messageId);
        dest.writeString(requestMessageId);
        dest.writeString(botUri);
    }
}
