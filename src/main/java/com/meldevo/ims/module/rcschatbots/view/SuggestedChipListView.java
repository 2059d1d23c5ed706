package com.meldevo.ims.module.rcschatbots.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.ims.module.rcschatbots.R;
import com.meldevo.ims.module.rcschatbots.adapter.SuggestedChipListAdapter;
import com.meldevo.ims.module.rcschatbots.common.SuggestionListenerHelper;
import com.meldevo.ims.module.rcschatbots.presenter.SuggestedChipListPresenter;
import com.meldevo.ims.module.rcschatbots.presenter.SuggestionListener;
import com.meldevo.ims.mvplibrary.common.MvpDataSource;
import com.meldevo.oblafen.storage.messaging.model.chatbots.message.Suggestion;

import java.util.List;

/************************************************
 * This class is a view that contains suggestion chips
 * and suggestion actions, which allow users to click
 * to send a pre-determined message.
 * SuggestedChipListView's children are SuggestionViews
 * bound to Suggestion models.
 *
 * In order to use this view in an activity xml, one only
 * cares about rcschatbots_isIntegrated. If integrated
 * with another view, i.e. information card feed view,
 * rcschatbots_isIntegrated should be set to true.
 * Otherwise, the flag should be set to false.
 *
 * If rcschatbots_isIntegrated = false, the list can be
 * scrolled when the suggestions don't fit.
 *
 * If rcschatbots_isIntegrated = true, scrolling is disabled
 * and the padding is adjusted while measuring and laying out
 * so that the view wraps its suggestions.
 *
 * setViewHeight(maxHeight) sets the maximum height in pixels.
 * It defaults to NO_MAX_HEIGHT.
 ************************************************/
public class SuggestedChipListView extends RecyclerView implements SuggestionListener, MvpDataSource.Viewable {
    private static final String TAG = "SuggestedChipListView";

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int NO_MAX_HEIGHT = -1;

    private boolean isIntegrated;
    private Drawable suggestionViewBackground;
    private SuggestionListener listener;

    @ColorInt private int suggestionViewTextColor;

    private SuggestedChipListPresenter presenter;
    private int maxHeight = NO_MAX_HEIGHT;
    private int initialTopPadding;
    private int initialBottomPadding;

    public SuggestedChipListView(@NonNull Context context) {
        this(context, null);
    }

    public SuggestedChipListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestedChipListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    /**
     * Layout manager whose scrolling and bottom padding depend on the enclosing view's
     * isIntegrated flag and maxHeight. Being an inner class, it reads those fields live, so
     * changing them takes effect on the next layout pass.
     */
    private class CustomLayoutManager extends LinearLayoutManager {

        CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Integrated lists never scroll in either direction, so the host view sees all movement.
         */
        @Override
        public boolean canScrollVertically() {
            return !isIntegrated && super.canScrollVertically();
        }

        @Override
        public boolean canScrollHorizontally() {
            return !isIntegrated && super.canScrollHorizontally();
        }

