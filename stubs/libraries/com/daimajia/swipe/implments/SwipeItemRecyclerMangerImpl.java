/*
 * Stand-in for the AndroidSwipeLayout library's item manager of a RecyclerView adapter (not served
 * here): it finds each bound row's SwipeLayout, keeps which positions are open and, in Single mode,
 * closes the other rows when one opens. In Single mode the open position is -1 while none is open,
 * so isOpen(-1) tells that no row is open.
 */
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {

    private final RecyclerSwipeAdapter<?> adapter;
    private static final int INVALID_POSITION = -1;

    private final Set<Integer> openPositions = new HashSet<>();
    private int openPosition = INVALID_POSITION;
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
        openPosition = INVALID_POSITION;
        closeAllItems();
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    /**
     * Ties the row's SwipeLayout to its position; a recycled row is closed unless its new position
     * is open.
     */
    public void bindView(View view, int position) {
        View found = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (!(found instanceof SwipeLayout)) {
            return;
        }
        SwipeLayout swipeLayout = (SwipeLayout) found;
        Object oldListener = swipeLayout.getTag(adapter.getSwipeLayoutResourceId(position));
        if (oldListener instanceof SwipeLayout.SwipeListener) {
            swipeLayout.removeSwipeListener((SwipeLayout.SwipeListener) oldListener);
        }
        SwipeLayout.SwipeListener listener = new SwipeLayout.SwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                if (mode == Attributes.Mode.Single) {
                    openPosition = position;
                    for (SwipeLayout other : shownLayouts) {
                        if (other != layout) {
                            other.close();
                        }
                    }
                } else {
                    openPositions.add(position);
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (mode == Attributes.Mode.Single) {
                    if (openPosition == position) {
                        openPosition = INVALID_POSITION;
                    }
                } else {
                    openPositions.remove(position);
                }
            }
        };
        swipeLayout.setTag(adapter.getSwipeLayoutResourceId(position), listener);
        swipeLayout.addSwipeListener(listener);
        shownLayouts.add(swipeLayout);
        // When a recycled row is bound to an open position, this stub leaves it as it is, whereas
        // the library reopens it without animation.
        if (!isOpen(position)) {
            swipeLayout.close(false);
        }
    }

    public boolean isOpen(int position) {
        return mode == Attributes.Mode.Single ? openPosition == position : openPositions.contains(position);
    }

    public void closeAllItems() {
        openPositions.clear();
        openPosition = INVALID_POSITION;
        for (SwipeLayout swipeLayout : shownLayouts) {
            swipeLayout.close();
        }
    }
}
