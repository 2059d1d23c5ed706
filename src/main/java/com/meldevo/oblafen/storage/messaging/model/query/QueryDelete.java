/*
 * Carries the criteria for a delete, which here is only an optional conversation status message
 * id, set through Builder. equals, hashCode and toString all use that single field.
 */
package com.meldevo.oblafen.storage.messaging.model.query;

import java.util.Objects;

public class QueryDelete {

  public static class Builder {

    private String conversationStatusMessageId;

    /**
     * Each call returns a new instance from the builder's current state, so one builder can
     * produce several queries.
     */
    public QueryDelete build() {
      QueryDelete instance = new QueryDelete();
      instance.conversationStatusMessageId = conversationStatusMessageId;
      return instance;
    }

    /**
     * A null id is accepted and stays null in the built query.
     */
    public Builder conversationStatusMessageId(String id) {
      this.conversationStatusMessageId = id;
      return this;
    }

  }

  private String conversationStatusMessageId;

  private QueryDelete() {
    // Private constructor so someone is forced to use the builder
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final QueryDelete that = (QueryDelete) o;
    // Two queries with null ids count as equal.
    return Objects.equals(conversationStatusMessageId, that.conversationStatusMessageId);
  }

  public String getConversationStatusMessageId() {
    return conversationStatusMessageId;
  }

  @Override
  public int hashCode() {
    return Objects.hash(conversationStatusMessageId);
  }

  @Override
  public String toString() {
    return "QueryDelete{" +
        ", conversationStatusMessageId=" + conversationStatusMessageId +
        '}';
  }

}
