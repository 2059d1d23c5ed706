/*
 * Exposes the card media of a chatbot message's single general-purpose card as a read-only map
 * entry. The key is read again on every getKey call by walking message, card, content and media.
 * Any missing link throws instead of returning null. The value is always null, which sets it apart
 * from IndexedCardMediaEntry, whose value is a carousel position. findChatbotCardMediaByUrl in
 * RcsDataHelper builds it when the URL matches the single card.
 */
package com.meldevo.oblafen.storage.messaging.model.helper;

import com.meldevo.oblafen.storage.messaging.model.chatbots.message.ChatbotMessage;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.GeneralPurposeCard;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.GeneralPurposeCardMessage;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMutableMap;

import java.util.Map;

public final class ChatbotCardMediaEntry implements Map.Entry<Content.CardMedia, Integer>, KMutableMap.Entry {

  /**
   * Held by reference, so later changes to the message show up in getKey.
   */
  final ChatbotMessage chatbotMessage;

  /**
   * Package-private, so only classes in this helper package can create entries.
   */
  ChatbotCardMediaEntry(ChatbotMessage chatbotMessage) {
    this.chatbotMessage = chatbotMessage;
  }

  @Override
  public Content.CardMedia getKey() {
    // Each link in the chain is checked in turn, so a null anywhere stops the lookup with a
    // NullPointerException instead of returning a partial result.
    if (chatbotMessage == null) {
      Intrinsics.throwNpe();
      throw null;
    }

    GeneralPurposeCardMessage message = chatbotMessage.message;
    if (message == null) {
      Intrinsics.throwNpe();
      throw null;
    }

    GeneralPurposeCard generalPurposeCard = message.generalPurposeCard;
    if (generalPurposeCard == null) {
      Intrinsics.throwNpe();
      throw null;
    }

    Content content = generalPurposeCard.content;
    if (content == null) {
      Intrinsics.throwNpe();
      throw null;
    }

    Content.CardMedia media = content.media;
    // A null media field at the end of an otherwise complete chain is rejected here.
    Intrinsics.checkNotNullExpressionValue(media, "chatbotMessage!!.message\u2026oseCard!!.content!!.media");

    return media;
  }

  @Override
  public Integer getValue() {
    // A null value passed as the position to getChatbotCardMediaByPosition selects this same
    // single-card media.
    return null;
  }

  @Override
  public Integer setValue(Integer value) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }


}
