/*
 * Reads and writes string extras on messages and conversations, and finds card media inside
 * chatbot messages. All the work is in the singleton Companion. Each setter creates the extras map
 * when it is absent and then puts one key. The matching getter reads that key back and tolerates a
 * missing object or map. The chatbot lookups walk either a single general-purpose card or a
 * carousel of cards, and their results are linked by carousel position.
 */
package com.meldevo.oblafen.storage.messaging.model.helper;

import a.q.a.a.b.Logger;

import android.text.TextUtils;

import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.oblafen.storage.messaging.model.Message;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotMessage;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public final class RcsDataHelper {

  /**
   * Prefixed to every debug line this class writes.
   */
  private static final String TAG = Reflection.getOrCreateKotlinClass(RcsDataHelper.class).getSimpleName();

  /**
   * Setters and getters must use the same key strings, whether constants or inline literals, or
   * values written by one will never be found by the other.
   */
  private static final String EXTRA_MESSAGE_STORE_OBJECT_ID = "message_store_object_id";
  private static final String EXTRA_GROUP_OLD_CONTRIBUTION_ID = "group_old_contribution_id";

  public static final Companion Companion = new Companion(null);

  public static final class Companion {

    private Companion() {}

    // Kotlin default-constructor marker
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * The map is assigned back after the put, so a freshly created map ends up attached to the
     * message.
     */
    private final void setMessageGroupSubject(Message message, String subject) {
      Map<String, String> extras = message.extras;
      if (extras == null) {
        extras = new HashMap<>();
      }
      extras.put("subject", subject);
      message.extras = extras;
    }

    /**
     * Creates the map on the message first and then writes through it, so the alias lands in the
     * map the message keeps.
     */
    public final void setMessageAliasNameExtraInformations(Message message, String aliasName) {
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(aliasName, "aliasName");
      if (message.extras == null) {
        message.extras = new HashMap<>();
      }
      Map<String, String> extras = message.extras;
      Intrinsics.checkNotNullExpressionValue(extras, "message.extras");
      extras.put("alias_name", aliasName);
    }

    /**
     * A null objectId returns early, before any map is created, so the message is left untouched.
     */
    public final void setMessageObjectIdFromMessageStoreExtraInformations(Message message, String objectId) {
      Intrinsics.checkNotNullParameter(message, "message");
      if (objectId == null) {
        return;
      }
      if (message.extras == null) {
        message.extras = new HashMap<>();
      }
      Map<String, String> extras = message.extras;
      Intrinsics.checkNotNullExpressionValue(extras, "message.extras");
      extras.put(EXTRA_MESSAGE_STORE_OBJECT_ID, objectId);
    }

    /**
     * Only contributionId is null-checked, and subject goes in as given. The first call attaches
     * the map, so the second call writes into that same map.
     */
    public final void setMessageGroupExtraInformations(Message message, String contributionId, String subject) {
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(contributionId, "contributionId");

      setMessageGroupContributionId(message, contributionId);
      setMessageGroupSubject(message, subject);
    }

    /**
     * Uses the same key as the Message overload.
     */
    public final void setMessageGroupContributionId(Message.ForUpdate message, String contributionId) {
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(contributionId, "contributionId");
      Map<String, String> extras = message.extras;
      if (extras == null) {
        extras = new HashMap<>();
      }
      extras.put("group_contribution_id", contributionId);
      message.extras = extras;
    }

    public final void setMessageGroupContributionId(Message message, String contributionId) {
      Intrinsics.checkNotNullParameter(message, "message");
      Intrinsics.checkNotNullParameter(contributionId, "contributionId");
      Map<String, String> extras = message.extras;
      if (extras == null) {
        extras = new HashMap<>();
      }
      extras.put("group_contribution_id", contributionId);
      message.extras = extras;
    }

    /**
     * Only the old contribution id is stored here, under its own key, so it does not collide with
     * the message-level group_contribution_id.
     */
    public final void setConversationGroupExtraInformations(Conversation.ForUpdate conversation, String oldContributionId) {
      Intrinsics.checkNotNullParameter(conversation, "conversation");
      Intrinsics.checkNotNullParameter(oldContributionId, "oldContributionId");

      if (conversation.extras == null) {
        conversation.extras = new HashMap<>();
      }

      Map<String, String> extras = conversation.extras;
      Intrinsics.checkNotNullExpressionValue(extras, "conversation.extras");
      extras.put(EXTRA_GROUP_OLD_CONTRIBUTION_ID, oldContributionId);
    }

    /**
     * A null message, or one with no extras, yields null rather than throwing.
     */
    public final String getMessageObjectIdFromMessageStore(Message message) {
      return message != null && message.extras != null ? message.extras.get(EXTRA_MESSAGE_STORE_OBJECT_ID) : null;
    }

    public final String getMessageGroupContributionId(Message message) {
      return message != null && message.extras != null ? message.extras.get("group_contribution_id") : null;
    }

    public final String getMessageGroupSubject(Message message) {
      return message != null && message.extras != null ? message.extras.get("subject") : null;
    }

    /**
     * A missing conversation or extras map yields an empty string, while a map that lacks the key
     * still yields null.
     */
    public final String getConversationGroupOldContributionId(Conversation.ForUpdate conversation) {
      return conversation != null && conversation.extras != null ? conversation.extras.get(EXTRA_GROUP_OLD_CONTRIBUTION_ID) : "";
    }

    /**
     * Checks in this order, and the first match wins: the single card's media URL, then its
     * thumbnail URL, then each carousel item's media or thumbnail URL. A single-card match returns
     * a ChatbotCardMediaEntry, a carousel match returns an IndexedCardMediaEntry, and no match
     * returns null. imageUrl is checked not to be null, so a missing URL on the message side never
     * counts as a match.
     */
    public final Map.Entry<Content.CardMedia, Integer> findChatbotCardMediaByUrl(ChatbotMessage chatbotMessage, String imageUrl) {
      Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");

      Logger.debug(TAG + ": findChatbotCardMediaByUrl: chatbotMessage=" + chatbotMessage + ", imageUrl=" + imageUrl);

      String mediaUrl = chatbotMessage != null && chatbotMessage.message != null && chatbotMessage.message.generalPurposeCard != null && chatbotMessage.message.generalPurposeCard.content != null && chatbotMessage.message.generalPurposeCard.content.media != null ? chatbotMessage.message.generalPurposeCard.content.media.mediaUrl : null;
      // A matching media URL skips both inner checks and falls through to the single-card entry at
      // the end.
      if (!TextUtils.equals(mediaUrl, imageUrl)) {
        String thumbnailUrl = chatbotMessage != null && chatbotMessage.message != null && chatbotMessage.message.generalPurposeCard != null && chatbotMessage.message.generalPurposeCard.content != null && chatbotMessage.message.generalPurposeCard.content.media != null ? chatbotMessage.message.generalPurposeCard.content.media.thumbnailUrl : null;
        if (!TextUtils.equals(thumbnailUrl, imageUrl)) {
          if (chatbotMessage != null && chatbotMessage.message != null && chatbotMessage.message.generalPurposeCardCarousel != null && chatbotMessage.message.generalPurposeCardCarousel.content != null) {
            // position is raised for every item, even one without media. It therefore stays equal
            // to the list index. For example, a match on the third item gives position 2.
            int position = 0;
            for (Content content : chatbotMessage.message.generalPurposeCardCarousel.content) {
              if (content.media != null && (TextUtils.equals(imageUrl, content.media.mediaUrl) || TextUtils.equals(imageUrl, content.media.thumbnailUrl))) {
                return new IndexedCardMediaEntry(content, position);
              }
              position++;
            }
          }
          return null;
        }
      }

      return new ChatbotCardMediaEntry(chatbotMessage);
    }

    /**
     * A null position selects the single card's media. Any other value indexes the carousel
     * content list, matching the value stored in an IndexedCardMediaEntry.
     */
    public final Content.CardMedia getChatbotCardMediaByPosition(ChatbotMessage chatbotMessage, Integer position) {
      Logger.debug(TAG + ": getChatbotCardMediaByPosition: chatbotMessage=" + chatbotMessage + ", position=" + position);

      if (position == null) {
        return chatbotMessage != null && chatbotMessage.message != null && chatbotMessage.message.generalPurposeCard != null && chatbotMessage.message.generalPurposeCard.content != null ? chatbotMessage.message.generalPurposeCard.content.media : null;
      }

      Content content = chatbotMessage != null && chatbotMessage.message != null && chatbotMessage.message.generalPurposeCardCarousel != null && chatbotMessage.message.generalPurposeCardCarousel.content != null ? chatbotMessage.message.generalPurposeCardCarousel.content.get(position) : null;

      // A carousel item that has no media yields null.
      return content != null ? content.media : null;
    }

  }

}
