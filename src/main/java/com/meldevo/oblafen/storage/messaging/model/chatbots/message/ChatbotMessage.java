/*
 * Top-level chatbot message: a card message plus its message ID. JSON conversion in both
 * directions goes through JsonUtils. Parcelling writes the card as a nested Parcelable followed by
 * the ID string, which the Parcel constructor reads back in that order.
 */
package com.meldevo.oblafen.storage.messaging.model.chatbots.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.meldevo.oblafen.storage.messaging.model.JsonUtils;

import java.util.Objects;

/**
 * ChatbotMessage
 * The top level class of a chatbot message.
 * <p>
 * use {@link #fromJson(String)} to create instance from json
 *
 */
public class ChatbotMessage implements Parcelable {
    public static final Creator<ChatbotMessage> CREATOR = new Creator<ChatbotMessage>() {
        @Override
        public ChatbotMessage createFromParcel(Parcel in) {
            return new ChatbotMessage(in);
        }

        @Override
        public ChatbotMessage[] newArray(int size) {
            return new ChatbotMessage[size];
        }
    };
    /**
     * May be null; writeParcelable and readParcelable carry a null through a Parcel.
     */
    public GeneralPurposeCardMessage message;
    public String messageId;

    public ChatbotMessage() {
    }

    /**
     * Card first, then ID, the order writeToParcel writes them.
     */
    protected ChatbotMessage(Parcel in) {
        message = in.readParcelable(GeneralPurposeCardMessage.class.getClassLoader());
        messageId = in.readString();
    }


    /**
     * create chatbot message from [JSON] string
     *
     * @param jsonStr input json string
     * @return instance of ChatbotMessage
     */
    public static ChatbotMessage fromJson(String jsonStr) {
        // Whatever JsonUtils returns on bad or null input is passed through unchanged.
        return JsonUtils.fromJson(jsonStr, ChatbotMessage.class);
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ChatbotMessage.class != o.getClass()) {
            return false;
        }
        ChatbotMessage that = (ChatbotMessage) o;
        // Compares the card through its own equals, then the ID.
        return Objects.equals(message, that.message) &&
                Objects.equals(messageId, that.messageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(message, messageId);
    }


    public String toJson() {
        return JsonUtils.toJson(this);
    }

    public String toString() {
        return "ChatbotMessage{" +
                "message=" + message +
                ", messageId='" + messageId + '\'' +
                '}';
    }

    /**
     * The card goes first and the ID second; the Parcel constructor depends on this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message, flags);
        dest.writeString(messageId);
    }
}
