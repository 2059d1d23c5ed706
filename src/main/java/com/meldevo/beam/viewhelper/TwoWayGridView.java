/*
 * Adds nothing to GridView: each constructor only passes its arguments to the matching GridView
 * constructor.
 */
package com.meldevo.beam.viewhelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The favourites grid of the message composer.
 */
public class TwoWayGridView extends GridView {

    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
