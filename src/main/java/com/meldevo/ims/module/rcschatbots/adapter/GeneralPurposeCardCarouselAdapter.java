/*
 * Builds the cards of a carousel from a DataSource of GeneralPurposeCardCarouselItem and gives
 * every card the same media, suggestion, title and description heights. The constructor measures
 * each item once and keeps the largest value of each height. It stores the four values in a static
 * cache keyed by the carousel's hashCode, so a later adapter for an equal carousel skips the
 * measuring. onCreateViewHolder picks a layout by view type and applies any colour or background
 * set before it. onBindViewHolder hands each holder a height source that reads the adapter's
 * maxima.
 */
package com.meldevo.ims.module.rcschatbots.adapter;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.adapter.holder.GeneralPurposeCardViewHolder;
import com.meldevo.ims.module.rcschatbots.bo.GeneralPurposeCardCarouselItem;
import com.meldevo.ims.module.rcschatbots.presenter.SuggestionListener;
import com.meldevo.ims.module.rcschatbots.view.GeneralPurposeCardMediaView;
import com.meldevo.ims.module.rcschatbots.view.GeneralPurposeCardView;
import com.meldevo.ims.mvplibrary.adapter.GenericRecyclerAdapter;
import com.meldevo.ims.mvplibrary.adapter.holder.GenericDataHolder;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.ims.mvplibrary.common.DataSource;
import com.meldevo.ims.mvplibrary.common.GenericEventType;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.GeneralPurposeCardCarousel;

import java.util.HashMap;
import java.util.Map;