        /**
         * Padding is set only after super has placed the children, because getWrappedHeight reads
         * the completely visible item positions from that pass.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
        if (isIntegrated) {
                if (maxHeight > NO_MAX_HEIGHT) {
                    // Strips the padding added on an earlier pass so the height is judged against
                    // the original padding. Example: measured 300, current bottom 120, initial 20
                    // gives 200.
                    int measuredHeight = getMeasuredHeight() - getPaddingBottom() + initialBottomPadding;
                    int wrappedHeight = getWrappedHeight(measuredHeight);
                    int desiredPaddingBottom = getMeasuredHeight() - wrappedHeight;

                    // The bottom padding fills the gap between the measured height and the wrapped
                    // children, but it never drops below the padding from inflation.
                    setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), Math.max(initialBottomPadding, desiredPaddingBottom));
                } else {
                    int measuredHeight = getHeight() - getPaddingBottom() + initialBottomPadding;
                    int wrappedHeight = getWrappedHeight(measuredHeight);
                    int desiredPaddingBottom;
                    // When the last suggestion already fits, no extra padding is needed.
                    if (isCompletelyVisible()) {
                        desiredPaddingBottom = initialBottomPadding;
                    } else {
                        // Otherwise the bottom padding grows so the view ends just after the last
                        // completely visible child and cuts no item in half.
                        desiredPaddingBottom = getHeight() - wrappedHeight;
                    }

                    // Make sure padding is not below the initial bottom padding
                    desiredPaddingBottom = Math.max(initialBottomPadding, desiredPaddingBottom);
                    setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), desiredPaddingBottom);
                }
            }
        }
    }

    // Using current layout manager, calculate the wrapped view height
    // of the completely visible items, capped at maxHeight
    private int getWrappedHeight(int maxHeight) {
        int desiredHeight = maxHeight;
        if (getLayoutManager() != null && getLayoutManager().getChildCount() > 0) {
            LinearLayoutManager llm = (LinearLayoutManager) getLayoutManager();
            // This is -1 when no child is completely visible, so the loop adds nothing and the
            // result is 0.
            int lastItemPos = llm.findLastCompletelyVisibleItemPosition();
            int wrappedHeight = 0;

            // Simply iterate through the range and add up all height
            for (int childPos = 0; childPos <= lastItemPos; childPos++) {
                View childView = llm.findViewByPosition(childPos);
                int childHeight = childView.getMeasuredHeight();
                int vPadding = childView.getPaddingTop() + childView.getPaddingBottom();

                wrappedHeight += childHeight + vPadding;
            }

            // Example: three children of 40 with 4 of padding each add up to 132, and a limit of
            // 100 caps it at 100.
            desiredHeight = Math.min(wrappedHeight, maxHeight);
        }
        return desiredHeight;
    }
    public int getViewHeight() {
        return maxHeight;
    }

    /**
     * Colour 0 and a null background mean "not set", so setSuggestions leaves the adapter's
     * defaults alone. The padding is recorded last, after super has applied any padding from XML.
     */
    public void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        suggestionViewTextColor = 0;
        suggestionViewBackground = null;

        if (attrs != null) {
            // For SuggestedChipListView, there is only one flag isIntegrated
            TypedArray listViewArray = context.obtainStyledAttributes(attrs, R.styleable.rcschatbots_SuggestedChipListView, defStyleAttr, 0);
            isIntegrated = listViewArray.getBoolean(R.styleable.rcschatbots_SuggestedChipListView_rcschatbots_isIntegrated, false);
            listViewArray.recycle();

            // Text color and background passed on to the SuggestionViews
            TypedArray suggestionArray = context.obtainStyledAttributes(attrs, R.styleable.rcschatbots_SuggestionView, defStyleAttr, 0);
            suggestionViewTextColor = suggestionArray.getColor(R.styleable.rcschatbots_SuggestionView_rcschatbots_suggestion_text_color, suggestionViewTextColor);
            // A failure to read the drawable is logged and the background stays null.
            try {
                suggestionViewBackground = suggestionArray.getDrawable(R.styleable.rcschatbots_SuggestionView_rcschatbots_suggestion_background);
            } catch (Exception exception) {
                Logger.error(exception);
            }
            suggestionArray.recycle();
        }

        // These are the baseline values that the measure and layout steps add to and restore.
        initialBottomPadding = getPaddingBottom();
        initialTopPadding = getPaddingTop();
    }

