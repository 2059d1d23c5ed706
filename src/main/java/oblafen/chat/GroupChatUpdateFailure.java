package oblafen.chat;

import android.util.SparseArray;

/**
 * UpdateFailure
 * Represents the set of possible failure when updating a GroupChat
 */
public enum GroupChatUpdateFailure {
  /* subject and icon are updatable component for a group chat */
  ICON(0),
  /**
   * Codes are contiguous from 0 and each must stay unique, because the static map below is keyed
   * by code and a duplicate would overwrite an earlier entry.
   */
  SUBJECT(1),
  ICON_AND_SUBJECT(2),
  OTHER(3);

  /**
   * Public and not final, so the code can be reassigned; the map keeps the value it had when the
   * class was loaded.
   */
  public int code;
  private static SparseArray<GroupChatUpdateFailure> map = new SparseArray<>();

  /* Index the values by code */
  static {
    for (GroupChatUpdateFailure value : values()) {
      map.put(value.code, value);
    }
  }

  GroupChatUpdateFailure(int code) {
    this.code = code;
  }

  /**
   * Returns the proper GroupChatUpdateFailure for the given code.
   */
  public static GroupChatUpdateFailure valueOf(int code) {
    // Returns null for any code with no entry, for example 4.
    return map.get(code);
  }
}
