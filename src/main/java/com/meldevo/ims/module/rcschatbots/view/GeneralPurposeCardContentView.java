/*
 * Stacks a card's text block above a list of suggestion chips. Title, description, height and
 * suggestion styling calls are forwarded to those two child views, which hold the actual content.
 * The only state this view keeps itself is a maxHeight value, which starts at NO_MAX_HEIGHT and is
 * changed by setMaxHeight. initViews must have bound both children, which happens during
 * construction, before any setter is called.
 */
package com.meldevo.ims.module.rcschatbots.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.corecommon.helper.CollectionUtils;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.presenter.SuggestionListener;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import java.util.List;

public class GeneralPurposeCardContentView extends LinearLayout implements Initiator.ViewInitiator {

  /**
   * Sentinel for maxHeight; -1 cannot be a real height in pixels, so it marks the absence of a
   * limit.
   */
  public static final int NO_MAX_HEIGHT = -1;

  private GeneralPurposeCardContentTextView generalPurposeCardContentTextView;

  private SuggestedChipListView suggestedChipListView;

  private int maxHeight = NO_MAX_HEIGHT;

  public GeneralPurposeCardContentView(@NonNull Context context) {
    this(context, null);
  }

  public GeneralPurposeCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GeneralPurposeCardContentView(@NonNull Context context,
                                       @Nullable AttributeSet attrs,
                                       int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  /**
   * Variant for API 21 and later, where LinearLayout accepts a default style resource; defStyleRes
   * reaches only the superclass, not init.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public GeneralPurposeCardContentView(@NonNull Context context,
                                       @Nullable AttributeSet attrs,
                                       int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs, defStyleAttr);
  }

  /**
   * attrs and defStyleAttr are accepted but not read; the method inflates the content layout and
   * binds the two children.
   */
  private void init(Context context,
                    @Nullable AttributeSet attrs,
                    int defStyleAttr) {
    View view = inflate(context, R.layout.rcschatbots_general_purpose_card_content, this);
    initViews(view);
  }

  @Override
  public void initViews(View view) {
    generalPurposeCardContentTextView = view.findViewById(R.id.rcschatbots_general_purpose_card_content_text_view);
    suggestedChipListView = view.findViewById(R.id.rcschatbots_general_purpose_card_content_suggested_list_view);
  }

  public void setDescription(String description) {
    generalPurposeCardContentTextView.setDescription(description);
  }

  public void setDescriptionViewHeight(int height) {
    generalPurposeCardContentTextView.setDescriptionViewHeight(height);
  }

  public void setMaxHeight(int maxHeight) {
    this.maxHeight = maxHeight;
  }

  public void setSuggestedChipListViewHeight(int height) {
    suggestedChipListView.setViewHeight(height);
  }

  public void setSuggestionViewBackground(Drawable drawable) {
    suggestedChipListView.setSuggestionViewBackground(drawable);
  }

  public void setSuggestionViewTextColor(@ColorInt int color) {
    suggestedChipListView.setSuggestionViewTextColor(color);
  }

  /**
   * With no suggestions the chip list becomes INVISIBLE, so it still takes its space in the
   * layout. Otherwise the listener is set before the suggestions are filled in. The literal 1 and
   * canShow are handed to SuggestedChipListView unchanged.
   */
  public void setSuggestions(List<Suggestion> suggestions, String postbackTrackingId, SuggestionListener listener, boolean canShow) {
    if (CollectionUtils.INSTANCE.isNotEmpty(suggestions)) {
      suggestedChipListView.setVisibility(View.VISIBLE);
      suggestedChipListView.setListener(listener);
      suggestedChipListView.setSuggestions(suggestions, postbackTrackingId, 1, canShow);
    } else {
      suggestedChipListView.setVisibility(View.INVISIBLE);
    }
  }

  public void setTitle(String title) {
    generalPurposeCardContentTextView.setTitle(title);
  }

  public void setTitleViewHeight(int height) {
    generalPurposeCardContentTextView.setTitleViewHeight(height);
  }

}
