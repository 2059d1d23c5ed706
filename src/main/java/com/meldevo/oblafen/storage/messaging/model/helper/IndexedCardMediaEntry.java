/*
 * Pairs one carousel item's card media with that item's index in the carousel, as a read-only map
 * entry. findChatbotCardMediaByUrl builds it when a carousel item matches the searched URL.
 */
package com.meldevo.oblafen.storage.messaging.model.helper;

import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMutableMap;

import java.util.Map;

public final class IndexedCardMediaEntry implements Map.Entry<Content.CardMedia, Integer>, KMutableMap.Entry {

  final Content item;
  /**
   * A zero-based index into the carousel content list, counting items that have no media too.
   */
  final int index;

  IndexedCardMediaEntry(Content item, int index) {
    this.item = item;
    this.index = index;
  }

  @Override
  public Content.CardMedia getKey() {
    // Read on each call, so getKey fails if the item's media has been cleared since the entry was
    // made.
    Content.CardMedia mediaContent = item.media;
    Intrinsics.checkNotNullExpressionValue(mediaContent, "item.media");
    return mediaContent;
  }

  @Override
  public Integer getValue() {
    // Can be passed back to getChatbotCardMediaByPosition to fetch the same media again.
    return index;
  }

  @Override
  public Integer setValue(Integer value) {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

}
