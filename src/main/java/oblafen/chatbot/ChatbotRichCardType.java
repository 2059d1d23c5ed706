/*
 * Lists rich card kinds with fixed integer codes. valueOf(int) looks a code up in a SparseArray
 * filled once when the class loads.
 */
package oblafen.chatbot;

import android.util.SparseArray;

public enum ChatbotRichCardType {
  IMAGE(1),
  VIDEO(2),
  AUDIO(3),
  TEXT(4),
  CAROUSEL(5),
  NONE(0);

  public final int code;

  private static SparseArray<ChatbotRichCardType> map = new SparseArray<>();

  static {
    for (ChatbotRichCardType type : ChatbotRichCardType.values()) {
      map.put(type.code, type);
    }
  }

  ChatbotRichCardType(int code) {
    this.code = code;
  }

  public static ChatbotRichCardType valueOf(int code) {
    // Returns null for unknown codes.
    return map.get(code);
  }
}
