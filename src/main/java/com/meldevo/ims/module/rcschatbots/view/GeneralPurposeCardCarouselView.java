/*
 * Renders a horizontally scrolling carousel of general-purpose cards and relays their events
 * outward. Styling read from XML at construction (card background, suggestion text color and
 * suggestion background) is stored in fields. setGeneralPurposeCardCarousel applies that styling
 * to a fresh presenter and adapter, built from the carousel's content. The view passes itself to
 * the presenter and adapter and implements the card, image, video and suggestion callbacks. It
 * forwards media and card events to the Listener from setListener and suggestion events to the
 * SuggestionListener, and drops events while the matching listener is null.
 */
package com.meldevo.ims.module.rcschatbots.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.adapter.GeneralPurposeCardCarouselAdapter;
import com.meldevo.ims.module.rcschatbots.bo.GeneralPurposeCardCarouselItem;
import com.meldevo.ims.module.rcschatbots.common.SuggestionListenerHelper;
import com.meldevo.ims.module.rcschatbots.presenter.GeneralPurposeCardCarouselPresenter;
import com.meldevo.ims.module.rcschatbots.presenter.GeneralPurposeCardCarouselViewable;
import com.meldevo.ims.module.rcschatbots.presenter.SuggestionListener;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Content;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.GeneralPurposeCardCarousel;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import java.util.ArrayList;
import java.util.List;

public class GeneralPurposeCardCarouselView extends FrameLayout implements SuggestionListener, GeneralPurposeCardCarouselViewable, Initiator.ViewInitiator {

  private static final String TAG = "GeneralPurposeCardCarou";

  // Presenter
  private GeneralPurposeCardCarouselPresenter presenter;

  // Listeners
  private SuggestionListener suggestionListener;

  /**
   * Replaced, together with presenter, on every setGeneralPurposeCardCarousel call.
   */
  private GeneralPurposeCardCarouselAdapter adapter;

  protected RecyclerView recyclerView;

  private Listener listener;

  /**
   * Zero means no color was given in XML, and only nonzero values reach the adapter, so a color
   * value of 0 (fully transparent) cannot be applied this way.
   */
  @ColorInt
  private int cardBackgroundColor = 0;

  @ColorInt
  private int suggestionViewTextColor = 0;

  /**
   * Stays null unless the XML supplied a drawable and reading it succeeded.
   */
  private Drawable suggestionViewBackground = null;

  public GeneralPurposeCardCarouselView(@NonNull Context context) {
    this(context, null);
  }

  public GeneralPurposeCardCarouselView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GeneralPurposeCardCarouselView(@NonNull Context context,
                                        @Nullable AttributeSet attrs,
                                        int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  /**
   * Inflates before reading attributes, so recyclerView is bound even when attrs is null. Two
   * separate styleables are read, and each TypedArray is recycled before the next one is obtained.
   */
  private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    inflate(context, R.layout.rcschatbots_general_purpose_card_carousel_view, this);
    initViews(this);

    if (attrs != null) {
      TypedArray typedArray = context.obtainStyledAttributes(attrs,
          R.styleable.rcschatbots_GeneralPurposeCardView, defStyleAttr, 0);
      cardBackgroundColor = typedArray.getColor(R.styleable.rcschatbots_GeneralPurposeCardView_rcschatbots_backgroundColor, 0);
      typedArray.recycle();

      typedArray = context.obtainStyledAttributes(attrs, R.styleable.rcschatbots_SuggestionView, defStyleAttr, 0);
      suggestionViewTextColor = typedArray.getColor(R.styleable.rcschatbots_SuggestionView_rcschatbots_suggestion_text_color, 0);
      // A failure reading the drawable is logged and leaves the background null; the array is
      // still recycled below.
      try {
        suggestionViewBackground = typedArray.getDrawable(R.styleable.rcschatbots_SuggestionView_rcschatbots_suggestion_background);
      } catch (Exception e) {
        Logger.error(e);
      }
      typedArray.recycle();
    }
  }

  @Override
  public void initViews(View view) {
    recyclerView = view.findViewById(R.id.rcschatbots_general_purpose_card_carousel_view_recycler_view);
  }

  @Override
  public void onCardClicked() {
    if (listener != null) {
      listener.onCardClicked();
    }
  }

  @Override
  public void onCardLongClicked() {
    if (listener != null) {
      listener.onCardLongClicked();
    }
  }

