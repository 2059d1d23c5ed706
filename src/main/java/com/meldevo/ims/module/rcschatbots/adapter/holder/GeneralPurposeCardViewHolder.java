/*
 * Binds one carousel item to a GeneralPurposeCardView and turns touches on the card into events.
 * The constructor finds the card view and keeps the outer SuggestionListener and the
 * remote-blocked flag. onBind passes the item's content, layout and postback tracking id, together
 * with that flag, to the card. It then installs listeners: suggestion taps go to the outer
 * listener and then to SuggestionListenerHelper. Card clicks and long presses, and image and video
 * taps on media cards, become DataEvent events that carry the item, the position and the card
 * view. The set methods pass styling and a height data source directly to the card view.
 */
package com.meldevo.ims.module.rcschatbots.adapter.holder;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.adapter.GeneralPurposeCardCarouselAdapter;
import com.meldevo.ims.module.rcschatbots.bo.GeneralPurposeCardCarouselItem;
import com.meldevo.ims.module.rcschatbots.common.SuggestionListenerHelper;
import com.meldevo.ims.module.rcschatbots.presenter.SuggestionListener;
import com.meldevo.ims.module.rcschatbots.view.GeneralPurposeCardMediaView;
import com.meldevo.ims.module.rcschatbots.view.GeneralPurposeCardView;
import com.meldevo.ims.mvplibrary.adapter.holder.GenericDataHolder;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

public class GeneralPurposeCardViewHolder extends GenericDataHolder<GeneralPurposeCardCarouselAdapter.EventType,GeneralPurposeCardCarouselItem> implements Initiator.ViewInitiator {
    private static final String TAG = "GeneralPurposeCardViewH";
    /**
     * This is the outer listener supplied by the creator, and every suggestion callback from the
     * card is relayed to it.
     */
    private SuggestionListener suggestionListener;
    GeneralPurposeCardView generalPurposeCardView;
    /**
     * The flag is set only in the constructor and is passed to setGeneralPurposeCard on every
     * bind.
     */
    private boolean isRemoteBlocked;

    public GeneralPurposeCardViewHolder(LayoutInflater inflater, int layoutId, ViewGroup container, SuggestionListener suggestionListener, boolean isRemoteBlocked) {
        super(inflater, layoutId, container);
        View itemView = this.itemView;
        // initViews needs only itemView, so it can run before the listener and flag are stored;
        // neither is used until onBind.
        initViews(itemView);
        this.suggestionListener = suggestionListener;
        this.isRemoteBlocked = isRemoteBlocked;
    }

    public void initViews(View v) {
        View view = v.findViewById(R.id.rcschatbots_general_purpose_card_view_holder_general_purpose_card_view);
        this.generalPurposeCardView = (GeneralPurposeCardView) view;
    }

