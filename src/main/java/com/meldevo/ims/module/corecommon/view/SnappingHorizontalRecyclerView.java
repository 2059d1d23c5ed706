/*
 * Horizontal list that centers one item when scrolling stops and marks it as activated. A scroll
 * listener calls activateView on idle, which finds the child whose center is closest to the list
 * center. It smooth-scrolls by that offset unless the list is at either end, and calls
 * setActivated(true) on the child's holder if it is a SnappingHolder. Dragging calls
 * deactivateView, and activatedView is the state these calls share. When an item width is set in
 * XML, onSizeChanged pads the first and last items so they can also reach the center.
 */
package com.meldevo.ims.module.corecommon.view;

import a.q.a.a.b.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevo.ims.module.corecommon.R;
import com.meldevo.ims.module.corecommon.adapter.holder.SnappingHolder;

/**
 * RecyclerView com items centralizados
 */
public class SnappingHorizontalRecyclerView extends NestingRecyclerView {

    // Constantes
    private static final String TAG = "SnappingHorizontalRecyc";


    // Atributos

    private PaddingItemDecoration paddingItemDecoration;
    /**
     * Width in pixels from the item-width style attribute; 0 when absent, which turns off the end
     * padding.
     */
    private float itemWidth;
    /**
     * Compared by reference, so settling on the view that is already active does not activate it
     * again.
     */
    private View activatedView;


    // Inicializadores

