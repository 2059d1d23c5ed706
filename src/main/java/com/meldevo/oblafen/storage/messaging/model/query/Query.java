/*
 * Holds the settings for a conversation or message query, built through Builder. Builder keeps its
 * own copy of every setting, and build copies all of them into a fresh Query. Reusing a builder
 * therefore produces separate instances. build also replaces Query's own initial values. A builder
 * that never set order, groupType or includeBlockedRemote gives null, null and false, not the
 * field initialisers below.
 */
package com.meldevo.oblafen.storage.messaging.model.query;

import java.util.Map;
import java.util.Objects;

public class Query {

  public static class Builder {

    private Order order;
    private GroupType groupType;
    private long timestamp;
    private String myselfUri;
    private Map<String, String> extras;
    /**
     * Both start at 0 and are set only together, through limit.
     */
    private int limitOffset = 0;
    private int limitCount = 0;
    private boolean includeSmsMms = false;
    private boolean includeConversationStatusMessage = false;
    private boolean includeEmptyConversations = false;
    private boolean includeBlockedRemote;

    public Query build() {
      Query instance = new Query();
      instance.limitOffset = limitOffset;
      instance.limitCount = limitCount;
      instance.includeSmsMms = includeSmsMms;
      instance.includeConversationStatusMessage = includeConversationStatusMessage;
      instance.includeEmptyConversations = includeEmptyConversations;
      instance.timestamp = timestamp;
      instance.myselfUri = myselfUri;
      instance.order = order;
      instance.groupType = groupType;
      instance.extras = extras;
      instance.includeBlockedRemote = includeBlockedRemote;
      return instance;
    }

    public Builder extras(Map<String, String> extras) {
      // The map is stored by reference and passed on unchanged by build. Later changes to it are
      // seen by every Query built from it and change their equals and hashCode.
      this.extras = extras;
      return this;
    }

    public Builder groupType(GroupType groupType) {
      this.groupType = groupType;
      return this;
    }

    public Builder includeBlockedRemote(boolean includeBlockedRemote) {
      this.includeBlockedRemote = includeBlockedRemote;
      return this;
    }

    public Builder includeConversationStatusMessage(boolean includeConversationStatusMessage) {
      this.includeConversationStatusMessage = includeConversationStatusMessage;
      return this;
    }

    public Builder includeEmptyConversations(boolean includeEmptyConversations) {
      this.includeEmptyConversations = includeEmptyConversations;
      return this;
    }

    public Builder includeSmsMms(boolean includeSmsMms) {
      this.includeSmsMms = includeSmsMms;
      return this;
    }

    public Builder limit(int limitOffset, int limitCount) {
      this.limitOffset = limitOffset;
      this.limitCount = limitCount;
      return this;
    }

    public Builder myselfUri(String myselfUri) {
      this.myselfUri = myselfUri;
      return this;
    }

    public Builder order(Order order) {
      this.order = order;
      return this;
    }

    public Builder timestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

  }

  public enum Order {
    DATE_CREATION_ASC,
    DATE_CREATION_DESC,
    DATE_MODIFICATION_ASC,
    DATE_MODIFICATION_DESC
  }

  public enum GroupType {
    ONE_TO_ONE,
    GROUP_CHAT,
    ALL
  }

  private int limitOffset;
  private int limitCount;
  private boolean includeSmsMms;
  private boolean includeConversationStatusMessage;
  private boolean includeEmptyConversations;
  private String myselfUri;

  private long timestamp;
  /**
   * These initialisers only hold until build overwrites them, since Builder copies every field.
   */
  private Order order = Query.Order.DATE_CREATION_ASC;
  private GroupType groupType = GroupType.ALL;
  private Map<String, String> extras;

  private boolean includeBlockedRemote = true;

  private Query() {
    // Private constructor so someone is forced to use the builder
  }

  @Override
  public boolean equals(final Object o) {
    // Compares every field except includeBlockedRemote. Two queries that differ only in that flag
    // count as equal.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final Query query = (Query) o;
    return limitOffset == query.limitOffset &&
        limitCount == query.limitCount &&
        includeSmsMms == query.includeSmsMms &&
        includeConversationStatusMessage == query.includeConversationStatusMessage &&
        includeEmptyConversations == query.includeEmptyConversations &&
        timestamp == query.timestamp &&
        Objects.equals(myselfUri, query.myselfUri) &&
        Objects.equals(order, query.order) &&
        Objects.equals(groupType, query.groupType) &&
        Objects.equals(extras, query.extras);
  }

  public Map<String, String> getExtras() {
    return extras;
  }

  public GroupType getGroupType() {
    return groupType;
  }

  public int getLimitCount() {
    return limitCount;
  }

  public int getLimitOffset() {
    return limitOffset;
  }

  public String getMyselfUri() {
    return myselfUri;
  }

  public Order getOrder() {
    return order;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal queries always hash alike.
    return Objects.hash(
        limitOffset,
        limitCount,
        includeSmsMms,
        includeConversationStatusMessage,
        includeEmptyConversations,
        myselfUri,
        timestamp,
        order,
        groupType,
        extras
    );
  }

  public boolean isIncludeBlockedRemote() {
    return includeBlockedRemote;
  }

  public boolean isIncludeConversationStatusMessage() {
    return includeConversationStatusMessage;
  }

  public boolean isIncludeEmptyConversations() {
    return includeEmptyConversations;
  }

  public boolean isIncludeSmsMms() {
    return includeSmsMms;
  }

  @Override
  public String toString() {
    // Lists the same fields as equals, so includeBlockedRemote does not appear in logs.
    return "Query{" +
        "limitOffset=" + limitOffset +
        ", limitCount=" + limitCount +
        ", includeSmsMms=" + includeSmsMms +
        ", includeConversationStatusMessage=" + includeConversationStatusMessage +
        ", includeEmptyConversations=" + includeEmptyConversations +
        ", myselfUri='" + myselfUri + '\'' +
        ", timestamp=" + timestamp +
        ", order=" + order +
        ", groupType=" + groupType +
        ", extras=" + extras +
        '}';
  }

}