    public void onBind(final DataEvent<GeneralPurposeCardCarouselAdapter.EventType, GeneralPurposeCardCarouselItem> dataEvent, final GeneralPurposeCardCarouselItem item, final int position) {
        // Every bind sends the full card data again, because a recycled holder may have shown a
        // different item.
        this.generalPurposeCardView.setGeneralPurposeCard(item.getContent(), item.getLayout(),item.getPostbackTrackingId(),this.isRemoteBlocked);
        // A new wrapper is set on each bind. It reaches suggestionListener through
        // GeneralPurposeCardViewHolder.this, so it reads the field at the moment of the tap.
        this.generalPurposeCardView.setSuggestionListener(new SuggestionListener() {
            @Override
            public void onSuggestionClicked(Suggestion suggestion, String postbackTrackingId) {
                Logger.debug("SuggestionListener onBind: onSuggestionClicked: suggestion="+suggestion+" postbackTrackingId="+postbackTrackingId);
                GeneralPurposeCardViewHolder.this.suggestionListener.onSuggestionClicked(suggestion,postbackTrackingId);
                // A click first notifies the outer listener with the tracking id, and then lets
                // the helper act on the suggestion using that same listener. A long click does
                // only the first step.
                SuggestionListenerHelper.Companion.handleSuggestionAction(GeneralPurposeCardViewHolder.this.suggestionListener,suggestion);
            }

            @Override
            public void onSuggestionLongClicked(Suggestion suggestion, String postbackTrackingId) {
                Logger.debug("SuggestionListener onBind: onSuggestionLongClicked: suggestion="+suggestion+" postbackTrackingId="+postbackTrackingId);
                GeneralPurposeCardViewHolder.this.suggestionListener.onSuggestionLongClicked(suggestion,postbackTrackingId);
            }
        });
        this.generalPurposeCardView.setOnClickListener(view -> {
            dataEvent.onEvent(GeneralPurposeCardCarouselAdapter.EventType.CLICK, item,position,generalPurposeCardView);
        });
        // Returning true marks the long press as consumed, so the view does not also fire a click
        // when the finger lifts.
        this.generalPurposeCardView.setOnLongClickListener(view ->
        {
            dataEvent.onEvent(GeneralPurposeCardCarouselAdapter.EventType.LONG_PRESS, item,position,generalPurposeCardView);
            return true;
        } );
        // The local variable shadows the field. Only a card that is a GeneralPurposeCardMediaView
        // receives a media listener, so only media cards produce image and video events.
        GeneralPurposeCardView generalPurposeCardView = this.generalPurposeCardView;
        if (generalPurposeCardView instanceof GeneralPurposeCardMediaView) {
            ((GeneralPurposeCardMediaView) generalPurposeCardView).setMediaListener(new GeneralPurposeCardMediaView.MediaListener() {
                @Override
                public void onImageClicked(Context context, Uri uri) {
                    // The media callbacks ignore the context and uri. Each of the four callbacks
                    // maps to its own EventType and reports the item, the position and the card
                    // view.
                    dataEvent.onEvent(GeneralPurposeCardCarouselAdapter.EventType.IMAGE_CLICK,item,position,GeneralPurposeCardViewHolder.this.generalPurposeCardView);
                }

                @Override
                public void onImageLongClicked(Context context, Uri uri) {
                    dataEvent.onEvent(GeneralPurposeCardCarouselAdapter.EventType.IMAGE_LONG_CLICK,item,position,GeneralPurposeCardViewHolder.this.generalPurposeCardView);
                }

                @Override
                public void onVideoClicked(Context context, Uri uri) {
                    dataEvent.onEvent(GeneralPurposeCardCarouselAdapter.EventType.VIDEO_CLICK,item,position,GeneralPurposeCardViewHolder.this.generalPurposeCardView);
                }

                @Override
                public void onVideoLongClicked(Context context, Uri uri) {
                    dataEvent.onEvent(GeneralPurposeCardCarouselAdapter.EventType.VIDEO_LONG_CLICK,item,position,GeneralPurposeCardViewHolder.this.generalPurposeCardView);
                }
            });
        }
    }

    /**
     * These styling setters act on the current card view, and onBind does not apply them again.
     */
    public void setCardBackgroundColor(@ColorInt int color) {
        this.generalPurposeCardView.setCardBackgroundColor(color);
    }

    public void setSuggestionViewTextColor(@ColorInt int color) {
        this.generalPurposeCardView.setSuggestionViewTextColor(color);
    }

    public void setSuggestionViewBackground(Drawable bgDrawable) {
        this.generalPurposeCardView.setSuggestionViewBackground(bgDrawable);
    }

    /**
     * The data source is passed to the card view unchanged; this holder never reads it.
     */
    public void setGeneralPurposeCardViewHeightDataSource(GeneralPurposeCardView.GeneralPurposeCardViewHeightDataSource dataSource) {
        this.generalPurposeCardView.setGeneralPurposeCardViewHeightDataSource(dataSource);
    }
}
