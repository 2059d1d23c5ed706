/*
 * Shows one Suggestion as a chip in a suggested-chip list. The constructor finds the
 * SuggestionView and stores the enabled flag. onBind gives the view the item, a listener and that
 * flag. The listener reports clicks and long clicks as SUGGESTION_CLICKED and
 * SUGGESTION_LONG_CLICKED, each with the item, the position and the chip view. The two setters
 * restyle the chip directly.
 */
package com.meldevo.ims.module.rcschatbots.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.adapter.SuggestedChipListAdapter;
import com.meldevo.ims.module.rcschatbots.view.SuggestionView;
import com.meldevo.ims.mvplibrary.adapter.holder.GenericDataHolder;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

public class SuggestionViewHolder extends GenericDataHolder<SuggestedChipListAdapter.EventType,Suggestion> implements Initiator.ViewInitiator {
    private SuggestionView suggestionView;
    /**
     * The flag is set once in the constructor and passed to every setSuggestion call, so each bind
     * of this holder uses the same enabled state.
     */
    private boolean enabled;

    public SuggestionViewHolder(LayoutInflater inflater, int layoutId, ViewGroup container, boolean enabled) {
        super(inflater, layoutId, container);
        View itemView = this.itemView;
        // initViews only looks up the view, so it does not depend on enabled being stored first.
        initViews(itemView);
        this.enabled=enabled;

    }

    public void initViews(View v) {
        this.suggestionView = (SuggestionView) v.findViewById(R.id.rcschatbots_suggestion_view_holder_suggestion_view);
    }

    public void onBind(final DataEvent<SuggestedChipListAdapter.EventType, Suggestion> dataEvent, final Suggestion item, final int position) {
        // A new listener is passed on every bind, so the captured item and position match the
        // current data.
        suggestionView.setSuggestion(item, new SuggestionView.Listener() {
            @Override
            public void onClicked(Suggestion suggestion) {
                // The callback's suggestion argument is ignored; the event carries the bound item
                // instead.
                dataEvent.onEvent(SuggestedChipListAdapter.EventType.SUGGESTION_CLICKED,item,position,suggestionView);
            }

            @Override
            public void onLongClicked(Suggestion suggestion) {
                dataEvent.onEvent(SuggestedChipListAdapter.EventType.SUGGESTION_LONG_CLICKED,item,position,suggestionView);
            }
        }, this.enabled);
    }

    /**
     * Text colour and background go straight to the chip view, and onBind does not reset them.
     */
    public void setSuggestionViewTextColor(@ColorInt int color) {
        this.suggestionView.setTextColor(color);
    }

    public void setSuggestionViewBackground(Drawable bgDrawable) {
        this.suggestionView.setBackground(bgDrawable);
    }
}
