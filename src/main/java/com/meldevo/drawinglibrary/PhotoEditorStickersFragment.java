/*
 * Shows a bottom sheet dialog holding a four-column grid of emojis and passes the user's choice to
 * an EmojiStickerListener. setupDialog inflates the content and sets it on the dialog. initialize
 * then hooks a callback onto the sheet's BottomSheetBehavior and tints the sheet's parent, and
 * fillData attaches an EmojiAdapter that reports taps back through onEmojiSelected. Picking an
 * emoji notifies the listener and dismisses the sheet, which leads to the listener's onDismiss;
 * dragging the sheet to hidden dismisses it the same way.
 */
package com.meldevo.drawinglibrary;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.meldevo.drawinglibrary.adapters.EmojiAdapter;
import com.meldevo.drawinglibrary.listeners.EmojiAdapterListener;

public class PhotoEditorStickersFragment extends BottomSheetDialogFragment implements EmojiAdapterListener {
  public static final String TAG = "PhotoEditorStickersFrag";
  /**
   * Turns a swipe to the hidden state into a real dismiss, so the listener's onDismiss runs in
   * that case too; slide offsets are ignored.
   */
  private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
      if (newState == BottomSheetBehavior.STATE_HIDDEN) {
        dismiss();
      }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

    }
  };
  private EmojiStickerListener mEmojiStickerListener;

  private void fillData(View view){
    Log.d(TAG, "method fillData");
    EmojiAdapter emojiAdapter = new EmojiAdapter(getActivity(), this);
    RecyclerView emojiRecyclerView = view.findViewById(R.id.emoji_recycler_view);
    emojiRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
    emojiRecyclerView.setAdapter(emojiAdapter);
  }

  public void initialize(View view){
    Log.d(TAG, "method initialize");
    // Requires view to already be the dialog's content: its parent's layout params are cast to
    // CoordinatorLayout params, which throws ClassCastException if the parent is not in a
    // CoordinatorLayout.
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
    CoordinatorLayout.Behavior behavior = params.getBehavior();
    // The callback is attached only when the parent uses a BottomSheetBehavior; the background
    // colour is applied either way.
    if (behavior instanceof BottomSheetBehavior) {
      ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
    }
    ((View) view.getParent())
        .setBackgroundColor(getResources().getColor(R.color.translucent_black));
  }


  @Override
  public void onDismiss(DialogInterface dialog) {
    // The listener is told about the dismissal before the superclass handling runs.
    if (mEmojiStickerListener != null) {
      mEmojiStickerListener.onDismiss();
    }
    super.onDismiss(dialog);
  }

  /**
   * Called by EmojiAdapter with the tapped emoji text; a selection always closes the sheet, even
   * when no listener is set.
   */
  @Override
  public void onEmojiSelected(String emoji) {
    if (mEmojiStickerListener != null) {
      mEmojiStickerListener.onEmojiClick(emoji);
    }
    dismiss();
  }

  public void setEmojiStickerListener(EmojiStickerListener emojiStickerListener) {
    mEmojiStickerListener = emojiStickerListener;
  }
  public interface EmojiStickerListener {
    void onEmojiClick(String emojiUnicode);

    void onDismiss();
  }

  @SuppressLint("RestrictedApi")
  @Override
  public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);

    // Order matters: the view must be set as the dialog's content before initialize reads its
    // parent.
    View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sticker_emoji_dialog, null);
    dialog.setContentView(contentView);
    initialize(contentView);
    fillData(contentView);
  }
}