public class GeneralPurposeCardCarouselAdapter
        extends GenericRecyclerAdapter<GeneralPurposeCardCarouselAdapter.EventType, GeneralPurposeCardCarouselItem> {

    private static final String TAG = "GeneralPurposeCardCarou";

    /**
     * View type codes: onCreateViewHolder picks the image, video or audio layout for 51, 52 or 53,
     * and the text layout for 50 or any other value.
     */
    public static final int VIEW_TYPE_TEXT = 50;
    public static final int VIEW_TYPE_IMAGE = 51;
    public static final int VIEW_TYPE_VIDEO = 52;
    public static final int VIEW_TYPE_AUDIO = 53;

    /**
     * Shared by all instances. It maps a carousel hashCode to {mediaHeight, suggestionHeight,
     * titleHeight, descriptionHeight}, and the constructor writes and reads the array indexes in
     * that same order.
     */
    private static Map<Integer, Integer[]> measureCache = new HashMap<>();

    /**
     * -1 means not yet measured, and any measured value of 0 or more replaces it. With an empty
     * data source the loop never runs, so all four stay -1 and those values are what gets cached.
     */
    private int mediaHeight = -1;
    private int suggestionHeight = -1;
    private int titleHeight = -1;
    private int descriptionHeight = -1;

    private SuggestionListener suggestionListener;
    private boolean isRemoteBlocked;

    /**
     * 0 means unset: onCreateViewHolder applies the colour only when it is nonzero, so the value 0
     * leaves the holder's own colour in place.
     */
    @ColorInt
    private int cardBackgroundColor = 0;

    @ColorInt
    private int suggestionViewTextColor = 0;

    /**
     * null means unset; otherwise the same Drawable instance is passed to every holder this
     * adapter creates.
     */
    private Drawable suggestionViewBackground = null;

    public enum EventType implements GenericEventType {
        CLICK,
        LONG_PRESS,
        IMAGE_CLICK,
        IMAGE_LONG_CLICK,
        VIDEO_CLICK,
        VIDEO_LONG_CLICK
    }

    public GeneralPurposeCardCarouselAdapter(Context context,
                                             DataSource<GeneralPurposeCardCarouselItem> dataSource,
                                             DataEvent<EventType,
                                                     GeneralPurposeCardCarouselItem> dataEvent,
                                             SuggestionListener suggestionListener,
                                             GeneralPurposeCardCarousel generalPurposeCardCarousel,
                                             boolean isRemoteBlocked) {
        super(context, dataSource, dataEvent);
        this.suggestionListener = suggestionListener;
        this.isRemoteBlocked = isRemoteBlocked;

        // The cache key is only the carousel's hashCode, so two carousels with equal hash codes
        // share one set of measurements.
        int hash = generalPurposeCardCarousel.hashCode();
        Integer[] measurements = measureCache.get(hash);

        if (measurements != null) {
            // use value in cache
            Logger.debug(TAG + " GeneralPurposeCardCarouselAdapter: using cache: hashCode=" + hash);
            mediaHeight = measurements[0];
            suggestionHeight = measurements[1];
            titleHeight = measurements[2];
            descriptionHeight = measurements[3];
        } else {
            // calculate max view heights for sizing the view holder
            for (int index = 0; index < dataSource.getCount(); index++) {
                GeneralPurposeCardCarouselItem item = dataSource.getItem(index);
                // An item without media counts as 0, which still raises mediaHeight from -1 to 0.
                int m = 0;
                if (item.getContent().media != null) {
                    m = GeneralPurposeCardMediaView.getMediaHeight(context,
                            item.getLayout().cardWidth, item.getContent().media.height);
                }
                if (m > mediaHeight) {
                    mediaHeight = m;
                }
                int s = GeneralPurposeCardView.getVerticalSuggestionHeight(context,
                        item.getContent().suggestions, item.getLayout().cardWidth);
                if (s > suggestionHeight) {
                    suggestionHeight = s;
                }
                // Title and description are measured at the width the card view resolves from the
                // layout's cardWidth, not at the raw cardWidth value.
                int w = GeneralPurposeCardView.getCardWidth(context, item.getLayout().cardWidth);
                int t = GeneralPurposeCardView.getTitleHeight(context,
                        item.getContent().title, w);
                if (t > titleHeight) {
                    titleHeight = t;
                }
                int d = GeneralPurposeCardView.getDescriptionHeight(context,
                        item.getContent().description, w);
                if (d > descriptionHeight) {
                    descriptionHeight = d;
                }
            }
            // The entry is stored only after the loop ends, so it holds the maxima over every item
            // present in the data source at construction time.
            measureCache.put(hash, new Integer[]{mediaHeight, suggestionHeight, titleHeight,
                    descriptionHeight});
            Logger.debug(TAG + " GeneralPurposeCardCarouselAdapter: mediaHeight=" + mediaHeight
                    + " suggestionHeight=" + suggestionHeight
                    + " titleHeight=" + titleHeight
                    + " descriptionHeight=" + descriptionHeight);
        }
    }

    /**
     * Empties the cache shared by all adapters. Adapters already built keep the heights they
     * copied into their own fields.
     */
    public static void clearMeasurementCache() {
        measureCache.clear();
    }

    @Override
    public void onBindViewHolder(GenericDataHolder<EventType, GeneralPurposeCardCarouselItem>
                                         holder, int position) {
        // The base class binds the item before the height source is attached to the holder.
        super.onBindViewHolder(holder, position);
        if (holder instanceof GeneralPurposeCardViewHolder) {
            ((GeneralPurposeCardViewHolder) holder).setGeneralPurposeCardViewHeightDataSource(
                    new GeneralPurposeCardView.GeneralPurposeCardViewHeightDataSource() {
                        @Override
                        public int getMediaHeight() {
                            return mediaHeight;
                        }

                        @Override
                        public int getSuggestionHeight() {
                            return suggestionHeight;
                        }

                        @Override
                        public int getTitleHeight() {
                            return titleHeight;
                        }

                        @Override
                        public int getDescriptionHeight() {
                            return descriptionHeight;
                        }
                    });

        }
    }

    @Override
    public GenericDataHolder<EventType, GeneralPurposeCardCarouselItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        GeneralPurposeCardViewHolder viewHolder;
        if (viewType == VIEW_TYPE_IMAGE)
            viewHolder = new GeneralPurposeCardViewHolder(inflater,
                    R.layout.rcschatbots_general_purpose_card_image_view_holder,
                    parent, suggestionListener, isRemoteBlocked);
        else if (viewType == VIEW_TYPE_VIDEO)
            viewHolder = new GeneralPurposeCardViewHolder(inflater,
                    R.layout.rcschatbots_general_purpose_card_video_view_holder,
                    parent, suggestionListener, isRemoteBlocked);
        else if (viewType == VIEW_TYPE_AUDIO)
            viewHolder = new GeneralPurposeCardViewHolder(inflater,
                    R.layout.rcschatbots_general_purpose_card_audio_view_holder,
                    parent, suggestionListener, isRemoteBlocked);
        else
            viewHolder = new GeneralPurposeCardViewHolder(inflater,
                    R.layout.rcschatbots_general_purpose_card_text_view_holder,
                    parent, suggestionListener, isRemoteBlocked);
        // Styling is applied only at creation, so a setter called after holders exist affects only
        // holders created later.
        if (cardBackgroundColor != 0)
            viewHolder.setCardBackgroundColor(cardBackgroundColor);
        if (suggestionViewTextColor != 0)
          viewHolder.setSuggestionViewTextColor(suggestionViewTextColor);
        if(suggestionViewBackground != null){
            viewHolder.setSuggestionViewBackground(suggestionViewBackground);
        }

        return viewHolder;
    }

    /**
     * General purpose card background color
     * @param color int
     */
    public void setCardBackgroundColor(@ColorInt int color) {
        this.cardBackgroundColor = color;
    }

    public void setSuggestionViewBackground(Drawable suggestionViewBackground) {
        this.suggestionViewBackground = suggestionViewBackground;
    }

    /**
     * GeneralPurposeCards suggestions text color
     * @param color int
     */
    public void setSuggestionViewTextColor(@ColorInt int color) {
        this.suggestionViewTextColor = color;
    }
}