    public SnappingHorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public SnappingHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnappingHorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.debug(TAG + " onCreateView: onScrollStateChanged: newState=" + newState);
                // Activation happens at once, before the snap scroll started by activateView has
                // finished.
                if (newState == SCROLL_STATE_IDLE) {
                    activateView();
                } else if (newState == SCROLL_STATE_DRAGGING) {
                    deactivateView();
                }
            }

        });


        itemWidth = 0;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoreCommonSnappingHorizontalRecyclerView, defStyleAttr, 0);
            itemWidth = typedArray.getDimension(R.styleable.CoreCommonSnappingHorizontalRecyclerView_corecommon_item_width, 0);
            typedArray.recycle();
        }

        // Every instance is horizontal, which matches the horizontal OrientationHelper used in
        // findCenterView.
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }


    // Metodos privados

    private int getListPaddingSize(int viewWidth) {
        // Padding that puts the first item's center on the view center: for a 1080 px view and 200
        // px items, 540 - 100 = 440. viewWidth / 2 is integer division, so a 1081 px view also
        // gives 540.
        int paddingSize = (int) ((viewWidth / 2) - (itemWidth / 2.0f));
        Logger.debug(TAG + " getListPaddingSize: paddingSize=" + paddingSize + " viewWidth=" + viewWidth + " itemWidth=" + itemWidth);
        return paddingSize;
    }

    private SnapView findCenterView() {
        LayoutManager layoutManager = getLayoutManager();
        final int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }


        OrientationHelper helper = OrientationHelper.createHorizontalHelper(getLayoutManager());

        SnapView centerView = new SnapView();
        // Holds the smallest absolute distance so far; the first child always replaces MAX_VALUE,
        // and on a tie the earlier child is kept.
        int snapDistance = Integer.MAX_VALUE;

        // Centro do recyclerView
        int recyclerViewCenterX = getLayoutManager().getClipToPadding() ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2 : helper.getEnd() / 2;

        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            int childCenterX = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2;  // Centro do item da lista
            int marginStart = ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).getMarginStart();  // Margem do item da lista
            int marginEnd = ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).getMarginEnd();  // Margem do item da lista
            // OrientationHelper's decorated start subtracts both the left inset and the start
            // margin, so this equals minus the left decoration inset, while the right value equals
            // plus the right inset. Subtracting half of each moves the center back to that of the
            // view and its margins, so end padding from PaddingItemDecoration does not shift it.
            int leftDecoratorWidth = helper.getDecoratedStart(child) - child.getLeft() + marginStart;
            int rigthDecorationWidth = helper.getDecoratedEnd(child) - child.getRight() - marginEnd;
            childCenterX -= leftDecoratorWidth/2;
            childCenterX -= rigthDecorationWidth/2;

            // Signed: positive when the child sits right of the list center, which is the amount
            // smoothScrollBy needs to bring it to the center.
            int newDistance = childCenterX - recyclerViewCenterX;
            if (Math.abs(newDistance) < snapDistance) {
                snapDistance = Math.abs(newDistance);
                centerView.distance = newDistance;
                centerView.view = child;
            }
        }
        return centerView;
    }

    private SnapView snapView() {
        SnapView centerView = findCenterView();
        if (centerView != null) {
            Logger.debug(TAG + " snapView: distance=" + centerView.distance);
            // No scroll starts at either scroll limit or when the child is already centered, but
            // the found view is still returned and activated.
            if (!isMinScrollReached() && !isMaxScrollReached() && centerView.distance != 0) {
                smoothScrollBy(centerView.distance, 0);
            }
        }
        return centerView;
    }

    private boolean isMaxScrollReached() {
        int maxScroll = computeHorizontalScrollRange();
        int currentScroll = computeHorizontalScrollOffset() + computeHorizontalScrollExtent();
        Logger.debug(TAG + " isMaxScrollReached: maxScroll=" + maxScroll + " currentScroll=" + currentScroll);
        // True when the right edge of the visible window reaches the total content width.
        return currentScroll >= maxScroll;
    }

    private boolean isMinScrollReached() {
        int maxScroll = computeHorizontalScrollExtent();
        // Offset plus extent is compared with extent, so this is true only when the offset is 0 or
        // less, that is, at the left end.
        int currentScroll = computeHorizontalScrollOffset() + maxScroll;
        Logger.debug(TAG + " isMinScrollReached: minScroll=" + maxScroll + " currentScroll=" + currentScroll);
        return currentScroll <= maxScroll;
    }


    // Metodos publicos

    public void activateView() {
        Logger.debug(TAG + " activateView");
        SnapView snappedView = snapView();

        // A null result comes only from an empty list, and the previous activation is kept in that
        // case.
        if (snappedView != null && activatedView != snappedView.view) {
            Logger.debug(TAG + " activateView: activating view");
            activatedView = snappedView.view;
            ViewHolder viewHolder = getChildViewHolder(activatedView);
            if (viewHolder != null && viewHolder instanceof SnappingHolder) {
                ((SnappingHolder) viewHolder).setActivated(true);
            }
        }
    }

    public void deactivateView() {
        Logger.debug(TAG + " deactivateView");
        if (activatedView != null) {
            Logger.debug(TAG + " deactivateView: deactivating view");
            ViewHolder viewHolder = getChildViewHolder(activatedView);
            if (viewHolder != null && viewHolder instanceof SnappingHolder) {
                ((SnappingHolder) viewHolder).setActivated(false);
            }
            activatedView = null;
        }
    }

    public void forceClearActivation() {
        Logger.debug(TAG + " forceClearActivation");
        // Drops the reference without calling setActivated(false) on its holder, so the next
        // activateView activates the centered view even if it is the same one.
        activatedView = null;
    }


    // Overrides

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.debug(TAG + " onSizeChanged: w=" + w);
        // The old decoration is removed first so the end offsets do not stack on each size change.
        if (itemWidth > 0) {
            removeItemDecoration(paddingItemDecoration);
            paddingItemDecoration = new PaddingItemDecoration(getListPaddingSize(w));
            addItemDecoration(paddingItemDecoration);
        }
    }



    // Classes

    private class SnapView {
        /**
         * Signed pixel offset from findCenterView, passed unchanged to smoothScrollBy.
         */
        public int distance;
        public View view;
    }

    private class PaddingItemDecoration extends ItemDecoration {

        private final int size;

        public PaddingItemDecoration(int size) {
            this.size = size;
            Logger.debug(TAG + " paddingStart=" + getPaddingStart() + " paddingEnd=" + getPaddingEnd());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int itemPosition = parent.getChildAdapterPosition(view);

            // The first item gets size on its left and the last gets it on its right: with 440 px
            // of padding, a 200 px first item has its center at 440 + 100 = 540, the center of a
            // 1080 px view.
            if (itemPosition == 0) {
                // first item
                outRect.left = size;
            } else  if (itemPosition == state .getItemCount() - 1 ) {
                // last item
                outRect.right = size;
            } else {
                // Middle items get no extra left offset.
                outRect.left = 0;
            }

        }
    }

}
