/*
 * Supplies the emoji grid. The list from PhotoEditorUtils.getEmojis is loaded once at
 * construction, and each row shows one emoji as text. A tap on a row passes that row's emoji
 * string to the EmojiAdapterListener.
 */
package com.meldevo.drawinglibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.drawinglibrary.PhotoEditorUtils;
import com.meldevo.drawinglibrary.R;
import com.meldevo.drawinglibrary.listeners.EmojiAdapterListener;

import java.util.ArrayList;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {

  private ArrayList<String> emojisList;
  private EmojiAdapterListener listener;

  public EmojiAdapter(Context context, EmojiAdapterListener listener) {
    this.listener = listener;
    this.emojisList = PhotoEditorUtils.getEmojis(context);
  }

  @Override
  public int getItemCount() {
    return emojisList.size();
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    holder.txtEmoji.setText(emojisList.get(position));
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.emoji_row_item, parent, false);
    return new ViewHolder(view);
  }

  class ViewHolder extends RecyclerView.ViewHolder {

    TextView txtEmoji;

    ViewHolder(View itemView) {
      super(itemView);
      txtEmoji = itemView.findViewById(R.id.emoji_text);
      // The click listener is set once per holder and reads the holder's adapter position at click
      // time. A recycled holder therefore reports the emoji it currently shows, not the one it was
      // created for.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onEmojiSelected(emojisList.get(getAdapterPosition()));
          }
        }
      });
    }
  }
}