    @Override
    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        if (getAdapter() != null) {
            getAdapter().notifyItemChanged(position);
        }
    }

    @Override
    public void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (getAdapter() != null) {
            getAdapter().notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    @Override
    public void notifyItemRangeRemoved(int positionStart, int itemCount) {
        if (getAdapter() != null) {
            getAdapter().notifyItemRangeRemoved(positionStart, itemCount);
        }
    }

    /**
     * The height is only adjusted when integrated. Otherwise the spec goes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeightSize = heightMeasureSpec;
        if (isIntegrated) {
            measuredHeightSize = MeasureSpec.getSize(heightMeasureSpec);
            int measuredHeightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

            // Cap the height at maxHeight if one is set
            if (maxHeight > NO_MAX_HEIGHT && measuredHeightSize > maxHeight) {
                measuredHeightSize = maxHeight;
            }

            // The parent limits the height
            if (measuredHeightSpecMode == MeasureSpec.AT_MOST) {
                // This branch only ever runs with a maximum set, because a size of 0 or more can
                // never be at most -1. Example: maxHeight 200, size 150 and initial bottom 10 give
                // a bottom padding of 60, and the view is measured at exactly 200.
                if (measuredHeightSize <= maxHeight) {
                    // Fill the remaining height with bottom padding
                    int paddingTop = initialTopPadding;
                    int paddingLeft = getPaddingLeft();
                    int paddingRight = getPaddingRight();
                    int paddingBottom = initialBottomPadding + (maxHeight - measuredHeightSize);
                    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    // Make HeightMeasureSpec prefer maxHeight
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
                }  else {
                    // Keep the initial vertical padding only when there are suggestions
                    int paddingTop = 0;
                    int paddingLeft = getPaddingLeft();
                    int paddingRight = getPaddingRight();
                    int paddingBottom = 0;
                    // An empty list collapses to zero vertical padding, so it takes up no space. A
                    // null presenter means no suggestions have been set.
                    if (presenter != null && presenter.getCount() > 0) {
                        paddingTop = initialTopPadding;
                        paddingBottom = initialBottomPadding;
                    }
                    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeightSize, MeasureSpec.AT_MOST);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // True when the last suggestion is completely visible
    private boolean isCompletelyVisible() {
        return presenter.getCount() - 1 == ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();
    }

    @Override
    public void onSuggestionClicked(Suggestion suggestion, String postbackTrackingId) {
        Logger.debug("SuggestedChipListView onSuggestionClicked: suggestion=" + suggestion + " postbackTrackingId=" + postbackTrackingId);

        // Clicks go nowhere without a listener. The listener is told before handleSuggestionAction
        // acts on the suggestion.
        if (listener != null) {
            listener.onSuggestionClicked(suggestion, postbackTrackingId);

            SuggestionListenerHelper.Companion.handleSuggestionAction(listener, suggestion);
        }
    }

    @Override
    public void onSuggestionLongClicked(Suggestion suggestion, String postbackTrackingId) {
        Logger.debug("SuggestedChipListView onSuggestionLongClicked: suggestion=" + suggestion + " postbackTrackingId=" + postbackTrackingId);

        if (listener != null) {
            listener.onSuggestionLongClicked(suggestion, postbackTrackingId);
        }
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    // Applied to the adapter on the next setSuggestions call
    public void setSuggestionViewBackground(Drawable suggestionViewBackground) {
        this.suggestionViewBackground = suggestionViewBackground;
    }

    // Applied to the adapter on the next setSuggestions call
    public void setSuggestionViewTextColor(@ColorInt int suggestionViewTextColor) {
        this.suggestionViewTextColor = suggestionViewTextColor;
    }

    /*
     * This method is to set a list of suggestions
     * to the view
     * @param suggestions: List of suggestions
     * @param postbackTrackingId: String
     * @param orientation: ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL
     * @param enabled: whether the suggestions are enabled
     * */
    public void setSuggestions(List<Suggestion> suggestions, String postbackTrackingId, int orientation, boolean enabled) {
        Logger.debug("SuggestedChipListView setSuggestions: suggestions.size=" + (suggestions != null ? suggestions.size() : null) + " orientation=" + orientation);

        LayoutManager layoutManager;

        if (orientation == ORIENTATION_HORIZONTAL) {
            presenter = new SuggestedChipListPresenter(this, suggestions, postbackTrackingId, ORIENTATION_HORIZONTAL, isIntegrated);
            layoutManager = new CustomLayoutManager(getContext(), ORIENTATION_HORIZONTAL, false);
        } else {
            presenter = new SuggestedChipListPresenter(this, suggestions, postbackTrackingId, ORIENTATION_VERTICAL, isIntegrated);
            layoutManager =  new CustomLayoutManager(getContext(), ORIENTATION_VERTICAL, false);
        }

        setLayoutManager(layoutManager);

        SuggestedChipListAdapter adapter = new SuggestedChipListAdapter(getContext(), presenter, presenter, enabled);
        if (suggestionViewTextColor != 0) {
            adapter.setSuggestionViewTextColor(suggestionViewTextColor);
        }
        if (suggestionViewBackground != null) {
            adapter.setSuggestionViewBackground(suggestionViewBackground);
        }
        setAdapter(adapter);
    }

    /**
     * Defaults to a horizontal row.
     */
    public void setSuggestions(List<Suggestion> suggestions, String postbackTrackingId, boolean enabled) {
        setSuggestions(suggestions, postbackTrackingId, ORIENTATION_HORIZONTAL, enabled);
    }

    /**
     * A value of NO_MAX_HEIGHT or below turns the cap off. The new value is used on the next
     * measure or layout pass. This method does not request one.
     */
    public void setViewHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
