/*
 * Turns a DataSource of Suggestion objects into chip rows, each a SuggestionViewHolder inflated
 * from one of two layouts chosen by view type. The enabled flag fixed at construction is handed to
 * every holder when it is created, along with any text colour and background set beforehand. Item
 * binding and event delivery stay with GenericRecyclerAdapter.
 */
package com.meldevo.ims.module.rcschatbots.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.adapter.holder.SuggestionViewHolder;
import com.meldevo.ims.mvplibrary.adapter.GenericRecyclerAdapter;
import com.meldevo.ims.mvplibrary.adapter.holder.GenericDataHolder;
import com.meldevo.ims.mvplibrary.common.DataEvent;
import com.meldevo.ims.mvplibrary.common.DataSource;
import com.meldevo.ims.mvplibrary.common.GenericEventType;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

public class SuggestedChipListAdapter
        extends GenericRecyclerAdapter<SuggestedChipListAdapter.EventType, Suggestion> {

    /**
     * VIEW_TYPE_MATCH_PARENT selects the match_parent layout; 0 and every other value fall back to
     * the default layout.
     */
    public static final int VIEW_TYPE_WRAP_CONTENT = 0;
    public static final int VIEW_TYPE_MATCH_PARENT = 1;

    public enum EventType implements GenericEventType {
        SUGGESTION_CLICKED,
        SUGGESTION_LONG_CLICKED
    }

    private boolean enabled;

    @ColorInt
    private int suggestionViewTextColor = 0;

    private Drawable suggestionViewBackground;

    public SuggestedChipListAdapter(Context context, DataSource<Suggestion> dataSource,
                                    DataEvent<EventType, Suggestion> dataEvent,
                                    boolean enabled) {
        super(context, dataSource, dataEvent);
        this.enabled = enabled;
    }

    @Override
    public GenericDataHolder<EventType, Suggestion>
    onCreateViewHolder(ViewGroup parent, int viewType) {
        SuggestionViewHolder holder;
        if (viewType == VIEW_TYPE_MATCH_PARENT) {
            holder = new SuggestionViewHolder(inflater,
                    R.layout.rcschatbots_suggestion_view_holder_match_parent,
                    parent, enabled);
        } else {
            holder = new SuggestionViewHolder(inflater,
                    R.layout.rcschatbots_suggestion_view_holder,
                    parent, enabled);
        }
        // 0 means unset, so the holder keeps its layout's text colour.
        if (suggestionViewTextColor != 0) {
            holder.setSuggestionViewTextColor(suggestionViewTextColor);
        }
        // Each holder gets its own Drawable built from the constant state, because one Drawable
        // instance shared across several views would share its bounds and state. A background with
        // no constant state is skipped rather than applied.
        if(suggestionViewBackground != null && suggestionViewBackground.getConstantState() != null) {
            holder.setSuggestionViewBackground(suggestionViewBackground.getConstantState().newDrawable());
        }
        return holder;
    }

    public void setSuggestionViewBackground(Drawable suggestionViewBackground) {
        this.suggestionViewBackground = suggestionViewBackground;
    }

    public void setSuggestionViewTextColor(@ColorInt int color) {
        this.suggestionViewTextColor = color;
    }
}
