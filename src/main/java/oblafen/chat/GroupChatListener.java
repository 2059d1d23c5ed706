package oblafen.chat;

/**
 * An interface to listen to group chat management events.
 */
public interface GroupChatListener {

  /**
   * API to notify that the icon of a group chat has changed.
   *
   * @param conversationId The identifier of the group chat conversation
   */
  void onGroupChatIconChanged(long conversationId);

  /**
   * API to notify that the roles (administrator or participant) of
   * some (or all) the participants have been modified.
   *
   * @param conversationId The identifier of the group chat conversation
   */
  void onGroupChatRolesChanged(long conversationId);

  /**
   * API to notify that a group chat status has been updated.
   *
   * @param conversationId The identifier of the group chat conversation
   */
  void onGroupChatStatusChanged(long conversationId);

  /**
   * API to notify that the subject of a group chat has changed.
   *
   * @param conversationId The identifier of the group chat conversation
   */
  void onGroupChatSubjectChanged(long conversationId);

  /**
   * API to notify that an update of a group chat has failed.
   *
   * @param conversationId The identifier of the group chat conversation
   * @param failure        What could not be updated
   */
  void onGroupChatUpdateFailed(long conversationId, GroupChatUpdateFailure failure);

  /**
   * API to notify that the participant list of a group chat has been updated.
   *
   * @param conversationId the identifier of the group chat conversation
   */
  void onParticipantListUpdated(long conversationId);
}
