/*
 * Receives the emoji text chosen in the emoji grid.
 */
package com.meldevo.drawinglibrary.listeners;

public interface EmojiAdapterListener {
  void onEmojiSelected(String emojiCode);
}
