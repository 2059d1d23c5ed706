/*
 * Inflates a layout holding one TextView and styles that text, using default black text and a
 * default background drawable unless the XML attributes override them. setSuggestion then binds a
 * Suggestion: it shows the action's display text, or the reply's when there is no action, sends
 * clicks and long clicks to the Listener, and sizes the text from the chat text size preference.
 * setBackground and setTextColor restyle the inner text rather than the frame itself.
 */
package com.meldevo.ims.module.rcschatbots.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meldevo.ims.module.corecommon.common.Initiator;
import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.common.PreferenceManager;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

/****************************************
 * This class is the basic UI component
 * of a SuggestedChipListView.
 * It shows the display text of a single
 * suggestion and reports clicks and long
 * clicks to its Listener.
 *
 ***************************************/

public class SuggestionView extends FrameLayout implements Initiator.ViewInitiator {
    /**
     * Subtracted from the chat text size preference, so a preference of 16 gives suggestion text
     * of 14.
     */
    public static final float SUGGESTION_TEXT_SIZE_DOWN_SCALE = 2f;

    public interface Listener {
        void onClicked(Suggestion suggestion);
        void onLongClicked(Suggestion suggestion);
    }

    protected TextView displayText;

    public SuggestionView(@NonNull Context context) {
        this(context, null);
    }

    public SuggestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // The layout is attached to this frame, and initViews must run before the styling below,
        // which uses displayText.
        View view = inflate(context, R.layout.rcschatbots_suggestion_view, this);

        initViews(view);

        // Default styling if user doesn't set in XML
        int suggestionTextColor = context.getResources().getColor(R.color.corecommon_black);
        Drawable suggestionBackground = context.getResources().getDrawable(R.drawable.rcschatbots_suggestion_background_default);

        // rcschatbots_suggestion_background attribute is owned by this view.
        // It only needs to be set when this background is different.
        // Otherwise, SuggestionViews that have different styles from this
        // need to call setBackground.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.rcschatbots_SuggestionView);
            // Falls back to the default black when the attribute is absent.
            suggestionTextColor = array.getColor(R.styleable.rcschatbots_SuggestionView_rcschatbots_suggestion_text_color, suggestionTextColor);
            try {
                // The hasValue check keeps the default drawable when the attribute is not set,
                // instead of replacing it with null.
                if (array.hasValue(R.styleable.rcschatbots_SuggestionView_rcschatbots_suggestion_background)) {
                    suggestionBackground = array.getDrawable(R.styleable.rcschatbots_SuggestionView_rcschatbots_suggestion_background);
                }
            } catch (Exception exception) {
                // On failure the error is logged and the default background stays in place.
                Logger.error(exception);
            }
            array.recycle();
        }

        displayText.setTextColor(suggestionTextColor);
        displayText.setBackground(suggestionBackground);
    }

    @Override
    public void initViews(View view) {
        displayText = view.findViewById(R.id.rcschatbots_suggestion_view_display_text);
    }

    /**
     * Redirected to the display text, so callers restyle the chip and not the surrounding frame.
     */
    @Override
    public void setBackground(Drawable background) {
        displayText.setBackground(background);
    }

    /**
     * Precondition: when suggestion.action is null, suggestion.reply must be non-null, and
     * listener must be non-null by the time the user clicks.
     */
    public void setSuggestion(Suggestion suggestion, Listener listener, boolean enabled) {
        Suggestion.Action action = suggestion.action;

        displayText.setText(action != null ? action.displayText : suggestion.reply.displayText);

        displayText.setOnClickListener(view -> listener.onClicked(suggestion));
        displayText.setOnLongClickListener(view -> {
            listener.onLongClicked(suggestion);
            // Returning true consumes the long press, so a normal click is not also fired.
            return true;
        });

        float textSize = PreferenceManager.getChatTextSize(getContext()) - SUGGESTION_TEXT_SIZE_DOWN_SCALE;
        displayText.setTextSize(textSize);

        // Disabling the TextView stops it from delivering clicks and long clicks to the listener.
        displayText.setEnabled(enabled);
    }

    public void setTextColor(@ColorInt int textColor) {
        displayText.setTextColor(textColor);
    }
}