  @Override
  public void onImageClicked(Uri mediaUrl) {
    if (listener != null) {
      listener.onImageClicked(mediaUrl);
    }
  }

  @Override
  public void onImageLongClicked(Uri mediaUrl) {
    if (listener != null) {
      listener.onImageLongClicked(mediaUrl);
    }
  }

  @Override
  public void onSuggestionClicked(Suggestion suggestion, String postbackTrackingId) {
    Logger.info(TAG + " onSuggestionClicked: suggestion=" + suggestion + " postbackTrackingId=" + postbackTrackingId);
    if (suggestionListener != null) {
      suggestionListener.onSuggestionClicked(suggestion, postbackTrackingId);
      SuggestionListenerHelper.Companion.handleSuggestionAction(suggestionListener, suggestion);
    }
  }

  @Override
  public void onSuggestionLongClicked(Suggestion suggestion, String postbackTrackingId) {
    Logger.info(TAG + " onSuggestionLongClicked: suggestion=" + suggestion + " postbackTrackingId=" + postbackTrackingId);
    if (suggestionListener != null) {
      suggestionListener.onSuggestionLongClicked(suggestion, postbackTrackingId);
    }
  }

  @Override
  public void onVideoClicked(Uri mediaUrl) {
    if (listener != null) {
      listener.onVideoClicked(mediaUrl);
    }
  }

  @Override
  public void onVideoLongClicked(Uri mediaUrl) {
    if (listener != null) {
      listener.onVideoLongClicked(mediaUrl);
    }
  }

  /**
   * Builds one carousel item per content entry, each sharing the carousel layout and tracking id.
   * It then creates a new presenter and adapter and installs them with a horizontal
   * LinearLayoutManager; canShow goes straight to the adapter. Calling it again discards the
   * previous presenter and adapter.
   */
  public void setGeneralPurposeCardCarousel(GeneralPurposeCardCarousel generalPurposeCardCarousel, String postbackTrackingId, boolean canShow) {
    List<GeneralPurposeCardCarouselItem> generalPurposeCardCarouselItems = new ArrayList<>();
    // A null or empty cardWidth is written back into the caller's layout object as MEDIUM_WIDTH.
    // The default therefore persists on the carousel passed in and is what every item receives.
    if (TextUtils.isEmpty(generalPurposeCardCarousel.layout.cardWidth)) {
      generalPurposeCardCarousel.layout.cardWidth = "MEDIUM_WIDTH";
    }
    for (Content content : generalPurposeCardCarousel.content) {
      GeneralPurposeCardCarouselItem item = new GeneralPurposeCardCarouselItem(content, generalPurposeCardCarousel.layout, postbackTrackingId);
      generalPurposeCardCarouselItems.add(item);
    }
    presenter = new GeneralPurposeCardCarouselPresenter(this, this, generalPurposeCardCarouselItems);

    adapter = new GeneralPurposeCardCarouselAdapter(getContext(), presenter, presenter, this, generalPurposeCardCarousel, canShow);
    // XML styling overrides the adapter only when it was actually supplied; 0 and null mean not
    // set.
    if (cardBackgroundColor != 0) {
      adapter.setCardBackgroundColor(cardBackgroundColor);
    }

    if (suggestionViewTextColor != 0) {
      adapter.setSuggestionViewTextColor(suggestionViewTextColor);
    }
    if (suggestionViewBackground != null) {
      adapter.setSuggestionViewBackground(suggestionViewBackground);
    }

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    recyclerView.setAdapter(adapter);
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * Shares a pool of recycled card views across RecyclerViews; recyclerView is bound at
   * construction, so this works any time afterwards.
   */
  public void setRecycledViewPool(RecyclerView.RecycledViewPool viewPool) {
    recyclerView.setRecycledViewPool(viewPool);
  }

  public void setSuggestionListener(SuggestionListener suggestionListener) {
    this.suggestionListener = suggestionListener;
  }

  /**
   * Callbacks for card and media taps; each is forwarded only while a listener is set.
   */
  public interface Listener {
    void onCardClicked();

    void onCardLongClicked();

    void onImageClicked(Uri mediaUrl);

    void onImageLongClicked(Uri mediaUrl);

    void onVideoClicked(Uri mediaUrl);

    void onVideoLongClicked(Uri mediaUrl);
  }

}
