/*
 * Shows a general-purpose card whose media slot holds an audio player. Construction inflates the
 * audio card layout and binds the base media view's shared fields: content area, subcontent area,
 * root and the AudioView. setMedia lets the base class apply the card media first, then hands the
 * media URL to the AudioView.
 */
package com.meldevo.ims.module.rcschatbots.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.corecommon.view.AudioView;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;

public class GeneralPurposeCardAudioView extends GeneralPurposeCardMediaView<AudioView> implements Initiator.ViewInitiator {

  public GeneralPurposeCardAudioView(@NonNull Context context) {
    this(context, null);
  }

  public GeneralPurposeCardAudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GeneralPurposeCardAudioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Called from the three-argument constructor right after super; inflate attaches the layout to
   * this view, and initViews must run afterwards, because it finds its views in that inflated
   * layout.
   */
  protected void init(Context context) {
    View view = inflate(context, R.layout.rcschatbots_general_purpose_card_audio_view, this);
    initViews(view);
  }

  @Override
  public void initViews(View view) {
    subcontentArea = view.findViewById(R.id.rcschatbots_general_purpose_card_audio_view_subcontent_area);
    generalPurposeCardContentView = view.findViewById(R.id.rcschatbots_general_purpose_card_audio_view_content);
    root = view.findViewById(R.id.rcschatbots_general_purpose_card_audio_view_root);
    mediaView = view.findViewById(R.id.rcschatbots_general_purpose_card_audio_view_audio);
  }

  @Override
  protected void setMedia(Content.CardMedia media) {
    super.setMedia(media);
    // Runs after super.setMedia, so the base class handles the media first. The URL string is
    // parsed into a Uri with no emptiness or validity check here, unlike the image card.
    mediaView.setAudioFile(getContext(), Uri.parse(media.mediaUrl), "");
  }

}
